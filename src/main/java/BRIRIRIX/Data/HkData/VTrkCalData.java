/*
 * Holds track-calibration housekeeping data whose layout depends on a version code kept as the
 * switch code of a BranchedStruct, with the data itself as the branch. After a successful extract
 * the version and branch just read are handed to an Upgrader. Those two values stay recorded, so
 * length queries can report the stored layout instead of the current one while extract runs or
 * while a ...JustRead method asks. The header, station, schedule, program and operation accessors
 * forward to the current branch. They fall back to null, 0 or -1 when there is none.
 */
package BRIRIRIX.Data.HkData;

import BRIRIRIX.BRIRIRIX_Constants;
import BRIRIRIX.Data.HKHeader;
import BRIRIRIX.Data.Program.OpSpec_BuiltInTest;

import General.IllegalDataFieldException;
import General.Search;
import General.TimeScale;
import General.Util;

import IxreDor.Data.AbstractProgram;
import IxreDor.Data.BranchedStruct;
import IxreDor.Data.HkData.AbstractHKData;
import IxreDor.Data.ProField;
import IxreDor.Data.Program.VProgram;
import IxreDor.Data.Upgradeable;
import IxreDor.Data.Upgrader;
import IxreDor.Data.Versionable;

public class VTrkCalData extends BranchedStruct implements AbstractTrkCalData, Versionable {
//====================================================================

/**
* Versioned TrkCal data.
*
* @see BranchedStruct
* @see AbstractTrkCalData
* @see BRIRIRIX_Constants#TRK_CAL_DATA_VERSIONS
*
*/

//----------------------------------------------

  public static final String MNEMONIC = "V_TrkCal_DATA";
  public static final String NAME     = "Versioned TrkCal Data";

  private static final int NUMBER_OF_VERSIONS   = BRIRIRIX_Constants .TRK_CAL_DATA_VERSIONS.length;

  /**
   * The last entry of TRK_CAL_DATA_VERSIONS; new objects start at this version, and
   * getLengthInBits uses it to tell whether the stored layout matches the current one.
   */
  private static final int LAST_VERSION         = BRIRIRIX_Constants .TRK_CAL_DATA_VERSIONS[NUMBER_OF_VERSIONS-1];

  /**
   * Shared instance used only by the static getMinLength and getMaxLength.
   */
  private static VTrkCalData trkcal = new VTrkCalData();

  private Upgrader   upgrader;

  /**
   * Stays -1 until extract has run on this object; clone resets it.
   */
  private int versionOfTrkCalDataJustRead = -1;

  private AbstractHKData trkCalDataJustRead;

  /**
   * Raised only for the duration of a ...JustRead length call so getLengthInBits reports the
   * length of the branch just read.
   */
  private boolean getLengthOfTrkCalDataJustRead =false;
//--------------------------------------------------------------

  public VTrkCalData() {
    // The branch list holds a single TrkCalData instance; F_TrkCalDataVersion is the switch field
    // carrying the version code.
    super(MNEMONIC, NAME, new F_TrkCalDataVersion(), getTrkCalDataVersions());

    setVersion(LAST_VERSION);

    // The upgrader is given this object, which is why clone builds a fresh one for the copy.
    upgrader = new Upgrader(this);

  }

//--------------------------------------------------------------

  public boolean equals(Object obj) {

    boolean result = false;

    // Equal only when versions match and either both branches are null or the branches are equal;
    // an object with a branch never equals one without.
    if (obj != null && obj instanceof VTrkCalData) {

      VTrkCalData another = (VTrkCalData) obj;

      if (another.getVersion() == this.getVersion()) {

        AbstractHKData tc = another.getTrkCalData();

        if (tc != null && this.getTrkCalData() != null) {
          result = tc.equals(this.getTrkCalData());
        }
        else {
          if (tc == null && this.getTrkCalData() == null) {
            result = true;
          }
        }
      }
    }
    return result;

  }

//----------------------------------------------
  
  public VTrkCalData clone() {
    
    // The copy starts as if never read, with the just-read state cleared, and gets its own
    // Upgrader bound to the copy rather than sharing the original's.
    VTrkCalData result = (VTrkCalData) super.clone();
    result.versionOfTrkCalDataJustRead = -1;
    result.trkCalDataJustRead          = null;
    result.getLengthOfTrkCalDataJustRead = false;
    result.upgrader = new Upgrader(result);
    
    return result;
    
  }
//----------------------------------------------
  
  public int getVersion() {
    
    return getSwitchCode();
  }

//----------------------------------------------

  public void setVersion(int version) {

    putSwitchCode(version);
    
  }

//----------------------------------------------

