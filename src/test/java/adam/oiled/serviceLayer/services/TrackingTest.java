/*
 * Drives the tracking services end to end under Robolectric. Bluetooth headset broadcasts for the
 * saved car start and stop LocationService. Simulated GPS fixes add trip distance and odometer
 * miles, and a due-service notification is posted once. Stopping posts a summary notification and
 * asks for statistics, and StatisticService builds those statistics from the last trip and clears
 * them when they are sent. Services started by broadcasts are taken from the shadow application's
 * started-service queue rather than run; the tests build the two services they run themselves.
 */
package adam.oiled.serviceLayer.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import adam.oiled.AppTestCase;
import adam.oiled.dataLayer.dataStore.DatabaseStore;
import adam.oiled.dataLayer.entity.orm.LocationEntity;
import adam.oiled.domainLayer.facade.Facade;
import adam.oiled.domainLayer.facade.managers.PreferenceManager;
import adam.oiled.domainLayer.model.Session;
import adam.oiled.domainLayer.model.Statistic;
import adam.oiled.domainLayer.model.mapper.DataToDomainMapper;
import adam.oiled.domainLayer.repository.Repository;
import adam.oiled.uiLayer.activity.MainActivity;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.Locale;

public class TrackingTest extends AppTestCase {

    /**
     * The address saved as the car's device; broadcasts from any other address must not start a
     * service.
     */
    private static final String CAR = "00:11:22:33:44:55";
    /**
     * The notification ids the asserts look up for the due-service warning and the trip summary.
     */
    private static final int SERVICE_DUE = 465545646;
    private static final int SUMMARY = 1234342;

    private Intent headset(String address, int state) {
        // getRemoteDevice builds a device object for any well-formed address, so no pairing is
        // needed in the test.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        // The state extra uses the Bluetooth profile values 0 disconnected, 1 connecting and 2
        // connected.
        return new Intent("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED")
                .putExtra("android.bluetooth.device.extra.DEVICE", device)
                .putExtra("android.bluetooth.profile.extra.STATE", state);
    }

