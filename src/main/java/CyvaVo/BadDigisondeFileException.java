package CyvaVo;

/**
 * Thrown when a Digisonde file or record can not be read: bad header, bad record, or no data.
 */
public class BadDigisondeFileException extends Exception {
    public BadDigisondeFileException(String message) {
        super(message);
    }

    public BadDigisondeFileException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
