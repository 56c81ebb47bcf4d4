package DalveMex;

public class DalveMexConstants {
    /**
     * Characteristics of text reports, as indices of CyvaVo.CH: foF2, foF1, M(D), MUF(D), fmin,
     * foEs, foE, h'F, h'F2, h'E, h'Es, hmF2, hmF1, yF2, TEC, B0, B1.
     */
    public static final int[] CHARACTERISTICS_LIST = {0, 1, 2, 3, 4, 5, 8, 10, 11, 12, 13, 31, 32, 36, 38, 40, 41};
}
