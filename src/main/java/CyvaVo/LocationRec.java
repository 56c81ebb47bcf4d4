package CyvaVo;

/**
 * One row of the table Location, as listed by DIDBConnect.getLocations and DFDBConnect.getLocations.
 */
public class LocationRec {
    public int ident = -1;
    public String ursiCode = "";
    public String name = "";
    public float latitude = 0;
    public float longitude = 0;
    public String wmoid1 = "";
    public String wmoid2 = "";
    public String wmoid3 = "";
    public String description = null;

    public LocationRec() {
    }
}
