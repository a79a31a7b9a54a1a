/*
 * Produces the bytes of a PNG file from an Image. Every row is read with getRGB into one reused
 * row buffer and laid out as filter byte 0 followed by R, G, B and A for each pixel. The whole
 * buffer then goes through a single InflaterStream deflate call, and the compressed bytes become
 * the IDAT chunk between IHDR and IEND. Each chunk ends with a CRC-32 from crc, whose table is
 * built on first use and kept in a static field.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

// PNG writer: 8-bit RGBA rows, compressed through InflaterStream
public final class ImageEncoder2 {

    private static final byte[] signature = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'};
    private static int[] crcTable;

    public static byte[] encode(Image image) throws IOException {
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = new int[width];
        // One filter byte plus 4 bytes a pixel for each row: a 40 by 30 image needs (160 + 1) * 30
        // = 4830 bytes.
        byte[] raw = new byte[(width * 4 + 1) * height];
        int n = 0;
        for (int y = 0; y < height; y++) {
            image.getRGB(pixels, 0, width, 0, y, width, 1);
            // filter type 0: the row as it is
            raw[n++] = 0;
            for (int x = 0; x < width; x++) {
                raw[n++] = (byte) (pixels[x] >> 16);
                raw[n++] = (byte) (pixels[x] >> 8);
                raw[n++] = (byte) pixels[x];
                // Alpha comes from the top byte of the ARGB int and is written last, as RGBA order
                // needs.
                raw[n++] = (byte) (pixels[x] >> 24);
            }
        }

        InflaterStream stream = new InflaterStream();
        stream.initDeflate(9);
        stream.inBuffer = raw;
        stream.availIn = raw.length;
        // room for the zlib header and trailer and 5 bytes a stored block
        stream.outBuffer = new byte[raw.length + raw.length / 65535 * 5 + 16];
        stream.availOut = stream.outBuffer.length;
        stream.deflate(4);
        stream.end();

        byte[] header = new byte[13];
        for (int i = 0; i < 4; i++) {
            header[i] = (byte) (width >> (24 - 8 * i));
            header[4 + i] = (byte) (height >> (24 - 8 * i));
        }
        // 8 bits a sample, colour type 6 (RGBA)
        header[8] = 8;
        header[9] = 6;

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.write(signature);
        writeChunk(out, "IHDR", header, header.length);
        // totalOut tells how many bytes at the start of outBuffer hold the compressed stream.
        writeChunk(out, "IDAT", stream.outBuffer, (int) stream.totalOut);
        writeChunk(out, "IEND", header, 0);
        out.close();
        return bytes.toByteArray();
    }

    private static void writeChunk(DataOutputStream out, String type, byte[] data, int length) throws IOException {
        byte[] typeBytes = type.getBytes();
        out.writeInt(length);
        out.write(typeBytes);
        out.write(data, 0, length);
        // The CRC starts from all ones, covers the type and the data but not the length, and is
        // inverted at the end.
        out.writeInt(~crc(crc(~0, typeBytes, 4), data, length));
    }

    // CRC-32 of the PNG chunks
    private static int crc(int crc, byte[] data, int length) {
        if (crcTable == null) {
            crcTable = new int[256];
            for (int i = 0; i < 256; i++) {
                int c = i;
                for (int k = 0; k < 8; k++) {
                    c = (c & 1) != 0 ? 0xEDB88320 ^ (c >>> 1) : c >>> 1;
                }
                crcTable[i] = c;
            }
        }
        for (int i = 0; i < length; i++) {
            crc = crcTable[(crc ^ data[i]) & 0xFF] ^ (crc >>> 8);
        }
        return crc;
    }
}
