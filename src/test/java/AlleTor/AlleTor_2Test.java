/*
 * Runs AlleTor.AlleTor_2 in a separate headless JVM whose working directory is a temporary one
 * holding X.rsf and X.sao of two records. The tests check the exit code, the console output and
 * the pictures written. Picture checks count pixels of one colour or find the rightmost echo
 * column, instead of comparing whole images. The last test calls the class directly on an
 * in-memory list.
 */
package AlleTor;

import static org.junit.jupiter.api.Assertions.*;

import CyvaVo.Ion2PicOptions;
import CyvaVo.SourcesList;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** AlleTor run as the README says, on an RSF ionogram with its SAO scaling beside it. */
class AlleTor_2Test {
    @TempDir
    File dir;
    String output;

    static final String[] TIMES = {"2024.01.02 03:04:05", "2024.01.02 03:19:05"};

    @BeforeEach
    void setUp() throws Exception {
        AlleTorTestData.write(dir, "X", TIMES);
    }

    private int run(String... args) throws Exception {
        // Uses the same java binary and class path as the test, headless so that no display is
        // needed.
        List<String> cmd = new ArrayList<String>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-Djava.awt.headless=true", "-cp", System.getProperty("java.class.path"), "AlleTor.AlleTor_2"));
        cmd.addAll(Arrays.asList(args));
        // Standard error is merged into output. The output is read fully before waitFor, so the
        // child cannot block on a full pipe.
        Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
        output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return p.waitFor();
    }

    private String share() throws Exception {
        return "-sd:" + AlleTorTestData.shareDir().getPath();
    }

    private void ini(String text) throws Exception {
        FileWriter w = new FileWriter(new File(dir, "AlleTor.ini"));
        w.write(text);
        w.close();
    }

    /** pixels of the colour in the picture */
    private static int count(BufferedImage im, int rgb){
        int n = 0;
        for (int x=0; x<im.getWidth(); x++)
            for (int y=0; y<im.getHeight(); y++)
                if ((im.getRGB(x, y) & 0xffffff) == rgb)
                    n++;
        return n;
    }

    /** the rightmost column holding a pixel that is neither background nor axis colour, in the plot rows */
    private static int rightmostEcho(BufferedImage im, int bg, int axis){
        // Scans leftward from 12 columns before the right edge, over rows 70 to height-40 only,
        // leaving out the outer bands; returns -1 when no such pixel is found.
        for (int x=im.getWidth()-12; x>=0; x--)
            for (int y=70; y<im.getHeight()-40; y++){
                int c = im.getRGB(x, y) & 0xffffff;
                if (c != bg && c != axis)
                    return x;
            }
        return -1;
    }

    @Test
    void drawsOnePicturePerRecordNamedByStationAndTime() throws Exception {
        File out = new File(dir, "out");
        out.mkdir();
        // Two records in X.rsf give two pictures, named by lower-case station and time, at the
        // default 800x600; the pixel checks expect magenta trace pixels and echoes right of column
        // 400.
        assertEquals(0, run(share(), "X.rsf", "out"), output);
        assertTrue(output.contains("Matching scaling file: ." + File.separator + "X.sao"), output);
        String[] names = out.list();
        Arrays.sort(names);
        assertArrayEquals(new String[]{"tst01_20240102030405.png", "tst01_20240102031905.png"}, names);
        BufferedImage im = ImageIO.read(new File(out, names[0]));
        assertEquals(800, im.getWidth());
        assertEquals(600, im.getHeight());
        assertTrue(count(im, 0xff00ff) > 50, "scaled trace drawn");
        assertTrue(rightmostEcho(im, 0, 0xffffff) > 400, "echoes drawn");
    }

