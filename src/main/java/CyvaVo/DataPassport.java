package CyvaVo;

import BRIRIRIX.Data.ScData.Preface.Preface;

import General.TimeScale;

import java.sql.Statement;

/**
 * Passport of a measurement: time, station, ionogram dimensions and sounding parameters.
 * Frequencies are also counted in "pixels": pixel p is the frequency p*step MHz, where step is
 * dim.iFreq (or DEFAULT_FREQ_STEP when there are no dimensions), so traces of scalings and
 * ionogram columns share one grid.
 */
public class DataPassport {
    public static final double DEFAULT_FREQ_STEP = 0.1;

    public TimeScale ts = new TimeScale(0L);
    public Station station = new Station();
    public DataDim dim = new DataDim();
    public SoundingPar sp = new SoundingPar();
    public long measurementID = -1;
    /** 0 = DIDB, -1 = file */
    public int databaseType = -1;
    public String source;
    /** restricted (not sounded) frequency ranges, MHz, as start/end pairs; null if none */
    public double[] restrictedFreqs;
    private Statement statement;

    /** Clears everything but the station, before a new record is read */
    public void init() {
        dim.clear();
        sp.clear();
        source = null;
        restrictedFreqs = null;
        databaseType = -1;
    }

    public void initStation() {
        station = new Station();
    }

    public void setStatement(Statement statement) {
        this.statement = statement;
    }

    /**
     * Sets the station of the record: from its UDD file when sid > 0, otherwise a station known
     * only by its URSI code.
     */
    public void setStation(int sid, String ursi) throws BadUddException {
        if (sid > 0) {
            Station st = new Station();
            st.copy(Station.getStationFromUDD(sid));
            station = st;
        }
        else {
            station = new Station(sid, ursi == null ? "" : ursi);
        }
    }

    /** Takes the system specs valid at the record time */
    public void calcTimeDependentParams() {
        if (station.getSID() > 0) station.setTime(ts);
    }

    /** True for data of DPS sounders */
    public boolean is_DPS() {
        SystemSpecs sys = station.getSys();
        return sys != null && sys.getModelCode() >= SystemSpecs.MODEL_DPS_1;
    }

    private double freqStep() {
        return dim.iFreq > 0 ? dim.iFreq : DEFAULT_FREQ_STEP;
    }

    public int freq_to_pixels(double freq_MHz) {
        return (int) Math.round(freq_MHz / freqStep());
    }

    public double pixels_to_freq(int pixel) {
        return pixel * freqStep();
    }

    /** Ionogram column of a frequency pixel */
    public int f_pixels_to_index(int pixel) {
        return pixel - freq_to_pixels(dim.sFreq);
    }

    public int height_to_index(double height_km) {
        return (int) Math.round((height_km - dim.sHeight) / dim.iHeight);
    }

    public double index_to_height(int index) {
        return dim.sHeight + index * dim.iHeight;
    }

    public int total_freqs() {
        return (int) dim.tFreq;
    }

    public int total_heights() {
        return (int) dim.tHeight;
    }

    /**
     * Fills this passport from a UMS preface: time, station (UDD by SID), dimensions and
     * sounding parameters. The fine-step groups at the end are not part of the legacy ionogram.
     */
    public void unpackToLegacePreface(Preface p) throws BadUddException, BadPrefaceException {
        int nFreqs = (int) p.getNumberOfGroups() - p.getNumberOfFineSteps();
        if (nFreqs <= 0 || p.getFrequencyStep_MHz() <= 0 || p.getHeightStep_km() <= 0 || p.getNumberOfHeights() <= 0) {
            throw new BadPrefaceException("Bad preface: " + nFreqs + " frequencies, step " + p.getFrequencyStep_MHz()
                + " MHz, " + p.getNumberOfHeights() + " heights, step " + p.getHeightStep_km() + " km");
        }
        init();
        ts = new TimeScale(p.getStartTime().getTimeInMillis());
        setStation(p.getSID(), p.getUrsi());
        dim.set(p.getStartFrequency_MHz(), p.getStartFrequency_MHz() + (nFreqs - 1) * p.getFrequencyStep_MHz(),
            p.getFrequencyStep_MHz(), p.getStartHeight_km(),
            p.getStartHeight_km() + (p.getNumberOfHeights() - 1) * p.getHeightStep_km(), p.getHeightStep_km());
        sp.pulse_rate = p.getPulseRate();
        sp.ffs = p.getSamplingFrequency_MHz();
        sp.pulse_width = p.getPulseWidth_km();
        sp.n_dopplers = p.getNumberOfDopplers();
        sp.pgh_available = p.getPghAvailable();
        sp.N = p.getNumberOfHeights();
        dim.emptyHeights = p.getEmptyHeights_km();
        restrictedFreqs = p.getRestrictedFreqs();
    }
}
