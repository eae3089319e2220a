/*
 * Shows the car creation form and swaps it for the Bluetooth picker when the form asks, using the
 * back stack so a pick or the back button returns to the form. The picked device and any activity
 * result are passed to the form, which this activity holds a reference to. After a restart the
 * fragments are found by tag and given this activity as their callback again.
 */
package adam.oiled.uiLayer.activity;

import adam.oiled.R;
import adam.oiled.uiLayer.fragment.BluetoothPickerFragment;
import adam.oiled.uiLayer.fragment.CarCreationFragment;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;

/**
 * Hosts the car creation form and, on top of it, the Bluetooth device picker.
 */
public class CarCreationActivity extends Activity implements
        CarCreationFragment.CarCreationFragmentCallback,
        BluetoothPickerFragment.BluetoothPickerListener {

    private CarCreationFragment carCreationFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_creation);
        // On first creation the form is added; on restore the fragment manager already holds it,
        // and adding it again would create a duplicate.
        if (savedInstanceState == null) {
            carCreationFragment = CarCreationFragment.newInstance(this);
            getFragmentManager().beginTransaction()
                    .add(R.id.container, carCreationFragment, CarCreationFragment.TAG)
                    .commit();
        } else {
            // The system brought the fragments back; they get their listener again.
            carCreationFragment = (CarCreationFragment) getFragmentManager()
                    .findFragmentByTag(CarCreationFragment.TAG);
            carCreationFragment.setCallback(this);
            BluetoothPickerFragment picker = (BluetoothPickerFragment) getFragmentManager()
                    .findFragmentByTag(BluetoothPickerFragment.TAG);
            if (picker != null) {
                picker.setCallback(this);
            }
        }
    }

    @Override
    public void onBluetoothClickListener() {
        // replace removes the form's view while the picker shows; addToBackStack lets a pop bring
        // the form back.
        getFragmentManager().beginTransaction()
                .replace(R.id.container, BluetoothPickerFragment.getInstance(this),
                        BluetoothPickerFragment.TAG)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onDevicePicked(BluetoothDevice device) {
        // popBackStackImmediate runs the pop at once, so the form is back in place before it
        // receives the device.
        getFragmentManager().popBackStackImmediate();
        carCreationFragment.setBluetoothDevice(device);
    }

    /**
     * The login button starts its activity from this one, so its result is handed to the form.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        carCreationFragment.onActivityResult(requestCode, resultCode, data);
    }
}
