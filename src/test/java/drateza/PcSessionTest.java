/*
 * One program runs in this JVM with session_time=2 for the whole class. Each test opens its own
 * Pc, and closing it waits until the program is back waiting for a client before the next test
 * starts. Most tests take a picMark before an action and then wait for the PIC end to receive the
 * expected frames, in order, after that mark. Frames from earlier steps therefore cannot satisfy
 * the wait.
 */
package drateza;

import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

import static drateza.Harness.*;
import static org.junit.Assert.*;

/** The PC's link and commands, the sessions it starts and the PIC's requests in them. */
public class PcSessionTest {

    @BeforeClass
    public static void startProgram() throws Exception {
        // session_time=2 lets a session end on its own well inside await's 15 s limit.
        start("session_time=2");
    }

    @Test
    public void pcConnectAndDisconnectAreShownOnThePic() throws Exception {
        Pc pc = new Pc();
        int mark = picMark();
        pc.close();
        awaitPic(mark, "$0,9,1,8,2#", "$V0,3,0#", "$0,9,1,1,4#");
        // With no session open, the disconnect must not send $V0,1#, the frame the next test
        // expects when a session ends.
        assertFalse(picSince(mark).contains("$V0,1#"));
    }

    @Test
    public void disconnectInASessionEndsItFirst() throws Exception {
        Pc pc = new Pc();
        pc.send("#B00100*");
        pc.await("##b**");
        int mark = picMark();
        pc.close();
        // $V0,1# is expected before the disconnect frames, so the session is ended before the link
        // is reported down.
        awaitPic(mark, "$V0,1#", "$0,9,1,8,2#", "$V0,3,0#", "$0,9,1,1,4#");
    }

    @Test
    public void pingAndResetAreAnsweredAlsoInOneWrite() throws Exception {
        try (Pc pc = new Pc()) {
            pc.send("#A*");
            pc.await("##a**");
            pc.send("#R*");
            pc.await("##a**", "##r**");
            // Both commands arrive in one write, which checks that the program splits them and
            // answers each one in order.
            pc.send("#A*#R*");
            pc.await("##a**", "##r**", "##a**", "##r**");
        }
    }

    @Test
    public void freeSaleSessionEndsAfterSessionTimeAndAuthorisesEveryProduct() throws Exception {
        try (Pc pc = new Pc()) {
            int mark = picMark();
            pc.send("#B00150*");
            pc.await("##b**");
            // The session starts, and then, with no further command, it ends with $V0,1# after
            // session_time while the PC stays connected.
            awaitPic(mark, "$0,9,1,2#", "$V0,0,00150,,0#", "$V0,1#");
            assertEquals(State.CONNECTED_CLIENT, StateMachine.sm.GetCurrentState());
            mark = picMark();
            // A request for product 7 at 150 is answered with $V0,10,1#, which authorises it.
            pic("$V0,21,7,150#");
            awaitPic(mark, "$V0,10,1#");
        }
    }

    @Test
    public void blackListSessionRefusesListedProducts() throws Exception {
        try (Pc pc = new Pc()) {
            int mark = picMark();
            // #L carries the amount 00200 and then the listed products 001 and 003, so product 3
            // is refused with $V0,10,0# and product 5 is allowed.
            pc.send("#L00200001003*");
            pc.await("##l**");
            awaitPic(mark, "$V0,0,00200,,1#");
            mark = picMark();
            pic("$V0,21,3,200#");
            awaitPic(mark, "$V0,10,0#");
            mark = picMark();
            pic("$V0,21,5,200#");
            awaitPic(mark, "$V0,10,1#");
        }
    }

    @Test
    public void sellCancelEndsTheSessionOrSignalsTheError() throws Exception {
        try (Pc pc = new Pc()) {
            pc.send("#B00150*");
            pc.await("##b**");
            int mark = picMark();
            // The first #E1 cancels the open session and the PIC gets $V0,1#. The second finds no
            // session and the PIC gets $V0,3,1# instead, although the PC gets ##e** both times.
            pc.send("#E1*");
            pc.await("##e**");
            awaitPic(mark, "$V0,1#");
            assertEquals(State.CONNECTED_CLIENT, StateMachine.sm.GetCurrentState());
            mark = picMark();
            pc.send("#E1*");
            pc.await("##e**", "##e**");
            awaitPic(mark, "$V0,3,1#");
        }
    }

    @Test
    public void settingsAreStoredAndTheVersionIsAnswered() throws Exception {
        try (Pc pc = new Pc()) {
            // Seven G commands in one write: 0000 to 0005 each store a setting, and 0006 asks for
            // the version, which is answered as ##g0006 followed by it.
            pc.send("#G000010.0.0.5*#G000110.0.0.1*#G0002255.255.0.0*#G00031*#G000445*#G00058*#G0006*");
            pc.await("##g00064.28**");
            Properties props = settings();
            assertEquals("10.0.0.5", props.getProperty("ipAddress"));
            assertEquals("10.0.0.1", props.getProperty("ipGW"));
            assertEquals("255.255.0.0", props.getProperty("ipNetmask"));
            assertEquals("1", props.getProperty("pin_active"));
            assertEquals("45", props.getProperty("session_time"));
            assertEquals("8", props.getProperty("pin_time"));
        }
    }

    @Test
    public void serverResponsesAreLogged() throws Exception {
        try (Pc pc = new Pc()) {
            long mark = logMark("trace");
            // The values after P and V are each written to the trace log as a server response.
            pc.send("#P1*#V3*");
            awaitLog("trace", mark, "Server Response: 1");
            awaitLog("trace", mark, "Server Response: 3");
        }
    }

    @Test
    public void cardReadIsSentToThePc() throws Exception {
        try (Pc pc = new Pc()) {
            pic("$V0,0,CARD123#");
            // The card number is sent in ##C followed by four dashes; PinTest shows a PIN in that
            // place when pin_active=1.
            pc.await("##CCARD123----**");
        }
    }
}
