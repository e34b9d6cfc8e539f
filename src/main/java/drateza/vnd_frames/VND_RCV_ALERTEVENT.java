/*
 * Parses an alert frame from tokens: tt[0] is the frame type and tt[1] the event text exposed by
 * getEventData and toString.
 */
package drateza.vnd_frames;

import drateza.MainApplication;

public class VND_RCV_ALERTEVENT extends VNDFrame {


        String eventData;

	public VND_RCV_ALERTEVENT(String tt[]) {
            try {
		typeOfFrame = Integer.parseInt(tt[0]);
                eventData = tt[1];
            }
            catch(Exception ex) {
                StringBuilder sb = new StringBuilder();
                for(String s : tt) {
                	sb.append(s);
                	sb.append(",");
                }                        
                MainApplication.DebugError("Error processing:"+sb.toString());
                MainApplication.DebugError(ex.toString());
            }
	}

    public void setElements() {
	}

  public String getEventData() {
    return(eventData);
  }

  public String toString() {
    return("ALERT EVENT - "+eventData );
  }
}
