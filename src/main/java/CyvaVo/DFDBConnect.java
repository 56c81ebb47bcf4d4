/*
 * Wraps a Firebird connection, opened through the Jaybird driver, for a database of drift
 * measurements, and stores and fetches three kinds of entries (DFT, SKY and DVL) keyed by a
 * measurement ident and, for SKY and DVL, an expert ident. Construction opens the superclass
 * connection, upserts one USERREG row over a separate short-lived connection, then decides whether
 * the login is an expert. Saving against a DataPassport resolves its measurement ident through
 * seek-then-insert chains over measurement, location, equipment, antenna array, antenna set,
 * antenna configuration and ionosonde model, so a save can create reference rows before any entry
 * is written. Antenna lookups share static caches across all instances, the ionosonde table is
 * cached per instance, and the record readers need a container set through setConnectContainter
 * first. Most operations come in pairs: one opens and closes its own Statement, the other runs on
 * a Statement the caller supplies.
 */
package CyvaVo;

import General.C;
import General.CommonConst;
import General.ConnectContainer;
import General.ControlPar;
import General.DBConnect;
import General.DBUtil;
import General.Interbase;
import General.LocalCoordSys;
import General.PersistentEntry;
import General.TimeScale;
import General.Util;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

@SuppressWarnings("unused")
public class DFDBConnect extends DBConnect implements ConnectContainer{
	/**
	 * Driver class handed to the superclass; sendApplicationInfo later strips any suffix after a
	 * '?' from the superclass's driver name before opening its own connection with it.
	 */
	private static final String JAYBIRD_DRIVER = "org.firebirdsql.jdbc.FBDriver";	
	/**
	 * Shared descriptor that maps an entry to its DFT, SKY or DVL type code in the saves and
	 * existence checks that take a measurement ident.
	 */
	private static final DriftClusterDesc DSC = new DriftClusterDesc();
	/**
	 * Scratch directory "temp" under the user directory, created by the static block and passed to
	 * every compressed blob write.
	 */
	private static final String TEMP_PATH  = new File(CommonConst.getUserDir(),"temp").getPath(); 
	/**
	 * Tolerance for antenna coordinates: two values 0.0005 apart count as equal, values 0.002
	 * apart do not.
	 */
	private static final double EPS       = 0.001;
	
	/**
	 * Fixed account for the USERREG registration connection, used instead of the caller's login.
	 */
	private static final String UCONNECT_USER     = "UCONNECT";
	private static final String UCONNECT_PASSWORD = "UCONNECT";

    /**
     * Codes returned by the DataPassport variants of saveEntry and saveDFTEntry: NONE when an
     * existing entry was kept, INSERT or UPDATE by whether it existed, ERROR when the lower-level
     * write returned zero or less or the entry class is unsupported.
     */
    public static final int RESULT_ERROR  = -1;
	public static final int RESULT_NONE   =  0;
	public static final int RESULT_INSERT =  1;
	public static final int RESULT_UPDATE =  2;
	
	/**
	 * ZIPPED is the only value these methods write into Zipped columns; the readers compare
	 * against it and copy a blob with any other value unchanged.
	 */
	public static final int ZIPPED   = 1;
	public static final int UNZIPPED = 0;
	
	/** Mock up identifier of expert to be used in absence of actual expert IDs in database */
	public static final int UNKNOWN_EXPERT_ID = 1;
		
	/**
	 * Set by defineExpert during construction and read by getCorrectedExpertID; being public and
	 * not final, a change from outside alters the expert ident used in every SKY and DVL key.
	 */
	public boolean isExpert = false;
	public int expertIdent = -1;
	public String expertFirstName  = null;
	public String expertLastName   = null;
        
        static {
            // Creates the temp directory once per class load, before any blob write passes
            // TEMP_PATH to DBUtil.
            ControlPar.checkLocalDir(TEMP_PATH);
        }
	
	/**
	 * Order matters: the superclass opens the connection with the role-adjusted URL,
	 * sendApplicationInfo then writes the USERREG row on its own connection, and defineExpert runs
	 * last because it queries through the open connection and reads roleName and user. An
	 * SQLException from the superclass or defineExpert escapes; one from the registration is only
	 * shown.
	 */
	public DFDBConnect(final String user,
			           final String password,
			           final String databaseURL,
			           final String role)throws SQLException{
		// adjustURL has to be static because it runs before the superclass constructor has
		// finished.
		super(user, password, JAYBIRD_DRIVER, adjustURL(databaseURL, role), role);
		sendApplicationInfo();
		defineExpert();
	}
	
	/**
	 * Appends the role as a URL parameter only when a role is given and getSQLRole finds none in
	 * the URL. Example: "srv:/data/df.fdb" with role "COMMON" becomes
	 * "srv:/data/df.fdb?sql_role_name=COMMON"; a null role, or a URL already naming a role, comes
	 * back unchanged.
	 */
	private static String adjustURL(final String databaseURL, final String role){
		//if role is defined as not null and sql_role_name clause is not yet defined 
		if(role != null && getSQLRole(databaseURL) == null) return databaseURL + "?sql_role_name=" + role;
		else return databaseURL;
	}

	/**
	 * Handed to every entry location the record readers build; those readers throw
	 * RuntimeException when a row is found while this is still null, so it must be set after
	 * construction and before reading records. createConnect passes it on to the new connection.
	 */
	private ConnectContainer container;

	/** A connect is a container of itself: entry locations read their data through it. */
	public DBConnect getConnect(){
		return this;
	}

	/**
	 * Rejects null, so once set the container can only be replaced by another non-null one.
	 */
	public void setConnectContainter(ConnectContainer container){
		if(container == null) throw new IllegalArgumentException("container is null");
		this.container = container;
	}
	
	/**
	 * Opens an independent connection with the same user, password, URL and role, which repeats
	 * the USERREG write and the expert lookup. Returns null when this connection is missing or
	 * closed, or when opening the new one fails; that failure is shown and its trace printed
	 * rather than thrown.
	 */
	public DFDBConnect createConnect(){
            DFDBConnect newConnect = null;
                try {
                    if(connect != null && !connect.isClosed())
                        {
                            newConnect = new DFDBConnect(user, password, databaseURL, roleName);
                            // Gives records read through the new connection the same container; if
                            // this one was never set, setConnectContainter throws
                            // IllegalArgumentException, which the SQLException handler does not
                            // catch.
                            newConnect.setConnectContainter(container);
                        }
                } catch (SQLException ex) {
                    DBUtil.showSQLError(ex, "Can not create new connect");
                    Util.printThreadStackTrace(ex);
                }
                return newConnect;
	}
	
	/**
	 * Static and shared by every instance; both are written to USERREG during construction, so
	 * they must be assigned before the first connect to be recorded, and appName also keys the
	 * USERREG lookup.
	 */
	public static String appName = "";
	public static String appVersion = "";

	/**
	 * Registers this client in USERREG over a short-lived connection with the fixed UCONNECT
	 * account. If that connection cannot be opened nothing happens; SQL errors are shown, the
	 * transaction is rolled back and nothing propagates to the constructor.
	 */
	public void sendApplicationInfo(){
		final int pos = driverName.lastIndexOf('?');
		// Drops the suffix from the last '?', e.g. "a.b.Driver?x=1" becomes "a.b.Driver"; a '?' at
		// position 0 is left in place.
		final String drvName = pos > 0 ? driverName.substring(0,pos) : driverName;
		Connection tmpConnect = getConnection(drvName, databaseURL, UCONNECT_USER, UCONNECT_PASSWORD);
		if(tmpConnect != null){
			boolean error = true;
			try{
				// With autocommit off, the existence check and the insert or update form one
				// transaction the finally block can roll back; the first commit starts it from a
				// clean state.
				tmpConnect.setAutoCommit(false);
				tmpConnect.commit();
				sendConnectionInformation(tmpConnect);
				tmpConnect.commit();
				error = false;
			}catch(SQLException ex){
				DBUtil.showSQLError(ex);
			}finally{
				try{
					// error is cleared only after the second commit, so a failure at any earlier
					// step rolls back; exceptions from rollback or close are ignored.
					if(error) tmpConnect.rollback();
					tmpConnect.close();
				}catch(SQLException ex){
					
				}
			}
		}
	}
	
	/**
	 * Collects OS user, OS name and version, host name and host address, cuts user, OS and host
	 * names to their column widths, then updates the USERREG row keyed by host address and
	 * application name or inserts a new one. Returns the text of the last statement it built.
	 */
	private String sendConnectionInformation(final Connection tmpConnect) throws SQLException{
		final int userNameFieldLength  =40;
		final int osUserNameFieldLength=40;
		final int hostNameFieldLength  =50;
		final int osNameFieldLength    =20;
		ResultSet rs     = null;
		PreparedStatement statement  = null;
		String osUserName    = ""; // maximum of 40
    	String osName        = ""; // maximum of 20
    	String osVersion     = "";
    	InetAddress ipAddress= null;
    	String hostName      = ""; // maximum of 50
        String hostAddress   = "";        
        
        osUserName = System.getProperty("user.name");
        if(osUserName == null) osUserName = "UNRECOGNIZED";
        // Example: a 45-character user name keeps its first 40 characters; null becomes
        // UNRECOGNIZED before the length check.
        if(osUserName.length() > userNameFieldLength) 
        	osUserName = osUserName.substring(0, userNameFieldLength);
        
        osName = System.getProperty("os.name");
        if(osName == null) osName = "UNRECOGNIZED";
        if(osName.length() > osNameFieldLength) 
        	osName = osName.substring(0, osNameFieldLength);
        
        osVersion = System.getProperty("os.version");
        if(osVersion == null) osVersion = "UNRECOGNIZED";        
        
        String sql = "";
        
        // A failing local host lookup leaves hostName and hostAddress as empty strings, so every
        // such client of the same application shares the row whose HOST_ADDR is empty.
        try{
     	   ipAddress = InetAddress.getLocalHost();
        }catch(Exception e){
      	  // host address stays unknown
        }
        if(ipAddress != null){
      	  hostName = ipAddress.getHostName();
            if(hostName == null)      hostName = "UNRECOGNIZED";
      	  if(hostName.length() > hostNameFieldLength) 
      		  hostName = hostName.substring(0, hostNameFieldLength);
      	  hostAddress = ipAddress.getHostAddress();
            if(hostAddress == null)   hostAddress = "UNRECOGNIZED";            
        }        
    						
		// Determine if record with same IP address already exists
		//
		sql = "SELECT HOST_ADDR " + 
				 " FROM USERREG " + 
				 "WHERE HOST_ADDR = ?"  +
				 " AND "               +
				 "APP_NAME = ?";
		statement = tmpConnect.prepareStatement(sql);
		statement.setString(1, hostAddress);
		statement.setString(2, appName);
		rs = statement.executeQuery();
		// Only whether any matching row exists matters; a match selects the update branch.
		final boolean recordExists = rs.next();
		rs.close();
		statement.close();
		if(recordExists){
			// The update refreshes the descriptive columns, TIME_UT and APP_VERSION and leaves
			// COUNT_ACT as it was.
			sql = "UPDATE USERREG SET U_NAME = ?, "    +
										"OS_NAME = ?, "        +
										"OS_VERSION = ?, " +
										"HOST_NAME = ?, "   +				
										"TIME_UT = ?, " + 
										"APP_VERSION = ?" + 							
										" WHERE HOST_ADDR = ?"  +
										" AND "               +
			                    		"APP_NAME = ?";
			statement = tmpConnect.prepareStatement(sql);
			statement.setString(1, osUserName);
			statement.setString(2, osName);
			statement.setString(3, osVersion);
			statement.setString(4, hostName);
			// TIME_UT is bound as text, the toTimestamp string of a newly built TimeScale.
			statement.setString(5, new TimeScale().toTimestamp());
			statement.setString(6, appVersion);
			statement.setString(7, hostAddress);
			statement.setString(8, appName);
		}else{
			// IDENT 0 and COUNT_ACT 1 are written as literals into the SQL text; the eight
			// placeholders are bound below in column order.
			sql = "INSERT INTO USERREG (IDENT, COUNT_ACT, HOST_ADDR, TIME_UT , U_NAME, OS_NAME ,OS_VERSION, HOST_NAME, APP_NAME, APP_VERSION) VALUES ("
			                        + 0//IDENT
			                        + ", "
			                        + 1//COUNT_ACT
					                + ", ?, ?, ?, ?, ?, ?, ?, ?)";
			statement = tmpConnect.prepareStatement(sql);
			statement.setString(1, hostAddress);
			statement.setString(2, new TimeScale().toTimestamp());
			statement.setString(3, osUserName);
			statement.setString(4, osName);
			statement.setString(5, osVersion);
			statement.setString(6, hostName);
			statement.setString(7, appName);
			statement.setString(8, appVersion);
		}
						
		// Runs whichever statement was prepared; sendApplicationInfo commits afterwards.
		statement.executeUpdate();
		
		//Statement shutdown
		statement.close();
				
		return sql;
	}
	
