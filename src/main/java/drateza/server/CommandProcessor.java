/*
 * Interprets one command from the PC, already stripped of its "#" and "*" markers; its first
 * character selects the action. Depending on the letter, it notifies TCPServer listeners through
 * sendEvent, acknowledges with a lowercase frame built by CommandHelper, sends frames to the
 * vending side through the StateMachine singleton, or stores settings through MainApplication. The
 * sale mode and the product list go into MainApplication static fields for other code to read.
 * Helpers find the local address, split product codes and test list membership.
 */
package drateza.server;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import drateza.MainApplication;
import drateza.State;
import drateza.StateMachine;
import drateza.tcp.TCPServer;
import drateza.tcp.VendingEvents;
import drateza.vnd_frames.VNDErrors;
import drateza.vnd_frames.VND_SEND_ENDSESSION;
import drateza.vnd_frames.VND_SEND_ERROR;
import drateza.vnd_frames.VND_SEND_STARTSESSION;

public class CommandProcessor {

    /**
     * Sale modes stored in MainApplication.sellType: free-value sessions set 1 and list sessions
     * set 2.
     */
    public static final int COMMANDPROCESSOR_NONE = 0;
    public static final int COMMANDPROCESSOR_FREE = 1;
    public static final int COMMANDPROCESSOR_LIST = 2;

    /**
     * Any exception from a short or malformed command, such as a missing field or a non-numeric
     * price, is caught below and only logged. Steps already done before the failure stay done.
     */
    public void parseCommand(String comm) {

        try {
            char command = comm.charAt(0);
            String price;

            switch (command) {
                case CommandHelper.PC_COMMAND_SESSION_INIT:
                    MainApplication.sellType = COMMANDPROCESSOR_FREE;
                    // The whole remainder is the price, so "B150" gives "150". Listeners are
                    // notified and "##b**" is sent before the start-session frame. Its last
                    // argument is 0 here and 1 in the list case.
                    price = comm.substring(1);
                    TCPServer.instance.sendEvent(VendingEvents.SESSION_INIT, price);
                    TCPServer.instance.send(CommandHelper.getRCommand(CommandHelper.R_COMMAND_SESSION_INIT));

                    VND_SEND_STARTSESSION startSession = new VND_SEND_STARTSESSION(Integer.parseInt(price.trim()), "", 0);
                    StateMachine.GetInstance().SendVNDframe(startSession);
                    break;
                case CommandHelper.PC_COMMAND_SESSION_LIST_INIT:
                    // A fixed five-character price is followed by three-digit product codes:
                    // "L00150001002" gives price "00150" (150) and list [1, 2]. A command shorter
                    // than six characters throws and is only logged.
                    price = comm.substring(1, 6);
                    MainApplication.currentList = convertProductsToList(comm.substring(6));
                    StringBuilder ss = new StringBuilder();
                    ss.append("Black List: ");
                    MainApplication.currentList.forEach(a -> {
                        ss.append(a).append(' ');
                    });
                    // Logs each code followed by a space, for example "Black List: 1 2 ".
                    MainApplication.Debug(ss.toString());
                    MainApplication.sellType = COMMANDPROCESSOR_LIST;
                    TCPServer.instance.sendEvent(VendingEvents.SESSION_INIT, price);
                    TCPServer.instance.send(CommandHelper.getRCommand(CommandHelper.R_COMMAND_SESSION_LIST_INIT));

                    VND_SEND_STARTSESSION listStartSession = new VND_SEND_STARTSESSION(Integer.parseInt(price.trim()), "", 1);
                    StateMachine.GetInstance().SendVNDframe(listStartSession);
                    break;

                // Product-selection and sell-info replies both forward their numeric remainder to
                // listeners as a server response, with no acknowledgement frame.
                case CommandHelper.PC_COMMAND_PRODUCT_SELECTION:
                    price = comm.substring(1);
                    TCPServer.instance.sendEvent(VendingEvents.SERVER_RESPONSE, price);
                    break;
                case CommandHelper.PC_COMMAND_PING:
                    TCPServer.instance.send(CommandHelper.getRCommand(CommandHelper.R_COMMAND_PING));
                    // Refreshes the shared timestamp that TCPServer.run also sets when a reader
                    // starts.
                    TCPServer.lastMessageTime = System.currentTimeMillis();
                    break;
                case CommandHelper.PC_COMMAND_RESET:
                    TCPServer.instance.send(CommandHelper.getRCommand(CommandHelper.R_COMMAND_RESET));
                    break;
                case CommandHelper.PC_COMMAND_SELL_INFO:
                    price = comm.substring(1);
                    TCPServer.instance.sendEvent(VendingEvents.SERVER_RESPONSE, price);
                    break;

                case CommandHelper.PC_COMMAND_SELL_CANCEL:
                    // Reason text after the letter; sendEvent turns an empty or non-numeric reason
                    // into 1.
                    price = comm.substring(1);
                    // The frame depends on the vending state. A session in SESSION_INIT is ended,
                    // REQUEST_PRODUCT gets no frame, and any other state gets a two-beep error
                    // frame. The listener event and the "##e**" acknowledgement follow in every
                    // case.
                    if ( StateMachine.sm.GetCurrentState() == State.SESSION_INIT )
                    {
                        VND_SEND_ENDSESSION endSession = new VND_SEND_ENDSESSION();
                        StateMachine.GetInstance().SendVNDframe(endSession);
                    }else if ( StateMachine.sm.GetCurrentState() != State.REQUEST_PRODUCT )
                    {
                        VND_SEND_ERROR errorFrame = new VND_SEND_ERROR(VNDErrors.VND_ERR_TWOBEEPS);
                        StateMachine.GetInstance().SendVNDframe(errorFrame);
                    }
                    TCPServer.instance.sendEvent(VendingEvents.SELL_CANCEL, price);
                    TCPServer.instance.send(CommandHelper.getRCommand(CommandHelper.R_COMMAND_SELL_CANCEL));
                    break;
                case CommandHelper.PC_COMMAND_CONFIGS: //G
                    // A four-digit code is followed by the value: "G0004300" gives code "0004" and
                    // value "300", stored as "session_time".
                    String code = comm.substring(1, 5);   //configuracao
                    String config = comm.substring(5); //valor

					// The code is parsed only to look up its name, and a numeric code above 8
					// throws here, so the command is only logged. The switch below needs the exact
					// four-character text.
					System.out.println("Config: " + CommandHelper.CONFIG_NAME[Integer.parseInt(code.trim())] +" Value: " + config);
                 

                    switch (code) {
                            
                        case CommandHelper.CONFIGS_IP:
                            // The property changes only when the detected local address differs
                            // from the requested one. The "noIP" failure result also counts as
                            // different.
                            String old_address = getIP();
                            if ((old_address != null) && !old_address.equals(config)) {
                                System.out.printf("Address changed: %s to %s\n", old_address, config);
                                MainApplication.updateProp("ipAddress", config);
                            } else {
                                System.out.printf("Address matches\n");
                            }
                            break;
                        case CommandHelper.CONFIGS_GW:
                            MainApplication.updateProp("ipGW", config);
                            break;
                            
                        case CommandHelper.CONFIGS_MASK:
                            MainApplication.updateProp("ipNetmask", config);
                            break;
                            
                        case CommandHelper.CONFIGS_PIN_ATIVO:
                            MainApplication.updateProp("pin_active", config);
                            break;
                            
                        case CommandHelper.CONFIGS_TEMPO_SESSAO:
                            MainApplication.updateProp("session_time", config);
                            break;
                            
                        case CommandHelper.CONFIGS_TEMPO_PIN:
                            MainApplication.updateProp("pin_time", config);
                            break;
                            
                        case CommandHelper.CONFIGS_VERSAO:
                            // Replies with "##g0006" followed by the application version.
                            TCPServer.instance.send(CommandHelper.getRCommand(CommandHelper.R_COMMAND_CONFIGS, CommandHelper.CONFIGS_VERSAO, MainApplication.GetAppVersion()));
                            break;
                            
                        case CommandHelper.CONFIGS_RESET:
                            // Ends the JVM at once with status 0.
                            System.exit(0);
                            break;
                        case CommandHelper.CONFIGS_DEFAULT:
                            MainApplication.setDefaults();
                            break;
								
                        default:

                    }
                    break;

                default:

            }
        } catch (Exception e) {
            MainApplication.DebugError("PC command not processed: " + comm + " " + e);
            return;
        }
    }

