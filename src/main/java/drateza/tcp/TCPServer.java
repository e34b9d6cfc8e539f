/*
 * Accepts one TCP client at a time and reads its stream on a background thread. It splits the
 * stream into "#...*" frames and hands each frame body to VendingListener objects through
 * sendEvent, which also turns typed events into callbacks. The constructor stores itself in the
 * static instance field that other code uses. Call listen before waitConnection, because the
 * accept thread needs serverSocket. A new connection replaces the old one and restarts the reader.
 */
package drateza.tcp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import drateza.MainApplication;
import drateza.server.CommandProcessor;

public class TCPServer implements Runnable {

    /**
     * Millisecond time of the last sign of life, set when a reader starts and by the ping command.
     */
    public static long lastMessageTime = 0;
    ServerSocket serverSocket;
    static public TCPServer instance;
    CommandProcessor cp;
    BufferedReader inReader;
    OutputStreamWriter outWriter;
    Socket connectionSocket;
    Thread runner;
    public final ArrayList<String> outList;
    public final ArrayList<String> inList;
    /**
     * Holds received text not yet matched as a complete frame, kept across reads.
     */
    StringBuilder sb;
    boolean enabled = true;
    /**
     * Non-greedy, so each match ends at the first "*" after a "#".
     */
    Pattern pat = Pattern.compile("#(.*?)\\*");
    Matcher mat;

    public final ArrayList<VendingListener> listeners;

    static final Object lock = new Object();

    public void addListener(VendingListener novo) {
        synchronized (listeners) {
            listeners.add(novo);
        }
    }

    public void removeListener(VendingListener old) {
        synchronized (listeners) {
            listeners.remove(old);
        }
    }

    public TCPServer() {
        cp = new CommandProcessor();
        runner = new Thread(this);
        outList = new ArrayList<>();
        inList = new ArrayList<>();
        listeners = new ArrayList<>();
        sb = new StringBuilder();
        instance = this;
    }

    /**
     * Runs forever on its own thread. Each accepted socket closes the previous one, which ends a
     * read blocked on it. It then polls every 10 ms until the old reader has stopped, so two
     * readers never share the buffer. An accept failure is reported as a disconnection, and the
     * loop pauses 100 ms.
     */
    public void waitConnection() {
        new Thread(() -> {
            while (true) {
                try {
                    Socket conn = serverSocket.accept();
                    if (connectionSocket != null) {
                        connectionSocket.close();
                    }
                    connectionSocket = conn;
                    if (runner != null) {
                        enabled = false;
                        while (runner.isAlive()) {
                            try {
                                Thread.sleep(10);
                            } catch (InterruptedException ex) {
                            }
                        }
                        runner = null;
                    }
                    MainApplication.Debug("Client connected " + connectionSocket.getRemoteSocketAddress());
                    inReader = new BufferedReader(new InputStreamReader(connectionSocket.getInputStream()));
                    outWriter = new OutputStreamWriter(connectionSocket.getOutputStream());
                    enabled = true;
                    runner = new Thread(instance);
                    runner.start();
                    sendEvent(VendingEvents.CLIENT_CONNECTED, null);
                } catch (IOException ex) {
                    sendEvent(VendingEvents.CLIENT_DISCONNECTED, null);
                    System.out.println("IOException " + ex.getMessage());
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ex) {
                    System.out.println("InterruptedException " + ex.getMessage());
                }
            }
        }).start();
    }

    /**
     * Binds on all interfaces and returns false if the port cannot be opened.
     */
    public boolean listen(int port) {
        try {
            serverSocket = new ServerSocket(port);
            System.out.println("Socket listening at: 0.0.0.0:" + Integer.toString(port));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * With no client yet or a broken link, the exception is only printed and the text is lost.
     */
    public void send(String str) {
        MainApplication.DebugSerial("[M -> S] " + str);
        try {
            outWriter.write(str);
            outWriter.flush();
        } catch (IOException e) {
            System.out.println("IOException " + e.getMessage());
        } catch (Exception e) {
            System.out.println("Exception " + e.getMessage());
        }

    }

    @Override
    public void run() {
        lastMessageTime = System.currentTimeMillis();
        while (enabled) {
            try {
                // A frame split across reads waits in sb for its end. For example, "#A*#B1"
                // dispatches "A" and keeps "#B1", and a later "50*" completes "B150".
                char[] data = new char[2000];
                int out;
                while (enabled && (out = inReader.read(data, 0, 2000)) != -1) {
                    try {

                        if (out != 0) {
                            sb.append(data, 0, out);
                            // Matching runs on a snapshot string, so removing frames from sb
                            // inside the loop does not disturb the matcher.
                            mat = pat.matcher(sb.toString());

                            while (mat.find()) {
                                String toAdd = mat.group(1);
                                sendEvent(VendingEvents.MESSAGE_RECEIVED, toAdd);
                                // Removes the matched frame so the next read does not deliver it
                                // again.
                                int idx = sb.indexOf("#" + toAdd + "*");
                                sb.replace(idx, idx + ("#" + toAdd + "*").length(), "");
                            }
                        }
                    } catch (Exception e) {
                        // Any failure, including one thrown by a listener, discards all buffered
                        // text, partial frames included.
                        sb.delete(0, sb.length());

                    }
                }

                // End of stream means the client closed the connection.
                sendEvent(VendingEvents.CLIENT_DISCONNECTED, null);
                return;
            } catch (IOException e) {
                sendEvent(VendingEvents.CLIENT_DISCONNECTED, null);
                System.out.println("IOException " + e.getMessage());
                return;
            } catch (NullPointerException e) {
                // reader not set yet; retry while enabled
            }
        }
    }

    /**
     * Runs callbacks on the caller's thread. CARD_RECEIVED needs at least nine characters: five
     * for the card and four for the PIN. SERVER_RESPONSE and SESSION_INIT pass any
     * NumberFormatException to the caller. SELL_CANCEL falls back to 1. Codes without a case do
     * nothing.
     */
    public void sendEvent(final int event, final String data) {
        switch (event) {
            case VendingEvents.CLIENT_CONNECTED:
                listeners.forEach(a -> a.OnClientConnected());
                break;
            case VendingEvents.CLIENT_DISCONNECTED:
                listeners.forEach(a -> a.OnClientDisconnected());
                break;
            case VendingEvents.MESSAGE_RECEIVED:
                listeners.forEach(a -> a.OnMessageReceived(data));
                break;
            case VendingEvents.CARD_RECEIVED:
                String card = data.substring(0, 5);
                String pin = data.substring(5, 9);
                listeners.forEach(a -> a.OnCardReceived(card, pin));
                break;
            case VendingEvents.SERVER_RESPONSE: {
                int value = Integer.parseInt(data);
                listeners.forEach(a -> a.OnServerResponse(value));
                break;
            }

            case VendingEvents.SESSION_INIT: {
                int value = Integer.parseInt(data);
                listeners.forEach(a -> a.OnSessionInit(value));
                break;
            }

            case VendingEvents.BOARD_INIT:
                listeners.forEach(a -> a.OnBoardInit());
                break;

            case VendingEvents.SELL_CANCEL:
                int reason;
                try {
                    reason = Integer.parseInt(data);
                } catch (NumberFormatException num) {
                    reason = 1;
                }
                int toSend = reason;
                listeners.forEach(a -> a.OnSellCancel(toSend));
                break;



        }
    }
}
