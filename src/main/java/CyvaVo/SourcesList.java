package CyvaVo;

import BRIRIRIX.Data.ScData.Preface.Preface;

import General.ApplicationProperties;
import General.CommonConst;
import General.DBUtil;
import General.FileRW;
import General.IllegalDataFieldException;
import General.Interbase;
import General.PartOfFileInputStream;
import General.StrDecoder;
import General.TimeScale;
import General.WaitWindow;

import IxreDor.Data.ScData.IonoMeasurement;

import java.io.File;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * SourcesList keeps the list of ionograms and scalings and controls their reading.
 * It can read files and directories containing ionograms and scalings in MMM, SBF, RSF,
 * old RSF, SAO, SAO XML, ADP, ART, ING and DRG formats, and write scalings in SAO and SAO XML formats.
 * It can also read ionograms/scalings from DIDB (Digisonde Instrument DataBase), save scalings
 * into DIDB, and read scalings from SPIDR.
 */
public class SourcesList {
	public final static String SOURCE_IONOSONDE_VAL = "Ionosonde";

	static final public String FN_DIDB_IONO_BLOB = "_DIDB_IONO_BLOB_";
	static final public String FN_DIDB_SCAL_BLOB = "_DIDB_SCAL_BLOB_";
	static final public String FN_SPIDR_SCAL_BLOB = "_SPIDR_SCAL_BLOB_";
	
	public final static int READ_ALL = 0;
	public final static int READ_SCALING_ONLY = 1;
    public final static int READ_IONOGRAM_ONLY = 2;
    public final static int READ_CHARACTERISTICS_ONLY = 3;
    
    /**
     * Flag to set headErrorTreatedMode, default mode, the same as RECORDHEADERROR_STOP_AND_THROW
     */
    public static final int RECORDHEADERROR_NORMAL = 0;
    /**
     * Flag to set headErrorTreatedMode, to stop and throw exception if can not read header
     */
    public static final int RECORDHEADERROR_STOP_AND_THROW = 0;
    /**
     * Flag to set headErrorTreatedMode, to stop if can not read header but not to throw an exception
     */
    public static final int RECORDHEADERROR_STOPONLY = 1;
    /**
     * Flag to set headErrorTreatedMode, to read only the first record of a file
     */
    public static final int RECORDHEADERROR_READONLYFIRST = 2;
    
    /**
     * Flag to set putInListMode to put elements in list without any filter
     */
    public static final int PUT_IN_LIST_ALL = 0;
    /**
     * Flag to set putInListMode to put only scalings in list
     */
    public static final int PUT_IN_LIST_SCALING_ONLY = 1;
    /**
     * Flag to set putInListMode to put only ionograms in list 
     */
    public static final int PUT_IN_LIST_IONOGRAM_ONLY = 2;

	/**
	 * One 4096-byte buffer is shared by format detection in scanFile and by the readers. Its
	 * contents are overwritten for every record.
	 */
	private byte [] block;
	
	/** keeps all the scaling information */
	public Scalings SC;
	/** keeps all the ionogram information */
	public Ionogram II;
	/** keeps the warning message, if something was done wrong */
	public String warningString;

	private IonoList ionoList;

	/** input file that currently used to keep ionograms */
	public FileRW fin;

	/** If need to convert ionogram to color (WAVE case), use this conversion */
	public PZADtoColor PZAD;
	
	private Preface uniPreface;
	private IonoMeasurement ionoMeas;
	
	/** current record */
	public int currentRecord;

	/** DIDBConnect that keeps the connection with the database (NULL id database not used) */
	public DIDBConnect didb;
	public Statement statement;

	private String didbIonoBlob;
	private String didbScalBlob;
	private String spidrScalBlob;
	/**
	 * -1 means no scaler is known for the scaling in memory. It is reset at the start of every
	 * scaling read.
	 */
	private int currentScaler = -1;
    private FileRW fout;
    private int outputFormat;
    public String ionogramFileType;
    private IngFile ingFile = new IngFile();
    
    private int headErrorTreatedMode = RECORDHEADERROR_NORMAL;
    private int putInListMode = PUT_IN_LIST_ALL;

	/**
	 * Constructs SourcesList
	 * 
	 * @param applicationPrefaceString prefaceString of the calling application, used 
	 * to give temporary names to files keeping ionograms/scalings temporary
	 */
	public SourcesList(String applicationPrefaceString) {
		// The prefix is trimmed before use. With " X " the three blob files become
		// "X_DIDB_IONO_BLOB_", "X_DIDB_SCAL_BLOB_" and "X_SPIDR_SCAL_BLOB_" in the user directory.
		applicationPrefaceString = applicationPrefaceString.trim();
		didbIonoBlob = new File(CommonConst.getUserDir(), applicationPrefaceString + FN_DIDB_IONO_BLOB).getPath();
		didbScalBlob = new File(CommonConst.getUserDir(), applicationPrefaceString + FN_DIDB_SCAL_BLOB).getPath();
		spidrScalBlob = new File(CommonConst.getUserDir(), applicationPrefaceString + FN_SPIDR_SCAL_BLOB).getPath();
		block = new byte[IonogramCodec.BLOCK];
		warningString = "";
		SC = new Scalings(this);
		II = new Ionogram();
		II.setZenithThreshold_deg(15);
		PZAD = new PZADtoColor();
		// The list is built on the same SC.DP object that the readers fill.
		ionoList = new IonoList(SC.DP);
	}

	public IonoList getList(){
		return ionoList;
	}

	/** If connect to Database, should be called to set dbconnect with open connection */
	public void setDIDBConnect (DIDBConnect didb) throws SQLException{
		this.didb = didb;
		// A single statement is created here and shared with SC.DP. readRecord passes this
		// statement to the DIDB reads, so this must be called before any record from the database
		// is read.
		this.statement = didb.createStatement();
		SC.DP.setStatement(statement);
	}
	
	/** Returns URSI code */
	public String getUrsiCode() {
		return ionoList.getUrsiCode();
	}

	public boolean isUMSData(){
		if (uniPreface != null) {
			return true;
		}
		return false;
	}
	
	public Preface getUniPreface() {
		return uniPreface;
	}
	
	public void setUniPreface(Preface uniPreface) {
		this.uniPreface = uniPreface;
	}

	public boolean isAnyUMSinList(){
		int totalRecords = totalRecords();
		if (totalRecords == 0) {
			return false;
		}
		for (int i = 0; i < totalRecords; i++) {
			IonoElement ionoElement = ionoList.getElementAt(i);
			// True as soon as any listed record has a presented ING ionogram.
			if (ionoElement.ionogram.presented 
					&& ionoElement.ionogram.fileType.equals("ING")) {
				return true;
			}
		}
		return false;
	}
	
	public boolean isAllAntennasAvailable(){
		if (ionoMeas != null) {
			return true;
		}
		return false;
	}

	public IonoMeasurement getIonoMeasurement() {
		return ionoMeas;
	}

	public void setIonoMeasurement(IonoMeasurement ionoMeas) {
		this.ionoMeas = ionoMeas;
	}

	/**
	 * Adds element from another SourcesList
	 * 
	 * @param index index of element in list of another SourcesList
	 * @param another another SourcesList
	 */
	public void addElement(int index, SourcesList another){
		ionoList.addElement(another.getElementAt(index));
	}

	/**
	 * Adds element to the list
	 * 
	 * @param fileName name of the file to read ionogram element
	 * @param ionoOffset offset in the file
	 * @param ionoLength length of the record in bytes
	 * @param ionoFileType file type of the file
	 * @param id id of ionogram in database
	 * @param nonDigisondePreface if preface of the ionogram is non-Digisonde one
	 */
	public void addIonogram(String fileName, long ionoOffset, long ionoLength, String ionoFileType, long id, boolean nonDigisondePreface) {
		ionoList.addIonogram(fileName, ionoOffset, ionoLength, ionoFileType, id, nonDigisondePreface);
	}

	/**
	 * Returns element with "index"
	 * 
	 * @param index index of element in list
	 * @return element with "index"
	 */
	public IonoListElement getElementAt(int index) {
		return ionoList.getElementAt(index);
	}

	/**
	 * Sets the name of the file used to keep ionogram blobs read from DIDB.
	 * 
	 * @param fileName name of the file for read ionogram blob saved in DIDB
	 */
	public void setDIDBIonoBlob(String fileName){
		didbIonoBlob = fileName;
	}

	/**
	 * Sets the name of the file used to keep scaling blobs read from DIDB.
	 * 
	 * @param fileName name of the file for read scaling blob from DIDB
	 */
	public void setDIDBScalBlob(String fileName){
		didbScalBlob = fileName;
	}

	/** Removes current record from the list */
	public void removeCurrentRecordFromList() {
		ionoList.removeElementAt(currentRecord);
	}

	/** Removes record "index" from the list */
	public void removeRecordFromList(int index) {
		ionoList.removeElementAt(index);
	}

	/** Returns the time scale of the current record based on the information taken from the list */
	public TimeScale getRecordTime() {
		return getRecordTime(currentRecord);
	}

