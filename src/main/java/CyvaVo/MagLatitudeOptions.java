package CyvaVo;

/**
 * Magnetic latitude limits used to choose the local coordinate system of a station:
 * COM at or below the low limit, GEO between the limits, GM at or above the high limit.
 */
public class MagLatitudeOptions {
    private double lowMagLatitude;
    private double highMagLatitude;

    public MagLatitudeOptions(double lowMagLatitude, double highMagLatitude) {
        this.lowMagLatitude = lowMagLatitude;
        this.highMagLatitude = highMagLatitude;
    }

    public double getLowMagLatitude() {
        return lowMagLatitude;
    }

    public double getHighMagLatitude() {
        return highMagLatitude;
    }
}
