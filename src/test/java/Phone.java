import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.microemu.app.Headless;
import org.microemu.microedition.ImplFactory;

/** Starts the MIDlet once in MicroEmulator's headless host, with a phone root of its own, and drives it as a user does. */
public final class Phone {

    public static final File ROOT = new File("target/phone/.microemulator/filesystem/c");
    public static SplashCanvas splash;

    /**
     * Every test class calls this, so it is synchronized and the phone starts once per JVM; a
     * non-null splash marks it started.
     */
    public static synchronized void start() throws Exception {
        if (splash != null) {
            return;
        }
        ROOT.mkdirs();
        // Set before Headless.main so that the emulator's file system lands in ROOT and not in the
        // real home folder.
        System.setProperty("user.home", new File("target/phone").getAbsolutePath());
        Headless.main(new String[] {"--usesystemclassloader", "--impl", "org.microemu.cldc.file.FileSystem", "PPM",
            "--propertiesjad", "target/ppm.jad"});
        splash = shows(SplashCanvas.class);
    }

    /** Waits for the display to show a screen of the type. */
    public static <T> T shows(Class<T> type) throws InterruptedException {
        // 300 polls of 10 ms give a screen about 3 seconds to appear.
        for (int i = 0; i < 300; i++) {
            if (type.isInstance(PPM.dsp.getCurrent())) {
                return type.cast(PPM.dsp.getCurrent());
            }
            Thread.sleep(10);
        }
        fail("shows " + PPM.dsp.getCurrent() + ", not a " + type.getName());
        return null;
    }

    /** Runs the screen's command of the type, as its soft key does; a List's select is its SELECT_COMMAND. */
    public static void command(Displayable screen, int type) throws Exception {
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        Vector all = (Vector) commands.invoke(screen);
        // For a List, OK means its select action, which is not in the command vector. If no
        // command has the type, chosen stays null and the listener gets null.
        Command chosen = screen instanceof List && type == Command.OK ? List.SELECT_COMMAND : null;
        // The first command of the type wins.
        for (int i = 0; chosen == null && i < all.size(); i++) {
            if (((Command) all.elementAt(i)).getCommandType() == type) {
                chosen = (Command) all.elementAt(i);
            }
        }
        ((CommandListener) listenerOf(screen)).commandAction(chosen, screen);
    }

    /** The size form, as the splash opens it, filled in and continued. */
    public static void newPicture(int width, int height) throws Exception {
        splash.keyPressed('5');
        Form form = shows(Form.class);
        ((TextField) form.get(0)).setString("" + width);
        ((TextField) form.get(1)).setString("" + height);
        command(form, Command.SCREEN);
        shows(PaintCanvas.class);
        // the view back at the picture's corner, with the cursor inside it
        PPM.ed.pointerDragged(40, 40);
        PPM.ed.offsetX = 0;
        PPM.ed.offsetY = 0;
    }

    /** The options menu from the editor's # key, at one of its items. */
    public static OptionsMenu menu(int item) throws Exception {
        shows(PaintCanvas.class);
        PPM.ed.keyPressed('#');
        List list = shows(List.class);
        list.setSelectedIndex(item, true);
        // Taken before the command runs, while the list is still the current screen.
        OptionsMenu menu = (OptionsMenu) listenerOf(list);
        command(list, Command.OK);
        return menu;
    }

    /** The file connections that the phone holds open. */
    public static int openFiles() throws Exception {
        // openConnection is a private list, so it is read by reflection; the count is only
        // meaningful compared with an earlier count.
        Object files = ImplFactory.getCGFImplementation("file:///c/");
        Field open = files.getClass().getDeclaredField("openConnection");
        open.setAccessible(true);
        return ((java.util.List) open.get(files)).size();
    }

    public static Object listenerOf(Displayable screen) throws Exception {
        Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
        listener.setAccessible(true);
        return listener.invoke(screen);
    }

    /** Chooses the editor's tool with the * key. */
    public static void tool(int index) {
        // Cycles with * and never ends if no tool reaches the index.
        while (PaintCanvas.toolIndex != index) {
            PPM.ed.keyPressed('*');
        }
    }

    /** Puts the cursor on a picture pixel with the pointer, as a drag does, and presses 5 there. */
    public static void press(int x, int y) {
        // Adds the view offset to turn picture coordinates into screen coordinates.
        PPM.ed.pointerDragged(x + PPM.ed.offsetX, y + PPM.ed.offsetY);
        PPM.ed.keyPressed('5');
    }

    /** Paints the screen into an image of the phone's size, on the event thread between the phone's own paints. */
    public static Image paint(final javax.microedition.lcdui.Canvas canvas) throws Exception {
        final Image screen = Image.createImage(176, 220);
        final Exception[] failure = new Exception[1];
        final CountDownLatch painted = new CountDownLatch(1);
        // Exceptions are caught on the event thread and rethrown on the test thread; the latch is
        // counted down after a failure too, so the wait does not run its full 3 seconds.
        PPM.dsp.callSerially(new Runnable() {
            public void run() {
                try {
                    // getMethod finds only public methods, so the canvas class must declare paint
                    // public.
                    canvas.getClass().getMethod("paint", javax.microedition.lcdui.Graphics.class).invoke(canvas, screen.getGraphics());
                } catch (Exception e) {
                    failure[0] = e;
                }
                painted.countDown();
            }
        });
        assertTrue(painted.await(3, TimeUnit.SECONDS));
        if (failure[0] != null) {
            throw failure[0];
        }
        return screen;
    }

    public static int pixel(int x, int y) {
        return rgb(PaintCanvas.drawBuffer, x, y);
    }

    public static int rgb(Image image, int x, int y) {
        int[] argb = new int[1];
        image.getRGB(argb, 0, 1, x, y, 1, 1);
        // Alpha is dropped, so only the colour is compared.
        return argb[0] & 0xFFFFFF;
    }

    /**
     * Checks blue, green and red one byte at a time and ignores alpha: 0x102030 against 0x122030
     * passes with tolerance 2.
     */
    public static void assertNear(int expected, int actual, int tolerance) {
        for (int shift = 0; shift < 24; shift += 8) {
            assertTrue(Integer.toHexString(actual) + " is not near " + Integer.toHexString(expected),
                Math.abs((expected >> shift & 0xFF) - (actual >> shift & 0xFF)) <= tolerance);
        }
    }
}
