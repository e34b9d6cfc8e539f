/*
 * Integer codes for TCPServer.sendEvent, where each selects which VendingListener callback runs
 * and how the event's data string is parsed.
 */
package drateza.tcp;

public class VendingEvents {

    public final static int CLIENT_CONNECTED = 1;
    public final static int CLIENT_DISCONNECTED = 2;
    public final static int MESSAGE_RECEIVED = 3;
    public final static int CARD_RECEIVED = 4;
    public final static int PRODUCT_SELECTED = 5;
    public final static int SERVER_RESPONSE = 6;
    public final static int SESSION_INIT = 7;
    public final static int BOARD_INIT = 8;
    public final static int SELL_CANCEL = 9;

}
