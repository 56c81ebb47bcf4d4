/*
 * Parses and normalizes a textual schedule-condition rule made of a keyword, an optional
 * .START/.END extension and parameters. The parameters can be a UT clock time, a UT range, signed
 * offsets such as "-1h 30m", or periodic settings. setRule stores the trimmed text and clears all
 * parsed state; check or checkRule then maps the leading keyword to a row of the keyword tables,
 * picks the condition type and runs the abstract checkParams. The protected helpers checkTime,
 * checkRangeUT, checkOffsets, checkPeriodic and checkDefault parse the parameter text and append
 * to normalizedRule, relying on keyWord, keyCode, keyFullLength and type already set by checkRule.
 * Parsed values live in shared fields that the getters read, so a check must follow every rule
 * change; on success the stored rule is replaced by its normalized spelling.
 */
package IxreDor.Data.SST;

import General.C;
import General.FC;
import General.IllegalDataFieldException;
import General.Quantities.U_min;
import General.Quantities.U_ms;
import General.Quantities.Units;
import General.Search;
import General.StrUtil;
import General.TimeScale;

import IxreDor.Control.SSTBuildOptions;
import IxreDor.Data.AllPrograms;
import IxreDor.Data.Schedule.Schedule;
import IxreDor.Data.StringField;

public abstract class AbstractSSTCondition extends StringField {

  /**
   * Accepted spellings of the default rule, compared case-insensitively by isDefaultCondition; the
   * first entry is what the no-argument constructor installs.
   */
  public static final String[] NAME_DEFAULT = {"Default"};

  /**
   * Type codes that index the NAMES array below, so the two must stay aligned. Within this class
   * only DEFAULT and START are ever assigned to type, by setConditionType.
   */
  public static final int COND_TYPE_DEFAULT = 0;
  public static final int COND_TYPE_START = 1;
  public static final int COND_TYPE_RANGE = 2;
  public static final int COND_TYPE_CAMPAIGN = 3;

  public static final String[] NAMES = {
    "Default",
    "Start",
    "Range",
    "Campaign"
  };


  /**
   * Extension words recognised after a dot in the upper-cased rule, as in "KEY.START".
   * setConditionType maps them to "Start" and "End", which have the same lengths, so keyFullLength
   * still points past the typed extension.
   */
  protected static final String EXT_START = "START";
  protected static final String EXT_END = "END";

  protected static final int COND_RANGE = 0;
  protected static final int COND_SNAP = 1;

  /**
   * One row per keyword code: the row index is the key code, and entry 0 of a row is the canonical
   * spelling that starts the normalized rule. It is not assigned in this class; getKeyCode and
   * setConditionType index it and the two arrays below directly, so all three must be filled with
   * matching rows before any rule is checked.
   */
  protected static String[][] KEYWORD_NAMES;
  /**
   * Snap keywords refuse a .START/.END extension and, when not relative, give type START instead
   * of DEFAULT.
   */
  protected static boolean[] SNAP_KEYWORDS; // every element corresponds to a member of KEYWORD_NAMES


  /**
   * Upper-cased mirror of KEYWORD_NAMES that getKeyCode searches with the upper-cased keyword; its
   * rows must line up with KEYWORD_NAMES.
   */
  protected static String[][] KEYWORD_NAMES_UPPER_CASE;


  /**
   * Slots of the array built by decodeOffset. Suffix index k of ITEM_SUFFIXES is stored at slot
   * k+1, and the fractional-minutes case (minutes at slot 3, milliseconds at slot 5) depends on
   * this layout.
   */
  private static final int ITEM_IND_SIGN = 0;
  private static final int ITEM_IND_DAY = 1;
  private static final int ITEM_IND_HOUR = 2;
  private static final int ITEM_IND_MIN = 3;
  private static final int ITEM_IND_SEC = 4;
  private static final int ITEM_IND_MS = 5;
  private static final int ITEM_IND_ITER = 6; // number of iterations (only for relative conditions)

  private static final int NUMBER_OF_DECODED_ITEMS = 7;

  /**
   * Suffixes in the only order they may appear in an offset. decodeOffset rejects a suffix whose
   * index is not greater than the previous one, so "2h 30m" is valid, but "30m 2h" and "1h 1h" are
   * not.
   */
  private static final String[] ITEM_SUFFIXES = {"d", "h", "m", "s", "ms", "i"};
  /**
   * Parallel to ITEM_SUFFIXES: only the iteration suffix "i" is flagged, and decodeOffset accepts
   * it only when relative is set.
   */
  private static final boolean[] ITEM_ILLEGAL_FOR_NON_RELATIVE = new boolean[] {
    false,
    false,
    false,
    false,
    false,
    true // iterations
  };



  /**
   * Chosen by setConditionType. DEFAULT makes checkOffsets parse a "(start[, end])" range with a
   * closed end; any other value parses a snap offset with an open end.
   */
  protected int type = COND_TYPE_DEFAULT;

  /**
   * Milliseconds, or an iteration count when startOffsetIsGivenInIterations is set. For UT
   * keywords it first holds the clock time, and the parsed offsets are added on top.
   */
  protected long startOffset = 0L;
  private boolean startOffsetIsGivenInIterations = false;


  /**
   * Long.MAX_VALUE together with endUnrestricted marks an open end.
   */
  protected long endOffset_ms = 0L;   // end offset for range conditions

  /**
   * Milliseconds or an iteration count; checkRangeOffsets is the only place that sets it, and only
   * for relative keywords.
   */
  private long length = 0L;  // length for range conditions; not used for start conditions
  private boolean lengthIsGivenInIterations = false;


