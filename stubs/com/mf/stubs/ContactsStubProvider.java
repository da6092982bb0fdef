/*
 * Stand-in for the device's Contacts provider (authority "com.android.contacts") and call log
 * provider (authority "call_log"), which Robolectric does not have. The app's start and the tests
 * register it for both authorities at once (one instance, one database), as the device has them:
 *     Robolectric.setupContentProvider(ContactsStubProvider.class,
 *             ContactsContract.AUTHORITY + ";" + CallLog.AUTHORITY);
 * It keeps contacts, raw_contacts, data, groups and calls in a small SQLite database and answers
 * only what com.mf.kit.ContactKit5 and com.mf.kit.VCardKit ask: the URIs contacts[/#],
 * raw_contacts, data, data/phones, groups[/#] and call_log's calls (updates of contacts and
 * groups; deletes of raw contacts, data rows and calls).
 * Columns carry ContactsContract's and CallLog.Calls' names, so selections and sort orders go to
 * SQLite as they are (calls default to newest first). A raw contact
 * is aggregated 1:1 into a contact of the same id; the contact's display_name, sort_key,
 * has_phone_number and photo_id follow its data rows. groups has the extra column "ringtone" that
 * some devices' providers had (ContactKit5.checkIsGroupRingtoneEx looks for it).
 */
package com.mf.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.text.TextUtils;

