/*
 * Lists directory entries or file system roots, and loads images through the file connection API.
 * loadImage first decodes the file directly. If that fails, it reads the whole file into
 * imageBytes, swaps a size-dependent number of leading bytes with trailing ones, and decodes the
 * result. Failures produce an empty or partial Vector, or a null image, rather than an exception.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Image;

// Loader berkas: listing file, pembaca image dari FileConnection
public final class FileLoader
{
    /**
     * Shared between calls: rootsEnum keeps the last enumeration, and currentConnection holds the
     * last directory or file opened.
     */
    private static Enumeration rootsEnum;
    private static FileConnection currentConnection;
    /**
     * Still holds the whole file read by the fallback decoder, in its swapped order, after the
     * call returns.
     */
    public static byte[] imageBytes;

    public static Vector listFiles(String uri) {
        Vector vector = new Vector();
        try {
            if ("/".equals(uri)) {
                rootsEnum = FileSystemRegistry.listRoots();
            }else {
                currentConnection = (FileConnection)Connector.open("file://" + uri, Connector.READ);
                rootsEnum = currentConnection.list();
            }
            while (rootsEnum.hasMoreElements()) {
                vector.addElement(rootsEnum.nextElement());
            }
            if (currentConnection != null) {
                currentConnection.close();
            }
        }
        catch (IOException iOException) {
            // a folder that fails to list is closed all the same
            try {
                if (currentConnection != null) {
                    currentConnection.close();
                }
            }
            catch (IOException exception) {
            }
            // Entries gathered before the failure are still returned.
            return vector;
        }
        return vector;
    }
    public static Image loadImage(String prefix, String fileName) {
        Image image = null;
        FileConnection fileConnection = null;
        InputStream inputStream = null;
        try {
            fileConnection = (FileConnection)Connector.open("file://" + prefix + fileName, Connector.READ);
            inputStream = fileConnection.openInputStream();
            // Image.createImage throws on data it cannot decode, which sends control to the
            // fallback below.
            image = Image.createImage(inputStream);
            inputStream.close();
            fileConnection.close();
        }
        catch (Exception e) {
            try {
                // the file is closed before the fallback opens it again
                if (inputStream != null) {
                    inputStream.close();
                }
                if (fileConnection != null) {
                    fileConnection.close();
                }
                image = FileLoader.loadReversedImage(prefix, fileName);
            }
            catch (Exception exception1) {
                // Reached only when a close throws, since the fallback catches its own errors. The
                // image then stays null.
                System.gc();
            }
        }
        return image;
    }

    private static Image loadReversedImage(String prefix, String fileName) {
        Image image = null;
        try {
            FileConnection fileConnection;
            currentConnection = fileConnection = (FileConnection)Connector.open("file://" + prefix + fileName, Connector.READ);
            imageBytes = new byte[(int)currentConnection.fileSize()];
            DataInputStream dataInputStream = fileConnection.openDataInputStream();
            dataInputStream.readFully(imageBytes);
            dataInputStream.close();
            currentConnection.close();
            int n = 0;
            // n grows with file size in bands: 150 bytes gives 50 + 150 % 20 = 60, and 1000 bytes
            // gives 100 + 0 = 100.
            if (imageBytes.length < 100) {
                n += 10 + imageBytes.length % 10;
            } else if (imageBytes.length < 200) {
                n += 50 + imageBytes.length % 20;
            } else if (imageBytes.length < 300) {
                n += 80 + imageBytes.length % 20;
            } else {
                n += 100 + imageBytes.length % 50;
            }
            // Swaps byte i with byte length - 1 - i for the first n positions, mirroring the first
            // n bytes against the last n.
            for (int i = 0; i < n; ++i) {
                byte by = imageBytes[i];
                imageBytes[i] = imageBytes[imageBytes.length - i - 1];
                imageBytes[imageBytes.length - i - 1] = by;
            }
            image = Image.createImage(imageBytes, 0, imageBytes.length);
        }
        catch (Exception exception) {
            // Any read or decode failure returns null.
            return image;
        }
        return image;
    }
}
