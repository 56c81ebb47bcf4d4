/*
 * Reads versioned HK data written in an older layout and checks that it comes out as the newest
 * version, while the old object is left unchanged. Record places a version field, the data
 * switched by it and a one-byte END in a row, so a correct END shows that the read used exactly
 * the stored layout's bytes. Version 1 TrkCal data with header values 7, 3 and 5 and voltages 1 to
 * 4 is the old content in every test.
 */
package IxreDor.Data.HkData;

import static org.junit.jupiter.api.Assertions.*;

import BRIRIRIX.BRIRIRIX_ControlPar;
import BRIRIRIX.SetConst;
import BRIRIRIX.Data.BRIRIRIXSpecificForge;
import BRIRIRIX.Data.HKHeader;
import BRIRIRIX.Data.HkData.AbstractTrkCalData;
import BRIRIRIX.Data.HkData.F_TrkCalDataVersion;
import BRIRIRIX.Data.HkData.TrkCalData;
import BRIRIRIX.Data.HkData.TrkCalDataV1;
import BRIRIRIX.Data.HkData.VTrkCalData;

import General.C;
import General.Quantities.U_number;
import General.TimeScale;

import IxreDor.Const;
import IxreDor.Data.AppSpecificForge;
import IxreDor.Data.ByteFieldDesc;
import IxreDor.Data.FieldStruct;
import IxreDor.Data.IntegerField;
import IxreDor.Data.ProField;
import IxreDor.Data.ScData.F_UMSHVersion;
import IxreDor.Data.SwitchValue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Versioned HK data (VSEHKData, SEVHKData, VTrkCalData) stored in an older version comes out as
 * the newest version.
 */
public class VSEHKDataTest {

	@BeforeAll
	public static void setConstants() {
		SetConst.set();
		if (Const.getCP() == null) new BRIRIRIX_ControlPar(new String[0], BRIRIRIX_ControlPar.MODE_OFFLINE);
		AppSpecificForge.setApplicationSpecificForge(new BRIRIRIXSpecificForge());
	}

	/** A version field, the versioned data switched by it, then END */
	static class Record extends FieldStruct {
		Record(ProField version, ProField data) {
			super("REC", "Record");
			add(version);
			add(data);
			add(new IntegerField(new ByteFieldDesc("End", U_number.get(), 0, 1, "END", "End")));
			setBranched(data.getMnemonic(), version.getMnemonic(), new SwitchValue() {
				public int getSwitch() {
					// The switch is the value of field 0, the version field.
					return (int) longValue(0);
				}
			});
			calcOffset();
		}
	}

	static TrkCalDataV1 trkCalV1(int startTime_ms) {
		TrkCalDataV1 v1 = new TrkCalDataV1();
		v1.putHKHeader(new HKHeader(7, new TimeScale((long) startTime_ms), 3, 5));
		v1.put("VOLTAGES", new int[] {1, 2, 3, 4});
		v1.calcOffset();
		return v1;
	}

	static SEHKData oldHKData() {
		SEHKData old = new SEHKData();
		old.putSwitchCode(F_HKCode.TRK_CAL);
		old.putBranch(trkCalV1(0));
		return old;
	}

	static void assertNewest(VTrkCalData vt) {
		assertEquals(2, vt.getVersion());
		assertEquals(TrkCalData.class, vt.getBranch().getClass());
		// The stored 1, 2, 3, 4 come out as 20, 40, 60, 80 in FORMAT_MV.
		assertArrayEquals(new int[] {20, 40, 60, 80}, vt.getVoltages(AbstractTrkCalData.FORMAT_MV));
		assertEquals(3, vt.getSchedNumber());
	}

