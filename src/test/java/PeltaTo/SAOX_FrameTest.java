/*
 * Starts the application in this JVM through PeltaTo_2.main, with the temporary directory as user
 * directory. It then finds the visible SAOX_Frame among Frame.getFrames() and uses the frame's
 * methods and fields directly, passing Swing work to SwingUtilities.invokeAndWait. setUp writes
 * three records at TIMES into a data subdirectory, and tearDown disposes every frame so that the
 * next start() finds only its own window. One test instead launches a separate headless JVM and
 * checks its exit codes.
 */
package PeltaTo;

import static org.junit.jupiter.api.Assertions.*;

import AlleTor.AlleTorTestData;

import CyvaVo.DIDBConnect;
import CyvaVo.DIDBTestDB;
import CyvaVo.SPIDRConnect;
import CyvaVo.Scaler;
import CyvaVo.SourcesList;

import General.MessageWindow;
import General.TimeScale;

import SPIDR.SPIDRService;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** PeltaTo started as the README says, used through its main window (under Xvfb). */
class SAOX_FrameTest {
    /**
     * JUnit gives each test a new directory and deletes it afterwards; it serves as the user
     * directory (-ud:) and as the working directory of child processes.
     */
    @TempDir
    File dir;
    File data;
    SAOX_Frame frame;

    /**
     * The times are a quarter hour apart. The SPIDR test's range starts after the first and covers
     * the other two.
     */
    static final String[] TIMES = {"2024.01.02 03:04:05", "2024.01.02 03:19:05", "2024.01.02 03:34:05"};

    @BeforeEach
    void setUp() throws Exception {
        data = new File(dir, "data");
        data.mkdir();
        // Writes the records under the name X; later tests open X.sao from here and delete X.rsf.
        AlleTorTestData.write(data, "X", TIMES);
    }

    @AfterEach
    void tearDown() {
        // A disposed frame is no longer visible, so start() cannot pick up a window left over from
        // an earlier test.
        Frame[] frames = Frame.getFrames();
        for (int i=0; i<frames.length; i++)
            frames[i].dispose();
    }

    private SAOX_Frame start() throws Exception {
        return start(data.getPath());
    }

