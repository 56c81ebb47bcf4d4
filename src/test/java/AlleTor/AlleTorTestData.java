/*
 * Builds synthetic test data. record sets up one SourcesList whose ionogram has echoes along the
 * curve given by height, and whose scaling holds a matching trace and a few values. Before that,
 * it points the library at the share directory found by shareDir and at the given user directory.
 * write calls record once per time and appends each record's RSF ionogram and SAO scaling to two
 * files.
 */
package AlleTor;

import CyvaVo.RsfFile;
import CyvaVo.Scalings;
import CyvaVo.SourcesList;

import General.CommonConst;
import General.FileRW;
import General.TimeScale;

import java.io.File;

/**
 * Ionogram (RSF) and scaling (SAO) files of the sample station 009 (TST01), written by the
 * project's own writers: an E trace up to foE 3 MHz and an F2 trace up to foF2 7.5 MHz.
 */
public class AlleTorTestData {

    public static File shareDir() throws Exception {
        // The resource /share/UDD/009.UDD must be on the test class path; two getParentFile steps
        // climb from that file to the share directory.
        return new File(AlleTorTestData.class.getResource("/share/UDD/009.UDD").toURI()).getParentFile().getParentFile();
    }

    /**
     * Gives one curve rising from 100 toward a pole at 3 MHz and another from 200 toward 7.5 MHz
     * (56.25 is 7.5 squared), capped at 590. For example, 2 MHz gives 100 + 10/sqrt(1 - 4/9),
     * about 113.4, and 7.4 MHz gives about 445.8.
     */
    static double height(double f){
        if (f < 3.0)
            return 100 + 10/Math.sqrt(1 - f*f/9.0);
        return Math.min(590, 200 + 40/Math.sqrt(1 - f*f/56.25));
    }

    /** a list holding one record of that time, ionogram and scaling in memory */
    public static SourcesList record(String time, File userDir) throws Exception {
        CommonConst.setShareResourcesDir(shareDir().getPath());
        CommonConst.setUserDir(userDir.getPath());
        SourcesList sl = new SourcesList("T");
        sl.SC.DP.init();
        sl.SC.DP.ts = new TimeScale(time);
        sl.SC.DP.setStation(9, "TST01");
        // Frequencies start at 1.0 MHz in 0.1 MHz steps, which the loop assumes when it turns
        // index f into mhz.
        sl.SC.DP.dim.set(1.0, 10.0, 0.1, 80, 600, 5);
        sl.SC.DP.sp.ffs = 0.03;
        sl.SC.DP.sp.pulse_width = 20;
        sl.SC.DP.sp.n_dopplers = 8;
        sl.II.allocate_memory(sl.SC.DP);
        for (int f=0; f<sl.SC.DP.total_freqs(); f++){
            double mhz = 1.0 + f*0.1;
            // No echoes at or above 7.5 MHz, and none at 3 MHz, where the first curve divides by
            // zero.
            if (mhz >= 7.5 || Math.abs(mhz - 3.0) < 0.05)
                continue;
            int h = sl.SC.DP.height_to_index(height(mhz));
            // Three heights per frequency, strongest in the middle. The amplitude fades by f/10 in
            // integer steps, and the doppler cycles from -2 to 2; rows above the height range are
            // skipped.
            for (int k=-1; k<=1 && h+k < sl.SC.DP.total_heights(); k++){
                sl.II.amplitude[0][f][h+k] = 45 - 10*Math.abs(k) - f/10;
                sl.II.doppler[0][f][h+k] = f%5 - 2;
            }
            // Placed at twice the height less 80, with the weaker amplitude 20, and dropped when
            // it falls beyond the height range.
            int h2 = sl.SC.DP.height_to_index(2*height(mhz) - 80); // second hop
            if (h2 < sl.SC.DP.total_heights())
                sl.II.amplitude[0][f][h2] = 20;
        }
        sl.II.good = true;
        sl.SC.set(0, 7.5, 0);
        sl.SC.set(8, 3.0, 0);
        sl.SC.set(10, 220, 0);
        sl.SC.set(31, 300, 0);
        // Trace points every 0.1 MHz from 1.5 to about 7.4 MHz, E below 3 and F2 above, at the
        // echo heights; the bound 7.45 keeps a rounded step from landing on 7.5.
        for (double mhz=1.5; mhz<7.45; mhz+=0.1)
            if (Math.abs(mhz - 3.0) > 0.05)
                sl.SC.setTracePoint(mhz < 3.0 ? Scalings.E : Scalings.F2, mhz, height(mhz), 0, 9, 9999);
        sl.SC.th.coefs = new double[][] {{0.5, 3.0, 90, 20, 5, 0}, {3.0, 7.5, 180, 60, 40, 20}};
        sl.SC.setConfidenceScore(80);
        return sl;
    }

    /** writes dir/base.rsf and dir/base.sao with one record each time */
    public static void write(File dir, String base, String[] times) throws Exception {
        FileRW rsf = new FileRW(new File(dir, base + ".rsf").getPath(), "rw");
        FileRW sao = new FileRW(new File(dir, base + ".sao").getPath(), "rw");
        File tmp = new File(dir, "tmp.sao");
        // Each time gets a fresh record. Its SAO is written to tmp.sao and copied onto the
        // combined file, so the scalings sit back to back in the order of times.
        for (int i=0; i<times.length; i++){
            SourcesList sl = record(times[i], dir);
            RsfFile.writeFile(sl.II, true, rsf, sl.SC.DP.total_freqs());
            sl.writeTemporarySAORecord(tmp.getPath());
            sao.write(java.nio.file.Files.readAllBytes(tmp.toPath()));
        }
        tmp.delete();
        rsf.close();
        sao.close();
    }
}
