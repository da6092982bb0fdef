/*
 * Keeps an address book in one private SQLite database: a card table, side tables (phones, emails,
 * addresses, notes, social links, a Base64 logo) tied to a card through their CID column, and
 * tables for settings, teams, group ringtones, call history and the device's own phone state. open
 * must run first: it opens the database, creates missing tables and seeds setup rows, and every
 * other method then uses the shared db field. Writes replace a card's side rows by
 * delete-then-insert, and reads rebuild CardInfo objects from the card row plus each side table,
 * joining team data from the Teams table or GroupXml. Most methods catch exceptions and return
 * false, -1, null or a default value.
 */
package com.mf.kit;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.codec.binary.Base64;

public class DBKit {
	public static final String TAG = "DBKit";
	/**
	 * Passed to openOrCreateDatabase in open, so the file lives in the app's private database
	 * directory under this name.
	 */
	public static final String DataBaseName = "AndPhoneBook_DB";
	/**
	 * Each table name below is pasted straight into SQL text, so renaming a constant makes the
	 * code address a new table, and an existing database keeps its data under the old name.
	 */
	public static final String VCardTableName = "VCardTable";
	public static final String NodeTableName = "NodeTable";
	public static final String EMailTableName = "EMailTable";
	public static final String AddressTableName = "AddressTable";
	public static final String PhoneNumberTableName = "PhoneNumberTable";
	public static final String GroupRingtoneTableName = "GroupRingtoneTable";
	public static final String AppConfig_Table = "AppConfigTable";
	public static final String Teams_Table = "TeamsTable";
	public static final String SetupConfig_Table = "SetupConfigTable";

	public static final String MyPhoneState_Table = "MyPhoneStateTable";
	public static final String CallHistoryTable = "CallHistoryTable";
	public static final String SnSTableName = "SNSTable";
	public static final String LogoImageTableName = "LogoImageTable";

	/**
	 * The single connection that every query and write goes through; it stays null until open
	 * runs, and close leaves the field set but closed, which open detects through isOpen.
	 */
	public SQLiteDatabase db;
	public SQLiteDatabase contact_db;
	/**
	 * Set by open and read by loadCallHistoryDbToList, which needs a context to look up contacts
	 * by phone number.
	 */
	Context _context;

	/**
	 * The context argument is not stored here, so db is still null afterwards and open(Context)
	 * has to be called before any other method.
	 */
	public DBKit(Context context) {
	}

	/**
	 * Turns every bind value into text with String.valueOf so longs, ints and strings can share
	 * one argument array; for example toArgs(5L, "HOME", null) yields "5", "HOME" and the
	 * four-letter text "null", so a null argument is stored as that text rather than as SQL NULL.
	 */
	private static String[] toArgs(Object... values) {
		String[] args = new String[values.length];
		for (int i = 0; i < values.length; i++)
			args[i] = String.valueOf(values[i]);
		return args;
	}

	/**
	 * Drops the whole app-config table, so the settings row and stored passwords go with it; a
	 * missing table makes execSQL throw, which is caught and reported as false.
	 */
	private boolean deleteTable() {
		try {
			Log.d(TAG, "deleteTable");
			String sql = "DROP TABLE " + AppConfig_Table;
			db.execSQL(sql);
			return true;
		} catch (Exception e) {
			e.printStackTrace();

		}
		return false;
	}

	/**
	 * Column order matters because inserttodb fills this table positionally with null for ID
	 * followed by fourteen values. IF NOT EXISTS also means a column added here never reaches a
	 * database that already has the table.
	 */
	private void createCardTable() throws Exception {
		UtilToolKit.OutMsg("-----------createCardTable-----------------");
		try {

			String sql = "CREATE TABLE IF NOT EXISTS " + VCardTableName
					+ "(" + "ID INTEGER PRIMARY KEY autoincrement, "
					+ " NICKNAME TEXT, " + " NICKNAME_KEY TEXT,"
					+ "FIRSTNAME TEXT, " + " FIRSTNAME_KEY TEXT, "
					+ " LASTNAME TEXT, " + " LASTNAME_KEY TEXT, "
					+ "PHONENUM TEXT," + "EMAIL TEXT," + "GROUPNAME TEXT,"
					+ "GROUPID TEXT," + "URL TEXT," + "BRITHDAY TEXT,"
					+ "KEYPASS TEXT," + "VCARDSTRING TEXT" + ")";
			db.execSQL(sql);
			Log.v(TAG, "Create Table " + VCardTableName + " ok");
		} catch (Exception e) {
			e.printStackTrace();
			Log.v(TAG, "Create Table " + VCardTableName + " fail");
			// Rethrowing lets open fail as a whole instead of carrying on with a table that later
			// queries would not find.
			throw e;
		} finally {
			Log.v(TAG, "Create Table " + VCardTableName + " ");
		}

	}

	/**
	 * Four columns in the order ID, CID, TYPE, PHONENUMBER, matching the positional insert in
	 * updateInsertPhoneNumberTodb.
	 */
	private void createPhoneNumberTable() throws Exception {
		try {

			String sql = "CREATE TABLE IF NOT EXISTS " + PhoneNumberTableName
					+ "(" + "ID INTEGER PRIMARY KEY autoincrement, "
					+ " CID INTEGER, " + " TYPE TEXT," + "PHONENUMBER TEXT"
					+ ")";
			db.execSQL(sql);
			Log.v(TAG, "Create Table " + PhoneNumberTableName + " ok");
		} catch (Exception e) {
			e.printStackTrace();
			Log.v(TAG, "Create Table " + PhoneNumberTableName + " fail");
			throw e;
		} finally {
			Log.v(TAG, "Create Table " + PhoneNumberTableName + " ");
		}

	}

	/**
	 * Removes every phone row of the card; a card with no numbers matches nothing, and that still
	 * counts as success.
	 */
	public boolean deletePhoneNumberFromdb(long cid) {
		String sql = "delete from " + PhoneNumberTableName + " where CID="
				+ cid;
		try {

			db.execSQL(sql);
			Log.v(TAG, "delete num  Table " + PhoneNumberTableName
					+ " 1 record ok:id " + cid);

		} catch (Exception e) {
			e.printStackTrace();
			Log.v(TAG, "delete num   Table " + PhoneNumberTableName
					+ " 1 record fail:id " + cid);
			return false;
		} finally {
			Log.v(TAG, "delete num   Table Ok :id " + cid);
		}
		return true;
	}

	/**
	 * Replaces all numbers of one card. A null or empty value list returns false before anything
	 * is deleted, so it cannot be used to clear a card's numbers. Types pair with values by index
	 * and default to empty text: types ["CELL"] with values ["111", "222"] store (CELL, 111) and
	 * ("", 222). There is no transaction, so a failed insert at index j returns false with the old
	 * rows already gone and rows 0 to j-1 kept.
	 */
	public boolean updateInsertPhoneNumberTodb(Long dbID, List<String> type,
			List<String> valuetext) {
		if (valuetext == null || valuetext.size() == 0)
			return false;

		// The delete result is not checked; the inserts run either way.
		deletePhoneNumberFromdb(dbID);

		for (int j = 0; j < valuetext.size(); j++) {
			String strtype = "";
			if (type != null && type.size() > j)
				strtype = type.get(j);
			String strtext = valuetext.get(j);

			String sql = "insert into " + PhoneNumberTableName
					+ " values(null,?,?,?)";

			try {
				db.execSQL(sql, toArgs(dbID, strtype, strtext));
				Log.v(TAG, "inserttodb  Table " + PhoneNumberTableName
						+ " 1 record ok:id " + dbID);
			} catch (Exception e) {
				e.printStackTrace();
				Log.v(TAG, "inserttodb  Table " + PhoneNumberTableName
						+ " 1 record fail:id " + dbID);
				return false;
			} finally {
				Log.v(TAG, "inserttodb  Table Ok :id " + dbID);
			}

		}

		return true;
	}

	/**
	 * The CHARSET column is always filled with empty text by updateInsertEmailTodb.
	 */
	private void createEMailTable() throws Exception {
		try {

			String sql = "CREATE TABLE IF NOT EXISTS " + EMailTableName + "("
					+ "ID INTEGER PRIMARY KEY autoincrement, "+ " CID INTEGER, " + " TYPE TEXT,"
					+ "EMAIL TEXT," + "CHARSET TEXT" + ")";
			db.execSQL(sql);
			Log.v(TAG, "Create Table " + EMailTableName + " ok");
		} catch (Exception e) {
			e.printStackTrace();
			Log.v(TAG, "Create Table " + EMailTableName + " fail");
			throw e;
		} finally {
			Log.v(TAG, "Create Table " + EMailTableName + " ");
		}

	}

	public boolean deleteEmailFromdb(long cid) {
		String sql = "delete from " + EMailTableName + " where CID=" + cid;
		try {

			db.execSQL(sql);
			Log.v(TAG, "delete email  Table " + EMailTableName
					+ " 1 record ok:id " + cid);

		} catch (Exception e) {
			e.printStackTrace();
			Log.v(TAG, "delete email   Table " + EMailTableName
					+ " 1 record fail:id " + cid);
			return false;
		} finally {
			Log.v(TAG, "delete email   Table Ok :id " + cid);
		}
		return true;
	}

	/**
	 * Same replace pattern as the phone version: an empty list leaves existing emails alone,
	 * otherwise all old rows go and one row per value is inserted with a type taken by index or
	 * empty text.
	 */
	public boolean updateInsertEmailTodb(Long dbID, List<String> type,
			List<String> valuetext) {
		if (valuetext == null || valuetext.size() == 0)
			return false;

		deleteEmailFromdb(dbID);

		for (int j = 0; j < valuetext.size(); j++) {
			String strtype = "";
			if (type != null && type.size() > j)
				strtype = type.get(j);
			String strtext = valuetext.get(j);

			String sql = "insert into " + EMailTableName
					+ " values(null,?,?,?,'')";

			try {
				db.execSQL(sql, toArgs(dbID, strtype, strtext));
				Log.v(TAG, "inserttodb  Table " + EMailTableName
						+ " 1 record ok:id " + dbID);
			} catch (Exception e) {
				e.printStackTrace();
				Log.v(TAG, "inserttodb  Table " + EMailTableName
						+ " 1 record fail:id " + dbID);
				return false;
			} finally {
				Log.v(TAG, "inserttodb  Table Ok :id " + dbID);
			}

		}

		return true;
	}

	/**
	 * IMAGE holds the logo as Base64 text written by updateInsertLogoImageTodb and decoded again
	 * in setCardInfoLogoImageFromDB; only the first row per CID is ever read.
	 */
	private void createLogoImageTable() throws Exception {
		try {

			String sql = "CREATE TABLE IF NOT EXISTS " + LogoImageTableName + "("
					+ "ID INTEGER PRIMARY KEY autoincrement, "+ " CID INTEGER, " + " TYPE TEXT,"
					+ "IMAGE TEXT," + "CHARSET TEXT" + ")";
			db.execSQL(sql);
			Log.v(TAG, "Create Table " + LogoImageTableName + " ok");
		} catch (Exception e) {
			e.printStackTrace();
			Log.v(TAG, "Create Table " + LogoImageTableName + " fail");
			throw e;
		} finally {
			Log.v(TAG, "Create Table " + LogoImageTableName + " ");
		}

	}

	/**
	 * insertCardInfoToHistoryDB always writes -1 into CID and NULL into NAME; the display name
	 * comes from a contact lookup when the history is loaded.
	 */
	private void createCallHistoryTable() throws Exception {
		try {

			String sql = "CREATE TABLE IF NOT EXISTS " + CallHistoryTable + "("
					+ "ID INTEGER PRIMARY KEY autoincrement, "+ " CID INTEGER, " + " NAME TEXT,"
					+ "NUMBER TEXT," + "TYPE INTEGER," + "NEW INTEGER,"
					+ "DATE TEXT," + "CHARSET TEXT" + ")";
			db.execSQL(sql);
			Log.v(TAG, "Create Table " + CallHistoryTable + " ok");
		} catch (Exception e) {
			e.printStackTrace();
			Log.v(TAG, "Create Table " + CallHistoryTable + " fail");
			throw e;
		} finally {
			Log.v(TAG, "Create Table " + CallHistoryTable + " ");
		}

	}

	/**
	 * Empties the history but keeps the table; any error is swallowed without a log line and
	 * reported as false.
	 */
	public boolean deleteAllCallHistoryTable() {
		try {

			String sql = "DELETE FROM " + CallHistoryTable;
			db.execSQL(sql);
			return true;
		} catch (Exception e) {

		}
		return false;

	}

	/**
	 * Deletes by row ID, which is the value loadCallHistoryDbToList puts into each entry's dbID,
	 * so deleting a loaded entry removes exactly that row.
	 */
	public boolean deleteCallHistoryFromdb(long dbid) {
		String sql = "delete from " + CallHistoryTable + " where id=" + dbid;
		try {

			db.execSQL(sql);
			Log.v(TAG, "delete card  Table " + CallHistoryTable
					+ " 1 record ok:id " + dbid);

		} catch (Exception e) {
			e.printStackTrace();
			Log.v(TAG, "delete card   Table " + CallHistoryTable
					+ " 1 record fail:id " + dbid);
			return false;
		} finally {
			Log.v(TAG, "delete card   Table Ok :id " + dbid);
		}
		return true;

	}

	/**
	 * Same five-column layout as the email table, with ADDRESS holding the text.
	 */
	private void createAddressTable() throws Exception {
		try {

			String sql = "CREATE TABLE IF NOT EXISTS " + AddressTableName + "("
					+ "ID INTEGER PRIMARY KEY autoincrement, "+ " CID INTEGER, " + " TYPE TEXT,"
					+ "ADDRESS TEXT," + "CHARSET TEXT" + ")";
			db.execSQL(sql);
			Log.v(TAG, "Create Table " + AddressTableName + " ok");
		} catch (Exception e) {
			e.printStackTrace();
			Log.v(TAG, "Create Table " + AddressTableName + " fail");
			throw e;
		} finally {
			Log.v(TAG, "Create Table " + AddressTableName + " ");
		}

	}

	/**
	 * Removes every logo row of the card, including older rows beyond the first one that reads
	 * would return.
	 */
	public boolean deleteLogoImageFromdb(long cid) {
		String sql = "delete from " + LogoImageTableName + " where CID=" + cid;
		try {

			db.execSQL(sql);
			Log.v(TAG, "delete LogoImage  Table " + LogoImageTableName
					+ " 1 record ok:id " + cid);

		} catch (Exception e) {
			e.printStackTrace();
			Log.v(TAG, "delete LogoImage   Table " + LogoImageTableName
					+ " 1 record fail:id " + cid);
			return false;
		} finally {
			Log.v(TAG, "delete LogoImage   Table Ok :id " + cid);
		}
		return true;
	}

