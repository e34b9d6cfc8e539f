/*
 * Builds an outgoing start-session request whose frame carries the card id and a session sequence
 * number after type 6 and the caller's sequence number. The fields are set before setElements is
 * called, because the elements are copied from them.
 */
package drateza.frames;

/**
 * Frame: $6,<sequence number>,<card id>,<session sequence number>#
 */
public class StartSessionRequest extends UnicardVendingFrame {

   private String cardID;
   private int sessionSeqNum;

   public StartSessionRequest(final int sequenceNumber,
                              final String cardID,
                              final int sessionSeqNum) {
      this.typeOfFrame = TypeOfFrame.TCP_START_SESSION;
      this.sequenceNumber = sequenceNumber;
      this.cardID = cardID;
      this.sessionSeqNum = sessionSeqNum;
      setElements();
   }

   /**
    * getFrame writes elements in the order they are added, e.g. $6,5,ABC,2#, and leaves out any
    * null element, so a null card id drops that field.
    */
   public void setElements() {
      this.elements.addElement(this.cardID);
      this.elements.addElement(new Integer(this.sessionSeqNum));
   }

   public String getCardID() {
      return this.cardID;
   }

   public int getSessionSeqNumber() {
      return this.sessionSeqNum;
   }

    @Override
   public String toString() {
      return "Start Session Request ("+this.typeOfFrame+")/SN: "+this.sequenceNumber+"/Card ID: "+this.cardID+"/Session Seq Number: "+this.sessionSeqNum;
   }
}
