/*
 * Parses a telemetry data frame in one of two token layouts chosen by chckType, and puts the
 * payload and checksum into elements for getFrame.
 */
package drateza.vnd_frames;

public class VND_RCV_EVADTS_DATAREQ extends VNDFrame {

    private String payload;
    private int checkSum, line;

//constructor

    public VND_RCV_EVADTS_DATAREQ(String tt[], int chckType) {
        //Check if the number of fields is correct
        if (tt.length < 3) {
            // With fewer than three tokens every field keeps its default and elements stays empty.
            return;
        }

        line = 0;
        typeOfFrame = Integer.parseInt(tt[0]);
        // Layout 3 is type, payload, hex checksum.
        if (chckType == 3) {
            payload = tt[1];
            checkSum = Integer.parseInt(tt[2], 16);
        } else if (chckType == 2) {
            line = Integer.parseInt(tt[1]);
            payload = tt[2];
        }

        setElements();
    }

    public void setElements() {
        elements.add(payload);
        elements.add(checkSum);
    }

    public boolean checksumOK() {
        int res = 0;
        String s = "$" + typeOfFrame + ',' + payload;

	for (int i = 0; i < s.length(); i++) {
            res = res + s.charAt(i);
	}

	if (res == checkSum) {
            return true;
        } else {
            return false;
        }
    }

    public int getLine() {
        return line;
    }

    public String getPayload() {
        return payload;
    }

    public String toString() {
        return ("VND RCV EVADTS_DATA(" + typeOfFrame + ")/Data: " + payload + "/CheckSum: " + checkSum);
    }
}
