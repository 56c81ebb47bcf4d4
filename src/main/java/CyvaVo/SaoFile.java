package CyvaVo;

import General.FileRW;
import General.TimeScale;

import java.io.IOException;
import java.util.Locale;

/**
 * SAO text scaling records. A record starts with the data file index: the number of elements
 * of groups 1..80, I3 each, 40 a line (2 lines). Then each non-empty group follows in order:
 * <pre>
 *  1  preface, 1 line: format SID URSI(- if none) yyyy.MM.dd HH:mm:ss.SSS sF eF iF sH eH iH
 *     emptyHeights ffs pulseWidth pgh(0/1) confidence(-1 unknown)
 *  2  scaler, 1 line: "A name" (autoscaler) or "M name" (person)
 *  3  characteristics (49), 10 a line        4  status flags (49), 20 a line
 *  5  qualifying letters, 1 line of 49 chars  6  descriptive letters, 1 line of 49 chars
 *  7, 12, 17, 43, 47  traces of F2, F1, E, Es, Ea: one point a line: MHz km amplitude Doppler PGH
 *  8  ARTIST flags, 20 a line                 9  profile layers, 1 a line: fStart fEnd c0 c1 c2 c3
 * </pre>
 * The first index entries (1 and 1) give the record its leading bytes "  1  1".
 */
public class SaoFile {
    /** Source of the lines of one record */
    interface Lines {
        String next() throws IOException;
    }

    static int linesOf(int g, int n) {
        if (n == 0) return 0;
        switch (g) {
            case 3: return (n + 9) / 10;
            case 4: case 8: return (n + 19) / 20;
            case 5: case 6: return 1;
            default: return n;
        }
    }

    static boolean known(int g) {
        if (g >= 1 && g <= 9) return true;
        for (int l = 0; l < Scalings.LAYER_GROUP.length; l++) if (Scalings.LAYER_GROUP[l] == g) return true;
        return false;
    }

    /**
     * Reads the record at the file pointer. mode 0 fills only the passport (time, station),
     * mode 1 the whole scaling. fin is left at the end of the record. Returns 0, or 3 for a bad record.
     */
    public static int read(Scalings SC, final FileRW fin, int mode) throws IOException, BadPrefaceException, BadUddException {
        return parse(SC, new Lines() {
            public String next() throws IOException {
                return fin.readLine();
            }
        }, mode);
    }

    /** Reads a record from text (ART and ADP records hold SAO text) */
    static int parse(Scalings SC, String text, int mode) throws IOException, BadPrefaceException, BadUddException {
        final String[] lines = text.split("\r?\n", -1);
        return parse(SC, new Lines() {
            int i = 0;
            public String next() {
                return i < lines.length ? lines[i++] : null;
            }
        }, mode);
    }

    static int parse(Scalings SC, Lines in, int mode) throws IOException, BadPrefaceException, BadUddException {
        int[] count = new int[Scalings.NGROUPS + 1];
        int k = 1;
        for (int l = 0; l < 2; l++) {
            String s = in.next();
            if (s == null) return 3;
            for (int j = 0; j + 3 <= s.length() && k <= Scalings.NGROUPS; j += 3) {
                try {
                    count[k++] = Integer.parseInt(s.substring(j, j + 3).trim());
                }
                catch (NumberFormatException ex) {
                    return 3;
                }
            }
        }
        if (k <= Scalings.NGROUPS || count[1] != 1) return 3;
        for (int g = 1; g <= Scalings.NGROUPS; g++) {
            if (count[g] != 0 && !known(g)) return 3;
        }
        for (int g = 1; g <= Scalings.NGROUPS; g++) {
            int nl = linesOf(g, count[g]);
            StringBuffer group = new StringBuffer();
            for (int l = 0; l < nl; l++) {
                String s = in.next();
                if (s == null) return 3;
                if (l > 0) group.append('\n');
                group.append(s);
            }
            if (nl == 0 || (mode != 1 && g > 1)) continue;
            try {
                fillGroup(SC, g, count[g], group.toString());
            }
            catch (RuntimeException ex) {
                if (g == 1) throw new BadPrefaceException("Bad SAO preface \"" + group + "\": " + ex.getMessage());
                return 3;
            }
        }
        if (mode == 1) SC.resetHowMany();
        return 0;
    }

