/*
 * Sends frames over a TcpClient and pairs each request with its reply. addToFrameBuffer puts
 * incoming frames into receivedFrames. send(frame, timeout) writes a request and waits on that
 * buffer until getResponse finds a frame whose type is the request's type plus one, with the same
 * sequence number. send(frame) writes without waiting.
 */
package drateza;

import java.util.Vector;

import drateza.frames.UnicardVendingFrame;
import drateza.util.StopWatch;

public class UnicardVendingFrameSender
{
    private TcpClient tcpClient;
    private StopWatch watch = new StopWatch();
    /**
     * Frames not yet claimed; frames that match no request stay here. This object is also the
     * monitor for wait and notify.
     */
    private final Vector receivedFrames = new Vector();
    private final Object tcpWriteSync;
    
    public UnicardVendingFrameSender(TcpClient tcpClient)
    {
        this.tcpClient = tcpClient;
        tcpWriteSync = new Object();
    }
    
    public void send(UnicardVendingFrame frame)
    {
        String str = frame.getFrame();
        Debug("tx: " + str);
        tcpClient.write(str);
    }
    
    /**
     * One request at a time under tcpWriteSync. Returns null if the client is not connected, the
     * write fails, or no matching reply is found. A timeout of 0 waits until the reply arrives.
     */
    public UnicardVendingFrame send(UnicardVendingFrame frame, long timeout)
    {   
        UnicardVendingFrame reply = null;
        
        synchronized (tcpWriteSync)
        {
            if (tcpClient != null && tcpClient.isConnected()) 
            {   
                Debug("tx: " + frame);
                if (tcpClient.write(frame.getFrame())      ) 
                {
                    synchronized (receivedFrames)
                    {   
                        try 
                        {
                            // Times the wait for the log line.
                            watch.start();
                            // Frames that do not match leave the wait going, until the reply
                            // arrives or the timeout ends.
                            long end = System.currentTimeMillis() + timeout;
                            // The buffer is checked before waiting, so a reply that arrived before
                            // the wait is still found.
                            while ((reply = getResponse(frame)) == null && (timeout == 0 || System.currentTimeMillis() < end))
                            {
                                // Each wait gets the time left, at least 1 ms, since wait(0)
                                // blocks without limit. With timeout 2000 and a non-matching frame
                                // at 1500 ms, the next wait is 500 ms. Waiting releases
                                // receivedFrames so that addToFrameBuffer can add frames.
                                receivedFrames.wait(timeout == 0 ? 0 : Math.max(1, end - System.currentTimeMillis()));
                            }
                            watch.stop();
                        } 
                        catch (InterruptedException ex) 
                        {   
                            Debug("thread interrupted: " + ex.getMessage());
                        }
                    }
                    
                    if (reply != null) 
                    {   
                        Debug("rx(+" + watch.getElapsedTime() + "ms): " + reply);
                    } 
                    else 
                    {   
                        Debug("rx timeout(SN=" + frame.getSequenceNumber() + "): " + watch.getElapsedTime() + "ms");
                    }
                }   
            }  
        }
        return reply;
    }
    
    /**
     * For a request of type 4 with sequence 17, a buffered frame of type 5 and sequence 17
     * matches. A match is removed, so it is returned only once.
     */
    public UnicardVendingFrame getResponse(UnicardVendingFrame frame)
    {
        UnicardVendingFrame reply;
        synchronized (receivedFrames)
        {
            reply = null;
            for (int i = 0; i < receivedFrames.size(); i++) 
            {
                if (((UnicardVendingFrame) receivedFrames.elementAt(i)).getTypeOfFrame() == frame.getTypeOfFrame() + 1) 
                {
                    if (((UnicardVendingFrame) receivedFrames.elementAt(i)).getSequenceNumber() == frame.getSequenceNumber()) 
                    {
                        reply = (UnicardVendingFrame) receivedFrames.elementAt(i);
                        receivedFrames.removeElement(reply);
                    }
                }
            }
        }
        return reply;
    }
    
    public void addToFrameBuffer(UnicardVendingFrame frame)
    {
        synchronized (receivedFrames) 
        {
            receivedFrames.addElement(frame);
            // One notify is enough: waits happen only inside tcpWriteSync, so at most one sender
            // waits.
            receivedFrames.notify();
        }
    }

    public void Debug(String text) 
    {
        MainApplication.Debug("[UnicardVendingFrameSender]: " + text);
    }
}