	@Test
	public void trkCalVersion1IsReadUpgradedAndLaidOutAsStored() throws Exception {
		TrkCalDataV1 v1 = trkCalV1(86400000);
		Record outer = new Record(new F_TrkCalDataVersion(), new VTrkCalData());
		outer.put(0, 1);
		((VTrkCalData) outer.getProField(1)).putTrkCalData(v1);
		outer.put("END", 0x55);
		byte[] bytes = outer.getBytes();
		// The bytes are one version byte, the version 1 data and END, so the data is written as
		// given and not upgraded.
		assertEquals(1 + v1.getRoundUpBytesLength() + 1, bytes.length);

		Record back = new Record(new F_TrkCalDataVersion(), new VTrkCalData());
		back.extract(bytes, 0);
		VTrkCalData vt = (VTrkCalData) back.getProField(1);
		assertNewest(vt);
		assertEquals(0x55, back.longValue("END"));
		// The length just read is that of the version 1 data, not of the newest layout.
		assertEquals(v1.getWholeBytesLength(), vt.getWholeBytesLengthJustRead());
		assertEquals(7, vt.getStationID());
		assertEquals(5, vt.getProgNumber());
		assertEquals(86400000L, vt.getStartTime().getTimeInMilliSeconds());
	}

	@Test
	public void trkCalCloneReadsIntoItselfAndLeavesTheOriginal() throws Exception {
		byte[] bytes = trkCalV1(0).getBytes();
		VTrkCalData original = new VTrkCalData();
		original.clearValue();
		original.extract(bytes, 0);
		Object branch = original.getBranch();
		VTrkCalData copy = original.clone();
		copy.clearValue();
		copy.extract(bytes, 0);
		// Reading into the clone leaves the original's branch object in place.
		assertSame(branch, original.getBranch());
		assertNewest(copy);
		assertEquals(original, copy);
		assertEquals(bytes.length, copy.getRoundUpBytesLengthJustRead());
		// Lengths just read exist only after a read, so a fresh object throws.
		assertThrows(RuntimeException.class, () -> new VTrkCalData().getWholeBytesLengthJustRead());
		// The first byte is read as the TrkCal version, so 3 fails with the version field's
		// message followed by the struct name.
		bytes[0] = 3;
		copy.clearValue();
		assertEquals("TrkCal Data Version (TRKCAL_VER): 3 is not a legal code" + C.EOL + VTrkCalData.NAME,
				copy.extract(bytes, 0, 0));
	}

	@Test
	public void notVersionedHKDataIsUpgraded() throws Exception {
		SEHKData old = oldHKData();
		// upgradeFromPreviousVersion builds the new form from old and leaves old holding its
		// TrkCalDataV1.
		SEVHKData present = (SEVHKData) new SEVHKData().upgradeFromPreviousVersion(old);
		assertEquals(F_HKCode.TRK_CAL, present.getSwitchCode());
		assertNewest((VTrkCalData) present.getBranch());
		assertSame(TrkCalDataV1.class, old.getBranch().getClass());
		byte[] bytes = old.getBytes();
		// Here byte 0 holds the HK code, and 9 is not among its codes.
		bytes[0] = 9;
		assertEquals("HK Code (HK_CODE): 9 is not a legal code" + C.EOL + SEHKData.NAME,
				new SEHKData().extract(bytes, 0, 0));
	}

	@Test
	public void firstUMSHVersionIsReadAndUpgradedInPlace() throws Exception {
		byte[] old = oldHKData().getBytes();
		byte[] bytes = new byte[old.length + 2];
		// The layout is a version byte of 1, then the old SEHKData bytes, then END as 0x66.
		bytes[0] = 1;
		System.arraycopy(old, 0, bytes, 1, old.length);
		bytes[bytes.length - 1] = 0x66;
		Record rec = new Record(new F_UMSHVersion(), new VSEHKData());
		assertNull(rec.extract(bytes, 0, 0));
		assertEquals(0x66, rec.longValue("END"));
		VSEHKData hk = (VSEHKData) rec.getProField(1);
		assertEquals(2, hk.getVersion());
		assertNewest((VTrkCalData) ((SEVHKData) hk.getBranch()).getBranch());
		// The length read is that of the old bytes, although the content now has version 2.
		assertEquals(old.length, hk.getRoundUpBytesLengthJustRead());
		Object branch = hk.getBranch();
		VSEHKData copy = hk.clone();
		// The switch code is set directly, so the clone's read starts at byte 1, after the version
		// byte.
		copy.putSwitchCode(1);
		assertNull(copy.extract(bytes, 1, 0));
		assertSame(branch, hk.getBranch());
		assertEquals(hk, copy);
		assertTrue(VSEHKData.getMinLength() <= VSEHKData.getMaxLength());
	}
}
