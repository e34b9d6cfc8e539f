/*
 * Keeps EVA-DTS report data in step with the product data held in NVM, through one shared static
 * instance whose fields the methods read and write. LoadEVAdtsFile loads the saved report, pushes
 * its products into NVM and starts a timer that sends a data-request frame every ten seconds.
 * CheckNewData parses the report text it is given and compares it with the last report and with
 * NVM. It records missed sales as money-vend events and stops polling once a valid report has been
 * handled.
 */
package drateza;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import drateza.cpr.FileHandler;
import drateza.frames.MoneySessionEventRequest;
import drateza.vnd_frames.VND_SEND_EVADTS_DATAREQ;

public class EvaDts_PollingMan {
            
    private Timer pollTimer;
    private boolean pollTimerOn = false;
    /**
     * Milliseconds between data-request frames; the first frame is sent with no delay.
     */
    private final int pollPeriod = 10000;

    private FileHandler fileHandler;
    
    public String fileName;
    private boolean fileLoaded = false;
    
    /**
     * Parsed form of the last accepted report and the baseline for comparison; it is null after a
     * missing or invalid file.
     */
    private EvaDts_Parser lastEvaInfo;
   
    /**
     * Shared instance: most methods act on this object's fields rather than on their own, so the
     * state lives here.
     */
    public static EvaDts_PollingMan evadts_pM = new EvaDts_PollingMan();
    
    /**
     * Copies each product's name, sale count and price from lastEvaInfo into NVM, so lastEvaInfo
     * must be non-null when this runs.
     */
    public void LoadEvaData_2RAM(){
        String nvm_pName;
        int nvm_pCounter;
        int nvm_pPrice;
        for(int a=0; a < evadts_pM.lastEvaInfo.getProductCounter(); a++){
            nvm_pName = evadts_pM.lastEvaInfo.getProductName(a);
            nvm_pCounter = evadts_pM.lastEvaInfo.getProductSalesAmount(a);
            nvm_pPrice = evadts_pM.lastEvaInfo.getProductPrice(a);
            NVM.nvm.Put_PlingProduct_Info(nvm_pName, nvm_pCounter, nvm_pPrice, false);
        }
    }
    
    
    
    /**
     * A missing or invalid file leaves lastEvaInfo null and fileLoaded false, and an invalid file
     * is also deleted. In every case polling starts, so a later valid report can become the
     * baseline.
     */
    public void LoadEVAdtsFile(){
        MainApplication.Debug("Loading Products Information (EVA-DTS ) ...");
        fileHandler = new FileHandler();
        
        if(!fileHandler.FileExists(evadts_pM.fileName)){
            evadts_pM.fileLoaded = false;
            evadts_pM.lastEvaInfo = null;
            MainApplication.DebugError("EVA-DTS File Does Not Exist.");
        }else{
            String dat = fileHandler.Read_File2String_WithNewlineCharacters(evadts_pM.fileName);
            evadts_pM.lastEvaInfo = new EvaDts_Parser(dat);
            if(evadts_pM.lastEvaInfo.isValid()){
                evadts_pM.LoadEvaData_2RAM();
                evadts_pM.fileLoaded = true;
            }else{
                MainApplication.DebugError("EVA-DTS File Corrupt - Deleted File.");
                evadts_pM.fileLoaded = false;
                evadts_pM.lastEvaInfo = null;
                fileHandler.DeleteFile(evadts_pM.fileName);
            }
        }
    
        // Arrancar polling Evadts
        evadts_pM.Start_Poll();
    }

    
    public void SaveEVAdtsFile(){
        // Only a valid parse is written, and what is written is its original text, so the file can
        // be parsed again on the next load.
        if((evadts_pM.lastEvaInfo != null) && (evadts_pM.lastEvaInfo.isValid())){
            fileHandler = new FileHandler();
            fileHandler.Write_String2File(fileName,evadts_pM.lastEvaInfo.getString());
            MainApplication.Debug("EVADTS data saved in file!");
        }else{
            MainApplication.DebugError("EVADTS data invalid! File NOT saved!");
        }      
    }
    

