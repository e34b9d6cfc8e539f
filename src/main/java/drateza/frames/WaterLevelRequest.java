/*
 * Builds an outgoing water-level event frame for a low or a high reading, carrying the event type,
 * an event sequence number and the event time. The constructor stores the values and then calls
 * setElements, which formats the date at that point. toString gives a readable line, and
 * compactInfo_toString joins the same three values with '$'.
 */
package drateza.frames;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Frame: $36,<sequence number>,<evttype>,<seqnum>,<dt>#
 */
public final class WaterLevelRequest extends UnicardVendingFrame {
    public final static int WATERLEVEL_EVT_LOW  = 0;
    public final static int WATERLEVEL_EVT_HIGH = 1;

    private final int      evtType;
    private final int      evtSN;
    private final Date     evtDate;
    /**
     * Twelve digits: month, day, two-digit year, 24-hour hour, minute and second.
     */
    private final SimpleDateFormat dateF = new SimpleDateFormat("MMddyyHHmmss");
    
    /**
     *
     * @param evtType <br>
            WATERLEVEL_EVT_LOW        <br>
            WATERLEVEL_EVT_HIGH         <br>
     * @param evtSN  the event sequence number
     * @param dNow   the PC date as of occurance
     */
    public WaterLevelRequest(final int evtType,
                             final int evtSN,
                             final Date dNow        
    ) {
        // Both low and high events use this one type code; evtType tells them apart.
        this.typeOfFrame = TypeOfFrame.TCP_WATERLEVEL_HIGH_EVENT;
        this.evtType = evtType;
        this.evtSN   = evtSN;
        this.evtDate = dNow;

        setElements();
    }

    public void setElements() {
        this.elements.addElement(new Integer(this.evtType));
        this.elements.addElement(new Integer(this.evtSN));
        // A null date throws NullPointerException here, from inside the constructor.
        this.elements.addElement(dateF.format(evtDate));
    }

    public int getWaterLevelStatus() {
        return this.evtType;
    }
    
    public Date getDate() {
        return this.evtDate;
    }
    
    public String toString() {
        String ret = "";
        switch( this.evtType ){
            case WaterLevelRequest.WATERLEVEL_EVT_LOW:
               ret = "WATERLEVEL LOW/SN: " + this.evtSN +
                      "/Date: " + this.evtDate.toString();
                break;
            case WaterLevelRequest.WATERLEVEL_EVT_HIGH:
                ret = "WATERLEVEL HIGH/SN: " + this.evtSN +
                      "/Date: " + this.evtDate.toString();
                break;
            // Any other evtType leaves the detail empty, giving "Water Level Event (36)/".
            default:
               //nada a fazer
        }
        return "Water Level Event ("+ typeOfFrame+")/"+ret;
    }

    public String compactInfo_toString(){
        // E.g. evtType 1 and evtSN 12 give "1$12$" followed by the twelve-digit date.
        String ret = "" + evtType +"$"+
                          evtSN   +"$"+
                         dateF.format(evtDate);
        return ret;
    }
}
