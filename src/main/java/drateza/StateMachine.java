/*
 * Tracks the connection and session state. TCP server events arrive through the listener
 * callbacks, and run() polls every 100 ms to handle the state changes that depend on time. Outside
 * the constructor, state changes go only through SetCurrentState, which stores the new state and
 * runs its entry actions. Those actions include starting or stopping a repeating beep and sending
 * fixed frames to the microcontroller through PicCOM.piccom. The single instance, sm, is built
 * when the class loads, which starts the TCP listener and the ping. run() never returns, so it
 * needs its own thread.
 */
package drateza;

import java.util.Timer;
import java.util.TimerTask;

import drateza.frames.MoneyProductSellRequest;
import drateza.frames.StartSessionRequest;
import drateza.io.ChannelListener;
import drateza.server.CommandProcessor;
import drateza.tcp.TCPServer;
import drateza.tcp.VendingListener;
import drateza.vnd_frames.VNDErrors;
import drateza.vnd_frames.VNDFrame;
import drateza.vnd_frames.VNDPing;
import drateza.vnd_frames.VNDTimeOut;
import drateza.vnd_frames.VND_SEND_ENDSESSION;
import drateza.vnd_frames.VND_SEND_ERROR;

public class StateMachine implements Runnable, ChannelListener, VendingListener
{
    private boolean sessionBackedUp = false;
    public boolean doorOpened = false;
    private int tcpSeqNum = 0;
    /**
     * Volatile because run() reads it in its loop while callbacks change it through
     * SetCurrentState.
     */
    private volatile int currentState;
    public int picFwVersionNumber = 0;
    
    private long gprsTimeOut = 100000;
    private long reconnectWaitTime;
    private int prepToEndSessionTime;
    private int offline_counter = 0;
    public int houseRevalue = 0;
    public int[] insertedCoins = new int[6];
    public int sessionRevalue = 0;
    
    public String picFwVersion = "30";
    public String tubeStatus = "000000";
    private String sessionUserId;
    
    public StartSessionRequest startSessionReq;
    public DoorHandler doorHandler;
    public ModemManagerInfo modemManagerInfo;
    public MoneyProductSellRequest moneyProductSellRequest;
    
    private TcpClient tcpClient;
    private TCPServer tcpServer;
    private VNDPing vndPing;
    public VNDTimeOut vndTimeOut;
    public AuditHandler auditHandler;
    public CommandProcessor cp;
    
    /**
     * A once-flag for the no-IP frame: it is set to 1 after that frame is sent and reset to 0 on
     * entering WAITING_FOR_CLIENT or CONNECTED_CLIENT.
     */
    public int state = 0;
    
    /**
     * Built during class loading; its constructor uses PicCOM.piccom, so the serial port is opened
     * by then as well.
     */
    public static StateMachine sm = new StateMachine();
    
    private long pinTimeout;
    private long sessionTimeout;
    
    public StateMachine()
    {
        // Set directly, so no entry action runs; the first pass of run() moves on to
        // WAITING_FOR_CLIENT.
        currentState = State.INIT;
        
        cp = new CommandProcessor();
        reconnectWaitTime = MainApplication.GetTCPConnectionTimeout();
        tcpServer = new TCPServer();
        tcpServer.listen(MainApplication.GetServerPort());
        tcpServer.addListener(this);
        tcpServer.waitConnection();
        
        vndPing = new VNDPing();
        vndPing.startPing();
        
        modemManagerInfo = new ModemManagerInfo();
                
        PicCOM.piccom.sendString2PIC("$0,9,1,1,4#");
    }
    
    public static StateMachine GetInstance()
    {
        return sm;
    }
    
    /**
     * Goes through the synchronized serial writer, so any thread may call it.
     */
    public void SendVNDframe(VNDFrame frm)
    {
        String str = frm.getFrame();
        PicCOM.piccom.sendString2PIC(str);
    }

    public void SetStandByMode()
    {
    }
       
    @Override
    public void onChannelDown()
    {
        MainApplication.Debug("[STATE MACHINE: " + State.GetStateName(currentState) + " (" + currentState + ")]: Channel Down. Reconnecting");
                   
    }
        
    public int GetCurrentState()
    {
        return currentState;
    }
    
    /**
     * Repeating beep: created on entering WAITING_FOR_CLIENT, and cancelled and set to null on
     * entering CONNECTED_CLIENT.
     */
    private Timer beepTime = new Timer();
    
    /**
     * The mute setting is read on every tick, so muting takes effect without restarting the timer.
     */
    class BeepTask extends TimerTask
    {
        @Override
        public void run() 
        {
            if (!MainApplication.GetBuzzerMute())
            {
                VND_SEND_ERROR beep = new VND_SEND_ERROR(VNDErrors.VND_ERR_TWOBEEPS);
                SendVNDframe(beep);
            }
        }
    }
    
