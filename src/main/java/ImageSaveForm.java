import java.io.DataOutputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

public final class ImageSaveForm extends Form implements CommandListener, ItemStateListener {

    /**
     * Screen shown again after a successful save or on BACK.
     */
    public Displayable previousScreen;
    /**
     * Copied from FilterConfig once and used only for the initial path, while later rebuilds in
     * itemStateChanged read FilterConfig.folderPath directly.
     */
    public String folderPath;
    public TextField fileNameField;
    public String filePath;
    public TextField qualityField;
    /**
     * Entered quality plus one, so the default entry of 80 is stored as 81.
     */
    public int quality;
    public TextField pathField;
    public ChoiceGroup formatChoice;
    public Image image;
    public ImageSaver gifEncoder;

    public ImageSaveForm(Displayable previousScreen, Image image) {
        super("L\u01b0u hi\u0300nh");
        this.previousScreen = previousScreen;
        this.image = image;
        this.folderPath = FilterConfig.folderPath;

        this.deleteAll();
        // The preview image item goes first, and only when the configuration enables it.
        if (FilterConfig.showSavePreview) {
            this.append(this.image);
        }

        // The default name keeps everything before the last '.' of the current image name, so
        // "photo.v2.png" becomes "photo.v2.jpg", and the folder path is joined with no separator
        // added. The name must contain a '.', since lastIndexOf returns -1 otherwise and
        // substring(0, -1) throws. Typed text is capped at 512 characters.
        this.pathField = new TextField("Th\u01b0 mu\u0323c, t\u00ean va\u0300 \u0111i\u0323nh da\u0323ng",
                this.folderPath + PPM.midlet.imgname.substring(0, PPM.midlet.imgname.lastIndexOf('.')) + ".jpg",
                512,
                TextField.ANY);

        // A numeric field of at most two characters, starting at 80, whose parsed value feeds both
        // the JPEG and the GIF writer.
        this.qualityField = new TextField("Ch\u00e2\u0301t l\u01b0\u01a1\u0323ng: %", "80", 2, TextField.NUMERIC);

        // The append order fixes the indexes that commandAction and itemStateChanged switch on: 0
        // jpg, 1 bmp, 2 png, 3 gif.
        this.formatChoice = new ChoiceGroup("Cho\u0323n \u0111i\u0323nh da\u0323ng", Choice.EXCLUSIVE);
        this.formatChoice.append("*.jpg", null);
        this.formatChoice.append("*.bmp", null);
        this.formatChoice.append("*.png", null);
        this.formatChoice.append("*.gif", null);

        this.append(this.pathField);
        this.append(this.formatChoice);
        this.append(this.qualityField);

        // The form handles its own commands and item changes.
        this.setCommandListener(this);
        this.setItemStateListener(this);

        // OK gets priority 1 and back gets 2, so OK ranks higher when the device places commands.
        this.addCommand(new Command("Quay la\u0323i", Command.BACK, 2));
        this.addCommand(new Command("OK", Command.OK, 1));
    }

