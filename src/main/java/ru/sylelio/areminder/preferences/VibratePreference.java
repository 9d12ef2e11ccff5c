package ru.sylelio.areminder.preferences;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Vibrate scripts: steps v&lt;ms&gt; (vibrate) and p&lt;ms&gt; (pause), such as "v200 p100 v200". */
public class VibratePreference {
	private static final Pattern STEP = Pattern.compile("[,\\s]*([vp])(\\d{1,9})[,\\s]*");

	/**
	 * The pattern Notification.vibrate takes: pause and vibrate lengths alternating, starting with a
	 * pause, so "v300" gives {0, 300}. Null for an empty or bad script.
	 */
	public static long[] parseVibrateScript(String s) {
		List<Long> pattern = new ArrayList<Long>();
		Matcher m = STEP.matcher(s);
		int end = 0;
		while (m.find() && m.start()==end) {
			boolean pause = "p".equals(m.group(1));
			// Even places are pauses, odd ones vibrations; two steps of a kind get a zero between.
			if ((pattern.size() % 2 == 0) != pause) {
				pattern.add(0L);
			}
			pattern.add(Long.parseLong(m.group(2)));
			end = m.end();
		}
		if (pattern.isEmpty() || end!=s.length()) {
			return null;
		}
		long[] result = new long[pattern.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = pattern.get(i);
		}
		return result;
	}
}
