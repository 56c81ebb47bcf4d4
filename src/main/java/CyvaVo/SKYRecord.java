package CyvaVo;

import General.TimeScale;

/**
 * Skymap of one measurement by one expert: the time, the format version and the file slice
 * holding it.
 */
public class SKYRecord extends FileSliceRecord implements SKYEntry {
    private SKYEntryLocation location;
    private int[] version = {0, 0};

    public SKYRecord() {
    }

    public SKYRecord(TimeScale time, int majorVersion, int minorVersion, String fileName, long offset, long length) {
        super(time, fileName, offset, length);
        this.version = new int[] {majorVersion, minorVersion};
    }

    public SKYEntryLocation getLocation() { return location; }
    public void setLocation(SKYEntryLocation location) { this.location = location; }
    public int[] getVersion() { return version; }
}
