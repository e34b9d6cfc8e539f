/*
 * Parses an EVA-DTS text report held in memory into product, alert and counter data for later
 * queries. The constructor splits the text into lines, runs Parse once over them, and logs a CRC
 * over the body lines. Parse splits each line on '*' and looks up its first field in the label
 * table. Products and alerts go into parallel lists that the index-based getters read by position,
 * returning 0, an empty string or null past the end.
 */
package drateza;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class EvaDts_Parser {
    
    private final String originalData;
    private final String[] dataLines;
    private final List<String> productName = new ArrayList<>();
    private final List<String> productPrice = new ArrayList<>();
    private final List<String> productSaleAmount = new ArrayList<>();
    private final List<String> productSaleValue = new ArrayList<>();
    private final List<String> alerts = new ArrayList<>();
    private final List<Date> alertDate = new ArrayList<>();
    private final List<String> alertid = new ArrayList<>();
    
    private String vmcModelNumber;
    private String powerOutages;
    private String doorOpenings;
    private Date currentDate;
    

    private boolean validFile=false;
    
    /**
     * Order matters: each label's position here is the value of the matching constant below, and
     * Parse switches on that position, so adding or moving a label means renumbering the
     * constants.
     */
    private static final String[] eva_lables={"DXS",  "ST",   "ID1",  "ID5",  "VA1",  "VA2",  "VA3",  "CA2",  "CA3",  "CA4",  "CA6",  "DA2",  "DA3",  "TA2",  "PA1",  "PA2",  "EA3",  "EA7",  "MA5",  "G85",  "SE",    "DXE"};
    // Indices of the labels in eva_lables
    public static final int SENDER_HEADER = 0;
    public static final int START_TRANSACTION = 1;
    public static final int VMC_ID = 2;
    public static final int SYSTEM_TIME = 3;
    public static final int VALUE_1 = 4;
    public static final int VALUE_2 = 5;
    public static final int VALUE_3 = 6;
    public static final int COIN_MEC2 = 7;
    public static final int COIN_MEC3 = 8;
    public static final int COIN_MEC4 = 9;
    public static final int COIN_MEC6 = 10;
    public static final int CASHLESS_2 = 11;
    public static final int CASHLESS_3 = 12;
    public static final int TOKEN_ACCEPTOR2 = 13;
    public static final int PRODUCT_1 = 14;
    public static final int PRODUCT_2 = 15;
    public static final int EVENT_3 = 16;
    public static final int EVENT_7 = 17;
    public static final int ALERTS = 18;
    public static final int INTEGRITY_CHECK = 19;
    public static final int END_OF_TRANSMISSION_SET = 20;
    public static final int END_OF_TRANSMISSION = 21;
    
    
    public EvaDts_Parser(String dat){
        originalData = dat;
        // Splitting on runs of CR and LF treats CRLF, a lone LF and blank lines alike, so blank
        // lines in the middle produce no empty entries.
        dataLines = dat.split("[\\r\\n]+");
        Parse();
        String crcCalcDat  = new String();
        // The CRC covers every line except the first and the last three, each rejoined with CRLF;
        // for 10 lines that is indices 1 to 6. The value is only written to the debug log and does
        // not affect isValid.
        for(int a=1; a < (dataLines.length-3); a++){
            crcCalcDat += dataLines[a] + "\r\n";
        }
        MainApplication.Debug("CRC: " + EVADTS_crcCalc(crcCalcDat));
    }
    
    public void Parse(){
        for(int a=0; a < dataLines.length; a++){
            String[] fields = dataLines[a].split("\\*");
            // indexOf gives -1 for a label not in the table, which falls to the default case.
            int field_idx = Arrays.asList(eva_lables).indexOf(fields[0]);
            switch(field_idx){
                case SENDER_HEADER:
                    // validFile is set by a DXS line and cleared by a failed date parse, and
                    // whichever happens last decides isValid.
                    validFile=true;
                    break;
                case START_TRANSACTION:
                    break;
                case VMC_ID:
                    vmcModelNumber = fields[2];
                    MainApplication.Debug("VMC Model Number: " + vmcModelNumber);
                    break;
                case SYSTEM_TIME:
                    // The date field and the time field are joined and read as yyMMddHHmm, so they
                    // must be six and four digits; on a ParseException currentDate stays as it was
                    // and the file is marked invalid.
                    DateFormat format = new SimpleDateFormat("yyMMddHHmm");
                    try {
                        currentDate = format.parse(fields[1] + fields[2]);
                        MainApplication.Debug("VMC Time: " + currentDate.toString());
                    } catch (ParseException ex) {
                        MainApplication.DebugError(ex.toString());
                        validFile = false;
                    }
                    break;
                case VALUE_1:
                    break;
                case VALUE_2:
                    break;
                case VALUE_3:
                    break;
                case COIN_MEC2:
                    break;
                case COIN_MEC3:
                    break;
                case COIN_MEC4:
                    break;
                case COIN_MEC6:
                    // The second field of the CA6 line is kept as text as the door-opening count,
                    // which getDoorOpenings parses.
                    doorOpenings = fields[2];
                    MainApplication.Debug("Door Openings: " + doorOpenings);
                    break;
                case CASHLESS_2:
                    break;
                case CASHLESS_3:
                    break;
                case TOKEN_ACCEPTOR2:
                    break;
                case PRODUCT_1:
                    // A PA1 line adds a name and a price, and a PA2 line adds a sale count and a
                    // value. The getters pair them by position, so the Nth PA2 line is matched
                    // with the Nth PA1 line.
                    productName.add(fields[1]);
                    productPrice.add(fields[2]);
                    break;
                case PRODUCT_2:
                    productSaleAmount.add(fields[1]);
                    productSaleValue.add(fields[2]);
                    break;
                case EVENT_3:
                    break;
                case EVENT_7:
                    // The second field of the EA7 line is kept as the power-outage count.
                    powerOutages = fields[2];
                    MainApplication.Debug("Power Outages: " + powerOutages);
                    break;
                case ALERTS:
                    DateFormat alertDateFormat = new SimpleDateFormat("MM/dd HH:mm");
                    try {
                        // The third field holds 19 characters of alert text, one separator
                        // character, and then a date in MM/dd HH:mm from character 20 on. The date
                        // is parsed before any list is appended to, so a ParseException leaves the
                        // three alert lists the same length.
                        alertDate.add(alertDateFormat.parse(fields[2].substring(20)));
                        alerts.add(fields[2].substring(0, 19));
                        alertid.add(fields[1]);
                        MainApplication.Debug("Alert " + alertid.get(alertid.size()-1) + ": " + alerts.get(alertid.size()-1) + " - " + alertDate.get(alertid.size()-1).toString());
                    } catch (ParseException ex) {
                        MainApplication.DebugError(ex.toString());
                        validFile = false;
                    }
                    break;
                case INTEGRITY_CHECK:
                    break;
                case END_OF_TRANSMISSION_SET:
                    break;
                case END_OF_TRANSMISSION:
                    break;
                default:
                    MainApplication.Debug("EVA-DTS: Unknown Field: " + fields[0]);
                    break;
            }
        }
        
        MainApplication.Debug("EVA-DTS: Products Found: " + productName.size());
    }
    

        
    //Calculate the crc of the received data message
    private int EVADTS_crcCalc(String dat){
      // Reflected CRC-16 with polynomial 0xA001 and a starting value of zero, taken one bit at a
      // time from the low end of each char. Only the low 8 bits of each char are used, because
      // eight shifts are done per char.
      int retval = 0x0000;
      for(int b=0; b<dat.length(); b++){
          char tmp_dat = dat.charAt(b);
          int a=0;
          while(a<8){
            if( (((tmp_dat) ^ retval) & 0x0001) != 0 ) {
              retval >>= 1;
              retval ^= 0xA001;
            }
            else {retval >>= 1;}
            a++;
            tmp_dat >>= 1;
          };
      }
      return retval;
    }

    public boolean isValid(){
        return validFile;
    }
    
    public int getProductCounter(){
        return productName.size();
    }
    
    /**
     * Prices and sale figures are stored as text and parsed on each call, so a non-numeric field
     * raises NumberFormatException here rather than in Parse. An index at or past the list size
     * gives 0.
     */
    public int getProductPrice(int idx){
        if(idx<productPrice.size()){
            return Integer.parseInt(productPrice.get(idx));
        }else{
            return 0;
        }
    }

    public String getProductName(int idx){
        if(idx<productName.size()){
            return productName.get(idx);
        }else{
                return "";
        }
    }
    
    public int getProductSalesAmount(int idx){
        if(idx < productSaleAmount.size()){
            return Integer.parseInt(productSaleAmount.get(idx));
        }else{
            return 0;
        }
    }    
    
    public int getProductSalesValue(int idx){
        if(idx < productSaleValue.size()){
            return Integer.parseInt(productSaleValue.get(idx));
        }else{
            return 0;
        }
    }
            
    /**
     * Returns 0 when no EA7 line was read, so a missing line and a zero count compare as equal.
     */
    public int getPowerOutages(){
        if(powerOutages != null)
            return Integer.parseInt(powerOutages);
        else
            return 0;
    }
    
    public int getDoorOpenings(){
        if(doorOpenings != null)
            return Integer.parseInt(doorOpenings);
        else
            return 0;
    }
    
    public String getVmcModelNumber(){
        return vmcModelNumber;
    }
    
    public Date getCurrentDate() {
        return currentDate;
    }
    
    public int getAlertCount(){
        return alerts.size();
    }

    public int getAlertID(int idx) {
        if(idx < alertid.size())
            return Integer.parseInt(alertid.get(idx));
        else
            return 0;
    }
    
    /**
     * Past the end this returns null, unlike the numeric getters, which return 0.
     */
    public Date getAlertDate(int idx){
        if(idx < alertDate.size())
            return alertDate.get(idx);
        else
            return null;
    }
    
    public String getAlert(int idx){
        if(idx < alerts.size())
            return alerts.get(idx);
        else
            return null;
    }
    
    /**
     * Returns the unsplit input text, which SaveEVAdtsFile writes to disk.
     */
    public String getString(){
        return originalData;
    }
}
