/*
 * Wraps one private SharedPreferences file, named by the app-name string resource, behind typed
 * getters and setters for app settings. These cover the paired device address, the distance unit,
 * the favorite shop, consent and rating flags, and a per-car last service mileage. A single shared
 * instance is created lazily from the application context. Getters fall back to fixed defaults
 * when a key is unset, and every setter writes through one shared editor and commits at once.
 */
package adam.oiled.domainLayer.facade.managers;

import adam.oiled.R;
import adam.oiled.app.App;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceManager {
    /**
     * KEY_MILES and KEY_KILOMETERS are not read here. setUnit stores whatever string it receives
     * under this key, and getUnit returns null until one is set.
     */
    public static String KEY_MILES_OR_KILOMETERS = "miles_or_kilometers";
    public static String KEY_MILES = "miles";
    public static String KEY_KILOMETERS = "kilometers";

    private final String KEY_ADDRESS = "mac_address";
    /**
     * Used as a prefix with the car id appended, so car 3 is stored under "last_service_mileage3"
     * and each car keeps its own value.
     */
    private final String KEY_LAST_SERVICE_MILEAGE = "last_service_mileage";
    private final String KEY_SERVICE_DUE_SHOWED = "key_is_service_due_showed";
    private final String KEY_LAST_TRIP_SHOWED = "key_first_entry";
    private final String KEY_FAVORITE_SHOP_PHONE = "key_favorite_phone";
    private final String KEY_FAVORITE_SHOP_ID = "key_favorite_id";
    private final String KEY_IS_USER_AGREE = "key_user_agree";
    private final String KEY_IS_USER_RATED = "key_is_user_rated";
    private final String KEY_DEBUG_MODE_ENABLED = "key_debug_mode_enabled";

    private final SharedPreferences settings;
    /**
     * One editor is reused for every write; each put is followed by save(), so no change is left
     * pending between calls.
     */
    private final SharedPreferences.Editor editor;

    private PreferenceManager(Context context) {
        this.settings = context.getSharedPreferences(context.getResources()
                .getString(R.string.app_name_oiled), Context.MODE_PRIVATE);
        this.editor = settings.edit();
    }

    public static PreferenceManager getInstance() {
        // The instance is made on the first call using App.getContext(), so the application
        // context must exist by then.
        if (LazyHolder.INSTANCE == null) {
            LazyHolder.INSTANCE = new PreferenceManager(App.getContext());
        }
        return LazyHolder.INSTANCE;
    }

    public String getTargetDeviceAddress() {
        return settings.getString(KEY_ADDRESS, null);
    }

    public void saveTargetDevice(String address) {
        this.editor.putString(KEY_ADDRESS, address);
        save();
    }

    public int getLastServiceMileage(int carId) {
        // Returns 0 for a car that has no stored mileage yet.
        return settings.getInt(KEY_LAST_SERVICE_MILEAGE + carId, 0);
    }

    public void putLastServiceMileage(int carId, int mileage) {
        this.editor.putInt(KEY_LAST_SERVICE_MILEAGE + carId, mileage);
        save();
    }

    public boolean isLastTripShowed() {
        // Defaults to true when the flag has never been written.
        return settings.getBoolean(KEY_LAST_TRIP_SHOWED, true);
    }

    public void putIsLastTripShowed(boolean b) {
        this.editor.putBoolean(KEY_LAST_TRIP_SHOWED, b);
        save();
    }

    public void putFavoriteShopPhone(String phone) {
        this.editor.putString(KEY_FAVORITE_SHOP_PHONE, phone);
        save();
    }

    public String getFavoriteShopPhone() {
        return settings.getString(KEY_FAVORITE_SHOP_PHONE, null);
    }

    public void putFavoriteShopId(String id) {
        this.editor.putString(KEY_FAVORITE_SHOP_ID, id);
        save();
    }

    public String getFavoriteShopId() {
        return settings.getString(KEY_FAVORITE_SHOP_ID, null);
    }

    public void putIsServiceDueNotificationShowed(boolean value) {
        this.editor.putBoolean(KEY_SERVICE_DUE_SHOWED, value);
        save();
    }

    public boolean isServiceDueShowed() {
        return settings.getBoolean(KEY_SERVICE_DUE_SHOWED, false);
    }

    public void putIsUserAgree(boolean b) {
        this.editor.putBoolean(KEY_IS_USER_AGREE, b);
        save();
    }

    public boolean isUserRatedApp() {
        return settings.getBoolean(KEY_IS_USER_RATED, false);
    }

    public void putIsUserRatedApp(boolean b) {
        this.editor.putBoolean(KEY_IS_USER_RATED, b);
        save();
    }

    public boolean isUserAgree() {
        return settings.getBoolean(KEY_IS_USER_AGREE, false);
    }

    public void setUnit(String unit) {
        this.editor.putString(KEY_MILES_OR_KILOMETERS, unit);
        save();
    }

    public String getUnit() {
        return settings.getString(KEY_MILES_OR_KILOMETERS, null);
    }

    public void putDebugModeEnabled(boolean b) {
        this.editor.putBoolean(KEY_DEBUG_MODE_ENABLED, b);
        save();
    }

    public boolean isDebugModeEnabled() {
        return settings.getBoolean(KEY_DEBUG_MODE_ENABLED, false);
    }

    private void save() {
        // commit() writes to disk synchronously on the calling thread.
        this.editor.commit();
    }

    private static class LazyHolder {
        private static PreferenceManager INSTANCE;
    }
}
