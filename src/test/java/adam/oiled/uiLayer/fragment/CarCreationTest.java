/*
 * Walks CarCreationActivity from vehicle catalogue to saved car, against a local VehicleDataServer
 * and a shadowed Bluetooth adapter that already holds one bonded device. The form fragment loads
 * its vehicle list on start; year, make, model and mileage are then entered through dialogs, and a
 * Bluetooth device is picked. Done saves the car through Facade and PreferenceManager, then starts
 * MainActivity and location tracking. The other tests cover loading offline or against a stopped
 * server, recreating or backgrounding mid-flow, debug mode, the Facebook login, and a Bluetooth
 * scan with bonding.
 */
package adam.oiled.uiLayer.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import adam.oiled.AppTestCase;
import adam.oiled.DialogDriver;
import adam.oiled.R;
import adam.oiled.domainLayer.facade.Facade;
import adam.oiled.domainLayer.facade.managers.PreferenceManager;
import adam.oiled.domainLayer.model.CheckPoint;
import adam.oiled.serviceLayer.services.LocationService;
import adam.oiled.uiLayer.activity.CarCreationActivity;
import adam.oiled.uiLayer.activity.MainActivity;
import adam.oiled.utils.AppSettings;

import android.app.Activity;
import android.app.AlarmManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.FacebookActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import servers.VehicleDataServer;

public class CarCreationTest extends AppTestCase {

    private VehicleDataServer server;
    private ActivityController<CarCreationActivity> controller;
    private CarCreationActivity activity;
    private BluetoothDevice carAudio;

    @Before
    public void startServer() throws Exception {
        server = new VehicleDataServer();
        AppSettings.setVehicleDataUrl(server.start());
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // One device named Car Audio is bonded, so the device list opens with exactly one entry at
        // index 0; the scan test later adds a second.
        carAudio = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(carAudio).setName("Car Audio");
        shadowOf(carAudio).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(carAudio));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Waits until the fragment's vehicles list is filled from the server, so dialogs that offer
     * choices from it have data. Tests that need to watch the loading itself build the activity on
     * their own.
     */
    private CarCreationFragment open() {
        controller = Robolectric.buildActivity(CarCreationActivity.class).setup();
        activity = controller.get();
        final CarCreationFragment form = (CarCreationFragment) activity.getFragmentManager()
                .findFragmentByTag(CarCreationFragment.TAG);
        waitUntil(() -> !form.vehicles.isEmpty());
        return form;
    }

