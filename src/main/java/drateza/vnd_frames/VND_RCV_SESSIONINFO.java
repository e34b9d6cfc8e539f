/*
 * Parses a session report of at least 18 tokens into session kind, product, price, change and
 * per-slot coin counts, exposed through getters. getCoinTokens packs each nonzero coin count into
 * a short string, and nOfCoinTokens, counted during parsing, sizes that array. Any exception while
 * parsing is caught and logged, so a short or malformed frame yields an object with the fields
 * parsed so far and defaults for the rest.
 */
package drateza.vnd_frames;

import drateza.MainApplication;

public class VND_RCV_SESSIONINFO extends VNDFrame {

    /**
     * Session kinds read from tt[1]; TYPE_UNKNOWN stays when tt[1] is never parsed.
     */
    public static final int TYPE_MONEYVEND = 0;
    public static final int TYPE_CARDVEND = 1;
    public static final int TYPE_ESCROW = 2;
    public static final int TYPE_CASHLESS2 = 3;
    public static final int TYPE_UNKNOWN = 0xFF;

    private int sessionType = TYPE_UNKNOWN;
    private int productID = 0;
    private int productPrice = 0;
    private String productDesc = "";
    private int changeOrRevalue = 0;
    /**
     * Six slots each: coinsIn[i] comes from tt[6+i] and coinsOut[i] from tt[12+i].
     */
    private int[] coinsIn = {0, 0, 0, 0, 0, 0};
    private int[] coinsOut = {0, 0, 0, 0, 0, 0};
    private int nOfCoinTokens = 0;
    private int userValue = 0;

//constructor

    public VND_RCV_SESSIONINFO(String tt[]) {
        try {
            typeOfFrame = Integer.parseInt(tt[0]);
            sessionType = Integer.parseInt(tt[1]);
            // An empty product field keeps productID at 0 instead of making parseInt throw.
            if (tt[2].length() > 0) {
                productID = Integer.parseInt(tt[2]);
            }
            //prices beyond the int range are logged and set to 0
            if (tt[3].length() > 0) {
                long ltemp = Long.parseLong(tt[3]);
                // Example: "2147483648" exceeds the int range, is logged and gives price 0; a
                // value below the int minimum passes this test and makes Integer.parseInt throw,
                // ending parsing in the outer catch.
                if (ltemp < (Integer.MAX_VALUE + 1L)) {
                    productPrice = Integer.parseInt(tt[3]);
                } else {
                    StringBuilder sb = new StringBuilder();
                    for (String s : tt) {
                        sb.append(s);
                        sb.append(",");
                    }
                    MainApplication.DebugError("Error processing:" + sb.toString());
                    productPrice = 0;
                }
            }

            // Field 4 is a numeric user value only for TYPE_CASHLESS2; other kinds keep it as the
            // product description text.
            if (sessionType == TYPE_CASHLESS2) {
                userValue = Integer.parseInt(tt[4]);
            } else {
                productDesc = tt[4];
            }
            if (tt[5].length() > 0) {
                changeOrRevalue = Integer.parseInt(tt[5]);
            }
            for (int i = 0; i < 6; i++) {
                coinsIn[i] = Integer.parseInt(tt[i + 6]);
                // Counts each nonzero slot once, as soon as it is stored, matching the number of
                // strings getCoinTokens builds.
                if (coinsIn[i] > 0) {
                    nOfCoinTokens++;
                }
                // Coin-in and coin-out for one slot are read in turn, so a bad coin-out field
                // stops parsing with later slots still zero.
                coinsOut[i] = Integer.parseInt(tt[i + 12]);
                if (coinsOut[i] > 0) {
                    nOfCoinTokens++;
                }
            }
            setElements();
        } catch (Exception ex) {
            StringBuilder sb = new StringBuilder();
            for (String s : tt) {
                sb.append(s);
                sb.append(",");
            }
            MainApplication.DebugError("Error processing:" + sb.toString());
            MainApplication.DebugError(ex.toString());
        }
    }

    public void setElements() {
    }

    public int getSessionType() {
        return sessionType;
    }

    public int getProductID() {
        return productID;
    }

    public int getProductPrice() {
        return productPrice;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public int getChangeOrRevalue() {
        return changeOrRevalue;
    }

    /**
     * idx must be 0 to 5.
     */
    public int getCoinsIn(int idx) {
        return coinsIn[idx];
    }

    public int getCoinsOut(int idx) {
        return coinsOut[idx];
    }

    public int getNofCoinTokens() {
        return nOfCoinTokens;
    }

    public int getUserValue() {
        return userValue;
    }

    public String[] getCoinTokens() {
        //generate coin tokens
        String retS[] = new String[nOfCoinTokens];
        int tokenCnt = 0;
        for (int i = 0; i < 6; i++) {
            if (coinsIn[i] > 0) {
                // Each token is the slot index followed by the count, so coinsIn[2] = 3 gives
                // "23".
                retS[tokenCnt++] = "" + (i) + coinsIn[i];
            }
        }
        for (int i = 6; i < 12; i++) {
            if (coinsOut[i - 6] > 0) {
                // Coin-out slots are numbered 6 to 11, so coinsOut[1] = 4 gives "74" and
                // coinsOut[4] = 12 gives "1012".
                retS[tokenCnt++] = "" + (i) + coinsOut[i - 6];
            }
        }
        return (retS);
    }

    public String toString() {
        String retStr = "";
        // Case 0 labels the fifth field as change, cases 1 and 3 as revalue, and case 3 also adds
        // the user value.
        switch (sessionType) {
            case 0:
                retStr = "SESSION INFO - Money Vend (" + typeOfFrame + "," + sessionType + ")" + "/Product: " + productID + "," + productPrice + "eur," + productDesc + "/Change: " + changeOrRevalue;
                break;
            case 1:
                retStr = "SESSION INFO - Card Vend (" + typeOfFrame + "," + sessionType + ")" + "/Product: " + productID + "," + productPrice + "eur," + productDesc + "/Revalue: " + changeOrRevalue;
                break;
            case 2:
                retStr = "SESSION INFO - Escrow (" + typeOfFrame + "," + sessionType + ")";
                break;
            case 3:
                retStr = "SESSION INFO - MB Vend (" + typeOfFrame + "," + sessionType + ")" + "/Product: " + productID + "," + productPrice + "eur," + productDesc + "/Revalue: " + changeOrRevalue + ",UserValue: " + userValue;
                break;
            default:
                retStr = "Unkown Session Info Type";
                break;
        }
        return (retStr);
    }
}
