package General;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.RenderedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JComponent;

/**
 * Paints a component into an image and writes the image to a file in the graphic format named by
 * the file's extension.
 */
public class SaveImage {

    public static class Format {

        private static final String[] EXTS = {"png", "jpg", "jpeg", "gif", "bmp"};
        private static final String[] NAMES = {"png", "jpeg", "jpeg", "gif", "bmp"};

        public static final String FORMAT_LIST = "png, jpg, jpeg, gif, bmp";

        public static boolean isLegal(String ext){
            return getFormatName(ext) != null;
        }

        /** ImageIO format name of an extension (with or without the dot), null if not legal */
        public static String getFormatName(String ext){
            if (ext == null)
                return null;
            ext = ext.trim().toLowerCase();
            if (ext.startsWith("."))
                ext = ext.substring(1);
            for (int i=0; i<EXTS.length; i++)
                if (EXTS[i].equals(ext))
                    return NAMES[i];
            return null;
        }
    }

    public static void toFile(Component c, Image img, String fileName, Dimension size) throws IOException{
        int p = fileName.lastIndexOf('.');
        String format = p < 0 ? null : Format.getFormatName(fileName.substring(p+1));
        if (format == null)
            throw new IOException("illegal extension of graphic file "+fileName+", legal are "+Format.FORMAT_LIST);
        c.setSize(size);
        Graphics g = img.getGraphics();
        try{
            g.setClip(0, 0, size.width, size.height);
            if (c instanceof JComponent)
                ((JComponent)c).print(g); // paints without the screen's double buffer
            else
                c.paint(g);
        } finally {
            g.dispose();
        }
        if (!ImageIO.write((RenderedImage)img, format, new File(fileName)))
            throw new IOException("no writer for "+format+" to write "+fileName);
    }
}
