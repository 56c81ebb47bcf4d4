package BRIRIRIX;

import DESC.DescStandIn;

import IxreDor.Const;
import IxreDor.Data.SST.SchedFixture;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Start-up as the host does it (constants, forge, control parameters from an ini) with the DESC
 * stand-in on a free port of this machine; the station is SchedFixture's (TST00, 42.6 N, 288.5 E).
 */
public class SounderFixture {
  public static File dir;
  public static DescStandIn desc;
  private static CP cp;

  public static class CP extends BRIRIRIX_ControlPar {
    public int sensorsReads;

    CP(String ini) {
      super(new String[] {"-i:" + ini}, MODE_ONLINE);
      station = new SchedFixture.Station();
    }

    public synchronized void readSensorsDesc() {
      super.readSensorsDesc();
      sensorsReads++;
    }

    public synchronized String sensor(String key) {
      return sensorsDesc.getProperty(key);
    }
  }

  /** The fixture's control parameters, connected to the stand-in (made anew if another test replaced them). */
  public static synchronized CP init() throws Exception {
    if (cp != null && Const.getCP() == cp) return cp;
    SchedFixture.init();
    if (dir == null) {
      dir = Files.createTempDirectory("sounder").toFile();
      desc = new DescStandIn(0);
      desc.start();
      new File(dir, "pics/tn").mkdirs();
      write(new File(dir, "sensors.txt"), "T1=thermometer\n");
      write(new File(dir, "test.ini"), "DescHost=localhost\nDescPort=" + desc.getPort() + "\nActiveProgschedFile=" + path("active.psd")
          + "\nSensorsDescFile=" + path("sensors.txt") + "\nCreateIonPicWithoutScaling=true\nIonSecurePicDir=" + path("pics") + "\n");
    }
    cp = new CP(path("test.ini"));
    cp.getCommControl().connect();
    return cp;
  }

  public static String path(String name) {
    return new File(dir, name).getPath();
  }

  /** Writes the file at once (through a renamed temporary file), as a finished upload appears. */
  public static void write(File file, String text) throws Exception {
    File tmp = new File(file.getPath() + ".tmp");
    FileWriter w = new FileWriter(tmp);
    w.write(text);
    w.close();
    Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
  }

  /** Waits (at most 5 s) until the stand-in holds n messages; returns the type of the last. */
  public static int lastMessage(int n) throws Exception {
    for (int i = 0; i < 100 && desc.getReceived().size() < n; i++) Thread.sleep(50);
    return desc.getReceived().size() < n ? -1 : desc.getReceived().get(n - 1).type;
  }
}