    /**
     * Entering the same state again repeats its entry actions; for example, re-entering
     * SESSION_INIT restarts its timer.
     */
    public void SetCurrentState(int nextState)
    {
        MainApplication.Debug("[STATE MACHINE: " + State.GetStateName(currentState) + " (" + currentState + ")]: Going to state " + State.GetStateName(nextState) + " (" + nextState + ")");
        currentState = nextState;
        
        switch(nextState)
        {
            
            case State.WAITING_FOR_CLIENT:
                
                        // A cancelled Timer accepts no new tasks, so a new one is made; cancelling
                        // first keeps a single beep timer when this state is entered twice.
                        if(beepTime != null) beepTime.cancel();
                        beepTime = new Timer();
                        // The first beep sounds at once, then one follows every 500 ms until a
                        // client connects.
                        beepTime.scheduleAtFixedRate(new BeepTask(), 0, 500);
                        state = 0;
                        PicCOM.piccom.sendString2PIC("$0,9,1,8,2#");
                        VND_SEND_ERROR beep = new VND_SEND_ERROR(VNDErrors.VND_ERR_ONEBEEP);
                        SendVNDframe(beep);
                        PicCOM.piccom.sendString2PIC("$0,9,1,1,4#");
                        
                        break;
                        

                        
            case State.CONNECTED_CLIENT:
                
                        if(beepTime != null)
                        {
                            beepTime.cancel();
                            beepTime = null;
                        }
                        PicCOM.piccom.sendString2PIC("$0,9,1,8,0#");
                        PicCOM.piccom.sendString2PIC("$0,9,1,1,2#");
                        state = 0;
                        break;

                
            case State.SESSION_INIT:
                
                        // The start time for the limit that run() checks.
                        sessionTimeout = System.currentTimeMillis();
                        PicCOM.piccom.sendString2PIC("$0,9,1,2#");
                        break;
            
                 
            case State.WAITING_FOR_PIN: 
                        pinTimeout = System.currentTimeMillis();
                        break;

            default:        
                        break;
        }
    }
    
    public void run()
    {
        while(true)
        {
            switch(GetCurrentState())
            {
                case State.INIT:
                                
                            SetCurrentState(State.WAITING_FOR_CLIENT);
                            break;

                            
                case State.WAITING_FOR_CLIENT:
                                     
                            // An IP text containing "noIP" sends this frame once per stay in this
                            // state, guarded by the state flag.
                            if ((CommandProcessor.getIP().contains("noIP")) && (state != 1))
                            {
                                PicCOM.piccom.sendString2PIC("$0,9,1,8,4#");
                                state = 1;
                            }
                            break;
                            

                            
                case State.SESSION_INIT:
                            
                            // getSessionTime() is in seconds: with 60, the session ends once more
                            // than 60000 ms have passed. The state changes before the end frame is
                            // sent, so this branch fires once.
                            if ((System.currentTimeMillis() - sessionTimeout) > (MainApplication.getSessionTime() * 1000))
                            {
                                SetCurrentState(State.CONNECTED_CLIENT);
                                VND_SEND_ENDSESSION endSession = new VND_SEND_ENDSESSION();
                                GetInstance().SendVNDframe(endSession);
                            }             
                            break;
                            
                default:
                    break;
            }
            
            try
            {
                // Interrupts are ignored and polling continues.
                Thread.sleep(100);
            }
            
            catch (InterruptedException ex)
            {
            }
        }
    }
    
    public String GetSessionUserId()
    {
        return sessionUserId;
    }
    
    @Override
    public void OnClientConnected()
    {
        MainApplication.Debug("Client Connected");
        SetCurrentState(State.CONNECTED_CLIENT);
    }

    @Override
    public void OnClientDisconnected()
    {
        MainApplication.Debug("Client Disconnected");
        // A session still open when the client leaves is ended on the machine before the wait
        // state is entered.
        if(GetCurrentState() == State.SESSION_INIT)
        {
            VND_SEND_ENDSESSION endSession = new VND_SEND_ENDSESSION();
            GetInstance().SendVNDframe(endSession);
        }
        SetCurrentState(State.WAITING_FOR_CLIENT);
    }

    @Override
    public void OnMessageReceived(String msg)
    {
        MainApplication.DebugSerial("[S -> M] " + msg);
        cp.parseCommand(msg);
    }
    
    @Override
    public void OnCardReceived(String cardID, String pin)
    {
        MainApplication.Debug(String.format("Card Received %s with PIN %s", cardID, pin));
    }
    
    @Override
    public void OnProductSelected(int value, String product)
    {
        // value is in cents, so 1234 prints as "012.34 €".
        MainApplication.Debug(String.format("Selected product: %s\nPrice: %03d.%02d \u20ac", product, (value / 100), value % 100));
    }
    
    @Override
    public void OnServerResponse(int result)
    {
        MainApplication.Debug("Server Response: " + Integer.toString(result));
    }
    @Override
    public void OnSessionInit(int value)
    {
        SetCurrentState(State.SESSION_INIT);
        // The session user is whatever MainApplication.lastCardID holds at this moment.
        sessionUserId = MainApplication.lastCardID;
        MainApplication.Debug(String.format("Session Init (%03d.%02d \u20ac)", value / 100, value % 100));
    }
    
    @Override
    public void OnBoardInit()
    {
        MainApplication.Debug("Board Init");
    }
    
    @Override
    public void OnSellCancel(int reason)
    {
        // Going back to CONNECTED_CLIENT also stops the session time check in run().
        SetCurrentState(State.CONNECTED_CLIENT);
        MainApplication.Debug("Cancelled: " + Integer.toString(reason));
    }
}