	/**
	 * Commits before closing so pending changes on this connection are kept.
	 */
	public void disconnect()throws SQLException{
		commit();
		close();
	}
	
	public String getUser(){
		return user;
	}
	
	public String getExpertFirstName(){
		return expertFirstName;
	}
	
	public String getExpertLastName(){
		return expertLastName;
	}
	
	/** this method should be used when we are connected as expert */
	public int getExpertIdent(){
		// Passing -1 means no explicit expert, so the result is expertIdent on a connected expert
		// connection and UNKNOWN_EXPERT_ID otherwise.
		return getCorrectedExpertID(-1);
	}
	
	/** Returns true if this connect is expert connect */
	public boolean isExpert(){
		return isExpert;
	}
	
	/** returns true if this connect is made under common role */
	public boolean isCommonRole(){
		// Case-sensitive comparison with the role name given at construction; no role is not COMMON.
		return "COMMON".equals(roleName);
	}
	

	
	/**
	 * Precedence: while isConnected() is false this always returns UNKNOWN_EXPERT_ID. Otherwise a
	 * non-negative argument wins, then this connection's own expert ident when isExpert is set,
	 * then UNKNOWN_EXPERT_ID. For example, -1 on an expert connection with ident 7 gives 7, and 5
	 * gives 5.
	 */
	public int getCorrectedExpertID(final int expertID){
		if(!isConnected()) return UNKNOWN_EXPERT_ID;
		else{ 
			// Zero counts as an explicit expert ident.
			if(expertID >= 0) return expertID;
			else if(isExpert) return expertIdent;
			else return UNKNOWN_EXPERT_ID;// not a real expert ID
		}
	}//end of getCorrectedExpertID(final int) method
	
	/**
	 * Under the COMMON role the connection is never an expert and both names become empty strings.
	 * Otherwise isExpert is set true before the Expert row is read, so a login without a row keeps
	 * expertIdent at -1 and both names null; getCorrectedExpertID then yields -1 for negative
	 * arguments.
	 */
	private void defineExpert() throws SQLException{
		if(isCommonRole()){
			isExpert = false;
			expertIdent = -1;
			expertFirstName = "";
			expertLastName = "";
			return;
		}
		PreparedStatement statement  = null;
		ResultSet   rs       = null;
                // Commits the connection's current transaction before the lookup runs.
                commit();
		statement = connect.prepareStatement("SELECT IDENT, FNAME, LNAME " + 
				                    "FROM Expert "                + 
				                    "WHERE LOGNAME = ?");
		// LOGNAME is matched against the upper-cased login, e.g. "abc" is looked up as "ABC".
		statement.setString(1, user.toUpperCase());
		rs = statement.executeQuery();		
		isExpert = true;
		if(rs.next()){
			// IDENT is read as a short and widened to int; the names are trimmed of padding.
			expertIdent = rs.getShort(1);
			expertFirstName = rs.getString(2).trim();
			expertLastName = rs.getString(3).trim();
		}
		rs.close();
		statement.close();
	}
	
	public int saveEntry(final Statement statement, 
	                     final PersistentEntry entry, 
	                     final DataPassport dp)
	throws SQLException, IOException{
		// Defaults: no explicit expert (-1, resolved later by getCorrectedExpertID) and an
		// existing entry is kept.
		return saveEntry(statement, entry, dp, -1);
	}//end of saveEntry(Statement, PersistentEntry, DataPassport) method

	public int saveEntry(final Statement statement, 
			             final PersistentEntry entry,
			             final DataPassport dp,
			             final boolean replace)
	throws SQLException, IOException{
		// Uses the connection's default expert, with replacement chosen by the caller.
		return saveEntry(statement, entry, dp, -1, replace);
	}//end of saveEntry(Statement, PersistentEntry, DataPassport, boolean) method

	public int saveEntry(final Statement statement, 
			             final PersistentEntry entry, 
			             final DataPassport dp, 
			             final int expertID)
	throws SQLException, IOException{
		// Explicit expert; an existing entry is kept.
		return saveEntry(statement, entry, dp, expertID, false);
	}//end of saveEntry(Statement, PersistentEntry, DataPassport, int) method
	
	
	/**
	 * Classifies the entry by class, resolves or creates the passport's measurement ident, checks
	 * whether that measurement already holds such an entry for the expert, and writes only when it
	 * is absent or replace is true. Example: an existing SKY entry with replace false returns
	 * RESULT_NONE without writing; with replace true it returns RESULT_UPDATE, or RESULT_ERROR if
	 * the write returned 0 or less.
	 */
	public int saveEntry(final Statement statement, 
                         final PersistentEntry entry, 
                         final DataPassport dp, 
                         final int expertID,
                         final boolean replace)
	throws SQLException, IOException{
		int  entryType       = -1;
		// An object that is an instance of more than one of these classes gets the first type
		// tested here.
		if(entry instanceof DFTEntry){
			entryType = DriftClusterDesc.DFT;
		}else if(entry instanceof SKYEntry){
			entryType = DriftClusterDesc.SKY;
		}else if(entry instanceof DVLEntry){
			entryType = DriftClusterDesc.DVL;
		}else{
			// An unsupported class is rejected before any database access.
			issueMsg_NotSupportedForDatabase(entry.getClass().getName());
			return RESULT_ERROR;
		}
		int whatHappened = RESULT_NONE;
		// This may insert Measurement, Equipment and antenna rows even when the entry itself is
		// then left unwritten.
		long measurementID	= getMeasurementIdent(statement, dp);
		boolean exist = isEntryExists(statement, entryType, measurementID, expertID);
		// An existing entry is kept unless replace is set. A zero or negative result from the lower-level save
		// is reported as RESULT_ERROR.
		if(!exist || replace){
			whatHappened = (exist ? RESULT_UPDATE : RESULT_INSERT);   
			// The lower-level save classifies the entry again through DSC.
			final int result = saveEntry(statement, measurementID, entry, expertID, exist);
			if(result <= 0) whatHappened = RESULT_ERROR;
		}
		return whatHappened;
	}//end of saveEntry(Statement, PersistentEntry, DataPassport, int, boolean) method
	
	/**
	 * DFT-only variant with no expert: the caller's statement serves only the measurement ident,
	 * while the existence check and the write open statements of their own.
	 */
	public int saveDFTEntry(final Statement statement, 
                             final DFTEntry entry, 
                             final DataPassport dp,
                             final boolean replace)
	throws SQLException, IOException{
		int whatHappened = RESULT_NONE;
		long measurementID	= getMeasurementIdent(statement, dp);
		boolean exist = isDFTEntryExists(measurementID);
		if(!exist || replace){
			whatHappened = (exist ? RESULT_UPDATE : RESULT_INSERT);   
			final int result = saveDFTEntry(measurementID, entry, exist);
			if(result <= 0) whatHappened = RESULT_ERROR;
		}
		return whatHappened;
	}//end of saveDFTEntry(Statement, DFTEntry, DataPassport, boolean) method

	
	/**
	 * The single-argument readers and checks here share one pattern: create a Statement, delegate
	 * to the Statement-taking overload, and close it in finally, also when the delegate throws.
	 */
	public DFTRecord getDFTRecord(final long measurementID) throws SQLException{
		DFTRecord record = null;
		Statement st = null; 
		try{
			st = createStatement();
			record = getDFTRecord(st, measurementID);	
		}finally{
			close(st);
		}
		return record;
	}//end of getDFTRecord(long) method

	public DFTRecord getDFTRecord(final Statement statement, final long measurementID) 
	throws SQLException{
        // The inner join with DriftHeader makes the result null for a measurement that has no
        // drift header. TimeUT is fetched both as a timestamp and as 24-character text, columns 2
        // and 3, which Interbase.getTimescale reads together.
        final String query =         
            "SELECT M.Ident, M.TimeUT, CAST(M.TimeUT AS CHAR(24)) " +
            "FROM Measurement M, DriftHeader H " +
            "WHERE M.Ident = H.MeasurementID "   +
                  "AND M.Ident = " + measurementID;
        return getDFTRecord(statement, query);
	}
	
	public SKYRecord getSKYRecord(final long measurementID,
			                      final int expertID)throws SQLException{
		SKYRecord record = null;
		Statement st = null;
		try{
		  st = createStatement();
		  record = getSKYRecord(st, measurementID, expertID);
		}finally{
		  close(st);
		}
		return record;
    }//end of getSKYRecord(long, int) method

	public SKYRecord getSKYRecord(final Statement statement, 
			                      final long measurementID,
	                              final int expertID) 
	throws SQLException{
        // The expert ident goes into the query as given, not through getCorrectedExpertID, so -1
        // matches only an Expert row whose ident is -1.
        final String query =    
                getQueryStringForGettingSKYForGivenMeasurementAndExpert(measurementID, expertID);
		return getSKYRecord(statement, query);
	}
    
	/**
	 * Prefers the given expert's SKY record and falls back to the best-ranked expert's; null when
	 * the measurement has no SKY header at all.
	 */
	public SKYRecord getPreferredExpertSKYRecord(final long measurementID,
			                                     final int expertID)throws SQLException{
            SKYRecord record = null;
            Statement st = null;
            try{
                st = createStatement();
                record = getPreferredExpertSKYRecord(st, measurementID, expertID);
            }finally{
                close(st);
            }
            return record;
	}//end of getPreferredExpertSKYRecord(long, int) method
    
	public SKYRecord getPreferredExpertSKYRecord(final Statement statement, 
			                                     final long measurementID,
			                                     final int expertID)
	throws SQLException{
		// The fallback runs only when the given expert has no SkyHeader row for this measurement.
		SKYRecord entry = getSKYRecord(statement, measurementID, expertID);
		if(entry == null) entry = getBestSKYRecord(statement, measurementID);
		return entry;
	}//end of getPreferredExpertSKYRecord(Statement, long, int) method
    
