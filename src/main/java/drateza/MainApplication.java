/*
 * Loads the settings from config.properties in the directory of the running jar, fills missing or
 * bad values from built-in defaults, and writes the merged set back. It then reads the board
 * serial number, launches an external network command with the configured address, and starts the
 * background threads. The parsed settings live in static fields that the rest of the program reads
 * through static getters, so GetandStorePropValues must finish before main logs them or starts any
 * thread. props is shared: loading sets it (setDefaults also replaces it), and updateProp later
 * edits it and rewrites the file, so updateProp needs props to be loaded first. Each Debug helper
 * checks a flag taken from the same file.
 */
package drateza;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import drateza.cpr.FileHandler;
import drateza.server.CommandProcessor;

public class MainApplication {

    public static boolean isPinActive() {
        return pinActive;
    }

    public static void setPinActive(boolean aPinActive) {
        pinActive = aPinActive;
    }

    public static int getSessionTime() {
        return sessionTime;
    }

    public static int getPinTime() {
        return pinTime;
    }

    public static String getIpAddress() {
        return ipAddress;
    }

    public static String getIpGW() {
        return ipGW;
    }

    public static String getNetmask() {
        return netmask;
    }

    static String lastCardID = "";
    public static ArrayList<Integer> currentList;
    public static int sellType = CommandProcessor.COMMANDPROCESSOR_NONE;
    static int lastResponse = 2;
    
    private final String APP_NAME = "VendingRasp";
    private static final String APP_VERSION = "4.28";
    private static String Rpi_SerialNumber = "";
    private static MainApplication ma;
    /**
     * Set only by main. WakeUp_StateMachine interrupts it, so calling that before main has started
     * the thread hits a null field.
     */
    public static Thread smachine;
    public static final Logger log = LogManager.getLogger(MainApplication.class.getName());
    /**
     * These two are looked up by fixed logger names rather than by class, so log4j configuration
     * keyed on "Serial" and "Serial_Extra" decides where their output goes.
     */
    public static final Logger log_serial = LogManager.getLogger("Serial");
    public static final Logger log_serial_extra = LogManager.getLogger("Serial_Extra");

    //Properties
    public static boolean log_trace = true;
    /**
     * Each flag starts true, and loading sets it false only when its property contains "off".
     * Nothing in this class sets it back to true.
     */
    public static boolean log_error = true;
    public static boolean log_uC_serial = true;
    public static boolean log_uC_serial_extra = true;
            
    private static String uC_serialCOM = "";
    private static String server_url = "";
    private static String fw_version = "";
    private static String machineType = "";
    private static int fw_type = 0;
    private static int server_port = 0;
    private static int nof_dispensers = 0;
    private static int maxNofLogFile = 0;
    private static int tcpConTimeout = 0;
    private static int doorOpenedAlertTime = 0;
    private static int doorAuthAlertTime = 0;
    private static boolean buzzerMute = false;
    /**
     * fw_type starts at FW_TYPE_NOTFOUND. It keeps that value if reading the properties file fails
     * before the firmware version is parsed.
     */
    public static final int FW_TYPE_NOTFOUND = 0;
    public static final int FW_TYPE_NESPRESSO = 1;
    public static final int FW_TYPE_JOFEMAR = 2;
    public static final int FW_TYPE_PLING = 3;
 
    /**
     * Filled only by GetandStorePropValues. If loading stops before their keys are read, they keep
     * false, 0 or null.
     */
    private static boolean pinActive;
    private static int sessionTime,pinTime;
    private static String  ipAddress;
    private static String ipGW;
    private static String netmask;
    /**
     * While loading, this is chained to a defaults table, so getProperty falls back for absent
     * keys. setDefaults replaces it with a flat copy of the defaults.
     */
    private static Properties props;
    
