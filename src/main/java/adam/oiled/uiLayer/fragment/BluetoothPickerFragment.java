/*
 * Lists Bluetooth devices for the car-creation screen, starting with bonded devices and adding
 * ones found by a scan. It hands a bonded device to a listener when its row is tapped.
 * onActivityCreated wires views from the host activity and loads bonded devices at once, or first
 * asks the user to enable Bluetooth and loads them in onActivityResult. Tapping an unbonded row
 * starts bonding through BluetoothHelper, and a discovery still running is cancelled in onStop.
 */
package adam.oiled.uiLayer.fragment;

import adam.oiled.R;
import adam.oiled.domainLayer.facade.managers.BluetoothHelper;
import adam.oiled.uiLayer.activity.CarCreationActivity;
import adam.oiled.utils.FlurryHelper;

import android.app.Activity;
import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ctrlplusz.anytextview.AnyTextView;

import java.util.ArrayList;
import java.util.List;

public class BluetoothPickerFragment extends Fragment {

    public static final String TAG = "bt_picker_fragment";
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Request code matched in onActivityResult against the enable-Bluetooth prompt.
     */
    private int REQUEST_ENABLE_BT = 1;
    /**
     * Backs DeviceAdapter. Bonded devices are added first; scan results are added only if not
     * already present.
     */
    private List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();
    private DeviceAdapter adapter;
    private ListView listView;
    private AnyTextView txtTip;
    /**
     * Created only once Bluetooth is on, either in onActivityCreated or in onActivityResult.
     */
    private BluetoothHelper helper;
    private BluetoothPickerListener callback;

    public interface BluetoothPickerListener {
        public void onDevicePicked(BluetoothDevice device);
    }

    public static BluetoothPickerFragment getInstance(BluetoothPickerListener callback) {
        BluetoothPickerFragment bluetoothPickerFragment = new BluetoothPickerFragment();
        bluetoothPickerFragment.setCallback(callback);

        return bluetoothPickerFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Posts the screen-open analytics event each time the fragment is created.
        FlurryHelper.postAnalyticsEventPair(FlurryHelper.OPEN_BLUETOOTH_SCREEN, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_bluetooth_picker, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The cast requires the host to be a CarCreationActivity; the views below are looked up
        // through the activity.
        CarCreationActivity activity = (CarCreationActivity) getActivity();

        listView = (ListView) activity.findViewById(R.id.listView3);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        adapter = new DeviceAdapter(getActivity());
        listView.setAdapter(adapter);
        // The no-results view shows while devices is empty.
        listView.setEmptyView(getActivity().findViewById(R.id.txtNoResults));

        // getDefaultAdapter returns null on hardware without Bluetooth, and then the list stays
        // empty.
        if (bluetoothAdapter != null) {
            if (!bluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(
                        BluetoothAdapter.ACTION_REQUEST_ENABLE);

                // onActivityResult creates the helper and loads bonded devices once enabled.
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            } else {
                helper = new BluetoothHelper(getActivity());
                setBoundedDevices();
            }
        }

        Button scanButton = (Button) activity.findViewById(R.id.scanBtn);

        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the logo animation and a scan together.
                startLogoAnimation();
                scanDevices();
            }
        });

        txtTip = (AnyTextView) getActivity().findViewById(R.id.txtTip);


        txtTip.setText(getString(R.string.bluetooth_tip));
    }

    private void setBoundedDevices() {
        // Appends the current bonded set and redraws the list.
        devices.addAll(bluetoothAdapter.getBondedDevices());
        adapter.notifyDataSetChanged();
    }

    private void startLogoAnimation() {

        ImageView imageView = (ImageView) getActivity().findViewById(
                R.id.imageView8);

        Animation animation = AnimationUtils.loadAnimation(getActivity(),
                R.anim.rotate_around_center_12sec);

        imageView.startAnimation(animation);
    }

    /**
     * Starts a scan through the helper and reacts to its callbacks: the tip text switches while
     * discovery runs, and each new device is appended before the list is redrawn.
     */
    private void scanDevices() {
        final Activity activity = getActivity();
        helper.scanDevices(new BluetoothHelper.DeviceScannerListener() {

            @Override
            public void discoveryStarted() {
                // Scanner callbacks may arrive off the UI thread, so views are updated through
                // runOnUiThread of the activity that started the scan, which outlives this picker.
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        txtTip.setText(R.string.scanning_tip);
                    }
                });
            }

            @Override
            public void discoveryFinished() {
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        txtTip.setText(R.string.bluetooth_tip);
                    }
                });

            }

            @Override
            public void deviceFounded(BluetoothDevice device) {

                // BluetoothDevice equality compares hardware addresses, so a device reported more
                // than once is listed once.
                if (!devices.contains(device)) {
                    devices.add(device);
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    });

                }

            }
        });
    }

    /**
     * Asks the helper to bond the device. Both outcomes only redraw the list, so a row tapped
     * again after bonding takes the bonded branch.
     */
    public void bound(BluetoothDevice device) {
        helper.boundDevice(device,
                new BluetoothHelper.DeviceBounderListener() {

                    @Override
                    public void deviceBonded(BluetoothDevice device) {
                        Log.d("tag", "bounded");
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void deviceNone() {
                        Log.d("tag", "bounded");
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    @Override
    public void onStop() {
        super.onStop();

        // Cancels a discovery that is still in progress when the screen stops.
        if (bluetoothAdapter != null) {

            if (bluetoothAdapter.isDiscovering()) {
                bluetoothAdapter.cancelDiscovery();
            }
        }
    }

    /**
     * Inner class that reads the fragment's devices, helper and callback directly.
     */
    class DeviceAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public DeviceAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return devices.size();
        }

        @Override
        public BluetoothDevice getItem(int position) {
            return devices.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final BluetoothDevice device = getItem(position);
            View v;

            // Inflates a new row on every call; convertView is not reused.
            v = inflater.inflate(R.layout.row_devices_scan, parent, false);

            TextView deviceName = (TextView) v.findViewById(R.id.textView9);
            deviceName.setText(device.getName());

            TextView txtState = ((TextView) v.findViewById(R.id.txtState));
            // The state label stays hidden on every row.
            txtState.setVisibility(View.INVISIBLE);

            LinearLayout row = (LinearLayout) v.findViewById(R.id.rowDevice);
            row.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // A bonded device becomes the helper's target and goes to the listener. Any
                    // other device starts bonding, and the list is redrawn.
                    if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                        helper.setTargetDevice(device);
                        if (callback != null) {
                            callback.onDevicePicked(device);
                        }
                    } else {
                        bound(device);
                        notifyDataSetChanged();
                    }
                }
            });

            return v;
        }
    }

    /**
     * Only the enable prompt is handled. On OK, the helper is created and bonded devices are
     * loaded; on any other result, the activity goes back and leaves this picker.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == REQUEST_ENABLE_BT) {
            if (resultCode == Activity.RESULT_OK) {
                Log.d("tag", "result OK");
                helper = new BluetoothHelper(getActivity());
                setBoundedDevices();
            } else {
                getActivity().onBackPressed();
            }
        }
    }

    public void setCallback(
            BluetoothPickerListener callback) {

        this.callback = callback;
    }


}
