package CyvaVo;

/**
 * A record as kept in IonoList: the record's sources plus the editing state of its scaling.
 */
public class IonoListElement extends IonoElement {
    /** the scaling was edited in memory and saved into tempFileName */
    public boolean edited;
    public String tempFileName;
}
