/*
 * Integer codes read by VND_RCV_SNIFFERINFO: IS_EVENT and IS_STATUS are what getIsEvent returns,
 * and ESPIRA, DOOR and NONE what getType returns; the same numbers recur across groups, so a value
 * means something only beside its field.
 */
package drateza.vnd_frames;

/**
 * Represents the sniffer values
 */
public class VNDSnifferValues {
    
    public static final int DOOR_OPENED = 0;
    public static final int DOOR_CLOSED = 1;

    public static final int PRODUCT_BOUGHT = 1;
    public static final int LACK_OF_STOCK = 2;
    public static final int STOCK_REFILLED = 3;
    public static final int PRODUCT_REQUEST = 4;
    public static final int TUBE_JAMMED = 5;
    public static final int TUBE_UNJAMMED = 6;
    
    
    public static final int IS_EVENT = 1;
    public static final int IS_STATUS = 2;
    
    public static final int ESPIRA = 0;
    public static final int DOOR = 1;
    public static final int NONE = 2;
    
}
