/*
 * Reads a station's UDD text file into a Station: location, contact text and a history of system
 * specs by period start. read opens the file and hands it to parse, which takes each line as an
 * upper-cased key and a value. Station keys may appear anywhere, while any other key goes to the
 * current Period and is only legal after a first PERIOD line. A Period is turned into SystemSpecs
 * and added to the history when the next PERIOD starts or the file ends. getStation returns the
 * result of the last successful read.
 */
package CyvaVo;

import General.CommonConst;
import General.FC;
import General.TimeScale;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

/**
 * Reads the station description file &lt;share dir&gt;/UDD/NNN.UDD (NNN = SID with 3 digits).
 * Layout: one "KEY value" per line, '#' starts a comment.
 * <pre>
 * SID 7
 * URSI TST01
 * NAME Test Station
 * LAT 45.0
 * LON 10.0
 * CONTACT any text (may repeat)
 * PERIOD yyyy.MM.dd HH:mm:ss    starts a period of the system history; then for the period:
 * MODEL DPS-4D                  (a SystemSpecs.SYSTEM_NAME, or a foreign name)
 * LAYOUT 3, DEVN 0.0, MAXDIST 60, XDECL 0.0, PATTERN 0, ROTATION 0, PULSEMULT 1.0, FHD 0  (each on its own line)
 * ANT x y z                     one line per antenna, m
 * </pre>
 */
public class UDDFile {
    private Station station;

    public static File getFile(int sid) {
        return new File(new File(CommonConst.getShareResourcesDir(), "UDD"), FC.padLeft("" + sid, 3, '0') + ".UDD");
    }

    /**
     * Any IOException, from opening, reading or parsing, becomes a BadUddException naming the
     * path. The reader is closed in every case, and an error while closing is ignored.
     */
    public void read(int sid) throws BadUddException {
        File f = getFile(sid);
        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(new FileInputStream(f), "ISO-8859-1"));
            parse(in, sid, f.getName());
        }
        catch (IOException ex) {
            throw new BadUddException("Can not read UDD file " + f.getPath() + ": " + ex.getMessage());
        }
        finally {
            if (in != null) {
                try {
                    in.close();
                }
                catch (IOException ex) {
                }
            }
        }
    }

    /**
     * The SID given by the caller is the default, so a file without a SID line passes the check at
     * the end.
     */
    private void parse(BufferedReader in, int sid, String name) throws IOException, BadUddException {
        StationLocation loc = new StationLocation();
        ContactInformation contact = new ContactInformation();
        SystemSpecsHist hist = new SystemSpecsHist();
        int fileSid = sid;
        Period p = null;
        String line;
        int n = 0;
        try {
            while ((line = in.readLine()) != null) {
                n++;
                // Everything from the first '#' is dropped before trimming. For example, "LAT 45.0
                // # centre" gives key LAT and value "45.0".
                int c = line.indexOf('#');
                if (c >= 0) line = line.substring(0, c);
                line = line.trim();
                if (line.length() == 0) continue;
                // Only the first space splits key from value. A line holding just a key gets the
                // value "".
                int sp = line.indexOf(' ');
                String key = (sp < 0 ? line : line.substring(0, sp)).toUpperCase();
                String val = sp < 0 ? "" : line.substring(sp + 1).trim();
                if (key.equals("SID")) fileSid = Integer.parseInt(val);
                else if (key.equals("URSI")) loc.ursi = val.toUpperCase();
                else if (key.equals("NAME")) loc.name = val;
                else if (key.equals("LAT")) loc.lat = Double.parseDouble(val);
                else if (key.equals("LON")) loc.lon = Double.parseDouble(val);
                else if (key.equals("CONTACT")) contact.text += (contact.text.length() > 0 ? "\n" : "") + val;
                else if (key.equals("PERIOD")) {
                    // Reaching a new PERIOD completes the previous one. It goes into the history,
                    // which sorts by start, so periods need not be listed in time order.
                    if (p != null) p.addTo(hist);
                    p = new Period(new TimeScale(val));
                }
                else if (p == null) throw new BadUddException(name + " line " + n + ": " + key + " before PERIOD");
                else p.put(key, val);
            }
        }
        catch (IllegalArgumentException ex) {
            // Catches NumberFormatException from the parse calls and the unknown-key error of
            // Period.put, and reports them with the file name and the count of lines read.
            throw new BadUddException(name + " line " + n + ": " + ex.getMessage());
        }
        // Without this, the last period in the file would never reach the history.
        if (p != null) p.addTo(hist);
        // The SID is compared only after the whole file is read, so a SID line may stand anywhere.
        if (fileSid != sid) throw new BadUddException(name + " holds SID " + fileSid + ", not " + sid);
        if (hist.size() == 0) throw new BadUddException(name + " has no PERIOD");
        // station is set only here, so a failed read leaves any earlier value in place.
        station = new Station(sid, loc, hist, contact);
    }

    public Station getStation() {
        return station;
    }

    /** One period of the system history while it is read */
    private static class Period {
        TimeScale start;
        /**
         * The defaults apply to keys a period leaves out: the first system name, -1 for layout,
         * pattern and rotation, 0 for the other numbers, 1.0 for pulseMult, and fhd false.
         */
        String model = SystemSpecs.SYSTEM_NAME[0];
        int layout = -1, pattern = -1, rotation = -1;
        double devN, maxDist, xDecl, pulseMult = 1.0;
        boolean fhd;
        Vector<double[]> ants = new Vector<double[]>();

        Period(TimeScale start) {
            this.start = start;
        }

        void put(String key, String val) {
            if (key.equals("MODEL")) model = val;
            else if (key.equals("LAYOUT")) layout = Integer.parseInt(val);
            else if (key.equals("DEVN")) devN = Double.parseDouble(val);
            else if (key.equals("MAXDIST")) maxDist = Double.parseDouble(val);
            else if (key.equals("XDECL")) xDecl = Double.parseDouble(val);
            else if (key.equals("PATTERN")) pattern = Integer.parseInt(val);
            else if (key.equals("ROTATION")) rotation = Integer.parseInt(val);
            else if (key.equals("PULSEMULT")) pulseMult = Double.parseDouble(val);
            else if (key.equals("FHD")) fhd = !val.equals("0");
            else if (key.equals("ANT")) {
                // Splits the value on runs of whitespace and takes the first three numbers as x,
                // y, z. Each ANT line adds one antenna, in file order.
                String[] t = val.split("\\s+");
                ants.addElement(new double[] {Double.parseDouble(t[0]), Double.parseDouble(t[1]), Double.parseDouble(t[2])});
            }
            else throw new IllegalArgumentException("unknown key " + key);
        }

        void addTo(SystemSpecsHist hist) {
            // Spreads the antenna triples into three parallel arrays, one per axis. A period with
            // no ANT lines gets arrays of length zero.
            double[] x = new double[ants.size()], y = new double[ants.size()], z = new double[ants.size()];
            for (int i = 0; i < ants.size(); i++) {
                x[i] = ants.elementAt(i)[0];
                y[i] = ants.elementAt(i)[1];
                z[i] = ants.elementAt(i)[2];
            }
            SystemSpecs s = new SystemSpecs(SystemSpecs.getModelCode(model), layout, devN, maxDist, xDecl,
                x, y, z, pattern, rotation, pulseMult, fhd);
            // A model name that is not one of the known system names keeps its text in the specs.
            if (SystemSpecs.isForeignName(model)) s.setModel(model);
            hist.add(start, s);
        }
    }
}
