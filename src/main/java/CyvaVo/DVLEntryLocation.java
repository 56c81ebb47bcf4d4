package CyvaVo;

/**
 * DVL entry of a measurement and expert in the drift database.
 */
public class DVLEntryLocation extends EntryLocation {
    public int expertID = -1;
}
