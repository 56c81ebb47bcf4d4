package CyvaVo;

import General.TimeScale;

/**
 * Skymap of one measurement by one expert: the time, the format version and the file slice
 * holding it.
 */
public class SKYRecord implements SKYEntry {
    private TimeScale time;
    private SKYEntryLocation location;
    private int[] version = {0, 0};
    private String fileName;
    private long offset;
    private long length;

    public SKYRecord() {
    }

    public SKYRecord(TimeScale time, int majorVersion, int minorVersion, String fileName, long offset, long length) {
        this.time = time;
        this.version = new int[] {majorVersion, minorVersion};
        this.fileName = fileName;
        this.offset = offset;
        this.length = length;
    }

    public TimeScale getTime() { return time; }
    public void setTime(double timeInMinutes) { time = new TimeScale(timeInMinutes); }
    public SKYEntryLocation getLocation() { return location; }
    public void setLocation(SKYEntryLocation location) { this.location = location; }
    public int[] getVersion() { return version; }
    public String getFileName() { return fileName; }
    public long getOffset() { return offset; }
    public long getLength() { return length; }
}
