/*
 * Lists a folder through FileLoader.listFiles, with a ".." entry first everywhere but at "/", and
 * paints it as a scrolling list under a title holding the current path. Up and down move
 * selectedIndex. Fire, 5 or the left soft key open the selected entry, and the right soft key
 * returns to the editor unchanged. Opening ".." or a name ending in "/" lists that folder instead.
 * Any other name goes to FileLoader.loadImage, and when an image comes back it replaces the
 * editor's picture and the editor is shown.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// File browser: lists the phone's roots and folders and opens an image into the editor
public final class BrowserCanvas extends Canvas {

    public static int selectionColor = 0x3477D5;
    public static int borderColor = 0x12396F;

    public int width;
    public int height;
    /**
     * Current folder; entry names are appended to it as they are, so it is kept ending in "/".
     */
    public String path;
    public Vector files;
    public int selectedIndex = 0;
    public PPM midlet;

    public BrowserCanvas(String path, PPM midlet) {
        this.setFullScreenMode(true);
        this.width = this.getWidth();
        this.height = this.getHeight();
        this.midlet = midlet;
        this.openFolder(path);
    }

    private void openFolder(String folder) {
        this.path = folder;
        this.files = FileLoader.listFiles(folder);
        if (!"/".equals(folder)) {
            this.files.insertElementAt("..", 0);
        }
        this.selectedIndex = 0;
    }

    public final void paint(Graphics graphics) {
        graphics.setColor(0xFFFFFF);
        graphics.fillRect(0, 0, this.width, this.height);
        UiPainter.drawTitle(graphics, this.path);
        graphics.setFont(UiPainter.smallFont);
        int lineHeight = UiPainter.getLineHeight();
        // Rows left between the title line and the menu bar: with a height of 220 and a line
        // height of 20, (220 - 40 - 1) / 20 gives 8.
        int rows = (this.height - 2 * lineHeight - 1) / lineHeight;
        // the list scrolls so that the selected line stays on screen
        int first = this.selectedIndex < rows ? 0 : this.selectedIndex - rows + 1;
        // With 8 rows and selectedIndex 10, first is 3, so entries 3 to 10 show with the selection
        // on the bottom line.
        for (int i = first; i < this.files.size() && i < first + rows; i++) {
            int y = lineHeight + 1 + (i - first) * lineHeight;
            if (i == this.selectedIndex) {
                graphics.setColor(selectionColor);
                graphics.fillRect(0, y, this.width, lineHeight);
                graphics.setColor(0xFFFFFF);
            } else {
                graphics.setColor(0x000000);
            }
            graphics.drawString((String) this.files.elementAt(i), 2, y + 1, Graphics.LEFT | Graphics.TOP);
        }
        graphics.setColor(borderColor);
        graphics.drawRect(0, 0, this.width - 1, this.height - 1);
        UiPainter.drawMenuBar(graphics, "Cho\u0323n", "Quay la\u0323i");
    }

    public final void keyPressed(int keyCode) {
        int gameAction = this.getGameAction(keyCode);
        if (gameAction == UP && this.selectedIndex > 0) {
            --this.selectedIndex;
        }
        if (gameAction == DOWN && this.selectedIndex < this.files.size() - 1) {
            ++this.selectedIndex;
        }
        // The size check keeps elementAt from failing on an empty listing; -6 is the left soft
        // key, the one the menu bar labels on the left.
        if ((gameAction == FIRE || keyCode == KEY_NUM5 || keyCode == -6) && this.files.size() > 0) {
            this.open((String) this.files.elementAt(this.selectedIndex));
        }
        if (keyCode == -7) {
            PPM.dsp.setCurrent(PPM.ed);
        }
        this.repaint();
    }

    private void open(String name) {
        if ("..".equals(name)) {
            // Going up cuts after the next-to-last slash: for "/c/", lastIndexOf('/', 1) is 0, so
            // the new path is "/".
            this.openFolder(this.path.substring(0, this.path.lastIndexOf('/', this.path.length() - 2) + 1));
        } else if (name.endsWith("/")) {
            this.openFolder(this.path + name);
        } else {
            // a file that is not an image leaves the browser where it is
            Image image = FileLoader.loadImage(this.path, name);
            // Only an image that loaded changes the editor; its name goes to the MIDlet and its
            // folder to FilterConfig before the switch.
            if (image != null) {
                PaintCanvas.setImage(image);
                this.midlet.imgname = name;
                FilterConfig.folderPath = this.path;
                PPM.dsp.setCurrent(PPM.ed);
            }
        }
    }
}
