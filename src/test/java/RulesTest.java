import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Random;
import java.util.zip.Inflater;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules that the jobs rest on. */
public class RulesTest {

    @BeforeClass
    public static void start() throws Exception {
        // Phone.start returns at once if the splash is already set, so this is harmless when
        // another test class has started the phone first.
        Phone.start();
    }

    /**
     * The fixed seed makes each call with the same arguments give the same pixels, which lets a
     * test build a second copy to compare against. Each pixel is opaque, with colour index times
     * 0x010305 times 13, cut to 24 bits; index 1 gives 0x0D2741. So there are at most `colours`
     * distinct colours.
     */
    static Image noise(int width, int height, int colours) {
        Random random = new Random(7);
        int[] argb = new int[width * height];
        for (int i = 0; i < argb.length; i++) {
            argb[i] = 0xFF000000 | (random.nextInt(colours) * 0x010305 * 13 & 0xFFFFFF);
        }
        return Image.createRGBImage(argb, width, height, false);
    }

    @Test
    public void fullUndoStackDropsItsOldestState() throws Exception {
        Phone.newPicture(120, 90);
        OptionsMenu options = Phone.menu(2);
        options.undoCountField.setString("3");
        Phone.command(Phone.shows(Form.class), Command.OK);
        // Five dots are pressed at x = 10 to 50 with three undo states kept, then key -8 is
        // pressed four times. Only the last three dots (50, 40, 30) come back, so 30 reads white
        // while 10 and 20 stay black; the fourth press has nothing left to take.
        Phone.tool(0);
        for (int i = 1; i <= 5; i++) {
            Phone.press(i * 10, 10);
        }
        for (int i = 0; i < 4; i++) {
            PPM.ed.keyPressed(-8);
        }
        assertEquals(0, Phone.pixel(10, 10));
        assertEquals(0, Phone.pixel(20, 10));
        assertEquals(0xFFFFFF, Phone.pixel(30, 10));
    }

    @Test
    public void floodFillTakesOnlyTheExactColourAndAlpha() {
        int[] argb = new int[10 * 4];
        for (int i = 0; i < argb.length; i++) {
            argb[i] = 0xFFFFFFFF;
        }
        // Column 3 differs from white by one in red only, and column 6 only in alpha. The fill
        // must stop at each of them.
        for (int y = 0; y < 4; y++) {
            argb[y * 10 + 3] = 0xFFFEFFFF;
            argb[y * 10 + 6] = 0x80FFFFFF;
        }
        Image filled = ImageUtils.floodFillImage(Image.createRGBImage(argb, 10, 4, true), 0, 0, 0, 0xFFFF0000, -1991);
        assertEquals(0xFF0000, Phone.rgb(filled, 2, 3));
        assertEquals(0xFEFFFF, Phone.rgb(filled, 3, 0));
        // Column 4 is plain white but lies beyond column 3, so staying white shows the fill never
        // crossed the near-white wall.
        assertEquals(0xFFFFFF, Phone.rgb(filled, 4, 0));
        Image fromRight = ImageUtils.floodFillImage(Image.createRGBImage(argb, 10, 4, true), 9, 0, 0, 0xFFFF0000, -1991);
        assertEquals(0xFF0000, Phone.rgb(fromRight, 7, 2));
        // Phone.rgb drops alpha, so column 6 reads as plain white here even though its alpha is
        // 0x80.
        assertEquals(0xFFFFFF, Phone.rgb(fromRight, 6, 2));
    }

    @Test
    public void imageHelpersStartAtTheirOffsets() {
        int[] argb = new int[4 * 6];
        for (int i = 0; i < argb.length; i++) {
            // The first 8 pixels, the top two rows of the 4-wide source, are red and the rest
            // blue. A blue pixel at (1,0) of the result shows its first row is not taken from the
            // source's red top.
            argb[i] = i < 8 ? 0xFFFF0000 : 0xFF0000FF;
        }
        Image cropped = ImageUtils.cropScale(Image.createRGBImage(argb, 4, 6, false), 2, 4);
        assertEquals(0x0000FF, Phone.rgb(cropped, 1, 0));
        Image board = Image.createImage(20, 4);
        ImageUtils.drawCheckerboard(board.getGraphics(), 10, 0, 5, 4);
        // Grey 0x999999 pixels must turn up only in columns 10 to 14, the 5-wide area that starts
        // at x 10, and nowhere else on the 20-wide image.
        int inside = 0, outside = 0;
        for (int i = 0; i < 20 * 4; i++) {
            if (Phone.rgb(board, i % 20, i / 20) == 0x999999) {
                if (i % 20 >= 10 && i % 20 < 15) {
                    inside++;
                } else {
                    outside++;
                }
            }
        }
        assertTrue(inside > 0);
        assertEquals(0, outside);
    }

