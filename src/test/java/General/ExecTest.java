/*
 * Starts real commands of this machine through Exec and checks the code each run returns, for a
 * normal exit, a program's own failure status, an overlong run, an unstartable program and a child
 * with heavy output.
 */
package General;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;

/** Running external programs with a time limit (real commands of this machine). */
class ExecTest {

  @Test
  void exitCodesTimeLimitAndMissingProgram() {
    assertEquals(0, new Exec("true", 5000).run());
    // The arguments go to sh with the current directory as working directory, and the shell's own
    // exit status 3 is passed through unchanged.
    int code = new Exec("sh", 5000).run(new String[] {"-c", "exit 3"}, new File("."));
    assertEquals(3, code);
    assertTrue(Exec.isExternalError(code));
    long start = System.currentTimeMillis();
    // sleep 10 outlasts the 1000 limit, so Exec has to give up waiting and return the hung code
    // well before the child would end.
    assertEquals(Exec.PROGRAM_HUNG_ERROR, new Exec("sleep", 1000).run("10"));
    assertTrue(System.currentTimeMillis() - start < 5000);
    int missing = new Exec("/no/such/program", 1000).run();
    assertEquals(Exec.IO_ERROR, missing);
    assertFalse(Exec.isExternalError(missing));
  }

  @Test
  void talkativeChildIsNotTakenForHung() {
    // About four million bytes across stdout and stderr exceed a pipe buffer, so exit 0 within the
    // limit shows both streams are read while the child runs.
    assertEquals(0, new Exec("sh", 10000).run(new String[] {"-c", "head -c 2000000 /dev/zero; head -c 2000000 /dev/zero >&2"}, new File(".")));
  }
}
