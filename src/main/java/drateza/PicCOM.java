/*
 * Owns the serial link to the microcontroller. The constructor opens the port, and run() polls it,
 * splits the incoming text into frames running from '$' to '#', and hands each frame's fields to a
 * command processor. sendString2PIC writes outgoing text. Received text gathers in picCom_sbb, and
 * any text outside a frame moves to picCom_debug. A partial frame stays buffered for the next
 * read. One instance is built statically as piccom, and run() never returns, so it needs its own
 * thread.
 */
package drateza;

import java.io.UnsupportedEncodingException;

import jssc.SerialPort;
import jssc.SerialPortException;

public class PicCOM implements Runnable
{
    private SerialPort serialPort;
    private final CommandProcessor_V1 cpV1;
    private final CommandProcessor_V0 cpV0;
    /**
     * Unparsed input; between reads it is empty or begins with a '$' whose '#' has not arrived
     * yet.
     */
    private StringBuilder picCom_sbb = new StringBuilder();
    /**
     * Text found outside frames, logged by run() one whole line at a time.
     */
    private StringBuilder picCom_debug = new StringBuilder();
    private final StringBuilder sb = new StringBuilder();
    private String msgReceived = "";
    /**
     * Firmware type read once here; it decides whether V1 frames are processed or dropped.
     */
    private int fwType;
    
    public static final PicCOM piccom = new PicCOM();
    
    public PicCOM()
    {        
        msgReceived = "";
        sb.setLength(0);
        picCom_sbb.setLength(0);
        picCom_debug.setLength(0);
        fwType = MainApplication.Get_FW_Type();
                
        this.serialPort = new SerialPort(MainApplication.GetSerialCOMuC());
        try
        {
            this.serialPort.openPort();
            this.serialPort.setParams(SerialPort.BAUDRATE_115200,
                                      SerialPort.DATABITS_8,
                                      SerialPort.STOPBITS_1,
                                      SerialPort.PARITY_NONE);
        }
        catch (SerialPortException ex)
        {
            MainApplication.DebugError("Failed to open serial port. Exception: " + ex);
            // A failed open ends the process, so the rest of the constructor runs only with an
            // open port.
            System.exit(0);
        }
        MainApplication.Debug("Connected to " + MainApplication.GetSerialCOMuC());
        cpV1 = new CommandProcessor_V1();
        cpV0 = new CommandProcessor_V0();
    }
        
    @Override
    public void run() 
    {
        String str;
        byte[] bs;
        
        while(true)
       {
            try 
            {
                bs = serialPort.readBytes();
                if (bs != null)
                {
                    str = new String(bs, "UTF-8");
                    picCom_sbb.append(str); // add new bytes to buffer
                    
                    while (AllReceivedBytesProcessed() != true);
                    
                    // AllReceivedBytesProcessed was called until it returned true, so every
                    // complete frame is dispatched before debug text is flushed.
                    if (picCom_debug.length() > 0)
                    {
                        // Only whole lines are logged: with "abc\nde", lastIndexOf gives 3, "abc"
                        // is logged and "de" waits for its newline.
                        int newline = picCom_debug.lastIndexOf("\n");
                        if (newline > 0)
                        {
                            MainApplication.DebugSerialExtra(picCom_debug.substring(0, newline));
                            picCom_debug.delete(0, newline+1); 
                        }
                    }
                }
                
            }
            catch (SerialPortException | UnsupportedEncodingException e) 
            {
                sb.setLength(0); 
                sb.append("Frame RX exception: ");
                sb.append(e.getMessage());
                MainApplication.DebugError(sb.toString());
            }
            try 
            {
                Thread.sleep(5);
            } 
            catch (InterruptedException ex) 
            {
                MainApplication.DebugError(ex.getMessage());
            }
        }
    }
    
