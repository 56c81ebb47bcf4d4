package General;

/**
 * Thrown when a data field holds, or is given, a value that is not legal for it.
 */
public class IllegalDataFieldException extends Exception {
  private static final long serialVersionUID = 1L;

  public IllegalDataFieldException() {
    super();
  }

  public IllegalDataFieldException(String message) {
    super(message);
  }
}
