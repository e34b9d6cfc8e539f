/*
 * Builds a service-button request that reuses TCP_SERVICE_BUTTON_REQUEST but carries only the
 * service type as payload, with the sequence number held separately.
 */
package drateza.frames;

public class ServiceButtonRequest extends UnicardVendingFrame {

	private int serviceType;
	
	public ServiceButtonRequest(int sequenceNumber, int serviceType)
	{
		typeOfFrame = TypeOfFrame.TCP_SERVICE_BUTTON_REQUEST;
		this.sequenceNumber = sequenceNumber;
		this.serviceType = serviceType;			
		setElements();
	}
	
	
	@Override
	public void setElements() {
		elements.addElement(new Integer(serviceType));		
	}

	@Override
	public String toString() {
		return "Service Button Request (" + typeOfFrame + ")/Sequence Number: " + sequenceNumber + "/Type: " + serviceType + "/Button Pressed";
	}

}