    /**
     * One parsing pass; it returns true when the buffer is empty or holds only an unfinished
     * frame, and false after a frame with text behind it, so the caller repeats. With
     * "ab$V1,5,7#$V0", "ab" goes to debug, "$V1,5,7#" is dispatched with tokens ["5","7"], and the
     * pass returns false. The next pass finds no '#' and returns true, keeping "$V0".
     */
    private boolean AllReceivedBytesProcessed()
    {        
        int idx_SOF = picCom_sbb.indexOf("$");
        int idx_EOF;
        
        if (-1 == idx_SOF)
        {
            picCom_debug.append(picCom_sbb.toString());
            picCom_sbb.setLength(0);
        }
        else if (idx_SOF > 0)
        {
            // Text before the first '$' is debug output; the buffer is rebuilt to start at the
            // '$'.
            picCom_debug.append(picCom_sbb.substring(0, idx_SOF)); 
            String tmp = picCom_sbb.substring(idx_SOF);
            picCom_sbb.setLength(0); 
            picCom_sbb.append(tmp);
            idx_SOF = 0;
        }
        
        if (0 == idx_SOF)
        {
            // drop partial frames that are followed by another '$' before the next '#'
            while (!DiscardUnfinishedFrame());
            
            idx_EOF = picCom_sbb.indexOf("#");
            
            // No '#' yet, so the frame waits in the buffer for more bytes.
            if (-1 == idx_EOF)
            {
                return true;
            }
            
            if (idx_EOF > idx_SOF)
            {    
                msgReceived = picCom_sbb.substring(idx_SOF,idx_EOF + 1);
                String tmp  = picCom_sbb.substring(idx_EOF + 1);
                picCom_sbb.setLength(0); 
                picCom_sbb.append(tmp);
                // The first field names the protocol version; the rest are copied into tokens for
                // the processor, so "$V1#" yields an empty tokens array.
                String[] tokens_temp = msgReceived.substring(1, msgReceived.length() - 1).split(",");
                // A body of commas alone splits into nothing; it is dropped like an unknown first field.
                if (tokens_temp.length == 0) tokens_temp = new String[] {""};
                String[] tokens = new String[tokens_temp.length - 1];
                for (int i = 0;  i < tokens_temp.length - 1; i++) 
                {
                    tokens[i] = tokens_temp[i + 1];
                }
            
                // Frames whose first field is not V0, V1 or 0 are consumed and dropped without a
                // log.
                if (tokens_temp[0].equals("V0"))
                {
                    MainApplication.DebugSerial("[Pic -> RPi]: (CP_V0) " + msgReceived);
                    cpV0.CommandProcessor_V0_ProcessFrame(tokens);
                }
                else if (tokens_temp[0].equals("V1"))
                {
                    MainApplication.DebugSerial("[Pic -> RPi]: (CP_V1) " + msgReceived);
                    // V1 frames are processed for two firmware types; for any other type they are
                    // logged as errors and dropped.
                    switch (fwType)
                    {
                        case MainApplication.FW_TYPE_NESPRESSO:
                            cpV1.CommandProcessor_V1_ProcessFrame(tokens);
                            break;
                        case MainApplication.FW_TYPE_JOFEMAR:
                            cpV1.CommandProcessor_V1_ProcessFrame(tokens);
                            break;
                        case MainApplication.FW_TYPE_PLING:
                            MainApplication.DebugError("PLING Machines does not support CP_V1 (uC message cache) yet. Message discarded.");
                            break;
                        default:
                            MainApplication.DebugError("Machine type 'Not Found' not supported. CP_V1 message discarded.");
                            break;
                    }
                }
                else if(tokens_temp[0].equals("0"))
                {
                    MainApplication.DebugSerial("[Pic -> RPi]: (CP_0) " + msgReceived);
                } 
            }
        }
        
        if (0 == picCom_sbb.length())
        {
            return (true);
        }
        return (false);
    }

    /**
     * Drops text while a second '$' comes before the first '#': "$V1,3$V0,1#" sends "$V1,3" to
     * debug and leaves "$V0,1#". It returns false after each drop so the caller repeats, and true
     * once nothing is dropped. With no '#' at all, nothing is dropped.
     */
    private boolean DiscardUnfinishedFrame()
    {
        int idx_SOF_rep = picCom_sbb.indexOf("$",1);
        int idx_EOF = picCom_sbb.indexOf("#");
        String tmp;
        
        if ((idx_SOF_rep >= 1) && (idx_SOF_rep < idx_EOF))
        {
            picCom_debug.append(picCom_sbb.substring(0,idx_SOF_rep));
            tmp = picCom_sbb.substring(idx_SOF_rep);
            picCom_sbb.setLength(0); 
            picCom_sbb.append(tmp);
            return(false);
        }

        return(true);
    }
    
    /**
     * Passes ["0", phoneNumber] to the V0 processor, the tokens that "$V0,0,<phoneNumber>#" would
     * yield, with no serial traffic.
     */
    public void Simulate_CardID_Reception(String phoneNumber)
    {
        String[] msgTokens = new String[2];
        msgTokens[0] = "0";
        msgTokens[1] = phoneNumber;

        MainApplication.DebugSerial("[CALL RECEIVED]: From " + phoneNumber);
        cpV0.CommandProcessor_V0_ProcessFrame(msgTokens);
    }

    /**
     * Synchronized so that texts sent from different threads are not interleaved on the port;
     * write errors are logged, not thrown.
     */
    public synchronized void sendString2PIC(String str)
    {
        try
        {
            serialPort.writeString(str);
            MainApplication.DebugSerial("[RPi -> Pic]: " + str);
        }
        catch (SerialPortException e)
        {
            MainApplication.DebugError(e.getMessage());
        }
    }
}
