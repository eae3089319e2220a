/*
 * Sends analytics events to Flurry, each on a new thread, so the caller does not wait on
 * FlurryAgent.logEvent. Both methods do nothing when App.isDebugMode() returns true. The string
 * constants are the event names callers pass in, such as OPEN_MAIN_SCREEN from the summary screen.
 */
package adam.oiled.utils;

import adam.oiled.app.App;

import android.util.Pair;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Flurry helper class
 */
public class FlurryHelper {
    /**
     * The text of each constant is the event name that gets logged, so changing a string changes
     * what is recorded.
     */
    public static final String OPEN_MAIN_SCREEN = "Open main screen";
    public static final String CAR_CREATED = "Car created";
    public static final String OPEN_CAR_CREATION_SCREEN = "Open car creation screen";
    public static final String OPEN_LAST_TRIP_SCREEN = "Open last trip screen";
    public static final String OPEN_NEARBY_SHOPS_SCREEN = "Open nearby shops screen";
    public static final String OPEN_BLUETOOTH_SCREEN = "Open bluetooth screen";
    public static final String OPEN_SHOP_DETAILS_SCREEN = "Open shop details screen";
    public static final String CLICK_CONTACT_BUTTON = "Click contact favorite shop button";
    public static final String CLICK_CALL_BUTTON = "Click call button";
    public static final String CLICK_DONE_BUTTON = "Click done button";
    public static final String CLICK_FAVORITE_BUTTON = "Click make favorite button";
    public static final String CLICK_SCAN_BUTTON = "Click scan button";
    public static final String APP_OPENED = "App opened";
    public static final String CAR_NOT_SUPPORTED = "Car not supported";
    public static final String RATE_DIALOG_CLICKED_YES = "Rate dialog clicked YES";
    public static final String RATE_DIALOG_CLICKED_NO = "Rate dialog clicked NO";
    public static final String RATE_DIALOG_CLICKED_LATER = "Rate dialog clicked LATER";
    public static final String OPEN_PARKING_SCREEN = "Open parking screen";
    public static final String TRIP_FINISHED = "Trip finished";
    public static final String NEARBY_SHOPS_NOT_FOUND = "Nearby shops not found";

    /**
     * Wraps the single optional pair into a map; with null params the event is logged with an
     * empty map. Each call starts a separate thread, so two quick calls may be logged in either
     * order.
     */
    public static void postAnalyticsEventPair(final String eventName, final Pair<String, String> params) {
        if (!App.isDebugMode()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Map<String, String> paramsMap = new HashMap<String, String>();
                    if (params != null) {
                        paramsMap.put(params.first, params.second);
                    }
                    FlurryAgent.logEvent(eventName, paramsMap);
                }
            }).start();
        }
    }

    /**
     * The map is passed on as given, null included, and is read later on the worker thread, so the
     * caller should not change it after the call.
     */
    public static void postAnalyticsEvent(final String eventName, final Map<String, String> params) {
        if (!App.isDebugMode()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    FlurryAgent.logEvent(eventName, params);
                }
            }).start();
        }
    }

}
