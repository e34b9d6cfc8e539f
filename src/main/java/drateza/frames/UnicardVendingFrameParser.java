/*
 * Turns the byte stream of a ByteChannel into frame events for this package's listeners. The base
 * FrameParser collects the bytes from '$' to '#' and calls onFrame. This class registers itself as
 * that frame listener. It wraps the data, with header and footer stripped, in a
 * UnicardVendingFrameEvent and passes it to each listener in the order they were added.
 */
package drateza.frames;

import java.util.Vector;

import drateza.io.ByteChannel;
import drateza.io.FrameEvent;
import drateza.io.FrameEventListener;
import drateza.io.FrameParser;

/** Vending frame parser. */
public class UnicardVendingFrameParser extends FrameParser implements FrameEventListener {
   
   /**
    * Creates new UnicardVendingFrameParser.
    * @param byteChannel the reference to the ByteChannel.
    */
   public UnicardVendingFrameParser(ByteChannel byteChannel) {
      // The base constructor subscribes this parser to the channel's bytes, so frames flow once
      // the channel's reading loop runs.
      super(byteChannel,
            UnicardVendingFrame.HEADER,
            UnicardVendingFrame.FOOTER);
      
      // Without this self-registration, onFrame is never called and no listener sees a frame.
      addFrameListener(this);
   }
   
   /**
    * the list of all listeners.
    */
   private Vector unicardVendingFrameListeners;
   
   /**
    * Adds an UnicardVendingFrameEventListener.
    */
   public void addUnicardVendingFrameListener(UnicardVendingFrameEventListener listener) {
      // The list is created lazily, and a listener added twice is stored once, so it gets one call
      // per frame.
      if (this.unicardVendingFrameListeners == null)
         this.unicardVendingFrameListeners = new Vector();
      if (!this.unicardVendingFrameListeners.contains(listener))
         this.unicardVendingFrameListeners.addElement(listener);
   }
   
   /**
    * Removes an UnicardVendingFrameEventListener.
    */
   public boolean removeUnicardVendingFrameListener(UnicardVendingFrameEventListener listener) {
      // Returns false when no listener was ever added or this one is not in the list.
      return ((this.unicardVendingFrameListeners == null)?false:
         this.unicardVendingFrameListeners.removeElement(listener));
   }
   
   /**
    * Fires a vending frame event.
    * @param frame the frame data.
    */
   protected void fireUnicardVendingFrameEvent(final int[] frame) {
      // With no listeners, no event is built, and the frame's tokens are never parsed.
      if (this.unicardVendingFrameListeners == null) return;
      // One event, and so one token array, is shared by all listeners of a frame.
      UnicardVendingFrameEvent event = new UnicardVendingFrameEvent(this, frame);
      for (int i=0;i<this.unicardVendingFrameListeners.size();i++) {
         ((UnicardVendingFrameEventListener)this.unicardVendingFrameListeners.elementAt(i)).onUnicardVendingFrame(event);
      }
   }
   
   //FrameEventListener
   
   public void onFrame(FrameEvent event) {
      // The data arrives without '$' and '#', e.g. $7,3,1,50,U1,Ann# is passed on as
      // 7,3,1,50,U1,Ann.
      fireUnicardVendingFrameEvent(event.getData());
   }
}
