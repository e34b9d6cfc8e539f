/*
 * Parses an incoming start-session reply from its comma-split fields and rebuilds the element list
 * so getFrame can write it out again. The type and sequence number come from fields 0 and 1, then
 * the card-valid flag, the value, the user id and the name. A seventh field, when present, sets
 * the timeout.
 */
package drateza.frames;

/**
 * Frame: $7,<sequence number>,<valid card>,<value>,<user id>,<user name>,<timeout>#<br>
 * $7,<sequence number>,<valid card>,<value>,<user id>,<user name>#<br>
 */
public class StartSessionReply extends UnicardVendingFrame {

   private int valid;
   private int val;
   private String userId;
   private String name;
   /**
    * Used when the reply has only six fields, the short frame form, which carries no timeout.
    */
   private int timeOut = 10;

   public StartSessionReply(final String[] fields) {

      this.typeOfFrame = Integer.parseInt(fields[0]);
      this.sequenceNumber = Integer.parseInt(fields[1]);
      this.valid = Integer.parseInt(fields[2]);
      this.val = Integer.parseInt(fields[3]);
      this.userId = fields[4];
      this.name = fields[5];
      // Fewer than six fields throw ArrayIndexOutOfBoundsException above, and non-numeric numeric
      // fields throw NumberFormatException.
      if (fields.length > 6){
          timeOut = Integer.parseInt(fields[6]);
      }
      setElements();
   }

   /**
    * Adds the fields in wire order after type and sequence number; the timeout is not added, so
    * getFrame writes the six-field form even when a timeout was parsed.
    */
   public void setElements() {
      this.elements.addElement(new Integer(this.valid));
      this.elements.addElement(new Integer(this.val));
      this.elements.addElement(this.userId);
      this.elements.addElement(this.name);
   }

   public int getValid() {
      return this.valid;
   }

   public int getVal() {
      return this.val;
   }

   public String getUserId() {
      return this.userId;
   }

   public String getUserName() {
      return this.name;
   }

   public int getTimeOut() {
      return this.timeOut;
   }

    @Override
   public String toString() {
      return "Start Session Reply ("+this.typeOfFrame+")/SN: "+this.sequenceNumber+"/Cartao valido: "+this.valid+"/Valor: "+this.val+"/ID: "+this.userId+"/Nome: "+this.name+"/Timeout: "+this.timeOut;
   }
}
