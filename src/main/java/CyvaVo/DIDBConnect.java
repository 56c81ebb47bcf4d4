/*
 * Manages one JDBC connection to an ionosonde-data database and writes ionograms, scalings and
 * per-parameter values into it, reading back headers, scaler lists, locations and stored blobs.
 * Every save first resolves a Measurement ident with a seek-then-insert-then-seek chain that can
 * create Equipment, Antenna, antenna-coordinate and Program rows on the way. A header row is then
 * inserted or updated and the blob is streamed into a matching data row. Header statements run on
 * the connection of the Statement the caller passes, while blob statements run on the inherited
 * connect field, so both share one transaction only when that Statement was created on connect.
 * Scaler identity from the constructor and the scaler id from the last read scaling are kept in
 * instance fields.
 */
package CyvaVo;

import General.DBConnect;
import General.DBUtil;
import General.FC;
import General.Interbase;
import General.PartOfFileInputStream;
import General.TimeScale;
import General.Util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

/**
 * Extends DBConnect and relies on its inherited connect, user, driverName, databaseURL and
 * roleName fields, plus its commit, close and close(...) helpers.
 */
public class DIDBConnect extends DBConnect {

    /**
     * Fixed login used only by sendApplicationInfo, which opens its own short-lived connection
     * with it instead of using the caller's credentials.
     */
    private static final String UCONNECT_USER = "UCONNECT";
    private static final String UCONNECT_PASSWORD = "UCONNECT";

    /**
     * Values written to the Zipped columns. Readers here treat a stored 1 as compressed, and
     * saveScalingFromStream picks the compressing blob writer only for ZIPPED.
     */
    public static final int ZIPPED = 1;
    public static final int UNZIPPED = 0;

    /**
     * Outcome codes returned by saveIonogram and saveScaling. RESULT_NONE is also the code the
     * blob writers return on failure, and the save methods turn it into RESULT_ERROR.
     */
    public static final int RESULT_ERROR = -1;
    public static final int RESULT_NONE = 0;
    public static final int RESULT_INSERT = 1;
    public static final int RESULT_UPDATE = 2;
    public static final int RESULT_EXIST = 3;

    /**
     * Driver class names a caller may pass as driverName to the constructor.
     */
    public static final String INTERCLIENT_DRIVER = "interbase.interclient.Driver";
    public static final String JAYBIRD_DRIVER = "org.firebirdsql.jdbc.FBDriver";

    /**
     * Role names compared against the inherited roleName. COMMON skips the scaler lookup in
     * defineScaler.
     */
    public static final String ROLE_COMMON = "COMMON";
    public static final String ROLE_SCALER = "EXPERT";
    public static final String ROLE_ADRES = "ADRES";
    
    /**
     * Upper-cased once so the parameter insert and update handlers can find it in an upper-cased
     * driver message regardless of letter case.
     */
    private static final String VIOLATES_CONSTRAINT = "Operation violates CHECK constraint".toUpperCase();    
    
    /**
     * Public and set by the caller before sendApplicationInfo. APP_NAME together with the host
     * address selects the USERREG row to update.
     */
    public  String appName = "";
    public  String appVersion = "";    
    /**
     * Stays -1, with null names, when no Scaler row has a LOGNAME equal to the upper-cased login.
     * Under the COMMON role it is -1 with both names set to empty strings.
     */
    public int scalerIdent = -1;
    private String scalerFirstName = null;
    private String scalerLastName = null;

    /**
     * The parent constructor opens the connection. The scaler lookup runs only when that left
     * connect non-null, and any SQLException from the lookup propagates out of the constructor.
     */
    public DIDBConnect(String user, String password, String roleName, String driverName, String databaseURL) throws SQLException {
        super(user, password, driverName, databaseURL, roleName);
        if (connect != null) {
            defineScaler();
        }
    }

    // This method sends some information about new application (name, version,
    // date and time, user name, host name and others - see USERREG table of DIDB)
    // to DIDB
    public void sendApplicationInfo() {
        // Drops everything from the last '?' onward so getConnection receives a bare driver class.
        // For example, "a.b.Driver?opt=1" becomes "a.b.Driver". A '?' at index 0 is left in place
        // because pos must be positive.
        int pos = driverName.lastIndexOf('?');
        String drvName = driverName;
        if (pos > 0) {
            drvName = driverName.substring(0, pos);
        }
        // A separate connection keeps the registration's commit or rollback apart from the
        // transaction on connect. A null result ends the method silently without any registration.
        Connection tmpConnect = getConnection(drvName, databaseURL, UCONNECT_USER, UCONNECT_PASSWORD);
        if (tmpConnect == null) {
            return;
        }
        // The flag stays true until the final commit succeeds, so the finally block rolls back
        // after any exception that escapes the try. Exceptions from rollback or close are
        // swallowed, so a registration failure never reaches the caller beyond the shown SQL
        // error.
        boolean error = true;
        try {
            // The commit right after turning off auto-commit ends whatever transaction the driver
            // had open, so the registration runs in a transaction of its own.
            tmpConnect.setAutoCommit(false);
            tmpConnect.commit();
            sendConnectionInformation(tmpConnect);
            tmpConnect.commit();
            error = false;
        } catch (SQLException ex) {
            DBUtil.showSQLError(ex);
        } finally {
            try {
                if (error) {
                    tmpConnect.rollback();
                }
                tmpConnect.close();
            } catch (SQLException e) {
            }
        }
    }

    // collects information about new application and
    // sends it to DIDB server
    private String sendConnectionInformation(Connection tmpConnect) throws SQLException {

        // Column widths used to cut values before binding. For example, a 45-character OS user
        // name is stored as its first 40 characters. OS version and host address are not cut.
        int userNameFieldLength = 40;
        int osUserNameFieldLength = 40;
        int hostNameFieldLength = 50;
        int osNameFieldLength = 20;

        ResultSet rs = null;
        PreparedStatement statement = null;

        String osUserName = "";
        String osName = "";
        String osVersion = "";
        InetAddress ipAddress = null;
        String hostName = "";
        String hostAddress = "";
        // A missing system property is stored as the literal "UNRECOGNIZED" rather than null.
        osUserName = System.getProperty("user.name");

        if (osUserName == null) {
            osUserName = "UNRECOGNIZED";
        }

        if (osUserName.length() > osUserNameFieldLength) {
            osUserName = osUserName.substring(0, osUserNameFieldLength);
        }

        osName = System.getProperty("os.name");

        if (osName == null) {
            osName = "UNRECOGNIZED";
        }

        if (osName.length() > osNameFieldLength) {
            osName = osName.substring(0, osNameFieldLength);
        }

        osVersion = System.getProperty("os.version");

        if (osVersion == null) {
            osVersion = "UNRECOGNIZED";
        }

        String sql = "";

        // If the local host cannot be resolved, hostName and hostAddress keep their initial
        // values, and the SELECT below is keyed on that host address.
        try {
            ipAddress = InetAddress.getLocalHost();
        } catch (Exception e) {
            // now we do not know IP address of the host
            ipAddress = null;
        }

        if (ipAddress != null) {
            hostName = ipAddress.getHostName();

            if (hostName == null) {
                hostName = "UNRECOGNIZED";
            }

            if (hostName.length() > hostNameFieldLength) {
                hostName = hostName.substring(0, hostNameFieldLength);
            }

            hostAddress = ipAddress.getHostAddress();

            if (hostAddress == null) {
                hostAddress = "UNRECOGNIZED";
            }
        }

        // USERREG holds one row per host address and application name. The row is looked up first,
        // then updated if found or inserted if not.
        sql = "SELECT HOST_ADDR  FROM USERREG WHERE HOST_ADDR = ?"
                + " AND APP_NAME = ?";

        statement = tmpConnect.prepareStatement(sql);
        statement.setString(1, hostAddress);
        statement.setString(2, appName);

        rs = statement.executeQuery();

        if (rs.next()) {
            // The time comes from a TimeScale created on the client and is embedded as a literal,
            // not CURRENT_TIMESTAMP, so it reflects the client clock.
            sql = "UPDATE USERREG SET U_NAME = ?"
                    + ", dbUserName = ?"
                    + ", OS_NAME = ?"
                    + ", OS_VERSION = ?"
                    + ", HOST_NAME = ?"
                    + ", TIME_UT = '" + new TimeScale().toTimestamp()
                    + "', APP_VERSION = ?"
                    + " WHERE HOST_ADDR = ?"
                    + " AND APP_NAME = ?";
            // Values must follow the placeholder order: U_NAME, dbUserName, OS_NAME, OS_VERSION,
            // HOST_NAME, APP_VERSION, then the two WHERE keys HOST_ADDR and APP_NAME. The user
            // value is the database login, not the OS user name.
            executeBoundUpdate(statement, sql, osUserName, user, osName, osVersion,
                    hostName, appVersion, hostAddress, appName);
        } else {
            // A new row starts with IDENT 0 and COUNT_ACT 1. The bound values follow the column
            // list: HOST_ADDR, U_NAME, dbUserName, OS_NAME, OS_VERSION, HOST_NAME, APP_NAME,
            // APP_VERSION.
            sql = "INSERT INTO USERREG (IDENT, COUNT_ACT, HOST_ADDR, "
                    + "TIME_UT , U_NAME, dbUserName, OS_NAME ," + "OS_VERSION, "
                    + "HOST_NAME, APP_NAME, APP_VERSION) VALUES " + "(0, 1, ?, '"
                    + new TimeScale().toTimestamp()
                    + "', ?, ?, ?, ?, ?, ?, ?)";
            executeBoundUpdate(statement, sql, hostAddress, osUserName, user,
                    osName, osVersion, hostName, appName, appVersion);
        }

        // These closes are reached only on success. After an exception, closing tmpConnect in the
        // caller's finally releases them under JDBC rules.
        rs.close();
        statement.close();

        // Returns the last SQL text built, either the UPDATE or the INSERT. sendApplicationInfo
        // ignores it.
        return sql;
    }

