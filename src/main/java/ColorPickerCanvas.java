/*
 * Edits the shared colour channels in FilterConfig (red, green, blue and alpha, each 0 to 255)
 * with the keypad, and draws them as four bars, a preview swatch and an eight-digit hex string. A
 * single key press changes a channel once through keyPressed. While a key repeats, keyRepeated
 * stores it in heldKey, and the thread started by showNotify applies it again on every pass of its
 * loop, repainting each time, until keyReleased clears it. The loop runs only while the static t
 * still refers to it, so hideNotify ends it. Soft key -6 packs the channels into
 * PaintCanvas.foreColor and returns to PPM.ed, while -7 returns without changing it.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ColorPickerCanvas extends Canvas implements Runnable {
	/**
	 * heldKey is the key code being repeated, or 0 when none is. cw and ch are read after
	 * full-screen mode is set, so they cover the whole display.
	 */
	public int heldKey, cw, ch;
	public Font f2;
	/**
	 * The loop in run compares this static reference with its own thread, so replacing or clearing
	 * it stops an older loop at its next check.
	 */
	public static Thread t;
	/**
	 * Rebuilt on every paint from the current channels.
	 */
	public static String strAlpha, strR, strG, strB, strColor;

	public ColorPickerCanvas() {
		this.setFullScreenMode(true);
		cw = getWidth();
		ch = getHeight();
		heldKey = 0;
		f2 = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
				Font.SIZE_SMALL);
	}

	// the thread runs while the picker is shown
	protected final void showNotify() {
		// A new thread is made on each show; because t is reassigned, any loop left from an
		// earlier show sees a different thread and stops.
		t = new Thread(this);
		ColorPickerCanvas.t.start();
	}

	protected final void hideNotify() {
		// The running loop exits after its current pass because t no longer matches it.
		t = null;
	}

	public final void paint(Graphics g) {
		g.setColor(0xffffff);
		g.fillRect(0, 0, cw, ch);
		g.setColor(BrowserCanvas.selectionColor);
		g.drawRect(0, 0, cw - 1, ch - 1);
		UiPainter.drawTitle(g, "B\u00e1o ch\u00ed: 1, 3, 4, 6, 7 v\u00e0 9");
		g.setFont(f2);
		// Row height; the four channel rows start at 10+h, 13+2h, 16+3h and 19+4h, which leaves 3
		// pixels between rows.
		int h = f2.getHeight() + 2;
		g.setColor(0xff0000);
		g.drawString("" + FilterConfig.red, 10, 10 + h + 1,
				Graphics.LEFT | Graphics.TOP);
		g.setColor(BrowserCanvas.borderColor);
		g.drawRect(39, 10 + h, cw - 8 - 39, h);
		// The bar width scales the channel onto the frame's inner width: with cw 240 and red 128
		// it is 128 * 192 / 255 = 96 pixels.
		ImageUtils.drawChannelBar(g, FilterConfig.red, 0xff, 0, 0, 0, 0, 40, 10 + h
				+ 1, FilterConfig.red * (cw - 8 - 40) / 0xff, h - 1);
		g.setColor(0x00ff00);
		g.drawString("" + FilterConfig.green, 10, 13 + h * 2 + 1, Graphics.LEFT
				| Graphics.TOP);
		g.setColor(BrowserCanvas.borderColor);
		g.drawRect(39, (13 + h * 2), cw - 8 - 39, h);
		ImageUtils.drawChannelBar(g, 0, 0, FilterConfig.green, 0xff, 0, 0, 40, 13 + h * 2
						+ 1, FilterConfig.green * (cw - 8 - 40) / 0xff, h - 1);
		g.setColor(0x0000ff);
		g.drawString("" + FilterConfig.blue, 10, 16 + h * 3 + 1, Graphics.LEFT
				| Graphics.TOP);
		g.setColor(BrowserCanvas.borderColor);
		g.drawRect(39, 16 + h * 3, cw - 8 - 39, h);
		ImageUtils.drawChannelBar(g, 0, 0, 0, 0, FilterConfig.blue, 0xff, 40, 16 + h
						* 3 + 1, FilterConfig.blue * (cw - 8 - 40) / 0xff, h - 1);
		g.setColor(0x000000);
		g.drawString("" + FilterConfig.alpha, 10, 19 + h * 4 + 1, Graphics.LEFT
				| Graphics.TOP);
		g.setColor(BrowserCanvas.borderColor);
		g.drawRect(39, 19 + h * 4, cw - 8 - 39, h);
		// Below full opacity the bar is drawn over a checkerboard so the transparency shows; at
		// 255 the whole row is filled black.
		if (FilterConfig.alpha != 255) {
			ImageUtils.drawCheckerboard(g, 40, 19 + h * 4, cw - 8 - 40, h);
			ImageUtils.fillRgbRect(g, FilterConfig.alpha, 0, 0, 0, 40, 19 + h * 4
							+ 1, FilterConfig.alpha * (cw - 8 - 40) / 0xff, h - 1);
		} else {
			g.setColor(0x00000000);
			g.fillRect(40, 19 + h * 4, cw - 8 - 40, h);
		}
		// The swatch frame uses the inverted RGB, so it contrasts with the colour inside it.
		g.setColor(255 - FilterConfig.red, 255 - FilterConfig.green, 255 - FilterConfig.blue);
		g.drawRect(9, 24 + h * 5, cw - 17, h);
		g.setColor(0x00000000);
		// The left half of the swatch is filled black under the preview, while the right half
		// keeps the white background.
		g.fillRect(10, 25 + h * 5, cw / 2 - 9, h - 1);
		ImageUtils.fillRgbRect(g, FilterConfig.alpha, FilterConfig.red, FilterConfig.green,
				FilterConfig.blue, 10, 25 + h * 5, cw - 8 - 10, h - 1);
		g.setColor(BrowserCanvas.selectionColor);
		// Each channel is padded to two hex digits, so the string always has eight: alpha 255, red
		// 10, green 0 and blue 171 give "ff0a00ab".
		strAlpha = Integer.toHexString(FilterConfig.alpha);
		if (strAlpha.length() < 2)
			strAlpha = "0" + strAlpha;
		strR = Integer.toHexString(FilterConfig.red);
		if (strR.length() < 2)
			strR = "0" + strR;
		strG = Integer.toHexString(FilterConfig.green);
		if (strG.length() < 2)
			strG = "0" + strG;
		strB = Integer.toHexString(FilterConfig.blue);
		if (strB.length() < 2)
			strB = "0" + strB;
		strColor = strAlpha + strR + strG + strB;
		g.drawString(strColor, 10, ch - h * 3, Graphics.LEFT
				| Graphics.TOP);
		UiPainter.drawMenuBar(g, "OK", "Quay la\u0323i");
	}

	public final void run() {
		while (t == Thread.currentThread()) {
			// Both soft-key cases clear heldKey before switching screens, so the loop does not act
			// on them again.
			if (heldKey == -7) {
				heldKey = 0;
				PPM.dsp.setCurrent(PPM.ed);
			}
			if (heldKey == -6) {
				heldKey = 0;
				PaintCanvas.foreColor = ImageUtils.packArgb(FilterConfig.alpha, FilterConfig.red,
						FilterConfig.green, FilterConfig.blue);
				PaintCanvas.bufferGraphics.setColor(PaintCanvas.foreColor);
				PPM.dsp.setCurrent(PPM.ed);
			}
			// Each channel steps with wrap-around: red 0 held on 1 becomes 255, and red 255 held
			// on 3 becomes 0. The middle key of each row sets its channel to 0.
			if (heldKey == Canvas.KEY_NUM1) {
				FilterConfig.red--;
				if (FilterConfig.red < 0) {
					FilterConfig.red = 255;
				}
			}
			if (heldKey == Canvas.KEY_NUM2) {
				FilterConfig.red = 0;
			}
			if (heldKey == Canvas.KEY_NUM3) {
				FilterConfig.red++;
				if (FilterConfig.red > 255) {
					FilterConfig.red = 0;
				}
			}
			if (heldKey == Canvas.KEY_NUM4) {
				FilterConfig.green--;
				if (FilterConfig.green < 0) {
					FilterConfig.green = 255;
				}
			}
			if (heldKey == Canvas.KEY_NUM5) {
				FilterConfig.green = 0;
			}
			if (heldKey == Canvas.KEY_NUM6) {
				FilterConfig.green++;
				if (FilterConfig.green > 255) {
					FilterConfig.green = 0;
				}
			}
			if (heldKey == Canvas.KEY_NUM7) {
				FilterConfig.blue--;
				if (FilterConfig.blue < 0) {
					FilterConfig.blue = 0xff;
				}
			}
			if (heldKey == Canvas.KEY_NUM8) {
				FilterConfig.blue = 0;
			}
			if (heldKey == Canvas.KEY_NUM9) {
				FilterConfig.blue++;
				if (FilterConfig.blue > 255) {
					FilterConfig.blue = 0;
				}
			}
			if (heldKey == Canvas.KEY_STAR) {
				FilterConfig.alpha--;
				if (FilterConfig.alpha < 0) {
					FilterConfig.alpha = 255;
				}
			}
			// Holding 0 here sets alpha to 0, unlike a single press of 0 in keyPressed.
			if (heldKey == Canvas.KEY_NUM0) {
				FilterConfig.alpha = 0;
			}
			if (heldKey == Canvas.KEY_POUND) {
				FilterConfig.alpha++;
				if (FilterConfig.alpha > 255) {
					FilterConfig.alpha = 0;
				}
			}
			// Each pass makes one step and one repaint with a 5 ms pause, so a held key sweeps a
			// channel's full range in about 256 passes.
			repaint();
			try {
				Thread.sleep(5);
			} catch (final Exception exception) {
			}
		}
	}
	
	/**
	 * Handles the first press of every key; repeats are left to the thread through heldKey.
	 */
	public final void keyPressed(int keyCode) {
		if (keyCode == -6) {
			heldKey = 0;
			PaintCanvas.foreColor = ImageUtils.packArgb(FilterConfig.alpha, FilterConfig.red,
					FilterConfig.green, FilterConfig.blue);
			PaintCanvas.bufferGraphics.setColor(PaintCanvas.foreColor);
			PPM.dsp.setCurrent(PPM.ed);
		}
		if (keyCode == -7) {
			heldKey = 0;
			PPM.dsp.setCurrent(PPM.ed);
		}
		if (keyCode == Canvas.KEY_NUM1) {
			FilterConfig.red--;
			if (FilterConfig.red < 0) {
				FilterConfig.red = 255;
			}
		}
		if (keyCode == Canvas.KEY_NUM2) {
			FilterConfig.red = 0;
		}
		if (keyCode == Canvas.KEY_NUM3) {
			FilterConfig.red++;
			if (FilterConfig.red > 255) {
				FilterConfig.red = 0;
			}
		}
		if (keyCode == Canvas.KEY_NUM4) {
			FilterConfig.green--;
			if (FilterConfig.green < 0) {
				FilterConfig.green = 255;
			}
		}
		if (keyCode == Canvas.KEY_NUM5) {
			FilterConfig.green = 0;
		}
		if (keyCode == Canvas.KEY_NUM6) {
			FilterConfig.green++;
			if (FilterConfig.green > 255) {
				FilterConfig.green = 0;
			}
		}
		if (keyCode == Canvas.KEY_NUM7) {
			FilterConfig.blue--;
			if (FilterConfig.blue < 0) {
				FilterConfig.blue = 255;
			}
		}
		if (keyCode == Canvas.KEY_NUM8) {
			FilterConfig.blue = 0;
		}
		if (keyCode == Canvas.KEY_NUM9) {
			FilterConfig.blue++;
			if (FilterConfig.blue > 255) {
				FilterConfig.blue = 0;
			}
		}
		if (keyCode == Canvas.KEY_STAR) {
			FilterConfig.alpha--;
			if (FilterConfig.alpha < 0) {
				FilterConfig.alpha = 255;
			}
		}
		if (keyCode == Canvas.KEY_NUM0) {
			// Swaps the edited colour with PaintCanvas.backColor: the current channels become the
			// background, and the old background is loaded into the channels for editing.
			int m = PaintCanvas.backColor;
			PaintCanvas.backColor = ImageUtils.packArgb(FilterConfig.alpha, FilterConfig.red,
					FilterConfig.green, FilterConfig.blue);
			FilterConfig.alpha = ImageUtils.getChannel(m, 'a');
			FilterConfig.red = ImageUtils.getChannel(m, 'r');
			FilterConfig.green = ImageUtils.getChannel(m, 'g');
			FilterConfig.blue = ImageUtils.getChannel(m, 'b');
		}
		if (keyCode == Canvas.KEY_POUND) {
			FilterConfig.alpha++;
			if (FilterConfig.alpha > 255) {
				FilterConfig.alpha = 0;
			}
		}
	}
	
	/**
	 * Only records the key; the thread makes the repeated change.
	 */
	public final void keyRepeated(int keyCode) {
		heldKey = keyCode;
	}
	
	/**
	 * Any release stops the repeat, whichever key was held.
	 */
	public final void keyReleased(int keyCode) {
		heldKey = 0;
	}
}
