package CyvaVo;

/**
 * Thrown when the UDD (station description) file of a station can not be found or read.
 */
public class BadUddException extends Exception {
    public BadUddException(String message) {
        super(message);
    }
}
