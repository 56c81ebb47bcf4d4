/*
 * Writes a small image under each supported extension, reads the real format of each file back
 * through ImageIO, and checks that an unsupported extension is refused by both Format.isLegal and
 * toFile.
 */
package General;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.swing.JLabel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The extension of the file name chooses the format written. */
class SaveImageTest {
    @TempDir
    File dir;

    @Test
    void extensionChoosesTheFormat() throws Exception {
        // exts and formats pair by index, and the upper-case JPG shows that the extension is
        // matched without regard to case.
        String[] exts = {"gif", "bmp", "JPG", "png"};
        String[] formats = {"gif", "bmp", "JPEG", "png"};
        for (int i=0; i<exts.length; i++){
            File f = new File(dir, "a." + exts[i]);
            SaveImage.toFile(new JLabel("x"), new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), f.getPath(), new Dimension(40, 30));
            ImageInputStream in = ImageIO.createImageInputStream(f);
            // The first reader ImageIO finds for the file names the format actually written,
            // whatever the extension says.
            ImageReader r = ImageIO.getImageReaders(in).next();
            assertTrue(r.getFormatName().equalsIgnoreCase(formats[i]), r.getFormatName());
            in.close();
        }
        assertFalse(SaveImage.Format.isLegal("tif"));
        assertThrows(IOException.class, () -> SaveImage.toFile(new JLabel("x"),
            new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), new File(dir, "a.tif").getPath(), new Dimension(4, 3)));
    }
}
