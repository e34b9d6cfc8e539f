/*
 * Handles frames from the vending board in the V0 layout, where the first token is the frame type
 * and the later tokens are its fields. Card-read frames either ask the board for a PIN or report
 * the card straight to the TCP server. PIN frames report the card together with its PIN.
 * Product-authorization frames answer the board with an authorize or deny response chosen by the
 * current sell mode. A keypad "S" restores defaults and exits. The handler moves the shared
 * StateMachine between CONNECTED_CLIENT, WAITING_FOR_PIN and REQUEST_PRODUCT, and keeps the last
 * card id in MainApplication for the PIN step.
 */
package drateza;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import drateza.server.CommandHelper;
import drateza.server.CommandProcessor;
import drateza.tcp.TCPServer;
import drateza.vnd_frames.VNDTypeOfFrame;
import drateza.vnd_frames.VND_SEND_AUTHRESPONSE;
import drateza.vnd_frames.VND_SEND_REQUESTPIN;

public class CommandProcessor_V0 
{   
    private Timer cardVend_startSession_Timer;
    private volatile int cardVend_startSession_TimerCounter;
    /**
     * Static, so the last card-read tokens are shared by all instances.
     */
    private static String last_vndtof_rcv_cardid[];
    
    public void CommandProcessor_V0_ProcessFrame(String msgTokens[])
    {
        Date dNow = new Date();
        
        // An empty or non-numeric type becomes -1 and lands in the default branch.
        int tof = Str2Int( msgTokens[0] );

        switch ( tof )
        {
            case VNDTypeOfFrame.VNDTOF_RCV_CARDID:
                last_vndtof_rcv_cardid = msgTokens;
                // Card reads are acted on only while a client is connected; in any other state the
                // tokens are stored and nothing else happens.
                if( StateMachine.sm.GetCurrentState() == State.CONNECTED_CLIENT )
                {
                    if(MainApplication.isPinActive())
                    {
                        // Kept for the later PIN frame, which reports this id together with the
                        // PIN.
                        MainApplication.lastCardID = msgTokens[1].trim();
                    	StateMachine.sm.SetCurrentState( State.WAITING_FOR_PIN );
                        VND_SEND_REQUESTPIN requestPin = new VND_SEND_REQUESTPIN(MainApplication.getPinTime());
                        StateMachine.GetInstance().SendVNDframe( requestPin );
                    }else{
                        MainApplication.lastCardID = msgTokens[1].trim();
                        MainApplication.DebugSerial("Card Read: " + msgTokens[1] );
                        StringBuilder sb =new StringBuilder();
                        // Puts a dot before each character so blank or hidden characters show in
                        // the log, e.g. "A1" becomes ".A.1".
                        for (char s:msgTokens[1].toCharArray())
                        {
                            sb.append('.').append(s);
                        }
                        MainApplication.DebugSerial("Chars read:"+sb.toString());
                        // Without a PIN step, the card is reported with "----" in the PIN field.
                        TCPServer.instance.send(CommandHelper.getRCommand(
                                'C',
                                MainApplication.lastCardID,
                                "----"));
                    }
                     // Handle Card Vend start Session
                    StartHandling_CardVend_StartSession();
                }
                break;
            case 2: //ACK
            {
                break;
            }
            case VNDTypeOfFrame.VNDTOF_RCV_BUTTON: // local keypad input
            {
                String button = msgTokens[1];
                if(button.equals("W") || button.equals("w"))
                {
                    
                }
                else if(button.equals("S"))
                {
                    // Restores defaults and then ends the JVM at once, so nothing after this runs.
                    MainApplication.setDefaults();
                    System.exit(0);
                }
                else if (button.equals("G"))
                {
                }
                break;
            }
            case VNDTypeOfFrame.VNDTOF_RCV_PINRECEIVED:
                // A missing or empty PIN returns to CONNECTED_CLIENT without reporting anything.
                if( msgTokens.length < 2 || msgTokens[1].isEmpty() )
                {
                    StateMachine.sm.SetCurrentState( State.CONNECTED_CLIENT );
                    break;
                }
                // A PIN is reported only if a card read put the machine in WAITING_FOR_PIN; the
                // state is left unchanged here.
                if(StateMachine.sm.GetCurrentState() == State.WAITING_FOR_PIN)
                {
                MainApplication.Debug("Last Card: "+ MainApplication.lastCardID + " PIN: ****" );
                TCPServer.instance.send(CommandHelper.getRCommand(
                        'C',
                        MainApplication.lastCardID,
                        msgTokens[1]));}
                break;
            case VNDTypeOfFrame.VNDTOF_RCV_PRODUCTAUTH:
                // The state is set first, so the check below depends only on what the StateMachine
                // returns right after the set.
                StateMachine.sm.SetCurrentState( State.REQUEST_PRODUCT );
                if(StateMachine.sm.GetCurrentState() == State.REQUEST_PRODUCT)
                {
                    String productID = msgTokens[1];
                    String productPrice = msgTokens[2];
                    // trim removes surrounding whitespace before parsing; Integer.parseInt throws
                    // NumberFormatException on a non-numeric id or price.
                    int productValue = Integer.parseInt(productID.trim());
                    int price = Integer.parseInt(productPrice.trim());  
                    // Free mode authorizes every product; in any sell type other than free and
                    // list, no response is sent and the state stays REQUEST_PRODUCT.
                    if(MainApplication.sellType == CommandProcessor.COMMANDPROCESSOR_FREE)
                    {
                        VND_SEND_AUTHRESPONSE authResponse = new VND_SEND_AUTHRESPONSE(1);
                        StateMachine.GetInstance().SendVNDframe( authResponse );
                        StateMachine.sm.SetCurrentState(State.CONNECTED_CLIENT);
                    }
                    else if (MainApplication.sellType == CommandProcessor.COMMANDPROCESSOR_LIST)
                    {
                        // The list acts as a block list: a product not in it is authorized
                        // (response 1, lastResponse 1), and a product in it is denied (response 0,
                        // lastResponse 3).
                        if(!CommandProcessor.hasValueInList(MainApplication.currentList, productValue))
                        {
                            VND_SEND_AUTHRESPONSE authResponse = new VND_SEND_AUTHRESPONSE(1);
                            MainApplication.lastResponse = 1;
                            StateMachine.GetInstance().SendVNDframe( authResponse );
                            StateMachine.sm.SetCurrentState(State.CONNECTED_CLIENT);
                            MainApplication.Debug("Sell was authorized with price " + productPrice);
                        }
                        else
                        {
                            MainApplication.lastResponse = 3;
                            VND_SEND_AUTHRESPONSE authResponse = new VND_SEND_AUTHRESPONSE(0);
                            StateMachine.GetInstance().SendVNDframe( authResponse );
                            StateMachine.sm.SetCurrentState(State.CONNECTED_CLIENT);
                            MainApplication.Debug("Sell was denied with price " + productPrice);
                        }
                        
                    }
                }
                break;
            
            default:
                MainApplication.DebugError("Invalid type of frame received: " + msgTokens[0]);
                break;
        }
        
        
    }
    
