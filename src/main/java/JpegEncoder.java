/*
 * Encodes an lcdui Image as a baseline JPEG, all inside the constructor, writing to the given
 * stream as it goes. It first scales both quantisation tables, builds the Huffman code lookups and
 * fills the cosine table, because every block depends on them. It then writes all headers before
 * any entropy data. The image is read in strips of 8 rows, and each 8x8 block becomes three YCbCr
 * planes that encodeBlock transforms, quantises and Huffman-codes, each plane with its own DC
 * predictor. writeBits carries the partial byte in bitBuffer and bitCount across every call, and
 * the stream is never closed here.
 */
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.lcdui.Image;

// Baseline JPEG (JFIF) writer: YCbCr without subsampling, quantisation scaled by the quality,
// the luminance Huffman tables of the JPEG standard for all three components
public final class JpegEncoder {

    // natural index of each coefficient in zigzag order
    private static final int[] zigzag = {
        0, 1, 8, 16, 9, 2, 3, 10, 17, 24, 32, 25, 18, 11, 4, 5,
        12, 19, 26, 33, 40, 48, 41, 34, 27, 20, 13, 6, 7, 14, 21, 28,
        35, 42, 49, 56, 57, 50, 43, 36, 29, 22, 15, 23, 30, 37, 44, 51,
        58, 59, 52, 45, 38, 31, 39, 46, 53, 60, 61, 54, 47, 55, 62, 63};

    private static final int[] luminanceQuant = {
        16, 11, 10, 16, 24, 40, 51, 61,
        12, 12, 14, 19, 26, 58, 60, 55,
        14, 13, 16, 24, 40, 57, 69, 56,
        14, 17, 22, 29, 51, 87, 80, 62,
        18, 22, 37, 56, 68, 109, 103, 77,
        24, 35, 55, 64, 81, 104, 113, 92,
        49, 64, 78, 87, 103, 121, 120, 101,
        72, 92, 95, 98, 112, 100, 103, 99};

    private static final int[] chrominanceQuant = {
        17, 18, 24, 47, 99, 99, 99, 99,
        18, 21, 26, 66, 99, 99, 99, 99,
        24, 26, 56, 99, 99, 99, 99, 99,
        47, 66, 99, 99, 99, 99, 99, 99,
        99, 99, 99, 99, 99, 99, 99, 99,
        99, 99, 99, 99, 99, 99, 99, 99,
        99, 99, 99, 99, 99, 99, 99, 99,
        99, 99, 99, 99, 99, 99, 99, 99};

