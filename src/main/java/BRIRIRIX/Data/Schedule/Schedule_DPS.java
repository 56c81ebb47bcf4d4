/*
 * Adds checks to the base schedule that relate its entries to the operations of the programs they
 * name. checkWarning reports a program that relies on an existing gain table when no program
 * creates one. checkForUnattendedMode collects every rule breach as an array of messages.
 * checkForObliqueInconsistensies checks oblique-mode soundings against a snapshot of the
 * transmitter stations, which every constructor loads into ts after the base constructor runs.
 */
package BRIRIRIX.Data.Schedule;

import BRIRIRIX.Data.Program.OpSpec_BuiltInTest;
import BRIRIRIX.Data.Program.OpSpec_ChannelEq;
import BRIRIRIX.Data.Program.OpSpec_Sounding;
import BRIRIRIX.Data.Program.OpSpec_TrackerCal;
import BRIRIRIX.Data.TxStations;

import General.C;
import General.IllegalDataFieldException;
import General.Quantities.U_km;
import General.Search;

import IxreDor.Data.AbstractProgram;
import IxreDor.Data.AllPrograms;
import IxreDor.Data.AppSpecificForge;
import IxreDor.Data.FD_AbstractOpOption;
import IxreDor.Data.Schedule.Schedule;
import IxreDor.Data.Schedule.ScheduleEntry;

import java.util.Vector;

