/*
 * Checks that IonogramWriter_DPS, fed a synthetic sounding one frequency group at a time, writes a
 * file that SourcesList reads back with the expected frequency count, time and echo values. The
 * helper write opens a FileRW on a temporary file, calls initialize with the first group, add for
 * each group in a chosen order, then finalizeData. It leaves writer and file in fields so each
 * test can check completeness and length afterwards, and read checks the first two bytes before
 * opening the single record. The tests cover both file forms, gaps, truncated soundings, fine-step
 * groups, a rejected preface and how the global processing parameters decide antenna combination.
 */
package BRIRIRIX.Data.ScData;

import static org.junit.jupiter.api.Assertions.*;

import BRIRIRIX.Control.CommonGlobalProcessingParameters;
import BRIRIRIX.SounderExample;
import BRIRIRIX.SounderFixture;

import CyvaVo.SourcesList;

import General.FileRW;
import General.TimeScale;

import IxreDor.Data.ScData.Group.GroupHeader;
import IxreDor.Data.ScData.IonogramFreqData;
import IxreDor.Data.ScData.Preface.UniPreface;

import java.io.File;
import java.io.FileInputStream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A synthetic sounding handed to the writer group by group, as the measurement saver does it. */
class IonogramWriter_DPSTest {
  /**
   * JUnit gives each test method a fresh directory, so files of the same name in different tests
   * never clash.
   */
  @TempDir
  File dir;
  SounderFixture.CP cp;
  /**
   * Set by write and kept so assertions can run after it returns.
   */
  IonogramWriter_DPS writer;
  File file;

  @BeforeEach
  void setUp() throws Exception {
    // Kept for cp.util, which gives the standard name the pictures are saved under.
    cp = SounderFixture.init();
  }

  /**
   * order holds indices into groups, and finalizeData's result is returned; initialize always
   * takes groups[0], even when order leaves it out, which the fine-step case in
   * badPrefaceOrNoLegacyGroupWritesNothing relies on.
   */
  private boolean write(IonogramFreqData[] groups, int[] order, String name) throws Exception {
    file = new File(dir, name);
    writer = new IonogramWriter_DPS();
    FileRW out = new FileRW(file.getPath(), "rw");
    // Every add depends on a successful initialize; the bad-preface test shows add and
    // finalizeData both return false after a refused one.
    assertTrue(writer.initialize(groups[0], out));
    for (int i = 0; i < order.length; i++) assertTrue(writer.add(groups[order[i]]));
    boolean ok = writer.finalizeData();
    out.close();
    return ok;
  }

  /**
   * Identity order, so n = 3 gives {0, 1, 2}; an n below the group count cuts the sounding short.
   */
  private static int[] upTo(int n) {
    int[] order = new int[n];
    for (int i = 0; i < n; i++) order[i] = i;
    return order;
  }

  /**
   * The first byte must match the format signature (0x07 for the RSF files here, 0x03 for SBF) and
   * the second must be '<'; the file must then hold exactly one record, which is fully read before
   * being returned.
   */
  private SourcesList read(int signature) throws Exception {
    FileInputStream in = new FileInputStream(file);
    assertEquals(signature, in.read());
    assertEquals('<', in.read());
    in.close();
    SourcesList sl = new SourcesList("T");
    sl.readFile(file.getPath(), null, false);
    assertEquals(1, sl.totalRecords());
    sl.readRecord(0, SourcesList.READ_ALL);
    return sl;
  }

  @Test
  void soundingBecomesAnRsfFileAndAPictureWithThumbnail() throws Exception {
    TimeScale t = new TimeScale("2024.03.04 05:06:07");
    // All ten groups arrive in order, so the writer reports completion and its measurement length
    // equals the file's length.
    assertTrue(write(SounderExample.sounding(t, 10, 2), upTo(10), "a.RSF"));
    assertTrue(writer.isCompleted());
    assertEquals(file.length(), writer.getLengthOfmeasurement());
    SourcesList sl = read(0x07);
    assertEquals(10, sl.SC.DP.total_freqs());
    // The time given to the sounding comes back unchanged as the record's time string.
    assertEquals("2024.03.04 05:06:07", sl.getTimeString(0));
    // F echo at 1.0 MHz: 4 antennas in phase, 60 dB each; Doppler +2
    assertEquals(60, sl.II.getAmplitude_dB(0, 0, 68));
    assertEquals(2, sl.II.getDoppler(0, 0, 68));
    sl.Close();

    // For the fixture station and 2024.03.04 05:06:07 the name is TST00, then year 2024, day of
    // year 064 (31 + 29 + 4 in a leap year) and 050607.
    String std = cp.util.standardIndividualDataFileName(t, null);
    assertEquals("TST00_2024064050607", std);
    assertTrue(new File(SounderFixture.path("pics"), std + "_io.png").isFile());
    File tn = new File(SounderFixture.path("pics/tn"), std + "_io_tn.png");
    // The thumbnail goes under pics/tn and is scaled to 150 pixels wide.
    assertEquals(150, ImageIO.read(tn).getWidth());
  }