    @Test
    public void toolPickerWrapsItsSelectionAndSettings() throws Exception {
        Phone.newPicture(120, 90);
        PickerCanvas picker = JobsTest.openToolPicker();
        // LEFT from 0 wraps to 15 and RIGHT from 15 wraps to 0, while DOWN and UP leave the index
        // as it is.
        picker.keyPressed(JobsTest.LEFT);
        assertEquals(15, picker.selectedIndex);
        picker.keyPressed(JobsTest.DOWN);
        assertEquals(15, picker.selectedIndex);
        picker.keyPressed(JobsTest.RIGHT);
        assertEquals(0, picker.selectedIndex);
        picker.keyPressed(JobsTest.UP);
        assertEquals(0, picker.selectedIndex);
        select(picker, 10);
        // Each setting wraps at its ends. Fill depth goes 2000 to 100 on '9' and back on '7'. Blur
        // goes 3 to 100 on '7' and back on a repeated '9', which shows a held key acts like a
        // press. Arc goes 360 to 0, and spray goes 10 to 400.
        PaintCanvas.fillDepth = 2000;
        picker.keyPressed('9');
        assertEquals(100, PaintCanvas.fillDepth);
        picker.keyPressed('7');
        assertEquals(2000, PaintCanvas.fillDepth);
        select(picker, 11);
        PaintCanvas.blurSize = 3;
        picker.keyPressed('7');
        assertEquals(100, PaintCanvas.blurSize);
        picker.keyRepeated('9');
        assertEquals(3, PaintCanvas.blurSize);
        select(picker, 6);
        PaintCanvas.arcAngle = 360;
        picker.keyPressed('9');
        assertEquals(0, PaintCanvas.arcAngle);
        select(picker, 13);
        PaintCanvas.sprayCount = 10;
        picker.keyPressed('7');
        assertEquals(400, PaintCanvas.sprayCount);
        picker.keyPressed(JobsTest.RIGHT_SOFT);
        Phone.shows(PaintCanvas.class);
    }

    static void select(PickerCanvas picker, int index) {
        // This only ends because RIGHT wraps, so any index from 0 to 15 is reached from any start.
        while (picker.selectedIndex != index) {
            picker.keyPressed(JobsTest.RIGHT);
        }
    }

    @Test
    public void bmpRowsArePaddedToFourBytes() throws Exception {
        // Widths 5 to 8 give row lengths of 15, 18, 21 and 24 bytes, one for each remainder mod 4.
        // Width 5 pads 15 to 16 bytes, so 3 rows plus the 54-byte header come to 102 bytes. The
        // last pixel of the last row is the one next to the padding.
        for (int width = 5; width <= 8; width++) {
            BmpWriter.saveAsBmp(noise(width, 3, 50), "file:///c/pad.bmp");
            File file = new File(Phone.ROOT, "pad.bmp");
            assertEquals(54 + (width * 3 + 3) / 4 * 4 * 3, file.length());
            BufferedImage read = ImageIO.read(file);
            assertEquals(Phone.rgb(noise(width, 3, 50), width - 1, 2), read.getRGB(width - 1, 2) & 0xFFFFFF);
        }
    }

    @Test
    public void deflateStreamSpansStoredBlocksAndSmallOutputs() throws Exception {
        // 150000 random bytes barely compress, and a stored deflate block holds at most 65535
        // bytes. So the stream must span several blocks while draining through a 1000-byte buffer.
        byte[] input = new byte[150000];
        new Random(3).nextBytes(input);
        InflaterStream stream = new InflaterStream();
        assertEquals(0, stream.initDeflate(9));
        stream.inBuffer = input;
        stream.availIn = input.length;
        ByteArrayOutputStream zlib = new ByteArrayOutputStream();
        byte[] chunk = new byte[1000];
        int result = 0;
        while (result == 0) {
            stream.outBuffer = chunk;
            stream.outOffset = 0;
            stream.availOut = chunk.length;
            result = stream.deflate(4);
            // outOffset is reset to 0 before each call, so after the call it holds the number of
            // bytes that call wrote.
            zlib.write(chunk, 0, stream.outOffset);
        }
        assertEquals(1, result);
        assertEquals(0, stream.end());
        Inflater inflater = new Inflater();
        inflater.setInput(zlib.toByteArray());
        byte[] output = new byte[input.length];
        assertEquals(input.length, inflater.inflate(output));
        assertTrue(inflater.finished());
        assertArrayEquals(input, output);

        Image picture = noise(200, 100, 1000);
        // 200 by 100 pixels with up to 1000 colours send the PNG path through the same deflate
        // code. The bottom-right pixel is the last one written.
        BufferedImage png = ImageIO.read(new ByteArrayInputStream(ImageEncoder2.encode(picture)));
        assertEquals(Phone.rgb(picture, 199, 99), png.getRGB(199, 99) & 0xFFFFFF);

        // inBuffer still holds the random input. Ten bytes are deflated with no finish, so end()
        // must report -3 for the unfinished stream, unlike the 0 for the finished one.
        stream.initDeflate(9);
        stream.inOffset = 0;
        stream.availIn = 10;
        stream.outOffset = 0;
        stream.availOut = chunk.length;
        assertEquals(0, stream.deflate(0));
        assertEquals(-3, stream.end());
    }

