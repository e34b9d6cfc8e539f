/*
 * Files that a previous run could have left are written before launch: one money vend event, a
 * sub-counter file, and a session counter holding text. The tests check the loaded event and
 * counter and confirm that the next event is numbered after the loaded one. They also check that
 * the unreadable counter is rewritten as 0.
 */
package drateza;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

import static drateza.Harness.*;
import static org.junit.Assert.*;

/** A restart loads the events and counters that the last run left in the NVM files. */
public class RestartTest {

    @BeforeClass
    public static void startProgram() throws Exception {
        clean();
        // The number after mE_f is read back as the event's file name ID.
        write("MoneyVend_Events/mE_f1797547813973", "2$1$121726225013$3$120$10$1$01,");
        write("moneyEventsSubTofsFile", "0,1,0,0,0");
        write("lastSessionNumber", "not a number");
        configure("fw_version=n");
        launch();
    }

    @Test
    public void eventsAndCountersAreLoadedAndNumberingGoesOn() throws Exception {
        assertEquals(1797547813973L, NVM.nvm.GetOldest_MoneyVendEvent().GetFileNameID());
        assertEquals(1, NVM.nvm.GetCurrent_SubTOFMoneySeqNumber(2));

        int mark = picMark();
        // This V1 frame carries a money vend. Once it is acknowledged with $V1,0,255#, it adds a
        // second event file starting 2$2$, one past the 2$1$ that was loaded.
        pic("$V1,0,18,0,0,3,120,desc,10,1,0,0,0,0,0,0,0,0,0,0,0,0#");
        awaitPic(mark, "$V1,0,255#");
        String[] events = new File(APP, "MoneyVend_Events").list();
        assertEquals(2, events.length);
        for (String e : events) {
            if (!e.equals("mE_f1797547813973")) assertTrue(read("MoneyVend_Events/" + e).startsWith("2$2$"));
        }
    }

    @Test
    public void aCounterFileHoldingTextIsResetToZero() throws Exception {
        assertEquals("0", read("lastSessionNumber"));
        assertEquals(0, NVM.nvm.GetCurrent_SessionSeqNumber());
    }
}
