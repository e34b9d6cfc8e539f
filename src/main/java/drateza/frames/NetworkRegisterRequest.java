package drateza.frames;

import drateza.MainApplication;
import drateza.ModemManagerInfo;

/**
 * Vending application frame used to send the network parameters of a unit, such as the IMEI and this units firmware
 * version.
 * 
 */
public final class NetworkRegisterRequest extends UnicardVendingFrame {

	/**
	 * Overwritten in the constructor by the serial number.
	 */
	private String imei = "NO_IMEI";
	private String realimei;
	private String imsi;
	private String iccid;
	private final String modemfwversion;
	private final String picfwversion;

	/**
	 * Constructor method where the ModemManagerInfo provides the modem parameters to this frame.
	 * 
	 * @param sequenceNumber This frames sequence number
	 * @param picfwversion This units PIC firware version
	 * @param mmi Source of the ICCID, IMSI and IMEI of the modem
	 */
	public NetworkRegisterRequest(int sequenceNumber, String picfwversion, ModemManagerInfo mmi) {
		// Frame type 1.
		typeOfFrame = TypeOfFrame.TCP_NET_REG;
		this.sequenceNumber = sequenceNumber;
		iccid = mmi.GetICCID();
		imsi = mmi.GetIMSI();
		realimei = mmi.GetIMEI();
		// An empty modem IMEI is replaced by "eth", so the last element is never blank.
		if (realimei.equals("")) realimei = "eth";
		
		// The first element is the serial number, not the modem IMEI. toString labels it UID, and
		// the modem IMEI goes last.
		imei = MainApplication.GetRpiSerialNumber();
		modemfwversion = MainApplication.GetAppVersion();
		this.picfwversion = picfwversion;
		setElements();
	}

	/**
	 * Implemented method needed by the parent class in order to complete the protocol frame construction.
	 */
	public void setElements() {
		// Wire order: serial, IMSI, ICCID, application version, PIC firmware, modem IMEI.
		elements.addElement(imei);
		elements.addElement(imsi);
		elements.addElement(iccid);
		elements.addElement(modemfwversion);
		elements.addElement(picfwversion);
		elements.addElement(realimei);
	}

	/**
	 * @return the IMEI
	 */
	public String getIMEI() {
		return imei;
	}

	/**
	 * @return the IMSI
	 */
	public String getIMSI() {
		return imsi;
	}

	/**
	 * @return the ICCID
	 */
	public String getICCID() {
		return iccid;
	}

	/**
	 * @return the ModemFWversion
	 */
	public String getModemFWversion() {
		return modemfwversion;
	}

	/**
	 * @return the PicFWversion
	 */
	public String getPicFWversion() {
		return picfwversion;
	}

	/**
	 * @return the RealIMEI
	 */
	public String getRealImei() {
		return realimei;
	}

	public String toString() {
		return "Network reg req (" + typeOfFrame + ")/SN: " + sequenceNumber + "/UID: " + imei + "/IMSI: " + imsi
				+ "/ICCID: " + iccid + "/Modem FW Ver.: " + modemfwversion + "/Pic FW Ver.: " + picfwversion + "/IMEI: "
				+ realimei;
	}

}
