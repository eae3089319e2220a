/*
 * Draws one trip on a MapView: the points become a polyline, each gets a marker titled with its
 * provider, and the camera is fitted around them. The trip in progress is used only when the
 * intent asks for it and Facade has a started current session; otherwise the last stored session
 * is fetched through a callback. The MapView receives onCreate, onResume and onDestroy from this
 * activity's lifecycle.
 */
package adam.oiled.uiLayer.activity;

import adam.oiled.R;
import adam.oiled.domainLayer.facade.Facade;
import adam.oiled.domainLayer.model.Session;
import adam.oiled.domainLayer.model.TrackLocation;
import adam.oiled.domainLayer.repository.ResultCallback;
import adam.oiled.utils.Utilities;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.List;

/**
 * A trip's track on the map, each point marked with the provider that gave it. With
 * "current_session" the trip in progress is shown when there is one, else the last stored trip.
 */
public class MapActivity extends Activity {

    private MapView mapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        mapView = (MapView) findViewById(R.id.map);
        // MapView needs the activity's lifecycle calls passed on, and onCreate must reach it
        // before the map is used.
        mapView.onCreate(savedInstanceState);

        Session current = Facade.getInstance().getCurrentSession();
        if (getIntent().getBooleanExtra("current_session", false) && current != null
                && current.isStarted()) {
            showTrack(current);
        } else {
            // The stored session comes back through the callback rather than as a return value; on
            // failure the map is left without a track.
            Facade.getInstance().getLastSession(new ResultCallback<Session>() {
                @Override
                public void onResult(Session session) {
                    showTrack(session);
                }

                @Override
                public void onFailure(Exception e) {
                }
            });
        }
    }

    private void showTrack(Session session) {
        List<TrackLocation> points = session.getTrack().getPoints();
        // An empty track draws nothing; LatLngBounds.Builder.build would also throw with no point
        // included.
        if (points.isEmpty()) {
            return;
        }
        List<LatLng> line = Utilities.getLatLngList(points);
        // The point and provider lists are read side by side by index, so they must be in point
        // order and the same length.
        List<String> providers = Utilities.getProviders(points);
        GoogleMap map = mapView.getMap();
        map.addPolyline(new PolylineOptions().addAll(line));
        LatLngBounds.Builder bounds = new LatLngBounds.Builder();
        for (int i = 0; i < line.size(); i++) {
            bounds.include(line.get(i));
            map.addMarker(new MarkerOptions().position(line.get(i)).title(providers.get(i)));
        }
        // 50 is the padding, in pixels, kept between the track and the map's edges.
        map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 50));
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }
}
