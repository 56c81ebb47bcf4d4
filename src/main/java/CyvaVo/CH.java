package CyvaVo;

/**
 * Names, units and print formats of the 49 scaled ionospheric characteristics kept by Scalings
 * (0-based index, the order of the SAO characteristics group).
 */
public class CH {
    public static final int COUNT = 49;

    public static final String[] NAME = {
        "foF2", "foF1", "M(D)", "MUF(D)", "fmin", "foEs", "fminF", "fminE", "foE", "fxI",
        "h'F", "h'F2", "h'E", "h'Es", "zmE", "yE", "QF", "QE", "DownF", "DownE",
        "DownEs", "FF", "FE", "D", "fMUF", "h'(fMUF)", "delta_foF2", "foEp", "f(h'F)", "f(h'F2)",
        "foF1p", "zmF2", "zmF1", "zhalfNm", "foF2p", "fminEs", "yF2", "yF1", "TEC", "scaleF2",
        "B0", "B1", "D1", "foEa", "h'Ea", "foP", "h'P", "fbEs", "typeEs"};

    public static final String MHZ = "MHz", KM = "km", NONE = "", TECU = "TECU";

    public static final String[] UNITS = {
        MHZ, MHZ, NONE, MHZ, MHZ, MHZ, MHZ, MHZ, MHZ, MHZ,
        KM, KM, KM, KM, KM, KM, KM, KM, KM, KM,
        KM, MHZ, MHZ, KM, MHZ, KM, MHZ, MHZ, MHZ, MHZ,
        MHZ, KM, KM, KM, MHZ, MHZ, KM, KM, TECU, KM,
        KM, NONE, NONE, MHZ, KM, MHZ, KM, MHZ, NONE};

    /** {width, decimals} of each characteristic in text reports */
    public static final int[][] FORMAT = new int[COUNT][];
    static {
        for (int i = 0; i < COUNT; i++) {
            if (UNITS[i] == KM) FORMAT[i] = new int[] {6, 1};
            else if (UNITS[i] == MHZ) FORMAT[i] = new int[] {6, 3};
            else FORMAT[i] = new int[] {6, 2};
        }
    }

    /** True if the characteristic is a frequency (MHz) */
    public static boolean isFrequency(int index) {
        return UNITS[index] == MHZ;
    }

    /** Units of the characteristic in brackets, e.g. "[MHz]", or "[]" when it has none */
    public static String unitsNameInBrackets(int index) {
        return "[" + UNITS[index] + "]";
    }
}
