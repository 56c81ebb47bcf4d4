/*
 * Describes the antenna Y coordinate as a signed two-byte field in meters, through one shared
 * descriptor that F_AntYCoor builds its IntegerField on.
 */
package BRIRIRIX.Data.ScData.Preface;

import General.Quantities.U_m;

import IxreDor.Data.ByteFieldDesc;

/**
 * Antenna Y coordinate, two bytes, signed, in meters.
 */
public final class FD_AntYCoor extends ByteFieldDesc {
   public static final String NAME = "Antenna Y Coordinate";
   public static final String MNEMONIC = "ANT_Y_COOR";
   public static final int LENGTH = 2;
   public static final String DESCRIPTION = NAME + ", m";

   /**
    * The only instance, since the constructor is private.
    */
   public static final FD_AntYCoor desc = new FD_AntYCoor();
   private FD_AntYCoor(){
      super(NAME, U_m.get(), 0, LENGTH, MNEMONIC, DESCRIPTION);
      setSigned();
      // Runs after setSigned, so the check sees the finished settings.
      checkInit();
   }
}