    /**
     * Prepares on the connection that owns the given Statement, binds every value as a string to
     * positions 1..n in the order given, executes, and always closes the prepared statement.
     * Returns the driver's update count.
     */
    private static int executeBoundUpdate(Statement statement, String sql, String... values)
            throws SQLException {
        PreparedStatement preparedStatement = statement.getConnection().prepareStatement(sql);
        try {
            for (int i = 0; i < values.length; i++) {
                preparedStatement.setString(i + 1, values[i]);
            }
            return preparedStatement.executeUpdate();
        } finally {
            preparedStatement.close();
        }
    }

    /**
     * Commits before closing. If the commit throws, close is not reached.
     */
    public void disconnect() throws SQLException {
        commit();
        close();
    }

    public String getUser() {
        return user;
    }

    public String getScalerFirstName() {
        return scalerFirstName;
    }

    public String getScalerLastName() {
        return scalerLastName;
    }

    /**
     * Under the COMMON role the scaler fields get placeholder values with no query. Otherwise the
     * pending transaction is committed first so the lookup runs in a new one. Only the first
     * matching row is used, with its names trimmed.
     */
    private void defineScaler() throws SQLException {
        if (isCommonRole()) {
            scalerIdent = -1;
            scalerFirstName = "";
            scalerLastName = "";
            return;
        }
        PreparedStatement statement = null;
        ResultSet rs = null;
        commit();
        statement = connect.prepareStatement("SELECT IDENT, FNAME, LNAME FROM Scaler WHERE LOGNAME = ?");
        statement.setString(1, user.toUpperCase());
        rs = statement.executeQuery();
        if (rs.next()) {
            scalerIdent = rs.getInt(1);
            scalerFirstName = rs.getString(2).trim();
            scalerLastName = rs.getString(3).trim();
        }
        rs.close();
        statement.close();
    }

    /**
     * Any role other than COMMON counts as a scaler, including ADRES and roles not named here.
     */
    public boolean isCommonRole() {
        return ROLE_COMMON.equals(roleName);
    }

    public boolean isScaler() {
        return !isCommonRole();
    }

    public boolean isAdres() {
        return ROLE_ADRES.equals(roleName);
    }

    /**
     * Convenience form with replace=false. All saveIonogram overloads funnel into the InputStream
     * version.
     */
    public int saveIonogram(Statement statement, SourcesList sl, int current, String path) 
            throws SQLException, IOException {
        return saveIonogram(statement,sl,current,false, path);
    }
    
    /**
     * Wraps the byte range of entry current (file name, offset, length) as a stream, and passes
     * the entry's file type as the format name along with the data passport reached through
     * sl.SC.DP.
     */
    public int saveIonogram(Statement statement, SourcesList sl, int current, boolean replace, String path) 
            throws SQLException, IOException {
        return saveIonogram(statement,
                new PartOfFileInputStream(sl.getIonogramFileName(current), sl.getIonogramOffset(current), sl.getIonogramLength(current)),
                sl.getIonogramFileType(current), sl.SC.DP, replace, path);
    }

    /**
     * In-memory variant. The byte array is streamed through the same path as a file part.
     */
    public int saveIonogram(Statement statement, byte[] blobImage, String format, DataPassport dp, boolean replace, String path) 
            throws SQLException, IOException {
        return saveIonogram(statement,new ByteArrayInputStream(blobImage),format,dp,replace,path);
    }
    
    /**
     * Resolves or creates the Measurement, then checks for an IonogramHeader. An existing row with
     * replace=false returns RESULT_EXIST and writes nothing. Otherwise the header is inserted or
     * updated and the blob is compressed into IonogramData. The input stream is closed in every
     * case, including RESULT_EXIST and exceptions.
     */
    public int saveIonogram(Statement statement, InputStream input, String format, DataPassport dp, boolean replace, String path)
            throws SQLException, IOException {

        try {
            // Defaults to INSERT and is lowered to UPDATE, EXIST or ERROR below. That is the only
            // path to each non-insert code.
            int whatHappened = RESULT_INSERT;
            long measurementID = getMeasurementIdent(statement, dp);

            boolean exist = isIonogramExists(statement, measurementID);
            boolean update = false;

            if (exist) {
                update = replace;
                whatHappened = update ? RESULT_UPDATE : RESULT_EXIST;
            }

            // if exists and replacing is not requested
            // then do nothing
            if (!exist || update) {
                PreparedStatement preparedStatement;

                if (!exist) {
                    // The header is always marked ZIPPED because the blob below always goes
                    // through the compressing writer. FormatID comes from a subselect on the
                    // format name, which yields NULL when no FORMAT row has that name.
                    executeBoundUpdate(statement,
                            "INSERT INTO IonogramHeader (MeasurementID,SubmissionUT,FormatID,Zipped)  VALUES ("
                            + measurementID + ","
                            + " CURRENT_TIMESTAMP,"
                            + "(SELECT IDENT FROM FORMAT WHERE "
                            + "NAME = ?), "
                            + ZIPPED + ")", format);
                    // Runs on connect rather than on the Statement's connection. The single
                    // placeholder is filled with the blob by the writer.
                    preparedStatement = connect.prepareStatement(
                            "INSERT INTO IonogramData (MeasurementID,Data)  VALUES ("
                            + measurementID + ","
                            + "?"
                            + ")");

                } else {
                    // On replace, the submission time is reset to the server's CURRENT_TIMESTAMP
                    // and the format is re-resolved by name. The measurement id is inlined as a
                    // number.
                    executeBoundUpdate(statement,
                            "UPDATE IonogramHeader SET SubmissionUT =  CURRENT_TIMESTAMP, FormatID = "
                            + "(SELECT IDENT FROM FORMAT WHERE NAME = ?), "
                            + "Zipped = " + ZIPPED + " WHERE "
                            + "MeasurementID = " + measurementID, format);
                    preparedStatement = connect.prepareStatement(
                            "UPDATE IonogramData SET Data = ? WHERE MeasurementID = "
                            + measurementID);
                }

                try {
                    // The blob is bound to parameter 1 and executed by the writer. A RESULT_NONE
                    // return is reported as RESULT_ERROR, but the header row written above stays
                    // in the open transaction for the caller to commit or roll back.
                    int result = DBUtil.writeCompressedBlobFromStream(1, input, preparedStatement, false, path);

                    if (result == RESULT_NONE) {
                        whatHappened = RESULT_ERROR;
                    }
                } finally {
                    // Closed even when the writer throws, so the prepared statement on connect
                    // does not stay open.
                    preparedStatement.close();
                }
                preparedStatement = null;
            }

            return whatHappened;
        } finally {
            // The stream is closed here, so callers that created it, such as the SourcesList
            // overload, must not reuse it.
            input.close();            
        }
    }

    /**
     * Convenience form with replace=false. All scaling overloads funnel into the private stream
     * version.
     */
    public int saveScaling(Statement statement, SourcesList sl, int current, String tempPath) 
            throws SQLException, IOException {
        return saveScaling(statement,sl,current,false, tempPath);
    }

    /**
     * Passes a null scaler log name, so the scaler is always derived from the scaling's own
     * AutoScaler.
     */
    public int saveScaling(Statement statement, SourcesList sl, int current, boolean replace, String tempPath) 
            throws SQLException, IOException {
        return saveScaling(statement,sl,current,replace,null, tempPath);
    }

