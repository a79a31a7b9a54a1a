/*
 * Builds and at once shows a form holding the text, preset from FilterConfig.text, and choices of
 * face, style and size. Any command stores the text and a Font made from the choices in
 * FilterConfig and returns to the editor.
 */
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

// Form of the text tool: the text and its font, drawn by the tool's next press
public final class TextSettingsForm extends Form implements CommandListener {

	/**
	 * faces, styles and sizes follow the order of their choice groups' entries, so a choice index
	 * picks the constant directly.
	 */
	private static final int[] faces = { Font.FACE_SYSTEM,
			Font.FACE_MONOSPACE, Font.FACE_PROPORTIONAL };
	private static final int[] styles = { Font.STYLE_BOLD, Font.STYLE_ITALIC,
			Font.STYLE_UNDERLINED };
	private static final int[] sizes = { Font.SIZE_SMALL, Font.SIZE_MEDIUM,
			Font.SIZE_LARGE };
	public TextField tf;
	public ChoiceGroup cgFace, cgStyle, cgSize;

	public TextSettingsForm() {
		super("V\u0103n ba\u0309n");
		tf = new TextField("N\u00f4\u0323i dung:", FilterConfig.text,
				100, TextField.ANY);
		cgFace = new ChoiceGroup("Ph\u00f4ng ch\u01b0\u0303",
				ChoiceGroup.EXCLUSIVE, new String[] {
						"H\u00ea\u0323 th\u00f4\u0301ng",
						"\u0110\u01a1n ca\u0301ch", "Ty\u0309 l\u00ea\u0323" },
				null);
		cgStyle = new ChoiceGroup("Ki\u00ea\u0309u", ChoiceGroup.MULTIPLE,
				new String[] { "\u0110\u00e2\u0323m", "Nghi\u00eang",
						"Ga\u0323ch ch\u00e2n" }, null);
		cgSize = new ChoiceGroup("C\u01a1\u0303 ch\u01b0\u0303",
				ChoiceGroup.EXCLUSIVE, new String[] { "Nho\u0309",
						"V\u01b0\u0300a", "L\u01a1\u0301n" }, null);
		cgSize.setSelectedIndex(1, true);
		append(tf);
		append(cgFace);
		append(cgStyle);
		append(cgSize);
		addCommand(new Command("OK", Command.OK, 1));
		setCommandListener(this);
		PPM.dsp.setCurrent(this);
	}

	public final void commandAction(final Command c, final Displayable d) {
		int style = Font.STYLE_PLAIN;
		// Selected styles are ORed onto STYLE_PLAIN: bold and underlined give STYLE_BOLD |
		// STYLE_UNDERLINED, and none gives plain.
		for (int i = 0; i < styles.length; i++) {
			if (cgStyle.isSelected(i)) {
				style |= styles[i];
			}
		}
		FilterConfig.text = tf.getString();
		// The exclusive groups always have one entry selected, so getSelectedIndex gives a valid
		// index into faces and sizes.
		FilterConfig.textFont = Font.getFont(faces[cgFace
				.getSelectedIndex()], style, sizes[cgSize.getSelectedIndex()]);
		PPM.dsp.setCurrent(PPM.ed);
	}
}
