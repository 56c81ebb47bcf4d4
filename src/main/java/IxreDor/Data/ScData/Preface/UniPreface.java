/*
 * Keeps the parameters of one measurement (time, station ident, frequency and height grid, antenna
 * count) and converts them to and from a semicolon-separated key=value text. toText writes every
 * key in a fixed order and adds RST only when restricted frequencies exist. fromText splits that
 * text into a table, and fromTable parses each key, using a default for any key that is absent.
 * The global processing parameters are held but take no part in the text form.
 */
package IxreDor.Data.ScData.Preface;

import CyvaVo.BadPrefaceException;
import CyvaVo.IngFile;

import General.TimeScale;

import IxreDor.Data.AbstractScPreface;

import java.util.Hashtable;

/**
 * Universal (UMS) measurement preface: time, station, frequency groups and height range.
 * Its text form is "KEY=value;KEY=value;..." (keys in toText), the preface layout of the
 * ionogram files (ING, RSF, SBF, MMM, OLDRSF).
 */
public class UniPreface extends AbstractScPreface {
    private TimeScale startTime = new TimeScale(0L);
    /**
     * -1 marks an unset station ident, the same default fromTable uses when SID is missing.
     */
    private int sid = -1;
    private String ursi = "";
    private long numberOfGroups;
    private int numberOfFineSteps;
    private double startFrequency_MHz, frequencyStep_MHz;
    private double startHeight_km, heightStep_km, emptyHeights_km;
    private int numberOfHeights;
    private int numberOfAntennas;
    private double[] restrictedFreqs;
    private Object globalProcessingParameters;

    /**
     * The preface is its own universal form.
     */
    public UniPreface getUniPreface() { return this; }
    public TimeScale getStartTime() { return startTime; }
    public void setStartTime(TimeScale t) { startTime = t; }
    public boolean isVariableSizeDataGroup() { return false; }
    /** Size of the measurement written as an ING record */
    public long getExpectedSizeOfMeasurement() { return IngFile.recordLength(this); }

    public int getSID() { return sid; }
    public void setSID(int v) { sid = v; }
    public String getUrsi() { return ursi; }
    public void setUrsi(String v) { ursi = v; }
    public long getNumberOfGroups() { return numberOfGroups; }
    public void setNumberOfGroups(long v) { numberOfGroups = v; }
    public int getNumberOfFineSteps() { return numberOfFineSteps; }
    public void setNumberOfFineSteps(int v) { numberOfFineSteps = v; }
    public double getStartFrequency_MHz() { return startFrequency_MHz; }
    public void setStartFrequency_MHz(double v) { startFrequency_MHz = v; }
    public double getFrequencyStep_MHz() { return frequencyStep_MHz; }
    public void setFrequencyStep_MHz(double v) { frequencyStep_MHz = v; }
    public double getStartHeight_km() { return startHeight_km; }
    public void setStartHeight_km(double v) { startHeight_km = v; }
    public double getHeightStep_km() { return heightStep_km; }
    public void setHeightStep_km(double v) { heightStep_km = v; }
    public double getEmptyHeights_km() { return emptyHeights_km; }
    public void setEmptyHeights_km(double v) { emptyHeights_km = v; }
    public int getNumberOfHeights() { return numberOfHeights; }
    public void setNumberOfHeights(int v) { numberOfHeights = v; }
    public int getNumberOfAntennas() { return numberOfAntennas; }
    public void setNumberOfAntennas(int v) { numberOfAntennas = v; }
    public double[] getRestrictedFreqs() { return restrictedFreqs; }
    public void setRestrictedFreqs(double[] v) { restrictedFreqs = v; }
    public Object getGlobalProcessingParameters() { return globalProcessingParameters; }
    public void setGlobalProcessingParameters(Object v) { globalProcessingParameters = v; }

