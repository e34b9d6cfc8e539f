/*
 * Makes an outgoing TCP connection for a ByteChannel. Connect first resolves the host under a 10 s
 * watchdog that ends the process if the lookup hangs. It then connects with the same timeout,
 * gives the socket streams to the inherited in/out fields, starts a thread running this channel,
 * and marks the channel connected. Disconnect closes the streams and the socket.
 */
package drateza;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.Timer;
import java.util.TimerTask;

import drateza.io.ByteChannel;

public class TcpClient extends ByteChannel
{
    private Socket socket;
    String url;
    int port;
    private Timer connectionTimer;
    private final long connectionTimeout = 10000;
    
    public TcpClient(String url, int port)
    {
        this.url = url;
        this.port = port;
    }
    
    @Override
    public boolean Connect()
    {
        InetAddress addr = null;   
        
        MainApplication.Debug("TCP Client connecting to: " + url + ":" + port);

        // The watchdog covers only the name lookup; it is cancelled right afterwards, whether the
        // lookup worked or not.
        StartConnectionTimeout();
            
        try
        {                
            addr = InetAddress.getByName(url);
        }
        catch (Exception ex)
        {
            MainApplication.DebugError("TCP Connection Exception: " + ex.getMessage());
        }

        CancelConnectionTimeout();

        // A failed lookup leaves addr null, so no socket is tried and the current flag is
        // returned.
        if (addr != null)
        {
            try 
            {
                SocketAddress sockaddr = new InetSocketAddress(addr, port);
                MainApplication.Debug("TCP Socket: " +  sockaddr.toString());
                socket = new Socket();
                // On timeout or refusal the exception is logged and the connected flag is not set.
                socket.connect(sockaddr, (int) connectionTimeout);
                in = socket.getInputStream();
                out = socket.getOutputStream();
                new Thread(this).start();
                setConnected(true);
                MainApplication.Debug("TCP Client Connected!");
            } 
            catch (Exception ex) 
            {
                MainApplication.DebugError("TCP Connection Exception: " + ex.getMessage());
            } 
        }
        return isConnected();
    }
    
    @Override
    public boolean Disconnect()
    {
        try 
        {
            MainApplication.Debug("disconnecting");
            in.close();
            out.close();
            socket.close();
            setConnected(false);
            MainApplication.Debug("disconnected");
        }
        catch (Exception ex)
        {
            MainApplication.DebugError(ex.getMessage());
        }
        // A close error before setConnected(false) leaves the flag unchanged.
        return !isConnected();
    }
    
    public void StartConnectionTimeout()
    {
        MainApplication.Debug("TCP Connection Timeout getByName(url) started!");    
        connectionTimer = new Timer();
        connectionTimer.schedule(new HandleTimeoutConnection(), connectionTimeout);
    }
        
    /**
     * Must follow StartConnectionTimeout, the only place connectionTimer is set.
     */
    public void CancelConnectionTimeout()
    {                                
        MainApplication.Debug("TCP Connection Timeout Task cancelled!");    
        connectionTimer.cancel();
    }
    
    /**
     * Runs only if the lookup outlasts connectionTimeout; exit status 1 ends the JVM.
     */
    public class HandleTimeoutConnection extends TimerTask
    {
        @Override
        public void run()
        {
            MainApplication.DebugError("TCP CONNECTION TIMEOUT (" + connectionTimeout + ")! Java Application will be killed! Daemon threads will keep running.");
            System.exit(1);
        }
    }
}
