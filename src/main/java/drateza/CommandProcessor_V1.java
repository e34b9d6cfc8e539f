/*
 * Handles V1 frames from the vending board, which carry a message sequence number, a frame type
 * and a per-type sequence number ahead of the payload. Each frame is checked against the expected
 * numbers held in vndtofControl. In-order frames are processed, acknowledged and then advance the
 * counters. Out-of-order frames move the counters to the board's value, and repeats are only
 * acknowledged. Processing rebuilds the payload into the V0 token layout; session-info frames
 * become sale, escrow or cashless events recorded through NVM, with card sales also reported to
 * the TCP server. The last payload token is read as a delay in seconds and logged as the frame's
 * original send time.
 */
package drateza;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import drateza.frames.MoneySessionEventRequest;
import drateza.server.CommandHelper;
import drateza.server.CommandProcessor;
import drateza.tcp.TCPServer;
import drateza.vnd_frames.VNDTypeOfFrame;
import drateza.vnd_frames.VND_RCV_SESSIONINFO;

//CommandProcessor V1
public class CommandProcessor_V1
{
/**
 * True until the first frame, whose msgSN is adopted without any check.
 */
private boolean firstTime = true;
/**
 * msgSN, tof and tofSN hold the header of the frame being processed and are rewritten at the start
 * of each call.
 */
private int msgSN;
private int tof;
private int tofSN;
/**
 * Holds the expected message sequence number and one expected sequence number per frame type.
 */
private VNDTypeOfFrame vndtofControl = new VNDTypeOfFrame(); 

private Timer cardVend_startSession_Timer;
private volatile int cardVend_startSession_TimerCounter;
private String last_vndtof_rcv_cardid[];