public class ContactsStubProvider extends ContentProvider {
	private static final String A = ContactsContract.AUTHORITY;
	private static final int CONTACTS = 1, CONTACTS_ID = 2, RAW = 3, DATA = 4, PHONES = 5, GROUPS = 6,
			GROUPS_ID = 7, CALLS = 8;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI(A, "contacts", CONTACTS);
		MATCHER.addURI(A, "contacts/#", CONTACTS_ID);
		MATCHER.addURI(A, "raw_contacts", RAW);
		MATCHER.addURI(A, "data", DATA);
		MATCHER.addURI(A, "data/phones", PHONES);
		MATCHER.addURI(A, "groups", GROUPS);
		MATCHER.addURI(A, "groups/#", GROUPS_ID);
		MATCHER.addURI(CallLog.AUTHORITY, "calls", CALLS);
	}

	private static final String NAME = ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE;
	private static final String PHONE = ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;
	private static final String EMAIL = ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE;
	private static final String PHOTO = ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE;

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		helper = new SQLiteOpenHelper(getContext(), "contacts_stub.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, name_raw_contact_id INTEGER,"
						+ " display_name TEXT, display_name_alt TEXT, sort_key TEXT, sort_key_alt TEXT,"
						+ " phonetic_name TEXT, custom_ringtone TEXT, starred INTEGER DEFAULT 0,"
						+ " send_to_voicemail INTEGER DEFAULT 0, photo_id INTEGER,"
						+ " has_phone_number INTEGER DEFAULT 0, in_visible_group INTEGER DEFAULT 1,"
						+ " lookup TEXT, times_contacted INTEGER DEFAULT 0, last_time_contacted INTEGER)");
				db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ " contact_id INTEGER, deleted INTEGER DEFAULT 0, account_name TEXT,"
						+ " account_type TEXT, sourceid TEXT, version INTEGER DEFAULT 1,"
						+ " dirty INTEGER DEFAULT 1, aggregation_mode INTEGER DEFAULT 0,"
						+ " custom_ringtone TEXT, starred INTEGER DEFAULT 0,"
						+ " send_to_voicemail INTEGER DEFAULT 0, display_name TEXT)");
				StringBuilder cols = new StringBuilder();
				for (int i = 1; i <= 14; i++)
					cols.append(" data").append(i).append(" TEXT,");
				db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ " raw_contact_id INTEGER NOT NULL, mimetype TEXT NOT NULL,"
						+ " is_primary INTEGER DEFAULT 0, is_super_primary INTEGER DEFAULT 0,"
						+ " data_version INTEGER DEFAULT 0," + cols + " data15 BLOB)");
				db.execSQL("CREATE VIEW view_data AS SELECT data.*, raw_contacts.contact_id AS contact_id,"
						+ " raw_contacts.account_name AS account_name,"
						+ " raw_contacts.account_type AS account_type,"
						+ " contacts.display_name AS display_name, contacts.sort_key AS sort_key,"
						+ " contacts.custom_ringtone AS custom_ringtone, contacts.starred AS starred,"
						+ " contacts.photo_id AS photo_id, contacts.lookup AS lookup,"
						+ " contacts.has_phone_number AS has_phone_number,"
						+ " contacts.in_visible_group AS in_visible_group"
						+ " FROM data JOIN raw_contacts ON data.raw_contact_id = raw_contacts._id"
						+ " JOIN contacts ON raw_contacts.contact_id = contacts._id");
				db.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT,"
						+ " notes TEXT, deleted INTEGER DEFAULT 0, account_name TEXT, account_type TEXT,"
						+ " sourceid TEXT, system_id TEXT, group_visible INTEGER DEFAULT 1,"
						+ " should_sync INTEGER DEFAULT 1, dirty INTEGER DEFAULT 1,"
						+ " version INTEGER DEFAULT 1, auto_add INTEGER DEFAULT 0,"
						+ " favorites INTEGER DEFAULT 0, group_is_read_only INTEGER DEFAULT 0,"
						+ " ringtone TEXT)");
				db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT,"
						+ " date INTEGER, duration INTEGER DEFAULT 0, type INTEGER, new INTEGER DEFAULT 1,"
						+ " name TEXT, numbertype INTEGER, numberlabel TEXT, is_read INTEGER DEFAULT 0,"
						+ " presentation INTEGER DEFAULT 1, countryiso TEXT, geocoded_location TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	private static String and(String a, String b) {
		if (TextUtils.isEmpty(a))
			return b;
		if (TextUtils.isEmpty(b))
			return a;
		return "(" + a + ") AND (" + b + ")";
	}

	private static String table(Uri uri) {
		switch (MATCHER.match(uri)) {
		case CONTACTS:
		case CONTACTS_ID:
			return "contacts";
		case RAW:
			return "raw_contacts";
		case DATA:
		case PHONES:
			return "view_data";
		case GROUPS:
		case GROUPS_ID:
			return "groups";
		case CALLS:
			return "calls";
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	/** The selection narrowed to what the URI names: one row's id, or the phones. */
	private static String selection(Uri uri, String selection) {
		switch (MATCHER.match(uri)) {
		case CONTACTS_ID:
		case GROUPS_ID:
			return and("_id=" + ContentUris.parseId(uri), selection);
		case PHONES:
			return and("mimetype='" + PHONE + "'", selection);
		default:
			return selection;
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		String table = table(uri);
		if (table.equals("calls") && TextUtils.isEmpty(sortOrder))
			sortOrder = CallLog.Calls.DEFAULT_SORT_ORDER;
		return helper.getReadableDatabase().query(table, projection, selection(uri, selection),
				selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues v = values == null ? new ContentValues() : new ContentValues(values);
		long id;
		switch (MATCHER.match(uri)) {
		case RAW:
			db.beginTransaction();
			try {
				v.remove("contact_id");
				id = db.insert("raw_contacts", "account_name", v);
				ContentValues c = new ContentValues();
				c.put("_id", id);
				c.put("name_raw_contact_id", id);
				c.put("lookup", "stub" + id);
				db.insert("contacts", null, c);
				c = new ContentValues();
				c.put("contact_id", id);
				db.update("raw_contacts", c, "_id=" + id, null);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			break;
		case DATA:
			Long raw = v.getAsLong("raw_contact_id");
			if (raw == null || v.getAsString("mimetype") == null)
				throw new IllegalArgumentException("raw_contact_id and mimetype are required");
			if (NAME.equals(v.getAsString("mimetype")) && TextUtils.isEmpty(v.getAsString("data1")))
				v.put("data1", joinName(v.getAsString("data2"), v.getAsString("data3")));
			id = db.insert("data", null, v);
			if (id > 0)
				refreshContact(db, raw);
			break;
		case GROUPS:
			id = db.insert("groups", "title", v);
			break;
		case CALLS:
			id = db.insert("calls", "number", v);
			break;
		default:
			throw new UnsupportedOperationException("Cannot insert into " + uri);
		}
		return id < 0 ? null : ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		String table = table(uri);
		// Updates of raw_contacts, data and calls throw here; the device's Contacts and call log
		// providers accept them.
		if (!table.equals("contacts") && !table.equals("groups"))
			throw new UnsupportedOperationException("Cannot update " + uri);
		return helper.getWritableDatabase().update(table, values, selection(uri, selection), selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = helper.getWritableDatabase();
		String table = table(uri);
		selection = selection(uri, selection);
		int n;
		if (table.equals("raw_contacts")) {
			// Raw contacts of no account (the only kind here) go at once, as on a device.
			long[] raws = ids(db, "raw_contacts", "_id", selection, selectionArgs);
			db.delete("data", inIds("raw_contact_id", raws), null);
			n = db.delete("raw_contacts", inIds("_id", raws), null);
			db.delete("contacts", "_id NOT IN (SELECT contact_id FROM raw_contacts)", null);
		} else if (table.equals("view_data")) {
			long[] raws = ids(db, "view_data", "raw_contact_id", selection, selectionArgs);
			n = db.delete("data", inIds("_id", ids(db, "view_data", "_id", selection, selectionArgs)), null);
			for (long id : raws)
				refreshContact(db, id);
		} else if (table.equals("calls"))
			n = db.delete(table, selection, selectionArgs);
		else
			throw new UnsupportedOperationException("Cannot delete " + uri);
		return n;
	}

	/** No caller asks for MIME types. */
	@Override
	public String getType(Uri uri) {
		// A device provider answers each of these URIs with a MIME type, such as a directory type
		// for contacts; this stub gives null for all of them.
		return null;
	}

	private static long[] ids(SQLiteDatabase db, String table, String column, String selection,
			String[] args) {
		Cursor c = db.query(true, table, new String[] { column }, selection, args, null, null, null, null);
		try {
			long[] ids = new long[c.getCount()];
			for (int i = 0; c.moveToNext(); i++)
				ids[i] = c.getLong(0);
			return ids;
		} finally {
			c.close();
		}
	}

	private static String inIds(String column, long[] ids) {
		StringBuilder sb = new StringBuilder(column).append(" IN (");
		for (int i = 0; i < ids.length; i++)
			sb.append(i == 0 ? "" : ",").append(ids[i]);
		return sb.append(")").toString();
	}

	private static String joinName(String given, String family) {
		String g = given == null ? "" : given.trim();
		String f = family == null ? "" : family.trim();
		return (g + " " + f).trim();
	}

	private static String first(SQLiteDatabase db, String sql, String... args) {
		Cursor c = db.rawQuery(sql, args);
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	/**
	 * The aggregate of a raw contact: display name from its name row (else its first phone or
	 * mail), sort key from the phonetic name (else the display name), photo and phone flags.
	 */
	private static void refreshContact(SQLiteDatabase db, long rawId) {
		String raw = String.valueOf(rawId);
		String contactId = first(db, "SELECT contact_id FROM raw_contacts WHERE _id=?", raw);
		if (contactId == null)
			return;
		String display = null, phonetic = null;
		Cursor c = db.rawQuery("SELECT data1, data9, data7 FROM data WHERE raw_contact_id=? AND mimetype=?"
				+ " ORDER BY is_primary DESC, _id", new String[] { raw, NAME });
		try {
			if (c.moveToFirst()) {
				display = c.getString(0);
				phonetic = joinName(c.getString(1), c.getString(2));
			}
		} finally {
			c.close();
		}
		if (TextUtils.isEmpty(display))
			display = first(db, "SELECT data1 FROM data WHERE raw_contact_id=? AND mimetype=? ORDER BY _id", raw, PHONE);
		if (TextUtils.isEmpty(display))
			display = first(db, "SELECT data1 FROM data WHERE raw_contact_id=? AND mimetype=? ORDER BY _id", raw, EMAIL);
		String sortKey = TextUtils.isEmpty(phonetic) ? display : phonetic;
		ContentValues v = new ContentValues();
		v.put("display_name", display);
		v.put("display_name_alt", display);
		v.put("sort_key", sortKey);
		v.put("sort_key_alt", sortKey);
		v.put("phonetic_name", phonetic);
		v.put("photo_id", first(db, "SELECT _id FROM data WHERE raw_contact_id=? AND mimetype=? AND data15 IS NOT NULL ORDER BY _id", raw, PHOTO));
		v.put("has_phone_number", first(db, "SELECT _id FROM data WHERE raw_contact_id=? AND mimetype=?", raw, PHONE) == null ? 0 : 1);
		db.update("contacts", v, "_id=?", new String[] { contactId });
	}
}
