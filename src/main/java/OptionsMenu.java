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
	public Image img1;
	public Displayable back;
	private Command cmdBack, cmdOk;
	private String m0[] = { "Cho\u0323n ma\u0300u", "Cho\u0323n ma\u0300u",
			"S\u0103\u0301p x\u00ea\u0301p m\u01b0\u0323c", "Cho\u0323n cursor",
			"Li\u0323ch s\u01b0\u0309", "Hi\u00ea\u0323u \u01b0\u0301ng",
			"M\u01a1\u0309 t\u00e2\u0323p tin", "L\u01b0u", "Ra" };

	public OptionsMenu(Displayable previous, Image ico) {
		cmdBack = new Command("Quay la\u0323i", Command.BACK, 3);
		cmdOk = new Command("OK", Command.OK, 1);
		img1 = ico;
		back = previous;
		f = new Form("M\u01b0\u0323c set");
		tf1 = new TextField("C\u00e1c k\u00edch th\u01b0\u1edbc c\u1eeda s\u1ed5 zoom:", String
				.valueOf(UiPainter.getScreenWidth() / 3), 3, TextField.NUMERIC);
		tf2 = new TextField("Minh b\u1ea1ch c\u1eeda s\u1ed5 zoom:", String
				.valueOf(FilterConfig.zoomTransparency), 2, TextField.NUMERIC);
		tf3 = new TextField("S\u1ed1 l\u01b0\u1ee3ng h\u1ee7y:", String
				.valueOf(FilterConfig.undoCount), 2, TextField.NUMERIC);
		tf4 = new TextField("M\u00e0u con tr\u1ecf HEX:", "000000", 8,
				TextField.ANY);
		cg = new ChoiceGroup("Line type", ChoiceGroup.EXCLUSIVE);
		cg.append("D\u00f2ng li\u00ean t\u1ee5c", null);
		cg.append("Dashed line", null);
		cg2 = new ChoiceGroup("", ChoiceGroup.MULTIPLE);
		cg2.append("Thay \u0111\u1ed5i m\u00e0u s\u1eafc c\u1ee7a con tr\u1ecf m\u00e0u \u0111\u1ecf", null);
		cg2.append("Hi\u1ec3n th\u1ecb h\u00ecnh \u1ea3nh trong khi duy tr\u00ec", null);
		cg2.append("Hi\u1ec3n th\u1ecb t\u1ea3i v\u1ec1", null);
		cg2.setSelectedIndex(0, PaintCanvas.useCustomColor);
		cg2.setSelectedIndex(1, FilterConfig.showSavePreview);
		cg2.setSelectedIndex(2, FilterConfig.showDownload);
		list = new List("Menu", List.IMPLICIT, m0, null);
		list.addCommand(cmdOk);
		list.addCommand(cmdBack);
		list.setCommandListener(this);
		PPM.dsp.setCurrent(list);
	}

	public final void commandAction(final Command c, final Displayable d) {
		if (c == cmdBack && d == list) {
			PPM.dsp.setCurrent(back);
		}
		if (c == cmdBack && d == f) {
			PPM.dsp.setCurrent(list);
		}
		if ((c == cmdOk || c == List.SELECT_COMMAND) && d == list) {
			switch (list.getSelectedIndex()) {
			case 0:
				PPM.dsp.setCurrent(PPM.midlet.CS);
				break;
			case 1:
				PPM.dsp.setCurrent(PPM.midlet.PCS);
				break;
			case 2:
				showOptions();
				break;
			case 3:
				PickerCanvas cursorPicker = new PickerCanvas(PPM.midlet.menuIcons,
						nameC, 2);
				PPM.dsp.setCurrent(cursorPicker);
				break;
			case 4:
				if (PaintCanvas.undoIndex == 0) {
					PPM.dsp.setCurrent(PPM.ed);
				} else {
					ImageViewCanvas historyView = new ImageViewCanvas(
							PaintCanvas.undoStack, 1);
					PPM.dsp.setCurrent(historyView);
				}
				break;
			case 5:
				Image[] ia = new Image[FilterConfig.filterNames.length];
				ia[0] = img1;
				PickerCanvas effectPicker = new PickerCanvas(ia,
						FilterConfig.filterNames, 3);
				PPM.dsp.setCurrent(effectPicker);
				break;
			case 6:
				PPM.dsp.setCurrent(
						new BrowserCanvas(FilterConfig.folderPath,
								PPM.midlet));
				break;
			case 7:
				PPM.dsp.setCurrent(new ImageSaveForm(back, img1));
				break;
			// exit
			case 8:
				PPM.midlet.destroyApp(true);
				break;
			}
		}
		if ((c == cmdOk || c == List.SELECT_COMMAND) && d == f) {
			// nothing is set and the form stays until the fields hold numbers and a colour
			int zoomSize, transparency, cursorColor, undoCount;
			try {
				zoomSize = Integer.parseInt(tf1.getString());
				transparency = Integer.parseInt(tf2.getString());
				cursorColor = parseHexColor(tf4.getString());
				undoCount = Integer.parseInt(tf3.getString());
			} catch (NumberFormatException e) {
				return;
			}
			// a zoom window or an undo count below 1 can't be drawn or kept
			if (zoomSize < 1 || undoCount < 1) {
				return;
			}
			switch (cg.getSelectedIndex()) {
			case 0:
				PaintCanvas.strokeStyle = Graphics.SOLID;
				break;
			case 1:
				PaintCanvas.strokeStyle = Graphics.DOTTED;
				break;
			default:
			}
			FilterConfig.zoomWindowSize = zoomSize;
			PaintCanvas.thumbSize = FilterConfig.zoomWindowSize;
			FilterConfig.zoomTransparency = transparency;
			FilterConfig.cursorColor = cursorColor;
			PaintCanvas.useCustomColor = cg2.isSelected(0);
			FilterConfig.showSavePreview = cg2.isSelected(1);
			FilterConfig.showDownload = cg2.isSelected(2);
			FilterConfig.undoCount = undoCount;
			PaintCanvas.undoStack = new Image[FilterConfig.undoCount];
			PaintCanvas.undoIndex = 0;
			PPM.dsp.setCurrent(back);
		}
	}

	private void showOptions() {
		// the items stay in the form, so they are added only the first time
		if (f.size() == 0) {
			f.append(cg);
			f.append(tf1);
			f.append(tf2);
			f.append(tf4);
			f.append(cg2);
			f.append(tf3);
		}
		f.addCommand(cmdOk);
		f.addCommand(cmdBack);
		f.setCommandListener(this);
		PPM.dsp.setCurrent(f);
	}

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

	private String[] nameC = { "Th\u00eam", "\u0422itik", "Vo\u0300ng", "H\u00f4\u0323p", };
	public TextField tf1, tf2, tf3, tf4;
	public Form f;
	public ChoiceGroup cg, cg2;
}
