/*
 * Builds the periodic ping frame (TCP_PING), which reports machine status, tube status, signal
 * strength, temperatures with their ids, water level and tube counters. The constructor copies the
 * temperature, id and counter arrays, and then setElements appends everything in a fixed order.
 * How many tube counters are kept and emitted depends on MainApplication.Get_FW_Type, which is
 * read in the constructor, in setElements and in toString. For the Jofemar and Nespresso types it
 * is GetNumberOfDispensers, for the Pling type it is 6, and for any other type there are none.
 */
package drateza.frames;

import drateza.MainApplication;

/**
 * Vending application frame used to report the machine status, tube status, signal strength, temperatures, water
 * level and tube counters of a unit.
 * 
 */
public final class PingRequest extends UnicardVendingFrame {

	private int machineStatus;
	private String tubeStatus;
	private Integer rssi;
	private int nOfTemperatures;
	private int[] temperatures;
	private String[] ids;
	private int waterLevel;
	private int[] tubeCounters;
	

	/**
	 * temps and tempIDs must each hold at least nOfTemps entries, and tubeCounters at least as
	 * many as the firmware type needs. Otherwise an array index or System.arraycopy exception is
	 * thrown.
	 */
	public PingRequest(int sequenceNumber, int machineStatus, String tubeStatus, int nOfTemps, int[] temps,String[] tempIDs, int waterLevel, int[] tubeCounters,int rssi ) {
		typeOfFrame = TypeOfFrame.TCP_PING;
		this.sequenceNumber = sequenceNumber;
		this.machineStatus = machineStatus;
		this.tubeStatus = tubeStatus;
		this.rssi=rssi;
		this.nOfTemperatures=nOfTemps;
		
		// With zero temperatures both arrays stay null; setElements checks the same count before
		// reading them.
		if(nOfTemps!=0){
			temperatures = new int[nOfTemps];
			ids = new String[nOfTemps];			
			for (int i=0; i<nOfTemps; i++){
				ids[i] = "";
				temperatures[i]=temps[i];				
			}
			for (int i=0; i<nOfTemps; i++){
				ids[i] = tempIDs[i];				
			}
		}
		
		this.waterLevel=waterLevel;
		int fwtype = MainApplication.Get_FW_Type();
		if (MainApplication.FW_TYPE_JOFEMAR == fwtype || MainApplication.FW_TYPE_NESPRESSO == fwtype) {
			this.tubeCounters = new int[MainApplication.GetNumberOfDispensers()] ;
			System.arraycopy(tubeCounters, 0, this.tubeCounters, 0, MainApplication.GetNumberOfDispensers());
		}
		else if (MainApplication.FW_TYPE_PLING == fwtype) {	
			// Other firmware types take neither branch, so this.tubeCounters stays null and no
			// counters are emitted.
			this.tubeCounters = new int[6] ;
			System.arraycopy(tubeCounters, 0, this.tubeCounters, 0, 6);
		}
		setElements();
	}

	/**
	 * Order: status, tube status, rssi, temperature count, all temperatures, then all ids, water
	 * level, and counters. For example, two sensors give 2, t0, t1, id0, id1.
	 */
	public void setElements() {
		elements.addElement(Integer.valueOf(machineStatus));
		elements.addElement(tubeStatus);
		elements.addElement(rssi);
		elements.addElement(Integer.valueOf(nOfTemperatures));
		if(nOfTemperatures!=0){
			for (int i=0; i<nOfTemperatures; i++){
				elements.addElement(Integer.valueOf(temperatures[i]));				
			}			
			for (int i=0; i<nOfTemperatures; i++){
				elements.addElement(ids[i]);				
			}
		}
		
		elements.addElement(Integer.valueOf(waterLevel));
		int fwtype = MainApplication.Get_FW_Type();
		if (MainApplication.FW_TYPE_JOFEMAR == fwtype || MainApplication.FW_TYPE_NESPRESSO == fwtype) {
			for (int i=0; i<MainApplication.GetNumberOfDispensers(); i++){
				elements.addElement(Integer.valueOf(tubeCounters[i]));
			}
		}
		else if (MainApplication.FW_TYPE_PLING == fwtype) {	
			for (int i=0;i<6;i++){
				elements.addElement(Integer.valueOf(tubeCounters[i]));
			}
		}

	}
	
	public int getMachineStatus() {
		return machineStatus;
	}

	public String toString() {
		StringBuffer ret = new StringBuffer(); 
		ret.append("Ping request (").append(typeOfFrame).append(")/");
		ret.append("SN: ").append(sequenceNumber).append("/");
		ret.append("TubeStatus: ").append(tubeStatus).append("/");
		ret.append("WaterLevel: ").append(waterLevel).append("/");
		ret.append("Machine Status: ").append(machineStatus);
		ret.append("/Count: ");
		// Under other firmware types nothing follows "/Count: ".
		int fwtype = MainApplication.Get_FW_Type();
		if (MainApplication.FW_TYPE_JOFEMAR == fwtype || MainApplication.FW_TYPE_NESPRESSO == fwtype) {
			for(int i = 0 ;i<MainApplication.GetNumberOfDispensers()-1;i++){
				ret.append(tubeCounters[i]).append(",");
			}
			ret.append(tubeCounters[MainApplication.GetNumberOfDispensers()-1]);			
		}
		else if (MainApplication.FW_TYPE_PLING == fwtype) {	
			ret.append(tubeCounters[0]).append(",");
			ret.append(tubeCounters[1]).append(",");
			ret.append(tubeCounters[2]).append(",");
			ret.append(tubeCounters[3]).append(",");
			ret.append(tubeCounters[4]).append(",");
			ret.append(tubeCounters[5]);
		}
		return ret.toString() ;
	}
}
