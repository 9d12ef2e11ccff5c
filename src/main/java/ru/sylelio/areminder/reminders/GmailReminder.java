package ru.sylelio.areminder.reminders;

import android.content.Context;

import ru.sylelio.areminder.R;

/** Reminds of unread mail in the Inbox of the Gmail account set on the screen. */
public class GmailReminder extends Reminder {
	public GmailReminder(Context context) {
		super(context, "gmail", R.string.gmail_title);
	}
}
