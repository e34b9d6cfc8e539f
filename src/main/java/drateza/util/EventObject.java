package drateza.util;

/** Base class of the program's events: it keeps the object that fired the event. */
public class EventObject extends java.util.EventObject {

    public EventObject(Object source) {
        super(source);
    }
}
