package BRIRIRIX.Data.ScData.Preface;

import General.IllegalDataFieldException;
import General.Quantities.Units;

import IxreDor.Data.FieldStruct;

/**
 * Fixed structure of three antenna coordinate fields, in the order X, Y, Z.
 */
public class /*** Antenna's Coordinates ***/AntCoords extends FieldStruct{
   public  static final String MNEMONIC = "ANT_COOR";
   public  static final String NAME = "Antenna's Coordinates";

   /**
    * This prototype instance serves only the static length queries.
    */
   private static AntCoords ac; static{ac = new AntCoords();}
   public AntCoords (byte [] data) throws IllegalDataFieldException{
      this (data, 0);
   }
   /**
    * Fields must be registered before extract, because extract reads them in the order they were
    * added.
    */
   public AntCoords (byte [] data, int offset) throws IllegalDataFieldException{
      super(MNEMONIC, NAME);
      setFields();
      extract(data, offset);
      calcOffset();
   }
   /**
    * Each value is converted to the field's external units and truncated to int. A failed check
    * throws IllegalArgumentException.
    */
   public AntCoords (double xCoor, double yCoor, double zCoor, Units<?> units) throws IllegalDataFieldException{
      super(MNEMONIC, NAME);
      setFields();
      putAntXCoor(xCoor, units);
      putAntYCoor(yCoor, units);
      putAntZCoor(zCoor, units);
      String errMsg;
      errMsg = check();
      if (errMsg!=null) throw new IllegalArgumentException (errMsg);
      calcOffset();
   }
   public AntCoords(){
      super(MNEMONIC, NAME);
      setFields();
      calcOffset();
   }
   private void setFields(){
      add (new F_AntXCoor());
      add (new F_AntYCoor());
      add (new F_AntZCoor());
   }
   public static int getMinLength(){return ac.getMinWholeBytesLength();}
   public static int getMaxLength(){return ac.getMaxWholeBytesLength();}

   public /*** Antenna X Coordinate ***/int getAntXCoor(){return (int)longValue("ANT_X_COOR");}
   /** @return Antenna X Coordinate in the desired units*/
   public /*** Antenna X Coordinate ***/double getAntXCoor(Units<?> units){
      // The stored integer is taken to be in the descriptor's external units, then converted to
      // the requested units.
      return FD_AntXCoor.desc.getExtUnits().qy(getAntXCoor()).get(units);
   }
   public /*** Antenna Y Coordinate ***/int getAntYCoor(){return (int)longValue("ANT_Y_COOR");}
   /** @return Antenna Y Coordinate in the desired units*/
   public /*** Antenna Y Coordinate ***/double getAntYCoor(Units<?> units){
      return FD_AntYCoor.desc.getExtUnits().qy(getAntYCoor()).get(units);
   }
   public /*** Antenna Z Coordinate ***/int getAntZCoor(){return (int)longValue("ANT_Z_COOR");}
   /** @return Antenna Z Coordinate in the desired units*/
   public /*** Antenna Z Coordinate ***/double getAntZCoor(Units<?> units){
      return FD_AntZCoor.desc.getExtUnits().qy(getAntZCoor()).get(units);
   }

   public void putAntXCoor(int value){put("ANT_X_COOR", value);}
   /** Antenna X Coordinate in the desired units*/
   public void putAntXCoor(double value, Units<?> units){
      // The int cast truncates toward zero: 12.7 in external units is stored as 12.
      put("ANT_X_COOR", (int) units.qy(value).get(FD_AntXCoor.desc.getExtUnits()));
   }
   public void putAntYCoor(int value){put("ANT_Y_COOR", value);}
   /** Antenna Y Coordinate in the desired units*/
   public void putAntYCoor(double value, Units<?> units){
      put("ANT_Y_COOR", (int) units.qy(value).get(FD_AntYCoor.desc.getExtUnits()));
   }
   public void putAntZCoor(int value){put("ANT_Z_COOR", value);}
   /** Antenna Z Coordinate in the desired units*/
   public void putAntZCoor(double value, Units<?> units){
      put("ANT_Z_COOR", (int) units.qy(value).get(FD_AntZCoor.desc.getExtUnits()));
   }
   /**
    * Only the base field checks apply; no cross-field rule is added.
    */
   public String check(){
      String errMsg = super.check();
      if (errMsg!=null) return errMsg;

      return null;
   }
}
