/*
 * Builds, in code, the settings screen for a background reminder service. The screen has a service
 * section (start/stop, autostart, notification icon, clear-all) and then one category per Reminder
 * from Reminder.createReminders, each with a nested screen of preferences keyed prefix_suffix.
 * Start/stop works through binding. onCreate binds without creating the service, so the checkbox
 * is checked only when onServiceConnected reports a running service, and a click starts or stops
 * the service rather than toggling itself. While bound, every write to the default shared
 * preferences is forwarded to the service as an apply-preferences intent tagged with the prefix
 * taken from the changed key.
 */
package ru.sylelio.areminder;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.CheckBoxPreference;
import android.preference.DialogPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.RingtonePreference;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import ru.sylelio.areminder.preferences.IntervalPreference;
import ru.sylelio.areminder.preferences.RepeatsPreference;
import ru.sylelio.areminder.preferences.VibratePreference;
import ru.sylelio.areminder.reminders.GmailReminder;
import ru.sylelio.areminder.reminders.Reminder;
import ru.sylelio.areminder.reminders.ReminderPreferences;

/** Missed Reminder main class. */
public class MissedReminderActivity extends PreferenceActivity implements ServiceConnection, Preference.OnPreferenceChangeListener {
	private static final String TAG = "MissedReminderActivity";

	/**
	 * Menu item ids passed to menu.add in onCreateOptionsMenu and matched in
	 * onOptionsItemSelected.
	 */
	private static final int EXIT_ID = 1;
	private static final int ABOUT_ID = 2;
	
	/**
	 * Created on the thread that builds the activity; used only to remove the test notification
	 * after a delay.
	 */
	private final Handler handler = new Handler();    
	
	// service management stuff
	private final Intent serviceIntent = new Intent("ru.sylelio.areminder.SERVICE_START_STOP");
	/**
	 * Used as a template: changeServiceParams copies it before adding the prefix extra, so the
	 * extra never sticks to this shared field.
	 */
	private final Intent serviceApplyPrefsIntent = new Intent("ru.sylelio.areminder.SERVICE_APPLY_PREFERENCES");
    /**
     * True only between onServiceConnected and onServiceDisconnected; decides both what the
     * start/stop click does and whether preference changes reach the service.
     */
    private boolean isServiceStarted;

    /**
     * Has no key, so its checked state is never stored; the connection callbacks alone set it.
     */
    private CheckBoxPreference startStopPreference;
    