	public boolean deleteAddressFromdb(long cid) {
		String sql = "delete from " + AddressTableName + " where CID=" + cid;
		try {

			db.execSQL(sql);
			Log.v(TAG, "delete Address  Table " + AddressTableName
					+ " 1 record ok:id " + cid);

		} catch (Exception e) {
			e.printStackTrace();
			Log.v(TAG, "delete Address   Table " + AddressTableName
					+ " 1 record fail:id " + cid);
			return false;
		} finally {
			Log.v(TAG, "delete Address   Table Ok :id " + cid);
		}
		return true;
	}

	/**
	 * The existing logo is deleted before the null check, so passing a null bitmap clears the
	 * card's image and returns false. A non-null bitmap becomes bytes through VCardKit and then
	 * chunked Base64, which splits the text into lines; the decoder on the read side skips those
	 * line breaks.
	 */
	public boolean updateInsertLogoImageTodb(long cid, String type, Bitmap bmp) {
		String strtype = "";
		deleteLogoImageFromdb(cid);
		if (bmp != null) {
			byte btbyte[] = VCardKit.getBitmapBytes(bmp);
			String strtext = new String(Base64.encodeBase64(
					btbyte, true));

			String sql = "insert into " + LogoImageTableName
					+ " values(null,?,?,?,'')";
			try {
				db.execSQL(sql, toArgs(cid, strtype, strtext));
				Log.v(TAG, "inserttodb  Table " + LogoImageTableName
						+ " 1 record ok:id " + cid);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				Log.v(TAG, "inserttodb  Table " + LogoImageTableName
						+ " 1 record fail:id " + cid);
				return false;
			} finally {
				Log.v(TAG, "inserttodb  Table Ok :id " + cid);
			}
		}

		return false;
	}

	/**
	 * Same replace pattern as the phone and email versions, keyed by the card's CID.
	 */
	public boolean updateInsertAddressTodb(long cid, List<String> type,
			List<String> valuetext) {
		if (valuetext == null || valuetext.size() == 0)
			return false;

		deleteAddressFromdb(cid);

		for (int j = 0; j < valuetext.size(); j++) {
			String strtype = "";
			if (type != null && type.size() > j)
				strtype = type.get(j);
			String strtext = valuetext.get(j);

			String sql = "insert into " + AddressTableName
					+ " values(null,?,?,?,'')";

			try {
				db.execSQL(sql, toArgs(cid, strtype, strtext));
				Log.v(TAG, "inserttodb  Table " + AddressTableName
						+ " 1 record ok:id " + cid);
			} catch (Exception e) {
				e.printStackTrace();
				Log.v(TAG, "inserttodb  Table " + AddressTableName
						+ " 1 record fail:id " + cid);
				return false;
			} finally {
				Log.v(TAG, "inserttodb  Table Ok :id " + cid);
			}

		}

		return true;
	}

	/**
	 * Same five-column layout; SNS holds each social link's text.
	 */
	private void createSNSTable() throws Exception {
		try {

			String sql = "CREATE TABLE IF NOT EXISTS " + SnSTableName + "("
					+ "ID INTEGER PRIMARY KEY autoincrement, "+ " CID INTEGER, " + " TYPE TEXT,"
					+ "SNS TEXT," + "CHARSET TEXT" + ")";
			db.execSQL(sql);
			Log.v(TAG, "Create Table " + SnSTableName + " ok");
		} catch (Exception e) {
			e.printStackTrace();
			Log.v(TAG, "Create Table " + SnSTableName + " fail");
			throw e;
		} finally {
			Log.v(TAG, "Create Table " + SnSTableName + " ");
		}

	}

	/**
	 * Removes all social-link rows of one card.
	 */
	public boolean deleteSNSFromdb(long cid) {
		String sql = "delete from " + SnSTableName + " where CID=" + cid;
		try {

			db.execSQL(sql);
			Log.v(TAG, "delete email  Table " + SnSTableName
					+ " 1 record ok:id " + cid);

		} catch (Exception e) {
			e.printStackTrace();
			Log.v(TAG, "delete email   Table " + SnSTableName
					+ " 1 record fail:id " + cid);
			return false;
		} finally {
			Log.v(TAG, "delete email   Table Ok :id " + cid);
		}
		return true;
	}

	/**
	 * An empty list leaves existing links untouched; otherwise all old rows are deleted and one
	 * row is inserted per value, with the type taken by index or left empty.
	 */
	public boolean updateInsertSNSTodb(long cid, List<String> type,
			List<String> valuetext) {
		if (valuetext == null || valuetext.size() == 0)
			return false;

		deleteSNSFromdb(cid);

		for (int j = 0; j < valuetext.size(); j++) {
			String strtype = "";
			if (type != null && type.size() > j)
				strtype = type.get(j);
			String strtext = valuetext.get(j);

			String sql = "insert into " + SnSTableName
					+ " values(null,?,?,?,'')";

			try {
				db.execSQL(sql, toArgs(cid, strtype, strtext));
				Log.v(TAG, "inserttodb  Table " + SnSTableName
						+ " 1 record ok:id " + cid);
			} catch (Exception e) {
				e.printStackTrace();
				Log.v(TAG, "inserttodb  Table " + SnSTableName
						+ " 1 record fail:id " + cid);
				return false;
			} finally {
				Log.v(TAG, "inserttodb  Table Ok :id " + cid);
			}

		}

		return true;
	}

	/**
	 * NODE holds free-text notes; setCardInfoNodeFromDB reads only this column and the row ID,
	 * never TYPE.
	 */
	private void createNodeTable() throws Exception {
		try {

			String sql = "CREATE TABLE IF NOT EXISTS " + NodeTableName + "("
					+ "ID INTEGER PRIMARY KEY autoincrement, "+ " CID INTEGER, " + " TYPE TEXT,"
					+ "NODE TEXT," + "CHARSET TEXT" + ")";
			db.execSQL(sql);
			Log.v(TAG, "Create Table " + NodeTableName + " ok");
		} catch (Exception e) {
			e.printStackTrace();
			Log.v(TAG, "Create Table " + NodeTableName + " fail");
			throw e;
		} finally {
			Log.v(TAG, "Create Table " + NodeTableName + " ");
		}

	}

	/**
	 * Removes every note row of one card.
	 */
	public boolean deleteNodeFromdb(long cid) {
		String sql = "delete from " + NodeTableName + " where CID=" + cid;
		try {

			db.execSQL(sql);
			Log.v(TAG, "delete email  Table " + NodeTableName
					+ " 1 record ok:id " + cid);

		} catch (Exception e) {
			e.printStackTrace();
			Log.v(TAG, "delete email   Table " + NodeTableName
					+ " 1 record fail:id " + cid);
			return false;
		} finally {
			Log.v(TAG, "delete email   Table Ok :id " + cid);
		}
		return true;
	}

	/**
	 * Same delete-then-insert pattern; the note types are stored but setCardInfoNodeFromDB does
	 * not read them back.
	 */
	public boolean updateInsertNodeTodb(long cid, List<String> type,
			List<String> valuetext) {
		if (valuetext == null || valuetext.size() == 0)
			return false;

		deleteNodeFromdb(cid);

		for (int j = 0; j < valuetext.size(); j++) {
			String strtype = "";
			if (type != null && type.size() > j)
				strtype = type.get(j);
			String strtext = valuetext.get(j);

			String sql = "insert into " + NodeTableName
					+ " values(null,?,?,?,'')";

			try {
				db.execSQL(sql, toArgs(cid, strtype, strtext));
				Log.v(TAG, "inserttodb  Table " + NodeTableName
						+ " 1 record ok:id " + cid);
			} catch (Exception e) {
				e.printStackTrace();
				Log.v(TAG, "inserttodb  Table " + NodeTableName
						+ " 1 record fail:id " + cid);
				return false;
			} finally {
				Log.v(TAG, "inserttodb  Table Ok :id " + cid);
			}

		}

		return true;
	}

	/**
	 * Getters read only the first row, and every update method here sets its column on all rows
	 * with no WHERE clause, so the table behaves as a single settings record. initAppConfig_Table
	 * binds six values after the null ID in this column order.
	 */
	private void createAppConfigTable() throws Exception {
		try {

			String sql = "CREATE TABLE IF NOT EXISTS " + AppConfig_Table + "("
					+ "ID INTEGER PRIMARY KEY autoincrement, "
					+ " KEYPASSWORD TEXT, " + "HISTORYKEYPASSWORD TEXT,"
					+ "TAGSTRING TEXT," + "STARTTYPE TEXT," + "THEMEID TEXT,"
					+ "IMPORTTYPE TEXT" + ")";
			db.execSQL(sql);
			Log.v(TAG, "Create Table " + AppConfig_Table + " ok");
		} catch (Exception e) {
			e.printStackTrace();
			Log.v(TAG, "Create Table " + AppConfig_Table + " fail");
			throw e;
		} finally {
			Log.v(TAG, "Create Table " + VCardTableName + " ");
		}

	}

	/**
	 * Each row is one named setting: DATATYPE is the key and DATA1 to DATA10 hold its text values,
	 * which getSetupConfigData returns as an 11-slot array with DATATYPE at index 0.
	 */
	private void createSetupConfigTable() throws Exception {
		UtilToolKit.OutMsg("===========createSetupConfigTable===============");
		try {

			String sql = "CREATE TABLE IF NOT EXISTS " + SetupConfig_Table + "("
					+ "ID INTEGER PRIMARY KEY autoincrement, "
					+ " DATATYPE TEXT," + "DATA1 TEXT, " + "DATA2 TEXT,"
					+ "DATA3 TEXT," + "DATA4 TEXT," + "DATA5 TEXT,"
					+ "DATA6 TEXT," + "DATA7 TEXT," + "DATA8 TEXT,"
					+ "DATA9 TEXT," + "DATA10 TEXT" + ")";
			db.execSQL(sql);
			Log.v(TAG, "Create Table " + SetupConfig_Table + " ok");
			// The seed rows go in every time this method runs, not just when the table is new.
			// Each call to open that opens the database adds another USERVIEWMODE and QUICKCALL
			// row. Readers use the first row of a DATATYPE and updates change all of them, so
			// reads stay consistent.
			initSetupConfig_Table("USERVIEWMODE", "2", "", "", "", "", "", "",
					"", "", "");
			initSetupConfig_Table("QUICKCALL", "0", "", "", "", "", "", "",
					"", "", "");
		} catch (Exception e) {
			e.printStackTrace();
			Log.v(TAG, "Create Table " + SetupConfig_Table + " fail");
			throw e;
		} finally {
			Log.v(TAG, "Create Table " + SetupConfig_Table + " ");
		}

	}

	/**
	 * updatePhoneNUMtodb empties this table before each insert, so it holds at most one row after
	 * a successful call, and the three getters read that first row.
	 */
	private void createMyPhoneStateTable() throws Exception {
		try {

			String sql = "CREATE TABLE IF NOT EXISTS " + MyPhoneState_Table
					+ "(" + "ID INTEGER PRIMARY KEY autoincrement, "
					+ " DID TEXT, " + "PHONENUM TEXT,"
					+ "STATE TEXT," + "STATETEXT TEXT," + "TAG1 TEXT,"
					+ "TAG2 TEXT," + "TAG3 TEXT" + ")";
			db.execSQL(sql);
			Log.v(TAG, "Create Table " + MyPhoneState_Table + " ok");
		} catch (Exception e) {
			e.printStackTrace();
			Log.v(TAG, "Create Table " + MyPhoneState_Table + " fail");
			throw e;
		} finally {
			Log.v(TAG, "Create Table " + MyPhoneState_Table + " ");
		}

	}

	/**
	 * GROUP_ID is text, but the delete compares it with an unquoted number while the update wraps
	 * the number in quotes.
	 */
	private void createGroupRingtoneTable() throws Exception {
		try {
			String sql = "CREATE TABLE IF NOT EXISTS "
					+ GroupRingtoneTableName + "("
					+ "ID INTEGER PRIMARY KEY autoincrement, "
					+ " GROUP_ID TEXT, " + "CUSTOM_RINGTONE TEXT,"
					+ "GROUPNAME TEXT," + "NODE1 TEXT," + "NODE2 TEXT,"
					+ "NODE3 TEXT" + ")";
			db.execSQL(sql);
			Log.v(TAG, "Create Table " + GroupRingtoneTableName + " ok");
		} catch (Exception e) {
			e.printStackTrace();
			Log.v(TAG, "Create Table " + GroupRingtoneTableName + " fail");
			throw e;
		} finally {
			Log.v(TAG, "Create Table " + GroupRingtoneTableName + " ");
		}

	}

	/**
	 * Thirteen columns whose order must match the twelve placeholders after the null ID in
	 * addNewTeamToTable. The method returns true whenever it returns, since a failure is rethrown.
	 */
	private boolean createTeamListTable() throws Exception {
		try {

			String sql = "CREATE TABLE IF NOT EXISTS " + Teams_Table + "("
					+ "ID INTEGER PRIMARY KEY autoincrement, " + " CONTACTGID TEXT,"
					+ "TEAMNAME TEXT," + "TEAMCOLOR TEXT,"
					+ "TEAMCOLORINDEX TEXT," + "TEAMRESINDEX TEXT,"
					+ "LOCKSTRING TEXT," + "TEAMINDEX INT," + "RINGTONEURI TEXT," + "TEXTCOLOR TEXT,"  + "TITLE TEXT," + "TYPE TEXT," + "TEAMLISTSTRING TEXT"
					+ ")";
			db.execSQL(sql);
			Log.v(TAG, "Create Table " + Teams_Table + " ok");
		} catch (Exception e) {
			e.printStackTrace();
			Log.v(TAG, "Create Table " + Teams_Table + " fail");
			throw e;
		} finally {
			Log.v(TAG, "Create Table " + Teams_Table + " ");
		}
		return true;

	}

