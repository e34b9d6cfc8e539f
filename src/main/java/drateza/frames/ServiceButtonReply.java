/*
 * Parses a service-button reply from its frame type and sequence number fields, which carry no
 * payload elements.
 */
package drateza.frames;

public class ServiceButtonReply extends UnicardVendingFrame{

	public ServiceButtonReply(String[] fields) {
		typeOfFrame = Integer.parseInt(fields[0]);
		sequenceNumber = Integer.parseInt(fields[1]);
		setElements();
	}
	
	public void setElements() {	}

	public String toString() {
		return "Service Button Reply (" + typeOfFrame + ")/Sequence Number: " + sequenceNumber;
	}
	
}
