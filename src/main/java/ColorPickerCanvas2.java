/*
 * Full-screen colour picker: a crosshair moves over a scaled palette image, and the pixel under it
 * becomes the colour held in FilterConfig's alpha, red, green and blue. A thread started in
 * showNotify repaints every 5 ms and moves the cursor while a key is held, until hideNotify clears
 * renderThread. paint reads the palette only when the cursor has moved, then draws a swatch and
 * the ARGB hex string. Committing copies the colour into PaintCanvas.foreColor and shows PPM.ed,
 * while key 0 swaps the choice with PaintCanvas.backColor.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Canvas untuk alat pemilih warna (palet RGB + hex)
public final class ColorPickerCanvas2 extends Canvas implements Runnable {
    public int screenWidth; // lebar layar
    public int screenHeight; // tinggi layar
    public Image paletteImage; // gambar palet
    public Font labelFont; // font label kecil
    public int pointerX; // posisi x kursor palet
    public int pointerY; // posisi y kursor palet
    public int headerHeight; // tinggi header
    /**
     * The hex fields are rebuilt on every paint, and colorHex joins them as eight lowercase hex
     * digits.
     */
    public static String hexAlpha; // byte alpha
    public static String hexRed; // byte merah
    public static String hexGreen; // byte hijau
    public static String hexBlue; // byte biru
    public static String colorHex; // representasi hex
    /**
     * Set only by keyRepeated and cleared by keyReleased or after a soft key, so the run loop
     * moves the cursor only while a key is held.
     */
    public int pendingKey; // kode tombol yang sedang ditekan berulang
    /**
     * Static so that hideNotify, by nulling it, makes the running loop's identity check fail and
     * the thread end.
     */
    public static Thread renderThread; // thread animasi/repaint
    /**
     * -1 is never a cursor position, so it forces the next paint to read the palette.
     */
    public int pickedX = -1; // posisi x tempat warna terakhir dibaca
    public int pickedY = -1; // posisi y tempat warna terakhir dibaca

    public ColorPickerCanvas2() {
        this.setFullScreenMode(true);
        this.screenWidth = this.getWidth();
        this.screenHeight = this.getHeight();
        this.pendingKey = 0;
        // Starts from opaque black. The first paint then overwrites red, green and blue with the
        // pixel under the centred cursor, and palette reads never change alpha.
        FilterConfig.alpha = 255;
        FilterConfig.red = 0;
        FilterConfig.green = 0;
        FilterConfig.blue = 0;
        this.pointerX = this.screenWidth / 2;
        this.pointerY = this.screenHeight / 2;

        // Palet warna dari resource
        paletteImage = new ResourceImageLoader().loadResourceImage(1, 1144);

        this.headerHeight = UiPainter.getLineHeight();
        // Leaves a 5-pixel margin on each side and four header heights of vertical room for the
        // title bar and the rows drawn below the palette.
        paletteImage = ImageUtils.scaleImage(paletteImage, this.screenWidth - 10, this.screenHeight - this.headerHeight * 4);
        this.labelFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    }

    // thread berjalan selama pemilih tampil; warna dibaca lagi dari palet
    protected final void showNotify() {
        // Resetting pickedX makes the next paint re-read the palette, so the colour matches the
        // cursor when the picker reappears.
        this.pickedX = -1;
        (renderThread = new Thread(this)).start();
    }

    protected final void hideNotify() {
        renderThread = null;
    }

    public final void paint(Graphics graphics) {
        graphics.setColor(0xFFFFFF);
        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        graphics.setColor(BrowserCanvas.selectionColor);
        graphics.drawRect(0, 0, this.screenWidth - 1, this.screenHeight - 1);
        UiPainter.drawTitle(graphics, "Tekan: 2, 4, 6 dan 8");
        graphics.setFont(this.labelFont);
        // Row height for the bottom area: the swatch sits two rows above the bottom edge and the
        // hex text three rows above it.
        final int paletteLineH = this.labelFont.getHeight() + 2;

        // The palette's top-left corner is at (5, headerHeight + 2). The reads below subtract this
        // offset to turn the cursor into image coordinates.
        graphics.drawImage(paletteImage, 5, this.headerHeight + 2, Graphics.LEFT | Graphics.TOP);
        this.drawCrosshair(graphics);
        // The outline uses the inverse of the current RGB so it stands out from the swatch; for
        // example, red 255,0,0 gives a 0,255,255 frame.
        graphics.setColor(255 - FilterConfig.red, 255 - FilterConfig.green, 255 - FilterConfig.blue);
        graphics.drawRect(9, this.screenHeight - 1 - paletteLineH * 2, this.screenWidth - 17, paletteLineH);
        graphics.setColor(0);
        // A black block under the left half of the swatch area, painted before the ARGB swatch
        // that goes on top of it.
        graphics.fillRect(10, this.screenHeight - paletteLineH * 2, this.screenWidth / 2 - 9, paletteLineH - 1);
        ImageUtils.fillRgbRect(graphics, FilterConfig.alpha, FilterConfig.red, FilterConfig.green,
                FilterConfig.blue, 10, this.screenHeight - paletteLineH * 2, this.screenWidth - 8 - 10, paletteLineH - 1);

        // warna dibaca hanya setelah kursor bergerak, agar tukar dengan 0 tetap
        if (this.pointerX != this.pickedX || this.pointerY != this.pickedY) {
            this.pickedX = this.pointerX;
            this.pickedY = this.pointerY;
            // The last argument selects the channel as used here: 1 for red, 2 for green, 3 for
            // blue. A cursor at (5, headerHeight + 2) reads image pixel (0, 0).
            FilterConfig.red = ImageUtils.getPixelChannel(paletteImage, this.pointerX - 5, this.pointerY - this.headerHeight - 2, 1);
            FilterConfig.green = ImageUtils.getPixelChannel(paletteImage, this.pointerX - 5, this.pointerY - this.headerHeight - 2, 2);
            FilterConfig.blue = ImageUtils.getPixelChannel(paletteImage, this.pointerX - 5, this.pointerY - this.headerHeight - 2, 3);
        }

        graphics.setColor(BrowserCanvas.selectionColor);
        hexAlpha = Integer.toHexString(FilterConfig.alpha);
        // toHexString gives a single digit for values under 16, so a leading zero keeps each field
        // two characters long. Alpha 255, red 0, green 10 and blue 128 become ff000a80.
        if (hexAlpha.length() < 2) {
            hexAlpha = "0" + hexAlpha;
        }
        hexRed = Integer.toHexString(FilterConfig.red);
        if (hexRed.length() < 2) {
            hexRed = "0" + hexRed;
        }
        hexGreen = Integer.toHexString(FilterConfig.green);
        if (hexGreen.length() < 2) {
            hexGreen = "0" + hexGreen;
        }
        hexBlue = Integer.toHexString(FilterConfig.blue);
        if (hexBlue.length() < 2) {
            hexBlue = "0" + hexBlue;
        }
        colorHex = hexAlpha + hexRed + hexGreen + hexBlue;
        graphics.drawString(colorHex, 10, this.screenHeight - paletteLineH * 3, Graphics.LEFT | Graphics.TOP);
        UiPainter.drawMenuBar(graphics, "OK", "Kembali");
    }

    private void drawCrosshair(Graphics graphics) {
        graphics.setColor(0);
        // Four 4-pixel arms stop one pixel short of the centre, leaving the picked pixel itself
        // uncovered.
        graphics.drawLine(this.pointerX + 1, this.pointerY, this.pointerX + 4, this.pointerY);
        graphics.drawLine(this.pointerX - 4, this.pointerY, this.pointerX - 1, this.pointerY);
        graphics.drawLine(this.pointerX, this.pointerY - 4, this.pointerX, this.pointerY - 1);
        graphics.drawLine(this.pointerX, this.pointerY + 1, this.pointerX, this.pointerY + 4);
    }

    public final void run() {
        // Ends once renderThread is nulled by hideNotify or replaced by a later showNotify that
        // starts a new thread.
        while (renderThread == Thread.currentThread()) {
            // Tombol kanan kembali tanpa simpan
            if (this.pendingKey == -7) {
                this.pendingKey = 0;
                // Returns to PPM.ed without touching any PaintCanvas colour.
                PPM.dsp.setCurrent(PPM.ed);
            }
            // Tombol kiri menyimpan pilihan warna
            if (this.pendingKey == -6) {
                this.pendingKey = 0;
                // Packs the four channels into one ARGB int for PaintCanvas and also sets it on
                // the buffer's Graphics, so the next drawing uses it.
                PaintCanvas.foreColor = ImageUtils.packArgb(FilterConfig.alpha, FilterConfig.red,
                        FilterConfig.green, FilterConfig.blue);
                PaintCanvas.bufferGraphics.setColor(PaintCanvas.foreColor);
                PPM.dsp.setCurrent(PPM.ed);
            }
            // Navigasi dengan tombol angka
            if (this.pendingKey == Canvas.KEY_NUM2) {
                --this.pointerY;
                // Vertical movement wraps: stepping above the palette's first row jumps to its
                // last row at headerHeight + 1 + palette height, and the KEY_NUM8 branch wraps the
                // other way.
                if (this.pointerY < this.headerHeight + 2) {
                    this.pointerY = this.headerHeight + 1 + paletteImage.getHeight();
                }
            }
            if (this.pendingKey == Canvas.KEY_NUM8) {
                ++this.pointerY;
                if (this.pointerY > this.headerHeight + 1 + paletteImage.getHeight()) {
                    this.pointerY = this.headerHeight + 2;
                }
            }
            if (this.pendingKey == Canvas.KEY_NUM4) {
                --this.pointerX;
                // The horizontal range is 5 to screenWidth - 6, which spans exactly the scaled
                // palette's width of screenWidth - 10. With a width of 240, moving left from 5
                // wraps to 234.
                if (this.pointerX < 5) {
                    this.pointerX = this.screenWidth - 6;
                }
            }
            if (this.pendingKey == Canvas.KEY_NUM6) {
                ++this.pointerX;
                if (this.pointerX > this.screenWidth - 6) {
                    this.pointerX = 5;
                }
            }
            // Repaints on every pass even when no key is held, so the roughly 5 ms sleep sets both
            // the refresh rate and the movement speed.
            this.repaint();

            try {
                Thread.sleep(5L);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Handles a single press at once with the same actions as the run loop. Continued movement
     * from a held key starts only after keyRepeated sets pendingKey.
     */
    public final void keyPressed(int keyCode) {
        if (keyCode == -6) {
            this.pendingKey = 0;
            PaintCanvas.foreColor = ImageUtils.packArgb(FilterConfig.alpha, FilterConfig.red,
                    FilterConfig.green, FilterConfig.blue);
            PaintCanvas.bufferGraphics.setColor(PaintCanvas.foreColor);
            PPM.dsp.setCurrent(PPM.ed);
        }
        if (keyCode == -7) {
            this.pendingKey = 0;
            PPM.dsp.setCurrent(PPM.ed);
        }
        if (keyCode == Canvas.KEY_NUM2) {
            --this.pointerY;
            if (this.pointerY < this.headerHeight + 2) {
                this.pointerY = this.headerHeight + 1 + paletteImage.getHeight();
            }
        }
        if (keyCode == Canvas.KEY_NUM8) {
            ++this.pointerY;
            if (this.pointerY > this.headerHeight + 1 + paletteImage.getHeight()) {
                this.pointerY = this.headerHeight + 2;
            }
        }
        if (keyCode == Canvas.KEY_NUM4) {
            --this.pointerX;
            if (this.pointerX < 5) {
                this.pointerX = this.screenWidth - 6;
            }
        }
        if (keyCode == Canvas.KEY_NUM6) {
            ++this.pointerX;
            if (this.pointerX > this.screenWidth - 6) {
                this.pointerX = 5;
            }
        }
        if (keyCode == Canvas.KEY_NUM0) {
            // Swap fore/back warna
            int oldBack = PaintCanvas.backColor;
            // The current choice becomes the background colour and the old background is loaded
            // into the channels. Because the cursor has not moved, the next paint keeps these
            // values. foreColor stays unchanged until the choice is committed.
            PaintCanvas.backColor = ImageUtils.packArgb(FilterConfig.alpha, FilterConfig.red,
                    FilterConfig.green, FilterConfig.blue);

            FilterConfig.alpha = ImageUtils.getChannel(oldBack, 'a');
            FilterConfig.red = ImageUtils.getChannel(oldBack, 'r');
            FilterConfig.green = ImageUtils.getChannel(oldBack, 'g');
            FilterConfig.blue = ImageUtils.getChannel(oldBack, 'b');
        }
    }

    public final void keyReleased(int keyCode) {
        // Any key release stops held movement, whichever key was released.
        this.pendingKey = 0;
    }

    public final void keyRepeated(int keyCode) {
        this.pendingKey = keyCode;
    }

    public final void pointerDragged(int x, int y) {
        // Touch positions are used as they arrive, with no wrapping or clamping to the palette
        // area.
        this.pointerX = x;
        this.pointerY = y;
    }

    public final void pointerPressed(int x, int y) {
        this.pointerX = x;
        this.pointerY = y;
    }

    public final void pointerReleased(int x, int y) {
        this.pointerX = x;
        this.pointerY = y;
    }
}