    /**
     * One click on the year row starts the sequence. The same field id then receives year, make
     * and model in turn, each answer opening the next dialog, and the mileage goes to its own
     * field.
     */
    private void describeCar(String year, String make, String model, String mileage) {
        activity.findViewById(R.id.rowYear).performClick();
        DialogDriver.type(R.id.autoCompleteTextView, year);
        DialogDriver.type(R.id.autoCompleteTextView, make);
        DialogDriver.type(R.id.autoCompleteTextView, model);
        DialogDriver.type(R.id.edtMileage, mileage);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void carIsDescribedAndSaved() {
        open();
        describeCar("2012", "Toyota", "Camry", "12300");
        ListView devices = (ListView) activity.findViewById(R.id.listView3);
        // The looper is idled so that work posted by the pick has run before the device name is
        // read.
        devices.getAdapter().getView(0, null, devices).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Car Audio", text(R.id.txtBluetooth));
        assertEquals("12300", text(R.id.txtMileage));
        assertTrue(activity.findViewById(R.id.doneButton).isEnabled());

        // The new instance must show the same device, so the picks survive a configuration change.
        // The Done flow below runs on that new instance, which is why activity is reassigned.
        activity = controller.recreate().get();
        assertEquals("Car Audio", text(R.id.txtBluetooth));
        activity.findViewById(R.id.doneButton).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && DialogDriver.latest().getListView() != null && DialogDriver.latest().isShowing());
        // Done opens list dialogs one after another. The first entry is taken in each, then
        // button3 in the last dialog's custom view completes the save, and MainActivity is
        // started.
        DialogDriver.choose(0);
        DialogDriver.choose(0);
        DialogDriver.latest().getCustomView().findViewById(R.id.button3).performClick();
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);

        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        Facade facade = Facade.getInstance();
        assertEquals("Camry", facade.getCarModel().getModel());
        assertEquals(12300, facade.getOdometerDistance(), 0);
        // With 12,300 stored, getNextFiveCheckPoints(15000) yields only the engine-oil
        // replacement, while the first checkpoint at 30,000 is the transmission fluid. The bonded
        // device's address becomes the tracking target.
        List<CheckPoint> checkPoints = facade.getNextFiveCheckPoints(15000);
        assertEquals(1, checkPoints.size());
        assertEquals("Replace Engine Oil", checkPoints.get(0).toString());
        assertEquals("Replace Transmission Fluid", facade.getNextFiveCheckPoints(30000).get(0).toString());
        assertEquals("00:11:22:33:44:55", PreferenceManager.getInstance().getTargetDeviceAddress());
        // Saving also schedules an alarm and starts LocationService with immediatestart set. Both
        // are polled for rather than read at once.
        waitUntil(() -> shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .peekNextScheduledAlarm() != null);
        waitUntil(() -> shadowOf(app).peekNextStartedService() != null);
        Intent tracking = shadowOf(app).getNextStartedService();
        assertEquals(LocationService.class.getName(), tracking.getComponent().getClassName());
        assertTrue(tracking.getBooleanExtra("immediatestart", false));
    }

    @Test
    public void offlineStartAndFailedLoadRetryThenEmptyPickKeepsNextDisabled() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network, the form reports a missing data connection as soon as it is set
        // up.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        controller = Robolectric.buildActivity(CarCreationActivity.class).setup();
        activity = controller.get();
        CarCreationFragment form = (CarCreationFragment) activity.getFragmentManager()
                .findFragmentByTag(CarCreationFragment.TAG);
        assertTrue(DialogDriver.latest().getContentView().getText().toString().contains("data connection"));

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // The network is back but the server is down, so the neutral button's retry must end in a
        // new dialog about the data connection. Once the server restarts on a fresh address, a
        // second retry fills the vehicle list.
        server.stop();
        MaterialDialog offline = DialogDriver.latest();
        offline.getActionButton(DialogAction.NEUTRAL).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != offline);
        assertTrue(DialogDriver.latest().getContentView().getText().toString().contains("data connection"));
        AppSettings.setVehicleDataUrl(server.start());
        DialogDriver.latest().getActionButton(DialogAction.NEUTRAL).performClick();
        waitUntil(() -> !form.vehicles.isEmpty());

        // Tapping the model row before anything is chosen still begins at the year dialog. Its
        // positive button is enabled only while the field holds text, as the "2" then empty
        // sequence shows.
        activity.findViewById(R.id.rowModel).performClick();
        View next = DialogDriver.latest().getActionButton(DialogAction.POSITIVE);
        assertEquals(activity.getString(R.string.pick_year), DialogDriver.latest().getTitleView().getText().toString());
        assertFalse(next.isEnabled());
        TextView field = (TextView) DialogDriver.latest().getCustomView().findViewById(R.id.autoCompleteTextView);
        field.setText("2");
        assertTrue(next.isEnabled());
        field.setText("");
        assertFalse(next.isEnabled());

        activity = controller.recreate().get();
        assertEquals(activity.getString(R.string.pick_year), DialogDriver.latest().getTitleView().getText().toString());
    }

    @Test
    public void debugModeNeedsNoDeviceAndUnsupportedCarIsTold() {
        // The vehicle list is held back until the screen has gone to the background.
        CountDownLatch hold = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs one task at a time, so while this task sits on the latch every
        // AsyncTask queued after it waits. countDown() after stop() lets the load finish with the
        // screen in the background. An interrupt is rethrown so that it fails the test instead of
        // being lost.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        controller = Robolectric.buildActivity(CarCreationActivity.class).setup().pause().stop();
        hold.countDown();
        CarCreationFragment form = (CarCreationFragment) controller.get().getFragmentManager()
                .findFragmentByTag(CarCreationFragment.TAG);
        waitUntil(() -> !form.vehicles.isEmpty());
        activity = controller.start().resume().get();
        // Ten taps on rltlay turn debug mode on, which the next assertion reads back from
        // preferences.
        for (int i = 0; i < 10; i++) {
            activity.findViewById(R.id.rltlay).performClick();
        }
        assertTrue(PreferenceManager.getInstance().isDebugModeEnabled());

        // No Bluetooth device is picked, yet Done is enabled in debug mode, and a pause and resume
        // must keep it so. The Land Rover is expected to be refused with car_doesnt_support,
        // leaving Done enabled and no car model stored.
        describeCar("2012", "Land Rover", "Range Rover", "40000");
        controller.pause().resume();
        assertTrue(activity.findViewById(R.id.doneButton).isEnabled());
        activity.findViewById(R.id.doneButton).performClick();
        waitUntil(() -> DialogDriver.latest().getContentView() != null
                && DialogDriver.latest().getContentView().getText().toString()
                .equals(activity.getString(R.string.car_doesnt_support)));
        assertTrue(activity.findViewById(R.id.doneButton).isEnabled());
        assertEquals(null, Facade.getInstance().getCarModel());

        // The model field must keep a trailing space exactly as typed, so the input is not trimmed
        // while being edited.
        activity.findViewById(R.id.rowModel).performClick();
        TextView field = (TextView) DialogDriver.latest().getCustomView().findViewById(R.id.autoCompleteTextView);
        field.setText("Range Rover");
        field.append(" ");
        assertEquals("Range Rover ", field.getText().toString());
    }

    @Test
    public void facebookButtonStartsTheSdkLogin() {
        // The login button is expected to start the Facebook SDK's FacebookActivity, which is only
        // recorded, not run.
        open();
        activity.findViewById(R.id.login_button).performClick();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(FacebookActivity.class.getName(), login.getComponent().getClassName());
    }

    @Test
    public void scanFindsBondsAndPicksADevice() {
        // With the adapter off, tapping the Bluetooth row asks for it with ACTION_REQUEST_ENABLE.
        // The shadow adapter is switched on and RESULT_OK is delivered by hand, after which the
        // form shows bluetooth_tip.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        open();
        activity.findViewById(R.id.rowBluetooth).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent enable = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(activity).receiveResult(enable, Activity.RESULT_OK, null);
        assertEquals(activity.getString(R.string.bluetooth_tip), text(R.id.txtTip));
        activity.findViewById(R.id.scanBtn).performClick();
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());

        // The discovery broadcasts are sent by hand. One found device joins the bonded Car Audio
        // for two rows, and the tip reads scanning_tip while discovery runs.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
        BluetoothDevice phone = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("66:55:44:33:22:11");
        shadowOf(phone).setName("Dash Unit");
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, phone));
        waitUntil(() -> ((ListView) activity.findViewById(R.id.listView3)).getAdapter().getCount() == 2);
        assertEquals(activity.getString(R.string.scanning_tip), text(R.id.txtTip));

        ListView devices = (ListView) activity.findViewById(R.id.listView3);
        // Tapping the unbonded Dash Unit keeps the form open. Its bond then completes and
        // discovery ends, which restores bluetooth_tip. Only the second tap, on the now bonded
        // device, selects it once discovery finishes and stores its address.
        devices.getAdapter().getView(1, null, devices).performClick();
        assertTrue(activity.findViewById(R.id.listView3) != null);
        shadowOf(phone).setBondState(BluetoothDevice.BOND_BONDED);
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, phone)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED));
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.bluetooth_tip), text(R.id.txtTip));

        activity.findViewById(R.id.scanBtn).performClick();
        devices.getAdapter().getView(1, null, devices).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Dash Unit", text(R.id.txtBluetooth));
        assertEquals("66:55:44:33:22:11", PreferenceManager.getInstance().getTargetDeviceAddress());
    }
}
