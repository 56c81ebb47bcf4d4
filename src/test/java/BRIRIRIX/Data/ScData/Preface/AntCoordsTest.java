/*
 * Checks that AntCoords packs three coordinates as signed whole metres, two bytes each with the
 * high byte first: 1.0, -2.0 and 3.7 m become 0x0001, 0xFFFE and 0x0003, so 3.7 is cut to 3.
 */
package BRIRIRIX.Data.ScData.Preface;

import static org.junit.jupiter.api.Assertions.*;

import General.Quantities.U_km;
import General.Quantities.U_m;

import org.junit.jupiter.api.Test;

public class AntCoordsTest {

	@Test
	public void coordinatesPackSignedAndConvertUnits() throws Exception {
		AntCoords coords = new AntCoords(1.0, -2.0, 3.7, U_m.get());
		byte[] bytes = coords.getBytes();
		assertArrayEquals(new byte[] {0, 1, (byte) 0xff, (byte) 0xfe, 0, 3}, bytes);
		AntCoords back = new AntCoords(bytes);
		assertEquals(coords, back);
		assertEquals(-2, back.getAntYCoor());
		assertEquals(0.003, back.getAntZCoor(U_km.get()), 1e-12);
		back.putAntXCoor(-0.5, U_km.get());
		assertEquals(-500, back.getAntXCoor());
		assertEquals(6, AntCoords.getMinLength());
		assertEquals(6, AntCoords.getMaxLength());
		// 40000 m exceeds 32767, the largest signed two-byte value.
		assertThrows(IllegalArgumentException.class, () -> new AntCoords(40000, 0, 0, U_m.get()));
	}
}