	/** Returns the time scale of record "index" based on the information taken from the list */
	public TimeScale getRecordTime(int index) {
		return ionoList.getRecordTime(index);
	}

	/** Sets scaling file type of current record */
	public void setScalingFileType(String scaFileType) {
		setScalingFileType (currentRecord, scaFileType);
	}

	/** Sets scaling file type of the record "index" */
	public void setScalingFileType(int index, String scaFileType) {
		ionoList.setScalingFileType(index, scaFileType);
	}

	/** Returns scaling file type of the current record */
	public String getScalingFileType() {
		return getScalingFileType(currentRecord);
	}

	/** Returns scaling file type of the record "index" */
	public String getScalingFileType(int index) {
		return ionoList.getScalingFileType(index);
	}

	/** Sets scaling file name of the  current record */
	public void setScalingFileName(String scaFileName) {
		setScalingFileName(currentRecord, scaFileName);
	}

	/** Sets scaling file name of the record "index" */
	public void setScalingFileName(int index, String scaFileName) {
		ionoList.setScalingFileName(index, scaFileName);
	}

	/** Sets "isScalingFromDb" if the record "index" is scaling of database */
	public void setScalingFromDbFlag(int index, boolean isScalingFromDb) {
		ionoList.setScalingFromDbFlag(index, isScalingFromDb);
	}

	/** Returns the name of file keeping the scaling of the current record */
	public String getScalingFileName() {
		return getScalingFileName(currentRecord);
	}

	/** Returns the name of file keeping the scaling of the record "index" */
	public String getScalingFileName(int index) {
		return ionoList.getScalingFileName(index);
	}

	/** Sets offset of scaling in the file for the current record */
	public void setScalingOffset(long scalingOffset) {
		setScalingOffset(currentRecord, scalingOffset);
	}

	/** Sets offset of scaling in the file for the record "index" */
	public void setScalingOffset(int index, long scalingOffset) {
		ionoList.setScalingOffset(index, scalingOffset);
	}

	/** Returns offset of scaling in the file for the current record */
	public long getScalingOffset() {
		return getScalingOffset(currentRecord);
	}

	/** Returns offset of scaling in the file for the record "index" */
	public long getScalingOffset(int index) {
		return ionoList.getScalingOffset(index);
	}

	/** Sets length of scaling in the file for the current record */
	public void setScalingLength(long scalingLength) {
		setScalingLength(currentRecord, scalingLength);
	}

	/** Sets length of scaling in the file for the record "index" */
	public void setScalingLength(int index, long scalingLength) {
		ionoList.setScalingLength(index, scalingLength);
	}

	/** Gets length of scaling in the file for the current record */
	public long getScalingLength() {
		return getScalingLength(currentRecord);
	}

	/** Gets length of scaling in the file for the record "index" */
	public long getScalingLength(int index) {
		return ionoList.getScalingLength(index);
	}

	/** Sets temporary file name of scaling for the current record */
	public void setScalingTempFileName(String tempFileName) {
		setScalingTempFileName(currentRecord, tempFileName);
	}

	/** Sets temporary file name of scaling for the record "index" */
	public void setScalingTempFileName(int index, String tempFileName) {
		ionoList.setScalingTempFileName(index, tempFileName);
	}

	/** Gets temporary file name of scaling for the current record */
	public String getScalingTempFileName() {
		return getScalingTempFileName(currentRecord);
	}

	/** Gets temporary file name of scaling for the record "index" */
	public String getScalingTempFileName(int index) {
		return ionoList.getScalingTempFileName(index);
	}

	/** 
	 * Tells if scaling of the record "index" in the list taken from database 
	 */
	public boolean isScalingFromDb(int index) {
		return ionoList.isScalingFromDb(index);
	}

	/** Tells if scaling of the current record in the list taken from database */
	public boolean isScalingFromDb() {
		return isScalingFromDb(currentRecord);
	}

	/** Tells if Preface of scaling of the current record in the list is non Digisonde one */
	public boolean getScalingNonDigisondePreface () {
		return getScalingNonDigisondePreface(currentRecord);
	}

	/** Tells if Preface of scaling of the record "index" in the list is non Digisonde one */
	public boolean getScalingNonDigisondePreface(int index) {
		return ionoList.getScalingNonDigisondePreface(index);
	}

	/** Sets ionogram file name for the current record */ 
	public void setIonogramFileName(String ionoFileName) {
		setIonogramFileName(currentRecord, ionoFileName);
	}

	/** Sets ionogram file name for the record "index" */ 
	public void setIonogramFileName(int index, String ionoFileName) {
		ionoList.setIonogramFileName(index, ionoFileName);
	}

	/** Gets ionogram file name for the current record */ 
	public String getIonogramFileName() {
		return getIonogramFileName(currentRecord);
	}

	/** Gets ionogram file name for the record "index" */ 
	public String getIonogramFileName(int index) {
		return ionoList.getIonogramFileName(index);
	}

	/** Sets ionogram file type for the current record */
	public void setIonogramFileType(String ionoFileType) {
		setIonogramFileType(currentRecord, ionoFileType);
	}

	/** Sets ionogram file type for the record "index" */
	public void setIonogramFileType(int index, String ionoFileType) {
		ionoList.setIonogramFileType(index, ionoFileType);
	}

	/** Gets ionogram file type for the current record */
	public String getIonogramFileType() {
		return getIonogramFileType(currentRecord);
	}

	/** Gets ionogram file type for the record "index" */
	public String getIonogramFileType(int index) {
		return ionoList.getIonogramFileType(index);
	}

	/** Sets offset of ionogram in the file for the current record */
	public void setIonogramOffset(long ionoOffset) {
		setIonogramOffset(currentRecord, ionoOffset);
	}

	/** Sets offset of ionogram in the file for the record "index" */
	public void setIonogramOffset(int index, long ionoOffset) {
		ionoList.setIonogramOffset(index, ionoOffset);
	}

	/** Gets offset of ionogram in the file for the current record */
	public long getIonogramOffset() {
		return getIonogramOffset(currentRecord);
	}

	/** Gets offset of ionogram in the file for the record "index" */
	public long getIonogramOffset(int index) {
		return ionoList.getIonogramOffset(index);
	}

	/** Sets length of ionogram record in the file for the current record */
	public void setIonogramLength(long ionoLength) {
		setIonogramLength(currentRecord, ionoLength);
	}

	/** Sets length of ionogram in the file for the record "index" */
	public void setIonogramLength(int index, long ionoLength) {
		ionoList.setIonogramLength(index, ionoLength);
	}

	/** Gets length of ionogram in the file for the current record */
	public long getIonogramLength() {
		return getIonogramLength(currentRecord);
	}

	/** Gets length of ionogram in the file for the record index */
	public long getIonogramLength(int index) {
		return ionoList.getIonogramLength(index);
	}

	/** Tells if the ionogram for the record "index" is taken from database */
	public boolean isIonogramFromDb(int index) {
		return ionoList.isIonogramFromDb(index);
	}

	/** Tells if the ionogram for the current record is taken from database */
	public boolean isIonogramFromDb() {
		return isIonogramFromDb(currentRecord);
	}

	/** Tells if Preface of the ionogram for the current record is non Digisonde one */
	public boolean getIonogramNonDigisondePreface() {
		return getIonogramNonDigisondePreface(currentRecord);
	}

	/** Tells if Preface of the ionogram for the record "index" is non Digisonde one */
	public boolean getIonogramNonDigisondePreface(int index) {
		return ionoList.getIonogramNonDigisondePreface(index);
	}

	/** Sets the name of the directogram file for the current record */
	public void setDrgFileName(String filename) {
		setDrgFileName(currentRecord, filename);
	}

	/** Sets the name of the directogram file for the record "index" */
	public void setDrgFileName(int index, String filename) {
		ionoList.setDrgFileName(index, filename);
	}

	/** Gets the name of the directogram file for the current record */
	public String getDrgFileName() {
		return getDrgFileName(currentRecord);
	}

	/** Gets the name of the directogram file for the record "index" */
	public String getDrgFileName(int index) {
		return ionoList.getDrgFileName(index);
	}

	/** Sets offset of directogram in the file for the current record */
	public void setDrgOffset(long offset) {
		setDrgOffset(currentRecord, offset);
	}

	/** Sets offset of directogram in the file for the record "index" */
	public void setDrgOffset(int index, long offset) {
		ionoList.setDrgOffset(index, offset);
	}

	/** Gets offset of directogram in the file for the current record */
	public long getDrgOffset() {
		return getDrgOffset(currentRecord);
	}

	/** Gets offset of directogram in the file for the record "index" */
	public long getDrgOffset(int index) {
		return ionoList.getDrgOffset(index);
	}

	/**
	 * Reads the record number "index" from the list into memory.
	 * 
	 * @param index number of record (in list) to read
	 * @param howToRead READ_ALL, READ_SCALING_ONLY, READ_IONOGRAM_ONLY or READ_CHARACTERISTICS_ONLY
	 * 
	 * @throws IOException if input/output error occurs
	 * @throws SQLException if databaseSQL error occurs
	 * @throws BadDigisondeFileException if bad Digisonde file detected
	 */
	public void readRecord (int index, int howToRead) throws IOException, SQLException, BadDigisondeFileException {
		readRecord(index, howToRead, -1, false);
	}

