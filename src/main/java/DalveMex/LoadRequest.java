/*
 * Collects request files from each client, loads them into the REQUESTS table, and sends the
 * client a receipt. For each client, the temp directory is emptied and new files are copied there
 * over the client's get connection. Only files with timestamp names later than the last loaded one
 * are taken. Those files are then parsed in timestamp order, each in its own transaction, and
 * finally moved to the client's local input directory. The date of the newest accepted file is
 * saved on the client, so the next run starts after it.
 */
package DalveMex;

import CyvaVo.Location;

import General.ArrVec;
import General.ControlPar;
import General.DateMaskStringFilter;
import General.Dir;
import General.EMail;
import General.FiledescFilter;
import General.Filer;
import General.MaskBuilder;
import General.Sort;
import General.TimeScale;
import General.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.mail.MessagingException;

/**
 * Loads request files from the all clients into the REQUESTS table.
 */
public class LoadRequest {
	/**
	 * A file starts in ADD mode, and an ADD or REM line switches the mode for all the request
	 * lines after it.
	 */
	private static final int MODE_ADD = 0;
	private static final int MODE_REM = 1;
	
	
	private DalveMex_ControlPar cp;
	private DalveMex_Util util;
	private Client client;
	/**
	 * One receipt object is shared by all clients and cleared before each client's files are read.
	 */
	private Receipt receipt = new Receipt();
	/**
	 * For the current file, this holds every line read so far plus any error messages, so a
	 * rejected file's content can be copied into the receipt.
	 */
	private Vector<String> errors;

	void run(DalveMex_ControlPar cp) 
	throws SQLException {
		this.cp=cp;
		this.util=cp.util;
		
		Clients clients = new Clients();
		Statement stmt = null;
		
		try {
			stmt = cp.db.createStatement();
			clients.fill(stmt);
			// Any exception from one client ends the loop, so the clients after it are not
			// processed in this run.
			for(int cl=0;cl<clients.size();cl++) {
				client = clients.get(cl);
				loadClientRequests(stmt,client);
			}

		} catch (Exception e) {
			Util.showError("Load request error:");
			Util.printThreadStackTrace(e);
		} finally {
			if (stmt!=null) stmt.close();
		}
		
	}
	
	private void loadClientRequests(Statement stmt, Client client) 
	throws SQLException {
		TimeScale sinceTime;
		if (client.lastReqFileDate == null) {
			sinceTime = new TimeScale((long)0);
		} else {
			sinceTime = new TimeScale(client.lastReqFileDate.getTimeInMilliSeconds());
		}
		// Moving the bound 1 ms past the last loaded file's time keeps that file's own timestamp
		// before the bound. A client that never loaded anything starts from time 0 plus 1 ms.
		sinceTime.add(Calendar.MILLISECOND,1);
		ControlPar.checkLocalDir(cp.getTempDir());
		// The temp directory must hold only this client's files, because it is listed, loaded and
		// moved as a whole.
		Dir.purgeLocalDir(cp.getTempDir());
		
		// filter fits requested time interval and file extension
		String reqFileMask = "yyyyMMddHHmmss.[REQ,req]";
		DateMaskStringFilter strFilter
			= new DateMaskStringFilter(MaskBuilder.dateByMask(reqFileMask), sinceTime);
		FiledescFilter filter = new FiledescFilter(strFilter, FiledescFilter.FILES);
		// Files are loaded and moved only when the copy reports success. Rejected files are moved
		// as well as accepted ones.
		if (copyRequestsToLocal(client, filter)) {
			loadRequestsToDatabaseFromLocal(client,filter);
			Filer.moveAll(cp.getTempDir(), cp.checkLocalInputDir(client), filter);			
		}
	}

	private boolean copyRequestsToLocal(Client client, FiledescFilter filter) {
		
		boolean flag = false;
		Dir srcDir = new Dir(client.getPath, filter);
		 Dir destDir = new Dir(cp.getTempDir());
		srcDir.setUser(client.getUserName,client.getPassword);
		Filer filer = new Filer(srcDir,destDir);

		// create an instance of ftp object & connect to server
		if (filer.connect()) {
		
			flag = filer.copyFiles(); // performing FTP client activity
									// and disconnectiong from the server
			filer.disconnect();
		} 
		
		return flag;
	}

