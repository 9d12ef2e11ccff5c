package ru.sylelio.areminder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

/** Starts the service when the phone boots, if "service_autostart" asks for it. */
public class BootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("service_autostart", false)) {
			context.startService(new Intent("ru.sylelio.areminder.SERVICE_START_STOP"));
		}
	}
}