	public SKYRecord getBestSKYRecord(final long measurementID) throws SQLException{
		SKYRecord record = null;
		Statement st = null;
		try{
			st = createStatement();
			record = getBestSKYRecord(st, measurementID);
		}finally{
			close(st);
		}
		return record;
	}//end of getBestSKYRecord(long) method	

	/**
	 * Same reader as the expert-specific lookup; only the query differs.
	 */
	public SKYRecord getBestSKYRecord(final Statement statement, 
			                          final long measurementID) 
	throws SQLException{
        final String query = 
        	getQueryStringForGettingSKYOfBestExpertForGivenMeasurement(measurementID);
		return getSKYRecord(statement, query);
	}//end of getBestSKYRecord(Statement, long) method
	
	public DVLRecord getDVLRecord(final long measurementID, 
			                      final int expertID)throws SQLException{
		DVLRecord record = null;
		Statement st = null;
		try{
			st = createStatement();
			record = getDVLRecord(st, measurementID, expertID);
		}finally{
			close(st);
		}
		return record;
	}//end of getDVLRecord(long, int) method

	public DVLRecord getDVLRecord(final Statement statement,
			                      final long measurementID, 
			                      final int expertID)throws SQLException{
        final String query =     
        	getQueryStringForGettingDVLForGivenMeasurementAndExpert(measurementID, expertID);
		return getDVLRecord(statement, query);
	}//end of getDVLRecord(Statement, long, int) method

	public DVLRecord getPreferredExpertDVLEntry(final long measurementID,
			                                    final int expertID)throws SQLException{
		DVLRecord record = null;
		Statement st = null;
		try{
			st = createStatement();
			record = getPreferredExpertDVLRecord(st, measurementID, expertID);	
		}finally{
			close(st);
		}
		return record;
	}//end of getPreferredExpertDVLEntry(long, int) method
	
	/**
	 * Tries the given expert's velocity row first, then the highest-ranked expert's.
	 */
	public DVLRecord getPreferredExpertDVLRecord(final Statement statement,
			                                     final long measurementID,
			                                     final int expertID)throws SQLException{
		DVLRecord record = getDVLRecord(statement, measurementID, expertID);
		if(record == null) record = getBestDVLRecord(statement, measurementID);
		return record;
	}//end of getPreferredExpertDVLRecord(Statement, long, int) method
	
	public DVLRecord getBestDVLRecord(final long measurementID)throws SQLException{
		DVLRecord record = null;
		Statement st = null;
		try{
			st = createStatement();
			record = getBestDVLRecord(st, measurementID);
		}finally{
			close(st);
		}
		return record;
	}//end of getBestDVLRecord(long) method

	public DVLRecord getBestDVLRecord(final Statement statement, 
			                          final long measurementID)throws SQLException{
        final String query = 
        	getQueryStringForGettingDVLOfBestExpertForGivenMeasurement(measurementID);
		return getDVLRecord(statement, query);
	}//end of getBestDVLRecord(Statement, long) method
	
    /**
     * Joins Measurement, SkyHeader and Expert for one measurement and one expert; the columns are
     * ident, timestamp, timestamp text, expert ident and last name, of which getSKYRecord reads
     * the first four. Both idents are spliced into the SQL text.
     */
    public static String getQueryStringForGettingSKYForGivenMeasurementAndExpert(
    		final long measurementID, 
    		final int expertID){
        return "SELECT M.Ident,M.TimeUT,CAST(M.TimeUT AS CHAR(24)),E.Ident,E.LName " +
                " FROM Measurement M, SkyHeader H, Expert E " +
                " WHERE M.Ident = H.MeasurementID AND H.MeasurementID = " + measurementID +
                " AND H.ExpertID = E.Ident AND H.ExpertID = " + expertID;		
    }//end of getQueryStringForGettingSKYForGivenMeasurementAndExpert(long, int) method
	
	/** Method returns query string for getting the best SKY expert entry from { (miID, timeUT, expert ident, 
	 * expert last name)} set
	 * @param measurementID
	 * @return query string
	 */
    public static String getQueryStringForGettingSKYOfBestExpertForGivenMeasurement(
    		final long measurementID){
        // The subquery finds the highest Rank among experts with a SkyHeader row for this
        // measurement; all experts at that rank come back, ordered by last name, and the reader
        // keeps only the first row. Example: ranks 3, 5 and 5 with last names "Beta" and "Alpha"
        // at rank 5 give the "Alpha" record.
        return "SELECT M.Ident,M.TimeUT,CAST(M.TimeUT AS CHAR(24)),E.Ident,E.LName " +
                " FROM Measurement M, SkyHeader H, Expert E " +
                " WHERE M.Ident = H.MeasurementID AND H.MeasurementID = "+ measurementID +
                " AND H.ExpertID = E.Ident" +
                " AND E.Rank = (SELECT MAX(E1.Rank)" +
                                " FROM Measurement M1, SkyHeader H1, Expert E1" +
                                " WHERE M1.Ident = H1.MeasurementID" +
                                " AND H1.MeasurementID = " + measurementID +
                                " AND H1.ExpertID = E1.Ident)" +
                " ORDER BY E.LName"; 
    }//end of getQueryStringForGettingSKYOfBestExpertForGivenMeasurement(long) method
    
    public static String getQueryStringForGettingDVLForGivenMeasurementAndExpert(
    		final long measurementID, 
    		final int expertID){
        // Returns the 21 columns getDVLRecord expects, read from Vel; positions 15 and 16 are the
        // literal -1 so the layout matches the best-expert query, which is why a record fetched
        // for a given expert carries location.expertID -1.
        return "SELECT MeasurementID,TimeUT,CAST(TimeUT AS CHAR(24))," +
                "vX,vY,vZ,vH,az,vX_err,vY_err,vZ_err,vH_err,az_err,coord,-1,-1,version,lowHgt,upperHgt,lowFreq,upperFreq " + 
                " FROM Vel" + 
                " WHERE MeasurementID = " + measurementID +
                " AND ExpertID = " + expertID; 
    }//end of getQueryStringForGettingDVLForGivenMeasurementAndExpert(long, int) method


    /** Method returns query string for getting the best DVL expert entry from { (miID, timeUT, expert ident, expert last name)} set
     * for given measurement identifier
     * @param measurementID 
     * @return query string
     */
    public static String getQueryStringForGettingDVLOfBestExpertForGivenMeasurement(
    		final long measurementID){
        // Same 21-column layout with the real expert ident and last name in positions 15 and 16;
        // the highest Rank wins and ties go to the alphabetically first last name, since only the
        // first row is read.
        return "SELECT MeasurementID,TimeUT,CAST(TimeUT AS CHAR(24)),vX,vY,vZ,vH,az,vX_err,vY_err,vZ_err,vH_err,az_err,coord,E.Ident,E.LName,version,lowHgt,upperHgt,lowFreq,upperFreq " +
                " FROM Vel V, Expert E"		+
                " WHERE MeasurementID = " + measurementID +
                " AND ExpertID = E.Ident" +
                " AND E.Rank = (SELECT MAX(E1.Rank) FROM Vel V1, Expert E1" 	+
                                       " WHERE V1.MeasurementID = " + measurementID + 
                                       " AND V1.ExpertID = E1.Ident)"+
                " ORDER BY E.LName";
    }//end of getQueryStringForGettingDVLOfBestExpertForGivenMeasurement(long) method
    
    /**
     * Builds a record from the first row only and ignores any later rows; null when the query
     * returns none.
     */
    private DFTRecord getDFTRecord(final Statement statement, 
                                     final String query) 
    throws SQLException{
    	DFTRecord record = null;
        ResultSet rs = null;
    	try{
            rs = statement.executeQuery(query);        
            if(rs.next()){
                record = new DFTRecord();
                DFTEntryLocation location = new DFTEntryLocation();
                // Checked only when a row exists, so an empty result returns null even without a
                // container.
                if(container == null) throw new RuntimeException("Connect container is null");
    			location.setConnectContainter(container);
                // The ident is read with getInt, though the callers pass a long.
                location.measurementID = rs.getInt(1);
                record.setLocation(location);
                record.setTime(Interbase.getTimescale(rs, 2, 3).getTimeInMinutes());
            }
    	}finally{
            close(rs);
    	}
        return record;
    }//end of getDFTRecord(Statement, String) method
    private SKYRecord getSKYRecord(final Statement statement, 
                                     final String query) 
    throws SQLException{
    	SKYRecord record = null;
        ResultSet rs = null;
    	try{
            rs = statement.executeQuery(query);        
            if(rs.next()){
                record = new SKYRecord();
                SKYEntryLocation location = new SKYEntryLocation();
                if(container == null) throw new RuntimeException("Connect container is null");
    			location.setConnectContainter(container);
                location.measurementID = rs.getInt(1);
                // Column 4 is the expert ident from the Expert join.
                location.expertID = rs.getInt(4);
                record.setLocation(location);
                record.setTime(Interbase.getTimescale(rs, 2, 3).getTimeInMinutes());
            }
    	}finally{
            close(rs);
    	}
        return record;
    }//end of getSKYRecord(Statement, String) method
    /**
     * Fills every velocity field of a new record from the 21-column Vel layout and sets its
     * location from columns 1 and 15.
     */
    private DVLRecord getDVLRecord(final Statement statement, 
                                     final String query) 
    throws SQLException{
    	DVLRecord record = null;
        ResultSet rs = null;
    	try{
            rs = statement.executeQuery(query);        
            if(rs.next()){
                // The coordinate code is converted before the record is built, so an unknown code
                // surfaces as SQLException naming the code rather than as
                // IllegalArgumentException.
                int intCoord = rs.getInt(14);
                LocalCoordSys coord = null;
                try{
                    coord = LocalCoordSys.get(intCoord);
                }catch(IllegalArgumentException e){
                	throw new SQLException("Illegal local coordinate code: " + intCoord);
                }
            	record = new DVLRecord(true);
                record.setTime(Interbase.getTimescale(rs, 2, 3).getTimeInMinutes());
                record.putVX(rs.getDouble(4));
                record.putVY(rs.getDouble(5));
                record.putVZ(rs.getDouble(6));
                record.putVH(rs.getDouble(7));
                record.putAZ(rs.getDouble(8));
                // The four velocity errors are stored as absolute values, e.g. -0.3 becomes 0.3;
                // the azimuth error below is stored as read.
                record.putVX_err(Math.abs(rs.getDouble(9)));
                record.putVY_err(Math.abs(rs.getDouble(10)));
                record.putVZ_err(Math.abs(rs.getDouble(11)));
                record.putVH_err(Math.abs(rs.getDouble(12)));
                record.putAZ_err(rs.getDouble(13));
                record.putCoord(coord);
                record.setVersion(rs.getInt(17));
                record.putLowHgt(rs.getDouble(18));
                record.putUpperHgt(rs.getDouble(19));
                record.putLowFreq(rs.getDouble(20));
                record.putUpperFreq(rs.getDouble(21));
                // The location comes from the record itself instead of being created here.
                DVLEntryLocation location = record.getLocation();
                if(container == null) throw new RuntimeException("Connect container is null");
    			location.setConnectContainter(container);
                location.measurementID = rs.getInt(1);
                location.expertID = rs.getInt(15);
            }
    	}finally{
            close(rs);
    	}
        return record;
    }//end of getDVLRecord(Statement, String) method
    