    /**
     * Passes null qualities, so the header quality falls back to the scaler's Rank.
     */
    public int saveScaling(Statement statement, SourcesList sl, int current, boolean replace, String scalerLogName, String path) 
            throws SQLException, IOException {
        return saveScaling(statement,sl,current,replace,scalerLogName,null, path);
    }

    /**
     * Unlike saveIonogram, this overload closes the file-part stream itself. An IOException from
     * close is only printed, so it cannot replace the returned result or a thrown exception.
     */
    public int saveScaling(Statement statement, SourcesList sl, int current, boolean replace, String scalerLogName, Properties qualities, String path) 
            throws SQLException, IOException {
        
        InputStream inputStream = null;
        try {
            inputStream = new PartOfFileInputStream(sl.getScalingFileName(current),
                    sl.getScalingOffset(current), sl.getScalingLength(current));
            return saveScaling(statement,inputStream,sl.getScalingFileType(current),sl.SC,replace,scalerLogName,qualities, path);
            
        } finally {
            if (inputStream!=null) {
                try {
                    inputStream.close();
                } catch (IOException ex) {
                    Util.printThreadStackTrace(ex);
                }
            }
        }
    }

    /**
     * In-memory variant. The ByteArrayInputStream is not closed, but closing it would have no
     * effect.
     */
    public int saveScaling(Statement statement, byte[] blobImage, String format, Scalings sc, boolean replace, String scalerLogName, Properties qualities,String path)
            throws SQLException, IOException {
        return saveScaling(statement,new ByteArrayInputStream(blobImage),format,sc,replace,scalerLogName,qualities, path);
    }
    
    /**
     * Headers are keyed by measurement and scaler, so several scalers can each hold one scaling of
     * the same measurement. Parameters are written only after a successful blob write, and
     * saveParams then decides whether this scaler's values belong in Param.
     */
    private int saveScaling(Statement statement, InputStream input, String format, Scalings sc, boolean replace, String scalerLogName, Properties qualities, String path)
            throws SQLException, IOException {

        int whatHappened = RESULT_INSERT;

        long measurementID = getMeasurementIdent(statement, sc.DP);

        // The scaler is derived from the scaling and its format. It is passed to getScalerIdent,
        // which takes a Scaler, and may create the Scaler row.
        AutoScaler newScaler = new AutoScaler(sc, format);

        int scalerID = -1;

        // An explicit log name is honoured only for a human scaler. If that name has no Scaler
        // row, scalerID stays -1 and the AutoScaler identity is used instead.
        if (newScaler.isHuman()) {
            if (scalerLogName != null) {
                scalerID = seekScalerIdent(statement, scalerLogName);
            }
        }

        if (scalerID == -1) {
            scalerID = getScalerIdent(statement, newScaler);
        }

        // Looked up with a concrete scalerID, which is never -1 at this point, so this checks for
        // this scaler's own header and not the best one.
        ScalingHeader scalingHeader = getScalingHeader(statement, measurementID, scalerID);

        boolean exist = (scalingHeader != null);
        boolean update = false;

        if (exist) {
            update = replace;
            whatHappened = update ? RESULT_UPDATE
                    : RESULT_EXIST;
        }

        // if exists and replacing is not requested
        // then do nothing
        if (!exist || update) {

            // Scalings are always stored compressed by this path.
            int zipped = ZIPPED;
            // -1 tells saveScalingFromStream to take quality from the scaler's Rank instead of a
            // literal.
            float quality = -1;

            // The key is the trimmed upper-cased URSI code, a comma, and the time string, for
            // example "XY123," followed by the time text. A stored value must be a Float,
            // otherwise the cast throws ClassCastException. A missing key keeps the -1 default.
            if (qualities != null && !qualities.isEmpty()) {
                String key = sc.DP.station.getLoc().ursi.trim().toUpperCase() + ","
                        + sc.DP.ts.getTimeString();
                Object value = qualities.get(key);
                if (value != null) {
                    quality = ((Float) value).floatValue();
                }
            }

            // A confidence score of -1 is stored as NULL in the header.
            int confidenceScore = sc.getConfidenceScore();

            int result = saveScalingFromStream(statement, input, measurementID, format, scalerID,
                    confidenceScore, zipped, exist, quality, path);

            // RESULT_NONE from the blob writer means nothing was stored. In that case parameters
            // are skipped and the result becomes RESULT_ERROR, though the header row remains.
            if (result != RESULT_NONE) {
                saveParams(statement, measurementID, sc, scalerID);
            } else {
                whatHappened = RESULT_ERROR;
            }
        }

        return whatHappened;
    }

    /**
     * The pulse multiplier is compared as an integer hundredfold value, truncated. For example,
     * 1.5 gives 150 and 0.333 gives 33. Resolving the antenna ident can itself insert Antenna
     * rows, so this lookup may write. Returns the first matching ident or -1.
     */
    public int seekEquipmentIdent(Statement statement, DataPassport dp) throws SQLException {
        int digModelID = dp.station.getSys().getModelCode();
        int antennaID = getAntennaIdent(statement, dp);
        int pulseMultiplier = (int) (100.0 * dp.station.getSys().getPulseMultiplier());
        ResultSet rs = statement.executeQuery("SELECT IDENT FROM Equipment S WHERE "
                + " S.IonosondeID = " + digModelID
                + " AND S.AntennaID = " + antennaID
                + " AND PulseMult = " + pulseMultiplier);
        if (rs.next()) {
            return rs.getInt(1);
        } else {
            return -1;
        }
    }

    /**
     * The match uses only pattern, rotation and antenna count. Coordinates are not compared, so
     * antenna sets that agree on these three numbers share one ident.
     */
    public int seekAntennaIdent(Statement statement, DataPassport dp) throws SQLException {
        ResultSet rs = statement.executeQuery("SELECT IDENT FROM ANTENNA WHERE "
                + " AntPatternID = " + dp.station.getSys().getAntPattern()
                + " AND AntRotationID = " + dp.station.getSys().getAntRotation()
                + " AND TotAntennas = " + dp.station.getSys().getAntQty());
        if (rs.next()) {
            return rs.getInt(1);
        } else {
            return -1;
        }
    }

    /**
     * Looks up by the scaler's log name only. The names, nature and rank are ignored.
     */
    public static int seekScalerIdent(Statement statement, Scaler scaler) throws SQLException {
        return seekScalerIdent(statement, scaler.logName);
    }

    /**
     * Uses a prepared statement with the log name bound, so names with quotes need no escaping.
     * Closing the prepared statement in finally also releases its result set. Returns -1 when
     * absent.
     */
    public static int seekScalerIdent(Statement statement, String scalerLogName)
            throws SQLException {
        PreparedStatement preparedStatement = statement.getConnection().prepareStatement(
                "SELECT IDENT FROM Scaler WHERE LogName = ?");
        try {
            preparedStatement.setString(1, scalerLogName);
            ResultSet rs = preparedStatement.executeQuery();
            if (rs.next()) {
                return rs.getInt(1);
            } else {
                return -1;
            }
        } finally {
            preparedStatement.close();
        }
    }

    /**
     * Follows the seek, insert, seek pattern used by the other get*Ident methods. The second seek
     * finds the new row through the same location and timestamp key. If it still finds nothing, -1
     * is returned.
     */
    public long getMeasurementIdent(Statement statement, DataPassport dp) throws SQLException {
        long measurementID = seekMeasurementIdent(statement, dp);
        if (measurementID == -1) {
            insertMeasurement(statement, dp);
            measurementID = seekMeasurementIdent(statement, dp);
        }
        return measurementID;
    }

    /**
     * Reads the EquipmentID already stored on a Measurement instead of matching station hardware.
     * Returns -1 for an unknown measurement.
     */
    public static int getEquipmentIdent(Statement statement, long measurementID) throws SQLException {
        ResultSet rs = statement.executeQuery("SELECT EquipmentID FROM Measurement WHERE "
                + "Ident = " + measurementID);
        if (rs.next()) {
            return rs.getInt(1);
        } else {
            return -1;
        }
    }

    /**
     * May insert Equipment, and through getAntennaIdent also Antenna and coordinate rows, before
     * returning the ident.
     */
    public int getEquipmentIdent(Statement statement, DataPassport dp) throws SQLException {
        int equipmentID = seekEquipmentIdent(statement, dp);
        if (equipmentID == -1) {
            insertEquipment(statement, dp);
            equipmentID = seekEquipmentIdent(statement, dp);
        }
        return equipmentID;
    }

    /**
     * May insert one Antenna row plus one ANTCOORD row per antenna when no matching antenna
     * exists.
     */
    public int getAntennaIdent(Statement statement, DataPassport dp) throws SQLException {
        int antennaID = seekAntennaIdent(statement, dp);
        if (antennaID == -1) {
            insertAntenna(statement, dp);
            antennaID = seekAntennaIdent(statement, dp);
        }
        return antennaID;
    }

