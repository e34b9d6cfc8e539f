/*
 * Rebuilds a money session event reply from three received integer fields. The session number can
 * be read through getSessionSeqNumber, but it is not added to elements, which stay untouched.
 */
package drateza.frames;

public final class MoneySessionEventReply extends UnicardVendingFrame{

    private int sessionSeqNum;

    public MoneySessionEventReply(String[] fields) {
        typeOfFrame = Integer.parseInt(fields[0]);
        sequenceNumber = Integer.parseInt(fields[1]);
        // A third numeric field is required; fewer entries or non-numeric text throws.
        sessionSeqNum = Integer.parseInt(fields[2]);

        setElements();
    }

    @Override
    public void setElements() {
        //NO elements
    }

    public int getSessionSeqNumber() {
        return sessionSeqNum;
    }

    /**
     * Returns a string representation of this object.
     */
    @Override
    public String toString() {
        return "Session Info Reply (" + typeOfFrame + ")/Sequence Number: " + sequenceNumber + "/Numero de sessao: " + sessionSeqNum;
    }
}
