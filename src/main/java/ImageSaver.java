import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Image;

// GIF89a writer: begin, addFrame for each frame, save; each frame is cut to at most 256 colours and LZW-coded
public final class ImageSaver {

    private static final int HASH_SIZE = 5003;

    /**
     * All state is static, so only one GIF can be built at a time, and begin starts it over.
     */
    private static ByteArrayOutputStream gif;
    private static int quality;
    private static int repeat;
    private static boolean firstFrame;
    private static int bitBuffer;
    private static int bitCount;
    private static byte[] subBlock = new byte[255];
    private static int subLength;

    // repeat: how often the animation loops, 0 for ever; -1 plays it once
    public static void begin(int q, int rep) {
        gif = new ByteArrayOutputStream();
        quality = q;
        repeat = rep;
        firstFrame = true;
        writeString("GIF89a");
    }

    public static void addFrame(Image image) {
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = new int[width * height];
        image.getRGB(pixels, 0, width, 0, 0, width, height);
        if (firstFrame) {
            // logical screen of the first frame's size, without a global colour table
            writeShort(width);
            writeShort(height);
            gif.write(0);
            gif.write(0);
            gif.write(0);
            if (repeat >= 0) {
                // Netscape loop block: 11-byte id, a 3-byte sub-block holding 1 and the
                // little-endian loop count, then the terminator.
                gif.write(0x21);
                gif.write(0xFF);
                gif.write(11);
                writeString("NETSCAPE2.0");
                gif.write(3);
                gif.write(1);
                writeShort(repeat);
                gif.write(0);
            }
            firstFrame = false;
        }

        // the quality keeps 1 to 8 bits of each channel, fewer while that leaves more than 256 colours
        int bits = 1 + (quality - 1) * 8 / 100;
        int[] indices = new int[pixels.length];
        Hashtable colours = new Hashtable();
        while (true) {
            // For example, bits 5 gives 0xF8 for each of R, G and B. Alpha is masked out.
            int mask = (0xFF << (8 - bits)) & 0xFF;
            mask = mask << 16 | mask << 8 | mask;
            colours.clear();
            int i = 0;
            // The pass stops at the 257th distinct colour, and the loop then retries with one bit
            // fewer. At 1 bit there are at most 8 colours, so the loop ends.
            for (; i < pixels.length && colours.size() <= 256; i++) {
                Integer key = new Integer(pixels[i] & mask);
                Integer index = (Integer) colours.get(key);
                if (index == null) {
                    index = new Integer(colours.size());
                    colours.put(key, index);
                }
                // Indices are handed out in first-seen order, so each one is below the colour
                // count.
                indices[i] = index.intValue();
            }
            if (colours.size() <= 256) {
                break;
            }
            bits--;
        }

        // each palette entry is the mean of the pixels that it stands for
        int count = colours.size();
        int tableBits = 1;
        // The table is at least 2 entries and a power of two. For example, 5 colours give
        // tableBits 3, which is 8 entries. Unused entries are written as black.
        while (1 << tableBits < count) {
            tableBits++;
        }
        int[] sums = new int[3 << tableBits];
        int[] totals = new int[1 << tableBits];
        for (int i = 0; i < pixels.length; i++) {
            int index = indices[i];
            sums[index * 3] += (pixels[i] >> 16) & 0xFF;
            sums[index * 3 + 1] += (pixels[i] >> 8) & 0xFF;
            sums[index * 3 + 2] += pixels[i] & 0xFF;
            totals[index]++;
        }

        // image descriptor with a local colour table
        gif.write(0x2C);
        writeShort(0);
        writeShort(0);
        writeShort(width);
        writeShort(height);
        // 0x80 marks a local table. The low bits hold tableBits - 1, which stands for 2^tableBits
        // entries.
        gif.write(0x80 | (tableBits - 1));
        for (int i = 0; i < sums.length; i++) {
            gif.write(totals[i / 3] == 0 ? 0 : sums[i] / totals[i / 3]);
        }
        // GIF needs a minimum code size of at least 2, even for a 2-colour table.
        writeLzw(indices, Math.max(2, tableBits));
    }

