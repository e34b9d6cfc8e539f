package drateza.vnd_frames;

/**
 * Represents a configuration to be sent to the VNDs
 */
public class VNDConfs {
    
    /**
     * Configuration codes sent to the board; each feature is switched by an inactive/active pair
     * of values.
     */
    public static final int MOEDEIRO_MDB_INATIVO = 0;        /* MOEDEIRO MDB INATIVO */
    public static final int MOEDEIRO_MDB_ATIVO = 1;         /* MOEDEIRO MDB ATIVO */
    public static final int WDT_INATIVO = 2;               /* Watch Dog Timer */
    public static final int WDT_ATIVO = 3;
    public static final int GET_FW_VERSION = 9;             /* Request the Firmware Version */

}
