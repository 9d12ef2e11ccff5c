package com.google.android.gm;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Gmail app's content provider (authority com.google.android.gm), which can't be had
 * here. It keeps each account's Inbox unread count: content://com.google.android.gm/ACCOUNT/labels
 * answers one row, canonicalName "^i" with numUnreadConversations; an update with
 * numUnreadConversations sets the count and notifies that URI's observers. Compiled with the tests.
 */
public class GmailProvider extends ContentProvider {
	private final Map<String, Integer> unread = new HashMap<String, Integer>();

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String[] columns = projection!=null ? projection : new String[] {"canonicalName", "numUnreadConversations"};
		MatrixCursor c = new MatrixCursor(columns);
		Integer count = unread.get(uri.getPathSegments().get(0));
		Object[] row = new Object[columns.length];
		for (int i = 0; i < columns.length; i++) {
			row[i] = "canonicalName".equals(columns[i]) ? "^i" : count==null ? 0 : count;
		}
		c.addRow(row);
		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		unread.put(uri.getPathSegments().get(0), values.getAsInteger("numUnreadConversations"));
		getContext().getContentResolver().notifyChange(uri, null);
		return 1;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
