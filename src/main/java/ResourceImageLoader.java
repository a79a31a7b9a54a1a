import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

// Loads an image shipped in the jar as /res/<id>.png, of a known size in bytes
public final class ResourceImageLoader {

    public Image loadResourceImage(int id, int size) {
        Image image = null;
        try {
            InputStream inputStream = this.getClass().getResourceAsStream("/res/" + id + ".png");
            byte[] data = new byte[size];
            DataInputStream dataInputStream = new DataInputStream(inputStream);
            dataInputStream.readFully(data);
            dataInputStream.close();
            image = Image.createImage(data, 0, size);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return image;
    }
}
