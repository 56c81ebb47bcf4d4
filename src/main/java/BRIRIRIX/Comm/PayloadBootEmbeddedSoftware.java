package BRIRIRIX.Comm;

import IxreDor.Comm.Payload;

/** Makes the DESC reboot its embedded software. */
public class PayloadBootEmbeddedSoftware extends Payload {
  public PayloadBootEmbeddedSoftware() {
    super(BOOT_EMBEDDED_SOFTWARE, null);
  }
}