	/**
	 * Reads the record number "index" from the list into memory.
	 * 
	 * @param index number of record (in list) to read
	 * @param howToRead READ_ALL, READ_SCALING_ONLY, READ_IONOGRAM_ONLY or READ_CHARACTERISTICS_ONLY
	 * @param scalerID scaler number whose scaling should be read from database, -1 to read the best scaling
	 * @param readOnlyScalingOfSpecifiedScaler if true, the scaling of scaler "scalerID" is read without checking
	 * that it exists; if false, it is read only if it exists, otherwise the best scaling is read.
	 * Has effect only when "scalerID" is different from -1.
	 *  
	 * @throws IOException if input/output error occurs
	 * @throws SQLException if database error occurs
	 * @throws BadDigisondeFileException if bad Digisonde file detected
	 */
	public void readRecord (int index, int howToRead, int scalerID, boolean readOnlyScalingOfSpecifiedScaler) throws IOException, SQLException, BadDigisondeFileException {
		TimeScale tsList, tsIono = null, tsScal = null;
		// currentRecord is set first because the no-argument getters used below read the current
		// record, not "index". These include getMeasurementID, isIonogram, and the file name,
		// offset and type getters inside readIonogram and readScaling.
		currentRecord = index;
		// Cleared so that isUMSData and isAllAntennasAvailable report only on the record being
		// read now.
		uniPreface = null;
		ionoMeas = null;
		tsList = getTimeScale(index);
		SC.init();
        currentScaler = -1;

		// Set to false so that fillTraces cannot use amplitudes from a previous ionogram when this
		// record's ionogram is not read.
		II.good = false;

		// Must be set before readIonogram, because the DIDB ionogram and scaling reads take
		// SC.DP.measurementID.
		SC.DP.measurementID = getMeasurementID();
		if (isIonogram()) {
		    if (howToRead==READ_ALL || howToRead==READ_IONOGRAM_ONLY) {
		        readIonogram(statement, index);
		        // The ionogram time is captured here because the scaling read that follows writes
		        // SC.DP.ts again.
		        tsIono = new TimeScale(SC.DP.ts.getTimeInMinutes());
		    }
		}
		try {
		    if(isAnyScaling()) {
		        if (howToRead==READ_ALL || howToRead==READ_SCALING_ONLY || howToRead==READ_CHARACTERISTICS_ONLY) {
		            readScaling(index, scalerID, readOnlyScalingOfSpecifiedScaler);
		            if (!SC.DP.dim.anyDataAvailable() && SC.th.fullProfile!=null) {
		                SC.DP.dim.set(1, 20, 0.1, 50, 2000, 5);	// default dimensions when only a profile is available
		            }

		            tsScal = new TimeScale(SC.DP.ts.getTimeInMinutes());
		        }
		    }
		}
		finally{
		    // fin is closed even when readScaling throws.
		    if (fin!=null) {
		        fin.close();
		    }
		}
		SC.DP.calcTimeDependentParams();
	
		if (SC.DP.station.getSys()!=null) {
			if ((SC.DP.source==null || SC.DP.station.getSys().getModelName()==null) && SC.DP.station.getSys().getModelCode()!=SystemSpecs.MODEL_UKNOWN) {
				SC.DP.source=SOURCE_IONOSONDE_VAL;
			}
		}

		if (tsIono!=null) {
			// Times are compared in whole seconds after an int cast, so fractions are dropped:
			// 100.2 s and 100.9 s both become 100 and raise no warning. Warnings are appended
			// here, not reset. readFile, readDir, readFromDIDB, readFromSPIDR and Close clear
			// warningString.
			if ((int)tsList.getTimeInSeconds() != (int)tsIono.getTimeInSeconds()) {
				warningString += " Time in List is "+tsList.toShortUT()+" but in Ionogram "+tsIono.toShortUT()+"\n";
			}
		}
		if (tsIono!=null && tsScal!=null) {
			if ((int)tsIono.getTimeInSeconds() != (int)tsScal.getTimeInSeconds()) {
				warningString += " Time in Ionogram is "+tsIono.toShortUT()+" but in Scaling "+tsScal.toShortUT()+"\n";
			}
		}
	}

	/**
	 * Clears the scaling and reads again the scaling of record "index" using scaler "scalerID".
	 * 
	 * @param index index of record (in list) to read scaling
	 * @param scalerID scaler number as it is used in database, -1 to read the best scaling
	 * 
	 * @throws IOException if input/output error occurs
	 * @throws SQLException if database error occurs
	 * @throws BadDigisondeFileException if bad Digisonde file detected
	 */
	public void rereadScaling (int index, int scalerID) throws IOException, SQLException, BadDigisondeFileException {
		currentRecord = index;
		currentScaler = -1;
 		SC.clearScaling();
		if (isAnyScaling()) {
			readScaling(index, scalerID, false);
		}
	}

	/**
     * Reads scaling of record "index": from the temporary file if the record is edited and the file exists,
     * otherwise from database (scaling of the specified scaler or the best one) or from file.
     * 
     * @param index index of record to read scaling
     * @param scalerID preferred scaler number, if equals to -1 then the best scaling should be found
     * 
     * @throws IOException if input/output error occurs
     * @throws SQLException if database error occurs
     * @throws BadDigisondeFileException if bad Digisonde file detected
     */
	private void readScaling(int index, int scalerID, boolean readOnlyScalingOfSpecifiedScaler)throws IOException,SQLException,BadDigisondeFileException {
		String scalingFileType=null;
		String scalingFileName=null;
		long scalingOffset=-1;
		fin = null;
		try {
			// For an edited record whose temporary file exists, the scaling is always read as SAO
			// from offset 0, which is what writeTemporarySAORecord writes.
			if (isEdited()) {
				scalingFileName = getScalingTempFileName();
				if (new File(scalingFileName).exists()) {
					scalingOffset = 0;
					scalingFileType= "SAO";
				}
				else {
					// If the temporary file is gone, the edited flag is dropped. isEdited is then
					// tested again below instead of using an else, so the regular file or DIDB
					// source is read in that case.
					ionoList.removeEditedInfo(currentRecord);
				}
			}	
			
			if (!isEdited()) {
			    scalingFileName = getScalingFileName();
			    // File name, offset and type come from the current record, while the DIDB flag
			    // comes from "index". readRecord makes them the same record by setting
			    // currentRecord = index first.
			    if (ionoList.isScalingFromDb(index)) {
			        SC.DP.databaseType = 0;
			        // The DIDB read writes the blob into scalingFileName and records its type,
			        // offset 0 and length in the list.
			        scalingFileType = readScalingFromDIDB(statement, scalingFileName, SC.DP.measurementID, scalerID, readOnlyScalingOfSpecifiedScaler);
			        scalingOffset = 0;
			    }
			    else {
			        scalingOffset = getScalingOffset();
			        scalingFileType= getScalingFileType();
			    }
			}

			// With no file name, the method returns before the profile is restored or a scaler is
			// assigned.
			if (scalingFileName == null) {
				return;
			}

			// With a null type nothing is parsed, but the profile restore and scaler setup below
			// still run.
			if(scalingFileType!=null) {		
				fin = new FileRW(scalingFileName, "r");
				fin.seek(scalingOffset);

				if (scalingFileType.equals("SAOXML")) {
				    int res=SaoXmlFile.read(this, fin, 1, (int)getScalingLength());
				    // Result 3 from the SAOXML, SAO and ADP readers means a bad record. Any other
				    // result is accepted.
				    if (res==3) {
				        throw new BadDigisondeFileException("Bad SAO record");
				    }
				}
				else if (scalingFileType.equals("SAO")) {
					int res= SaoFile.read(SC, fin, 1);
				    if (res==3) {
				        throw new BadDigisondeFileException("Bad SAO record "+SC.DP.ts.toHumanUT());
				    }
				}
				else if (scalingFileType.equals("ART")) {
					// An ART scaling is exactly one 4096-byte block handed to the reader. An empty
					// read counts as a bad record.
					if (fin.read(block, 0, IonogramCodec.BLOCK)<=0) {
						throw new BadDigisondeFileException("Bad ART record");
					}
			    	ArtistFile.read(SC, II, block, 1);
				}
				else if (scalingFileType.equals("ADP")) {
				    int res= AdepFile.read(SC, fin, 1);
				    if (res==3) {
				        throw new BadDigisondeFileException("Bad ADP record");
				    }
				}
				fin.close();
			}

			SC.restoreProfileFromCoefs();

			String ft=null;
			// Edited records were saved as SAO in the temporary file, so the scaler is built for
			// SAO whatever the list type says.
			if (isEdited(index)) 
			    ft="SAO";
			else 
			    ft=getScalingFileType(index);
			SC.scaler = new AutoScaler(SC, ft);

			if (SC.scaler.isHuman()) {
				SC.clearArtistFlagsArray();
				// Scaler details are fetched only for unedited DIDB scalings, using the
				// currentScaler value set by the DIDB read.
				if (!isEdited() && ionoList.isScalingFromDb(index)) {
					didb.fillScaler (currentScaler, SC.scaler);
				}
			}
		} catch (BadPrefaceException ex) {
			throw new BadDigisondeFileException (ex);
		} catch (BadUddException ex) {
			throw new BadDigisondeFileException (ex);
		}
		finally{
		    if (fin!=null) {
				fin.close();
				fin=null;
			}
		}
	}
	
	
	/**
	 * Reads ionogram for the record "index" into memory. If database is used
	 * should be called after "Connect" to the database.
	 * 
	 * @throws IOException if input/output error occurs
	 * @throws BadDigisondeFileException if bad Digisonde file detected
	 */
	private void readIonogram(Statement statement, int index) throws IOException, BadDigisondeFileException {
		String ionoFileType=null;
		String ionoFileName=null;
		long ionoOffset=-1;

		ionoFileName = getIonogramFileName();
		// For a DIDB ionogram, the blob is written into ionoFileName. If no type comes back, the
		// method returns and II.good stays false.
		if (ionoList.isIonogramFromDb(index)) {
			SC.DP.databaseType = 0;
			if (!readIonogramFromDIDB(statement, ionoFileName, SC.DP.measurementID))
				return;
		}
		// Offset and type are read after the DIDB branch because readIonogramFromDIDB updates them
		// in the list.
		ionoOffset = getIonogramOffset();
		ionoFileType= getIonogramFileType();
		ionogramFileType = ionoFileType;

		fin = null;
		try{
		    fin = new FileRW(ionoFileName, "r");
		    fin.seek(ionoOffset);
		    // The first 4096-byte block is read for every type. An empty read throws before any
		    // parsing.
		    if (fin.read(block, 0, IonogramCodec.BLOCK)<=0) {
		    	throw new BadDigisondeFileException("Bad "+ionoFileType+" record");
		    }
		    if (ionoFileType.equals("MMM")) {
		    	MmmFile.read(SC, II, PZAD, block, fin, 1);

		    }
		    else if (ionoFileType.equals("SBF")) {
		    	SbfFile.read(SC, II, PZAD, block, fin, 1);
		    }
		    else if (ionoFileType.equals("OLDRSF")) {
		    	// The OLDRSF and ING readers parse from the start of the record, so the pointer is
		    	// moved back from the end of the pre-read block.
		    	fin.seek(ionoOffset);
		    	OldRsfFile.read(SC, II, PZAD, block, fin, 1);
		    }
		    else if (ionoFileType.equals("RSF")) {
		        RsfFile.read(SC, II, PZAD, block, fin, 1);
		    }
		    else if (ionoFileType.equals("ING")) {
		    	fin.seek(ionoOffset);
		        ingFile.read(this, PZAD, block, fin, 1);
		    }
		    fin.close();
		    fin=null;
		    // Reached only when no reader threw. An unrecognised file type falls through without
		    // parsing anything.
		    II.fillRestrictedFrequencies(SC.DP);
		}
		finally{
		    if (fin!=null) {
				fin.close();
				fin=null;
			}
		}
	}