  /**
   * True when the condition has a start but no end; isStartCondition reports exactly this flag.
   */
  protected boolean endUnrestricted = false;

  /**
   * Only cleared in this class. decodeOffset, getOffset_ms and the offset checks read it to allow
   * the "i" suffix and to forbid negative values.
   */
  protected boolean relative = false;


  /**
   * Filled by checkPeriodic. Both lengths must be positive, and periodicStartTime stays null when
   * the second parameter is empty or NOW.
   */
  protected long periodLength_ms;
  protected TimeScale periodicStartTime;
  protected long rangeLength_ms;


  /**
   * Indices such as keyFullLength are computed on the stored rule and reused on this copy; this
   * works because both come from the same trimmed string.
   */
  protected String strRuleUpperCase; // upper-case copy of the rule string

  /**
   * checked is set only by check(), not by checkRule, and errMessage caches that result for
   * checkError.
   */
  protected boolean checked = false;
  protected String errMessage = null;

  /**
   * Parse state of the last checkRule. keyCode -1 means no keyword was resolved or the last check
   * failed. keyWord is the upper-cased leading letters and digits, keyWordExt is "Start", "End" or
   * empty, and keyFullLength counts the rule characters before the parameters. normalizedRule is
   * the canonical text being built.
   */
  protected transient int keyCode = -1;
  protected transient String keyWord;
  protected transient String keyWordExt;
  protected transient int keyFullLength;
  protected transient String normalizedRule;


  /**
   * Installs the default rule without checking it; the first call to isRelative, isStartCondition
   * or checkError runs the check lazily.
   */
  public AbstractSSTCondition() {
    super(FD_SSTCondition.desc);
    setRule(NAME_DEFAULT[0]);
  }

  /**
   * Runs checkRule directly, so an invalid rule never yields an object. checked stays false, but
   * keyCode is already resolved, which keeps isRelative and isStartCondition from checking again.
   */
  public AbstractSSTCondition(String strRule) throws IllegalDataFieldException {
    super(FD_SSTCondition.desc);

    setRule(strRule);

    String errMsg = checkRule();
    if (errMsg != null)
      throw new IllegalDataFieldException("AbstractSSTStartCondition.constructor(): " + C.EOL + errMsg);
  }

  public String getRuleAsStr() {
    return (String)get();
  }

  /**
   * Each new rule clears all parsed values through init, so the getters mean nothing until the
   * next check.
   */
  public void setRule(String strRule) {
    setRuleInt(strRule);

    init();
  }

  /**
   * Trims, stores through StringField.put and refreshes the upper-case copy without touching
   * parsed state. checkRule uses this to swap in the normalized rule after parsing.
   */
  protected void setRuleInt(String strRule) {
    strRule = strRule.trim();
    super.put(strRule);

    strRuleUpperCase = strRule.toUpperCase();
  }

  /**
   * Accepts a rule string or another condition, whose current (possibly normalized) rule text is
   * copied; anything else throws IllegalArgumentException. If this object had already been
   * checked, the new rule is checked at once, so the checked status carries over.
   */
  public void put(Object obj) {
    boolean prevChecked = checked;

    if (obj instanceof String)
      setRule((String)obj);
    else if (obj instanceof AbstractSSTCondition)
      setRule(((AbstractSSTCondition)obj).getRuleAsStr());
    else
      throw new IllegalArgumentException("AbstractSSTCondition.put(): parameter *obj* should be either String or AbstractSSTCondition");

    if (prevChecked)
      check();
  }

  public boolean isDefaultCondition() {
    for (int i=0; i<NAME_DEFAULT.length; i++)
      if (strRuleUpperCase.equalsIgnoreCase(NAME_DEFAULT[i]))
        return true;

    return false;
  }

  public boolean isRelative() {
    // The guard skips the check when check() has already run, or when checkRule has resolved a
    // keyword, as the string constructor does.
    if (!checked && keyCode < 0) check(); // the kind is known only after a check
    return relative;
  }

  public boolean isStartCondition() {
    if (!checked && keyCode < 0) check();
    return endUnrestricted;
  }

  /**
   * A rule counts as a range when it is neither a default spelling nor open-ended, that is, when
   * parsing left it with a closed end.
   */
  public boolean isRangeCondition() {
    return (isDefaultCondition() || isStartCondition()) ? false : true;
  }


  /**
   * Milliseconds are returned as stored. When the start was given as an iteration count such as
   * "3i", it is multiplied by the schedule duration in ms, so 3 iterations of a 1,200,000 ms
   * schedule give 3,600,000. Without a schedule the result is 0.
   */
  public long getStartOffset_ms(Schedule schedule, AllPrograms allPrograms) {
    if (!relative || !startOffsetIsGivenInIterations)
      return startOffset;

    if (schedule != null)
      return startOffset * (long)schedule.getDuration(allPrograms, U_ms.get());
    else
      return 0L;
  }

  public long getEndOffset_ms() {
    return endOffset_ms;
  }

  /**
   * Same conversion as getStartOffset_ms, applied to the second offset of a relative range;
   * lengths given in time units are already milliseconds.
   */
  public long getLength_ms(Schedule schedule, AllPrograms allPrograms) {
    if (!relative || !lengthIsGivenInIterations)
      return length;

    if (schedule == null)
      return 0L;

    return length * (long)schedule.getDuration(allPrograms, U_ms.get());
  }

  public abstract ConditionTimeRange[] getRanges(TimeScale tsFrom, TimeScale tsTo, SSTBuildOptions buildOpts);


  protected abstract String checkParams();

  protected abstract boolean isDefaultKeyCode(int keyCode);
  protected abstract boolean isStartUTKeyCode(int keyCode);
  protected abstract boolean isRangeUTKeyCode(int keyCode);

