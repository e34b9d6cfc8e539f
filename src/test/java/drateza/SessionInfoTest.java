/*
 * One program started with fw_version=n serves both tests, so event files and the PIC's sequence
 * numbers carry over between them. Each test first sends a V1 frame to set which sequence number
 * is expected next. ackd sends a frame and waits for the acknowledge $V1,<msgSN>,255#, so a test
 * goes on only once the program has handled the frame.
 */
package drateza;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

import static drateza.Harness.*;
import static org.junit.Assert.*;

/** The PIC's session info frames (V1), stored as NVM events and reported to the PC. */
public class SessionInfoTest {

    private static final String COINS = ",0,0,0,0,0,0,0,0,0,0,0,0";

    @BeforeClass
    public static void startProgram() throws Exception {
        start("fw_version=n");
    }

    /**
     * list() returns null while the directory does not exist, and the empty array keeps the count
     * at 0.
     */
    private static String[] events(String dir) {
        String[] names = new File(APP, dir).list();
        return names == null ? new String[0] : names;
    }

    /** Sends one V1 frame and waits for its acknowledge. */
    private static void ackd(String frame, int msgSN) throws Exception {
        int mark = picMark();
        pic(frame);
        awaitPic(mark, "$V1," + msgSN + ",255#");
    }

    @Test
    public void sessionsAreStoredCountedAndReportedOnce() throws Exception {
        try (Pc pc = new Pc()) {
            ackd("$V1,6,2,0,0#", 6); // whatever came before, 7 is expected next
            ackd("$V1,7,18,0,0,3,120,desc,10,1,0,0,0,0,0,0,0,0,0,0,0,5#", 7);
            String[] money = events("MoneyVend_Events");
            assertEquals(1, money.length);
            // The stored event is 2$1$, then twelve digits, then the frame's 3, 120, 10 and 1,
            // ending in 01,.
            assertTrue(read("MoneyVend_Events/" + money[0]).matches("2\\$1\\$\\d{12}\\$3\\$120\\$10\\$1\\$01,"));
            assertEquals("1", read("productDispenseCounterFile").split("\n")[2]);
            // The second of the five sub-counters goes from 0 to 1 after this one money vend.
            assertEquals("0,1,0,0,0", read("moneyEventsSubTofsFile"));

            pic("$V0,0,CARD123#");
            pc.await("##CCARD123----**");
            pc.send("#B00150*");
            pc.await("##b**");
            long trace = logMark("trace");
            String cardVend = "$V1,8,18,1,1,4,150,desc,0,0,2,0,0,0,0,0,0,0,0,0,0,0#";
            ackd(cardVend, 8);
            // The card vend is reported to the PC as ##p and then ##v1, and its session ID in the
            // trace log starts with the card read earlier.
            pc.await("##p0015000004**##v1**");
            awaitLog("trace", trace, "Session UID: CARD123/");
            // The same frame with the same sequence number is acknowledged again, but the final
            // assertion shows the PC got no second ##p.
            ackd(cardVend, 8);
            // substring(2) drops the leading ",0", so the escrow frame has one zero fewer before
            // its last field.
            ackd("$V1,9,18,2,2,0,0,desc,0,1" + COINS.substring(2) + ",0#", 9);
            assertEquals(1, events("Escrow_Events").length);
            ackd("$V1,10,18,3,3,5,200,300,0" + COINS + ",0#", 10);
            assertEquals(1, events("MB_Events").length);
            assertEquals("##CCARD123----**##b**##p0015000004**##v1**", pc.received());
        }
    }

    @Test
    public void badFramesAreDroppedAndAnUnexpectedSequenceIsOnlyAcknowledged() throws Exception {
        ackd("$V1,20,2,0,0#", 20); // whatever came before, 21 is expected next
        long mark = logMark("error");
        int picMark = picMark();
        // A money vend frame with nothing after its type is logged as invalid and gets no
        // acknowledge.
        pic("$V1,21,18#");
        awaitLog("error", mark, "Discarded Invalid Frame!");
        // Type 22 lies past the highest type, 21, so it is also dropped without an acknowledge.
        pic("$V1,21,22,0,0#");
        awaitLog("error", mark, "above the highest possible tof (21)");
        assertFalse(picSince(picMark).contains("$V1,21,255#"));

        int before = events("MoneyVend_Events").length;
        // Sequence 40 arrives where 21 is expected; the frame is acknowledged and the expected
        // number is resynchronised to 40, but no event is stored.
        ackd("$V1,40,18,0,0,3,120,desc,10,1,0,0,0,0,0,0,0,0,0,0,0,5#", 40);
        awaitLog("error", mark, "Rpi msgSN syncronized with Pic msgSN value: 40");
        assertEquals(before, events("MoneyVend_Events").length);
    }
}