    /** The preface as "KEY=value;" text */
    public String toText() {
        StringBuffer sb = new StringBuffer();
        sb.append("SID=").append(sid).append(";URSI=").append(ursi);
        // The time goes out in UT with milliseconds; fromTable passes this string back to the
        // TimeScale constructor.
        sb.append(";T=").append(startTime.toFormatUT("yyyy.MM.dd HH:mm:ss.SSS"));
        sb.append(";NG=").append(numberOfGroups).append(";NFS=").append(numberOfFineSteps);
        sb.append(";SF=").append(startFrequency_MHz).append(";IF=").append(frequencyStep_MHz);
        sb.append(";SH=").append(startHeight_km).append(";IH=").append(heightStep_km);
        sb.append(";NH=").append(numberOfHeights).append(";EH=").append(emptyHeights_km);
        sb.append(";NANT=").append(numberOfAntennas);
        // A null or empty list writes no RST key, and fromTable reads a missing RST back as null,
        // so an empty array comes back as null.
        if (restrictedFreqs != null && restrictedFreqs.length > 0) {
            sb.append(";RST=");
            for (int i = 0; i < restrictedFreqs.length; i++) {
                if (i > 0) sb.append(',');
                sb.append(restrictedFreqs[i]);
            }
        }
        return sb.toString();
    }

    /** Fills the preface from "KEY=value;" text; unknown keys are ignored */
    public void fromText(String text) throws BadPrefaceException {
        Hashtable<String, String> kv = new Hashtable<String, String>();
        String[] items = text.split(";");
        for (int i = 0; i < items.length; i++) {
            int eq = items[i].indexOf('=');
            // Items without '=' or with '=' first are dropped; keys and values are trimmed, and a
            // repeated key keeps its last value.
            if (eq > 0) kv.put(items[i].substring(0, eq).trim(), items[i].substring(eq + 1).trim());
        }
        // Number parse failures are RuntimeExceptions; they are rethrown as BadPrefaceException
        // with the whole text in the message.
        try {
            fromTable(kv);
        }
        catch (RuntimeException ex) {
            throw new BadPrefaceException("Bad preface \"" + text + "\": " + ex.getMessage());
        }
    }

    /**
     * Fields are assigned in order, so a key that fails to parse leaves the fields before it
     * already replaced.
     */
    protected void fromTable(Hashtable<String, String> kv) {
        sid = Integer.parseInt(get(kv, "SID", "-1"));
        ursi = get(kv, "URSI", "");
        startTime = new TimeScale(get(kv, "T", ""));
        numberOfGroups = Long.parseLong(get(kv, "NG", "0"));
        numberOfFineSteps = Integer.parseInt(get(kv, "NFS", "0"));
        startFrequency_MHz = Double.parseDouble(get(kv, "SF", "0"));
        frequencyStep_MHz = Double.parseDouble(get(kv, "IF", "0"));
        startHeight_km = Double.parseDouble(get(kv, "SH", "0"));
        heightStep_km = Double.parseDouble(get(kv, "IH", "0"));
        numberOfHeights = Integer.parseInt(get(kv, "NH", "0"));
        emptyHeights_km = Double.parseDouble(get(kv, "EH", "0"));
        numberOfAntennas = Integer.parseInt(get(kv, "NANT", "0"));
        // Example: RST=3.5,7.25 gives {3.5, 7.25}; toText writes them back in the same form, since
        // both sides use Double's decimal text.
        String rst = kv.get("RST");
        // Cleared first, so a text without RST never keeps the list from an earlier call.
        restrictedFreqs = null;
        if (rst != null && rst.length() > 0) {
            String[] r = rst.split(",");
            restrictedFreqs = new double[r.length];
            for (int i = 0; i < r.length; i++) restrictedFreqs[i] = Double.parseDouble(r[i]);
        }
    }

    protected static String get(Hashtable<String, String> kv, String key, String def) {
        // A key present with an empty value returns the empty string, not the default, so a
        // numeric parse of it fails.
        String v = kv.get(key);
        return v == null ? def : v;
    }
}