    /**
     * Lists the experts who have a SkyHeader row for the measurement, ascending by ident; an empty
     * array, never null, when there are none.
     */
    public int[] getAllExpertIdentsForSKY(final int measurementID) throws SQLException{
    	int[] idents = null;
    	// Starts with room for five idents and grows by five.
    	Vector<Integer> vIdents = new Vector<Integer>(5, 5);
    	final String query = "SELECT E.Ident " + 
    	                     "FROM SkyHeader H, Expert E " +
    	                     "WHERE H.MeasurementID = " + measurementID +
    	                     " AND ExpertID = E.Ident " +
    	                     "ORDER BY E.Ident";
    	Statement st = null; 
    	ResultSet rs = null;
    	try{
            st = createStatement();
    		rs = st.executeQuery(query);
    		while(rs.next())
    			vIdents.addElement(rs.getInt(1));
    	}finally{
    		close(rs);
            close(st);    		
    	}
    	// Unboxes into a plain array of exactly the collected size.
    	idents = new int[vIdents.size()];
    	for(int i = 0; i < idents.length; ++i)
    		idents[i] = vIdents.elementAt(i);
    	return idents;
    }//end of getAllExpertIdentsForSKY(int) method

    /**
     * Same as the SKY variant but over Vel rows.
     */
    public int[] getAllExpertIdentsForDVL(final int measurementID) throws SQLException{
    	int[] idents = null;
    	Vector<Integer> vIdents = new Vector<Integer>(5, 5);
    	final String query = "SELECT E.Ident " + 
    	                     "FROM Vel V, Expert E " +
    	                     "WHERE MeasurementID = " + measurementID +
    	                     " AND ExpertID = E.Ident " +
    	                     "ORDER BY E.Ident";
    	Statement st = null; 
    	ResultSet rs = null;
    	try{
            st = createStatement();
    		rs = st.executeQuery(query);
    		while(rs.next())
    			vIdents.addElement(rs.getInt(1));
    	}finally{
    		close(rs);
            close(st);    		
    	}
    	idents = new int[vIdents.size()];
    	for(int i = 0; i < idents.length; ++i)
    		idents[i] = vIdents.elementAt(i);
    	return idents;
    }//end of getAllExpertIdentsForDVL(int) method        

    public int seekEquipmentIdent(final DataPassport DP) throws SQLException{
        int ident = -1;
        Statement st = null;
        try{
            st = createStatement();
            ident = seekEquipmentIdent(st, DP);
        }finally{
            close(st);
        }	
        return ident;
    }//end of seekEquipmentIdent(DataPassport) method
    
    /**
     * Resolves the antenna array and ionosonde idents, then looks up Equipment by both plus the
     * scaled pulse multiplier; -1 when no row matches. Resolving the antenna array can insert
     * AntSet, AntennaCoord, AntConf4Ionogram and AntArray rows, so this lookup can write.
     */
    public int seekEquipmentIdent(final Statement statement, 
                                   final DataPassport DP) 
    throws SQLException{
        int equipmentID = -1;
        // The multiplier is scaled by 100 and truncated, e.g. 1.5 becomes 150 and 0.337 becomes
        // 33; insertEquipment applies the same rule, so stored and searched values agree.
        final int pulseMultiplier = (int)(100*DP.station.getSys().getPulseMultiplier());
        ResultSet rs = null;
        try{
            final int antArrayID  = getAntennaArrayIdent(statement, DP);
            // Yields -1 when the model name is not in the IONOSONDE table.
            final int ionosondeID = getIonosondeID(statement, DP);
            rs = statement.executeQuery("SELECT IDENT FROM Equipment "            +
                                        "WHERE  IonosondeID = " + ionosondeID + " " +
                                               "AND AntArrayID = " + antArrayID + " " +
                                               "AND PulseMult = " + pulseMultiplier);
            if(rs.next())
                equipmentID = rs.getInt(1);
        }finally{
            close(rs);
        }	
        return equipmentID;
    }//end of seekEquipmentIdent(Statement, DataPassport) method
    
    
    /**
     * Resolves the ionosonde ident from the passport's model name through the per-instance cache.
     */
    public int getIonosondeID(final DataPassport DP) throws SQLException{
        int ident = -1;
        Statement st = null;
        try{
            st = createStatement();
            ident = getIonosondeID(st, DP);
        }finally{
            close(st);
        }	
        return ident;
    }//end of getIonosondeID(DataPassport) method

	public int getIonosondeID(final Statement statement,
	                          final DataPassport DP) 
	throws SQLException{
		// The model name is trimmed to compare with the trimmed names cached from IONOSONDE.
		return getIonosondeID(statement, DP.station.getSys().getModelName().trim());
	}//end of getIonosondeID(Statement, DataPassport) method

    public int getIonosondeID(final String model) throws SQLException{
        int ident = -1;
        Statement st = null;
        try{
            st = createStatement();
            ident = getIonosondeID(st, model);
        }finally{
            close(st);
        }	
        return ident;
    }//end of getIonosondeID(String) method
	/**
	 * Parallel arrays: models[i] is the trimmed NAME and ionosondeIDs[i] the IDENT of the same
	 * row. Loaded once per instance on the first lookup and never reloaded, so rows added later
	 * are not seen by this connection.
	 */
	private transient String[] models = null;
	private transient int[] ionosondeIDs = null;
	public int getIonosondeID(final Statement statement, final String model) 
	throws SQLException{
		if(models == null) readIonosondeTable(statement);	
		int ionosondeID = -1;
		// Exact, case-sensitive linear search; the first matching name wins and -1 means no match.
		for(int i = 0; i < models.length; ++i)
			if(model.equals(models[i])){
				ionosondeID = ionosondeIDs[i];
				break;
			}	
		return ionosondeID;
	}//end of getIonosondeID(Statement, String) method
	
	/**
	 * Counts the rows first to size both arrays, then fills them in the order the second query
	 * returns rows.
	 */
	private void readIonosondeTable(final Statement statement) throws SQLException{
		ResultSet rs = null;		
		int qty = 0;
		try{		
			rs = statement.executeQuery("SELECT COUNT(*) FROM IONOSONDE");
			rs.next();
			qty = rs.getInt(1);
			rs.close();
			rs = null;
			models = new String[qty]; 				
			ionosondeIDs = new int[qty];			
			rs = statement.executeQuery("SELECT IDENT, NAME FROM IONOSONDE");
			int i = 0;
			while(rs.next()){
			  models[i] = rs.getString(2).trim();
			  // IDENT is read as a short.
			  ionosondeIDs[i] = rs.getShort(1);			  
		      ++i;			
			}			
		}finally{
			close(rs);				
		}
	}//end of readIonosondeTable(Statement) method
	
	/**
	 * Wrapper; like the Statement overload it may insert antenna set and configuration rows.
	 */
	public int seekAntennaArrayIdent(final DataPassport DP) throws SQLException{
		int ident = -1;
		Statement st = null;
		try{
			st = createStatement();
			ident = seekAntennaArrayIdent(st, DP);	
		}finally{
			close(st);
		}
		return ident;
	}//end of seekAntennaArrayIdent(DataPassport) method
	
	/**
	 * Gets the antenna set ident and the configuration ident, inserting either if missing, then
	 * finds the AntArray row holding both; -1 when no array row exists yet.
	 */
	public int seekAntennaArrayIdent(final Statement statement, 
	                                 final DataPassport DP) throws SQLException{
		int ident = -1;
		int antSetIdent = -1;
		int antConf4IonoIdent = -1;
		ResultSet rs  = null;
		try{
			antSetIdent = getAntennaSetIdent(statement, DP);
			antConf4IonoIdent = getConf4IonoIdent(statement, DP);
		    rs = statement.executeQuery("SELECT IDENT FROM AntArray "             +
		    		                    "WHERE  SetID = " + antSetIdent + " " +
                                               "AND Conf4IonoID = " + antConf4IonoIdent);
			if(rs.next())
				ident = rs.getInt(1);
		}finally{
			close(rs);
		}	
		return ident;
	}//end of seekAntennaArrayIdent(Statement, DataPassport) method
	
	private int getAntennaSetIdent(final Statement statement, final DataPassport DP) 
	throws SQLException{
		int ident = seekAntennaSetIdent(statement, DP);
		// A missing set is inserted, and the insert returns the new ident directly.
		if(ident == -1) ident = insertAntennaSet(statement, DP);
		return ident;
	}//end of getAntennaSetIdent(Statement, DataPassport) method
	
	/**
	 * Static caches shared by every instance: the last antenna set matched in the database with
	 * its antenna count and coordinates, and the last pattern and rotation with their
	 * configuration ident. The -1 starting count never equals a real one, so the first set lookup
	 * always queries. The coordinate arrays have seven slots, one per antenna position.
	 */
	private transient static int    prevSetIdent       = -1;
	private transient static int    prevTotAntennas    = -1;
	private transient static double prevAntX[]         = {-1, -1, -1, -1, -1, -1, -1};
	private transient static double prevAntY[]         = {-1, -1, -1, -1, -1, -1, -1};
	private transient static double prevAntZ[]         = {-1, -1, -1, -1, -1, -1, -1};
	private transient static int    prevAntConf4IonoID = -1;	
	private transient static int    prevAntPatternID   = -1;	
	private transient static int    prevAntRotationID  = -1;	

	/**
	 * Finds an AntSet with the same antenna count whose coordinates all match within EPS, position
	 * by position in antenna Number order. Example: a cached set at (0,0,0),(10,0,0) matches new
	 * coordinates (0.0004,0,0),(10,0,0) and returns the cached ident without a query, while
	 * (0.002,0,0) misses the cache and scans the database. Returns -1 when no stored set matches.
	 */
	private int seekAntennaSetIdent(final Statement statement, 
			                        final DataPassport DP) 
	throws SQLException{
		int antSetIdent = -1;
		boolean theSame = true;
		Statement statement1   = null;  
		ResultSet rs  = null;
		ResultSet rs1 = null;	
		try{		
			if(DP.station.getSys().getAntQty() == prevTotAntennas)
			{
				for(int i = 0; i < prevTotAntennas; ++i){
					if(Math.abs(DP.station.getSys().getAntX()[i] - prevAntX[i]) > EPS ||
					   Math.abs(DP.station.getSys().getAntY()[i] - prevAntY[i]) > EPS ||
					   Math.abs(DP.station.getSys().getAntZ()[i] - prevAntZ[i]) > EPS){
					   theSame = false;
					   break;
					}					
				}				
				if(theSame) return prevSetIdent;			
			}	  		
	  		// A second statement is needed because running the coordinate query on statement would
	  		// close rs, the list of candidate sets being walked.
	  		statement1 = createStatement();	
	  		rs = statement.executeQuery("SELECT Ident "             +  
	  				                    "FROM AntSet "              + 
                                        "WHERE TotAntennas = " + DP.station.getSys().getAntQty());
	  		while(rs.next()){
	  			// Each run on statement1 closes the previous rs1, as JDBC does when a Statement
	  			// executes again.
	  			rs1 = statement1.executeQuery("SELECT x, y, z "        +
	  					                      "FROM AntennaCoord " +
	  					                      "WHERE SetID = " + rs.getInt(1) + " " +
	  					                      "ORDER BY Number");
	  			theSame = true;
	  			// Rows are ordered by Number so row i lines up with antenna i.
	  			for(int i = 0; i < DP.station.getSys().getAntQty(); ++i){
	  				rs1.next();
					if(Math.abs(DP.station.getSys().getAntX()[i] - rs1.getDouble(1)) > EPS ||
					   Math.abs(DP.station.getSys().getAntY()[i] - rs1.getDouble(2)) > EPS ||
					   Math.abs(DP.station.getSys().getAntZ()[i] - rs1.getDouble(3)) > EPS){
					   theSame = false;
					   break;
					}	  				
	  			}
	  			// The first set whose coordinates all match wins.
	  			if(theSame){
	  				antSetIdent = rs.getInt(1);
	  				break;
	  			}
	  		}	  		
			// The cache is updated only when a stored set matched.
			if(antSetIdent != -1){				
				prevSetIdent = antSetIdent;
				prevTotAntennas = DP.station.getSys().getAntQty();
				for(int i = 0; i < prevTotAntennas; ++i){
					prevAntX[i] = DP.station.getSys().getAntX()[i];
					prevAntY[i] = DP.station.getSys().getAntY()[i];
					prevAntZ[i] = DP.station.getSys().getAntZ()[i];
				}
			}
		}finally{
			close(rs1);
			close(statement1);
			close(rs);
		}
		return antSetIdent;
	}//end of seekAntennaSetIdent(Statement, DataPassport) method
	
