/*
 * Exercises the repair-shop search screen against a local BusinessSearchServer and a shadowed
 * LocationManager. A simulated network fix triggers the search, the list shows nearby shops, and a
 * tapped shop opens a details view with call, directions and favorite actions. Before each test,
 * AppSettings is pointed at the server and location is turned on; after each test the server is
 * stopped. Several steps pause, stop or recreate the activity mid-load to check that results still
 * land.
 */
package adam.oiled.uiLayer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import adam.oiled.AppTestCase;
import adam.oiled.DialogDriver;
import adam.oiled.R;
import adam.oiled.domainLayer.facade.managers.PreferenceManager;
import adam.oiled.utils.AppSettings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import servers.BusinessSearchServer;

public class ShopsTest extends AppTestCase {

    private BusinessSearchServer server;
    private LocationManager locations;

    @Before
    public void startServer() throws Exception {
        server = new BusinessSearchServer();
        // start() returns the address handed to AppSettings, so the searches in each test reach
        // only this server.
        AppSettings.setBusinessSearchUrl(server.start());
        locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setLocationEnabled(true);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Feeds one network-provider fix to the shadowed LocationManager, whose listeners for that
     * provider receive it as a device fix.
     */
    private void driverAt(double latitude, double longitude) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(location);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void nearbyShopsAreListedAndOneOpensWithItsDetails() {
        // The activity is stopped before the fix arrives, so the search result reaches a screen in
        // the background. The adapter must be set even then, and again after recreate().
        ActivityController<ShopsActivity> controller = Robolectric.buildActivity(ShopsActivity.class,
                new Intent(app, ShopsActivity.class)).setup().pause().stop();
        driverAt(37.7749, -122.4194);
        final ListView stopped = (ListView) controller.get().findViewById(R.id.listView4);
        waitUntil(() -> stopped.getAdapter() != null);
        controller.start().resume();

        Activity shops = controller.recreate().get();
        final ListView list = (ListView) shops.findViewById(R.id.listView4);
        waitUntil(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());
        View nearest = list.getAdapter().getView(0, null, list);
        assertEquals("Main Street Auto", text(nearest, R.id.txtName));
        // The stored digits 4155550101 are shown grouped, but the tel: URI below dials them
        // unchanged.
        assertEquals("(415) 555-0101", text(nearest, R.id.txtPhone));
        ImageView rating = (ImageView) nearest.findViewById(R.id.ratingBar);
        waitUntil(() -> rating.getDrawable() != null);
        // The third shop's row is expected to hide its address line entirely rather than leave it
        // blank.
        assertEquals(View.GONE, list.getAdapter().getView(2, null, list).findViewById(R.id.txtAddress).getVisibility());
        nearest.findViewById(R.id.btnCall).performClick();
        assertEquals("tel:4155550101", shadowOf(app).getNextStartedActivity().getDataString());

        // Opening a shop and stopping the screen at once checks that the details still load in the
        // background; the views are read only after resume.
        nearest.performClick();
        controller.pause().stop();
        waitUntil(() -> shops.findViewById(R.id.contentLay) != null
                && shops.findViewById(R.id.contentLay).getVisibility() == View.VISIBLE);
        controller.start().resume();
        assertEquals("Main Street Auto", text(shops.getWindow().getDecorView(), R.id.txtTitleHeader));
        assertEquals("Sam R.", text(shops.getWindow().getDecorView(), R.id.txtYelpName));
        assertEquals("100 Main St\nSan Francisco, CA", text(shops.getWindow().getDecorView(), R.id.txtAddress));
        GoogleMap map = ((MapView) shops.findViewById(R.id.fragment)).getMap();
        assertEquals(37.7765, map.getMarkers().get(0).getPosition().latitude, 0);

        Activity details = controller.recreate().get();
        waitUntil(() -> details.findViewById(R.id.contentLay) != null
                && details.findViewById(R.id.contentLay).getVisibility() == View.VISIBLE);
        // German formatting uses a decimal comma, so the expected dotted coordinates show that the
        // directions link ignores the default locale. saddr is the simulated fix 37.7749,-122.4194
        // and daddr the shop at 37.7765, both to six decimals.
        Locale.setDefault(Locale.GERMANY);
        details.findViewById(R.id.layAddress).performClick();
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString()
                .startsWith("http://maps.google.com/maps?saddr=37.774900,-122.419400&daddr=37.776500"));
        // Confirming the favorite dialog stores the shop's id and raw phone number, the same
        // values MainActivity's favorite-shop call button reads, and disables the star.
        details.findViewById(R.id.starConent).performClick();
        DialogDriver.latest().getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("main-street-auto", PreferenceManager.getInstance().getFavoriteShopId());
        assertEquals("4155550101", PreferenceManager.getInstance().getFavoriteShopPhone());
        assertFalse(details.findViewById(R.id.starHeader).isEnabled());

        ((ShopsActivity) details).onShopClicked("no-such-shop", null);
        // An id unknown to the server yields the nothing_found toast instead of a details view.
        waitUntil(() -> app.getString(R.string.nothing_found).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void offlineNoLocationAndNoShopsAreTold() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
        // Clearing the active network makes the screen report a missing data connection before any
        // search; the saved info is restored for the later steps.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Robolectric.buildActivity(ShopsActivity.class).setup();
        assertTrue(DialogDriver.latest().getContentView().getText().toString().contains("data connection"));
        shadowOf(connectivity).setActiveNetworkInfo(online);

        // With location services off, the screen asks for them in a dialog titled gps_is_disabled.
        shadowOf(locations).setLocationEnabled(false);
        Robolectric.buildActivity(ShopsActivity.class).setup();
        assertEquals(app.getString(R.string.gps_is_disabled), DialogDriver.latest().getTitleView().getText().toString());
        shadowOf(locations).setLocationEnabled(true);

        Activity shops = Robolectric.buildActivity(ShopsActivity.class).setup().get();
        // No shops are expected near 40,-100, so the empty result is reported by toast and the
        // screen finishes itself.
        driverAt(40.0, -100.0);
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.nothing_found), ShadowToast.getTextOfLatestToast());
        assertTrue(shops.isFinishing());
    }
}
