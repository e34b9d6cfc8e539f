/*
 * Tests the server-side frames and the frame sender without a running program. The first test
 * builds frames and PC commands and checks their text. The second connects a TcpClient to a local
 * ServerSocket and checks that a timed send returns only the reply whose fields match the request.
 */
package drateza;

import java.net.ServerSocket;
import java.util.Calendar;

import org.junit.Test;

import drateza.frames.MoneyProductSellRequest;
import drateza.frames.NetworkRegisterReply;
import drateza.frames.StartSessionReply;
import drateza.frames.StartSessionRequest;
import drateza.server.CommandHelper;

import static org.junit.Assert.*;

/** The server link's frames and reply matching, which the program does not start. */
public class ServerLinkTest {

    @Test
    public void framesCarryTheirOwnFieldsAndMarkers() {
        MoneyProductSellRequest sell = new MoneyProductSellRequest(1, "E1", 2, 300, 0, 0, 0, 0, 0, 0, 5, 7);
        sell.setHouseRevalue(9);
        // setHouseRevalue puts 9 in place of the 5 passed to the constructor, while the trailing 7
        // stays.
        assertEquals("$12,1,E1,2,300,0,0,0,0,0,0,9,7#", sell.getFrame());
        assertEquals("$6,3,CARD,8#", new StartSessionRequest(3, "CARD", 8).getFrame());
        assertEquals("#C12*", CommandHelper.getPCCommand('C', "12"));
        String[] register = {"2", "1", "IMEI", "0", "2026", "11", "18", "10", "20", "30"};
        // getTime builds a Calendar whose year is taken from the fifth field of the reply.
        assertEquals(2026, new NetworkRegisterReply(register).getTime().get(Calendar.YEAR));
    }

    @Test
    public void timedSendWaitsPastFramesThatDoNotMatch() throws Exception {
        // Port 0 lets the system pick a free port, which is read back with getLocalPort.
        try (ServerSocket server = new ServerSocket(0)) {
            TcpClient client = new TcpClient("127.0.0.1", server.getLocalPort());
            assertTrue(client.Connect());
            UnicardVendingFrameSender sender = new UnicardVendingFrameSender(client);
            StartSessionReply reply = new StartSessionReply(new String[] {"7", "3", "1", "100", "U1", "Ann"});
            new Thread(() -> {
                try {
                    Thread.sleep(200);
                    // This reply differs from the awaited one only in its second field, 2 instead
                    // of the 3 the request carries, so the sender must keep waiting past it.
                    sender.addToFrameBuffer(new StartSessionReply(new String[] {"7", "2", "1", "100", "U1", "Ann"}));
                    Thread.sleep(200);
                    sender.addToFrameBuffer(reply);
                } catch (InterruptedException e) {
                    // the test has ended
                }
            }).start();
            // assertSame shows that the matching reply object itself is returned; it arrives after
            // about 400 ms, well inside the 5000 ms timeout.
            assertSame(reply, sender.send(new StartSessionRequest(3, "CARD", 3), 5000));
        }
    }
}