	/**
	 * Takes a new ident from GetNextAntSetIdent, inserts the AntSet row and one AntennaCoord row
	 * per antenna numbered from 1, e.g. three antennas give Numbers 1, 2 and 3. The static cache
	 * is not touched, so the next seek finds this set through the database and caches it then.
	 */
	private int insertAntennaSet(final Statement statement, final DataPassport DP) 
	throws SQLException{
		int antSetIdent = -1;
		ResultSet rs = null;		
		try{
			rs = statement.executeQuery("SELECT Ident FROM GetNextAntSetIdent");
			rs.next();
			antSetIdent = rs.getInt(1);
			rs.close();
			rs = null;
			statement.executeUpdate("INSERT INTO AntSet (Ident,TotAntennas) " +
		                            "VALUES (" + antSetIdent + "," + DP.station.getSys().getAntQty() + ")");
			for(int i = 0; i < DP.station.getSys().getAntQty(); ++i)
				statement.executeUpdate("INSERT INTO AntennaCoord (SetID,Number,x,y,z) " +
                                        "VALUES (" + antSetIdent + "," + (i + 1) + "," +  
                                        DP.station.getSys().getAntX()[i] + "," + 
                                        DP.station.getSys().getAntY()[i] + "," + 
                                        DP.station.getSys().getAntZ()[i] + ")");								
		}finally{
			close(rs);
		}
		return antSetIdent;
	}//end of insertAntennaSet(Statement, DataPassport) method
	
	private int getConf4IonoIdent(final Statement statement, final DataPassport DP) 
	throws SQLException{
		// The insert supplies no Ident, so the new row is found again by a second seek on pattern
		// and rotation.
		int ident = seekConf4IonoIdent(statement, DP);
		if(ident == -1){
			insertConf4Iono(statement, DP);
			ident = seekConf4IonoIdent(statement, DP);
		}		
		return ident;
	}//end of getConf4IonoIdent(Statement, DataPassport) method
	
	private int seekConf4IonoIdent(final Statement statement, final DataPassport DP) 
	throws SQLException{
		// Returns the cached configuration without a query when pattern and rotation equal the
		// last ones found.
		if(DP.station.getSys().getAntPattern()  == prevAntPatternID && 
		   DP.station.getSys().getAntRotation() == prevAntRotationID) 
		   return prevAntConf4IonoID;
		int antConf4IonoID = -1;
		ResultSet rs  = null;
		try{
		    rs = statement.executeQuery("SELECT Ident FROM AntConf4Ionogram "                +
                                        "WHERE  PatternID = " + DP.station.getSys().getAntPattern()  + " " +
                                               "AND RotationID = " + DP.station.getSys().getAntRotation());
		    if(rs.next()){
			   antConf4IonoID = rs.getInt(1);
			   // Cached only when a row exists, so a miss is always rechecked against the
			   // database.
			   prevAntConf4IonoID = antConf4IonoID;
			   prevAntPatternID   = DP.station.getSys().getAntPattern();
			   prevAntRotationID  = DP.station.getSys().getAntRotation();
			}
		}finally{
			close(rs);
		}	
		return antConf4IonoID;	
	}//end of seekConf4IonoIdent(Statement, DataPassport) method
	
	private void insertConf4Iono(final Statement statement, final DataPassport DP) 
	throws SQLException{
		// Pattern and rotation are the only columns given; Ident is left to the database.
		statement.executeUpdate("INSERT INTO AntConf4Ionogram (PatternID,RotationID) " +
                "VALUES (" + DP.station.getSys().getAntPattern() + "," + DP.station.getSys().getAntRotation() + ")");
	}//end of insertConf4Iono(Statement, DataPassport) method
	
	public long getMeasurementIdent(final DataPassport DP) 
	throws SQLException{
		long ident = -1;
		Statement st = null;
		try{
			st = createStatement();
			ident = getMeasurementIdent(st, DP);
		}finally{
			close(st);
		}
		return ident;
	}//end of getMeasurementIdent(DataPassport) method
	
	public long getMeasurementIdent(final Statement statement, 
			                        final DataPassport DP) 
	throws SQLException{
		// Seeks by location and exact timestamp and inserts a Measurement row when none matches,
		// so the result is a real ident unless the insert throws.
		long measurementID = seekMeasurementIdent(statement, DP);
		if(measurementID == -1) 
			measurementID = insertMeasurement(statement, DP);
		return measurementID;
	}

	/**
	 * Reads the EquipmentID stored with an existing measurement; unlike the DataPassport overloads
	 * it never inserts.
	 */
	public int getEquipmentIdent(final long measurementID) throws SQLException{
		int ident = -1;
		Statement st =null;
		try{
			st = createStatement();
			ident = getEquipmentIdent(st, measurementID);
		}finally{
			close(st);
		}		
		return ident;
	}//end of getEquipmentIdent(long) method
	
	/** 
	 * Returns identifier of equipment used for measurement with multiplier bound to given measurement. 
	 * @param statement - Statement should be defined.
	 * @param measurementID - measurement identifier in DFDB  
	 * @return equipment-mult ident for given measurement or -1 if database does not 
	 * contain equipment-mult for it.  
	 * @throws SQLException
	 */
	public int getEquipmentIdent(final Statement statement, final long measurementID) 
	throws SQLException{
		int equipmentIdent = -1;
		ResultSet rs = null;
		try{
			rs = statement.executeQuery("SELECT EquipmentID FROM Measurement "   + 
					                    "WHERE Ident = " + measurementID);
			if(rs.next())
			   equipmentIdent = rs.getInt(1);
		}finally{
			close(rs);
		}
		return equipmentIdent;
	}//end of getEquipmentIdent(Statement, long) method
	
	public int getEquipmentIdent(final DataPassport DP) throws SQLException{
		int ident = -1;
		Statement st =null; 
		try{
			st = createStatement();
			ident = getEquipmentIdent(st, DP);
		}finally{
			close(st);
		}		
		return ident;
	}//end of getEquipmentIdent(DataPassport) method
	
	public int getEquipmentIdent(final Statement statement, 
			                     final DataPassport DP) 
	throws SQLException{
		// Seek, insert, seek again: the insert leaves Ident to the database, so the new row is
		// found by the same keys. Each seek also resolves the antenna array, which can insert
		// antenna rows.
		int equipmentID = seekEquipmentIdent(statement, DP);
		if(equipmentID == -1){
			insertEquipment(statement, DP);
			equipmentID = seekEquipmentIdent(statement, DP);
		}		
		return equipmentID;
	}//end of getEquipmentIdent(Statement, DataPassport) method
	
	public int getAntennaArrayIdent(final DataPassport DP) throws SQLException{
		int ident = -1;
		Statement st = null;
		try{
			st = createStatement();
			ident = getAntennaArrayIdent(st, DP);
		}finally{
			close(st);
		}		
		return ident;
	}//end of getAntennaArrayIdent(DataPassport) method
	
	public int getAntennaArrayIdent(final Statement statement, 
                                    final DataPassport DP) 
	throws SQLException{
		// seekAntennaArrayIdent already creates a missing antenna set and configuration; only the
		// AntArray row itself is inserted here before seeking again.
		int antennaID = seekAntennaArrayIdent(statement, DP);
		if(antennaID == -1){
			insertAntennaArray(statement, DP);
			antennaID = seekAntennaArrayIdent(statement, DP);
		}		
		return antennaID;
	}//end of getAntennaArrayIdent(Statement, DataPassport) method
	
	public long seekMeasurementIdent(final DataPassport DP) throws SQLException{
		long ident = -1;
		Statement st = null;
		try{
			st = createStatement();
			ident = seekMeasurementIdent(st, DP);
		}finally{
			close(st);
		}		
		return ident;
	}//end of seekMeasurementIdent(DataPassport) method
	
	/**
	 * Finds the Measurement row for the passport's location and timestamp, comparing TimeUT with
	 * the exact toTimestamp text; the location ident is resolved through DFLocation on the same
	 * statement. -1 when no row matches.
	 */
	public long seekMeasurementIdent(final Statement statement, 
			                         final DataPassport DP) 
	throws SQLException{
		long measurementID = -1;
		int locationID = -1;
		ResultSet rs = null;
		try{
			locationID = DFLocation.getLocationIdent(statement, DP);
			final String strTimeUT = DP.ts.toTimestamp(); 
			rs = statement.executeQuery("SELECT IDENT FROM Measurement "   +
	                 "WHERE LocationID = " + locationID + " " +
                     "AND TimeUT = " + "'" + strTimeUT + "'");
			if(rs.next()){
				measurementID = rs.getInt(1);
			}
		}finally{
			close(rs);
		}
		return measurementID;
	}//end of seekMeasurementIdent(Statement, DataPassport) method
	
	/**
	 * Wrapper that discards the new ident.
	 */
	public void insertMeasurement(final DataPassport DP) throws SQLException{
		Statement st = null;
		try{
			st = createStatement();
			insertMeasurement(st, DP);
		}finally{
			close(st);
		}		
		return; 
	}//end of insertMeasurement(DataPassport) method
	
	/**
	 * Resolves the location and the equipment first, the latter possibly inserting equipment and
	 * antenna rows, then takes the next ident from GetNextMeasurementIdent and inserts the
	 * Measurement row with it, returning that ident.
	 */
	public int insertMeasurement(final Statement statement, final DataPassport DP) 
	throws SQLException{
		ResultSet rs = null;
		int ident;
		try{
			final int locationID = DFLocation.getLocationIdent(statement, DP);
			final int equipmentID = getEquipmentIdent(statement, DP);
			rs = statement.executeQuery("SELECT Ident FROM GetNextMeasurementIdent");
			rs.next();
			ident = rs.getInt(1);
			rs.close();
			rs = null;
			// The timestamp is written as the same toTimestamp text that seekMeasurementIdent
			// compares against, so a later seek finds this row.
			statement.executeUpdate("INSERT INTO Measurement (Ident,LocationID,TimeUT,EquipmentID) " 
					                   + "VALUES (" + ident + "," + locationID + ", '" + DP.ts.toTimestamp() + "'" + ", "
                                       + equipmentID + ")");
		}finally{
			close(rs);
		}
		return ident;
	}//end of insertMeasurement(Statement, DataPassport) method
	
