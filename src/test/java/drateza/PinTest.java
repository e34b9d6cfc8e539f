/*
 * With pin_active=1, a card read sends $V0,9,5# to the PIC. A PIN typed on the keypad is then
 * joined to the card in ##C. An empty PIN ends the wait without sending anything, so a new card
 * can be read.
 */
package drateza;

import org.junit.BeforeClass;
import org.junit.Test;

import static drateza.Harness.*;
import static org.junit.Assert.*;

/** With pin_active=1 a card read waits for the PIN typed on the PIC's keypad. */
public class PinTest {

    @BeforeClass
    public static void startProgram() throws Exception {
        start("pin_active=1", "pin_time=5");
    }

    @Test
    public void cardIsSentWithItsPinAndAnEmptyPinTakesANewCard() throws Exception {
        try (Pc pc = new Pc()) {
            int mark = picMark();
            pic("$V0,0,CARD123#");
            // The 5 in $V0,9,5# matches the pin_time=5 configured above.
            awaitPic(mark, "$V0,9,5#");
            pic("$V0,20,1234#");
            pc.await("##CCARD1231234**");

            pic("$V0,20,#");
            await(() -> StateMachine.sm.GetCurrentState() == State.CONNECTED_CLIENT, () -> "empty PIN to end the wait");
            mark = picMark();
            pic("$V0,0,CARD456#");
            awaitPic(mark, "$V0,9,5#");
            // The PC still holds only the first card, so neither the empty PIN nor CARD456 sent
            // anything to it.
            assertEquals("##CCARD1231234**", pc.received());
        }
    }
}
