/*
 * Drops request files into a temporary channel directory, runs FileChannelInterpreter_DPS over
 * them, and checks what reached the fixture's desc receiver, the control parameters and the
 * processor. drop writes a file atomically, interprets only that name, and returns the File so a
 * test can tell whether it was consumed (deleted) or left for later. Message checks first count
 * what the receiver already holds and then wait for the next index, so traffic from earlier tests
 * does not matter. Command, autofreq, PROGSCHED, campaign and deadlock requests are covered, each
 * with malformed variants.
 */
package BRIRIRIX;

import static org.junit.jupiter.api.Assertions.*;

import BRIRIRIX.Data.AutodriftMessage;

import IxreDor.Comm.Payload;
import IxreDor.Control.ProgSchedManager;
import IxreDor.Data.AllSSTs;
import IxreDor.Data.ProgSched;
import IxreDor.Data.SST.Campaigns;
import IxreDor.Data.SST.SchedFixture;
import IxreDor.Data.SST.SchedulingRule;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Request files dropped into the file-channel directory, handed on as the host does it. */
class FileChannelInterpreter_DPSTest {
  /**
   * A fresh directory per test serves as the file channel.
   */
  @TempDir
  File ch;
  SounderFixture.CP cp;

  @BeforeEach
  void setUp() throws Exception {
    cp = SounderFixture.init();
    // init can return control parameters an earlier test used and may have left disconnected, so
    // the connection is restored first.
    if (!cp.getCommControl().isConnected()) assertTrue(cp.getCommControl().connect());
  }

  private File drop(String name, String text) throws Exception {
    File f = new File(ch, name);
    SounderFixture.write(f, text);
    // A new interpreter instance handles each drop and is given only this file's name.
    new FileChannelInterpreter_DPS().interpret(ch.getPath(), new String[] {name});
    return f;
  }

  private void waitForQueue() throws Exception {
    // Polls every 50 ms, at most 100 times (5 s), until the processor no longer has a command
    // queue.
    for (int i = 0; i < 100 && cp.proc.commandQueueExists(); i++) Thread.sleep(50);
  }

  @Test
  void eachCommandReachesTheDescAndTheFileIsDeleted() throws Exception {
    // Commands match with case ignored, and angle brackets and surrounding spaces are allowed; the
    // parallel arrays show that the soft stop yields a DIAGNOSTIC message.
    String[] commands = {"REBOOT DESC", "<go to auto>", " < SOFT STOP > ", "Stop Desc", "<GO TO DIAG>"};
    int[] types = {Payload.BOOT_EMBEDDED_SOFTWARE, Payload.AUTO, Payload.DIAGNOSTIC, Payload.STOP, Payload.DIAGNOSTIC};
    String[] states = {"BOOTED", "AUTO", "DIAGNOSTIC", "STOPPED", "DIAGNOSTIC"};
    for (int i = 0; i < commands.length; i++) {
      // Counting first makes lastMessage(n + 1) wait for exactly the message this drop causes.
      int n = SounderFixture.desc.getReceived().size();
      assertFalse(drop("command.rem", commands[i] + "\r\n").exists(), commands[i]);
      assertEquals(types[i], SounderFixture.lastMessage(n + 1), commands[i]);
      assertEquals(states[i], SounderFixture.desc.getDescState());
      // auto switches the unattended mode on, the soft stop ends it
      assertEquals(i == 1, cp.getUnattendedModeEnabled(), commands[i]);
    }
  }

  @Test
  void unknownCommandIsDroppedAndWithoutConnectionTheFileWaits() throws Exception {
    int n = SounderFixture.desc.getReceived().size();
    // An unknown command and an empty line are both consumed without a message, and the
    // capitalised name is matched as well.
    assertFalse(drop("COMMAND.REM", "HELLO\n").exists());
    assertFalse(drop("command.rem", "\n").exists());
    cp.getCommControl().disconnect();
    // Without a connection nothing is sent and the file is left in place, so a later pass can
    // deliver it.
    assertTrue(drop("command.rem", "GO TO DIAG\n").exists());
    assertTrue(cp.getCommControl().connect());
    // After reconnecting, a second pass sends the waiting file exactly once: n + 1 messages in
    // total, since the earlier drops added none.
    new FileChannelInterpreter_DPS().interpret(ch.getPath(), new String[] {"command.rem"});
    assertFalse(new File(ch, "command.rem").exists());
    assertEquals(Payload.DIAGNOSTIC, SounderFixture.lastMessage(n + 1));
    assertEquals(n + 1, SounderFixture.desc.getReceived().size());
  }