	public void insertEquipment(final DataPassport DP) throws SQLException{
		Statement st = null;
		try{
			st = createStatement();
			insertEquipment(st, DP);
		}finally{
			close(st);
		}		
	} //end of insertEquipment(DataPassport) method 
		
	/**
	 * Resolves or creates the antenna array first, then inserts Equipment with the ionosonde
	 * chosen by a subselect on the trimmed model name. The insert is prepared on the caller's
	 * statement's connection, so it shares that connection's transaction.
	 */
	public void insertEquipment(final Statement statement, final DataPassport DP) 
	throws SQLException{
		final int antArrayID = getAntennaArrayIdent(statement, DP);
		// Scaled by the same rule as in seekEquipmentIdent.
		final int pulseMultiplier = (int)(100*DP.station.getSys().getPulseMultiplier());		
		PreparedStatement insert = null;
		try{
			insert = statement.getConnection().prepareStatement("INSERT INTO Equipment (IonosondeID,AntArrayID,PulseMult) " + 
	                "VALUES ( (SELECT IDENT FROM IONOSONDE WHERE NAME = ?),?,?)");
			insert.setString(1, DP.station.getSys().getModelName().trim());
			insert.setInt(2, antArrayID);
			insert.setInt(3, pulseMultiplier);
			insert.executeUpdate();
		}finally{
			close(insert);
		}
	} //end of insertEquipment(Statement, DataPassport) method 
	
	public void insertAntennaArray(final DataPassport DP) throws SQLException{
		Statement st = null;
		try{
			st = createStatement();
			insertAntennaArray(st, DP);
		}finally{
			close(st);
		}
	}//end of insertAntennaArray(DataPassport) method
	
	public void insertAntennaArray(final Statement statement, final DataPassport DP) 
	throws SQLException{
		// Both idents are resolved, and inserted if missing, before the AntArray row is written.
		final int antSetIdent       = getAntennaSetIdent(statement, DP);
		final int antConf4IonoIdent = getConf4IonoIdent(statement, DP);
		statement.executeUpdate("INSERT INTO AntArray (SetID,Conf4IonoID) " +
                "VALUES (" + antSetIdent + "," + antConf4IonoIdent + ")");
	}//end of insertAntennaArray(Statement, DataPassport) method
	
	/**
	 * Checks with the default expert (-1, corrected later) on a statement of its own.
	 */
	public boolean isEntryExists(final int entryType, final long measurementID) 
	throws SQLException{
		boolean result = false;
		Statement st = null; 
		try{
		  st = createStatement();
		  result = isEntryExists(st, entryType, measurementID);
		}finally{
		  close(st);
		}
		return result;
	}//end of isEntryExists(int, long) method

	public boolean isEntryExists(final int entryType, final long measurementID, final int expertID) 
	throws SQLException{
		boolean result = false;
		Statement st = null; 
		try{
		  st = createStatement();
		  result = isEntryExists(st, entryType, measurementID, expertID);
		}finally{
		  close(st);
		}
		return result;
	}//end of isEntryExists(int, long, int) method
	
	public boolean isEntryExists(final Statement statement, 
			                     final int entryType, 
			                     final long measurementID) 
	throws SQLException{
		return isEntryExists(statement, entryType, measurementID, -1);
	}//end of isEntryExists(Statement, int, long) method
	
	public boolean isEntryExists(final Statement statement, 
			                     final int entryType, 
			                     final long measurementID, final int expertID) 
	throws SQLException{
		// Dispatches on the type code from DriftClusterDesc; DFT existence ignores the expert, and
		// any other code returns false.
		if(entryType == DriftClusterDesc.DFT)
			return isDFTEntryExists(statement, measurementID);
		else if(entryType == DriftClusterDesc.DVL)
			return isDVLEntryExists(statement, measurementID, expertID);
		else if(entryType == DriftClusterDesc.SKY)
			return isSKYEntryExists(statement, measurementID, expertID);
		else return false;
	}//end of isEntryExists(Statement, int, long, int) method

	/**
	 * Printed to standard output only; the callers choose the return code.
	 */
	private static void issueMsg_NotSupportedForDatabase(final String name){
		System.out.println("data of type " + name + " is not supported in Drift Database!");
	}

	public boolean isDFTEntryExists(final long measurementID) throws SQLException{
		boolean result = false;
		Statement st = null; 
		try{
			st = createStatement();
			result = isDFTEntryExists(st, measurementID);
	    }finally{
	    	if(st != null) st.close();
	    }
		return result;
	}//end of isDFTEntryExists(long) method
	
	/**
	 * Any DriftHeader row for the measurement counts as existing.
	 */
	public boolean isDFTEntryExists(final Statement statement, final long measurementID)
	throws SQLException{
		boolean result = false;
		ResultSet rs   = null;
		try{
			rs = statement.executeQuery("SELECT * FROM DriftHeader " +
	                                    "WHERE MeasurementID = " + measurementID);
			result = rs.next();
	    }finally{
	    	close(rs);
	    }
		return result;
	}//end of isDFTEntryExists(Statement, long) method

	public boolean isSKYEntryExists(final long measurementID) throws SQLException{
		boolean result = false;
		Statement st = null; 
		try{
			st = createStatement();
			result = isSKYEntryExists(st, measurementID);
	    }finally{
	    	close(st);
	    }
		return result;
	}//end of isSKYEntryExists(long) method

	public boolean isSKYEntryExists(final long measurementID, 
			                        final int expertID) throws SQLException{
		boolean result = false;
		Statement st = null; 
		try{
			st = createStatement();
			result = isSKYEntryExists(st, measurementID, expertID);
	    }finally{
	    	close(st);
	    }
		return result;
	}//end of isSKYEntryExists(long, int) method
	
	public boolean isSKYEntryExists(final Statement statement, 
	                                final long measurementID) 
	throws SQLException{
		return isSKYEntryExists(statement, measurementID, -1);
	}//end of isSKYEntryExists(Statement, long) method
	
	/**
	 * The expert ident is corrected first, e.g. -1 on an expert connection with ident 7 checks
	 * ExpertID 7, and on a common-role connection checks UNKNOWN_EXPERT_ID.
	 */
	public boolean isSKYEntryExists(final Statement statement, 
			                        final long measurementID, 
			                        final int expertID) 
	throws SQLException{
		boolean result = false;
		ResultSet rs   = null;
		try{
			rs = statement.executeQuery("SELECT * FROM SkyHeader " +
					                    "WHERE MeasurementID = " + measurementID + " " +
					                    "AND ExpertID = " + getCorrectedExpertID(expertID));
			result = rs.next();
	    }finally{
	    	close(rs);
	    }
		return result;
	}//end of isSKYEntryExists(Statement, long, int) method
	
	public boolean isDVLEntryExists(final long measurementID) throws SQLException{
		boolean result = false;
		Statement st = null; 
		try{
			st = createStatement();
			result = isDVLEntryExists(st, measurementID);
	    }finally{
	    	close(st);
	    }
		return result;
	}//end of isDVLEntryExists(long) method

	public boolean isDVLEntryExists(final long measurementID, 
			                        final int expertID) throws SQLException{
		boolean result = false;
		Statement st = null; 
		try{
			st = createStatement();
			result = isDVLEntryExists(st, measurementID, expertID);
	    }finally{
	    	close(st);
	    }
		return result;
	}//end of isDVLEntryExists(long, int) method
	
	public boolean isDVLEntryExists(final Statement statement, 
			                        final long measurementID) 
	throws SQLException {
		return isDVLEntryExists(statement, measurementID, -1);
	}//end of isDVLEntryExists(Statement, long) method
	
	/**
	 * Checks the Velocity table, the one saveDVLEntry writes, keyed by measurement and corrected
	 * expert ident.
	 */
	public boolean isDVLEntryExists(final Statement statement, 
			                        final long measurementID, 
			                        final int expertID) 
	throws SQLException{
		boolean result = false;
		ResultSet rs   = null;
		try{
			rs = statement.executeQuery("SELECT * FROM Velocity " +
			                    "WHERE MeasurementID = " + measurementID + " " +
                                "AND ExpertID = " + getCorrectedExpertID(expertID));
			result = rs.next();
	    }finally{
	    	close(rs);
	    }
		return result;
	}//end of isDVLEntryExists(Statement, long, int) method
    
    public boolean isMeasurementsInTimeRange(final int locationID,
                                             final TimeScale startTime, final TimeScale endTime)
    throws SQLException{
        // The statement is created before try, so if creation fails there is nothing to close.
        Statement st = createStatement();
        try{
            return isMeasurementsInTimeRange(st, locationID, startTime, endTime);
        }finally{
            close(st);
        }
    }//end of isMeasurementsInTimeRange(int, TimeScale, TimeScale) method
    
    public boolean isAnyMeasurementsInTimeRange(final TimeScale startTime, final TimeScale endTime)
    throws SQLException{
        Statement st = createStatement();
        try{
            return isAnyMeasurementsInTimeRange(st, startTime, endTime);
        }finally{
            close(st);
        }
    }//end of isAnyMeasurementsInTimeRange(TimeScale, TimeScale) method
	
	public int saveEntry(final long measurementID, final PersistentEntry entry) 
	throws SQLException, IOException{
		return saveEntry(measurementID, entry, -1);
	}//end of saveEntry(long, PersistentEntry) method
	
	/**
	 * Uses one statement for both the existence check, keyed by the type from DSC, and the write;
	 * returns the lower-level save's result.
	 */
	public int saveEntry(final long measurementID, 
			             final PersistentEntry entry, 
			             final int expertID) 
	throws SQLException, IOException {
		int result = RESULT_ERROR;
		Statement st = null;
		try{
			st = createStatement();
			final boolean exist = isEntryExists(st, DSC.getEntryType(entry), measurementID, expertID);
			result = saveEntry(st, measurementID, entry, expertID, exist);
		}finally{
			close(st);
		}
		return result;
	}//end of saveEntry(long, PersistentEntry, int) method

	/**
	 * The caller states whether the entry exists, which picks update or insert without a check.
	 */
	public int saveEntry(final long measurementID,
                         final PersistentEntry entry,
                         final int expertID,
                         final boolean exist)
    throws SQLException, IOException{
	    int result = RESULT_ERROR;
	    Statement st = null;
	    try{
            st = createStatement();
            result = saveEntry(st, measurementID, entry, expertID, exist);
        }finally{
            close(st);
        }
	    return result;
    }//end of saveEntry(long, PersistentEntry, int, boolean) method
	
