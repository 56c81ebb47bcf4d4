package IxreDor.Control;

import General.TimeScale;
import General.Util;

import IxreDor.Comm.Payload;
import IxreDor.Data.AllSSTs;
import IxreDor.Data.ErrorsInProgSched;
import IxreDor.Data.ProgSched;
import IxreDor.Data.SST.Campaigns;
import IxreDor.IxreDor_ControlPar;

import java.io.File;
import java.util.LinkedList;
import java.util.Vector;

/**
 * The command processor of a sounder control application (cp.proc): keeps the active (system)
 * PROGSCHED, runs queued commands one after another on its own thread, and tells listeners
 * about changes of the active PROGSCHED and of the unattended mode.
 */
public class CommandProcessor {
  private final IxreDor_ControlPar cp;
  private ProgSched activeProgsched = null;
  private final LinkedList<Thread> commandQueue = new LinkedList<Thread>();
  private boolean queueRunning = false;
  private final Vector<SysProgschedListener> progschedListeners = new Vector<SysProgschedListener>();
  private final Vector<UnattendedModeListener> unattendedListeners = new Vector<UnattendedModeListener>();

  public CommandProcessor(IxreDor_ControlPar cp) {
    this.cp = cp;
  }

  /**
   * The active PROGSCHED (read-only), first read from the active PROGSCHED file of cp; empty
   * while there is none. Never null.
   */
  public synchronized ProgSched getActiveProgsched() {
    if (activeProgsched == null) {
      activeProgsched = new ProgSched();
      String file = cp.getActiveProgschedFile();
      if (new File(file).isFile()) {
        Object[] result = ProgSchedManager.readWithErrorInfo(file, false);
        if (result[0] != null)
          Util.showError((String)result[0]);
        else
          activeProgsched = (ProgSched)result[2];
      }
      activeProgsched.setReadonly(true);
    }
    return activeProgsched;
  }

  /**
   * Makes ps the active PROGSCHED: saves it as the active PROGSCHED file (unless it equals the
   * active one) and tells the listeners.
   * @param clientType who asks: 0 - this client, 1 - the file channel
   * @param sendToDesc also send it to the instrument's controller (DESC), once a connection exists
   * @return true if the active PROGSCHED was replaced
   */
  public boolean setSystemProgsched(int clientType, ProgSched ps, boolean sendToDesc) throws InterruptedException {
    int returnCode;
    synchronized (this) {
      if (ps.equals(getActiveProgsched())) {
        returnCode = 1;
      } else {
        try {
          ProgSched copy = ps.clone();
          ProgSchedManager.write(copy, cp.getActiveProgschedFile());
          copy.setReadonly(true);
          activeProgsched = copy;
          returnCode = 0;
          if (sendToDesc && cp.getCommControl().isConnected())
            sendToDesc(copy);
        } catch (Exception e) {
          Util.showError("CommandProcessor.setSystemProgsched(): " + e.getMessage());
          returnCode = 2;
        }
      }
    }
    SysProgschedEvent event = new SysProgschedEvent(this, clientType, returnCode);
    for (SysProgschedListener listener : new Vector<SysProgschedListener>(progschedListeners))
      listener.stateChanged(event);
    return returnCode == 0;
  }

  /** Sends the PROGSCHED and the SST table it gives for the next 24 hours to the DESC. */
  private void sendToDesc(ProgSched ps) {
    try {
      TimeScale now = new TimeScale();
      AllSSTs ssts = (AllSSTs)ps.buildSSTs(now, new TimeScale(now.getTimeInMilliSeconds() + 86400000L))[0];
      if (cp.util.send(new Payload(Payload.PROGSCHED, ps.getBytes()), true))
        cp.util.send(new Payload(Payload.SST_TABLE, ssts.getBytes()), true);
    } catch (Exception e) {
      Util.showError("CommandProcessor: PROGSCHED not sent to the DESC, " + e.getMessage());
    }
  }

