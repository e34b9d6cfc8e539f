/*
 * Builds an outgoing alert event frame from event text, an event serial number and a date;
 * setElements loads them into elements in that order, with the date formatted by dateF.
 */
package drateza.frames;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AlertEventRequest extends UnicardVendingFrame {

    private final String evtData;
    private final int evtSN;
    private final Date evtDate;
    /**
     * The pattern gives month, day, two-digit year, 24-hour hour, minute and second: twelve digits
     * with no separators.
     */
    private final SimpleDateFormat dateF = new SimpleDateFormat("MMddyyHHmmss");

    public AlertEventRequest(String evtData, int evtSN, Date dNow) {
        //Alter ID number here.
        typeOfFrame = TypeOfFrame.TCP_ALERT_EVENT;

        this.evtData = evtData;
        this.evtSN = evtSN;
        this.evtDate = dNow;

        setElements();
    }

    @Override
    public void setElements() {
        elements.addElement(evtData);
        elements.addElement(evtSN);
        elements.addElement(dateF.format(evtDate));
    }

    public String getEventData() {
        return evtData;
    }

    /**
     * Returns a string representation of this object.
     */
    @Override
    public String toString() {
        String ret;

        ret = "" + evtData + "$"
                + evtSN + "$"
                + dateF.format(evtDate);

        return ret;
    }

    /**
     * Gives the same "$"-joined text as toString: data, serial number and formatted date.
     */
    public String compactInfo_toString() {
        String ret;

        ret = "" + evtData + "$"
                + evtSN + "$"
                + dateF.format(evtDate);

        return ret;
    }

}
