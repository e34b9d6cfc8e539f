/*
 * Builds the type-27 acknowledgement that carries only a sequence number, e.g. new
 * StartSessionSMSack(4).getFrame() gives $27,4#.
 */
package drateza.frames;

/**
 * Frame: $27,<sequence number>#
 */
public class StartSessionSMSack extends UnicardVendingFrame {

   public StartSessionSMSack(final int sequenceNumber) {
      this.typeOfFrame = TypeOfFrame.TCP_START_OF_LA_SESSION_ACK;
      this.sequenceNumber = sequenceNumber;
      setElements();
   }

    /**
     * Left empty because this frame has nothing beyond type and sequence number.
     */
    @Override
   public void setElements() {
   }

    @Override
   public String toString() {
      return "Start of Large Account Session ("+this.typeOfFrame+")/Sequence Number: "+this.sequenceNumber;
   }
}
