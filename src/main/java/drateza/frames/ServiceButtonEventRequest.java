/*
 * Builds the service-button event frame from a service type, an event serial number and a date.
 * setElements emits these three values, with the date formatted as twelve MMddyyHHmmss digits.
 * toString renders the two known button types as text, and compactInfo_toString joins the same
 * three values with "$".
 */
package drateza.frames;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ServiceButtonEventRequest extends UnicardVendingFrame{

	public static final int B_EVT_TOWER = 0;
	public static final int B_EVT_GARBAGE = 1;
	
	private final int serviceType;
    private final int evtSN;
    private final Date evtDate;
    private SimpleDateFormat dateF = new SimpleDateFormat("MMddyyHHmmss");
    
    public ServiceButtonEventRequest(int serviceType,int evtSN,Date dNow){
    	typeOfFrame = TypeOfFrame.TCP_SERVICE_BUTTON_REQUEST;    	
    	this.serviceType=serviceType;
    	this.evtSN=evtSN;
    	this.evtDate=dNow;    	
    	setElements();
    }
    
    public void setElements(){
    	elements.addElement(Integer.valueOf(serviceType));
    	elements.addElement(Integer.valueOf(evtSN));
    	elements.addElement(dateF.format(evtDate));
    }
    
    public String toString(){
    	String ret = "Service Button Request (" + typeOfFrame + ")/" + "Service Type: ";
    	// Service types other than the two constants add no text after "Service Type: ".
    	switch(serviceType){
    	case B_EVT_TOWER:
    		ret = ret + "Tower Button Pressed";
    		break;
    	case B_EVT_GARBAGE:
    		ret = ret + "Garbage Button Pressed";
    		break;
    	}
		ret = ret + "/Event SN: " + evtSN + " /Date: "+ evtDate.toString();
    	return ret;
    }
    
    public String compactInfo_toString(){
    	String ret = "" + serviceType + "$" + evtSN + "$" + dateF.format(evtDate);
    	return ret;
    }
    
}
