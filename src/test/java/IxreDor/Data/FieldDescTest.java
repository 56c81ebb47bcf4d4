/*
 * With the constants set and an offline control parameter object made once, checks the code lists,
 * names, descriptions and value checks of several field descriptors, together with their gain and
 * index helpers.
 */
package IxreDor.Data;

import static org.junit.jupiter.api.Assertions.*;

import BRIRIRIX.BRIRIRIX_ControlPar;
import BRIRIRIX.SetConst;
import BRIRIRIX.Data.HkData.FD_RxCardVersion;
import BRIRIRIX.Data.Program.FD_TxStationModel;
import BRIRIRIX.Data.ScData.Preface.FD_NumberOfAntennas;

import CyvaVo.SystemSpecs;

import IxreDor.Const;
import IxreDor.Data.Program.FD_FreqSteppingLaw;
import IxreDor.Data.Program.FD_RxGain;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The descriptors' code and name tables and their value checks, with the DPS constants set.
 */
public class FieldDescTest {

	@BeforeAll
	public static void setConstants() {
		SetConst.set();
		// Later tests call Const.getCP(), so a control parameter object is built only if none
		// exists yet.
		if (Const.getCP() == null) new BRIRIRIX_ControlPar(new String[0], BRIRIRIX_ControlPar.MODE_OFFLINE);
	}

	@Test
	public void freqSteppingLawListsBuiltInCodeWhenEnabled() throws Exception {
		FieldDesc desc = FD_FreqSteppingLaw.desc;
		assertArrayEquals(new long[] {0, 1, 2, 3, 4}, desc.getCodes());
		assertEquals("Built-in", desc.getNames()[4]);
		assertTrue(desc.getDescription().endsWith("  4 = Built-in frequencies"));
		assertNull(desc.check(4));
		IntegerField law = new IntegerField(desc);
		// extract reports an illegal code as text but still stores it, as longValue shows.
		assertEquals("Freq Stepping Law (F_STEPLAW): 7 is not a legal code", law.extract(new byte[] {7}, 0, 0));
		assertEquals(7, law.longValue());
	}

	@Test
	public void rxGainFollowsCodesAndReceiverCard() {
		assertEquals(8, FD_RxGain.desc.getCodes().length);
		assertNotNull(FD_RxGain.desc.check(8));
		assertEquals(-12, FD_RxGain.getGain_dB(4, true));
		// For the same code 4, false gives a gain 22 dB higher than true.
		assertEquals(-12 + 22, FD_RxGain.getGain_dB(4, false));
		assertEquals(12, FD_RxGain.getAtten_dB(4));
		assertEquals("34 dB", FD_RxGain.desc.getNames()[4]);
	}

	@Test
	public void rxCardVersionTablesAndUnrestrictedValue() {
		assertEquals("RX_VERSION", FD_RxCardVersion.desc.getMnemonic());
		assertNull(FD_RxCardVersion.desc.check(9));
		// 9 passes the check and 256 is rejected.
		assertNotNull(FD_RxCardVersion.desc.check(256));
		assertEquals(22, Const.getCP().getReceiverCard().getNonProgrammablePartGain_dB(FD_RxCardVersion.VER_REV_B1));
		assertTrue(FD_RxCardVersion.DESCRIPTION.contains("2 = " + FD_RxCardVersion.NAMES[1]));
	}

	@Test
	public void txStationModelAndNumberOfAntennas() {
		assertEquals(1, FD_TxStationModel.getIndex(3));
		assertEquals(-1, FD_TxStationModel.getIndex(4));
		assertEquals(0, FD_TxStationModel.getDefaultIndex());
		assertEquals(SystemSpecs.SYSTEM_NAME[3], FD_TxStationModel.NAMES[1]);
		assertNull(FD_TxStationModel.desc.check(4));
		assertNull(FD_NumberOfAntennas.desc.check(4));
		// Values outside an allowed set read "not an allowed value", while unknown codes elsewhere
		// read "not a legal code".
		assertEquals("Number of Antennas (ANT_NUM): 3 is not an allowed value", FD_NumberOfAntennas.desc.check(3));
	}
}
