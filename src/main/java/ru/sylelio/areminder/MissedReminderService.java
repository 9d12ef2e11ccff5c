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

import ru.sylelio.areminder.reminders.Reminder;

/** Missed Reminder service: runs the reminders while started; the settings screen starts, binds and stops it. */
public class MissedReminderService extends Service {
	private static final String TAG = "MissedReminderService";

	private static final int ICON_NOTIFICATION_ID = 1;

	// The activity's flags-0 bind connects to this while the service runs.
	private final IBinder binder = new Binder();

	private Reminder[] reminders;

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(TAG, "onCreate");
		reminders = Reminder.createReminders(this);
		applyIconPreference();
		for (Reminder r : reminders) {
			r.start();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A restart after the process was killed comes with no intent.
		String action = intent==null ? null : intent.getAction();
		// The reminder that a change or an alarm is for; null: all of them.
		String prefix = intent==null ? null : intent.getStringExtra("prefix");
		boolean apply = "ru.sylelio.areminder.SERVICE_APPLY_PREFERENCES".equals(action);
		if (apply && (prefix==null || "service".equals(prefix))) {
			applyIconPreference();
		}
		for (Reminder r : reminders) {
			if (prefix==null || prefix.equals(r.getPrefix())) {
				if (apply) {
					r.start();
				} else if ("ru.sylelio.areminder.SERVICE_CANCEL_REMINDERS".equals(action)) {
					r.cancel();
				} else if (Reminder.ACTION_REMIND.equals(action)) {
					r.remind();
				}
			}
		}
		return START_STICKY;
	}

	/** The status-bar icon shows while the service runs, when "service_notification_icon" is on. */
	private void applyIconPreference() {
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

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy");
		for (Reminder r : reminders) {
			r.stop();
			r.cancel();
		}
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(ICON_NOTIFICATION_ID);
		super.onDestroy();
	}
}
