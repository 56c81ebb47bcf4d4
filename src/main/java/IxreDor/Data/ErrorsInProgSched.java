package IxreDor.Data;

import General.C;

import java.util.Vector;

/**
 * The result of ProgSched.verify(): errors that make a progsched unusable and warnings that do
 * not, each prefixed with the part it was found in.
 */
public class ErrorsInProgSched {
  private final Vector<String> errors = new Vector<String>();
  private final Vector<String> warnings = new Vector<String>();

  public void addError(String where, String message) {
    errors.add(where + ": " + message);
  }

  public void addWarning(String where, String message) {
    warnings.add(where + ": " + message);
  }

  public int getNumberOfErrors() {
    return errors.size();
  }

  public String[] getErrors() {
    return errors.toArray(new String[errors.size()]);
  }

  /** No errors and no warnings. */
  public boolean isEmpty() {
    return errors.isEmpty() && warnings.isEmpty();
  }

  public String toString() {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < errors.size(); i++) sb.append("Error in ").append(errors.get(i)).append(C.EOL);
    for (int i = 0; i < warnings.size(); i++) sb.append("Warning in ").append(warnings.get(i)).append(C.EOL);
    return sb.toString();
  }
}
