package ru.sylelio.areminder.preferences;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Intervals as the user types them: a whole number followed by s, m or h. */
public class IntervalPreference {
	// At most nine digits, so that hours in milliseconds still fit a long.
	private static final Pattern SINGLE = Pattern.compile("(\\d{1,9})([smh])");

	/** Milliseconds of "5s", "1m" or "2h"; 0 or less for anything else. */
	public static long parseSingleInterval(String s) {
		Matcher m = SINGLE.matcher(s.trim());
		if (!m.matches()) {
			return -1;
		}
		long unit = "s".equals(m.group(2)) ? 1000 : "m".equals(m.group(2)) ? 60000 : 3600000;
		return Long.parseLong(m.group(1)) * unit;
	}

	/** Milliseconds of each interval of "30s, 1m 5m" in order; null when one is bad or there is none. */
	public static long[] parseInterval(String s) {
		String[] parts = s.trim().split("[,\\s]+");
		long[] result = new long[parts.length];
		for (int i = 0; i < parts.length; i++) {
			result[i] = parseSingleInterval(parts[i]);
			if (result[i]<=0) {
				return null;
			}
		}
		return result.length>0 ? result : null;
	}
}
