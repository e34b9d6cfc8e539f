/*
 * Holds the numeric type codes that frame classes write as the first field of a frame. Requests
 * and replies pair as consecutive numbers, the reply being the request plus one, e.g.
 * TCP_START_SESSION 6 and TCP_START_SESSION_RPLY 7.
 */
package drateza.frames;

/** the type of frame. */
public class TypeOfFrame {

   public final static int TCP_NET_REG = 1;
   public final static int TCP_NET_REG_RPLY  = 2;
   public final static int TCP_PING = 3;
   public final static int TCP_PING_RPLY = 4;
   /**
    * No constant uses 5 or 18 to 24, so a frame with such a type matches none of them.
    */
   public final static int TCP_START_SESSION = 6;
   public final static int TCP_START_SESSION_RPLY = 7;
   public final static int TCP_RESET = 8;
   public final static int TCP_RESET_RPLY = 9;
   public final static int TCP_UPDATE_FW = 10;
   public final static int TCP_UPDATE_FW_RPLY = 11;
   public final static int TCP_MONEY_PRODUCT_SELL = 12;
   public final static int TCP_MONEY_PRODUCT_SELL_REPLY = 13;
   public final static int TCP_DOOR_STATUS = 14;
   public final static int TCP_DOOR_STATUS_REPLY = 15;
   public final static int TCP_END_SESSION = 16;
   public final static int TCP_END_SESSION_REPLY = 17;
   public final static int TCP_SERVICE_BUTTON_REQUEST = 25;
   public final static int TCP_SERVICE_BUTTON_REPLY = 26;

   /**
    * Stands alone with no reply code; StartSessionSMSack uses it as its own frame type.
    */
   public final static int TCP_START_OF_LA_SESSION_ACK = 27;
   
   public final static int TCP_EVADTS_REQUEST = 30;
   public final static int TCP_EVADTS_REQUEST_RPLY = 31;
   public final static int TCP_EVADTS_SENDDATA = 32;
   public final static int TCP_EVADTS_SENDDATA_RPLY = 33;

   public final static int TCP_MONEY_SESSION_EVENT = 34;
   public final static int TCP_MONEY_SESSION_EVENT_REPLY = 35;

   /**
    * WaterLevelRequest sends this one code for both low and high readings, and its event-type
    * field tells them apart.
    */
   public final static int TCP_WATERLEVEL_HIGH_EVENT = 36;
   public final static int TCP_WATERLEVEL_HIGH_EVENT_REPLY = 37;

   public final static int TCP_ALERT_EVENT = 38;
   public final static int TCP_ALERT_EVENT_REPLY = 39;

   public final static int REGISTER_USER_REQ = 40;
   public final static int REGISTER_USER_REQ_REPLY = 41;

   public final static int AUDIT_COUNTERS = 42;
   public final static int AUDIT_COUNTERS_REPLY = 43;
}