  protected abstract boolean isRelativeKeyCode(int keyCode);


  /**
   * The StringField check runs first, and rule parsing happens only if it passes. checked is set
   * even on failure, so checkError reports the cached message instead of retrying.
   */
  public String check() {
    String errMsg = super.check();
    if (errMsg == null)
      errMsg = checkRule();

    checked = true;
    return errMessage = errMsg;
  }

  /**
   * Order matters: keyCode must be stored before setConditionType and checkParams, which read it
   * through the key-code hooks and isRelative. normalizedRule starts as the canonical keyword and
   * each step appends to it. On failure keyCode returns to -1 and the typed rule is kept; on
   * success the stored rule becomes the normalized text.
   */
  public String checkRule() {
    int keyCode = getKeyCode();

    if (keyCode < 0)
      return "Syntax error in Rule Condition: " + getRuleAsStr() + " is unknown keyword";

    this.keyCode = keyCode;

    normalizedRule = KEYWORD_NAMES[keyCode][0]; // normalized rule is started with the key word

    String errMsg = setConditionType();

    if (errMsg == null)
      errMsg = checkParams();

    if (errMsg != null)
      this.keyCode = -1;

    if (errMsg == null)
      setRuleInt(normalizedRule);

    return errMsg;
  }

  /**
   * Each row of KEYWORD_NAMES_UPPER_CASE lists accepted spellings, and finding the keyword
   * anywhere in row i yields i. If no row matches, a negative value remains (-1 when there are no
   * rows).
   */
  private int getKeyCode() { // returns -1 in case of error
    keyWord = getKeyword(); // upper-cased keyword from the rule string
    int code = -1;

    for (int i=0; i<KEYWORD_NAMES_UPPER_CASE.length; i++) {
      code = Search.scanStr(KEYWORD_NAMES_UPPER_CASE[i], keyWord);
      if (code >= 0) { // keyword is found
        code = i;
        break;
      }
    }

    return code;
  }

  /**
   * The keyword is the leading run of letters and digits, upper-cased, so "range(10:00,12:00)"
   * gives "RANGE". A rule that starts with any other character, or is empty, gives "".
   */
  private String getKeyword() {
    String rule = getRuleAsStr();
    for (int i=0; i<rule.length(); i++)
      if (!Character.isLetterOrDigit(rule.charAt(i)))
        if (i > 0)
          return rule.substring(0, i).toUpperCase();
        else
          return "";

    return rule.toUpperCase();
  }

  /**
   * Without a dot right after the keyword there is no extension. Non-relative keywords are then
   * START if listed in SNAP_KEYWORDS, else DEFAULT. Relative keywords are DEFAULT only when
   * followed by parentheses holding at least two comma-separated items, such as "(10m, 5m)", and
   * START for "(10m)" or when parentheses are missing. A dot introduces .START or .END, which snap
   * and default keywords refuse.
   */
  private String setConditionType() { // returns null if OK, error message otherwise
    String rule = getRuleAsStr().toUpperCase();

    if (rule.length() == keyWord.length() || rule.charAt(keyWord.length()) != '.') {
      keyWordExt = "";
      keyFullLength = keyWord.length();
      if (!isRelativeKeyCode(keyCode))
        if (SNAP_KEYWORDS[keyCode])
          type = COND_TYPE_START;
        else
          type = COND_TYPE_DEFAULT;
      else {
        // Only the outer parentheses and the item count are examined here; the values themselves
        // are parsed later by the parameter checks.
        String params = getRuleAsStr().substring(keyWord.length()).trim();
        if (params.length() == 0 || params.charAt(0) != '(' || params.charAt(params.length()-1) != ')')
          type = COND_TYPE_START;
        else {
          params = params.substring(1, params.length()-1).trim();
          String strMultOffsets[] = StrUtil.listToArray(params, ','); // comma-separated offsets
          if (strMultOffsets.length < 2)
            type = COND_TYPE_START;
          else
            type = COND_TYPE_DEFAULT;
        }
      }

      return null;
    }

    if (SNAP_KEYWORDS[keyCode]  || isDefaultKeyCode(keyCode))
      return "Rule Condition " + keyWord + " is not margin-extensible";

    // The extension ends at the first character after the dot that is not a letter or digit, or at
    // the end of the rule. "KEY.END(...)" yields "END", while "KEY." yields an empty extension and
    // an error.
    int pos = -1;
    for (int i=keyWord.length()+1; i<rule.length(); i++)
      if (!Character.isLetterOrDigit(rule.charAt(i))) {
        pos = i;
        break;
      }

    if (pos < 0)
      pos = rule.length();

    String ext = rule.substring(keyWord.length() + 1, pos);

    if (ext.equals(EXT_START))
      keyWordExt = "Start";
    else if (ext.equals(EXT_END))
      keyWordExt = "End";
    else
      return "Extension " + getRuleAsStr().substring(keyWord.length() + 1, pos) + " for the rule keyword " + keyWord + " is not available";

    // "Start" and "End" are as long as "START" and "END", so this is exactly the typed length of
    // keyword, dot and extension.
    keyFullLength = keyWord.length() + 1 + keyWordExt.length();

    // Both extensions produce type START, and the normalized rule gets the capitalized form.
    type = COND_TYPE_START;  // start condition
    normalizedRule += "." + keyWordExt;

    return null;
  }

  /**
   * Valid only when the rule is exactly the keyword; trailing text is reported, with a separate
   * message for a rule that has no keyword at all.
   */
  protected String checkDefault() {
    String rule = getRuleAsStr().toUpperCase();

    if (rule.length() == keyWord.length())
      return null;

    if (keyWord.length() == 0)
      return "DEFAULT rule is represented by empty condition";

    return "DEFAULT rule is represented by condition keyword " + keyWord + " without parameters";
  }

