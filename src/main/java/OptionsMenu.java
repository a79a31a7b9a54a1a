/*
 * Shows a nine-entry options menu as soon as it is constructed, sends each choice to another
 * screen, and edits drawing settings in a form that is kept across visits. commandAction tells the
 * menu and the settings form apart by the displayable it is called for. Back on the menu returns
 * to the screen passed in, and Back on the form returns to the menu. OK on the form first parses
 * every field and writes them into static fields of FilterConfig and PaintCanvas only when all are
 * valid, then starts a new, empty undo history.
 */
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

public final class OptionsMenu implements CommandListener {

	public List list;
	public Image image;
	public Displayable back;
	private Command cmdBack, cmdOk;
	/**
	 * The order must match the cases in commandAction: entry 0 opens colorPicker and entry 1 opens
	 * paletteColorPicker, though both show the same text.
	 */
	private String menuItems[] = { "Cho\u0323n ma\u0300u", "Cho\u0323n ma\u0300u",
			"S\u0103\u0301p x\u00ea\u0301p m\u01b0\u0323c", "Cho\u0323n cursor",
			"Li\u0323ch s\u01b0\u0309", "Hi\u00ea\u0323u \u01b0\u0301ng",
			"M\u01a1\u0309 t\u00e2\u0323p tin", "L\u01b0u", "Ra" };

	/**
	 * Constructing the menu also makes it the current screen.
	 */
	public OptionsMenu(Displayable previous, Image ico) {
		cmdBack = new Command("Quay la\u0323i", Command.BACK, 3);
		cmdOk = new Command("OK", Command.OK, 1);
		image = ico;
		back = previous;
		settingsForm = new Form("M\u01b0\u0323c set");
		// The zoom field starts at a third of the screen width and allows up to three digits; the
		// other two numeric fields allow two.
		zoomSizeField = new TextField("C\u00e1c k\u00edch th\u01b0\u1edbc c\u1eeda s\u1ed5 zoom:", String
				.valueOf(UiPainter.getScreenWidth() / 3), 3, TextField.NUMERIC);
		transparencyField = new TextField("Minh b\u1ea1ch c\u1eeda s\u1ed5 zoom:", String
				.valueOf(FilterConfig.zoomTransparency), 2, TextField.NUMERIC);
		undoCountField = new TextField("S\u1ed1 l\u01b0\u1ee3ng h\u1ee7y:", String
				.valueOf(FilterConfig.undoCount), 2, TextField.NUMERIC);
		// Free text of up to eight characters, parsed by parseHexColor as six or eight hex digits.
		cursorColorField = new TextField("M\u00e0u con tr\u1ecf HEX:", "000000", 8,
				TextField.ANY);
		lineTypeChoice = new ChoiceGroup("Line type", ChoiceGroup.EXCLUSIVE);
		lineTypeChoice.append("D\u00f2ng li\u00ean t\u1ee5c", null);
		lineTypeChoice.append("Dashed line", null);
		displayChoice = new ChoiceGroup("", ChoiceGroup.MULTIPLE);
		displayChoice.append("Thay \u0111\u1ed5i m\u00e0u s\u1eafc c\u1ee7a con tr\u1ecf m\u00e0u \u0111\u1ecf", null);
		displayChoice.append("Hi\u1ec3n th\u1ecb h\u00ecnh \u1ea3nh trong khi duy tr\u00ec", null);
		displayChoice.append("Hi\u1ec3n th\u1ecb t\u1ea3i v\u1ec1", null);
		// The check boxes start from the current settings, in the same order they are read back
		// when the form is accepted.
		displayChoice.setSelectedIndex(0, PaintCanvas.useCustomColor);
		displayChoice.setSelectedIndex(1, FilterConfig.showSavePreview);
		displayChoice.setSelectedIndex(2, FilterConfig.showDownload);
		list = new List("Menu", List.IMPLICIT, menuItems, null);
		list.addCommand(cmdOk);
		list.addCommand(cmdBack);
		list.setCommandListener(this);
		PPM.dsp.setCurrent(list);
	}