    /**
     * Connecting a UDP socket sends no packet, but the system picks the local interface it would
     * route through, and that address is returned. The target host comes from the ip_check_host
     * system property, with a default. A lookup or socket failure gives "noIP".
     */
    public static String getIP() {

        try {

            try (final DatagramSocket socket = new DatagramSocket()) {
                socket.connect(InetAddress.getByName(System.getProperty("ip_check_host", "8.8.8.8")), 10002);
                return socket.getLocalAddress().getHostAddress();
            }

        } catch (UnknownHostException | SocketException e) {
            return "noIP";
        }
    }

    /**
     * Reads consecutive three-digit groups: "001002003" gives [1, 2, 3]. "001ab0" stops at the
     * non-numeric group and keeps [1]. An empty string gives an empty list.
     */
    public static ArrayList<Integer> convertProductsToList(String substring) {
        ArrayList<Integer> allowedList = new ArrayList<>();
        int counter = 0;
        while (counter < substring.length()) {
            String value = substring.substring(counter, counter + 3);
            try {
                allowedList.add(Integer.parseInt(value));
                counter += 3;
            } catch (NumberFormatException numExc) {
                break;
            }
        }
        return allowedList;
    }

    /**
     * A null list gives false; otherwise the result is true when any element unboxes to the value.
     */
    public static boolean hasValueInList(ArrayList<Integer> list, int value) {
        if (list == null) {
            return false;
        }
        return list.stream().anyMatch((a) -> (a == value));
    }
}
