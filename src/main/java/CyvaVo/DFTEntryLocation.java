package CyvaVo;

/**
 * DFT entry of a measurement in the drift database.
 */
public class DFTEntryLocation extends EntryLocation {
    /** Writes the stored DFT data to the file; false on failure */
    public boolean readData(String fileName) {
        return getConnect().readDrift(fileName, measurementID);
    }
}
