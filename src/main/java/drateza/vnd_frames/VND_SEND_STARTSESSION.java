/*
 * Builds an outgoing start-session frame carrying a zero-padded amount, a user name and an
 * authorization value, appended in that order by setElements.
 */
package drateza.vnd_frames;

//<0>|<+50xxx>|<user>|<required authorization>(LF)
public class VND_SEND_STARTSESSION extends VNDFrame{
    private int value;
    private String money;//at least 5 digits
    private String name;
    private int reqAuth;

    public VND_SEND_STARTSESSION(int _value,String _name,int _reqAuth){
        typeOfFrame = VNDTypeOfFrame.VND_SEND_STARTSESSION;
        value = _value;
        money = value + "";
        while (money.length()<5) money = "0"+money;
        name = _name;
        reqAuth = _reqAuth;
        setElements();
    }

    public void setElements() {
        elements.addElement(money);
        elements.addElement(name);
        elements.addElement(reqAuth);
    }

    public String getName(){
        return name;
    }

    public int getValue(){
        return value;
    }

    public String toString(){
        return ("VND SEND STARTSESSION (" + typeOfFrame + ")/User: " +
                name + "/Value: " + value);
    }
}
