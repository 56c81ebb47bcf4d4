package CyvaVo;

import General.TimeScale;

/**
 * Raw drift spectra of one measurement: the station, the time and the file slice holding them.
 */
public class DFTRecord extends FileSliceRecord implements DFTEntry {
    private Station station;
    private DFTEntryLocation location;

    public DFTRecord() {
    }

    public DFTRecord(Station station, TimeScale time, String fileName, long offset, long length) {
        super(time, fileName, offset, length);
        this.station = station;
    }

    public Station getStation() { return station; }
    public DFTEntryLocation getLocation() { return location; }
    public void setLocation(DFTEntryLocation location) { this.location = location; }
}
