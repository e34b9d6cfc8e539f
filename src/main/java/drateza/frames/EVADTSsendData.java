/*
 * Outgoing frame carrying the caller-given sequence number and one element, the data string passed
 * in, which setElements adds unchanged.
 */
package drateza.frames;

public class EVADTSsendData extends UnicardVendingFrame {

    private String evadts_data;

    public EVADTSsendData(int sequenceNumber, String dat) {
        typeOfFrame = TypeOfFrame.TCP_EVADTS_SENDDATA;
        this.sequenceNumber = sequenceNumber;
        this.evadts_data = dat;

        setElements();
    }

    @Override
    public void setElements() {
        elements.addElement(evadts_data);
    }
}
