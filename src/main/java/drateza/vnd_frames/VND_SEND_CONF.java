/*
 * Builds an outgoing confirmation frame carrying one error code; the constructor sets the type,
 * stores the code, then calls setElements to append it.
 */
package drateza.vnd_frames;

//<5>|<error code>(LF)
public class VND_SEND_CONF extends VNDFrame{
    private int code;

    public VND_SEND_CONF(int _code){
        typeOfFrame = VNDTypeOfFrame.VND_SEND_CONF;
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
        return ("VND SEND CONF (" + typeOfFrame + ")/Code: " +code);
    }
}
