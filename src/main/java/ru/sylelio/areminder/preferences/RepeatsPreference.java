package ru.sylelio.areminder.preferences;

/** The number of reminders the user types. */
public class RepeatsPreference {
	/** A whole number 0 or more (0 repeats until read); negative for anything else. */
	public static int parseRepeats(String s) {
		String trimmed = s.trim();
		return trimmed.matches("\\d{1,9}") ? Integer.parseInt(trimmed) : -1;
	}
}
