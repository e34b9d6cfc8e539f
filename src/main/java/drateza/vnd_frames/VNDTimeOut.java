package drateza.vnd_frames;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Simple timer to count the time between messages
 */
public class VNDTimeOut {

  private Timer pingTimer;
  private long timeOutDelay = 1000 * 10;
  private volatile boolean pingOn = false;


  public VNDTimeOut() {}


  public void setTimeOutDelay(long timeOutDelay) {
      // Delay is in seconds; values below 10 are ignored, so the shortest delay is 10 s (10000
      // ms).
      if(timeOutDelay < 10) {
          return;
      }
      this.timeOutDelay = timeOutDelay*1000;
  }

  public boolean isRunning() {
      return(pingOn);
  }

  /**
   * Restarts the countdown only while it is running; after expiry or stop it does nothing.
   */
  public void feedTimer() {
    /*feeding the timeout with new data to prevent the communication error*/
    if(pingOn==true)
      startTimeOut();
  }

  public void startTimeOut() {
    // An expired timer is cancelled too, so its thread ends.
    stopTimeOut();
    this.pingTimer = new Timer();
    this.pingTimer.schedule(new PingTask(), timeOutDelay);
    pingOn = true;
  }

  public void stopTimeOut() {
    if (null != pingTimer)
        this.pingTimer.cancel();
    pingOn = false;
  }


  public class PingTask extends TimerTask {
    public void run() {
      // Expiry only clears the flag; callers detect a timeout by polling isRunning.
      pingOn = false;
    }
  }

}
