/*
 * Saves an LCDUI image to a file as an uncompressed 24-bit BMP. The target file is deleted and
 * recreated, and a 54-byte header is filled in little-endian byte order. Pixel rows are then
 * streamed from the bottom row upward, each padded with zero bytes to a multiple of four. The
 * image's alpha channel is dropped.
 */
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Image;

// Writer untuk file BMP (24-bit, orientasi dari bawah)
public final class BmpWriter {
    public static void saveAsBmp(Image img, String path) throws Exception {
        // The connection is opened before the try, so a failed open leaves nothing to close.
        FileConnection fileConnection = (FileConnection) Connector.open(path, Connector.READ_WRITE);
        OutputStream outputStream = null;
        try {
            // Deleting and recreating the file means a smaller image never leaves bytes of an
            // older, longer file behind it.
            if (fileConnection.exists()) {
                fileConnection.delete();
            }
            fileConnection.create();
            outputStream = fileConnection.openOutputStream();

            // BMP Header
            byte[] header = new byte[54];
            // Bytes 0 and 1 are the two-byte signature the BMP format requires. Bytes 6 to 9 and
            // 38 to 41 keep the array's default of zero.
            header[0] = 66;
            header[1] = 77;
            // Panjang tiap baris dibulatkan ke kelipatan 4 byte
            int rowSize = ((img.getWidth() * 3 + 3) / 4) * 4;
            // Example: width 10 gives 30 data bytes per row, rounded up to a rowSize of 32. With
            // height 5, dataSize is 160 and fileSize is 214.
            int dataSize = rowSize * img.getHeight();
            int fileSize = 54 + dataSize;
            header[2] = (byte) (0xFF & fileSize >> 0);
            header[3] = (byte) (0xFF & fileSize >> 8);
            header[4] = (byte) (0xFF & fileSize >> 16);
            header[5] = (byte) (0xFF & fileSize >> 24);
            // Byte 10 holds the pixel data offset, which is 54, right after both headers. Byte 14
            // starts the 40-byte info header size.
            header[10] = 54;
            header[11] = 0;
            header[12] = 0;
            header[13] = 0;
            header[14] = 40;
            header[15] = 0;
            header[16] = 0;
            header[17] = 0;
            header[18] = (byte) (0xFF & img.getWidth() >> 0);
            header[19] = (byte) (0xFF & img.getWidth() >> 8);
            header[20] = (byte) (0xFF & img.getWidth() >> 16);
            header[21] = (byte) (0xFF & img.getWidth() >> 24);
            // A positive height tells readers the rows are stored bottom-up, which the row loop
            // below follows.
            header[22] = (byte) (0xFF & img.getHeight() >> 0);
            header[23] = (byte) (0xFF & img.getHeight() >> 8);
            header[24] = (byte) (0xFF & img.getHeight() >> 16);
            header[25] = (byte) (0xFF & img.getHeight() >> 24);
            // One colour plane, 24 bits per pixel, and compression 0, meaning uncompressed.
            header[26] = 1;
            header[27] = 0;
            header[28] = 24;
            header[29] = 0;
            header[30] = 0;
            header[31] = 0;
            header[32] = 0;
            header[33] = 0;
            // fileSize is reused here: subtracting 54 turns it into dataSize, which is written as
            // the image size field.
            header[34] = (byte) (0xFF & (fileSize -= 54) >> 0);
            header[35] = (byte) (0xFF & fileSize >> 8);
            header[36] = (byte) (0xFF & fileSize >> 16);
            header[37] = (byte) (0xFF & fileSize >> 24);
            header[42] = 0;
            header[43] = 0;
            header[44] = 0;
            header[45] = 0;
            header[46] = 0;
            header[47] = 0;
            header[48] = 0;
            header[49] = 0;

            outputStream.write(header);

            int[] rgb = new int[img.getWidth()];
            // Rows run from the last image row to the first, matching the bottom-up layout. One
            // width-sized buffer is reused for every row.
            for (int y = img.getHeight() - 1; y >= 0; y--) {
                img.getRGB(rgb, 0, img.getWidth(), 0, y, img.getWidth(), 1);
                for (int i = 0; i < rgb.length; i++) {
                    // B, G, R
                    byte[] bgr = new byte[]{(byte) (0xFF & rgb[i] >> 0),
                                            (byte) (0xFF & rgb[i] >> 8),
                                            (byte) (0xFF & rgb[i] >> 16)};
                    outputStream.write(bgr);
                }
                // Zero bytes fill each row out to rowSize, which is 2 bytes in the width-10
                // example above.
                outputStream.write(new byte[rowSize - img.getWidth() * 3]);
            }
        } finally {
            // a write that fails partway still releases the file
            if (outputStream != null) {
                outputStream.close();
            }
            fileConnection.close();
        }
    }
}
