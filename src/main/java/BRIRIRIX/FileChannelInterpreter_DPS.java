/*
 * Watches a file-channel directory and acts on the request files found there, choosing a handler
 * by file name. interpret receives the names and dispatches each recognised one: command.rem
 * changes the process state, autofreq.rem becomes an autodrift message that is stored and sent,
 * progschd.rem or dcd.rem replaces the system schedule, *.rcr files add campaigns, and
 * deadlock.rem writes a deadlock report. The readers getCommandID, fillAuotodriftMessage and
 * fillCampaigns share the field file. Each sets it back to null once it is closed, and their catch
 * and finally blocks treat null as already closed. Handled files and files found invalid are
 * usually deleted so they are not acted on again.
 */
package BRIRIRIX;

import BRIRIRIX.Comm.PayloadAutodriftMsg;
import BRIRIRIX.Comm.PayloadBootEmbeddedSoftware;
import BRIRIRIX.Data.AutodriftMessage;

import General.FC;
import General.FileRW;
import General.Search;
import General.StrUtil;
import General.TimeScale;
import General.Util;

import IxreDor.AbstractFileChannelInterpreter;
import IxreDor.Const;
import IxreDor.Control.CommControl;
import IxreDor.Control.ProgSchedManager;
import IxreDor.Data.AppSpecificForge;
import IxreDor.Data.ProgSched;
import IxreDor.Data.SST.AbstractCampaign;
import IxreDor.Data.SST.Campaigns;
import IxreDor.IxreDor_ControlPar;
import IxreDor.IxreDor_Util;

import java.io.File;
import java.io.IOException;

// possible types of files in this directory:
// - dcd.rem, autofreq.rem, command.rem
// - progschd.rem
// - *.rcr (campaign request)
// - deadlock.rem

public class FileChannelInterpreter_DPS extends AbstractFileChannelInterpreter {
	// commands, the same order as in COMMANDS
	private final static int COMMAND_REBOOT_DESC = 0;
	private final static int COMMAND_STOP_DESC   = 1;
	private final static int COMMAND_GO_TO_DIAG  = 2;
	private final static int COMMAND_SOFT_STOP   = 3;
	private final static int COMMAND_GO_TO_AUTO  = 4;

 	/**
 	 * getCommandID uses the index that scanStrIgnoreCase finds in this array as the command id, so
 	 * this array and the constants above must keep the same order.
 	 */
 	private final static String[] COMMANDS = {"REBOOT DESC", "STOP DESC", "GO TO DIAG", "SOFT STOP", "GO TO AUTO"};

	/**
	 * Open reader shared by the parsing methods; null whenever no file is open, which the cleanup
	 * code and finalize rely on to avoid a second close.
	 */
	private FileRW file = null;

	@Override
	public void interpret (String directory, String[] fileName) throws InterruptedException {
      IxreDor_ControlPar cp    = Const.getCP();
      IxreDor_Util       util  = Const.getCP().util;
      CommControl        commControl = cp.getCommControl();

		// Names are handled in array order, and names matching none of the patterns are ignored
		// and left in the directory.
		for (int index=0; index<fileName.length; ++index) {
			File fileCompl = new File(directory, fileName[index]);
			String file2check = fileCompl.getPath();
			if (fileName[index].equalsIgnoreCase("autofreq.rem")) {
            interpretAutodrift (file2check, cp, commControl, util);
			}
			else if (fileName[index].equalsIgnoreCase("command.rem")) {
            interpretMessage (file2check, cp, commControl, util);
			}
			else if (fileName[index].equalsIgnoreCase("progschd.rem") || fileName[index].equalsIgnoreCase("dcd.rem")) {
         		interpretProgsched (file2check, cp);
			}
			else if (fileName[index].toLowerCase().endsWith(".rcr")) {
				interpretCampaignRequest (file2check, cp);
			}
			else if (fileName[index].equalsIgnoreCase("deadlock.rem")) {
            checkDeadlock (file2check, cp);
			}
		}
	}