    public static int convertNetmaskToCIDR(InetAddress netmask) {   
        byte[] netmaskBytes = netmask.getAddress();
        int cidr = 0;
        boolean zero = false;
        for(byte b : netmaskBytes) {
            // The mask stays within the low 8 bits, so the sign extension of b when it is promoted
            // to int does not change the test.
            int mask = 0b10000000;
            for (int i = 0; i < 8; i++) {
                int result = b & mask;
                if (result == 0) {
                    zero = true;
                } else if (zero) {
                    throw new IllegalArgumentException("Invalid netmask.");
                } else {
                    cidr++;
                }
                mask >>>= 1;
            }
        }
        return cidr;   
    }

    /**
     * Runs in a fixed sequence: settings and the serial number first, then network setup, logging
     * of the loaded values, stored data, and finally the two threads.
     */
    public static void main(String[] args) {
        ma = new MainApplication();
        /* INITIALIZE PROPERTIES, SERIAL NUMBER AND MACHINE TYPE */
        ma.GetandStorePropValues();
        ma.ReadRpiSerialNumber();
        //we need to configure the eth ip address first
        int maskSize = 0;
        try {
            InetAddress mascara = InetAddress.getByName(netmask);
            maskSize = convertNetmaskToCIDR(mascara);    
        } catch (UnknownHostException | IllegalArgumentException e) {
            netmask = "255.255.255.0";
            maskSize = 24;
        }
        
        // The address is passed in prefix form, such as address/24, followed by the gateway.
        // start() does not wait for the command, so its exit status and output are never checked
        // and startup continues at once. Only a failure to launch is reported, and it goes to
        // stderr rather than to the logger.
        ProcessBuilder pb = new ProcessBuilder("mio-nmcli","mio-ethernet",ipAddress+"/"+Integer.toString(maskSize),ipGW);
        try {
            pb.start();
        } catch (IOException e) {
            System.err.println("Error: " + e.getLocalizedMessage());
        }
        
        Debug(""+ma.APP_NAME + " v" + APP_VERSION + " / Machine type: " + machineType);
        Debug("Micro-Controller Firmware Version: " + fw_version); 
        Debug("Application started with these Configurations:");
        // The dispenser count is left out of the log for the FW_TYPE_PLING firmware type.
        if(fw_type!=FW_TYPE_PLING)
            Debug("This machine has " + nof_dispensers + " different products.");
        Debug("It stores a maximum of "+maxNofLogFile+" daily log files. It deletes always the oldest ones.");
        Debug("Buzzer is mute: " + buzzerMute); 
        Debug("Door Opened Alert Time: " + doorOpenedAlertTime + " seconds."); 
        Debug("Authorization Alert Time: " + doorAuthAlertTime + " seconds."); 
        Debug("TCP Server Url: " + server_url); 
        Debug("TCP Server Port: " + server_port); 
        Debug("TCP Connection Timeout: " + tcpConTimeout + " miliseconds."); 
        Debug("uC Serial COM:" +  uC_serialCOM);
        Debug("IP Address:" +  ipAddress);
        Debug("Gateway:" +  ipGW); 
        Debug("Netmask:" +  netmask); 
        Debug("Pin Active:" +  pinActive); 
        Debug("Session Time:" + sessionTime); 
        Debug("PIN Time:" + pinTime); 
        Debug("------------------------------------------------------------");
       
        /* Initialize Non-Volatile Memory Class */
        NVM.nvm.LoadAllFiles();     
        /* Log file storage handler */
        NVM.nvm.StartHandlingLogs();
        
        /* Start Vending State Machine */
        smachine = new Thread(StateMachine.sm);
        // The state machine thread is kept in smachine so that it can be interrupted later. The
        // serial thread after it is started with no handle kept.
        smachine.start();

        /* Start PIC COM thread */
        new Thread(PicCOM.piccom).start();
    }
    
    /**
     * Changes one key in the live props and rewrites the whole file, so every other setting is
     * written too. Static fields that were already parsed are not updated, so the new value takes
     * effect only where props is read again, or at the next start. Write errors are logged and
     * then swallowed.
     */
    public static void updateProp(String key, String value) {	    
	    OutputStream outputStream = null;
	    String propFilePath = GetAppPath() + "/config.properties";
	    
	    //set the properties value
		props.setProperty(key, value);
		try {
			outputStream = new FileOutputStream(propFilePath);
			props.store(outputStream, "VendingRasp Application Configurations");
			} 
		catch (Exception ex) { 
			log.error("Saving properties file. " + ex);
			}
		finally {
			try { if (outputStream != null) outputStream.close(); } 
			catch (IOException expt) { 
				log.error("Closing properties file OutputStream. " + expt);	}
			}
	 }
    
