package ru.sylelio.areminder.preferences;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ParseTest {
	@Test
	public void singleIntervalTakesSecondsMinutesHours() {
		assertEquals(5000, IntervalPreference.parseSingleInterval("5s"));
		assertEquals(60000, IntervalPreference.parseSingleInterval(" 1m"));
		assertEquals(7200000, IntervalPreference.parseSingleInterval("2h"));
		for (String bad : new String[] {"", "5", "s", "5x", "1.5m", "-5s", "0s"}) {
			assertTrue(bad, IntervalPreference.parseSingleInterval(bad)<=0);
		}
	}

	@Test
	public void intervalsAreSeparatedByCommasOrSpacesAndAllMustBeGood() {
		assertArrayEquals(new long[] {30000, 60000, 300000}, IntervalPreference.parseInterval("30s, 1m 5m"));
		for (String bad : new String[] {"", " , ", "30s x", "30s 0s"}) {
			assertNull(bad, IntervalPreference.parseInterval(bad));
		}
	}

	@Test
	public void repeatsAreZeroOrMore() {
		assertEquals(0, RepeatsPreference.parseRepeats("0"));
		assertEquals(12, RepeatsPreference.parseRepeats("12"));
		for (String bad : new String[] {"", "-1", "x", "1.5"}) {
			assertTrue(bad, RepeatsPreference.parseRepeats(bad)<0);
		}
	}

	@Test
	public void vibrateScriptAlternatesPausesAndVibrations() {
		assertArrayEquals(new long[] {0, 300}, VibratePreference.parseVibrateScript("v300"));
		assertArrayEquals(new long[] {0, 200, 100, 200}, VibratePreference.parseVibrateScript("v200,p100 v200"));
		assertArrayEquals(new long[] {100, 200}, VibratePreference.parseVibrateScript("p100v200"));
		assertArrayEquals(new long[] {0, 100, 0, 200}, VibratePreference.parseVibrateScript("v100 v200"));
		for (String bad : new String[] {"", " ", "v", "x300", "v200 q1", "300"}) {
			assertNull(bad, VibratePreference.parseVibrateScript(bad));
		}
	}
}