  public String extract(byte[] bytes, int Xoff, int byteOffs) throws IllegalDataFieldException {

    String err;

    // A non-null string from the superclass is a read error; it is returned at once and no upgrade
    // takes place.
    if ((err = super.extract(bytes, Xoff, byteOffs)) != null) {
      return err;
    }

    upgrade();

    return null;
  }

//----------------------------------------------

  private void upgrade () {

    // Records the version and the branch object as read; the upgrader works from these and the
    // length queries consult them later.
    versionOfTrkCalDataJustRead = getVersion ();
    
    trkCalDataJustRead = getTrkCalData();

    upgrader.upgrade  (versionOfTrkCalDataJustRead, trkCalDataJustRead);
    
  }
//----------------------------------------------

  public Upgradeable upgradeFromPreviousVersion(Upgradeable previousData) {

      // Always throws; this class does not implement the upgrade step itself.
      throw new RuntimeException("illegal call");

  }
//----------------------------------------------

  public int getWholeBytesLengthJustRead() {

      // Valid only after a successful extract on this object; otherwise throws.
      if (trkCalDataJustRead == null) {
          
       throw new RuntimeException("this TrkCalData was not read from storage");

      }

      // The flag switches getLengthInBits to the just-read branch's length for this call only and
      // is cleared right after.
      getLengthOfTrkCalDataJustRead = true;

      int lng = getWholeBytesLength();
      getLengthOfTrkCalDataJustRead = false;

      return lng;

  }

//----------------------------------------------

    public int getRoundUpBytesLengthJustRead() {

      if (trkCalDataJustRead == null) {

       throw new RuntimeException("this TrkCalData was not read from storage");
      }

        // Same flag bracketing as getWholeBytesLengthJustRead.
        getLengthOfTrkCalDataJustRead = true;

        int ret = getRoundUpBytesLength();   
        getLengthOfTrkCalDataJustRead = false;

        return ret;

    }

//----------------------------------------------

    
    @SuppressWarnings("unchecked")
    public int getExtraBitsLengthJustRead() {

        if (trkCalDataJustRead == null) {            
            throw new RuntimeException("this TrkCalData was not read from storage");
        }

        // Same flag bracketing as getWholeBytesLengthJustRead.
        getLengthOfTrkCalDataJustRead = true;   
        int ret = getExtraBitsLength();
        getLengthOfTrkCalDataJustRead = false;

        return ret;

    }

//----------------------------------------------

    @SuppressWarnings("unchecked")
    public int getLengthInBits() {
          
        // When the stored version is the newest, the current layout already matches, so the normal
        // length is used. For an older version, the length of the branch just read is used during
        // extract or a ...JustRead call. Otherwise the current layout's length is used. Before any
        // read the version is -1 and the branch null, so the superclass length results.
        if (versionOfTrkCalDataJustRead != LAST_VERSION) {

            boolean methodInStack = false;
            // The stack is scanned for a method named extract only when the flag has not already
            // decided the case.
            if (!getLengthOfTrkCalDataJustRead)  
                methodInStack = Util .checkMethodInStack (
                           "extract");

            if (  (methodInStack || getLengthOfTrkCalDataJustRead)
                   &&  trkCalDataJustRead != null)             
                 return ((ProField) trkCalDataJustRead) .getLengthInBits ();    

            else 
                 return super.getLengthInBits();                

        }
        else return super.getLengthInBits (); 

    }

//----------------------------------------------
  
     public static int getMinLength() {
         return trkcal .getMinRoundUpBytesLength ();
     }

//----------------------------------------------
  
     public static int getMaxLength() {

         return trkcal .getMaxRoundUpBytesLength ();         
     }

//----------------------------------------------

    @SuppressWarnings("unchecked")
    public int getMinRoundUpBytesLength() {

      // Takes the superclass minimum, removes one VProgram minimum, adds 1 and then the
      // OpSpec_BuiltInTest minimum. For example, 100 - 40 + 1 + 10 = 71 when those minima are 100,
      // 40 and 10.
      return super .getMinRoundUpBytesLength () - new VProgram() .getMinRoundUpBytesLength () + 1 + 
              new OpSpec_BuiltInTest() .getMinRoundUpBytesLength (); 
        
    }

//----------------------------------------------

    @SuppressWarnings("unchecked")
    public int getMaxRoundUpBytesLength() {

        // Same arithmetic as getMinRoundUpBytesLength applied to the maxima.
        return super .getMaxRoundUpBytesLength () - new VProgram() .getMaxRoundUpBytesLength () + 1 + 
               new OpSpec_BuiltInTest() .getMaxRoundUpBytesLength ();          
    }
    
//----------------------------------------------