	private boolean readIonogramFromDIDB(Statement statement, String ionoFileName, long measurementID){
		boolean b = true;
		String ionoFileType = didb.readIonogram(statement, ionoFileName, measurementID);
		if (ionoFileType==null) {
			b = false;
		}
		else {
			setIonogramFileType(ionoFileType);
			setIonogramOffset(0);
		    // The length is the size of the blob file just written, since the ionogram starts at
		    // offset 0.
		    setIonogramLength (new File(ionoFileName).length());
		}
		return b;
	}

	private String readScalingFromDIDB(Statement statement, String scalingFileName, long measurementID, int scalerID, boolean readOnlyScalingOfSpecifiedScaler) throws SQLException {
	    String iFileType = null;

	    // The best scaling is read when scalerID is -1, or when readOnly is false and the scaler
	    // has no scaling for this measurement. When readOnly is true, the existence query is
	    // skipped by short-circuit evaluation.
	    if (scalerID==-1 || !(readOnlyScalingOfSpecifiedScaler || isScaling(statement, measurementID, scalerID))) {		// read the best scaling
	        iFileType = readBestScalingFromDIDB(statement, scalingFileName, measurementID);
	    }
	    else {		// read the scaling of specified scaler
	        iFileType = readSpecifiedScalingFromDIDB (statement, scalingFileName, measurementID, scalerID);
	        // currentScaler takes scalerID whether or not the read returned a type.
	        currentScaler = scalerID;
	    }
	    setScalingFileType(iFileType);
		setScalingOffset(0);
	    setScalingLength (new File(scalingFileName).length());
	    return iFileType;
	}

	private String readBestScalingFromDIDB(Statement statement, String scalingFileName, long measurementID) {
		String iFileType = null;
		String queryString = DIDBConnect.getQueryStringForGettingHeaderOfBestScalingForGivenMeasurement(measurementID);
		iFileType = didb.readScalingFromDIDB (statement, queryString, scalingFileName);
		if (iFileType!=null) {
			// currentScaler is taken from the scaling just read and left unchanged when nothing
			// was read.
			currentScaler = didb.getScalerIDFromLastReadedScaling();
		}
		return iFileType;
	}

	public String readSpecifiedScalingFromDIDB (Statement statement, String scalingFileName, long measurementID, int scalerID) {
	    String queryString = DIDBConnect.getQueryStringForGettingScalingHeaderForGivenMeasurementAndScaler (measurementID, scalerID);
	    return didb.readScalingFromDIDB (statement, queryString, scalingFileName);
	}

	public int getCurrentScalerID () {
		return currentScaler;
	}

	public boolean saveScalingIntoDIDB(Statement statement, long measurementID, int mode)throws SQLException, IOException, IllegalDataFieldException {
		return saveScalingIntoDIDB(statement, measurementID, mode, -1); 
	}

	public boolean saveScalingIntoDIDB(Statement statement, long measurementID, int mode, int scalerID)throws SQLException, IOException, IllegalDataFieldException {
		boolean b = false;
		// Non-positive ids return false before any file is written.
		if (measurementID<=0) {
			return false;
		}
		SC.resetHowMany();
		SC.setPredictedValues();
		fillTraces();
		// The old blob is deleted first so that fout.length() below counts only the record written
		// now.
		new File(didbScalBlob).delete();

		int len = 0;
		int saveFormat = outputFormat;
		// Format 50 makes addInOutFile write SAO XML. The previous format is restored in the
		// finally block, so an output file the caller opened with createOutFile keeps its own
		// format.
		outputFormat = 50;
		fout = null;
        try {
        	fout = new FileRW(didbScalBlob, "rw");
        	addInOutFile(currentRecord);
            // The length is cast to int, so the blob must stay under 2^31 bytes.
            len = (int)fout.length();
        }
        finally{
        	outputFormat = saveFormat;
        	if (fout!=null) fout.close();
        }
		// -1 means the scaler identity of the connection.
		if (scalerID==-1) scalerID = didb.scalerIdent;
        String scalFileType = "SAOXML";
        int zipped = DIDBConnect.ZIPPED;
        int id = didb.saveScalingFromFile(statement, measurementID, scalFileType, scalerID, SC.getConfidenceScore(), didbScalBlob, 0, len, zipped, ApplicationProperties.tempDir());
        // Parameters are saved and the list is updated only for a positive id. The entry then
        // points at the blob with the measurement id, so later reads of it go through DIDB.
        if (id>0) {
        	didb.saveParams (statement, measurementID, SC, scalerID);
            ionoList.updateScaling (currentRecord, didbScalBlob, 0, 0, scalFileType, measurementID, false);
            b = true;
        }
		return b;
	}
	
	/**
	 * Tells if there is a scaling with certain measurementID and scalerID
	 */
	public static boolean isScaling(Statement statement,long measurementID, int scalerID)throws SQLException {
		int records=0; 
		ResultSet rs = null;
		String query =  "SELECT COUNT(*) FROM Scaling WHERE MeasurementID = "+measurementID+" AND ScalerID = "+scalerID;

		rs = statement.executeQuery(query);
		// The query returns one COUNT row. If there is no row, the result is 0 and the method
		// returns false.
		while(rs.next()) {
		    records = rs.getInt(1);
		}

		if (records>0) return true;
		return false;
	}

	public boolean scalingFileInUse(String scalingFileName, int currentRecord){
		for (int i=0; i<ionoList.totalRecords(); i++) {
			// The record's own entry is skipped, so true means another record still refers to the
			// file.
			if (i==currentRecord) continue;
			if (scalingFileName.equals(ionoList.getScalingFileName(i))) {
				return true;
			}
		}
		return false;
	}

	public boolean ionogramFileInUse(String ionoFileName, int currentRecord){
		for (int i=0; i<ionoList.totalRecords(); i++) {
			if (i==currentRecord) continue;
			if (ionoFileName.equals(ionoList.getIonogramFileName(i))) {
				return true;
			}
		}
		return false;
	}

