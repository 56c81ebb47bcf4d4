package CyvaVo;

import General.FC;
import General.GeneralStation;
import General.Geopack;
import General.LocalCoordSys;
import General.TimeScale;
import General.Util;

/**
 * Represents a location and specifications of a radio station.
 */
public class Station extends GeneralStation {

    private static final String UNDEFINED_NAME = "UNDEFINED";
    public static final int SID_NOT_SET = -1;
    // Station specs =================================================================
    /** Unique ID */
    private int sid = SID_NOT_SET;
    /** URSI code, latitude.longitude and other data common for different periods of time */
    private StationLocation loc = new StationLocation();
    /** Time depending station specs (ant layout, time intervals, dates, FH and pulseMultiplier) */
    private SystemSpecsHist sysHist;
    /** Current SystemSpecs */
    private SystemSpecs sys;
    
    /**
     * May be not be defined.
     * if not defined for the exact time probably it has been changed
     */
    private ContactInformation contact = new ContactInformation();


    
    // =====================  CONSTRUCTORS  =====================
    
    /** Creates a new (empty) instance of Station */
    public Station() {
    }
    
    /** Creates a new instance of Station */
    public Station(String ursi) {
        this(SID_NOT_SET, ursi);
    }
    public Station(int sid, String ursi) {
        this(sid, ursi, null);
    }
    public Station(int sid, String ursi, String name) {
        this.sid = sid;
        // The URSI code must not be null, since trim() is called on it. It is stored trimmed and
        // upper-cased, so " abc " and "ABC" give the same code.
        loc.ursi = ursi.trim().toUpperCase();
        if (name != null) loc.name = name.trim();
        else {
            loc.name = UNDEFINED_NAME;
        }
    }
    public Station(int sid, String ursi, double lat, double lon){
        // The URSI code doubles as the name here, whereas the three-argument constructor uses
        // UNDEFINED_NAME.
        this(sid, ursi, ursi, lat, lon);
    }

    public Station(int sid, String ursi, String name, double lat, double lon) {
        this.sid = sid;
        loc.ursi = ursi.trim().toUpperCase();
        if (name != null) loc.name = name.trim();
        else {
            loc.name = UNDEFINED_NAME;
        }
        loc.lat = lat;
        loc.lon = lon;
    }
    
        /** Creates a new instance of Station */
        public Station(StationLocation loc) {
            // Keeps a reference to the given location rather than a copy. The SID stays
            // SID_NOT_SET.
            this.loc = loc;    
        }
    
    
    public Station(int sid, StationLocation loc, SystemSpecsHist sysHist, ContactInformation contact) {
        this.sid = sid;
        this.loc = loc;
        this.sysHist = sysHist;
        // A null contact keeps the empty default object.
        if (contact != null) this.contact = contact;
    }
    
    /**
     * Resets only the SID and the system specs. The location and contact are left as they are.
     */
    public void init()
    {
        sid         = SID_NOT_SET;
        sysHist     = null;
        sys         = null;
    }

    //  DigisondePoint Interface Implementation ===================================================
    @Override
    public boolean isMobile()
    {
        return false;
    }
    
    @Override
    public int getUniqueCode()
    {
        return sid;
    }

    /** Use it instead of getStationFromUDD() for speeding up when station SID is constant */
    private static transient int lastSID = -999999;
    /**
     * Only the most recently read SID is cached. Callers asking for the same SID get the same
     * shared instance, so changes made to it are seen by later callers.
     */
    private static transient Station lastStation = null;
    /** Reads Station using UDD file. Synchronized for multithreaded environment  */
    public static synchronized Station getStationFromUDD(int sid) throws BadUddException {        
        if (sid == lastSID) return lastStation;
        
        Station station = new Station();
        // if no UDD available the Exception will be thrown
        getStationFromUDD(station, sid);        
        lastSID = sid;
        lastStation = station;
        return station;
    }
    
    /**
     * Reads the station from UDD file and may throw an exception
     * @param sid
     */
    public void readFromUDD(int sid) throws BadUddException {
        getStationFromUDD(this, sid);
    }
    
    @Override
    public void setStation(int uniqueCode) throws BadUddException {
        getStationFromUDD(this, uniqueCode);        
    }

    /**
     * Just copies all relevant data so it can be used instead of readFromUDD().
     * @param st
     */
    public void copy(Station st) {
        // Copies references, not deep copies. sys is not copied, so sys keeps its old
        // value until setTime or setSys is called.
        sid = st.sid;
        loc = st.loc;
        sysHist = st.sysHist;
        contact = st.contact;
    }
    /**
     * Reads the UDD file for the given SID and copies its data into the station.
     */
    public static synchronized void getStationFromUDD(Station station, int sid) throws BadUddException {
        // A new UDDFile is read on every call. Being static synchronized, it shares the class lock
        // with the caching overload.
        UDDFile uddFile = new UDDFile();
        uddFile.read(sid);
        station.copy(uddFile.getStation());
    }
    
    
    /**
     * Gets Station Location that does not depend on time.
     * @return StationLocation
     */
    public StationLocation getLoc() {
        return loc;
    }

    @Override
    /** Gets URSI code of the station */
    public String getUrsi() {
        return loc.ursi;
    }

    /** Gets Full Station Name. May be UNDEFINED */
    @Override
    public String getName() {
        return loc.name;
    }

    @Override
    public double getLatitude() {
        return loc.lat;
    }

    @Override
    public double getLongitude() {
        return loc.lon;
    }

