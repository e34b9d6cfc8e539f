package drateza.io;

import drateza.util.EventObject;

/** the ByteEvent. */
public class ByteEvent extends EventObject {
    /** the byte. */
    private int rx;
    /** New ByteEvent.  @param source the source object.  @param rx the received char. */
    public ByteEvent(final Object source, final int rx) {
        super(source);
        this.rx = rx;
    }
    /** Returns the byte value. */
    public int getByte() {
        return this.rx;
    }
    /** Returns the byte value. */
    public String toString() {
        return this.rx+"";
    }
    /** Converts the byte to a ascii string. */
    public String toAsciiString() {
        // The cast gives one UTF-16 unit, so 0 to 255 map to Latin-1 characters.
        return ((char) this.rx)+"";
    }
    /** Converts the byte to a hex string. */
    public String toHexString() {
        String hex = Integer.toHexString(this.rx).toUpperCase();
        // Pads to two digits, e.g. 10 gives "0A". Values above 255 give more than two digits.
        if (hex.length() < 2) hex = "0"+hex;
        return hex;
    }
}
