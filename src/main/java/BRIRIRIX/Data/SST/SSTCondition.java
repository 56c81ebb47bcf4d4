/*
 * Turns one parsed SST condition keyword into concrete time windows within a requested interval,
 * for the commands of the SST that holds the condition. The static block fills per-keyword tables
 * that sit beside the keyword constants, and checkParams validates the parameters that follow the
 * keyword. For Day and Night, checkParams calls checkAltitude, which parses an optional "at"
 * clause and sets the shared altitude_km and useDefaultAltitude fields. getRanges later reads
 * keyCode, the offsets, the periodic settings and that altitude state to build ConditionTimeRange
 * arrays, so parameter checking has to run before ranges are requested.
 */
package BRIRIRIX.Data.SST;

import General.FC;
import General.GroundSolar;
import General.Quantities.U_km;
import General.Quantities.U_m;
import General.Quantities.U_min;
import General.Quantities.Units;
import General.Search;
import General.StrUtil;
import General.TimeScale;

import IxreDor.Const;
import IxreDor.Control.SSTBuildOptions;
import IxreDor.Data.AllSSTs;
import IxreDor.Data.SST.AbstractSSTCondition;
import IxreDor.Data.SST.ConditionTimeRange;
import IxreDor.IxreDor_ControlPar;

import java.util.Calendar;
import java.util.Vector;

/**
 * SSTCondition describes a single time range during which execution of all commands in the SST containing this condition is allowed.
 */
public class SSTCondition extends AbstractSSTCondition {

    /** to get some configuration information, e.g., station coordinates. */
    private static final IxreDor_ControlPar cp = Const.getCP();
    /**
     * Units and their names are parallel arrays, km at index 0 and m at index 1, so an index found
     * among the names picks the matching unit.
     */
    private static final Units<?>[] HEIGHT_UNITS = {U_km.get(), U_m.get()};
    private static final String[] HEIGHT_UNITS_NAMES = {HEIGHT_UNITS[0].getName(), HEIGHT_UNITS[1].getName()};

    /** start a cycle independent of time of day. */
    private static final int KEYWORD_DEFAULT = 0;

    /** start when the sun is up. */
    private static final int KEYWORD_DAY = 1;

    /** start when the sun is down. */
    private static final int KEYWORD_NIGHT = 2;

    /** manually set start time */
    private static final int KEYWORD_STARTUT = 3;

    /** set start and end time */
    private static final int KEYWORD_RANGEUT = 4;

    /** relative offset to the previous event */
    private static final int KEYWORD_OFFSET = 5;

    /** periodic activity: start only, no end time. */
    private static final int KEYWORD_START_PERIODIC = 6;

    /** periodic activity: start and range length. */
    private static final int KEYWORD_RANGE_PERIODIC = 7;

    static {
        // Row i holds the accepted names of keyword constant i, so a keyword's row index equals
        // its KEYWORD_* value and its keyCode.
        KEYWORD_NAMES = new String[][]{
                NAME_DEFAULT,
                {"Day"},
                {"Night"},
                {"StartUT"},
                {"RangeUT"},
                {"Offset"},
                {"StartPeriodic"},
                {"RangePeriodic"},
        };

        // One flag per keyword, in the same order as KEYWORD_NAMES; only StartUT, Offset and
        // StartPeriodic are set.
        SNAP_KEYWORDS = new boolean[]{
                false, // Default
                false, // Day,
                false, // Night,
                true, // StartUT
                false, // RangeUT
                true, //  Offset
                true, // StartPeriodic
                false // RangePeriodic
        };

        // Builds an upper-case copy with the same shape as KEYWORD_NAMES, once at class load, for
        // comparison against upper-cased rule text.
        KEYWORD_NAMES_UPPER_CASE = new String[KEYWORD_NAMES.length][];
        for (int i = 0; i < KEYWORD_NAMES.length; i++) {
            KEYWORD_NAMES_UPPER_CASE[i] = new String[KEYWORD_NAMES[i].length];
            for (int j = 0; j < KEYWORD_NAMES[i].length; j++) {
                KEYWORD_NAMES_UPPER_CASE[i][j] = KEYWORD_NAMES[i][j].toUpperCase();
            }
        }
    }


    /**
     * Altitude in kilometres for the solar calculation, set by checkAltitude, or replaced by the
     * build option's default inside getRanges when useDefaultAltitude is true.
     */
    private double altitude_km;
    private boolean useDefaultAltitude;
    /**
     * Caps the number of ranges each getRanges loop produces at 1.1 times AllSSTs.MAX_ITEMS,
     * truncated; for example 100 items gives 110 ranges.
     */
    private static final int MAX_NUMBER_OF_RANGES = (int)(1.1 * AllSSTs.MAX_ITEMS);


