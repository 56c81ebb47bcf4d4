package General;

/**
 * Entry stored in a database for a measurement time.
 */
public interface PersistentEntry {
    /** @return time of the entry */
    TimeScale getTime();
    /** @param timeInMinutes time of the entry in minutes, as TimeScale.getTimeInMinutes() */
    void setTime(double timeInMinutes);
}
