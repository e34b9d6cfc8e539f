/*
 * Rebuilds a request from received fields, parsing type and sequence number from the first two; it
 * has no elements.
 */
package drateza.frames;

public class EVADTSdataRequest extends UnicardVendingFrame {

	public EVADTSdataRequest(String[] fields) {
		typeOfFrame = Integer.parseInt(fields[0]);
		sequenceNumber = Integer.parseInt(fields[1]);

		setElements();
	}

	@Override
	public void setElements() {
		// No elements.
	}
}
