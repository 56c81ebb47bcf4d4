/*
 * Checks how ExecStringParam splits arguments into -key:value pairs and other parameters, and
 * validates them against key lists. As the tests use them, type 1 needs a value, type 2 takes an
 * optional one and type 0 takes none. An unknown key, a missing or surplus value, or a repeated
 * key each yield an error text, while null means the arguments are accepted.
 */
package General;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The key rules of the AlleTor (-sd:dir -e:ext files...) and PeltaTo (-ud[:dir] -h) command lines. */
class ExecStringParamTest {
  private static final String[] ALLETOR_KEYS = {"sd", "e"};
  private static final int[] ALLETOR_TYPES = {1, 1};
  private static final String[] PELTATO_KEYS = {"ud", "sd", "h", "ee"};
  /**
   * ud and ee may appear bare or with a value, sd needs one and h takes none.
   */
  private static final int[] PELTATO_TYPES = {2, 1, 0, 2};

  @Test
  void keysWithValuesAndFiles() {
    ExecStringParam p = new ExecStringParam(new String[] {"-sd:C:\\share", "in.sao", "-e:png", "out"}, false);
    // With true, non-key parameters are allowed and come back in their original order; with false
    // the same arguments are rejected because of them.
    assertNull(p.checkParams(ALLETOR_KEYS, ALLETOR_TYPES, true));
    assertEquals("C:\\share", p.getKeyValue("sd"));
    assertEquals("png", p.getKeyValue("e"));
    assertArrayEquals(new String[] {"in.sao", "out"}, p.getNotKeyParams());
    assertNotNull(p.checkParams(ALLETOR_KEYS, ALLETOR_TYPES, false));
  }

  @Test
  void illegalKeysAreReported() {
    assertNotNull(new ExecStringParam(new String[] {"-e"}, false).checkParams(ALLETOR_KEYS, ALLETOR_TYPES, true));
    assertNotNull(new ExecStringParam(new String[] {"-x:1"}, false).checkParams(ALLETOR_KEYS, ALLETOR_TYPES, true));
    assertNotNull(new ExecStringParam(new String[] {"-h:1"}, false).checkKeyParams(PELTATO_KEYS, PELTATO_TYPES));
    assertNotNull(new ExecStringParam(new String[] {"-e:a", "-e:b"}, false).checkParams(ALLETOR_KEYS, ALLETOR_TYPES, true));
  }

  @Test
  void bareOptionalKey() {
    ExecStringParam p = new ExecStringParam(new String[] {"-ud", "-h"}, false);
    assertNull(p.checkKeyParams(PELTATO_KEYS, PELTATO_TYPES));
    assertTrue(p.isKeyExists("ud"));
    // A bare optional key exists but has no value.
    assertNull(p.getKeyValue("ud"));
    assertTrue(p.isKeyOnlyExists("h"));
    assertFalse(p.isKeyExists("sd"));
    // isKeyOnlyExists is false once the key carries a value.
    assertFalse(new ExecStringParam(new String[] {"-ud:/tmp"}, false).isKeyOnlyExists("ud"));
  }
}
