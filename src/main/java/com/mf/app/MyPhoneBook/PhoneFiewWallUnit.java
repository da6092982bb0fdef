/*
 * Keeps call and SMS blocking data in the SQLite file "firewall.db", which has three tables.
 * config maps the phone and SMS modes to "0" or "1" and is seeded with both off. blacklist holds
 * per-number phone and SMS flags. history holds a number with a millisecond timestamp. Every
 * method opens the database, does its work and closes it, so no connection is held between calls.
 * Rows come back as maps keyed by column name.
 */
package com.mf.app.MyPhoneBook;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhoneFiewWallUnit {

	public static final String CONFIG_STATE = "state";
	public static final String CONFIG_STATE_OFF = "0";
	public static final String CONFIG_STATE_ON = "1";
	/**
	 * CONFIG_MODEL_PHONE and CONFIG_MODEL_SMS are both row keys in config and column names in
	 * blacklist.
	 */
	public static final String CONFIG_MODEL = "model";
	public static final String CONFIG_MODEL_PHONE = "model_phone";
	public static final String CONFIG_MODEL_SMS = "model_sms";

	public static final String PHONE_NUMBER = "phone_number";
	public static final String DATE = "date";

	private static final String DATABASE = "firewall.db";
	private static final String CONFIGTABLE = "config";
	private static final String BLACKLISTTABLE = "blacklist";
	private static final String HISTORYTABLE = "history";

	/**
	 * Holds one row per mode: the mode name and its "0" or "1" state.
	 */
	private static final String CREATE_CONFIGTABLE_SQL = "CREATE TABLE IF NOT EXISTS "
			+ CONFIGTABLE + "(" + CONFIG_MODEL + " TEXT," + CONFIG_STATE + " TEXT)";

	/**
	 * Seed rows inserted by initDataBase, so both modes start off.
	 */
	private static final String CREATE_CONFIGTABLE_MODELPHONE_SQL = "INSERT INTO "
			+ CONFIGTABLE
			+ " VALUES (\""
			+ CONFIG_MODEL_PHONE
			+ "\",\"" + CONFIG_STATE_OFF + "\")";
	private static final String CREATE_CONFIGTABLE_MODELSMS_SQL = "INSERT INTO "
			+ CONFIGTABLE
			+ " VALUES (\""
			+ CONFIG_MODEL_SMS
			+ "\",\"" + CONFIG_STATE_OFF + "\")";

	/**
	 * Holds one row per number, with phone and SMS blocking flags stored as "0" or "1".
	 */
	private static final String CREATE_BLACKLISTTABLE_SQL = "CREATE TABLE IF NOT EXISTS "
			+ BLACKLISTTABLE
			+ "("
			+ PHONE_NUMBER
			+ " TEXT,"
			+ CONFIG_MODEL_PHONE + " TEXT," + CONFIG_MODEL_SMS + " TEXT)";

	private static final String CREATE_HISTORYTABLE_SQL = "CREATE TABLE IF NOT EXISTS "
			+ HISTORYTABLE
			+ "("
			+ PHONE_NUMBER
			+ " TEXT,"
			+ DATE
			+ " TEXT)";

	private Context mContext;
	private File dbPath;

	/**
	 * The schema is created only when the database file does not exist yet; an existing file is
	 * used as it is.
	 */
	public PhoneFiewWallUnit(Context context) {
		mContext = context;
		dbPath = mContext.getDatabasePath(DATABASE);
		if (!dbPath.exists()) {
			initDataBase();
		}
	}

	public void initDataBase() {
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
		db.execSQL(CREATE_CONFIGTABLE_SQL);
		db.execSQL(CREATE_CONFIGTABLE_MODELPHONE_SQL);
		db.execSQL(CREATE_CONFIGTABLE_MODELSMS_SQL);

		db.execSQL(CREATE_BLACKLISTTABLE_SQL);
		db.execSQL(CREATE_HISTORYTABLE_SQL);
		db.close();
	}

	/**
	 * Right after creation, this returns {model_phone=0, model_sms=0}. If a mode appears in
	 * several rows, the last row read wins.
	 */
	public Map<String, String> getModeState() {
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
		Map<String, String> map = new HashMap<String, String>();
		Cursor cursor = db.query(CONFIGTABLE, new String[] { CONFIG_MODEL,
				CONFIG_STATE }, null, null, null, null, null);
		if (cursor.moveToFirst()) {
			do {
				map.put(cursor.getString(0), cursor.getString(1));
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return map;
	}

	/**
	 * Returns the sms and phone flags for the number, for example {model_sms=0, model_phone=1}, or
	 * an empty map when the number is not listed. Later matching rows overwrite earlier ones.
	 */
	public Map<String, String> getPhoneModeState(String phoneno) {
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
		Map<String, String> map = new HashMap<String, String>();
		Cursor cursor = db.query(BLACKLISTTABLE, new String[] {
				CONFIG_MODEL_SMS, CONFIG_MODEL_PHONE }, PHONE_NUMBER
				+ "=?", new String[] { String.valueOf(phoneno) }, null, null, null);
		if (cursor.moveToFirst()) {
			do {
				for (String name : cursor.getColumnNames()) {
					map.put(name,
							cursor.getString(cursor.getColumnIndex(name)));
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return map;
	}

	/**
	 * Updates every config row whose mode equals model; an unknown mode changes nothing.
	 */
	public void changeModeState(String model, String state) {
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
		ContentValues cv = new ContentValues();
		cv.put(CONFIG_STATE, state);
		db.update(CONFIGTABLE, cv, CONFIG_MODEL + "=?",
				new String[] { String.valueOf(model) });
		db.close();
	}

	/**
	 * Inserts or updates: existing rows for the number are counted first, then all of them are
	 * updated, or a new row is inserted when there are none. For example, phone = true and sms =
	 * false store model_phone "1" and model_sms "0".
	 */
	public void autoEditBlackList(String phoneno, boolean sms, boolean phone) {
		ContentValues cv = new ContentValues();
		cv.put(PHONE_NUMBER, phoneno);
		if (phone) {
			cv.put(CONFIG_MODEL_PHONE, CONFIG_STATE_ON);
		} else {
			cv.put(CONFIG_MODEL_PHONE, CONFIG_STATE_OFF);
		}
		if (sms) {
			cv.put(CONFIG_MODEL_SMS, CONFIG_STATE_ON);
		} else {
			cv.put(CONFIG_MODEL_SMS, CONFIG_STATE_OFF);
		}

		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
		Cursor cursor = db.query(BLACKLISTTABLE, null, PHONE_NUMBER + "=?",
				new String[] { String.valueOf(phoneno) }, null, null, null);
		int count = cursor.getCount();
		cursor.close();
		if (count > 0) {
			db.update(BLACKLISTTABLE, cv, PHONE_NUMBER + "=?",
					new String[] { String.valueOf(phoneno) });
		} else {
			db.insert(BLACKLISTTABLE, null, cv);
		}
		db.close();
	}

	/**
	 * Removes every row for the number; a number that is not listed is a no-op.
	 */
	public void deleteBlackList(String phoneno) {
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
		db.delete(BLACKLISTTABLE, PHONE_NUMBER + "=?",
				new String[] { String.valueOf(phoneno) });
		db.close();
	}

	/**
	 * Returns one map per blacklist row with all three columns, including phone_number, or an
	 * empty list.
	 */
	public List<Map<String, String>> getBlackList() {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
		Cursor cursor = db.query(BLACKLISTTABLE, null, null, null, null, null,
				null);
		String[] columns = cursor.getColumnNames();
		if (cursor.moveToFirst()) {
			do {
				Map<String, String> map = new HashMap<String, String>();
				for (String name : columns) {
					map.put(name,
							cursor.getString(cursor.getColumnIndex(name)));
				}
				list.add(map);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return list;
	}

	public void addHistory(String number) {
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
		// Bound arguments store the number and the current epoch milliseconds, both as text.
		db.execSQL("INSERT INTO " + HISTORYTABLE + " VALUES(?,?)",
				new Object[] { String.valueOf(number),
						String.valueOf(System.currentTimeMillis()) });
		db.close();
	}

	public void removeAllHistory() {
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
		// Deletes every history row but keeps the table.
		db.delete(HISTORYTABLE, null, null);
		db.close();
	}

	public List<Map<String, String>> getHistory() {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
		// Reads every history row into a map of phone_number and date, in the order SQLite returns
		// them.
		Cursor cursor = db.rawQuery("SELECT * FROM " + HISTORYTABLE, null);
		if (cursor.moveToFirst()) {
			do {
				Map<String, String> map = new HashMap<String, String>();
				String[] columns = cursor.getColumnNames();
				for (String name : columns) {
					map.put(name,
							cursor.getString(cursor.getColumnIndex(name)));
				}
				list.add(map);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return list;
	}
}
