/*
 * Numeric ids for the StateMachine states, plus their names for log lines.
 */
package drateza;

public class State 
{
    public static final int INIT                = 1;
    public static final int WAITING_FOR_CLIENT  = 2;
    public static final int CONNECTED_CLIENT    = 3;
    public static final int REQUEST_SESSION     = 4;
    public static final int SESSION_INIT        = 5;
    public static final int REQUEST_PRODUCT     = 6;
    public static final int WAITING_FOR_PIN     = 7;
    
    /**
     * Indexed by id, so "UNKNOWN" fills slot 0 and each name sits at its constant's value; for
     * example, 5 gives "SESSION_INIT".
     */
    private static final String[] StateMachines_StateNames =
            {"UNKNOWN","INIT",
                        "WAITING_FOR_CLIENT",
                        "CONNECTED_CLIENT",
                        "REQUEST_SESSION",
                        "SESSION_INIT",
                        "REQUEST_PRODUCT",
                        "WAITING_FOR_PIN",
    };
    
    /**
     * Ids outside 0..7, such as 8 or -1, give "NON EXISTENT".
     */
    public static String GetStateName(int id)
    {
        if (id >= 0 && id < StateMachines_StateNames.length)
        {
            return StateMachines_StateNames[id];
        }
        return "NON EXISTENT";
    }
}
