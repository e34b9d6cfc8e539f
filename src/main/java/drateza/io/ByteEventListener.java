package drateza.io;

/** The byte source listener. */
public interface ByteEventListener {
   /**
    * Called by the ByteSource when a byte
    * arrives.
    * @param event the byte event.
    */
   public void onByte(ByteEvent event);
}
