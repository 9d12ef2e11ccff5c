package ru.sylelio.areminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class MissedReminderServiceTest {
	private static final String START_STOP = "ru.sylelio.areminder.SERVICE_START_STOP";

	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	private ServiceController<? extends Service> service;
	private ComponentName serviceName;
	private final Set<ServiceConnection> connected = new HashSet<ServiceConnection>();
	private MissedReminderActivity activity;

	/**
	 * Plays Android's part: runs the service that startService asks for, found through the manifest's
	 * intent filter, connects the binds to it while it runs and disconnects them when it stops.
	 */
	@SuppressWarnings("unchecked")
	private void android() throws Exception {
		shadowOf(app).declareActionUnbindable(START_STOP);
		shadowOf(Looper.getMainLooper()).idle();
		for (Intent i; (i = shadowOf(app).getNextStartedService())!=null; ) {
			if (service==null) {
				ServiceInfo info = app.getPackageManager().resolveService(i, 0).serviceInfo;
				serviceName = new ComponentName(info.packageName, info.name);
				service = Robolectric.buildService((Class<? extends Service>) Class.forName(info.name), i).create();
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
		if (service!=null) {
			for (ServiceConnection c : shadowOf(app).getBoundServiceConnections()) {
				if (connected.add(c)) {
					c.onServiceConnected(serviceName, service.get().onBind(null));
				}
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void open() throws Exception {
		shadowOf(app).declareActionUnbindable(START_STOP);
		activity = Robolectric.setupActivity(MissedReminderActivity.class);
		android();
	}

	private CheckBoxPreference startStop() {
		return (CheckBoxPreference) ((PreferenceGroup) activity.getPreferenceScreen().getPreference(0)).getPreference(0);
	}

	private void click(CheckBoxPreference p) throws Exception {
		p.performClick(activity.getPreferenceScreen());
		android();
	}

	@Test
	public void checkboxStartsAndStopsTheServiceAndShowsItRunning() throws Exception {
		open();
		assertFalse(startStop().isChecked());
		click(startStop());
		assertTrue(service.get() instanceof MissedReminderService);
		assertTrue(startStop().isChecked());
		assertTrue(startStop().isEnabled());
		click(startStop());
		assertNull(service);
		assertFalse(startStop().isChecked());

		// Opened while the service runs: the bind connects and the box is checked.
		app.startService(new Intent(START_STOP));
		open();
		assertTrue(startStop().isChecked());
	}

	@Test
	public void statusBarIconShowsWhileRunningAsSet() throws Exception {
		open();
		click(startStop());
		assertTrue((shadowOf(nm).getNotification(1).flags & android.app.Notification.FLAG_ONGOING_EVENT)!=0);
		click((CheckBoxPreference) activity.findPreference("service_notification_icon"));
		assertEquals(0, shadowOf(nm).size());
		click((CheckBoxPreference) activity.findPreference("service_notification_icon"));
		assertEquals(1, shadowOf(nm).size());
		click(startStop());
		assertEquals(0, shadowOf(nm).size());

		// Off before the service starts: no icon at all.
		click((CheckBoxPreference) activity.findPreference("service_notification_icon"));
		click(startStop());
		assertTrue(service!=null);
		assertEquals(0, shadowOf(nm).size());
	}

	@Test
	public void bootStartsTheServiceOnlyWithAutostartOn() throws Exception {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		android();
		assertNull(service);
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("service_autostart", true).commit();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		android();
		assertTrue(service.get() instanceof MissedReminderService);
	}
}
