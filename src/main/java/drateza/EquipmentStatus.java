/*
 * Integer status codes that mark a piece of equipment as absent or active.
 */
package drateza;

public class EquipmentStatus {
    public static final int NONEXISTENT = 0;
    public static final int ACTIVE = 1;
}
