package IxreDor.Data.HkData;

import General.Quantities.U_number;

import IxreDor.Data.ArrayOfProFields;
import IxreDor.Data.ByteFieldDesc;
import IxreDor.Data.FieldStruct;
import IxreDor.Data.IntegerField;

/**
 * Channel equalizing data appended to a preface: the number of frequency groups, then for each
 * group and receiver channel a two-byte amplitude and a two-byte phase correction.
 */
public class CEQData extends FieldStruct {

	public static final String NAME = "Channel Equalizing Data";
	public static final String MNEMONIC = "CEQ_DATA";
	public static final int NUMBER_OF_CHANNELS = 4;

	private static final ByteFieldDesc GROUPS_DESC =
		new ByteFieldDesc("Number of Groups", U_number.get(), 0, 2, "CEQ_NUM", "Number of frequency groups");
	private static final ByteFieldDesc CORR_DESC =
		new ByteFieldDesc("Correction", U_number.get(), 0, 2, "CEQ_CORR", "Amplitude or phase correction");

	static {
		CORR_DESC.setSigned();
	}

	public CEQData() {
		super(MNEMONIC, NAME);
		add(new IntegerField(GROUPS_DESC));
		add(new ArrayOfProFields<ArrayOfProFields<IntegerField>>("CEQ_CORRS", "Corrections",
			new ArrayOfProFields<IntegerField>("CEQ_GROUP", "Corrections of a Group", new IntegerField(CORR_DESC), 2 * NUMBER_OF_CHANNELS)));
		setArrayType("CEQ_CORRS", "CEQ_NUM");
		calcOffset();
	}

	/**
	 * @return packed length in bytes for the number of groups
	 */
	public static long getLength(long numberOfGroups) {
		ArrayOfProFields<?> corrs = (ArrayOfProFields<?>) new CEQData().getProField("CEQ_CORRS");
		return (GROUPS_DESC.getLengthInBits() + corrs.getMinLengthInBits((int) numberOfGroups) + 7) / 8;
	}
}