    @Override
    public final void commandAction(Command cmd, Displayable displayable) {
        // This branch runs only while fileNameField is set; otherwise OK falls through to the
        // pathField branch below.
        if (cmd.getCommandType() == Command.OK && this.fileNameField != null) {
            try {
                ImageSaver.save("file://" + this.fileNameField.getString());
                PPM.dsp.setCurrent(this.previousScreen);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (cmd.getCommandType() == Command.BACK) {
            PPM.dsp.setCurrent(this.previousScreen);
        } else if (cmd.getCommandType() == Command.OK && this.pathField != null) {
            this.filePath = this.pathField.getString();
            // an empty quality keeps the form on screen
            try {
                // Parsing happens before any file is touched, so a non-numeric or empty quality
                // returns early with nothing written, even for formats that ignore quality.
                this.quality = Integer.parseInt(this.qualityField.getString()) + 1;
            } catch (NumberFormatException e) {
                return;
            }
            this.filePath = "file://" + this.filePath;

            // the form stays when the file can't be written
            switch (this.formatChoice.getSelectedIndex()) {
                case 0:
                    if (saveJpegFile(this.image, this.quality, this.filePath)) {
                        PPM.dsp.setCurrent(this.previousScreen);
                    }
                    break;
                case 1:
                    if (saveImageFile(this.image, this.filePath)) {
                        PPM.dsp.setCurrent(this.previousScreen);
                    }
                    break;
                case 2:
                    if (saveEncodedImage(this.image, this.filePath)) {
                        PPM.dsp.setCurrent(this.previousScreen);
                    }
                    break;
                case 3:
                    if (saveGifFile(this.image, this.quality, this.filePath)) {
                        PPM.dsp.setCurrent(this.previousScreen);
                    }
                    break;
                case 4:
                    if (saveRawPixels(this.image, this.filePath)) {
                        PPM.dsp.setCurrent(this.previousScreen);
                    }
            }
        }
    }

    /**
     * Any existing file is deleted and re-created before the encoder writes into the data stream.
     * The stream is flushed and closed before the connection is. A failure at any step prints the
     * trace and returns false.
     */
    private static boolean saveJpegFile(Image image, int quality, String filePath) {
        FileConnection fileConnection = null;
        try {
            fileConnection = (FileConnection)Connector.open(filePath);
            if (fileConnection.exists()) {
                fileConnection.delete();
            }
            fileConnection.create();
            OutputStream outputStream = fileConnection.openDataOutputStream();
            new JpegEncoder(image, quality, outputStream);
            outputStream.flush();
            outputStream.close();
            fileConnection.close();
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * BMP output is handed entirely to BmpWriter, which receives the file URL itself, and any
     * exception it throws becomes false.
     */
    private static boolean saveImageFile(Image image, String filePath) {
        try {
            BmpWriter.saveAsBmp(image, filePath);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * The image is encoded to a byte array first and then written in one call to a freshly created
     * file. Exceptions from encoding are swallowed, so the result depends on the write step, and
     * any failure there returns false without a stack trace.
     */
    private static boolean saveEncodedImage(Image image, String filePath) {
        byte[] encoded = null;
        try {
            encoded = ImageEncoder2.encode(image);
        } catch (Exception e) {
        }

        OutputStream outputStream = null;
        FileConnection fileConnection = null;

        try {
            fileConnection = (FileConnection)Connector.open(filePath);
            if (fileConnection.exists()) {
                fileConnection.delete();
            }

            fileConnection.create();
            outputStream = fileConnection.openOutputStream();
            outputStream.write(encoded);
            if (outputStream != null) {
                outputStream.close();
            }

            if (fileConnection != null) {
                fileConnection.close();
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * The GIF writer's static calls run in order: begin with the quality value, add the single
     * frame, then save. Only save sits inside the try, so an exception from begin or addFrame
     * leaves this method and commandAction uncaught.
     */
    private boolean saveGifFile(Image image, int quality, String filePath) {
        this.gifEncoder = new ImageSaver();
        ImageSaver.begin(quality, -1);
        ImageSaver.addFrame(image);
        try {
            ImageSaver.save(filePath);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Writes headerless pixel bytes in row-major order, as getRGB fills the array with a scan
     * length equal to the width. For a 2x2 image whose pixels all share one alpha, 12 bytes are
     * written (R, G, B each); if any alpha differs, 16 bytes are written (A, R, G, B).
     */
    private static boolean saveRawPixels(Image image, String filePath) {
        // true while every pixel shares the first pixel's alpha; then the alpha byte is left out
        boolean isOpaque = true;

        FileConnection fileConnection;
        try {
            fileConnection = (FileConnection)Connector.open(filePath);
            if (fileConnection.exists()) {
                fileConnection.delete();
            }

            fileConnection.create();
            DataOutputStream outputStream = fileConnection.openDataOutputStream();
            int width = image.getWidth();
            int height = image.getHeight();
            int[] pixels = new int[width * height];
            image.getRGB(pixels, 0, width, 0, 0, width, height);
            // The first pixel's alpha is the reference that every other pixel is compared with.
            byte alpha = (byte)(pixels[0] >> 24 & 0xFF);

            for(int i = 1; i < pixels.length; ++i) {
                if (alpha != (byte)(pixels[i] >> 24 & 0xFF)) {
                    isOpaque = false;
                    // Setting i to the last index ends the scan after the loop increment, since
                    // one differing alpha settles the result.
                    i = pixels.length - 1;
                }
            }

            for(int i = 0; i < pixels.length; ++i) {
                if (!isOpaque) {
                    outputStream.writeByte(pixels[i] >> 24 & 0xFF);
                }

                outputStream.writeByte(pixels[i] >> 16 & 0xFF);
                outputStream.writeByte(pixels[i] >> 8 & 0xFF);
                outputStream.writeByte(pixels[i] & 0xFF);
            }

            if (outputStream != null) {
                outputStream.close();
            }

            if (fileConnection != null) {
                fileConnection.close();
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Each change of format rebuilds the whole form: the preview if enabled, then a new path field
     * with the matching extension, then the choice. The new path field replaces the old one, so
     * text typed into it is lost.
     */
    public final void itemStateChanged(Item item) {
        if (item == this.formatChoice) {
            switch (this.formatChoice.getSelectedIndex()) {
                case 0:
                    this.deleteAll();
                    if (FilterConfig.showSavePreview) {
                        this.append(this.image);
                    }

                    this.pathField = new TextField("Th\u01b0 mu\u0323c, t\u00ean va\u0300 \u0111i\u0323nh da\u0323ng",
                            FilterConfig.folderPath + PPM.midlet.imgname.substring(0, PPM.midlet.imgname.lastIndexOf('.')) + ".jpg",
                            512, TextField.ANY);

                    this.append(this.pathField);
                    this.append(this.formatChoice);
                    this.append(this.qualityField);
                    break;
                // BMP and PNG get no quality field, but qualityField keeps its value and
                // commandAction still parses it on OK.
                case 1:
                    this.deleteAll();
                    if (FilterConfig.showSavePreview) {
                        this.append(this.image);
                    }

                    this.pathField = new TextField("Th\u01b0 mu\u0323c, t\u00ean va\u0300 \u0111i\u0323nh da\u0323ng",
                            FilterConfig.folderPath + PPM.midlet.imgname.substring(0, PPM.midlet.imgname.lastIndexOf('.')) + ".bmp",
                            512, TextField.ANY);

                    this.append(this.pathField);
                    this.append(this.formatChoice);
                    break;
                case 2:
                    this.deleteAll();
                    if (FilterConfig.showSavePreview) {
                        this.append(this.image);
                    }

                    this.pathField = new TextField("Th\u01b0 mu\u0323c, t\u00ean va\u0300 \u0111i\u0323nh da\u0323ng",
                            FilterConfig.folderPath + PPM.midlet.imgname.substring(0, PPM.midlet.imgname.lastIndexOf('.')) + ".png",
                            512, TextField.ANY);

                    this.append(this.pathField);
                    this.append(this.formatChoice);
                    break;
                // GIF adds the quality field back, as JPEG does, because both writers receive the
                // parsed value.
                case 3:
                    this.deleteAll();
                    if (FilterConfig.showSavePreview) {
                        this.append(this.image);
                    }

                    this.pathField = new TextField("Th\u01b0 mu\u0323c, t\u00ean va\u0300 \u0111i\u0323nh da\u0323ng",
                            FilterConfig.folderPath + PPM.midlet.imgname.substring(0, PPM.midlet.imgname.lastIndexOf('.')) + ".gif",
                            512, TextField.ANY);

                    this.append(this.pathField);
                    this.append(this.formatChoice);
                    this.append(this.qualityField);
            }
        }
    }
}