	void Init() {
		SC.init();
	}

	public void Close() {
		// Clears the list, warnings and preface. Open files are not closed, and ionoMeas is not
		// reset here.
		ionoList.removeAllElements();
		warningString= ""; 
		currentRecord = 0;
		uniPreface = null;

		SC.DP.initStation();
	}

	/**
	 * Sets "isEdited" for current record
	 * 
	 * @param isEdited true if record was edited in memory
	 */
	public void setEditedInfo(boolean isEdited){
		setEditedInfo(currentRecord, isEdited);
	}

	/**
	 * Sets "isEdited" for record "index"
	 * 
	 * @param index index of record
	 * @param isEdited true if record was edited in memory
	 */
	public void setEditedInfo(int index, boolean isEdited){
		ionoList.setEditedInfo(index, isEdited);
	}

	/**
	 * Sets "isIonogram" for current record
	 * 
	 * @param isI true if current record has ionogram in file
	 */
	public void setIonogramInfo(boolean isI){
		ionoList.setIonogramInfo(currentRecord, isI);
	}

	/**
	 * Sets "isIonogram" for record "index"
	 * 
	 * @param index index of record to set "isIonogram"
	 * @param isI true if record "index" has ionogram in file
	 */
	public void setIonogramInfo(int index, boolean isI){
		ionoList.setIonogramInfo(index, isI);
	}

	/**
	 * Sets "isScaling" for current record
	 * 
	 * @param isS true if current record has scaling in file
	 */
	public void setScalingInfo(boolean isS){
		ionoList.setScalingInfo(currentRecord, isS);
	}

	/**
	 * Sets "isScaling" for record
	 * 
	 * @param index index of record
	 * @param isS true if record has scaling in file
	 */
	public void setScalingInfo(int index, boolean isS){
		ionoList.setScalingInfo(index, isS);
	}

	/** Tells if there is an ionogram in the current record */
	public boolean isIonogram(){
		return isIonogram(currentRecord);
	}

	/** Tells if there is an ionogram in the record "index" */
	public boolean isIonogram(int index){
		return ionoList.isIonogram(index);
	}

	/** Tells if there is a scaling in the current record */
	public boolean isAnyScaling(){
		return isAnyScaling(currentRecord);	
	}

	/** Tells if there is a scaling in the record "index" */
	public boolean isAnyScaling(int index){
		return ionoList.isAnyScaling(index);
	}

	/** Tells if the current record was edited */
	public boolean isEdited(){
		return isEdited(currentRecord);
	}

	/** Tells if the record "index" was edited */
	public boolean isEdited(int index){
		return ionoList.isEdited(index);
	}

	/** Tells if there is SAO in the current record */
	public boolean isScaling(){
		return isScaling(currentRecord);
	}

	/** Tells if there is SAO/ADEP in the record "index" */
	public boolean isScaling(int index){
		return ionoList.isScaling(index);
	}

	int readDRG(int readMode) throws IOException,BadDigisondeFileException {
		// Only mode 0 is handled. 3 signals failure, matching the result convention of the other
		// readers in scanFile.
		if (readMode!=0) 
			return 3;

		if (!Directogram.scanFile(fin, SC.DP))
			return 3;
		return 0;
	}
	
	/** type is 0 for scaling, 1 for ionogram, 3 for directogram */
	private boolean needToPutInList (int type) {
		boolean put = true;
		// The empty statements mean "keep". Directograms (type 3) are listed only under
		// PUT_IN_LIST_ALL.
		if (putInListMode==PUT_IN_LIST_ALL);
		else if (putInListMode==PUT_IN_LIST_IONOGRAM_ONLY 
				&& type==1);
		else if (putInListMode==PUT_IN_LIST_SCALING_ONLY 
				&& type==0);	
		else put = false;
		return put;
	}
	
	/**
	 * Sets the mode of how to threat situation when header of a record can not be read.
	 * 
	 * @param headErrorTreatedMode mode of how to treat the situation when 
	 * it is impossible to read header (possible modes are defined in this class like RECORDHEADERROR_XXX)
	 */
	public void setheadErrorTreatedMode (int headErrorTreatedMode) {
		this.headErrorTreatedMode = headErrorTreatedMode;
	}

	/**
	 * Sets the mode of how to put elements in this class list.
	 * 
	 *  @param putInListMode mode of how to put elements in list of this class (possible modes are defined in this class like PUT_IN_LIST_XXX)
	 */
	public void setPutInListMode (int putInListMode) {
		this.putInListMode = putInListMode;
	}

	private void scanFile(String inputPathAndName, WaitWindow f, boolean outputOnlyWarnings)throws IOException,BadDigisondeFileException {
		scanFile(inputPathAndName, f, outputOnlyWarnings, 0);
	}

	/**
	 * Scans file from specified offset and puts found records in the list
	 * 
	 * @param inputPathAndName name of input file
	 * @param f WaitWindow to show reading process progress
	 * @param outputOnlyWarnings if true, records read with warnings are still put in the list
	 * @param fromOffset offset to start read file from
	 * 
	 * @throws IOException if input/output error occurs
	 * @throws BadDigisondeFileException if bad Digisonde file detected
	 */
	private void scanFile(String inputPathAndName, WaitWindow f, boolean outputOnlyWarnings, long fromOffset)throws IOException,BadDigisondeFileException {
		int readedTo=3;
		long offset;
		int readingStatus=-1;
		// File records carry no database measurement, so the id is -1 while scanning.
		SC.DP.measurementID = -1;

		fin = null;
		try {
			fin = new FileRW(inputPathAndName, "r");
			fin.seek(fromOffset);
			long totalSize=fin.length();
			String prevType="";
			while (fin.ready()) {
				// readedTo is reset to 3 for each record. A block that matches no signature keeps
				// 3 and is dropped. Readers return 0 for a clean record, 3 for a failure, and
				// other values for a record read with warnings.
				readedTo = 3;
				boolean nonDigisondePreface = false;
				// Clears the scalings so that values of the previous record do not carry into this
				// one.
				Init();
				offset= fin.getFilePointer();
				// Progress is the fraction of bytes past fromOffset.
				if (f!=null) 
					f.setProgressBarValue((double)(offset-fromOffset)/(double)(totalSize-fromOffset));
				// This read advances the pointer by i bytes. SAO, OLDRSF, ADP, SAOXML, DRG and ING
				// seek back to offset before their readers. MMM, SBF and RSF readers get the block
				// and continue from after it.
				int i=fin.read(block, 0, block.length);
				if (i==1 && block[0]==26) { // skip EOF
					return;
				}
				// Only the first record is checked this way. A read of 122 bytes or less there is
				// a header error. STOPONLY returns quietly, and every other mode, READONLYFIRST
				// included, throws.
				if (i<=122 && offset==fromOffset) {
					if (headErrorTreatedMode==RECORDHEADERROR_STOPONLY) {
						return;
					}
					if (fromOffset==0) 
						throw new BadDigisondeFileException("Bad "+inputPathAndName);
					else 
						throw new BadDigisondeFileException("Bad header at offset "+fromOffset+" in "+inputPathAndName);
				}
				// ISO-8859-1 maps each byte to one char, so indexOf positions in this string equal
				// byte offsets in block. This is what lets recordTagIndex be added to offset.
				String block_string = StrDecoder.runISO_8859_1(block,0, i);
				int recordTagIndex=0;
				if (block[0]==IonogramCodec.MMM && block[1]=='<') {
					readingStatus=1;
					readedTo=MmmFile.read(SC, II, PZAD, block, fin, 0);
					prevType="MMM";
				}
				else if (block[0]==IonogramCodec.SBF && block[1]=='<') {
					readingStatus=1;
					readedTo=SbfFile.read(SC, II, PZAD, block, fin, 0);
					prevType="SBF";
				}
				else if (block[0]==' ' && block[1]==' ' && block[2]>='1' && block[2]<='9' && block[3]==' ' && block[4]==' ' && block[5]>='1' && (offset==fromOffset || offset>0 && prevType.equals("SAO"))){
					fin.seek(offset);
					readingStatus = 0;
					readedTo=SaoFile.read(SC, fin, 0);
					// A station SID of -1 marks the preface as non-Digisonde.
					nonDigisondePreface = SC.DP.station.getSID()==-1;
					prevType="SAO";
				}
				else if (block[0]==IonogramCodec.RSF && block[1]=='<') {
					readingStatus = 1;
					readedTo=RsfFile.read(SC, II, PZAD, block, fin, 0);
					prevType="RSF";
				}
				else if (block[0]==ArtistFile.SIGNATURE) {
					readingStatus = 0;
					// The ART reader gets only the block and no file, so the listed length is what
					// the block read consumed, at most 4096 bytes.
					readedTo=ArtistFile.read(SC, II, block, 0);
					prevType="ART";
				}
				else if (block[0]==IonogramCodec.OLDRSF && block[1]=='<') {
					fin.seek(offset);
					readingStatus = 1;
					readedTo=OldRsfFile.read(SC, II, PZAD, block, fin, 0);
					prevType="OLDRSF";
				}
				else if (block[4]==(byte) 0x88 && block[5]==(byte) 0x88 && (offset==fromOffset || offset>0 && prevType.equals("ADP"))) {
					fin.seek(offset);
					readingStatus = 0;
					readedTo=AdepFile.read(SC,fin, 0);
					prevType="ADP";
				}
				else if ((recordTagIndex=block_string.indexOf("<SAORecord"))>=0) {
					// "<SAORecordList" begins with "<SAORecord". When the first hit is the list
					// tag, the next occurrence is taken as the record.
					if (recordTagIndex==block_string.indexOf("<SAORecordList")) {
						recordTagIndex=block_string.indexOf("<SAORecord", recordTagIndex+1);
					}
					// The entry starts at the record tag, so any text before it is excluded from
					// offset and length.
					offset += recordTagIndex;
					fin.seek(offset);
					readingStatus = 0;
					readedTo=SaoXmlFile.read(this, fin, 0, 0);
					prevType="SAOXML";
				}
				else if (block[0]=='D' && block[1]=='R' && block[2]=='G' && block[3]==' ' && block[4]=='V' && block[5]>='1') {
					fin.seek(offset);
					readingStatus = 3;
					readedTo=readDRG(0);
					prevType="DRG";
				}
				else if (block[0]==(byte)0xfe && block[1]==(byte)0xfa && block[2]=='1' && block[3]=='D' && block[4]=='P' && block[5] == 'S') {
					fin.seek(offset);
					readingStatus = 1;
					readedTo= ingFile.read(this, PZAD, block, fin, 0);
					prevType="ING";
				}
				// Records with warnings are kept only when outputOnlyWarnings is true. Result 3 is
				// always dropped.
				if (readedTo!=0) {
					if (readedTo==3) {
						readingStatus = -1;
					}
					else if (!outputOnlyWarnings)
						readingStatus = -1;
				}
				
				// Readers leave the pointer at the end of the record, which gives the length.
				// Status 0 is listed as a scaling, 3 as a directogram, and anything else as an
				// ionogram, all with id -1.
				if (readingStatus!=-1 && needToPutInList (readingStatus)) {
					long length = fin.getFilePointer()-offset;
					if(readingStatus == 0){
						ionoList.addScaling(inputPathAndName, offset, length, prevType, -1, nonDigisondePreface);
					}
					else if (readingStatus==3) {
						ionoList.addDirectogram (inputPathAndName, offset, length, prevType, -1);
					}
					else {
						ionoList.addIonogram(inputPathAndName, offset, length, prevType, -1, nonDigisondePreface);
					}
				}
				
				// READONLYFIRST returns after the first block, whether or not it was listed.
				if (headErrorTreatedMode!=RECORDHEADERROR_READONLYFIRST) {
					continue;
				}
				else return;
			}				
		}
		catch (BadPrefaceException ex) {
			throw new BadDigisondeFileException (ex);
		}
		catch (BadUddException ex) {
			throw new BadDigisondeFileException (ex);
		}
		finally{
			if (fin!=null) {
				fin.close();
				fin=null;
			}
		}
	}

