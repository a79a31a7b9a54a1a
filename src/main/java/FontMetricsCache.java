/*
 * Caches per-character widths of a Font, so a string's width is summed from a table instead of
 * asking the font for every character. One instance per distinct font is kept in two parallel
 * Vectors matched by index. Widths are filled in lazily, in 256 pages of 256 entries each.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;

// Cache metrik font untuk mengurangi pemanggilan charWidth berulang
public final class FontMetricsCache {
    public byte[][] charWidthTable;
    public Font font;
    public static Vector fontCache;
    public static Vector fontKeys;
    /**
     * A linear search by equals. On a miss, the font and its new cache are appended at the same
     * index in both Vectors.
     */
    public static FontMetricsCache getInstance(Font font) {
        for (int i = 0; i < fontCache.size(); i++) {
            if (fontKeys.elementAt(i).equals(font)) {
                return (FontMetricsCache) fontCache.elementAt(i);
            }
        }
        fontKeys.addElement(font);
        FontMetricsCache cache = new FontMetricsCache(font);
        fontCache.addElement(cache);
        return cache;
    }
    private FontMetricsCache(Font font) {
        this.font = font;
        this.charWidthTable = new byte[256][];
        for (int i = 0; i < 256; i++) {
            this.charWidthTable[i] = null;
        }
    }

    private int charWidth(char c) {
        // Splits the char into a page and a slot: 'A' (0x0041) uses page 0, slot 0x41. A page is
        // created on first use with every slot set to -1, meaning not measured yet.
        int high = (c >> 8) & 0xff;
        int low = c & 0xff;
        if (this.charWidthTable[high] == null) {
            this.charWidthTable[high] = new byte[256];
            for (int i = 0; i < 256; i++) {
                this.charWidthTable[high][i] = -1;
            }
        }
        if (this.charWidthTable[high][low] == -1) {
            this.charWidthTable[high][low] = (byte) this.font.charWidth(c);
        }
        return this.charWidthTable[high][low];
    }

    public final int stringWidth(String str) {
        int length = str.length();
        int width = 0;
        for (int i = 0; i < length; i++) {
            width += this.charWidth(str.charAt(i));
        }
        return width;
    }

    static {
        fontCache = new Vector();
        FontMetricsCache.fontKeys = new Vector();
    }
}
