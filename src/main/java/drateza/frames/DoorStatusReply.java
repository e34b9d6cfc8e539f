/*
 * Rebuilds a door status reply from three received integer fields: type, sequence number and an
 * approval value, the approval being its only element.
 */
package drateza.frames;

public class DoorStatusReply extends UnicardVendingFrame{

    private int aproved;

    public DoorStatusReply(String[] fields) {
        typeOfFrame = Integer.parseInt(fields[0]);
        sequenceNumber = Integer.parseInt(fields[1]);
        // A third numeric field is required; a shorter array or non-numeric text throws.
        aproved = Integer.parseInt(fields[2]);

        setElements();
    }

    @Override
    public void setElements() {
        elements.addElement(new Integer(aproved));
    }

    public int getAproved() {
        return aproved;
    }

    /**
     * Returns a string representation of this object.
     */
    @Override
    public String toString() {
        return "Door Status Reply (" + typeOfFrame + ")/Sequence Number: " + sequenceNumber + "/Aproved: " + aproved;
    }
}