    /**
     * Held in a field because SharedPreferences keeps its listeners only weakly; registered in
     * onCreate and unregistered in onDestroy.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener sharedPreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {		
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			// The prefix is the text before the first underscore, e.g. "abc_wake_interval" gives
			// "abc" and "service_autostart" gives "service"; a key with no underscore, or one at
			// index 0, gives null, and the service is then sent no prefix at all.
			int ix = key.indexOf('_');
			String prefix = ix > 0 ? key.substring(0, ix) : null;
			changeServiceParams(prefix);
		}
	};

	/**
	 * Accepts a wake interval only when parseSingleInterval returns a positive value; returning
	 * false leaves the stored value and summary unchanged.
	 */
	private final Preference.OnPreferenceChangeListener pWakeIntervalChangeListener = new Preference.OnPreferenceChangeListener() {
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			final boolean result;
			long singleInterval = IntervalPreference.parseSingleInterval((String) newValue);
			if (singleInterval>0) {
				preference.setSummary((String)newValue);
				result = true;
			} else {
				Toast.makeText(MissedReminderActivity.this, "Wrong wake interval: "+newValue, Toast.LENGTH_SHORT).show();
				result = false;
			}
			return result;
		}
	};
	
	/**
	 * Accepts any text parseInterval can turn into an array; a null result means the text is
	 * rejected with a toast.
	 */
	private final Preference.OnPreferenceChangeListener pIntervalChangeListener = new Preference.OnPreferenceChangeListener() {
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			final boolean result;
			long[] interval = IntervalPreference.parseInterval((String) newValue);
			if (interval!=null) {
				preference.setSummary((String)newValue);
				result = true;
			} else {
				Toast.makeText(MissedReminderActivity.this, "Wrong intervals: "+newValue, Toast.LENGTH_SHORT).show();
				result = false;
			}
			return result;
		}
	};

	/**
	 * The LED interval must be a plain positive integer of milliseconds: "1000" is stored and
	 * shown as "1000 ms", while "0", "-5", "1.5" or an empty string fall through to the toast and
	 * return false.
	 */
	private final Preference.OnPreferenceChangeListener pLedIntervalChangeListener = new Preference.OnPreferenceChangeListener() {
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			try {
				long i = Integer.parseInt((String) newValue);
				if (i>0) {
					preference.setSummary(i+" ms");
					return true;
				}
			} catch (NumberFormatException e) {}
			Toast.makeText(MissedReminderActivity.this, "Wrong interval: "+newValue, Toast.LENGTH_SHORT).show();
			return false;
		}
	};
	
	/**
	 * Zero is a valid repeat count and is shown as "Forever" by getRepeatsSummary; only a negative
	 * parse result is rejected.
	 */
	private final Preference.OnPreferenceChangeListener pRepeatsChangeListener = new Preference.OnPreferenceChangeListener() {
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			final boolean result;
			int repeats = RepeatsPreference.parseRepeats((String) newValue);
			if (repeats>=0) {
				preference.setSummary(getRepeatsSummary((String)newValue));
				result = true;
			} else {
				Toast.makeText(MissedReminderActivity.this, "Wrong repeats: "+newValue, Toast.LENGTH_SHORT).show();
				result = false;
			}
			return result;
		}
	};
	
	/**
	 * The summary shows the script text exactly as typed once parseVibrateScript accepts it.
	 */
	private final Preference.OnPreferenceChangeListener pVibrateScriptChangeListener = new Preference.OnPreferenceChangeListener() {
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			final boolean result;
			long[] vibrateScript = VibratePreference.parseVibrateScript((String) newValue);
			if (vibrateScript!=null) {
				preference.setSummary(String.valueOf(newValue));
				result = true;
			} else {
				Toast.makeText(MissedReminderActivity.this, "Wrong script: "+newValue, Toast.LENGTH_SHORT).show();
				result = false;
			}
			return result;
		}
	};
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        
        PreferenceScreen prefScreen = getPreferenceManager().createPreferenceScreen(this);
        setPreferenceScreen(prefScreen);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Registered before the screen is built, so writes made while it is built also reach the
        // listener; they go nowhere because isServiceStarted is still false.
        sp.registerOnSharedPreferenceChangeListener(sharedPreferenceChangeListener);
        createScreen(prefScreen);
        
        // bind to the service if it is already running
        bindService(serviceIntent, this, 0);
    }

    /** create reminders and preferences screen */
    private void createScreen(PreferenceScreen mainPreferenceScreen) {
       // The service section comes first; reminder categories follow in the order createReminders
       // returns them.
       PreferenceCategory serviceCategory = new PreferenceCategory(this);
       serviceCategory.setTitle(R.string.service_config_title);
       mainPreferenceScreen.addPreference(serviceCategory);
		    
	    // Start/Stop missed reminder service
	    startStopPreference = new CheckBoxPreference(this);
        startStopPreference.setTitle(R.string.service_title);
        startStopPreference.setSummaryOn(R.string.service_summary_on);            
        startStopPreference.setSummaryOff(R.string.service_summary_off);
        // Shown unchecked until a connection callback reports the service running.
        startStopPreference.setChecked(false);                                    
        // The activity itself handles the click, in onPreferenceChange, which never lets the box
        // toggle on its own.
        startStopPreference.setOnPreferenceChangeListener(this);
		serviceCategory.addPreference(startStopPreference);

        // Start/Stop service on system boot
        CheckBoxPreference autostartPref = new CheckBoxPreference(this);
        // Keys here start with "service_", so a change is forwarded with prefix "service".
        autostartPref.setKey("service_autostart");
        autostartPref.setTitle(R.string.preference_autostart_title);
        autostartPref.setSummary(R.string.preference_autostart_summary);
        serviceCategory.addPreference(autostartPref);

        // Icons Enable/Disable
        CheckBoxPreference iconPref = new CheckBoxPreference(this);
        iconPref.setKey("service_notification_icon");
        iconPref.setTitle(R.string.preference_notification_icon_title);
        iconPref.setSummaryOn(R.string.preference_notification_icon_summary_on);
        iconPref.setSummaryOff(R.string.preference_notification_icon_summary_off);      
        iconPref.setDefaultValue(true);
        serviceCategory.addPreference(iconPref);

        // 'Clear All' button
        DialogPreference clearAllPref = new DialogPreference(this, null) {
			// A DialogPreference whose showDialog does nothing acts as a plain button; the click
			// listener below does the work.
			@Override
			protected void showDialog(Bundle state) {}			
		};
		clearAllPref.setTitle(R.string.preference_clear_reminders_title);
		clearAllPref.setSummary(R.string.preference_clear_reminders_summary);
		clearAllPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {							
			public boolean onPreferenceClick(Preference preference) {
				// Sent whether or not this activity is bound; startService delivers the cancel
				// request to the service, creating it if needed.
				Intent intent = new Intent("ru.sylelio.areminder.SERVICE_CANCEL_REMINDERS");
				startService(intent);
				return true;
			}
		});
		serviceCategory.addPreference(clearAllPref);
		
		// Create Reminders preferences
		{
			Reminder[] reminders = Reminder.createReminders(this);
			for (Reminder r : reminders) {
				createSubServicePreferences(mainPreferenceScreen, r);
			}
		}			
	}

    /**
     * Adds one reminder's category: enable box, an account field only for an exact GmailReminder,
     * and a nested screen of options plus a test button. Every key is prefix + "_" + suffix, which
     * is what lets the shared-preference listener recover the prefix. Text summaries are read from
     * storage up front, with defaults that usually match setDefaultValue, and the validating
     * listeners keep them current.
     */
    private void createSubServicePreferences(PreferenceScreen mainPreferenceScreen, Reminder r) {
    	final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		final String prefix = r.getPrefix();                	
    	final int titleId = r.getTitleId();
    	
    	// Sub-Service / Reminder category
    	PreferenceCategory category = new PreferenceCategory(this);
    	category.setTitle(titleId);
	    mainPreferenceScreen.addPreference(category);
	        
	    // Enable/Disable checkbox preference
		CheckBoxPreference activePref = new CheckBoxPreference(this);
		activePref.setKey(prefix+"_active");
		activePref.setTitle(R.string.reminders_enable_disable);
		activePref.setSummaryOn(R.string.reminders_enable_disable_on);
		activePref.setSummaryOff(R.string.reminders_enable_disable_off);
		activePref.setChecked(false);                                    
		category.addPreference(activePref);
		
		// Account dialog
		if (r.getClass()==GmailReminder.class) {
			EditTextPreference accountPref = new EditTextPreference(this);
			accountPref.setKey(prefix+"_account");
			accountPref.setTitle(R.string.google_account_email);
			accountPref.setDialogTitle(R.string.google_account_email);
			accountPref.setSummary(R.string.google_account_email_summary);
			category.addPreference(accountPref);
		}
	    
	    // Preferences nested screen
		final PreferenceScreen preferencesScreen = getPreferenceManager().createPreferenceScreen(this);
		preferencesScreen.setTitle(R.string.preferences_title);
		preferencesScreen.setSummary(R.string.preferences_summary);
		category.addPreference(preferencesScreen);
	    
	    // Preferences category
        PreferenceCategory preferencesCategory = new PreferenceCategory(this);
        preferencesCategory.setTitle(titleId);
        preferencesScreen.addPreference(preferencesCategory);
        
        // Screen Wake Enable/Disable
        CheckBoxPreference pWake = new CheckBoxPreference(this);
        pWake.setKey(prefix+"_wake");
        pWake.setTitle(R.string.preference_wake_title);
        pWake.setSummaryOn(R.string.preference_wake_summary_on);            
        pWake.setSummaryOff(R.string.preference_wake_summary_off);
        pWake.setDefaultValue(false);
        preferencesCategory.addPreference(pWake);

        // Wake Interval
        EditTextPreference wakeIntervalPref = new EditTextPreference(this);
        wakeIntervalPref.setKey(prefix+"_wake_interval");
        wakeIntervalPref.setTitle(R.string.preference_wake_interval_title);
        // EditTextPreference does not show its value by itself, so the summary is seeded from
        // storage, falling back to the same "5s" set as default.
        wakeIntervalPref.setSummary(sp.getString(prefix+"_wake_interval", "5s"));
        wakeIntervalPref.setDefaultValue("5s");
        wakeIntervalPref.setDialogTitle(R.string.preference_wake_interval_title_dialog_title);
        wakeIntervalPref.setOnPreferenceChangeListener(pWakeIntervalChangeListener);
        preferencesCategory.addPreference(wakeIntervalPref);
        
        // Popup Enable/Disable
        CheckBoxPreference pPopup = new CheckBoxPreference(this);
        pPopup.setKey(prefix+"_popup");
        pPopup.setTitle(R.string.preference_popup_title);
        pPopup.setSummaryOn(R.string.preference_popup_summary_on);            
        pPopup.setSummaryOff(R.string.preference_popup_summary_off);
        pPopup.setDefaultValue(true);
        preferencesCategory.addPreference(pPopup);
        
		// Vibrate Enable/Disable
		CheckBoxPreference vibratePref = new CheckBoxPreference(this);
		vibratePref.setKey(prefix+"_vibrate");
		vibratePref.setTitle(R.string.preference_vibrate_title);
		vibratePref.setSummaryOn(R.string.preference_vibrate_summary_on);
		vibratePref.setSummaryOff(R.string.preference_vibrate_summary_off);
		preferencesCategory.addPreference(vibratePref);

		// Vibrate script
		EditTextPreference vibrateScriptPref = new EditTextPreference(this);
		vibrateScriptPref.setKey(prefix+"_script");
		vibrateScriptPref.setTitle(R.string.preference_vibrate_script_title);
		vibrateScriptPref.setSummary(sp.getString(prefix+"_script", "v300"));
		vibrateScriptPref.setDefaultValue("v300");
		vibrateScriptPref.setDialogTitle(R.string.preference_vibrate_script_dialog_title);
		vibrateScriptPref.setOnPreferenceChangeListener(pVibrateScriptChangeListener);
		preferencesCategory.addPreference(vibrateScriptPref);
		
		// Sound selection
		RingtonePreference ringtonePref = new RingtonePreference(this);
		ringtonePref.setKey(prefix+"_sound");
		ringtonePref.setTitle(R.string.preference_sound_title);
		// A null stored value (sound never chosen) gives the "no sound" summary.
		ringtonePref.setSummary(getRingtoneSummary(sp.getString(prefix+"_sound", null)));
		ringtonePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				preference.setSummary(getRingtoneSummary((String) newValue));
				return true;
			}			
		});
		// Both flags are OR-ed so the picker lists alarm and notification sounds together.
		ringtonePref.setRingtoneType(RingtoneManager.TYPE_ALARM|RingtoneManager.TYPE_NOTIFICATION);
		preferencesCategory.addPreference(ringtonePref);		

		// LED on/off
		CheckBoxPreference pLed = new CheckBoxPreference(this);
		pLed.setKey(prefix+"_led");
		pLed.setTitle(R.string.preference_led_title);
		pLed.setSummaryOn(R.string.preference_led_summary_on);
		pLed.setSummaryOff(R.string.preference_led_summary_off);
		preferencesCategory.addPreference(pLed);

		// LED Interval
		EditTextPreference ledIntervalPref = new EditTextPreference(this);
		ledIntervalPref.setKey(prefix+"_led_interval");
		ledIntervalPref.setTitle(R.string.preference_led_interval_title);
		ledIntervalPref.setSummary(sp.getString(prefix+"_led_interval", "1000")+" ms");
		ledIntervalPref.setDefaultValue("1000");
		ledIntervalPref.setDialogTitle(R.string.preference_led_interval_dialog_title);
		ledIntervalPref.setOnPreferenceChangeListener(pLedIntervalChangeListener);
		preferencesCategory.addPreference(ledIntervalPref);
		
		// LED Color
		ListPreference pLedColor = new ListPreference(this);
		pLedColor.setKey(prefix+"_led_color");
		pLedColor.setTitle(R.string.preference_led_color_title);
		pLedColor.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {				
				// The summary shows the entry label matching the chosen value, not the raw value
				// string.
				preference.setSummary(getLedColor((ListPreference)preference, (String) newValue));
				return true;
			}
		});
		pLedColor.setEntries(R.array.preference_led_color_entries);
		pLedColor.setEntryValues(R.array.preference_led_color_entry_values);
		pLedColor.setDialogTitle(R.string.preference_led_color_dialog_title);
		pLedColor.setDefaultValue("FF0000");
		// Seeded from storage with "FF0000" as fallback, the same value set as default.
		pLedColor.setSummary(getLedColor(pLedColor, sp.getString(prefix+"_led_color", "FF0000")));
		preferencesCategory.addPreference(pLedColor);
		
        // Interval
        EditTextPreference intervalPref = new EditTextPreference(this);
        intervalPref.setKey(prefix+"_interval");
        intervalPref.setTitle(R.string.preference_interval_title);
        intervalPref.setSummary(sp.getString(prefix+"_interval", "60s"));
        intervalPref.setDefaultValue("1m");
        intervalPref.setDialogTitle(R.string.preference_interval_dialog_title);
        intervalPref.setOnPreferenceChangeListener(pIntervalChangeListener);
        preferencesCategory.addPreference(intervalPref);
        
        // Repeats
        EditTextPreference repeatsPref = new EditTextPreference(this);
        repeatsPref.setKey(prefix+"_repeats");
        repeatsPref.setTitle(R.string.preference_repeats_title);
        // An unset value reads as "0", so the summary starts as "Forever".
        repeatsPref.setSummary(getRepeatsSummary(sp.getString(prefix+"_repeats", "0")));
        repeatsPref.setDefaultValue("0");
        repeatsPref.setDialogTitle(R.string.preference_repeats_dialog_title);
        repeatsPref.setOnPreferenceChangeListener(pRepeatsChangeListener);
        preferencesCategory.addPreference(repeatsPref);
        
        // Change dependencies
        vibrateScriptPref.setDependency(prefix+"_vibrate");
        ledIntervalPref.setDependency(prefix+"_led");
        pLedColor.setDependency(prefix+"_led");
        wakeIntervalPref.setDependency(prefix+"_wake");
        
        // Test Category
        final PreferenceCategory testCat = new PreferenceCategory(this);
        testCat.setTitle(R.string.preference_test_category_title);
        preferencesScreen.addPreference(testCat);
        
        // Test Button
        DialogPreference testPref = new DialogPreference(this, null) {
			@Override
			protected void showDialog(Bundle state) {}			
		};
		testPref.setTitle(R.string.preference_test_title);
		testPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			// The test notification uses id 500 and is removed 5000 ms after it is shown.
			private static final int TEST_NOTIFICATION_ID = 500;
			private static final int TEST_NOTIFICATION_MS = 5000;
			
			public boolean onPreferenceClick(Preference preference) {
				// Built fresh on each click so the test reflects whatever settings are stored at
				// that moment.
				final ReminderPreferences p = new ReminderPreferences(MissedReminderActivity.this, prefix);
				
				final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				final Notification notification = p.createNotification();
				
				notificationManager.notify(TEST_NOTIFICATION_ID, notification);
				// The toast imitates the popup only when that reminder's popup option is on.
				if (p.isPopup()) {
					Toast.makeText(MissedReminderActivity.this, R.string.test_notification_text, Toast.LENGTH_SHORT).show();
				}
				// Posting the cancel lets the test notification show for a fixed time without
				// blocking the click.
				handler.postDelayed(new Runnable() {
					public void run() {
						notificationManager.cancel(TEST_NOTIFICATION_ID);						
					}
				}, TEST_NOTIFICATION_MS);
				return true;
			}
		});
		testCat.addPreference(testPref);
	}

	/**
	 * Maps "0" to "Forever" and returns any other text unchanged, e.g. "3" stays "3".
	 */
	private CharSequence getRepeatsSummary(String repeatsStr) {
    	return "0".equals(repeatsStr) ? "Forever" : repeatsStr;
	}

    /**
     * Looks up the stored value's position in the entry values and returns the entry label at that
     * same index.
     */
    private CharSequence getLedColor(ListPreference pref, String value) {
		final int ix = pref.findIndexOfValue(value);
		final CharSequence[] entries = pref.getEntries();
		return entries[ix];
	}

	/**
	 * Turns a stored sound URI string into the ringtone's display title, falling back to the raw
	 * string when RingtoneManager returns no ringtone.
	 */
	protected CharSequence getRingtoneSummary(String v) {
		CharSequence summary;
		// Both null (never set) and an empty string show the "no sound" summary instead of a
		// ringtone title; a sound that no longer exists shows as stored.
		if (v==null || "".equals(v)) {
			summary = getResources().getText(R.string.preference_sound_empty_summary);
		} else {
			Ringtone r = RingtoneManager.getRingtone(this, Uri.parse(v));
			summary = r!=null ? r.getTitle(this) : v;
		}
		return summary;
	}

	/**
	 * Does nothing while unbound; otherwise sends a copy of the apply intent, adding the prefix
	 * extra only when one was found, so a null prefix sends a bare intent.
	 */
	private void changeServiceParams(String prefix) {
        if (isServiceStarted) {
        	Intent i = new Intent(serviceApplyPrefsIntent);
        	if (prefix!=null) {
        		i.putExtra("prefix", prefix);
        	}
        	startService(i);
        }        
	}

	/**
	 * Re-enables the checkbox that onPreferenceChange disabled and marks the service running.
	 */
	public void onServiceConnected(ComponentName name, IBinder service) {
		isServiceStarted = true;
		startStopPreference.setEnabled(true);
		startStopPreference.setChecked(true);
    	Log.i(TAG, "ServiceConnected "+name);    			
	}

	/**
	 * Marks the service stopped and re-enables the checkbox so it can be started again.
	 */
	public void onServiceDisconnected(ComponentName name) {
		isServiceStarted = false;
		startStopPreference.setEnabled(true);
		startStopPreference.setChecked(false);
    	Log.i(TAG, "ServiceDisconnected "+name);    	
	}

	/**
	 * Always returns false so the checkbox neither toggles nor stores a value. Its check mark
	 * follows the connection callbacks, and it stays disabled until one of them arrives.
	 */
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// disable
		startStopPreference.setEnabled(false);
        
        // start(bind) / stop service
        if (isServiceStarted) {        		
        		stopService(serviceIntent);
        } else {
        		// Binding with flags 0 does not create the service, so startService is needed
        		// first; the bind then attaches to the running service and fires
        		// onServiceConnected.
        		Intent intent = new Intent(serviceIntent);
        		startService(intent);
        		bindService(intent, this, 0);
        }
        return false;
	}
	
	@Override
	protected void onDestroy() {
        Log.i(TAG, "onDestroy");
		// Mirrors onCreate: the listener registered there and the binding made there are both
		// released here.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        sp.unregisterOnSharedPreferenceChangeListener(sharedPreferenceChangeListener);		
		unbindService(this);
	    super.onDestroy();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// The order arguments put About before Exit in the menu.
		menu.add(0, ABOUT_ID, 1, R.string.menu_about).setIcon(android.R.drawable.ic_menu_help);
		menu.add(0, EXIT_ID, 2, R.string.menu_exit).setIcon(android.R.drawable.ic_menu_close_clear_cancel);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Both handled cases break and still return the superclass result; other items go straight
		// to the superclass.
		switch (item.getItemId()) {
		case EXIT_ID:
			finish();
			break;
		case ABOUT_ID:
			// A managed dialog: onCreateDialog builds it for id 1 the first time and the activity
			// reuses it afterwards.
			showDialog(1);
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog d;
		// Id 1 is the About dialog; any other id is left to the superclass.
		if (id==1) {
			LayoutInflater inflater = getLayoutInflater();
			LinearLayout aboutLayout = new LinearLayout(this);
			// The about layout is inflated into a new LinearLayout that serves as the dialog view.
			inflater.inflate(R.layout.about, aboutLayout);
			
			TextView appVersion = (TextView) aboutLayout.findViewById(R.id.appVersion);
			appVersion.setText(R.string.app_version);
			
			ImageButton bTwitter = (ImageButton) aboutLayout.findViewById(R.id.bTwitter);
			bTwitter.setOnClickListener(new View.OnClickListener() {				
				public void onClick(View v) {
					// Opens the link through ACTION_VIEW, letting the system pick a handler.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://twitter.com/exampleauthor"));
					startActivity(intent);
				}
			});
			
			Button bMoreProducts = (Button) aboutLayout.findViewById(R.id.bMoreProducts);
			bMoreProducts.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Opens an app-store search through a market URI.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:\"Example Publisher\""));
					startActivity(intent);
				}
			});
			
			d = new AlertDialog.Builder(this)
				.setIcon(R.drawable.missed_reminder)
				.setTitle(R.string.app_name)
				.setView(aboutLayout)
                .create();
			// Lets a tap outside the dialog dismiss it.
			d.setCanceledOnTouchOutside(true);
		} else {
			d = super.onCreateDialog(id);
		}
		return d;
	}

}
