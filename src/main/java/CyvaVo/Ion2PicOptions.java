/*
 * Holds the ionogram picture options, starting from the defaults in the field initializers, which
 * get then overwrites from application properties. Each read passes the field's current value as
 * its fallback. A repeated get therefore keeps any value already loaded for a key that is now
 * absent. Only the thumbnail size can also be changed afterwards through setters.
 */
package CyvaVo;

import General.ApplicationProperties;

/**
 * Options of drawing an ionogram to a picture (AlleTor). get() reads them from the application
 * properties (AlleTor.ini); a key that is absent or not a number keeps the default.
 */
public class Ion2PicOptions {

    private int pictureWidth = 800;
    private int pictureHeight = 600;
    private int thumbnailWidth = 0;   // 0: no thumbnail size given
    private int thumbnailHeight = 0;
    private boolean thumbnailOnly = false;
    private String iconLogoFilename = null; // null: the default logo
    private boolean printerColorScheme = false;
    private double noiseThresholdLevel = 0.0;
    private double codeLeakageThresholdLevel_dB = 20.0;
    private double stopFrequency_MHz = 0.0; // 0: the data range
    private boolean padToStopFrequency = false;
    private double stopHeight_km = 0.0;     // 0: the data range
    private boolean padToStopHeight = false;

    public Ion2PicOptions(){
    }

    /**
     * Until this is called, the initializer defaults hold. It reads every option, one key per
     * field.
     */
    public void get(ApplicationProperties p){
        pictureWidth = p.getInt("PictureWidth", pictureWidth);
        pictureHeight = p.getInt("PictureHeight", pictureHeight);
        thumbnailWidth = p.getInt("ThumbnailWidth", thumbnailWidth);
        thumbnailHeight = p.getInt("ThumbnailHeight", thumbnailHeight);
        thumbnailOnly = p.getBoolean("ThumbnailOnly", thumbnailOnly);
        // The logo key is read with an empty fallback rather than the field, and an empty string
        // becomes null. So a blank IconLogoFilename and an absent key both select the default
        // logo, and an earlier name is not kept.
        String s = p.getString("IconLogoFilename", "");
        iconLogoFilename = s.length() == 0 ? null : s;
        printerColorScheme = p.getBoolean("PrinterColorScheme", printerColorScheme);
        noiseThresholdLevel = p.getDouble("NoiseThresholdLevel", noiseThresholdLevel);
        codeLeakageThresholdLevel_dB = p.getDouble("CodeLeakageThresholdLevel_dB", codeLeakageThresholdLevel_dB);
        stopFrequency_MHz = p.getDouble("StopFrequency_MHz", stopFrequency_MHz);
        padToStopFrequency = p.getBoolean("PadToStopFrequency", padToStopFrequency);
        stopHeight_km = p.getDouble("StopHeight_km", stopHeight_km);
        padToStopHeight = p.getBoolean("PadToStopHeight", padToStopHeight);
    }

    public int getPictureWidth(){ return pictureWidth; }
    public int getPictureHeight(){ return pictureHeight; }
    public int getThumbnailWidth(){ return thumbnailWidth; }
    public int getThumbnailHeight(){ return thumbnailHeight; }
    /**
     * These setters let a caller override the thumbnail size after get. A later get reads the
     * properties again with these values as fallbacks.
     */
    public void setThumbnailWidth(int value){ thumbnailWidth = value; }
    public void setThumbnailHeight(int value){ thumbnailHeight = value; }
    public boolean getThumbnailOnly(){ return thumbnailOnly; }
    public String getIconLogoFilename(){ return iconLogoFilename; }
    public boolean getPrinterColorScheme(){ return printerColorScheme; }
    public double getNoiseThresholdLevel(){ return noiseThresholdLevel; }
    public double getCodeLeakageThresholdLevel_dB(){ return codeLeakageThresholdLevel_dB; }
    public double getStopFrequency_MHz(){ return stopFrequency_MHz; }
    public boolean getPadToStopFrequency(){ return padToStopFrequency; }
    public double getStopHeight_km(){ return stopHeight_km; }
    public boolean getPadToStopHeight(){ return padToStopHeight; }
}
