/*
 * Converts quantities between units of the same kind and checks that converting across kinds,
 * length into time, throws.
 */
package General.Quantities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class UnitsTest {

  @Test
  void convertsWithinAKindOnly() {
    assertEquals(1.5, U_ms.get().qy(90000).get(U_min.get()), 1e-12);
    // A large millisecond count read back in its own unit comes out exactly as a long, with no
    // rounding.
    assertEquals(1700000000123L, (long) U_ms.get().qy(1700000000123L).get(U_ms.get()));
    assertEquals(300.0, U_m.get().qy(300000).get(U_km.get()), 1e-12);
    assertEquals("km", U_km.get().getName());
    assertThrows(IllegalArgumentException.class, new Executable() {
      public void execute() {
        U_km.get().qy(1).get(U_s.get());
      }
    });
  }
}