  /**
   * Reads "<clock time>[ <offset>]": the longest leading run of digits, ':' and '.' is the UT
   * time, and any remaining text is handed to checkOffsets. For "12:30 +5m" the time is 45,000,000
   * ms, the normalized rule gets " 12:30:00.000", the end becomes open, and "+5m" goes on to
   * checkOffsets.
   */
  protected String checkTime() {
    String strParam = strRuleUpperCase.substring(keyFullLength).trim();

    String  errMsg = "Bad time specification: " + strParam;

    if (strParam.length() == 0)
      return errMsg;

    int pos = -1;
    for (int i=0; i<strParam.length(); i++) {
      char c = strParam.charAt(i);
      if (Character.isDigit(c) || c == ':' || c == '.')
        continue;
      else {
        pos = i;
        break;
      }
    }

    if (pos == -1)
      pos = strParam.length();

    // pos is the index of the first symbol that is not a digit, ':' or '.';
    // it equals the length of strParam if there is no such symbol

    String strTime = strParam.substring(0, pos).trim();

    // decodeTime rejects hours above 23 here, so the hour printed below never needs more than two
    // digits.
    int offset_ms = decodeTime(strTime, false);
    if (offset_ms < 0)
      return errMsg;

    startOffset = offset_ms;
    endOffset_ms = Long.MAX_VALUE;
    endUnrestricted = true;

    // Splits the milliseconds back into parts for zero-padded output: 45,000,000 gives hour 12,
    // minute 30, second 0 and millisecond 0.
    int ms = offset_ms % 1000;
    offset_ms /= 1000;
    int sec = offset_ms % 60;
    offset_ms /= 60;
    int min = offset_ms % 60;
    offset_ms /= 60;
    int hr = offset_ms;

    normalizedRule += " " + FC.padLeft(Integer.toString(hr), 2, '0') + ":" + FC.padLeft(Integer.toString(min), 2, '0') + ":" + FC.padLeft(Integer.toString(sec), 2, '0') + "." + FC.padLeft(Integer.toString(ms), 3, '0');

    if (pos == strParam.length())
      return null;

    return checkOffsets(strParam.substring(pos).trim(), U_min.get());
  }

  /**
   * Accepts "H", "H:M" or "H:M:S", with an optional fractional second after the last '.', and
   * returns milliseconds since midnight, or -1. "7" gives 25,200,000 and "1:02:03.4" gives
   * 3,723,400. With anyHourNumber set, hours wrap modulo 24, so "26:00" gives 7,200,000; without
   * it, hours above 23 fail. Minutes or seconds above 59 always fail.
   */
  private static int decodeTime(String strTime, boolean anyHourNumber) {
    // if anyHourNumber is true, hours above 23 are allowed (they are taken modulo 24)

    int offset = -1; // offset in milli-seconds from 00:00:00.000

    int[] values = new int[4]; // hr, min, sec, msec

    int pos = strTime.lastIndexOf('.');
    if (pos >= 0) {
      String str_ms = strTime.substring(pos+1).trim();
      if (str_ms.length() > 0) {
        if (!StrUtil.isOnlyDigits(str_ms))
          return -1;

        // The digits after the dot are read as a decimal fraction of a second, so ".1234" rounds
        // to 123 ms.
        double val = FC.StringToDouble("0." + str_ms);

        values[3] = (int)Math.round(1000. * val);
      }

      strTime = strTime.substring(0, pos);
    }

    String[] tokens = StrUtil.listToArray(strTime, ':'); // time tokens

    if (tokens.length == 0)
      return -1;

    if (tokens.length > 3)
      return -1;

    for (int i=0; i<tokens.length; i++) {
      tokens[i] = tokens[i].trim();
      if (!StrUtil.isOnlyDigits(tokens[i]))
        return -1;

      values[i] = FC.StringToInteger(tokens[i]);
    }

    if (anyHourNumber)
      values[0] = values[0] % 24;

    if (values[0] > 23)
      return -1;

    switch(tokens.length) {
      case 1: offset = values[0] * 60 * 60;
        break;
      case 2: if (values[1] > 59)
        return -1;
        offset = (values[0] * 60 + values[1]) * 60;
        break;
      case 3: if (values[1] > 59 || values[2] > 59)
        return -1;
        offset = (values[0] * 60 + values[1]) * 60 + values[2];
        break;
    }

    offset = 1000 * offset + values[3];

    return offset;
  }