    /** PeltaTo_2.main on that file or directory; the new main window */
    private SAOX_Frame start(String name) throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        // The test reads the frame as soon as main returns, so it relies on main having shown the
        // window by then.
        PeltaTo_2.main(new String[]{"-ud:" + dir, "-sd:" + AlleTorTestData.shareDir(), name});
        Frame[] frames = Frame.getFrames();
        // JUnit makes a new test instance per test, so frame is null here unless a visible
        // SAOX_Frame is found. If several are found, the last one wins.
        for (int i=0; i<frames.length; i++)
            if (frames[i] instanceof SAOX_Frame && frames[i].isVisible())
                frame = (SAOX_Frame)frames[i];
        return frame;
    }

    private void onEdt(Runnable r) throws Exception {
        // Blocks until r has run on the event thread; an exception thrown in r comes back as
        // InvocationTargetException and fails the test.
        SwingUtilities.invokeAndWait(r);
    }

    private int run(String... args) throws Exception {
        List<String> cmd = new ArrayList<String>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-Djava.awt.headless=true", "-cp", System.getProperty("java.class.path"), "PeltaTo.PeltaTo_2"));
        cmd.addAll(Arrays.asList(args));
        // Stderr is merged into stdout and read to the end before waitFor, so the child cannot
        // stall on a full pipe.
        Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        int rc = p.waitFor();
        assertFalse(out.isEmpty());
        return rc;
    }

    @Test
    void startChecksItsParameters() throws Exception {
        // Help exits with 0. Each bad set of directories exits with 1; in the last one the user
        // directory does not exist.
        assertEquals(0, run("-h"));
        assertEquals(1, run("-sd:" + data));                       // no UDD directory in it
        assertEquals(1, run("-ud:" + new File(dir, "none"), "-sd:" + AlleTorTestData.shareDir()));
    }

    @Test
    void startShowsTheFirstRecordOfTheGivenDirectory() throws Exception {
        start();
        assertNotNull(frame);
        assertTrue(new File(dir, "dont_delete").isFile());
        assertEquals(3, frame.SL.totalRecords());
        assertEquals(0, frame.SL.currentRecord);
        assertTrue(frame.SL.II.good && frame.SL.isAnyScaling());
        onEdt(new Runnable(){ public void run(){ frame.ionogramFrame.move(3); } });
        assertEquals(2, frame.SL.currentRecord);
        assertEquals(2, frame.recordList.getSelectedIndex());
        // This is called off the event thread. Opening only the .sao file gives three records that
        // carry scalings but no ionogram, and the selection goes back to the first.
        frame.open(new String[]{new File(data, "X.sao").getPath()});   // files: the scalings only
        assertEquals(3, frame.SL.totalRecords());
        assertTrue(!frame.SL.isIonogram(0) && frame.SL.isAnyScaling(0));
        assertEquals(0, frame.recordList.getSelectedIndex());
        onEdt(new Runnable(){ public void run(){ frame.console.setVisible(true); } });
        assertTrue(frame.console.isVisible());
    }

    @Test
    void aMissingFileIsReportedAndTheWindowStillOpens() throws Exception {
        start(new File(dir, "nosuchfile.sao").getPath());
        assertEquals(0, frame.SL.totalRecords());
        // An empty task returns only after the events queued before it have run, so a report
        // queued during start is on screen by then.
        onEdt(new Runnable(){ public void run(){} });                // after the report is shown
        boolean reported = false;
        Window[] w = Window.getWindows();
        for (int i=0; i<w.length; i++)
            reported |= w[i] instanceof MessageWindow && w[i].isVisible();
        assertTrue(reported);
    }

    @Test
    void playStopReturnsToTheStartAndPauseKeepsTheRecord() throws Exception {
        start();
        final IonogramFrame f = frame.ionogramFrame;
        f.playOneFrameTime = 10;
        onEdt(new Runnable(){ public void run(){ f.play(); } });
        // The thread is kept here because playThread is cleared when playback ends, as asserted
        // below.
        PlayThread t = f.playThread;
        assertFalse(f.tbEdit.isSelected());
        // join returns after at most 10 s even if the thread still runs; the assertions that
        // follow then fail.
        t.join(10000);
        assertEquals(0, frame.SL.currentRecord);                    // ran to the end, then back
        assertNull(f.playThread);
        assertTrue(f.tbEdit.isSelected() && f.btnCharacteristics.isEnabled() && !f.btnStop.isEnabled());
        f.playOneFrameTime = 300;
        onEdt(new Runnable(){ public void run(){ f.play(); } });
        t = f.playThread;
        // With a frame time of 300, the 450 ms sleep is expected to leave playback past the first
        // record when the second play() pauses it.
        Thread.sleep(450);
        onEdt(new Runnable(){ public void run(){ f.play(); } });   // pause
        t.join(10000);
        assertTrue(frame.SL.currentRecord > 0, "pause keeps the record shown");
        // The label counts from 1, currentRecord from 0.
        assertEquals("record " + (frame.SL.currentRecord + 1) + " of 3", f.lblRecord.getText());
        assertEquals(frame.SL.currentRecord, frame.recordList.getSelectedIndex());
    }

    @Test
    void seriesPrintsOneCellARecord() throws Exception {
        start();
        onEdt(new Runnable(){ public void run(){ frame.showSeries(); } });
        final File out = new File(dir, "p1.png");
        onEdt(new Runnable(){ public void run(){
            // Runnable.run cannot throw checked exceptions, so they are wrapped; invokeAndWait
            // then passes the failure on to the test.
            try{
                frame.seriesFrame.printToFile(out);
            } catch (Exception e){
                throw new RuntimeException(e);
            }
        }});
        BufferedImage a = ImageIO.read(out);
        // cells 0..2 of the first row hold the three records, cell 3 stays empty
        int cell = (1100*7/8 - 5)/4;
        for (int c=0; c<4; c++){
            int dark = 0;
            // For cell 0 this scans x from 40 to 228 and y from 60 to 249. A pixel counts as dark
            // when its lowest byte, the blue channel of the ARGB value, is below 100.
            for (int x=c*cell + 40; x<(c + 1)*cell - 10; x++)
                for (int y=60; y<250; y++)
                    if ((a.getRGB(x, y) & 0xff) < 100)
                        dark++;
            assertEquals(c < 3, dark > 100, "cell " + c + ": " + dark);
        }
        final java.awt.Dimension page = new java.awt.Dimension(1100, 850);
        onEdt(new Runnable(){ public void run(){
            frame.seriesFrame.paintForPrint(new BufferedImage(1100, 850, BufferedImage.TYPE_INT_RGB).getGraphics(), page);
        }});
        assertEquals(new java.awt.Dimension(1100, 850), page, "a printout leaves the page size for the next one");
    }

    @Test
    void editedCharacteristicsAreWrittenToSaoAndSaoXml() throws Exception {
        start();
        final double[] v = new double[49];
        // Copies the values SC.get(0) through SC.get(48) of the shown record, then changes only
        // the first.
        for (int i=0; i<v.length; i++)
            v[i] = frame.SL.SC.get(i);
        v[0] = 6.25;
        onEdt(new Runnable(){ public void run(){ frame.ionogramFrame.setCharacteristics(v); } });
        assertTrue(frame.SL.isEdited(0));
        assertEquals(6.25, frame.SL.SC.get(0), 1e-9);
        // Moving to the last record first lets the loop check that saving keeps record 2 shown.
        onEdt(new Runnable(){ public void run(){ frame.ionogramFrame.move(3); } });
        String[] names = {new File(dir, "out.sao").getPath(), new File(dir, "out_sao.xml").getPath()};
        for (int k=0; k<2; k++){
            frame.saveScalings(names[k], k == 0 ? 43 : 50);
            assertEquals(2, frame.SL.currentRecord);                // the shown record stays shown
            assertEquals(2, frame.recordList.getSelectedIndex());
            // A separate SourcesList reads each written file back: record 0 must carry the edit
            // 6.25 and record 1 its unedited 7.5.
            SourcesList back = new SourcesList("T");
            back.readFile(names[k], null, false);
            assertEquals(3, back.totalRecords());
            back.readRecord(0, SourcesList.READ_ALL);
            assertEquals(6.25, back.SC.get(0), 1e-6);
            back.readRecord(1, SourcesList.READ_ALL);
            assertEquals(7.5, back.SC.get(0), 1e-6);
        }
    }

    @Test
    void spidrRecordsAreListedAndLoaded() throws Exception {
        start();
        // X.rsf is removed before the service reads the directory, so it is not among the
        // service's sources; the frame has already loaded its records.
        new File(data, "X.rsf").delete();
        SPIDRService service = new SPIDRService(data.getPath(), 0);
        try{
            SPIDRConnect.setUrl("http://localhost:" + service.getPort() + "/spidr");
            onEdt(new Runnable(){ public void run(){                  // as File > Open from SPIDR does
                try{
                    // The range starts after TIMES[0], so two records are expected, the first at
                    // TIMES[1]; the station code is given in lower case.
                    frame.readFromSPIDR("tst01", new TimeScale("2024.01.02 03:10:00"), new TimeScale("2024.01.02 04:00:00"));
                } catch (Exception e){
                    throw new RuntimeException(e);
                }
            }});
            assertEquals(2, frame.SL.totalRecords());
            assertEquals("2024.01.02 03:19:05", frame.SL.getTimeString(0));
            frame.SL.readRecord(1, SourcesList.READ_ALL);
            assertEquals(7.5, frame.SL.SC.get(0), 1e-6);
            assertEquals("2024.01.02 03:34:05", frame.SL.SC.DP.ts.toFormatUT("yyyy.MM.dd HH:mm:ss"));
        } finally {
            service.stop();
        }
    }

    @Test
    void databaseRecordsAreOpenedAndAnEditedScalingSaved() throws Exception {
        start();
        DIDBTestDB testDB = new DIDBTestDB("src/main/resources/didb.sql");
        try{
            // Seeds the database before the frame connects: a Scaler row for the TESTER login,
            // then the ionogram and the scaling of records 0 and 1 as the frame read them,
            // committed before disconnecting.
            DIDBConnect db = new DIDBConnect(DIDBTestDB.TESTER, DIDBTestDB.TESTER_PASSWORD, DIDBConnect.ROLE_SCALER, DIDBConnect.JAYBIRD_DRIVER, testDB.url);
            Scaler tester = new Scaler();
            tester.logName = "TESTER";
            tester.fName = "Test";
            tester.lName = "User";
            tester.rank = 2.0;
            tester.setNature(Scaler.NATURE_HUMAN);
            DIDBConnect.insertScaler(db.createStatement(), tester);
            for (int i=0; i<2; i++){
                frame.SL.readRecord(i, SourcesList.READ_ALL);
                db.saveIonogram(db.createStatement(), frame.SL, i, dir.getPath());
                db.saveScaling(db.createStatement(), frame.SL, i, dir.getPath());
            }
            db.commit();
            db.disconnect();

            frame.connectDIDB(testDB.url, DIDBTestDB.TESTER, DIDBTestDB.TESTER_PASSWORD, DIDBConnect.ROLE_SCALER);
            frame.readFromDIDB("tst01", new TimeScale("2024.01.02 00:00:00"), new TimeScale("2024.01.02 23:00:00"));
            assertEquals(2, frame.SL.totalRecords());
            assertTrue(frame.SL.II.good && frame.SL.isIonogramFromDb(0));
            final double[] v = new double[49];
            for (int i=0; i<v.length; i++)
                v[i] = frame.SL.SC.get(i);
            v[0] = 6.75;
            onEdt(new Runnable(){ public void run(){ frame.ionogramFrame.setCharacteristics(v); } });
            frame.saveScalingIntoDIDB();
            // A second read, with the station code in upper case, must return the saved 6.75 for
            // record 0, while record 1 keeps 7.5.
            frame.readFromDIDB("TST01", new TimeScale("2024.01.02 00:00:00"), new TimeScale("2024.01.02 23:00:00"));
            assertEquals(6.75, frame.SL.SC.get(0), 1e-6);
            frame.SL.readRecord(1, SourcesList.READ_ALL, -1, false);
            assertEquals(7.5, frame.SL.SC.get(0), 1e-6);
            ResultSet rs = frame.db.createStatement().executeQuery("SELECT APP_VERSION FROM USERREG WHERE APP_NAME = 'PeltaTo'");
            assertTrue(rs.next());                                  // registered at connection
            assertEquals(SAOXConstants.APPLICATION_VERSION, rs.getString(1));
        } finally {
            // frame.db is null when the test fails before the frame connects.
            if (frame.db != null)
                frame.db.close();
            testDB.drop();
        }
    }
}
