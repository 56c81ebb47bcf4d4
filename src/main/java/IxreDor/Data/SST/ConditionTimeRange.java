/*
 * A time window for a scheduling condition, kept as raw start and end UT plus millisecond offsets.
 * The adjusted start and end are precomputed by rebuilding each base time from its value in
 * minutes and adding its offset. Callers set the public fields scheduleNumber, ident, priority and
 * index; before and equiv use ident and priority. Ordering depends on a control-parameter flag
 * read at every comparison. With smart compare, the raw start decides, and ties are broken by
 * priority between different idents or by adjusted start within one ident. Otherwise only the
 * adjusted start counts.
 */
package IxreDor.Data.SST;

import General.Ordered;
import General.TimeScale;

import IxreDor.Const;
import IxreDor.IxreDor_ControlPar;

public class ConditionTimeRange implements Ordered {

    /**
     * Control parameters fetched once from Const; the smart-compare flag itself is queried on each
     * comparison.
     */
    private static final IxreDor_ControlPar cp = Const.getCP();

    private TimeScale startUT, endUT;
    private long startOffset_ms, endOffset_ms;

    public TimeScale adjustedStartUT;
    public TimeScale adjustedEndUT;

    public int scheduleNumber;
    public int ident;
    public int priority;
    public int index;

    public ConditionTimeRange( TimeScale startUT, TimeScale endUT ) {
        this(startUT, endUT, 0, 0);
    }

    public ConditionTimeRange( TimeScale startUT, TimeScale endUT, long startOffset_ms, long endOffset_ms) {
        if (startUT == null) throw new IllegalArgumentException("startUT is null");
        if (endUT == null) throw new IllegalArgumentException("ewndUT is null");
        // Both the raw times and the offset-adjusted times must be in order. For example, start
        // and end both at 10:00 with startOffset 60000 and endOffset 0 pass here but fail the next
        // test, since 10:00 is earlier than 10:01.
        if (endUT.before( startUT)) throw new IllegalArgumentException("endUT is before startUT");
        if (endUT.getTimeInMilliSeconds() + endOffset_ms < startUT.getTimeInMilliSeconds() + startOffset_ms) throw new IllegalArgumentException("endUT + endOffset < startUT + startOffset");
        this.startUT = startUT;
        this.endUT = endUT;
        this.startOffset_ms = startOffset_ms;
        this.endOffset_ms = endOffset_ms;

        adjustedStartUT = new TimeScale(startUT.getTimeInMinutes());
        adjustedStartUT.addMillis(startOffset_ms);
        adjustedEndUT = new TimeScale(endUT.getTimeInMinutes());
        adjustedEndUT.addMillis(endOffset_ms);
    }
    /**
     * The end UT is a copy of the start, so the offsets alone set the window; offsets 0 and 300000
     * give an adjusted window covering the five minutes after startUT.
     */
    public ConditionTimeRange( TimeScale startUT, long startOffset_ms, long endOffset_ms) {
        if (startUT == null) throw new IllegalArgumentException("startUT is null");
        if (endOffset_ms < startOffset_ms) throw new IllegalArgumentException("endOffset < startOffset");
        this.startUT = startUT;
        this.endUT = new TimeScale(startUT.getTimeInMinutes());
        this.startOffset_ms = startOffset_ms;
        this.endOffset_ms = endOffset_ms;
        adjustedStartUT = new TimeScale(startUT.getTimeInMinutes());
        adjustedStartUT.addMillis(startOffset_ms);
        adjustedEndUT = new TimeScale(endUT.getTimeInMinutes());
        adjustedEndUT.addMillis(endOffset_ms);
    }

    /**
     * Open-ended range: endUT and adjustedEndUT stay null, and endOffset_ms is set to
     * Integer.MAX_VALUE.
     */
    public ConditionTimeRange( TimeScale startUT, long startOffset_ms) {
        if (startUT == null) throw new IllegalArgumentException("startUT is null");
        this.startUT = startUT;
        this.endUT = null;
        this.startOffset_ms = startOffset_ms;
        this.endOffset_ms = Integer.MAX_VALUE;

        adjustedStartUT = new TimeScale(startUT.getTimeInMinutes());
        adjustedStartUT.addMillis(startOffset_ms);
    }

    public boolean before(Object obj) {
        if (obj instanceof ConditionTimeRange) {
            ConditionTimeRange ref = (ConditionTimeRange) obj;
            // Under smart compare, with equal raw starts and different idents, a lower priority
            // value sorts first. Idents 1 and 2 with priorities 3 and 5 put the first range before
            // the second, whatever their adjusted starts.
            if (cp.getSmartCompareOfStartTimesEnabled()) {
                if (startUT.before(ref.startUT)) return true;
                if (startUT.equals(ref.startUT)) {
                    if (ident != ref.ident)
                        if (priority < ref.priority) return true;
                        else return false;
                    else
                        return adjustedStartUT.before(ref.adjustedStartUT);
                }
                return false;
            } else {
                return adjustedStartUT.before(ref.adjustedStartUT);
            }
        }
        // A null or a non-range object is never before this one.
        return false;
    }

    public boolean equiv(Object obj) {
        if (obj instanceof ConditionTimeRange) {
            ConditionTimeRange ref = (ConditionTimeRange)obj;
            if (cp.getSmartCompareOfStartTimesEnabled()) {
                // Must agree with before(): under smart compare, equal means same start and, for
                // different idents, same priority or, within the same ident, same adjusted start.
                return startUT.equals(ref.startUT) && (ident != ref.ident ? priority == ref.priority : adjustedStartUT.equals(ref.adjustedStartUT));
            } else {
                // Without smart compare, equality uses only the adjusted start, matching before's
                // else branch.
                return adjustedStartUT.equals(ref.adjustedStartUT);
            }
        }
        return false;
    }
}
