/*
 * Holds a shared action string constant for the filter action.
 */
package unnamed;

public class ActionConstants {
    public static final String ACTION_FILTER = "com.brinedor.palette.nara.ACTION_FILTER";
}