    private static void writeLzw(int[] indices, int codeSize) {
        // The end code is clear + 1, and strings start at clear + 2.
        int clear = 1 << codeSize;
        int[] keys = new int[HASH_SIZE];
        int[] codes = new int[HASH_SIZE];
        int next = 0;
        int bits = codeSize + 1;
        gif.write(codeSize);
        bitBuffer = 0;
        bitCount = 0;
        subLength = 0;
        int prefix = indices[0];
        for (int i = 1; i <= indices.length; i++) {
            // next == 0 marks a fresh table. That is true on the first pass as well, so the stream
            // begins with a clear code.
            if (next == 0) {
                // a new table: the clear code, then the single colours, the end code and the strings
                for (int h = 0; h < HASH_SIZE; h++) {
                    keys[h] = -1;
                }
                // The clear code goes out at the old width before bits resets, because that is the
                // width the reader is using.
                writeCode(clear, bits);
                bits = codeSize + 1;
                next = clear + 2;
            }
            if (i == indices.length) {
                break;
            }
            // A prefix below 4096 shifted past an index below 256 fits an int. HASH_SIZE is larger
            // than 4096 entries, so probing always finds a free slot.
            int key = (prefix << 8) | indices[i];
            int h = key % HASH_SIZE;
            while (keys[h] != -1 && keys[h] != key) {
                h = (h + 1) % HASH_SIZE;
            }
            if (keys[h] == key) {
                prefix = codes[h];
                continue;
            }
            writeCode(prefix, bits);
            prefix = indices[i];
            // After code 4095 the table is full. The current code has already been written, and
            // the next pass writes the clear code.
            if (next == 4096) {
                // the table is full: start a new one
                next = 0;
                continue;
            }
            keys[h] = key;
            codes[h] = next++;
            // the reader widens its codes one string later than the writer adds it
            if (next > 1 << bits && bits < 12) {
                bits++;
            }
        }
        writeCode(prefix, bits);
        // the reader adds a string for the last code as well, and widens before the end code when that fills the width
        if (next == 1 << bits && bits < 12) {
            bits++;
        }
        writeCode(clear + 1, bits);
        if (bitCount > 0) {
            writeByte(bitBuffer);
        }
        // The partial sub-block is flushed, then a zero length ends the image data.
        writeSubBlock();
        gif.write(0);
    }

    private static void writeCode(int code, int bits) {
        // Codes are packed least significant bit first. At most 7 leftover bits plus 12 new ones
        // fit in the int.
        bitBuffer |= code << bitCount;
        bitCount += bits;
        while (bitCount >= 8) {
            writeByte(bitBuffer);
            bitBuffer >>>= 8;
            bitCount -= 8;
        }
    }

    // the data goes in sub-blocks of up to 255 bytes, each after its length
    private static void writeByte(int b) {
        subBlock[subLength++] = (byte) b;
        if (subLength == 255) {
            writeSubBlock();
        }
    }

    private static void writeSubBlock() {
        if (subLength > 0) {
            // Each length byte is 1 to 255.
            gif.write(subLength);
            gif.write(subBlock, 0, subLength);
            subLength = 0;
        }
    }

    private static void writeShort(int value) {
        gif.write(value & 0xFF);
        gif.write((value >> 8) & 0xFF);
    }

    private static void writeString(String s) {
        for (int i = 0; i < s.length(); i++) {
            // Only the low byte of each char is written, so the text must be ASCII.
            gif.write(s.charAt(i));
        }
    }

    // a file that can't be written throws to the caller; the file is released either way
    public static void save(String fileUrl) throws Exception {
        gif.write(0x3B);
        FileConnection fileConnection = (FileConnection) Connector.open(fileUrl);
        OutputStream outputStream = null;
        try {
            // FileConnection.create throws on an existing file, so an existing file is deleted
            // first.
            if (fileConnection.exists()) {
                fileConnection.delete();
            }
            fileConnection.create();
            outputStream = fileConnection.openOutputStream();
            outputStream.write(gif.toByteArray());
        } finally {
            if (outputStream != null) {
                outputStream.close();
            }
            fileConnection.close();
        }
    }
}