    /**
     * Dispatches on keyCode and returns every window of this condition that the interval yields;
     * relative conditions yield none, and each produced range carries an ident value.
     */
    @Override
    public ConditionTimeRange[] getRanges(TimeScale startTime, TimeScale endTime, SSTBuildOptions sstBuildOptions)
    {
        checkError("getIntervals");
        if (isRelative()) {
            return new ConditionTimeRange[] {};
        }
        ConditionTimeRange[] ranges = new ConditionTimeRange[]{};
        Vector<ConditionTimeRange> vRanges = new Vector<>();
        // Milliseconds from midnight of startTime's day to startTime; for example 06:30 gives
        // 23,400,000, which fits in an int because it stays below 86,400,000.
        TimeScale startTimeStartOfDay = startTime.startOfDay();
        int startTimeAsOffsetInMillisec = (int)(startTime.getTimeInMilliSeconds() - startTimeStartOfDay.getTimeInMilliSeconds());
        // The default altitude is applied here, at build time, only when no "at" clause supplied a
        // value.
        if (useDefaultAltitude) {
            altitude_km = sstBuildOptions.getDefaultAltitude_km();
        }
        // Solar model at the configured station's coordinates and altitude; only the Day and Night
        // case reads it.
        GroundSolar gs = new GroundSolar(cp.getStation().getLatitude(), cp.getStation().getLongitude(), altitude_km, startTime);
        switch (keyCode) {
            // Default places no restriction, so the whole requested interval is one range.
            case KEYWORD_DEFAULT: {
                ConditionTimeRange range = new ConditionTimeRange(startTime, endTime);
                range.ident = keyCode;
                return new ConditionTimeRange[]{range};
            }
            case KEYWORD_DAY:
            case KEYWORD_NIGHT: {
                // Each entry is a begin/end pair of daylight, or of night when the flag is true,
                // with at most MAX_NUMBER_OF_RANGES entries; a null first element marks an entry
                // with no bounded pair.
                TimeScale[][] coverage = gs.getCoverage(startTime, endTime, keyCode == KEYWORD_NIGHT, MAX_NUMBER_OF_RANGES);
                int snapIndex = 0;
                int ident = keyCode;
                // A start-type condition anchors on one boundary, begin when the extension is
                // "Start" and otherwise end; the ident mapping gives Day's start and Night's end
                // 1001, and Day's end and Night's start 1002.
                if (type == COND_TYPE_START) {
                    if (keyWordExt.equals("Start")) {
                        snapIndex = 0;
                        if (keyCode == KEYWORD_DAY) {
                            ident = 1001;
                        } else {
                            ident = 1002;
                        }
                    } else {
                        snapIndex = 1;
                        if (keyCode == KEYWORD_DAY) {
                            ident = 1002;
                        } else {
                            ident = 1001;
                        }
                    }
                }
                for (int i = 0; i < coverage.length; i++) {
                    ConditionTimeRange range = null;
                    if (type == COND_TYPE_START) {
                        // Start-type conditions need a boundary instant, so entries without one
                        // are skipped.
                        if (coverage[i][0] == null) {
                            continue;
                        }
                        // With an open end, only the anchor plus startOffset is kept; otherwise
                        // the window runs from anchor plus startOffset to anchor plus endOffset_ms
                        // and is dropped when startOffset exceeds endOffset_ms.
                        if (endUnrestricted) {
                            range = new ConditionTimeRange(coverage[i][snapIndex], startOffset);
                        } else if (startOffset <= endOffset_ms) {
                            range = new ConditionTimeRange(coverage[i][snapIndex], startOffset, endOffset_ms);
                        }
                    } else {
                        // A null pair in the window case means the whole interval is one day or
                        // night, so one range covers all of it and the loop stops.
                        if (coverage[i][0] == null) {
                            range = new ConditionTimeRange(startTime, endTime, 0, 0);
                            range.ident = ident;
                            vRanges.add(range);
                            break; // all time range is Day or Night
                        }
                        // The pair is kept only if the shifted start is not after the shifted end;
                        // for example 06:00 to 18:00 with offsets of +30 min and -60 min gives
                        // 06:30 to 17:00.
                        if (coverage[i][0].getTimeInMilliSeconds() + startOffset <= coverage[i][1].getTimeInMilliSeconds() + endOffset_ms) {
                            range = new ConditionTimeRange(coverage[i][0], coverage[i][1], startOffset, endOffset_ms);
                        }
                    }
                    if (range != null) {
                        range.ident = ident;
                        vRanges.add(range);
                    }
                }
                ranges = new ConditionTimeRange[vRanges.size()];
                vRanges.copyInto(ranges);
                return ranges;
            }
            case KEYWORD_STARTUT:
            case KEYWORD_RANGEUT: {
                // StartUT repeats daily at startOffset milliseconds after midnight, and the first
                // occurrence is the latest one not after startTime; for example, with startTime at
                // 10:00 and the offset at 12:00, the first is 12:00 on the previous day.
                if (endUnrestricted) {
                    TimeScale time = new TimeScale(startTimeStartOfDay.getTimeInMinutes());
                    if (startOffset <= startTimeAsOffsetInMillisec) {
                        time.addMillis(startOffset);
                    } else {
                        time.addMillis(startOffset - 86400000L); // start from the previous day
                    }
                    // Each day gives one range built with a single time and 0, until that time
                    // passes endTime or the cap is reached; a time equal to endTime is still
                    // included.
                    do {
                        ConditionTimeRange range = new ConditionTimeRange(new TimeScale(time.getTimeInMinutes()), 0);
                        range.ident = keyCode;
                        vRanges.add(range);
                        if (vRanges.size() >= MAX_NUMBER_OF_RANGES) {
                            break;
                        }
                        time.add(Calendar.DAY_OF_MONTH, 1);
                    } while (!endTime.before(time));
                } else {
                    // The window form finds its first start the same way as the open-ended form,
                    // at or before startTime.
                    TimeScale st = new TimeScale(startTimeStartOfDay.getTimeInMinutes());
                    if (startOffset <= startTimeAsOffsetInMillisec) {
                        st.addMillis(startOffset);
                    } else {
                        st.addMillis(startOffset - 86400000L); // start from the previous day
                    }
                    // The end lies endOffset_ms minus startOffset after the start on the same day,
                    // or wraps past midnight; for example, a start at 22:00 and an end at 02:00
                    // give 86,400,000 - 79,200,000 + 7,200,000 = 14,400,000 ms, which is 4 h.
                    TimeScale et = new TimeScale(st.getTimeInMinutes());
                    if (endOffset_ms >= startOffset) {
                        et.addMillis(endOffset_ms - startOffset);
                    } else {
                        et.addMillis(86400000L - startOffset + endOffset_ms);
                    }
                    do {
                        ConditionTimeRange range = new ConditionTimeRange(new TimeScale(st.getTimeInMinutes()), new TimeScale(et.getTimeInMinutes()));
                        range.ident = keyCode;
                        // Here the cap is checked before adding, so at most MAX_NUMBER_OF_RANGES
                        // windows are kept, as in the other loops.
                        if (vRanges.size() >= MAX_NUMBER_OF_RANGES) {
                            break;
                        }
                        vRanges.add(range);
                        // Start and end advance together by one calendar day, so each window keeps
                        // its length.
                        st.add(Calendar.DAY_OF_MONTH, 1);
                        et.add(Calendar.DAY_OF_MONTH, 1);
                    } while (!endTime.before(st));
                }
                ranges = new ConditionTimeRange[vRanges.size()];
                vRanges.copyInto(ranges);
                return ranges;
            }
            case KEYWORD_START_PERIODIC:
            case KEYWORD_RANGE_PERIODIC: {
                if (endUnrestricted) {
                    TimeScale time;
                    // Without a periodic start time, the first occurrence comes from TimeScale's
                    // no-argument constructor; otherwise getFirstTime aligns it to the period, and
                    // an empty result means no period starts before endTime.
                    if (periodicStartTime == null) {
                        time = new TimeScale();
                    } else {
                        time = getFirstTime(startTime, endTime, periodicStartTime, periodLength_ms);
                        if (time == null) {
                            return new ConditionTimeRange[]{};
                        }
                    }
                    do {
                        ConditionTimeRange range = new ConditionTimeRange(new TimeScale(time.getTimeInMinutes()), 0);
                        range.ident = keyCode;
                        vRanges.add(range);
                        if (vRanges.size() >= MAX_NUMBER_OF_RANGES) {
                            break;
                        }
                        // Periodic occurrences step by periodLength_ms, not by calendar day.
                        time.addMillis(periodLength_ms);
                    } while (!endTime.before(time));
                } else {
                    TimeScale st;
                    if (periodicStartTime == null) {
                        st = new TimeScale();
                    } else {
                        st = getFirstTime(startTime, endTime, periodicStartTime, periodLength_ms);
                        if (st == null) {
                            return new ConditionTimeRange[]{};
                        }
                    }
                    // Each periodic window lasts rangeLength_ms from its start, and both ends then
                    // advance by one period.
                    TimeScale et = new TimeScale(st.getTimeInMinutes());
                    et.addMillis(rangeLength_ms);
                    do {
                        ConditionTimeRange range = new ConditionTimeRange(new TimeScale(st.getTimeInMinutes()), new TimeScale(et.getTimeInMinutes()));
                        range.ident = keyCode;
                        vRanges.add(range);
                        if (vRanges.size() >= MAX_NUMBER_OF_RANGES) {
                            break;
                        }
                        st.addMillis(periodLength_ms);
                        et.addMillis(periodLength_ms);
                    } while (!endTime.before(st));
                }
                ranges = new ConditionTimeRange[vRanges.size()];
                vRanges.copyInto(ranges);
                return ranges;
            }
        }
        // Reached only by a key code that no case above handles.
        throw new RuntimeException("SSTCondition.getRanges(): internal error: illegal key code, " + keyCode);
    }