   private void interpretMessage (String fileName, IxreDor_ControlPar cp, CommControl commControl, IxreDor_Util util) {
	 	// When there is no connection the command file is neither read nor deleted.
	 	if (commControl.isConnected()) {
        	int commandID = getCommandID (fileName);
           // An id of -1 means getCommandID has already reported the problem and deleted the file.
           if (commandID >= 0) {
           	try {
            		switch (commandID) {
               		case COMMAND_REBOOT_DESC: {
                  		if (util.send (new PayloadBootEmbeddedSoftware(), false))
                           Util.showMsg (Const.getEmbeddedApplicationName() + " Reboot has been initiated through file channel interface");
                  		} break;
                	case COMMAND_STOP_DESC: {
                       	if (cp.proc.stop())
                           	Util.showMsg ("Stop has been initiated through file channel interface");
                  		} break;
                  // GO TO DIAG falls through, so both commands put the process into the diagnostic
                  // state.
                  case COMMAND_GO_TO_DIAG:
                  case COMMAND_SOFT_STOP: {
                     	if (cp.proc.setStateDiagnostic())
                           Util.showMsg ("Soft Stop has been initiated through file channel interface");
                  		} break;
                	case COMMAND_GO_TO_AUTO: {
                        // Auto is requested only when unattended mode is possible and not already
                        // enabled; otherwise nothing happens, but the file is still deleted below.
                        if (Const.getUnattendedModePossible() && !cp.getCommOptions().getUnattendedModeEnabled()) {
                     			if (cp.proc.auto())
                              	Util.showMsg ("Auto/unattended mode has been start through file channel interface");
                        }
                  		} break;
               		default: Util.showError ("FileChannelInterpreter.interpretMessage(): internal error, unknown command ident, " + commandID); break;
            		}
           	}
            catch (InterruptedException except) { Util.showWarn ("FileChannelInterpreter.interpretMessage(): interrupted"); Thread.currentThread().interrupt(); }
        		// Deletion follows success, failure and interruption alike, so one command file
        		// triggers at most one attempt.
        		new File(fileName).delete();
           }
   	}
	}

	/**
	 * Reads only the first line. It strips surrounding angle brackets, rejoins the space-separated
	 * words with single spaces and matches the result against COMMANDS ignoring case; -1 means no
	 * match.
	 */
	private int getCommandID (String fileName) {
		int commandID = -1;
		try {
			this.file = new FileRW (fileName, "rw");
			String line = file.readLine();
			// Closed right after the single read, and the field is cleared so the finally block
			// does not close it again.
			try { file.close(); } catch (IOException e) { }
			this.file = null;

			if (line == null)
				Util.showError("FileChannelInterpreter.getCommandID(): Message file is empty");
			else {
				line = line.trim();
				if (line.length() == 0)
					Util.showError("FileChannelInterpreter.getCommandID(): 1st line of Message file is empty");
				else {
                // Example: "<Go To Auto>" becomes "Go To Auto", which matches index 4,
                // COMMAND_GO_TO_AUTO.
                if (line.charAt(0) == '<' && line.charAt(line.length()-1) == '>')
                  line = line.substring(1, line.length()-1).trim();
					String[] items = StrUtil.listToArray(line, ' ');
					if (items.length > 1) {
						line = items[0];
						for (int i=1; i<items.length; ++i)
							line += " " + items[i];
					}
					commandID = Search.scanStrIgnoreCase(COMMANDS, line);
				}
			}
			// Covers an empty file, a blank first line and unknown text; each such file is deleted
			// here.
			if (commandID == -1) {
				Util.showError ("FileChannelInterpreter.getCommandID(): 1st line of Message file does not contain command");
				new File(fileName).delete();
			}
		}
		catch (IOException e) {
			// If the FileRW constructor itself throws, the field is still null, so no error is
			// shown, the file is kept and -1 is returned.
			if (this.file != null) {
				Util.showError ("FileChannelInterpreter.getAuotodriftMessage(): " + e.toString());
				try { file.close(); } catch (IOException exc) { }
				this.file = null;
				new File(fileName).delete();
			}
		}
		finally {
			if (this.file != null) {
				try { file.close(); } catch (IOException e) { Util.showError (e.toString()); }
				this.file = null;
			}
		}
		return commandID;
	}

