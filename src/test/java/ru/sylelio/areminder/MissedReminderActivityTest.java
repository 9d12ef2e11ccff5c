package ru.sylelio.areminder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.provider.Settings;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class MissedReminderActivityTest extends AndroidHost {
	/** The default notification sound, which this device can play. */
	private Uri playableSound() {
		Uri sound = Settings.System.DEFAULT_NOTIFICATION_URI;
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, sound), new MediaInfo());
		return sound;
	}

	@Test
	public void screenShowsServiceAndReminderCategoriesWithStoredSummaries() {
		// The stored sound has since been deleted: no ringtone is found for it.
		sp.edit().putString("gmail_interval", "30s 5m").putString("gmail_led_color", "0000FF").putString("gmail_repeats", "3")
			.putString("gmail_sound", "content://media/external/audio/media/99").commit();
		open();
		assertEquals("Service", activity.getPreferenceScreen().getPreference(0).getTitle());
		assertEquals("Gmail", activity.getPreferenceScreen().getPreference(1).getTitle());
		for (String key : new String[] {"service_autostart", "service_notification_icon", "gmail_active", "gmail_account"}) {
			assertTrue(key, activity.findPreference(key)!=null);
		}
		assertEquals("30s 5m", activity.findPreference("gmail_interval").getSummary());
		assertEquals("Blue", activity.findPreference("gmail_led_color").getSummary());
		assertEquals("3", activity.findPreference("gmail_repeats").getSummary());
		assertEquals("content://media/external/audio/media/99", activity.findPreference("gmail_sound").getSummary());
	}

	@Test
	public void goodValuesAreStoredAndShownBadOnesRefusedWithToast() {
		open();
		click("gmail_wake");
		click("gmail_vibrate");
		click("gmail_led");
		String[][] edits = {
			// key, good value, its summary, bad value, the toast
			{"gmail_wake_interval", "2m", "2m", "0s", "Wrong wake interval: 0s"},
			{"gmail_interval", "30s, 1m 5m", "30s, 1m 5m", "30s x", "Wrong intervals: 30s x"},
			{"gmail_led_interval", "500", "500 ms", "-5", "Wrong interval: -5"},
			{"gmail_repeats", "0", "Forever", "-1", "Wrong repeats: -1"},
			{"gmail_script", "v200 p100 v200", "v200 p100 v200", "v200 q1", "Wrong script: v200 q1"},
		};
		for (String[] e : edits) {
			type(e[0], e[1]);
			type(e[0], e[3]);
			assertEquals(e[4], ShadowToast.getTextOfLatestToast());
			assertEquals(e[1], sp.getString(e[0], null));
			assertEquals(e[2], activity.findPreference(e[0]).getSummary());
		}

		// The colour list: picking Green stores its value and shows its name.
		click("gmail_led_color");
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
		android();
		assertEquals("00FF00", sp.getString("gmail_led_color", null));
		assertEquals("Green", activity.findPreference("gmail_led_color").getSummary());

		// The sound picker answers with the chosen sound.
		Uri sound = playableSound();
		click("gmail_sound");
		Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
		shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, sound));
		assertEquals(sound.toString(), sp.getString("gmail_sound", null));
		assertEquals(RingtoneManager.getRingtone(app, sound).getTitle(app), activity.findPreference("gmail_sound").getSummary());
	}

	@Test
	public void testButtonPostsTheStoredNotificationForFiveSeconds() {
		sp.edit().putBoolean("gmail_vibrate", true).putString("gmail_script", "v200 p100 v200")
			.putBoolean("gmail_led", true).putString("gmail_led_color", "00FF00").putString("gmail_led_interval", "700")
			.putString("gmail_sound", playableSound().toString()).commit();
		open();
		// Test, in the Gmail category's nested preferences screen
		PreferenceGroup preferences = (PreferenceGroup) ((PreferenceGroup) activity.getPreferenceScreen().getPreference(1)).getPreference(2);
		Preference test = ((PreferenceGroup) preferences.getPreference(1)).getPreference(0);
		test.performClick(activity.getPreferenceScreen());
		Notification n = shadowOf(nm).getNotification(500);
		assertArrayEquals(new long[] {0, 200, 100, 200}, n.vibrate);
		assertEquals(0xFF00FF00, n.ledARGB);
		assertEquals(700, n.ledOnMS);
		assertEquals(playableSound(), n.sound);
		assertEquals("Test reminder", ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4999));
		assertEquals(1, shadowOf(nm).size());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertEquals(0, shadowOf(nm).size());

		// Popup off: the notification without the toast.
		click("gmail_popup");
		test.performClick(activity.getPreferenceScreen());
		assertEquals(1, shadowOf(nm).size());
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void aboutShowsVersionAndOpensLinks() {
		open();
		shadowOf(activity).clickMenuItem(2);
		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(about.isShowing());
		assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.appVersion)).getText().toString());
		about.findViewById(R.id.bTwitter).performClick();
		assertEquals("http://twitter.com/exampleauthor", shadowOf(activity).getNextStartedActivity().getDataString());
		about.findViewById(R.id.bMoreProducts).performClick();
		assertEquals("market://search?q=pub:\"Example Publisher\"", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void exitClosesTheScreen() {
		open();
		shadowOf(activity).clickMenuItem(1);
		assertTrue(activity.isFinishing());
	}
}
