package drateza.io;

import drateza.util.EventObject;
import drateza.util.StringUtils;

/** An FrameEvent is fired by FrameParser. */
public class FrameEvent extends EventObject {
   /** the frame. */
   private Frame frame = new Frame();
   /** the data, without the header and footer. */
   private int[] data;
   
   /**
    * Creates new FrameEvent.
    * @param source the source object.
    * @param content the frame content, including header and footer.
    */
   public FrameEvent(final Object source,
                     final int[] content) {
      super(source);
      this.frame.setContent(content);
      // Drops the first and last entries of the stored content, taken to be header and footer.
      // Example: "$3,1#" gives "3,1". Content shorter than two entries gives a negative size and
      // throws NegativeArraySizeException.
      this.data = new int[this.frame.getContent().length-2];
      System.arraycopy(this.frame.getContent(),1,this.data,0,this.data.length);
   }
   
   /**
    * Returns the frame.
    */
   public Frame getFrame() {
      return this.frame;
   }
   
   /**
    * Returns the frame data without the header and footer.
    */
   public int[] getData() {
      return this.data;
   }

   public String toHexString() {
       return StringUtils.ConvertToHexString(data);
   }

    /**
     * Returns the frame data as an ascii string.
     */
   public String toAsciiString() {
       return StringUtils.ConvertToAsciiString(data);
   }
   /**
    * Gets the entire frame.
    */
   public String toString() {
      return StringUtils.ConvertToString(this.data);
   }
}
