package ru.sylelio.areminder.reminders;

import android.app.Notification;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import ru.sylelio.areminder.R;
import ru.sylelio.areminder.preferences.IntervalPreference;
import ru.sylelio.areminder.preferences.RepeatsPreference;
import ru.sylelio.areminder.preferences.VibratePreference;

/** A reminder's stored settings, read with the defaults the settings screen gives. */
public class ReminderPreferences {
	private final Context context;
	private final SharedPreferences sp;
	private final String prefix;

	public ReminderPreferences(Context context, String prefix) {
		this.context = context;
		this.sp = PreferenceManager.getDefaultSharedPreferences(context);
		this.prefix = prefix;
	}

	private String getString(String name, String defaultValue) {
		return sp.getString(prefix+"_"+name, defaultValue);
	}

	private boolean getBoolean(String name, boolean defaultValue) {
		return sp.getBoolean(prefix+"_"+name, defaultValue);
	}

	public boolean isActive() {
		return getBoolean("active", false);
	}

	public boolean isPopup() {
		return getBoolean("popup", true);
	}

	public boolean isWake() {
		return getBoolean("wake", false);
	}

	public long getWakeInterval() {
		return IntervalPreference.parseSingleInterval(getString("wake_interval", "5s"));
	}

	public long[] getIntervals() {
		return IntervalPreference.parseInterval(getString("interval", "1m"));
	}

	public int getRepeats() {
		return RepeatsPreference.parseRepeats(getString("repeats", "0"));
	}

	/** The reminder's notification: vibrate pattern, sound and LED as set. */
	public Notification createNotification() {
		Notification.Builder b = new Notification.Builder(context)
			.setSmallIcon(R.drawable.missed_reminder)
			.setContentTitle(context.getText(R.string.app_name));
		if (getBoolean("vibrate", false)) {
			b.setVibrate(VibratePreference.parseVibrateScript(getString("script", "v300")));
		}
		String sound = getString("sound", null);
		if (sound!=null && sound.length()>0) {
			b.setSound(Uri.parse(sound));
		}
		if (getBoolean("led", false)) {
			int ms = Integer.parseInt(getString("led_interval", "1000"));
			b.setLights(0xFF000000 | Integer.parseInt(getString("led_color", "FF0000"), 16), ms, ms);
		}
		return b.build();
	}
}
