/*
 * Collects audit report lines that arrive one frame at a time. It waits until no line has come for
 * 5 seconds, then scans the collected lines for per-product id, price and count entries. It sends
 * those entries through the sender as one counters request. addAuditLine restarts the timer on
 * every line, so parsing runs only once lines stop. The timer task runs on the Timer's own thread,
 * parses only when more than ten lines were gathered, and then empties the buffer. The static
 * reqAudit asks the vending side for a new audit, at most once per throttle window shared by all
 * instances.
 */
package drateza;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import drateza.frames.AuditCountersRequest;
import drateza.vnd_frames.VND_SEND_EVADTS_DATAREQ;

public class AuditHandler
{
    private UnicardVendingFrameSender sender;
    private List<String> auditData= new ArrayList<String>();
    private int lastLine;
    private boolean auditTimerOn;
    private Timer auditTimer;
    /**
     * Parser state: 0 idle, 1 to 3 for blocks opened by a "SELECC" line, 4 to 6 for blocks opened
     * by a "PRODUCTO" line; parseAuditFile does not reset it, so it carries over from one audit to
     * the next.
     */
    private int parserStat;
    //auditCounters
    private List<String> productId= new ArrayList<String>();
    private List<String> productPrice= new ArrayList<String>();
    private List<String> productCount= new ArrayList<String>();
    private String lastProductId;
    private String lastProductPrice;
    private int auditNofProducts;
    /**
     * Static, so the throttle is shared by all instances; null until the first request.
     */
    private  static Date lastReqDate;
    /**
     * 18*60*60*1000 = 64,800,000 ms, i.e. 18 hours between audit requests.
     */
    private static long reReqTimeOut = 18 * 60 * 60 *1000;
    
    public AuditHandler( UnicardVendingFrameSender sender)
    {
        this.lastLine = 0;
        this.auditNofProducts = 0;
        this.auditTimerOn = false;
        this.sender=sender;
    }
    
    public static void reqAudit()
    {
        // The first call always sends; later calls send only when strictly more than reReqTimeOut
        // ms have passed since the last send.
        if(lastReqDate==null)
        {
            lastReqDate= new Date();
            StateMachine.GetInstance().SendVNDframe(new VND_SEND_EVADTS_DATAREQ());
        }
        else
        {
            Date curDate = new Date();
            long dif = curDate.getTime()-lastReqDate.getTime();
            if(dif>reReqTimeOut)
            {
                lastReqDate= new Date();
                StateMachine.GetInstance().SendVNDframe(new VND_SEND_EVADTS_DATAREQ());
            }
        }
    }
    
    public void addAuditLine(String payload, int line)
    {
        // Line number 0 starts a new audit and drops the lines of any unfinished earlier one.
        if(line == 0)
        {
            this.auditData= new ArrayList<String>();//first line starts a new audit
        }
        MainApplication.Debug( payload );
        this.auditData.add(payload);
        // Each line pushes the 5-second deadline back.
        startAuditTimer();
    }
    
    public void startAuditTimer()
    {
        // Cancels the pending timer so only one task is scheduled per handler at a time.
        if( auditTimerOn )
            stopAuditTimer();
        this.auditTimer=new Timer();
        //if AuditTimer expired without other frames appendLines
        this.auditTimer.schedule(new AuditRXTimerTask(), 5000);
    	
        this.auditTimerOn=true;
    }
    
    public void stopAuditTimer()
    {
       if( this.auditTimer != null )
            this.auditTimer.cancel();
        
        this.auditTimerOn=false;
    }
    
    public class AuditRXTimerTask extends TimerTask {
        @Override
        public void run() {
        	// Ten lines or fewer are dropped without parsing or sending.
        	if(auditData.size() > 10)
        		parseAuditFile();
            auditData= new ArrayList<String>();
            stopAuditTimer();
        }
    }

    private void parseAuditFile()
    {
        // New lists on each parse, so the request built at the end holds only this audit's
        // products.
        auditNofProducts=0;
        productId = new ArrayList<String>();
        productPrice = new ArrayList<String>();
        productCount = new ArrayList<String>();
        for(int i = 0 ; i < auditData.size() ; i ++)
        {
            if(auditData.get(i).contains("SELECC"))//start of Product counter
            {
                parserStat = 1;
                // Removing every non-digit run keeps all digits on the line joined together, e.g.
                // "x 0 1" gives "01".
                lastProductId=auditData.get(i).replaceAll("\\D+","") ;//01
            }
            // This if is separate from the one above, and the else chain below belongs to it: a
            // line without "PRODUCTO" falls into the chain, so a "SELECC" line that also contains
            // "Prec" moves on to state 2 at once.
            if(auditData.get(i).contains("PRODUCTO"))//start of Product counter
            {
                parserStat = 4;
                // Takes the characters at index 10 and 11; the line must be at least 12 characters
                // long or substring throws.
                lastProductId=auditData.get(i).substring(10,12) ;//01
            }
            else
            if(parserStat == 1)
            {
                if( auditData.get(i).contains("Prec") )// Line 2 Preco:003   after select id product
                {
                    parserStat = 2;
                    lastProductPrice = auditData.get(i).replaceAll("\\D+","") ;//003
                }
            }
            else
                if(parserStat == 2)
                {
                    if( auditData.get(i).contains("CADA PRODUTO") )
                    {
                        parserStat = 3;
                    }
                }
                else
                    if(parserStat == 3)
                    {
                        parserStat = 0;
                        productId.add( lastProductId );
                        productPrice.add( lastProductPrice );
                        // The count is the first three characters of the line that follows the
                        // "CADA PRODUTO" line.
                        productCount.add( auditData.get(i).substring(0,3) );
                        auditNofProducts ++;
                    }
            else
                if(parserStat == 4)
                {
                    if( auditData.get(i).contains("Preco:") )// Line 2 Preco:003   after select id product
                    {
                        lastProductPrice = auditData.get(i).replaceAll("\\D+","") ;//003
                        parserStat = 5;
                    }
                }
                else
                    if(parserStat == 5)
                    {
                        if( auditData.get(i).contains("Com Dinheiro:") )
                        {
                            parserStat = 6;
                        }
                    }
                    else
                        if(parserStat == 6)
                        {
                            parserStat = 0;
                            productId.add( lastProductId );
                            productPrice.add( lastProductPrice );
                            // Digits only, e.g. "x: 17" gives "17".
                            String pCount = auditData.get(i).replaceAll("\\D+","") ;//17
                            productCount.add( pCount );
                            auditNofProducts ++;
                        }
        }
        // The three lists are index-aligned: entry i of each describes the same product.
        AuditCountersRequest acr= new AuditCountersRequest(this.productId,this.productPrice,this.productCount);
        this.sender.send(acr);
    }
    
    
    
    
}