	private void loadRequestsToDatabaseFromLocal(Client client, FilenameFilter filter) 
	throws SQLException {
		boolean isAutoResponse = true;
		File srcDir;
		int countAllFiles = 0;
		String fns[];

		srcDir = new File(cp.getTempDir());
		fns = srcDir.list(filter);
		receipt.clear();
		if (fns != null) {
			// Stripping the extension before sorting orders the files by their timestamp names
			// alone, whether the extension is REQ or req.
			util.stripReqFilesExtension(fns);
			Sort.qsort(fns);
			util.appendReqFilesExtension(fns);

			countAllFiles = fns.length;
		}
		
		int countGoodFiles = 0, countBadFiles = 0;
		String lastLoaded = null;
		if (countAllFiles > 0) {
			Util.showMsg("Start of loading requests for " + client.shortName);
			Util.showMsg("Number of request files: " + countAllFiles);
			boolean wasLastBad = false;
			for(int i=0;i<countAllFiles;i++) {
				File f = new File(cp.getTempDir(),fns[i]);
				if (loadRequestFile(f)) {
					countGoodFiles++;
					lastLoaded = fns[i];
					if (wasLastBad)  receipt.addLine("");
					
					receipt.addLine("!!!OK: Request file is accepted - "+fns[i]);
					wasLastBad = false;
				} else {
					countBadFiles++;
					if (i>0) receipt.addLine("");
					
					receipt.addLine("***ER: Request file is rejected - "+fns[i]);
					receipt.addLine("Content of this file:");
					receipt.addVector(errors);
					wasLastBad = true;
				}
			}
			// Only the newest accepted file sets the new date. For example, if file A is accepted
			// and the later file B is rejected, the date becomes A's, so B passes the filter and
			// is loaded again next run.
			if (lastLoaded!=null) {
				TimeScale lastReqFileDate
				= util.reqFileNameToDate(lastLoaded);
				Statement stmt = cp.db.createStatement();
				client.setLastReqFileDate(stmt,lastReqFileDate);
				stmt.close();
				cp.db.commit();
			}
			Util.showMsg("Number of accepted request files: " + countGoodFiles);
			Util.showMsg("Number of denied request files: " + countBadFiles);
			Util.showMsg("End of loading requests for " + client.shortName);

			String strReceipt = "Dear " + client.contactPerson + ",\n"  +
			"this is automatically generated receipt on your data request. " +
			"Please do not reply.\n\n" +
			receipt.getAsString() + "\n\n" +
			"Thank you,\n" +
			"DalveMex Data Availability Monitor\n" +
			"UMLCAR\n";
			if (isAutoResponse) {
				// The receipt goes by e-mail only when the client has an address longer than 3
				// characters. A send failure is logged and does not stop the run.
				if (client.eMail!=null && client.eMail.length() > 3) {
					EMail emailSMTP =  new EMail(cp.getAutoResponseSMTP(),cp.getAutoResponseFrom(),cp.getAutoResponseEMail(),cp.getAutoResponsePassword(),false);
					
					 emailSMTP.setCC(new String[] { cp.getAdminEMail(), cp.getPIEMail() });
					try {
						emailSMTP.post(strReceipt, client.eMail, "Receipt");
						
						
					} catch(MessagingException e) {
						Util.showError(e.toString());
						Util.printThreadStackTrace(e);
					}
					
				}
			} else {
				if (client.putPath!=null) putReceiptToDir(strReceipt);
				
			}
		} // if (countAllFiles > 0)
	}
	
	private void putReceiptToDir(String strReceipt) {
		TimeScale currentTime = new TimeScale();
		String fn = currentTime.getTimeString() + ".RRQ";
		cp.putStrToClientDirs(strReceipt, fn, client);
	}
	
