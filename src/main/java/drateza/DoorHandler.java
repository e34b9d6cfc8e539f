package drateza;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import drateza.frames.DoorStatusRequest;
import drateza.vnd_frames.VNDErrors;
import drateza.vnd_frames.VND_SEND_ERROR;

/**
 * Tracks one door-open session: a tick each second counts seconds, waits for an operator card,
 * beeps, and records the open and close events.
 */
public class DoorHandler {

    private boolean doorOpened;
    
    private boolean doorTimerOn;                        // Indica si el timer de la puerta está activo
    private Timer doorTimer;
    private int doorTimerStatus;                         // Contador de segundos que pasan con el timer de la puerta activo
    private String cardId;                                // Id de la tarjeta que autorizó la puerta
    private boolean cardUsed;
    private int doorClosedCounter;                  // Contador de segundos con puerta cerrada
    
	private boolean buzzerMute;                 // Si está activo no se hace beep con la puerta abierta
	private int doorOpenedAlertTime;                    // tiempo en segundos a alertar si la puerta está abierta
	private int authAlertTime;
    
    //Constructor
    public DoorHandler(){
        doorOpened = false;
        
        doorTimerOn = false;
        doorTimerStatus = 0;
        cardUsed = false;
        doorClosedCounter = 0;
        
        buzzerMute = MainApplication.GetBuzzerMute();
        doorOpenedAlertTime = MainApplication.GetDoorOpenedAlertTime();     // tiempo en segundos a alertar si la puerta está abierta
        authAlertTime = MainApplication.GetAuthAlertTime();                 // tiempo en segundos a autorizar desde que se abre la puerta
    }
    
    
    // Pregunta si la puerta está abierta
    // return - Verdadero si la puerta está abierta, falso si está cerrada
    public boolean isDoorOpened(){
        return doorOpened;
    }
    
    // Pregunta si se está esperando ID
    // return - Verdadero si se está esperando ID, falso si no.
    public boolean isWaitingForID(){
        return doorTimerOn;
    }
    
    //Mete el estado de la puerta
    public void setDoorOpened(boolean d){
        // Only an opening with no session running starts one. Reopening while the timer runs keeps
        // the count and any card already given.
        if(d && !doorTimerOn){   // Si la puerta está abierta y no había timer
            cardId = "00000000";
            cardUsed = false;
            doorTimerStatus = 0;
            startDoorTimer();
            doorClosedCounter = 0;
        }
        doorOpened = d;
    }
    
    // Mete el ID Operador
    public void setOperatorId(String cardId){
        if(!cardUsed){
            this.cardId = cardId;
            cardUsed = true;
            // Jumping past authAlertTime means the tick at that second sends no cardless event,
            // and the waiting beeps stop. Only the first card of a session is kept.
            if(doorTimerStatus < authAlertTime) doorTimerStatus = authAlertTime + 1;
            sendDoorStatus(DoorStatusRequest.DOOR_EVT_OPENED);
        }
    }
    
    // Arranca Timer de puerta abierta, la primera vez a los 100ms y después cada 1000ms
    public void startDoorTimer(){
        // Cancelling first keeps a single timer ticking. A cancelled Timer cannot be rescheduled,
        // so a new one is built.
        if(doorTimerOn){
            stopDoorTimer();
        }
        doorTimer = new Timer();
        doorTimer.schedule(new DoorTimerTask(), 100, 1000);
        doorTimerOn = true;
    }
    
    // Para Timer de puerta abierta
    public void stopDoorTimer(){
        if(doorTimer != null){
            doorTimer.cancel();
        }
        doorTimerOn = false;
    }
    
    
    //Prepara el evento de estado de puerta y lo guarda
    public boolean sendDoorStatus(int doorStatus){
    	DoorStatusRequest doorEvt;
        Date dNow = new Date();
        
        // The card ID goes into the event only after setOperatorId has accepted one.
        if(!cardUsed){
            doorEvt = new DoorStatusRequest(doorStatus, NVM.nvm.Update_and_Get_SubTOFDoorSeqNumber(doorStatus), dNow);
        }else{
            doorEvt = new DoorStatusRequest(doorStatus, NVM.nvm.Update_and_Get_SubTOFDoorSeqNumber(doorStatus), dNow, cardId);
        }
        
        MainApplication.Debug(doorEvt.toString());
        NVM.nvm.AddDoorOpeningEvent(doorEvt);
        NVM.nvm.Store_DoorOpeningsEvents();
        
        return true;
    }
    
    //Timer de Puerta abierta
    // Mientras se espera operador se hace beep cada segundo; si se cumple el tiempo sin ID se manda Door Opening.
    // Cuando pasado X segundos la puerta sigue abierta se hace beep cada segundo (si no está silenciado).
    // Cuando pasado X segundos la puerta está cerrada se manda otro door event y se para el timer.
    public class DoorTimerTask extends TimerTask {

        @Override
        public void run() {
            if(doorTimerStatus >= doorOpenedAlertTime){
                if(!doorOpened){
                    // Stopping first clears doorTimerOn, so the next opening starts a fresh
                    // session. cardUsed still holds, so the close event carries the card.
                    stopDoorTimer();
                    sendDoorStatus(DoorStatusRequest.DOOR_EVT_CLOSED);
                }else{
                    if(!buzzerMute){
                    	VND_SEND_ERROR buz = new VND_SEND_ERROR(VNDErrors.VND_ERR_TWOBEEPS);
                    	StateMachine.sm.SendVNDframe(buz);
                    }
                }
            }else{
                // With no card, the cardless open event and its beep are sent once, on the tick
                // that reaches exactly authAlertTime.
                if(!cardUsed && doorTimerStatus == authAlertTime){
                    sendDoorStatus(DoorStatusRequest.DOOR_EVT_OPENED);
                    VND_SEND_ERROR buz = new VND_SEND_ERROR(VNDErrors.VND_ERR_TWOBEEPS);
                	StateMachine.sm.SendVNDframe(buz);
                }else if(doorTimerStatus < authAlertTime){
                    VND_SEND_ERROR buz = new VND_SEND_ERROR(VNDErrors.VND_ERR_ONEBEEP);
                	StateMachine.sm.SendVNDframe(buz);
                }
            }
            doorTimerStatus ++;
            
            // Closed ticks are only counted once the authorization window has passed. With
            // authAlertTime 10, counting starts at status 12. Ten closed ticks in a row set
            // doorTimerStatus to doorOpenedAlertTime, and the next tick sends the close event.
            if(doorOpened || doorTimerStatus <= authAlertTime + 1){
                doorClosedCounter = 0;
            }else{
                doorClosedCounter ++;
                if(doorClosedCounter >= authAlertTime) doorTimerStatus = doorOpenedAlertTime;
            }
        }
    }
}
