package General;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Accepts names that fit one of the date masks (see MaskBuilder.dateByMask) as a whole and
 * whose date, read as UT, is not before the given time.
 */
public class DateMaskStringFilter {
    private String[] masks;
    private TimeScale since;

    /** @param since [can be null: any date] */
    public DateMaskStringFilter(String[] masks, TimeScale since) {
        this.masks = masks;
        this.since = since;
    }

    public boolean accept(String name) {
        for(int i=0;i<masks.length;i++) {
            SimpleDateFormat f = new SimpleDateFormat(masks[i]);
            f.setTimeZone(TimeScale.UT);
            f.setLenient(false);
            ParsePosition pos = new ParsePosition(0);
            Date date = f.parse(name, pos);
            if(date != null && pos.getIndex() == name.length())
                return since == null || date.getTime() >= since.getTimeInMilliSeconds();
        }
        return false;
    }
}
