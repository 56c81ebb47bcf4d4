package CyvaVo;

import General.TimeScale;

/**
 * Raw drift spectra of one measurement: the station, the time and the file slice holding them.
 */
public class DFTRecord implements DFTEntry {
    private TimeScale time;
    private Station station;
    private DFTEntryLocation location;
    private String fileName;
    private long offset;
    private long length;

    public DFTRecord() {
    }

    public DFTRecord(Station station, TimeScale time, String fileName, long offset, long length) {
        this.station = station;
        this.time = time;
        this.fileName = fileName;
        this.offset = offset;
        this.length = length;
    }

    public TimeScale getTime() { return time; }
    public void setTime(double timeInMinutes) { time = new TimeScale(timeInMinutes); }
    public Station getStation() { return station; }
    public DFTEntryLocation getLocation() { return location; }
    public void setLocation(DFTEntryLocation location) { this.location = location; }
    public String getFileName() { return fileName; }
    public long getOffset() { return offset; }
    public long getLength() { return length; }
}
