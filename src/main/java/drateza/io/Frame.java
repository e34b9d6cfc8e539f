package drateza.io;

/** A frame as received, one int a byte, header and footer included. */
public class Frame {

    private int[] content;

    public void setContent(int[] content) {
        this.content = content;
    }

    public int[] getContent() {
        return content;
    }
}
