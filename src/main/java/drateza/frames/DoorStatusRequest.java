/*
 * Builds an outgoing door status frame for a close (0) or open (1) event. The constructor chosen
 * decides whether a card was used: the four-argument one sets cardUsed to 1 with the given user
 * ID, and the three-argument one sets 0 with an ID of eight zeros. setElements adds type, card
 * flag, user ID, serial and the twelve-digit date, in that order.
 */
package drateza.frames;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class DoorStatusRequest extends UnicardVendingFrame {
    public static final int DOOR_EVT_CLOSED = 0;
    public static final int DOOR_EVT_OPENED = 1;

    private final int evtType;
    private final int evtSN;
    private final Date evtDate;
    private final int cardUsed;
    private final String userID;

    private final SimpleDateFormat dateF = new SimpleDateFormat("MMddyyHHmmss");

    public DoorStatusRequest(int evtType, int evtSN, Date dNow, String userID) {
        typeOfFrame = TypeOfFrame.TCP_DOOR_STATUS;

        this.evtType = evtType;
        this.evtSN = evtSN;
        this.evtDate = dNow;
        this.cardUsed = 1;
        this.userID = userID;

        setElements();
    }

    public DoorStatusRequest(int evtType, int evtSN, Date dNow) {
        typeOfFrame = TypeOfFrame.TCP_DOOR_STATUS;

        this.evtType = evtType;
        this.evtSN = evtSN;
        this.evtDate = dNow;
        // Without a card the user ID is still a non-null string, so setElements always adds five
        // elements in the same positions.
        this.cardUsed = 0;
        this.userID = "00000000";

        setElements();
    }

    @Override
    public void setElements() {
        elements.addElement(evtType);
        elements.addElement(cardUsed);
        elements.addElement(userID);
        elements.addElement(evtSN);
        elements.addElement(dateF.format(evtDate));
    }

    public int getCardUsed() {
        return cardUsed;
    }

    public int getDoorStatus() {
        return evtType;
    }

    public Date getDate() {
        return evtDate;
    }

    public String getUserID() {
        return userID;
    }

    /**
     * Returns a string representation of this object.
     */
    @Override
    public String toString() {
        String ret = "";

        // An evtType other than 0 or 1 leaves ret empty, so the result is just "Door Status
        // (type)/".
        switch (evtType) {
            case DOOR_EVT_CLOSED:
                ret = "CLOSED/SN: " + evtSN + "/Date: " + evtDate.toString() + "/Card Used: " + cardUsed + "/Operator ID: " + userID;
                break;
            case DOOR_EVT_OPENED:
                ret = "OPENED/SN: " + evtSN + "/Date: " + evtDate.toString() + "/Card Used: " + cardUsed + "/Operator ID: " + userID;
                break;
            default:
                break;
        }

        return "Door Status (" + typeOfFrame + ")/" + ret;
    }

    public String compactInfo_toString() {
        String ret;

        ret = "" + evtType + "$"
                + evtSN + "$"
                + dateF.format(evtDate) + "$"
                + cardUsed;
        // The user ID is appended only for card events: evtType 1, SN 7 and a card with ID "1234"
        // give "1$7$<date>$1$1234"; without a card the result is "1$7$<date>$0".
        if (cardUsed == 1) {
            ret += ("$" + userID);
        }

        return ret;
    }
}
