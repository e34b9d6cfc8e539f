/*
 * Builds the money-session event frame (TCP_MONEY_SESSION_EVENT) for one of five event kinds
 * chosen by evtType. Each constructor fills the fields its event shape uses, sets the rest to zero
 * or an empty string, and then calls setElements. setElements appends a shared header (type,
 * serial number, formatted date) and then the kind-specific fields to the inherited elements list.
 * toString gives a labelled line and compactInfo_toString a "$"-delimited record, and both switch
 * on evtType the same way. The constructor used does not fix evtType, so the type passed in alone
 * decides which fields are emitted.
 */
package drateza.frames;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MoneySessionEventRequest extends UnicardVendingFrame{
	
	/**
	 * Values of evtType that setElements, toString and compactInfo_toString switch on; any other
	 * value yields only the common header.
	 */
	public static final int EVT_PRESELECTION=1;
	public static final int EVT_MONEYVEND=2;
	public static final int EVT_ESCROW=3;
	public static final int EVT_CARDVEND=4;
	public static final int EVT_MBVEND=5;
	public static final int NOF_COINTYPES = 6;
	
	private final int evtType;
	/**
	 * Kept only for GetFileNameID; it is never added to elements or to either string form.
	 */
	private final long fileNameID;
	//Common
    private final Date evtDate; 
    private final int evtSN;
    //PreSelection
    private final int productID;
    private final int productPrice;
    private final String productDesc;
    //Vend events
    private final int evtChange;
    private final int evtRevalue;    
    private final String sessionUserID;
    private final int userValue;
    //Escrow and vend events
    private final int evtNofTokens;
    /**
     * Not final because it is assigned only when the token count is positive; it stays null for a
     * count of zero, and every loop over it is bounded by evtNofTokens.
     */
    private String[] evtTokens;
    
    /**
     * The pattern gives twelve digits: two each for month, day and two-digit year, then 24-hour
     * hour, minute and second. Field initialisers run before the constructor bodies, so this is
     * ready when setElements is called from them.
     */
    SimpleDateFormat dateF = new SimpleDateFormat("MMddyyHHmmss");
    
    /**
     * Preselection shape: product id, price and description, with no tokens, so evtTokens stays
     * null and the count is 0.
     */
    public MoneySessionEventRequest(int evtType,int evtSN,Date evtDate,int productID,int productPrice,String productDesc, long fileNameID){
    	typeOfFrame = TypeOfFrame.TCP_MONEY_SESSION_EVENT;
    	this.evtType=evtType;
    	this.evtSN=evtSN;
    	this.evtDate=evtDate;
    	this.productID=productID;
    	this.productPrice=productPrice;
    	this.productDesc=productDesc;
    	evtChange=0;
    	evtRevalue = 0;
    	evtNofTokens=0;
    	sessionUserID = "";
    	this.fileNameID = fileNameID;
    	this.userValue = 0;
    	setElements();
    }
    
    /**
     * Money-vend shape with change and tokens. Only the first noftokens entries of tokens are
     * copied into a new array, so tokens must hold at least that many or an
     * ArrayIndexOutOfBoundsException is thrown.
     */
    public MoneySessionEventRequest(int evtType,int evtSN,Date evtDate, int productID, int productPrice, int evtChange, int noftokens, String[] tokens, long fileNameID){
    	typeOfFrame = TypeOfFrame.TCP_MONEY_SESSION_EVENT;
    	this.evtType=evtType;
    	this.evtSN=evtSN;
    	this.evtDate=evtDate;
    	this.productID=productID;
    	this.productPrice=productPrice;
    	this.evtNofTokens=noftokens;
    	this.evtChange=evtChange;
    	if(noftokens>0){
    		evtTokens=new String[noftokens];
    		for(int i=0;i<noftokens;i++){
    			evtTokens[i]=tokens[i];
    		}
    	}
    	evtRevalue = 0;
    	productDesc="";
    	this.sessionUserID = "";
    	this.fileNameID = fileNameID;
    	this.userValue = 0;
    	setElements();
    }
    
    /**
     * Escrow shape: only the tokens, with product fields zeroed.
     */
    public MoneySessionEventRequest(int evtType,int evtSN,Date evtDate,int noftokens, String[] tokens, long fileNameID){
    	typeOfFrame = TypeOfFrame.TCP_MONEY_SESSION_EVENT;
    	this.evtType=evtType;
    	this.evtSN=evtSN;
    	this.evtDate=evtDate;
    	this.evtNofTokens=noftokens;
    	if(noftokens>0){
    		evtTokens=new String[noftokens];
    		for(int i=0;i<noftokens;i++){
    			evtTokens[i]=tokens[i];
    		}
    	}
    	this.productID = 0;
    	this.productPrice = 0;
    	this.productDesc = "";
    	this.evtChange=0;
    	this.evtRevalue = 0;
    	sessionUserID = "";
    	this.fileNameID = fileNameID;
    	this.userValue = 0;
    	setElements();
    }
    
    /**
     * Card-vend shape. It differs from the next constructor only in taking a String session user
     * id instead of an int user value in sixth place, which is how overload resolution tells them
     * apart.
     */
    public MoneySessionEventRequest(int evtType,int evtSN,Date evtDate, int productID, int productPrice, String sessionUID, int Revalue, int noftokens, String[] tokens, long fileNameID){
    	typeOfFrame = TypeOfFrame.TCP_MONEY_SESSION_EVENT;
    	this.evtType=evtType;
    	this.evtSN=evtSN;
    	this.evtDate=evtDate;
    	this.productID=productID;
    	this.productPrice=productPrice;
    	this.evtRevalue = Revalue;
    	this.sessionUserID = sessionUID;
    	this.evtNofTokens=noftokens;
    	if(noftokens>0){
    		evtTokens=new String[noftokens];
    		for(int i=0;i<noftokens;i++){
    			evtTokens[i]=tokens[i];
    		}
    	}
    	productDesc="";
    	evtChange=0;
    	this.fileNameID = fileNameID;
    	this.userValue = 0;
    	setElements();
    }
    
    /**
     * MBVEND shape: carries a numeric userValue where the card-vend shape carries sessionUserID.
     */
    public MoneySessionEventRequest(int evtType,int evtSN,Date evtDate,int productID,int productPrice, int userValue, int Revalue, int noftokens, String[] tokens, long fileNameID){
    	typeOfFrame = TypeOfFrame.TCP_MONEY_SESSION_EVENT;
    	this.evtType=evtType;
    	this.evtSN=evtSN;
    	this.evtDate=evtDate;
    	this.productID=productID;
    	this.productPrice=productPrice;
    	productDesc="";
    	this.userValue = userValue; 
    	this.evtRevalue = Revalue;
    	this.evtNofTokens=noftokens;
    	if(noftokens>0){
    		evtTokens=new String[noftokens];
    		for(int i=0;i<noftokens;i++){
    			evtTokens[i]=tokens[i];
    		}
    	}
    	evtChange=0;
    	this.sessionUserID = "";
    	this.fileNameID = fileNameID;
    	setElements();
    }
    
    /**
     * The append order here is the field order of the frame. Each call appends again, so a second
     * call after construction would leave the fields twice in elements.
     */
    public void setElements(){
    	elements.addElement(Integer.valueOf(evtType));
    	elements.addElement(Integer.valueOf(evtSN));
    	elements.addElement(dateF.format(evtDate));
		switch(evtType){
		case EVT_PRESELECTION:
			elements.addElement(Integer.valueOf(productID));
			elements.addElement(Integer.valueOf(productPrice));
			// When the description is null it is left out, so a preselection frame then has one
			// element fewer.
			if(productDesc != null){
				elements.addElement(productDesc);
			}
			
			break;
		case EVT_MONEYVEND:
			elements.addElement(Integer.valueOf(productID));
			elements.addElement(Integer.valueOf(productPrice));
			elements.addElement(Integer.valueOf(evtChange));
			// The count precedes the values so the reader knows how many follow; for example, two
			// tokens A and B give ..., 2, A, B.
			elements.addElement(Integer.valueOf(evtNofTokens));
			for(int i=0;i<evtNofTokens;i++){
				elements.addElement(evtTokens[i]);
			}
			break;
		case EVT_ESCROW:
			elements.addElement(Integer.valueOf(evtNofTokens));
			for(int i=0;i<evtNofTokens;i++){
				elements.addElement(evtTokens[i]);
			}
			break;
		case EVT_CARDVEND:
			elements.addElement(Integer.valueOf(productID));
			elements.addElement(Integer.valueOf(productPrice));
			elements.addElement(sessionUserID);
			elements.addElement(Integer.valueOf(evtRevalue));
			elements.addElement(Integer.valueOf(evtNofTokens));
			for(int i=0;i<evtNofTokens;i++){
				elements.addElement(evtTokens[i]);
			}
			break;
		case EVT_MBVEND:
			elements.addElement(Integer.valueOf(productID));
			elements.addElement(Integer.valueOf(productPrice));
			elements.addElement(Integer.valueOf(userValue));
			elements.addElement(Integer.valueOf(evtRevalue));
			elements.addElement(Integer.valueOf(evtNofTokens));
			for(int i=0;i<evtNofTokens;i++){
				elements.addElement(evtTokens[i]);
			}
			break;
		}
    }
    
    /**
     * Uses Date.toString for readability rather than the twelve-digit dateF form used on the wire.
     */
    public String toString(){
    	StringBuffer ret=new StringBuffer();
    	switch(evtType){
    	case EVT_PRESELECTION:
    		ret.append("PRESEL/SN: ").append(evtSN);
    		ret.append("/Date: ").append(evtDate.toString());
    		ret.append("/Prd ID: ").append(productID);
    		ret.append("/Prd Price: ").append(productPrice);
			if(productDesc != null){
				ret.append("/Prd Desc: ").append(productDesc);
			}
    		break;
    	case EVT_MONEYVEND:
    		ret.append("MONEYVEND/SN: ").append(evtSN);
    		ret.append("/Date: ").append(evtDate.toString());
    		ret.append("/Prd ID: ").append(productID);
    		ret.append("/Prd Price: ").append(productPrice);
    		ret.append("/ChangeValue: ").append(evtChange);
    		ret.append("/NofValues: ").append(evtNofTokens);
    		if(evtNofTokens!=0){
    			ret.append("/Values: ");
    			for(int i=0;i<evtNofTokens;i++){
    				ret.append(evtTokens[i]);
    				// The comma is written only between values, so tokens A and B give "A,B" with
    				// no trailing separator.
    				if(i<evtNofTokens-1) ret.append(",");
    			}
    		}
    		break;
    	case EVT_ESCROW:
    		ret.append("ESCROW/SN: ").append(evtSN);
    		ret.append("/Date: ").append(evtDate.toString());
    		ret.append("/NofValues: ").append(evtNofTokens);
    		if(evtNofTokens!=0){
    			ret.append("/Values: ");
    			for(int i=0;i<evtNofTokens;i++){
    				ret.append(evtTokens[i]);
    				if(i<evtNofTokens-1) ret.append(",");
    			}
    		}
    		break;
    	case EVT_CARDVEND:
    		ret.append("CARDVEND/SN: ").append(evtSN);
    		ret.append("/Date: ").append(evtDate.toString());
    		ret.append("/Prd ID: ").append(productID);
    		ret.append("/Prd Price: ").append(productPrice);
    		ret.append("/Session UID: ").append(sessionUserID);
    		ret.append("/Revalue: ").append(evtRevalue);
    		ret.append("/NofValues: ").append(evtNofTokens);
    		if(evtNofTokens!=0){
    			ret.append("/Values: ");
    			for(int i=0;i<evtNofTokens;i++){
    				ret.append(evtTokens[i]);
    				if(i<evtNofTokens-1) ret.append(",");
    			}
    		}
    		break;
    	case EVT_MBVEND:
    		ret.append("MBVEND/SN: ").append(evtSN);
    		ret.append("/Date: ").append(evtDate.toString());
    		ret.append("/Prd ID: ").append(productID);
    		ret.append("/Prd Price: ").append(productPrice);
    		ret.append("/User Value: ").append(userValue);
    		ret.append("/Revalue: ").append(evtRevalue);
    		ret.append("/NofValues: ").append(evtNofTokens);
    		if(evtNofTokens!=0){
    			ret.append("/Values: ");
    			for(int i=0;i<evtNofTokens;i++){
    				ret.append(evtTokens[i]);
    				if(i<evtNofTokens-1) ret.append(",");
    			}
    		}
    		break;
    	}
    	return "Session Info Req: /" + ret.toString();
    }
    
    /**
     * For example, an escrow event with serial 7 and tokens A and B gives "3$7$" plus the
     * twelve-digit date, then "$2$A,B,".
     */
    public String compactInfo_toString(){
    	// Fields are delimited by "$"
    	StringBuffer ret=new StringBuffer();
    	ret.append(evtType).append("$");
		ret.append(evtSN).append("$");
		ret.append(dateF.format(evtDate)).append("$");
    	switch(evtType){
    	case EVT_PRESELECTION:
    		ret.append(productID).append("$");
    		ret.append(productPrice).append("$");
    		ret.append(productDesc);
    		break;
    	case EVT_MONEYVEND:
    		ret.append(productID).append("$");
    		ret.append(productPrice).append("$");
    		ret.append(evtChange).append("$");
    		ret.append(evtNofTokens).append("$");
    		for(int i=0;i<evtNofTokens;i++){
    			// Unlike toString, every token here is followed by a comma, including the last
    			// one.
    			ret.append(evtTokens[i]).append(",");
    		}
    		break;
    	case EVT_ESCROW:
    		ret.append(evtNofTokens).append("$");
    		for(int i=0;i<evtNofTokens;i++){
    			ret.append(evtTokens[i]).append(",");
    		}
    		break;
    	case EVT_CARDVEND:
    		ret.append(productID).append("$");
    		ret.append(productPrice).append("$");
    		ret.append(sessionUserID).append("$");
    		ret.append(evtRevalue).append("$");
    		ret.append(evtNofTokens).append("$");
    		for(int i=0;i<evtNofTokens;i++){
    			ret.append(evtTokens[i]).append(",");
    		}
    		break;
    	case EVT_MBVEND:
    		ret.append(productID).append("$");
    		ret.append(productPrice).append("$");
    		ret.append(userValue).append("$");
    		ret.append(evtRevalue).append("$");
    		ret.append(evtNofTokens).append("$");
    		for(int i=0;i<evtNofTokens;i++){
    			ret.append(evtTokens[i]).append(",");
    		}
    		break;
    	}
    	return ret.toString();
    }
    
	public long GetFileNameID() {
		return fileNameID;
	}
}