    /**
     * Gets Contact Information that may be not be defined.
     * if not defined for the exact time probably it has been changed
     */
    public ContactInformation getContact(){
        return contact;
    }
    
    /**
     * Refreshes current SystemSpecs object from station history
     * from SystemSpecsHist for the provided time scale
     */
    public void setTime(TimeScale time)
    {
        loadSysHistFromUDDIfNeeded();
        if(sysHist != null)
        {
            // If the history cannot be loaded, sys keeps its previous value.
            sys = sysHist.getSystemSpecs(time);
        }
    }
    
    /**
     * Returns current systemSpecs.
     * setTime should be called before
     */
    public SystemSpecs getSys()
    {
        return sys;
    }
    /** Gets systemSpecs for the provided time scale from SystemSpecsHist */
    public SystemSpecs getSys(TimeScale time)
    {
        loadSysHistFromUDDIfNeeded();

        if(sysHist != null)
        {
            return sysHist.getSystemSpecs(time);
        }
        return null;
    }
    
    /**
     * Model code of the system for the provided time scale
     */
    public int getModelCode(TimeScale time)
    {
        loadSysHistFromUDDIfNeeded();
        if(sysHist != null)
        {
            return sysHist.getSystemSpecs(time).getModelCode();
        }
        // SID 0 is treated as unset along with SID_NOT_SET (-1). Otherwise the UDD load failed:
        // for example, SID 7 reports "007.UDD".
        if(sid <= 0) 
        {
          throw new RuntimeException("SID is not set, " + sid);
        } else 
        {
            throw new RuntimeException("Can not find/read UDD file: " +
                    FC.padLeft("" + sid, 3, '0') + "." + "UDD");
        }
    }
    
    /**
     * Number of reception antennas the system could handle according ro UDD information
     * @param time
     * @return
     */
    @Override
    public int getNumberOfAntennas(TimeScale time)
    {
        loadSysHistFromUDDIfNeeded();
        if(sysHist != null)
        {
            return sysHist.getSystemSpecs(time).getAntQty();
        }
        if(sid <= 0) 
        {
            throw new RuntimeException("SID is not set, " + sid);
        } else 
        {
            throw new RuntimeException("Can not find/read UDD file: " +
                    FC.padLeft("" + sid, 3, '0') + "." + "UDD");
        }
    }

    /** Gets station location in the Cartesian GEO system */
    @Override
    public double[] getGEOPosition(TimeScale time)
    {
        // Altitude 0 puts the point on the surface. The array is converted in place, first to
        // spherical and then to Cartesian, so the order of the two calls matters.
        double[] coord = new double[3];
        coord[0] = loc.lat;
        coord[1] = loc.lon;
        coord[2] = 0.0;
        Geopack.geomapToSpher(coord);
        Geopack.spherToCart(coord);
        return coord;
    }
    
    /**
     * Gets the coordinate system of the station by its magnetic latitude. 
     * @param latitudes low and high magnetic latitude limits
     * @param timeUT time
     */
    public LocalCoordSys getCoordSystem(MagLatitudeOptions latitudes, TimeScale timeUT)
    {
        // COM is the result when |magnetic latitude| is at or below the low limit. The high limit
        // is inclusive and the low limit exclusive: with limits 30 and 60, 30 gives COM, 45 gives
        // GEO and 60 gives GM.
        LocalCoordSys coordSystem = LocalCoordSys.COM;
        double[] magmap = getMagmapPosition(timeUT);
        double absMagLat = Math.abs(magmap[0]);

        if(absMagLat >= latitudes.getHighMagLatitude()) coordSystem = LocalCoordSys.GM;
        else if(absMagLat >  latitudes.getLowMagLatitude()) coordSystem =LocalCoordSys.GEO;

        return coordSystem;
    }
    

    
    /**
     * Gets station IDs. 
        * SID_NOT_SET = -1
     */
    public int getSID() {
        return sid;
    }
    
    /** Gets string station ID, including zero if no SID */
    public String getSIDstring() {
        return getSIDstring(sid);
    }

    /**
     * Gets unified string station ID.
     * It uses 3 digits or "000" if no SID.
     */
    public static String getSIDstring(int stationID) {
        // -1 becomes "000", and other IDs are left-padded to 3 digits, e.g. 7 becomes "007".
        if (stationID == Station.SID_NOT_SET) return "000";
        return FC.padLeft("" + stationID, 3, '0');
    }

    /**
     * Sets station ID.
     * Sets station identification number.
     */
    public void setSID(int newValue) {
        sid = newValue;
    }


    @Override
    public void setUniqueCode(int value) {
        setSID(value);
    }


    /** Sets Information About The System.  */
    public void setSys(SystemSpecs newSys) { 
        sys = newSys;         
    }

    /**
     * Returns uddDigitalTransceiverEnabled if exists */
    public boolean getDigitalTransceiverEnabled(boolean defaultValue) {
        
        // This may trigger a lazy UDD load.
        SystemSpecs ss = getSys(new TimeScale()); // current time
        if (ss == null) {
            return defaultValue;
        }
        return ss.getDigitalTransceiverEnabled();
    }
    

    
    private void loadSysHistFromUDDIfNeeded() 
    {
        // Only positive SIDs trigger a load. A failure is shown and swallowed, leaving sysHist
        // null, so the next call tries again. The location is not replaced.
        if(sysHist == null && sid > 0) 
        {            
            try {
                Station st = getStationFromUDD(sid);
                sysHist = st.sysHist;
                contact = st.contact;
            } catch (BadUddException e) {
                Util.showError(e.toString());
            }
        }
    }

}