  @Test
  void autofreqSetsAndSendsTheAutodriftMessageABadOneKeepsIt() throws Exception {
    int n = SounderFixture.desc.getReceived().size();
    // The lines in order: time in seconds, F frequency in kHz, F height in km, E frequency in kHz,
    // E height in km.
    assertFalse(drop("autofreq.rem", "3600\n5000\n250\n3000\n110\n").exists());
    AutodriftMessage m = cp.getAutodriftMessage();
    assertEquals(3600, m.longValue("TIME_S"));
    assertEquals(5000, m.longValue("F_FREQ_KHZ"));
    assertEquals(250, m.longValue("F_HEIGHT_KM"));
    assertEquals(3000, m.longValue("E_FREQ_KHZ"));
    assertEquals(110, m.longValue("E_HEIGHT_KM"));
    assertEquals(Payload.AUTODRIFT_MSG, SounderFixture.lastMessage(n + 1));
    // The message sent carries the same bytes as the now active autodrift message.
    assertArrayEquals(m.getBytes(), SounderFixture.desc.getReceived().get(n).data);

    // A blank third line lets the later values take defaults (F height 200, E frequency 0, E
    // height 100), and 4500.4 is cut to 4500; ending right after the frequency line, as one bad
    // case below does, is refused.
    drop("autofreq.rem", "120\n4500.4\n \n");
    m = cp.getAutodriftMessage();
    assertEquals(4500, m.longValue("F_FREQ_KHZ"));
    assertEquals(200, m.longValue("F_HEIGHT_KM"));
    assertEquals(0, m.longValue("E_FREQ_KHZ"));
    assertEquals(100, m.longValue("E_HEIGHT_KM"));

    // not a number, a negative value, a missing line, a frequency beyond the sounder's range:
    // the active message stays as it was
    String[] bad = {"x\n", "60\n-5000\n\n", "60\n5000\n", "60\n50000\n\n"};
    // A byte snapshot taken before the bad drops shows the active message's content is left
    // untouched.
    byte[] active = m.getBytes();
    for (String text : bad) {
      assertFalse(drop("autofreq.rem", text).exists(), text);
      // assertSame proves the same object stays active rather than a replacement with equal
      // values.
      assertSame(m, cp.getAutodriftMessage(), text);
      assertArrayEquals(active, m.getBytes(), text);
    }
  }

  @Test
  void progschedFileBecomesTheSystemProgsched() throws Exception {
    // A PROGSCHED with one Default rule for schedule 2, written in the format the channel reads.
    ProgSched ps = SchedFixture.progsched();
    ps.getSchedulingRules().putSchedulingRules(new SchedulingRule[] {SchedFixture.rule("Default", 2)});
    ProgSchedManager.write(ps, new File(ch, "progschd.rem").getPath());
    int n = SounderFixture.desc.getReceived().size();
    new FileChannelInterpreter_DPS().interpret(ch.getPath(), new String[] {"progschd.rem"});
    assertFalse(new File(ch, "progschd.rem").exists());
    // The new PROGSCHED is applied through the processor's command queue, so the checks wait for
    // it to drain.
    waitForQueue();
    assertEquals(ps, cp.proc.getActiveProgsched());
    // Two messages follow: the PROGSCHED at index n, then the SST table at n + 1.
    assertEquals(Payload.SST_TABLE, SounderFixture.lastMessage(n + 2));
    assertEquals(Payload.PROGSCHED, SounderFixture.desc.getReceived().get(n).type);
    AllSSTs ssts = new AllSSTs();   // the next 24 hours: the default rule's schedule
    // extract returns null here, and the table's first SST carries schedule 2 from the default
    // rule.
    assertNull(ssts.extract(SounderFixture.desc.getReceived().get(n + 1).data, 0, 0));
    assertEquals(2, ssts.getSST(0).getScheduleNumber());
    // The active PROGSCHED file is rewritten too; element 2 of readWithErrorInfo's result equals
    // ps.
    assertEquals(ps, ProgSchedManager.readWithErrorInfo(cp.getActiveProgschedFile(), false)[2]);

    // still arriving (shorter than its length says): kept; damaged: reported and deleted
    byte[] whole = java.nio.file.Files.readAllBytes(new File(cp.getActiveProgschedFile()).toPath());
    FileOutputStream out = new FileOutputStream(new File(ch, "dcd.rem"));
    // Half of a valid file is shorter than the length it states, so it is treated as still
    // arriving and kept.
    out.write(whole, 0, whole.length / 2);
    out.close();
    new FileChannelInterpreter_DPS().interpret(ch.getPath(), new String[] {"dcd.rem"});
    assertTrue(new File(ch, "dcd.rem").exists());
    assertFalse(drop("dcd.rem", "garbage, not a PROGSCHED").exists());
    assertEquals(ps, cp.proc.getActiveProgsched());
  }