    @Test
    void pictureNameDrawsFirstRecordAndThumbnailOfTheIniSize() throws Exception {
        ini("PictureWidth=640\nPictureHeight=480\nThumbnailWidth=120\nThumbnailHeight=90\n");
        new File(dir, "d.ir").mkdir(); // the extension is added after a dot in the directory too
        // -e:jpg sets the extension. Given X.sao, the ionogram file is found beside it, and the
        // two names receive the first record's picture and thumbnail, so no station-time file is
        // written.
        assertEquals(0, run(share(), "-e:jpg", "X.sao", "d.ir/pic", "d.ir/tn"), output);
        assertTrue(output.contains("Matching ionogram file"), output);
        assertEquals(640, ImageIO.read(new File(dir, "d.ir/pic.jpg")).getWidth());
        BufferedImage tn = ImageIO.read(new File(dir, "d.ir/tn.jpg"));
        assertEquals(120, tn.getWidth());
        assertEquals(90, tn.getHeight());
        assertFalse(new File(dir, "tst01_20240102030405.jpg").exists());
    }

    @Test
    void iniOptionsChangeThePicture() throws Exception {
        assertEquals(0, run(share(), "X.rsf", "a.png"), output);
        int full = rightmostEcho(ImageIO.read(new File(dir, "a.png")), 0, 0xffffff);
        // a stop frequency beyond the data is used only with padding: the echoes move left
        ini("StopFrequency_MHz=20\nPrinterColorScheme=true\n");
        assertEquals(0, run(share(), "X.rsf", "b.png"), output);
        BufferedImage b = ImageIO.read(new File(dir, "b.png"));
        assertEquals(0xffffff, b.getRGB(799, 599) & 0xffffff, "printer colours");
        assertEquals(full, rightmostEcho(b, 0xffffff, 0), 3);
        // Padding to 20 MHz squeezes the 1 to 10 MHz data into part of the width, so the echoes
        // end before 60% of the unpadded column.
        ini("StopFrequency_MHz=20\nPadToStopFrequency=true\nThumbnailOnly=true\n");
        assertEquals(0, run(share(), "X.rsf", "c.png", "tn.png"), output);
        int padded = rightmostEcho(ImageIO.read(new File(dir, "c.png")), 0, 0xffffff);
        assertTrue(padded < full*0.6, padded + " " + full);
        assertFalse(new File(dir, "tn.png").exists(), "no thumbnail in thumbnail-only mode");
    }

    @Test
    void badCommandLinesShowUsageAndExit1() throws Exception {
        // No arguments, an unknown extension, and a share directory that does not exist must each
        // print the usage and exit with 1.
        String[][] bad = {{}, {"-e:xyz", "X.rsf"}, {"-sd:" + new File(dir, "none"), "X.rsf"}};
        for (int i=0; i<bad.length; i++){
            assertEquals(1, run(bad[i]), output);
            assertTrue(output.contains("Usage"), output);
        }
    }

    @Test
    void libraryCallDrawsTheListInMemory() throws Exception {
        // as IonogramWriter_DPS: the list is set first, then the picture and thumbnail names
        SourcesList sl = AlleTorTestData.record(TIMES[0], dir);
        sl.addIonogram("RAW", 0, -1, "RAW", -1, false);
        Ion2PicOptions options = new Ion2PicOptions();
        options.setThumbnailWidth(150);
        options.setThumbnailHeight(150);
        AlleTor_2 alleTor = new AlleTor_2();
        alleTor.setSourcesList(sl);
        alleTor.setOptions(options);
        File pic = new File(dir, "x_io.png"), tn = new File(dir, "d.ir/x_io_tn.png");
        tn.getParentFile().mkdir();
        // The thumbnail name has no extension and sits in a directory whose name contains a dot;
        // the test expects x_io_tn.png there.
        alleTor.setFilenames(new String[]{pic.getPath(), new File(dir, "d.ir/x_io_tn").getPath()}); // the extension is added
        alleTor.draw();
        assertEquals(800, ImageIO.read(pic).getWidth());
        assertEquals(150, ImageIO.read(tn).getHeight());
        assertTrue(rightmostEcho(ImageIO.read(pic), 0, 0xffffff) > 400, "echoes drawn");
    }
}