  @Test
  void soundingBecomesAnSbfFile() throws Exception {
    // A hundred groups stamped with the current time; the leading byte 0x03 marks the SBF form.
    assertTrue(write(SounderExample.sounding(new TimeScale(), 100, 3), upTo(100), "a.SBF"));
    SourcesList sl = read(0x03);
    assertEquals(100, sl.SC.DP.total_freqs());
    // no echo at the first height (80 km) where there is no E (from 3 MHz) or F trace (from 8 MHz)
    for (int f = 0; f < 100; f++) assertTrue(sl.II.getAmplitude_dB(0, f, 0) < 30, "echo at 80 km, group " + f);
  }

  @Test
  void gapsTruncationAndFineStepsDecideCompletenessAndLength() throws Exception {
    // Group 2 never arrives: the file still reports all 10 frequencies, but the sounding is not
    // completed.
    assertTrue(write(SounderExample.sounding(new TimeScale(), 10, 2), new int[] {0, 1, 3, 4, 5, 6, 7, 8, 9}, "gap.RSF"));
    assertFalse(writer.isCompleted());
    assertEquals(10, read(0x07).SC.DP.total_freqs());

    // Only groups 0 to 6 arrive, so 7 frequencies are written and completion is again false.
    assertTrue(write(SounderExample.sounding(new TimeScale(), 10, 2), upTo(7), "cut.RSF"));
    assertFalse(writer.isCompleted());
    assertEquals(7, read(0x07).SC.DP.total_freqs());

    // the last 3 groups are fine steps: not in the file, yet needed for completeness
    IonogramFreqData[] groups = SounderExample.sounding(new TimeScale(), 10, 2);
    groups[0].getPreface().getUniPreface().setNumberOfFineSteps(3);
    assertTrue(write(groups, upTo(10), "fine.RSF"));
    assertTrue(writer.isCompleted());
    // 7 = 10 groups minus 3 fine steps.
    assertEquals(7, read(0x07).SC.DP.total_freqs());
  }

  @Test
  void badPrefaceOrNoLegacyGroupWritesNothing() throws Exception {
    IonogramFreqData[] groups = SounderExample.sounding(new TimeScale(), 10, 2);
    // Zero heights makes initialize refuse the preface, and after that nothing can be added or
    // finalized.
    groups[0].getPreface().getUniPreface().setNumberOfHeights(0);
    writer = new IonogramWriter_DPS();
    FileRW out = new FileRW(new File(dir, "bad.RSF").getPath(), "rw");
    assertFalse(writer.initialize(groups[0], out));
    assertFalse(writer.add(groups[0]));
    assertFalse(writer.finalizeData());
    out.close();
    // only fine-step groups arrived
    groups = SounderExample.sounding(new TimeScale(), 10, 2);
    groups[0].getPreface().getUniPreface().setNumberOfFineSteps(3);
    // With 3 of 10 groups as fine steps, groups 7 to 9 are all fine steps, so no group that
    // belongs in the file arrives: finalizeData fails and the file stays empty.
    assertFalse(write(groups, new int[] {7, 8, 9}, "none.RSF"));
    assertEquals(0, file.length());
  }

  @Test
  void antennasAreCombinedAsTheGlobalParametersSay() throws Exception {
    IonogramFreqData[] groups = SounderExample.sounding(new TimeScale(), 10, 2);
    UniPreface p = groups[0].getPreface().getUniPreface();
    // A replacement first group with 4 antennas and 128 heights: bin 40 holds in-phase 50 dB
    // echoes 30 degrees off zenith at azimuth 90, and bin 41 holds 50 dB echoes whose phases
    // alternate 0 and 180 between antennas.
    int[][] amp = new int[4][128];
    double[][] phase = new double[4][128];
    double[] zenith = new double[128], azimuth = new double[128];
    for (int a = 0; a < 4; a++) {
      java.util.Arrays.fill(amp[a], 10);   // the noise (most probable amplitude) to clear
      amp[a][40] = amp[a][41] = 50;
      phase[a][41] = a % 2 == 0 ? 0 : 180;   // cancel when summed coherently
    }
    zenith[40] = 30;
    azimuth[40] = 90;
    groups[0] = new IonogramFreqData(p, groups[0].getProgram(), new GroupHeader(0), amp, phase, new int[128], zenith, azimuth);
    for (int simple = 0; simple < 2; simple++) {
      // Pass 0 uses a 45 degree threshold with the flag false, pass 1 uses 15 degrees with the
      // flag true; p is the preface of groups[0], so initialize hands the new parameters to the
      // writer.
      p.setGlobalProcessingParameters(new CommonGlobalProcessingParameters(simple == 0 ? 45 : 15, simple == 1));
      assertTrue(write(groups, upTo(10), "ant" + simple + ".RSF"));
      SourcesList sl = read(0x07);
      assertEquals(50, sl.II.getAmplitude_dB(0, 0, 40));
      // 30 deg off zenith is vertical below a 45 deg threshold, else azimuth sector E (code 3)
      assertEquals(simple == 0 ? 0 : 3, sl.II.getDirection(0, 0, 40));
      // Bin 41: in the pass with the flag true the 50 dB amplitude is kept, while otherwise the
      // opposite phases of antenna pairs cancel to 0.
      assertEquals(simple == 0 ? 0 : 50, sl.II.getAmplitude_dB(0, 0, 41));
      sl.Close();
    }
  }
}