	private void interpretAutodrift (String fileName, IxreDor_ControlPar cp, CommControl commControl, IxreDor_Util util) {
      // fillAuotodriftMessage deletes invalid files itself and returns null for them, so only a
      // valid message reaches the branch below.
      AutodriftMessage autodriftMessage = fillAuotodriftMessage (new AutodriftMessage(), fileName);
		if (autodriftMessage != null) {
			((BRIRIRIX_ControlPar)cp).setAutodriftMessage (autodriftMessage);
			Util.showMsg ("New " + fileName + " file has been set as an AutodriftMessage.");
			// The reader was already closed in the finally block of fillAuotodriftMessage, so the
			// file can be deleted here.
			new File(fileName).delete();
			if (cp.getCommControl().isConnected())
				util.send (new PayloadAutodriftMsg(autodriftMessage), false);
		}
	}


	/**
	 * Expected lines are: time as a plain integer, then F-layer frequency, then F-layer height,
	 * E-layer frequency and E-layer height as non-negative numbers. A blank third line selects the
	 * defaults 200, 0 and 100 for the last three. Returns null on any error.
	 */
	private AutodriftMessage fillAuotodriftMessage (AutodriftMessage autodriftMessage, String fileName) {
		String errPrefix = "FileChannelInterpreter.getAuotodriftMessage(): ";

		if (autodriftMessage == null)
			autodriftMessage = new AutodriftMessage();

		boolean error = true;
		try {
			file = new FileRW(fileName, "rw");
			// Each break parse skips the remaining reads with error still true, so the cleanup
			// below deletes the file and null is returned.
			parse: {
			String line = file.readLine();
			line = checkAutodriftLine (line, "Time", true);

			if (line != null) {
				// The integer is divided by 60 before it reaches TimeScale; for example "3600"
				// passes 60.0.
				autodriftMessage.putTime (new TimeScale(FC.StringToLong(line) / 60.));

				line = file.readLine();
				line = checkAutodriftLine (line, "F-layer frequency", false);

				if (line != null) {
					autodriftMessage.putRecmndFreqFLayer_kHz (FC.StringToDouble(line));

					line = file.readLine();
					// A file that ends right after the F-layer frequency line is rejected.
					if (line == null)
						Util.showError (errPrefix + "file consists of only one line");
					else {
						line = line.trim();
						if (line.length() == 0) {
							autodriftMessage.putApproxHeightFLayer_km (200.);
							autodriftMessage.putRecmndFreqELayer_kHz (0.);
							autodriftMessage.putApproxHeightELayer_km (100.);
						}
						else {
							line = checkAutodriftLine (line, "F-layer height", false);
							if (line == null)
								break parse;

							autodriftMessage.putApproxHeightFLayer_km (FC.StringToDouble(line));
							line = file.readLine();
							line = checkAutodriftLine (line, "E-layer frequency", false);
							if (line == null)
								break parse;

							autodriftMessage.putRecmndFreqELayer_kHz (FC.StringToDouble(line));
							line = file.readLine();
							line = checkAutodriftLine (line, "E-layer height", false);
							if (line == null)
								break parse;

							autodriftMessage.putApproxHeightELayer_km (FC.StringToDouble(line));
						}

						// calcOffset runs before check; check returns null for a valid message or
						// an error text, and only null clears error.
						autodriftMessage.calcOffset();
						line = autodriftMessage.check();
						if (line == null)
							error = false;
						else
							Util.showError (errPrefix + line);
					}
				}
			}
			}
			// a file with errors is removed
			if (error) {
				// Close before delete so no handle to the removed file is left open.
				try { file.close(); } catch (IOException exc) { }
				file = null;
				new File(fileName).delete();
			}
		}
		catch (IOException e) {
			if (file != null) {
				Util.showError (errPrefix + e.toString());
				try { file.close(); } catch (IOException exc) { }
				file = null;
				new File(fileName).delete();
			}
		}
		finally {
			if (file != null) {
				try { file.close(); } catch (IOException e) { Util.showError (e.toString()); }
				file = null;
			}
			// Any error, including an IOException, makes the method return null rather than a
			// partly filled message.
			if (error)
				autodriftMessage = null;
		}
		return autodriftMessage;
	}

