package drateza.frames;

/** Vending frame event listener. */
public interface UnicardVendingFrameEventListener {
   /**
    * Called by the UnicardVendingFrameParser when a frame arrives.
    * @param event the frame event.
    */
   public void onUnicardVendingFrame(UnicardVendingFrameEvent event);
}