    private void StartHandling_CardVend_StartSession()
    {
        // Each call restarts the count, but the Timer is created only once, since nothing in this
        // class sets it back to null.
        cardVend_startSession_TimerCounter = 0;
        if( cardVend_startSession_Timer == null )
        {
            cardVend_startSession_Timer = new Timer();
            // First run after 100 ms, then every 500 ms.
            cardVend_startSession_Timer.schedule(new CardVend_StartSession_Task(), 100, 500);
            MainApplication.Debug("Handling Card Vend Start Session..." );
        }
    }
    
    private boolean CardVend_StartSession_isBeingHandled()
    {
        // True as soon as the timer exists.
        if( cardVend_startSession_Timer != null )
            return true;
        return false;
    }
    
    private class CardVend_StartSession_Task extends TimerTask
    {
          @Override
          public void run()
          {
          }
    }
    
    /**
     * An empty string gives -1; non-numeric text is logged and gives -1 too. A null argument throws
     * from isEmpty.
     */
    private int Str2Int( String str )
    {
        int i=0;
        if( str.isEmpty())
            return -1;
        try
        {
           i = Integer.parseInt(str);
        }     
        catch (Exception ex)
        {
           MainApplication.DebugError("Error converting String 2 Int (CP_V0): " + str + "\n" + ex.getMessage() );
           i=-1;
        }
        return i;
    }
    
    private void Build_and_SendString( String str )
    {
        // Wraps the payload in the V0 envelope, e.g. "5,1" is sent as "$V0,5,1#".
        PicCOM.piccom.sendString2PIC( "$V0," + str + "#");
    }
}