	/**
	 * Routes by type code: DFT and SKY saves open their own statements and ignore the one passed,
	 * while DVL runs on it. An unsupported type prints a message and returns RESULT_NONE, which
	 * the DataPassport saveEntry counts as an error because it is not positive.
	 */
	public int saveEntry(final Statement statement,
                         final long measurementID,
                         final PersistentEntry entry,
                         final int expertID,
                         final boolean exist)	
	throws SQLException, IOException{
		int result = RESULT_NONE;
		final int entryType = DSC.getEntryType(entry);
		if(entryType == DriftClusterDesc.DFT){
			result = saveDFTEntry(measurementID, (DFTEntry)entry, exist);
		}else if(entryType == DriftClusterDesc.SKY){
			result = saveSKYEntry(measurementID, (SKYEntry)entry, expertID, exist);
		}else if(entryType == DriftClusterDesc.DVL){
			result = saveDVLEntry(statement, measurementID, (DVLEntry)entry, expertID, exist);
		}else{ 
			issueMsg_NotSupportedForDatabase(entry.getClass().getName());
		}
		return result;
	}//end of saveEntry(Statement, long, PersistentEntry, int, boolean) method
	
	public int saveDFTEntry(final long measurementID, final DFTEntry entry) 
	throws SQLException, IOException {
		return saveDFTEntry(measurementID, entry, isDFTEntryExists(measurementID));
	}//end of saveDFTEntry(long, DFTEntry) method

	/**
	 * Inserts or updates the DriftHeader row, then prepares the DriftData insert or update whose
	 * only placeholder is the Data blob, filled by DBUtil.writeCompressedBlobFromFileUsingOperator
	 * from length bytes of the entry's file starting at offset. Returns 1, or -1 when the writer
	 * returns 0.
	 */
	public int saveDFTEntry(final long           measurementID,
                            final DFTEntry       entry,
                            final boolean         exist) 
	throws SQLException, IOException {
		int whatHappened = 1;
		PreparedStatement preparedStatement = null;
		Statement st= null;
		SetDFTSignature oper = null;
		try{
			st = createStatement();
			// A SetDFTSignature operator is passed only for a DFTRecord whose station model code
			// at the entry time differs from SystemSpecs.MODEL_DGS_256; otherwise the operator
			// stays null.
			if(entry instanceof DFTRecord){
				final Station station = ((DFTRecord)entry).getStation();
				if(station.getModelCode(entry.getTime()) != SystemSpecs.MODEL_DGS_256)
				   oper = new SetDFTSignature();
			}
			if(!exist){				
				// SubmissionUT takes the server's CURRENT_TIMESTAMP and Zipped is always ZIPPED.
				st.executeUpdate("INSERT INTO DriftHeader (MeasurementID,SubmissionUT,Zipped) " + 
	                         "VALUES (" + measurementID + "," + "CURRENT_TIMESTAMP," + ZIPPED + ")");
				preparedStatement = prepareStatement("INSERT INTO DriftData (MeasurementID,Data) " + 
	                                        "VALUES (" + measurementID + ",?)");				
			}else{
				st.executeUpdate("UPDATE DriftHeader " +
                                 "SET SubmissionUT = CURRENT_TIMESTAMP,Zipped = " + ZIPPED + " " + 
                                 "WHERE MeasurementID = " + measurementID);
				preparedStatement = prepareStatement("UPDATE DriftData SET Data = ? " + 
                        "WHERE MeasurementID = " + measurementID);				
			}
			final String fileName      = entry.getFileName();
			final long   offset        = entry.getOffset();
			final long   length        = entry.getLength();
			// length is cast to int for the writer.
			final int    result        = DBUtil.writeCompressedBlobFromFileUsingOperator(oper, ZIPPED, fileName,
					                                                        offset, (int)length, preparedStatement, TEMP_PATH);
			if(result == 0) whatHappened = -1;		
		}finally{
			// Both statements are closed even when the header write or the blob write throws.
			close(st);
			close(preparedStatement);
		}			
		return whatHappened;
	}//end of saveDFTEntry(long, DFTEntry, boolean) method
	
	public int saveSKYEntry(final long measurementID, final SKYEntry entry) 
	throws SQLException, IOException{
		return saveSKYEntry(measurementID, entry, -1);
	}//end of saveSKYEntry(long, SKYEntry) method
	
	public int saveSKYEntry(final long measurementID, final SKYEntry entry, final int expertID) 
	throws SQLException, IOException{
		return saveSKYEntry(measurementID, entry, expertID, isSKYEntryExists(measurementID, expertID));
	}//end of saveSKYEntry(long, SKYEntry, int) method

	/**
	 * Same flow as saveDFTEntry for SkyHeader and SkyData, keyed by measurement and corrected
	 * expert ident and storing the entry's major and minor version. A SetSKYSignature operator is
	 * always passed to the blob writer. Returns 1, or -1 when the writer returns 0.
	 */
	public int saveSKYEntry(final long           measurementID,
                            final SKYEntry       entry,
                            final int            expertID,
                            final boolean         exist) 
	throws SQLException, IOException{
		int whatHappened = 1;
		PreparedStatement preparedStatement = null;
		Statement st= null;
		SetSKYSignature oper = null;
		// getVersion must supply at least two elements: index 0 is the major and index 1 the minor
		// version.
		final int[] version   = entry.getVersion();
		final int majorVer = version[0]; 
		final int minorVer = version[1];
		try{
			st = createStatement();
			oper = new SetSKYSignature();
			if(!exist){				
				st.executeUpdate("INSERT INTO SkyHeader (MeasurementID,ExpertID,SubmissionUT,Zipped,majorVer,minorVer) " + 
	                         "VALUES (" + measurementID + "," + getCorrectedExpertID(expertID) + "," + " CURRENT_TIMESTAMP," + 
	                         ZIPPED + ", " + majorVer + ", " + minorVer  + ")");
				preparedStatement = prepareStatement("INSERT INTO SkyData (MeasurementID,ExpertID,Data) " + 
				                                     "VALUES (" + measurementID + "," + getCorrectedExpertID(expertID) + ",?)");				
			}else{
				st.executeUpdate("UPDATE SkyHeader " +
                        "SET SubmissionUT = CURRENT_TIMESTAMP, Zipped = " + ZIPPED + ", MajorVer = " + majorVer + ", " + 
                                 "MinorVer = " + minorVer + " " + 
                        "WHERE MeasurementID = " + measurementID + " AND ExpertID = " + getCorrectedExpertID(expertID));
				preparedStatement = prepareStatement("UPDATE SkyData SET Data = ? " + 
                        "WHERE MeasurementID = " + measurementID + " AND ExpertID = " + getCorrectedExpertID(expertID));				
			}
			final String fileName      = entry.getFileName();
			final long   offset        = entry.getOffset();
			final long   length        = entry.getLength();			
			final int    result        = DBUtil.writeCompressedBlobFromFileUsingOperator(
					    oper, ZIPPED, fileName, offset, (int)length, preparedStatement,TEMP_PATH);
			if(result == 0) whatHappened = -1;		
		}finally{
			close(st);
			close(preparedStatement);
        }			
		return whatHappened;		
	}//end of saveSKYEntry(long, SKYEntry, int, boolean) method
	
	public int saveDVLEntry(final long measurementID, final DVLEntry entry) 
	throws SQLException, IOException{
		return saveDVLEntry(measurementID, entry, -1);
	}//end of saveDVLEntry(long, DVLEntry) method
	
	public int saveDVLEntry(final long measurementID, final DVLEntry entry, final int expertID) 
	throws SQLException, IOException{
		return saveDVLEntry(null, measurementID, entry, expertID, isDVLEntryExists(measurementID, expertID));
	}//end of saveDVLEntry(long, DVLEntry, int) method
	
	/**
	 * Inserts or updates one Velocity row with the values spliced into the SQL text and the
	 * coordinate system stored as its enum ordinal. A null statement means one is created here and
	 * closed afterwards; a caller's statement is left open. Returns the executeUpdate count: 1 for
	 * an insert, and for an update the number of matched rows, so 0 when none matched.
	 */
	public int saveDVLEntry(final Statement statement, 
			                final long measurementID,
			                final DVLEntry entry, 
			                final int expertID, 
			                final boolean exist) 
	throws SQLException, IOException {
		int result = 0;
		Statement st = null;
		try{
			st = (statement == null) ? createStatement() : statement;
			if(!exist){
				result = st.executeUpdate("INSERT INTO Velocity (MeasurementID,ExpertID,SubmissionUT,version,vX,vY,vZ,vH,az," +
				                          "vX_err,vY_err,vZ_err,vH_err,az_err,coord,lowHgt,upperHgt,lowFreq,upperFreq) " + 
                     "VALUES (" + 
						     measurementID + 
						     ","                                 + 
						     getCorrectedExpertID(expertID)      + 
						     ","                                 + 
                             "CURRENT_TIMESTAMP"                 + 
                             ","                                 +  
						     entry.getVersion()                  + 	
						     ","                                 + 
					         entry.getVX()                       + 
					         ","                                 +  
				             entry.getVY()                       + 
				             ","                                 +     
					         entry.getVZ()                       + 
					         ","                                 +  
                             entry.getVH()                       + 
                             ","                                 + 
					         entry.getAZ()                       + 
					         ","                                 + 
					         entry.getVX_err()                   + 
					         ","                                 + 
					         entry.getVY_err()                   + 
					         ","                                 +     
					         entry.getVZ_err()                   + 
					         ","                                 +  
		                     entry.getVH_err()                   + 
		                     ","                                 + 
							 entry.getAZ_err()                   +                     
					         ","                                 +
					         entry.getCoord().ordinal()          +
                             ","                                 +
					         entry.getLowHgt()                   +
                             ","                                 +
                             entry.getUpperHgt()                 +
                             ","                                 +
                             entry.getLowFreq()                  +
                             ","                                 +
                             entry.getUpperFreq()                +
                             ")");
			}else{
				// The update keys on measurement and corrected expert ident; ExpertID itself is
				// not in the SET list.
				result = st.executeUpdate(
						"UPDATE Velocity SET "                                       +
						"MeasurementID="    + measurementID                          +
						","                                                          + 
						"SubmissionUT=CURRENT_TIMESTAMP"                             +
						","                                                          + 
						"version="          + entry.getVersion()                     +
						","                                                          + 
						"vX="               + entry.getVX()                          +
						","                                                          +  
						"vY="               + entry.getVY()                          + 
						","                                                          +   
						"vZ="               + entry.getVZ()                          +
						","                                                          +
						"vH="               + entry.getVH()                          + 
						","                                                          +  
						"az="               + entry.getAZ()                          +
						","                                                          +
						"vX_err="           + entry.getVX_err()                      + 
						","                                                          +  
						"vY_err="           + entry.getVY_err()                      +
						","                                                          +   
						"vZ_err="           + entry.getVZ_err()                      +
						","                                                          +
						"vH_err="           + entry.getVH_err()                      + 
						","                                                          +  
						"az_err="           + entry.getAZ_err()                      +
						","                                                          +
						"coord =" 			+ entry.getCoord().ordinal()             +
                        ","                                                          +
                        "lowHgt="           + entry.getLowHgt()                      +
                        ","                                                          +
                        "upperHgt="         + entry.getUpperHgt()                    +
                        ","                                                          +
                        "lowFreq="          + entry.getLowFreq()                     +
                        ","                                                          +
                        "upperFreq="        + entry.getUpperFreq()                   +
                        " WHERE"                                                     +
                        " MeasurementID = " + measurementID                          +
					    " AND ExpertID = "  + getCorrectedExpertID(expertID));
			}		
		}finally{
			// Only a statement created here is closed.
			if(statement == null) close(st);
		}
		return result;
	}//end of saveDVLEntry(Statement, long, DVLEntry, int, boolean) method
	
