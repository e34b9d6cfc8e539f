package drateza.vnd_frames;

import drateza.MainApplication;

//<Type>|<# Sensors>|<temp1>|...|<temp10>|<id1>| ... |<id10>|<check sum>LF
public class VND_RCV_TEMPERATURE extends VNDFrame{

    private int sensorNumber;//lower byte

    private int temperatures[];//array of byte
    private String IDs[];//array of strings


    private int checkSum;//hex value byte

    /**
     * Fields are type, sensor count, temperatures, IDs, then checksum last. A non-numeric type or
     * count throws out of the constructor.
     */
    public VND_RCV_TEMPERATURE(String arg[]){
        typeOfFrame = Integer.parseInt(arg[0]);
        sensorNumber = Integer.parseInt(arg[1]);

        //initialize array of primitive type simply
        temperatures = new int[10];
        IDs = new String[10];
        // IDs the frame does not supply stay as empty strings, not null.
        for (int a = 0; a < 10; a++) IDs[a] = "";

        if (sensorNumber != 0){
    //every frame contains same number of values but some of them are not shown
    //depending on the number of sensors connected to evadts
            if (arg.length >= 3 + 2*sensorNumber){
                // A full frame has 3 + 2n fields. For n = 2, temperatures are at 2-3, IDs at 4-5
                // and the checksum at 6. At most 10 are stored.
                for (int a = 0; a<sensorNumber && a< temperatures.length ; a++){
                    temperatures[a] = Integer.parseInt(arg[2+a]);//(temperatures starts from 2nd to 2nd + sensorNumber
                    IDs[a]= arg[2+sensorNumber + a];//IDs start from 2nd + sensorNumber to 2nd + 2*sensorNumber
                }
            }else{
                //case when the sensorsNumber is included in the frame but only up to its size
                try{
                    // In a short frame only the temperatures it carries before the checksum are read
                    // and IDs stay empty. A non-numeric value ends the loop.
                    for (int a = 0; a<sensorNumber && a< temperatures.length && 2+a < arg.length-1 ; a++){
                        temperatures[a] = Integer.parseInt(arg[2+a]);
                    }
                }catch(NumberFormatException e){
                    MainApplication.DebugError("RCV TEMP - temps/ids excp:" + e.getMessage());
                }
            }
        }

        try{
            // The checksum is read as hex. If parsing fails it stays 0.
            checkSum = Integer.parseInt(arg[arg.length - 1] , 16);//hex value (two digits)
        }catch(NumberFormatException e){
            MainApplication.DebugError("RCV TEMP - checkshum parse fail");
        }
        
        setElements();
    }
    public void setElements() {}


    public int getSensorsNumber(){
        return sensorNumber;
    }

    public int getTemperature(int index){
        if (sensorNumber == 0) return -1;
        if (index >= sensorNumber) return -1;
        else return temperatures[index];
    }

    public String getID(int index){
        if (sensorNumber == 0 || index >= sensorNumber) return "";
        else return IDs[index];
    }

}
