package ru.sylelio.areminder.reminders;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;

import ru.sylelio.areminder.R;

/** Reminds of unread mail in the Inbox of the Gmail account set on the screen. */
public class GmailReminder extends Reminder {
	private final ContentObserver observer = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			update();
		}
	};

	// The Gmail app's labels of the watched account; null while none is watched.
	private Uri labels;

	public GmailReminder(Context context) {
		super(context, "gmail", R.string.gmail_title, 2);
	}

	@Override
	protected void watch() {
		String account = PreferenceManager.getDefaultSharedPreferences(context).getString(getPrefix()+"_account", "");
		if (account.length()>0) {
			labels = Uri.parse("content://com.google.android.gm/"+account+"/labels");
			context.getContentResolver().registerContentObserver(labels, true, observer);
		}
	}

	@Override
	protected void unwatch() {
		context.getContentResolver().unregisterContentObserver(observer);
		labels = null;
	}

	@Override
	protected int getUnreadCount() {
		int count = 0;
		Cursor c = labels==null ? null : context.getContentResolver().query(labels,
			new String[] {"canonicalName", "numUnreadConversations"}, null, null, null);
		if (c!=null) {
			// The Inbox is the label whose canonical name is "^i".
			while (c.moveToNext()) {
				if ("^i".equals(c.getString(0))) {
					count = c.getInt(1);
				}
			}
			c.close();
		}
		return count;
	}
}
