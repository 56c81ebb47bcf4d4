package General;

import java.util.Vector;

/**
 * The parameters of a program call: keys "-key" or "-key:value", and other (not key) parameters.
 * Key types: 0 - no value allowed, 1 - value required, 2 - value optional.
 */
public class ExecStringParam {
  public static final int KEY_ONLY = 0;
  public static final int KEY_VALUE = 1;

  private final boolean ignoreCase;
  private final Vector<String> keys = new Vector<String>();
  private final Vector<String> values = new Vector<String>();
  private final Vector<String> notKeyParams = new Vector<String>();

  /** @param ignoreCase keys are compared without regard to case */
  public ExecStringParam(String[] args, boolean ignoreCase) {
    this.ignoreCase = ignoreCase;
    for (int i = 0; i < args.length; i++) {
      String a = args[i];
      if (a.length() > 1 && a.charAt(0) == '-') {
        int colon = a.indexOf(':');
        keys.add(colon < 0 ? a.substring(1) : a.substring(1, colon));
        values.add(colon < 0 ? null : a.substring(colon + 1));
      }
      else
        notKeyParams.add(a);
    }
  }

  private int indexOf(String key) {
    for (int i = 0; i < keys.size(); i++)
      if (ignoreCase ? keys.get(i).equalsIgnoreCase(key) : keys.get(i).equals(key))
        return i;
    return -1;
  }

  /**
   * Checks the keys given against the legal ones and their types.
   * @param notKeyParamsAllowed parameters that are not keys are legal
   * @return null if all is right, else the error text
   */
  public String checkParams(String[] legalKeys, int[] types, boolean notKeyParamsAllowed) {
    for (int i = 0; i < keys.size(); i++) {
      String key = keys.get(i);
      int k = ignoreCase ? Search.scanStrIgnoreCase(legalKeys, key) : Search.scanStr(legalKeys, key);
      if (k < 0)
        return "unknown key -" + key;
      for (int j = 0; j < i; j++)
        if (ignoreCase ? keys.get(j).equalsIgnoreCase(key) : keys.get(j).equals(key))
          return "key -" + key + " is given more than once";
      String value = values.get(i);
      if (types[k] == KEY_ONLY && value != null)
        return "key -" + key + " takes no value";
      if (types[k] == KEY_VALUE && (value == null || value.length() == 0))
        return "key -" + key + " needs a value: -" + key + ":value";
    }
    if (!notKeyParamsAllowed && notKeyParams.size() > 0)
      return "illegal parameter " + notKeyParams.get(0);
    return null;
  }

  /** checkParams(legalKeys, types, true) */
  public String checkKeyParams(String[] legalKeys, int[] types) {
    return checkParams(legalKeys, types, true);
  }

  public boolean isKeyExists(String key) {
    return indexOf(key) >= 0;
  }

  /** true if the key is given without a value */
  public boolean isKeyOnlyExists(String key) {
    int i = indexOf(key);
    return i >= 0 && values.get(i) == null;
  }

  /** the value of the key; null if the key is absent or has no value */
  public String getKeyValue(String key) {
    int i = indexOf(key);
    return i < 0 ? null : values.get(i);
  }

  public String[] getNotKeyParams() {
    return notKeyParams.toArray(new String[notKeyParams.size()]);
  }
}
