/*
 * Converts one sounding's data groups into an ionogram file. initialize reads the preface and
 * program, builds a SourcesList with its legacy preface, PZAD table and ionogram buffers, and
 * works out how many frequencies to expect. add is called once per frequency group and fills the
 * ionogram buffer. finalizeData writes an RSF or SBF file through the given FileRW, can draw a PNG
 * picture with a thumbnail, and then closes the SourcesList. The gap, truncation and length
 * results stay in fields for isCompleted and getLengthOfmeasurement. Because finalizeData releases
 * the SourcesList, the calls must run in that order, and reuse needs a new initialize.
 */
package BRIRIRIX.Data.ScData;

import BRIRIRIX.Control.CommonGlobalProcessingParameters;
import BRIRIRIX.BRIRIRIX_ControlPar;
import BRIRIRIX.Data.Program.OpSpec_Sounding;
import BRIRIRIX.Data.ScData.Preface.Preface;

import CyvaVo.BadPrefaceException;
import CyvaVo.BadUddException;
import CyvaVo.Ion2PicOptions;
import CyvaVo.RsfFile;
import CyvaVo.SbfFile;
import CyvaVo.SourcesList;

import General.FileRW;
import General.TimeScale;
import General.Util;

import AlleTor.AlleTor_2;

import IxreDor.Const;
import IxreDor.Data.AbstractProgram;
import IxreDor.Data.AbstractScPreface;
import IxreDor.Data.ScData.AbstractMeasurementWriter;
import IxreDor.Data.ScData.Group.GeneralDataGroup;
import IxreDor.Data.ScData.IonogramFreqData;
import IxreDor.IxreDor_ControlPar;

import java.io.File;

public class IonogramWriter_DPS extends AbstractMeasurementWriter
{
   private static final String [] FILE_FORMAT_EXTENSIONS = Const.getFileFormatExtensions();
   private static final String [] FILE_FORMAT_NAMES      = Const.getFileFormatNames();
   /**
    * Shared by all instances; finalizeData uses a local cast of the same object rather than this
    * field.
    */
   private static IxreDor_ControlPar cp = Const.getCP();

   private AbstractScPreface preface;
   private TimeScale startTime;
   private AbstractProgram    program;
   private OpSpec_Sounding    operation;
   private String fileExtension = "";

   private double zenithThreshold_deg;
   private boolean simpleAntennaAverageAmplitude;
   private SourcesList sl = null;
   private FileRW fileRW;
   private int numberOfFrequencies;
   /**
    * Groups at or above this index are fine-step groups; they count toward gaps and truncation but
    * never reach the legacy ionogram.
    */
   private int numberOfFrequenciesForLegacyFormat;
   private int freqIndex;
   private int freqIndexForLegacyFormat;
   private long length;
   private int numberOfGaps;
   private boolean truncated;
   private boolean completed;
   private boolean errorOccurred;
   private int numberOfAddedFreqs;
   private AlleTor_2 alleTor = new AlleTor_2();

   public boolean initialize(GeneralDataGroup data, FileRW fileRW)
   {
      this.fileRW = fileRW;
      // -1 means no group seen yet, so a first group numbered 0 is not a gap (0 > -1 + 1 is
      // false).
      freqIndex = -1;
      freqIndexForLegacyFormat = -1;

      length           = 0;
      numberOfGaps     = 0;
      truncated        = false;
      completed        = false;
      errorOccurred    = false;
      numberOfAddedFreqs   = 0;

      preface = data.getPreface();
      startTime = preface.getStartTime();
      program = data.getProgram();
      operation = (OpSpec_Sounding) program.getOperation();
      fileExtension = FILE_FORMAT_EXTENSIONS[operation.getOutputFormat()];
      CommonGlobalProcessingParameters globalParams = (CommonGlobalProcessingParameters) preface.getUniPreface().getGlobalProcessingParameters();
      zenithThreshold_deg             = globalParams.getZenithAngle_deg();
      simpleAntennaAverageAmplitude   = globalParams.getSimpleAntennaAverageAmplitudeEnabled();
      // Stays true unless every step in the try finishes; an unchecked exception leaves exception
      // null, sets errorOccurred without a message and still propagates.
      boolean error = true;
      Exception exception = null;
      sl = new SourcesList(Const.getApplicationName());
      alleTor.setSourcesList(sl);
      try
      {
         // unpack into legacy preface
         sl.SC.DP.unpackToLegacePreface((Preface) preface.getUniPreface());
         // set file type
         sl.ionogramFileType = FILE_FORMAT_NAMES[operation.getOutputFormat()];
         // read PZAD table
         sl.PZAD.readTable(sl.SC.DP);
         // add ionogram descriptor
         sl.addIonogram(cp.util.standardIndividualDataFileName(startTime, fileExtension), 0, -1, "RAW", -1, false);
         // allocate memory for ionogram
         sl.II.allocate_memory(sl.SC.DP);
         sl.II.good = true;
         sl.II.setZenithThreshold_deg(zenithThreshold_deg);
         sl.II.setSimpleAntennaAverageAmplitudeEnabled(simpleAntennaAverageAmplitude);
         numberOfFrequencies = (int) preface.getUniPreface().getNumberOfGroups();
         // Example: 110 groups with 10 fine steps give 100, so groups 0 to 99 are filled and 100
         // to 109 are skipped.
         numberOfFrequenciesForLegacyFormat = numberOfFrequencies - preface.getUniPreface().getNumberOfFineSteps();
         error = false;
      }
      catch (BadUddException ex)
      {
         exception = ex;
      }
      catch (BadPrefaceException ex)
      {
         exception = ex;
      }
      finally
      {
         if (error)
         {
            errorOccurred = true;
            if (exception != null)
            {
               Util.showError("UMSWriter.initialize(): "+exception.toString());
            }
         }
      }
      return !errorOccurred;
   }
   
