// Stand-in for the device's contacts store (ContactsContract), for the contacts backup screen: raw
// contacts, their name and phone data rows, and the phones view joining them. Register it in a test
// with Robolectric.setupContentProvider(ContactsStore.class, ContactsContract.AUTHORITY).
package com.biz.stub;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class ContactsStore extends ContentProvider {
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_type TEXT, account_name TEXT)");
		db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, mimetype TEXT, data1 TEXT, data2 TEXT)");
		db.execSQL("CREATE VIEW phones AS SELECT p._id, p.raw_contact_id, p.raw_contact_id AS contact_id, p.mimetype, p.data1, p.data2,"
				+ " n.data1 AS display_name FROM data p LEFT JOIN data n ON n.raw_contact_id = p.raw_contact_id"
				+ " AND n.mimetype = 'vnd.android.cursor.item/name' WHERE p.mimetype = 'vnd.android.cursor.item/phone_v2'");
		return true;
	}

	/** raw_contacts, data, or data/phones (the phone rows with the contact's display name). */
	private static String table(Uri uri) {
		String p = uri.getPath();
		return p.startsWith("/raw_contacts") ? "raw_contacts" : p.startsWith("/data/phones") ? "phones" : "data";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		// An id appended to the URI is ignored, so every row that matches the selection comes
		// back, unlike the real contacts provider, which narrows to that row.
		return db.query(table(uri), projection, selection, args, null, null, order);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return db.delete(table(uri), selection, args);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return db.update(table(uri), values, selection, args);
	}

	@Override
	public String getType(Uri uri) {
		// This always returns null, while the real contacts provider reports a MIME type for its
		// URIs.
		return null;
	}
}
