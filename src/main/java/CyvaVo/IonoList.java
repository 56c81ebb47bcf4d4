package CyvaVo;

import General.TimeScale;

import java.util.Vector;

/**
 * The list of records, in time order. An ionogram and a scaling of the same station and second
 * share one record. The time and station of an added part are taken from the passport given to
 * the constructor, which the readers have just filled.
 */
public class IonoList {
    private Vector<IonoListElement> list = new Vector<IonoListElement>();
    private DataPassport dp;

    public IonoList(DataPassport dp) {
        this.dp = dp;
    }

    public int totalRecords() {
        return list.size();
    }

    public IonoListElement getElementAt(int i) {
        return list.elementAt(i);
    }

    public void addElement(IonoListElement e) {
        insertSorted(e);
    }

    public void removeElementAt(int i) {
        list.removeElementAt(i);
    }

    public void removeAllElements() {
        list.removeAllElements();
    }

    private static final int SCALING = 0, IONOGRAM = 1, DRG = 2;

    public void addIonogram(String file, long off, long len, String type, long id, boolean nonDigisondePreface) {
        place(IONOGRAM).ionogram.set(file, off, len, type, id, nonDigisondePreface);
    }

    public void addScaling(String file, long off, long len, String type, long id, boolean nonDigisondePreface) {
        place(SCALING).scaling.set(file, off, len, type, id, nonDigisondePreface);
    }

    public void addDirectogram(String file, long off, long len, String type, long id) {
        place(DRG).drg.set(file, off, len, type, id, false);
    }

    private static IonoElement.Source part(IonoElement e, int what) {
        return what == SCALING ? e.scaling : what == IONOGRAM ? e.ionogram : e.drg;
    }

    /** The record of dp's time and station whose part "what" is still free, or a new one */
    private IonoListElement place(int what) {
        TimeScale ts = new TimeScale(dp.ts.getTimeInMillis());
        String ursi = dp.station.getLoc().ursi == null ? "" : dp.station.getLoc().ursi.trim();
        long sec = Math.round(Math.floor(ts.getTimeInMillis() / 1000.0));
        // the list is in time order: look back from the end over the records of that second
        for (int i = list.size() - 1; i >= 0; i--) {
            IonoListElement e = list.elementAt(i);
            long eSec = Math.round(Math.floor(e.ts.getTimeInMillis() / 1000.0));
            if (eSec < sec) break;
            if (eSec == sec && e.ursi.equalsIgnoreCase(ursi) && !part(e, what).presented) {
                return e;
            }
        }
        IonoListElement e = new IonoListElement();
        e.ts = ts;
        e.ursi = ursi;
        insertSorted(e);
        return e;
    }

    private void insertSorted(IonoListElement e) {
        int i = list.size();
        while (i > 0 && list.elementAt(i - 1).ts.getTimeInMillis() > e.ts.getTimeInMillis()) i--;
        list.insertElementAt(e, i);
    }

    /** URSI code of the records (of the first one), or of the passport when the list is empty */
    public String getUrsiCode() {
        if (list.size() > 0) return list.elementAt(0).ursi;
        return dp.station.getLoc().ursi;
    }

    public TimeScale getRecordTime(int i) {
        return list.elementAt(i).ts;
    }

    public TimeScale getTimeScale(int i) {
        return new TimeScale(list.elementAt(i).ts.getTimeInMillis());
    }

    public double getTimeInMinutesForRecord(int i) {
        return list.elementAt(i).ts.getTimeInMinutes();
    }

    public String getTimeString(int i) {
        return list.elementAt(i).ts.toShortUT();
    }

    /** Time of the record with its parts: I ionogram, S scaling, D directogram, E edited */
    public String getTimeElement(int i) {
        IonoListElement e = list.elementAt(i);
        return e.ts.toShortUT() + " " + (e.ionogram.presented ? "I" : "-") + (isAnyScaling(i) ? "S" : "-")
            + (e.drg.presented ? "D" : "-") + (e.edited ? "E" : "");
    }

    /** Index of the record closest in time to ts, -1 for an empty list */
    public int findClosestIndex(TimeScale ts) {
        int best = -1;
        long bestDiff = Long.MAX_VALUE;
        for (int i = 0; i < list.size(); i++) {
            long d = Math.abs(list.elementAt(i).ts.getTimeInMillis() - ts.getTimeInMillis());
            if (d < bestDiff) {
                bestDiff = d;
                best = i;
            }
        }
        return best;
    }

    /** Index of the last record not later than ts, -1 if all are later */
    public int findLeftIndex(TimeScale ts) {
        int left = -1;
        for (int i = 0; i < list.size(); i++) {
            if (list.elementAt(i).ts.getTimeInMillis() <= ts.getTimeInMillis()) left = i;
        }
        return left;
    }