	private boolean loadRequestFile(File f)
	throws SQLException
	{
		boolean flag = true;
		
		boolean ioFlag = false;
		boolean sqlFlag = false;
		boolean errRec = false;
		
		Util.showMsg("  Loading request file "+f.getPath());
		
		// file operating
		BufferedReader in = null;
		int currentMode = MODE_ADD;
		Statement stmt = cp.db.createStatement();
		// This commit closes any earlier work, so the rollback at the end undoes this file alone.
		cp.db.commit();

		errors = new Vector<String>();
		try {
			in = new BufferedReader(new FileReader(f));
			String str = in.readLine();
			while (str != null) {
				// Each line is trimmed and uppercased before parsing, so the keywords and URSI
				// codes are matched without regard to case.
				str = str.trim().toUpperCase();
				errors.add(str);
				if (!str.equals("")) {
					if (str.equals("ADD")) {
						currentMode = MODE_ADD;
					} else if (str.equals("REM")) {
						currentMode = MODE_REM;
					} else {
						RequestLine req = new RequestLine(str);
						int locationID = -1;
						
						if (req.countErrors > 0) {
							ArrVec.addVectorToVector(req.errorMsg,errors);
							Util.showError("syntax error(s) were detected in file " + f.getPath());
							errRec = true;
						} else {
							// Every check runs on a line even after an earlier check fails, so all
							// of that line's problems reach the receipt.
							locationID = Location.seekLocationIdent(stmt,req.ursi);
							if (locationID < 0) {
								str = "URSI code " + req.ursi + " is unknown";
								errors.add(str);
								Util.showError(str);
								errRec = true;
							}
							if (req.startTime.after(req.endTime)) {
								str = "start time should be less than end time";
								errors.add(str);
								Util.showError(str);
								errRec = true;
							}
							if (req.endTime.getTimeInMilliSeconds()
								- req.startTime.getTimeInMilliSeconds() >= 24*60*60*1000) { 
								str = "requested interval should be less than 1 day";
								errors.add(str);
								Util.showError(str);
								errRec = true;
							}							
						}
						// Reading stops at the first bad line, so the receipt shows the file only
						// up to and including that line.
						if (errRec) break;
						
						if (currentMode == MODE_ADD) {
              int countAdded = 
                 Request.insertUnique(stmt, client.ident, locationID, 
                     req.startTime, req.endTime, client.sysInstrID);
              // Zero added rows means the same request already exists. Its validate flag is reset
              // to 0, so the request is checked and reported again.
              if (countAdded == 0) {
                Request.updateFlagValidate(stmt,0,client.ident,locationID,req.startTime,req.endTime);               
              }
						} else {
							Request.delete(stmt,client.ident,locationID,req.startTime,req.endTime);							
						}
					}
				}
				str = in.readLine();
			}
		} catch(IOException e) {
			ioFlag = true;
			Util.showError(e.toString());
		} catch (SQLException e) {
			sqlFlag = true;
			Util.showError(e.toString());
		} finally {
			if (in!=null) {
				try {
					in.close();
				} catch (IOException e) {
					Util.printThreadStackTrace(e);
				}
			}
			stmt.close();
		}

		// any error rejects the whole file
		if (ioFlag || sqlFlag || errRec) flag = false;
		
		
		if (!flag) {
			Util.showError("file " + f.getPath() + " denied due to previous error(s)");
			// The rollback also undoes the inserts and deletes made for the file's earlier good
			// lines.
			cp.db.rollback();			
		} else {
			errors.removeAllElements();
			cp.db.commit();
		}		
		
		return flag;
	}

	/**
	 * Parses one line of the form URSI, start, end, with commas between fields and times written
	 * as yyyy.MM.dd HH:mm:ss. A year of 0 after parsing is taken as a bad date, and that time is
	 * set to null. Because countErrors is then non-zero, the caller never uses the null time.
	 */
	private static class RequestLine 
	{
		String ursi;
		String startDate, endDate;
		int countItems, countErrors;
		Vector<String> errorMsg = new Vector<String>();
		TimeScale startTime;
		TimeScale endTime;

		private int currentToken;
		
		public RequestLine(String s) {
			
			StringTokenizer tok = new StringTokenizer(s,",");
			if (tok.hasMoreElements()) {
				ursi = tok.nextToken().trim();
				currentToken++;
				countItems++;
			}
			if (tok.hasMoreElements()) {
				startDate = tok.nextToken().trim();
				currentToken++;
				startTime = new TimeScale(startDate,"yyyy.MM.dd HH:mm:ss");
				if (startTime.get(Calendar.YEAR)==0) {
					startTime = null;
					addError("Error in start date - "+startDate);
				}
				countItems++;					

			}
			if (tok.hasMoreElements()) {
				endDate = tok.nextToken().trim();
				currentToken++;
				endTime = new TimeScale(endDate,"yyyy.MM.dd HH:mm:ss");
				if (endTime.get(Calendar.YEAR)==0) {
					endTime = null;
					addError("Error in end date - "+endDate);
				}
				countItems++;
			}

			// A line holding only a URSI and a start time gives countItems 2 and the message "at
			// token 2 - insufficient number of items given".
			if (countItems < 3) 
				addError("insufficient number of items given");
			else if (tok.hasMoreElements()) {
				addError("excessive tokens at the end");
			}

		}

		private void addError(String str) {
			countErrors++;
			// currentToken is how many fields have been consumed so far, so each message points at
			// the field being read when the error was found.
			errorMsg.add("at token "+ currentToken + " - " + str);
			Util.showError(errorMsg.get(errorMsg.size()-1));
		}		
	}
}