	public void CommandProcessor_V1_ProcessFrame ( String msgTokens[] )
	{
		Date dNow = new Date();
		
		// A frame needs the three header tokens plus at least one payload token; shorter frames
		// get no acknowledgement.
		if( msgTokens.length < 4 )
		{
			MainApplication.DebugError( "Discarded Invalid Frame!" );
			MainApplication.DebugSerial("Discarded Invalid Frame!" );
			return;
		}
		
		// The V0 layout drops msgSN and tofSN, keeping the type first and then the payload, so it
		// is two tokens shorter.
		String msgTokensCP_V0[] = new String[msgTokens.length-2];
		
		msgSN = Str2Int( msgTokens[0] );
		tof = Str2Int( msgTokens[1] );
		// Str2Int here gives 0 for non-numeric text and -1 for an empty string, so a bad type
		// reads as type 0.
		tofSN = Str2Int( msgTokens[2] );
		
		if( firstTime == true )
		{
			// Syncs to whatever number the board is at, so the first frame after start-up passes
			// the msgSN check below.
			vndtofControl.SetMsgSeqNumber( msgSN );
			firstTime = false;
			MainApplication.DebugSerial("VendingRasp Application started: Rpi msgSN syncronized "
					+ "with Pic msgSN value: " + msgSN );
		}
		else
			if( msgSN == 0 ) /* PIC RESETED */
			{
				// A msgSN of 0 after the first frame is read as a board restart: the state goes to
				// INIT and all counters are zeroed before the frame is checked against them.
				StateMachine.sm.SetCurrentState( State.INIT );
				vndtofControl.SetMsgSeqNumber( 0 );
				vndtofControl.ResetAllTofSeqNumber();
				// The local tofSN is zeroed too, so the per-type check compares it with the reset
				// counter.
				tofSN = 0;
				MainApplication.DebugError("PIC RESET! Rpi msgSN and tofSNs syncronized "
				            			+ "with Pic values: 0 to all" );
				MainApplication.DebugSerial("PIC RESET! Rpi msgSN and tofSNs syncronized "
		            			+ "with Pic values: 0 to all" );
			}
		// old tokens
		msgTokensCP_V0[0] = msgTokens[1];
		// Copies the payload so that token i goes to slot i-2, e.g. {"5","7","2","a","b"} becomes
		// {"7","a","b"}.
		for( int i=3 ; i < msgTokens.length ; i++ )
		{
			msgTokensCP_V0[i-2] = msgTokens[i];
		}
		
		// Types above the highest known one are logged and dropped with no acknowledgement.
		if ( tof <= vndtofControl.GetHighestTOF() )
		{
			if ( msgSN == vndtofControl.GetMsgSeqNumber() )
			{	
				// A tofSN mismatch is logged and the board's value is adopted, but the frame is
				// still processed; only msgSN decides whether a frame is new.
				if ( tofSN != vndtofControl.GetTofSeqNumber(tof) )
                {
                    MainApplication.DebugError( "TOF(" + tof + "): the tofSN (" + tofSN + ") "
                            + "is different from the expected (" + vndtofControl.GetTofSeqNumber(tof) + ")" );
                    MainApplication.DebugError( "Rpi tofSN syncronized with Pic TofSN value: " + tofSN );
                    
                    MainApplication.DebugSerial( "TOF(" + tof + "): the tofSN (" + tofSN + ") "
	                        + "is different from the expected (" + vndtofControl.GetTofSeqNumber(tof) + ")" );
                    MainApplication.DebugSerial( "Rpi tofSN syncronized with Pic TofSN value: " + tofSN );
                    
                    vndtofControl.SetTofSeqNumber(tof, tofSN);
                }
				
				switch( tof )
				{
					case VNDTypeOfFrame.VNDTOF_RCV_SESSIONINFO:
                            
                            // Parses the V0-layout tokens; the session type picks which event is
                            // built.
                            VND_RCV_SESSIONINFO vrsi = new VND_RCV_SESSIONINFO( msgTokensCP_V0 );
                        
                            MainApplication.Debug( vrsi.toString() );
                            
                            switch (vrsi.getSessionType() ) 
                            {
                                case VND_RCV_SESSIONINFO.TYPE_MONEYVEND:
                                	// Each event takes the next sub-TOF sequence number for its
                                	// own event type from NVM, plus the receive time dNow.
                                	MoneySessionEventRequest moneyVendReq = new MoneySessionEventRequest( 
            							MoneySessionEventRequest.EVT_MONEYVEND,
                                        NVM.nvm.Update_and_Get_SubTOFMoneySeqNumber( MoneySessionEventRequest.EVT_MONEYVEND ),
                                        dNow,
                                        vrsi.getProductID(),
                                        vrsi.getProductPrice(),
                                        vrsi.getChangeOrRevalue(),
                                        vrsi.getNofCoinTokens(),
                                        vrsi.getCoinTokens(),
                                        System.currentTimeMillis() );
            						
            						MainApplication.Debug( moneyVendReq.toString() );
            						
            						// Money, card and cashless sales raise the product's dispense
            						// counter; escrow does not.
            						NVM.nvm.Update_Store_Get_ProductDispenseCounter( vrsi.getProductID() );
                                    NVM.nvm.AddMoneyVendEvent(moneyVendReq, true);
                                    
                                     break;
                                case VND_RCV_SESSIONINFO.TYPE_CARDVEND:
                                    MoneySessionEventRequest cardVendReq = new MoneySessionEventRequest(
                                            MoneySessionEventRequest.EVT_CARDVEND,
                                            NVM.nvm.Update_and_Get_SubTOFMoneySeqNumber( MoneySessionEventRequest.EVT_CARDVEND ),
                                            dNow,
                                            vrsi.getProductID(),
                                            vrsi.getProductPrice(),
                                            StateMachine.sm.GetSessionUserId(),//userid
                                            vrsi.getChangeOrRevalue(),
                                            vrsi.getNofCoinTokens(),
                                            vrsi.getCoinTokens(),
                                            System.currentTimeMillis() );
                                    MainApplication.Debug( cardVendReq.toString() );
                                    NVM.nvm.Update_Store_Get_ProductDispenseCounter( vrsi.getProductID() );
                                    
                                    // Sends the price first and then the product id, each
                                    // zero-padded to five digits, e.g. price 150 becomes "00150".
                                    TCPServer.instance.send(CommandHelper.getRCommand(
                                            CommandHelper.R_COMMAND_PRODUCT_SELECTION,
                                            String.format("%05d",vrsi.getProductPrice()),
                                            String.format("%05d",vrsi.getProductID())));
                                    // Both sell types send the same sell info: "3" when product id
                                    // and price are both 0, otherwise "1".
                                    if(MainApplication.sellType == CommandProcessor.COMMANDPROCESSOR_LIST)     
                                    {                           
                                        if(vrsi.getProductID() == 0 && vrsi.getProductPrice() == 0)
                                        {
                                            TCPServer.instance.send(CommandHelper.getRCommand(
                                                    CommandHelper.R_COMMAND_SELL_INFO,
                                                    "3"));
                                        }
                                        else
                                        {
                                            TCPServer.instance.send(CommandHelper.getRCommand(
                                                    CommandHelper.R_COMMAND_SELL_INFO,
                                                    "1"));
                                        }
                                        
                                    }
                                    else
                                    {
                                        if(vrsi.getProductID() == 0 && vrsi.getProductPrice() == 0)
                                        {
                                            TCPServer.instance.send(CommandHelper.getRCommand(
                                                    CommandHelper.R_COMMAND_SELL_INFO,
                                                    "3"));
                                        }
                                        else
                                        {
                                            TCPServer.instance.send(CommandHelper.getRCommand(
                                                    CommandHelper.R_COMMAND_SELL_INFO,
                                                    "1"));
                                        }
                                    }
                                    // Returns to CONNECTED_CLIENT only from SESSION_INIT; any
                                    // other state is left alone.
                                    if(StateMachine.sm.GetCurrentState()==State.SESSION_INIT)
                                    {
                                        StateMachine.sm.SetCurrentState(State.CONNECTED_CLIENT);
                                    }
                                    break;
                                case VND_RCV_SESSIONINFO.TYPE_ESCROW:
                                	// An escrow event has no product or price, only the coin
                                	// tokens.
                                	MoneySessionEventRequest escrowReq = new MoneySessionEventRequest( 
                                            MoneySessionEventRequest.EVT_ESCROW,
                                            NVM.nvm.Update_and_Get_SubTOFMoneySeqNumber( MoneySessionEventRequest.EVT_ESCROW ),
                                            dNow,
                                            vrsi.getNofCoinTokens(),
                                            vrsi.getCoinTokens(),
                                            System.currentTimeMillis() );
                                        MainApplication.Debug( escrowReq.toString() );
            							NVM.nvm.AddEscrowEvent(escrowReq, true);
            							break;
                                case VND_RCV_SESSIONINFO.TYPE_CASHLESS2: // mb vend session
                                	MoneySessionEventRequest mbVendReq = new MoneySessionEventRequest( 
                                            MoneySessionEventRequest.EVT_MBVEND,
                                            NVM.nvm.Update_and_Get_SubTOFMoneySeqNumber( MoneySessionEventRequest.EVT_MBVEND ),
                                            dNow,
                                            vrsi.getProductID(),
                                            vrsi.getProductPrice(),
                                            vrsi.getUserValue(),
                                        	vrsi.getChangeOrRevalue(),
                                        	vrsi.getNofCoinTokens(),
                                        	vrsi.getCoinTokens(),
                                        	System.currentTimeMillis() );
                                        
                                        MainApplication.Debug( mbVendReq.toString() );
                                        NVM.nvm.Update_Store_Get_ProductDispenseCounter( vrsi.getProductID() );
                                        NVM.nvm.AddMBVendItem( mbVendReq, true);
                                    break;
                            }
                            
                            // Runs after every session type, including types no case matches, to
                            // persist the sub-TOF counters raised above.
                            NVM.nvm.Store_MoneyEventSubTofs();  
						break;
					
						
					default:
						MainApplication.DebugError("Acknowledge sent (CP_V1), but this TOF ("+ tof + ") "
								+ "is not processed!" );
						break;
				}
				
				// Sent even for types the switch does not process, and only after processing has
				// finished.
				SendACK_and_UpdateSeqNumbers( msgSN, tof );
                // The last V0 token is read as the send delay in seconds.
                ReportOriginal_MsgCalendar(msgTokensCP_V0[msgTokensCP_V0.length-1]);
			}
			else 
			{
			    MainApplication.DebugError( "CP_V1: the msgSN (" + msgSN + ") "
			    		+ "is different from the expected (" + vndtofControl.GetMsgSeqNumber() + ")!" );
				
				// Resync path: the frame is acknowledged and the counters move, but its payload is
				// never processed.
				if ( vndtofControl.GetMsgSeqNumber() == 0 )
				{
					// With 0 expected, 65535 is handled like expected-1 in the branch below: as
					// the previous message again, acknowledged only.
					if ( msgSN != 65535 )
					{
						vndtofControl.SetMsgSeqNumber( msgSN );
						SendACK_and_UpdateSeqNumbers( msgSN, tof );
						MainApplication.DebugSerial("Rpi msgSN syncronized with Pic msgSN value: " + msgSN);
						MainApplication.DebugError("Rpi msgSN syncronized with Pic msgSN value: " + msgSN);
					}
					else
					{
						SendAcknowledge( msgSN );
						MainApplication.DebugError("CP_V1: Received previous message again." );
					}
				}
				else 
					if ( msgSN != (vndtofControl.GetMsgSeqNumber() - 1) ) 
					{
						// Any number other than one behind is adopted as the new position, e.g.
						// expected 10 and received 14 sets 14 and then advances it through
						// UpdateSeqNumbers.
						vndtofControl.SetMsgSeqNumber( msgSN );
						SendACK_and_UpdateSeqNumbers( msgSN, tof );
						MainApplication.DebugSerial("Rpi msgSN syncronized with Pic msgSN value: " + msgSN);
						MainApplication.DebugError("Rpi msgSN syncronized with Pic msgSN value: " + msgSN);
					}	
					else 
					{
						// One behind (expected 10, received 9) means the board resent its last
						// message; it is acknowledged again without processing or moving the
						// counters.
						SendAcknowledge( msgSN );
						MainApplication.DebugError("CP_V1: Received previous message again." );
					}
			}
		}
		else
		{
			MainApplication.DebugError("Invalid TOF CP_V1: the tof (" + tof + ") above the highest "
					+ "possible tof (" + vndtofControl.GetHighestTOF() + ")!" );
		}
	}
	
