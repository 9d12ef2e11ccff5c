package ru.sylelio.areminder;

import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.preference.TwoStatePreference;

import org.junit.Test;

/** Starts the app as Android does and prints the screen it shows: mvn -q test -Dtest=Start */
public class Start extends AndroidHost {
	@Test
	public void start() {
		open();
		System.out.println(activity.getTitle());
		print(activity.getPreferenceScreen(), "");
	}

	private static void print(PreferenceGroup group, String indent) {
		for (int i = 0; i < group.getPreferenceCount(); i++) {
			Preference p = group.getPreference(i);
			CharSequence summary = p.getSummary();
			String title = String.valueOf(p.getTitle());
			if (p instanceof TwoStatePreference) {
				TwoStatePreference box = (TwoStatePreference) p;
				CharSequence stateSummary = box.isChecked() ? box.getSummaryOn() : box.getSummaryOff();
				summary = stateSummary==null ? summary : stateSummary;
				title = (box.isChecked() ? "[x] " : "[ ] ")+title;
			}
			System.out.println(indent+title+(summary==null ? "" : ": "+summary));
			if (p instanceof PreferenceGroup) {
				print((PreferenceGroup) p, p instanceof PreferenceScreen ? indent+"    " : indent+"  ");
			}
		}
	}
}
