/*
 * Each test starts the program in a child JVM with session_time=45 and waits for its start-up
 * frames on the PIC end. It then sends one input that should end the process, checks that the
 * process exits with status 0, and reads what config.properties holds afterwards. A child JVM is
 * used because ending the process would otherwise end the test run's own JVM.
 */
package drateza;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;

import static drateza.Harness.*;
import static org.junit.Assert.*;

/** The inputs that end the process, each tried on the program in a child JVM. */
public class ExitTest {

    private Process program;

    @Before
    public void startProgram() throws Exception {
        clean();
        configure("session_time=45");
        // The mark is taken before the child starts, so every frame it sends at start-up lies
        // after it; a mark taken later could miss them.
        int mark = picMark();
        program = startChild();
        awaitPic(mark, "$0,9,1,8,2#", "$V0,3,0#", "$0,9,1,1,4#");
    }

    private void assertEnded() throws InterruptedException {
        // The wait is bounded, so a process that never ends fails the test instead of hanging it,
        // and exitValue is only read once waitFor has returned true.
        assertTrue("process ended", program.waitFor(15, TimeUnit.SECONDS));
        assertEquals(0, program.exitValue());
    }

    @Test
    public void resetCommandEndsTheProcess() throws Exception {
        new Pc().send("#G0007*");
        assertEnded();
        // 45 is the value written in setUp, so a reset ends the process without restoring the
        // defaults.
        assertEquals("45", settings().getProperty("session_time"));
    }

    @Test
    public void defaultsCommandRestoresTheSettingsAndEnds() throws Exception {
        new Pc().send("#G0008*");
        assertEnded();
        assertEquals("/dev/ttyAMA0", settings().getProperty("uC_serialCOM"));
        assertEquals("1500", settings().getProperty("server_port"));
        // 30 replaces the 45 written in setUp, which shows that the defaults were restored.
        assertEquals("30", settings().getProperty("session_time"));
    }

    @Test
    public void keypadSRestoresTheSettingsAndEnds() throws Exception {
        pic("$V0,6,S#");
        assertEnded();
        assertEquals("/dev/ttyAMA0", settings().getProperty("uC_serialCOM"));
        assertEquals("30", settings().getProperty("session_time"));
    }
}