    private static void fillGroup(Scalings SC, int g, int n, String text) throws BadUddException {
        String[] t = text.trim().split("\\s+");
        switch (g) {
            case 1:
                SC.DP.ts = new TimeScale(t[3] + " " + t[4]);
                SC.DP.setStation(Integer.parseInt(t[1]), t[2].equals("-") ? "" : t[2]);
                if (!SC.DP.dim.anyDataAvailable() && Double.parseDouble(t[7]) > 0) {
                    SC.DP.dim.set(d(t[5]), d(t[6]), d(t[7]), d(t[8]), d(t[9]), d(t[10]));
                    SC.DP.dim.emptyHeights = d(t[11]);
                    SC.DP.sp.ffs = d(t[12]);
                    SC.DP.sp.pulse_width = d(t[13]);
                    SC.DP.sp.pgh_available = t[14].equals("1");
                }
                SC.setConfidenceScore(Integer.parseInt(t[15]));
                break;
            case 2:
                SC.scalerManual = text.startsWith("M");
                SC.scalerName = text.length() > 2 ? text.substring(2).trim() : "";
                break;
            case 3:
                for (int i = 0; i < n && i < Scalings.NCH; i++) SC.set(i, d(t[i]), SC.status_flag[i]);
                break;
            case 4:
                for (int i = 0; i < n && i < Scalings.NCH; i++) SC.status_flag[i] = Integer.parseInt(t[i]);
                break;
            case 5:
                SC.qual_letter = letters(text);
                break;
            case 6:
                SC.desc_letter = letters(text);
                break;
            case 8:
                SC.artistFlags = new int[n];
                for (int i = 0; i < n; i++) SC.artistFlags[i] = Integer.parseInt(t[i]);
                break;
            case 9: {
                SC.th.coefs = new double[n][];
                String[] rows = text.split("\n");
                for (int i = 0; i < n; i++) {
                    String[] c = rows[i].trim().split("\\s+");
                    SC.th.coefs[i] = new double[2 + TrueHeight.COEF_COUNT];
                    for (int j = 0; j < SC.th.coefs[i].length; j++) SC.th.coefs[i][j] = d(c[j]);
                }
                break;
            }
            default: {
                int layer = 0;
                while (Scalings.LAYER_GROUP[layer] != g) layer++;
                String[] rows = text.split("\n");
                for (int i = 0; i < n; i++) {
                    String[] c = rows[i].trim().split("\\s+");
                    SC.setTracePoint(layer, d(c[0]), d(c[1]), Integer.parseInt(c[2]), Integer.parseInt(c[3]), d(c[4]));
                }
            }
        }
    }

    private static double d(String s) {
        return Double.parseDouble(s);
    }

    private static String letters(String s) {
        StringBuffer sb = new StringBuffer(s);
        while (sb.length() < Scalings.NCH) sb.append(' ');
        return sb.substring(0, Scalings.NCH);
    }

    static String f(double v) {
        return String.format(Locale.US, "%.3f", v);
    }

    /** The scaling as an SAO text record of the given format code */
    static String toText(Scalings SC, int format) {
        int[] count = new int[Scalings.NGROUPS + 1];
        count[1] = 1;
        count[2] = 1;
        count[3] = Scalings.NCH;
        count[4] = Scalings.NCH;
        count[5] = Scalings.NCH;
        count[6] = Scalings.NCH;
        count[8] = SC.artistFlags.length;
        count[9] = SC.th.coefs.length;
        int[][] pix = new int[Scalings.LAYER_GROUP.length][];
        for (int l = 0; l < pix.length; l++) {
            pix[l] = SC.tracePixels(l);
            count[Scalings.LAYER_GROUP[l]] = pix[l].length;
        }
        StringBuffer sb = new StringBuffer();
        for (int g = 1; g <= Scalings.NGROUPS; g++) {
            sb.append(String.format("%3d", count[g]));
            if (g % 40 == 0) sb.append('\n');
        }
        DataPassport dp = SC.DP;
        String ursi = dp.station.getLoc().ursi == null || dp.station.getLoc().ursi.trim().length() == 0 ? "-" : dp.station.getLoc().ursi.trim();
        sb.append(format).append(' ').append(dp.station.getSID()).append(' ').append(ursi).append(' ')
            .append(dp.ts.toFormatUT("yyyy.MM.dd HH:mm:ss.SSS"));
        double[] dims = {dp.dim.sFreq, dp.dim.eFreq, dp.dim.iFreq, dp.dim.sHeight, dp.dim.eHeight, dp.dim.iHeight,
            dp.dim.emptyHeights, dp.sp.ffs, dp.sp.pulse_width};
        for (int i = 0; i < dims.length; i++) sb.append(' ').append(dims[i]);
        sb.append(' ').append(dp.sp.pgh_available ? 1 : 0).append(' ').append(SC.getConfidenceScore()).append('\n');
        sb.append(SC.scalerManual ? "M " : "A ").append(SC.scalerName == null ? "" : SC.scalerName.trim()).append('\n');
        for (int i = 0; i < Scalings.NCH; i++) sb.append(f(SC.get(i))).append(i % 10 == 9 || i == Scalings.NCH - 1 ? '\n' : ' ');
        for (int i = 0; i < Scalings.NCH; i++) sb.append(SC.status_flag[i]).append(i % 20 == 19 || i == Scalings.NCH - 1 ? '\n' : ' ');
        sb.append(letters(SC.qual_letter)).append('\n');
        sb.append(letters(SC.desc_letter)).append('\n');
        for (int g = 7; g <= Scalings.NGROUPS; g++) {
            for (int l = 0; l < pix.length; l++) {
                if (Scalings.LAYER_GROUP[l] != g) continue;
                for (int i = 0; i < pix[l].length; i++) {
                    int p = pix[l][i];
                    sb.append(f(dp.pixels_to_freq(p))).append(' ').append(f(SC.heights(l)[p])).append(' ')
                        .append(SC.amplitudes(l)[p]).append(' ').append(SC.dopplers(l)[p]).append(' ')
                        .append(f(SC.pghs(l)[p])).append('\n');
                }
            }
            if (g == 8) {
                for (int i = 0; i < count[8]; i++) sb.append(SC.artistFlags[i]).append(i % 20 == 19 || i == count[8] - 1 ? '\n' : ' ');
            }
            if (g == 9) {
                for (int i = 0; i < count[9]; i++) {
                    for (int j = 0; j < SC.th.coefs[i].length; j++) sb.append(j > 0 ? " " : "").append(SC.th.coefs[i][j]);
                    sb.append('\n');
                }
            }
        }
        return sb.toString();
    }

    /** Writes the scaling at the pointer of fout as one SAO record of "format" */
    public void saveOneRecord(Scalings SC, FileRW fout, int format) throws IOException {
        fout.write(toText(SC, format));
    }
}
