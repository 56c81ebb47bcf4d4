/*
 * Runs RefreshFromFiles as a thread against a SounderFixture whose sensorsReads counter rises with
 * each reread of sensors.txt. The first test expects exactly one reread for each write of the file
 * and none when it is deleted. The second expects passes to go on after one throws, in a thread
 * that still ends on interrupt.
 */
package IxreDor.Control;

import static org.junit.jupiter.api.Assertions.*;

import BRIRIRIX.SounderFixture;

import java.io.File;

import org.junit.jupiter.api.Test;

/** The sensors description is reread once per change of its file. */
class RefreshFromFilesTest {
  SounderFixture.CP cp;
  /**
   * volatile because the refresh thread writes it and the test thread polls it.
   */
  volatile int passes;

  private int readsAfter(int reads) throws Exception {
    // Polls 40 times at 50 ms for the count to leave reads, then waits 200 ms more so that a
    // duplicate reread would show.
    for (int i = 0; i < 40 && cp.sensorsReads == reads; i++) Thread.sleep(50);
    Thread.sleep(200);   // and no second reread of the same change
    return cp.sensorsReads;
  }

  @Test
  void sensorsDescriptionIsRereadWhenItsFileChanges() throws Exception {
    cp = SounderFixture.init();
    File sensors = new File(SounderFixture.path("sensors.txt"));
    assertEquals("thermometer", cp.sensor("T1"));
    RefreshFromFiles refresh = new RefreshFromFiles(50);
    refresh.start();
    try {
      Thread.sleep(200);
      int reads = cp.sensorsReads;
      SounderFixture.write(sensors, "T1=thermometer\nT2=barometer\n");
      assertEquals(reads + 1, readsAfter(reads));
      assertEquals("barometer", cp.sensor("T2"));
      sensors.delete();
      assertEquals(reads + 1, readsAfter(reads + 1));
      SounderFixture.write(sensors, "T1=hygrometer\n");
      assertEquals(reads + 2, readsAfter(reads + 1));
      assertEquals("hygrometer", cp.sensor("T1"));
      // T2 is gone after the reread, so the new description replaces the old one instead of adding
      // to it.
      assertNull(cp.sensor("T2"));
    }
    finally {
      refresh.interrupt();
      refresh.join(1000);
    }
    assertFalse(refresh.isAlive());
  }

  @Test
  void aPassThatThrowsGoesOnInTheSameInterruptibleThread() throws Exception {
    cp = SounderFixture.init();
    RefreshFromFiles refresh = new RefreshFromFiles(20) {
      protected void doSpecific() {
        if (passes++ == 0) throw new IllegalStateException("first pass fails");
      }
    };
    refresh.start();
    for (int i = 0; i < 40 && passes < 3; i++) Thread.sleep(50);
    refresh.interrupt();
    refresh.join(1000);
    assertTrue(passes >= 3);
    assertFalse(refresh.isAlive());
  }
}
