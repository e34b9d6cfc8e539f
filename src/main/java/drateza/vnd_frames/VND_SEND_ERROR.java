/*
 * Builds an outgoing error frame: the constructor sets the type and code, then setElements appends
 * the code as the frame's sole payload value.
 */
package drateza.vnd_frames;

//<3>|<errorcode>(LF)
public class VND_SEND_ERROR extends VNDFrame{
    private int code;

    public VND_SEND_ERROR(int _code){
        typeOfFrame = VNDTypeOfFrame.VND_SEND_ERROR;
        code = _code;
        setElements();
    }

    public void setElements() {
        elements.addElement(new Integer(code));
    }

    public int getCode(){
        return code;
    }

    public String toString(){
        return "VND SEND ERROR (" + typeOfFrame + ")/Code: " + code;
    }
}