    /**
     * Creates the Scaler row from the given object when its log name is unknown, then re-reads the
     * ident assigned by the database.
     */
    public static int getScalerIdent(Statement statement, Scaler scaler) throws SQLException {
        int scalerID = seekScalerIdent(statement, scaler.logName);
        if (scalerID == -1) {
            insertScaler(statement, scaler);
            scalerID = seekScalerIdent(statement, scaler.logName);
        }
        return scalerID;
    }

    /**
     * A measurement is identified by location and exact timestamp text. The ident is read with
     * getInt and widened to long. Returns -1L when no row matches.
     */
    public long seekMeasurementIdent(Statement statement, DataPassport dp)
            throws SQLException {
        int locationID = Location.getLocationIdent(statement, dp);
        String strTimeUT = dp.ts.toTimestamp();
        ResultSet rs = statement.executeQuery("SELECT IDENT FROM Measurement WHERE "
                + "LocationID = " + locationID
                + " AND TimeUT = '" + strTimeUT + "'");
        if (rs.next()) {
            return rs.getInt(1);
        } else {
            return -1L;
        }
    }

    /**
     * Resolves location, equipment and program before the insert, so those referenced rows exist
     * when the Measurement row is written. Any of these resolutions may insert rows of its own.
     */
    public void insertMeasurement(Statement statement, DataPassport dp) throws SQLException {
        int locationID = Location.getLocationIdent(statement, dp);
        int equipmentID = getEquipmentIdent(statement, dp);
        int programID = getProgramIdent(statement, dp);
        statement.executeUpdate("INSERT INTO Measurement (LocationID,TimeUT,EquipmentID,ProgramID) VALUES ("
                + locationID + ", '"
                + dp.ts.toTimestamp() + "'" + ", "
                + equipmentID + ", "
                + programID + ")");

    }

    /**
     * The antenna is resolved first so AntennaID refers to an existing row. The pulse multiplier
     * is scaled exactly as in seekEquipmentIdent, so the re-seek after this insert finds the row.
     */
    public void insertEquipment(Statement statement, DataPassport dp)
            throws SQLException {
        int digModelID = dp.station.getSys().getModelCode();
        int antennaID = getAntennaIdent(statement, dp);
        int pulseMultiplier = (int) (100.0 * dp.station.getSys().getPulseMultiplier());
        statement.executeUpdate("INSERT INTO Equipment (IonosondeID,AntennaID,PulseMult) VALUES ("
                + digModelID + ","
                + antennaID + ","
                + pulseMultiplier + ")");
    }

    /**
     * After inserting the Antenna row, the new ident is re-read and one ANTCOORD row is written
     * per antenna with a 1-based SeqNumber. For example, three antennas give SeqNumber 1, 2 and 3
     * from array indexes 0, 1 and 2. The coordinate arrays need at least getAntQty entries.
     */
    public void insertAntenna(Statement statement, DataPassport dp)
            throws SQLException {
        statement.executeUpdate("INSERT INTO ANTENNA (AntPatternID,AntRotationID,TotAntennas) VALUES ("
                + dp.station.getSys().getAntPattern() + ","
                + dp.station.getSys().getAntRotation() + ","
                + dp.station.getSys().getAntQty() + ")");
        int antennaID = getAntennaIdent(statement, dp);
        for (int i = 0; i < dp.station.getSys().getAntQty(); i++) {
            statement.executeUpdate("INSERT INTO ANTCOORD (AntennaID, SeqNumber, x, y, z)  VALUES ("
                    + antennaID + "," + (i + 1) + ","
                    + dp.station.getSys().getAntX()[i] + ","
                    + dp.station.getSys().getAntY()[i] + ","
                    + dp.station.getSys().getAntZ()[i] + ")");

        }
    }

    /**
     * Names and log name are bound as parameters, while nature and rank are inlined as numbers.
     * IDENT is written as 0.
     */
    public static void insertScaler(Statement statement, Scaler scaler)
            throws SQLException {
        executeBoundUpdate(statement, "INSERT INTO Scaler (Ident,LogName,FName,LName,Human,Rank) VALUES (0,"
                + "?,"
                + "?,"
                + "?,"
                + scaler.getNature() + ","
                + scaler.rank + ")", scaler.logName, scaler.fName, scaler.lName);
    }

    /**
     * The row to change is found by LogName, so the log name itself cannot be changed here.
     */
    public static void updateScaler(Statement statement, Scaler scaler) throws SQLException {
        executeBoundUpdate(statement, "UPDATE Scaler SET "
                + " FName = ?"
                + ", LName = ?"
                + ", Human = " + scaler.getNature()
                + ", Rank = " + scaler.rank
                + " WHERE LogName = ?", scaler.fName, scaler.lName, scaler.logName);
    }

    /**
     * Follows the same seek, insert, seek pattern as the other identity lookups, matching on every
     * acquisition setting listed in seekProgramIdent.
     */
    public static int getProgramIdent(Statement statement, DataPassport dp)
            throws SQLException {
        int programID = seekProgramIdent(statement, dp);
        if (programID == -1) {
            insertProgram(statement, dp);
            programID = seekProgramIdent(statement, dp);
        }
        return programID;
    }

    /**
     * Matches a Program row on every sounding and dimension field, with booleans compared as 1 or
     * 0. The column set must stay identical to insertProgram, or the re-seek after an insert will
     * not find the new row and getProgramIdent returns -1.
     */
    public static int seekProgramIdent(Statement statement, DataPassport dp)
            throws SQLException {
        ResultSet rs = statement.executeQuery("SELECT IDENT FROM PROGRAM WHERE "
                + "PulseRate = " + dp.sp.pulse_rate + " AND "
                + "PhaseCode = " + dp.sp.phase_code + " AND "
                + "Delay = " + dp.sp.delay + " AND "
                + "TotSamples = " + dp.sp.N + " AND "
                + "TotActSamples = " + dp.sp.n + " AND "
                + "CFS = " + dp.sp.cfs + " AND "
                + "FFS = " + dp.sp.ffs + " AND "
                + "NSS = " + dp.sp.nss + " AND "
                + "AntSeq = " + dp.sp.ant_seq + " AND "
                + "FreqSearch = " + (dp.sp.frequency_search ? 1 : 0) + " AND "
                + "AutoGain = " + (dp.sp.auto_gain ? 1 : 0) + " AND "
                + "Multiplexed = " + (dp.sp.multiplexed ? 1 : 0) + " AND "
                + "PhaseSwitched = " + (dp.sp.phase_switched ? 1 : 0) + " AND "
                + "O_and_X = " + (dp.sp.o_and_x ? 1 : 0) + " AND "
                + "Alt_Antenna = " + (dp.sp.alt_antenna ? 1 : 0) + " AND "
                + "RadioSilent = " + (dp.sp.radio_silent ? 1 : 0) + " AND "
                + "DubleSamples = " + (dp.sp.double_samples ? 1 : 0) + " AND "
                + "OperatingMode = " + dp.sp.operating_mode + " AND "
                + "DataFormat = " + dp.sp.data_format + " AND "
                + "BaseGain = " + dp.sp.base_gain_code + " AND "
                + "BaseGainDB = " + dp.sp.base_gain_db + " AND "
                + "ToDB = " + dp.sp.todb + " AND "
                + "AttenConstDB = " + dp.sp.const_gain_db + " AND "
                + "NDopplers = " + dp.sp.n_dopplers + " AND "
                + "NDirections = " + dp.sp.n_directions + " AND "
                + "P1 = " + dp.sp.p1 + " AND "
                + "Z = " + dp.sp.z + " AND "
                + "T = " + dp.sp.t + " AND "
                + "L = " + dp.sp.l + " AND "
                + "PulseWidth = " + dp.sp.pulse_width + " AND "
                + "sFreq = " + dp.dim.sFreq + " AND "
                + "eFreq = " + dp.dim.eFreq + " AND "
                + "iFreq = " + dp.dim.iFreq + " AND "
                + "tFreq = " + dp.dim.tFreq + " AND "
                + "sHeight = " + dp.dim.sHeight + " AND "
                + "eHeight = " + dp.dim.eHeight + " AND "
                + "iHeight = " + dp.dim.iHeight + " AND "
                + "tHeight = " + dp.dim.tHeight);
        if (rs.next()) {
            return rs.getInt(1);
        } else {
            return -1;
        }
    }

