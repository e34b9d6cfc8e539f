/*
 * Base for frames exchanged with the board: a subclass sets typeOfFrame and fills elements in
 * setElements, and getFrame joins them into one text frame.
 */
package drateza.vnd_frames;

import java.util.Vector;

/**
 * VND frame template
 */
public abstract class VNDFrame {

    protected Vector elements = new Vector();
    protected int typeOfFrame;

    public static final char HEADER = '$';
    public static final String VERSION = "V0";
    public static final char FOOTER = '#';
    public static final char SEPARATOR = ',';

    public int getTypeOfFrame() {
        return typeOfFrame;
    }
    
    public abstract void setElements();

  	/**
  	 * Example: type 8 with elements "AB" and 5 gives "$V0,8,AB,5#".
  	 */
  	public String getFrame() {
		 StringBuffer str = new StringBuffer();

		 str.append(HEADER).append(VERSION).append(SEPARATOR).append(typeOfFrame);
		 for (int i = 0; i < elements.size(); i++)
			 str.append(SEPARATOR).append(elements.elementAt(i).toString());
		 str.append(FOOTER);
		 return str.toString();
	}
}
