package CyvaVo;

/**
 * Thrown when the preface (header) of a record holds values that can not be used.
 */
public class BadPrefaceException extends Exception {
    public BadPrefaceException(String message) {
        super(message);
    }
}