   public boolean add(GeneralDataGroup data)
   {
      // After a failed initialize every group is rejected, so the caller sees false from each add
      // and from finalizeData.
      if (errorOccurred)
      {
         return false;
      }

      IonogramFreqData ifd = (IonogramFreqData) data;
      int fInd = (int) data.getGroupHeader().getGroupNumber();
      // Group numbers past the preface count are ignored, yet the method still reports success.
      if (fInd < numberOfFrequencies)
      {
         // A jump counts as one gap whatever its size: going from group 3 to group 7 adds 1, not
         // 3.
         if (fInd > ( freqIndex + 1) )
         {
            ++numberOfGaps;
         }
         freqIndex = fInd;
         if (freqIndex < numberOfFrequenciesForLegacyFormat)
         {
            sl.II.fillFreqData(ifd, sl.PZAD);
            sl.II.fillOneFrequencyUsingMPA(freqIndex);
            freqIndexForLegacyFormat = fInd;
            ++numberOfAddedFreqs;
         }
      }
      return true;
   }

   public boolean finalizeData()
   {
      if (errorOccurred)
      {
         return false;
      }

      // Closes and drops the SourcesList before returning, just as a successful call does.
      if (numberOfAddedFreqs==0)
      {
         Util.showError("IonogramWriter_DPS.finalizeData(): no frequencies were added");
         sl.Close();
         sl = null;
         return false;
      }

      boolean ok = true;
      BRIRIRIX_ControlPar cp = (BRIRIRIX_ControlPar) Const.getCP();
      // Based on the last group received, not the largest: with 110 groups, ending on 108 gives
      // truncated, and then completed is false.
      truncated = freqIndex < (numberOfFrequencies - 1);
      completed =  !truncated && (numberOfGaps == 0);
      ok = false;
      try
      {
         // Format 2 writes RSF and format 3 writes SBF; any other format writes nothing, so length
         // stays 0 while the method continues to the picture step. The count passed on is the last
         // legacy index plus one, e.g. 99 gives 100.
         if (operation.getOutputFormat() == 2)
         {
            //  write RSF file
            length = RsfFile.writeFile(sl.II, operation.getIonoReductionEnabled(), fileRW, (freqIndexForLegacyFormat + 1));
         }
         if (operation.getOutputFormat() == 3)
         {
            //  write SBF file
            length = SbfFile.writeFile(sl.II, operation.getIonoReductionEnabled(), fileRW, (freqIndexForLegacyFormat + 1));
         }
         ok = true;
      }
      finally
      {
         // Returning inside finally drops any exception thrown by the writer, so the caller gets
         // only false, and the SourcesList is released first.
         if (!ok)
         {
            completed = false;
            sl.Close();
            sl = null;
            return false;
         }
      }

      String picName;
      String thumbNailName;
      try
      {
         // A picture is made only when the option is on and the picture directory exists.
         if (cp.getCreateIonPicWithoutScaling()&& new File(cp.getIonSecurePicDir()).isDirectory())
         {
            picName          = cp.util.standardIndividualDataFileName(startTime, null);
            picName += "_io";
            picName += ".png" ;
            // The thumbnail name is the picture name with "_tn" before ".png", e.g. "X_io.png"
            // becomes "X_io_tn.png"; the thumbnail goes in the "tn" subdirectory.
            thumbNailName = picName.replaceFirst( ".png$", "_tn.png");
            
            picName       = new File(cp.getIonSecurePicDir(), picName).getPath();
            thumbNailName = new File(new File(cp.getIonSecurePicDir(),"tn"), thumbNailName).getPath();

            Ion2PicOptions options = null;
            // Default options with a 150 x 150 thumbnail are built only when AlleTor.ini is
            // absent; otherwise null is passed.
            if (new File("AlleTor.ini").isFile()==false)
            {
               //create default options
               options = new Ion2PicOptions();
               options.setThumbnailWidth(150);
               options.setThumbnailHeight(150);
            }
            alleTor.setOptions(options);
            sl.II.fillUsingMPA();
            // The thumbnail is drawn only if the "tn" subdirectory already exists; otherwise only
            // the full picture is drawn.
            if (new File(cp.getIonSecurePicDir()+File.separator+"tn").isDirectory())
            {
               alleTor.setFilenames( new String[] {picName, thumbNailName} );
               alleTor.draw();
            }
            else
            {
               alleTor.setFilenames( new String[] {picName} );
               alleTor.draw();
            }
         }
      }
      catch(Throwable th)
      {
         // A drawing failure is only printed; the data file is already written, so the method
         // still returns true.
         Util.printThreadStackTrace(th);
      }
      finally
      {
         // Runs on every path past the file write, so the SourcesList is never kept after
         // finalizeData.
         sl.Close();
         sl=null;
      }
      return true;
   }

   public boolean isCompleted()
   {
      return completed;
   }

   public long getLengthOfmeasurement()
   {
      return length;
   }
}
