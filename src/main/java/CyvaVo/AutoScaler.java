package CyvaVo;

/**
 * The scaler of a scaling in memory, worked out from the scaling's own scaler description and
 * the format it was read from: ART records are made by the ARTIST autoscaler, ADP records by
 * the ADEP editor (a person), SAO and SAO-XML records name their scaler and its kind.
 */
public class AutoScaler extends Scaler {
    public static final String ARTIST_NAME = "ARTIST";
    public static final String ADEP_NAME = "ADEP";

    public AutoScaler(Scalings sc, String fileType) {
        String name = sc.scalerName == null ? "" : sc.scalerName.trim();
        boolean human = sc.scalerManual;
        if ("ART".equals(fileType)) {
            human = false;
            if (name.length() == 0) name = ARTIST_NAME;
        }
        else if ("ADP".equals(fileType)) {
            human = true;
            if (name.length() == 0) name = ADEP_NAME;
        }
        if (name.length() == 0) name = human ? "UNKNOWN" : ARTIST_NAME;
        logName = name.toUpperCase().replace(' ', '_');
        int sp = name.indexOf(' ');
        if (human && sp > 0) {
            fName = name.substring(0, sp);
            lName = name.substring(sp + 1).trim();
        }
        else {
            fName = name;
            lName = "";
        }
        setNature(human ? NATURE_HUMAN : NATURE_AUTO);
        rank = human ? 1.0 : 0.0;
    }
}
