package IxreDor.Data.ScData;

import General.Quantities.U_code;

import IxreDor.Const;
import IxreDor.Data.ByteFieldDesc;
import IxreDor.Data.IntegerField;

/**
 * Version of the UMS header, one byte; the legal versions are Const.getUMSHVersions().
 */
public class F_UMSHVersion extends IntegerField {

	public static final ByteFieldDesc desc =
		new ByteFieldDesc("UMS Header Version", U_code.get(), 0, 1, "UMSH_VERSION", "Version of the UMS header");

	static {
		desc.setVersions(Const.getUMSHVersions());
	}

	public F_UMSHVersion() {
		super(desc);
	}
}