	/**
	 * Reads only teams with a non-empty LOCKSTRING and a CONTACTGID other than '-2', ordered by
	 * TEAMINDEX. Rows with a NULL lock string are also excluded, because length of NULL is NULL
	 * and not greater than zero. A parse failure in setGroupBeanFromTeamCur on any row aborts the
	 * loop and returns false, keeping the teams already added.
	 */
	public boolean getTeamToList(List<GroupBean> teamlist) {
		UtilToolKit.OutMsg("-------------------getTeamToList-------------------");
		if (teamlist == null) {
			teamlist = new ArrayList<GroupBean>();
		}
		Cursor cur = null;
		try {
			cur = db.query(Teams_Table, new String[] { "ID", "CONTACTGID","TEAMNAME", "TEAMCOLOR",
							"TEAMCOLORINDEX", "TEAMRESINDEX", "LOCKSTRING",
							"TEAMINDEX",  "RINGTONEURI","TEXTCOLOR","TITLE","TYPE","TEAMLISTSTRING" }, "CONTACTGID<>'-2' and length(LOCKSTRING)>0", null,
							null, null, "TEAMINDEX asc");
			if (cur != null) {
				UtilToolKit.OutMsg(" Team Count:" + cur.getCount());

				while (cur.moveToNext()) {
					GroupBean gb = new GroupBean();
					setGroupBeanFromTeamCur(gb, cur);
					// only locked teams that are not already known to GroupXml
					if (GroupXml.getGroupWithGName(gb.getName()) == null) {

						if (!UtilToolKit.isNull(gb.getIslockKey())) {
							teamlist.add(gb);
						}
					}

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			if (cur != null)
				cur.close();
			return false;
		}

		finally {
			if (cur != null)
				cur.close();
		}
		return true;

	}

	/**
	 * Fills the bean from the cursor's current row, so the cursor must already be positioned and
	 * must include all thirteen team columns. CONTACTGID, TEAMCOLOR, TEAMCOLORINDEX, TEAMRESINDEX,
	 * TEXTCOLOR and TYPE are stored as text and parsed with Integer.parseInt, so an empty or
	 * non-numeric value throws NumberFormatException to the caller.
	 */
	public void setGroupBeanFromTeamCur(GroupBean gb,Cursor cur) {
		int id = cur.getInt(cur.getColumnIndex("ID"));
		String teamname = cur.getString(cur.getColumnIndex("TEAMNAME"));
		String contactgid = cur.getString(cur.getColumnIndex("CONTACTGID"));
		String teamcolor = cur.getString(cur.getColumnIndex("TEAMCOLOR"));
		String teamcolorindex = cur.getString(cur.getColumnIndex("TEAMCOLORINDEX"));
		String teamresindex = cur.getString(cur.getColumnIndex("TEAMRESINDEX"));
		String lockstring = cur.getString(cur.getColumnIndex("LOCKSTRING"));
		String teamliststring = cur.getString(cur.getColumnIndex("TEAMLISTSTRING")); 
		String strringtoneuri= cur.getString(cur.getColumnIndex("RINGTONEURI")); 
		String textcolor= cur.getString(cur.getColumnIndex("TEXTCOLOR")); 
		String strtitle= cur.getString(cur.getColumnIndex("TITLE")); 
		String strType= cur.getString(cur.getColumnIndex("TYPE")); 
		int teamindex= cur.getInt(cur.getColumnIndex("TEAMINDEX"));
						
		
		gb.setId(id);
		// CONTACTGID goes into SDBId, while ID becomes the bean's id; updateTeamToDbWithGroupBean
		// writes SDBId back into CONTACTGID.
		gb.SDBId=Integer.parseInt(contactgid);
		gb.setName(teamname);
		gb.setIndex(teamindex);
		gb.setColor(Integer.parseInt(teamcolor));
		gb.setColorIndex(Integer.parseInt(teamcolorindex));
		gb.setImageResourceIndex(Integer.parseInt(teamresindex));
		gb.setIslockKey(lockstring);
		gb.setStrRingtoneUri(strringtoneuri);
		gb.setTextColor(Integer.parseInt(textcolor));
		gb.setTitle(strtitle);
		gb.setType(Integer.parseInt(strType));
		// The item list text is parsed by the bean itself; getTeamWithFileKey searches this same
		// text with LIKE to find a card's team.
		gb.setItemsFromItemXml(teamliststring);
	}

	/**
	 * The bound values go, in order, into NUMBER, TYPE, NEW and DATE; the nickname argument is not
	 * written.
	 */
	public int insertCardInfoToHistoryDB(String nickname, String number,
			String type, String date, int isnew) {
		int id = -1;
		String sql = "insert into " + CallHistoryTable
				+ " values(null,-1,null,?,?,?,?,'')";
		try {
			db.execSQL(sql, toArgs(number, type, isnew, date));
			Log.v(TAG, "insert  Table " + CallHistoryTable + " 1 record ok");
		} catch (Exception e) {
			e.printStackTrace();
			Log.v(TAG, "insert  Table " + CallHistoryTable + " 1 record fail");
			return -1;
		} finally {
			Log.v(TAG, "insert  Table Ok ");
		}
		// The new row's ID is taken as the highest ID in the table, which holds only if no other
		// insert lands between the two statements; if this read fails, id stays -1 even though the
		// row was inserted.
		Cursor cursor = db.rawQuery("SELECT ID FROM " + CallHistoryTable
				+ " order by ID DESC", null);
		try {
			cursor.moveToFirst();
			id = cursor.getInt(cursor.getColumnIndex("ID"));

		} catch (Exception e) {
			e.printStackTrace();
		}

		cursor.close();
		return id;
	}

	/**
	 * Clears the table first, so the new row becomes the only one; it returns 1 on success and -1
	 * when either the clear or the insert fails.
	 */
	public int updatePhoneNUMtodb(String did, String phonenum, String state,String statetext,
			String tag1, String tag2, String tag3) {

		if (deleteMyPhoneStateAllDate(1))
		{
			String sql = "insert into " + MyPhoneState_Table
					+ " values(null,?,?,?,?,?,?,?)";
			try {
				db.execSQL(sql, toArgs(did, phonenum, state, statetext, tag1,
						tag2, tag3));
				Log.v(TAG, "insert  Table " + MyPhoneState_Table
						+ " 1 record ok");
				return 1;
			} catch (Exception e) {
				e.printStackTrace();
				Log.v(TAG, "insert  Table " + MyPhoneState_Table
						+ " 1 record fail");
			} finally {
				Log.v(TAG, "insert  Table Ok ");
			}
		}

		return -1;
	}

	/**
	 * Deletes every row of the phone-state table; the cid argument does not narrow the delete.
	 */
	public boolean deleteMyPhoneStateAllDate(long cid) {

		String sql = "delete from " + MyPhoneState_Table;
		try {
			db.execSQL(sql);
			Log.v(TAG, "delete all ok " + MyPhoneState_Table);
			return true;
		} catch (Exception e) {
			e.printStackTrace();

		}
		Log.v(TAG, "delete Table error" + MyPhoneState_Table);
		return false;
	}

	/**
	 * Returns "OK" when the table is empty or the query fails, otherwise the STATETEXT of the
	 * first row.
	 */
	public String getMyPhoneStateText() {
		UtilToolKit.OutMsg("-----------getStartType------------------");
		String statetext = "OK";
		Cursor cur = null;

		try {
			cur = db.query(MyPhoneState_Table, new String[] { "ID", "DID",
					"PHONENUM", "STATE","STATETEXT", "TAG1", "TAG2", "TAG3" }, null, null,
					null, null, null);
			UtilToolKit.OutMsg("curs:" + cur.getCount());
			if (cur != null) {
				if (cur.moveToFirst()) {
					statetext = cur.getString(cur.getColumnIndex("STATETEXT"));
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null)
				cur.close();
		}
		return statetext;
	}

	/**
	 * Returns "1" when there is no row or the query fails, otherwise the first row's STATE text.
	 */
	public String getMyPhoneState() {
		UtilToolKit.OutMsg("-----------getStartType------------------");
		String state = "1";
		Cursor cur = null;

		try {
			cur = db.query(MyPhoneState_Table, new String[] { "ID", "DID",
					"PHONENUM", "STATE","STATETEXT", "TAG1", "TAG2", "TAG3" }, null, null,
					null, null, null);
			UtilToolKit.OutMsg("curs:" + cur.getCount());
			if (cur != null) {
				if (cur.moveToFirst()) {
					state = cur.getString(cur.getColumnIndex("STATE"));
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null)
				cur.close();
		}
		return state;
	}

	/**
	 * Returns empty text when no phone state has been stored.
	 */
	public String getMyPhoneNum() {
		UtilToolKit.OutMsg("-----------getStartType------------------");
		String phonenum = "";
		Cursor cur = null;

		try {
			cur = db.query(MyPhoneState_Table, new String[] { "ID", "DID",
					"PHONENUM", "STATE","STATETEXT", "TAG1", "TAG2", "TAG3" }, null, null,
					null, null, null);
			UtilToolKit.OutMsg("curs:" + cur.getCount());
			if (cur != null) {
				if (cur.moveToFirst()) {
					phonenum = cur.getString(cur.getColumnIndex("PHONENUM"));
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null)
				cur.close();
		}
		return phonenum;
	}

	/**
	 * Values are bound positionally in the card table's column order; the new ID is then read as
	 * the highest ID. That read sits outside any try block, so an exception there reaches the
	 * caller instead of turning into -1.
	 */
	public int inserttodb(String nickname, String nickname_key,
			String firstname, String firstname_key, String lastname,
			String lastname_key, String phonenum, String email,
			String groupname, String groupid, String strurl,
			String brithday, String keypass, String vcardstring) {
		String sql = "insert into " + VCardTableName
				+ " values(null,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		try {
			db.execSQL(sql, toArgs(nickname, nickname_key, firstname,
					firstname_key, lastname, lastname_key, phonenum, email,
					groupname, groupid, strurl, brithday, keypass, vcardstring));
			Log.v(TAG, "insert  Table " + VCardTableName + " 1 record ok");
		} catch (Exception e) {
			e.printStackTrace();
			Log.v(TAG, "insert  Table " + VCardTableName + " 1 record fail");
			return -1;
		} finally {
			Log.v(TAG, "insert  Table Ok ");
		}
		Cursor cursor = db.rawQuery("SELECT ID FROM " + VCardTableName
				+ " order by ID DESC", null);
		cursor.moveToFirst();
		int i = cursor.getInt(cursor.getColumnIndex("ID"));

		cursor.close();
		return i;
	}

	/**
	 * When an app password is set and has not been verified, nothing is loaded and false is
	 * returned. Otherwise each history row becomes a CardInfo found by its number through
	 * VCardKit, using the context stored by open.
	 */
	public boolean loadCallHistoryDbToList(List<CardInfo> cardinfolist) {
		if (cardinfolist == null)
			return false;

		if (!UtilToolKit.isNull(VCardKit.MyKeyPassWord))// 加密了。
		{
			if (!VCardKit.isKeyPassOk)
				return false;
		}

		Cursor cur = null;
		try {
			cur = db.query(CallHistoryTable, new String[] { "ID", "CID",
					"NAME", "NUMBER", "TYPE", "NEW", "DATE", "CHARSET" }, null,
					null, null, null, null);
			UtilToolKit.OutMsg("loadCallHistoryDbToList curs:" + cur.getCount());
			if (cur != null) {
				CardInfo ci = null;
				while (cur.moveToNext()) {
					String strNum = cur.getString(cur.getColumnIndex("NUMBER"));
					ci = VCardKit.getCardInfoWithPhoneNumber(_context, strNum);
					// A number that matches no contact gets a placeholder card. Either way dbID is
					// the history row ID and _ID names no call-log row, so deleting the entry
					// deletes this row.
					if (ci == null) {
						ci = new CardInfo();
						ci.NikeName = "";
						ci.Phone.add(strNum);
					}
					ci.dbID = cur.getInt(cur.getColumnIndex("ID"));
					ci._ID = -1;

					ci.calltype = cur.getInt(cur.getColumnIndex("TYPE"));
					ci.isnew = cur.getInt(cur.getColumnIndex("NEW"));
					// DATE must hold a decimal number of milliseconds as text; any other value
					// throws here, the cursor is closed and false is returned, with the rows read
					// so far already in the list.
					ci.callTime = Long.parseLong(cur.getString(cur
							.getColumnIndex("DATE")));
					cardinfolist.add(ci);
				}
				cur.close();
				return true;
			}

		} catch (Exception e) {
			e.printStackTrace();
			if (cur != null)
				cur.close();
		}

		return false;
	}

	/**
	 * Dashes are stripped from stored numbers but not from the argument, so a stored "555-1234"
	 * matches "5551234" while an argument of "555-1234" matches nothing. It returns the CID of the
	 * first matching row or -1.
	 */
	public long getDBIDWithPhoneNum(String num) {
		long dbid = -1;
		Cursor cur = null;
		String strwhere = "replace(PHONENUMBER,'-','')=?";
		try {
			cur = db.query(PhoneNumberTableName, new String[] { "ID", "CID",
					"TYPE", "PHONENUMBER" }, strwhere, toArgs(num), null, null, null);
			if (cur.moveToFirst()) {
				dbid = cur.getLong(cur.getColumnIndex("CID"));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		if (cur != null)
			cur.close();
		return dbid;
	}

	/**
	 * Binds the fourteen values in the same order as inserttodb. It returns true even when no card
	 * has this ID, because execSQL does not report how many rows changed.
	 */
	public boolean updatetodb(Long dbID, String nikename, String nikename_key,
			String fristname, String fristname_key, String lastname,
			String lastname_key, String phonenum, String email,
			String groupname, String groupid, String strurl,
			String brithday, String keypass, String vcardstring) {
		String sql = "update " + VCardTableName + " set NICKNAME=?"
				+ ",NICKNAME_KEY=?,FIRSTNAME=?,FIRSTNAME_KEY=?"
				+ ",LASTNAME=?,LASTNAME_KEY=?,PHONENUM=?,EMAIL=?"
				+ ",GROUPNAME=?,GROUPID=?,URL=?,BRITHDAY=?,KEYPASS=?"
				+ ",VCARDSTRING=? where ID=" + dbID;
		try {
			db.execSQL(sql, toArgs(nikename, nikename_key, fristname,
					fristname_key, lastname, lastname_key, phonenum, email,
					groupname, groupid, strurl, brithday, keypass, vcardstring));
			Log.v(TAG, "updatetodb  Table " + VCardTableName
					+ " 1 record ok:id " + dbID);

		} catch (Exception e) {
			e.printStackTrace();
			Log.v(TAG, "updatetodb  Table " + VCardTableName
					+ " 1 record fail:id " + dbID);
			return false;
		} finally {
			Log.v(TAG, "updatetodb  Table Ok :id " + dbID);
		}
		return true;
	}

	/**
	 * GROUPNAME is how cards are tied to teams (getTeamUserToList and setCursorToList look groups
	 * up by this name), so a team rename needs this call to keep its cards attached.
	 */
	public boolean updateCardInfoTeamName(String oldTeamName, String newTeamName) {
		UtilToolKit.OutMsg("-------updateCardInfoTeamName-------");
		String sql = "update "
				+ VCardTableName
				+ " set GROUPNAME=? where GROUPNAME=?";
		UtilToolKit.OutMsg("oldTeamName " + oldTeamName + " newTeamName:"
				+ newTeamName);

		try {
			db.execSQL(sql, toArgs(newTeamName, oldTeamName));
			Log.v(TAG, "updatetodb  Table " + VCardTableName
					+ " 1 record ok:id " + oldTeamName);

		} catch (Exception e) {
			e.printStackTrace();
			Log.v(TAG, "updatetodb  Table " + VCardTableName
					+ " 1 record fail:id " + newTeamName);
			return false;
		} finally {
			Log.v(TAG, "updatetodb  Table Ok :id " + newTeamName);
		}
		return true;
	}

	/**
	 * The side-table deletes run only after the card row is gone, and their results are ignored;
	 * call history and team item lists are not touched.
	 */
	public boolean deleteCardInfoFromdb(long dbid) {
		String sql = "delete from " + VCardTableName + " where ID=" + dbid;
		try {

			db.execSQL(sql);
			Log.v(TAG, "updatetodb  Table " + VCardTableName
					+ " 1 record ok:id " + dbid);
			deleteAddressFromdb(dbid);
			deleteEmailFromdb(dbid);
			deleteLogoImageFromdb(dbid);
			deleteNodeFromdb(dbid);
			deletePhoneNumberFromdb(dbid);
			deleteSNSFromdb(dbid);
		} catch (Exception e) {
			e.printStackTrace();
			Log.v(TAG, "updatetodb  Table " + VCardTableName
					+ " 1 record fail:id " + dbid);
			return false;
		} finally {
			Log.v(TAG, "updatetodb  Table Ok :id " + dbid);
		}
		return true;
	}

	/**
	 * Checks the Teams table by its own ID column, not by CONTACTGID.
	 */
	public boolean checkGroupIdIsExist(int gid) {

		String whereStr = " ID=" + gid;
		Cursor cur = null;
		try {
			cur = db.query(Teams_Table, new String[] { "ID" }, whereStr, null,
					null, null, "ID asc");
			if (cur != null && cur.getCount() > 0) {
				cur.close();
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (cur != null)
			cur.close();
		return false;
	}

	/**
	 * Duplicate test for imports: a card counts as existing when its NICKNAME equals the trimmed
	 * display name and both its email and its phone rows pass the checks below. For example, name
	 * "Ann" with no mails and phones ["123"] is true if some card named Ann has a phone row "123".
	 * Both lists must be non-null, and the context argument is not used.
	 */
	public boolean checkDateIsExist(Context context, String displayname,
			List<String> mails, List<String> phonenums) {

		String strwhere = "";
		if (UtilToolKit.isNull(displayname)) {
			return false;
		} else {
			// check name
			strwhere = strwhere + " NICKNAME=?";
		}
		Cursor cur_name = null;
		try {
			cur_name = db.query(VCardTableName, new String[] { "ID",
					"NICKNAME", "NICKNAME_KEY", "FIRSTNAME", "FIRSTNAME_KEY",
					"LASTNAME", "LASTNAME_KEY", "PHONENUM", "EMAIL",
					"GROUPNAME", "GROUPID", "URL", "BRITHDAY", "KEYPASS",
					"VCARDSTRING" }, strwhere, toArgs(displayname.trim()), null, null, null);

			// No card with this name means no duplicate, so the email and phone checks are
			// skipped.
			if (cur_name == null || cur_name.getCount() == 0) {
				if (cur_name != null)
					cur_name.close();
				return false;
			}

			// check email and phone number
			if (cur_name.moveToFirst()) {
				do {
					long id_name = cur_name.getLong(cur_name
							.getColumnIndex("ID"));

					boolean result_mail = false, result_phone = false;
					result_mail = checkMailInSameCID(mails, id_name);
					result_phone = checkPhoneNumberInSameCID(phonenums, id_name);
					if (result_mail && result_phone) {
						return true;
					}
				} while (cur_name.moveToNext());
			}
			return false;

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {

			if (cur_name != null)
				cur_name.close();

		}

	}

	/**
	 * True when every card with this exact NICKNAME has the same ID and that ID equals cid, or
	 * when cid is -1 and the matches share one ID. Traced with cid -1: IDs 3,3 give true and 3,4
	 * give false; with cid 5, a single match with ID 3 gives false. No match at all also gives
	 * false. Unlike checkDateIsExist, the name is not trimmed.
	 */
	public boolean checkNameInSameCID(String displayname, long cid) {
		long id = cid;
		String strwhere = "";
		if (UtilToolKit.isNull(displayname)) {
			return false;
		} else {
			// check name
			strwhere = strwhere + " NICKNAME=?";
		}
		Cursor cur_name = null;
		try {
			cur_name = db.query(VCardTableName, new String[] { "ID",
					"NICKNAME", "NICKNAME_KEY", "FIRSTNAME", "FIRSTNAME_KEY",
					"LASTNAME", "LASTNAME_KEY", "PHONENUM", "EMAIL",
					"GROUPNAME", "GROUPID", "URL", "BRITHDAY", "KEYPASS",
					"VCARDSTRING" }, strwhere, toArgs(displayname), null, null, null);

			if (cur_name == null || !cur_name.moveToFirst())
				return false;
			do {
				long cid_name = cur_name.getLong(cur_name
						.getColumnIndex("ID"));
				// With cid -1 the first row's ID becomes the reference that every later row must
				// equal.
				if (cid_name != id && id != -1) {
					return false;
				}
				id = cid_name;

			} while (cur_name.moveToNext());

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (cur_name != null)
				cur_name.close();

		}
		return true;
	}

	public boolean checkMailInSameCID(List<String> mails, long cid) {
		Cursor curemail = null;
		// Example for two mails and CID 5: "CID=5 and (EMAIL=? or EMAIL=?)". With no mails there
		// is nothing to check, so the card passes.
		String strwhere = "CID=" + cid;
		List<String> whereArgs = new ArrayList<String>();
		if (mails.size() > 0) {
			for (int i = 0; i < mails.size(); i++) {
				if (i > 0)
					strwhere = strwhere + " or ";
				if (i == 0) {
					strwhere = strwhere + " and (";
				}
				strwhere = strwhere + "EMAIL=?";
				whereArgs.add(String.valueOf(mails.get(i)));

			}

			strwhere = strwhere + ")";
		} else {
			return true;
		}
		try {
			curemail = db.query(EMailTableName, new String[] { "ID", "CID",
					"TYPE", "EMAIL", "CHARSET" }, strwhere,
					whereArgs.toArray(new String[whereArgs.size()]), null, null,
					null);

			// Passing requires at least one stored email of this card to equal one of the given
			// addresses; one match is enough.
			if (curemail == null || curemail.getCount() == 0) {
				if (curemail != null)
					curemail.close();
				return false;
			}

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (curemail != null)
				curemail.close();

		}
		return true;
	}

	/**
	 * Same structure as the email check, but PHONENUMBER is compared exactly, so dashes must
	 * match, unlike the dash-stripping lookup in getDBIDWithPhoneNum.
	 */
	public boolean checkPhoneNumberInSameCID(List<String> phonenums, long cid) {
		Cursor curphone = null;
		String strwhere = "CID=" + cid;
		List<String> whereArgs = new ArrayList<String>();
		if (phonenums.size() > 0) {
			for (int i = 0; i < phonenums.size(); i++) {
				if (i == 0) {
					strwhere = strwhere + " and (";
				}
				if (i > 0)
					strwhere = strwhere + " or ";

				strwhere = strwhere + "PHONENUMBER=?";
				whereArgs.add(String.valueOf(phonenums.get(i)));

			}
			strwhere = strwhere + ")";
		} else {
			return true;
		}
		try {
			curphone = db.query(PhoneNumberTableName, new String[] { "ID",
					"CID", "TYPE", "PHONENUMBER" }, strwhere,
					whereArgs.toArray(new String[whereArgs.size()]), null, null,
					null);

			if (curphone == null || curphone.getCount() == 0) {
				if (curphone != null)
					curphone.close();
				return false;
			}

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (curphone != null)
				curphone.close();

		}
		return true;
	}

	/**
	 * Synchronized on this instance, as are the other bulk loaders, so two of them cannot share a
	 * DBKit at once. It builds a card per row and adds it only when the visibility rule below
	 * allows. A NULL name column or a non-numeric GROUPID throws, and the method then returns
	 * false with the cards added so far.
	 */
	public synchronized boolean setCursorToList(Handler handler, Cursor cur,
			List<CardInfo> cardInfoList) {
		UtilToolKit.OutMsg("------------------setCursorToList---------------------");
		try {
			if (cur != null) {
				UtilToolKit.OutMsg("cur:" + cur.getCount());
				int i = 0;
				while (cur.moveToNext()) {
					int dbid = cur.getInt(cur.getColumnIndex("ID"));
					String nikename = cur.getString(cur
							.getColumnIndex("NICKNAME"));
					String nikename_key = cur.getString(cur
							.getColumnIndex("NICKNAME_KEY"));
					String firstname = cur.getString(cur
							.getColumnIndex("FIRSTNAME"));
					String firstname_key = cur.getString(cur
							.getColumnIndex("FIRSTNAME_KEY"));
					String lastname = cur.getString(cur
							.getColumnIndex("LASTNAME"));
					String lastname_key = cur.getString(cur
							.getColumnIndex("LASTNAME_KEY"));
					String strKeyPass = cur.getString(cur
							.getColumnIndex("KEYPASS"));
					// The display name becomes "last first" when either part is non-blank:
					// LASTNAME "Smith" with FIRSTNAME "Ann" gives "Smith Ann", while only "Ann"
					// gives " Ann", which the trim further down turns into "Ann".
					if (lastname.trim().length() > 0
							|| firstname.trim().length() > 0) {
						nikename = lastname.trim() + " " + firstname.trim();
					}

					if (lastname_key.trim().length() > 0
							|| firstname_key.trim().length() > 0) {
						nikename_key = lastname_key.trim() + " "
								+ firstname_key.trim();
					}

					String groupid = cur.getString(cur
							.getColumnIndex("GROUPID"));

					String groupname = cur.getString(cur
							.getColumnIndex("GROUPNAME"));
					String strurl = cur.getString(cur.getColumnIndex("URL"));
					String brithday = cur.getString(cur
							.getColumnIndex("BRITHDAY"));

					CardInfo ci = new CardInfo();
					ci.isKeyPassWard = strKeyPass;
					ci.NikeName = nikename.trim();
					ci.NameKey = nikename_key.trim();
					ci.fristName = firstname.trim();
					ci.fristName_key = firstname_key.trim();
					ci.lastName = lastname.trim();
					ci.lastName_key = lastname_key.trim();
					ci.sFileKey = VCardKit.ID_TYPE_C + dbid;
					ci.dbID = dbid;
					ci.PeopleCursorid = -1;
					ci.sFullFilePath = "/";
					ci.strBrithDay = brithday;
					ci.strUrl = strurl;
					ci.iGroupID = Long.valueOf(groupid);

					setCardInfoPhoneNumberFromDB(ci, dbid);
					setCardInfoAddressFromDB(ci, dbid);
					setCardInfoEMailFromDB(ci, dbid);
					setCardInfoNodeFromDB(ci, dbid);
					setCardInfoSNSFromDB(ci, dbid);
					// Side tables are read one query per table per card, so loading N cards costs
					// six extra queries per card.
					setCardInfoLogoImageFromDB(ci, dbid);

					// check same case
					GroupBean gb = VCardKit.dbkit
							.getTeamWithFileKey(VCardKit.ID_TYPE_P + ""
									+ ci.PeopleCursorid);
					if (gb != null) {
						continue;
					}
					gb = GroupXml.getGroupWithGName(groupname);
					if (gb != null) {
						ci.sGroupName = gb.getName();
						ci.iGroupID = gb.getId();
						ci.GB = gb;

					} else {

						ci.iGroupID = -1;
						ci.sGroupName = "";
					}

					// A card is shown when it has no password of its own and its group is missing
					// or unlocked, or whenever the app password has been verified.
					if ((UtilToolKit.isNull(ci.isKeyPassWard)&&(gb==null||(gb!=null&&gb.getIslockKey().trim().length()==0)))
							|| (VCardKit.isKeyPassOk)) {
						cardInfoList.add(ci);
					} else {
						UtilToolKit.OutMsg(ci.NikeName + " ci.isKeyPassWard:"
								+ strKeyPass);
					}
					// The counter includes hidden cards, so progress reaches 100 even when some
					// cards are filtered out.
					i++;
					if (handler != null) {
						Message msg = new Message();

						Bundle b = new Bundle();
						// Percent loaded is truncated: 1 of 3 rows gives 33, and 3 of 3 gives 100;
						// the value travels as text under "loadnum".
						double bl = (double) i / cur.getCount();
						int loadnum = (int) (bl * 100);
						b.putString("loadnum", loadnum + "");
						b.putBoolean("isioading", true);
						msg.setData(b);
						handler.sendMessage(msg);

					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Only the first image row is used. The Base64 text is decoded to bytes and then to a Bitmap;
	 * BitmapFactory returns null for bytes it cannot decode, and with no row at all logbmp keeps
	 * whatever it held before.
	 */
	public void setCardInfoLogoImageFromDB(CardInfo ci, int cid) {
		Cursor cur = null;
		try {
			cur = db.query(LogoImageTableName, new String[] { "ID", "CID",
					"TYPE", "IMAGE" }, " CID=" + cid, null, null, null, null);
			if (cur.moveToFirst()) {
				cur.getString(cur.getColumnIndex("TYPE"));
				String base64Str = cur.getString(cur.getColumnIndex("IMAGE"));
				byte imageTyte[]=Base64.decodeBase64(base64Str.getBytes());
				ci.logbmp = BitmapFactory.decodeByteArray(imageTyte, 0, imageTyte.length);


			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null)
				cur.close();
		}
	}

	/**
	 * Phone, PhoneType and PhoneDB_ID are parallel lists: index i of each describes the same row.
	 * They are cleared only after the query succeeds, so a failed query leaves the previous values
	 * in place.
	 */
	public void setCardInfoPhoneNumberFromDB(CardInfo ci, int cid) {
		Cursor cur = null;
		try {
			cur = db.query(PhoneNumberTableName, new String[] { "ID", "CID",
					"TYPE", "PHONENUMBER" }, " CID=" + cid, null, null, null,
					null);
			ci.Phone.clear();
			ci.PhoneDB_ID.clear();
			ci.PhoneType.clear();
			while (cur.moveToNext()) {
				String strtype = cur.getString(cur.getColumnIndex("TYPE"));
				String text = cur.getString(cur.getColumnIndex("PHONENUMBER"));
				long dbid = cur.getLong(cur.getColumnIndex("ID"));
				ci.PhoneDB_ID.add(dbid);
				ci.Phone.add(text);
				ci.PhoneType.add(strtype);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null)
				cur.close();
		}
	}

	/**
	 * Mail and MailType are filled in parallel; no row IDs are kept for emails, unlike phones,
	 * addresses, social links and notes.
	 */
	public void setCardInfoEMailFromDB(CardInfo ci, int cid) {
		Cursor cur = null;
		try {
			cur = db.query(EMailTableName, new String[] { "ID", "CID", "TYPE",
					"EMAIL", "CHARSET" }, " CID=" + cid, null, null, null,
					null);
			ci.Mail.clear();
			ci.MailType.clear();
			while (cur.moveToNext()) {
				String strtype = cur.getString(cur.getColumnIndex("TYPE"));
				String text = cur.getString(cur.getColumnIndex("EMAIL"));

				ci.Mail.add(text);
				ci.MailType.add(strtype);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null)
				cur.close();
		}
	}

	/**
	 * Returns null when no card has this ID. Names are not trimmed here, so LASTNAME "Smith" with
	 * an empty FIRSTNAME yields "Smith " with a trailing space. An exception after the row is
	 * found returns the partly filled CardInfo rather than null.
	 */
	public CardInfo getCardInfoFromDBWithCID(long dbid) {
		CardInfo ci = null;
		Cursor cur = null;
		try {
			cur = db.query(VCardTableName, new String[] { "ID", "NICKNAME",
					"NICKNAME_KEY", "FIRSTNAME", "FIRSTNAME_KEY", "LASTNAME",
					"LASTNAME_KEY", "PHONENUM", "EMAIL", "GROUPNAME",
					"GROUPID", "URL", "BRITHDAY", "KEYPASS", "VCARDSTRING" },
					" ID=" + dbid, null, null, null, null);
			UtilToolKit.OutMsg("curs:" + cur.getCount());
			if (cur != null)
				if (cur.moveToFirst()) {
					ci = new CardInfo();
					int id = cur.getInt(cur.getColumnIndex("ID"));
					String nikename = cur.getString(cur
							.getColumnIndex("NICKNAME"));
					String nikename_key = cur.getString(cur
							.getColumnIndex("NICKNAME_KEY"));
					String firstname = cur.getString(cur
							.getColumnIndex("FIRSTNAME"));
					String firstname_key = cur.getString(cur
							.getColumnIndex("FIRSTNAME_KEY"));
					String lastname = cur.getString(cur
							.getColumnIndex("LASTNAME"));
					String lastname_key = cur.getString(cur
							.getColumnIndex("LASTNAME_KEY"));
					String strKeyPass = cur.getString(cur
							.getColumnIndex("KEYPASS"));

					String strGroupName = cur.getString(cur
							.getColumnIndex("GROUPNAME"));

					if (lastname.trim().length() > 0
							|| firstname.trim().length() > 0) {
						nikename = lastname + " " + firstname;
					}

					if (lastname_key.trim().length() > 0
							|| firstname_key.trim().length() > 0) {
						nikename_key = lastname_key + " "
								+ firstname_key;
					}

					String groupid = cur.getString(cur
							.getColumnIndex("GROUPID"));

					String strurl = cur.getString(cur.getColumnIndex("URL"));
					String brithday = cur.getString(cur
							.getColumnIndex("BRITHDAY"));

					ci.NikeName = nikename;
					ci.NameKey = nikename_key;
					ci.fristName = firstname;
					ci.fristName_key = firstname_key;
					ci.lastName = lastname;
					ci.lastName_key = lastname_key;

					ci.sFileKey = VCardKit.ID_TYPE_C + id;
					ci.dbID = id;
					ci.PeopleCursorid = -1;
					ci.sFullFilePath = "/";
					ci.strBrithDay = brithday;
					ci.strUrl = strurl;
					ci.iGroupID = Long.valueOf(groupid);

					setCardInfoPhoneNumberFromDB(ci, id);
					setCardInfoAddressFromDB(ci, id);
					setCardInfoEMailFromDB(ci, id);
					setCardInfoNodeFromDB(ci, id);
					setCardInfoSNSFromDB(ci, id);
					setCardInfoLogoImageFromDB(ci, id);

					// The group comes from GroupXml by name; when found, the GROUPID value read
					// from the row stays in iGroupID, otherwise it is reset to -1.
					GroupBean gb = GroupXml.getGroupWithGName(strGroupName);
					ci.GB = gb;
					if (gb != null) {
						ci.sGroupName = gb.getName();
					} else {
						ci.iGroupID = -1;
						ci.sGroupName = "";
					}
					ci.isKeyPassWard = strKeyPass;
				}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null)
				cur.close();
		}
		return ci;
	}

	/**
	 * PosterArea, PosterAreaType and PosterDB_ID are parallel lists built in row order from the
	 * address table.
	 */
	public void setCardInfoAddressFromDB(CardInfo ci, int cid) {
		Cursor cur = null;
		try {
			cur = db.query(AddressTableName, new String[] { "ID", "CID",
					"TYPE", "ADDRESS", "CHARSET" }, " CID=" + cid, null, null,
					null, null);
			ci.PosterArea.clear();
			ci.PosterAreaType.clear();
			ci.PosterDB_ID.clear();
			while (cur.moveToNext()) {
				String strtype = cur.getString(cur.getColumnIndex("TYPE"));
				String text = cur.getString(cur.getColumnIndex("ADDRESS"));

				long dbid = cur.getLong(cur.getColumnIndex("ID"));
				ci.PosterDB_ID.add(dbid);
				ci.PosterArea.add(text);
				ci.PosterAreaType.add(strtype);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null)
				cur.close();
		}
	}

	/**
	 * SNS, SNSType and SNSDB_ID are parallel lists in row order.
	 */
	public void setCardInfoSNSFromDB(CardInfo ci, int cid) {
		Cursor cur = null;
		try {
			cur = db.query(SnSTableName, new String[] { "ID", "CID", "TYPE",
					"SNS", "CHARSET" }, " CID=" + cid, null, null, null, null);
			ci.SNS.clear();
			ci.SNSType.clear();
			ci.SNSDB_ID.clear();
			while (cur.moveToNext()) {
				String strtype = cur.getString(cur.getColumnIndex("TYPE"));
				String text = cur.getString(cur.getColumnIndex("SNS"));

				long dbid = cur.getLong(cur.getColumnIndex("ID"));
				ci.SNSDB_ID.add(dbid);
				ci.SNS.add(text);
				ci.SNSType.add(strtype);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null)
				cur.close();
		}
	}

	/**
	 * Only the note text and row IDs are loaded, into FreeInput and NodeDB_ID.
	 */
	public void setCardInfoNodeFromDB(CardInfo ci, int cid) {
		Cursor cur = null;
		try {
			cur = db.query(NodeTableName, new String[] { "ID", "CID", "TYPE",
					"NODE", "CHARSET" }, " CID=" + cid, null, null, null, null);
			ci.NodeDB_ID.clear();
			ci.FreeInput.clear();
			while (cur.moveToNext()) {
				String text = cur.getString(cur.getColumnIndex("NODE"));

				long dbid = cur.getLong(cur.getColumnIndex("ID"));
				ci.NodeDB_ID.add(dbid);
				ci.FreeInput.add(text);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null)
				cur.close();
		}

	}

	/**
	 * Does nothing when db is already open, apart from replacing the stored context.
	 */
	public void open(Context context) throws Exception {
		UtilToolKit.OutMsg("-----------DB open------------------");
		_context = context;
		if (db == null || !db.isOpen()) {
			try {
				db = context.openOrCreateDatabase(DataBaseName,
						Context.MODE_PRIVATE, null);
				// This runs before any table is created. On a new database the query fails,
				// getTagString catches the error and returns empty text, and that empty text marks
				// the first run.
				String tagstring = getTagString();
				VCardKit.isFirst = false;
				if (tagstring.trim().length() == 0) {
					VCardKit.isFirst = true;
				}

				// Each create call uses IF NOT EXISTS, so repeating them on every open is
				// harmless, except for the setup seed rows added each time.
				createCardTable();
				createSetupConfigTable();
				createAppConfigTable();
				createTeamListTable();
				createAddressTable();
				createEMailTable();
				createNodeTable();
				createPhoneNumberTable();
				createSNSTable();
				createLogoImageTable();

				createCallHistoryTable();

				createMyPhoneStateTable();

				// The seeded TAGSTRING is non-empty, so the next open reads it back and leaves
				// isFirst false.
				if (tagstring.trim().length() == 0) {
					VCardKit.isFirst = true;
					// keypass, history keypass, tagstring, starttype, themeid, importtype
					initAppConfig_Table("", "", "isFist=false", 1, 0, 0);
				}

				Log.v(TAG, "create  or Open DataBase");
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}

		}

	}

	/**
	 * The db field is kept after closing; open sees isOpen return false and reopens.
	 */
	public void close() {
		if (db != null)
			db.close();
	}

	/**
	 * Returns the raw vCard text of one card, or null when the ID is unknown or the column is
	 * NULL.
	 */
	public String getVCardStringWithID(long id) {
		String vcardstring = null;
		Cursor cur = null;
		try {
			cur = db
					.query(VCardTableName, new String[] { "ID", "NICKNAME",
							"NICKNAME_KEY", "FIRSTNAME", "FIRSTNAME_KEY",
							"LASTNAME", "LASTNAME_KEY", "PHONENUM", "GROUPNAME", "KEYPASS", "VCARDSTRING" },
							" ID=" + id, null, null, null, null);
			UtilToolKit.OutMsg("curs:" + cur.getCount());
			if (cur != null)
				if (cur.moveToFirst()) {
					vcardstring = cur.getString(cur
							.getColumnIndex("VCARDSTRING"));

				}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null)
				cur.close();
		}
		return vcardstring;
	}

	/**
	 * The first app-config row's KEYPASSWORD is decrypted with VCardKit's master password; empty
	 * text means no password and is returned without decryption.
	 */
	public String getKeyPassWordString() {
		String passstring = "";
		Cursor cur = null;
		try {
			cur = db.query(AppConfig_Table, new String[] { "ID", "KEYPASSWORD",
					"TAGSTRING" }, null, null, null, null, null);
			UtilToolKit.OutMsg("curs:" + cur.getCount());
			if (cur != null)
				if (cur.moveToFirst()) {
					passstring = cur
							.getString(cur.getColumnIndex("KEYPASSWORD"));

				}

			if (!UtilToolKit.isNull(passstring))
				passstring = EncrypeString.decrypt(VCardKit.VCARDMASTERPASSWORD,
						passstring);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null)
				cur.close();
		}
		return passstring;
	}

	/**
	 * Returns 0 when no row exists or the query fails; IMPORTTYPE is a text column read as an
	 * integer.
	 */
	public int getImportType() {
		int themeid = 0;
		Cursor cur = null;
		try {
			cur = db.query(AppConfig_Table, new String[] { "ID", "IMPORTTYPE" },
					null, null, null, null, null);
			UtilToolKit.OutMsg("curs:" + cur.getCount());
			if (cur != null)
				if (cur.moveToFirst()) {
					themeid = cur.getInt(cur.getColumnIndex("IMPORTTYPE"));

				}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null)
				cur.close();
		}
		return themeid;
	}

	/**
	 * The second projection entry packs ten column names into one string; the entries are joined
	 * with commas into the SELECT list, so each name still resolves through getColumnIndex. With
	 * no matching row every slot stays null, and with duplicate rows the first one wins.
	 */
	public String[] getSetupConfigData(String DataType) {
		UtilToolKit.OutMsg("==================getSetupConfigData");
		String[] strData = new String[11];
		Cursor cur = null;
		try {
			cur = db.query(SetupConfig_Table, new String[] {
					"ID",
					"DATATYPE,DATA1,DATA2,DATA3,"
							+ "DATA4,DATA5,DATA6,DATA7" + ",DATA8,DATA9,DATA10" },
					"DATATYPE=?", toArgs(DataType), null, null, null);
			UtilToolKit.OutMsg("curs:" + cur.getCount());
			if (cur != null)
				if (cur.moveToFirst()) {
					strData[0] = cur.getString(cur.getColumnIndex("DATATYPE"));
					strData[1] = cur.getString(cur.getColumnIndex("DATA1"));
					strData[2] = cur.getString(cur.getColumnIndex("DATA2"));
					strData[3] = cur.getString(cur.getColumnIndex("DATA3"));
					strData[4] = cur.getString(cur.getColumnIndex("DATA4"));
					strData[5] = cur.getString(cur.getColumnIndex("DATA5"));
					strData[6] = cur.getString(cur.getColumnIndex("DATA6"));
					strData[7] = cur.getString(cur.getColumnIndex("DATA7"));
					strData[8] = cur.getString(cur.getColumnIndex("DATA8"));
					strData[9] = cur.getString(cur.getColumnIndex("DATA9"));
					strData[10] = cur.getString(cur.getColumnIndex("DATA10"));

				}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null)
				cur.close();
		}
		return strData;
	}

	/**
	 * open seeds USERVIEWMODE with DATA1 "2", so that is the value until updated; if the row is
	 * missing, slot 1 is null and parseInt throws NumberFormatException.
	 */
	public int getUserViewMode() {
		return Integer.parseInt(getSetupConfigData("USERVIEWMODE")[1]);

	}
	
	/**
	 * Falls back to "0", the seeded value, when DATA1 is empty or the row is missing.
	 */
	public String getQuickCallState()
	{
		 String[] strData= getSetupConfigData("QUICKCALL");
		 if(UtilToolKit.isNull(strData[1]))
			 strData[1]="0";
		 return strData[1];
		
	}

	/**
	 * Returns 0 when no app-config row exists.
	 */
	public int getThemeID() {
		int themeid = 0;
		Cursor cur = null;
		try {
			cur = db.query(AppConfig_Table, new String[] { "ID", "THEMEID" },
					null, null, null, null, null);
			UtilToolKit.OutMsg("curs:" + cur.getCount());
			if (cur != null)
				if (cur.moveToFirst()) {
					themeid = cur.getInt(cur.getColumnIndex("THEMEID"));

				}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null)
				cur.close();
		}
		return themeid;
	}

	/**
	 * Same decryption path as getKeyPassWordString, applied to the separate call-history password
	 * column.
	 */
	public String getCallHistoryKeyPassWordString() {
		String passstring = "";
		Cursor cur = null;
		try {
			cur = db.query(AppConfig_Table, new String[] { "ID", "KEYPASSWORD",
					"HISTORYKEYPASSWORD" }, null, null, null, null, null);
			UtilToolKit.OutMsg("curs:" + cur.getCount());
			if (cur != null)
				if (cur.moveToFirst()) {
					passstring = cur.getString(cur
							.getColumnIndex("HISTORYKEYPASSWORD"));

				}

			if (!UtilToolKit.isNull(passstring))
				passstring = EncrypeString.decrypt(VCardKit.VCARDMASTERPASSWORD,
						passstring);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null)
				cur.close();
		}
		return passstring;
	}

	/**
	 * Inserts a new row each time and returns its ID as the table's highest ID. The passwords are
	 * stored as given, while the getters decrypt any non-empty value, so callers pass empty text
	 * or already encrypted text.
	 */
	public int initAppConfig_Table(String keypass, String callhistorykeypass,
			String tagstring, int starttype, int themeid, int importtype) {
		UtilToolKit.OutMsg("-----------initAppConfig_Table------------------");
		String sql = "insert into " + AppConfig_Table
				+ " values(null,?,?,?,?,?,?)";
		try {
			db.execSQL(sql, toArgs(keypass, callhistorykeypass, tagstring,
					starttype, themeid, importtype));

			Log.v(TAG, "insert  Table " + AppConfig_Table + " 1 record ok");
		} catch (Exception e) {
			e.printStackTrace();
			Log.v(TAG, "insert  Table " + AppConfig_Table + " 1 record fail");
			return -1;
		} finally {
			Log.v(TAG, "insert  Table Ok ");
		}
		Cursor cursor = db.rawQuery("SELECT ID FROM " + AppConfig_Table
				+ " order by ID DESC", null);
		cursor.moveToFirst();
		int i = cursor.getInt(cursor.getColumnIndex("ID"));

		cursor.close();
		return i;
	}

	/**
	 * Always inserts, even if the DATATYPE exists; changing a setting goes through
	 * updateSetupConfigTable, which rewrites every row of that type.
	 */
	public boolean initSetupConfig_Table(String DATATYPE, String DATA1,
			String DATA2, String DATA3, String DATA4, String DATA5,
			String DATA6, String DATA7, String DATA8, String DATA9,
			String DATA10) {
		UtilToolKit.OutMsg("-----------initSetupConfig_Table------------------");
		String sql = "insert into " + SetupConfig_Table
				+ " values(null,?,?,?,?,?,?,?,?,?,?,?)";
		try {
			db.execSQL(sql, toArgs(DATATYPE, DATA1, DATA2, DATA3, DATA4,
					DATA5, DATA6, DATA7, DATA8, DATA9, DATA10));

			Log.v(TAG, "insert  Table " + SetupConfig_Table + " 1 record ok");
		} catch (Exception e) {
			e.printStackTrace();
			Log.v(TAG, "insert  Table " + SetupConfig_Table + " 1 record fail");
			return false;
		} finally {
			Log.v(TAG, "insert  initSetupConfig_Table Ok ");
		}

		return true;
	}

	/**
	 * Deleting first keeps one ringtone row per group. The returned ID is the table's highest ID
	 * after the insert, and it is -1 on failure.
	 */
	public int AddNewGroupRingtoneToDB(long gid, String custom_ringtone,
			String groupname, String node1, String node2, String node3) {
		deleteGroupRingtoneWithGID(gid);
		String sql = "insert into " + GroupRingtoneTableName
				+ " values(null,?,?,?,?,?,?)";
		int id = -1;
		Cursor cursor = null;
		try {
			db.execSQL(sql, toArgs(gid, custom_ringtone, groupname, node1,
					node2, node3));

			Log.v(TAG, "insert  Table " + GroupRingtoneTableName
					+ " 1 record ok");
			cursor = db.rawQuery("SELECT ID FROM " + GroupRingtoneTableName
					+ " order by ID DESC", null);
			cursor.moveToFirst();
			id = cursor.getInt(cursor.getColumnIndex("ID"));
		} catch (Exception e) {
			e.printStackTrace();
			Log.v(TAG, "insert  Table " + GroupRingtoneTableName
					+ " 1 record fail");
			return -1;
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return id;
	}

	/**
	 * Removes every ringtone row of the group; no matching row still counts as success.
	 */
	public boolean deleteGroupRingtoneWithGID(long gid) {
		String sql = "delete from " + GroupRingtoneTableName
				+ " where GROUP_ID=" + gid;
		try {

			db.execSQL(sql);
			Log.v(TAG, "delete GroupRingtoneTableName" + "  Table "
					+ GroupRingtoneTableName + " 1 record ok" + ":id " + gid);
		} catch (Exception e) {
			e.printStackTrace();
			Log.v(TAG, "delete GroupRingtoneTableName   Table "
					+ GroupRingtoneTableName + " 1 record fail:id " + gid);
			return false;
		} finally {
			Log.v(TAG, "delete GroupRingtoneTableName   Table Ok :id " + gid);
		}
		return true;
	}

	/**
	 * Twelve values are bound in the Teams column order after the null ID. teamindex arrives as
	 * text and goes into the INT column that queries sort by. The new ID is read outside the try
	 * block.
	 */
	public int addNewTeamToTable(String contactgid, String teamname, String teamcolor,
			String teamcolorindex, String teamresindex,
			String lockkey, String teamindex, String strringtoneuri, String textcolor,String title,String type,String teamliststring) {
		
		
		String sql = "insert into " + Teams_Table
				+ " values(null,?,?,?,?,?,?,?,?,?,?,?,?)";
		UtilToolKit.OutMsg("-------------------addNewTeamToTable-------------------");
		UtilToolKit.OutMsg("SQL:" + sql);
		try {
			db.execSQL(sql, toArgs(contactgid, teamname, teamcolor,
					teamcolorindex, teamresindex, lockkey, teamindex,
					strringtoneuri, textcolor, title, type, teamliststring));
			Log.v(TAG, "insert  Table " + Teams_Table + " 1 record ok");

		} catch (Exception e) {
			e.printStackTrace();
			Log.v(TAG, "insert  Table " + Teams_Table + " 1 record fail");
			return -1;
		} finally {
			Log.v(TAG, "insert  Table Ok ");
		}

		Cursor cursor = db.rawQuery("SELECT ID FROM " + Teams_Table
				+ " order by ID DESC", null);
		cursor.moveToFirst();
		int i = cursor.getInt(cursor.getColumnIndex("ID"));
		cursor.close();
		return i;

	}

	/**
	 * TEAMLISTSTRING is matched with LIKE on a substring, so a key that is a prefix of another
	 * also matches: key "X1" finds a list containing "X12". Teams with CONTACTGID '-2' are
	 * skipped, and when several match, the lowest TEAMINDEX wins. It returns null for a blank key,
	 * no match or a parse error.
	 */
	public GroupBean getTeamWithFileKey(String sFileKey) {
		UtilToolKit.OutMsg("--------------------getTeamWithFileKey----------------------");
		Cursor cur = null;
		UtilToolKit.OutMsg("sFileKey:" + sFileKey);
		if(UtilToolKit.isNull(sFileKey))
			return null;
		
		GroupBean gb=null;
		String strwhere="CONTACTGID<>'-2' and   TEAMLISTSTRING like ?";
		try {
			cur = db.query(Teams_Table, new String[] { "ID", "CONTACTGID","TEAMNAME", "TEAMCOLOR",
							"TEAMCOLORINDEX", "TEAMRESINDEX", "LOCKSTRING",
							"TEAMINDEX",  "RINGTONEURI","TEXTCOLOR","TITLE","TYPE","TEAMLISTSTRING" }, strwhere, toArgs("%" + sFileKey + "%"),
							null, null, "TEAMINDEX asc");
			if (cur != null) {
				UtilToolKit.OutMsg("cur:" + cur.getCount());
				if (cur.moveToFirst()) {
					gb=new GroupBean();
					setGroupBeanFromTeamCur(gb,cur);
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
			gb = null;
		} finally {
			if (cur != null)
				cur.close();
		}
		return gb;
	}

	/**
	 * Exact name match; unlike getTeamWithFileKey, this includes teams with CONTACTGID '-2'.
	 */
	public GroupBean getTeamWithName(String gname) {

		Cursor cur = null;
		if(UtilToolKit.isNull(gname))
			return null;
		
		GroupBean gb=null;
		try {
			cur = db.query(Teams_Table, new String[] { "ID", "CONTACTGID","TEAMNAME", "TEAMCOLOR",
							"TEAMCOLORINDEX", "TEAMRESINDEX", "LOCKSTRING",
							"TEAMINDEX",  "RINGTONEURI","TEXTCOLOR","TITLE","TYPE","TEAMLISTSTRING" }, "TEAMNAME=?",
					toArgs(gname),
							null, null, "TEAMINDEX asc");
			
				if (cur.moveToFirst()) {
					gb=new GroupBean();
					setGroupBeanFromTeamCur(gb,cur);
				}

			

		} catch (Exception e) {
			e.printStackTrace();
			gb = null;
		} finally {
			if (cur != null)
				cur.close();
		}
		return gb;
	}
	
	

	/**
	 * Looks the team up by its ID passed as text and returns null when none matches.
	 */
	public String getTeamListString(String teamid) {
		String teamstring = null;
		Cursor cur = null;
		try {
			cur = db.query(Teams_Table, new String[] { "ID",
					"TEAMLISTSTRING", }, " ID=?", toArgs(teamid),
					null, null, null);
			UtilToolKit.OutMsg("curs:" + cur.getCount());
			if (cur != null)
				if (cur.moveToFirst()) {
					teamstring = cur.getString(cur
							.getColumnIndex("TEAMLISTSTRING"));

				}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null)
				cur.close();
		}
		return teamstring;
	}

	/**
	 * Returns 0 when the team is missing or the value is empty. The parse runs after the cursor is
	 * closed and outside the try block, so a non-numeric value throws NumberFormatException to the
	 * caller.
	 */
	public int getTeamColorIndexWithName(String teamname) {
		String teamColor = "";
		Cursor cur = null;
		try {
			cur = db.query(Teams_Table, new String[] { "ID", "CONTACTGID","TEAMNAME", "TEAMCOLOR",
							"TEAMCOLORINDEX", "TEAMRESINDEX", "LOCKSTRING",
							"TEAMINDEX",  "RINGTONEURI","TEXTCOLOR","TITLE","TYPE","TEAMLISTSTRING" }, "TEAMNAME=?",
					toArgs(teamname),
							null, null, "TEAMINDEX asc");
			UtilToolKit.OutMsg("curs:" + cur.getCount());
			if (cur != null)
				if (cur.moveToFirst()) {
					teamColor = cur
							.getString(cur.getColumnIndex("TEAMCOLORINDEX"));

				}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null)
				cur.close();
		}

		return teamColor.trim().length() > 0 ? Integer.parseInt(teamColor) : 0;

	}
	
	/**
	 * Returns the TEAMCOLOR value of the first team with this name, or -1 when there is none or
	 * the value is empty.
	 */
	public int getTeamColorWithName(String teamname) {
		String teamColor = "";
		Cursor cur = null;
		try {
			cur = db.query(Teams_Table, new String[] { "ID", "CONTACTGID","TEAMNAME", "TEAMCOLOR",
							"TEAMCOLORINDEX", "TEAMRESINDEX", "LOCKSTRING",
							"TEAMINDEX",  "RINGTONEURI","TEXTCOLOR","TITLE","TYPE","TEAMLISTSTRING" }, "TEAMNAME=?",
					toArgs(teamname),
							null, null, "TEAMINDEX asc");
			UtilToolKit.OutMsg("curs:" + cur.getCount());
			if (cur != null)
				if (cur.moveToFirst()) {
					teamColor = cur
							.getString(cur.getColumnIndex("TEAMCOLOR"));

				}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null)
				cur.close();
		}

		// The -1 default differs from the sibling getters, which fall back to 0.
		return teamColor.trim().length() > 0 ? Integer.parseInt(teamColor) : -1;

	}

	/**
	 * Returns 0 for a missing team or empty value; a non-numeric value throws from the parse
	 * outside the try block.
	 */
	public int getTeamResindexWithName(String teamname) {
		String teamResindex = "";
		Cursor cur = null;
		try {
			cur = db.query(Teams_Table, new String[] { "ID", "CONTACTGID","TEAMNAME", "TEAMCOLOR",
							"TEAMCOLORINDEX", "TEAMRESINDEX", "LOCKSTRING",
							"TEAMINDEX",  "RINGTONEURI","TEXTCOLOR","TITLE","TYPE","TEAMLISTSTRING" }, "TEAMNAME=?",
					toArgs(teamname),
							null, null, "TEAMINDEX asc");
			UtilToolKit.OutMsg("curs:" + cur.getCount());
			if (cur != null)
				if (cur.moveToFirst()) {
					teamResindex = cur.getString(cur
							.getColumnIndex("TEAMRESINDEX"));

				}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null)
				cur.close();
		}
		return teamResindex.trim().length() > 0 ? Integer
				.parseInt(teamResindex) : 0;
	}

	/**
	 * TEAMINDEX is read as text and parsed, with 0 when the team is missing or the value is empty.
	 */
	public int getTeamIndexWithName(String teamname) {
		String teamIndex = "";
		Cursor cur = null;
		try {
			cur = db.query(Teams_Table, new String[] { "ID", "CONTACTGID","TEAMNAME", "TEAMCOLOR",
							"TEAMCOLORINDEX", "TEAMRESINDEX", "LOCKSTRING",
							"TEAMINDEX",  "RINGTONEURI","TEXTCOLOR","TITLE","TYPE","TEAMLISTSTRING" }, "TEAMNAME=?",
					toArgs(teamname),
							null, null, "TEAMINDEX asc");
			UtilToolKit.OutMsg("curs:" + cur.getCount());
			if (cur != null)
				if (cur.moveToFirst()) {
					teamIndex = cur.getString(cur.getColumnIndex("TEAMINDEX"));

				}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null)
				cur.close();
		}

		return teamIndex.trim().length() > 0 ? Integer.parseInt(teamIndex) : 0;

	}
	
	/**
	 * Removes every team with this name; cards still carry the name in GROUPNAME.
	 */
	public boolean deleteTeamWithName(String gname) {
		String sql="delete from " + Teams_Table
		+ " where TEAMNAME=?";
		UtilToolKit.OutMsg("-------------------deleteTeamWithGID-------------------");
		UtilToolKit.OutMsg("SQL:" + sql);
		
		try {

			db.execSQL(sql, toArgs(gname));
			Log.v(TAG, "delete Teams_Table    1 record ok:id "
					+ gname);
		} catch (Exception e) {
			e.printStackTrace();
			Log.v(TAG, "delete Teams_Table     1 record fail:id "
					+ gname);
			return false;
		} finally {
			Log.v(TAG, "delete Teams_Table    Ok :id " + gname);
		}
		return true;
	}

	/**
	 * Deletes by the team's own ID; cards linked by name are left as they are.
	 */
	public boolean deleteTeamWithGID(long did) {
		String sql="delete from " + Teams_Table
				+ " where ID=" + did;
		UtilToolKit.OutMsg("-------------------deleteTeamWithGID-------------------");
		UtilToolKit.OutMsg("SQL:" + sql);
		
		try {

			db.execSQL(sql);
			Log.v(TAG, "delete Teams_Table    1 record ok:id "
					+ did);
		} catch (Exception e) {
			e.printStackTrace();
			Log.v(TAG, "delete Teams_Table     1 record fail:id "
					+ did);
			return false;
		} finally {
			Log.v(TAG, "delete Teams_Table    Ok :id " + Teams_Table);
		}
		return true;
	}

	/**
	 * The name serves as the key, because both the SET list and the WHERE clause use gb.getName(),
	 * so this cannot rename a team, and every row with that name receives the same values.
	 */
	public boolean updateTeamToDbWithGroupBean(GroupBean gb) {
		UtilToolKit.OutMsg("--------------------------updateTeamToDbWithGroupBean------------------");
		try {
			String sql = "update " + Teams_Table + " set CONTACTGID=?"
					+" ,TEAMNAME=? ,TEAMCOLOR=? ,TEAMCOLORINDEX=?"
					+" ,TEAMRESINDEX=? ,LOCKSTRING=? ,TEAMINDEX=?"
					+" ,RINGTONEURI=? ,TEXTCOLOR=? ,TITLE=? ,TYPE=?"
					+" ,TEAMLISTSTRING=? where TEAMNAME=?";
			db.execSQL(sql, toArgs(gb.SDBId, gb.getName(), gb.getColor(),
					gb.getColorIndex(), gb.getImageResourceIndex(),
					gb.getIslockKey(), gb.getIndex(), gb.getStrRingtoneUri(),
					gb.getTextColor(), gb.getTitle(), gb.getType(),
					gb.getItemsString(), gb.getName()));
			UtilToolKit.OutMsg("update  Table " + Teams_Table+" 1 record ok");
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * Returns empty text when the table is empty or missing, which is what open uses to detect a
	 * first run.
	 */
	public String getTagString() {
		UtilToolKit.OutMsg("-----------getTagString------------------");
		String tagstring = "";
		Cursor cur = null;
		try {
			cur = db.query(AppConfig_Table, new String[] { "ID", "KEYPASSWORD",
					"TAGSTRING", "STARTTYPE" }, null, null, null, null, null);
			UtilToolKit.OutMsg("curs:" + cur.getCount());
			if (cur != null)
				if (cur.moveToFirst()) {
					tagstring = cur.getString(cur.getColumnIndex("TAGSTRING"));

				}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null)
				cur.close();
		}
		return tagstring;
	}

	/**
	 * Defaults to 1, the value open seeds into a new app-config row.
	 */
	public int getStartType() {
		UtilToolKit.OutMsg("-----------getStartType------------------");
		int starttype = 1;
		Cursor cur = null;
		try {
			cur = db.query(AppConfig_Table, new String[] { "ID", "KEYPASSWORD",
					"TAGSTRING", "STARTTYPE" }, null, null, null, null, null);
			UtilToolKit.OutMsg("curs:" + cur.getCount());
			if (cur != null)
				if (cur.moveToFirst()) {
					starttype = cur
							.getInt(cur.getColumnIndex("STARTTYPE"));

				}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null)
				cur.close();
		}
		return starttype;
	}

	/**
	 * Returns empty text when the group has no ringtone row.
	 */
	public String getGroupRingtoneWithGID(long gid) {
		String custom_ringtone = "";
		Cursor cur = null;
		try {
			cur = db.query(GroupRingtoneTableName, new String[] { "ID",
					"GROUP_ID", "CUSTOM_RINGTONE", }, "GROUP_ID=?", toArgs(gid), null, null,
					null);
			UtilToolKit.OutMsg("curs:" + cur.getCount());
			if (cur != null)
				if (cur.moveToFirst()) {

					custom_ringtone = cur.getString(cur
							.getColumnIndex("CUSTOM_RINGTONE"));
				}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null)
				cur.close();
		}
		return custom_ringtone;

	}

	/**
	 * Updates only an existing row; with no row for the group nothing is written, yet gid is still
	 * returned, so new groups need AddNewGroupRingtoneToDB.
	 */
	public long updateGroupRingtoneToDb(long gid, String custom_ringtone) {
		try {
			String sql = "update " + GroupRingtoneTableName
					+ " set CUSTOM_RINGTONE=?"
					+ " where GROUP_ID='" + gid + "'";
			db.execSQL(sql, new Object[] { custom_ringtone });
			UtilToolKit.OutMsg("update  Table " + GroupRingtoneTableName
					+ " 1 record ok");
		} catch (Exception e) {
			e.printStackTrace();
			Log.v(TAG, "update  Table " + GroupRingtoneTableName
					+ " 1 record fail");
			return -1;
		} finally {
			Log.v(TAG, "update  Table Ok ");
		}
		return gid;

	}

	/**
	 * The new values land on every row whose DATATYPE matches, including the duplicate seed rows,
	 * and the result is true even when none match.
	 */
	public boolean updateSetupConfigTable(String DataType, String Data1,
			String Data2, String Data3, String Data4, String Data5,
			String Data6, String Data7, String Data8, String Data9,
			String Data10) {
		UtilToolKit.OutMsg("===========updateSetupConfigTable===============");
		Cursor cursor = null;
		try {
			String sql = "update " + SetupConfig_Table + " set DATA1=?"
					+ ",DATA2=?,DATA3=?,DATA4=?,DATA5=?,DATA6=?"
					+ ",DATA7=?,DATA8=?,DATA9=?,DATA10=? where DATATYPE=?";
			db.execSQL(sql, toArgs(Data1, Data2, Data3, Data4, Data5, Data6,
					Data7, Data8, Data9, Data10, DataType));
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			Log.v(TAG, "update  Table " + SetupConfig_Table + " 1 record fail");
			return false;
		} finally {
			if (cursor != null)
				cursor.close();
		}

	}

	/**
	 * Sets STARTTYPE on every app-config row, then returns the highest row ID as the result; with
	 * the single seeded row that is its ID, for example 1.
	 */
	public int updateStartType(int starttype) {
		Cursor cursor = null;
		try {
			String sql = "update " + AppConfig_Table + " set STARTTYPE="
					+ starttype;
			db.execSQL(sql);
			Log.v(TAG, "update  Table " + AppConfig_Table + " 1 record ok");
			cursor = db.rawQuery("SELECT ID FROM " + AppConfig_Table
					+ " order by ID DESC", null);
			cursor.moveToFirst();
			return cursor.getInt(cursor.getColumnIndex("ID"));
		} catch (Exception e) {
			e.printStackTrace();
			Log.v(TAG, "update  Table " + AppConfig_Table + " 1 record fail");
			return -1;
		} finally {
			if (cursor != null)
				cursor.close();
		}

	}

	/**
	 * Same all-rows update as updateStartType, applied to IMPORTTYPE.
	 */
	public int updateImportType(int importtype) {
		Cursor cursor = null;
		try {
			String sql = "update " + AppConfig_Table + " set IMPORTTYPE="
					+ importtype;
			db.execSQL(sql);
			Log.v(TAG, "insert  Table " + AppConfig_Table + " 1 record ok");
			cursor = db.rawQuery("SELECT ID FROM " + AppConfig_Table
					+ " order by ID DESC", null);
			cursor.moveToFirst();
			return cursor.getInt(cursor.getColumnIndex("ID"));
		} catch (Exception e) {
			e.printStackTrace();
			Log.v(TAG, "insert  Table " + AppConfig_Table + " 1 record fail");
			return -1;
		} finally {
			if (cursor != null)
				cursor.close();
		}

	}

	/**
	 * Same all-rows update, applied to THEMEID.
	 */
	public int updateThemeid(int themeid) {
		Cursor cursor = null;
		try {

			String sql = "update " + AppConfig_Table + " set THEMEID="
					+ themeid;
			db.execSQL(sql);
			Log.v(TAG, "insert  Table " + AppConfig_Table + " 1 record ok");
			cursor = db.rawQuery("SELECT ID FROM " + AppConfig_Table
					+ " order by ID DESC", null);
			cursor.moveToFirst();
			return cursor.getInt(cursor.getColumnIndex("ID"));
		} catch (Exception e) {
			e.printStackTrace();
			Log.v(TAG, "insert  Table " + AppConfig_Table + " 1 record fail");
			return -1;
		} finally {
			if (cursor != null)
				cursor.close();
		}

	}

	/**
	 * TAGSTRING is bound as a parameter here; setting it to empty text would make the next open
	 * treat the database as a first run and add another app-config row.
	 */
	public int updateTagString(String tagstring) {
		Cursor cursor = null;

		try {

			String sql = "update " + AppConfig_Table + " set TAGSTRING=?";
			db.execSQL(sql, toArgs(tagstring));
			Log.v(TAG, "insert  Table " + AppConfig_Table + " 1 record ok");
			cursor = db.rawQuery("SELECT ID FROM " + AppConfig_Table
					+ " order by ID DESC", null);
			cursor.moveToFirst();
			return cursor.getInt(cursor.getColumnIndex("ID"));
		} catch (Exception e) {
			e.printStackTrace();
			Log.v(TAG, "insert  Table " + AppConfig_Table + " 1 record fail");
			return -1;
		} finally {
			if (cursor != null)
				cursor.close();
		}

	}

	/**
	 * The password is encrypted with VCardKit's master password before storage, which
	 * getKeyPassWordString reverses.
	 */
	public int updatekeyPass(String keypass) {
		String sql = "";
		Cursor cursor = null;
		try {
			String strEncrype = EncrypeString.encrypt(
					VCardKit.VCARDMASTERPASSWORD, keypass);

			sql = "update " + AppConfig_Table + " set KEYPASSWORD=?";
			db.execSQL(sql, toArgs(strEncrype));
			Log.v(TAG, "insert  Table " + AppConfig_Table + " 1 record ok");
			cursor = db.rawQuery("SELECT ID FROM " + AppConfig_Table
					+ " order by ID DESC", null);
			cursor.moveToFirst();
			return cursor.getInt(cursor.getColumnIndex("ID"));
		} catch (Exception e) {
			e.printStackTrace();
			Log.v(TAG, "insert  Table " + AppConfig_Table + " 1 record fail");
			return -1;
		} finally {
			if (cursor != null)
				cursor.close();
		}

	}

	/**
	 * Encrypted the same way as the app password but kept in HISTORYKEYPASSWORD.
	 */
	public int updateCallHistorykeyPass(String keypass) {
		String sql = "";
		Cursor cursor = null;
		try {
			String strEncrype = EncrypeString.encrypt(
					VCardKit.VCARDMASTERPASSWORD, keypass);
			sql = "update " + AppConfig_Table + " set HISTORYKEYPASSWORD=?";
			db.execSQL(sql, toArgs(strEncrype));
			Log.v(TAG, "insert  Table " + AppConfig_Table + " 1 record ok");
			cursor = db.rawQuery("SELECT ID FROM " + AppConfig_Table
					+ " order by ID DESC", null);
			cursor.moveToFirst();
			return cursor.getInt(cursor.getColumnIndex("ID"));
		} catch (Exception e) {
			e.printStackTrace();
			Log.v(TAG, "insert  Table " + AppConfig_Table + " 1 record fail");
			return -1;
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * The filter checks whether the first character of a card's trimmed key occurs anywhere in
	 * strKey: with strKey "ABC", a card keyed "Bob" matches through "B". An empty key gives the
	 * pattern '%%', which matches everything. isnot negates the test, and a blank strKey applies
	 * no filter. The result of setCursorToList is not checked, so true is returned even if loading
	 * stopped early.
	 */
	public boolean getContactWithKeyToList(Handler handler, Context context,
			List<CardInfo> cardInfoList, String strKey, boolean isnot) {
		UtilToolKit.OutMsg("----------------getContactWithKeyToList---------------------");
		String whereStr = "";
		String[] whereArgs = null;
		String strNot = "";
		if (isnot)
			strNot = " not ";
		// matches contacts whose name key starts with one of the characters in strKey
		if (!UtilToolKit.isNull(strKey)) {
			whereStr = "  " + strNot
					+ "(? like '%'||substr(trim(NICKNAME_KEY),1,1)||'%' or "
					+ "? like '%'||substr(trim(LASTNAME_KEY),1,1)||'%')";
			whereArgs = new String[] { strKey, strKey };
		}
		UtilToolKit.OutMsg("whereStr:" + whereStr);
		Cursor cur = null;
		try {
			cur = db.query(VCardTableName, new String[] { "ID", "NICKNAME",
					"NICKNAME_KEY", "FIRSTNAME", "FIRSTNAME_KEY", "LASTNAME",
					"LASTNAME_KEY", "PHONENUM", "EMAIL", "GROUPNAME",
					"GROUPID", "URL", "BRITHDAY", "KEYPASS", "VCARDSTRING" },
					whereStr, whereArgs, null, null, "NICKNAME_KEY asc");
			setCursorToList(handler, cur, cardInfoList);
		} catch (Exception e) {
			e.printStackTrace();
			if (cur != null)
				cur.close();
			return false;
		} finally {
			if (cur != null)
				cur.close();

		}
		return true;
	}

	/**
	 * Returns null without reading when the list or team is null, the app password is not
	 * verified, or the team name is blank. Otherwise cards whose GROUPNAME equals the team name
	 * are appended to the given list, which is then returned.
	 */
	public List<CardInfo> getTeamUserToList(Context _context, GroupBean gb,
			List<CardInfo> userlist) {
		UtilToolKit.OutMsg("-----------getTeamUserToList-------------------");
		if (userlist == null || gb == null || !VCardKit.isKeyPassOk)
			return null;

		String GroupName=gb.getName();
		if (UtilToolKit.isNull(GroupName))
			return null;
		
		

		String whereStr = "";
		whereStr += " GROUPNAME=?";
		Cursor cur = null;
		try {
			cur = db.query(VCardTableName, new String[] { "ID", "NICKNAME",
					"NICKNAME_KEY", "FIRSTNAME", "FIRSTNAME_KEY", "LASTNAME",
					"LASTNAME_KEY", "PHONENUM", "EMAIL", "GROUPNAME",
					"GROUPID", "URL", "BRITHDAY", "KEYPASS", "VCARDSTRING" },
					whereStr, toArgs(GroupName), null, null, "NICKNAME_KEY asc");
			if (cur != null) {
				UtilToolKit.OutMsg("cur count:"+cur.getCount());
				setCursorToList(null, cur, userlist);
			}

		} catch (Exception e) {
			e.printStackTrace();
			if (cur != null)
				cur.close();
			return null;
		} finally {
			if (cur != null)
				cur.close();
		}

		return userlist;
	}
	/**
	 * Only items with the ID_TYPE_P prefix are handled: the rest of the item is parsed as a
	 * contact ID, ContactKit5 maps it to a raw ID, and -1 skips the item. A non-numeric remainder
	 * throws to the caller. It returns false only when the team has no item list.
	 */
	public boolean loadContactIDInTeam(Context _context, GroupBean gb,
			List<CardInfo> userlist)
	{
		UtilToolKit.OutMsg("------------------------loadContactIDInTeam-------------------");
		gb.getId();
		CardInfo ci; 
		List<String> gbItems = gb.getItems();

		if (gbItems != null) {
			UtilToolKit.OutMsg("gbItems:" + gbItems.size());
			for (int i = 0; i < gbItems.size(); i++) {
				UtilToolKit.OutMsg("gbItems.get(i):" + i + ">>>>>>>>>>>>"
						+ gbItems.get(i));

				if (gbItems.get(i).startsWith(VCardKit.ID_TYPE_P)) {
					String sfilekey=gbItems.get(i);
					String contactId = sfilekey.substring(VCardKit.ID_TYPE_P
							.length());
					long rawId = ContactKit5.getRawIdWithContactid(_context, Long
							.parseLong(contactId));
					UtilToolKit.OutMsg("getRawIdWithContactid cid:" +rawId);
					if(rawId==-1)
					{
						ci = null;
					}
					else{
					
					ci = VCardKit
							.getCardInfoWithSFileKey(_context, gbItems.get(i));
					}
					UtilToolKit.OutMsg("ci:" +ci);
					
					if (ci != null ) {

						if(ci.isKeyPassWard.length()>0)//有密码
						{
							if(VCardKit.isKeyPassOk)
								userlist.add(ci);
						}
						else
						{//无密码
							userlist.add(ci);
						}
						
					}
					
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Each card is deleted through deleteCardInfoFromdb so its side rows go too; a failure for a
	 * single card is not reported in the result.
	 */
	public synchronized boolean deleteAllCardFromDB(Context _context) {
		Cursor cur=null;
		try {
			
			UtilToolKit.OutMsg("----------------deleteAllCatdFromDB---------");
			cur = db.query(VCardTableName, new String[] { "ID", "NICKNAME",
 					"NICKNAME_KEY", "FIRSTNAME", "FIRSTNAME_KEY", "LASTNAME",
 					"LASTNAME_KEY", "PHONENUM", "EMAIL", "GROUPNAME",
 					"GROUPID", "URL", "BRITHDAY", "KEYPASS", "VCARDSTRING" },
 					null, null, null, null, null);
			UtilToolKit.OutMsg("curs:" + cur.getCount());
			if (cur != null) {
 				while (cur.moveToNext()) {
 					int dbid = cur.getInt(cur.getColumnIndex("ID"));
 					deleteCardInfoFromdb(dbid);

 				}

 			} else {

 				return false;
 			}
			cur.close();
		} catch (Exception e) {
			e.printStackTrace();
			if(cur!=null)
				cur.close();
			return false;
		} 
		finally
		{
			if(cur!=null)
				cur.close();
		}
		return true;
	}

	/**
	 * Exports every card, including password-protected ones, since no password state is checked.
	 * The first card that VCardKit fails to append ends the export with false, leaving earlier
	 * cards already written to the file. No group lookup is done, and names are not trimmed.
	 */
	public synchronized boolean exportDBAllToSDCard(Context _context, String strfilepath) {
		UtilToolKit.OutMsg("--------------------------exportDBAllToSDCard--------------------------");
		Cursor cur = null;
		
		try {
			cur = db.query(VCardTableName, new String[] { "ID", "NICKNAME",
 					"NICKNAME_KEY", "FIRSTNAME", "FIRSTNAME_KEY", "LASTNAME",
 					"LASTNAME_KEY", "PHONENUM", "EMAIL", "GROUPNAME",
 					"GROUPID", "URL", "BRITHDAY", "KEYPASS", "VCARDSTRING" },
 					null, null, null, null, null);
			UtilToolKit.OutMsg("curs:" + cur.getCount());
			if (cur != null) {
 				while (cur.moveToNext()) {
 					int dbid = cur.getInt(cur.getColumnIndex("ID"));
					
 					String nikename = cur.getString(cur.getColumnIndex("NICKNAME"));
 					String nikename_key = cur.getString(cur.getColumnIndex("NICKNAME_KEY"));
 					String firstname = cur.getString(cur.getColumnIndex("FIRSTNAME"));
 					String firstname_key = cur.getString(cur.getColumnIndex("FIRSTNAME_KEY"));
 					String lastname = cur.getString(cur.getColumnIndex("LASTNAME"));
 					String lastname_key = cur.getString(cur.getColumnIndex("LASTNAME_KEY"));
 					String strKeyPass = cur.getString(cur.getColumnIndex("KEYPASS"));
 					if (lastname.trim().length() > 0 || firstname.trim().length() > 0) {
 						nikename = lastname + " " + firstname;
 					}

 					if (lastname_key.trim().length() > 0 || firstname_key.trim().length() > 0) {
 						nikename_key =lastname_key + " " + firstname_key;
 					}

 					String groupid = cur.getString(cur.getColumnIndex("GROUPID"));
 					String strurl = cur.getString(cur.getColumnIndex("URL"));
 					String brithday = cur.getString(cur.getColumnIndex("BRITHDAY"));

 					CardInfo ci = new CardInfo();
 					ci.NikeName = nikename;
 					ci.NameKey = nikename_key;
 					ci.fristName = firstname;
 					ci.fristName_key = firstname_key;
 					ci.lastName = lastname;
 					ci.lastName_key = lastname_key;

 					ci.sFileKey = VCardKit.ID_TYPE_C + dbid;
 					ci.dbID = dbid;
 					ci.PeopleCursorid = -1;
 					ci.sFullFilePath = "/";
 					ci.strBrithDay = brithday;
 					ci.strUrl = strurl;
 					ci.iGroupID =  Long.valueOf(groupid);
 					ci.isKeyPassWard = strKeyPass;
 					setCardInfoPhoneNumberFromDB(ci, dbid);
 					setCardInfoAddressFromDB(ci, dbid);
 					setCardInfoEMailFromDB(ci, dbid);
 					setCardInfoNodeFromDB(ci, dbid);
 					setCardInfoSNSFromDB(ci, dbid);
 					setCardInfoLogoImageFromDB(ci, dbid);
 					if(!VCardKit.addCardToAllFile(_context, ci,strfilepath))
 						return false;

 				}

 			} else {

 				return false;
 			}
			cur.close();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} 
		finally
		{
			if(cur!=null)
				cur.close();
		}
		return true;
		
	}

	
	/**
	 * Loads every card with no password or team filtering. The group is resolved by the numeric
	 * GROUPID through VCardKit rather than by name, and a color index outside teamColors throws,
	 * which ends the load with false. Progress is reported as in setCursorToList, counting every
	 * row.
	 */
	public synchronized boolean loadAllToCardInfoList(Handler handler,List<CardInfo> cardinfolist) {
		if(cardinfolist==null)
			return false;
		
		Cursor cur=null;
		 try {
			 cur = db.query(VCardTableName, new String[] { "ID", "NICKNAME",
 					"NICKNAME_KEY", "FIRSTNAME", "FIRSTNAME_KEY", "LASTNAME",
 					"LASTNAME_KEY", "PHONENUM", "EMAIL", "GROUPNAME",
 					"GROUPID", "URL", "BRITHDAY", "KEYPASS", "VCARDSTRING" },
 					null, null, null, null, null);
 			 if(cur==null)
 				 return false;
 			UtilToolKit.OutMsg("curs:" + cur.getCount());
 			int i=0;
 			if (cur != null) {
 				while (cur.moveToNext()) {
 					int dbid = cur.getInt(cur.getColumnIndex("ID"));
					String nikename = cur.getString(cur.getColumnIndex("NICKNAME"));
 					String nikename_key = cur.getString(cur.getColumnIndex("NICKNAME_KEY"));
 					String firstname = cur.getString(cur.getColumnIndex("FIRSTNAME"));
 					String firstname_key = cur.getString(cur.getColumnIndex("FIRSTNAME_KEY"));
 					String lastname = cur.getString(cur.getColumnIndex("LASTNAME"));
 					String lastname_key = cur.getString(cur.getColumnIndex("LASTNAME_KEY"));
 				    String strKeyPass = cur.getString(cur.getColumnIndex("KEYPASS"));
 					
 					if (lastname.trim().length() > 0 || firstname.trim().length() > 0) {
 						nikename = lastname + " " + firstname;
 					}

 					if (lastname_key.trim().length() > 0 || firstname_key.trim().length() > 0) {
 						nikename_key =lastname_key + " " + firstname_key;
 					}

 					String groupid = cur.getString(cur.getColumnIndex("GROUPID"));
 					String strurl = cur.getString(cur.getColumnIndex("URL"));
 					String brithday = cur.getString(cur.getColumnIndex("BRITHDAY"));

 					CardInfo ci = new CardInfo();
 					ci.NikeName = nikename;
 					ci.NameKey = nikename_key;
 					ci.fristName = firstname;
 					ci.fristName_key = firstname_key;
 					ci.lastName = lastname;
 					ci.lastName_key = lastname_key;

 					ci.sFileKey = VCardKit.ID_TYPE_C + dbid;
 					ci.dbID = dbid;
 					ci.PeopleCursorid = -1;
 					ci.sFullFilePath = "/";
 					ci.strBrithDay = brithday;
 					ci.strUrl = strurl;
 					ci.iGroupID =  Long.valueOf(groupid);
 					setCardInfoPhoneNumberFromDB(ci, dbid);
 					setCardInfoAddressFromDB(ci, dbid);
 					setCardInfoEMailFromDB(ci, dbid);
 					setCardInfoNodeFromDB(ci, dbid);
 					setCardInfoSNSFromDB(ci, dbid);
 					setCardInfoLogoImageFromDB(ci, dbid);
 					GroupBean gb = VCardKit.getGroupBeanWithGID(ci.iGroupID);
 					if (gb != null) {
 						ci.sGroupName = gb.getName();
 						ci.GB=gb;
 						ci.GroupColor=""+VCardKit.teamColors[gb.getColorIndex()];
 					} else {
 						ci.iGroupID = -1;
 						ci.sGroupName = "";
 					}
 					ci.isKeyPassWard = strKeyPass;
 					cardinfolist.add(ci);
 					i++;
 					if (handler != null) {
 						Message msg = new Message();

 						Bundle b = new Bundle();
 						double bl = (double)i / cur.getCount();
 						int loadnum = (int) (bl * 100);
 						b.putString("loadnum", loadnum + "");
 						b.putBoolean("isioading", true);
 						msg.setData(b);
 						handler.sendMessage(msg);
 					}

 				}

 			} else {

 				return false;
 			}
 		} catch (Exception e) {
 			e.printStackTrace();
 			return false;
 		} finally {
 			if (cur != null)
 				cur.close();
 		}
  return true;
	}
	
	/**
	 * The switch relies on fall-through: type 0 chains every clause group with "or", giving nine
	 * LIKE arguments, while types 1 to 4 stop after their own group. Types 5 to 7 search
	 * GROUPNAME. Any other type leaves the parentheses empty, the query fails, and the list is
	 * returned unchanged. The search key is placed inside % wildcards, so % or _ in it also act as
	 * wildcards.
	 */
	public List<CardInfo> SearchContactWith(Context context,String searchkey,int searchType,List<CardInfo> searchreturnlist)
	{
		UtilToolKit.OutMsg("--------------------DBKit SearchContactWith----------------------");
		
		if (searchreturnlist == null)
			return null;

		// 0: all fields, 1: name, 2: name key, 3: email, 4: phone, 5-7: group
		String strwhere = " (";
		List<String> whereArgs = new ArrayList<String>();
		String likeKey = "%" + searchkey + "%";
		switch (searchType) {
		case 0:
		case 1:

			strwhere = strwhere + "(" +
					"NICKNAME like ?) or ";
			strwhere = strwhere + "(FIRSTNAME like ?) or ";
			strwhere = strwhere + "(LASTNAME like ?) ";
			whereArgs.add(likeKey);
			whereArgs.add(likeKey);
			whereArgs.add(likeKey);
			if (searchType == 0)
				strwhere = strwhere + " or ";
			else
				break;

		case 2:
			strwhere = strwhere + " (";
			strwhere = strwhere + "NICKNAME_KEY like ?) or ";
			strwhere = strwhere + "(FIRSTNAME_KEY like ?) or ";
			strwhere = strwhere + "(LASTNAME_KEY like ?) ";
			whereArgs.add(likeKey);
			whereArgs.add(likeKey);
			whereArgs.add(likeKey);
			if (searchType != 0)
				break;

			strwhere = strwhere + " or ";
		case 3:
			strwhere = strwhere + " (";
			strwhere = strwhere + "EMAIL like ?) ";
			whereArgs.add(likeKey);
			if (searchType != 0)
				break;
			strwhere = strwhere + " or ";

		case 4:
			strwhere = strwhere + " (";
			// Dashes are removed from the stored PHONENUM before matching, so "5551234" finds
			// "555-1234", but a key containing a dash does not.
			strwhere = strwhere + "replace(PHONENUM,'-','') like ?) ";
			whereArgs.add(likeKey);
			if (searchType != 0)
				break;
			strwhere = strwhere + " or ";
		case 5:
		case 6:
		case 7:
			strwhere = strwhere + " (";
			strwhere = strwhere + "" + "GROUPNAME" + " like ?) ";
			whereArgs.add(likeKey);
			break;
		default:
			break;
		}
		strwhere=strwhere+")";
		
		//如果没密码应用程序密码的话。不显示有安全密码的卡片。
		if (!VCardKit.isKeyPassOk) {
			strwhere = strwhere
					+ " and (KEYPASS is  null or length(KEYPASS)=0)";
		}
		
		Cursor cursor = null;
		context.getContentResolver();
		UtilToolKit.OutMsg("Sql:"+strwhere);
		try {

			cursor = db.query(VCardTableName, new String[] { "ID", "NICKNAME",
 					"NICKNAME_KEY", "FIRSTNAME", "FIRSTNAME_KEY", "LASTNAME",
 					"LASTNAME_KEY", "PHONENUM", "EMAIL", "GROUPNAME",
 					"GROUPID", "URL", "BRITHDAY", "KEYPASS", "VCARDSTRING" },
 					strwhere, whereArgs.toArray(new String[whereArgs.size()]), null, null, null);
			HashMap<String, Long> CardInfoListIndex = new HashMap<String, Long>();
			UtilToolKit.OutMsg("cursor:"+cursor);
			if (cursor != null && cursor.getCount() > 0) {
				UtilToolKit.OutMsg("getCount:"+cursor.getCount());
				while (cursor.moveToNext()) {

					String id = cursor.getString(cursor.getColumnIndex("ID"));
					cursor.getString(cursor.getColumnIndex("NICKNAME"));
					cursor.getString(cursor.getColumnIndex("NICKNAME_KEY"));
					
					// Each card is added once; the full record is then reloaded through
					// getCardInfoFromDBWithCID, and the team is found through the card's C-type
					// file key.
					if (CardInfoListIndex.get(id) == null) {
							CardInfo ci = new CardInfo();
							ci.dbID = Long.parseLong(id);
							ci.sFileKey = VCardKit.ID_TYPE_C + ci.dbID;
							ci=getCardInfoFromDBWithCID(ci.dbID);//取回所有的信息。
							GroupBean gb = VCardKit.dbkit.getTeamWithFileKey(ci.sFileKey);
							UtilToolKit.OutMsg("groupbean:"+gb);
							if(gb!=null)
								UtilToolKit.OutMsg("gb islockkey:"+gb.getIslockKey());
							
						CardInfoListIndex.put("" + id, Long.parseLong(id));
                            if (gb != null && gb.getIslockKey().trim().length() > 0) {
                            	if (!VCardKit.isKeyPassOk) {
    								continue;
    							}
                            }
                           // Cards whose nickname, first name and last name are all blank are left
                           // out of the results.
                           if(UtilToolKit.isNull(ci.NikeName.trim())&& UtilToolKit.isNull(ci.fristName.trim())&&UtilToolKit.isNull(ci.lastName.trim()))
                        	   continue; 
						searchreturnlist.add(ci);
					}
					
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return searchreturnlist;
	}
	

}
