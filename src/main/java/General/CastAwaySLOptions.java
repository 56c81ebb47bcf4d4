package General;

/**
 * Doppler range filter of spectral lines: keep or cast away the lines whose Doppler number is
 * within range of zero (low) or of the ends of the spectrum (high).
 */
public class CastAwaySLOptions {
    private int range;
    private boolean keepEnable;
    private boolean highEnable;

    public CastAwaySLOptions(int range, boolean keepEnable, boolean highEnable) {
        this.range = range;
        this.keepEnable = keepEnable;
        this.highEnable = highEnable;
    }

    public int getRange() { return range; }
    public boolean getKeepEnable() { return keepEnable; }
    public boolean getHighEnable() { return highEnable; }
}