    // number of codes of each length 1 to 16, then the symbols in code order
    private static final int[] dcBits = {0, 1, 5, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0};
    /**
     * These are DC size categories 0 to 11, so dcCode and dcSize need 12 entries.
     */
    private static final int[] dcValues = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11};
    /**
     * The counts add up to 162, the length of acValues. Each AC symbol packs a zero run in its
     * high nibble and a value size in its low nibble, so 256 lookup slots cover every symbol.
     */
    private static final int[] acBits = {0, 2, 1, 3, 3, 2, 4, 3, 5, 5, 4, 4, 0, 0, 1, 0x7D};
    private static final int[] acValues = {
        0x01, 0x02, 0x03, 0x00, 0x04, 0x11, 0x05, 0x12, 0x21, 0x31, 0x41, 0x06, 0x13, 0x51, 0x61, 0x07,
        0x22, 0x71, 0x14, 0x32, 0x81, 0x91, 0xA1, 0x08, 0x23, 0x42, 0xB1, 0xC1, 0x15, 0x52, 0xD1, 0xF0,
        0x24, 0x33, 0x62, 0x72, 0x82, 0x09, 0x0A, 0x16, 0x17, 0x18, 0x19, 0x1A, 0x25, 0x26, 0x27, 0x28,
        0x29, 0x2A, 0x34, 0x35, 0x36, 0x37, 0x38, 0x39, 0x3A, 0x43, 0x44, 0x45, 0x46, 0x47, 0x48, 0x49,
        0x4A, 0x53, 0x54, 0x55, 0x56, 0x57, 0x58, 0x59, 0x5A, 0x63, 0x64, 0x65, 0x66, 0x67, 0x68, 0x69,
        0x6A, 0x73, 0x74, 0x75, 0x76, 0x77, 0x78, 0x79, 0x7A, 0x83, 0x84, 0x85, 0x86, 0x87, 0x88, 0x89,
        0x8A, 0x92, 0x93, 0x94, 0x95, 0x96, 0x97, 0x98, 0x99, 0x9A, 0xA2, 0xA3, 0xA4, 0xA5, 0xA6, 0xA7,
        0xA8, 0xA9, 0xAA, 0xB2, 0xB3, 0xB4, 0xB5, 0xB6, 0xB7, 0xB8, 0xB9, 0xBA, 0xC2, 0xC3, 0xC4, 0xC5,
        0xC6, 0xC7, 0xC8, 0xC9, 0xCA, 0xD2, 0xD3, 0xD4, 0xD5, 0xD6, 0xD7, 0xD8, 0xD9, 0xDA, 0xE1, 0xE2,
        0xE3, 0xE4, 0xE5, 0xE6, 0xE7, 0xE8, 0xE9, 0xEA, 0xF1, 0xF2, 0xF3, 0xF4, 0xF5, 0xF6, 0xF7, 0xF8,
        0xF9, 0xFA};

    private final OutputStream out;
    private final int[] dcCode = new int[12];
    private final int[] dcSize = new int[12];
    /**
     * These are indexed by the AC symbol (run << 4 | size) and filled once by buildCodes.
     */
    private final int[] acCode = new int[256];
    private final int[] acSize = new int[256];
    private final float[] cosines = new float[64];
    /**
     * Pending bits sit in the low bitCount bits, and bitCount is below 8 between writeBits calls.
     */
    private int bitBuffer;
    private int bitCount;

    public JpegEncoder(Image image, int quality, OutputStream out) throws IOException {
        this.out = out;
        int width = image.getWidth();
        int height = image.getHeight();
        // Index 0 serves luminance and index 1 serves both chroma planes, matching the table ids
        // in the frame header.
        int[][] quant = {scaleQuant(luminanceQuant, quality), scaleQuant(chrominanceQuant, quality)};
        buildCodes(dcBits, dcValues, dcCode, dcSize);
        buildCodes(acBits, acValues, acCode, acSize);
        // cosines[u * 8 + x] = C(u) / 2 * cos((2x + 1) u pi / 16)
        for (int u = 0; u < 8; u++) {
            for (int x = 0; x < 8; x++) {
                // Putting C(u)/2 in each factor makes the row pass and the column pass multiply to
                // C(u)C(v)/4, so encodeBlock needs no extra scaling.
                cosines[u * 8 + x] = (float) ((u == 0 ? Math.sqrt(0.5) : 1) / 2 * Math.cos((2 * x + 1) * u * Math.PI / 16));
            }
        }
        writeHeaders(width, height, quant);

        int[] pixels = new int[width * 8];
        float[][] blocks = new float[3][64];
        int[] previousDc = new int[3];
        for (int top = 0; top < height; top += 8) {
            // The bottom strip may hold fewer rows, e.g. height 20 gives 4 rows at top 16. Stale
            // rows beyond those are never read, because y is clamped to rows - 1.
            int rows = Math.min(8, height - top);
            image.getRGB(pixels, 0, width, 0, top, width, rows);
            for (int left = 0; left < width; left += 8) {
                // edge blocks repeat the last row and column
                for (int y = 0; y < 8; y++) {
                    for (int x = 0; x < 8; x++) {
                        // For example, with width 10, a block at left 8 and x = 5 gives min(13, 9)
                        // = 9, the last column.
                        int p = pixels[Math.min(y, rows - 1) * width + Math.min(left + x, width - 1)];
                        int r = (p >> 16) & 0xFF;
                        int g = (p >> 8) & 0xFF;
                        int b = p & 0xFF;
                        // Cb and Cr omit the usual +128 offset because the level shift would
                        // cancel it, so all three planes are centred on zero.
                        blocks[0][y * 8 + x] = 0.299f * r + 0.587f * g + 0.114f * b - 128;
                        blocks[1][y * 8 + x] = -0.168736f * r - 0.331264f * g + 0.5f * b;
                        blocks[2][y * 8 + x] = 0.5f * r - 0.418688f * g - 0.081312f * b;
                    }
                }
                for (int c = 0; c < 3; c++) {
                    // The returned DC becomes the predictor for that component's next block, and
                    // predictors start at 0.
                    previousDc[c] = encodeBlock(blocks[c], quant[c == 0 ? 0 : 1], previousDc[c]);
                }
            }
        }
        // the last byte is padded with 1 bits
        writeBits(0x7F, 7);
        out.write(0xFF);
        out.write(0xD9);
    }

    private static int[] scaleQuant(int[] base, int quality) {
        // For example, quality 75 gives scale 50, so base 16 becomes (800 + 50) / 100 = 8, while
        // quality 25 gives scale 200 and 32. Clamping to 1..255 keeps each entry an 8-bit nonzero
        // divisor.
        int scale = quality < 50 ? 5000 / quality : 200 - quality * 2;
        int[] table = new int[64];
        for (int i = 0; i < 64; i++) {
            table[i] = Math.min(255, Math.max(1, (base[i] * scale + 50) / 100));
        }
        return table;
    }

    /**
     * Codes are canonical: consecutive within a length, then shifted left for the next length.
     * With dcBits, symbol 0 gets 00, symbols 1 to 5 get 010 to 110, and symbol 6 gets 1110.
     */
    private static void buildCodes(int[] bits, int[] values, int[] codes, int[] sizes) {
        int code = 0;
        int k = 0;
        for (int length = 1; length <= 16; length++) {
            for (int i = 0; i < bits[length - 1]; i++) {
                codes[values[k]] = code++;
                sizes[values[k++]] = length;
            }
            code <<= 1;
        }
    }

    private void writeHeaders(int width, int height, int[][] quant) throws IOException {
        int[] app0 = {0xFF, 0xD8, 0xFF, 0xE0, 0, 16, 'J', 'F', 'I', 'F', 0, 1, 1, 0, 0, 1, 0, 1, 0, 0};
        writeBytes(app0);
        // The length 132 covers the length field plus two tables of one id byte and 64 values
        // each.
        writeBytes(new int[] {0xFF, 0xDB, 0, 132});
        for (int t = 0; t < 2; t++) {
            out.write(t);
            for (int i = 0; i < 64; i++) {
                // Values are written in zigzag order, while encodeBlock divides by them in natural
                // order.
                out.write(quant[t][zigzag[i]]);
            }
        }
        // three components, 1x1 sampling; Y takes table 0, Cb and Cr table 1
        writeBytes(new int[] {0xFF, 0xC0, 0, 17, 8, height >> 8, height & 0xFF, width >> 8, width & 0xFF,
            3, 1, 0x11, 0, 2, 0x11, 1, 3, 0x11, 1});
        // The DC table (class 0, id 0) and the AC table (byte 0x10) share this segment, so its
        // length is 2 + 17 + 12 + 17 + 162 = 210.
        writeBytes(new int[] {0xFF, 0xC4, 0, 2 + 17 + dcValues.length + 17 + acValues.length, 0x00});
        writeBytes(dcBits);
        writeBytes(dcValues);
        out.write(0x10);
        writeBytes(acBits);
        writeBytes(acValues);
        // Every component uses DC and AC table 0, and the spectral range 0 to 63 with no
        // approximation is the baseline form.
        writeBytes(new int[] {0xFF, 0xDA, 0, 12, 3, 1, 0, 2, 0, 3, 0, 0, 63, 0});
    }

    private void writeBytes(int[] bytes) throws IOException {
        for (int i = 0; i < bytes.length; i++) {
            out.write(bytes[i]);
        }
    }

    // forward DCT, quantisation and Huffman coding of one block; returns its DC value
    private int encodeBlock(float[] block, int[] quant, int previousDc) throws IOException {
        int[] coefficients = new int[64];
        float[] rows = new float[64];
        // The row pass leaves frequency u of row y in rows[y * 8 + u], and the column pass then
        // yields coefficient (v, u) in natural order.
        for (int y = 0; y < 8; y++) {
            for (int u = 0; u < 8; u++) {
                float sum = 0;
                for (int x = 0; x < 8; x++) {
                    sum += block[y * 8 + x] * cosines[u * 8 + x];
                }
                rows[y * 8 + u] = sum;
            }
        }
        for (int v = 0; v < 8; v++) {
            for (int u = 0; u < 8; u++) {
                float sum = 0;
                for (int y = 0; y < 8; y++) {
                    sum += rows[y * 8 + u] * cosines[v * 8 + y];
                }
                // Adding 0.5 before floor rounds halves upwards, so -2.5 becomes -2.
                coefficients[v * 8 + u] = (int) Math.floor(sum / quant[v * 8 + u] + 0.5f);
            }
        }

        // The DC value is coded as its difference from the same component's previous DC.
        int diff = coefficients[0] - previousDc;
        int size = bitLength(diff);
        writeBits(dcCode[size], dcSize[size]);
        writeValue(diff, size);
        int run = 0;
        for (int k = 1; k < 64; k++) {
            int value = coefficients[zigzag[k]];
            if (value == 0) {
                run++;
                continue;
            }
            // Runs longer than 15 are split into 0xF0 symbols of 16 zeros each. For example, 20
            // zeros then 3 emit one 0xF0, then symbol 0x42 and the bits of 3.
            while (run > 15) {
                writeBits(acCode[0xF0], acSize[0xF0]);
                run -= 16;
            }
            size = bitLength(value);
            writeBits(acCode[(run << 4) | size], acSize[(run << 4) | size]);
            writeValue(value, size);
            run = 0;
        }
        // Trailing zeros end with symbol 0, but a block whose last coefficient is nonzero needs no
        // end symbol.
        if (run > 0) {
            writeBits(acCode[0], acSize[0]);
        }
        return coefficients[0];
    }

    /**
     * -5 gives 3, and 0 gives 0, so a zero has size 0 and no value bits.
     */
    private static int bitLength(int value) {
        value = Math.abs(value);
        int bits = 0;
        while (value > 0) {
            bits++;
            value >>= 1;
        }
        return bits;
    }

    // a negative value is written as value - 1 in its low bits
    private void writeValue(int value, int size) throws IOException {
        // For example, -5 with size 3 becomes -6, whose low three bits are 010, while +5 is 101.
        writeBits(value < 0 ? value - 1 : value, size);
    }

    private void writeBits(int bits, int count) throws IOException {
        // Only the low count bits are added. Older bits above bitCount may linger but are masked
        // off when bytes are taken.
        bitBuffer = (bitBuffer << count) | (bits & ((1 << count) - 1));
        bitCount += count;
        while (bitCount >= 8) {
            // The oldest eight pending bits go out first, most significant first.
            int b = (bitBuffer >> (bitCount - 8)) & 0xFF;
            out.write(b);
            // a 0xFF in the entropy data is followed by a stuffed 0
            if (b == 0xFF) {
                out.write(0);
            }
            bitCount -= 8;
        }
    }
}