  public AbstractTrkCalData getTrkCalData() {
 
    // The methods below treat a null branch as no data.
    return (AbstractTrkCalData)  getBranch ();
  }
//----------------------------------------------
  
  public int[] getVoltages (int format) {

      AbstractTrkCalData abs        =   getTrkCalData ();

      if (abs != null)  return   abs .getVoltages (format);

      else              return   null;      
  }
//----------------------------------------------

    public HKHeader getHKHeader () {

      AbstractHKData hk =  getTrkCalData ();

      if (hk!=null) return (HKHeader)  hk  .getHKHeader ();
      else          return null;

    }
//----------------------------------------------
  public int getStationID() {

    AbstractHKData hk =  getTrkCalData ();
   
    if (hk!=null)   return  hk  .getStationID ();

    // -1 means no branch is set.
    return -1;
    
  }
//----------------------------------------------

public void setStationID(int stationIdent) {

    AbstractHKData hk =  getTrkCalData ();
    
    if (hk!=null)   hk  .setStationID (stationIdent);

  }
//----------------------------------------------
  
  public TimeScale getStartTime() {

    AbstractHKData   hk = getTrkCalData ();
    if (hk!=null) return  hk .getStartTime ();  
    else          return  null;

  }
//----------------------------------------------

  public int getSchedNumber() {

    AbstractHKData  hk = getTrkCalData ();

    if (hk!=null) return hk  .getSchedNumber ();
    else return    0;

  }
//----------------------------------------------

  public int getProgNumber() {
    
    AbstractHKData   hk = getTrkCalData ();
    if (hk!=null)   return hk  .getProgNumber ();
    else           return 0;

  }
//----------------------------------------------

  public AbstractProgram getProgram() {

    AbstractHKData hk =  getTrkCalData ();

    if (hk != null)   return  hk  .getProgram ();

    return null;
  }
//----------------------------------------------

  public AbstractProgram getOperation() {

    AbstractHKData  hk = getTrkCalData ();
    if (hk!=null)   return hk  .getOperation ();
    else            return null;
  }
//----------------------------------------------

  public void  putHKHeader(HKHeader hkh) {
   
    // The put methods cast the branch to TrkCalData, so a branch of any other class makes them
    // throw ClassCastException.
    TrkCalData hk = (TrkCalData) getTrkCalData ();
    if (hk!=null)   hk  .putHKHeader (hkh);
  }
//----------------------------------------------

  public void putSchedNumber(int SchedNum) {
    
    TrkCalData      hk = (TrkCalData) getTrkCalData ();

    if (hk!=null) hk .putSchedNumber (SchedNum);
  }
//----------------------------------------------

  public void putProgNumber(int progNum) {

    TrkCalData      hk = (TrkCalData) getTrkCalData ();

    if (hk!=null) hk .putProgNumber (progNum);
  }
//----------------------------------------------

  public void  putProgram(AbstractProgram pro) {

    TrkCalData  hk = (TrkCalData) getTrkCalData ();
    if (hk!=null)  hk .putProgram (pro);
  }
//----------------------------------------------

  public void putOperation(AbstractProgram operation) {

    TrkCalData    hk = (TrkCalData) getTrkCalData ();

    if (hk!=null) hk .putOperation (operation);
  }
//----------------------------------------------

  public void putTrkCalData(Object trkcaldata) {

    // Replaces the branch with the given object; its type is not checked here.
    putBranch (trkcaldata);

  }
//----------------------------------------------

  public int[] getVersions() {

    return BRIRIRIX_Constants .TRK_CAL_DATA_VERSIONS;
  }
//----------------------------------------------

  public Upgradeable getNotVersionedData() {

    // A fresh instance of the current-version class.
    return new TrkCalData ();

  }
//----------------------------------------------

  public Upgradeable getNotVersionedData(int version) {

    // The version must appear in TRK_CAL_DATA_VERSIONS; a listed version without a case below
    // throws as well.
    int index = Search.scanOrdered( BRIRIRIX_Constants .TRK_CAL_DATA_VERSIONS, version );

    if (index < 0) {

      throw new IllegalArgumentException("illegal version, " + version);
    }

    // Maps TrkCalDataV1.VERSION and TrkCalData.VERSION each to a new empty instance of that class.
    switch(version) {

      case TrkCalDataV1.VERSION: return new TrkCalDataV1();

      case TrkCalData.VERSION: return new TrkCalData();

      default: throw new IllegalArgumentException("TrkCalData version " + version +
                                                  " is not described here");
    }
  }
//--------------------------------------------------------------

  private static ProField[] getTrkCalDataVersions() {

    return new ProField [] {new TrkCalData ()};
  }

//--------------------------------------------------------------
}
