/*
 * Forwards two broadcast actions to StatisticService as explicit intents: "key_send_statistic"
 * becomes "send_statistic" and "key_make_statistic" becomes "make_statistic". Any other action is
 * ignored.
 */
package adam.oiled.serviceLayer.receivers;

import adam.oiled.serviceLayer.services.StatisticService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;

public class StatisticReceiver extends BroadcastReceiver {

	Logger tracer;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Set on every broadcast before either handler runs, because both handlers log through
		// this field; the logger tag is BluetoothReceiver's name.
		tracer = LoggerFactory.getLogger(BluetoothReceiver.class.getSimpleName());	
		if (intent.getAction().equals("key_send_statistic")){
			handleSendStatistic(context);
		} else if (intent.getAction().equals("key_make_statistic")){
			handleMakeStatistic(context);
		}
		
	}
	
	private void handleSendStatistic(Context context){
		tracer.info("handleSendStatistic");
		Intent intent = new Intent(context, StatisticService.class);
		intent.setAction("send_statistic");
		context.startService(intent);
	}
	
	private void handleMakeStatistic(Context context){
		tracer.info("handleMakeStatistic");
		Intent intent = new Intent(context, StatisticService.class);
		intent.setAction("make_statistic");
		context.startService(intent);
	}

}
