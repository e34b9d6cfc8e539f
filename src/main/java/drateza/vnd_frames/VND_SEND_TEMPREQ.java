/*
 * Builds an outgoing temperature request frame with its type code only.
 */
package drateza.vnd_frames;

//<6>(LF)
public class VND_SEND_TEMPREQ extends VNDFrame{
    public VND_SEND_TEMPREQ(){
        typeOfFrame = VNDTypeOfFrame.VND_SEND_TEMPREQ;
        setElements();
    }

    public void setElements() {
    }

}
