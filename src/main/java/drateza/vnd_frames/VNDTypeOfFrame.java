package drateza.vnd_frames;

/**
 * Types of communication between VND and Server
 */
public class VNDTypeOfFrame {

   /*Frames received from VND */
   public static final int VNDTOF_RCV_CARDID        =  0;         /* Card ID */
   public static final int VNDTOF_RCV_ENDSESSION    =  1;         /* Session End */
   public static final int VNDTOF_RCV_SYSSTATUS     =  2;         /* System Status */
   public static final int VNDTOF_RCV_EVADTS        =  3;         /* (TLV) Telemetry data */
   public static final int VNDTOF_RCV_TRANSACTION   =  4;         /* Transaction completed */
   public static final int VNDTOF_RCV_REQ_ENDSESSION=  5;         /* Session End Request */
   public static final int VNDTOF_RCV_BUTTON        =  6;
   public static final int VNDTOF_RCV_FWVERSION     =  7;         /* Reply with the Firmware Version */
   public static final int VNDTOF_RCV_SNIFFERINFO   =  8;
   public static final int VNDTOF_RCV_COINDISPENSE  =  9;
   public static final int VNDTOF_RCV_TEMPERATURE   =  10;        /* Temperature value */
   public static final int VNDTOF_RCV_ONEWIREIDS    =  11;
   public static final int VNDTOF_RCV_EVADTS_ACK        =  12;   /* EVADTS */
   public static final int VNDTOF_RCV_EVADTS_DATA       =  13;   /* EVADTS */
   public static final int VNDTOF_RCV_MDBCOININ         =  14;   /* COIN IN SLOT */
   public static final int VNDTOF_RCV_PRODUCTDISPENSE   =  15;
   public static final int VNDTOF_RCV_MONEYVEND         =  16;
   public static final int VNDTOF_RCV_PRESELECTION      =  17;
   public static final int VNDTOF_RCV_SESSIONINFO       =  18;   /* Session */
   public static final int VNDTOF_RCV_ALERTEVENT        =  19;  /* Used for alerting the server */
   public static final int VNDTOF_RCV_PINRECEIVED       =  20;   /* Used to notify a touch PAD key */
   public static final int VNDTOF_RCV_PRODUCTAUTH       =  21;   /* To authenticate/buy a selected product (proxy mode) */   
   /**
    * Must equal the largest receive code above, because it sizes the per-type sequence array.
    */
   public static final int VNDTOF_RCV_HIGHEST_ID    =  21;        /* Highest ID */


   /**
    * One counter per received frame type, indexed by type code 0 to HIGHEST_ID; all start at 0.
    */
   private int VndTof_rcv_TofSeqNumber[] = new int [VNDTypeOfFrame.VNDTOF_RCV_HIGHEST_ID+1];
   private int VndTof_rcv_MsgSeqNumber=0;

    /*Frames sent to VND */

   public static final int VND_SEND_STARTSESSION    =  0;
   public static final int VND_SEND_ENDSESSION      =  1;
   public static final int VND_SEND_COININSERTED    =  2;
   public static final int VND_SEND_ERROR           =  3;
   public static final int VND_SEND_IMALIVE         =  4;
   public static final int VND_SEND_CONF            =  5;
   public static final int VND_SEND_TEMPREQ         =  6;
   public static final int VND_SEND_EVADTS_DATAREQ      =  8;       /*Request Telemetry data to VND board*/
   public static final int VND_SEND_REQUESTPIN      =  9;
   public static final int VND_SEND_AUTHRESPONSE    =  10;       /*Authentication*/
    
     /**
	  * Returns de Tof sequential number from the typeoff frame received. 
	  * @param typeofframe
	  * @return number
	  */
	 public int GetTofSeqNumber(int typeofframe)
	 {	 if(VNDTypeOfFrame.VNDTOF_RCV_HIGHEST_ID >= typeofframe)
			 return (VndTof_rcv_TofSeqNumber[typeofframe]);
		 else
			 return -1;
	 }

	 /**
	  * Set the sequential number of the type off frame
	  * @param typeofframe
	  * @param number
	  * @return 0
	  */
	 public int SetTofSeqNumber(int typeofframe, int number)
	 { if(VNDTypeOfFrame.VNDTOF_RCV_HIGHEST_ID >= typeofframe)
	   {  VndTof_rcv_TofSeqNumber[typeofframe] = number;
		   // Returns 0 on success and -1 when the type code is above HIGHEST_ID, leaving the array
		   // unchanged.
		   return(0);
	   }
	   else
	     return(-1);
	   
	 }

	 /** 
	  * Reset all type off frame sequential numbers
	  */
	 public void ResetAllTofSeqNumber()
	 {
		 // Clears only the per-type counters; the message counter keeps its value.
		 for(int i=0; i < VndTof_rcv_TofSeqNumber.length;i++)
			 VndTof_rcv_TofSeqNumber[i] = 0;
	 }
	 /** 
	  * Returns the message sequential number
	  * @return number
	  */
	 public int GetMsgSeqNumber()
	 {	
		 return(VndTof_rcv_MsgSeqNumber);
	 }

	  /** 
	  * Assign a value for the message sequential number 
	  * @param number
	  */
	 public void SetMsgSeqNumber(int number)
	 {	
		 // No range check here; UpdateSeqNumbers wraps only when the value equals exactly 65535.
		 VndTof_rcv_MsgSeqNumber = number;
	 }

	 /**
	  * updates the sequential numbers from the message and respective tof
	  * @param typeofframe
	  * @return 0
	  */
	 public int UpdateSeqNumbers(int typeofframe)
	 {	//update message sequential number
		 // Counters run 1 to 65535 and wrap to 1, never back to 0: 65535 becomes 1, 41 becomes 42.
		 // 0 appears only before the first update or after a reset.
		 if(VndTof_rcv_MsgSeqNumber == 65535)
			 VndTof_rcv_MsgSeqNumber = 1;
		 else
			 VndTof_rcv_MsgSeqNumber += 1;
		
		 //update type off frame sequential number
		 if(VNDTypeOfFrame.VNDTOF_RCV_HIGHEST_ID >= typeofframe)
		 {  if(VndTof_rcv_TofSeqNumber[typeofframe] == 65535)
				 VndTof_rcv_TofSeqNumber[typeofframe] = 1;
			 else
				 VndTof_rcv_TofSeqNumber[typeofframe] += 1;	 
		 }
		 else
		 { return (-1);
		 }
		 // The message counter has already advanced even when the type code is out of range and -1
		 // is returned.
		 return(0);
	 }

	 /** 
	  * Get the highest type off frame value.
	  * @return highest id type off frame
	  */
	 public int GetHighestTOF()
	 {
		// Instance access to VNDTOF_RCV_HIGHEST_ID, the last valid index for the per-type
		// counters.
		return(VNDTypeOfFrame.VNDTOF_RCV_HIGHEST_ID);
	 }
}
