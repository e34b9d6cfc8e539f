package drateza.frames;

public class EVADTSdataReqReply extends UnicardVendingFrame {
	/**
	 * Built locally with the caller's sequence number and no elements.
	 */
	public EVADTSdataReqReply(int sequenceNumber) {
		typeOfFrame = 31;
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