	private void interpretProgsched (String filename, IxreDor_ControlPar cp) throws InterruptedException {
		// result[0] holds an error text or null, result[1] a Boolean and result[2] the ProgSched
		// read on success.
		Object[] result = ProgSchedManager.readWithErrorInfo (filename, true);
		if (result[0] != null) {
			// An error with result[1] true returns at once and keeps the file, unlike the other
			// error case, which shows the error and deletes the file.
			if (((Boolean)result[1]).booleanValue())
				return;
			else
				Util.showError ((String)result[0]);
		}
		else {
         final ProgSched progsched = (ProgSched)result[2];
			final String msg = "System Progsched has been changed through file channel interface";
         // The new schedule is applied by a Thread object passed to the command queue, not here;
         // the file is deleted before it takes effect, and an interruption inside run is ignored.
         cp.proc.putToCommandQueue (new Thread() {
            @Override
            public void run() {
               try {
                  if (cp.proc.setSystemProgsched (1, progsched, true))
                     Util.showMsg (msg);
               }
               catch (InterruptedException except) {}
            }
         });
		}
		new File(filename).delete();
	}

	private void interpretCampaignRequest (String filename, IxreDor_ControlPar cp) throws InterruptedException {
		Campaigns campaigns = fillCampaigns (filename);
		// Null means fillCampaigns failed and has already handled the file; an empty set, for
		// example when every line was obsolete, is not added, but the file is still deleted.
		if (campaigns != null) {
			if (campaigns.getNumberOfCampaigns() > 0)
				cp.proc.addCampaigns (campaigns);
			new File(filename).delete();
		}
	}

	/**
	 * Format: a first line "v1" or "v2", then lines "start,end,scheduleNumber". Blank lines after
	 * the first campaign line are skipped, and any bad line rejects the whole file. The version is
	 * only range-checked.
	 */
	private Campaigns fillCampaigns (String filename) {
		Campaigns campaigns = new Campaigns();
		String errPrefix = "FileChannelInterpreter.fillCampaigns(): ";
		boolean error = true;
		int version = 1, lineNumber = 0;
		try {
			file = new FileRW(filename, "rw");
			String line = file.readLine();
			++lineNumber;
			if (line == null) {
				Util.showError ("FileChannelInterpreter.checkCampaignsLine(): empty file, " + filename);
			}
			else {
				line = line.trim();
				if (line.length() == 0 || line.charAt(0) != 'v' || !StrUtil.isOnlyDigits(line.substring(1))) {
					Util.showError ("FileChannelInterpreter.checkCampaignsLine(): not a version line, " + line);
				}
				else {
					version = Integer.parseInt(line.substring(1));
					// For example "v2" passes and "v3" is rejected.
					if (version < 1 || version > 2) {
						Util.showError ("FileChannelInterpreter.checkCampaignsLine(): illegal versio, " + version);
					}
					else {
						line = file.readLine();
						++lineNumber;
						// A missing or blank second line is an error, although later blank lines
						// are skipped.
						if (line == null || line.trim().length() == 0) {
							Util.showError ("FileChannelInterpreter.checkCampaignsLine(): no campaign line(s) in file " + filename);
						}
						else {
							line = line.trim();
                     TimeScale present = new TimeScale();
                     // error is cleared only once at least one campaign line exists; every later
                     // failure sets it again and leaves the loop.
                     error = false;
							while (true) {
								if (line.length() > 0) {
									String[] items = StrUtil.listToArray (line, ',');
									// Items beyond the third are ignored.
									if (items.length < 3) {
										Util.showError ("FileChannelInterpreter.checkCampaignsLine(): line #" + lineNumber + ", less than 3 items");
										error = true;
										break;
									}
									else if (!StrUtil.isOnlyDigits(items[2])) {
										Util.showError ("FileChannelInterpreter.checkCampaignsLine(): line #" + lineNumber + ", schedule number is illegal");
										error = true;
										break;
									}
									else {
										TimeScale startTime, endTime;
										try {
											startTime = new TimeScale(items[0]);
											endTime   = new TimeScale(items[1]);
										}
										catch (IllegalArgumentException exc) {
											Util.showError ("FileChannelInterpreter.checkCampaignsLine(): line #" + lineNumber + ", " + exc.getMessage());
											error = true;
											break;
										}
										int scheduleNumber = Integer.parseInt(items[2]);
										AbstractCampaign campaign = AppSpecificForge.getEmptyCampaign();
										campaign.putStartTime_ms (startTime.getTimeInMilliSeconds());
										campaign.putEndTime_ms   (endTime.getTimeInMilliSeconds());
										campaign.putScheduleNumber (scheduleNumber);
										campaign.calcOffset();
										String errMsg = campaign.check();
										if (errMsg != null) {
											Util.showError ("FileChannelInterpreter.checkCampaignsLine(): line #" + lineNumber + ", " + errMsg);
											error = true;
											break;
										}
										// present is taken once before the loop. A campaign whose
										// end time is not after it is dropped with a warning,
										// without rejecting the file.
										if (present.before(endTime))
											campaigns.addCampaign (campaign);
										else
											Util.showWarn ("FileChannelInterpreter.checkCampaignsLine(): line #" + lineNumber + ", obsolete time");
									}
								}
								line = file.readLine();
								++lineNumber;
								if (line == null)
									break;
								line = line.trim();
							}
							// Offsets of the whole set are calculated only after every line was
							// accepted.
							if (!error)
								campaigns.calcOffset();
						} // else -- campaign lines
					} // else -> legal version number
				} // else -> reading version line
			} // else -- reading 1st line (containing version number)
			// a file with errors is removed
			if (error) {
				try { file.close(); } catch (IOException e) { }
				file = null;
				new File(filename).delete();
			}
		}
		catch (IOException exc) {
			if (file != null) {
				Util.showError (errPrefix + exc.toString());
				try { file.close(); } catch (IOException e) { }
				file = null;
				new File(filename).delete();
			}
		}
		finally {
			if (file != null) {
				try { file.close(); } catch (IOException e) { Util.showError (e.toString()); }
				file = null;
			}
			if (error)
				campaigns = null;
		}
		return campaigns;
	}

