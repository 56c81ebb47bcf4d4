package DalveMex;

import CyvaVo.LocProperty;
import CyvaVo.Location;

import General.Dir;
import General.EMail;
import General.Filer;
import General.TimeScale;
import General.Util;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;

import javax.mail.MessagingException;

/**
 * Flag request: change Digisonde mode to digital recording per client's request. 
 */

public class FlagRequest {

	private DalveMex_ControlPar cp;
	private Location location;
	private LocProperty locProperty;
	private Client client;

	/**
	 * Each request is committed on its own. A failure rolls back only that request, which keeps
	 * its flag unset and is tried again on the next run.
	 */
	void run(DalveMex_ControlPar cp) {
		Statement stmt = null;
		
		try {
			int flagFirst=0;
			this.cp=cp;
			
			
			// Commit first so the per-request rollback below cannot undo work left pending before
			// this loop.
			cp.db.commit();
			stmt = cp.db.createStatement();
			
			
			// Request setting Digisondes into digisonde mode (all clients)
			Requests requests = Requests.selectNeedRequested(stmt);
			Request req = null;
			for(int i=0;i<requests.size();i++) {
				boolean flagRequest = false;
				TimeScale currTime = new TimeScale();
				Exception ex = null;
				try {				
					req = requests.get(i);
					
					// requests that are already over are just flagged
					if (req.endUT.before(currTime)) {
						// Requests already over are flagged without contacting anyone, so they
						// leave the queue.
						req.updateFlagRequest(stmt, 1);
					} else {
						if (req.sysInstrID != Request.SYSINSTR_NORMAL) 
							{
							// The start message is printed once, and only if at least one request
							// is acted on.
							if (flagFirst==0 ) {
								flagFirst=1;
								Util.showMsg("Started digisonde mode request");
							}
							location = Location.read(stmt, req.locationID);
							locProperty = LocProperty.read(stmt, req.locationID);
							client  = Client.read(stmt, req.clientID);
							client.sysInstrID = req.sysInstrID; // the station is asked for the request's mode

							if (locProperty.putPath != null && !locProperty.putPath.equals("")) {
								flagRequest = madeRequestToDigisonde(req);
							} else 	{
								// the operator is asked by e-mail only if the
								// request starts more than 3 days from now
								currTime.add(Calendar.DAY_OF_YEAR,3);
								if (req.startUT.after(currTime)) {
									flagRequest = askForDigisondeModeRequest(req);
								}
							}
							// A false result leaves the request unflagged, so it comes up again
							// next run.
							if (flagRequest) req.updateFlagRequest(stmt, 1);
						}
					}
				
					cp.db.commit();					
				} catch(SQLException e) {
					ex = e;
				} catch (IOException e) {
					ex = e;
				} catch (MessagingException e) {
					ex = e;
				}
				if (ex != null) {
					cp.db.rollback();
					Util.showError("Flag request error. Station ID " + req.locationID);
					Util.printThreadStackTrace(ex);
				} // if (ex
			}
			
			if (flagFirst==1)
				Util.showMsg("Finished digisonde mode request");
		
			
			
		} catch(SQLException e) {
			Util.showError("Flag request error:");
			Util.printThreadStackTrace(e);
			
		} finally {
			  if (stmt!=null) {
			    try {
					stmt.close();
				} catch (SQLException e) {
					Util.printThreadStackTrace(e);
				}
			  }
		}
	}
	
	/**
	 * Always returns true, also when the operator has no address or posting fails, so such
	 * requests are flagged and not e-mailed again.
	 */
	private boolean askForDigisondeModeRequest(Request req) 
	throws SQLException, MessagingException {
		if (locProperty.operatorEMail == null) return true;
		
		EMail emailSMTP =  new EMail(cp.getAutoResponseSMTP(),cp.getAutoResponseFrom(),cp.getAutoResponseEMail(),cp.getAutoResponsePassword(),false);
		String message = "Dear " + locProperty.operatorName + ",\n\n"  +
		"In support of the " + client.campaign + " coordinated observation campaign,\n"  +
		"please set the " + location.name + " Digisonde to the\n" +
		client.getSysInstruction() + " for the period:\n\n" +
		" From: " + req.startUT.toShortUT() + "\n" +
		" To  : " + req.endUT.toShortUT() + "\n\n" +
		"Thank you,\n" +
		"DalveMex Data Availability Monitor\n" +
		"UMLCAR\n";

		emailSMTP.setCC(new String[] { cp.getAdminEMail(), cp.getPIEMail() });
		try {
			emailSMTP.post(message, locProperty.operatorEMail, "Digisonde mode request");
			
			// The operator address is printed on the following message line for both outcomes.
			Util.showMsg("Change Digisonde mode request emailed to ");
		} catch(MessagingException e) {
			Util.showError(e.toString());
			Util.printThreadStackTrace(e);
			Util.showError("ERROR: Change Digisonde mode request emailed to ");
		}
		Util.showMsg(locProperty.operatorEMail);
  		Util.showMsg(" Station: " + location.name + ", URSI: " + location.ursiCode);
		Util.showMsg("Time UT: " + req.startUT.toShortUT() + " - " + req.endUT.toShortUT());
		
		return true;
	}

	/**
	 * Writes a command file locally and copies it to the station's put directory. Returns false,
	 * leaving the request for the next run, when there is no command for the request's instrument
	 * or the copy fails.
	 */
	private boolean madeRequestToDigisonde(Request req) 
	throws SQLException, MessagingException, IOException {
		boolean flag = false;
		Statement stmt = cp.db.createStatement();
		String codeCommand = 
			locProperty.getCommand(stmt, client.sysInstrID);
		stmt.close();
		if (codeCommand == null) return flag;
		
		Dir targetDir = new Dir(cp.getOutputDir());
		String text = "v01\r\n" +
			req.startUT.toFormatUT("yyyy.MM.dd HH:mm:ss") + ", " +
			req.endUT.toFormatUT("yyyy.MM.dd HH:mm:ss") + ", " +
			codeCommand;
// The name is the URSI code, an underscore, then the start year, day of year, hour, minute and
// second, with extension RCR.
String rcrFileName = location.ursiCode + "_"
        + req.startUT.toFormatUT("yyyyDDDHHmmss") + ".RCR";
		targetDir.putStrToLocalDir(text, rcrFileName);

		// parameters to copy
		Dir destDir
			= new Dir(locProperty.putPath);
		destDir.setUser(locProperty.putUserName,locProperty.putPassword);

		Filer filer = new Filer(targetDir, destDir);

		// create an instance of ftp object & connect to server
		if (filer.connect()) {
	// performing FTP client activity and disconnectiong from the server
			flag = filer.copy(rcrFileName);
			filer.disconnect();
  		Util.showMsg("Request has been send to " + location.name);
		} else {
			Util.showError("Could not connect to " + location.name);
  		File rcrFile = new File(cp.getOutputDir(),rcrFileName);
			// After a failed connection the local command file is removed.
			rcrFile.delete();
		}
		return flag;
	}
	
}