  /**
   * Reads "(start, end)" after the keyword as two UT clock times, and only the end may use hours
   * past 23. An end earlier than the start moves to the next day: "(22:00, 02:00)" gives start
   * 79,200,000 and end 93,600,000. Text after the first ')' goes to checkOffsets, and the order
   * test is repeated afterwards because those offsets can change both values.
   */
  protected String checkRangeUT() {
    String strParam = strRuleUpperCase.substring(keyFullLength).trim();

    String  errMsg = "Bad time specification: " + strParam;

    if (strParam.length() == 0)
      return errMsg;

    if (strParam.charAt(0) != '(')
      return "Syntax error: missing opening parentheses in '" + strParam + "'";

    // Only the first ')' closes the times; anything after it is treated as trailing offsets.
    int pos = strParam.indexOf(')');
    if (pos < 0)
      return "Syntax error: missing closing parentheses in '" + strParam + "'";

    String parenthContent = strParam.substring(1, pos).trim();
    if (parenthContent.length() == 0)
      return "No data provided in parentheses: " + strParam;

    // strParam:  "   (                            )   "
    //                ^                            ^
    //               1                            pos

    int offset_ms = 0;

    String[] tokens = StrUtil.listToArray(parenthContent, ',');
    if (tokens.length != 2)
      return "This rule condition should have comma-separated start and end times in parentheses: " + strParam;

    for (int i=0; i<2; i++) {
      tokens[i] = tokens[i].trim();

      // Passing i == 1 lets only the end time wrap its hours modulo 24.
      offset_ms = decodeTime(tokens[i], i == 1);
      if (offset_ms < 0)
        return errMsg;

      if (i == 0)
        startOffset = offset_ms;
      else
        endOffset_ms = offset_ms;

      int ms = offset_ms % 1000;
      offset_ms /= 1000;
      int sec = offset_ms % 60;
      offset_ms /= 60;
      int min = offset_ms % 60;
      offset_ms /= 60;
      int hr = offset_ms;

      // The normalized text shows the clock time before any next-day shift.
      String str = FC.padLeft(Integer.toString(hr), 2, '0') + ":" + FC.padLeft(Integer.toString(min), 2, '0') + ":" + FC.padLeft(Integer.toString(sec), 2, '0') + "." + FC.padLeft(Integer.toString(ms), 3, '0');

      if (i == 0)
        normalizedRule += " (" + str;
      else
        normalizedRule += "," + str + ")";

    }

    endUnrestricted = false;

    if (endOffset_ms < startOffset)
      endOffset_ms += 24 * 60 * 60 * 1000L;

    // Nothing follows the closing parenthesis, so no offsets need parsing.
    if (pos == strParam.length() - 1)
      return null;

    String str = checkOffsets(strParam.substring(pos+1).trim(), U_min.get());
    if (str != null)
      return str;

    if (endOffset_ms < startOffset)
      return "Start time is greater than end time in '" + strParam + "'";
    else
      return null;
  }

  /**
   * Resets to the defaults for the type before parsing. DEFAULT means start 0 and end 0 with a
   * closed end; other types mean start 0 and an open end at Long.MAX_VALUE. A rule made only of
   * the keyword, with or without an extension, keeps these defaults.
   */
  protected String checkOffsets(Units<?> units) {
    startOffset = 0L;
    if (type == COND_TYPE_DEFAULT) {
      endOffset_ms = 0L;
      endUnrestricted = false;
    }
    else {
      endOffset_ms = Long.MAX_VALUE;
      endUnrestricted = true;
    }

    if (strRuleUpperCase.length() == keyFullLength)
      return null;

    return checkOffsets(strRuleUpperCase.substring(keyFullLength).trim(), units);
  }

  protected String checkOffsets(String strOffsets, Units<?> units) {
    // Start-UT and range-UT keywords reach this point after checkTime or checkRangeUT stored their
    // clock times, so those values are kept and the offsets below add to them. Every other keyword
    // gets the same defaults as checkOffsets(Units).
    if (!isStartUTKeyCode(keyCode) && !isRangeUTKeyCode(keyCode)) { // their UT times are already stored
    startOffset = 0L;
    if (type == COND_TYPE_DEFAULT) {
      endOffset_ms = 0L;
      endUnrestricted = false;
    }
    else {
      endOffset_ms = Long.MAX_VALUE;
      endUnrestricted = true;
    }
    }

    if (strOffsets.length() == 0)
      return null;

    // DEFAULT type parses a "(start[, end])" range; every other type parses a snap offset.
    if (type == COND_TYPE_DEFAULT)
      return checkRangeOffsets(strOffsets, units);
    else
      return checkSnapOffsets(strOffsets, units);
  }

  /**
   * Expects "(period[, start[, range length]])". DEFAULT type requires all three parameters, while
   * other types allow one or two. The shortest accepted text, such as "(5)", is three characters
   * long. Start and end defaults mirror checkOffsets(Units).
   */
  protected String checkPeriodic(Units<?> units) {
    String strParams = strRuleUpperCase.substring(keyFullLength).trim();

    if (strParams.length() < 3) // minimal length: two parentheses and a digit
      return "no parameters";

    if (strParams.charAt(0) != '(' || strParams.charAt(strParams.length()-1) != ')')
      return "parameters should be in parentheses";

    strParams = strParams.substring(1, strParams.length()-1).trim();
    if (strParams.length() == 0)
      return "no parameters";

    String[] params = StrUtil.listToArray(strParams, ',');

    if (params.length > 3)
      return "more than 3 parameters";

    startOffset = 0L;
    if (type == COND_TYPE_DEFAULT) {
      if (params.length < 3)
        return "should be exactly 3 parameters";

      endOffset_ms = 0L;
      endUnrestricted = false;
    }
    else {
      if (params.length >= 3)
        return "should be 2 or 1 parameters";

      endOffset_ms = Long.MAX_VALUE;
      endUnrestricted = true;
    }

    return checkPeriodic(params, units);
  }