	public final void commandAction(final Command c, final Displayable d) {
		if (c == cmdBack && d == list) {
			PPM.dsp.setCurrent(back);
		}
		if (c == cmdBack && d == settingsForm) {
			PPM.dsp.setCurrent(list);
		}
		// An implicit List reports a selection as List.SELECT_COMMAND, so both that command and OK
		// act on the highlighted entry.
		if ((c == cmdOk || c == List.SELECT_COMMAND) && d == list) {
			switch (list.getSelectedIndex()) {
			case 0:
				PPM.dsp.setCurrent(PPM.midlet.colorPicker);
				break;
			case 1:
				PPM.dsp.setCurrent(PPM.midlet.paletteColorPicker);
				break;
			case 2:
				showOptions();
				break;
			case 3:
				PickerCanvas cursorPicker = new PickerCanvas(PPM.midlet.menuIcons,
						cursorNames, 2);
				PPM.dsp.setCurrent(cursorPicker);
				break;
			case 4:
				// With no saved undo steps there is no history to show, so the editor comes back
				// instead.
				if (PaintCanvas.undoIndex == 0) {
					PPM.dsp.setCurrent(PPM.ed);
				} else {
					ImageViewCanvas historyView = new ImageViewCanvas(
							PaintCanvas.undoStack, 1);
					PPM.dsp.setCurrent(historyView);
				}
				break;
			case 5:
				// Only the first filter has an icon; the other slots stay null.
				Image[] effectImages = new Image[FilterConfig.filterNames.length];
				effectImages[0] = image;
				PickerCanvas effectPicker = new PickerCanvas(effectImages,
						FilterConfig.filterNames, 3);
				PPM.dsp.setCurrent(effectPicker);
				break;
			case 6:
				PPM.dsp.setCurrent(
						new BrowserCanvas(FilterConfig.folderPath,
								PPM.midlet));
				break;
			case 7:
				PPM.dsp.setCurrent(new ImageSaveForm(back, image));
				break;
			// exit
			case 8:
				PPM.midlet.destroyApp(true);
				break;
			}
		}
		if ((c == cmdOk || c == List.SELECT_COMMAND) && d == settingsForm) {
			// nothing is set and the form stays until the fields hold numbers and a colour
			int zoomSize, transparency, cursorColor, undoCount;
			try {
				zoomSize = Integer.parseInt(zoomSizeField.getString());
				transparency = Integer.parseInt(transparencyField.getString());
				cursorColor = parseHexColor(cursorColorField.getString());
				undoCount = Integer.parseInt(undoCountField.getString());
			} catch (NumberFormatException e) {
				return;
			}
			// a zoom window or an undo count below 1 can't be drawn or kept
			if (zoomSize < 1 || undoCount < 1) {
				return;
			}
			// Any other index leaves the stroke style as it was.
			switch (lineTypeChoice.getSelectedIndex()) {
			case 0:
				PaintCanvas.strokeStyle = Graphics.SOLID;
				break;
			case 1:
				PaintCanvas.strokeStyle = Graphics.DOTTED;
				break;
			default:
			}
			FilterConfig.zoomWindowSize = zoomSize;
			// The canvas thumbnail follows the zoom window size.
			PaintCanvas.thumbSize = FilterConfig.zoomWindowSize;
			FilterConfig.zoomTransparency = transparency;
			FilterConfig.cursorColor = cursorColor;
			PaintCanvas.useCustomColor = displayChoice.isSelected(0);
			FilterConfig.showSavePreview = displayChoice.isSelected(1);
			FilterConfig.showDownload = displayChoice.isSelected(2);
			FilterConfig.undoCount = undoCount;
			// A fresh array of the new size drops all earlier undo steps, even when the count is
			// unchanged.
			PaintCanvas.undoStack = new Image[FilterConfig.undoCount];
			PaintCanvas.undoIndex = 0;
			PPM.dsp.setCurrent(back);
		}
	}

	private void showOptions() {
		// the items stay in the form, so they are added only the first time
		if (settingsForm.size() == 0) {
			settingsForm.append(lineTypeChoice);
			settingsForm.append(zoomSizeField);
			settingsForm.append(transparencyField);
			settingsForm.append(cursorColorField);
			settingsForm.append(displayChoice);
			settingsForm.append(undoCountField);
		}
		// Adding a command that is already on the form has no effect, so these calls can repeat on
		// every visit.
		settingsForm.addCommand(cmdOk);
		settingsForm.addCommand(cmdBack);
		settingsForm.setCommandListener(this);
		PPM.dsp.setCurrent(settingsForm);
	}

	/**
	 * Six digits give an RGB value with a zero alpha byte, and eight give ARGB: "FF8000" becomes
	 * 0x00FF8000, and "80FF8000" becomes 0x80FF8000, a negative int. Other lengths and non-hex
	 * digits throw NumberFormatException, which the caller uses to keep the form open.
	 */
	private static int parseHexColor(String hexColor) {
		hexColor = hexColor.trim();
		if (hexColor.length() == 6) {
			final int r = Integer.parseInt(hexColor.substring(0, 2), 16);
			final int g = Integer.parseInt(hexColor.substring(2, 4), 16);
			final int b = Integer.parseInt(hexColor.substring(4, 6), 16);
			return r << 16 | g << 8 | b;
		}
		if (hexColor.length() != 8) {
			throw new NumberFormatException(hexColor);
		}
		final int a = Integer.parseInt(hexColor.substring(0, 2), 16);
		final int r = Integer.parseInt(hexColor.substring(2, 4), 16);
		final int g = Integer.parseInt(hexColor.substring(4, 6), 16);
		final int b = Integer.parseInt(hexColor.substring(6, 8), 16);
		return a << 24 | r << 16 | g << 8 | b;
	}

	/**
	 * Captions for the cursor picker opened from menu entry 3.
	 */
	private String[] cursorNames = { "Th\u00eam", "\u0422itik", "Vo\u0300ng", "H\u00f4\u0323p", };
	public TextField zoomSizeField, transparencyField, undoCountField, cursorColorField;
	public Form settingsForm;
	public ChoiceGroup lineTypeChoice, displayChoice;
}
