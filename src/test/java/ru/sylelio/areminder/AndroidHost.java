package ru.sylelio.areminder;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import java.util.HashSet;
import java.util.Set;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Plays Android's part for the tests: opens the screen, runs the service that startService asks for,
 * found through the manifest's intent filter, connects the binds to it while it runs and disconnects
 * them when it stops.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AndroidHost {
	protected final Application app = RuntimeEnvironment.getApplication();
	protected final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);
	protected final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	protected MissedReminderActivity activity;
	protected ServiceController<? extends Service> service;
	private ComponentName serviceName;
	private final Set<ServiceConnection> connected = new HashSet<ServiceConnection>();

	protected void open() {
		// Robolectric would connect every bind at once; Android connects flags-0 binds only to a running service.
		shadowOf(app).declareActionUnbindable("ru.sylelio.areminder.SERVICE_START_STOP");
		activity = Robolectric.setupActivity(MissedReminderActivity.class);
		android();
	}

	@SuppressWarnings("unchecked")
	protected void android() {
		shadowOf(Looper.getMainLooper()).idle();
		for (Intent i; (i = shadowOf(app).getNextStartedService())!=null; ) {
			if (service==null) {
				ServiceInfo info = app.getPackageManager().resolveService(i, 0).serviceInfo;
				serviceName = new ComponentName(info.packageName, info.name);
				try {
					service = Robolectric.buildService((Class<? extends Service>) Class.forName(info.name), i).create();
				} catch (ClassNotFoundException e) {
					throw new AssertionError(e);
				}
			}
			service.withIntent(i).startCommand(0, 1);
		}
		if (shadowOf(app).getNextStoppedService()!=null && service!=null) {
			service.destroy();
			service = null;
			for (ServiceConnection c : connected) {
				c.onServiceDisconnected(serviceName);
			}
			connected.clear();
		}
		for (ServiceConnection c : shadowOf(app).getBoundServiceConnections()) {
			if (service!=null && connected.add(c)) {
				c.onServiceConnected(serviceName, service.get().onBind(null));
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected Preference click(Preference p) {
		p.performClick(activity.getPreferenceScreen());
		android();
		return p;
	}

	protected Preference click(String key) {
		return click(activity.findPreference(key));
	}

	/** Types text into the preference's dialog and presses OK. */
	protected void type(String key, String text) {
		EditTextPreference p = (EditTextPreference) click(key);
		p.getEditText().setText(text);
		((AlertDialog) p.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		android();
	}
}
