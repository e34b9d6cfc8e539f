/*
 * Integer codes for how a session starts: two invalid-card results, a valid card, or an SMS
 * session.
 */
package drateza;

public class StartSessionType
{
    public static final int INVALID_CARD_A = 0;
    public static final int VALID_CARD = 1;
    public static final int INVALID_CARD_B = 2;
    public static final int SMS_SESSION = 3;
}
