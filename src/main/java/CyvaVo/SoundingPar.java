package CyvaVo;

/**
 * Sounding (program) parameters of a measurement, as kept in the PROGRAM table of DIDB.
 */
public class SoundingPar {
    public int pulse_rate, phase_code, delay, N, n, nss, ant_seq;
    public int cfs;
    /** sampling frequency, MHz (1/ffs us per height sample) */
    public double ffs;
    public boolean frequency_search, auto_gain, multiplexed, phase_switched, o_and_x, alt_antenna,
        radio_silent, double_samples;
    public int operating_mode, data_format, base_gain_code;
    public double base_gain_db, todb, const_gain_db;
    public int n_dopplers, n_directions, p1, z, t, l;
    /** pulse width, km */
    public double pulse_width;
    /** true when the ionogram holds precise group height adjustments */
    public boolean pgh_available;

    public void clear() {
        pulse_rate = phase_code = delay = N = n = nss = ant_seq = cfs = 0;
        ffs = 0;
        frequency_search = auto_gain = multiplexed = phase_switched = o_and_x = alt_antenna = false;
        radio_silent = double_samples = false;
        operating_mode = data_format = base_gain_code = 0;
        base_gain_db = todb = const_gain_db = 0;
        n_dopplers = n_directions = p1 = z = t = l = 0;
        pulse_width = 0;
        pgh_available = false;
    }
}
