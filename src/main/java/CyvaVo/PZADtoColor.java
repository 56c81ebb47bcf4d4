package CyvaVo;

import java.awt.Color;

/**
 * Converts the polarization, zenith/azimuth (direction code) and Doppler of an echo into a
 * colour: vertical echoes are coloured by the Doppler number (reds approaching, blues receding),
 * oblique echoes by their azimuth sector.
 */
public class PZADtoColor {
    private static final Color[] SECTOR = {
        new Color(0, 170, 0), new Color(150, 220, 0), new Color(255, 170, 0),
        new Color(200, 0, 200), new Color(140, 90, 40), new Color(0, 200, 200)};

    private int maxDoppler = 8;
    private Color[] vertical;

    public PZADtoColor() {
        buildVertical();
    }

    /** Builds the Doppler colours for the number of Doppler lines of the record */
    public void readTable(DataPassport dp) throws BadPrefaceException {
        if (dp.sp.n_dopplers < 0) throw new BadPrefaceException("Bad number of Doppler lines " + dp.sp.n_dopplers);
        maxDoppler = Math.max(1, dp.sp.n_dopplers);
        buildVertical();
    }

    /** The largest Doppler number the table colours apart */
    public int getMaxDoppler() {
        return maxDoppler;
    }

    private void buildVertical() {
        vertical = new Color[2 * maxDoppler + 1];
        for (int i = 0; i <= 2 * maxDoppler; i++) {
            int d = i - maxDoppler;
            int s = 255 - 150 * Math.abs(d) / maxDoppler;
            vertical[i] = d < 0 ? new Color(255, s / 2, 0) : d > 0 ? new Color(0, s / 2, 255) : new Color(230, 230, 0);
        }
    }

    /** Colour index: 0..2*maxDoppler for vertical echoes by Doppler, then one per azimuth sector */
    public int getColorIndex(int direction, int doppler) {
        if (direction > 0) return vertical.length + (direction - 1) % SECTOR.length;
        int d = Math.max(-maxDoppler, Math.min(maxDoppler, doppler));
        return d + maxDoppler;
    }

    public Color getColor(int direction, int doppler) {
        int i = getColorIndex(direction, doppler);
        return i < vertical.length ? vertical[i] : SECTOR[i - vertical.length];
    }
}
