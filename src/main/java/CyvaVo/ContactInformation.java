package CyvaVo;

/**
 * Contact information of a station, as given by the CONTACT lines of its UDD file.
 */
public class ContactInformation {
    /** contact lines joined by new lines, empty if not defined */
    public String text = "";
}
