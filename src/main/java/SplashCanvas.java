/*
 * Shows a timed splash screen with a gradient title bar and menu bar, the icon, a message and the
 * MIDlet name, version and vendor, then opens the setup form of MainMenuCanvas. The first paint
 * loads the icon, starts the thread and raises i. run then raises i by one per pass up to 11,
 * sleeping delays[i / 2] between repaints, and paint shows messages[i / 2]. Once paint sees i
 * above 10, or on any key, it hands over to showSetupForm.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashCanvas extends Canvas implements Runnable {

	private Font f1, f2;
	private int tw, th;
	public int i;
	public String[] messages;
	public Image img1;
	public long[] delays;
	public Thread t;

	public SplashCanvas() {
		f1 = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
				Font.SIZE_SMALL);
		f2 = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
				Font.SIZE_MEDIUM);
		i = 0;
		messages = new String[] { "Kh\u01a1\u0309i", "Cha\u0300o m\u01b0\u0300ng",
				"Menu m\u01a1\u0309...",
				"Vui lo\u0300ng \u0111\u01a1\u0323i...", "AppPortal.example",
				"AppCorner.example" };
		delays = new long[] { 400, 300, 200, 500, 800, 600 };
		t = new Thread(this);
	}

	public final void paint(Graphics g) {
		this.setFullScreenMode(true);
		// If loading the icon throws, the thread is not started and i stays 0, so the next paint
		// tries again.
		if (i == 0)
			try {
				img1 = Image.createImage("/res/icon.png");
				t.start();
				i++;
			} catch (final Exception e) {
				e.printStackTrace();
			}
		g.setFont(f2);
		tw = this.getWidth();
		th = this.getHeight();
		g.setColor(0xffffff);
		g.fillRect(0, 0, tw, th);
		drawMenuBar(g, null, "AppPortal.example");
		drawTitle(g, "AppPortal.example");
		// The message changes every two steps; for example, i 5 shows messages[2].
		drawInfo(g, "AppPortal.example", img1, messages[i / 2], true);
		if (i > 10) {
			new MainMenuCanvas().showSetupForm();
		}
	}

	private void drawMenuBar(Graphics g, String left, String center) {
		final int h = getHeight();
		final int y = h - getBarHeight() + 1;
		// Centres the text vertically between y + 1 and the bottom edge.
		final int baseline = (h + y + 1 - f1.getHeight()) / 2;
		// fillGradient masks off the top byte of these colours, so only their RGB parts matter.
		fillGradient(g, 0xd03477d5, 0xd012396f, 0, y - 1, getWidth(), h - y + 1);
		g.setColor(0xffffff);
		g.setFont(f1);
		if (left != null) {
			g.drawString(left, 2, baseline, Graphics.LEFT | Graphics.TOP);
		}
		if (center != null) {
			g.drawString(center, getWidth() - 2, baseline, Graphics.RIGHT
					| Graphics.TOP);
		}
	}

	private void drawTitle(Graphics g, String title) {
		fillGradient(g, 0xd012396f, 0xd03477d5, 0, 0, getWidth(),
				getBarHeight() + 1);
		g.setColor(0xffffff);
		g.setFont(f1);
		if (title != null) {
			g.drawString(title, getWidth() / 2, 2, Graphics.HCENTER
					| Graphics.TOP);
		}
	}

	private void drawInfo(Graphics g, String right, Image img1, String left,
			boolean showVersion) {
		g.setColor(0x3477d5);
		// The outer box reaches offset pixels above the inner panel, which gives room for the icon
		// and the right-hand text.
		int offset = img1.getHeight() + th / 32;
		g.fillRoundRect(10, th / 2 - th / 4 - offset, tw - 20, th / 2 + offset
				+ 2, 10, 10);
		g.setColor(0x12396f);
		g.fillRoundRect(12, th / 2 - th / 4, tw - 24, th / 2, 8, 8);
		if (img1 != null) {
			g.drawImage(img1, 15, th / 2 - th / 4 - offset + 2, Graphics.LEFT
					| Graphics.TOP);
		}
		g.setColor(0xffffff);
		g.setFont(f1);
		if (left != null) {
			g.drawString(left, tw / 2, th / 2 - th / 4 + 2, Graphics.HCENTER
					| Graphics.TOP);
		}
		if (showVersion) {
			// Read from the application descriptor attributes.
			String name = PPM.midlet.getAppProperty("MIDlet-Name");
			String ver = PPM.midlet.getAppProperty("MIDlet-Version");
			String vendor = PPM.midlet.getAppProperty("MIDlet-Vendor");
			g.drawString(name + " v." + ver, 15, th / 2 - th / 4 + offset + 2,
					Graphics.LEFT | Graphics.TOP);
			g.drawString("By: " + vendor, 15, th / 2 - th / 4 + 2 * offset + 2,
					Graphics.LEFT | Graphics.TOP);
		}
		if (right != null) {
			g.drawString(right, tw - 14, th / 2 - th / 4 - offset + 2,
					Graphics.RIGHT | Graphics.TOP);
		}
	}

	private static void fillGradient(Graphics g, int color1, int color2, int x,
			int y, int w, int h) {
		final int r1 = (color1 & 0xff0000) >> 16;
		final int g1 = (color1 & 0xff00) >> 8;
		final int b1 = color1 & 0x000000ff;
		final int r2 = (color2 & 0xff0000) >> 16;
		final int g2 = (color2 & 0xff00) >> 8;
		final int b2 = color2 & 0x000000ff;
		// The gradient uses one band per 3 pixels but at least 8 bands: h 60 gives 20 bands of 3
		// pixels, with band 0 in color1 and band 19 in color2.
		int steps = h / 3;
		if (steps < 0)
			steps = -steps;
		if (steps < 8)
			steps = 8;
		for (int i = steps - 1; i >= 0; i--) {
			final int y1 = i * h / steps + y;
			final int y2 = (i + 1) * h / steps + y;
			// When h is smaller than steps, some bands are zero pixels high and are skipped.
			if (y1 == y2)
				continue;
			final int red = i * (r2 - r1) / (steps - 1) + r1;
			final int green = i * (g2 - g1) / (steps - 1) + g1;
			final int blue = i * (b2 - b1) / (steps - 1) + b1;
			g.setColor(red, green, blue);
			g.fillRect(x, y1, w, y2 - y1);
		}
	}

	/**
	 * Bars are two pixels taller than the small font.
	 */
	private int getBarHeight() {
		return f1.getHeight() + 2;
	}

	public final void keyPressed(int keyCode) {
		new MainMenuCanvas().showSetupForm();
	}

	// the thread ends once the splash has run its course
	public final void run() {
		// i never passes 11, so i / 2 stays within both six-entry arrays; the loop ends after the
		// sleep that follows reaching 11.
		while (i < 11) {
			if (i < 11) {
				++i;
			}
			repaint();
			try {
				Thread.sleep(delays[i / 2]);
			} catch (final InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
