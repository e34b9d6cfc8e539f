package drateza.vnd_frames;

/**
 * VND frame event listener.
 */
public interface VNDFrameEventListener {
  /**
   * Called when a valid frame arrives.
   * @param event with valid frame
   */
  public void onVNDFrame(VNDFrameEvent event);
}
