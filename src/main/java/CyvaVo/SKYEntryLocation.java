package CyvaVo;

/**
 * SKY entry of a measurement and expert in the drift database.
 */
public class SKYEntryLocation extends EntryLocation {
    public int expertID = -1;

    /** Writes the stored skymap of this expert to the file; false on failure */
    public boolean readData(String fileName) {
        return getConnect().readSkymap(fileName, measurementID, expertID);
    }
}
