/*
 * The EVA-DTS file is written with fw_version=p1 before launch. The program loads product prices
 * and counters from it and polls the PIC with $V0,8#. The other tests call LoadEVAdtsFile and
 * CheckNewData directly on the running instance, and they overwrite or delete the file between
 * calls.
 */
package drateza;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

import static drateza.Harness.*;
import static org.junit.Assert.*;

/** A PLING machine takes its products from the EVA-DTS file and polls the PIC for a new one. */
public class PlingTest {

    /**
     * DXS opens the data and DXE closes it; product 1A appears with 150 and 40 in the PA lines,
     * which the first test reads back as price and counter.
     */
    private static final String EVA_DTS = "DXS*1234567*VA*V0/6*1\r\nST*001*0001\r\nPA1*1A*150\r\nPA2*40*6000\r\nSE*4*0001\r\nDXE*1*1\r\n";

    @BeforeClass
    public static void startProgram() throws Exception {
        clean();
        write("evaDTS_data", EVA_DTS);
        configure("fw_version=p1");
        launch();
    }

    @Test
    public void productsAreLoadedAndTheDataIsRequested() throws Exception {
        // Mark 0 searches everything the PIC end has received since the line opened.
        awaitPic(0, "$V0,8#");
        assertEquals(150, NVM.nvm.GetCurrent_PlingProductPrice("1A"));
        assertEquals(40, NVM.nvm.GetCurrent_PlingProductCounter("1A"));
    }

    @Test
    public void aFileWithoutHeaderIsDeletedAsCorrupt() throws Exception {
        // Replacing DXS removes the header, so the loader treats the file as corrupt and deletes
        // it.
        write("evaDTS_data", EVA_DTS.replace("DXS", "XXX"));
        EvaDts_PollingMan.evadts_pM.LoadEVAdtsFile();
        assertFalse(new File(APP, "evaDTS_data").exists());
    }

    @Test
    public void withNoFileAnInvalidReplyIsNotTakenAndPollingGoesOn() throws Exception {
        new File(APP, "evaDTS_data").delete();
        EvaDts_PollingMan.evadts_pM.LoadEVAdtsFile();
        long mark = logMark("trace");
        // With no file loaded, a reply with no header and a new product 2B is not stored, and the
        // trace log must not show that polling stopped.
        EvaDts_PollingMan.evadts_pM.CheckNewData(EVA_DTS.replace("DXS", "XXX").replace("1A", "2B"));
        assertFalse(NVM.nvm.PlingProduct_Exists("2B"));
        assertFalse(logSince("trace", mark).contains("Stopped Polling"));
    }
}
