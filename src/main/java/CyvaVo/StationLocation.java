package CyvaVo;

/**
 * Station data that do not depend on time: URSI code, full name and geographic position.
 */
public class StationLocation {
    public String ursi = "";
    public String name = "";
    /** geographic latitude, deg (north positive) */
    public double lat;
    /** geographic longitude, deg (east positive) */
    public double lon;
}
