package drateza.vnd_frames;

//<6>(LF)
public class VND_SEND_TEMPREQ extends VNDFrame{
    public VND_SEND_TEMPREQ(){
        typeOfFrame = 6;
        setElements();
    }

    /**
     * Frame 6 carries no fields, so nothing is added.
     */
    public void setElements() {
    }

}
