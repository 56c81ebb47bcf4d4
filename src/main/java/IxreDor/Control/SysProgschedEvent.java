package IxreDor.Control;

import java.util.EventObject;

/**
 * Sent after an attempt to replace the active (system) PROGSCHED.
 */
public class SysProgschedEvent extends EventObject {
  private final int clientType;
  private final int returnCode;

  /**
   * @param clientType 0 - this client, 1 - the file channel, other - other sources
   * @param returnCode 0 - saved, 1 - no difference to the active one, other - failure
   */
  public SysProgschedEvent(Object source, int clientType, int returnCode) {
    super(source);
    this.clientType = clientType;
    this.returnCode = returnCode;
  }

  public int getClientType() {
    return clientType;
  }

  public int getReturnCode() {
    return returnCode;
  }
}
