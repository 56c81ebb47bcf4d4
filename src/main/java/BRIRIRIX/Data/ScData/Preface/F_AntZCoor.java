package BRIRIRIX.Data.ScData.Preface;

import IxreDor.Data.IntegerField;

/**
 * Antenna Z coordinate field.
 */
public class F_AntZCoor extends IntegerField {
   public F_AntZCoor(){
      super(FD_AntZCoor.desc);
   }
}
