package drateza.frames;

import java.util.Calendar;

import drateza.util.StringUtils;

/**
 * vending application frame that carries the server response of a network registration request.
 * 
 */
public final class NetworkRegisterReply extends UnicardVendingFrame {
	private String imei;
	private int status;
	private int year;
	private int month;
	private int day;
	private int hour;
	private int minute;
	private int second;
	private Calendar time;

	/*
	 * Parameters of the ping protocol
	 */
	private int pingTimeOut = 10;
	private int pingPeriod = 3;
	private boolean moneyVendActive = false;

	/**
	 * Constructor method that builds the reply from the fields array ordered as the server has constructed it.
	 * 
	 * @param fields array of fields received by the server; the ping parameters are read only when more than 10
	 *            fields are present
	 */
	public NetworkRegisterReply(String[] fields) {
		// Layout by index is type, SN, IMEI, status, year, month, day, hour, minute, second. Fewer
		// than 10 fields throws ArrayIndexOutOfBoundsException, and a non-numeric field throws
		// NumberFormatException.
		typeOfFrame = Integer.parseInt(fields[0]);
		sequenceNumber = Integer.parseInt(fields[1]);
		imei = fields[2];
		status = Integer.parseInt(fields[3]);
		// Only the characters after the first two are kept, e.g. "2024" becomes 24.
		year = Integer.parseInt(fields[4].substring(2));
		// The server's month is zero-based and is stored one-based, e.g. "0" becomes 1. loadTime
		// subtracts 1 again.
		month = Integer.parseInt(fields[5]) + 1;
		day = Integer.parseInt(fields[6]);
		hour = Integer.parseInt(fields[7]);
		minute = Integer.parseInt(fields[8]);
		second = Integer.parseInt(fields[9]);
		// Any count above 10 reads indexes 10 to 12, so 11 or 12 fields throws. Without them the
		// defaults of 10, 3 and false stay.
		if (fields.length > 10) {
			pingTimeOut = Integer.parseInt(fields[10]);
			pingPeriod = Integer.parseInt(fields[11]);
			// Any value other than 1 leaves money vend inactive.
			if (Integer.parseInt(fields[12]) == 1) {
				moneyVendActive = true;
			}
		}
		setElements();
	}

	/**
	 * Implemented method needed by the parent class in order to complete the protocol frame construction.
	 */
	public void setElements() {
		// Type and sequence number live in inherited fields, not in elements.
		elements.addElement(imei);
		elements.addElement(Integer.valueOf(status));
		elements.addElement(Integer.valueOf(year));
		elements.addElement(Integer.valueOf(month));
		elements.addElement(Integer.valueOf(day));
		elements.addElement(Integer.valueOf(hour));
		elements.addElement(Integer.valueOf(minute));
		elements.addElement(Integer.valueOf(second));
		elements.addElement(Integer.valueOf(pingTimeOut));
		elements.addElement(Integer.valueOf(pingPeriod));
		elements.addElement(Boolean.valueOf(moneyVendActive));
	}

	/**
	 * @return Returns the IMEI
	 */
	public String getImei() {
		return imei;
	}

	/**
	 * @return Returns the status.
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * @return Returns the year.
	 */
	public int getYear() {
		return year;
	}

	public int getMonth() {
		return month;
	}

	/**
	 * @return Returns the day.
	 */
	public int getDay() {
		return day;
	}

	/**
	 * @return Returns the hour.
	 */
	public int getHour() {
		return hour;
	}

	/**
	 * @return Returns the minute.
	 */
	public int getMinute() {
		return minute;
	}

	public int getSecond() {
		return second;
	}

	/**
	 * Built once on first call. Later calls return the same Calendar instance.
	 */
	public Calendar getTime() {
		if (time == null) {
			loadTime();
		}
		return time;
	}

	public boolean isMoneyVendActive() {
		return moneyVendActive;
	}

	public int getPingTimeOut() {
		return pingTimeOut;
	}

	public int getPingPeriod() {
		return pingPeriod;
	}

	private void loadTime() {
		time = Calendar.getInstance();
		// year holds the last two digits of the server's year.
		time.set(Calendar.YEAR, 2000 + year);
		// Calendar months are zero-based.
		time.set(Calendar.MONTH, month - 1);
		time.set(Calendar.DATE, day);
		time.set(Calendar.HOUR_OF_DAY, hour);
		time.set(Calendar.MINUTE, minute);
		time.set(Calendar.SECOND, second);
	}

	public void setSystemTime() {	}

	public String toString() {
		return "Network register reply (" + typeOfFrame + ")/SN: " + sequenceNumber + "/IMEI: " + imei + "/Status: "
				+ status + "/Time: " + StringUtils.FormatNumber(day, 2) + "/" + StringUtils.FormatNumber(month, 2) + "/"
				+ year + " " + StringUtils.FormatNumber(hour, 2) + ":" + StringUtils.FormatNumber(minute, 2) + ":"
				+ StringUtils.FormatNumber(second, 2);
	}

}
