package BRIRIRIX.Data;

import General.Quantities.U_km;
import General.Quantities.U_number;
import General.Quantities.U_s;
import General.TimeScale;

import IxreDor.Data.FD_Int;
import IxreDor.Data.FieldStruct;

/**
 * Autodrift message for the DESC: how long the recommendation holds and the recommended sounding
 * frequencies (kHz) with the approximate reflection heights (km) of the F and E layers.
 * The time is a TimeScale counted from 1970, i.e. a duration; it is packed in whole seconds.
 */
public class AutodriftMessage extends FieldStruct {
  public static final String MNEMONIC = "AUTODRIFT";
  public static final String NAME = "Autodrift Message";

  public AutodriftMessage() {
    super(MNEMONIC, NAME);
    add(FD_Int.field("Time", U_s.get(), 4, "TIME_S", 1, 7 * 86400));
    add(FD_Int.field("Recommended F-layer Frequency", U_number.get(), 2, "F_FREQ_KHZ", 500, 30000));
    add(FD_Int.field("Approximate F-layer Height", U_km.get(), 2, "F_HEIGHT_KM", 80, 1000));
    add(FD_Int.field("Recommended E-layer Frequency", U_number.get(), 2, "E_FREQ_KHZ", 0, 30000));
    add(FD_Int.field("Approximate E-layer Height", U_km.get(), 2, "E_HEIGHT_KM", 60, 1000));
    calcOffset();
  }

  public void putTime(TimeScale time) {
    put("TIME_S", time.getTimeInMilliSeconds() / 1000);
  }

  public void putRecmndFreqFLayer_kHz(double value) {
    put("F_FREQ_KHZ", value);
  }

  public void putApproxHeightFLayer_km(double value) {
    put("F_HEIGHT_KM", value);
  }

  public void putRecmndFreqELayer_kHz(double value) {
    put("E_FREQ_KHZ", value);
  }

  public void putApproxHeightELayer_km(double value) {
    put("E_HEIGHT_KM", value);
  }
}
