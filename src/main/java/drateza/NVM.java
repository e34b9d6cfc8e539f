/*
 * Keeps persistent counters, subtof sequence numbers and queued events in memory and mirrors them
 * to text files under the application directory. LoadAllFiles reads every file once at startup,
 * creating missing ones with zero defaults and resetting ones that fail to parse; after that,
 * callers bump counters and add, read and remove queued events oldest-first. Money-session events
 * are stored one per file in five directories, so adding and deleting them touches disk at once,
 * while door, button, water-level and alert events share one file per kind that is rewritten only
 * when the matching Store_ method runs. Session, sale and dispenser counters are written on every
 * increment, whereas subtof numbers stay in memory until their Store_ method runs. Per-product
 * counter and price data for one firmware type are patched into the EvaDts file instead, and a
 * timer task prunes log files daily.
 */
package drateza;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import drateza.cpr.FileHandler;
import drateza.frames.AlertEventRequest;
import drateza.frames.DoorStatusRequest;
import drateza.frames.MoneySessionEventRequest;
import drateza.frames.ServiceButtonEventRequest;
import drateza.frames.WaterLevelRequest;

/**
 * One shared instance, nvm, is built when the class loads; every queue method goes through that
 * static reference rather than through this, so queue state always belongs to the singleton even
 * if another instance is made with the public constructor.
 */
public class NVM  {
    //vars
    private FileHandler fileHandler;
    
    /**
     * Filled in by the constructor as the application path plus a fixed name; the values ending in
     * a slash are directories whose event file names are appended to them directly.
     */
    private String lastSessionNumberFile = "";
    private String lastMoneySaleNumberFile = "";
    private String productDispenseCounterFile = "";
    private String moneyEventsSubTofs = "";
    private String doorEventsFile = "";
    private String serviceButtonEventsFile = "";
    private String waterLevelEventsFile = "";
    private String serviceAlertEventsFile = "";
    private String preSelEventsDir = "";
    private String moneyVendEventsDir = "";
    private String cardVendEventsDir = "";
    private String escrowEventsDir = "";
    private String mbEventsDir = "";
    private String evadtsFile = "";
    
    /**
     * Maps a product ID to a two-element list read and written at the PRODUCT_COUNTER and
     * PRODUCT_PRICE positions; the update method looks entries up by upper-case hex text.
     */
    private Map<String, List<Integer>> nvm_productsInfo; 
    public static final int PRODUCT_COUNTER = 0;
    public static final int PRODUCT_PRICE = 1;
    
    /**
     * Read once in the constructor; it decides which product data LoadAllFiles loads and gates
     * every product-info method, which return -1, false or do nothing for other types.
     */
    private int fwType;
    /**
     * Persisted as the third value on the first line of the water-level file; it holds 0 until
     * that file is loaded.
     */
    private int nvm_waterLevel_status;
    private int nvm_sessionSeqNum;
    private int nvm_moneySaleNumber;
    /**
     * One counter per dispenser, stored at index tube-1; it is allocated only by the
     * dispenser-counter loader, so it stays null for firmware types that do not load that file.
     */
    private int[] nvm_tubeDispenseCount;
    /**
     * Five money subtof numbers addressed 1..5 by the public methods; the door, button and water
     * arrays hold two values each and are addressed 0..1.
     */
    private int[] nvm_subTofMoneySeqNumber;
    private int[] nvm_subTofDoorSeqNumber;
    private int[] nvm_subTofButtonSeqNumber;
    private int nvm_subTofAlertSeqNumber;
    private int[] nvm_subTofWaterSeqNumber;
    
    /**
     * Money-session queues by kind; index 0 is the entry added first, and each entry also has its
     * own file in the matching directory, found through its file-name ID.
     */
    private final List<MoneySessionEventRequest> preSelectionsList;
    private final List<MoneySessionEventRequest> moneyVendList;
    private final List<MoneySessionEventRequest> escrowList;
    private final List<MoneySessionEventRequest> cardVendList;
    private final List<MoneySessionEventRequest> mbVendList;
    
    /**
     * Reassigned by each of the five money loaders in turn, so after startup it holds only the
     * names found in the last directory read.
     */
    private List<String> moneyEvents_fileNames;
    
    /**
     * Queues for the other event kinds; they are saved only when the matching Store_ method
     * rewrites the whole file for that kind.
     */
    private final List<DoorStatusRequest> doorOpeningList;
    private final List<ServiceButtonEventRequest> serviceButtonsList;
    private final List<WaterLevelRequest> waterLevelList;
    private final List<AlertEventRequest> alertEventList;
    
    /**
     * Parses and formats event timestamps as twelve digits: month, day, two-digit year, hour,
     * minute and second; every loader in this class shares this one instance.
     */
    DateFormat dateF = new SimpleDateFormat("MMddyyHHmmss");
    
    //timer
    private Timer logsTimer;
    /**
     * 24 × 3600 × 1000 = 86,400,000 ms between log clean-ups.
     */
    private static final long logsHandlePeriod = 24*3600*1000; //24hours
    
    //singleton
    public static final NVM nvm = new NVM();
    //**************************************************************************
    //constructor
    public NVM(){
        // Only builds paths and empty containers; no file is read here, so LoadAllFiles must run
        // before any counter or sequence-number accessor, since the arrays those accessors index
        // are created by the loaders.
        fileHandler = new FileHandler();
        fwType = MainApplication.Get_FW_Type();
        
        // Every file sits directly in the application directory, e.g. an app path <app> gives
        // <app>/lastSessionNumber and <app>/PreSel_Events/.
        String path = MainApplication.GetAppPath() + "/";
        lastSessionNumberFile = path + "lastSessionNumber";
        lastMoneySaleNumberFile = path + "lastMoneySaleNumber";
        productDispenseCounterFile = path + "productDispenseCounterFile";
        moneyEventsSubTofs = path + "moneyEventsSubTofsFile";
        doorEventsFile = path + "doorEventsFile";
        serviceButtonEventsFile = path + "buttonEventsFile";
        waterLevelEventsFile = path + "waterLevelEventsFile";
        serviceAlertEventsFile = path + "alertEventsFile";
        preSelEventsDir = path + "PreSel_Events/";
        moneyVendEventsDir = path + "MoneyVend_Events/";
        cardVendEventsDir = path + "CardVend_Events/";
        escrowEventsDir = path + "Escrow_Events/";
        mbEventsDir = path + "MB_Events/";
        evadtsFile = path + "evaDTS_data";
        
        // The EvaDts manager is pointed at the same file; the product-info store methods read
        // evadtsFile but write through this shared field, so both hit one path while the field
        // keeps this value.
        EvaDts_PollingMan.evadts_pM.fileName = evadtsFile;
        
        preSelectionsList = new ArrayList();
        moneyVendList = new ArrayList();
        escrowList = new ArrayList();
        cardVendList = new ArrayList();
        mbVendList = new ArrayList();
        moneyEvents_fileNames = new ArrayList();
        
        doorOpeningList = new ArrayList();
        serviceButtonsList = new ArrayList();
        waterLevelList = new ArrayList();
        alertEventList = new ArrayList();
        nvm_productsInfo = new HashMap();
    }
    //**************************************************************************
    public void LoadAllFiles(){       
        // Session and sale numbers load first; then at most one product source is read depending
        // on fwType, and neither is read for any other firmware type.
        Load_SessionSeqNumber();
        Load_MoneySaleNumber();
        // The two firmware types in this test use per-dispenser counters; the type in the next
        // test keeps per-product data in the EvaDts file instead.
        if(MainApplication.FW_TYPE_JOFEMAR == fwType || MainApplication.FW_TYPE_NESPRESSO == fwType){
            Load_ProductDispensersCountersFile(); 
        }else if(MainApplication.FW_TYPE_PLING == fwType){
            Load_PlingProductsInfoFile(); //reads the EvaDts file
        }
        // Loads the five money subtof numbers and then all five money-event directories, before
        // the single-file event kinds.
        Load_MoneySubTofs_and_EventsFiles();
        Load_DoorOpeningsFile();
        Load_ServiceButtonsFile();
        Load_WaterLevelEvents();
        Load_AlertEventsFile();
    }
    //**************************************************************************
    private void Load_SessionSeqNumber(){
        MainApplication.Debug("Loading Last Session Sequence Number ...");
        
        // A missing file is created holding 0 so the read below finds text; a file that does not
        // parse as an int, such as an empty one or '12a', is overwritten with 0 and the counter
        // restarts from 0.
        if(!fileHandler.FileExists(lastSessionNumberFile)){
            fileHandler.Write_String2File(lastSessionNumberFile, "0");
        }
        
        try{
            // A file holding 41 loads as 41; the next Update_Store_Get_SessionSeqNumber then
            // returns 42 and writes 42 back.
            nvm_sessionSeqNum = Integer.parseInt(fileHandler.Read_File2String(lastSessionNumberFile));
        }catch(Exception e){
            MainApplication.DebugError("Last Session Number CORRUPT. Last Session Numer = 0." + e.toString());
            fileHandler.Write_String2File(lastSessionNumberFile, "0");
            nvm_sessionSeqNum = 0;
        }
    }
    //**************************************************************************
    public int GetCurrent_SessionSeqNumber(){
        return nvm_sessionSeqNum;
    }

