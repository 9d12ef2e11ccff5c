package ru.sylelio.areminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceGroup;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import com.google.android.gm.GmailProvider;

public class MissedReminderServiceTest extends AndroidHost {
	private CheckBoxPreference startStop() {
		return (CheckBoxPreference) ((PreferenceGroup) activity.getPreferenceScreen().getPreference(0)).getPreference(0);
	}

	@Test
	public void checkboxStartsAndStopsTheServiceAndShowsItRunning() {
		open();
		assertFalse(startStop().isChecked());
		click(startStop());
		assertTrue(service.get() instanceof MissedReminderService);
		assertTrue(startStop().isChecked());
		click(startStop());
		assertNull(service);
		assertFalse(startStop().isChecked());

		// Opened while the service runs: the bind connects and the box is checked.
		app.startService(new Intent("ru.sylelio.areminder.SERVICE_START_STOP"));
		open();
		assertTrue(startStop().isChecked());
	}

	@Test
	public void statusBarIconShowsWhileRunningAsSet() {
		open();
		click(startStop());
		assertTrue((shadowOf(nm).getNotification(1).flags & Notification.FLAG_ONGOING_EVENT)!=0);
		click("service_notification_icon");
		assertEquals(0, shadowOf(nm).size());
		click("service_notification_icon");
		assertEquals(1, shadowOf(nm).size());
		click(startStop());
		assertEquals(0, shadowOf(nm).size());

		// Off before the service starts: no icon at all.
		click("service_notification_icon");
		click(startStop());
		assertTrue(service!=null);
		assertEquals(0, shadowOf(nm).size());
	}

	@Test
	public void bootStartsTheServiceOnlyWithAutostartOn() {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		android();
		assertNull(service);
		sp.edit().putBoolean("service_autostart", true).commit();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		android();
		assertTrue(service.get() instanceof MissedReminderService);
	}

	/** Gmail enabled on the screen, with the account set when given, and the service started. */
	private void runGmail(String account) {
		Robolectric.setupContentProvider(GmailProvider.class, "com.google.android.gm");
		ShadowAlarmManager.setAutoSchedule(true);
		open();
		click("gmail_active");
		if (account!=null) {
			type("gmail_account", account);
		}
		click(startStop());
	}

	/** The Gmail app reports the Inbox's unread count. */
	private void unread(int count) {
		ContentValues values = new ContentValues();
		values.put("numUnreadConversations", count);
		app.getContentResolver().update(Uri.parse("content://com.google.android.gm/me@example.com/labels"), values, null, null);
		android();
	}

	/** Time passes and the alarms due go off. */
	private void after(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		android();
	}

	@Test
	public void unreadMailIsRemindedAfterEachIntervalUntilRepeatsDoneAndEndsWhenRead() {
		sp.edit().putString("gmail_interval", "10s 1m").putString("gmail_repeats", "3").putBoolean("gmail_wake", true).commit();
		runGmail("me@example.com");
		unread(2);
		after(9999);
		assertNull(shadowOf(nm).getNotification(2));
		after(1);
		assertTrue(shadowOf(nm).getNotification(2)!=null);
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertEquals("Missed: Gmail", ShadowToast.getTextOfLatestToast());
		// The last interval repeats, up to three reminders.
		after(59999);
		assertEquals(1, ShadowToast.shownToastCount());
		after(1);
		after(60000);
		assertEquals(3, ShadowToast.shownToastCount());
		after(600000);
		assertEquals(3, ShadowToast.shownToastCount());
		unread(0);
		assertNull(shadowOf(nm).getNotification(2));
	}

	@Test
	public void settingsChangedWhileRunningTakeEffect() {
		sp.edit().putString("gmail_interval", "10s").commit();
		runGmail(null);
		unread(2);
		after(600000);
		assertEquals(0, ShadowToast.shownToastCount());
		type("gmail_account", "me@example.com");
		after(10000);
		assertEquals(1, ShadowToast.shownToastCount());
		type("gmail_interval", "30s");
		after(29999);
		assertEquals(1, ShadowToast.shownToastCount());
		after(1);
		assertEquals(2, ShadowToast.shownToastCount());
		click("gmail_active");
		assertNull(shadowOf(nm).getNotification(2));
		unread(3);
		after(600000);
		assertEquals(2, ShadowToast.shownToastCount());
	}

	@Test
	public void clearAllEndsRemindersUntilMoreMailComes() {
		sp.edit().putString("gmail_interval", "10s").commit();
		runGmail("me@example.com");
		unread(2);
		after(10000);
		click(((PreferenceGroup) activity.getPreferenceScreen().getPreference(0)).getPreference(3));
		assertNull(shadowOf(nm).getNotification(2));
		after(600000);
		assertEquals(1, ShadowToast.shownToastCount());
		unread(3);
		after(10000);
		assertTrue(shadowOf(nm).getNotification(2)!=null);
	}
}
