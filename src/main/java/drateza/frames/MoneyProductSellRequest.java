/*
 * Builds an outgoing sell frame from a caller-given sequence number and eleven values, which
 * setElements loads into elements. The element order differs from the constructor's parameter
 * order: moedas1e and moedas2e come right after valorCarregado, ahead of moedas5c. Only
 * houseRevalue can change after construction, and its setter updates both the field and its
 * element.
 */
package drateza.frames;

public final class MoneyProductSellRequest extends UnicardVendingFrame{

    private String espira;
    private int sellSN;
    private int valorCarregado;
    private int moedas5c;
    private int moedas10c;
    private int moedas20c;
    private int moedas50c;
    private int moedas1e;
    private int moedas2e;
    private int houseRevalue;
    private int preSelection;

    public MoneyProductSellRequest(int sequenceNumber, String espira, int sellSN, int valorCarregado, int moedas5c, int moedas10c,
            int moedas20c, int moedas50c, int moedas1e, int moedas2e, int houseRevalue, int preSel) {
        typeOfFrame = TypeOfFrame.TCP_MONEY_PRODUCT_SELL;
        this.sequenceNumber = sequenceNumber;

        this.espira = espira;
        this.sellSN = sellSN;
        this.valorCarregado = valorCarregado;
        this.moedas5c = moedas5c;
        this.moedas10c = moedas10c;
        this.moedas20c = moedas20c;
        this.moedas50c = moedas50c;
        this.moedas1e = moedas1e;
        this.moedas2e = moedas2e;
        this.houseRevalue = houseRevalue;
        this.preSelection = preSel;

        setElements();
    }

    @Override
    public void setElements() {
        // If elements starts empty, the positions are espira 0, sellSN 1, valorCarregado 2,
        // moedas1e 3, moedas2e 4, moedas5c 5 through moedas50c 8, houseRevalue 9 and preSelection
        // 10.
        elements.addElement(espira);
        elements.addElement(new Integer(sellSN));
        elements.addElement(new Integer(valorCarregado));
        elements.addElement(new Integer(moedas1e));
        elements.addElement(new Integer(moedas2e));
        elements.addElement(new Integer(moedas5c));
        elements.addElement(new Integer(moedas10c));
        elements.addElement(new Integer(moedas20c));
        elements.addElement(new Integer(moedas50c));
        elements.addElement(new Integer(houseRevalue));
        elements.addElement(new Integer(preSelection));
    }

    public String getEspira() {
        return espira;
    }

    public int getHouseRevalue() {
        return houseRevalue;
    }

    public int getMoedas10c() {
        return moedas10c;
    }

    public int getMoedas1e() {
        return moedas1e;
    }

    public int getMoedas20c() {
        return moedas20c;
    }

    public int getMoedas2e() {
        return moedas2e;
    }

    public int getMoedas50c() {
        return moedas50c;
    }

    public int getMoedas5c() {
        return moedas5c;
    }

    public int getValorCarregado() {
        return valorCarregado;
    }

    public void setHouseRevalue(int houseRevalue) {
        this.houseRevalue = houseRevalue;
        // Index 9 is where setElements puts houseRevalue. Adding, removing or reordering elements
        // there means changing this index, or another value gets overwritten.
        elements.setElementAt(new Integer(houseRevalue), 9);
    }

    public int getSellSN() {
        return sellSN;
    }

    /**
     * Returns a string representation of this object.
     */
    @Override
    public String toString() {
        return "Money product sell request (" + typeOfFrame + ")/SN: " + sequenceNumber + "/Espira: " + espira + "/Sell SN: " + sellSN;
    }
}
