/*
 * Static drawing helpers shared by the canvases: a gradient title bar at the top, a soft-key bar
 * at the bottom, a corner box with image coordinates in the paint colours, two-part labels, and
 * banded gradient fills. Screen size is read from the PaintCanvas instance after forcing
 * full-screen mode. smallFont's height plus 2 sets the bar height, which other screens also use.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// Utilitas menggambar UI umum: header/label, gradien, koordinat
public final class UiPainter {
    /**
     * Created in the static initializer, which also registers it with FontMetricsCache.
     */
    public static final Font smallFont;

    public static void drawMenuBar(Graphics graphics, String leftText, String rightText) {
        final int screenHeight = getScreenHeight();
        // Example: screen height 320 and font height 14 give a line height of 16, barY of 305, and
        // textY of (320 + 305 + 1 - 14) / 2 = 306. The gradient covers rows 304 to 319.
        final int barY = screenHeight - getLineHeight() + 1;
        final int textY = (screenHeight + barY + 1 - smallFont.getHeight()) / 2;
        // fillGradient masks off the top byte, so the 0xD0 alpha in these colours has no effect
        // here.
        fillGradient(graphics, 0xD03477D5, 0xD012396F, 0, barY - 1, getScreenWidth(), screenHeight - barY + 1);
        graphics.setColor(0xFFFFFF);
        graphics.setFont(smallFont);
        if (leftText != null) {
            graphics.drawString(leftText, 2, textY, Graphics.LEFT | Graphics.TOP);
        }
        if (rightText != null) {
            graphics.drawString(rightText, getScreenWidth() - 2, textY, Graphics.RIGHT | Graphics.TOP);
        }
    }

    public static void drawTitle(Graphics graphics, String title) {
        // Uses the menu bar's two colours in reverse order, over the top line height plus one row.
        fillGradient(graphics, 0xD012396F, 0xD03477D5, 0, 0, getScreenWidth(), getLineHeight() + 1);
        graphics.setColor(0xFFFFFF);
        graphics.setFont(smallFont);
        if (title != null) {
            graphics.drawString(title, getScreenWidth() / 2, 2, Graphics.HCENTER | Graphics.TOP);
        }
    }

    /**
     * Lays out two boxes from the right edge: the background colour behind the prefix, and the
     * foreground colour behind the x:y text to its left. The extra "H" in each measured string
     * adds about one character of padding.
     */
    public static void drawCoordinates(Graphics graphics, String prefix, int imageX, int imageY) {
        final int textHeight = smallFont.getHeight();
        int backColor = PaintCanvas.backColor;
        int width = smallFont.stringWidth(prefix + "H");
        int x = getScreenWidth() - width;
        drawGradientRgb(graphics, backColor, backColor, x, 1, width, textHeight);

        int foreColor = PaintCanvas.foreColor;
        width = smallFont.stringWidth(prefix + "H");
        int width2 = smallFont.stringWidth("" + imageX + ":" + imageY + "H");
        x = getScreenWidth() - width - width2;
        drawGradientRgb(graphics, foreColor, foreColor, x, 1, width2, textHeight);

        graphics.setFont(smallFont);
        if (prefix != null) {
            x = getScreenWidth() - 2;
            graphics.setColor(0x000000);
            // Each string is drawn in black, then in white one pixel right and down, leaving a
            // black shadow up and to the left.
            graphics.drawString(prefix, x, 0, Graphics.RIGHT | Graphics.TOP);
            graphics.setColor(0xFFFFFF);
            graphics.drawString(prefix, x + 1, 1, Graphics.RIGHT | Graphics.TOP);
        }
        x = getScreenWidth() - 2 - smallFont.stringWidth(prefix + "H");
        graphics.setColor(0x000000);
        graphics.drawString("" + imageX + ":" + imageY, x, 0, Graphics.RIGHT | Graphics.TOP);
        graphics.setColor(0xFFFFFF);
        graphics.drawString("" + imageX + ":" + imageY, x + 1, 1, Graphics.RIGHT | Graphics.TOP);
    }

    public static void drawLabels(Graphics graphics, String prefix, String value, String unit, int x, int y) {
        final int textHeight = smallFont.getHeight();
        int startColor = 0x90626C68;
        // Darkens every channel, alpha included, by 64, so 0x90626C68 becomes 0x50222C28.
        int endColor = adjustBrightness(startColor, -64);
        drawGradientRgb(graphics, startColor, endColor, x, y, smallFont.stringWidth(prefix + "H"), textHeight);
        int startColor2 = 0x90335E9E;
        endColor = adjustBrightness(startColor2, -64);
        drawGradientRgb(graphics, startColor2, endColor, x + smallFont.stringWidth(prefix + "H"), y, smallFont.stringWidth("" + value + ":" + unit + "H"), textHeight);
        graphics.setColor(0x000000);
        graphics.setFont(smallFont);
        if (prefix != null) {
            graphics.drawString(prefix, x, y, Graphics.LEFT | Graphics.TOP);
        }
        // Empty strings are not drawn. Each later part starts one measured width, plus an "H", to
        // the right of the part before it.
        if (!value.equals("")) {
            x += smallFont.stringWidth(prefix + "H");
            graphics.drawString(value, x, y, Graphics.LEFT | Graphics.TOP);
        }
        if (!unit.equals("")) {
            x += smallFont.stringWidth(value + "H");
            graphics.drawString(unit, x, y, Graphics.LEFT | Graphics.TOP);
        }
    }

    public static int getScreenWidth() {
        // Forcing full-screen mode first makes the size the whole display, not the area left over
        // when the platform shows its own bars.
        PaintCanvas.getInstance().setFullScreenMode(true);
        return PaintCanvas.getInstance().getWidth();
    }

    private static int getScreenHeight() {
        PaintCanvas.getInstance().setFullScreenMode(true);
        return PaintCanvas.getInstance().getHeight();
    }

    private static int adjustBrightness(int color, int delta) {
        // Adds delta to each of the four channels and clamps each result to 0..255 before
        // repacking.
        int b = (color & 0xFF) + delta;
        int g = ((color >> 8) & 0xFF) + delta;
        int r = ((color >> 16) & 0xFF) + delta;
        int a = ((color >> 24) & 0xFF) + delta;
        if (a < 0) {
            a = 0;
        } else if (a > 0xFF) {
            a = 0xFF;
        }
        if (b < 0) {
            b = 0;
        } else if (b > 0xFF) {
            b = 0xFF;
        }
        if (g < 0) {
            g = 0;
        } else if (g > 0xFF) {
            g = 0xFF;
        }
        if (r < 0) {
            r = 0;
        } else if (r > 0xFF) {
            r = 0xFF;
        }
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    public static void fillGradient(Graphics graphics, int startColor, int endColor, int x, int y, int width, int height) {
        int startR = (startColor & 0xFF0000) >> 16;
        int startG = (startColor & 0x00FF00) >> 8;
        int startB = (startColor & 0x0000FF);
        int endR = (endColor & 0xFF0000) >> 16;
        int endG = (endColor & 0x00FF00) >> 8;
        int endB = (endColor & 0x0000FF);
        // One band per three pixels of height, never fewer than 8, and a negative height is taken
        // by its absolute value. Height 16 gives 5, which is raised to 8, so each band is 2 rows.
        int steps = height / 3;
        if (steps < 0) {
            steps = -steps;
        }
        if (steps < 8) {
            steps = 8;
        }
        // Band 0 gets startColor and band steps - 1 gets endColor, with linear steps in between.
        // Bands that round to zero rows are skipped.
        for (int i = steps - 1; i >= 0; i--) {
            int y0 = y + (i * height) / steps;
            int y1 = y + ((i + 1) * height) / steps;
            if (y0 != y1) {
                int r = startR + i * (endR - startR) / (steps - 1);
                int g = startG + i * (endG - startG) / (steps - 1);
                int b = startB + i * (endB - startB) / (steps - 1);
                graphics.setColor(r, g, b);
                graphics.fillRect(x, y0, width, y1 - y0);
            }
        }
    }

    /**
     * Uses the same banding as fillGradient, but alpha is interpolated too. Each band is drawn
     * with drawRGB with alpha processing on, so translucent colours blend with what lies
     * underneath.
     */
    public static void drawGradientRgb(Graphics graphics, int startColor, int endColor, int x, int y, int width, int height) {
        int startA = (startColor >> 24) & 0xFF;
        int startR = (startColor & 0xFF0000) >> 16;
        int startG = (startColor & 0x00FF00) >> 8;
        int startB = (startColor & 0x0000FF);
        int endA = (endColor >> 24) & 0xFF;
        int endR = (endColor & 0xFF0000) >> 16;
        int endG = (endColor & 0x00FF00) >> 8;
        int endB = (endColor & 0x0000FF);
        int steps = height / 3;
        if (steps < 0) {
            steps = -steps;
        }
        if (steps < 8) {
            steps = 8;
        }
        for (int i = steps - 1; i >= 0; i--) {
            int y0 = y + (i * height) / steps;
            int y1 = y + ((i + 1) * height) / steps;
            if (y0 != y1) {
                // One ARGB array per band, sized width times band height and filled with the
                // band's single colour.
                int[] rgb = new int[width * (y1 - y0)];
                for (int j = 0; j < rgb.length; j++) {
                    int a = startA + i * (endA - startA) / (steps - 1);
                    int r = startR + i * (endR - startR) / (steps - 1);
                    int g = startG + i * (endG - startG) / (steps - 1);
                    int b = startB + i * (endB - startB) / (steps - 1);
                    rgb[j] = (a << 24) | (r << 16) | (g << 8) | b;
                }
                graphics.drawRGB(rgb, 0, width, x, y0, width, y1 - y0, true);
            }
        }
    }

    public static int getLineHeight() {
        // Used as the height of the title and menu bars.
        return smallFont.getHeight() + 2;
    }

    static {
        smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        // Creates the width cache entry for smallFont when the class loads.
        FontMetricsCache.getInstance(smallFont);
    }
}