	/**
	 * Copies the measurement's drift blob into filename, decompressing when Zipped equals ZIPPED
	 * and copying the raw stream otherwise. Returns true on success; on a missing row, an SQL
	 * error or an I/O error it shows a message and returns false, never throwing, and after an
	 * error it deletes the target file.
	 */
	public boolean readDrift(final String filename, final long measurementID){
		boolean result = false;
		final String queryStr =                 
            "SELECT H.Zipped, D.Data " +
            "FROM DriftHeader H, DriftData D " +
            "WHERE H.MeasurementID = D.MeasurementID AND H.MeasurementID = " + measurementID;
		ResultSet rs = null;
		Statement st = null;
		try{
		  st = createStatement();
		  rs = st.executeQuery(queryStr);
		  if(rs.next()){
			 if(rs.getShort(1) == ZIPPED){
			    DBUtil.getFileFromCompressedBlob(filename, rs.getBinaryStream(2));
			 }else{
				DBUtil.streamToFile(rs.getBinaryStream(2), filename);
			 }
			 result = true;
		  }else{
			  Util.showError("MeasurementID, " + measurementID 
					  + ", exists in table DriftHeader, but does not exist in table DriftData");
		  }
	    }catch(SQLException e){
			// Deletes a possibly half-written file.
			new File(filename).delete();
	    	DBUtil.showSQLError(e, "Unable to execute query: " + C.EOL + queryStr);
	    	return result; 
	    }catch(IOException e){
	    	new File(filename).delete();
	    	Util.showError(e.getMessage() + C.EOL + "Error of reading raw data from DB");
	    	return result;
	    }finally{
	    	close(rs);
	    	close(st);
	    }
		return result;	  
	}//end of readDrift(String, long) method

	/**
	 * Same as readDrift for SkyHeader and SkyData, selecting the expert ident exactly as given,
	 * without correction.
	 */
	public boolean readSkymap(final String filename, final long measurementID, final int expertID){
		boolean result = false;
		final String queryStr =                 
            "SELECT H.Zipped, D.Data " +
            "FROM SkyHeader H, SkyData D " +
            "WHERE H.MeasurementID = D.MeasurementID " +
            "AND H.ExpertID = D.ExpertID " +  
            "AND D.MeasurementID = " + measurementID + " AND D.ExpertID = " + expertID;
		ResultSet rs = null;
		Statement st = null;
		try{
		  st = createStatement();
		  rs = st.executeQuery(queryStr);
		  if(rs.next()){
			 if(rs.getShort(1) == ZIPPED){
			    DBUtil.getFileFromCompressedBlob(filename, rs.getBinaryStream(2));
			 }else{
				DBUtil.streamToFile(rs.getBinaryStream(2), filename);
			 }
			 result = true;
		  }else{
			  Util.showError("MeasurementID-ExpertID, " + measurementID + "-" + expertID 
					  + ", exists in table SkyHeader, but does not exist in table SkyData");
		  }
	    }catch(SQLException e){
			new File(filename).delete();
	    	DBUtil.showSQLError(e, "Unable to execute query: " + C.EOL + queryStr);
	    	return result; 
	    }catch(IOException e){
	    	new File(filename).delete();
	    	Util.showError(e.getMessage() + C.EOL + "Error of reading skymap from DB");
	    	return result;
	    }finally{
	    	close(rs);
	    	close(st);
	    }
		return result;	  
	}//end of readSkymap(String, long, int) method
	
	/**
	 * Picks the expert by the subselect FIRST 1 over experts with a SkyHeader row, ordered by Rank
	 * descending then last name, the same tie rule as the best-expert queries. The finally block
	 * deletes the file whenever the result is false, including when no row exists.
	 */
	public boolean readSkymapOfBestExpert(final String filename, final long measurementID){
		boolean result = false;
		final String queryStr =                 
            "SELECT H.Zipped, D.Data " +
            "FROM SkyHeader H, SkyData D " +
            "WHERE H.MeasurementID = D.MeasurementID " +
            "AND H.ExpertID = D.ExpertID " +  
            "AND D.MeasurementID = " + measurementID +
            " AND D.ExpertID = " +
            "(SELECT FIRST 1 E.Ident FROM SKYHeader H1, Expert E " +
            "WHERE H1.MeasurementID = " + measurementID + 
            " AND H1.ExpertID = E.Ident ORDER BY E.Rank DESC, E.LName)";
            		
		ResultSet rs = null;
		Statement st = null;
		try{
			st = createStatement();
			rs = st.executeQuery(queryStr);
			if(rs.next()){
				if(rs.getShort(1) == ZIPPED){
					DBUtil.getFileFromCompressedBlob(filename, rs.getBinaryStream(2));
				}else{
					DBUtil.streamToFile(rs.getBinaryStream(2), filename);
				}
				result = true;
			}else{
				Util.showError("No SKY measurement exists for MeasurementID, " + measurementID);
			}
		}catch(SQLException e){
			DBUtil.showSQLError(e, "Unable to execute query: " + C.EOL + queryStr);
			return result; 
		}catch(IOException e){
			Util.showError(e.getMessage() + C.EOL + "Error of reading skymap from DB");
			return result;
		}finally{
			if(!result) new File(filename).delete();
			close(rs);
			close(st);		    
		}
		return result;
	}//end of readSkymapOfBestExpert(String, long) method
	
	public TimeScale getTimestamp() throws SQLException{
		Statement st = null;
		TimeScale tm = null;
		try{
			st = createStatement();
			tm = getTimestamp(st);
		}finally{
			close(st);
		}
		return tm;
	}//end of getTimestamp() method
	
	/**
	 * Reads the server's current time from CurrentTimestamp; the first row's timestamp and its
	 * text form are combined by Interbase.getTimescale.
	 */
	public TimeScale getTimestamp(final Statement statement) throws SQLException{
		TimeScale tm = null;
		ResultSet rs = null;
		try{
			rs = statement.executeQuery("SELECT currTS, CAST(currTS AS CHAR(24)) " +
					                    "FROM CurrentTimestamp");
			rs.next();
		    tm = Interbase.getTimescale(rs, 1, 2);
		}finally{
			close(rs);
		}
		return tm;
	}//end of getTimestamp(Statement) method
	
	/**
	 * Goes from the measurement ident to its LocationID, reads that location's SID and builds the
	 * Station through Station.getStationFromUDD; null when no location row matches.
	 */
	public Station getStationByMeasIdent(final int measIdent) 
		throws SQLException, BadUddException{
		Station station = null;
	    Statement statement = null;
		ResultSet rs        = null;
		try{
		    statement = createStatement();
		    String query = "SELECT SID FROM Location " +
		    		       "WHERE Ident = (Select LocationID FROM Measurement WHERE Ident=" + measIdent + ")";
		    rs = statement.executeQuery(query);
		    if(rs.next()){
		        station = Station.getStationFromUDD(rs.getInt(1));
			}
			
		}finally{
			if(rs !=null)rs.close();
			if(statement != null) statement.close();
		}
		return station;
	}
	
	/**
	 * Same as getStationByMeasIdent but starting from a Location ident.
	 */
	public Station getStation(final int ident) 
	throws SQLException, BadUddException{
	Station station = null;
    Statement statement = null;
	ResultSet rs        = null;
	try{
	    statement = createStatement();
	    String query = "SELECT SID FROM Location WHERE Ident="+ident;
	    rs = statement.executeQuery(query);
	    if(rs.next()){
	        station = Station.getStationFromUDD(rs.getInt(1));
		}
		
	}finally{
		if(rs !=null)rs.close();
		if(statement != null) statement.close();
	}
	return station;
	}
	
	/**
	 * Returns null after showing the error when the statement cannot be created; query errors are
	 * handled by the overload, which also returns null.
	 */
	public LocationRec[] getLocations(){
		Statement st = null;
		try{
			st = createStatement();
			return getLocations(st);
		}catch(SQLException e){
			DBUtil.showSQLError(e);
		}finally{
			close(st);
		}
		return null;
	}//end of getLocations() method
	
	/**
	 * Counts the locations first to size the array, then fills it in UrsiCode order with trimmed
	 * text fields. Any SQLException is shown and yields null instead of a partial array.
	 */
	public LocationRec[] getLocations(final Statement statement){
		LocationRec[] locations = null;
		LocationRec locationRec = null;
		int qtyOfLocations = -1;
		ResultSet rs = null;
		int count = 0;
		try{		
			rs = statement.executeQuery("SELECT COUNT(*) FROM Location");
			rs.next();
			qtyOfLocations = rs.getInt(1);
			rs.close();
			locations = new LocationRec[qtyOfLocations]; 			
			rs = statement.executeQuery("SELECT Ident, UrsiCode, Name, Lat, Lon, " +
					"WMOID1, WMOID2, WMOID3, Description FROM Location ORDER BY UrsiCode");
			while(rs.next()){
			  locationRec = new LocationRec();			
			  locationRec.ident       = rs.getInt(1);
			  locationRec.ursiCode    = rs.getString(2).trim();
			  locationRec.name        = rs.getString(3).trim();
			  locationRec.latitude    = rs.getFloat(4);
              locationRec.longitude   = rs.getFloat(5);
              locationRec.wmoid1      = rs.getString(6).trim();
              locationRec.wmoid2      = rs.getString(7).trim();
              locationRec.wmoid3      = rs.getString(8).trim();
              locationRec.description = rs.getString(9).trim();
		      // count is the next fill position; slots beyond the rows read stay null.
		      locations[count++] = locationRec;			
			}			
		}catch(SQLException e){
			DBUtil.showSQLError(e, "Can't get list of locations from DFDB");
			qtyOfLocations = -1;
			locations = null;
		}finally{
			close(rs);
		}
		return locations;
	}
    
    /**
     * Selects from ExistAnyMeasurementsInTimeRange with both timestamps as text; true only when
     * the first row's existFlag is 1, false for any other value or no row. The result set is left
     * open here and closes with the statement, which both instance wrappers close.
     */
    public static boolean isAnyMeasurementsInTimeRange(final Statement statement, 
                                                       final TimeScale startTime, final TimeScale endTime)
    throws SQLException{
        String queryStr = 
            "SELECT existFlag FROM ExistAnyMeasurementsInTimeRange('" + 
                startTime.toTimestamp() + "','" + endTime.toTimestamp() + "')";
        ResultSet rs = statement.executeQuery(queryStr);
        if(rs.next()){
            if(rs.getShort(1) == 1) return true;
            else return false;
        }else return false;
    }//end of isAnyMeasurementsInTimeRange(Statement, TimeScale, TimeScale) method
    
    /**
     * Same as isAnyMeasurementsInTimeRange restricted to one location ident.
     */
    public static boolean isMeasurementsInTimeRange(final Statement statement, 
                                                    final int locationID, final TimeScale startTime, final TimeScale endTime)
    throws SQLException{
        String queryStr = 
            "SELECT existFlag FROM ExistMeasurementsInTimeRange(" + locationID + 
            ",'" + startTime.toTimestamp() + "','" + endTime.toTimestamp() + "')";
        ResultSet rs = statement.executeQuery(queryStr);
        if(rs.next()){
            if(rs.getShort(1) == 1) return true;
            else return false;
        }else return false;
    }//end of isMeasurementsInTimeRange(Statement, int, TimeScale, TimeScale) method

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		close();
	}
}
