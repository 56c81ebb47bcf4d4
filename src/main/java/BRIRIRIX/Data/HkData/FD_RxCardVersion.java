/*
 * Describes the one-byte receiver card version field. The code, name, spec, description, amplifier
 * and gain arrays run in parallel, one entry per version. A static block builds the field
 * description from the codes and names. The single shared descriptor is created last and handed to
 * ByteFieldDesc.
 */
package BRIRIRIX.Data.HkData;

import General.C;
import General.Quantities.U_number;

import IxreDor.Data.ByteFieldDesc;

final public class FD_RxCardVersion extends ByteFieldDesc {

/**
* Receiver card Version, RX_VERSION (one byte).
*
* @see ByteFieldDesc
*/
//----------------------------------------------

  public static final int VER_REV_B   = 0x01; 
  public static final int VER_REV_B1  = 0x02;

  public static final int   DEFAULT_VER = VER_REV_B;

  /**
   * Entry i of every parallel array below belongs to the version whose code is CODES[i], so a new
   * version must be appended at the same position in each array.
   */
  public static final int[]     CODES                               = {     VER_REV_B,  VER_REV_B1};

  public static final String[]  NAMES                               = { "Rev.B, U25:2.02, U16:B01", 
                                                                        "Rev.B1, U25:2.03, U16:B01"};

  public static final String[]  SPECS                               = { "Revision B, Microcontroller U25 Ver: 2.02, PLD U16 Ver: B01",
                                                                        "Revision B1, Microcontroller U25 Ver: 2.03, PLD U16 Ver: B01"};

  public static final String[]  DESCS                               = { "",  ""};

  public static final boolean[] INCLUDES_AMLIFIER                   = { true,  true  };

  public static final int[]     MAX_PROGRAMMABLE_PART_GAIN_DB       = {   30,    30 };

  public static final int[]     NON_PROGRAMMABLE_PART_GAIN_DB       = {   22,    22 };







  public static final String NAME     = "Receiver card Version";
  public static final String MNEMONIC = "RX_VERSION";
  public static final int    LENGTH   = 1;

  private static String tmpDesc       = "Receiver card Version:";

  static {
    for (int i = 0; i < CODES.length; i++) {
      // With the two codes this yields "Receiver card Version:" followed by a line "  1 = Rev.B,
      // ..." and a line "  2 = Rev.B1, ...", each after C.EOL.
      tmpDesc += C.EOL + "  " + CODES[i] + " = " + NAMES[i];
    }
  }

  /**
   * Declared after the static block so it captures the finished text.
   */
  public static final String DESCRIPTION = tmpDesc;

  /**
   * Created last because its constructor reads DESCRIPTION, which must already be set.
   */
  public static final FD_RxCardVersion desc = new FD_RxCardVersion();
//------------------------------------------------------------------

  private FD_RxCardVersion() {
    // The field starts at offset 0 and spans LENGTH bytes, measured in U_number.
    super(NAME, U_number.get (), 0, LENGTH, MNEMONIC, DESCRIPTION);
    checkInit();
  }

}
