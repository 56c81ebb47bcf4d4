/*
 * Checks that FA_Switches packs its boolean switches one bit each, starting at the top bit of a
 * byte, and that reading bytes back, equality and changing the switch count agree with that
 * packing.
 */
package IxreDor.Data.Program;

import static org.junit.jupiter.api.Assertions.*;

import General.Quantities.U_number;

import IxreDor.Data.FieldDesc;
import IxreDor.Data.IntegerField;

import org.junit.jupiter.api.Test;

public class FA_SwitchesTest {

	static IntegerField bit() {
		// Each FA_Switches in the test gets its own element description, built fresh on every
		// call.
		return new IntegerField(new FieldDesc("Switch", U_number.get(), 0, 1, false, "SW", "on/off"));
	}

	@Test
	public void switchesArePackedOneBitEach() throws Exception {
		FA_Switches sw = new FA_Switches("SWS", "Switches", 3, bit());
		sw.putSwitches(new boolean[] {true, false, true, true});
		// Only three switches fit, so the fourth value is dropped: true,false,true gives bits 101
		// in the top three places, which is 1010 0000, or 0xa0.
		assertArrayEquals(new byte[] {(byte) 0xa0}, sw.getBytes());
		FA_Switches back = new FA_Switches("SWS", "Switches", 3, bit());
		back.extract(new byte[] {(byte) 0x60}, 0);
		// 0x60 is 0110 0000, and its top three bits 0,1,1 read back as false, true, true.
		assertArrayEquals(new boolean[] {false, true, true}, back.getSwitches());
		FA_Switches four = new FA_Switches("SWS", "Switches", 4, bit());
		four.putSwitches(new boolean[] {true, false, true, false});
		assertTrue(four.equals(sw));
		four.putSwitch(3, true);
		assertFalse(four.equals(sw));
		four.changeNumberOfSwitches(3);
		assertTrue(four.equals(sw));
		assertThrows(IllegalArgumentException.class, () -> four.changeNumberOfSwitches(4));
	}
}
