package drateza.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import drateza.MainApplication;

/** defines a ByteChannel. */
public abstract class ByteChannel implements Runnable {
   /** <code>true</code> if the bytechannel is connected, <code>false</code> otherwise. */
   private boolean connected = false;
   
    protected InputStream  in;
    protected OutputStream out;
   
   /**
    * Checked before each blocking read in run(). Clearing it stops the loop only after the current
    * read returns.
    */
   private boolean autobytefetching = true;
   
   public boolean isConnected() {
      return this.connected;
   }

   /**
    * Only setting false notifies listeners, and it does so each time, even if the channel was
    * already down. Setting true notifies no one.
    */
   public void setConnected(final boolean connected) {
      this.connected = connected;
      if (!this.connected) {
         fireChannelDownEvent();
      }
   }
   
   public boolean getAutoByteFetching() {
      return this.autobytefetching;
   }
   
   public void setAutoByteFetching(final boolean autobytefetching) {
      this.autobytefetching = autobytefetching;
   }
   
   /** the list of all listeners. */
   private Vector byteListeners;
   
   /** the list of all listeners. */
   private Vector channelListeners;
   
   /** adds an ByteListener. */
   public void addByteListener(ByteEventListener listener) {
      if (this.byteListeners == null)
         this.byteListeners = new Vector();
      if (!this.byteListeners.contains(listener))
         this.byteListeners.addElement(listener);
   }
   
   /** removes an ByteListener. */
   public boolean removeByteListener(ByteEventListener listener) {
      return ((this.byteListeners == null)?false:
         this.byteListeners.removeElement(listener));
   }
   
   /** fires an byte listener event. */
   protected void fireByteEvent(int rx) {
      if (this.byteListeners == null) return;
      ByteEvent event = new ByteEvent(this, rx);
      // Listeners run on the caller's thread in registration order. One that throws a runtime
      // exception stops the rest, and when called from run() it also ends that loop, since run()
      // catches only IOException.
      for (int i=0;i<this.byteListeners.size();i++) {
         ((ByteEventListener)this.byteListeners.elementAt(i)).onByte(event);
      }
   }
   
   /** adds an ChannelListener. */
   public void addChannelListener(ChannelListener listener) {
      if (this.channelListeners == null)
         this.channelListeners = new Vector();
      if (!this.channelListeners.contains(listener))
         this.channelListeners.addElement(listener);
   }
   
   /** removes an ChannelListener. */
   public boolean removeChannelListener(ChannelListener listener) {
      return ((this.channelListeners == null)?false:
         this.channelListeners.removeElement(listener));
   }
   
   /** fires an channel down listener event. */
   private void fireChannelDownEvent() {
      if (this.channelListeners == null) return;
      for (int i=0;i<this.channelListeners.size();i++) {
         ((ChannelListener)this.channelListeners.elementAt(i)).onChannelDown();
      }
   }
   
   /**
    * Connects the bytechannel.
    * @return <code>true</code> if it has connected, <code>false</code> otherwise.
    */
   public abstract boolean Connect();
   
   /**
    * Disconnects the bytechannel.
    * @return <code>true</code> if it has disconnected, <code>false</code> otherwise.
    */
   public abstract boolean Disconnect();
   
   /**
    * Writes to the channel.
    * @param buf the buffer to write.
    * @return <code>true</code> on success or <code>false</code> on error.
    */
   public synchronized boolean write(final int[] buf) {
      // Stops at the first byte that fails; bytes before it have already been sent. write(int)
      // catches its own errors, so this catch only sees other failures, such as a null buf.
      try {
         for (int i=0;i<buf.length;i++) {
            if (!write(buf[i])) return false;
         }
         return true;
      } catch (Exception ex) {
         MainApplication.DebugError("[ByteChannel] error reading from bytechannel: "+ex.getMessage());
         setConnected(false);
         return false;
      }
   }
   
   /**
    * Writes to the channel.
    * @param i the byte to write.
    * @return <code>true</code> on success or <code>false</code> on error.
    */
   public synchronized boolean write(final int i) {
      try {
         // OutputStream.write keeps only the low eight bits of i.
         out.write(i);
         return true;
      } catch (Exception ex) {
         MainApplication.DebugError("[ByteChannel] rr error writing to bytechannel: "+ex.getMessage());
         setConnected(false);
         return false;
      }
   }
   
   /**
    * Writes to the channel.
    * @param text the string to write.
    * @return <code>true</code> on success or <code>false</code> on error.
    */
   public synchronized boolean write(final String text) {
      try {
         // getBytes() encodes with the platform default charset.
         out.write(text.getBytes());
         return true;
      } catch (Exception ex) {
         MainApplication.DebugError("[ByteChannel] error writing to bytechannel: "+ex.getMessage());
         setConnected(false);
         return false;
      }
   }
   
   /**
    * Reads from the channel.
    * @return the read string or <code>null</code> on error.
    */
   public synchronized String read() {
      try {
          // Takes only bytes already available, without waiting. It returns an empty string when
          // nothing is waiting.
          byte buffer[] = new byte[in.available()];
          in.read(buffer);
          return new String(buffer);
      } catch (IOException ex) {
         MainApplication.DebugError("[ByteChannel] error reading from bytechannel: "+ex.getMessage());
         setConnected(false);
         return null;
      }
   }
   
   /**
    * Starts fetching bytes from the input stream.
    */
   public void run() {
      int rx;
      // The channel must already be marked connected or the loop never runs. End of stream (-1) or
      // a read error marks it disconnected, which fires channel-down and ends the loop.
      while (this.autobytefetching && this.isConnected()) {
         try {
            if ((rx=this.in.read()) != -1) {
               fireByteEvent(rx);
            } else {
               this.setConnected(false);
               break;
            }
         } catch (IOException ex) {
            MainApplication.DebugError("[ByteChannel] Reading from bytechannel: "+ex.getMessage());
            this.setConnected(false);
         }
      }
   }
}
