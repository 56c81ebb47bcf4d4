package BRIRIRIX.Data.ScData.Preface;

import IxreDor.Data.IntegerField;

/**
 * Antenna Y coordinate field.
 */
public class F_AntYCoor extends IntegerField {
   public F_AntYCoor(){
      super(FD_AntYCoor.desc);
   }
}
