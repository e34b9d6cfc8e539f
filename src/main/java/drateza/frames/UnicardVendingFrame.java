package drateza.frames;

import java.util.Vector;

/** Vending frame. */
public abstract class UnicardVendingFrame {
   /** the header character of the frame. */
   public final static char HEADER = '$';
   /** the footer character of the frame. */
   public final static char FOOTER = '#';
   /** the separator character of the frame. */
   public final static char SEPARATOR = ',';
   
   /** the type of the frame. */
   protected int typeOfFrame;
   /** the sequence number of the frame. */
   protected int sequenceNumber;
   /** the elements that compose the frame. */
   protected Vector elements = new Vector();
   
   /**
    * Returns the Frame type.
    */
   public int getTypeOfFrame() {
      return typeOfFrame;
   }

   /**
    * Returns the sequence number.
    */
   public int getSequenceNumber() {
      return sequenceNumber;
   }

   /**
    * Sets the sequence number.
    */
   public void setSequenceNumber(final int seqNum) {
      this.sequenceNumber = seqNum;
   }

   /**
    * Sets the elements.
    */
   public abstract void setElements();

   /**
    * Gets the frame as a string.
    */
   public String getFrame() {
      // Layout is header, type, separator, sequence number, then each non-null element after a
      // separator, then the footer. Example: type 6, sequence 3 and elements "AB12" and 3 give
      // "$6,3,AB12,3#". Subclasses append in setElements, so a second call repeats the fields.
      StringBuffer sb = new StringBuffer();
      sb.append(HEADER);
      sb.append(typeOfFrame);
      sb.append(SEPARATOR);
      sb.append(sequenceNumber);
      for (int i=0;i<elements.size();i++) {
         if (elements.elementAt(i) != null) {
            sb.append(SEPARATOR);
            sb.append(elements.elementAt(i).toString());
         }
      }
      sb.append(FOOTER);
      return sb.toString();
   }
}
