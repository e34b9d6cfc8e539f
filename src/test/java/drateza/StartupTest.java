/*
 * Two empty trace logs with old dates are placed before the program starts in this JVM with
 * maxNofLogFile=2. The sizes of the error and trace logs are noted first, so the tests read only
 * what this run writes. The tests check the settings and NVM files written at start-up and the
 * pruning of the oldest log. They also cover text outside frames on the PIC's line and an incoming
 * call sent over UDP.
 */
package drateza;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

import static drateza.Harness.*;
import static org.junit.Assert.*;

/** Start-up, the PIC's line outside frames, the call manager and log pruning. */
public class StartupTest {

    private static final Path OLDEST = Path.of("/logs/VendingRasp/vendinggateway-trace-2001-01-01.log");
    private static final Path OLD = Path.of("/logs/VendingRasp/vendinggateway-trace-2001-01-02.log");
    private static long errorMark, traceMark;

    @BeforeClass
    public static void startProgram() throws Exception {
        // The log directory may not exist before the first run, so it is created to hold the two
        // old logs.
        Files.createDirectories(OLDEST.getParent());
        Files.write(OLDEST, new byte[0]);
        Files.write(OLD, new byte[0]);
        errorMark = logMark("error");
        traceMark = logMark("trace");
        start("maxNofLogFile=2", "server_port=1500", "ipNetmask=255.0.255.0");
    }

    @Test
    public void startWritesSettingsBackCreatesNvmFilesAndGreetsThePic() throws Exception {
        // The start-up frames are searched from mark 0, because they were sent before any test
        // could take a mark.
        awaitPic(0, "$0,9,1,1,4#", "$0,9,1,8,2#", "$V0,3,0#", "$0,9,1,1,4#", "$V0,6#");
        Properties props = settings();
        assertEquals("2", props.getProperty("maxNofLogFile"));
        assertTrue(props.getProperty("uC_serialCOM").endsWith("rasp"));
        // No ipAddress was configured, so this is the default the program writes back.
        assertEquals("192.168.1.249", props.getProperty("ipAddress"));
        assertEquals("255.255.255.0", MainApplication.getNetmask()); // a netmask with a gap falls back to /24
        // configure wrote four keys, yet the file holds 20, because the program adds the settings
        // left unset when it writes them back.
        assertEquals(20, props.size());
        for (String f : new String[] {"lastSessionNumber", "lastMoneySaleNumber", "productDispenseCounterFile",
                "moneyEventsSubTofsFile", "doorEventsFile", "buttonEventsFile", "waterLevelEventsFile",
                "alertEventsFile", "PreSel_Events", "MoneyVend_Events", "CardVend_Events", "Escrow_Events", "MB_Events"}) {
            assertTrue(f, new File(APP, f).exists());
        }
        assertEquals("0,0,0,0,0", read("moneyEventsSubTofsFile"));
        awaitLog("trace", traceMark, "Number of Alert Events loaded from file: 0/0");
        assertFalse(logSince("error", errorMark).contains("Alert Events File CORRUPT"));
    }

    @Test
    public void oldestLogFilesArePrunedAfterStart() throws Exception {
        // With maxNofLogFile=2, today's trace log and the two old ones exceed the limit, so the
        // oldest is deleted; OLD is removed here so it does not linger.
        await(() -> !Files.exists(OLDEST), () -> "oldest trace log to be deleted");
        assertTrue(Files.exists(log("trace")));
        Files.deleteIfExists(OLD);
    }

    @Test
    public void picTextOutsideFramesIsLoggedAsSerialExtra() throws Exception {
        long mark = logMark("serial_extra");
        pic("$,,#"); // a frame of commas alone is dropped, and reading goes on
        // The text before the next frame's $ is written to the serial_extra log.
        pic("hello world\n$V0,2#");
        awaitLog("serial_extra", mark, "hello world");
    }

    @Test
    public void incomingCallIsSentToThePcAsACard() throws Exception {
        try (Pc pc = new Pc(); DatagramSocket udp = new DatagramSocket()) {
            byte[] call = "$0,912345678#".getBytes();
            // A UDP datagram to port 6666 with a frame holding the caller's number reaches the PC
            // as ##C, the number and four dashes, in the same form as a card.
            udp.send(new DatagramPacket(call, call.length, InetAddress.getLoopbackAddress(), 6666));
            pc.await("##C912345678----**");
        }
    }
}
