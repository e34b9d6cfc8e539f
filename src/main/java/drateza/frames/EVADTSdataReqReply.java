/*
 * Outgoing reply frame built from a caller-given sequence number; it carries no elements.
 */
package drateza.frames;

public class EVADTSdataReqReply extends UnicardVendingFrame {
	public EVADTSdataReqReply(int sequenceNumber) {
		typeOfFrame = TypeOfFrame.TCP_EVADTS_REQUEST_RPLY;
		this.sequenceNumber = sequenceNumber;

		setElements();
	}

	@Override
	public
	void setElements()
	{
		// No elements.	
	}
}
