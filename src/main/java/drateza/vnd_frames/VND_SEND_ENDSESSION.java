/*
 * Builds an outgoing end-session frame that has only its type code and no payload elements.
 */
package drateza.vnd_frames;

//<1>
public class VND_SEND_ENDSESSION extends VNDFrame{

    public VND_SEND_ENDSESSION(){
        typeOfFrame = VNDTypeOfFrame.VND_SEND_ENDSESSION;
        setElements();
    }
    public void setElements() {}

    public String toString(){
        return ("VND SEND ENDSESSION (" + typeOfFrame + ")");
    }
}
