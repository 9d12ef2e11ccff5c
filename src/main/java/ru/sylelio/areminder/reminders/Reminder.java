package ru.sylelio.areminder.reminders;

import android.content.Context;

/** A source of things to remind of; its settings are stored under "<prefix>_<name>". */
public abstract class Reminder {
	protected final Context context;
	private final String prefix;
	private final int titleId;

	protected Reminder(Context context, String prefix, int titleId) {
		this.context = context;
		this.prefix = prefix;
		this.titleId = titleId;
	}

	/** The reminders the app offers. */
	public static Reminder[] createReminders(Context context) {
		return new Reminder[] { new GmailReminder(context) };
	}

	public String getPrefix() {
		return prefix;
	}

	public int getTitleId() {
		return titleId;
	}
}
