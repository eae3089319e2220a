/*
 * Wraps the platform Bluetooth adapter for pairing with the car: scanDevices reports discovery
 * through DeviceScannerListener, boundDevice starts bonding and reports its outcome through
 * DeviceBounderListener, and tryConnect opens a serial socket on a new thread and reports through
 * ConnectorListener. The scan and bond calls each register their own receiver on the stored
 * context and unregister it once the outcome arrives, so that context must outlive the operation.
 * setTargetDevice stores the chosen device's address through PreferenceManager.
 */
package adam.oiled.domainLayer.facade.managers;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.io.IOException;
import java.util.UUID;

/**
 * Scans for, bonds with and connects to Bluetooth devices, and remembers the car's device.
 */
public class BluetoothHelper {

    /**
     * The service record UUID that tryConnect asks the device for when opening its RFCOMM socket.
     */
    private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final Context context;
    private final BluetoothAdapter adapter;

    public interface DeviceScannerListener {
        void discoveryStarted();

        void discoveryFinished();

        void deviceFounded(BluetoothDevice device);
    }

    public interface DeviceBounderListener {
        void deviceBonded(BluetoothDevice device);

        void deviceNone();
    }

    public interface ConnectorListener {
        void connectSuccess(BluetoothSocket socket);

        void connectFailed();
    }

    public BluetoothHelper(Context context) {
        this.context = context;
        this.adapter = BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * Reports the platform's discovery broadcasts until discovery finishes.
     */
    public void scanDevices(final DeviceScannerListener listener) {
        // Listens for start, found and finish, so found devices are reported between the start and
        // finish callbacks.
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Only the three filtered actions reach this receiver, so the final else handles
                // ACTION_DISCOVERY_FINISHED; it unregisters before notifying, so each scan uses
                // and drops its own receiver.
                if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                    listener.discoveryStarted();
                } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                    listener.deviceFounded((BluetoothDevice) intent
                            .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
                } else {
                    context.unregisterReceiver(this);
                    listener.discoveryFinished();
                }
            }
        }, filter);
        // A discovery already in progress is stopped first, so startDiscovery begins a new scan.
        if (adapter.isDiscovering()) {
            adapter.cancelDiscovery();
        }
        adapter.startDiscovery();
    }

    /**
     * Asks the platform to bond and reports how the bond of that device ends.
     */
    public void boundDevice(final BluetoothDevice device, final DeviceBounderListener listener) {
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                BluetoothDevice changed = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Bond changes are broadcast for every device, so changes for other addresses are
                // ignored, and a null device is skipped before getAddress is called on it.
                if (changed == null || !changed.getAddress().equals(device.getAddress())) {
                    return;
                }
                // ERROR is the fallback when the extra is missing; it and BOND_BONDING match
                // neither branch, so the receiver stays registered and waits for the next change.
                int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
                if (state == BluetoothDevice.BOND_BONDED) {
                    context.unregisterReceiver(this);
                    listener.deviceBonded(changed);
                } else if (state == BluetoothDevice.BOND_NONE) {
                    context.unregisterReceiver(this);
                    listener.deviceNone();
                }
            }
        }, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
        // The receiver is registered before createBond, so a state change that follows at once is
        // not missed.
        device.createBond();
    }

    public void setTargetDevice(BluetoothDevice device) {
        // Only the device's address is saved, not the device object.
        PreferenceManager.getInstance().saveTargetDevice(device.getAddress());
    }

    /**
     * Opens a serial socket to the device off the main thread.
     */
    public void tryConnect(final BluetoothDevice device, final ConnectorListener listener) {
        // Runs on a new thread because connect blocks until the link is made or fails; both
        // listener methods are therefore called on that thread, not the main one.
        new Thread(new Runnable() {
            @Override
            public void run() {
                BluetoothSocket socket = null;
                try {
                    socket = device.createRfcommSocketToServiceRecord(SERIAL_PORT);
                    // A running discovery slows down a connection, so it is cancelled just before
                    // connect.
                    adapter.cancelDiscovery();
                    socket.connect();
                    // On success the open socket goes to the listener, which from then on owns it
                    // and must close it.
                    listener.connectSuccess(socket);
                } catch (IOException e) {
                    // A socket that was created but failed to connect is closed here; if creating
                    // it threw, socket is still null and nothing is closed.
                    try {
                        if (socket != null) {
                            socket.close();
                        }
                    } catch (IOException ignored) {
                    }
                    listener.connectFailed();
                }
            }
        }).start();
    }
}
