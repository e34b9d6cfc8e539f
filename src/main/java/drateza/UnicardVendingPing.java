/*
 * Holds the machine status values kept up to date by setters, plus a repeating ping timer
 * controlled by startPing and stopPing. The constructor sizes the counters array by firmware type,
 * and setTubesCounters refills it from NVM. The timer setters convert their input to milliseconds.
 */
package drateza;

import java.util.Timer;
import java.util.TimerTask;

public class UnicardVendingPing
{
    private UnicardVendingFrameSender sender ;
    private int machineStatus = 0;
    private String tubeStatus = "000000";
    private Timer pingTimer;
    private long pingTimeOut = 10000;
    private long pingPeriod = 180000;
    private boolean pingFlag = false;
    private boolean pingOn = false;
    private int nOfTemperatures = 0;
    private int[] temperatures = {0,0,0,0,0,0,0,0,0,0};
    private String[] tempIDs;
    private int waterLevel;
    private int[] tubesCounters;
    private int fwType;
    
    public UnicardVendingPing(UnicardVendingFrameSender sender)
    {
        this.sender = sender;
        
        fwType = MainApplication.Get_FW_Type();
        
        // Two firmware types size the array by the configured dispenser count, the third uses six
        // fixed slots, and any other type leaves it null.
        switch (fwType)
        {
            case MainApplication.FW_TYPE_NESPRESSO:
                tubesCounters = new int[MainApplication.GetNumberOfDispensers()];
                break;
            case MainApplication.FW_TYPE_JOFEMAR:
                tubesCounters = new int[MainApplication.GetNumberOfDispensers()];
                break;
            case MainApplication.FW_TYPE_PLING:
                tubesCounters = new int[] {0,0,0,0,0,0};
                break;
            default:
                break;
                    
        }
    }
    
    public void setTubesCounters()
    {
        switch(fwType)
        {
            case MainApplication.FW_TYPE_NESPRESSO:
                for (int i = 0; i < MainApplication.GetNumberOfDispensers(); i++)
                {
                   // NVM numbers dispensers from 1, so slot i holds dispenser i + 1.
                   tubesCounters[i] = NVM.nvm.GetCurrent_ProductDispenseCounter(i + 1);

                }
                break;
            case MainApplication.FW_TYPE_JOFEMAR:
                for (int i = 0; i < MainApplication.GetNumberOfDispensers(); i++)
                {
                   tubesCounters[i] = NVM.nvm.GetCurrent_ProductDispenseCounter(i + 1);
                }
                break;                
            case MainApplication.FW_TYPE_PLING:
                break;
            default:
                break;
        }
    }
    
    public void setMachineStatus(int stat)
    {
        this.machineStatus = stat;
    }
    
    public void setTubeStatus(String tubeStatus)
    {
        this.tubeStatus = tubeStatus;
    }
    
    public void setWaterLevel(int stat)
    {
        this.waterLevel = stat;
    }
    
    public void setPingTimeOut(long pingTimeOut)
    {
        // Given in seconds: 10 becomes 10000 ms, the default.
        this.pingTimeOut = pingTimeOut * 1000;
    }
    
    public void setPingPeriod(long pingPeriod)
    {
        // Given in minutes: 3 becomes 180000 ms, the default.
        this.pingPeriod = pingPeriod * 60 * 1000;
    }
    
    public void startPing()
    {
        // Cancels a running timer first so only one runs; a cancelled Timer cannot be reused, so a
        // new one is made.
        if (pingOn)
        {
            stopPing();
        }
        
        pingTimer = new Timer();
        // The first run comes after one full period, then one every pingPeriod ms; a later period
        // change applies at the next startPing.
        pingTimer.schedule(new PingTask(), pingPeriod, pingPeriod);
        pingOn = true;
    }
    
    public void stopPing()
    {
        if(pingTimer != null)
        {
            pingTimer.cancel();
        }
        pingOn = false;
    }
    
    public class PingTask extends TimerTask
    {
        @Override
        public void run() 
        {            
        }
    }
    
    public boolean sendPing(long timeout)
    {
        return true;
    }
    
    public void setTemperatures(int nOfTemps, int[] temps, String[] ids)
    {
        this.nOfTemperatures = nOfTemps;
        
        // A count of 0 keeps the previous arrays; temps and ids must hold at least nOfTemps
        // entries.
        if (nOfTemperatures!=0)
        {
            this.temperatures = new int[nOfTemps];
            this .tempIDs = new String[nOfTemps];
            for(int i = 0; i < nOfTemperatures; i++)
            {
                this.temperatures[i] = temps[i];
                this.tempIDs[i] = ids[i];
            }
        }
    }
}
