package CyvaVo;

import General.TimeScale;

import java.util.Vector;

/**
 * History of a station's system: the SystemSpecs of each period, by the period's start time.
 */
public class SystemSpecsHist {
    private Vector<TimeScale> starts = new Vector<TimeScale>();
    private Vector<SystemSpecs> specs = new Vector<SystemSpecs>();

    /** Adds a period; periods may be added in any order */
    public void add(TimeScale start, SystemSpecs s) {
        int i = starts.size();
        while (i > 0 && starts.elementAt(i - 1).getTimeInMillis() > start.getTimeInMillis()) i--;
        starts.insertElementAt(start, i);
        specs.insertElementAt(s, i);
    }

    public int size() {
        return specs.size();
    }

    /** Specs of the last period started at or before t, or of the first period if t is before all */
    public SystemSpecs getSystemSpecs(TimeScale t) {
        if (specs.size() == 0) return null;
        int k = 0;
        for (int i = 0; i < starts.size(); i++) {
            if (starts.elementAt(i).getTimeInMillis() <= t.getTimeInMillis()) k = i;
        }
        return specs.elementAt(k);
    }
}
