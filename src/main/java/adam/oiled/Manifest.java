package adam.oiled;

/**
 * Generated holder of the app's permission names; each constant is the full permission string used
 * in checks.
 */
public final class Manifest {
    /**
     * Permissions
     */
    public static final class permission {
        /**
         * Google maps service receive permission
         */
        public static final String MAPS_RECEIVE =
                "adam.cartracking.permission.MAPS_RECEIVE";
    }
}
