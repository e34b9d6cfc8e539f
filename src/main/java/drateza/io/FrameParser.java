package drateza.io;

import java.util.Vector;

/** Generic frame parser. */
public class FrameParser implements ByteEventListener {
   
   /**
    * Frames longer than this, header and footer included, are dropped.
    */
   private final static int DEFAULT_BUFFER_SIZE = 200;
   
   protected ByteChannel byteChannel;
   protected char header;
   protected char footer;
   
   /**
    * Creates new FrameParser.
    * @param byteChannel the reference to the ByteChannel.
    * @param header the frame header.
    * @param footer the frame footer.
    */
   public FrameParser(ByteChannel byteChannel,
                      char header,
                      char footer) {
      this(byteChannel,header,footer,DEFAULT_BUFFER_SIZE);
   }
   
   /**
    * Creates new FrameParser.
    * @param byteChannel the reference to the ByteChannel.
    * @param header the frame header.
    * @param footer the frame footer.
    * @param bufferSize the frame internal buffer size.
    */
   public FrameParser(ByteChannel byteChannel,
                      char header,
                      char footer,
                      int bufferSize) {
      this.byteChannel = byteChannel;
      this.header = header;
      this.footer = footer;
      this.buffer = new int[bufferSize];
      
      byteChannel.addByteListener(this);
   }
   
   /** the list of all listeners. */
   private Vector frameListeners;
   
   /** adds an FrameListener. */
   public void addFrameListener(FrameEventListener listener) {
      if (this.frameListeners == null)
         this.frameListeners = new Vector();
      if (!this.frameListeners.contains(listener))
         this.frameListeners.addElement(listener);
   }
   
   /** removes an FrameListener. */
   public boolean removeFrameListener(FrameEventListener listener) {
      return ((this.frameListeners == null)?false:
         this.frameListeners.removeElement(listener));
   }
   
   /** fires an frame listener event. */
   private void fireFrameEvent(int[] content) {
      if (this.frameListeners == null) return;
      FrameEvent event = new FrameEvent(this, content);
      for (int i=0;i<this.frameListeners.size();i++) {
         ((FrameEventListener)this.frameListeners.elementAt(i)).onFrame(event);
      }
   }

   /** the internal frame buffer. */
   private int[] buffer;
   private int idx = 0;
   
   /** ByteEventListener interface. */
   public void onByte(ByteEvent event) {
      // A header byte always starts a new frame and discards any partial one, so data cannot
      // contain the header value. Bytes before the first header are ignored, since idx stays 0.
      if (event.getByte() == this.header) {
         this.idx = 0;
         this.buffer[this.idx++] = this.header;
      } else if (this.idx > 0)  {
         // frame too long for the buffer: drop it
         if (this.idx >= this.buffer.length) {
            // Resetting to 0 also means the rest of the dropped frame is ignored until the next
            // header.
            this.idx = 0;
            return;
         }
         // With 200 slots, a frame fits only if its footer is at most the 200th byte; one byte
         // more and it is dropped.
         this.buffer[this.idx++] = event.getByte();
         if (event.getByte() == this.footer) {
            // The copy gives listeners their own array, because the buffer is reused for the next
            // frame.
            int[] content = new int[this.idx];
            System.arraycopy(this.buffer,0,content,0,this.idx);
            this.idx = 0;
            fireFrameEvent(content);
         }
      }
   }
}
