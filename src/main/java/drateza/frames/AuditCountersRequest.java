/*
 * Builds an audit counters frame from three parallel product lists, stamped with serial number 0
 * and the time of construction. setElements writes the serial and the date, then one id, count and
 * value triple per product.
 */
package drateza.frames;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class AuditCountersRequest extends UnicardVendingFrame {
	
	private int eventSN;
	private Date eventDate;
	
	private String[] productID;
	private String[] productCount;
	private String[] productValue;

        private final SimpleDateFormat dateF = new SimpleDateFormat("MMddyyHHmmss");
	
	public AuditCountersRequest(List<String> prodIds, List<String> prodPrices, List<String> prodCounts){
		typeOfFrame = TypeOfFrame.AUDIT_COUNTERS;
		
		productID = new String[prodIds.size()];
                productValue = new String[prodPrices.size()];
                productCount = new String[prodCounts.size()];
		
		// The loop runs over prodIds, so prodPrices and prodCounts need at least as many entries,
		// or get throws.
		for(int i = 0; i < prodIds.size(); i++)
		{
			productID[i] = prodIds.get(i);
                        productValue[i] = prodPrices.get(i);
                        productCount[i] = prodCounts.get(i);
		}

		eventSN = 0;
		eventDate = new Date();

		setElements();
	}
	
	@Override
	public void setElements()
	{
		// Elements come to 2 + 3n: with two products there are eight entries, with serial and date
		// first.
		elements.addElement(eventSN);
                elements.addElement(dateF.format(eventDate));

		for(int i = 0; i < productID.length; i++)
		{
			elements.addElement(productID[i]);
                        // Count goes before value here, though the constructor takes prices before
                        // counts.
                        elements.addElement(productCount[i]);
			elements.addElement(productValue[i]);
		}
		
	}
	
    /**
     * Returns a string representation of this object.
     */
    @Override
    public String toString(){
      return "Audit Counters Req (" + typeOfFrame + ")/SN: " + sequenceNumber +
              "/Audit SN: " + eventSN +
              "/Audit Date: " + eventDate +
              "/Products: " + productID.length;
    }
}
