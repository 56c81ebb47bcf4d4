package IxreDor.Control;

import General.Quantities.U_km;
import General.Quantities.U_ms;
import General.Quantities.U_number;

import IxreDor.Data.FD_Int;
import IxreDor.Data.FieldStruct;

/**
 * Options of the SST queue build kept with a progsched: snapping SST starts to an hourly time
 * grid (for campaigns too), the grid's offset from the hour, and the altitude at which Day/Night
 * rules without "at" see the sun.
 */
public class SSTBuildOptions extends FieldStruct {
  public static final String MNEMONIC = "SST_OPTS";
  public static final String NAME = "SST Build Options";

  public SSTBuildOptions() {
    super(MNEMONIC, NAME);
    setFields();
    putSnapToTimeGrid(false);
    putSnapCampaignsToTimeGrid(false);
    putSnapOffsetFromHour_ms(0);
    putDefaultAltitude_km(0);
    calcOffset();
  }

  private void setFields() {
    add(FD_Int.field("Snap to Time Grid", U_number.get(), 1, "SNAP", 0, 1));
    add(FD_Int.field("Snap Campaigns to Time Grid", U_number.get(), 1, "SNAP_CAMP", 0, 1));
    add(FD_Int.field("Snap Offset from Hour", U_ms.get(), 4, "SNAP_OFF", 0, 3599999));
    add(FD_Int.field("Default Altitude", U_km.get(), 2, "DEF_ALT", 0, 10000));
  }

  public boolean getSnapToTimeGrid() {
    return longValue("SNAP") != 0;
  }

  public boolean getSnapCampaignsToTimeGrid() {
    return longValue("SNAP_CAMP") != 0;
  }

  public int getSnapOffsetFromHour_ms() {
    return (int)longValue("SNAP_OFF");
  }

  public double getDefaultAltitude_km() {
    return longValue("DEF_ALT");
  }

  public void putSnapToTimeGrid(boolean value) {
    put("SNAP", value ? 1 : 0);
  }

  public void putSnapCampaignsToTimeGrid(boolean value) {
    put("SNAP_CAMP", value ? 1 : 0);
  }

  public void putSnapOffsetFromHour_ms(int value) {
    put("SNAP_OFF", value);
  }

  public void putDefaultAltitude_km(int value) {
    put("DEF_ALT", value);
  }
}