    private Intent nextService() {
        // The receiver may start the service after a delay, so this polls. peek leaves the intent
        // queued, while get removes it, so the next call sees the next started service.
        waitUntil(() -> shadowOf(app).peekNextStartedService() != null);
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void headsetOfTheSavedCarStartsAndStopsTracking() {
        PreferenceManager.getInstance().saveTargetDevice(CAR);
        app.sendBroadcast(headset("66:55:44:33:22:11", 2));
        // An always-true condition runs the main looper once for 20 ms, delivering the broadcast
        // before the assert checks that nothing started.
        waitUntil(() -> true);
        assertNull(shadowOf(app).peekNextStartedService());

        app.sendBroadcast(headset(CAR, 2));
        Intent start = nextService();
        assertEquals(LocationService.class.getName(), start.getComponent().getClassName());
        assertTrue(start.getBooleanExtra("immediatestart", false));
        // Connecting still starts the service, but with neither the start nor the stop extra.
        app.sendBroadcast(headset(CAR, 1));
        Intent connecting = nextService();
        assertFalse(connecting.hasExtra("immediatestart") || connecting.hasExtra("immediatestop"));
        app.sendBroadcast(headset(CAR, 0));
        assertTrue(nextService().getBooleanExtra("immediatestop", false));
    }

    private static Location at(double latitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(-122.41);
        // Fresh wall-clock and elapsed-realtime stamps make the fix look current.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    /**
     * The service asks for a point every few seconds, so the clock moves on before each one.
     */
    private static void drive(LocationManager locations, double latitude) {
        // Moves the looper's clock by 6 s before each fix, so the service's request interval has
        // passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        shadowOf(locations).simulateLocation(at(latitude));
        // One pass of the looper lets the service handle the fix before the caller checks.
        waitUntil(() -> true);
    }

    @Test
    public void aTripAddsDistanceWarnsOnceWhenServiceIsDueAndEndsWithItsSummary() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // Engine oil every 5000 from 14745 gives a 15000 target. The first fix adds no distance,
        // so the odometer stays below the warning threshold.
        storeCar(14745, "Engine Oil:5000");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Location and the GPS provider are both enabled, so the service can receive the simulated
        // fixes.
        shadowOf(locations).setLocationEnabled(true);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        ServiceController<LocationService> service = Robolectric.buildService(LocationService.class,
                new Intent().putExtra("immediatestart", true)).create().startCommand(0, 1);
        // Fixes are fed only once the service reports a started session.
        waitUntil(() -> Facade.getInstance().getCurrentSession() != null
                && Facade.getInstance().getCurrentSession().isStarted());
        drive(locations, 37.77);
        assertNull(shadowOf(notifications).getNotification(SERVICE_DUE));
        // 37.77 to 37.90 is 0.13 degrees of latitude at a fixed longitude, about 14.46 km or 8.99
        // miles. The odometer goes from 14745 to 14753.99, now past the threshold, so the warning
        // appears.
        drive(locations, 37.90);
        Session session = Facade.getInstance().getCurrentSession();
        assertEquals(8988, session.getTrack().getDistance(), 1);
        assertEquals(14753.99, Facade.getInstance().getOdometerDistance(), 0.01);
        assertNotNull(shadowOf(notifications).getNotification(SERVICE_DUE));
        // Cancelling and then driving on checks that the warning is not posted again for the same
        // checkpoint.
        notifications.cancel(SERVICE_DUE);
        drive(locations, 37.91);
        assertNull(shadowOf(notifications).getNotification(SERVICE_DUE));

        // The stop extra sent to the same running service ends the session. The current session
        // becomes null, and the last session holds three points, one for each fix.
        service.withIntent(new Intent().putExtra("immediatestop", true)).startCommand(0, 2);
        assertNull(Facade.getInstance().getCurrentSession());
        assertEquals(3, Facade.getInstance().getLastSession().getTrack().getPoints().size());
        Notification summary = shadowOf(notifications).getNotification(SUMMARY);
        // The summary's tap intent opens MainActivity with the last-trip action, and the trip is
        // marked as not yet shown.
        Intent open = shadowOf(summary.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("key_last_trip", open.getAction());
        assertFalse(PreferenceManager.getInstance().isLastTripShowed());
        // Stopping also starts the statistic service with the make_statistic action.
        assertEquals("make_statistic", nextService().getAction());
    }

    @Test
    public void statisticsAreMadeFromTheLastTripAndSentByTheAlarm() throws Exception {
        storeCar(10000);
        Session trip = new Session("trip");
        trip.setStarted(true);
        trip.getTrack().setDistance(2500);
        // The trip lasts 600000 ms over a distance of 2500. The asserts expect 2.5 miles and the
        // same time, so the stored distance is a thousand times the statistic's miles.
        trip.setLatestTimeStamp(trip.getStartTimeStamp() + 600000);
        new Repository(new DatabaseStore(), new DataToDomainMapper()).saveSession(trip, 0);
        // One stored point for the trip gives the service a place to look up a city for.
        new LocationEntity("trip", 37.77, -122.41, "gps").save();

        app.sendBroadcast(new Intent("key_make_statistic"));
        Intent make = nextService();
        // The service is created but not started; onHandleIntent is called directly below, so its
        // work runs synchronously on the test thread.
        StatisticService service = Robolectric.buildService(StatisticService.class, make).create().get();
        // The private geocoder field is reached by reflection so that its shadow returns San
        // Francisco for a lookup.
        Field geocoder = StatisticService.class.getDeclaredField("geocoder");
        geocoder.setAccessible(true);
        Address address = new Address(Locale.US);
        address.setLocality("San Francisco");
        shadowOf((Geocoder) geocoder.get(service)).setFromLocation(Collections.singletonList(address));
        service.onHandleIntent(make);
        Statistic statistic = Facade.getInstance().getStatistic();
        assertEquals(2.5, statistic.getMiles(), 0);
        assertEquals(600000, statistic.getTime());
        assertEquals(Collections.singleton("San Francisco"), statistic.getCities());

        // startStatisticSender schedules an alarm, and the test fires it at once by broadcasting
        // the intent saved in the alarm's pending intent.
        Facade.getInstance().startStatisticSender();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        app.sendBroadcast(shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent());
        Intent send = nextService();
        assertEquals("send_statistic", send.getAction());
        service.onHandleIntent(send);
        // Sending clears the statistic, leaving an empty city set and 0 miles.
        assertTrue(Facade.getInstance().getStatistic().getCities().isEmpty());
        assertEquals(0, Facade.getInstance().getStatistic().getMiles(), 0);
    }
}
