/*
 * Carries one received frame as an int array, which the constructor turns into text through
 * StringUtils and splits on commas once, so getTokens and getTypeOfFrame read cached tokens
 * instead of parsing again.
 */
package drateza.vnd_frames;

import drateza.MainApplication;
import drateza.util.EventObject;
import drateza.util.StringTokenizer;
import drateza.util.StringUtils;

/**
 * VND frame event
 */
public class VNDFrameEvent extends EventObject {

  private String tokens[];
  private int frame[];

  public VNDFrameEvent(Object source, int frame[]) {
    super(source);
    this.frame = frame;
    tokens = new StringTokenizer(toString(),",").toArray();

  }

  /**
   * An unparsable first token is logged and gives 0, and an empty token array gives -1.
   */
  public int getTypeOfFrame() {
      if(tokens.length > 0) {
          int i;
          try {
              i = Integer.parseInt(tokens[0]);
          } catch(Exception ex) {
              MainApplication.DebugError("Error parsing type of frame:"+ex.getMessage());
              i = 0;
          }
          return (i);
      }
      else {
          return(-1);
      }
  }

  public String[] getTokens() {
    return tokens;
  }

  /**
   * Returns the integer array frame as a String
   * @return the received string
   */
  public String toString() {
      return (StringUtils.ConvertToString(frame));
  }
}