    public void CheckNewData(String evaDat){
        boolean dif = false;
        MainApplication.Debug("Checking new eva data file ");
        
        // With no baseline, a valid reply is stored as it is and no missed sales are reported; after
        // an invalid one polling keeps running.
        if(!fileLoaded){
            evadts_pM.lastEvaInfo = new EvaDts_Parser(evaDat);
            if(evadts_pM.lastEvaInfo.isValid()){
                evadts_pM.SaveEVAdtsFile();
                evadts_pM.LoadEvaData_2RAM();
                evadts_pM.Stop_Poll();
            }
        }else{
            // Invalid data changes nothing and leaves polling running, so the request is sent
            // again on the next tick.
            EvaDts_Parser newEvaInfo = new EvaDts_Parser(evaDat);
            if(!newEvaInfo.isValid()){
                MainApplication.DebugError("New Eva data info Invalid!");
            }else{
                MainApplication.Debug("Comparing the new data with the last data.");
                if(newEvaInfo.getPowerOutages() != evadts_pM.lastEvaInfo.getPowerOutages()){
                    dif = true;
                    MainApplication.Debug("Last Power Outage: " + evadts_pM.lastEvaInfo.getPowerOutages() + "\t New: " + newEvaInfo.getPowerOutages());
                }
                
                if(newEvaInfo.getDoorOpenings() != evadts_pM.lastEvaInfo.getDoorOpenings()){
                    dif = true;
                    MainApplication.Debug("Last Door Openings: " + evadts_pM.lastEvaInfo.getDoorOpenings() + "\t New: " + newEvaInfo.getDoorOpenings());
                }
                
                if(newEvaInfo.getProductCounter() != evadts_pM.lastEvaInfo.getProductCounter()){
                    dif = true;
                    MainApplication.Debug("Last Number of Products: " + evadts_pM.lastEvaInfo.getProductCounter() + "\t New: " + newEvaInfo.getProductCounter());
                }
                
                String pID;
                int newPrice;
                int oldPrice;
                int newCounter;
                int oldCounter;
                int nSales2Report = 0;
                // Each product is compared with the counter and price held in NVM rather than with
                // lastEvaInfo.
                for(int a=0; a < newEvaInfo.getProductCounter(); a++){
                    pID = newEvaInfo.getProductName(a);
                    newPrice = newEvaInfo.getProductPrice(a);
                    newCounter = newEvaInfo.getProductSalesAmount(a);
                    
                    oldPrice = NVM.nvm.GetCurrent_PlingProductPrice(pID);
                    oldCounter = NVM.nvm.GetCurrent_PlingProductCounter(pID);
                    nSales2Report = 0;
                    if (!NVM.nvm.PlingProduct_Exists(pID)) {
                        MainApplication.Debug("NEW PRODUCT: " + pID + "\tprice: " + newPrice + "\tsales amount: " + newCounter);
                        dif = true;
                    }else{
                        if(newPrice != oldPrice){
                            MainApplication.Debug("NEW PRICE FOR PRODUCT " + pID + ": " + newPrice + " (old: " + oldPrice + ")");
                            dif = true;
                        }
                        if(newCounter != oldCounter){
                            MainApplication.Debug("NEW SALE AMOUNT FOR PRODUCT " + pID + ": " + newCounter + " (old: " + oldCounter + ")");
                            // Missed sales are the rise in the counter: old 12 and new 15 give 3
                            // events. A drop gives a negative count and no events, and a product
                            // not yet in NVM reports none.
                            nSales2Report = newCounter - oldCounter;
                            if(nSales2Report > 0){
                                MainApplication.Debug("Number of sales missed and that will be reported: " + newCounter + "-" + oldCounter + " = " + nSales2Report);
                            }
                            dif = true;
                        }
                    }
                    for(int b=0; b<nSales2Report; b++){
                        String[] tokens = new String[0];
                        Date dNow = new Date();
                        // The product name is read as a hexadecimal number to form the event's
                        // product ID, so a name of 1A gives 26.
                        int hexProductID = Integer.parseInt(newEvaInfo.getProductName(a),16);
                        // Each event takes the next money sequence number, uses the report's
                        // current price, and is stored at once.
                        MoneySessionEventRequest moneyVendReq = new MoneySessionEventRequest(MoneySessionEventRequest.EVT_MONEYVEND, NVM.nvm.Update_and_Get_SubTOFMoneySeqNumber(MoneySessionEventRequest.EVT_MONEYVEND), dNow, hexProductID, newPrice, 0, 0, tokens, System.currentTimeMillis());
                        MainApplication.Debug(moneyVendReq.toString());
                        NVM.nvm.AddMoneyVendEvent(moneyVendReq, true);
                        NVM.nvm.Store_MoneyEventSubTofs();
                    }
                    // NVM is rewritten only for products whose price or counter changed.
                    if((newPrice != oldPrice) || (newCounter != oldCounter)){
                        NVM.nvm.Put_PlingProduct_Info(pID, newCounter, newPrice, false);
                    }
                }
                
                // Alerts are compared by count first and then by date, position by position; lists
                // of the same length whose dates all match count as unchanged.
                if(newEvaInfo.getAlertCount() != evadts_pM.lastEvaInfo.getAlertCount()){
                    dif = true;
                }else{
                    for(int a=0; a < newEvaInfo.getAlertCount(); a++){
                        if(!newEvaInfo.getAlertDate(a).equals(evadts_pM.lastEvaInfo.getAlertDate(a))){
                            MainApplication.Debug("New Alert - EvaDTS file");
                            dif = true;
                        }
                    }
                }
                
                // The new report becomes the baseline and polling stops either way; the file and
                // NVM are rewritten only when a difference was found.
                evadts_pM.lastEvaInfo = newEvaInfo;
                evadts_pM.Stop_Poll();
                if(dif){
                    evadts_pM.SaveEVAdtsFile();
                    evadts_pM.LoadEvaData_2RAM();
                }else{
                    MainApplication.Debug("EvaDTS file without changes!");
                }
            }
        }
        
    }
    
    
    public void Start_Poll(){
        MainApplication.Debug("Start Polling until a valid file is obtained.");
        // Cancelling any running timer first keeps only one polling timer active. A cancelled
        // Timer cannot be reused, so a new one is created each time.
        if(evadts_pM.pollTimerOn){
            evadts_pM.Stop_Poll();
        }
        evadts_pM.pollTimer = new Timer();
        evadts_pM.pollTimer.schedule(evadts_pM.new EvaDts_PollTask(), 0, evadts_pM.pollPeriod);
        evadts_pM.pollTimerOn = true;
    }
    
    public void Stop_Poll(){
        MainApplication.Debug("Stopped Polling the eva-dts file.");
        // pollTimer is null until Start_Poll has run once, so stopping before then only clears the
        // flag.
        if(evadts_pM.pollTimer != null){
            evadts_pM.pollTimer.cancel();
        }
        evadts_pM.pollTimerOn = false;
    }
    
    
    public class EvaDts_PollTask extends TimerTask {

        @Override
        public void run() {
            // Each tick only sends the request frame; nothing here waits for or reads a reply.
            VND_SEND_EVADTS_DATAREQ evadatareq = new VND_SEND_EVADTS_DATAREQ();
            StateMachine.sm.SendVNDframe(evadatareq);

        }
    }
}