  /**
   * Lengths use decodeOffset syntax, so "(90m, NOW, 10m)" gives periodLength_ms 5,400,000 and
   * rangeLength_ms 600,000 and normalizes to " ( 1h 30m, NOW, 10m )". The second parameter is NOW
   * (kept as a null periodicStartTime), empty when only two parameters are given, or text that
   * TimeScale accepts, which is printed back with toHumanUT. Each later step runs only while
   * errMsg is still null.
   */
  private String checkPeriodic(String[] params, Units<?> units) {
    String errMsg = null;

    params[0] = params[0].trim();
    if (params[0].length() == 0) {
      errMsg = "1st parameter is omitted";
    }
    else {
      int offs[] = decodeOffset(params[0], false);
      if (offs == null)
        errMsg = "illegal length of period (1st parameter)";
      else {
        periodLength_ms = getOffset_ms(offs, false);

        // A period of zero is rejected as well as a negative one.
        if (periodLength_ms <= 0L)
          errMsg = "Negative length of period";
        else {
          normalizedRule += " ( " + getNormalizedOffStr(periodLength_ms, false);

          if (params.length == 1) {
            normalizedRule += " ) ";
          }
          else {
            params[1] = params[1].trim();
            if (params[1].length() == 0) {
              if (params.length == 3)
                errMsg = "2nd parameter is omitted";
            }
            else if (!params[1].toUpperCase().equals("NOW")) {
              try { periodicStartTime = new TimeScale(params[1]); }
              catch (IllegalArgumentException e) { errMsg = "illegal start time (2nd parameter)"; }
            }

            if (errMsg == null) {
              if (periodicStartTime == null) {
                // NOW is written out only when three parameters are given; with two, an empty or
                // NOW start adds nothing to the normalized rule.
                if (params.length == 3)
                  normalizedRule += ", NOW";
              }
              else {
                normalizedRule += ", " + periodicStartTime.toHumanUT();
              }

              if (params.length == 2) {
                normalizedRule += " )";
              }
              else {
                params[2] = params[2].trim();
                if (params[2].length() == 0) {
                  errMsg = "3rd parameter is omitted";
                }
                else {
                  offs = decodeOffset(params[2], false);
                  if (offs == null) {
                    errMsg = "illegal length of range (3rd parameter)";
                  }
                  else {
                    rangeLength_ms = getOffset_ms(offs, false);
                    if (rangeLength_ms <= 0L)
                      errMsg = "Negative length of range";
                    else {
                      normalizedRule += ", " + getNormalizedOffStr(rangeLength_ms, false) + " )";
                    }

                  }
                }
              }
            }
          }
        }
      }
    }

    return errMsg;
  }

  /**
   * Reads "(start[, end])" for DEFAULT-type rules. The second value is an end offset for ordinary
   * keywords, a length for relative ones, and an addition to the stored UT end for range-UT
   * keywords. Non-relative "(-10m, 30m)" gives startOffset -600,000 and endOffset_ms 1,800,000,
   * normalized as " (-10m,30m)".
   */
  private String checkRangeOffsets(String strOffsets, Units<?> units) {
    if (strOffsets.length() == 0)
      return null;

    if (strOffsets.length() < 2)
      return "Bad time offsets provided for the rule keyword " + keyWord + ": " + strOffsets;

    if (strOffsets.charAt(0) != '(' || strOffsets.charAt(strOffsets.length()-1) != ')')
      return "Missing parentheses in time offset for the rule keyword " + keyWord + ": " + strOffsets;

    strOffsets = strOffsets.substring(1, strOffsets.length()-1).trim();
    if (strOffsets.length() == 0)
      return "Empty contents in parentheses for rule keyword " + keyWord;

    String tokens[] = StrUtil.listToArray(strOffsets, ',');
    if (tokens.length > 2)
      return "More than two offsets are given for the rule keyword " + keyWord + ", " + strOffsets;

    int offs[] = decodeOffset(tokens[0], false);
    if (offs == null)
      return "Bad time offset given for the rule keyword " + keyWord + ": " + tokens[0];

    long startOff = getOffset_ms(offs, false);

    // isRelative does not re-enter check here, because checkRule has already stored keyCode.
    if (startOff < 0 && isRelative())
      return "Negative offset is not allowed for Relative Condition";

    if (!isRangeUTKeyCode(keyCode))
      startOffset = startOff;
    else
      startOffset += startOff;

    normalizedRule += " (" + getNormalizedOffStr(startOff, false);

    if (tokens.length == 1) {
      normalizedRule += ")";
      return null;
    }

    // true marks the second offset, so an iteration count sets lengthIsGivenInIterations instead
    // of the start flag.
    offs = decodeOffset(tokens[1], true);
    if (offs == null)
      return "Bad time offset given for the rule keyword " + keyWord + ": " + tokens[1];

    long endOff = getOffset_ms(offs, true);

    if (endOff < 0 && isRelative())
      return "Negative length is not allowed for Relative Range Condition";

    if (isRangeUTKeyCode(keyCode))
      endOffset_ms += endOff;
    else if (isRelativeKeyCode(keyCode))
      length = endOff;
    else
      endOffset_ms = endOff;

    normalizedRule += "," + getNormalizedOffStr(endOff, true) + ")";

    return null;
  }

