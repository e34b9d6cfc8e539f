package drateza.frames;

/**
 * vending application frame that carries the server response of a PingRequest.
 * 
 */
public final class PingReply extends UnicardVendingFrame {

	/**
	 * Constructor method that builds the reply from the fields array ordered as the server has constructed it.
	 * 
	 * @param fields array of fields received by the server
	 */
	public PingReply(String[] fields) {
		// Only type and sequence number are read. Any further fields are ignored and no elements
		// are added.
		typeOfFrame = Integer.parseInt(fields[0]);
		sequenceNumber = Integer.parseInt(fields[1]);
		setElements();
	}

	public void setElements() {
		
	}

	public String toString() {
		return "Ping reply (" + typeOfFrame + ")/SN: " + sequenceNumber ;
	}
	
}
