/*
 * Builds an outgoing alive frame whose single payload is the local time, captured once.
 */
package drateza.vnd_frames;

import java.util.Date;

//<4>|<RTC time>(LF)
public class VND_SEND_IMALIVE extends VNDFrame {

    private String rtcVal;

    public VND_SEND_IMALIVE() {
        typeOfFrame = VNDTypeOfFrame.VND_SEND_IMALIVE;
        // Date.toString text in the JVM default time zone, fixed at construction.
        rtcVal = (new Date()).toString();
        setElements();
    }

    public void setElements() {
        elements.addElement( rtcVal );
    }

    public String getTime(){
        return rtcVal;
    }

    public String toString(){
        return "VND SEND IMALIVE (" + typeOfFrame + ")/Time: " + rtcVal;
    }

}
