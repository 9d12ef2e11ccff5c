package ru.sylelio.areminder;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

/** Missed Reminder service: runs the reminders while started; the settings screen starts, binds and stops it. */
public class MissedReminderService extends Service {
	private static final String TAG = "MissedReminderService";

	private static final int ICON_NOTIFICATION_ID = 1;

	// The activity's flags-0 bind connects to this while the service runs.
	private final IBinder binder = new Binder();

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(TAG, "onCreate");
		applyPreferences(null);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A restart after the process was killed comes with no intent.
		String action = intent==null ? null : intent.getAction();
		if ("ru.sylelio.areminder.SERVICE_APPLY_PREFERENCES".equals(action)) {
			applyPreferences(intent.getStringExtra("prefix"));
		}
		return START_STICKY;
	}

	/** Re-reads the settings of one prefix; null re-reads them all. */
	private void applyPreferences(String prefix) {
		if (prefix==null || "service".equals(prefix)) {
			NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("service_notification_icon", true)) {
				nm.notify(ICON_NOTIFICATION_ID, new Notification.Builder(this)
					.setSmallIcon(R.drawable.missed_reminder)
					.setContentTitle(getText(R.string.app_name))
					.setOngoing(true)
					.build());
			} else {
				nm.cancel(ICON_NOTIFICATION_ID);
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy");
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(ICON_NOTIFICATION_ID);
		super.onDestroy();
	}
}
