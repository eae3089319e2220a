/*
 * Handles two statistic jobs on the IntentService worker thread, one intent at a time, so the
 * blocking Geocoder lookups and the analytics post stay off the main thread. Making a statistic
 * reads the last stored session, turns each track point into a city name where the Geocoder finds
 * one, and adds the trip's miles, duration and cities to the stored totals through Facade. Sending
 * reads those totals, posts them and then clears them.
 */
package adam.oiled.serviceLayer.services;

import adam.oiled.domainLayer.facade.Facade;
import adam.oiled.domainLayer.model.Session;
import adam.oiled.domainLayer.model.Statistic;
import adam.oiled.domainLayer.model.TrackLocation;
import adam.oiled.utils.FlurryHelper;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.text.TextUtils;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * "make_statistic" adds the last trip's miles, time and cities to the stored statistic;
 * "send_statistic" posts the stored statistic as one analytics event and clears it.
 */
public class StatisticService extends IntentService {

    private final Logger tracer = LoggerFactory.getLogger(StatisticService.class.getSimpleName());
    private Geocoder geocoder;

    public StatisticService() {
        super("StatisticService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Built in onCreate because the service context is not ready when the constructor runs.
        geocoder = new Geocoder(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Intents with any other action, or none, do nothing.
        if ("make_statistic".equals(intent.getAction())) {
            makeStatistic();
        } else if ("send_statistic".equals(intent.getAction())) {
            sendStatistic();
        }
    }

    private void makeStatistic() {
        Session session = Facade.getInstance().getLastSession();
        if (session == null) {
            return;
        }
        Set<String> cities = new HashSet<>();
        // One lookup per point, so a 300-point trip makes 300 calls; a point that fails or has no
        // locality adds nothing, and the set keeps each city once.
        for (TrackLocation point : session.getTrack().getPoints()) {
            try {
                List<Address> addresses = geocoder.getFromLocation(point.getLatitude(),
                        point.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty() && addresses.get(0).getLocality() != null) {
                    cities.add(addresses.get(0).getLocality());
                }
            } catch (IOException e) {
                tracer.info("no city for a point: " + e.getMessage());
            }
        }
        // Track distance is in thousandths of a mile, so 12500 becomes 12.5 miles.
        Facade.getInstance().updateStatistic(session.getTrack().getDistance() / 1000,
                session.getDuration(), cities);
    }

    private void sendStatistic() {
        Statistic statistic = Facade.getInstance().getStatistic();
        Map<String, String> params = new HashMap<String, String>();
        params.put("miles", String.valueOf(statistic.getMiles()));
        params.put("time", String.valueOf(statistic.getTime()));
        params.put("cities", TextUtils.join(", ", statistic.getCities()));
        FlurryHelper.postAnalyticsEvent("Statistic", params);
        // Cleared only after the post call returns, so if posting throws, the totals are kept for
        // the next send.
        Facade.getInstance().clearStatistic();
    }
}