	/**
	 * Returns total number of records in the list
	 * 
	 * @return total number of records in the list
	 */
	public int totalRecords() {
		return ionoList.totalRecords();
	}

	/**
	 * Reads from file all ionograms or scalings (depending on which exists) and creates the list 
	 * 
	 * @param inputPathAndName full path name of input file
	 * @param f WaitWindow to show progress of reading process 
	 * @param writeWarningsToLog if true, records read with warnings are still put in the list
	 * 
	 * @throws IOException if input/output error occurs
	 * @throws BadDigisondeFileException if bad Digisonde file detected or no data found
	 */
	public void readFile(String inputPathAndName, WaitWindow f, boolean writeWarningsToLog)throws IOException,BadDigisondeFileException {
		readFile(inputPathAndName, f, writeWarningsToLog, 0);
	}
	
	/**
	 * Reads from file all ionograms or scalings (depending on which exists) and creates the list 
	 * 
	 * @param inputPathAndname full path name of input file
	 * @param f WaitWindow to show progress of reading process 
	 * @param outputOnlyWarnings if true, records read with warnings are still put in the list
	 * @param fromOffset offset to start read file from
	 * 
	 * @throws IOException if input/output error occurs
	 * @throws BadDigisondeFileException if bad Digisonde file detected or no data found
	 */
	public void readFile(String inputPathAndname, WaitWindow f, boolean outputOnlyWarnings, long fromOffset)throws IOException,BadDigisondeFileException {
		warningString = "";
		scanFile(inputPathAndname, f, outputOnlyWarnings, fromOffset);
		// The list is not cleared before scanning, so "No data" is raised only when the list is
		// still empty after this file is added to it.
		if (totalRecords()==0) {
			throw new BadDigisondeFileException("No data");
		}
	}



	/** Reads data from database table */
	public void readFromDIDB(Statement statement, String query, WaitWindow f, String ursi)throws SQLException {
		warningString = "";
		// Commits before the query runs.
		didb.commit();
		ResultSet rs = statement.executeQuery(query);
		SC.DP.station.getLoc().ursi=ursi;
		while (rs.next()) {
			long id = rs.getLong(1);
			// Column 1 is the measurement id, columns 2 and 3 the time, and columns 4 and 5 the
			// scaling and ionogram counts. ts is set for each row before adding, as the add calls
			// take no time argument.
			SC.DP.ts = Interbase.getTimescale(rs, 2, 3);
			// The put-in-list mode is applied here directly instead of through needToPutInList.
			// All entries share one blob path, and the blob is fetched per record when readRecord
			// runs. An empty result does not throw.
			if (putInListMode==PUT_IN_LIST_ALL || putInListMode==PUT_IN_LIST_SCALING_ONLY)
				if (rs.getInt(4) >0) 
					ionoList.addScaling(didbScalBlob, 0, 0, "", id, false);			// measurement id
			if (putInListMode==PUT_IN_LIST_ALL || putInListMode==PUT_IN_LIST_IONOGRAM_ONLY)
				if (rs.getInt(5) >0) 
					ionoList.addIonogram(didbIonoBlob, 0, 0, "", id, false);	// measurement id
		}
	}

	/** Reads scalings from SPIDR system */
	public void readFromSPIDR(String query, WaitWindow f, String ursi) throws BadDigisondeFileException {
		ResultSet rs =null;
		try{
			rs = SPIDRConnect.executeQuery(query);
			SC.DP.station.getLoc().ursi = ursi;
			while (rs.next()) {
				SC.DP.ts = new TimeScale();
				SC.DP.ts.setTime (rs.getTimestamp(1));
				// SPIDR entries carry id -1 and a non-Digisonde preface, and all share one blob
				// path.
				ionoList.addScaling(spidrScalBlob, 0, 0, "", -1, true);	
			}
		}
		catch(SQLException e){
			// SQL errors are shown, not rethrown. The empty-list check below then raises "No
			// data".
			DBUtil.showSQLError(e, "Unable to execute query: \n"+query);
		}
		warningString = "";
		if (totalRecords()==0) {
			throw new BadDigisondeFileException("No data");
		}
	}

	/**
	 * Reads directory and creates list of records
	 * 
	 * @param inputPath full path name of directory to read
	 * @param f WaitWindow to show progress of  reading process
	 * @param writeWarningsToLog if true, records read with warnings are still put in the list
	 * 
	 * @throws IOException if input/output error occurs, bad file detected or no data found
	 * @throws BadDigisondeFileException if bad Digisonde file detected
	 */
	public void readDir(String inputPath, WaitWindow f, boolean writeWarningsToLog)throws IOException,BadDigisondeFileException {
		String [] lst = new File(inputPath).list();
		readDir(inputPath, lst, f, writeWarningsToLog);
	}
	
	/**
	 * Reads directory and creates record list for list of specified files
	 * 
	 * @param inputPath full path name of directory to read
	 * @param fileList list of file names to read in this directory
	 * @param f WaitWindow to show progress of  reading process
	 * @param writeWarningsToLog if true, records read with warnings are still put in the list
	 * 
	 * @throws IOException if input/output error occurs, bad file detected or no data found
	 */
	public void readDir(String inputPath, String [] fileList, WaitWindow f, boolean writeWarningsToLog)throws IOException {
		warningString = "";

		// Ensures a trailing separator, so "/data" becomes "/data/" before file names are
		// appended.
		if (inputPath.charAt(inputPath.length()-1) != File.separatorChar) {
			inputPath+=File.separator;
		}
		String inputPathAndName =  null;
		Exception exc=null;
		try {
			// The first failing file ends the loop. Records from files scanned before it stay in
			// the list, and the error names the failing file.
			for (int i=0; i<fileList.length; i++) {
				inputPathAndName= inputPath+fileList[i];
				if (f!=null) 
					f.setProgressBarValue((double)(i+1)/(double)fileList.length);
				scanFile(inputPathAndName, null, writeWarningsToLog);
			}
		}
		catch (IOException ex) {
			exc=ex;
		} catch (BadDigisondeFileException x) {
			exc=x;
		}
		if (exc!=null) {
			throw new IOException ("error in file "+inputPathAndName, exc);
		}
		// As in readFile, the list is not cleared first, so this fails only if no file in any
		// earlier read added a record.
		if (totalRecords()==0) {
			throw new IOException ("No data");
		}
	}