  @Test
  void campaignRequestAddsItsFutureCampaigns() throws Exception {
    // A new system PROGSCHED, so campaigns added by other tests are not counted.
    cp.proc.setSystemProgsched(0, SchedFixture.progsched(), false);
    // as DalveMex writes it, plus an obsolete line that is skipped
    assertFalse(drop("TST00_2099001000000.RCR",
        "v01\r\n2099.01.01 00:00:00, 2099.01.01 06:00:00, 3\r\n2001.01.01 00:00:00,2001.01.02 00:00:00,2\r\n").exists());
    Campaigns c = cp.proc.getActiveProgsched().getCampaigns();
    assertEquals(1, c.getNumberOfCampaigns());
    assertEquals(3, c.getCampaign(0).getScheduleNumber());
    // The end time is kept to the millisecond.
    assertEquals(new General.TimeScale("2099.01.01 06:00:00").getTimeInMilliSeconds(), c.getCampaign(0).getEndTime_ms());

    // a bad line (end before start, no schedule number, unknown version, no such day) adds nothing
    String[] bad = {"v2\n2099.02.01 00:00:00,2099.01.01 00:00:00,1\n2099.03.01 00:00:00,2099.03.02 00:00:00,1\n",
        "v1\n2099.03.01 00:00:00,2099.03.02 00:00:00,1\n2099.02.30 00:00:00,2099.03.01 00:00:00,1\n",
        "v1\n2099.03.01 00:00:00,2099.03.02 00:00:00,1\n2099.04.01 00:00:00,2099.04.02 00:00:00,x\n",
        "v3\n2099.03.01 00:00:00,2099.03.02 00:00:00,1\n"};
    // The first three files pair a valid line with a bad one, the last has only a valid line under
    // an unknown version; none adds anything, and each file is still deleted.
    for (String text : bad) {
      assertFalse(drop("x.rcr", text).exists(), text);
      assertEquals(1, cp.proc.getActiveProgsched().getCampaigns().getNumberOfCampaigns(), text);
    }
    // a campaign for a schedule the active PROGSCHED lacks is refused
    drop("y.rcr", "v1\n2099.05.01 00:00:00,2099.05.02 00:00:00,9\n");
    // Schedule 9 is not in the active PROGSCHED.
    assertEquals(1, cp.proc.getActiveProgsched().getCampaigns().getNumberOfCampaigns());
  }

  @Test
  void deadlockRequestWritesTheReport() throws Exception {
    // The old report is longer than the new one, so the check also proves the file is replaced
    // whole, with no leftover tail.
    SounderFixture.write(new File(ch, "deadlock.rep"), "old report that is longer than the new one ......................\n");
    // An empty request file is enough to produce the report.
    assertFalse(drop("deadlock.rem", "").exists());
    String rep = new String(java.nio.file.Files.readAllBytes(new File(ch, "deadlock.rep").toPath()));
    assertEquals("No monitor deadlocked threads were detected", rep);
  }
}
