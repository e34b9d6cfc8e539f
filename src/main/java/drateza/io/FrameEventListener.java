package drateza.io;

/** Frame event listener. */
public interface FrameEventListener {
   /**
    * Called by the FrameParser when a frame arrives.
    * @param event the frame event.
    */
   public void onFrame(FrameEvent event);
}