	/**
	 * Returns measurementID of the current record
	 * 
	 * @return measurementID of the current record
	 */
	public long getMeasurementID(){
		return getMeasurementID(currentRecord);
	}

	/**
	 * Returns measurementID for the record "index"
	 * 
	 * @param index index of the record
	 * @return measurementID for the record "index"
	 */
	public long getMeasurementID(int index){
		return ionoList.getMeasurementID(index);
	}

	/**
	 * Copies ionogram of current record to the file "fout" and updates file name and offset
	 * of the ionogram of the current record in the list.
	 * 
	 * @param fout FileRW to write ionogram into
	 */
	public void writeIonogram(FileRW fout) throws IOException{
		long saveIonogramOffset = fout.getFilePointer();
		long len = getIonogramLength();
		// All types except OLDRSF and ING are cut to whole blocks, so a length of 10000 copies
		// 8192 bytes.
		if (!getIonogramFileType().equals("OLDRSF") && !getIonogramFileType().equals("ING")) {
			len = len/IonogramCodec.BLOCK*IonogramCodec.BLOCK;	// whole 4096-byte blocks only
		}
		PartOfFileInputStream slice = new PartOfFileInputStream(getIonogramFileName(), getIonogramOffset(), len);
		fout.copyFromStream(slice);
		slice.close();
		
		// The entry now points at the copy, and the DIDB flag is cleared so later reads use the
		// file.
		setIonogramFileName(fout.getFullFileName());
		ionoList.setIonogramFromDbFlag(currentRecord, false);
		setIonogramOffset(saveIonogramOffset);
	}

	/**
	 * Copies original scaling of current record to the file "fout" and updates file name and offset
	 * of the scaling of the current record in the list.
	 * 
	 * @param fout FileRW to write original scaling
	 * 
	 * @throws IOException if input/output error occurs
	 */
	public void writeOriginalSAORecord (FileRW fout) throws IOException {
		long saveScalingOffset = fout.getFilePointer();
		long len = getScalingLength();
		// The exact listed length is copied, with no block rounding.
		PartOfFileInputStream slice = new PartOfFileInputStream(getScalingFileName(), getScalingOffset(), len);
		fout.copyFromStream(slice);
		slice.close();
	
		setScalingFileName(fout.getFullFileName());
		setScalingFromDbFlag(currentRecord, false);
		setScalingOffset(saveScalingOffset);
	}

	/**
	 * Writes temporary scaling file, which is used in case when user has edited some characteristics of the current
	 * scaling.
	 * 
	 * @param tempFileName name of file to write temporary scaling 
	 * @throws IOException if input/output error occurs
	 */
	public void writeTemporarySAORecord (String tempFileName)throws IOException {
		fout = null;
		try{
			createOutFile (tempFileName, 43);
			SC.resetHowMany();
			SC.setPredictedValues();
			fillTraces();
			new SaoFile().saveOneRecord(SC, fout, 43);
		}
		finally{
			// isChanged is cleared even when writing fails.
			SC.isChanged = false;
			if (fout!=null) fout.close();
		}
	}

	/**
	 * Writes scaling of current record to the file "outputPathName".
	 * Updates current record in the list, so offset and length of scaling are set correctly after finishing writing.
	 * 
	 * @param outputPathName name of the file to write scaling
	 * @param outputFormat output format of the scaling
	 * 
	 * @throws IOException if input/output error occurs
	 */
	public void writeSAORecord (String outputPathName, int outputFormat)throws IOException,IllegalDataFieldException {
		fout = null;
		try{
			createOutFile (outputPathName, outputFormat);
			addInOutFile (currentRecord);
			finishOutFile();			
		}
		finally{
			SC.isChanged = false;
			if (fout!=null) fout.close();
		}
	}
	
	/**
	 * Creates output file for scalings, for SAO XML format starts the XML file
	 */
	public FileRW createOutFile(String writeSaoName, int fileFormat)throws IOException {
		fout = new FileRW(writeSaoName, "rw");
		fout.setLength(0);	// an existing file is rewritten, not partly overwritten
    	outputFormat = fileFormat;
	    // Format 50 is SAO XML. The file must be completed by calling createOutFile, then
	    // addInOutFile for each record, then finishOutFile.
	    if (fileFormat==50) {
	        SaoXmlFile.startFile(fout);
	    }
	    return fout;
	}
	
	/**
	 * Finishes writing to output file (for SAO XML format)
	 */
	public void finishOutFile() throws IOException {
    	if (outputFormat==50) {
    		SaoXmlFile.finishFile(fout);
		}
	}

	/**
	 * Adds record info "recordInList" to the output file specified in "createOutFile".
	 * 
	 * @param recordInList is number of record in list of this class to write
	 */
	public void addInOutFile(int recordInList)throws IOException,IllegalDataFieldException{
		// Records with neither an edit nor a scaling type are skipped without writing.
		if (isEdited(recordInList) || getScalingFileType(recordInList)!=null) {
	    	// The offset is taken from the current pointer, so successive calls append records one
	    	// after another.
	    	long offset = fout.getFilePointer();
	    	SC.resetHowMany();
	    	SC.setPredictedValues();
	    	fillTraces();
			String scalingFileType = "";
			if(outputFormat==50){
				new SaoXmlFile().saveOneRecord(this, fout);
				scalingFileType = "SAOXML";
			}
			else{
				new SaoFile().saveOneRecord(SC, fout, outputFormat);
				scalingFileType = "SAO";
			}
	    	long len = fout.getFilePointer()-offset;
			// The temporary file is deleted and the flags are switched, so the record is read from
			// the file written here from now on.
			if (isEdited(recordInList)) {
				new File(ionoList.getScalingTempFileName(recordInList)).delete();			
				setEditedInfo(recordInList, false);
				setScalingInfo(recordInList, true);
			}
			ionoList.updateScaling(recordInList, fout.getFullFileName(), offset, len, scalingFileType, -1, false);
		}
	}
	
	/**
	 * Set by fillTraces before it calls searchAndFillAmpDop, which reads it. PGH values are only
	 * meaningful when reached that way.
	 */
	private int pghStep=0;

