/*
 * Drives MainActivity under Robolectric in three situations. With nothing stored, it must hand
 * over to car creation. With a stored car, the summary page shows odometer and service figures and
 * answers taps. With a trip session closed through Facade, the trip must appear on the last-trip
 * page and on its map. Each test builds the activity with setup(), reads views by id and checks
 * the intents the shadows recorded instead of running their targets.
 */
package adam.oiled.uiLayer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import adam.oiled.AppTestCase;
import adam.oiled.DialogDriver;
import adam.oiled.R;
import adam.oiled.domainLayer.facade.Facade;
import adam.oiled.domainLayer.facade.managers.PreferenceManager;
import adam.oiled.domainLayer.model.Session;
import adam.oiled.domainLayer.repository.ResultCallback;
import adam.oiled.uiLayer.component.HoloCircularProgressBar;
import adam.oiled.utils.Utilities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainScreensTest extends AppTestCase {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void firstStartOpensCarCreation() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(main.isFinishing());
        assertEquals(CarCreationActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void summaryShowsTheNextServiceAndTakesTheMileage() {
        // The asserted figures agree with service:interval pairs. At 12,300 the next mark is
        // 15,000, shared by Engine Oil (3 × 5,000) and Tires (2 × 7,500), while Brake Fluid is due
        // at 30,000. 15,000 − 12,300 = 2,700, and 12,300 in thousands to one decimal is 12.3k.
        storeCar(12300, "Engine Oil:5000", "Tires:7500", "Brake Fluid:30000");
        PreferenceManager.getInstance().putFavoriteShopId("main-street-auto");
        PreferenceManager.getInstance().putFavoriteShopPhone("4155550101");
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("12.3k", text(main, R.id.txtCurrentOdometer));
        assertEquals("15,000 mi", text(main, R.id.txtNextService));
        assertEquals("2,700", text(main, R.id.txtUntilNextService));
        assertEquals("Replace Engine Oil", text(main, R.id.txtNextServiceName));
        assertEquals(2, ((ViewGroup) main.findViewById(R.id.dueLay)).getChildCount());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.indicator).getVisibility());

        // At 15,100 the oil mark is passed, so the remainder turns negative (15,000 − 15,100 =
        // −100), and the last service mileage stored for index 0 reads 15,000.
        main.findViewById(R.id.relativeLayout).performClick();
        DialogDriver.type(R.id.edtMileage, "15100");
        assertEquals("15.1k", text(main, R.id.txtCurrentOdometer));
        assertEquals("-100", text(main, R.id.txtUntilNextService));
        assertEquals(15000, PreferenceManager.getInstance().getLastServiceMileage(0));

        // Neither target runs: shadowOf(main) only hands back recorded intents, so the shops
        // screen is checked by component and the call by action and tel: URI.
        main.findViewById(R.id.btnNearbyShops).performClick();
        assertEquals(ShopsActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.btnContactFavoriteShop).performClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4155550101", call.getDataString());

        // No assertion follows, so the step passes if confirming the dialog and running what it
        // posted to the main looper throws nothing.
        Utilities.showNewCheckpointDialog(main);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void lastTripPageShowsTheTripAndItsDialOpensTheMap() {
        storeCar(12300, "Engine Oil:5000");
        // A one-slot array lets the anonymous callback pass its result out, since a captured local
        // must stay effectively final. onFailure does nothing, so a failed lookup leaves trip[0]
        // null.
        final Session[] trip = new Session[1];
        Facade facade = Facade.getInstance();
        facade.getSession(new ResultCallback<Session>() {
            @Override
            public void onResult(Session result) {
                trip[0] = result;
            }

            @Override
            public void onFailure(Exception e) {
            }
        });
        waitUntil(() -> trip[0] != null);
        trip[0].setStarted(true);
        // The two fixes are 0.03° of latitude apart, about 2.07 miles. Over the 30 minutes set
        // below that is about 4.15 mph, shown as 2.1 mi, 4.1 mph and a whole 4 on the dial.
        facade.addPoint(37.77, -122.41, "gps");
        facade.addPoint(37.80, -122.41, "network");
        trip[0].setLatestTimeStamp(trip[0].getStartTimeStamp() + 30 * 60 * 1000);
        facade.closeSession();
        // Cleared so the key_last_trip launch counts as an unseen trip; the page is expected to
        // set the flag again.
        PreferenceManager.getInstance().putIsLastTripShowed(false);

        Activity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).setAction("key_last_trip")).setup().get();
        waitUntil(() -> text(main, R.id.txtAvgMph).length() > 0);
        assertEquals(1, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
        assertEquals("2.1 mi", text(main, R.id.txtMilesTravelled));
        assertEquals("30 mins", text(main, R.id.txtTimeTravelled));
        assertEquals("4.1 mph", text(main, R.id.txtAvgSpeed));
        assertEquals("4", text(main, R.id.txtAvgMph));
        HoloCircularProgressBar dial = (HoloCircularProgressBar) main.findViewById(R.id.lastTripOdometer);
        waitUntil(() -> dial.getProgress() == 4);
        assertEquals(4, dial.getMarkerProgress(), 0);
        assertEquals(main.getString(R.string.last_trip), main.getActionBar().getTitle().toString());
        assertTrue(PreferenceManager.getInstance().isLastTripShowed());

        main.findViewById(R.id.imgLastTripDialbase).performClick();
        Intent mapIntent = shadowOf(main).getNextStartedActivity();
        assertTrue(mapIntent.getBooleanExtra("current_session", false));
        // The map screen is built from the recorded intent, so its current_session extra picks the
        // trip drawn: one polyline through both points, with the second marker titled with that
        // point's provider.
        Activity map = Robolectric.buildActivity(MapActivity.class, mapIntent).setup().get();
        final GoogleMap drawn = ((MapView) map.findViewById(R.id.map)).getMap();
        waitUntil(() -> !drawn.getPolylines().isEmpty());
        assertEquals(2, drawn.getPolylines().get(0).getPoints().size());
        assertEquals("network", drawn.getMarkers().get(1).getTitle());
    }
}
