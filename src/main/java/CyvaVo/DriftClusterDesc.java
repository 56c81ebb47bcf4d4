package CyvaVo;

import General.PersistentEntry;

/**
 * Type codes of the drift entries kept in the drift database.
 */
public class DriftClusterDesc {
    public static final int DFT = 0;
    public static final int SKY = 1;
    public static final int DVL = 2;

    /** @return DFT, SKY or DVL, or -1 for an entry the drift database does not keep */
    public int getEntryType(PersistentEntry entry) {
        if (entry instanceof DFTEntry) return DFT;
        else if (entry instanceof SKYEntry) return SKY;
        else if (entry instanceof DVLEntry) return DVL;
        else return -1;
    }
}
