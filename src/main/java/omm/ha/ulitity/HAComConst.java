/*
 * Defines three public integer status constants in a class that cannot be instantiated.
 */
package omm.ha.ulitity;

public final class HAComConst {
    
    /**
     * Private so only the static constants are used.
     */
    private HAComConst() {
    }
    
    public static final int OPERATION_SUCESS = 0;
    public static final int OPERATION_FAIL = 1;
    public static final int PARAM_INVALID = 2;
}
