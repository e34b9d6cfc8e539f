/*
 * Listens on a local UDP port for messages from a separate call/modem manager process and keeps
 * the latest modem details in volatile fields, so getters on other threads see the updates. The
 * constructor binds the socket and, only if that succeeds, starts run() on a new thread that
 * receives packets forever. A message of type 0 forwards a caller ID to PicCOM, handled like a
 * card ID; type 1 replaces the five modem fields. Until a valid message arrives, the getters
 * return empty strings and RSSI 0.
 */
package drateza;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class ModemManagerInfo implements Runnable {
    
    private volatile String imei = "";
    private volatile String iccid = "";
    private volatile String imsi = "";
    private volatile String rssi = "0";
    private volatile String operator = "";
    private volatile boolean modemInstalled = false;
    private final String callManagerSocketName = "127.0.0.1";
    private final int callManagerPort = 6666;
    private DatagramSocket clientSocket;
    private final int INCOMING_CALL = 0;
    private final int MODEM_INFO = 1;
    
    public ModemManagerInfo(){
        modemInstalled = false;
        //Try to connect to Call/Modem Manager Socket
        Connect2CallManager();
    }
   
    /**
     * Binds the socket to port 6666 on the loopback address, so this side receives. A timeout of 0
     * makes receive block with no limit. On failure it returns false and starts no thread.
     */
    public boolean Connect2CallManager(){
        InetAddress IPAddress;
        
        try{
            IPAddress = InetAddress.getByName(callManagerSocketName);
            MainApplication.Debug("[Modem Manager] Binding with Call Manager at "+ IPAddress +" via UDP port " + callManagerPort);
            clientSocket=new DatagramSocket(callManagerPort,IPAddress);
            clientSocket.setSoTimeout(0);
        }
        catch (UnknownHostException ex){
            if (clientSocket != null) clientSocket.close();
            MainApplication.DebugError("[Modem Manager] Client socket closed: " + ex.toString());
            return false;
        }
        catch (IOException ex) {
            if (clientSocket != null) clientSocket.close();
            MainApplication.DebugError("[Modem Manager] Client socket closed: " + ex.toString());
            return false;
        }

        // Start thread for receiving socket incoming packets
        new Thread(this).start();
        MainApplication.Debug("[Modem Manager] Successfully connected to the Call Manager Socket");
        
        return true;
    }

    public void RefreshData() {
        MainApplication.Debug("[MODEM INFO] RSSI(0-100): " + rssi + " IMEI: " + imei + " IMSI: " + imsi + " ICCID: " + iccid + " OP: " + operator);
    }
    
    public String GetICCID() { return (modemInstalled) ? iccid : ""; }
    public String GetIMSI() { return (modemInstalled) ? imsi : ""; }
    public String GetIMEI() { return (modemInstalled) ? imei : ""; }
    public String GetOPERATOR() { return (modemInstalled) ? operator : ""; }
    /**
     * Maps the 0-100 value to 0-30 with integer division: 55 gives 1650/100 = 16. An unparseable
     * value becomes -1, which maps to 0 because -30/100 truncates toward zero.
     */
    public int GetRSSI() { 
        if(modemInstalled){
            int val = Str2Int(rssi);
            // Parse to a 0-30 scale
            return((val * 30)/100);
        }
        else return 0;
    }
    
    @Override
    public void run() {
        int messageType;
        String str;
        int idxEOF;
        String tokens[];
        byte[] receiveData;
        DatagramPacket receivePacket;
        
        receiveData = new byte[1024];
        receivePacket = new DatagramPacket(receiveData, receiveData.length);
        
        while (true){
				
            try{				
                //** Receive Packet from Call Manager
                clientSocket.receive(receivePacket);
            }
            catch (IOException ex) {
                MainApplication.DebugError("[Modem Manager] error while receiving UDP Socket from "+callManagerSocketName+":"+ callManagerPort +". ->" + ex.toString());
                continue;
            }

            // A packet must start with '$' and contain '#', and text after the first '#' is
            // ignored. Example: "$1,80,a,b,c,op#" sets rssi to 80 and operator to op. Any valid
            // frame, even one with too few fields, marks the modem as installed.
            str = new String(receivePacket.getData(), 0, receivePacket.getLength());
            //** Message Validation - Check if there is a valid structure ('$' + ... + '#')
            if ( ((idxEOF = str.indexOf("#")) != -1) && str.startsWith("$")){
                modemInstalled = true;
                tokens = str.substring(1, idxEOF).split(",");

                messageType = Str2Int(tokens[0]);
                
                if(messageType == INCOMING_CALL && tokens.length > 1){
                    PicCOM.piccom.Simulate_CardID_Reception(tokens[1]); // The caller ID is handled like a received card ID
                }
                else if (messageType == MODEM_INFO && tokens.length > 5){
                    rssi = tokens[1];
                    imei = tokens[2];
                    imsi = tokens[3];
                    iccid = tokens[4];
                    operator = tokens[5];
                }
            }
        }
          
    }    
    
    /**
     * Returns -1 for empty or non-numeric input. A -1 type matches neither message type, so that
     * packet is dropped.
     */
    private int Str2Int(String str){
        int i = 0;
    
        if (!str.isEmpty()){
            try {
                i = Integer.parseInt(str);
            }
            catch(Exception ex){
                MainApplication.DebugError("Error converting String 2 Int: " + str + ".\n" + ex.getMessage());
                i = -1;
            }
        }
        else
            i = -1; 
        
        return i;
    } 
}