    /**
     * Resets the configuration by deleting the file, recreating it and writing only the built-in
     * defaults. It then ends the JVM with status 0, so it never returns to its caller. Its default
     * list repeats the one in GetandStorePropValues, and the two lists must be edited together to
     * stay consistent.
     */
    public static void setDefaults() {
    	String tmp = "";
		Properties defaultProps = new Properties();
	    String propFilePath = GetAppPath() + "/config.properties";
	    InputStream inputStream = null;
	    OutputStream outputStream = null;
	    FileHandler fileHandler = new FileHandler();
	    
	    File f = new File(propFilePath);
	    if(f.exists()) {
	    	f.delete();	    	
	    	}
	    
	    // Check if Properties File exist. If not create an empty one!
		if( !fileHandler.FileExists(propFilePath) ) {
			// This placeholder content is replaced by the store below.
			fileHandler.Write_String2File(propFilePath, " ");
			log.info("Properties file created: " + propFilePath);
			}
		
		defaultProps.setProperty("uC_serialCOM", "/dev/ttyAMA0");
		defaultProps.setProperty("fw_version", "UNI");
		defaultProps.setProperty("log_trace", "on");
		defaultProps.setProperty("log_error", "on");
		defaultProps.setProperty("log_uC_serial", "on");
		defaultProps.setProperty("log_uC_serial_extra", "on");	
		defaultProps.setProperty("server_url", "vending-server.example");
		defaultProps.setProperty("server_port", "1500");
		defaultProps.setProperty("nof_dispensers", "6");
		defaultProps.setProperty("maxNofLogFile", "60");
		defaultProps.setProperty("tcpConTimeout", "60000");	
		defaultProps.setProperty("buzzerMute", "on");
		defaultProps.setProperty("doorOpenedAlertTime", "300");
		defaultProps.setProperty("doorAuthAlertTime", "10");
		defaultProps.setProperty("ipAddress", "192.168.1.249");
		defaultProps.setProperty("ipGW", "192.168.1.1");
		defaultProps.setProperty("ipNetmask", "255.255.255.0");
		defaultProps.setProperty("pin_active", "0");
		defaultProps.setProperty("session_time", "30");
		defaultProps.setProperty("pin_time", "5");
		// The clone is a flat table whose own entries are the defaults, so store() writes all of
		// them. store() skips a chained defaults table.
		props = (Properties) defaultProps.clone();
		
		try {
				outputStream = new FileOutputStream(propFilePath);
				props.store(outputStream, "VendingRasp Application Configurations");
			} 
			catch (Exception ex) { 
				log.error("Saving properties file. " + ex);
			}
			finally {
				try { if (outputStream != null) outputStream.close(); } 
				catch (IOException expt) { 
					log.error("Closing properties file OutputStream. " + expt);	}
			}
		// Ends the process immediately after the write, whether or not the write succeeded.
		System.exit(0);
    }
    
