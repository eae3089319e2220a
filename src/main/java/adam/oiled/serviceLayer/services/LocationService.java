/*
 * Runs as a foreground service that records trip points: a start request gets the session from
 * Facade, marks it started and requests updates from GPS, network or both as AppSettings allow.
 * Each fix is added to the session through Facade, the distance it added goes to the odometer, and
 * the ongoing notification is refreshed. A stop request removes the updates and, if a started
 * session exists, closes it, replaces the ongoing notification with a summary and triggers a
 * statistic run before the service stops itself. The current session lives in Facade, so this
 * service and the screens read the same one.
 */
package adam.oiled.serviceLayer.services;

import adam.oiled.domainLayer.facade.Facade;
import adam.oiled.domainLayer.facade.managers.NotificationHelper;
import adam.oiled.domainLayer.facade.managers.PreferenceManager;
import adam.oiled.domainLayer.model.Session;
import adam.oiled.domainLayer.repository.ResultCallback;
import adam.oiled.utils.AppSettings;
import adam.oiled.utils.FlurryHelper;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;

/**
 * Records a trip while the car is connected: "immediatestart" starts it, "immediatestop" saves it
 * and posts its summary; an intent with neither changes nothing.
 */
public class LocationService extends Service implements LocationListener {

    /**
     * The foreground notification, which the tracking notification then updates.
     */
    private static final int NOTIFICATION_ID = 4242;

    private final Logger tracer = LoggerFactory.getLogger(LocationService.class.getSimpleName());
    private NotificationHelper notificationHelper;
    private LocationManager locationManager;

    @Override
    public void onCreate() {
        super.onCreate();
        notificationHelper = new NotificationHelper(this);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only one action runs per intent; if both extras are true, start wins.
        if (intent.getBooleanExtra("immediatestart", false)) {
            startTracking();
        } else if (intent.getBooleanExtra("immediatestop", false)) {
            stopTracking();
        }
        // With NOT_STICKY a killed service is not restarted, so intent is never null above and
        // tracking stays off until the next start intent.
        return START_NOT_STICKY;
    }

    private void startTracking() {
        tracer.info("start tracking");
        // Going foreground before the session arrives keeps the system from stopping the service
        // while it waits; the same id lets the tracking notification replace this one later.
        startForeground(NOTIFICATION_ID, notificationHelper.getForegroundNotification());
        Facade.getInstance().getSession(new ResultCallback<Session>() {
            @Override
            public void onResult(Session session) {
                // The started flag is what stopTracking and MapActivity check to treat the session
                // as a trip in progress.
                session.setStarted(true);
                if (AppSettings.isIsUseGps()) {
                    // A minimum distance of 0 makes updates come by time alone, one per next point
                    // interval; with both providers on, each delivers its own fixes, so their
                    // points interleave in the track.
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                            AppSettings.getNextPointInterval(), 0, LocationService.this);
                }
                if (AppSettings.isIsUseNetwork()) {
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                            AppSettings.getNextPointInterval(), 0, LocationService.this);
                }
                notificationHelper.showLocationNotification(session, NOTIFICATION_ID);
            }

            @Override
            public void onFailure(Exception e) {
            }
        });
    }

    /**
     * The track keeps thousandths of a mile and the odometer miles, so the distance this point
     * added is divided by 1000.
     */
    @Override
    public void onLocationChanged(Location location) {
        Facade facade = Facade.getInstance();
        // Fixes arrive only after updates were requested inside the session callback, so by then
        // the current session is the one startTracking received.
        Session session = facade.getCurrentSession();
        // The track distance is read before and after addPoint, so the difference is what this one
        // point added; e.g. 1520 before and 1780 after gives 260, and 0.26 goes to the odometer.
        double trackDistance = session.getTrack().getDistance();
        facade.addPoint(location.getLatitude(), location.getLongitude(), location.getProvider());
        facade.updateOdometerDistance((session.getTrack().getDistance() - trackDistance) / 1000);

        PreferenceManager preferenceManager = PreferenceManager.getInstance();
        // Once shown, the flag blocks the service due notice on later points and later trips until
        // something sets it back to false.
        if (facade.isNeedNotification() && !preferenceManager.isServiceDueShowed()) {
            notificationHelper.showServiceDueNotification();
            preferenceManager.putIsServiceDueNotificationShowed(true);
        }
        notificationHelper.showLocationNotification(session, NOTIFICATION_ID);
    }

    private void stopTracking() {
        tracer.info("stop tracking");
        // Updates are removed first, so no further onLocationChanged call adds points to the
        // session being closed.
        locationManager.removeUpdates(this);
        Session session = Facade.getInstance().getCurrentSession();
        // A stop with no started session, such as one that comes before the session callback has
        // run, skips closing and the summary but still ends the service.
        if (session != null && session.isStarted()) {
            Facade.getInstance().closeSession();
            notificationHelper.removeLocationNotification(NOTIFICATION_ID);
            notificationHelper.showSummaryNotification(session);
            // Marks the new trip as unseen, which MainActivity reads to turn the summary's
            // indicator on.
            PreferenceManager.getInstance().putIsLastTripShowed(false);
            FlurryHelper.postAnalyticsEventPair(FlurryHelper.TRIP_FINISHED, null);
            // Comes after closeSession, so statistic work starts only once the trip has been
            // closed.
            Facade.getInstance().makeStatistic();
        }
        // true also removes the foreground notification as the service leaves the foreground.
        stopForeground(true);
        stopSelf();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is driven only by start intents; it cannot be bound.
        return null;
    }
}