	/**
	 * Returns the trimmed line or null after reporting why. With integer true it requires digits
	 * only; otherwise it requires a floating-point number that does not start with '-'. Example: "
	 * 12.5 " gives "12.5", "-3" is rejected, and "12.5" as Time is rejected.
	 */
	private static String checkAutodriftLine (String line, String itemName, boolean integer) {
		if (line == null) {
			Util.showError ("FileChannelInterpreter.getAuotodriftMessage(): no " + itemName);
			return null;
		}

		line = line.trim();
		if (line.length() == 0) {
			Util.showError ("FileChannelInterpreter.getAuotodriftMessage(): empty line for " + itemName);
			return null;
		}

		if (!integer) {
			if (!StrUtil.isFloatingPointNumber(line)) {
				Util.showError ("FileChannelInterpreter.getAuotodriftMessage(): " + itemName + " is not a number");
				return null;
			}

			if (line.charAt(0) == '-') {
				Util.showError ("FileChannelInterpreter.getAuotodriftMessage(): " + itemName + " is a negative number");
				return null;
			}
		}
		else if (!StrUtil.isOnlyDigits(line)) {
			Util.showError ("FileChannelInterpreter.getAuotodriftMessage(): " + itemName + " is not an integer ");
			return null;
		}

		return line;
	}

	private void checkDeadlock (String filename, IxreDor_ControlPar cp) {
   	// The request file is removed before the check, so one request yields one report.
   	new File(filename).delete();
      String text = Util.checkDeadlock();
      if (text == null)
      	text = "No monitor deadlocked threads were detected";
      // Report path is FileRW.getNameButExt of the request path with ".rep" added; any earlier
      // report is deleted before the new one is opened.
      File deadlockInfoFile = new File (FileRW.getNameButExt(filename) + ".rep");
      deadlockInfoFile.delete();
		// Local reader that shadows the field, so writing the report leaves the shared field
		// untouched.
		FileRW file = null;
      try {
      	file = new FileRW (deadlockInfoFile.getPath(), "rw");
         file.write (text);
      }
      catch (IOException e) {
      	Util.showError (e.toString());
      }
      finally {
      	if (file != null) {
         	try { file.close(); } catch (IOException e) { Util.showError(e.toString()); }
         }
      }
	}

   @Override
   protected void finalize() {
      if (file != null) {
         try { file.close(); } catch (IOException e) {}
         file = null;
      }
   }
}
