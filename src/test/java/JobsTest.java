/*
 * Drives the MIDlet through its user-facing jobs in an emulator, one test a job, run in name order
 * so that job01 meets the splash left by the single start in start(). Most tests begin with
 * Phone.newPicture, act through Phone helpers for tools, presses and menus, and check pixels of
 * PaintCanvas.drawBuffer. Static fields of PaintCanvas and FilterConfig carry over between tests,
 * so colours are reset before each one. job20 exits the MIDlet and must stay last.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** One test a job, in the order a user meets them; the last one ends the MIDlet. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsTest {

    /**
     * Key codes the emulator sends for the arrows, fire and the soft keys; BrowserCanvas takes -6
     * and -7 as the left and right soft keys.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    /**
     * Runs once for the class, so every test shares one MIDlet and its screens.
     */
    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    /**
     * Tests set foreColor and backColor directly, such as red in job06, so each test starts again
     * from opaque black on white.
     */
    @Before
    public void colours() {
        PaintCanvas.foreColor = 0xFF000000;
        PaintCanvas.backColor = 0xFFFFFFFF;
    }

    /**
     * Counts pixels in the inclusive rectangle that differ from a snapshot taken by pixels(). The
     * index y * 120 + x assumes a picture 120 wide, and alpha is forced on the read pixel because
     * the snapshot has it forced too.
     */
    static int changed(int[] before, int x0, int y0, int x1, int y1) {
        int count = 0;
        for (int y = y0; y <= y1; y++) {
            for (int x = x0; x <= x1; x++) {
                count += before[y * 120 + x] != (Phone.pixel(x, y) | 0xFF000000) ? 1 : 0;
            }
        }
        return count;
    }

    /**
     * Copies a 120 by 90 drawBuffer with every alpha byte set, so comparisons see colour only.
     */
    static int[] pixels() {
        int[] argb = new int[120 * 90];
        PaintCanvas.drawBuffer.getRGB(argb, 0, 120, 0, 0, 120, 90);
        for (int i = 0; i < argb.length; i++) {
            argb[i] |= 0xFF000000;
        }
        return argb;
    }

    @Test
    public void job01StartShowsTheSplashThenTheSizeForm() throws Exception {
        // The splash is current before any key; the '1' key leads to a Form of two items, the
        // width and height fields used in job02.
        assertSame(Phone.splash, PPM.dsp.getCurrent());
        Phone.paint(Phone.splash);
        assertEquals("ArtStudio", PPM.midlet.getAppProperty("MIDlet-Name"));
        assertEquals("1.0.0", PPM.midlet.getAppProperty("MIDlet-Version"));
        Phone.splash.keyPressed('1');
        assertEquals(2, Phone.shows(Form.class).size());
    }

    @Test
    public void job02NewPictureIsWhiteAndOfTheFormsSize() throws Exception {
        Phone.newPicture(120, 90);
        assertSame(PPM.ed, PPM.dsp.getCurrent());
        assertEquals(120, PaintCanvas.drawBuffer.getWidth());
        assertEquals(90, PaintCanvas.drawBuffer.getHeight());
        int[] all = pixels();
        // Every one of the 10800 pixels of a new picture is opaque white.
        for (int i = 0; i < all.length; i++) {
            assertEquals(0xFFFFFFFF, all[i]);
        }
        // a size of 0, an empty field or one past the screen keeps the form
        Phone.splash.keyPressed('5');
        Form form = Phone.shows(Form.class);
        // Each pair is width then height: a width of 0, both 0, an empty width, and a width of
        // 177, one past the 176-pixel screen.
        String[][] refused = {{"0", "220"}, {"0", "0"}, {"", "90"}, {"177", "90"}};
        for (int i = 0; i < refused.length; i++) {
            ((javax.microedition.lcdui.TextField) form.get(0)).setString(refused[i][0]);
            ((javax.microedition.lcdui.TextField) form.get(1)).setString(refused[i][1]);
            Phone.command(form, Command.SCREEN);
        }
        // A form that accepted a pair would leave the screen; the pause gives the display time to
        // switch before the check.
        Thread.sleep(200);
        assertSame(form, PPM.dsp.getCurrent());
    }

    @Test
    public void job03KeysAndPointerMoveTheCursor() throws Exception {
        Phone.newPicture(120, 90);
        Phone.tool(1);
        PaintCanvas ed = PPM.ed;
        // Puts the cursor at a known screen point before the key moves.
        ed.pointerDragged(60, 60);
        // Key, expected dx, expected dy: the digits around 5 step one pixel toward their place on
        // the keypad, and the arrows step one pixel their way.
        int[][] moves = {{'1', -1, -1}, {'2', 0, -1}, {'3', 1, -1}, {'4', -1, 0}, {'6', 1, 0}, {'7', -1, 1},
            {'8', 0, 1}, {'9', 1, 1}, {UP, 0, -1}, {DOWN, 0, 1}, {LEFT, -1, 0}, {RIGHT, 1, 0}};
        for (int i = 0; i < moves.length; i++) {
            int x = ed.cursorX, y = ed.cursorY;
            ed.keyPressed(moves[i][0]);
            assertEquals(x + moves[i][1], ed.cursorX);
            assertEquals(y + moves[i][2], ed.cursorY);
        }
        // the editor paints itself over and over; a held key moves the cursor 2 pixels a frame
        int x = ed.cursorX - ed.offsetX;
        // keyRepeated starts the held-key movement; the loop waits up to about 3 seconds for the
        // first step, measured as cursorX - offsetX.
        ed.keyRepeated('6');
        for (int i = 0; i < 3000 && ed.cursorX - ed.offsetX == x; i++) {
            Thread.sleep(1);
        }
        ed.keyReleased('6');
        Thread.sleep(50);
        int moved = ed.cursorX - ed.offsetX - x;
        assertTrue(moved > 0 && moved % 2 == 0);
        // After the release the position must not change any more.
        Thread.sleep(50);
        assertEquals(x + moved, ed.cursorX - ed.offsetX);
        // pointerPressed puts the cursor exactly at the touched point; later tests add offsetX and
        // offsetY to a picture point to aim at it.
        ed.pointerPressed(70, 50);
        assertEquals(70, ed.cursorX);
        assertEquals(50, ed.cursorY);
    }

    @Test
    public void job04PointLinePolylineFreehandAndDottedLines() throws Exception {
        Phone.newPicture(120, 90);
        Phone.tool(0);
        Phone.press(10, 10);
        assertEquals(0, Phone.pixel(10, 10));
        Phone.tool(1);
        Phone.press(20, 20);
        Phone.press(60, 20);
        // (40, 20) lies on the line and (40, 21) does not, so the line is one pixel thick there.
        assertEquals(0, Phone.pixel(40, 20));
        assertEquals(0xFFFFFF, Phone.pixel(40, 21));
        Phone.tool(2);
        Phone.press(20, 40);
        Phone.press(60, 40);
        Phone.press(60, 70);
        assertEquals(0, Phone.pixel(40, 40));
        assertEquals(0, Phone.pixel(60, 55));
        Phone.tool(3);
        Phone.press(80, 10);
        for (int y = 10; y < 15; y++) {
            PPM.ed.pointerDragged(80 + PPM.ed.offsetX, y + PPM.ed.offsetY);
            Phone.paint(PPM.ed);
        }
        Phone.press(80, 14);
        assertEquals(0, Phone.pixel(80, 12));
        assertEquals(0, Phone.pixel(80, 14));

        // Menu 2 opens the options; entry 1 of the line type is the dotted style.
        Phone.menu(2);
        OptionsMenu options = (OptionsMenu) Phone.listenerOf(PPM.dsp.getCurrent());
        options.lineTypeChoice.setSelectedIndex(1, true);
        Phone.command(options.settingsForm, Command.OK);
        assertEquals(Graphics.DOTTED, PaintCanvas.strokeStyle);
        Phone.tool(1);
        Phone.press(10, 80);
        Phone.press(110, 80);
        // The style must reach the buffer's Graphics, not only the static field.
        assertEquals(Graphics.DOTTED, PaintCanvas.bufferGraphics.getStrokeStyle());
        // Set back to solid so later tests draw solid lines.
        PaintCanvas.strokeStyle = Graphics.SOLID;
    }

    @Test
    public void job05RectangleEllipseAndTriangleOutlinedAndFilled() throws Exception {
        Phone.newPicture(150, 150);
        // Rows of tool, first corner and second corner: 4 outlined and 5 filled rectangle, 6
        // outlined and 7 filled ellipse.
        int[][] shapes = {{4, 10, 10, 40, 30}, {5, 50, 10, 80, 30}, {6, 10, 40, 50, 80}, {7, 60, 40, 100, 80}};
        for (int i = 0; i < shapes.length; i++) {
            Phone.tool(shapes[i][0]);
            Phone.press(shapes[i][1], shapes[i][2]);
            Phone.press(shapes[i][3], shapes[i][4]);
        }
        assertEquals(0, Phone.pixel(25, 10));
        assertEquals(0xFFFFFF, Phone.pixel(25, 20));
        assertEquals(0, Phone.pixel(65, 20));
        assertEquals(0xFFFFFF, Phone.pixel(30, 60));
        // A small box around the ellipse's top point, (30, 40), allows for rounding of the curve.
        assertTrue(countOf(0, 28, 38, 32, 43) > 0);
        assertEquals(0, Phone.pixel(80, 60));
        // Tools 8 and 9 take three corners for an outlined and a filled triangle; 150 by 150
        // leaves room for them below the other shapes.
        Phone.tool(8);
        Phone.press(20, 100);
        Phone.press(60, 100);
        Phone.press(40, 140);
        Phone.tool(9);
        Phone.press(80, 100);
        Phone.press(120, 100);
        Phone.press(100, 140);
        assertEquals(0, Phone.pixel(40, 100));
        assertEquals(0xFFFFFF, Phone.pixel(40, 113));
        assertEquals(0, Phone.pixel(100, 113));
    }

    @Test
    public void job06FloodFillFillsARegionAnd7KeepsToTheDepth() throws Exception {
        Phone.newPicture(120, 90);
        // Two outlined rectangles, 10..40 by 10..40 and 50..110 by 10..80, bound the fills.
        Phone.tool(4);
        Phone.press(10, 10);
        Phone.press(40, 40);
        Phone.press(50, 10);
        Phone.press(110, 80);
        PaintCanvas.foreColor = 0xFFFF0000;
        Phone.tool(10);
        Phone.press(25, 25);
        // Tool 10 fills exactly the 29 by 29 interior of the first rectangle, leaving its black
        // border and the white outside.
        assertEquals(29 * 29, countOf(0xFF0000, 11, 11, 39, 39));
        assertEquals(0, Phone.pixel(10, 10));
        assertEquals(0xFFFFFF, Phone.pixel(45, 45));
        // With fillDepth 100, key 7 fills at the cursor but stops short: more than 100 and fewer
        // than the 59 * 69 interior pixels of the second rectangle turn red.
        PaintCanvas.fillDepth = 100;
        PPM.ed.pointerDragged(80 + PPM.ed.offsetX, 45 + PPM.ed.offsetY);
        PPM.ed.keyPressed('7');
        assertEquals(0xFF0000, Phone.pixel(80, 45));
        int filled = countOf(0xFF0000, 51, 11, 109, 79);
        assertTrue(filled > 100 && filled < 59 * 69);
        assertEquals(0xFFFFFF, Phone.pixel(45, 45));
        // the white background of a picture of the phone's size, on the JVM's default stack
        Phone.newPicture(176, 220);
        Phone.tool(10);
        Phone.press(88, 110);
        assertEquals(176 * 220, countOf(0xFF0000, 0, 0, 175, 219));
    }

    static int countOf(int colour, int x0, int y0, int x1, int y1) {
        int count = 0;
        for (int y = y0; y <= y1; y++) {
            for (int x = x0; x <= x1; x++) {
                count += Phone.pixel(x, y) == colour ? 1 : 0;
            }
        }
        return count;
    }

    @Test
    public void job07BlurAndSprayChangeOnlyPixelsAroundTheCursor() throws Exception {
        Phone.newPicture(120, 90);
        Phone.tool(1);
        // A vertical black line at x = 60 gives the blur something to change.
        Phone.press(60, 10);
        Phone.press(60, 80);
        int[] before = pixels();
        Phone.tool(11);
        Phone.press(60, 40);
        int half = PaintCanvas.blurSize / 2;
        // Changes inside the blurSize square around the cursor must equal the changes over the
        // whole picture, so nothing outside it moved.
        int near = changed(before, 60 - half, 40 - half, 60 + half, 40 + half);
        assertTrue(near > 0);
        assertEquals(near, changed(before, 0, 0, 119, 89));
        // each pixel is blurred from the unblurred ones, and a row doesn't reach into the row before it
        assertEquals(Phone.pixel(59, 40), Phone.pixel(61, 40));
        Phone.press(58, 40);
        assertEquals(0xFFFFFF, Phone.pixel(56, 40));
        before = pixels();
        // Tool 13 sprays; its changes likewise stay within toolSize / 2 of the cursor.
        Phone.tool(13);
        Phone.press(30, 30);
        half = PaintCanvas.toolSize / 2;
        near = changed(before, 30 - half, 30 - half, 30 + half, 30 + half);
        assertTrue(near > 0);
        assertEquals(near, changed(before, 0, 0, 119, 89));
    }

    @Test
    public void job08EyedropperTakesTheColourUnderTheCursor() throws Exception {
        Phone.newPicture(120, 90);
        // A point of 0x20A040 at (20, 20), then tool 12 at the same place, must make it the fore
        // colour and put its green channel 0xA0 in FilterConfig.green.
        PaintCanvas.foreColor = 0xFF20A040;
        Phone.tool(0);
        Phone.press(20, 20);
        PaintCanvas.foreColor = 0xFF000000;
        Phone.tool(12);
        Phone.press(20, 20);
        assertEquals(0x20A040, PaintCanvas.foreColor & 0xFFFFFF);
        assertEquals(0xA0, FilterConfig.green);
    }

    @Test
    public void job09GradientBoxBothWaysAnd7ReplacesAColour() throws Exception {
        Phone.newPicture(120, 90);
        // Tool 14 fills the box from the fore colour to the back colour. Horizontally the left
        // column is red, column 109 blue, and a column is the same at top and bottom; vertically
        // the same holds for rows.
        PaintCanvas.foreColor = 0xFFFF0000;
        PaintCanvas.backColor = 0xFF0000FF;
        Phone.tool(14);
        PaintCanvas.horizontalGradient = true;
        Phone.press(10, 10);
        Phone.press(110, 40);
        Phone.assertNear(0xFF0000, Phone.pixel(10, 20), 8);
        Phone.assertNear(0x0000FF, Phone.pixel(109, 20), 8);
        Phone.assertNear(Phone.pixel(60, 10), Phone.pixel(60, 38), 0);
        PaintCanvas.horizontalGradient = false;
        Phone.press(10, 50);
        Phone.press(110, 80);
        Phone.assertNear(0xFF0000, Phone.pixel(50, 50), 8);
        Phone.assertNear(0x0000FF, Phone.pixel(50, 79), 8);
        Phone.assertNear(Phone.pixel(10, 65), Phone.pixel(108, 65), 0);

        Phone.newPicture(120, 90);
        Phone.tool(4);
        PaintCanvas.foreColor = 0xFF000000;
        Phone.press(10, 10);
        Phone.press(40, 40);
        PaintCanvas.foreColor = 0xFFFF0000;
        Phone.tool(14);
        PPM.ed.pointerDragged(60 + PPM.ed.offsetX, 60 + PPM.ed.offsetY);
        // Key 7 with tool 14 at the white point (60, 60) replaces the white everywhere with a
        // gradient while the black border stays; blue rises by more than 60 from corner to corner.
        PPM.ed.keyPressed('7');
        assertEquals(0, Phone.pixel(10, 10));
        assertEquals(0, countOf(0xFFFFFF, 0, 0, 119, 89));
        Phone.assertNear(0xFF0000, Phone.pixel(0, 0), 8);
        assertTrue((Phone.pixel(119, 89) & 0xFF) > (Phone.pixel(0, 0) & 0xFF) + 60);
    }

    @Test
    public void job10TextFormSetsTheTextAndFontThatTheNextPressDraws() throws Exception {
        Phone.newPicture(120, 90);
        Phone.tool(15);
        // The first press opens the text form instead of drawing; after OK the box at (20, 20)
        // stays white until a second press draws the bold, large "Hi".
        Phone.press(20, 20);
        TextSettingsForm form = Phone.shows(TextSettingsForm.class);
        form.tf.setString("Hi");
        form.cgStyle.setSelectedIndex(0, true);
        form.cgSize.setSelectedIndex(2, true);
        Phone.command(form, Command.OK);
        Phone.shows(PaintCanvas.class);
        assertEquals("Hi", FilterConfig.text);
        assertTrue(FilterConfig.textFont.isBold());
        assertEquals(Font.SIZE_LARGE, FilterConfig.textFont.getSize());
        assertEquals(0, countOf(0, 20, 20, 60, 45));
        Phone.press(20, 20);
        assertTrue(countOf(0, 20, 20, 60, 45) > 10);
    }

    @Test
    public void job11StarCyclesToolsAndThePickerChoosesAndSetsThem() throws Exception {
        Phone.newPicture(120, 90);
        Phone.tool(15);
        // From tool 15, star wraps round to tool 0.
        PPM.ed.keyPressed('*');
        assertEquals(0, PaintCanvas.toolIndex);
        PickerCanvas picker = openToolPicker();
        // Eleven steps right land on the entry where 9 and 7 change blurSize by one. Two more land
        // on the one where 9 adds 10 to sprayCount, and fire returns to the editor with tool 13.
        for (int i = 0; i < 11; i++) {
            picker.keyPressed(RIGHT);
        }
        int size = PaintCanvas.blurSize;
        picker.keyPressed('9');
        assertEquals(size + 1, PaintCanvas.blurSize);
        picker.keyPressed('7');
        assertEquals(size, PaintCanvas.blurSize);
        picker.keyPressed(RIGHT);
        picker.keyPressed(RIGHT);
        int spray = PaintCanvas.sprayCount;
        picker.keyPressed('9');
        assertEquals(spray + 10, PaintCanvas.sprayCount);
        picker.keyPressed(FIRE);
        assertSame(PPM.ed, Phone.shows(PaintCanvas.class));
        assertEquals(13, PaintCanvas.toolIndex);
    }

    static PickerCanvas openToolPicker() throws Exception {
        // The first left soft key opens the editor's menu unless it is open already; the next one
        // opens the tool picker, which is painted once before use.
        if (!PPM.ed.menuOpen) {
            PPM.ed.keyPressed(LEFT_SOFT);
        }
        PPM.ed.keyPressed(LEFT_SOFT);
        PickerCanvas picker = Phone.shows(PickerCanvas.class);
        Phone.paint(picker);
        return picker;
    }

    @Test
    public void job12MagnifierStepsAndShowsTheWindowMagnified() throws Exception {
        Phone.newPicture(120, 90);
        Phone.tool(5);
        Phone.press(55, 40);
        Phone.press(75, 60);
        PPM.ed.pointerDragged(60, 45);
        // Key 0 steps the zoom; pressing until it is 1 and once more gives 2 from any starting
        // zoom.
        while (PPM.ed.zoom != 1) {
            PPM.ed.keyPressed('0');
        }
        PPM.ed.keyPressed('0');
        assertEquals(2, PPM.ed.zoom);
        // the window around the cursor, twice as large, at the top right; white and black as in the picture
        Image screen = Phone.paint(PPM.ed);
        int top = UiPainter.getLineHeight();
        // The magnifier begins 58 pixels from the right edge below the title line: near its left
        // it shows white, further in the black of the filled rectangle.
        Phone.assertNear(0xF4F4F4, Phone.rgb(screen, 176 - 58 + 2, top + 2), 12);
        Phone.assertNear(0x101010, Phone.rgb(screen, 176 - 58 + 40, top + 40), 16);
        // Eight more presses take the zoom from 2 back round to 1.
        for (int i = 2; i < 9; i++) {
            PPM.ed.keyPressed('0');
        }
        PPM.ed.keyPressed('0');
        assertEquals(1, PPM.ed.zoom);
    }

    @Test
    public void job13UndoAndHistoryRestoreEarlierStates() throws Exception {
        Phone.newPicture(120, 90);
        Phone.menu(2);
        Phone.command(Phone.shows(Form.class), Command.OK);
        Phone.tool(0);
        Phone.press(10, 10);
        // -8 undoes the point.
        PPM.ed.keyPressed(-8);
        assertEquals(0xFFFFFF, Phone.pixel(10, 10));
        Phone.press(10, 10);
        Phone.press(20, 20);
        Phone.press(30, 30);
        Phone.menu(4);
        ImageViewCanvas history = Phone.shows(ImageViewCanvas.class);
        // Three points gave three history entries; one step right and fire restore the picture
        // holding only the first point.
        assertEquals(3, history.images.length);
        history.keyPressed(RIGHT);
        Phone.paint(history);
        history.keyPressed(FIRE);
        Phone.shows(PaintCanvas.class);
        assertEquals(0, Phone.pixel(10, 10));
        assertEquals(0xFFFFFF, Phone.pixel(20, 20));
        assertEquals(0xFFFFFF, Phone.pixel(30, 30));
        // the history left one state before the chosen one
        PPM.ed.keyPressed(-8);
        assertEquals(0xFFFFFF, Phone.pixel(10, 10));
    }

    @Test
    public void job14ColourPickersSetSwapAndPickColours() throws Exception {
        Phone.newPicture(120, 90);
        Phone.menu(0);
        ColorPickerCanvas sliders = Phone.shows(ColorPickerCanvas.class);
        Phone.paint(sliders);
        // After these seven keys and 0 the back colour is 0xFF0102, with its red in
        // FilterConfig.red, and a further 2 with the left soft key leaves the fore colour
        // 0x00FFFF.
        int[] keys = {'2', '5', '8', '1', '9', '9', '6'};
        for (int i = 0; i < keys.length; i++) {
            sliders.keyPressed(keys[i]);
        }
        sliders.keyPressed('0');
        assertEquals(0xFF0102, PaintCanvas.backColor & 0xFFFFFF);
        assertEquals(0xFF, FilterConfig.red);
        sliders.keyPressed('2');
        sliders.keyPressed(LEFT_SOFT);
        Phone.shows(PaintCanvas.class);
        assertEquals(0x00FFFF, PaintCanvas.foreColor & 0xFFFFFF);

        Phone.menu(1);
        ColorPickerCanvas2 palette = Phone.shows(ColorPickerCanvas2.class);
        Phone.paint(palette);
        palette.keyPressed(LEFT_SOFT);
        Phone.shows(PaintCanvas.class);
        // The palette's left soft key takes the colour under the cross-hair, neither black nor
        // white at the start; moving the pointer 40 pixels right then takes another.
        int first = PaintCanvas.foreColor & 0xFFFFFF;
        assertTrue(first != 0 && first != 0xFFFFFF);
        Phone.menu(1);
        palette.pointerPressed(palette.pointerX + 40, palette.pointerY);
        Phone.paint(palette);
        palette.keyPressed(LEFT_SOFT);
        assertTrue(first != (PaintCanvas.foreColor & 0xFFFFFF));
        // 0 swaps the colour under the cross-hair with the back colour, and the swap holds
        int picked = PaintCanvas.foreColor;
        int back = PaintCanvas.backColor;
        Phone.menu(1);
        Phone.shows(ColorPickerCanvas2.class);
        Phone.paint(palette);
        palette.keyPressed('0');
        Phone.paint(palette);
        palette.keyPressed(LEFT_SOFT);
        assertEquals(back, PaintCanvas.foreColor);
        assertEquals(picked, PaintCanvas.backColor);
    }

    @Test
    public void job15SettingsTakeEffect() throws Exception {
        Phone.newPicture(120, 90);
        Phone.menu(2);
        OptionsMenu options = (OptionsMenu) Phone.listenerOf(PPM.dsp.getCurrent());
        options.lineTypeChoice.setSelectedIndex(1, true);
        // an empty number, a zoom window or undo count of 0, or a colour of 7 digits keeps the form, and nothing is set
        int style = PaintCanvas.strokeStyle;
        Phone.shows(Form.class);
        String[][] refused = {{"40", "", "000000"}, {"0", "3", "000000"}, {"40", "0", "000000"}, {"40", "3", "1234567"}};
        for (int i = 0; i < refused.length; i++) {
            options.zoomSizeField.setString(refused[i][0]);
            options.undoCountField.setString(refused[i][1]);
            options.cursorColorField.setString(refused[i][2]);
            Phone.command(options.settingsForm, Command.OK);
        }
        Thread.sleep(200);
        assertSame(options.settingsForm, PPM.dsp.getCurrent());
        assertEquals(style, PaintCanvas.strokeStyle);
        options.zoomSizeField.setString("40");
        options.transparencyField.setString("50");
        options.cursorColorField.setString("00FF00");
        options.undoCountField.setString("3");
        Phone.command(options.settingsForm, Command.OK);
        Phone.shows(PaintCanvas.class);
        // Accepted values apply: dotted lines and an undo stack of 3 entries.
        assertEquals(Graphics.DOTTED, PaintCanvas.strokeStyle);
        assertEquals(3, PaintCanvas.undoStack.length);
        PPM.ed.pointerDragged(60, 45);
        PPM.ed.zoom = 2;
        Image screen = Phone.paint(PPM.ed);
        PPM.ed.zoom = 1;
        // a window 40 wide, its white half transparent over the grey
        int top = UiPainter.getLineHeight();
        assertEquals(0, Phone.rgb(screen, 176 - 1 - 40, top + 20));
        Phone.assertNear(0xD7D7D7, Phone.rgb(screen, 176 - 20, top + 8), 3);
        // Next to the cursor at (60, 45) the new green shows.
        assertEquals(0x00FF00, Phone.rgb(screen, 62, 45));
        Phone.tool(0);
        for (int i = 0; i < 5; i++) {
            Phone.press(10 + i, 10);
        }
        // Five points with 3 undo entries leave undoIndex at 3.
        assertEquals(3, PaintCanvas.undoIndex);
        Phone.menu(2);
        // Eight hex digits are taken as ARGB, keeping the 0x80 alpha.
        options.cursorColorField.setString("80FF0000");
        Phone.command(options.settingsForm, Command.OK);
        assertEquals(0x80FF0000, FilterConfig.cursorColor);
    }

    @Test
    public void job16CursorPickerSetsTheShapeAndSize() throws Exception {
        // No new picture is needed: two steps right choose cursor shape 2, and 9 adds 1 to
        // toolSize before fire.
        Phone.menu(3);
        PickerCanvas picker = Phone.shows(PickerCanvas.class);
        Phone.paint(picker);
        picker.keyPressed(RIGHT);
        picker.keyPressed(RIGHT);
        int size = PaintCanvas.toolSize;
        picker.keyPressed('9');
        picker.keyPressed(FIRE);
        Phone.shows(PaintCanvas.class);
        assertEquals(2, PaintCanvas.cursorShape);
        assertEquals(size + 1, PaintCanvas.toolSize);
    }

    @Test
    public void job17EffectChosenInThePickerIsApplied() throws Exception {
        Phone.newPicture(120, 90);
        // Menu 5 opens the effect picker; the second effect keeps the size and turns the white
        // picture black at a corner and near the far corner.
        Phone.menu(5);
        PickerCanvas picker = Phone.shows(PickerCanvas.class);
        picker.keyPressed(RIGHT);
        Phone.paint(picker);
        picker.keyPressed(FIRE);
        Phone.shows(PaintCanvas.class);
        assertEquals(120, PaintCanvas.drawBuffer.getWidth());
        assertEquals(90, PaintCanvas.drawBuffer.getHeight());
        assertEquals(0, Phone.pixel(5, 5));
        assertEquals(0, Phone.pixel(100, 80));
    }

    @Test
    public void job18BrowserOpensAnImageAndStaysOnOtherFiles() throws Exception {
        BufferedImage red = new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D pen = red.createGraphics();
        pen.setColor(java.awt.Color.RED);
        pen.fillRect(0, 0, 30, 20);
        // A red 30 by 20 PNG and a text file go into Phone.ROOT, which the browser lists as the
        // folder "c/" under "/".
        ImageIO.write(red, "png", new File(Phone.ROOT, "pic.png"));
        java.nio.file.Files.write(new File(Phone.ROOT, "notes.txt").toPath(), "not a picture".getBytes());
        Phone.newPicture(120, 90);
        Phone.menu(6);
        BrowserCanvas browser = Phone.shows(BrowserCanvas.class);
        assertTrue(browser.files.contains("c/"));
        choose(browser, "c/");
        assertEquals("/c/", browser.path);
        choose(browser, "..");
        assertEquals("/", browser.path);
        choose(browser, "c/");
        // A file that is not an image leaves the browser current and in /c/.
        choose(browser, "notes.txt");
        assertSame(browser, PPM.dsp.getCurrent());
        assertEquals("/c/", browser.path);
        choose(browser, "pic.png");
        Phone.shows(PaintCanvas.class);
        // Opening the PNG makes it the picture, with its name and folder stored.
        assertEquals(30, PaintCanvas.drawBuffer.getWidth());
        assertEquals(0xFF0000, Phone.pixel(15, 10));
        assertEquals("pic.png", PPM.midlet.imgname);
        assertEquals("/c/", FilterConfig.folderPath);
    }

    /**
     * Moves to the top, then down until the entry equals name, so name must be in the list;
     * paints, then opens it with fire.
     */
    static void choose(BrowserCanvas browser, String name) throws Exception {
        while (browser.selectedIndex > 0) {
            browser.keyPressed(UP);
        }
        while (!name.equals(browser.files.elementAt(browser.selectedIndex))) {
            browser.keyPressed(DOWN);
        }
        Phone.paint(browser);
        browser.keyPressed(FIRE);
    }

    @Test
    public void job19SaveWritesJpgBmpPngAndGif() throws Exception {
        Phone.newPicture(40, 30);
        PaintCanvas.foreColor = 0xFFFF0000;
        Phone.tool(5);
        Phone.press(10, 10);
        Phone.press(30, 20);
        // Format indices 0 to 3 of the save form; only JPEG is lossy, hence a tolerance of 40 for
        // it and 0 for the others.
        String[] formats = {"jpg", "bmp", "png", "gif"};
        for (int i = 0; i < formats.length; i++) {
            File file = save(i, "saved." + formats[i]);
            BufferedImage image = ImageIO.read(file);
            assertEquals(40, image.getWidth());
            assertEquals(30, image.getHeight());
            int tolerance = i == 0 ? 40 : 0;
            Phone.assertNear(0xFF0000, image.getRGB(20, 15), tolerance);
            Phone.assertNear(0xFFFFFF, image.getRGB(3, 25), tolerance);
        }
        // Redrawing in blue and saving again must show blue, so each save encodes the current
        // picture.
        PaintCanvas.foreColor = 0xFF0000FF;
        Phone.press(10, 10);
        Phone.press(30, 20);
        Phone.assertNear(0x0000FF, ImageIO.read(save(0, "saved.jpg")).getRGB(20, 15), 40);
        // At quality 5 the JPEG must come out smaller than at 95.
        quality = "5";
        long small = save(0, "low.jpg").length();
        quality = "95";
        assertTrue(small < save(0, "high.jpg").length());
    }

    /**
     * Quality typed into the save form; job19 changes it.
     */
    static String quality = "80";

    static File save(int format, String name) throws Exception {
        Phone.menu(7);
        ImageSaveForm form = Phone.shows(ImageSaveForm.class);
        form.formatChoice.setSelectedIndex(format, true);
        // Setting a selection from code does not notify the listener in MIDP, so itemStateChanged
        // is called by hand.
        form.itemStateChanged(form.formatChoice);
        // /c/ maps to Phone.ROOT, where the file is then looked for.
        form.pathField.setString("/c/" + name);
        form.qualityField.setString(quality);
        Phone.command(form, Command.OK);
        Phone.shows(PaintCanvas.class);
        File file = new File(Phone.ROOT, name);
        assertTrue(file.exists());
        return file;
    }

    @Test
    public void job20ExitEndsTheMidlet() throws Exception {
        Phone.menu(8);
        // Menu 8 exits; the loop polls for up to about 3 seconds for the emulator to drop the
        // MIDlet.
        for (int i = 0; i < 300 && MIDletBridge.getCurrentMIDlet() == PPM.midlet; i++) {
            Thread.sleep(10);
        }
        assertNotSame(PPM.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
