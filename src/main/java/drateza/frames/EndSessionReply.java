/*
 * Rebuilds an end session reply from received fields: type, sequence number and session number are
 * parsed as integers, and the session number becomes its only element.
 */
package drateza.frames;

public class EndSessionReply extends UnicardVendingFrame{

	private int sessionSeqNum;
	
	public EndSessionReply(String[] fields){
        typeOfFrame = Integer.parseInt(fields[0]);
        sequenceNumber = Integer.parseInt(fields[1]);
        // A third numeric field is needed; a shorter array or non-numeric text throws.
        sessionSeqNum = Integer.parseInt(fields[2]);
        
        setElements();
    }
	
	@Override
	public void setElements()
    {
        elements.addElement(new Integer(sessionSeqNum));
    }
	
	public int getSessionSeqNumber(){
		return sessionSeqNum;
	}
	
	/**
     * Returns a string representation of this object.
     */
    @Override
    public String toString(){
        return "End Session Reply (" + typeOfFrame + ")/Sequence Number: " + sequenceNumber + "/Numero de sessao: " + sessionSeqNum;
    }
}
