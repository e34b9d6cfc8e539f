/*
 * Parses the reply to a water-level event, keeping only type and sequence number; extra fields are
 * ignored and fewer than two throw.
 */
package drateza.frames;

/**
 * Frame: $37,<sequence number>#
 */
public class WaterLevelStatusReply extends UnicardVendingFrame {

   public WaterLevelStatusReply(final String[] fields) {

      this.typeOfFrame = Integer.parseInt(fields[0]);
      this.sequenceNumber = Integer.parseInt(fields[1]);

      setElements();
   }

    /**
     * Empty because the reply has no fields of its own, so getFrame gives e.g. $37,4#.
     */
    @Override
   public void setElements() {
   }

    @Override
   public String toString() {
      return "Water Level Status Reply ("+this.typeOfFrame+")/Sequence Number: "+this.sequenceNumber;
   }
}
