/*
 * Builds an outgoing evadts data-request frame consisting only of its type code.
 */
package drateza.vnd_frames;

//<8>(LF)
public class VND_SEND_EVADTS_DATAREQ extends VNDFrame{
    public VND_SEND_EVADTS_DATAREQ(){
        typeOfFrame = VNDTypeOfFrame.VND_SEND_EVADTS_DATAREQ;
        setElements();
    }
    public void setElements() {}
}