  /**
   * Two forms are accepted. "(start, end)" gives a closed window, while a single signed offset
   * only moves the start and keeps the end set by checkOffsets. For start-UT keywords the end is
   * computed from the stored UT time before the start is shifted: UT 43,200,000 with "(-5m, 10m)"
   * gives end 43,800,000 and start 42,900,000.
   */
  private String checkSnapOffsets(String strOffsets, Units<?> units) {
    if (strOffsets.length() == 0)
      return null;

    String errMsg = "Bad time offsets given for the rule keyword " + keyWord + ": " + strOffsets;

    if (strOffsets.length() < 2)
      return errMsg;

    int offs[];
    long startOff, endOff_ms;

    if (strOffsets.charAt(0) == '(' && strOffsets.charAt(strOffsets.length()-1) == ')') {
      strOffsets = strOffsets.substring(1, strOffsets.length()-1).trim();
      if (strOffsets.length() == 0)
        return "Empty contents in parentheses for the rule keyword " + keyWord;

      String tokens[] = StrUtil.listToArray(strOffsets, ',');
      if (tokens.length != 2)
        return "Syntax error: two comma-separated time offsets shall be given in parentheses for the rule keyword " + keyWord + ": " + strOffsets;

      offs = decodeOffset(tokens[0], false);
      if (offs == null)
        return errMsg;

      startOff = getOffset_ms(offs, false);

      if (startOff < 0 && isRelative())
        return "Negative offset is not allowed for Relative Start Condition";

      normalizedRule += " (" + getNormalizedOffStr(startOff, false);

      offs = decodeOffset(tokens[1], true);
      if (offs == null)
        return errMsg;

      endOff_ms = getOffset_ms(offs, true);

      // For relative windows a zero length is rejected along with negative ones.
      if (endOff_ms <= 0 && isRelative())
        return "Negative length is not allowed for Relative Start Condition";

      normalizedRule += "," + getNormalizedOffStr(endOff_ms, true) + ")";

      // Non-relative windows need a start strictly before the end.
      if (!isRelative() && startOff >= endOff_ms)
        return "Start offset is greater or equal to the End offset for rule keyword " + keyWord;

      // The end must be computed before startOffset is shifted, since both are based on the stored
      // UT time.
      if (isStartUTKeyCode(keyCode)) {
        endOffset_ms = startOffset + endOff_ms;
        startOffset += startOff;
      }
      else {
        startOffset = startOff;
        endOffset_ms = endOff_ms;
      }

      endUnrestricted = false;
    }
    else {
      offs = decodeOffset(strOffsets, false);
      if (offs == null)
        return errMsg;

      startOff = getOffset_ms(offs, false);

      if (startOff < 0 && isRelative())
        return "Negative offset is not allowed for Relative Start Condition";

      if (!isStartUTKeyCode(keyCode))
        startOffset = startOff;
      else
        startOffset += startOff;

      boolean negative = startOff < 0;

      // Non-relative offsets are normalized with an explicit sign, such as " + 5m" or " - 5m";
      // relative ones print a sign only when negative.
      if (!relative)
        normalizedRule += " " + (negative ? '-' : '+') + " " + getNormalizedOffStr(Math.abs(startOff), false);
      else
        normalizedRule += " " + (negative ? "- " : "") + getNormalizedOffStr(Math.abs(startOff), false);

    }

    return null;
  }

  /**
   * Checks lazily once. An invalid rule throws a RuntimeException carrying the cached message and
   * the given method name; a valid rule returns silently.
   */
  protected void checkError(String methodName) // throws runtime exception in case of illegal state
  {
    if (!checked)
      check();

    if (errMessage != null)
      throw new RuntimeException("SSTCondition." + methodName + "(): " + errMessage);
  }

  /**
   * Clears offsets, lengths, period data, the iteration flags, checked and keyCode, so nothing
   * parsed from the previous rule reaches the getters.
   */
  private void init() // to be used in setter
  {
    startOffset = 0L;
    startOffsetIsGivenInIterations = false;

    endOffset_ms = 0L;

    length = 0L;
    periodLength_ms = 0L;
    periodicStartTime = null;
    rangeLength_ms = 0L;
    lengthIsGivenInIterations = false;

    endUnrestricted = false;
    relative = false;

    checked = false;
    errMessage = null;
    keyCode = -1;
  }

  /**
   * Turns offsets such as "15", "-1h 30m", "2d 4h 5s 20ms" or, for relative rules, "3i" into the
   * 7-slot array, or returns null. A bare number means minutes, so "-15" is -15 minutes. Otherwise
   * each number needs a suffix, in ITEM_SUFFIXES order. As a side effect it sets the iteration
   * flag for the first or second offset, which getOffset_ms and getNormalizedOffStr then read.
   */
  private int[] decodeOffset(String strOffset, boolean secondOffset) { // returns null if strOffset cannot be decoded
    boolean[] existFlags = new boolean[ITEM_SUFFIXES.length];

    int[] elements = new int[NUMBER_OF_DECODED_ITEMS]; // elements[0] is sign: 1 (default) or -1
    elements[ITEM_IND_SIGN] = 1;

    strOffset = strOffset.toLowerCase().trim();
    if (strOffset.length() == 0)
      return null;

    // Clearing the flag first keeps an earlier decode from marking this offset as an iteration
    // count.
    if (!secondOffset)
      startOffsetIsGivenInIterations = false;
    else
      lengthIsGivenInIterations = false;

    char c = strOffset.charAt(0);

    if (c == '+') {
      elements[ITEM_IND_SIGN] = 1;
      strOffset = strOffset.substring(1).trim();
    }
    else if (c == '-') {
      elements[ITEM_IND_SIGN] = -1;
      strOffset = strOffset.substring(1).trim();
    }

    if (strOffset.length() == 0)
      return null;

    if (StrUtil.isOnlyDigits(strOffset)) { // a plain number means minutes
      elements[ITEM_IND_MIN] = FC.StringToInteger(strOffset);
      return elements;
    }

    int prevItemPos = -1;

    int pos = 0, itemPos = 0;
    while (pos < strOffset.length()) {

      // Finds the next suffix; the number is the text between pos and the start of that suffix.
      int[] groupInfo = getGroupOfLetters(strOffset, pos);
      if (groupInfo == null)
        return null;

      String groupOfLetters = strOffset.substring(groupInfo[0], groupInfo[0] + groupInfo[1]);

      itemPos = Search.scanStr(ITEM_SUFFIXES, groupOfLetters);
      if (itemPos < 0 || itemPos <= prevItemPos)
        return null;

      if (!relative && ITEM_ILLEGAL_FOR_NON_RELATIVE[itemPos])
        return null;

      String strItem = StrUtil.trimLeft(strOffset.substring(pos, groupInfo[0]));
      if (strItem.length() == 0)
        return null;

      pos = groupInfo[0] + groupInfo[1];
      // A value that is not last must be a whole number.
      if (pos < strOffset.length()) {
        if (!StrUtil.isOnlyDigits(strItem))
          return null;

        elements[itemPos + 1] = FC.StringToInteger(strItem);
        existFlags[itemPos] = true;
      }
      else { // last item: a fractional value is allowed for minutes only
        // Only a final minutes value may be fractional: "1h 2.5m" stores 1 hour, 2 minutes and
        // round(60000 × 0.5) = 30,000 ms in slot 5.
        if (itemPos == 2 && !StrUtil.isOnlyDigits(strItem)) {
          if (!StrUtil.isFloatingPointNumber(strItem))
            return null;

          double val = FC.StringToDouble(strItem);
          elements[itemPos + 1] = (int)val;
          elements[itemPos + 3] = (int)Math.round(60000. * (val - (int)val));

          existFlags[itemPos] = true;
          existFlags[itemPos+1] = true;
        }
        else {
          if (!StrUtil.isOnlyDigits(strItem))
            return null;

          elements[itemPos + 1] = FC.StringToInteger(strItem);
          existFlags[itemPos] = true;
        }
      }

      prevItemPos = itemPos;
    }

    // For relative rules, "i" may not be mixed with time suffixes, so "2i 5m" is rejected; an
    // offset made only of iterations sets the flag for this offset.
    if (relative) {
      boolean nonRelatiiveSuffixExists = false, pureRelatiiveSuffixExists = false;
      for (int i=0; i<existFlags.length; i++)
        if (!existFlags[i])
          continue;
        else if (ITEM_ILLEGAL_FOR_NON_RELATIVE[i])
          pureRelatiiveSuffixExists = true;
        else
          nonRelatiiveSuffixExists = true;

      if (pureRelatiiveSuffixExists && nonRelatiiveSuffixExists)
        return null;

      if (pureRelatiiveSuffixExists) {
        if (!secondOffset)
          startOffsetIsGivenInIterations = true;
        else
          lengthIsGivenInIterations = true;

        return elements;
      }
    }

    return elements;
  }

