package IxreDor.Control;

/**
 * Options of the communication with the instrument controller (DESC): its address and whether
 * the unattended (auto) mode is on.
 */
public class CommOptions {
  private final String descHost;
  private final int descPort;
  private boolean unattendedModeEnabled;

  public CommOptions(String descHost, int descPort, boolean unattendedModeEnabled) {
    this.descHost = descHost;
    this.descPort = descPort;
    this.unattendedModeEnabled = unattendedModeEnabled;
  }

  public String getDescHost() {
    return descHost;
  }

  public int getDescPort() {
    return descPort;
  }

  public synchronized boolean getUnattendedModeEnabled() {
    return unattendedModeEnabled;
  }

  public synchronized void setUnattendedModeEnabled(boolean value) {
    unattendedModeEnabled = value;
  }
}
