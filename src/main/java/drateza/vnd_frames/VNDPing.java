/*
 * Sends a periodic keep-alive to the board on a java.util.Timer thread, alternating a
 * VND_SEND_TEMPREQ frame with a VND_SEND_IMALIVE frame through StateMachine.sm. startPing replaces
 * any running timer, so a period given in seconds to setPingPeriod applies from the next start.
 */
package drateza.vnd_frames;

import java.util.Timer;
import java.util.TimerTask;

import drateza.StateMachine;

/**
 * VND ping handler
 */
public class VNDPing {

  private Timer pingTimer;
  private long pingPeriod = 1000 * 15;
  private boolean pingOn = false;
  private boolean pingType = false;

  public VNDPing() {}


  public void setPingPeriod(long period) {
    pingPeriod = period*1000;
  }

  public void startPing() {
    if((pingOn==true))
      stopPing();
    this.pingTimer = new Timer();
    // First send after 100 ms, then every pingPeriod milliseconds.
    this.pingTimer.schedule(new PingTask(), 100, pingPeriod);
    pingOn = true;
  }

  public void stopPing() {
    if (null != pingTimer)
        this.pingTimer.cancel();
    pingOn = false;
  }


  public class PingTask extends TimerTask {
    public void run()
	{	VND_SEND_IMALIVE ping;
                VND_SEND_TEMPREQ tempRequest;
                // pingType starts false, so the first tick sends the temperature request.
                if(pingType==true) {
			ping = new VND_SEND_IMALIVE();
			StateMachine.sm.SendVNDframe(ping);
			pingType = false;
		}
		else {
			tempRequest = new VND_SEND_TEMPREQ();
			StateMachine.sm.SendVNDframe(tempRequest);
			pingType = true;
		}

	}
  }

}