  /**
   * Returns milliseconds, or the raw iteration count when the flag for this offset is set.
   */
  private long getOffset_ms(int[] off, boolean secondOffset) {
    if (!relative)
      return extractOffset_ms(off);

    if (!secondOffset) {
      if (!startOffsetIsGivenInIterations)
        return extractOffset_ms(off);

      return off[ITEM_IND_ITER];
    }
    else {
      if (!lengthIsGivenInIterations)
        return extractOffset_ms(off);

      return off[ITEM_IND_ITER];
    }
  }

  /**
   * Day 1, hour 2, minute 30 gives 1000 × (60 × (60 × 26 + 30)) = 95,400,000, and the sign
   * multiplies the whole value.
   */
  private long extractOffset_ms(int[] off) {
    // elements[0] is sign: 1 (default) or -1

    return off[ITEM_IND_SIGN] * (1000L * (60 * (60 * (24 * off[ITEM_IND_DAY] + off[ITEM_IND_HOUR]) + off[ITEM_IND_MIN]) + off[ITEM_IND_SEC]) + off[ITEM_IND_MS]);
  }

  /**
   * Mirrors getOffset_ms: iteration counts print as "3i", and all other values go through
   * normalizedOffStr.
   */
  private String getNormalizedOffStr(long value, boolean secondOffset) { // value is either milli-seconds or iterations
    if (!relative)
      return normalizedOffStr(value);

    if (!secondOffset) {
      if (!startOffsetIsGivenInIterations)
        return normalizedOffStr(value);

      return value + "i";
    }
    else {
      if (!lengthIsGivenInIterations)
        return normalizedOffStr(value);

      return value + "i";
    }
  }

  /**
   * Prints milliseconds in the d/h/m/s/ms form that decodeOffset reads, leaving out zero parts.
   * 90,061,001 prints "1d 1h 1m 1s 1ms" and 5,400,000 prints "1h 30m". Zero prints "0s", and a
   * negative value gets a leading "-".
   */
  private String normalizedOffStr(long value) {
    String str = "";

    if (value == 0L)
      return "0s";

    if (value < 0) {
      str = "-";
      value = -value;
    }

    long d = 0L;
    int h = 0, m = 0, s = 0, ms = 0;

    ms = (int)(value % 1000L);
    value /= 1000L;

    s = (int)(value % 60);
    value /= 60L;

    m = (int)(value % 60);
    value /= 60L;

    h = (int)(value % 24);
    d = value / 24L;

    if (d > 0L)
      str += d + "d ";
    if (h > 0)
      str += h + "h ";
    if (m > 0)
      str += m + "m ";
    if (s > 0)
      str += s + "s ";
    if (ms > 0)
      str += ms + "ms";

    return StrUtil.trimRight(str);
  }


  /**
   * Skips non-letters from index and returns the start and length of the next run of letters, or
   * null if none remains. On "10m 5s", index 0 gives {2,1} and index 3 gives {5,1}. decodeOffset
   * relies on the null result to reject trailing digits without a suffix, as in "1h30".
   */
  protected int[] getGroupOfLetters(String str, int index) {
    int startIndex = -1;
    int lengthOfGroupOfLetters = 0;

    int strLength = str.length();
    while (index < strLength) {
      char c = str.charAt(index);
      if (Character.isLetter(c)) {
        if (startIndex < 0)
          startIndex = index;

        lengthOfGroupOfLetters++;
      }
      else if (startIndex >= 0)
        break;

      index++;
    }

    if (startIndex < 0)
      return null;

    return new int[] {startIndex, lengthOfGroupOfLetters};
  }

}
