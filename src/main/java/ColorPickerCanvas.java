import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ColorPickerCanvas extends Canvas implements Runnable {
	public int heldKey, cw, ch;
	public Font f2;
	public static Thread t;
	public static String strAlpha, strR, strG, strB, strColor;

	public ColorPickerCanvas() {
		this.setFullScreenMode(true);
		cw = getWidth();
		ch = getHeight();
		heldKey = 0;
		f2 = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
				Font.SIZE_SMALL);
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
				Font.SIZE_SMALL);
	}

	// the thread runs while the picker is shown
	protected final void showNotify() {
		t = new Thread(this);
		ColorPickerCanvas.t.start();
	}

	protected final void hideNotify() {
		t = null;
	}

	public final void paint(Graphics g) {
		g.setColor(0xffffff);
		g.fillRect(0, 0, cw, ch);
		g.setColor(BrowserCanvas.selectionColor);
		g.drawRect(0, 0, cw - 1, ch - 1);
		UiPainter.drawTitle(g, "B\u00e1o ch\u00ed: 1, 3, 4, 6, 7 v\u00e0 9");
		g.setFont(f2);
		int h = f2.getHeight() + 2;
		g.setColor(0xff0000);
		g.drawString("" + FilterConfig.originX, 10, 10 + h + 1,
				Graphics.LEFT | Graphics.TOP);
		g.setColor(BrowserCanvas.borderColor);
		g.drawRect(39, 10 + h, cw - 8 - 39, h);
		ImageUtils.drawChannelBar(g, FilterConfig.originX, 0xff, 0, 0, 0, 0, 40, 10 + h
				+ 1, FilterConfig.originX * (cw - 8 - 40) / 0xff, h - 1);
		g.setColor(0x00ff00);
		g.drawString("" + FilterConfig.originY, 10, 13 + h * 2 + 1, Graphics.LEFT
				| Graphics.TOP);
		g.setColor(BrowserCanvas.borderColor);
		g.drawRect(39, (13 + h * 2), cw - 8 - 39, h);
		ImageUtils.drawChannelBar(g, 0, 0, FilterConfig.originY, 0xff, 0, 0, 40, 13 + h * 2
						+ 1, FilterConfig.originY * (cw - 8 - 40) / 0xff, h - 1);
		g.setColor(0x0000ff);
		g.drawString("" + FilterConfig.selectedIndex, 10, 16 + h * 3 + 1, Graphics.LEFT
				| Graphics.TOP);
		g.setColor(BrowserCanvas.borderColor);
		g.drawRect(39, 16 + h * 3, cw - 8 - 39, h);
		ImageUtils.drawChannelBar(g, 0, 0, 0, 0, FilterConfig.selectedIndex, 0xff, 40, 16 + h
						* 3 + 1, FilterConfig.selectedIndex * (cw - 8 - 40) / 0xff, h - 1);
		g.setColor(0x000000);
		g.drawString("" + FilterConfig.maxChannel, 10, 19 + h * 4 + 1, Graphics.LEFT
				| Graphics.TOP);
		g.setColor(BrowserCanvas.borderColor);
		g.drawRect(39, 19 + h * 4, cw - 8 - 39, h);
		if (FilterConfig.maxChannel != 255) {
			ImageUtils.drawCheckerboard(g, 40, 19 + h * 4, cw - 8 - 40, h);
			ImageUtils.fillRgbRect(g, FilterConfig.maxChannel, 0, 0, 0, 40, 19 + h * 4
							+ 1, FilterConfig.maxChannel * (cw - 8 - 40) / 0xff, h - 1);
		} else {
			g.setColor(0x00000000);
			g.fillRect(40, 19 + h * 4, cw - 8 - 40, h);
		}
		g.setColor(255 - FilterConfig.originX, 255 - FilterConfig.originY, 255 - FilterConfig.selectedIndex);
		g.drawRect(9, 24 + h * 5, cw - 17, h);
		g.setColor(0x00000000);
		g.fillRect(10, 25 + h * 5, cw / 2 - 9, h - 1);
		ImageUtils.fillRgbRect(g, FilterConfig.maxChannel, FilterConfig.originX, FilterConfig.originY,
				FilterConfig.selectedIndex, 10, 25 + h * 5, cw - 8 - 10, h - 1);
		g.setColor(BrowserCanvas.selectionColor);
		strAlpha = Integer.toHexString(FilterConfig.maxChannel);
		if (strAlpha.length() < 2)
			strAlpha = "0" + strAlpha;
		strR = Integer.toHexString(FilterConfig.originX);
		if (strR.length() < 2)
			strR = "0" + strR;
		strG = Integer.toHexString(FilterConfig.originY);
		if (strG.length() < 2)
			strG = "0" + strG;
		strB = Integer.toHexString(FilterConfig.selectedIndex);
		if (strB.length() < 2)
			strB = "0" + strB;
		strColor = strAlpha + strR + strG + strB;
		g.drawString(strColor, 10, ch - h * 3, Graphics.LEFT
				| Graphics.TOP);
		UiPainter.drawHeader(g, "OK", "Quay la\u0323i");
	}

	public final void run() {
		while (t == Thread.currentThread()) {
			if (heldKey == -7) {
				heldKey = 0;
				PPM.dsp.setCurrent(PPM.ed);
			}
			if (heldKey == -6) {
				heldKey = 0;
				PaintCanvas.foreColor = ImageUtils.packArgb(FilterConfig.maxChannel, FilterConfig.originX,
						FilterConfig.originY, FilterConfig.selectedIndex);
				PaintCanvas.bufferGraphics.setColor(PaintCanvas.foreColor);
				PPM.dsp.setCurrent(PPM.ed);
			}
			if (heldKey == Canvas.KEY_NUM1) {
				FilterConfig.originX--;
				if (FilterConfig.originX < 0) {
					FilterConfig.originX = 255;
				}
			}
			if (heldKey == Canvas.KEY_NUM2) {
				FilterConfig.originX = 0;
			}
			if (heldKey == Canvas.KEY_NUM3) {
				FilterConfig.originX++;
				if (FilterConfig.originX > 255) {
					FilterConfig.originX = 0;
				}
			}
			if (heldKey == Canvas.KEY_NUM4) {
				FilterConfig.originY--;
				if (FilterConfig.originY < 0) {
					FilterConfig.originY = 255;
				}
			}
			if (heldKey == Canvas.KEY_NUM5) {
				FilterConfig.originY = 0;
			}
			if (heldKey == Canvas.KEY_NUM6) {
				FilterConfig.originY++;
				if (FilterConfig.originY > 255) {
					FilterConfig.originY = 0;
				}
			}
			if (heldKey == Canvas.KEY_NUM7) {
				FilterConfig.selectedIndex--;
				if (FilterConfig.selectedIndex < 0) {
					FilterConfig.selectedIndex = 0xff;
				}
			}
			if (heldKey == Canvas.KEY_NUM8) {
				FilterConfig.selectedIndex = 0;
			}
			if (heldKey == Canvas.KEY_NUM9) {
				FilterConfig.selectedIndex++;
				if (FilterConfig.selectedIndex > 255) {
					FilterConfig.selectedIndex = 0;
				}
			}
			if (heldKey == Canvas.KEY_STAR) {
				FilterConfig.maxChannel--;
				if (FilterConfig.maxChannel < 0) {
					FilterConfig.maxChannel = 255;
				}
			}
			if (heldKey == Canvas.KEY_NUM0) {
				FilterConfig.maxChannel = 0;
			}
			if (heldKey == Canvas.KEY_POUND) {
				FilterConfig.maxChannel++;
				if (FilterConfig.maxChannel > 255) {
					FilterConfig.maxChannel = 0;
				}
			}
			repaint();
			try {
				final Object holder = null;
				Thread.sleep(5);
			} catch (final Exception exception) {
			}
		}
	}
	
	public final void keyPressed(int keyCode) {
		if (keyCode == -6) {
			heldKey = 0;
			PaintCanvas.foreColor = ImageUtils.packArgb(FilterConfig.maxChannel, FilterConfig.originX,
					FilterConfig.originY, FilterConfig.selectedIndex);
			PaintCanvas.bufferGraphics.setColor(PaintCanvas.foreColor);
			PPM.dsp.setCurrent(PPM.ed);
		}
		if (keyCode == -7) {
			heldKey = 0;
			PPM.dsp.setCurrent(PPM.ed);
		}
		if (keyCode == Canvas.KEY_NUM1) {
			FilterConfig.originX--;
			if (FilterConfig.originX < 0) {
				FilterConfig.originX = 255;
			}
		}
		if (keyCode == Canvas.KEY_NUM2) {
			FilterConfig.originX = 0;
		}
		if (keyCode == Canvas.KEY_NUM3) {
			FilterConfig.originX++;
			if (FilterConfig.originX > 255) {
				FilterConfig.originX = 0;
			}
		}
		if (keyCode == Canvas.KEY_NUM4) {
			FilterConfig.originY--;
			if (FilterConfig.originY < 0) {
				FilterConfig.originY = 255;
			}
		}
		if (keyCode == Canvas.KEY_NUM5) {
			FilterConfig.originY = 0;
		}
		if (keyCode == Canvas.KEY_NUM6) {
			FilterConfig.originY++;
			if (FilterConfig.originY > 255) {
				FilterConfig.originY = 0;
			}
		}
		if (keyCode == Canvas.KEY_NUM7) {
			FilterConfig.selectedIndex--;
			if (FilterConfig.selectedIndex < 0) {
				FilterConfig.selectedIndex = 255;
			}
		}
		if (keyCode == Canvas.KEY_NUM8) {
			FilterConfig.selectedIndex = 0;
		}
		if (keyCode == Canvas.KEY_NUM9) {
			FilterConfig.selectedIndex++;
			if (FilterConfig.selectedIndex > 255) {
				FilterConfig.selectedIndex = 0;
			}
		}
		if (keyCode == Canvas.KEY_STAR) {
			FilterConfig.maxChannel--;
			if (FilterConfig.maxChannel < 0) {
				FilterConfig.maxChannel = 255;
			}
		}
		if (keyCode == Canvas.KEY_NUM0) {
			int m = PaintCanvas.backColor;
			PaintCanvas.backColor = ImageUtils.packArgb(FilterConfig.maxChannel, FilterConfig.originX,
					FilterConfig.originY, FilterConfig.selectedIndex);
			FilterConfig.maxChannel = ImageUtils.getChannel(m, 'a');
			FilterConfig.originX = ImageUtils.getChannel(m, 'r');
			FilterConfig.originY = ImageUtils.getChannel(m, 'g');
			FilterConfig.selectedIndex = ImageUtils.getChannel(m, 'b');
		}
		if (keyCode == Canvas.KEY_POUND) {
			FilterConfig.maxChannel++;
			if (FilterConfig.maxChannel > 255) {
				FilterConfig.maxChannel = 0;
			}
		}
	}
	
	public final void keyRepeated(int keyCode) {
		heldKey = keyCode;
	}
	
	public final void keyReleased(int keyCode) {
		heldKey = 0;
	}
}
