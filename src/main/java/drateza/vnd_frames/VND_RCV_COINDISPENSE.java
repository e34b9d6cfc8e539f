/*
 * Decodes a coin-dispense report: two characters of tt[1] give the coin count and coin kind, a
 * table turns the kind into a unit value, and tt[2] holds a hex checksum tested by checksumOK.
 * Parse errors are not caught here and reach the caller.
 */
package drateza.vnd_frames;

public class VND_RCV_COINDISPENSE extends VNDFrame {

    private String frameData;

    private int checkSum, value;
    private int coin, coinValue;
    private int amount;

//constructor

    public VND_RCV_COINDISPENSE(String tt[]) {
        typeOfFrame = Integer.parseInt(tt[0]);
        frameData = tt[1];

        // Each character is one digit: '0' to '9' give 0 to 9, any other character gives 10 plus
        // its distance from 'A', so 'B' gives 11.
        if ((frameData.charAt(0) >= 0x30) & (frameData.charAt(0) <= 0x39)) {
            amount = frameData.charAt(0) - 0x30;
        } else {
            amount = 10 + frameData.charAt(0) - 0x41;
        }

        if ((frameData.charAt(1) >= 0x30) & (frameData.charAt(1) <= 0x39)) {
            coin = frameData.charAt(1) - 0x30;
        } else {
            coin = 10 + frameData.charAt(1) - 0x41;
        }

        // Kinds 0 to 5 map to 5, 10, 20, 50, 100 and 200; any other kind gives 0 and so a value of
        // 0.
        switch (coin) {
            case 0: //DISPENSERDEVICE_R1:
                coinValue = 5;
                break;
            case 1: //DISPENSERDEVICE_R2:
                coinValue = 10;
                break;
            case 2: //DISPENSERDEVICE_R3:
                coinValue = 20;
                break;
            case 3: //DISPENSERDEVICE_R4:
                coinValue = 50;
                break;
            case 4: //HOPPER1:
                coinValue = 100;
                break;
            case 5: //HOPPER2:
                coinValue = 200;
                break;
            default:
                coinValue = 0;
        }

        // Example: tt[1] "32" gives 3 coins of kind 2, so value is 3 × 20 = 60.
        value = amount * coinValue;

        checkSum = Integer.parseInt(tt[2], 16);

        setElements();
    }

    public void setElements() {
    }

    public boolean checksumOK() {
        int res = 0;
        // Sums the char codes of "$", the type, "," and the data; for "$9,31" that is
        // 36+57+44+51+49 = 237, so the frame must carry "ED".
        String s = "$" + typeOfFrame + ',' + frameData;
	for (int i = 0; i < s.length(); i++) {
            res = res + s.charAt(i);
	}

	if (res == checkSum)
            return true;
	else
            return false;
    }

    public int getAmount() {
        return amount;
    }

    public int getCoin() {
        return coin;
    }

    public int getValue() {
        return value;
    }

    public int getCoinValue() {
        return coinValue;
    }

    public String toString() {
        return ("VND RCV COIN DISPENSE (" + typeOfFrame + ")/Value: " + value + "/Coin Type: " + coin + "/Ammount: " + amount + "/CheckSum: " + checkSum);
    }
}
