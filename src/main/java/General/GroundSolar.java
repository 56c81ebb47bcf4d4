package General;

import java.util.Vector;

/**
 * Sun-up and sun-down intervals at a ground location, as seen from an altitude above it. At
 * altitude h the sun is up while its elevation is above minus the horizon dip arccos(Re/(Re+h)).
 * The sun position follows the low-precision almanac formulas (about 0.01 degree).
 */
public class GroundSolar {
  private static final double EARTH_RADIUS_KM = 6371.0;
  private static final long STEP_MS = 10 * 60000L;
  private static final long MARGIN_MS = 2 * 86400000L;

  private final double lat_rad;
  private final double lon_deg;
  private final double dip_deg;
  private final long ref_ms;

  /**
   * @param ref anchor of the sampling grid, so that windows with different starts find the same
   *            sunrise and sunset instants
   */
  public GroundSolar(double lat_deg, double lon_deg, double altitude_km, TimeScale ref) {
    this.lat_rad = Math.toRadians(lat_deg);
    this.lon_deg = lon_deg;
    this.dip_deg = Math.toDegrees(Math.acos(EARTH_RADIUS_KM / (EARTH_RADIUS_KM + Math.max(0, altitude_km))));
    this.ref_ms = ref.getTimeInMilliSeconds();
  }

  /** Solar elevation in degrees at the UT instant (ms since 1970). */
  public double getElevation_deg(long time_ms) {
    double n = time_ms / 86400000.0 + 2440587.5 - 2451545.0;
    double L = 280.460 + 0.9856474 * n;
    double g = Math.toRadians(357.528 + 0.9856003 * n);
    double lambda = Math.toRadians(L + 1.915 * Math.sin(g) + 0.020 * Math.sin(2 * g));
    double eps = Math.toRadians(23.439 - 0.0000004 * n);
    double ra = Math.atan2(Math.cos(eps) * Math.sin(lambda), Math.cos(lambda));
    double dec = Math.asin(Math.sin(eps) * Math.sin(lambda));
    double gmst_deg = 15 * (18.697374558 + 24.06570982441908 * n);
    double h = Math.toRadians(gmst_deg + lon_deg) - ra;
    double sinElev = Math.sin(lat_rad) * Math.sin(dec) + Math.cos(lat_rad) * Math.cos(dec) * Math.cos(h);
    return Math.toDegrees(Math.asin(sinElev));
  }

  private boolean isUp(long time_ms) {
    return getElevation_deg(time_ms) + dip_deg > 0;
  }

  /** The crossing between a and b (states differ), to the millisecond. */
  private long findCrossing(long a, long b) {
    boolean stateA = isUp(a);
    while (b - a > 1) {
      long m = (a + b) / 2;
      if (isUp(m) == stateA) a = m; else b = m;
    }
    return b;
  }

  /**
   * The sun-up intervals (sun-down if night) that overlap [from, to], each {start, end} at the
   * real sunrise/sunset instants, at most maxIntervals. {{null, null}} when the whole span lies
   * in one interval with no sunrise or sunset within two days (polar day or night); an empty
   * array when no such interval exists.
   */
  public TimeScale[][] getCoverage(TimeScale from, TimeScale to, boolean night, int maxIntervals) {
    long from_ms = from.getTimeInMilliSeconds();
    long to_ms = to.getTimeInMilliSeconds();
    long t0 = ref_ms - ((ref_ms - (from_ms - MARGIN_MS)) / STEP_MS + 1) * STEP_MS;
    long t1 = to_ms + MARGIN_MS;

    Vector<long[]> intervals = new Vector<long[]>();
    boolean state = isUp(t0);
    long start = state != night ? Long.MIN_VALUE : 0;
    for (long t = t0; t < t1; t += STEP_MS) {
      boolean next = isUp(t + STEP_MS);
      if (next == state) continue;
      long crossing = findCrossing(t, t + STEP_MS);
      if (next != night) {
        start = crossing;
      } else {
        intervals.add(new long[] {start, crossing});
      }
      state = next;
    }
    if (state != night) intervals.add(new long[] {start, Long.MAX_VALUE});

    Vector<TimeScale[]> result = new Vector<TimeScale[]>();
    for (int i = 0; i < intervals.size() && result.size() < maxIntervals; i++) {
      long[] iv = intervals.get(i);
      if (iv[0] >= to_ms || iv[1] <= from_ms) continue;
      if (iv[0] == Long.MIN_VALUE && iv[1] == Long.MAX_VALUE)
        return new TimeScale[][] {{null, null}};
      result.add(new TimeScale[] {new TimeScale(iv[0] == Long.MIN_VALUE ? t0 : iv[0]),
                                  new TimeScale(iv[1] == Long.MAX_VALUE ? t1 : iv[1])});
    }
    TimeScale[][] coverage = new TimeScale[result.size()][];
    result.copyInto(coverage);
    return coverage;
  }
}
