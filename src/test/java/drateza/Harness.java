package drateza;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Properties;
import java.util.function.Supplier;
import java.util.stream.Stream;

import static org.junit.Assert.fail;

/**
 * Starts the program as its own main does, on a socat pseudo-terminal pair standing in for the
 * PIC's line, and talks to it as the PIC, the PC and the call manager would.
 */
public class Harness {

    public static final File APP = new File(MainApplication.GetAppPath());
    private static final String[] DATA = {"config.properties", "lastSessionNumber", "lastMoneySaleNumber",
        "productDispenseCounterFile", "moneyEventsSubTofsFile", "doorEventsFile", "buttonEventsFile",
        "waterLevelEventsFile", "alertEventsFile", "evaDTS_data", "PreSel_Events", "MoneyVend_Events",
        "CardVend_Events", "Escrow_Events", "MB_Events"};

    private static final StringBuffer fromProgram = new StringBuffer();
    private static OutputStream toProgram;
    private static File programEnd;

    /** Clears the data files the program leaves beside its classes and opens the PIC's line. */
    public static void clean() throws Exception {
        clearData();
        if (programEnd != null) return;
        Runtime.getRuntime().addShutdownHook(new Thread(Harness::clearData));
        Path dir = Files.createTempDirectory("pic");
        programEnd = dir.resolve("rasp").toFile();
        File picEnd = dir.resolve("pic").toFile();
        Process socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + programEnd,
                "pty,raw,echo=0,link=" + picEnd).start();
        Runtime.getRuntime().addShutdownHook(new Thread(socat::destroy));
        await(() -> programEnd.exists() && picEnd.exists(), () -> "socat pair");
        toProgram = new FileOutputStream(picEnd);
        collect(new FileInputStream(picEnd), fromProgram);
    }

    /** Deletes the data files the program leaves beside its classes, so none outlives a test class. */
    private static void clearData() {
        for (String name : DATA) {
            Path p = new File(APP, name).toPath();
            if (Files.exists(p)) {
                try (Stream<Path> walk = Files.walk(p)) {
                    walk.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
                } catch (IOException e) {
                    throw new AssertionError(e);
                }
            }
        }
    }

    /** Writes config.properties from the given key=value settings, on the PIC's line. */
    public static void configure(String... settings) throws Exception {
        StringBuilder sb = new StringBuilder("uC_serialCOM=" + programEnd + "\n");
        for (String s : settings) sb.append(s).append('\n');
        write("config.properties", sb.toString());
    }

    /** Starts the program in this JVM on cleared data files, with the given settings. */
    public static void start(String... settings) throws Exception {
        clean();
        configure(settings);
        launch();
    }

    /** Starts the program in this JVM as it is configured, and waits until it waits for a PC. */
    public static void launch() {
        int mark = picMark();
        System.setProperty("ip_check_host", "127.0.0.1");
        MainApplication.main(new String[0]);
        awaitPic(mark, "$V0,3,0#", "$0,9,1,1,4#");
    }

    /** Starts the program in a child JVM, for inputs that end the process. */
    public static Process startChild() throws IOException {
        String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", cp,
                "-Dip_check_host=127.0.0.1", "drateza.MainApplication").inheritIO().start();
        Runtime.getRuntime().addShutdownHook(new Thread(p::destroyForcibly));
        return p;
    }

    public static void write(String name, String content) throws IOException {
        File f = new File(APP, name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    public static String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(APP, name).toPath()), StandardCharsets.UTF_8);
    }

    /** The settings in config.properties as the program left them. */
    public static Properties settings() throws IOException {
        Properties props = new Properties();
        props.load(new StringReader(read("config.properties")));
        return props;
    }

    /** Writes a frame into the PIC end of the line. */
    public static void pic(String frame) throws IOException {
        toProgram.write(frame.getBytes(StandardCharsets.UTF_8));
        toProgram.flush();
    }

    /** Where the PIC's next reads start: pass it to awaitPic. */
    public static int picMark() {
        return fromProgram.length();
    }

    /** Waits until the PIC end has received the parts, in this order, after the mark. */
    public static void awaitPic(int mark, String... parts) {
        await(() -> inOrder(picSince(mark), parts),
                () -> "PIC end to receive " + String.join(" ", parts) + ", got " + picSince(mark));
    }

    public static String picSince(int mark) {
        return fromProgram.substring(mark);
    }

    /** The day's log of this kind: trace, error, serial or serial_extra. */
    public static Path log(String kind) {
        return Paths.get("/logs/VendingRasp/vendinggateway-" + kind + "-"
                + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".log");
    }

    /** Where the log's next lines start: pass it to logSince or awaitLog. */
    public static long logMark(String kind) throws IOException {
        return Files.exists(log(kind)) ? Files.size(log(kind)) : 0;
    }

    public static String logSince(String kind, long mark) throws IOException {
        if (!Files.exists(log(kind))) return "";
        byte[] all = Files.readAllBytes(log(kind));
        return new String(all, (int) mark, all.length - (int) mark, StandardCharsets.UTF_8);
    }

    public static void awaitLog(String kind, long mark, String text) {
        await(() -> logSince(kind, mark).contains(text), () -> kind + " log to hold " + text);
    }

    public interface Check {
        boolean ok() throws Exception;
    }

    /** Polls the check for up to 15 s; what is asked for the failure message only then. */
    public static void await(Check check, Supplier<String> what) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!check.ok()) {
                if (System.currentTimeMillis() > end) fail("timed out waiting for " + what.get());
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static boolean inOrder(String text, String... parts) {
        int from = 0;
        for (String p : parts) {
            int i = text.indexOf(p, from);
            if (i < 0) return false;
            from = i + p.length();
        }
        return true;
    }

    private static void collect(InputStream in, StringBuffer into) {
        Thread t = new Thread(() -> {
            byte[] buf = new byte[1024];
            try {
                for (int n; (n = in.read(buf)) > 0; ) into.append(new String(buf, 0, n, StandardCharsets.ISO_8859_1));
            } catch (IOException e) {
                // the line or socket closed
            }
        });
        t.setDaemon(true);
        t.start();
    }

    /** The point-of-sale PC: a TCP client of server_port. */
    public static class Pc implements AutoCloseable {
        private final Socket socket;
        private final StringBuffer received = new StringBuffer();

        public Pc() throws IOException {
            int mark = picMark();
            socket = new Socket("127.0.0.1", 1500);
            collect(socket.getInputStream(), received);
            awaitPic(mark, "$0,9,1,8,0#", "$0,9,1,1,2#");
        }

        public void send(String command) throws IOException {
            socket.getOutputStream().write(command.getBytes(StandardCharsets.UTF_8));
            socket.getOutputStream().flush();
        }

        public void await(String... parts) {
            Harness.await(() -> inOrder(received(), parts),
                    () -> "PC to receive " + String.join(" ", parts) + ", got " + received());
        }

        public String received() {
            return received.toString();
        }

        /** Disconnects and waits until the program waits for a PC again. */
        @Override
        public void close() throws IOException {
            socket.close();
            Harness.await(() -> StateMachine.sm.GetCurrentState() == State.WAITING_FOR_CLIENT, () -> "PC disconnect");
        }
    }
}
