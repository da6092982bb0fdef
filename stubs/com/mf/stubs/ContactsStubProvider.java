/*
 * Stand-in for the device's Contacts provider (authority "com.android.contacts") and call log
 * provider (authority "call_log"), which Robolectric does not have. The app's start and the tests
 * register it for both authorities at once (one instance, one database), as the device has them:
 *     Robolectric.setupContentProvider(ContactsStubProvider.class,
 *             ContactsContract.AUTHORITY + ";" + CallLog.AUTHORITY);
 * It keeps contacts, raw_contacts, data, groups and calls in a small SQLite database and answers
 * only what com.mf.kit.ContactKit5 and com.mf.kit.VCardKit ask: the URIs contacts[/#[/photo]],
 * raw_contacts[/#], data[/#], data/phones, data/emails, groups[/#] and call_log's calls[/#].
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
	private static final int CONTACTS = 1, CONTACTS_ID = 2, CONTACT_PHOTO = 3, RAW = 4, RAW_ID = 5,
			DATA = 6, DATA_ID = 7, PHONES = 8, EMAILS = 9, GROUPS = 10, GROUPS_ID = 11, CALLS = 12,
			CALLS_ID = 13;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI(A, "contacts", CONTACTS);
		MATCHER.addURI(A, "contacts/#", CONTACTS_ID);
		MATCHER.addURI(A, "contacts/#/photo", CONTACT_PHOTO);
		MATCHER.addURI(A, "raw_contacts", RAW);
		MATCHER.addURI(A, "raw_contacts/#", RAW_ID);
		MATCHER.addURI(A, "data", DATA);
		MATCHER.addURI(A, "data/#", DATA_ID);
		MATCHER.addURI(A, "data/phones", PHONES);
		MATCHER.addURI(A, "data/emails", EMAILS);
		MATCHER.addURI(A, "groups", GROUPS);
		MATCHER.addURI(A, "groups/#", GROUPS_ID);
		MATCHER.addURI(CallLog.AUTHORITY, "calls", CALLS);
		MATCHER.addURI(CallLog.AUTHORITY, "calls/#", CALLS_ID);
	}

	private static final String NAME = ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE;
	private static final String PHONE = ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;
	private static final String EMAIL = ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE;
	private static final String PHOTO = ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE;
	private static final String MEMBER = ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE;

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

	private static String idSel(Uri uri, String selection) {
		return and("_id=" + ContentUris.parseId(uri), selection);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		SQLiteDatabase db = helper.getReadableDatabase();
		String table;
		switch (MATCHER.match(uri)) {
		case CONTACTS:
			table = "contacts";
			break;
		case CONTACTS_ID:
			table = "contacts";
			selection = idSel(uri, selection);
			break;
		case CONTACT_PHOTO:
			table = "view_data";
			selection = and("contact_id=" + uri.getPathSegments().get(1) + " AND mimetype='" + PHOTO
					+ "'", selection);
			break;
		case RAW:
			table = "raw_contacts";
			break;
		case RAW_ID:
			table = "raw_contacts";
			selection = idSel(uri, selection);
			break;
		case DATA:
			table = "view_data";
			break;
		case DATA_ID:
			table = "view_data";
			selection = idSel(uri, selection);
			break;
		case PHONES:
			table = "view_data";
			selection = and("mimetype='" + PHONE + "'", selection);
			break;
		case EMAILS:
			table = "view_data";
			selection = and("mimetype='" + EMAIL + "'", selection);
			break;
		case GROUPS:
			table = "groups";
			break;
		case GROUPS_ID:
			table = "groups";
			selection = idSel(uri, selection);
			break;
		case CALLS:
			table = "calls";
			break;
		case CALLS_ID:
			table = "calls";
			selection = idSel(uri, selection);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		if (table.equals("calls") && TextUtils.isEmpty(sortOrder))
			sortOrder = CallLog.Calls.DEFAULT_SORT_ORDER;
		return db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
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
				c.put("custom_ringtone", v.getAsString("custom_ringtone"));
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
		SQLiteDatabase db = helper.getWritableDatabase();
		int n;
		switch (MATCHER.match(uri)) {
		case CONTACTS_ID:
			selection = idSel(uri, selection);
		case CONTACTS: {
			long[] ids = ids(db, "contacts", "_id", selection, selectionArgs);
			n = db.update("contacts", values, inIds("_id", ids), null);
			ContentValues raw = new ContentValues();
			for (String k : new String[] { "custom_ringtone", "starred", "send_to_voicemail" })
				if (values.containsKey(k))
					raw.put(k, values.getAsString(k));
			if (raw.size() > 0)
				db.update("raw_contacts", raw, inIds("contact_id", ids), null);
			break;
		}
		case RAW_ID:
			selection = idSel(uri, selection);
		case RAW: {
			long[] ids = ids(db, "raw_contacts", "_id", selection, selectionArgs);
			ContentValues v = new ContentValues(values);
			v.remove("contact_id");
			n = db.update("raw_contacts", v, inIds("_id", ids), null);
			for (long id : ids)
				refreshContact(db, id);
			break;
		}
		case DATA_ID:
			selection = idSel(uri, selection);
		case DATA: {
			long[] raws = ids(db, "view_data", "raw_contact_id", selection, selectionArgs);
			long[] ids = ids(db, "view_data", "_id", selection, selectionArgs);
			n = db.update("data", values, inIds("_id", ids), null);
			for (long id : raws)
				refreshContact(db, id);
			break;
		}
		case GROUPS_ID:
			selection = idSel(uri, selection);
		case GROUPS:
			n = db.update("groups", values, selection, selectionArgs);
			break;
		case CALLS_ID:
			selection = idSel(uri, selection);
		case CALLS:
			n = db.update("calls", values, selection, selectionArgs);
			break;
		default:
			throw new UnsupportedOperationException("Cannot update " + uri);
		}
		return n;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = helper.getWritableDatabase();
		int n;
		switch (MATCHER.match(uri)) {
		case CONTACTS_ID:
			selection = idSel(uri, selection);
		case CONTACTS: {
			long[] ids = ids(db, "contacts", "_id", selection, selectionArgs);
			long[] raws = ids(db, "raw_contacts", "_id", inIds("contact_id", ids), null);
			db.delete("data", inIds("raw_contact_id", raws), null);
			db.delete("raw_contacts", inIds("_id", raws), null);
			n = db.delete("contacts", inIds("_id", ids), null);
			break;
		}
		case RAW_ID:
			selection = idSel(uri, selection);
		case RAW: {
			// Raw contacts of no account (the only kind here) go at once, as on a device.
			long[] raws = ids(db, "raw_contacts", "_id", selection, selectionArgs);
			db.delete("data", inIds("raw_contact_id", raws), null);
			n = db.delete("raw_contacts", inIds("_id", raws), null);
			db.delete("contacts", "_id NOT IN (SELECT contact_id FROM raw_contacts)", null);
			break;
		}
		case DATA_ID:
			selection = idSel(uri, selection);
		case DATA: {
			long[] raws = ids(db, "view_data", "raw_contact_id", selection, selectionArgs);
			long[] ids = ids(db, "view_data", "_id", selection, selectionArgs);
			n = db.delete("data", inIds("_id", ids), null);
			for (long id : raws)
				refreshContact(db, id);
			break;
		}
		case GROUPS_ID:
			selection = idSel(uri, selection);
		case GROUPS: {
			// As on a device: the memberships go, and the group is only marked deleted unless a
			// sync adapter asks.
			long[] ids = ids(db, "groups", "_id", selection, selectionArgs);
			for (long id : ids)
				db.delete("data", "mimetype=? AND data1=?", new String[] { MEMBER, String.valueOf(id) });
			if ("true".equals(uri.getQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER))) {
				n = db.delete("groups", inIds("_id", ids), null);
			} else {
				ContentValues v = new ContentValues();
				v.put("deleted", 1);
				v.put("dirty", 1);
				n = db.update("groups", v, inIds("_id", ids), null);
			}
			break;
		}
		case CALLS_ID:
			selection = idSel(uri, selection);
		case CALLS:
			n = db.delete("calls", selection, selectionArgs);
			break;
		default:
			throw new UnsupportedOperationException("Cannot delete " + uri);
		}
		return n;
	}

	@Override
	public String getType(Uri uri) {
		switch (MATCHER.match(uri)) {
		case CONTACTS:
			return ContactsContract.Contacts.CONTENT_TYPE;
		case CONTACTS_ID:
			return ContactsContract.Contacts.CONTENT_ITEM_TYPE;
		case RAW:
			return ContactsContract.RawContacts.CONTENT_TYPE;
		case RAW_ID:
			return ContactsContract.RawContacts.CONTENT_ITEM_TYPE;
		case GROUPS:
			return ContactsContract.Groups.CONTENT_TYPE;
		case GROUPS_ID:
			return ContactsContract.Groups.CONTENT_ITEM_TYPE;
		case PHONES:
			return ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE;
		case EMAILS:
			return ContactsContract.CommonDataKinds.Email.CONTENT_TYPE;
		case CALLS:
			return CallLog.Calls.CONTENT_TYPE;
		case CALLS_ID:
			return CallLog.Calls.CONTENT_ITEM_TYPE;
		default:
			return ContactsContract.Data.CONTENT_TYPE;
		}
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
		ContentValues r = new ContentValues();
		r.put("display_name", display);
		db.update("raw_contacts", r, "_id=?", new String[] { raw });
	}
}
