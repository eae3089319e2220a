/*
 * Starts or signals the LocationService when the saved Bluetooth headset connects or disconnects.
 * It keeps only headset connection-state broadcasts for the one device whose address is stored in
 * PreferenceManager. It then reads the new state and sends the service an intent flagged to stop
 * or start immediately.
 */
package adam.oiled.serviceLayer.receivers;

import adam.oiled.domainLayer.facade.managers.PreferenceManager;
import adam.oiled.serviceLayer.services.LocationService;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;

public class BluetoothReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger tracer = LoggerFactory.getLogger(BluetoothReceiver.class.getSimpleName());	
		tracer.info("action " + intent.getAction());
				
		// Any other action is logged and otherwise ignored.
		if(intent.getAction().equals("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED"))
		{
			// get device...
			final BluetoothDevice device = intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
			
			// react only to the saved target device...
			PreferenceManager preferenceManager = PreferenceManager.getInstance();
			// The null check comes first, so a broadcast with no device extra is dropped instead
			// of throwing.
			if (device!=null && device.getAddress().equals(preferenceManager.getTargetDeviceAddress()))
			{
				// get current state...
				int status = intent.getIntExtra("android.bluetooth.profile.extra.STATE", 666);
				tracer.info("status = " + status);
				
				// get previous state...
				int prevStatus = intent.getIntExtra("android.bluetooth.profile.extra.PREVIOUS_STATE", 667);
				tracer.info("prevStatus = " + prevStatus);
				
				Intent serviceIntent = new Intent(context, LocationService.class);
				if(status == BluetoothProfile.STATE_DISCONNECTED)
				{
					tracer.info("stop service");
					serviceIntent.putExtra("immediatestop", true);
				}
				else if(status == BluetoothProfile.STATE_CONNECTED)
				{
					tracer.info("start service");
					serviceIntent.putExtra("immediatestart", true);
				}
				
				// Runs for every state of the target device; intermediate states such as
				// connecting reach the service with neither flag set.
				context.startService(serviceIntent);
			}			
		}
	}
}