    /**
     * Returns null if periodicStart is not before endTime, periodicStart itself if it is not
     * before startTime, and otherwise the latest period start not after startTime.
     */
    private TimeScale getFirstTime(TimeScale startTime, TimeScale endTime, TimeScale periodicStart, long periodLength_ms)
    {
        if (!periodicStart.before(endTime)) {
            return null;
        }
        if (!periodicStart.before(startTime)) {
            return new TimeScale(periodicStart.getTimeInMinutes());
        }
        long periodicStart_ms = periodicStart.getTimeInMillis();
        long startTime_ms = startTime.getTimeInMillis();
        // latest period start not after startTime
        periodicStart_ms = periodicStart_ms + periodLength_ms * ((startTime_ms - periodicStart_ms) / periodLength_ms);
        return new TimeScale(periodicStart_ms);
    }


    /**
     * Checks the text after the keyword according to keyCode and returns an error message, or null
     * when it is valid.
     */
    @Override
    protected String checkParams() {
        String errMsg = null;
        switch (keyCode) {
            case KEYWORD_DEFAULT: {
                errMsg = checkDefault();
                break;
            }
            case KEYWORD_DAY:
            case KEYWORD_NIGHT: {
                // Day and Night parse the altitude clause first, then read the remaining text as
                // offsets in minutes.
                String[] checkResult = checkAltitude(U_km.get());
                errMsg = checkResult[0];
                if (errMsg == null) {
                    errMsg = checkOffsets(checkResult[1], U_min.get());
                }
                break;
            }
            case KEYWORD_STARTUT: {
                errMsg = checkTime();
                break;
            }
            case KEYWORD_RANGEUT: {
                errMsg = checkRangeUT();
                break;
            }
            case KEYWORD_OFFSET: {
                // Offset marks the condition as relative, and its offsets are parsed only when
                // text follows the keyword.
                relative = true;
                if (strRuleUpperCase.length() > keyFullLength) {
                    errMsg = checkOffsets(strRuleUpperCase.substring(keyFullLength).trim(), U_min.get());
                }
                break;
            }
            case KEYWORD_START_PERIODIC:
            case KEYWORD_RANGE_PERIODIC: {
                errMsg = checkPeriodic(U_min.get());
                break;
            }

        }
        return errMsg;
    }