    /**
     * Reads config.properties over a defaults table and parses each setting into its static field,
     * with a fallback for each key. It then rewrites the file so it holds every key in normalized
     * form; for example, server_port=abc is stored back as server_port=1500. An exception outside
     * the per-key handlers, such as an IOException while opening or reading, skips all later keys
     * and leaves their fields at their initial values, but the final write still runs.
     */
    private void GetandStorePropValues() {
		String tmp = "";
		Properties defaultProps = new Properties();
	    String propFilePath = GetAppPath() + "/config.properties";
	    InputStream inputStream = null;
	    OutputStream outputStream = null;
	    FileHandler fileHandler = new FileHandler();
	    
	    // Check if Properties File exist. If not create an empty one!
		if( !fileHandler.FileExists(propFilePath) ) {
			fileHandler.Write_String2File(propFilePath, " ");
			log.info("Properties file created: " + propFilePath);
			}
		
		defaultProps.setProperty("uC_serialCOM", "/dev/ttyAMA0");
		defaultProps.setProperty("fw_version", "UNI");
		defaultProps.setProperty("log_trace", "on");
		defaultProps.setProperty("log_error", "on");
		defaultProps.setProperty("log_uC_serial", "on");
		defaultProps.setProperty("log_uC_serial_extra", "on");	
		defaultProps.setProperty("server_url", "vending-server.example");
		defaultProps.setProperty("server_port", "1500");
		defaultProps.setProperty("nof_dispensers", "6");
		defaultProps.setProperty("maxNofLogFile", "60");
		defaultProps.setProperty("tcpConTimeout", "60000");	
		defaultProps.setProperty("buzzerMute", "on");
		defaultProps.setProperty("doorOpenedAlertTime", "300");
		defaultProps.setProperty("doorAuthAlertTime", "10");
		defaultProps.setProperty("ipAddress", "192.168.1.249");
		defaultProps.setProperty("ipGW", "192.168.1.1");
		defaultProps.setProperty("ipNetmask", "255.255.255.0");
		defaultProps.setProperty("pin_active", "0");
		defaultProps.setProperty("session_time", "30");
		defaultProps.setProperty("pin_time", "5");
		// Chained defaults: getProperty falls back to defaultProps for absent keys, but store()
		// writes only the keys set on props itself. That is why each key below is read and then
		// set back.
		props = new Properties(defaultProps);
	   
		try {
			inputStream = new FileInputStream(propFilePath);
			props.load(inputStream);
	
			// get the property values and store them back
			uC_serialCOM = props.getProperty("uC_serialCOM");
			props.setProperty("uC_serialCOM", uC_serialCOM);
			fw_version = props.getProperty("fw_version");
			props.setProperty("fw_version", fw_version);
			// A version of exactly "none" ends the process. Otherwise the first lowercase letter
			// found, in the order p, n, j, picks the type, and anything else gets the same type as
			// n. Example: the default "UNI" contains none of these letters (contains is
			// case-sensitive), so it takes the final else branch.
			if(fw_version.equals("none")) {
				fw_type = FW_TYPE_NOTFOUND;
				log.error("PIC FW_VERSION " + fw_version + " NOT SUPPORTED!!! NO COMMUNICATION ? Exit application!");
				System.exit(0);
			}
			else{
				if(fw_version.contains("p")) {
					fw_type = FW_TYPE_PLING;
					machineType="PLING";
					}
				else if(fw_version.contains("n")) {
					fw_type = FW_TYPE_NESPRESSO;
					machineType="NESPRESSO";
				}
				else if(fw_version.contains("j")) {
					fw_type = FW_TYPE_JOFEMAR;
					machineType="JOFEMAR";
				}
				else {
					fw_type = FW_TYPE_NESPRESSO;
					machineType="NESPRESSO";	
				}
			}
			// A flag is turned off only when its value contains "off". Any other text, including
			// an empty value, keeps it on.
			props.setProperty("log_trace", props.getProperty("log_trace"));
			if (props.getProperty("log_trace").contains("off")) {
				log_trace = false;
			}
			props.setProperty("log_error", props.getProperty("log_error"));
			if (props.getProperty("log_error").contains("off")) {
					log_error = false;
			}
			props.setProperty("log_uC_serial", props.getProperty("log_uC_serial"));
			if (props.getProperty("log_uC_serial").contains("off")) {
					log_uC_serial = false;
			}
			props.setProperty("log_uC_serial_extra", props.getProperty("log_uC_serial_extra"));
			if (props.getProperty("log_uC_serial_extra").contains("off")) {
					log_uC_serial_extra = false;
			}
			server_url = props.getProperty("server_url");
			props.setProperty("server_url", server_url);
			
			// Numeric keys share one pattern: parse, use the default on any failure, and write the
			// resolved number back in finally. A missing key yields null there, and parseInt(null)
			// throws into the same fallback.
			tmp = props.getProperty("server_port");
			try{ server_port = Integer.parseInt(tmp); }
			catch( Exception e ){ server_port = Integer.parseInt( defaultProps.getProperty("server_port") ); }
			finally{ props.setProperty("server_port", (""+server_port)); }

			tmp = props.getProperty("nof_dispensers");
			try{ nof_dispensers = Integer.parseInt(tmp); }
			catch( Exception e ){ nof_dispensers = Integer.parseInt( defaultProps.getProperty("nof_dispensers") ); }
			finally{ props.setProperty("nof_dispensers", (""+nof_dispensers)); }
			
			tmp = props.getProperty("maxNofLogFile");
			try{ maxNofLogFile = Integer.parseInt(tmp); }
			catch( Exception e ){ maxNofLogFile = Integer.parseInt( defaultProps.getProperty("maxNofLogFile") ); }
			finally{ props.setProperty("maxNofLogFile", (""+maxNofLogFile)); }
			
			tmp = props.getProperty("pin_time");
			try{ MainApplication.pinTime = Integer.parseInt(tmp); }
			catch( Exception e ){ pinTime = Integer.parseInt( defaultProps.getProperty("pin_time") ); }
			finally{ props.setProperty("pin_time", (""+pinTime)); }

			tmp = props.getProperty("session_time");
			try{ MainApplication.sessionTime = Integer.parseInt(tmp); }
			catch( Exception e ){ sessionTime = Integer.parseInt( defaultProps.getProperty("session_time") ); }
			finally{ props.setProperty("session_time", (""+sessionTime)); }
			
			tmp = props.getProperty("pin_active");
			// Only the integer 1 enables the PIN; 0, 2 or -1 disable it. The file is normalized to
			// "1" or "0".
			try{ MainApplication.setPinActive( Integer.parseInt(tmp) == 1 ); }
			catch( Exception e ){ MainApplication.setPinActive( Integer.parseInt( defaultProps.getProperty("pin_active") ) == 1 ); }
			finally{ props.setProperty("pin_active", (isPinActive()) ? "1" : "0"); }
			
			// The address strings are stored exactly as read. An unusable netmask is caught only
			// in main, when it is converted.
			ipAddress = props.getProperty("ipAddress");
			props.setProperty("ipAddress", (""+ipAddress));
			
			ipGW = props.getProperty("ipGW");
			props.setProperty("ipGW", (""+ipGW));
			
			netmask = props.getProperty("ipNetmask");
			props.setProperty("ipNetmask", (""+netmask));
			
			tmp = props.getProperty("tcpConTimeout");
			try{ tcpConTimeout = Integer.parseInt(tmp); }
			catch( Exception e ){ tcpConTimeout = Integer.parseInt( defaultProps.getProperty("tcpConTimeout") ); }
			finally{ props.setProperty("tcpConTimeout", (""+tcpConTimeout)); }
			
			// Mute is set only when the value contains "on", and the field starts false. This is
			// the reverse of the log flags.
			props.setProperty("buzzerMute", props.getProperty("buzzerMute"));
			if (props.getProperty("buzzerMute").contains("on")) {
					buzzerMute = true;
			}
						
			tmp = props.getProperty("doorOpenedAlertTime");
			try{ doorOpenedAlertTime = Integer.parseInt(tmp); }
			catch( Exception e ){ doorOpenedAlertTime = Integer.parseInt( defaultProps.getProperty("doorOpenedAlertTime") ); }
			finally{ props.setProperty("doorOpenedAlertTime", (""+doorOpenedAlertTime)); }
			
			tmp = props.getProperty("doorAuthAlertTime");
			try{ doorAuthAlertTime = Integer.parseInt(tmp); }
			catch( Exception e ){ doorAuthAlertTime = Integer.parseInt( defaultProps.getProperty("doorAuthAlertTime") ); }
			finally{ props.setProperty("doorAuthAlertTime", (""+doorAuthAlertTime)); }
		} 
		catch (IOException | NumberFormatException ex) {
			log.error("Properties file: " + propFilePath + ". " + ex.toString());
		} 
		finally {
			try {
				if (inputStream != null) inputStream.close();
			} catch (IOException expt) {
				log.error("Closing properties file InputStream. " + expt);
			}
		}
		
		// The write runs even after a failed read, so a good load leaves the file normalized with
		// every key present.
		try {
			outputStream = new FileOutputStream(propFilePath);
			props.store(outputStream, "VendingRasp Application Configurations");
			} 
		catch (Exception ex) { 
			log.error("Saving properties file. " + ex);
			}
		finally {
			try { if (outputStream != null) outputStream.close(); } 
			catch (IOException expt) { 
				log.error("Closing properties file OutputStream. " + expt);	}
			}
	}
    
