/*
 * Describes the one-byte ANT_NUM field as a plain number whose only allowed value is 4, through
 * the single shared instance desc; the private constructor allows no other instances.
 */
package BRIRIRIX.Data.ScData.Preface;

import General.Quantities.U_number;

import IxreDor.Data.ByteFieldDesc;

public final class FD_NumberOfAntennas extends ByteFieldDesc{
   public static final String NAME = "Number of Antennas";
   public static final String MNEMONIC = "ANT_NUM";
   public static final int LENGTH = 1;
   public static final String DESCRIPTION = NAME;

   private static long [] values = {4};
   public static final FD_NumberOfAntennas desc = new FD_NumberOfAntennas();
   private FD_NumberOfAntennas(){
      super(NAME, U_number.get(), 0, LENGTH, MNEMONIC, DESCRIPTION);
      setSet(values);
      checkInit();
   }
}