  /** Runs the command after the commands queued before it, on the queue's thread. */
  public void putToCommandQueue(Thread command) {
    synchronized (commandQueue) {
      commandQueue.add(command);
      if (queueRunning) return;
      queueRunning = true;
    }
    Thread worker = new Thread("CommandQueue") {
      public void run() {
        while (true) {
          Thread next;
          synchronized (commandQueue) {
            next = commandQueue.poll();
            if (next == null) {
              queueRunning = false;
              return;
            }
          }
          try {
            next.run();
          } catch (RuntimeException e) {
            Util.printThreadStackTrace(e);
          }
        }
      }
    };
    worker.setDaemon(true);
    worker.start();
  }

  /** Queued commands are waiting or running. */
  public boolean commandQueueExists() {
    synchronized (commandQueue) {
      return queueRunning;
    }
  }

  public void addActiveProgschedListener(SysProgschedListener listener) {
    progschedListeners.add(listener);
  }

  public void addUnattendedModeListener(UnattendedModeListener listener) {
    unattendedListeners.add(listener);
  }

  /** Tells the listeners that the unattended mode was switched on or off. */
  public void fireUnattendedModeChanged(boolean state) {
    UnattendedModeEvent event = new UnattendedModeEvent(this, state);
    for (UnattendedModeListener listener : new Vector<UnattendedModeListener>(unattendedListeners))
      listener.stateChanged(event);
  }

  /** Stops the sounding: the DESC stops (after the commands queued before). */
  public boolean stop() throws InterruptedException {
    return leaveAuto(sendCommand(new Payload(Payload.STOP, null)));
  }

  /** Soft stop: the DESC goes to the diagnostic state. */
  public boolean setStateDiagnostic() throws InterruptedException {
    return leaveAuto(sendCommand(new Payload(Payload.DIAGNOSTIC, null)));
  }

  /** The DESC runs the active PROGSCHED unattended; the unattended mode is switched on. */
  public boolean auto() throws InterruptedException {
    if (!sendCommand(new Payload(Payload.AUTO, null)))
      return false;
    cp.getCommOptions().setUnattendedModeEnabled(true);
    fireUnattendedModeChanged(true);
    return true;
  }

  private boolean leaveAuto(boolean done) {
    if (done && cp.getCommOptions().getUnattendedModeEnabled()) {
      cp.getCommOptions().setUnattendedModeEnabled(false);
      fireUnattendedModeChanged(false);
    }
    return done;
  }

  /** Sends the payload through the command queue and waits for the DESC's answer. */
  private boolean sendCommand(final Payload payload) throws InterruptedException {
    final boolean[] result = new boolean[2];   // done, accepted
    putToCommandQueue(new Thread() {
      public void run() {
        boolean accepted = cp.util.send(payload, true);
        synchronized (result) {
          result[0] = true;
          result[1] = accepted;
          result.notifyAll();
        }
      }
    });
    synchronized (result) {
      while (!result[0])
        result.wait();
    }
    return result[1];
  }

  /**
   * Adds the campaigns not yet in the active PROGSCHED to a copy of it, which becomes the active
   * PROGSCHED (sent to the DESC) unless it fails verification.
   */
  public void addCampaigns(Campaigns campaigns) throws InterruptedException {
    ProgSched ps = getActiveProgsched().clone();
    ps.setReadonly(false);
    Campaigns all = ps.getCampaigns();
    for (int i = 0; i < campaigns.getNumberOfCampaigns(); i++) {
      boolean known = false;
      for (int k = 0; k < all.getNumberOfCampaigns() && !known; k++)
        known = all.getCampaign(k).equals(campaigns.getCampaign(i));
      if (known)
        continue;
      if (all.getNumberOfCampaigns() >= Campaigns.MAX_ITEMS) {
        Util.showError("CommandProcessor.addCampaigns(): more than " + Campaigns.MAX_ITEMS + " campaigns");
        return;
      }
      all.addCampaign(campaigns.getCampaign(i));
    }
    ps.calcOffset();
    ErrorsInProgSched errors = ps.verify();
    if (errors.getNumberOfErrors() > 0)
      Util.showError("CommandProcessor.addCampaigns(): " + errors.toString());
    else
      setSystemProgsched(1, ps, true);
  }
}
