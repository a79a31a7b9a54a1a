/*
 * A full-screen viewer that steps through stored drawing states and, in mode 1, lets the user
 * restore one into the paint buffer. PaintCanvas.undoIndex is read on every paint and key press,
 * so it bounds both the title count and the wrap-around navigation. Left and right move the index
 * with wrap-around, and paint scales the current image to fit the screen. Selecting in mode 1
 * rewinds undoIndex and rebuilds the drawing buffer from the chosen undoStack entry.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageViewCanvas extends Canvas {

    public int width;
    public int height;
    public boolean showImage = true;
    public int currentIndex = 0;
    public Image[] images;
    public int mode;

    /**
     * Views the application's image array directly, and mode stays 0, so the select and back keys
     * do nothing here.
     */
    public ImageViewCanvas() {
        this.setFullScreenMode(true);
        this.width = this.getWidth();
        this.height = this.getHeight();
        this.images = PPM.midlet.images;
    }

    /**
     * Copies only the first PaintCanvas.undoIndex references from the given array, which must hold
     * at least that many entries.
     */
    public ImageViewCanvas(Image[] images, int mode) {
        this.setFullScreenMode(true);
        this.width = this.getWidth();
        this.height = this.getHeight();
        this.images = new Image[PaintCanvas.undoIndex];
        this.mode = mode;

        for(int i = 0; i < PaintCanvas.undoIndex; ++i) {
            this.images[i] = images[i];
        }

    }

    public final void paint(Graphics graphics) {
        this.setFullScreenMode(true);
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, this.width, this.height);
        // Shows a one-based position over the current undo count, so the first of five states
        // shows 1 and 5.
        UiPainter.drawTitle(graphics, "Li\u0323ch s\u01b0\u0309: " + (this.currentIndex + 1) + " dari " + PaintCanvas.undoIndex);
        UiPainter.drawMenuBar(graphics, "Cho\u0323n", "Quay la\u0323i");
        if (this.showImage) {
            int lineHeight = UiPainter.getLineHeight();
            Image img;
            // Portrait images are fitted to the screen height minus two line heights and five
            // pixels. Other images are fitted to the screen width, so a 200x100 image on a
            // 240-wide screen gets a height of 100*240/200 = 120.
            if (this.images[this.currentIndex].getHeight() > this.images[this.currentIndex].getWidth()) {
                img = ImageUtils.cropScale(this.images[this.currentIndex], 0, this.height - 2 * lineHeight - 5);
            } else {
                int scaledHeight = this.images[this.currentIndex].getHeight() * this.width / this.images[this.currentIndex].getWidth();
                img = ImageUtils.cropScale(this.images[this.currentIndex], 0, scaledHeight);
            }

            graphics.drawImage(img, this.width / 2, this.height / 2, Graphics.HCENTER | Graphics.VCENTER);
        }

    }

    public final void keyPressed(int keyCode) {
        int gameAction = this.getGameAction(keyCode);
        if (gameAction == RIGHT) {
            ++this.currentIndex;
            if (this.currentIndex >= PaintCanvas.undoIndex) {
                this.currentIndex = 0;
            }

            this.repaint();
        }

        if (gameAction == LEFT) {
            --this.currentIndex;
            if (this.currentIndex < 0) {
                this.currentIndex = PaintCanvas.undoIndex - 1;
            }

            this.repaint();
        }

        // Selection is accepted through the fire action, key 5 or key code -6, and acts only in
        // mode 1.
        if (gameAction == FIRE || keyCode == KEY_NUM5 || keyCode == -6) {
            if (this.mode == 1) {
                Image img;
                if (PaintCanvas.undoIndex > 0) {
                    // the states after the chosen one are dropped
                    PaintCanvas.undoIndex = this.currentIndex;
                    // The chosen state is drawn into a new mutable image of the same size, so
                    // later drawing on the buffer leaves undoStack[currentIndex] unchanged.
                    PaintCanvas.bufferGraphics = (img = Image.createImage(PaintCanvas.undoStack[this.currentIndex].getWidth(), PaintCanvas.undoStack[this.currentIndex].getHeight())).getGraphics();
                    PaintCanvas.bufferGraphics.drawImage(PaintCanvas.undoStack[this.currentIndex], 0, 0, Graphics.LEFT | Graphics.TOP);
                    PaintCanvas.drawBuffer = img;
                }

                PPM.dsp.setCurrent(PPM.ed);
            }
        }

        // Key code -7 in mode 1 returns to the editor without changing any state.
        if (keyCode == -7 && this.mode == 1) {
            PPM.dsp.setCurrent(PPM.ed);
        }

    }

    /**
     * Holding left or right keeps stepping with the same wrap-around, while selection is handled
     * only in keyPressed.
     */
    public final void keyRepeated(int keyCode) {
        int gameAction = this.getGameAction(keyCode);
        if (gameAction == RIGHT) {
            ++this.currentIndex;
            if (this.currentIndex >= PaintCanvas.undoIndex) {
                this.currentIndex = 0;
            }

            this.repaint();
        }

        if (gameAction == LEFT) {
            --this.currentIndex;
            if (this.currentIndex < 0) {
                this.currentIndex = PaintCanvas.undoIndex - 1;
            }

            this.repaint();
        }

    }
}