    /**
     * Joins every /proc/cpuinfo line that contains "Serial" and takes the text from two characters
     * after the first colon. Example: "Serial\t\t: 0000abcd" yields "0000abcd". If no line
     * matches, indexOf returns -1, idx becomes 1, and the length check fails on the empty string,
     * leaving Rpi_SerialNumber empty. A read error is logged and also leaves it empty.
     */
    private void ReadRpiSerialNumber() {
		StringBuilder sb;
		String str,tmp;
        BufferedReader b = null;
        try {
            sb = new StringBuilder();
            b = new BufferedReader(new FileReader("/proc/cpuinfo"));
            while ((str = b.readLine()) != null) {
                if (str.contains("Serial")) {
                    sb.append(str);
                }
            }
            
            tmp = sb.toString();
            if (tmp != null) {
                int idx = tmp.indexOf(':');
                idx += 2; // Skip the colon and the space after it
                int intSize = tmp.length();
                // Make sure it works/doesn't throw exception
                if (intSize > idx){
                    Rpi_SerialNumber = tmp.substring(idx);
                }
            }
        } catch (IOException e) {
            DebugError(e.getMessage());
        } finally {
            try { if (b != null) b.close();} 
            catch (IOException ex) { DebugError(ex.toString()); }
        }
    }
    