	private void StartHandling_CardVend_StartSession()
    {
        // Resets the tick count, which gives a running timer a fresh 10 seconds.
        cardVend_startSession_TimerCounter = 0;

        if( cardVend_startSession_Timer == null )
        {
            cardVend_startSession_Timer = new Timer();
            // First tick after 100 ms, then every 500 ms, so the 20th tick falls at 100 + 19*500 =
            // 9,600 ms.
            cardVend_startSession_Timer.schedule(new CardVend_StartSession_Task(), 100, 500);
            MainApplication.Debug("Handling Card Vend Start Session..." );
        }
    }
	
	private boolean CardVend_StartSession_isBeingHandled()
    {
        if( cardVend_startSession_Timer != null )
            return true;
        return false;
    }
	
	private class CardVend_StartSession_Task extends TimerTask
    {
          @Override
          public void run()
          {
              // Runs on the Timer's thread; volatile makes the count written here visible to the
              // thread that resets it.
              cardVend_startSession_TimerCounter++;
              if( cardVend_startSession_TimerCounter >= 20) //10 sec
              {
                  cardVend_startSession_TimerCounter = 0;
                  cardVend_startSession_Timer.cancel();
                  // Cleared so the next start builds a new Timer, since a cancelled Timer cannot
                  // schedule again.
                  cardVend_startSession_Timer = null;
                  MainApplication.DebugError("Handling Card Vend Start Session TIMEOUT!" );
              }
          }
    }	
	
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
           MainApplication.DebugError("CP_V1 converting String 2 Int: " + str 
        			+ ".\n" + ex.getMessage() );
           // Unlike the -1 returned for empty input, a parse failure gives 0.
           i=0;
        }
        return i;
	}
	
	private void SendAcknowledge( int mSN )
	{
		// e.g. an mSN of 12 sends "$V1,12,255#".
		PicCOM.piccom.sendString2PIC( "$V1," + mSN + ",255#");
	}
	
	private void SendACK_and_UpdateSeqNumbers( int mSN, int tof )
	{
		SendAcknowledge( mSN );
		// The acknowledgement goes out before the counters advance.
		vndtofControl.UpdateSeqNumbers( tof );
	}
    
    public void ReportOriginal_MsgCalendar( String delaySec )
    {
        DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        
        int delayS = Str2Int( delaySec );
        // A zero or negative delay logs nothing, and that includes empty (-1) and unparsable (0)
        // input.
        if( delayS > 0 )
        {
            Calendar msgCalStamp = Calendar.getInstance();
            MainApplication.Debug("Current: " + dateFormat.format( msgCalStamp.getTime() ));
            // Subtracts the delay from the current time, e.g. 30 seconds at 10:00:30 gives
            // 10:00:00.
            msgCalStamp.add( Calendar.SECOND, (-1)*delayS );
            MainApplication.Debug("MsgSent: " + dateFormat.format( msgCalStamp.getTime() ) + "  Delay of:" + delayS + " seconds\n" );
        }
    }
}