    /**
     * Each of these predicates matches exactly one keyword constant for the base class.
     */
    @Override
    protected boolean isDefaultKeyCode(int keyCode)
    {
	    if (keyCode == KEYWORD_DEFAULT) {
		    return true;
	    }
	    return false;
    }


	@Override
	protected boolean isStartUTKeyCode(int keyCode)
	{
		if (keyCode == KEYWORD_STARTUT) {
			return true;
		}
		return false;
	}


	@Override
	protected boolean isRangeUTKeyCode(int keyCode)
	{
		if (keyCode == KEYWORD_RANGEUT) {
			return true;
		}
		return false;
	}


	@Override
	protected boolean isRelativeKeyCode(int keyCode)
	{
		if (keyCode == KEYWORD_OFFSET) {
			return true;
		}
		return false;
	}


	/**
     * Checks the part of the SSTCondition command starting with "At" for correct format.
     * @return {<error message or null>, <the rest of the string>}
     */
    private String[] checkAltitude(Units<?> units)
    {
        String errMsg = null, restOfString = "";
	    // Stays true unless a valid non-negative number is parsed below.
	    useDefaultAltitude = true;
        // Used as a block with early exits: each error, or text that does not start with "AT ",
        // leaves with restOfString handed back for offset parsing.
        while (strRuleUpperCase.length() > keyFullLength) {
            // Reads the original-case rule text, so unit names keep their case for the
            // case-sensitive startsWith checks below.
            restOfString = getRuleAsStr().substring(keyFullLength).trim();
            if (restOfString.equalsIgnoreCase("at")) {
                errMsg = "no altitude given after clause: at";
                break;
            }
            if (!restOfString.toUpperCase().startsWith("AT ")) {
                break;
            }
            restOfString = restOfString.substring(3).trim();
            // The returned position is taken as the end of the numeric prefix: negative means the
            // whole rest is the altitude, and 0 means no digits came first.
            int pos = StrUtil.sniffOthers(restOfString, "0123456789.", 0);
            String strAltitude;
            if (pos < 0) {
                strAltitude = restOfString;
                restOfString = "";
            } else {
                if (pos == 0) {
                    errMsg = "illegal format of altitude: at " + restOfString;
                    break;
                }
                strAltitude = restOfString.substring(0, pos);
                restOfString = restOfString.substring(pos);
                // After the number comes a space, a unit name directly attached, or '('; anything
                // else is an error.
                if (restOfString.charAt(0) == ' ') {
                    restOfString = restOfString.trim();
                } else if (Character.isLetter(restOfString.charAt(0))) {
                    int ind = -1;
                    // The unit must match a height unit name exactly and be followed by the end, a
                    // space or '('; for example, "2.5km (x)" gives the altitude "2.5km" and the
                    // rest "(x)".
                    for (int i = 0; i < HEIGHT_UNITS_NAMES.length; i++) {
                        if (restOfString.startsWith(HEIGHT_UNITS_NAMES[i])) {
                            ind = i;
                            break;
                        }
                    }
                    if (ind == -1) {
                        errMsg = "illegal format of altitude: at " + restOfString;
                        break;
                    }
                    strAltitude += restOfString.substring(0, HEIGHT_UNITS_NAMES[ind].length());
                    restOfString = restOfString.substring(HEIGHT_UNITS_NAMES[ind].length());
                    if (restOfString.length() > 0 && " (".indexOf(restOfString.charAt(0)) < 0) {
                        errMsg = "illegal format of altitude: at " + strAltitude + restOfString;
                        break;
                    }
                    restOfString = restOfString.trim();
                } else if (restOfString.charAt(0)!= '(') {
                    errMsg = "illegal altitude format: at " + restOfString;
                    break;
                }
            }
            if (strAltitude.length() <= 0) {
                continue;
            }
            // The result is read as the start and length of a letter group; the letters must match
            // a unit name ignoring case and must end the string, and that unit replaces the units
            // argument.
            int[] groupInfo = getGroupOfLetters(strAltitude, 0);
            String numericPart = strAltitude;
            if (groupInfo != null) {
                numericPart = strAltitude.substring(0, groupInfo[0]);
                int index = Search.scanStrIgnoreCase(HEIGHT_UNITS_NAMES, strAltitude.substring(groupInfo[0], groupInfo[0] + groupInfo[1]));
                if (index < 0 || groupInfo[0] + groupInfo[1] < strAltitude.length()) {
                    errMsg = "illegal altitude: " + strAltitude;
                    break;
                }
                units = HEIGHT_UNITS[index];
            }
            if (!StrUtil.isFloating(numericPart)) {
                errMsg = "illegal altitude: " + strAltitude;
            } else {
	            useDefaultAltitude = false;
                // Values in another unit are converted to kilometres, so 500 m is stored as 0.5,
                // and the normalized rule records the number with the unit's name.
                altitude_km = FC.StringToDouble(numericPart);
                if (altitude_km < 0) {
                    errMsg = "negative altitude: " + strAltitude;
                } else {
                    if (!units.equals(U_km.get())) {
                        altitude_km = units.qy(altitude_km).get(U_km.get());
                    }
                    normalizedRule = normalizedRule + " at " + numericPart + units.getName();
                }
            }
            break;
        }
        // The first element is the error or null; the second is the text left after the altitude
        // clause.
        return new String[]{errMsg, restOfString};
    }

}