    /**
     * Interrupting makes a sleep or wait in that thread throw InterruptedException. main must have
     * assigned smachine before this is called.
     */
    public static void WakeUp_StateMachine() {
        smachine.interrupt();  
    }
    
    /**
     * Each helper checks its flag on every call, so a flag changed at runtime takes effect at
     * once.
     */
    public static void Debug(String msg) { if(log_trace) { log.info(msg); } }
    
    public static void DebugError(String msg) { if(log_error) { log.error(msg); } }
    
    public static void DebugSerial(String msg) { if(log_uC_serial) { log_serial.debug(msg); } }
    
    public static void DebugSerialExtra(String msg) { if(log_uC_serial_extra) { log_serial_extra.debug(msg); } }
    
    public static int Get_FW_Type() { return fw_type; }
    
    public static String GetAppVersion() { return APP_VERSION; }
    
    public static String GetRpiSerialNumber() { return Rpi_SerialNumber; }
    
    public static String GetSerialCOMuC() { return uC_serialCOM; }
    
    /**
     * Returns the directory that holds the running jar or classes directory, taken from the code
     * source location. Every config.properties path in this class is built from it.
     */
    public static String GetAppPath() {
        File jarPath=new File(MainApplication.class.getProtectionDomain().getCodeSource().getLocation().getPath());
        return jarPath.getParent();
    }
    
    public static String GetServerUrl() { return server_url; }
    
    public static int GetServerPort() { return server_port; }
    
    public static int GetNumberOfDispensers() { return nof_dispensers; }
    
    public static int GetMaxNumberOfLogFile() { return maxNofLogFile; }
    
    public static int GetTCPConnectionTimeout() { return tcpConTimeout; }
    
    public static int GetDoorOpenedAlertTime() { return doorOpenedAlertTime; }
    
    public static int GetAuthAlertTime() { return doorAuthAlertTime; }
    
    public static boolean GetBuzzerMute() { return buzzerMute; }
}
