/*
 * Static helpers shared across the app: loading saved preferences into AppSettings, distance and
 * unit arithmetic, turning TrackLocation lists into map points and provider names, screen density
 * conversion, a connectivity check and phone formatting. It also builds the dialogs for a new
 * checkpoint, a lost connection and the terms of use. The connection and terms dialogs report back
 * through the two nested callback interfaces.
 */
package adam.oiled.utils;

import adam.oiled.R;
import adam.oiled.domainLayer.facade.Facade;
import adam.oiled.domainLayer.model.TrackLocation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Utilities {

    /**
     * Preference values are kept as strings, so each number goes through Integer.valueOf; a stored
     * value that isn't an integer throws NumberFormatException. The defaults apply only when a key
     * is absent.
     */
    public static void populateAppSettings(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String gpsInterval = prefs.getString("gpsIntervalList", "5000");
        AppSettings.setNextPointInterval(Integer.valueOf(gpsInterval));
        String bluetoothTimeout = prefs.getString("bluetoothTimeout", "120000");
        Log.d("tag", "bluetooth timeout = " + bluetoothTimeout);
        AppSettings.setBluetoothConnectionTimeout(Integer.valueOf(bluetoothTimeout));
        // Must come after setNextPointInterval, since it reads that value: with the default 5000
        // this gives 15000.
        AppSettings.setLocationRequestTimeout((int) AppSettings.getNextPointInterval() + 10000);
        AppSettings.setIsUseGps(prefs.getBoolean("use_gps", true));
        AppSettings.setIsUseNetwork(prefs.getBoolean("use_network", true));
        AppSettings.setReminderInterval(Integer.valueOf(prefs.getString("reminderInterval", "3600000")));
        AppSettings.setIsGooglePlayLocation(prefs.getBoolean("use_play_services", false));
        AppSettings.setStatisticInterval(Integer.valueOf(prefs.getString("statisticInterval", "43200000")));
        AppSettings.setVehicleDataUrl(prefs.getString("vehicleDataUrl", "https://api.edmunds.com"));
        AppSettings.setBusinessSearchUrl(prefs.getString("businessSearchUrl", "https://api.yelp.com"));
    }

    /**
     * Haversine formula with a radius of 3961: a is the squared half-chord and c the central angle
     * in radians, and the result is radius times c times 1000. Taking abs of the differences does
     * not change a, since each sine is squared. Example: two points one degree of latitude apart
     * on the same longitude give c of about 0.017453 and a result of about 69132.
     */
    public static double calculateDistance(double latitude1, double longitude1, double latitude2, double longitude2) {
        int radius = 3961; //miles
        double dLat = Math.toRadians(Math.abs(latitude1 - latitude2));
        double dLon = Math.toRadians(Math.abs(longitude1 - longitude2));
        latitude1 = Math.toRadians(latitude1);
        latitude2 = Math.toRadians(latitude2);

        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(latitude1) * Math.cos(latitude2) * Math.pow(Math.sin(dLon / 2), 2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        return radius * c * 1000;
    }

    public static int getIntervalInMilesOrKilometers(Context context, int interval) {
        String unit = adam.oiled.domainLayer.facade.managers.PreferenceManager.getInstance().getUnit();
        // Any unit other than KEY_MILES is treated as kilometers.
        if (unit.equals(adam.oiled.domainLayer.facade.managers.PreferenceManager.KEY_MILES)) {
            Log.d("tag", "miles");
        } else {
            Log.d("tag", "kilometers");
            // The compound assignment multiplies in double and casts back to int, truncating: 5000
            // becomes 8046 from 8046.72.
            interval *= 1.609344;
        }
        return interval;
    }

    public static List<LatLng> getLatLngList(List<TrackLocation> locations) {
        // Keeps the input order; an empty list gives an empty list.
        List<LatLng> latLngs = new ArrayList<LatLng>();
        for (TrackLocation location : locations) {
            latLngs.add(new LatLng(location.getLatitude(), location.getLongitude()));
        }
        return latLngs;
    }

    public static List<String> getProviders(List<TrackLocation> locations) {
        // Index i of this result matches index i of getLatLngList for the same input.
        List<String> providers = new ArrayList<String>();
        for (TrackLocation location : locations) {
            providers.add(location.getProvider());
        }
        return providers;
    }

    public static void showNewCheckpointDialog(Context context) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final View v = View.inflate(context, R.layout.dialog_new_checkpoint, null);
        builder.setView(v);
        // Not cancelable, so only OK or Cancel closes it.
        builder.setCancelable(false);
        builder.setTitle("Setup CheckPoint");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EditText name = (EditText) v.findViewById(R.id.edtName);
                EditText schedule = (EditText) v.findViewById(R.id.edtSchedule);
                name.getText().toString();
                // A schedule that is empty or not a number is not taken.
                try {
                    Double.valueOf(schedule.getText().toString());
                } catch (NumberFormatException e) {
                    return;
                }
                Facade.getInstance();
            }
        });
        builder.setNegativeButton("Cancel", null);
        builder.show();
    }

    public static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // 160 dpi is the baseline density, where one dp equals one pixel: at 320 dpi, 10 dp gives
        // 20 px.
        return dp * (metrics.densityDpi / 160f);
    }

    public static float convertPixelsToDp(float px, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Inverse of convertDpToPixel: at 320 dpi, 20 px gives 10 dp.
        return px / (metrics.densityDpi / 160f);
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active; that case counts as
        // offline, as does a network that is not connected.
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }

    public static void showNoInternetConnectionDialog(final Activity activity, final boolean isNeedToBack, final RetryInterface retryInterface) {

        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);

        builder.content("It seems that your data connection isn't working so well right now. Please try again later when you have a stronger connection.");
        builder.positiveText("OK");
        builder.neutralText("Retry");
        // Not cancelable, so the dialog can be left only through its buttons.
        builder.cancelable(false);
        builder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);
                if (isNeedToBack) {
                    activity.onBackPressed();
                }
            }

            @Override
            public void onNeutral(MaterialDialog dialog) {
                super.onNeutral(dialog);
                // When retryInterface is null, Retry has no effect of its own.
                if (retryInterface != null) {
                    retryInterface.onRetry();
                }
            }
        });
        builder.show();

    }

    public static void showTermsOfUseDialog(final Context context, final DialogPositiveInterface positiveInterface) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        View view = View.inflate(context, R.layout.dialog_terms, null);
        Button iAgree = (Button) view.findViewById(R.id.button3);
        TextView textView = (TextView) view.findViewById(android.R.id.text1);
        textView.setText(context.getString(R.string.terms_text));
        builder.title(context.getString(R.string.terms_of_use));
        builder.customView(view, true);
        builder.cancelable(false);
        // Built before the listener is attached so the agree button can cancel this same dialog
        // instance.
        final MaterialDialog materialDialog = builder.build();
        iAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is cancelled first, then the callback runs if one was given.
                materialDialog.cancel();
                if (positiveInterface != null) {
                    positiveInterface.onPositiveClick();
                }
            }
        });
        materialDialog.show();

    }

    public static String formatPhoneNumber(String phone) {
        // Expects at least six characters, or an insert throws StringIndexOutOfBoundsException;
        // each index counts the characters added by earlier inserts, so 5551234567 becomes (555)
        // 123-4567. A null phone throws NullPointerException when the StringBuffer is built.
        return new StringBuffer(phone).insert(0, "(").insert(4, ")").insert(5, " ").insert(9, "-").toString();
    }

    public static List<String> getSupportedByAPIYears() {
        List<String> years = new ArrayList<String>();
        // Years 1990 through 2014 as strings, 25 entries, because the upper bound is exclusive.
        for (int i = 1990; i < 2015; i++) {
            years.add(String.valueOf(i));
        }
        return years;
    }

    public static String generateUUID() {
        // A random version 4 UUID in its 36-character text form.
        return UUID.randomUUID().toString();
    }

    /**
     * Called by the Retry button of showNoInternetConnectionDialog.
     */
    public interface RetryInterface {
        public void onRetry();
    }

    /**
     * Called after the terms dialog closes through its agree button.
     */
    public interface DialogPositiveInterface {
        public void onPositiveClick();
    }
}
