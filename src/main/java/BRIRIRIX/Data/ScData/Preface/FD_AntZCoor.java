/*
 * Describes the antenna Z coordinate as a signed two-byte field in meters, through one shared
 * descriptor that F_AntZCoor builds its IntegerField on.
 */
package BRIRIRIX.Data.ScData.Preface;

import General.Quantities.U_m;

import IxreDor.Data.ByteFieldDesc;

/**
 * Antenna Z coordinate, two bytes, signed, in meters.
 */
public final class FD_AntZCoor extends ByteFieldDesc {
   public static final String NAME = "Antenna Z Coordinate";
   public static final String MNEMONIC = "ANT_Z_COOR";
   public static final int LENGTH = 2;
   public static final String DESCRIPTION = NAME + ", m";

   /**
    * The only instance, since the constructor is private.
    */
   public static final FD_AntZCoor desc = new FD_AntZCoor();
   private FD_AntZCoor(){
      super(NAME, U_m.get(), 0, LENGTH, MNEMONIC, DESCRIPTION);
      setSigned();
      // Runs after setSigned, so the check sees the finished settings.
      checkInit();
   }
}
