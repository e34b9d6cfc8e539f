/*
 * Rebuilds an audit counters reply from received fields: type and sequence number are parsed from
 * the first two entries, and no elements are added.
 */
package drateza.frames;

public class AuditCountersReply extends UnicardVendingFrame {
	
	public AuditCountersReply(String[] fields){
		typeOfFrame = Integer.parseInt(fields[0]);
		sequenceNumber = Integer.parseInt(fields[1]);

		setElements();
	}
	
	@Override
	public void setElements()
	{
	}
	
    /**
     * Returns a string representation of this object.
     */
    @Override
    public String toString(){
    	return "Audit Counters Reply (" + typeOfFrame + ")/SN: " + sequenceNumber;
    }
}
