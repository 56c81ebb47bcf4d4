package BRIRIRIX.Data.ScData.Preface;

import IxreDor.Data.IntegerField;

/**
 * Antenna X coordinate field.
 */
public class F_AntXCoor extends IntegerField {
   public F_AntXCoor(){
      super(FD_AntXCoor.desc);
   }
}