    @Test
    public void gifKeepsItsColoursWhenTheLzwTableFillsAndQualityCutsThem() throws Exception {
        // 16384 pixels in up to 200 colours overrun GIF's 4096-code LZW table. Every pixel must
        // still come back exactly.
        Image picture = noise(128, 128, 200);
        ImageSaver.begin(100, -1);
        ImageSaver.addFrame(picture);
        ImageSaver.save("file:///c/noise.gif");
        BufferedImage read = ImageIO.read(new File(Phone.ROOT, "noise.gif"));
        for (int y = 0; y < 128; y++) {
            for (int x = 0; x < 128; x++) {
                assertEquals(Phone.rgb(picture, x, y), read.getRGB(x, y) & 0xFFFFFF);
            }
        }
        // Quality 1 must cut the same picture down to at most 8 distinct colours.
        ImageSaver.begin(1, 0);
        ImageSaver.addFrame(picture);
        ImageSaver.save("file:///c/noise.gif");
        read = ImageIO.read(new File(Phone.ROOT, "noise.gif"));
        HashSet colours = new HashSet();
        for (int i = 0; i < 128 * 128; i++) {
            colours.add(read.getRGB(i % 128, i / 128));
        }
        assertTrue(colours.size() <= 8);
    }

    @Test
    public void jpegAtQuality1And100() throws Exception {
        int[] argb = new int[64 * 48];
        for (int i = 0; i < argb.length; i++) {
            // Red climbs by 4 per column (0 to 252) and green by 5 per row, with blue fixed at
            // 0x80. Only the red error is summed.
            argb[i] = 0xFF000000 | (i % 64 * 4) << 16 | (i / 64 * 5) << 8 | 0x80;
        }
        Image picture = Image.createRGBImage(argb, 64, 48, false);
        int[] sizes = new int[2];
        long[] errors = new long[2];
        int[] qualities = {1, 100};
        for (int q = 0; q < 2; q++) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            new JpegEncoder(picture, qualities[q], out);
            sizes[q] = out.size();
            BufferedImage read = ImageIO.read(new ByteArrayInputStream(out.toByteArray()));
            assertEquals(64, read.getWidth());
            assertEquals(48, read.getHeight());
            for (int i = 0; i < argb.length; i++) {
                errors[q] += Math.abs((read.getRGB(i % 64, i / 64) >> 16 & 0xFF) - (argb[i] >> 16 & 0xFF));
            }
        }
        // Quality 1 must come out under half the size of quality 100. Its error must be more than
        // four times as large, while quality 100 stays within 2 per pixel on average, using
        // integer division.
        assertTrue(sizes[0] < sizes[1] / 2);
        assertTrue(errors[1] / argb.length <= 2);
        assertTrue(errors[0] > errors[1] * 4);
    }

    @Test
    public void fileLoaderReadsAFileWithSwappedEnds() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB), "png", png);
        byte[] bytes = png.toByteArray();
        // The swap length depends on the file size. A 150-byte file gives n = 50 + 150 % 20 = 60,
        // so its first and last 60 bytes trade places in mirror order.
        int n = bytes.length < 100 ? 10 + bytes.length % 10 : bytes.length < 200 ? 50 + bytes.length % 20 : 80 + bytes.length % 20;
        for (int i = 0; i < n; i++) {
            byte b = bytes[i];
            bytes[i] = bytes[bytes.length - i - 1];
            bytes[bytes.length - i - 1] = b;
        }
        Files.write(new File(Phone.ROOT, "swapped.png").toPath(), bytes);
        Files.write(new File(Phone.ROOT, "short.txt").toPath(), "abc".getBytes());
        int open = Phone.openFiles();
        Image image = FileLoader.loadImage("/c/", "swapped.png");
        assertNotNull(image);
        assertEquals(20, image.getWidth());
        // The same count of open connections before and after shows the loader closed its file.
        // The 3-byte text file must give null instead of an image.
        assertEquals(open, Phone.openFiles());
        assertNull(FileLoader.loadImage("/c/", "short.txt"));
    }
}