    /**
     * Columns and values are listed in the same order. Any field added here must also be added to
     * the WHERE clause of seekProgramIdent.
     */
    public static void insertProgram(Statement statement, DataPassport dp) throws SQLException {
        statement.executeUpdate("INSERT INTO PROGRAM "
                + "(PulseRate,PhaseCode,Delay,TotSamples,TotActSamples,CFS,FFS,NSS,AntSeq,FreqSearch,AutoGain,"
                + "Multiplexed,PhaseSwitched,O_and_X,Alt_Antenna,RadioSilent,DubleSamples,OperatingMode,DataFormat,"
                + "BaseGain,BaseGainDB,ToDB,AttenConstDB,NDopplers,NDirections,P1,Z,T,L,PulseWidth,"
                + "sFreq,eFreq,iFreq,tFreq,sHeight,eHeight,iHeight,tHeight) "
                + "VALUES ("
                + dp.sp.pulse_rate + ","
                + dp.sp.phase_code + ","
                + dp.sp.delay + ","
                + dp.sp.N + ","
                + dp.sp.n + ","
                + dp.sp.cfs + ","
                + dp.sp.ffs + ","
                + dp.sp.nss + ","
                + dp.sp.ant_seq + ","
                + (dp.sp.frequency_search ? 1 : 0) + ","
                + (dp.sp.auto_gain ? 1 : 0) + ","
                + (dp.sp.multiplexed ? 1 : 0) + ","
                + (dp.sp.phase_switched ? 1 : 0) + ","
                + (dp.sp.o_and_x ? 1 : 0) + ","
                + (dp.sp.alt_antenna ? 1 : 0) + ","
                + (dp.sp.radio_silent ? 1 : 0) + ","
                + (dp.sp.double_samples ? 1 : 0) + ","
                + dp.sp.operating_mode + ","
                + dp.sp.data_format + ","
                + dp.sp.base_gain_code + ","
                + dp.sp.base_gain_db + ","
                + dp.sp.todb + ","
                + dp.sp.const_gain_db + ","
                + dp.sp.n_dopplers + ","
                + dp.sp.n_directions + ","
                + dp.sp.p1 + ","
                + dp.sp.z + ","
                + dp.sp.t + ","
                + dp.sp.l + ","
                + dp.sp.pulse_width + ","
                + dp.dim.sFreq + ","
                + dp.dim.eFreq + ","
                + dp.dim.iFreq + ","
                + dp.dim.tFreq + ","
                + dp.dim.sHeight + ","
                + dp.dim.eHeight + ","
                + dp.dim.iHeight + ","
                + dp.dim.tHeight + ")");

    }

    /**
     * True when at least one ScalingHeader row exists for this measurement and scaler pair. The
     * result set is left for the Statement's next query to replace.
     */
    public boolean isScalingExists(Statement statement, long measurementID, int scalerID)
            throws SQLException {
        ResultSet rs = statement.executeQuery("SELECT * FROM ScalingHeader WHERE "
                + "MeasurementID = " + measurementID + " AND "
                + "ScalerID = " + scalerID);
        return rs.next();
    }

    /**
     * True when the measurement already has an IonogramHeader row. Used by saveIonogram to choose
     * between INSERT and UPDATE.
     */
    public boolean isIonogramExists(Statement statement, long measurementID)
            throws SQLException {
        ResultSet rs = statement.executeQuery("SELECT * FROM IonogramHeader WHERE "
                + "MeasurementID = " + measurementID);
        return rs.next();
    }

    /**
     * With a real scalerID this returns that scaler's header. With -1 it returns the header whose
     * Quality equals the measurement's maximum, and if several tie, whichever row the database
     * returns first. Returns null when nothing matches.
     */
    public ScalingHeader getScalingHeader(Statement statement, long measurementID, int scalerID)
            throws SQLException {

        String query = "SELECT MeasurementID, ScalerID, SubmissionUT, CAST(SubmissionUT AS CHAR(24)), FormatID, Quality, Zipped, Confidence FROM ScalingHeader S WHERE "
                + "MeasurementID = " + measurementID + " AND ";

        if (scalerID != -1) {
            query += "ScalerID = " + scalerID;
        } else {
            query += "S.Quality = (SELECT MAX(S1.Quality) FROM ScalingHeader S1 WHERE S1.MeasurementID = "
                    + measurementID + ")";
        }

        ResultSet rs = statement.executeQuery(query);

        if (rs.next()) {
            ScalingHeader scalingHeader = new ScalingHeader();
            scalingHeader.measurementID = rs.getInt(1);
            scalingHeader.scalerID = rs.getInt(2);
            // The submission time is built from the raw column and its CHAR(24) cast, which
            // Interbase.getTimescale receives as columns 3 and 4.
            scalingHeader.submissionUT = Interbase.getTimescale(rs, 3, 4);
            scalingHeader.formatID = rs.getInt(5);
            scalingHeader.quality = rs.getFloat(6);
            scalingHeader.zipped = rs.getInt(7);
            scalingHeader.confidenceScore = rs.getInt(8);
            // A NULL Confidence comes back from getInt as 0, so wasNull restores the -1 convention
            // used when saving.
            if (rs.wasNull()) {
                scalingHeader.confidenceScore = -1;
            }
            return scalingHeader;
        } else {
            return null;
        }
    }

    /**
     * The best-quality header for the measurement, as in the scalerID == -1 branch above.
     */
    public ScalingHeader getScalingHeader(Statement statement, long measurementID)
            throws SQLException {
        return getScalingHeader(statement, measurementID, -1);
    }

    /**
     * Returns the trimmed format name, or an empty string when this measurement and scaler pair
     * has no header.
     */
    public String getScalingFormat(Statement statement, long measurementID, int scalerID)
            throws SQLException {
        ResultSet rs = statement.executeQuery("SELECT F.Name FROM ScalingHeader S, Format F WHERE "
                + "S.FormatID = F.Ident AND "
                + "S.MeasurementID = " + measurementID + " AND "
                + "S.ScalerID = " + scalerID);
        if (rs.next()) {
            return rs.getString(1).trim();
        } else {
            return "";
        }
    }

