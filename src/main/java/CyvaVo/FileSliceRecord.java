/*
 * Abstract drift record that keeps its time and the file slice holding its data (a file name, an
 * offset and a length), all set by the four-argument constructor; the no-argument one leaves them
 * null or zero.
 */
package CyvaVo;

import General.PersistentEntry;
import General.TimeScale;

/**
 * Drift record whose data is a slice of a file: the DFT and SKY records.
 */
public abstract class FileSliceRecord implements PersistentEntry {
    private TimeScale time;
    private String fileName;
    private long offset;
    private long length;

    protected FileSliceRecord() {
    }

    protected FileSliceRecord(TimeScale time, String fileName, long offset, long length) {
        this.time = time;
        this.fileName = fileName;
        this.offset = offset;
        this.length = length;
    }

    public TimeScale getTime() { return time; }
    /**
     * Only the time can change after construction, and it is rebuilt from a count of minutes.
     */
    public void setTime(double timeInMinutes) { time = new TimeScale(timeInMinutes); }
    public String getFileName() { return fileName; }
    public long getOffset() { return offset; }
    public long getLength() { return length; }
}
