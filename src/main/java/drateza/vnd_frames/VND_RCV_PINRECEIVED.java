/*
 * Parses a touch-pad key frame: tt[0] is the frame type and tt[1] the key data returned by
 * getEventData; parse errors and short token arrays are only logged, leaving unset fields at their
 * defaults.
 */
package drateza.vnd_frames;

import drateza.MainApplication;

public class VND_RCV_PINRECEIVED extends VNDFrame {

	String eventData;

	public VND_RCV_PINRECEIVED(String tt[]) {
		try {
			typeOfFrame = Integer.parseInt(tt[0]);
			eventData = tt[1];
		} catch (Exception ex) {
			StringBuilder sb = new StringBuilder();
			for (String s : tt) {
				sb.append(s);
				sb.append(",");
			}
			MainApplication.DebugError("Error processing:" + sb.toString());
			MainApplication.DebugError(ex.toString());
		}
	}

	public void setElements() {
	}

	public String getEventData() {
		return (eventData);
	}

	public String toString() {
		return ("PIN RECEIVED - " + eventData);
	}
}