public class Schedule_DPS
extends Schedule
{
   private TxStations ts;

   public Schedule_DPS()
   {
      super();
      ts = TxStations.getTransmitterStations();
   }

   public Schedule_DPS(byte[] data, int point)
   throws IllegalDataFieldException
   {
      super(data, point);
      ts = TxStations.getTransmitterStations();
   }

   public Schedule_DPS(int durationInMillisec, ScheduleEntry[] entries)
   throws IllegalDataFieldException
   {
      super(durationInMillisec, entries);
      ts = TxStations.getTransmitterStations();
   }

   /**
    * Returns the base warning unchanged if there is one; otherwise it returns a gain-table
    * warning, or null. Entries with program 0, with no operation, or with an engineering option
    * are skipped.
    */
   public String checkWarning(AllPrograms allPrograms)
   {
      String warnMsg = super.checkWarning(allPrograms);
      boolean createGain                   = false;
      boolean useExistingGain              = false;
      int     progNumberWithExistingGain   = 0;
      if (warnMsg == null)
      {
         int totEntries = getNumberOfEntries();
         for (int i = 0; i < totEntries; i++)
         {
            int progNumber = this.getProgNumber(i);
            if (progNumber == 0)
            {
               continue;
            }
            int progIndex = AllPrograms.numberToIndex(progNumber);
            AbstractProgram program = allPrograms.getProgram(progIndex);
            AbstractProgram operation = program.getOperation();
            if (operation==null)
            {
               continue;
            }
            FD_AbstractOpOption optionDesc = AppSpecificForge.getOperationOptionDesc(operation.getOperationCode());
            if (optionDesc.isEngineering(operation.getOperationOption()))
            {
               continue;
            }
            if (operation instanceof OpSpec_Sounding)
            {
               int autoGainControl = ((OpSpec_Sounding)(operation)).getAutoGainControl();
               if (autoGainControl==OpSpec_Sounding.AGC_CREATE)
               {
                  createGain = true;
                  // One creating program is enough to rule out the warning, so the scan stops
                  // here, even if a program that uses the existing table appears later.
                  break;
               }
               if (autoGainControl==OpSpec_Sounding.AGC_USE_EXISTING)
               {
                  // Only the first program that uses an existing table is named. For example, with
                  // programs 3 and 5 both using it and none creating it, the warning names 3.
                  if (useExistingGain==false)
                  {
                     progNumberWithExistingGain = progNumber;
                  }
                  useExistingGain = true;
               }
            }
         }
         if ((createGain == false) && (useExistingGain != false))
         {
            warnMsg = "Program "+progNumberWithExistingGain+" uses existing gain table" + C.EOL + "but no program exists that creates gain table";
         }
         if (warnMsg != null)
         {
            // The schedule's name is added on a new line so the warning says which schedule it
            // refers to.
            warnMsg += C.EOL + getName();
         }
      }
      return warnMsg;
   }

   /**
    * Returns null when there are no problems, never an empty array. Engineering options are not
    * skipped here, unlike in checkWarning.
    */
   public String [] checkForUnattendedMode(AllPrograms allPrograms)
   {
      // Checks whether schedule is suitable for unattended mode

      Vector<String> vErrMsg = new Vector<String>();
      String [] errMsgs  = null;
      int totEntries = this.getNumberOfEntries();
      boolean createGain = false;
      Vector <Integer> vProgsNumberWithExistingGain = new  Vector<Integer> ();
      for (int i = 0; i < totEntries; i++)
      {
         /* Program has to satisfy the following requirements:
                  -  all Sounding programs must have Measurement option and Start Range = 80 km
                  -  all Channel Eq and Tracker Cal programs have to be Internal Loopback
                  -  Channel Eq programs have to have Start Range = 0 km
                  -  Built-In Test programs have to have Measurement option
                  -  programs using an existing gain table require a program in this schedule that creates it */

         int progNumber = this.getProgNumber(i);
         if (progNumber == 0) continue;

         int progIndex = AllPrograms.numberToIndex(progNumber);
         AbstractProgram program = allPrograms.getProgram(progIndex);
         AbstractProgram operation = program.getOperation();
         // A null operation matches no branch, so that entry is ignored.
         if (operation instanceof OpSpec_Sounding)
         {
            OpSpec_Sounding opSounding = (OpSpec_Sounding) operation;
            
            if (!opSounding.isMeasurement())
            {
               vErrMsg.add("Program #"+progNumber+" does not have Measurement option");
               // A failing sounding program ends the whole scan, so later entries are not checked.
               // The gain-table check below still runs on the programs collected so far.
               break;
            }

            // Start ranges are compared within 1e-5 km, so 80.000001 km passes.
            if ( Math.abs(opSounding.getStartRange(U_km.get()) - 80 ) > 1.0e-5)
            {
               vErrMsg.add("Program #"+progNumber+" does not have Start Range equal to 80 km");
               break;
            }

            int autoGainControl = opSounding.getAutoGainControl();
            if (autoGainControl==OpSpec_Sounding.AGC_CREATE)
            {
               createGain = true;
            }
            else if (autoGainControl==OpSpec_Sounding.AGC_USE_EXISTING)
            {
               Integer wProgNumber = new Integer(progNumber);
               // The number is added only when Search.scan returns a negative result for it, so a
               // program that appears in several entries is listed once.
               if (Search.scan(vProgsNumberWithExistingGain, wProgNumber) < 0) vProgsNumberWithExistingGain.add(wProgNumber);
            }
         }
         else if (operation instanceof OpSpec_ChannelEq)
         {
            OpSpec_ChannelEq opChannelEq = (OpSpec_ChannelEq) operation;
            
            if (!opChannelEq.isInternalLoopback())
            {
               vErrMsg.add("Program #"+progNumber+" does not have Internal Loopback option");
            }
            
            if ( Math.abs(opChannelEq.getStartRange(U_km.get()) - 0 ) > 1.0e-5)
            {
               vErrMsg.add("Program #"+progNumber+" does not have Start Range equal to 0 km");
            }
         }
        else if (operation instanceof OpSpec_TrackerCal)
         {
            OpSpec_TrackerCal opTrackerCal = (OpSpec_TrackerCal) operation;
            
            if (!opTrackerCal.isInternalLoopback())
            {
               vErrMsg.add("Program #"+progNumber+" does not have Internal Loopback option");
            }
         }
         else if (operation instanceof OpSpec_BuiltInTest)
         {
            OpSpec_BuiltInTest opBuiltInTest = (OpSpec_BuiltInTest) operation;
            
            if (!opBuiltInTest.isMeasurement())
            {
               vErrMsg.add("Program #"+progNumber+" does not have Measurement option");
            }
         }
      }
      if ( (createGain == false) && (vProgsNumberWithExistingGain.size() > 0) )
      {
         // Three numbers 3, 5, 7 give "Programs 3, 5, and 7 use ..."; two numbers 3, 5 give
         // "Programs 3, and 5 use ...".
         if (vProgsNumberWithExistingGain.size() != 1)
         {
            String msg = "Programs " + vProgsNumberWithExistingGain.get(0);
            for (int i = 1; i < vProgsNumberWithExistingGain.size(); i++)
            {
               if (i < vProgsNumberWithExistingGain.size()-1)
               {
                  msg += ", " + vProgsNumberWithExistingGain.get(i);
               }
               else
               {
                  msg += ", and " + vProgsNumberWithExistingGain.get(i);
               }
            }
            msg += " use Existing Gain Table" + C.EOL +
                   "but no program exists in the same schedule that creates Gain Table";
            vErrMsg.add(msg);
         }
         else
         {
            vErrMsg.add("Program " + vProgsNumberWithExistingGain.get(0) + " uses Existing Gain Table" + C.EOL +
                        "but no program exists that creates Gain Table");
         }
      }
      if (vErrMsg.size() != 0)
      {
         errMsgs = new String [vErrMsg.size()];
         vErrMsg.copyInto(errMsgs);
      }
      return errMsgs;
   }

   /**
    * Only sounding programs with the Measurement option in oblique mode are checked. The result is
    * the first problem found, prefixed with its program number, or null if there is none.
    */
   public String checkForObliqueInconsistensies(AllPrograms allPrograms)
   {
      // Checks tx stations properties for inconsistencies if oblique sounding operation mode is used

      String errMsg = null;
      int totEntries = this.getNumberOfEntries();
      for (int i = 0; i < totEntries; i++)
      {
         int progNumber = this.getProgNumber(i);
         if (progNumber == 0) continue;

         int progIndex = AllPrograms.numberToIndex(progNumber);
         AbstractProgram program = allPrograms.getProgram(progIndex);
         AbstractProgram operation = program.getOperation();
         if (operation instanceof OpSpec_Sounding)
         {
            OpSpec_Sounding opSounding = (OpSpec_Sounding) operation;
            if (!opSounding.isMeasurement())
            {
               continue;
            }
            if (!opSounding.isObliqueSoundingMode())
            {
               continue;
            }

            // A new snapshot is taken for each checked entry, so every check reads the current
            // station data.
            TxStations.Snapshot snapshot = ts.getSnapshot();
            int state = opSounding.getTransmitterState(snapshot);
            if (state != TxStations.STATE_OK)
            {
               // The state value is used directly as an index into UDD_STATES for the message
               // text.
               errMsg = TxStations.UDD_STATES[state];
            }
            else
            {
               if (opSounding.isTxModelConsistentWithTxStation(snapshot)==false)
               {
                  errMsg = "Transmitter model field does not consistent with transmitter station fields";
               }
            }
            if (errMsg != null)
            {
               errMsg = "Program # "+progNumber+" "+errMsg;
               // Stops at the first failing program, so at most one problem is reported.
               break;
            }
         }
      }
      return errMsg;
   }
}
