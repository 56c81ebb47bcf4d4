/*
 * Packs an AutodriftMessage into its bytes and sends them as a payload of type AUTODRIFT_MSG.
 */
package BRIRIRIX.Comm;

import BRIRIRIX.Data.AutodriftMessage;

import General.IllegalDataFieldException;

import IxreDor.Comm.Payload;

/** Hands the DESC an autodrift message (the packed AutodriftMessage). */
public class PayloadAutodriftMsg extends Payload {
  public PayloadAutodriftMsg(AutodriftMessage msg) {
    super(AUTODRIFT_MSG, bytes(msg));
  }

  /**
   * Static because it runs inside the super(...) argument. A packing failure becomes an unchecked
   * IllegalArgumentException that keeps the field error's message.
   */
  private static byte[] bytes(AutodriftMessage msg) {
    try {
      return msg.getBytes();
    }
    catch (IllegalDataFieldException ex) {
      throw new IllegalArgumentException("PayloadAutodriftMsg: " + ex.getMessage());
    }
  }
}