    //**************************************************************************
    public synchronized int Update_Store_Get_SessionSeqNumber(){
        // Increments first and writes the new value before returning it, so the file holds the
        // last number handed out; synchronized so concurrent callers on this instance never
        // receive the same number.
        nvm_sessionSeqNum++;
        fileHandler.Write_String2File(lastSessionNumberFile, "" + nvm_sessionSeqNum);
        return nvm_sessionSeqNum;
    }
    //**************************************************************************
    private void Load_MoneySaleNumber(){
        MainApplication.Debug("Loading Money Sale Number ...");
        
        // Same create-then-read scheme as the session number: a new install loads 0, so the first
        // Update_Store_Get_MoneySaleNumber returns 1.
        if(!fileHandler.FileExists(lastMoneySaleNumberFile)){
            fileHandler.Write_String2File(lastMoneySaleNumberFile, "0");
        }
        
        try{
            nvm_moneySaleNumber = Integer.parseInt(fileHandler.Read_File2String(lastMoneySaleNumberFile));
        }catch(Exception e){
            MainApplication.DebugError("Last Money Sale Number CORRUPT. Last Money Sale Number = 0." + e.toString());
            fileHandler.Write_String2File(lastMoneySaleNumberFile, "0");
            nvm_moneySaleNumber = 0;
        }
    }
    //**************************************************************************
    public int GetCurrent_MoneySaleNumber(){
        return nvm_moneySaleNumber;
    }