	/**
	 * Fills the trace related parameters in "Scalings" (minimum virtual heights of F, F2, E, Ea and Es traces
	 * and frequencies of the F minima) and, if the ionogram is available, the amplitude, Doppler
	 * and PGH values along the traces.
	 */
	public void fillTraces(){
		// 9999.0 and 999.9 mark "not found". Minima and maxima take only heights that
		// NO_VALUE.heightKM does not flag.
		double minvhF1= NO_VALUE.HEIGHT_KM, minvhF2= NO_VALUE.HEIGHT_KM;
		double foMinVHF1=NO_VALUE.FREQ_MHZ, foMinVHF2=NO_VALUE.FREQ_MHZ, foMinVHF=NO_VALUE.FREQ_MHZ;
		double minvhF = NO_VALUE.HEIGHT_KM;
		double minvhE = NO_VALUE.HEIGHT_KM;
		double minvhEa = NO_VALUE.HEIGHT_KM;
		double minvhEs = NO_VALUE.HEIGHT_KM;
		double maxvhF1=0, maxvhF2=0;
		double maxvhE = 0;
		// One sample lasts 1/(ffs*1e6) s. Multiplying by 300000 km/s and halving for the two-way
		// path gives the range step. For ffs = 0.03 this is 1/30000 * 300000 / 2 = 5 km.
		pghStep = (int)Math.round(1/(SC.DP.sp.ffs*1e6)*300000.0/2);  		// range step in km for one sample

		int freqStartPix = SC.DP.freq_to_pixels(SC.DP.dim.sFreq);

		if(SC.how_many(Scalings.G_F2)>0 && SC.start_F2()!=-1){
			for(int i=SC.start_F2(); i<=SC.end_F2();i++){

				// Restricted frequencies get no amplitude or Doppler, but their heights still
				// count toward the minima and maxima.
				if(II.good && !II.isRestricted(SC.DP.f_pixels_to_index(i))){		// skip restricted frequencies
					searchAndFillAmpDop(SC.oH, SC.oA, SC.oD, SC.oPGH, i, freqStartPix);
				}
				if(!NO_VALUE.heightKM(SC.oH[i]) && SC.oH[i]<minvhF2){
					minvhF2=SC.oH[i];
					foMinVHF2 = SC.DP.pixels_to_freq(i);
				}
				if(!NO_VALUE.heightKM(SC.oH[i]) && SC.oH[i]>maxvhF2){
					maxvhF2 = SC.oH[i];
				}
				if (maxvhF2==0) maxvhF2 = NO_VALUE.HEIGHT_KM;  
			}
		}
		if(SC.how_many(Scalings.G_F1)>0 && SC.start_F1()!=-1){
			for(int i=SC.start_F1(); i<=SC.end_F1();i++){
				if(II.good && !II.isRestricted(SC.DP.f_pixels_to_index(i))){
					searchAndFillAmpDop(SC.oH, SC.oA, SC.oD, SC.oPGH, i, freqStartPix);
				}
				if(!NO_VALUE.heightKM(SC.oH[i]) && SC.oH[i]<minvhF1){
					minvhF1=SC.oH[i];
					foMinVHF1 = SC.DP.pixels_to_freq(i);
				}
				if(!NO_VALUE.heightKM(SC.oH[i]) && SC.oH[i]>maxvhF1){
					maxvhF1 = SC.oH[i];
				}
				if (maxvhF1==0) maxvhF1 = NO_VALUE.HEIGHT_KM;
			}
		}

		// The lower of the F1 and F2 minima is used, with its frequency. A tie goes to F2.
		if (minvhF1<minvhF2) {
			minvhF=minvhF1;
			foMinVHF = foMinVHF1;
		}
		else {
			minvhF=minvhF2;
			foMinVHF = foMinVHF2;
		}


		if(SC.how_many(Scalings.G_E)>0 && SC.start_E()!=-1){
			for(int i=SC.start_E(); i<=SC.end_E();i++){
				if(II.good && !II.isRestricted(SC.DP.f_pixels_to_index(i))){
					searchAndFillAmpDop(SC.oH, SC.oA, SC.oD, SC.oPGH, i, freqStartPix);
				}
				if(!NO_VALUE.heightKM(SC.oH[i]) && SC.oH[i]<minvhE){
					minvhE=SC.oH[i];
				}
				if(!NO_VALUE.heightKM(SC.oH[i]) && SC.oH[i]>maxvhE){
					maxvhE = SC.oH[i];
				}
				if (maxvhE==0) maxvhE = NO_VALUE.HEIGHT_KM;
			}
		}
		if(SC.how_many(Scalings.G_EA)>0 && SC.start_Ea()!=-1){
			for(int i=SC.start_Ea(); i<=SC.end_Ea();i++){
				if(II.good && !II.isRestricted(SC.DP.f_pixels_to_index(i))){
					searchAndFillAmpDop(SC.eaH, SC.eaA, SC.eaD, SC.eaPGH, i, freqStartPix);
				}
				if(!NO_VALUE.heightKM(SC.eaH[i]) && SC.eaH[i]<minvhEa){
					minvhEa=SC.eaH[i];
				}
			}
		}
		if(SC.how_many(Scalings.G_ES)>0 && SC.start_Es()!=-1){
			for(int i=SC.start_Es(); i<=SC.end_Es();i++){
				if(II.good && !II.isRestricted(SC.DP.f_pixels_to_index(i))){
					searchAndFillAmpDop(SC.esH, SC.esA, SC.esD, SC.esPGH, i, freqStartPix);
				}
				if(!NO_VALUE.heightKM(SC.esH[i]) && SC.esH[i]<minvhEs){
					minvhEs=SC.esH[i];
				}
			}
		}
		int flag = SC.status_flag[0];
		SC.set(10, minvhF, flag);
		SC.set(11, minvhF2, flag);
		SC.set(28, foMinVHF, flag);
		SC.set(29, foMinVHF2, flag);
		SC.set(12, minvhE, SC.status_flag[8]);
		SC.set(44, minvhEa, SC.status_flag[44]);
		// The Es minimum is written only when one was found. The other values are always written,
		// possibly as 9999.0.
		if (minvhEs!=NO_VALUE.HEIGHT_KM) 
			SC.set(13, minvhEs, SC.status_flag[0]);
	}

	private void searchAndFillAmpDop(double [] oH, int[] oA, int[] oD, double[] oPGH, int freqAtPixels, int freqStartPix){
		double hAtHeightGram= oH[freqAtPixels];
		int y = SC.DP.height_to_index(hAtHeightGram);
		// iScan holds the offset above y with the largest amplitude. It starts at 0, so the trace
		// height wins unless a higher sample is strictly larger, and ties keep the lower sample.
		int iScan = 0;
		// freqInDim is the ionogram column: the trace pixel minus the start-frequency pixel.
		// Columns outside the ionogram leave the output arrays untouched.
		int freqInDim = freqAtPixels-freqStartPix;
		if (freqInDim<0 || freqInDim>=SC.DP.total_freqs())
			return;	// frequency is outside the ionogram
		// search for the amplitude maximum within the pulse width above the trace
		for (int i=1; i<SC.DP.sp.pulse_width/SC.DP.dim.iHeight; i++) {
			int yi=y+i;
			// A negative y skips the whole search, leaving iScan at 0.
			if (y<0 || yi>= SC.DP.total_heights())	continue;

			if (II.getAmplitude_dB(0, freqInDim, yi)>II.getAmplitude_dB(0, freqInDim, y+iScan)) {
				iScan=i;
			}
		}
		int yi=y+iScan;
		// A height index outside the ionogram stores 0, 9 and 9999 instead of measured values.
		if (yi>=0 && yi< SC.DP.total_heights()) {
			oA[freqAtPixels]=II.getAmplitude_dB(0, freqInDim, yi);
			oD[freqAtPixels]=II.getDoppler(0, freqInDim, yi);
			// PGH is stored only when it is available and the amplitude is positive. Otherwise it
			// is 9999.
			if(SC.DP.sp.pgh_available && oA[freqAtPixels]>0) {
				double hEx = SC.DP.index_to_height(yi);
			
				int step = pghStep;
				// Snaps the height down to the step grid using integer division. With hEx = 237.4
				// and step = 5, 237/5*5 = 235.
				int hExAjusted = (int)(Math.round(hEx)/step*step);
				int hPGH = hExAjusted+II.pghAdjustment[0][freqInDim][yi];
			
				// Keeps the PGH height within half a step of hEx, where step/2 is integer division
				// (2 for step 5). With adjustment 6, 235 + 6 = 241 and 241 - 237.4 = 3.6 > 2, so
				// the result becomes 236.
				if (hPGH - hEx > step/2) {		
					hPGH = hPGH - step;
				}
				if (hPGH - hEx < -step/2){
					hPGH = hPGH + step;
				}
				oPGH[freqAtPixels]=hPGH;
			}
			else
				oPGH[freqAtPixels]=NO_VALUE.HEIGHT_KM;

		}
		else {
			oA[freqAtPixels]=0;
			oD[freqAtPixels]=9;
			oPGH[freqAtPixels]=NO_VALUE.HEIGHT_KM;
		}
	}
	/**
	 * Closes input and output files
	 */
	public void closeFiles(){
		try{
		    if (fout!=null) {
				fout.close();
			}
		}
		catch(IOException ex){
			System.out.println("Can not close output file "+fout.getFullFileName());
			ex.printStackTrace();
		}
		try{
		    if (fin!=null) {
				fin.close();
			}
		}
		catch(IOException ex){
			System.out.println("Can not close input file "+fin.getFullFileName());
			ex.printStackTrace();
		}
	}

	/** 
	 * Returns time in minutes for record "record" in the list
	 * 
	 * @param record number of record
	 * @return time in minutes for record "record" in the list
	 */
	public double getTimeInMinutesForRecord(int record){
		return ionoList.getTimeInMinutesForRecord(record);
	}

	/** 
	 * Returns time scale for element "index" from the list
	 * 
	 * @param index index of element
	 * @return TimeScale for element "index" from the list
	 */
	public TimeScale getTimeScale(int index){
		return ionoList.getTimeScale(index);
	}

	/**
	 * Returns time string for element "index" from the list
	 * 
	 * @param index index of element
	 * @return time string for element "index" from the list
	 */
	public String getTimeString(int index){
		return ionoList.getTimeString(index);
	}

	/**
	 * Returns time element string for element "index" from the list
	 * 
	 * @param index index of element
	 * @return time element string for element "index" from the list
	 */
	public String getTimeElement(int index){
		return ionoList.getTimeElement(index);
	}

	/**
	 * Returns index of closest entry in list for given time "ts"
	 * 
	 * @param ts time scale to get index of closest entry in the list 
	 * @return index of closest entry in list for given time "ts"
	 */
	public int findClosestIndex(TimeScale ts){
		return ionoList.findClosestIndex(ts);

	}

	/**
	 * Finds a left element in the list for given time
	 * 
	 * @param ts the TimeScale that the left element's time must be before it 
	 * @return index of the left closest element in the list
	 */
	public int findLeftIndex(TimeScale ts){
		return ionoList.findLeftIndex(ts);
	}

	/**
	 * Leaves in the list only elements that satisfy certain conditions 
	 * 
	 * @param time1 start time of the subset
	 * @param time2 end time of the subset
	 * @param offsetInSeconds offset in seconds of the selected times
	 * @param stepInSeconds step in seconds between selected times
	 * @param windowSize window in seconds around selected times
	 */
	public void leaveSubset(TimeScale time1, TimeScale time2, int offsetInSeconds, int stepInSeconds, int windowSize){
		ionoList.leaveElements(time1, time2, offsetInSeconds, stepInSeconds, windowSize);
	}

}
