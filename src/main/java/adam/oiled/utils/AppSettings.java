/*
 * Holds app-wide settings in static fields, so any class can read them without a Context.
 * Utilities.populateAppSettings fills them from the default shared preferences and overwrites them
 * on each call. Until it runs, the numbers read as 0, the flags as false and the two URLs as null.
 * Values last for the life of the process.
 */
package adam.oiled.utils;

public class AppSettings {
    /**
     * Also the base of the location request timeout, which populateAppSettings sets to this value
     * plus 10000.
     */
    private static int nextPointInterval;
    private static int locationRequestTimeout;
    private static int reminderInterval;
    private static int statisticInterval;
    private static int bluetoothConnectionTimeout;
    private static boolean isUseGps;
    private static boolean isUseNetwork;
    private static boolean isGooglePlayLocation;
    private static String vehicleDataUrl;
    private static String businessSearchUrl;

    /**
     * The stored int is widened to long on return, as it is in getLocationRequestTimeout.
     */
    public static long getNextPointInterval() {
        return nextPointInterval;
    }

    /**
     * Package-private, so only classes in adam.oiled.utils, such as Utilities, can change it.
     */
    static void setNextPointInterval(int nextPointInterval) {
        AppSettings.nextPointInterval = nextPointInterval;
    }

    public static long getLocationRequestTimeout() {
        return locationRequestTimeout;
    }

    public static void setLocationRequestTimeout(int locationRequestTimeout) {
        AppSettings.locationRequestTimeout = locationRequestTimeout;
    }

    public static int getBluetoothConnectionTimeout() {
        return bluetoothConnectionTimeout;
    }

    public static void setBluetoothConnectionTimeout(int bluetoothConnectionTimeout) {
        AppSettings.bluetoothConnectionTimeout = bluetoothConnectionTimeout;
    }

    /**
     * populateAppSettings defaults both GPS and network flags to true when no preference is
     * stored.
     */
    public static boolean isIsUseGps() {
        return isUseGps;
    }

    public static boolean isIsUseNetwork() {
        return isUseNetwork;
    }

    public static void setIsUseGps(boolean isUseGps) {
        AppSettings.isUseGps = isUseGps;
    }

    public static void setIsUseNetwork(boolean isUseNetwork) {
        AppSettings.isUseNetwork = isUseNetwork;
    }

    public static int getReminderInterval() {
        return reminderInterval;
    }

    public static void setReminderInterval(int reminderInterval) {
        AppSettings.reminderInterval = reminderInterval;
    }

    public static void setIsGooglePlayLocation(boolean isGooglePlayLocation) {
        AppSettings.isGooglePlayLocation = isGooglePlayLocation;
    }

   /**
    * populateAppSettings defaults this flag to false when no preference is stored.
    */
   public static boolean isIsGooglePlayLocation() {
        return isGooglePlayLocation;
    }

    public static int getStatisticInterval() {
        return statisticInterval;
    }

    public static void setStatisticInterval(int statisticInterval) {
        AppSettings.statisticInterval = statisticInterval;
    }

    /**
     * Base URL of the vehicle data service that the vehicle and maintenance loaders call.
     */
    public static String getVehicleDataUrl() {
        return vehicleDataUrl;
    }

    public static void setVehicleDataUrl(String vehicleDataUrl) {
        AppSettings.vehicleDataUrl = vehicleDataUrl;
    }

    /**
     * Base URL of the business search service that YelpAPI calls.
     */
    public static String getBusinessSearchUrl() {
        return businessSearchUrl;
    }

    public static void setBusinessSearchUrl(String businessSearchUrl) {
        AppSettings.businessSearchUrl = businessSearchUrl;
    }
}
