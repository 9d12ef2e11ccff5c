package ru.sylelio.areminder.reminders;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.widget.Toast;

import ru.sylelio.areminder.MissedReminderService;
import ru.sylelio.areminder.R;

/**
 * A source of things to remind of; its settings are stored under "<prefix>_<name>". While the service
 * runs it is started, and each rise of its unread count starts reminding: a notification after each
 * interval, the last one repeating, until the repeats are done or all is read.
 */
public abstract class Reminder {
	public static final String ACTION_REMIND = "ru.sylelio.areminder.SERVICE_REMIND";

	protected final Context context;
	private final String prefix;
	private final int titleId;
	// the notification's id, and the request code of the alarm
	private final int id;

	private ReminderPreferences preferences;
	// unread count already reminded of or cleared
	private int seen;
	// notifications posted since reminding started; -1 while not reminding
	private int shown = -1;

	protected Reminder(Context context, String prefix, int titleId, int id) {
		this.context = context;
		this.prefix = prefix;
		this.titleId = titleId;
		this.id = id;
	}

	/** The reminders the app offers. */
	public static Reminder[] createReminders(Context context) {
		return new Reminder[] { new GmailReminder(context) };
	}

	public String getPrefix() {
		return prefix;
	}

	public int getTitleId() {
		return titleId;
	}

	/** Starts watching what to remind of; {@link #update()} is then called on each change. */
	protected abstract void watch();

	protected abstract void unwatch();

	/** The unread count; 0 while nothing is watched. */
	protected abstract int getUnreadCount();

	/** (Re)reads the settings; reminding in progress goes on by the new ones, a disabled reminder ends. */
	public void start() {
		stop();
		preferences = new ReminderPreferences(context, prefix);
		if (preferences.isActive()) {
			watch();
			if (shown>=0) {
				schedule();
			}
			update();
		} else {
			cancel();
		}
	}

	/** Stops watching; a pending alarm stays until {@link #cancel()} or the next {@link #start()}. */
	public void stop() {
		unwatch();
	}

	/** Removes the notification and the pending alarm; what is unread now counts as seen. */
	public void cancel() {
		shown = -1;
		getAlarmManager().cancel(getAlarm());
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
		seen = getUnreadCount();
	}

	/** The unread count may have changed: more starts reminding, none ends it. */
	protected void update() {
		int count = getUnreadCount();
		if (count==0) {
			cancel();
		} else if (count>seen) {
			shown = 0;
			schedule();
		}
		seen = count;
	}

	/** The alarm went off: notification, screen wake and popup as set, then the next alarm. */
	public void remind() {
		if (shown<0) {
			return;
		}
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, preferences.createNotification());
		if (preferences.isWake()) {
			((PowerManager) context.getSystemService(Context.POWER_SERVICE))
				.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, prefix)
				.acquire(preferences.getWakeInterval());
		}
		if (preferences.isPopup()) {
			Toast.makeText(context, context.getString(R.string.reminder_popup_text, context.getString(titleId)), Toast.LENGTH_LONG).show();
		}
		shown++;
		// 0 repeats: until read
		int repeats = preferences.getRepeats();
		if (repeats==0 || shown<repeats) {
			schedule();
		} else {
			shown = -1;
		}
	}

	private void schedule() {
		long[] intervals = preferences.getIntervals();
		long interval = intervals[Math.min(shown, intervals.length-1)];
		getAlarmManager().set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+interval, getAlarm());
	}

	private AlarmManager getAlarmManager() {
		return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}

	private PendingIntent getAlarm() {
		Intent intent = new Intent(context, MissedReminderService.class).setAction(ACTION_REMIND).putExtra("prefix", prefix);
		return PendingIntent.getService(context, id, intent, 0);
	}
}
