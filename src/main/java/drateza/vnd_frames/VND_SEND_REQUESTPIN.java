/*
 * Builds an outgoing PIN request frame; setElements appends the timeout as its one payload value,
 * though toString omits it.
 */
package drateza.vnd_frames;

//<9>|<timeout>(LF)
public class VND_SEND_REQUESTPIN extends VNDFrame{
    private int timeout;
    
    public VND_SEND_REQUESTPIN(int _timeout){
        typeOfFrame = VNDTypeOfFrame.VND_SEND_REQUESTPIN;
        timeout  = _timeout;
        setElements();
    }

    public void setElements() {
        elements.add(timeout);
    }

    public String toString(){
        return ("VND SEND REQUEST PIN (" + typeOfFrame + ")");
    }

}