    /**
     * Keeps only the records between time1 and time2 that lie within windowSize/2 seconds of a
     * selected time time1 + offset + k*step (all of them when step is not positive).
     */
    public void leaveElements(TimeScale time1, TimeScale time2, int offsetInSeconds, int stepInSeconds, int windowSize) {
        long t1 = time1.getTimeInMillis(), t2 = time2.getTimeInMillis();
        for (int i = list.size() - 1; i >= 0; i--) {
            long t = list.elementAt(i).ts.getTimeInMillis();
            boolean keep = t >= t1 && t <= t2;
            if (keep && stepInSeconds > 0) {
                long rel = t - t1 - offsetInSeconds * 1000L;
                long step = stepInSeconds * 1000L;
                long k = Math.round((double) rel / step);
                keep = Math.abs(rel - k * step) * 2 <= windowSize * 1000L;
            }
            if (!keep) list.removeElementAt(i);
        }
    }

    public long getMeasurementID(int i) {
        IonoListElement e = list.elementAt(i);
        return e.ionogram.presented ? e.ionogram.id : e.scaling.id;
    }

    public void updateScaling(int i, String file, long off, long len, String type, long measID, boolean nonDigisondePreface) {
        list.elementAt(i).scaling.set(file, off, len, type, measID, nonDigisondePreface);
    }

    // ----- scaling part
    public String getScalingFileType(int i) { return list.elementAt(i).scaling.fileType; }
    public void setScalingFileType(int i, String v) { list.elementAt(i).scaling.fileType = v; }
    public String getScalingFileName(int i) { return list.elementAt(i).scaling.fileName; }
    public void setScalingFileName(int i, String v) { list.elementAt(i).scaling.fileName = v; }
    public long getScalingOffset(int i) { return list.elementAt(i).scaling.offset; }
    public void setScalingOffset(int i, long v) { list.elementAt(i).scaling.offset = v; }
    public long getScalingLength(int i) { return list.elementAt(i).scaling.length; }
    public void setScalingLength(int i, long v) { list.elementAt(i).scaling.length = v; }
    public String getScalingTempFileName(int i) { return list.elementAt(i).tempFileName; }
    public void setScalingTempFileName(int i, String v) { list.elementAt(i).tempFileName = v; }
    public void setScalingFromDbFlag(int i, boolean v) { list.elementAt(i).scaling.fromDb = v; }
    public boolean isScalingFromDb(int i) { return list.elementAt(i).scaling.fromDb; }
    public boolean getScalingNonDigisondePreface(int i) { return list.elementAt(i).scaling.nonDigisondePreface; }

    // ----- ionogram part
    public String getIonogramFileName(int i) { return list.elementAt(i).ionogram.fileName; }
    public void setIonogramFileName(int i, String v) { list.elementAt(i).ionogram.fileName = v; }
    public String getIonogramFileType(int i) { return list.elementAt(i).ionogram.fileType; }
    public void setIonogramFileType(int i, String v) { list.elementAt(i).ionogram.fileType = v; }
    public long getIonogramOffset(int i) { return list.elementAt(i).ionogram.offset; }
    public void setIonogramOffset(int i, long v) { list.elementAt(i).ionogram.offset = v; }
    public long getIonogramLength(int i) { return list.elementAt(i).ionogram.length; }
    public void setIonogramLength(int i, long v) { list.elementAt(i).ionogram.length = v; }
    public void setIonogramFromDbFlag(int i, boolean v) { list.elementAt(i).ionogram.fromDb = v; }
    public boolean isIonogramFromDb(int i) { return list.elementAt(i).ionogram.fromDb; }
    public boolean getIonogramNonDigisondePreface(int i) { return list.elementAt(i).ionogram.nonDigisondePreface; }

    // ----- directogram part
    public String getDrgFileName(int i) { return list.elementAt(i).drg.fileName; }
    public void setDrgFileName(int i, String v) { list.elementAt(i).drg.fileName = v; }
    public long getDrgOffset(int i) { return list.elementAt(i).drg.offset; }
    public void setDrgOffset(int i, long v) { list.elementAt(i).drg.offset = v; }

    // ----- flags
    public void setEditedInfo(int i, boolean v) { list.elementAt(i).edited = v; }
    public boolean isEdited(int i) { return list.elementAt(i).edited; }
    public void removeEditedInfo(int i) {
        list.elementAt(i).edited = false;
        list.elementAt(i).tempFileName = null;
    }
    public void setIonogramInfo(int i, boolean v) { list.elementAt(i).ionogram.presented = v; }
    public void setScalingInfo(int i, boolean v) { list.elementAt(i).scaling.presented = v; }
    public boolean isIonogram(int i) { return list.elementAt(i).ionogram.presented; }
    /** a scaling is kept in a file or the database, or the record was edited */
    public boolean isAnyScaling(int i) { return isScaling(i) || isEdited(i); }
    public boolean isScaling(int i) { return list.elementAt(i).scaling.presented; }
}
