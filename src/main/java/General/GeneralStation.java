package General;

/**
 * A sounding station as seen by general code: identity, name, position and antennas.
 */
public abstract class GeneralStation {
    public abstract boolean isMobile();

    public abstract int getUniqueCode();

    public abstract void setUniqueCode(int value);

    /** Loads the station with the given unique code */
    public abstract void setStation(int uniqueCode) throws Exception;

    public abstract String getUrsi();

    public abstract String getName();

    public abstract double getLatitude();

    public abstract double getLongitude();

    public abstract int getNumberOfAntennas(TimeScale time);

    /** Cartesian GEO position (km) */
    public abstract double[] getGEOPosition(TimeScale time);

    /** Magnetic (dipole) latitude and longitude, deg, and altitude, km, of the station */
    public double[] getMagmapPosition(TimeScale time) {
        double[] c = getGEOPosition(time);
        Geopack.geoToMag(c);
        Geopack.cartToSpher(c);
        Geopack.spherToGeomap(c);
        return c;
    }
}
