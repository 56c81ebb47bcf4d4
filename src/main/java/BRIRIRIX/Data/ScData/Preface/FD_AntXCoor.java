/*
 * Describes the antenna X coordinate as a signed two-byte field in meters, through one shared
 * descriptor that F_AntXCoor builds its IntegerField on.
 */
package BRIRIRIX.Data.ScData.Preface;

import General.Quantities.U_m;

import IxreDor.Data.ByteFieldDesc;

/**
 * Antenna X coordinate, two bytes, signed, in meters.
 */
public final class FD_AntXCoor extends ByteFieldDesc {
   public static final String NAME = "Antenna X Coordinate";
   public static final String MNEMONIC = "ANT_X_COOR";
   public static final int LENGTH = 2;
   public static final String DESCRIPTION = NAME + ", m";

   /**
    * The only instance, since the constructor is private.
    */
   public static final FD_AntXCoor desc = new FD_AntXCoor();
   private FD_AntXCoor(){
      super(NAME, U_m.get(), 0, LENGTH, MNEMONIC, DESCRIPTION);
      setSigned();
      // Runs after setSigned, so the check sees the finished settings.
      checkInit();
   }
}
