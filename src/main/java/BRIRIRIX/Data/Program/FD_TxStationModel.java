/*
 * Describes the one-byte transmitter station model field. CODES lists the accepted model codes,
 * and NAMES takes each code's name from SystemSpecs.SYSTEM_NAME indexed by that code. A static
 * block appends the code and name pairs to the description before the shared descriptor is built.
 * Static helpers look up a model code's position in CODES.
 */
package BRIRIRIX.Data.Program;

import CyvaVo.SystemSpecs;

import General.C;
import General.Quantities.U_number;
import General.Search;

import IxreDor.Data.ByteFieldDesc;

final public class FD_TxStationModel extends ByteFieldDesc {
//=========================================================

/**
 * Tx Station Model.
 *
 * @see ByteFieldDesc
 */

  public static final int CODES[] = new int[] { 5   ,    3,    2};
    
  /**
   * NAMES[i] is SYSTEM_NAME[CODES[i]], so every code must be a valid index into that array when
   * the class loads.
   */
  public static final String NAMES[] = new String[] 
     {SystemSpecs.SYSTEM_NAME[CODES[0]],
      SystemSpecs.SYSTEM_NAME[CODES[1]],
      SystemSpecs.SYSTEM_NAME[CODES[2]]
  };
  private static String description = "Transmitter Station Model: ";

  static {
    for (int i = 0; i < CODES.length; i++) 
      description += C.EOL + CODES[i] + " - " + NAMES[i];       
  }

  public static final String NAME        = "Tx Station Model";
  public static final String MNEMONIC    = "TX_ST_MODEL";
  public static final String DESCRIPTION = description;
  public static final int    LENGTH      = 1;
  
  /**
   * Matches CODES[0].
   */
  public static final int    DEFAULT_MODEL_CODE  =  5;

  public static final FD_TxStationModel desc = new FD_TxStationModel();
//------------------------------------------------------------------

  private FD_TxStationModel() {
    super(NAME, U_number.get (), 0, LENGTH, MNEMONIC, DESCRIPTION);
    checkInit();
  }

  public static int getDefaultIndex () {
      
      return getIndex (DEFAULT_MODEL_CODE);
  }
//------------------------------------------------------------------

  public static int getIndex (int stationCode) {

      // Looks up stationCode among CODES with Search.scan; code 3, for example, is entry 1 of
      // CODES.
      return Search.scan(CODES, stationCode);
  }
}
