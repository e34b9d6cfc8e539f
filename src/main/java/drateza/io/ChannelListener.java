package drateza.io;

/** the ChannelListener. */
public interface ChannelListener {
   /** channel down event. */
   public void onChannelDown();
}
