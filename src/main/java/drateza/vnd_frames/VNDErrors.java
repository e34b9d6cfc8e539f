package drateza.vnd_frames;

/**
 * Pre-defined errors the VND can do
 */
public class VNDErrors {
    /**
     * Values 0 and 1 pick a buzzer pattern; 2 only provokes a board reply, for testing.
     */
    public static final int VND_ERR_ONEBEEP  = 0;   /* Buzzer acts in a specified fashion 'event times' very fast. Used to pointout a problem */
    public static final int VND_ERR_TWOBEEPS = 1;   /* Buzzer acts in a specified fashion 'event times' pause repeat. Used to pointout a problem */
    public static final int VND_ERR_RESEND   = 2;   /* Forces an ack / nack / alarm from the board. Used for debugging/testing process */
}
