/*
 * Decodes a sniffer report whose second token packs single-digit fields by position: espira, info,
 * event flag and optional water level, with a hex checksum in tt[2]. At least three tokens are
 * needed, and parse errors reach the caller.
 */
package drateza.vnd_frames;

public class VND_RCV_SNIFFERINFO extends VNDFrame {

    private String rcvVal;
    private int espira, info, checkSum, type, evnt, waterLevel;
//constructor

    public VND_RCV_SNIFFERINFO(String tt[]) {

        typeOfFrame = Integer.parseInt(tt[0]);

        rcvVal = tt[1];

        espira = Integer.parseInt("" + tt[1].charAt(0));

        info = Integer.parseInt("" + tt[1].charAt(1));

        // Example: tt[1] "3112" gives espira 3, info 1, event flag '1' and water level 2.
        if (tt[1].length() > 3) {
            waterLevel = Integer.parseInt("" + tt[1].charAt(3));
        } else {
            waterLevel = 0;
        }
        // The flag at position 2 is read only when there are exactly three tokens; more tokens
        // always mean a status report.
        if (tt.length == 3) {

            if (tt[1].charAt(2) == '1') {

                evnt = VNDSnifferValues.IS_EVENT;

            } else {

                evnt = VNDSnifferValues.IS_STATUS;

            }
        } else {
            //it's a status message

            evnt = VNDSnifferValues.IS_STATUS;

        }

        checkSum = Integer.parseInt(tt[2], 16);
        // Espira 0 means DOOR, 1 to 6 mean ESPIRA, anything else NONE.
        if (espira == 0) {
            type = VNDSnifferValues.DOOR;
        } else {
            if ((espira > 0) && (espira < 7)) {
                type = VNDSnifferValues.ESPIRA;
            } else {
                type = VNDSnifferValues.NONE;
            }
        }

        setElements();
    }

    public void setElements() {
    }

    public boolean checksumOK() {
        int res = 0;
        // Same sum-of-char-codes check as the other frames, over "$", type, "," and tt[1].
        String s = "$" + typeOfFrame + ',' + rcvVal;

	for (int i = 0; i < s.length(); i++) {
            res = res + s.charAt(i);

        }

	if (res == checkSum) {
            return true;
        } else {
            return false;
        }
    }

    public int getEspira() {
        return espira;
    }

    public int getInfo() {
        return info;
    }

    public int getIsEvent() {
        return evnt;
    }

    public int getType() {

        return type;

    }

    public int getWaterLevel() {
        return waterLevel;
    }

    public String toString() {
        return ("VND RCV SYSSTATUS (" + typeOfFrame + ")/Espira: " + espira + "/Info: " + info + "/Event: " + evnt + "/Water Level:" + waterLevel + "/CheckSum: " + checkSum);
    }
}
