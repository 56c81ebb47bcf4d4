/*
 * Defines a channel equalization operation: the option, a 2-byte start range from 0 to 1000 km,
 * then the general reception fields.
 */
package BRIRIRIX.Data.Program;

import General.Quantities.U_km;
import General.Quantities.Units;

import IxreDor.Data.FD_Int;
import IxreDor.Data.Program.OpSpec_AbstractGeneralReception;

/** Operation part of a channel equalization program. */
public class OpSpec_ChannelEq extends OpSpec_AbstractGeneralReception {
  public static final String MNEMONIC = "CHANNEL_EQ";
  public static final String NAME = "Channel Equalization";
  public static final int OPERATION_CODE = 2;

  public OpSpec_ChannelEq() {
    super(MNEMONIC, NAME);
  }

  /**
   * The order of these calls fixes the byte layout of the record.
   */
  protected void setFields() {
    addOptionField();
    add(FD_Int.field("Start Range", U_km.get(), 2, "START_RANGE", 0, 1000));
    addReceptionFields();
  }

  public int getOperationCode() {
    return OPERATION_CODE;
  }

  public double getStartRange(Units<?> units) {
    // Converts the stored kilometres: a START_RANGE of 90 gives 90000 in metres.
    return U_km.get().qy(longValue("START_RANGE")).get(units);
  }
}
