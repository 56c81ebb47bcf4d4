package IxreDor.Control;

import General.Util;

import IxreDor.Comm.Payload;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The connection to the instrument controller (DESC), a TCP client. A message is the payload's
 * type (int), an acknowledge-request byte (1 = answer wanted), the data length (int) and the
 * data; when asked, the DESC answers one byte: 0 accepted, other rejected. Integers are
 * big-endian.
 */
public class CommControl {
  public static final int ACCEPTED = 0;
  private static final int TIMEOUT_MS = 5000;

  private final CommOptions options;
  private Socket socket = null;
  private DataOutputStream out;
  private DataInputStream in;

  public CommControl(CommOptions options) {
    this.options = options;
  }

  /** Connects to the DESC at the options' address; true when connected. */
  public synchronized boolean connect() {
    if (isConnected())
      return true;
    try {
      socket = new Socket();
      socket.connect(new InetSocketAddress(options.getDescHost(), options.getDescPort()), TIMEOUT_MS);
      socket.setSoTimeout(TIMEOUT_MS);
      out = new DataOutputStream(socket.getOutputStream());
      in = new DataInputStream(socket.getInputStream());
      return true;
    }
    catch (IOException ex) {
      Util.showError("CommControl.connect(): " + options.getDescHost() + ":" + options.getDescPort() + ", " + ex.toString());
      disconnect();
      return false;
    }
  }

  public synchronized boolean isConnected() {
    return socket != null && socket.isConnected() && !socket.isClosed();
  }

  public synchronized void disconnect() {
    if (socket != null)
      try { socket.close(); } catch (IOException ex) { }
    socket = null;
  }

  /**
   * Sends the payload; with waitForAnswer it also waits for the DESC's answer.
   * @return true when sent (and, if waited for, accepted); a broken connection is closed
   */
  public synchronized boolean send(Payload payload, boolean waitForAnswer) {
    if (!isConnected()) {
      Util.showError("CommControl.send(): not connected");
      return false;
    }
    try {
      byte[] data = payload.getData();
      out.writeInt(payload.getType());
      out.writeByte(waitForAnswer ? 1 : 0);
      out.writeInt(data.length);
      out.write(data);
      out.flush();
      if (!waitForAnswer)
        return true;
      int answer = in.read();
      if (answer < 0)
        throw new IOException("connection closed by DESC");
      if (answer != ACCEPTED)
        Util.showError("CommControl.send(): DESC rejected message of type " + payload.getType());
      return answer == ACCEPTED;
    }
    catch (IOException ex) {
      Util.showError("CommControl.send(): " + ex.toString());
      disconnect();
      return false;
    }
  }
}
