/*
 * Rebuilds an alert event reply from received text fields and carries no elements.
 */
package drateza.frames;

public class AlertEventReply extends UnicardVendingFrame {

    /**
     * fields must hold at least two integer strings, type then sequence number; fewer entries or
     * non-numeric text throws.
     */
    public AlertEventReply(String[] fields) {
        typeOfFrame = Integer.parseInt(fields[0]);
        sequenceNumber = Integer.parseInt(fields[1]);

        setElements();

    }

    @Override
    public void setElements() {
        //No elements.
    }

    /**
     * Returns a string representation of this object.
     */
    @Override
    public String toString() {
        return "Event Alert Reply (" + typeOfFrame + ")/Sequence Number: " + sequenceNumber;
    }
}
