/*
 * Starts the application once. The MIDlet, its Display and the editor are kept in static fields
 * that other screens use to switch back. The two colour pickers are built, tool and cursor icons
 * are loaded from the jar, and the splash screen is shown.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

// The MIDlet: creates the shared screens and shows the splash
public final class PPM extends MIDlet {

	public static PPM midlet;
	public static Display dsp;
	public static PaintCanvas ed;
	public ColorPickerCanvas colorPicker;
	public ColorPickerCanvas2 paletteColorPicker;
	public Image[] menuIcons;
	public Image[] toolIcons;
	public Image[] images;
	public String imgname = "image.jpg";

	public final void startApp() {
		// a resumed MIDlet keeps its picture
		if (midlet == this) {
			return;
		}
		midlet = this;
		dsp = Display.getDisplay(this);
		ed = new PaintCanvas();
		colorPicker = new ColorPickerCanvas();
		paletteColorPicker = new ColorPickerCanvas2();
		toolIcons = loadIcons("/res/tool", PaintCanvas.toolNames.length);
		menuIcons = loadIcons("/res/cursor", 4);
		dsp.setCurrent(new SplashCanvas());
	}

	private static Image[] loadIcons(String prefix, int count) {
		Image[] icons = new Image[count];
		for (int i = 0; i < count; i++) {
			try {
				icons[i] = Image.createImage(prefix + i + ".png");
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
		return icons;
	}

	public final void pauseApp() {
	}

	public final void destroyApp(boolean unconditional) {
		notifyDestroyed();
	}
}