    /**
     * Delegates to a stored procedure. A first row with existFlag 1 gives true, and any other
     * value or an empty result gives false.
     */
    public static boolean isMeasurementsInTimeRange(Statement statement,
            int stationID,
            TimeScale startTime,
            TimeScale endTime)
            throws SQLException {

        String queryStr = "SELECT existFlag FROM ExistMeasurementsInTimeRange(" + stationID
                + ",'" + startTime.toTimestamp() + "'"
                + ",'" + endTime.toTimestamp() + "'" + ")";

        ResultSet rs = statement.executeQuery(queryStr);

        if (rs.next()) {
            if (rs.getShort(1) == 1) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Same contract as isMeasurementsInTimeRange, but calls the procedure
     * ExistMeasInTimeRangeIncl.
     */
    public static boolean isMeasurementsInTimeRangeInclEnd(Statement statement,
            int stationID,
            TimeScale startTime,
            TimeScale endTime)
            throws SQLException {

        String queryStr = "SELECT existFlag FROM ExistMeasInTimeRangeIncl(" + stationID
                + ",'" + startTime.toTimestamp() + "'"
                + ",'" + endTime.toTimestamp() + "'" + ")";

        ResultSet rs = statement.executeQuery(queryStr);

        if (rs.next()) {
            if (rs.getShort(1) == 1) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Same as the station form, without a station filter.
     */
    public static boolean isAnyMeasurementInTimeRange(Statement statement,
            TimeScale startTime,
            TimeScale endTime)
            throws SQLException {

        String queryStr = "SELECT existFlag FROM ExistAnyMeasurementsInTimeRange('" + startTime.toTimestamp()
                + "','" + endTime.toTimestamp() + "')";

        ResultSet rs = statement.executeQuery(queryStr);

        if (rs.next()) {
            if (rs.getShort(1) == 1) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Same as isAnyMeasurementInTimeRange, but calls the procedure ExistAnyMeasInTimeRangeIncl.
     */
    public static boolean isAnyMeasurementInTimeRangeInclEnd(Statement statement,
            TimeScale startTime,
            TimeScale endTime)
            throws SQLException {

        String queryStr = "SELECT existFlag FROM ExistAnyMeasInTimeRangeIncl('" + startTime.toTimestamp()
                + "','" + endTime.toTimestamp() + "')";

        ResultSet rs = statement.executeQuery(queryStr);

        if (rs.next()) {
            if (rs.getShort(1) == 1) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Decides between insert and update from the existing header, then stores with quality -1 so
     * the scaler's Rank becomes the header quality.
     */
    public int saveScalingFromFile(Statement statement, long measurementID, String format,
            int scalerID, int confidenceScore, String fileName, long offset, int length, int zipped, String tempPath)
            throws SQLException, IOException {

        boolean exist = isScalingExists(statement, measurementID, scalerID);

        return saveScalingFromFile(statement, measurementID, format, scalerID, confidenceScore, fileName,
                offset, length, zipped, exist, tempPath);
    }

    private int saveScalingFromFile(Statement statement, long measurementID, String format,
            int scalerID, int confidenceScore, String fileName, long offset, int length,
            int zipped, boolean exist,String path)
            throws SQLException, IOException {
        return saveScalingFromFile(statement, measurementID, format, scalerID, confidenceScore, fileName,
                offset, length, zipped, exist, -1.0f, path);
    }

    /**
     * Opens the byte range of the file as a stream and closes it afterwards. A close failure is
     * only printed.
     */
    private int saveScalingFromFile(Statement statement, long measurementID, String format,
            int scalerID, int confidenceScore, String filename, long offset, int length,
            int zipped, boolean exist, float quality,String path)
            throws SQLException, IOException {

        InputStream inputStream = null;
        try {

            inputStream = new PartOfFileInputStream(filename, offset, length);

            return saveScalingFromStream(statement, inputStream, measurementID, format, scalerID,
                    confidenceScore, zipped, exist, quality, path);

        } finally {
            if (inputStream!=null) {
                try {
                    inputStream.close();    
                } catch (IOException ex) {
                    Util.printThreadStackTrace(ex);
                }
            }
        }
    }

    /**
     * The exist flag, not a fresh query, decides between INSERT and UPDATE, so it must match the
     * database state. Otherwise the insert collides with an existing key or the update changes no
     * rows. The zipped flag selects the writer, and the writer's return value is passed back
     * unchanged.
     */
    public int saveScalingFromStream(Statement statement, InputStream input, long measurementID,
            String format, int scalerID, int confidenceScore, int zipped, boolean exist, float quality,
            String path)
            throws SQLException, IOException {

        int result = RESULT_NONE;

        // With quality -1 the header quality is taken in SQL from the scaler's Rank. Any other
        // value is inlined as a literal, for example 0.75f becomes 0.75.
        String qualityStr = "(SELECT Rank FROM Scaler WHERE Ident = " + scalerID + ")";
        if (quality != -1f) {
            qualityStr = "" + quality;
        }

        PreparedStatement preparedStatement = null;

        try {

            // Write the data to DB
            if (!exist) {
                // The format name is the only bound value. A confidence of -1 is written as NULL,
                // and any other score as its number.
                executeBoundUpdate(statement,
                        "INSERT INTO ScalingHeader (MeasurementID,ScalerID,SubmissionUT,"
                        + "FormatID,Quality,Zipped,Confidence) VALUES ("
                        + measurementID + ","
                        + scalerID + ","
                        + " CURRENT_TIMESTAMP,"
                        + " (SELECT IDENT FROM FORMAT WHERE"
                        + " NAME = ?),"
                        + " " + qualityStr + "," + zipped + ","
                        + (confidenceScore != -1 ? ("" + confidenceScore) : "NULL") + ")", format);
                // Prepared on connect, unlike the header write above, which used the Statement's
                // connection.
                preparedStatement = connect.prepareStatement(
                        "INSERT INTO ScalingData (MeasurementID,ScalerID,Data) VALUES ("
                        + measurementID + ","
                        + scalerID + ","
                        + " ?" + ")");
            } else {
                executeBoundUpdate(statement,
                        "UPDATE ScalingHeader SET SubmissionUT = CURRENT_TIMESTAMP, "
                        + "FormatID = "
                        + "(SELECT IDENT FROM FORMAT WHERE NAME = ?),"
                        + " Quality ="
                        + " " + qualityStr + ","
                        + " Zipped = " + zipped + ","
                        + " Confidence = " + (confidenceScore != -1 ? ("" + confidenceScore) : "NULL") + " WHERE"
                        + " MeasurementID = " + measurementID + " AND"
                        + " ScalerID = " + scalerID, format);
                // Updates the blob of the same measurement and scaler pair whose header was just
                // updated.
                preparedStatement = connect.prepareStatement(
                        "UPDATE ScalingData SET Data = ? WHERE MeasurementID = "
                        + measurementID + " AND"
                        + " ScalerID = " + scalerID);
            }

            if (zipped == ZIPPED) {
                result = DBUtil.writeCompressedBlobFromStream(1, input, preparedStatement, false,path);
            } else {
                result = DBUtil.writeBlobFromInputStream(1, input, preparedStatement, false,path);
            }
            return result;
        } finally {
            // Close failures are printed rather than thrown, so they never replace the returned
            // result or an exception from the try block.
            if (preparedStatement != null) {
                try {
                    preparedStatement.close();
                } catch (SQLException ex) {
                    Util.printThreadStackTrace(ex);
                }
            }
        }
    }

    // Fills the table Param.
    public boolean saveParams(Statement statement, long measurementID, Scalings sc, int scalerID)
            throws SQLException
    {
        // scalerID -1 means the caller accepts the best scaling, whichever it is. For any other
        // scaler, nothing is written unless it owns the maximum-quality header. In that case the
        // method returns false. Otherwise it returns true once the loop finishes.
        boolean result = false;
        int scalerIDForBestScaling = getScalerIDForBestScaling(statement, measurementID);

        if (scalerID == -1) {
            scalerID = scalerIDForBestScaling;
        }

        // We add or update parameters only for Best scaling
        // (for quality of "best" scaling = maximum)
        if (scalerID != scalerIDForBestScaling) {
            return result;
        }

        // Checked once. With no Param rows for the measurement, values go straight to INSERT.
        // Otherwise each category is checked individually, so a stored value is updated, deleted
        // when now absent, or inserted when new.
        boolean anyParamExist = isParamExists(statement, measurementID);
        result = true;

        boolean noParam = true;
		
        // ParamCatID is the channel index plus one. For example, channel 0 is stored as category
        // 1. Quality and descriptive letters come from the same index of qual_letter and
        // desc_letter, which must be at least NCH characters long.
        for (int i=0; i<Scalings.NCH; i++) {

            float val = (float) sc.get(i);

            // A value counts as absent when it equals the channel's no_value, is 9999 or more, or
            // equals 999.9. For example, 10000.0 is treated as absent and 9998.0 is stored.
            noParam = (val == (float)Scalings.no_value(i)) ||
                    (val >= 9999.0f) ||
                    (val == 999.9f);

            if (!anyParamExist) {
                if( !noParam ) //  NO_VALUE and 999.9 showed that there is no such data got
                {
                    insertOneParameter(statement, measurementID, scalerID,
                            i + 1, val, sc.qual_letter.charAt(i),
                            sc.desc_letter.charAt(i));
                }
            } else {
                // The UPDATE also rewrites ScalerID, so existing Param rows are handed over to the
                // scaler of the current best scaling.
                if (isParamExists(statement, measurementID, i + 1)) {
                    if (!noParam) //  NO_VALUE showed that there is no such data got
                    {
                        updateOneParameter(statement, measurementID, scalerID,
                                i + 1, val, sc.qual_letter.charAt(i),
                                sc.desc_letter.charAt(i));
                    } else {
                        deleteOneParameter(statement, measurementID, i + 1);
                    }
                } else if (!noParam) { //  NO_VALUE means there is no such data got
                    insertOneParameter(statement, measurementID, scalerID,
                            i + 1, val, sc.qual_letter.charAt(i),
                            sc.desc_letter.charAt(i));
                }
            }
        }

        return result;
    }

    /**
     * Returns the scaler of a maximum-quality header. If several tie, the row order of the
     * database decides. Returns -1 when the measurement has no scaling.
     */
    public int getScalerIDForBestScaling(Statement statement, long measurementID)
            throws SQLException {
        ResultSet rs = statement.executeQuery("SELECT ScalerID FROM ScalingHeader WHERE "
                + "MeasurementID = " + measurementID + " AND"
                + " Quality = (SELECT MAX(Quality) FROM ScalingHeader WHERE MeasurementID = "
                + measurementID + ")");
        if (rs.next()) {
            return rs.getInt(1);
        } else {
            return -1;
        }
    }

    /**
     * Values and letters are inlined. A letter that is a quote character would change the SQL
     * text.
     */
    public int insertOneParameter(Statement statement,
            long measurementID,
            int scalerID,
            int paramCatID,
            float val,
            char qLetter,
            char dLetter)
            throws SQLException {
        try {
            return statement.executeUpdate("INSERT INTO Param (MeasurementID,ScalerID,ParamCatID,Val,QLetter,DLetter)  VALUES ("
                    + measurementID + ","
                    + scalerID + ","
                    + paramCatID + ","
                    + val + ","
                    + "'" + qLetter + "',"
                    + "'" + dLetter + "'"
                    + ")");
        } catch (SQLException ex) {
            // A CHECK-constraint failure is rewritten with the parameter's name, allowed range and
            // units from betterInfoOfParam. If that lookup fails, an error is shown and the
            // generic message is used. Either way the original exception text is appended and a
            // new SQLException is thrown.
            String msg = null;
            boolean violation = ex.getMessage().toUpperCase().indexOf(VIOLATES_CONSTRAINT)>=0;
            boolean error = false;
            if (violation) {
                error = true;
                try {
                    msg = betterInfoOfParam(paramCatID, val, "Insert");
                    error = false;
                } catch(SQLException ex1) {
                    Util.showError("Can not read attruibute of parameter #"+paramCatID);
                }
            } 
            if (error || !violation) {
                throw new SQLException("Insert param #" + paramCatID+", value="+val+"\n"+ex);                
            } else {
                throw new SQLException(msg+"\n"+ex);                
            }
        }
    }

    /**
     * Locates the row by measurement and category only, so it changes the existing value whichever
     * scaler wrote it.
     */
    public int updateOneParameter(Statement statement,
            long measurementID,
            int scalerID,
            int paramCatID,
            float val,
            char qLetter,
            char dLetter)
            throws SQLException {
        try {
            return statement.executeUpdate("UPDATE Param SET "
                    + "ScalerID = " + scalerID + ","
                    + " Val = " + val + ","
                    + " QLetter = " + "'" + qLetter + "',"
                    + " DLetter = " + "'" + dLetter + "'" + " WHERE"
                    + " MeasurementID = " + measurementID + " AND"
                    + " ParamCatID = " + paramCatID);
        } catch (SQLException ex) {
            // Same error translation as insertOneParameter, labelled "Update".
            String msg = null;
            boolean violation = ex.getMessage().toUpperCase().indexOf(VIOLATES_CONSTRAINT)>=0;
            boolean error = false;
            if (violation) {
                error = true;
                try {
                    msg = betterInfoOfParam(paramCatID, val, "Update");
                    error = false;
                } catch(SQLException ex1) {
                    Util.showError("Can not read attruibute of parameter #"+paramCatID);
                }
            } 
            if (error || !violation) {
                throw new SQLException("Update param #" + paramCatID+", value="+val+"\n"+ex);                
            } else {
                throw new SQLException(msg+"\n"+ex);                
            }
        }
    }

    /**
     * Uses its own Statement on connect, closed in finally, so the caller's Statement and any
     * result set open on it stay untouched. Minimum and maximum are formatted with the category's
     * width and fraction and followed by the unit name. A missing category raises SQLException,
     * which the callers turn into the generic message.
     */
    private String betterInfoOfParam(int paramCatID, float val, String opName) throws SQLException {
        String paramName = null;
        double minVal = 0.0;
        double maxVal = 0.0;
        String unitsName = null;
        int width = 0;        
        int fraction = 0;

        Statement statement;
        statement = connect.createStatement();
        try {
            ResultSet rs = statement.executeQuery("SELECT P.Name, P.MinValue, P.MaxValue, U.Name, P.Width, P.Fraction "
                    + "FROM ParamCat P, Units U WHERE P.UnitsID = U.Ident AND P.Ident = " +paramCatID);
            if (rs.next()) {
                paramName = rs.getString(1).trim();
                minVal = rs.getFloat(2);
                maxVal = rs.getFloat(3);
                unitsName = rs.getString(4).trim();
                width = rs.getInt(5);
                fraction = rs.getInt(6);
                return opName+" param "+paramName +" (#"+paramCatID+"), value="+val+", "+
                    "should be >= "+FC.DoubleToString(minVal, width, fraction).trim()+unitsName+
                    " and <= "+FC.DoubleToString(maxVal, width, fraction).trim()+unitsName;                
            } else {
                throw new SQLException("Parameter #"+paramCatID+" is not found in ParamCat table");
            }
        } finally {
            close(statement);
        }
    }
    
    /**
     * Deletes the category's row for the measurement whatever scaler wrote it, wrapping any
     * failure with the category number.
     */
    public int deleteOneParameter(Statement statement,
            long measurementID,
            int paramCatID)
            throws SQLException {
        try {
            return statement.executeUpdate("DELETE FROM Param WHERE "
                    + "MeasurementID = " + measurementID + " AND"
                    + " ParamCatID = " + paramCatID);
        } catch (SQLException ex) {
            throw new SQLException("Delete param #" + paramCatID+"\n"+ex);
        }
    }

    /**
     * True when the measurement has any Param row at all.
     */
    public boolean isParamExists(Statement statement,
            long measurementID)
            throws SQLException {
        ResultSet rs = statement.executeQuery("SELECT * FROM Param "
                + "WHERE MeasurementID = " + measurementID);
        return rs.next();
    }

    /**
     * True when this one category already has a Param row for the measurement.
     */
    public boolean isParamExists(Statement statement,
            long measurementID,
            int paramCat)
            throws SQLException {
        ResultSet rs = statement.executeQuery("SELECT * FROM Param "
                + "WHERE MeasurementID = " + measurementID
                + " AND ParamCatID = " + paramCat);
        return rs.next();
    }

    /**
     * Removes every Param row of the measurement and returns the number of rows deleted.
     */
    public int deleteAllParams(Statement statement,
            long measurementID)
            throws SQLException {
        return statement.executeUpdate("DELETE FROM Param "
                + " WHERE MeasurementID = " + measurementID);
    }

    /**
     * Reads the server's current time from CurrentTimestamp, as a raw value and a CHAR(24) cast,
     * and converts it with Interbase.getTimescale. The result of next() is not checked, so an
     * empty result reaches getTimescale with no current row.
     */
    public static TimeScale getTimestamp(Statement statement) throws SQLException {

        TimeScale tm = null;

        ResultSet rs = statement.executeQuery("SELECT currTS, CAST(currTS AS CHAR(24)) FROM CurrentTimestamp");

        if (rs != null) {
            rs.next();
            tm = Interbase.getTimescale(rs, 1, 2);
            rs.close();
            rs = null;
        }

        return tm;
    }

    // returns array of Scaler records presented in Scaler table:
    // if measurementID equal 0 then retrieve records for all 
    // existing scalers, otherwise only scalers involved 
    // into scaling for measurement with given ID
    // humanAutoAll: <0 - get records for all scalers,
    //               >=0 - get records only for scalers with HUMAN equal to it
    public static Scaler[] getScalers(Statement statement, long measurementID)
            throws SQLException {
        return getScalers(statement, measurementID, -1);
    }

    /**
     * Runs a COUNT query first and sizes the array from it, then fills the array with a second
     * query ordered by first name and last name. Returns null, not an empty array, when the count
     * is zero.
     */
    public static Scaler[] getScalers(Statement statement, long measurementID, int humanAutoAll)
            throws SQLException {
        Scaler[] scalers = null;
        Scaler scaler = null;
        int qtyOfScalers = -1;
        ResultSet rs = null;
        String queryStr;
        int count = 0;

        // measurementID 0 selects over the whole Scaler table. Any other value joins through
        // ScalingHeader, so a scaler appears once per header it has for that measurement.
        if (measurementID == 0) {
            queryStr = "SELECT COUNT(*) FROM Scaler";
            if (humanAutoAll >= 0) {
                queryStr += " WHERE HUMAN=" + humanAutoAll;
            }
        } else {
            queryStr = "SELECT COUNT(*) FROM ScalingHeader SH, Scaler S WHERE SH.MeasurementID = "
                    + measurementID + " AND S.Ident = SH.ScalerID";
            if (humanAutoAll >= 0) {
                queryStr += " AND HUMAN=" + humanAutoAll;
            }
        }

        rs = statement.executeQuery(queryStr);
        rs.next();
        qtyOfScalers = rs.getInt(1);
        rs.close();

        if (qtyOfScalers <= 0) {
            return scalers;
        }

        scalers = new Scaler[qtyOfScalers];

        if (measurementID == 0) {
            queryStr = "SELECT Ident, LogName, FName, LName, Human, Rank FROM Scaler";
            if (humanAutoAll >= 0) {
                queryStr += " WHERE HUMAN=" + humanAutoAll;
            }
            queryStr += " ORDER BY FName, LName";
        } else {
            queryStr = "SELECT S.Ident, S.LogName, S.FName, S.LName, S.Human, S.Rank FROM Scaler S, "
                    + "ScalingHeader SH "
                    + " WHERE SH.MeasurementID = " + measurementID
                    + " AND S.Ident = SH.ScalerID";
            if (humanAutoAll >= 0) {
                queryStr += " AND HUMAN=" + humanAutoAll;
            }
            queryStr += " ORDER BY S.FName, S.LName";
        }

        rs = statement.executeQuery(queryStr);

        while (rs.next()) {
            scaler = new Scaler();
            scaler.ident = rs.getInt(1);
            scaler.logName = rs.getString(2).trim();
            scaler.fName = rs.getString(3).trim();
            scaler.lName = rs.getString(4).trim();
            scaler.setNature(rs.getInt(5));
            scaler.rank = rs.getDouble(6);
            scalers[count++] = scaler;
        }

        try {
            rs.close();
        } catch (SQLException e) {
            System.out.println(e.toString());
        }

        return scalers;
    }

    // returns the names of scaler specified by scalerID 
    // and stores them in field scaler
    // returns false is no scaler found with given ID
    public boolean fillScaler(int scalerID, Scaler scaler)
            throws SQLException {

        // Uses its own Statement on connect. On a match only fName and lName of the given object
        // change, and its other fields are kept.
        boolean result = false;
        Statement statement = null;
        ResultSet rs = null;

        statement = connect.createStatement();
        rs = statement.executeQuery("SELECT FNAME, LNAME FROM "
                + "Scaler WHERE IDENT=" + scalerID);
        if (rs.next()) {
            scaler.fName = rs.getString(1).trim();
            scaler.lName = rs.getString(2).trim();
            result = true;
        }
        rs.close();
        statement.close();
        return result;
    }

    /**
     * Counts first, then fills an array of that size with all locations ordered by URSI code. Any
     * SQLException is shown to the user and null is returned, so callers must handle null.
     * Description is the only column allowed to be NULL.
     */
    public static LocationRec[] getLocations(Statement statement) {
        LocationRec[] locations = null;
        LocationRec locationRec = null;
        int qtyOfLocations = -1;
        ResultSet rs = null;
        int count = 0;

        try {

            rs = statement.executeQuery("SELECT COUNT(*) FROM Location");
            rs.next();
            qtyOfLocations = rs.getInt(1);
            rs.close();
            locations = new LocationRec[qtyOfLocations];

            rs = statement.executeQuery("SELECT Ident, UrsiCode, Name, Lat, Lon, "
                    + "WMOID1, WMOID2, WMOID3, Description FROM Location ORDER BY UrsiCode");

            while (rs.next()) {
                locationRec = new LocationRec();
                locationRec.ident = rs.getInt(1);
                locationRec.ursiCode = rs.getString(2).trim();
                locationRec.name = rs.getString(3).trim();
                locationRec.latitude = rs.getFloat(4);
                locationRec.longitude = rs.getFloat(5);
                locationRec.wmoid1 = rs.getString(6).trim();
                locationRec.wmoid2 = rs.getString(7).trim();
                locationRec.wmoid3 = rs.getString(8).trim();
                String description = rs.getString(9);
                if (description != null) {
                    description = description.trim();
                }
                locationRec.description = description;
                locations[count++] = locationRec;
            }

        } catch (SQLException e) {
            DBUtil.showSQLError(e, "Can't get list of locations from DIDB!");
            qtyOfLocations = -1;
            locations = null;
        }

        if (rs != null) {
            try {
                rs.close();
            } catch (SQLException e) {
                System.out.println(e.toString());
            }
            rs = null;
        }

        return locations;
    }

    /**
     * False when the procedure reports no measurements in the range. Otherwise false as soon as
     * one measurement with startUT <= TimeUT <= endUT lacks a header from a scaler with Human = 1.
     * For example, three measurements with human scalings on two of them give false.
     */
    public static boolean allScaledByHuman(Statement statement,
            int locationID,
            TimeScale startUT,
            TimeScale endUT)
            throws SQLException {

        if (!isMeasurementsInTimeRange(statement, locationID, startUT, endUT)) {
            return false;
        }

        String queryStr = "SELECT M.Ident FROM Measurement M WHERE "
                + "M.LocationID = " + locationID
                + " AND M.TimeUT >= '" + startUT.toTimestamp() + "'"
                + " AND M.TimeUT <= '" + endUT.toTimestamp() + "'"
                + " AND NOT EXISTS"
                + " (SELECT * FROM ScalingHeader SH, Scaler S"
                + " WHERE S.Ident=SH.ScalerID"
                + " AND SH.MeasurementID = M.Ident"
                + " AND S.Human = 1"
                + " )";

        ResultSet rs = statement.executeQuery(queryStr);

        if (rs.next()) {
            return false;
        }

        return true;
    }

    /**
     * Copies the stored ionogram blob into fileName, decompressing it when Zipped is 1, and
     * returns the trimmed format name. Returns null when there is no row or on an SQL or IO error.
     * Those errors are shown or printed, not thrown.
     */
    public String readIonogram(Statement statement, String fileName, long measurementID) {
        String format = null;
        String queryStr = "SELECT F.Name, I.Zipped, I.Data FROM Ionogram I, Format F WHERE "
                + "I.MeasurementID = " + measurementID + " AND I.FormatID = F.Ident";
        ResultSet rs = null;
        try {
            rs = statement.executeQuery(queryStr);
            if (rs.next()) {
                format = rs.getString(1).trim();
                if (rs.getShort(2) == 1) {
                    DBUtil.getFileFromCompressedBlob(fileName, rs.getBinaryStream(3));
                } else {
                    DBUtil.streamToFile(rs.getBinaryStream(3), fileName);
                }
            }
        } catch (SQLException e) {
            DBUtil.showSQLError(e, "Unable to execute query: \n" + queryStr);
        } catch (IOException e) {
            System.out.println(e.toString());
        } finally {
            close(rs);
        }

        return format;
    }
    /**
     * Set only when readScalingFromDIDB actually reads a row, so after a failed or empty read it
     * still holds the previous id, or -1 if none was read.
     */
    private transient int lastReadScalerID = -1;

    public int getScalerIDFromLastReadedScaling() {
        return lastReadScalerID;
    }

    /**
     * The query must return format name, Zipped, data and ScalerID as columns 1 to 4. The two
     * query builders below produce that shape, and their fifth column, Confidence, is not read
     * here. Errors are shown or printed and null is returned.
     */
    public String readScalingFromDIDB(Statement statement, String queryStr, String fileName) {
        String format = null;
        ResultSet rs = null;
        try {
            rs = statement.executeQuery(queryStr);
            if (rs.next()) {
                format = rs.getString(1).trim();
                if (rs.getShort(2) == 1) {
                    DBUtil.getFileFromCompressedBlob(fileName, rs.getBinaryStream(3));
                } else {
                    DBUtil.streamToFile(rs.getBinaryStream(3), fileName);
                }
                lastReadScalerID = rs.getInt(4);
            }
        } catch (SQLException e) {
            DBUtil.showSQLError(e,
                    "Unable to execute query: \n"
                    + queryStr);
        } catch (IOException e) {
            System.out.println(e.toString());
        } finally {
            close(rs);
        }

        return format;
    }

    /**
     * Builds the query for readScalingFromDIDB for one scaler's scaling, with both ids inlined.
     */
    public static String getQueryStringForGettingScalingHeaderForGivenMeasurementAndScaler(
            long measurementID, int scalerID) {
        return "SELECT F.Name, S.Zipped, S.Data, S.ScalerID, S.Confidence FROM Scaling S, Format F WHERE "
                + "S.MeasurementID = " + measurementID + " AND S.FormatID = F.Ident"
                + " AND S.ScalerID = " + scalerID;
    }

    /**
     * Same column shape, but selects the scaling with the measurement's maximum Quality. If
     * qualities tie, several rows can match, and readScalingFromDIDB uses only the first.
     */
    public static String getQueryStringForGettingHeaderOfBestScalingForGivenMeasurement(
            long measurementID) {
        return "SELECT F.Name, S.Zipped, S.Data, S.ScalerID, S.Confidence FROM Scaling S, Format F WHERE "
                + "S.MeasurementID = " + measurementID + " AND S.FormatID = F.Ident"
                + " AND S.Quality = "
                + "(SELECT MAX(S1.Quality) FROM Scaling S1"
                + " WHERE S1.MeasurementID = " + measurementID + ")";
    }

    /**
     * Static lookup by location and exact timestamp text. Unlike seekMeasurementIdent it reads the
     * ident with getLong. Returns -1 when not found.
     */
    public static long getMeasurementID(Statement statement, int locationID,
            TimeScale recordTime) throws SQLException {
        String str = "SELECT IDENT FROM Measurement WHERE LocationID = "
                + locationID + " AND TimeUT = '" + recordTime.toTimestamp() + "'";
        ResultSet rs = statement.executeQuery(str);
        if (rs.next()) {
            return rs.getLong(1);
        } else {
            return -1;
        }
    }

    /**
     * Closes the connection when the object is garbage-collected, after the parent's finalize.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        close();
    }
}
