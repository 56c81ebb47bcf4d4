// Stand-in (stubs/): the sounder's instrument controller (DESC), a device; not the real one.
package DESC;

import IxreDor.Comm.Payload;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

/**
 * STAND-IN for the sounder's instrument controller (DESC), a device that is not rebuilt here.
 * It listens on this machine for IxreDor.Control.CommControl, reads its messages (type int,
 * answer-request byte, length int, data), keeps them in arrival order, answers 0 (accepted) for
 * the message types 1..7 of IxreDor.Comm.Payload and 1 (rejected) for others, and keeps the state
 * the last command set: STOP (3) "STOPPED", DIAGNOSTIC (4) "DIAGNOSTIC", AUTO (5) "AUTO",
 * BOOT (1) "BOOTED".
 * Run alone: java DESC.DescStandIn [port] (default 7001), it prints each message.
 */
public class DescStandIn extends Thread {
  /** A message as received: type and data. */
  public static class Message {
    public final int type;
    public final byte[] data;

    Message(int type, byte[] data) {
      this.type = type;
      this.data = data;
    }
  }

  private final ServerSocket server;
  private final Vector<Message> received = new Vector<Message>();
  private String state = "IDLE";

  /** @param port the port on this machine, 0 for any free one */
  public DescStandIn(int port) throws IOException {
    super("DescStandIn");
    server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
    setDaemon(true);
  }

  public int getPort() {
    return server.getLocalPort();
  }

  public Vector<Message> getReceived() {
    return received;
  }

  public synchronized String getDescState() {
    return state;
  }

  public void close() throws IOException {
    server.close();
  }

  public void run() {
    while (!server.isClosed()) {
      try {
        final Socket socket = server.accept();
        Thread client = new Thread("DescStandIn-client") {
          public void run() {
            serve(socket);
          }
        };
        client.setDaemon(true);
        client.start();
      }
      catch (IOException ex) {
        return;
      }
    }
  }

  private void serve(Socket socket) {
    try {
      DataInputStream in = new DataInputStream(socket.getInputStream());
      DataOutputStream out = new DataOutputStream(socket.getOutputStream());
      while (true) {
        int type = in.readInt();
        boolean answer = in.readByte() != 0;
        byte[] data = new byte[in.readInt()];
        in.readFully(data);
        boolean known = type >= Payload.BOOT_EMBEDDED_SOFTWARE && type <= Payload.SST_TABLE;
        synchronized (this) {
          if (type == Payload.BOOT_EMBEDDED_SOFTWARE) state = "BOOTED";
          else if (type == Payload.STOP) state = "STOPPED";
          else if (type == Payload.DIAGNOSTIC) state = "DIAGNOSTIC";
          else if (type == Payload.AUTO) state = "AUTO";
        }
        received.add(new Message(type, data));
        System.out.println("DESC stand-in: message type " + type + ", " + data.length + " bytes" + (known ? "" : " (rejected)"));
        if (answer) {
          out.writeByte(known ? 0 : 1);
          out.flush();
        }
      }
    }
    catch (EOFException ex) {
      // the client closed the connection
    }
    catch (IOException ex) {
      System.out.println("DESC stand-in: " + ex);
    }
    finally {
      try { socket.close(); } catch (IOException ex) { }
    }
  }

  public static void main(String[] args) throws Exception {
    DescStandIn desc = new DescStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 7001);
    System.out.println("DESC stand-in listening on port " + desc.getPort());
    desc.run();
  }
}
