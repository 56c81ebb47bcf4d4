/*
 * Sets the share and user directories the record tests need, and fills a passport, a scaling and
 * an ionogram in memory with fixed values. The other tests assert against exactly these values,
 * for example 5.2 MHz at scaling index 0 or amplitude 40 + f on the trace. init has to run before
 * any SourcesList is built.
 */
package CyvaVo;

import General.CommonConst;
import General.TimeScale;

import java.io.File;

/**
 * Shared set-up of the record list tests: share dir with the sample station 009 (TST01), a user
 * dir, and a scaling and an ionogram filled in memory.
 */
class FilesTestData {
    /**
     * Station number of the sample station whose file is 009.UDD.
     */
    static final int SID = 9;

    static void init(File userDir) throws Exception {
        // Goes two levels up from the UDD file to get the share directory.
        File share = new File(FilesTestData.class.getResource("/share/UDD/009.UDD").toURI()).getParentFile().getParentFile();
        CommonConst.setShareResourcesDir(share.getPath());
        CommonConst.setUserDir(userDir.getPath());
    }

    static TimeScale time(String s) {
        return new TimeScale(s);
    }

    /** 50 frequencies 1.0..5.9 MHz, 101 heights 80..580 km */
    static void fillPassport(DataPassport dp, TimeScale ts) throws Exception {
        dp.init();
        dp.ts = ts;
        dp.setStation(SID, "TST01");
        dp.dim.set(1.0, 5.9, 0.1, 80, 580, 5);
        // Checked in the Program row of the DIDB tests.
        dp.sp.ffs = 0.03;
        dp.sp.pulse_width = 20;
        dp.sp.n_dopplers = 8;
        dp.sp.pgh_available = true;
    }

    static void fillScaling(Scalings sc) {
        // Scaling index 0 takes 5.2 and index 8 takes 2.05; index 1 stays unset.
        sc.set(0, 5.2, 1);
        sc.set(2, 3.1, 0);
        sc.set(8, 2.05, 2);
        // Replaces the first letter of qual_letter and the ninth letter of desc_letter, so both
        // strings must hold at least nine characters.
        sc.qual_letter = "A" + sc.qual_letter.substring(1);
        sc.desc_letter = sc.desc_letter.substring(0, 8) + "U" + sc.desc_letter.substring(9);
        // Three F2 trace points; the lowest height, 250 km, lies at 3.1 MHz, which FillTracesTest
        // expects.
        sc.setTracePoint(Scalings.F2, 3.0, 300, 0, 9, 9999);
        sc.setTracePoint(Scalings.F2, 3.1, 250, 0, 9, 9999);
        sc.setTracePoint(Scalings.F2, 3.2, 260, 0, 9, 9999);
        sc.setTracePoint(Scalings.ES, 2.5, 110, 33, -2, 112.5);
        sc.th.coefs = new double[][] {{0.5, 2.05, 90, 20, 5, 0}, {2.05, 5.2, 180, 60, 40, 10}};
        sc.artistFlags = new int[] {1, 2, 3};
        // ARTIST5 must exist as a scaler, since the DIDB tests look up its ident.
        sc.scalerName = "ARTIST5";
        sc.setConfidenceScore(75);
    }

    /** One echo a frequency, at height index 30 + f%5 */
    static void fillIonogram(Ionogram ii, DataPassport dp) {
        ii.allocate_memory(dp);
        for (int f = 0; f < dp.total_freqs(); f++) {
            int h = 30 + f % 5;
            ii.amplitude[0][f][h] = 40 + f;
            // Doppler values run from -3 to 3 as f goes up.
            ii.doppler[0][f][h] = f % 7 - 3;
            ii.direction[0][f][h] = f % 7;
            ii.pghAdjustment[0][f][h] = f % 5 - 2;
        }
        ii.good = true;
    }
}
