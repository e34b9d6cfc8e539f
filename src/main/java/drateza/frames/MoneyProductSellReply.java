package drateza.frames;

public final class MoneyProductSellReply extends UnicardVendingFrame{
    
     /**
      * Acknowledgement frame: only the type and sequence number are parsed from fields[0] and
      * fields[1], and nothing else is read.
      */
     public MoneyProductSellReply(String[] fields) {
        typeOfFrame = Integer.parseInt(fields[0]);
        sequenceNumber = Integer.parseInt(fields[1]);
                
        setElements();
    }
     
     @Override
     public void setElements()
     {
         //No elements, this is an ACK frame;
     }
     
    
    /**
     * Returns a string representation of this object.
     */
    @Override
    public String toString(){
        return "Money product sell reply (" + typeOfFrame + ")/SN: " + sequenceNumber;
    }
}