    //**************************************************************************
    public synchronized int Update_Store_Get_MoneySaleNumber(){
        // Persisted immediately, like the session number, so a restart continues from the last
        // value returned.
        nvm_moneySaleNumber++;
        fileHandler.Write_String2File(lastMoneySaleNumberFile, "" + nvm_moneySaleNumber);
        return nvm_moneySaleNumber;
    }
    //**************************************************************************
    //accepts the old format (one comma separated line) and the newer one
    //(one counter per line); an old file is rewritten in the newer format
    private void Load_ProductDispensersCountersFile(){
        int i = 0;
        int size = 0;
        // Allocated before any read so every fallback path, which calls
        // SetandStore_ProductDispCountersDefaults and writes into this array, has somewhere to
        // store the zeros.
        nvm_tubeDispenseCount = new int[MainApplication.GetNumberOfDispensers()];
        
        MainApplication.Debug("Loading Product Dispensers Counters ...");
        
        // A new file is written with all zeros in the one-per-line format, then read back below
        // like any other file.
        if(!fileHandler.FileExists(productDispenseCounterFile)){
            MainApplication.Debug("Created file: " + productDispenseCounterFile);
            SetandStore_ProductDispCountersDefaults();
        }
        
        List<String> list = fileHandler.Read_File2ArrayString(productDispenseCounterFile);
        size = list.size();
        // A single line is taken as the old format: with 3 dispensers, '5,7,2' loads as [5,7,2]
        // and the file is rewritten as 5, 7 and 2 on separate lines. With one dispenser both
        // formats are one line, so that case is handled here.
        if(size == 1){ //old version (only one String)
            String[] counters = list.get(0).split(",");
            // A wrong number of comma fields resets every counter to 0 instead of loading a
            // partial set.
            if(counters.length != MainApplication.GetNumberOfDispensers()){
                MainApplication.DebugError("Number of counter (" + counters.length + ") not matching" + MainApplication.GetNumberOfDispensers());
                SetandStore_ProductDispCountersDefaults();
            }else{
                try{
                    StringBuffer str = new StringBuffer();
                    for(i = 0; i < MainApplication.GetNumberOfDispensers(); i++){
                        nvm_tubeDispenseCount[i] = Integer.parseInt(counters[i]);
                        str.append(nvm_tubeDispenseCount[i]);
                        
                        if(i != MainApplication.GetNumberOfDispensers() - 1){
                            str.append("\n");
                        }
                    }
                    fileHandler.Write_String2File(productDispenseCounterFile, str.toString());
                }catch(Exception expt){
                    MainApplication.DebugError("ERROR: Product Dispense Counter CORRUPT.");
                    MainApplication.DebugError(expt.toString());
                    SetandStore_ProductDispCountersDefaults();
                }   
            }
        }else{ //newer version (file with MainApplication.GetNumberOfDispensers() lines)
            // Any other line count, including an empty file with zero lines while dispensers are
            // configured, ends the process through System.exit(0); the counters are not reset in
            // this case.
            if(size == MainApplication.GetNumberOfDispensers()){
                try{
                    for(int a = 0; a < MainApplication.GetNumberOfDispensers(); a++){
                        // Each line must parse as a whole int; one bad line resets every counter
                        // to 0.
                        nvm_tubeDispenseCount[a] = Integer.parseInt(list.get(a));
                    }
                }catch(Exception e){
                    MainApplication.DebugError("Product Dispense Counter CORRUPT.");
                    MainApplication.DebugError(e.toString());
                    SetandStore_ProductDispCountersDefaults();
                }
            }else{
                MainApplication.DebugError("Product dispenser counter file has " + size + " lines.");
                MainApplication.DebugError("Older version should have only 1 line. Newer version should have " + MainApplication.GetNumberOfDispensers() + " lines.");
                MainApplication.DebugError("APPLICATION WILL BE KILLED!");
                System.exit(0);
            }
        }
    }
    //**************************************************************************
    private void SetandStore_ProductDispCountersDefaults(){
        // Writes one 0 per dispenser on separate lines with no trailing newline, the same layout
        // the one-per-line reader expects; e.g. 3 dispensers give 0, 0, 0 on three lines.
        int i = 0;
        StringBuffer str = new StringBuffer();
        
        MainApplication.Debug("Setting and Storing Default Product Dispensers Counters");
              
        for(i = 0; i < MainApplication.GetNumberOfDispensers(); i++){
            nvm_tubeDispenseCount[i] = 0;
            str.append("0");
            if(i != MainApplication.GetNumberOfDispensers() - 1){
                str.append("\n");
            }
        }
        fileHandler.Write_String2File(productDispenseCounterFile, str.toString());
    }
    //**************************************************************************
    public int GetCurrent_ProductDispenseCounter(int tube){
        // Tubes are numbered from 1: tube 1 reads index 0, while 0, negative values or numbers
        // above the dispenser count return -1.
        if((tube > 0) && (tube <= MainApplication.GetNumberOfDispensers())){
            return nvm_tubeDispenseCount[tube - 1];
        }else{
            return -1;
        }
    }
    //**************************************************************************
    public synchronized int Update_Store_Get_ProductDispenseCounter(int tube){
        // Same 1-based check; -1 means nothing was incremented or written.
        if((tube > 0) && (tube <= MainApplication.GetNumberOfDispensers())){
            nvm_tubeDispenseCount[tube - 1]++;

            StringBuffer str = new StringBuffer();
            for(int a = 0; a < MainApplication.GetNumberOfDispensers(); a++){ //stores all the counters, one per line
                str.append(nvm_tubeDispenseCount[a]);
                if(a != MainApplication.GetNumberOfDispensers()-1){
                    str.append("\n");
                }
            }
                    
            // The whole file is rewritten on every dispense, keeping the one-line-per-counter
            // layout that the loader reads back.
            fileHandler.Write_String2File(productDispenseCounterFile, str.toString());
            
            return nvm_tubeDispenseCount[tube - 1];
        }else{
            return -1;
        }
    }
    //**************************************************************************
    private void Load_MoneySubTofs_and_EventsFiles(){
        MainApplication.Debug("Loading Money Events SubTofs ...");
        
        if(!fileHandler.FileExists(moneyEventsSubTofs)){
            // A missing file starts with five zeros, one per money subtof.
            fileHandler.Write_String2File(moneyEventsSubTofs, "0,0,0,0,0");
            MainApplication.Debug("File created: " + moneyEventsSubTofs);
        }
        
        String str = fileHandler.Read_File2String(moneyEventsSubTofs);
        
        // Created fresh on every load, so all five values are 0 before parsing starts.
        nvm_subTofMoneySeqNumber = new int[5];
        try{
            String[] subTof = str.split(",");
            
            try{
                StringBuilder tmp = new StringBuilder();
                
                tmp.append("SubSNs");
                for(int b = 0; b < 5; b++){
                    // Missing trailing fields default to 0, so '3,9' loads as [3,9,0,0,0]; fields
                    // beyond the fifth are ignored.
                    if(subTof.length > b){
                        nvm_subTofMoneySeqNumber[b] = Integer.parseInt(subTof[b]);
                    }else{
                        nvm_subTofMoneySeqNumber[b] = 0;
                    }
                    tmp.append("\t[");tmp.append(b);tmp.append("]=");tmp.append(nvm_subTofMoneySeqNumber[b]);
                }
                MainApplication.Debug(tmp.toString());
            }catch(Exception e){ 
                MainApplication.DebugError("ERROR: Money SubTofs File CORRUPT. Last Money Event Sequence Numbers: 0,0,0,0,0 " + e.toString());
                fileHandler.Write_String2File(moneyEventsSubTofs, "0,0,0,0,0");
                
                for(int b = 0; b < 5; b++){
                    nvm_subTofMoneySeqNumber[b] = 0;
                }
            }
        }catch(Exception exp){
            // Reached only if the text cannot be split; the array then keeps the zeros it was
            // created with and the file is left as it is.
            MainApplication.DebugError("ERROR: Money Session SubTofs File CORRUPT." + exp.toString());
        }
        
        // Each directory loader passes its files to Load_MoneySessionEventRequest, which queues
        // with save2file false, so loading never rewrites event files.
        Load_PreSelEvents();
        Load_MoneyVendEvents();
        Load_CardVendEvents();
        Load_MBVendEvents();
        Load_EscrowEvents();
    }
    //**************************************************************************
    public void Load_MoneySessionEventRequest(String info, String fileID){
        MoneySessionEventRequest event;
        // Parses one record whose fields are separated by '$', escaped because split takes a
        // regular expression; field 0 selects the event kind, and the file's numeric ID is kept on
        // the event so later deletes can rebuild the file name.
        String[] tokens = info.split("\\$");
        // An empty first field becomes -1 and a non-numeric one 0 through Str2Int; a value
        // matching no case constant is skipped without a log line, since the switch has no
        // default.
        int subtof = Str2Int(tokens[0]);
        
        try{
            switch(subtof){
                case MoneySessionEventRequest.EVT_PRESELECTION:
                    event = new MoneySessionEventRequest(subtof,
                            Str2Int(tokens[1]), //sessionID
                            dateF.parse(tokens[2]), //date
                            Str2Int(tokens[3]), //distributionChannel
                            Str2Int(tokens[4]), //MDB ProductID
                            tokens[5], //productID
                            Long.valueOf(fileID)); //fileNameID
                    
                    // save2file is false because this record was itself read from an existing
                    // file.
                    AddPreSelEvent(event, false);
                    MainApplication.Debug("MONEY SESSION (PRESELECTION) EVENT LOADED: " + event.toString());
                    break;
                case MoneySessionEventRequest.EVT_MONEYVEND:
                    // Money-vend layout: fields 1 to 5 as noted below, field 6 the number of
                    // credit values and field 7 those values joined by commas.
                    int nofVals = Str2Int(tokens[6]);
                    String[] values = null;
                    
                    if(nofVals > 0){
                        values = tokens[7].split(",");
                    }
                    
                    // && binds tighter than ||, so the record is accepted when the count is 0 with
                    // no values, or when the comma list has exactly the stated count, e.g. count 2
                    // with '10,20'. A negative count leaves values null, so the length check
                    // throws and the generic catch logs the record as corrupt.
                    if((values == null) && (nofVals == 0) || values.length == nofVals){
                        event = new MoneySessionEventRequest(subtof,
                            Str2Int(tokens[1]), //sessionID
                            dateF.parse(tokens[2]), //date
                            Str2Int(tokens[3]), //distributionChannel,
                            Str2Int(tokens[4]), //MDB ProductID
                            Str2Int(tokens[5]), //totalCredit
                            nofVals, //numberOfValues
                            values, //credits
                            Long.valueOf(fileID)); //fileNameID
                    
                        AddMoneyVendEvent(event, false);
                        MainApplication.Debug("MONEY SESSION (MONEYVEND) EVENT LOADED: " + event.toString());
                    }else{
                        MainApplication.DebugError("MONEY SESSION (MONEYVEND) EVENT DISCARDED: NofValues is wrong!");
                    }
                    break;
                case MoneySessionEventRequest.EVT_ESCROW:
                    // Escrow records carry no channel or product, so the count moves to field 3
                    // and the values to field 4.
                    int escrowNofVals = Str2Int(tokens[3]);
                    String[] escrowValues = null;
                    
                    if(escrowNofVals > 0){
                        escrowValues = tokens[4].split(",");
                    }
                    
                    if((escrowValues == null) && (escrowNofVals == 0) || escrowValues.length == escrowNofVals){
                        event = new MoneySessionEventRequest(subtof,
                            Str2Int(tokens[1]), //sessionID
                            dateF.parse(tokens[2]), //date
                            escrowNofVals, //numberOfValues
                            escrowValues, //credits
                            Long.valueOf(fileID)); //fileNameID
                    
                        AddEscrowEvent(event, false);
                        MainApplication.Debug("MONEY SESSION (ESCROW) EVENT LOADED: " + event.toString());
                    }else{
                        MainApplication.DebugError("MONEY SESSION (ESCROW) EVENT DISCARDED: NofValues is wrong!");
                    }
                    break;
                case MoneySessionEventRequest.EVT_CARDVEND:
                    // Card-vend records add a card type and a text country, which pushes the count
                    // to field 7 and the values to field 8.
                    int cardNofVals = Str2Int(tokens[7]);
                    String[] cardValues = null;
                    
                    if(cardNofVals > 0){
                        cardValues = tokens[8].split(",");
                    }
                    
                    if((cardValues == null) && (cardNofVals == 0) || cardValues.length == cardNofVals){
                        event = new MoneySessionEventRequest(subtof,
                            Str2Int(tokens[1]), //sessionID
                            dateF.parse(tokens[2]), //date
                            Str2Int(tokens[3]), //distributionChannel,
                            Str2Int(tokens[4]), //cardType
                            tokens[5], //cardCountry
                            Str2Int(tokens[6]), //totalCredit
                            cardNofVals, //numberOfValues
                            cardValues, //credits
                            Long.valueOf(fileID)); //fileNameID
                    
                        AddCardVendItem(event, false);
                        MainApplication.Debug("MONEY SESSION (CARDVEND) EVENT LOADED: " + event.toString());
                    }else{
                        MainApplication.DebugError("MONEY SESSION (CARDVEND) EVENT DISCARDED: NofValues is wrong!");
                    }
                    break;
                case MoneySessionEventRequest.EVT_MBVEND:
                    // Same field positions as card vend, with a numeric field 5 where card vend
                    // has a country string.
                    int mbNofVals = Str2Int(tokens[7]);
                    String[] mbValues = null;
                    
                    if(mbNofVals > 0){
                        mbValues = tokens[8].split(",");
                    }
                    
                    if((mbValues == null) && (mbNofVals == 0) || mbValues.length == mbNofVals){
                        event = new MoneySessionEventRequest(subtof,
                            Str2Int(tokens[1]), //sessionID
                            dateF.parse(tokens[2]), //date
                            Str2Int(tokens[3]), //distributionChannel,
                            Str2Int(tokens[4]), //MDB ProductID
                            Str2Int(tokens[5]), //cardType
                            Str2Int(tokens[6]), //totalCredit
                            mbNofVals, //numberOfValues
                            mbValues, //credits
                            Long.valueOf(fileID)); //fileNameID
                    
                        AddMBVendItem(event, false);
                        MainApplication.Debug("MONEY SESSION (MBVEND) EVENT LOADED: " + event.toString());
                    }else{
                        MainApplication.DebugError("MONEY SESSION (MBVEND) EVENT DISCARDED: NofValues is wrong!");
                    } 
                    break;
            }
        }catch(ParseException pe){
            // A date that does not match the twelve-digit pattern lands here; missing fields or a
            // non-numeric file ID land in the generic catch. In both cases nothing is queued and
            // loading moves on to the next file.
            MainApplication.DebugError("ERROR: Money Session Events File CORRUPT. [PARSE] " + pe.toString());
        }catch(Exception exp){
            MainApplication.DebugError("ERROR: Money Session Events File CORRUPT." + exp.toString());
        }    
    }
    //**************************************************************************
    private void Load_PreSelEvents(){
        
        // Creates the directory on first run so the listing below has a place to scan.
        fileHandler.CreateDir_If_DoesNot_Exists(preSelEventsDir);
        moneyEvents_fileNames = fileHandler.Read_Filenames2ArrayString(preSelEventsDir, "mE_f");   
        
        MainApplication.Debug("Loading Pre-Selection Events:");
        // Events are queued in the order the file names are returned, which decides which one
        // GetOldest_PreSelEvent later reports as oldest.
        for(int i = 0; i < moneyEvents_fileNames.size(); i++){
            String fname = moneyEvents_fileNames.get(i);
            MainApplication.Debug(fname);
            
            // The ID is the text after the last '/' with the four-character 'mE_f' prefix skipped,
            // so '.../mE_f123456' gives '123456', which Long.valueOf then parses.
            Load_MoneySessionEventRequest(fileHandler.Read_File2String(fname), fname.substring(fname.lastIndexOf("/")+5));
            
            MainApplication.Debug("Number of Pre-Selections Events loaded: " + (i+1) + "/" + moneyEvents_fileNames.size());
        }
    }
    //**************************************************************************
    private void Load_MoneyVendEvents(){
        
        // Same create, list and parse scheme as the pre-selection loader; record kind comes from
        // each file's first field, not from the directory it sits in.
        fileHandler.CreateDir_If_DoesNot_Exists(moneyVendEventsDir);
        moneyEvents_fileNames = fileHandler.Read_Filenames2ArrayString(moneyVendEventsDir, "mE_f");   
        
        MainApplication.Debug("Loading Money Vend Events:");
        for(int i = 0; i < moneyEvents_fileNames.size(); i++){
            String fname = moneyEvents_fileNames.get(i);
            MainApplication.Debug(fname);
            
            Load_MoneySessionEventRequest(fileHandler.Read_File2String(fname), fname.substring(fname.lastIndexOf("/")+5));
            
            MainApplication.Debug("Number of Money Vend Events loaded: " + (i+1) + "/" + moneyEvents_fileNames.size());
        }
    }    
    //**************************************************************************
    private void Load_CardVendEvents(){
        
        // Card-vend files are found by the same 'mE_f' prefix in their own directory.
        fileHandler.CreateDir_If_DoesNot_Exists(cardVendEventsDir);
        moneyEvents_fileNames = fileHandler.Read_Filenames2ArrayString(cardVendEventsDir, "mE_f");   
        
        MainApplication.Debug("Loading Card Vend Events:");
        for(int i = 0; i < moneyEvents_fileNames.size(); i++){
            String fname = moneyEvents_fileNames.get(i);
            MainApplication.Debug(fname);
            
            Load_MoneySessionEventRequest(fileHandler.Read_File2String(fname), fname.substring(fname.lastIndexOf("/")+5));
                                    
            MainApplication.Debug("Number of Card Vend Events loaded: " + (i+1) + "/" + moneyEvents_fileNames.size());
        }
    }
    //**************************************************************************
    private void Load_MBVendEvents(){
        
        // Files in this directory go through the same record parser and are queued by their
        // field-0 kind.
        fileHandler.CreateDir_If_DoesNot_Exists(mbEventsDir);
        moneyEvents_fileNames = fileHandler.Read_Filenames2ArrayString(mbEventsDir, "mE_f");   
        
        MainApplication.Debug("Loading MB Vend Events:");
        for(int i = 0; i < moneyEvents_fileNames.size(); i++){
            String fname = moneyEvents_fileNames.get(i);
            MainApplication.Debug(fname);
            
            Load_MoneySessionEventRequest(fileHandler.Read_File2String(fname), fname.substring(fname.lastIndexOf("/")+5));
                                    
            MainApplication.Debug("Number of MB Vend Events loaded: " + (i+1) + "/" + moneyEvents_fileNames.size());
        }
    }
    //**************************************************************************
    private void Load_EscrowEvents(){
        
        // Escrow files are loaded last of the five money directories.
        fileHandler.CreateDir_If_DoesNot_Exists(escrowEventsDir);
        moneyEvents_fileNames = fileHandler.Read_Filenames2ArrayString(escrowEventsDir, "mE_f");   
        
        MainApplication.Debug("Loading Escrow Events:");
        for(int i = 0; i < moneyEvents_fileNames.size(); i++){
            String fname = moneyEvents_fileNames.get(i);
            MainApplication.Debug(fname);
            
            Load_MoneySessionEventRequest(fileHandler.Read_File2String(fname), fname.substring(fname.lastIndexOf("/")+5));
                        
            MainApplication.Debug("Number of Escrow Events loaded: " + (i+1) + "/" + moneyEvents_fileNames.size());
        }
    }
    //**************************************************************************
    public int GetCurrent_SubTOFMoneySeqNumber(int subtof){
        // Money subtof numbers are addressed 1..5 and stored at index-1; anything else returns -1.
        if((subtof > 0) && (subtof <= 5)){
            return nvm_subTofMoneySeqNumber[subtof-1];
        }else{
            return -1;
        }
    }
    //**************************************************************************
    public int Update_and_Get_SubTOFMoneySeqNumber(int subtof){
        // Bumps only the in-memory value; nothing reaches disk until Store_MoneyEventSubTofs runs,
        // so a restart in between reloads the older number.
        if((subtof > 0) && (subtof <= 5)){
            nvm_subTofMoneySeqNumber[subtof-1]++;
            return nvm_subTofMoneySeqNumber[subtof-1];
        }else{
            return -1;
        }
    }
    //**************************************************************************
    public synchronized boolean Store_MoneyEventSubTofs(){
        int i = 0;
        
        if(!fileHandler.FileExists(moneyEventsSubTofs)){
            // The placeholder write only makes the file exist; it is overwritten right away with
            // the five numbers joined by commas, e.g. '3,9,0,0,0'.
            fileHandler.Write_String2File(moneyEventsSubTofs, " ");
            MainApplication.Debug("File created: " + moneyEventsSubTofs);
        }
        
        StringBuffer tmp = new StringBuffer();
        for(i = 0; i < 5; i++){
            tmp.append(nvm_subTofMoneySeqNumber[i]);
            if(i < 4){
                tmp.append(",");
            }
        }
        
        fileHandler.Write_String2File(moneyEventsSubTofs, tmp.toString());
        
        // There is no failure branch, so the result is true on every return.
        return true;
    }
    //**************************************************************************
    public synchronized void DeleteOldest_CardVendItem() {
        // Deletes the event's file before dropping it from the queue; the name is rebuilt from the
        // directory, the 'mE_f' prefix and the file-name ID, the same way AddCardVendItem built
        // it. On an empty queue get(0) throws before anything is deleted.
        MoneySessionEventRequest event = nvm.cardVendList.get(0);
        String fname = cardVendEventsDir + "mE_f" + event.GetFileNameID();
        
        fileHandler.DeleteFile(fname);
        nvm.cardVendList.remove(0);
    }    
    //**************************************************************************
    public synchronized void DeleteOldest_MBVendItem() {
        // Same file-then-queue removal as for card vend, using the MB directory.
        MoneySessionEventRequest event = nvm.mbVendList.get(0);
        String fname = mbEventsDir + "mE_f" + event.GetFileNameID();
        
        fileHandler.DeleteFile(fname);
        nvm.mbVendList.remove(0);
    }
    //**************************************************************************
    public synchronized void DeleteOldest_PreSelEvent() {
        // Removes the pre-selection file and then the queue head.
        MoneySessionEventRequest event = nvm.preSelectionsList.get(0);
        String fname = preSelEventsDir + "mE_f" + event.GetFileNameID();
        
        fileHandler.DeleteFile(fname);
        nvm.preSelectionsList.remove(0);
    }
    //**************************************************************************
    public synchronized void DeleteOldest_MoneyVendEvent() {
        // Removes the money-vend file and then the queue head.
        MoneySessionEventRequest event = nvm.moneyVendList.get(0);
        String fname = moneyVendEventsDir + "mE_f" + event.GetFileNameID();
        
        fileHandler.DeleteFile(fname);
        nvm.moneyVendList.remove(0);
    }
    //**************************************************************************
    public synchronized void DeleteOldest_EscrowEvent() {
        // Removes the escrow file and then the queue head.
        MoneySessionEventRequest event = nvm.escrowList.get(0);
        String fname = escrowEventsDir + "mE_f" + event.GetFileNameID();
        
        fileHandler.DeleteFile(fname);
        nvm.escrowList.remove(0);
    }
    //**************************************************************************
    public synchronized MoneySessionEventRequest GetOldest_CardVendItem() {
        // Returns the head without removing it; callers check CardVendList_isEmpty first, since
        // get(0) on an empty ArrayList throws IndexOutOfBoundsException. The other GetOldest_
        // methods follow the same rule.
        return nvm.cardVendList.get(0);
    }
    //**************************************************************************
    public synchronized MoneySessionEventRequest GetOldest_MBVendItem() {
        return nvm.mbVendList.get(0);
    }    
    //**************************************************************************
    public synchronized MoneySessionEventRequest GetOldest_PreSelEvent() {
        return nvm.preSelectionsList.get(0);
    }
    //**************************************************************************
    public synchronized MoneySessionEventRequest GetOldest_MoneyVendEvent() {
        return nvm.moneyVendList.get(0);
    }
    //**************************************************************************
    public synchronized MoneySessionEventRequest GetOldest_EscrowEvent() {
        return nvm.escrowList.get(0);
    }
    //**************************************************************************
    private void SaveMoneyEvent2File(String filePath, String info){
        // Never overwrites: if a file with the same ID already exists, the new event text is only
        // logged and not written, though the Add caller still queues the event in memory.
        if(!fileHandler.FileExists(filePath)){
            fileHandler.Write_String2File(filePath, info);
            MainApplication.Debug("File created: " + filePath);
        }else{
            MainApplication.DebugError("Event " + info + " was not saved because the file " + filePath + " already exists!");
        }
    } 
    //**************************************************************************
    public synchronized void AddCardVendItem(MoneySessionEventRequest event, boolean save2file){
        
        // save2file is false when a loader re-queues events read from disk; new events pass true
        // so each gets its own file named after its file-name ID.
        if(save2file){
            String fileName = cardVendEventsDir + "mE_f" + event.GetFileNameID();
            SaveMoneyEvent2File(fileName, event.compactInfo_toString());
        }
        
        nvm.cardVendList.add(event);
    }
    //**************************************************************************
    public synchronized void AddMBVendItem(MoneySessionEventRequest event, boolean save2file){
        
        // Same save-then-queue order as AddCardVendItem, using the MB directory.
        if(save2file){
            String fileName = mbEventsDir + "mE_f" + event.GetFileNameID();
            SaveMoneyEvent2File(fileName, event.compactInfo_toString());
        }
        
        nvm.mbVendList.add(event);
    }    
    //**************************************************************************
    public synchronized void AddPreSelEvent(MoneySessionEventRequest event, boolean save2file){
        
        // Pre-selection events follow the same save-then-queue order.
        if(save2file){
            String fileName = preSelEventsDir + "mE_f" + event.GetFileNameID();
            SaveMoneyEvent2File(fileName, event.compactInfo_toString());
        }
        
        nvm.preSelectionsList.add(event);
    }
    //**************************************************************************
    public synchronized void AddMoneyVendEvent(MoneySessionEventRequest event, boolean save2file){
        
        // Money-vend events follow the same save-then-queue order.
        if(save2file){
            String fileName = moneyVendEventsDir + "mE_f" + event.GetFileNameID();
            SaveMoneyEvent2File(fileName, event.compactInfo_toString());
        }
        
        nvm.moneyVendList.add(event);
    }
    //**************************************************************************
    public synchronized void AddEscrowEvent(MoneySessionEventRequest event, boolean save2file){
        
        // Escrow events follow the same save-then-queue order.
        if(save2file){
            String fileName = escrowEventsDir + "mE_f" + event.GetFileNameID();
            SaveMoneyEvent2File(fileName, event.compactInfo_toString());
        }
        
        nvm.escrowList.add(event);
    }
    //**************************************************************************
    public synchronized boolean CardVendList_isEmpty(){
        // The isEmpty checks take the same lock as the Get, Add and Delete methods on this
        // instance.
        return nvm.cardVendList.isEmpty();
    }
    //**************************************************************************
    public synchronized boolean MBVendList_isEmpty(){
        return nvm.mbVendList.isEmpty();
    }    
    //**************************************************************************
    public synchronized boolean PreSelList_isEmpty(){
        return nvm.preSelectionsList.isEmpty();
    }
    //**************************************************************************
    public synchronized boolean MoneyVendList_isEmpty(){
        return nvm.moneyVendList.isEmpty();
    }
    //**************************************************************************
    public synchronized boolean EscrowList_isEmpty(){
        return nvm.escrowList.isEmpty();
    }
    //**************************************************************************
    private void Load_PlingProductsInfoFile(){
        // Repeats the firmware check made in LoadAllFiles and reads the EvaDts file through the
        // polling manager, whose fileName the constructor set.
        if(MainApplication.FW_TYPE_PLING == fwType){
            //loads initial values from evaDTS file
            EvaDts_PollingMan.evadts_pM.LoadEVAdtsFile();
        }
    }
    //**************************************************************************
    public synchronized void Put_PlingProduct_Info(String pID, int counter, int price, boolean save2file){
        
        // Replaces any earlier entry for the ID with a fresh [counter, price] list; with save2file
        // true the two EvaDts lines for that ID are rewritten at once. On other firmware types the
        // call changes nothing.
        if(MainApplication.FW_TYPE_PLING == fwType){ 
            List<Integer> info = new ArrayList<>();
            info.add(counter);
            info.add(price);

            nvm_productsInfo.put(pID, info); 
            
            if(save2file){
                Store_PlingProductInfo_2EvaDtsFile(pID);
                MainApplication.Debug("Product Info saved to file: " + pID + "," + counter + "," + price);
            }
        }
    }    
    //**************************************************************************
    public void ListAll_PlingProducts(){
        // Logs one 'id,counter,price' line per product in HashMap iteration order, which is
        // unspecified.
        if(MainApplication.FW_TYPE_PLING == fwType){
            Set <String>keySet = nvm_productsInfo.keySet();
            Iterator <String>keySetIterator = keySet.iterator();

            while(keySetIterator.hasNext()){
                String key = keySetIterator.next();
                List <Integer> info = nvm_productsInfo.get(key);
                MainApplication.Debug("" + key + "," + info.get(PRODUCT_COUNTER) + "," + info.get(PRODUCT_PRICE));
            }        
        }
    }    
    //**************************************************************************
    //replaces product info with same ID in the file.
    //the product line is written as PA1*<id>*<price>; the counter is the
    //second field of the following line
    public synchronized void Store_PlingProductInfo_2EvaDtsFile(String pName){  
        if(MainApplication.FW_TYPE_PLING == fwType){
            MainApplication.Debug("Storing one Product Info to the EvaDTS file ... ");
            StringBuffer str = new StringBuffer();
            // Products missing from the map are only logged and the file is left untouched.
            if(nvm_productsInfo.containsKey(pName)){ //check if product exists
                List <String> evadtsStringLines = fileHandler.Read_File2ArrayString(evadtsFile);
                List <Integer> info = nvm_productsInfo.get(pName);
                
                //finds the first line containing the product tag
                int idx = evadtsStringLines.indexOf(new Object() {
                    @Override
                    public boolean equals(Object obj) {
                        return obj.toString().contains("PA1*" + pName);
                    }
                });
                
                evadtsStringLines.set(idx, "PA1*" + pName + "*" + info.get(PRODUCT_PRICE));

                // The following line is split on '*' and its second field replaced: with counter
                // 16, 'X*15*0' becomes 'X*16*0'. String.split drops trailing empty fields, so a
                // trailing '*' on that line is not kept.
                String[] tmp = evadtsStringLines.get(idx+1).split("\\*");
                tmp[1] = "" + info.get(PRODUCT_COUNTER);
                str.setLength(0);
                for(int i = 0; i < tmp.length; i++){
                    if(0 == i){
                        str.append(tmp[i]);
                    }else{
                        str.append("*"); str.append(tmp[i]);
                    }
                }
                
                evadtsStringLines.set(idx+1, str.toString());
                // Writes the whole list back, touching only the two patched lines, to the
                // manager's fileName, the same path as the read above while that field holds the
                // constructor's value.
                fileHandler.Write_ArrayString2File(EvaDts_PollingMan.evadts_pM.fileName, evadtsStringLines);                
            }else{
                MainApplication.DebugError("Product " + pName + " does not exists!");
            }
        }
    }    
    //**************************************************************************
    //replaces all products info in the file.
    //the product line is written as PA1*<id>*<price>; the counter is the
    //second field of the following line
    public synchronized void Store_AllPlingProductsInfo_2EvaDtsFile(){ 
        if(MainApplication.FW_TYPE_PLING == fwType){
            MainApplication.Debug("Storing All Products Info to the EvaDTS file ... ");
            // Reads the file once, patches the price line and the following counter line for every
            // product in the map, then writes once at the end.
            List <String> evadtsStringLines = fileHandler.Read_File2ArrayString(evadtsFile);
            
            StringBuffer str = new StringBuffer();
            Set <String>keySet = nvm_productsInfo.keySet();
            Iterator <String>keySetIterator = keySet.iterator();

            while(keySetIterator.hasNext()){

                // Final because the anonymous probe below captures it; the same
                // first-substring-match rule applies to each key.
                final String key = keySetIterator.next();
                List <Integer> info = nvm_productsInfo.get(key);                
                
                //finds the first line containing the product tag
                int idx = evadtsStringLines.indexOf(new Object() {
                    @Override
                    public boolean equals(Object obj) {
                        return obj.toString().contains("PA1*" + key);
                    }
                });
                evadtsStringLines.set(idx, "PA1*" + key + "*" + info.get(PRODUCT_PRICE));

                String[] tmp = evadtsStringLines.get(idx+1).split("\\*");
                tmp[1] = "" + info.get(PRODUCT_COUNTER);
                str.setLength(0);
                for(int i = 0; i < tmp.length; i++){
                    if(0 == i){
                        str.append(tmp[i]);
                    }else{
                        str.append("*"); str.append(tmp[i]);
                    }
                }

                evadtsStringLines.set(idx+1, str.toString());
                
            } 
            fileHandler.Write_ArrayString2File(EvaDts_PollingMan.evadts_pM.fileName, evadtsStringLines);
        }
    }
    //**************************************************************************
    public synchronized int Update_Store_Get_PlingProductInfo(int hexProductID, int productPrice){
        if(MainApplication.FW_TYPE_PLING == fwType){
            // Turns the numeric ID into upper-case hex to match map keys: 171 becomes 'AB', and a
            // negative int gives its eight-digit two's-complement form, e.g. -1 becomes
            // 'FFFFFFFF'.
            String productID = Integer.toHexString(hexProductID).toUpperCase();
            
            MainApplication.Debug("Updating and Storing Product Info: " + productID);
            //check if product exists
            if(nvm_productsInfo.containsKey(productID)){
                List <Integer> info = nvm_productsInfo.get(productID); 
                int counter = info.get(PRODUCT_COUNTER).intValue();
                // The counter rises by one per call; a price of 0 or less keeps the stored price,
                // so passing 0 counts a sale without changing the price.
                info.set(PRODUCT_COUNTER, counter+1);

                if(productPrice > 0){
                    info.set(PRODUCT_PRICE, productPrice);
                }

                nvm_productsInfo.put(productID, info); 
                // Persists at once, so the EvaDts file carries the new counter and price before
                // the value is returned.
                Store_PlingProductInfo_2EvaDtsFile(productID);

                // Returns the new counter, e.g. 15 stored gives 16; -1 means an unknown product or
                // another firmware type, and nothing was written.
                return info.get(PRODUCT_COUNTER);
            }else{
                MainApplication.DebugError("Product " + productID + " not found when updating and storing info.");
                return -1;
            }
        }else{
            return -1;
        }
    }
    //**************************************************************************   
    public int GetCurrent_PlingProductCounter(String productID){
        // -1 is both the not-found and the wrong-firmware answer, so callers cannot tell them
        // apart from the value alone.
        if(MainApplication.FW_TYPE_PLING == fwType){
            //check if product exists
            if(nvm_productsInfo.containsKey(productID)){
                List <Integer> info = nvm_productsInfo.get(productID); 
                return info.get(PRODUCT_COUNTER).intValue();
            }else{ //the product does not exist => error
                MainApplication.DebugError("Product " + productID + " not found when asking counter.");
                return -1;
            }
        }else{
            return -1;
        }
    }
    //**************************************************************************
    public int GetCurrent_PlingProductPrice(String productID){
        // Same lookup as the counter getter, reading the price position instead.
        if(MainApplication.FW_TYPE_PLING == fwType){
            //check if product exists
            if(nvm_productsInfo.containsKey(productID)){
                List <Integer> info = nvm_productsInfo.get(productID); 
                return info.get(PRODUCT_PRICE).intValue();
            }else{ //the product does not exist => error
                MainApplication.DebugError("Product " + productID + " not found when asking price.");
                return -1;
            }
        }else{
            return -1;
        }
    }
    //**************************************************************************
    public boolean PlingProduct_Exists(String productID){
        // Returns false on other firmware types even if the map has entries.
        if(MainApplication.FW_TYPE_PLING == fwType){
            //check if product exists
            if(nvm_productsInfo.containsKey(productID)){
                return true;
            }else{
                return false;
            }
        }else{
            return false;
        }
    }
    //**************************************************************************
    private void Load_DoorOpeningsFile(){
        // The first line holds the two subtof numbers; each later line is one door event in
        // '$'-separated form.
        int eventsLoaded = 0;
        
        MainApplication.Debug("Loading Door Openings Events ...");
        
        // A new file holds only '0,0', so the loop sees one line and queues no events.
        if(!fileHandler.FileExists(doorEventsFile)){
            fileHandler.Write_String2File(doorEventsFile, "0,0");
            MainApplication.Debug("File created: " + doorEventsFile);
        }
        
        List<String> list = fileHandler.Read_File2ArrayString(doorEventsFile);
        int len = list.size();
        
        try{
            for(int i = 0; i < len; i++){
                if(i == 0){ //first line has the subSNS
                    nvm_subTofDoorSeqNumber = new int[2];
                    String[] subTof = list.get(0).split(",");

                    try{
                        StringBuffer tmp = new StringBuffer();
                        
                        tmp.append("SubSNs");
                        for(int b = 0; b < 2; b++){
                            // Fewer than two fields or a non-numeric one lands in the catch below.
                            nvm_subTofDoorSeqNumber[b] = Integer.parseInt(subTof[b]);
                            tmp.append("\t[");tmp.append(b);tmp.append("]=");tmp.append(nvm_subTofDoorSeqNumber[b]);
                        }
                        MainApplication.Debug(tmp.toString());
                    }catch(Exception e){ 
                        MainApplication.DebugError("Door Events File CORRUPT. Last Door Events Sequence Numbers: 0,0." + e.toString());
                        // Rewriting the file with '0,0' also discards every stored door event, and
                        // the early return skips the final count log.
                        fileHandler.Write_String2File(doorEventsFile, "0,0");
                        
                        for(int b = 0; b < 2; b++){
                            nvm_subTofDoorSeqNumber[b] = 0;
                        }
                        
                        return;
                    }               
                }else{
                    DoorStatusRequest event;
                    String[] tokens = list.get(i).split("\\$");
                    
                    // Field 3 picks the constructor: a closed event has no flags, any other status
                    // reads its flags from field 4.
                    if(Str2Int(tokens[3]) == DoorStatusRequest.DOOR_EVT_CLOSED){
                        event = new DoorStatusRequest(Str2Int(tokens[0]), //subtof
                            Str2Int(tokens[1]), //sequencenumber
                            dateF.parse(tokens[2])); //date
                    }else{
                        event = new DoorStatusRequest(Str2Int(tokens[0]), //subtof
                            Str2Int(tokens[1]), //sequencenumber
                            dateF.parse(tokens[2]), //date
                            tokens[4]); //flags
                    }
                    
                    eventsLoaded++;
                    
                    nvm.doorOpeningList.add(event);
                    MainApplication.Debug("DOOR EVENT LOADED:" + event.toString());
                }
            }
        }catch(ParseException pe){
            MainApplication.DebugError("Door Openings Events File CORRUPT. [PARSE] " + pe.toString());
        }catch(Exception exp){
            MainApplication.DebugError("Door Openings Events File CORRUPT." + exp.toString());
        }
        
        MainApplication.Debug("Number of Door Events loaded from file: " + eventsLoaded + "/" + (len-1));
    }
    //**************************************************************************
    public int GetCurrent_SubTOFDoorSeqNumber(int subtof){
        // Door subtof numbers are addressed 0..1 directly, unlike the 1-based money ones.
        if((subtof >= 0) && (subtof < 2)){
            return nvm_subTofDoorSeqNumber[subtof];
        }else{
            return -1;
        }
    }
    //**************************************************************************
    public int Update_and_Get_SubTOFDoorSeqNumber(int subtof){
        // In memory only until Store_DoorOpeningsEvents writes the file.
        if((subtof >= 0) && (subtof < 2)){
            nvm_subTofDoorSeqNumber[subtof]++;
            return nvm_subTofDoorSeqNumber[subtof];
        }else{
            return -1;
        }
    }
    //**************************************************************************
    public synchronized boolean Store_DoorOpeningsEvents(){
        // Rewrites the whole file: first a line 'a,b' from the two subtof numbers, then each
        // queued event's compact form in queue order, the layout Load_DoorOpeningsFile reads back.
        int eventsSaved = 0;
        List<String> strList = new ArrayList<>();
        
        if(!fileHandler.FileExists(doorEventsFile)){
            fileHandler.Write_String2File(doorEventsFile, " ");
            MainApplication.Debug("File created: " + doorEventsFile);
        }
        
        StringBuffer tmp = new StringBuffer();
        
        //first writes elements SNs
        for(int i = 0; i < 2; i++){
            tmp.append(nvm_subTofDoorSeqNumber[i]);
            if(i < 1){
                tmp.append(",");
            }
        }
        strList.add(tmp.toString());
        
        //then writes opening events
        int len = nvm.doorOpeningList.size();
        DoorStatusRequest event;
        
        try{
            for(int i = 0; i < len; i++){
                event = nvm.doorOpeningList.get(i);
                strList.add(event.compactInfo_toString());
                eventsSaved++;
            }
        }catch(Exception exp){
            // The file write comes only after every event is formatted, so on failure the file is
            // left unchanged and false is returned.
            MainApplication.DebugError("ERROR while storing a Door Opening Event" + exp.toString());
            return false;
        }
                
        fileHandler.Write_ArrayString2File(doorEventsFile, strList);
        
        MainApplication.Debug("Number of Door Opening Events saved to file: " + eventsSaved + "/" + len);
        
        return true;
    }
    //**************************************************************************
    public synchronized void DeleteOldest_DoorOpeningEvent() {
        // Drops the entry in memory only; the file still lists it until the next
        // Store_DoorOpeningsEvents, and an empty list makes remove(0) throw.
        nvm.doorOpeningList.remove(0);
    }
    //**************************************************************************
    public synchronized DoorStatusRequest GetOldest_DoorOpeningEvent() {
        return nvm.doorOpeningList.get(0);
    }
    //**************************************************************************
    public synchronized void AddDoorOpeningEvent(DoorStatusRequest event){
        nvm.doorOpeningList.add(event);
    }
    //**************************************************************************
    public synchronized boolean DoorOpeningList_isEmpty(){
        return nvm.doorOpeningList.isEmpty();
    }
    //**************************************************************************
    private void Load_ServiceButtonsFile(){
        // Same layout as the door file, but each event has only subtof, sequence number and date.
        int eventsLoaded = 0;
        
        MainApplication.Debug("Loading Service Buttons Events ...");
        
        if(!fileHandler.FileExists(serviceButtonEventsFile)){
            fileHandler.Write_String2File(serviceButtonEventsFile, "0,0");
            MainApplication.Debug("File created: " + serviceButtonEventsFile);
        }
        
        List<String> list = fileHandler.Read_File2ArrayString(serviceButtonEventsFile);
        int len = list.size();
        
        try{
            for(int i = 0; i < len; i++){
                if(i == 0){ //first line has the subSNS
                    nvm_subTofButtonSeqNumber = new int[2];
                    String[] subTof = list.get(0).split(",");

                    try{
                        StringBuffer tmp = new StringBuffer();
                        
                        tmp.append("SubSNs");
                        for(int b = 0; b < 2; b++){
                            nvm_subTofButtonSeqNumber[b] = Integer.parseInt(subTof[b]);
                            tmp.append("\t[");tmp.append(b);tmp.append("]: ");tmp.append(nvm_subTofButtonSeqNumber[b]);
                        }
                        MainApplication.Debug(tmp.toString());
                    }catch(Exception e){ 
                        MainApplication.DebugError("Button Events File CORRUPT. Last Button Events Sequence Numbers: 0,0");
                        // The reset drops every stored button event from the file and returns
                        // before the count log.
                        fileHandler.Write_String2File(serviceButtonEventsFile, "0,0");
                        
                        for(int b = 0; b < 2; b++){
                            nvm_subTofButtonSeqNumber[b] = 0;
                        }
                        
                        return;
                    }               
                }else{
                    ServiceButtonEventRequest event;
                    String[] tokens = list.get(i).split("\\$");
                    
                    event = new ServiceButtonEventRequest(Str2Int(tokens[0]), //subtof
                        Str2Int(tokens[1]), //sequencenumber
                        dateF.parse(tokens[2])); //date
                   
                    eventsLoaded++;
                    
                    // As with doors, a bad line ends the loop and later lines are not loaded.
                    nvm.serviceButtonsList.add(event);
                    MainApplication.Debug("SERVICE BUTTON EVENT LOADED:" + event.toString());
                }
            }
        }catch(ParseException pe){
            MainApplication.DebugError("Service Buttons Events File CORRUPT. [PARSE] " + pe.toString());
        }catch(Exception exp){
            MainApplication.DebugError("Service Buttons Events File CORRUPT." + exp.toString());
        }
        
        MainApplication.Debug("Number of Service Buttons Events loaded from file: " + eventsLoaded + "/" + (len-1));
    }
    //**************************************************************************
    public int GetCurrent_SubTOFButtonSeqNumber(int subtof){
        // Button subtof numbers are addressed 0..1, and values outside that range return -1.
        if((subtof >= 0) && (subtof < 2)){
            return nvm_subTofButtonSeqNumber[subtof];
        }else{
            return -1;
        }
    }
    //**************************************************************************
    public int Update_and_Get_SubTOFButtonSeqNumber(int subtof){
        if((subtof >= 0) && (subtof < 2)){
            // In memory only until Store_ServiceButtonEvents writes the file.
            nvm_subTofButtonSeqNumber[subtof]++;
            return nvm_subTofButtonSeqNumber[subtof];
        }else{
            return -1;
        }
    }
    //**************************************************************************
    public synchronized boolean Store_ServiceButtonEvents(){
        int i = 0;
        int eventsSaved = 0;
        List<String> strList = new ArrayList<>();
        
        if(!fileHandler.FileExists(serviceButtonEventsFile)){
            fileHandler.Write_String2File(serviceButtonEventsFile, " ");
            MainApplication.Debug("File created: " + serviceButtonEventsFile);
        }
        
        
        //first writes elements SNs
        String tmp = "" + nvm_subTofButtonSeqNumber[0] + "," + nvm_subTofButtonSeqNumber[1];
        strList.add(tmp);
        
        //then writes button events
        int len = nvm.serviceButtonsList.size();
        ServiceButtonEventRequest event;
        
        try{
            for(i = 0; i < len; i++){
                event = nvm.serviceButtonsList.get(i);
                strList.add(event.compactInfo_toString());
                eventsSaved++;
            }
        }catch(Exception exp){
            MainApplication.DebugError("ERROR while storing a Service Buttons Event" + exp.toString());
            return false;
        }
                
        fileHandler.Write_ArrayString2File(serviceButtonEventsFile, strList);
        
        MainApplication.Debug("Number of Service Buttons Events saved to file: " + eventsSaved + "/" + len);
        
        return true;
    }
    //**************************************************************************
    public synchronized void DeleteOldest_ServiceButtonEvent() {
        // Removes only the in-memory entry; it disappears from the file at the next
        // Store_ServiceButtonEvents.
        nvm.serviceButtonsList.remove(0);
    }
    //**************************************************************************
    public synchronized ServiceButtonEventRequest GetOldest_ServiceButtonEvent() {
        return nvm.serviceButtonsList.get(0);
    }
    //**************************************************************************
    public synchronized void AddServiceButtonEvent(ServiceButtonEventRequest event){
        nvm.serviceButtonsList.add(event);
    }
    //**************************************************************************
    public synchronized boolean ServiceButtonList_isEmpty(){
        return nvm.serviceButtonsList.isEmpty();
    }
    //**************************************************************************
    private void Load_AlertEventsFile(){
        // The first line is a single sequence number, not a pair; later lines are 'code$seq$date'.
        int eventsLoaded = 0;
        
        MainApplication.Debug("Loading Alert Events ...");
        
        if(!fileHandler.FileExists(serviceAlertEventsFile)){
            fileHandler.Write_String2File(serviceAlertEventsFile, "0");
            MainApplication.Debug("File created: " + serviceAlertEventsFile);
        }
        
        List<String> list = fileHandler.Read_File2ArrayString(serviceAlertEventsFile);
        int len = list.size();
               
        try{
            for(int i = 0; i < len; i++){
                if(i == 0){ //first line has the subSN
                    try{
                        StringBuffer tmp = new StringBuffer();
                        
                        tmp.append("SubSN");
                        // A non-numeric first line resets the number and the file to '0',
                        // discarding stored alert events.
                        nvm_subTofAlertSeqNumber = Integer.parseInt(list.get(i));
                        tmp.append(": ");tmp.append(nvm_subTofAlertSeqNumber);
                        
                        MainApplication.Debug(tmp.toString());
                    }catch(Exception e){ 
                        MainApplication.DebugError("Alert Events File CORRUPT. Last Alert Events Sequence Number: 0");
                        fileHandler.Write_String2File(serviceAlertEventsFile, "0");
                        nvm_subTofAlertSeqNumber = 0;
                        
                        return;
                    }               
                }else{
                    AlertEventRequest event;
                    String[] tokens = list.get(i).split("\\$");
                    
                    // The error code stays text, unlike the numeric fields of the other event
                    // kinds.
                    event = new AlertEventRequest(tokens[0], //errorcode
                        Str2Int(tokens[1]), //sequencenumber
                        dateF.parse(tokens[2])); //date
                   
                    eventsLoaded++;
                    
                    nvm.alertEventList.add(event);
                    MainApplication.Debug("ALERT EVENT LOADED:" + event.toString());
                }
            }
        }catch(ParseException pe){
            MainApplication.DebugError("Alert Events File CORRUPT. [PARSE] " + pe.toString());
        }catch(Exception exp){
            MainApplication.DebugError("Alert Events File CORRUPT." + exp.toString());
        }
        
        MainApplication.Debug("Number of Alert Events loaded from file: " + eventsLoaded + "/" + (len-1));
    }
    //**************************************************************************
    public int GetCurrent_SubTOFAlertSeqNumber(){
        return nvm_subTofAlertSeqNumber;
    }
    //**************************************************************************
    public int Update_and_Get_SubTOFAlertSeqNumber(){
        // Post-increment: returns the value held before the call and leaves the field one higher,
        // e.g. 7 is returned and 8 stored, unlike the door, button and water versions, which
        // return the new value.
        return nvm_subTofAlertSeqNumber++;
    }
    //**************************************************************************
    public synchronized boolean Store_AlertEvents(){
        int i = 0;
        int eventsSaved = 0;
        List<String> strList = new ArrayList<>();
        
        if(!fileHandler.FileExists(serviceAlertEventsFile)){
            fileHandler.Write_String2File(serviceAlertEventsFile, " ");
            MainApplication.Debug("File created: " + serviceAlertEventsFile);
        }
                
        //first writes elements SNs
        String tmp = "" + nvm_subTofAlertSeqNumber;
        strList.add(tmp);
        
        //then writes alert events
        int len = nvm.alertEventList.size();
        AlertEventRequest event;
        
        try{
            for(i = 0; i < len; i++){
                event = nvm.alertEventList.get(i);
                strList.add(event.compactInfo_toString());
                eventsSaved++;
            }
        }catch(Exception exp){
            MainApplication.DebugError("ERROR while storing an Alert Event" + exp.toString());
            return false;
        }
                
        fileHandler.Write_ArrayString2File(serviceAlertEventsFile, strList);
        
        MainApplication.Debug("Number of Alert Events saved to file: " + eventsSaved + "/" + len);
        
        return true;
    }
    //**************************************************************************
    public synchronized void DeleteOldest_AlertEvent() {
        // Removes only the in-memory entry; it disappears from the file at the next
        // Store_AlertEvents.
        nvm.alertEventList.remove(0);
    }
    //**************************************************************************
    public synchronized AlertEventRequest GetOldest_AlertEvent() {
        return nvm.alertEventList.get(0);
    }
    //**************************************************************************
    public synchronized void AddAlertEvent(AlertEventRequest event){
        nvm.alertEventList.add(event);
    }
    //**************************************************************************
    public synchronized boolean AlertEventList_isEmpty(){
        return nvm.alertEventList.isEmpty();
    }
    //**************************************************************************
    private void Load_WaterLevelEvents(){
        // The first line carries two subtof numbers plus the water-level status, e.g. '4,2,1'
        // loads numbers [4,2] and status 1.
        int eventsLoaded = 0;
        
        MainApplication.Debug("Loading Water Level Events ...");
        
        if(!fileHandler.FileExists(waterLevelEventsFile)){
            fileHandler.Write_String2File(waterLevelEventsFile, "0,0,0");
        }
        
        List<String> list = fileHandler.Read_File2ArrayString(waterLevelEventsFile);
        int len = list.size();
        
        try{
            for(int i = 0; i < len; i++){
                if(i == 0){ //first line has the subSNS and the water level status
                    nvm_subTofWaterSeqNumber = new int[2];
                    String[] subTof = list.get(0).split(",");

                    try{
                        StringBuffer tmp = new StringBuffer();
                        
                        tmp.append("SubSNs");
                        for(int b = 0; b < 2; b++){
                            nvm_subTofWaterSeqNumber[b] = Integer.parseInt(subTof[b]);
                            tmp.append("\t[");tmp.append(b);tmp.append("]: ");tmp.append(nvm_subTofWaterSeqNumber[b]);
                        }
                        
                        // A missing third field throws here, which resets the two numbers and the
                        // file to '0,0,0' while the status keeps its earlier value (0 on first
                        // load).
                        nvm_waterLevel_status = Integer.parseInt(subTof[2]);
                        
                        MainApplication.Debug(tmp.toString());
                        MainApplication.Debug("Last Water Level Status (Good=0,High=1): " + nvm_waterLevel_status);
                    }catch(Exception e){ 
                        MainApplication.DebugError("Water Level Events File CORRUPT. Last Water Level Events Sequence Numbers: 0,0." + e.toString());
                        fileHandler.Write_String2File(waterLevelEventsFile, "0,0,0");
                        
                        for(int b = 0; b < 2; b++){
                            nvm_subTofWaterSeqNumber[b] = 0;
                        }
                        
                        return;
                    }               
                }else{
                    WaterLevelRequest event;
                    String[] tokens = list.get(i).split("\\$");
                    
                    event = new WaterLevelRequest(Str2Int(tokens[0]), //subtof
                        Str2Int(tokens[1]), //sequencenumber
                        dateF.parse(tokens[2])); //date
                    
                    eventsLoaded++;
                    
                    // As with doors, a bad line ends the loop and later lines are not loaded.
                    nvm.waterLevelList.add(event);
                    MainApplication.Debug("WATER LEVEL EVENT LOADED:" + event.toString());
                }
            }
        }catch(ParseException pe){
            MainApplication.DebugError("Water Level Events File CORRUPT. [PARSE] " + pe.toString());
        }catch(Exception exp){
            MainApplication.DebugError("Water Level Events File CORRUPT." + exp.toString());
        }
        
        MainApplication.Debug("Number of Water Level Events loaded from file: " + eventsLoaded + "/" + (len-1));
    }
    //**************************************************************************
    public int GetCurrent_WaterLevelState(){
        return nvm_waterLevel_status;
    }
    //**************************************************************************
    public boolean SetCurrent_WaterLevelState(int state){
        boolean stateChanged = false;
        
        // Returns true only when the value differs from the current one; the new state reaches
        // disk only through Store_WaterLevelEvents.
        if(nvm_waterLevel_status != state){
            nvm_waterLevel_status = state;
            stateChanged = true;
        }
        
        return stateChanged;
    }
    //**************************************************************************
    public int GetCurrent_SubTOFWaterSeqNumber(int subtof){
        // Water subtof numbers are addressed 0..1, and values outside that range return -1.
        if((subtof >= 0) && (subtof < 2)){
            return nvm_subTofWaterSeqNumber[subtof];
        }else{
            return -1;
        }
    }
    //**************************************************************************
    public int Update_and_Get_SubTOFWaterSeqNumber(int subtof){
        if((subtof >= 0) && (subtof < 2)){
            // In memory only until Store_WaterLevelEvents writes the file.
            nvm_subTofWaterSeqNumber[subtof]++;
            return nvm_subTofWaterSeqNumber[subtof];
        }else{
            return -1;
        }
    }
    //**************************************************************************
    public synchronized boolean Store_WaterLevelEvents(){
        int eventsSaved = 0;
        List<String> strList = new ArrayList<>();
        
        if(!fileHandler.FileExists(waterLevelEventsFile)){
            fileHandler.Write_String2File(waterLevelEventsFile, " ");
            MainApplication.Debug("File created: " + waterLevelEventsFile);
        }
                
        //first writes elements SNs and the water level status
        String tmp = "" + nvm_subTofWaterSeqNumber[0] + "," + nvm_subTofWaterSeqNumber[1] + "," + nvm_waterLevel_status;
        // The status goes after the two numbers so the loader finds it as the third field.
        strList.add(tmp);
        
        //then writes water level events
        int len = nvm.waterLevelList.size();
        WaterLevelRequest event;
        
        try{
            for(int i = 0; i < len; i++){
                event = nvm.waterLevelList.get(i);
                strList.add(event.compactInfo_toString());
                eventsSaved++;
            }
        }catch(Exception exp){
            MainApplication.DebugError("ERROR while storing a Water Level Event" + exp.toString());
            return false;
        }
                
        fileHandler.Write_ArrayString2File(waterLevelEventsFile, strList);
        
        MainApplication.Debug("Number of Water Level Events saved to file: " + eventsSaved + "/" + len);
        
        return true;
    }
    //**************************************************************************
    public synchronized void DeleteOldest_WaterLevelEvent() {
        // Removes only the in-memory entry; it disappears from the file at the next
        // Store_WaterLevelEvents.
        nvm.waterLevelList.remove(0);
    }
    //**************************************************************************
    public synchronized WaterLevelRequest GetOldest_WaterLevelEvent() {
        return nvm.waterLevelList.get(0);
    }
    //**************************************************************************
    public synchronized void AddWaterLevelEvent(WaterLevelRequest event){
        nvm.waterLevelList.add(event);
    }
    //**************************************************************************
    public synchronized boolean WaterLevelList_isEmpty(){
        return nvm.waterLevelList.isEmpty();
    }
    //**************************************************************************
    public void StartHandlingLogs(){
        logsTimer = new Timer();
        // The first run comes 1000 ms after scheduling, then one every 86,400,000 ms; each call
        // creates a new Timer.
        logsTimer.schedule(new LogFilesTask(), 1000, logsHandlePeriod);
    }
    //**************************************************************************
    public class LogFilesTask extends TimerTask {
        //**********************************************************************
        @Override
        public void run(){
            MainApplication.Debug("Handling Log Files (removing oldest ones)");
            //removes old log files
            SimpleDateFormat dateF = new SimpleDateFormat("yyyy-MM-dd");
            
            // A local yyyy-MM-dd pattern shadows the class-wide dateF; RemoveOldestFiles receives
            // it with each of four file-name prefixes, the limit from GetMaxNumberOfLogFile and
            // the '.log' suffix.
            fileHandler.RemoveOldestFiles("/logs/VendingRasp/", "vendinggateway-error-", MainApplication.GetMaxNumberOfLogFile(), dateF, ".log");
            fileHandler.RemoveOldestFiles("/logs/VendingRasp/", "vendinggateway-serial-", MainApplication.GetMaxNumberOfLogFile(), dateF, ".log");
            fileHandler.RemoveOldestFiles("/logs/VendingRasp/", "vendinggateway-serial_extra-", MainApplication.GetMaxNumberOfLogFile(), dateF, ".log");
            fileHandler.RemoveOldestFiles("/logs/VendingRasp/", "vendinggateway-trace-", MainApplication.GetMaxNumberOfLogFile(), dateF, ".log");
        } //end run
    }//end class
    
    //returns -1 for an empty string and 0 for a non numeric one
    private int Str2Int(String str){
        int i;
        // str must not be null, since isEmpty is called on it; '12' gives 12, '' gives -1 and 'x7'
        // gives 0, and parse failures are logged rather than thrown so the record parsers keep
        // going.
        if(!str.isEmpty()){
            try{
                i = Integer.parseInt(str);
            }catch(Exception ex){
                MainApplication.DebugError("Error converting String 2 Int: " + str + ".\n" + ex.getMessage());
                i = 0;
            }
            return i;
        }else{
            return -1;
        }
    }
    //**************************************************************************
}
