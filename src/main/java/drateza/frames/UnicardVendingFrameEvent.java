package drateza.frames;

import drateza.MainApplication;
import drateza.util.EventObject;
import drateza.util.StringTokenizer;
import drateza.util.StringUtils;

/** An UnicardVendingFrameEvent is fired by UnicardVendingFrameParser. */
public class UnicardVendingFrameEvent extends EventObject {
   /** the frame content. */
   private int[] frame;
   /** the tokens that compose the frame. */
   private String[] tokens;
   
   /**
    * Creates new UnicardVendingFrameEvent.
    * @param source the source object.
    * @param frame the frame content.
    */
   public UnicardVendingFrameEvent(final Object source,
                                   final int[] frame) {
      super(source);
      this.frame = frame;
      // The frame text here comes from FrameEvent.getData, which has no header or footer, so
      // tokens[0] is the type. Example: "7,12,1,50" gives tokens "7", "12", "1", "50".
      this.tokens = new StringTokenizer(this.toString(),
                                        UnicardVendingFrame.SEPARATOR+"").toArray();
   }
   
   /**
    * Returns the type of the frame, <code>0</code> if it could not be
    * parsed or <code>-1</code> if there are no tokens.
    */
   public int getTypeOfFrame() {
      // An unparsable type is logged and returned as 0. 0 is not a defined frame type, so callers
      // can tell it apart from real frames.
      int i = 0;
      if (this.tokens.length > 0) {
         try {
            i = Integer.parseInt(this.tokens[0]);
         } catch (Exception ex) {
            MainApplication.DebugError("Error parsing type of frame:"+
                                       ex.getMessage());
            i = 0;
         }
         return i;
      }
      return -1;
   }
   
   /**
    * Returns the tokens that compose the frame.
    */
   public String[] getTokens() {
      return this.tokens;
   }
   
   /**
    * Gets the entire frame.
    */
   public String toString() {
      return StringUtils.ConvertToString(this.frame);
   }
}
