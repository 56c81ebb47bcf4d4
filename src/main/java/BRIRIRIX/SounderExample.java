package BRIRIRIX;

import BRIRIRIX.Control.CommonGlobalProcessingParameters;
import BRIRIRIX.Data.BRIRIRIXSpecificForge;
import BRIRIRIX.Data.Program.OpSpec_Sounding;
import BRIRIRIX.Data.ScData.IonogramWriter_DPS;
import BRIRIRIX.Data.ScData.Preface.Preface;

import General.FileRW;
import General.TimeScale;
import General.Util;

import IxreDor.Const;
import IxreDor.Data.AppSpecificForge;
import IxreDor.Data.FieldStruct;
import IxreDor.Data.Program.VProgram;
import IxreDor.Data.ScData.Group.GroupHeader;
import IxreDor.Data.ScData.IonogramFreqData;
import IxreDor.IxreDor_ControlPar;

import java.io.File;
import java.util.Random;

/**
 * Library example: does the host's part for the sounder's file channel and measurement writer.
 * <pre>
 *  SounderExample channel  &lt;dir&gt;  [-i:ini]  hands the files of dir to FileChannelInterpreter_DPS
 *                                            (connected to the DESC at the ini's DescHost:DescPort)
 *  SounderExample sounding &lt;file&gt; [-i:ini]  writes a synthetic sounding with IonogramWriter_DPS,
 *                                            as RSF, or SBF when the file ends with .sbf
 * </pre>
 */
public class SounderExample {

  public static void main(String[] args) throws Exception {
    if (args.length < 2 || !(args[0].equals("channel") || args[0].equals("sounding"))) {
      System.out.println("usage: SounderExample channel <dir> | sounding <file.rsf|file.sbf> [-i:<ini>]");
      return;
    }
    SetConst.set();
    AppSpecificForge.setApplicationSpecificForge(new BRIRIRIXSpecificForge());
    BRIRIRIX_ControlPar cp = new BRIRIRIX_ControlPar(args, IxreDor_ControlPar.MODE_ONLINE);
    if (args[0].equals("channel")) {
      String[] names = new File(args[1]).list();
      if (names == null) {
        Util.showError("SounderExample: no directory " + args[1]);
        return;
      }
      cp.getCommControl().connect();
      new FileChannelInterpreter_DPS().interpret(args[1], names);
      while (cp.proc.commandQueueExists())
        Thread.sleep(100);
      cp.getCommControl().disconnect();
    }
    else {
      IonogramFreqData[] groups = sounding(new TimeScale(), 100, args[1].toLowerCase().endsWith(".sbf") ? 3 : 2);
      IonogramWriter_DPS writer = new IonogramWriter_DPS();
      new File(args[1]).delete();
      FileRW out = new FileRW(args[1], "rw");
      boolean ok = writer.initialize(groups[0], out);
      for (int i = 0; ok && i < groups.length; i++)
        writer.add(groups[i]);
      ok = ok && writer.finalizeData();
      out.close();
      Util.showMsg(args[1] + (ok ? " written, " + writer.getLengthOfmeasurement() + " bytes, completed "
          + writer.isCompleted() : " not written"));
    }
  }

  /**
   * A synthetic vertical sounding of nFreqs frequencies from 1 MHz in 0.1 MHz steps, 128 heights
   * from 80 km in 2.5 km steps, 4 antennas: noise with an E trace (110 km, to 3 MHz) and an F
   * trace (rising from 250 km to 8 MHz), the groups numbered 0..nFreqs-1.
   */
  public static IonogramFreqData[] sounding(TimeScale start, int nFreqs, int outputFormat) {
    int nHeights = 128, nAnt = 4;
    Preface preface = new Preface();
    preface.setUrsi(Const.getCP().getStation().getUrsi());
    preface.setStartTime(new TimeScale(start.getTimeInMilliSeconds() / 1000 * 1000));
    preface.setNumberOfGroups(nFreqs);
    preface.setStartFrequency_MHz(1.0);
    preface.setFrequencyStep_MHz(0.1);
    preface.setStartHeight_km(80);
    preface.setHeightStep_km(2.5);
    preface.setNumberOfHeights(nHeights);
    preface.setNumberOfAntennas(nAnt);
    preface.setPulseRate(100);
    preface.setPulseWidth_km(10);
    preface.setNumberOfDopplers(8);
    preface.setGlobalProcessingParameters(new CommonGlobalProcessingParameters(15, false));

    VProgram program = new VProgram();
    program.putOperationCode(OpSpec_Sounding.OPERATION_CODE);
    FieldStruct op = (FieldStruct)program.getOperation();
    op.put("START_FREQ_KHZ", 1000);
    op.put("FREQ_STEP_KHZ", 100);
    op.put("NFREQ", nFreqs);
    op.put("NHEIGHTS", nHeights);
    op.put("HEIGHT_STEP_M", 2500);
    op.put("OUT_FORMAT", outputFormat);
    op.put("IONO_RED", 0);

    Random random = new Random(1);
    IonogramFreqData[] groups = new IonogramFreqData[nFreqs];
    for (int f = 0; f < nFreqs; f++) {
      double freq = 1.0 + 0.1 * f;
      int hE = freq < 3.0 ? 12 : -1;
      int hF = freq < 8.0 ? (int)Math.round((250 + 150 * Math.pow(freq / 8.0, 6) - 80) / 2.5) : -1;
      int[][] amp = new int[nAnt][nHeights];
      double[][] phase = new double[nAnt][nHeights];
      int[] doppler = new int[nHeights];
      double[] zenith = new double[nHeights], azimuth = new double[nHeights];
      for (int h = 0; h < nHeights; h++) {
        int echo = hE >= 0 && Math.abs(h - hE) <= 1 ? 50 - 5 * Math.abs(h - hE) : hF >= 0 && Math.abs(h - hF) <= 1 ? 60 - 5 * Math.abs(h - hF) : 0;
        for (int a = 0; a < nAnt; a++) {
          amp[a][h] = echo > 0 ? echo : 10 + random.nextInt(15);
          phase[a][h] = echo > 0 ? 30 : 360 * random.nextDouble();
        }
        doppler[h] = h == hF ? 2 : 0;
      }
      groups[f] = new IonogramFreqData(preface, program, new GroupHeader(f), amp, phase, doppler, zenith, azimuth);
    }
    return groups;
  }
}
