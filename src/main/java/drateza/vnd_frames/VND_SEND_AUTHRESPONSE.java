/*
 * Builds the outgoing auth-response frame: the type code is set first, then setElements appends
 * the single integer response as its payload.
 */
package drateza.vnd_frames;

//<10>|<int>(LF)
public class VND_SEND_AUTHRESPONSE extends VNDFrame{
    private int response;

    public VND_SEND_AUTHRESPONSE(int _response){
        typeOfFrame = VNDTypeOfFrame.VND_SEND_AUTHRESPONSE;
        response = _response;
        setElements();
    }

    public void setElements() {
        elements.add(response);
    }

    public String toString(){
        return ("VND SEND AUTH RESPONSE (" + typeOfFrame + ")");
    }
}
