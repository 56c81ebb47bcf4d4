/*
 * Plays the loaded records as a movie on a background thread. It steps from the current record to
 * the last one, loading and showing each, and paces frames to the frame's playOneFrameTime in
 * milliseconds. Other threads end playback through stopPlay, or through pausePlay, which also
 * keeps the reached position. Without a pause, the starting record is restored. Finally the shown
 * record is reloaded, the play controls are reset, and the frame's reference to the thread is
 * cleared.
 */
package PeltaTo;

import CyvaVo.SourcesList;

class PlayThread extends Thread {
  int[][] mpa=null;
  int[] foundFreq=null;
  /**
   * Both flags are volatile because the UI thread writes them while run reads them in its loop.
   */
  private volatile boolean stopCondition=false;
  private volatile boolean pauseCondition;
  IonogramFrame frame;

  PlayThread(IonogramFrame ionogramFrame) {
    frame=ionogramFrame;
    // The thread starts as soon as it is constructed.
    start();
  }
  
  public synchronized void run() { 
    pauseCondition = false;
    int sourceRecord,countSAO;
    // The starting record is remembered so a plain stop can return to it.
    sourceRecord=frame.MF.SL.currentRecord;
    frame.image.playMode = true;
    countSAO=frame.MF.SL.totalRecords();
    long startTime = System.currentTimeMillis();
    for(int i=frame.MF.SL.currentRecord;
             i<countSAO&&!checkStop();i++) {
      try {
        int scalerIdent = -1;
        if(frame.MF.db != null) {
          scalerIdent = frame.MF.db.scalerIdent;
        }
        synchronized (frame.image) {
          // The read runs while holding the frame.image monitor, so it cannot interleave with
          // other code that synchronizes on that object.
          frame.MF.SL.readRecord(i, SourcesList.READ_ALL, scalerIdent, false);
        }
      } catch(Exception ex) {
        ex.printStackTrace();
      }
      frame.MF.SL.currentRecord = i;
      frame.recordLoaded();
      long nowTime = System.currentTimeMillis();
      // Pacing is measured from the previous frame. For example, with 500 ms per frame and a load
      // that took 200 ms, the thread sleeps 300 ms; a load longer than 500 ms gets no sleep.
      if(nowTime < startTime + frame.playOneFrameTime) {
        try {
          sleep(startTime + frame.playOneFrameTime - nowTime);
        } catch(InterruptedException ex) {
          // ignore
        }
        nowTime = System.currentTimeMillis();
      }
      startTime = nowTime;
    }
    frame.image.playMode = false;
    // Only a pause keeps the record the loop reached; a stop or the natural end restores the start
    // record.
    if(!checkPause()) {
      frame.MF.SL.currentRecord = sourceRecord;
    }
    try {
      int scalerIdent = -1;
      if(frame.MF.db != null) {
        scalerIdent = frame.MF.db.scalerIdent;
      }
      frame.MF.SL.readRecord(frame.MF.SL.currentRecord, SourcesList.READ_ALL, scalerIdent, false);
    } catch(Exception ex) {
      ex.printStackTrace();
    }
    frame.recordLoaded();
    frame.btnPlay.setIcon(IonogramFrame.ICON_PLAY);
    frame.btnPlay.setToolTipText("Play movie");
    frame.tbEdit.setSelected(true); 
    frame.btnStop.setEnabled(false);
    frame.playThread = null;
  }
  
  public void stopPlay() {
    stopCondition = true;
  }

  public void pausePlay() {
    pauseCondition = true;
    stopPlay();
  }

  public synchronized boolean checkStop() {
    return(stopCondition);
  }
  public synchronized boolean checkPause() {
    return(pauseCondition);
  }
}
