package com.mf.kit;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.provider.CallLog;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's side of Android's Contacts provider (contacts, raw contacts, their data rows and
 * groups) and of the call log (CallLog.Calls), for API level 5 and above. A card from Contacts
 * has PeopleCursorid (contact id), PeopleRawCursorid and sFileKey ID_TYPE_P + contact id.
 * Name rows: display name = NikeName, given = fristName, family = lastName, phonetic given and
 * family = fristName_key and lastName_key.
 */
public class ContactKit5 {
	/** Contacts rows (_id, display_name, sort_key, ...) of the list on show. */
	public static Cursor contactCursor = null;
	/** CallLog.Calls rows of the call history on show. */
	public static Cursor historyCursor = null;

	/** The group column some devices' Contacts providers have for a group ringtone. */
	private static final String GROUP_RINGTONE = "ringtone";

	private static final String[] CONTACT_COLUMNS = { Contacts._ID, Contacts.DISPLAY_NAME,
			Contacts.SORT_KEY_PRIMARY, Contacts.CUSTOM_RINGTONE };

	private static final String[] CALL_COLUMNS = { CallLog.Calls._ID, CallLog.Calls.NUMBER,
			CallLog.Calls.CACHED_NAME, CallLog.Calls.TYPE, CallLog.Calls.DATE, CallLog.Calls.NEW,
			CallLog.Calls.DURATION };

	private static String nz(String s) {
		return s == null ? "" : s;
	}

	private static long parseId(String id) {
		try {
			return Long.parseLong(id.trim());
		} catch (Exception e) {
			return -1;
		}
	}

	private static String column(Cursor cur, String name) {
		int i = cur.getColumnIndex(name);
		return i < 0 ? null : cur.getString(i);
	}

	/** Digits of a number as the dial pad types them: without dashes and spaces. */
	private static String digitsOf(String number) {
		return nz(number).replace("-", "").replace(" ", "");
	}

	private static final String NUMBER_DIGITS = "replace(replace(" + Phone.NUMBER + ",'-',''),' ','')";

	/*************************** contacts ***************************/

	/**
	 * Points contactCursor at the contacts whose sort key starts with one of the characters of
	 * keys (isNot: with none of them) and adds their cards to the list.
	 */
	public static boolean getContactWithKeyToList(Handler handler, Context context,
			List<CardInfo> cardInfoList, String keys, boolean isNot) {
		UtilToolKit.OutMsg("----------------ContactKit5 getContactWithKeyToList---------------------");
		String where = null;
		String[] args = null;
		if (!UtilToolKit.isNull(keys)) {
			where = (isNot ? " not " : "") + "(? like '%'||substr(trim(" + Contacts.SORT_KEY_PRIMARY
					+ "),1,1)||'%')";
			args = new String[] { keys };
		}
		try {
			Cursor cur = context.getContentResolver().query(Contacts.CONTENT_URI, CONTACT_COLUMNS,
					where, args, Contacts.SORT_KEY_PRIMARY);
			contactCursor = cur;
			if (cur == null)
				return false;
			if (cardInfoList != null) {
				while (cur.moveToNext())
					cardInfoList.add(getCardInfoFromCursor(context, cur));
			}
			cur.moveToPosition(-1);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * The card of the contact at the cursor's row. The cursor needs an _id (or contact_id) column;
	 * display_name, sort_key and custom_ringtone are read when present. Name parts come from the
	 * contact's name row; phones, mails and photo are left for the lists to load.
	 */
	public static CardInfo getCardInfoFromCursor(Context context, Cursor cur) {
		CardInfo ci = new CardInfo();
		String id = column(cur, Data.CONTACT_ID);
		if (id == null)
			id = column(cur, Contacts._ID);
		long contactId = id == null ? -1 : parseId(id);
		if (contactId <= 0)
			return ci;
		ci._ID = contactId;
		ci.PeopleCursorid = contactId;
		ci.PeopleRawCursorid = getRawIdWithContactid(context, contactId);
		ci.content_uri = ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId);
		ci.sFileKey = VCardKit.ID_TYPE_P + contactId;
		ci.NikeName = nz(column(cur, Contacts.DISPLAY_NAME));
		ci.strRingtone_uri = nz(column(cur, Contacts.CUSTOM_RINGTONE));
		setContactNameToCardInfo(id, context, ci);
		String key = nz(column(cur, Contacts.SORT_KEY_PRIMARY)).trim();
		if (key.length() == 0)
			key = (ci.lastName_key.trim() + " " + ci.fristName_key.trim()).trim();
		ci.NameKey = key.length() > 0 ? key : ci.NikeName;
		return ci;
	}

	/** The contact's photo, or null. */
	public static Bitmap getPhoto(Context context, long contactId) {
		if (contactId <= 0)
			return null;
		Cursor cur = null;
		try {
			cur = context.getContentResolver().query(Data.CONTENT_URI,
					new String[] { Data._ID, Photo.PHOTO },
					Data.CONTACT_ID + "=? AND " + Data.MIMETYPE + "=?",
					new String[] { String.valueOf(contactId), Photo.CONTENT_ITEM_TYPE }, Data._ID);
			while (cur != null && cur.moveToNext()) {
				byte[] img = cur.getBlob(1);
				if (img != null && img.length > 0)
					return BitmapFactory.decodeByteArray(img, 0, img.length);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null)
				cur.close();
		}
		return null;
	}

	/** The contact's first (primary first) phone number, or null. */
	public static String getPhoneNumber(Context context, long contactId) {
		if (contactId <= 0)
			return null;
		return UtilToolKit.firstString(context, Phone.CONTENT_URI, Phone.NUMBER, Phone.CONTACT_ID + "=?",
				new String[] { String.valueOf(contactId) }, Phone.IS_SUPER_PRIMARY + " DESC, " + Phone._ID);
	}

	private static Cursor queryData(Context context, long contactId, String mimetype, String[] columns) {
		String where = Data.CONTACT_ID + "=?";
		String[] args = { String.valueOf(contactId) };
		if (mimetype != null) {
			where += " AND " + Data.MIMETYPE + "=?";
			args = new String[] { String.valueOf(contactId), mimetype };
		}
		return context.getContentResolver().query(Data.CONTENT_URI, columns, where, args,
				Data.IS_SUPER_PRIMARY + " DESC, " + Data._ID);
	}

	/**
	 * Replaces the values, type keys and row ids with the contact's phone or mail rows (by mime
	 * type).
	 */
	private static void setTypedRows(Context context, String id, String mime, List<String> values,
			List<String> types, List<Long> rowIds) {
		long contactId = parseId(id);
		if (contactId <= 0)
			return;
		Cursor cur = null;
		try {
			// data1 the number or address, data2 its type, data3 the custom type's label
			cur = queryData(context, contactId, mime, new String[] { Data._ID, Data.DATA1, Data.DATA2,
					Data.DATA3 });
			values.clear();
			types.clear();
			rowIds.clear();
			while (cur != null && cur.moveToNext()) {
				if (UtilToolKit.isNull(cur.getString(1)))
					continue;
				values.add(cur.getString(1));
				types.add(VCardKit.keyOfProviderType(context, mime, cur.isNull(2) ? 0 : cur.getInt(2),
						cur.getString(3)));
				rowIds.add(cur.getLong(0));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null)
				cur.close();
		}
	}

	/** Replaces the card's mails with the contact's. */
	public static void setContactEmailsToCardInfo(String id, Context context, CardInfo ci) {
		if (ci != null)
			setTypedRows(context, id, Email.CONTENT_ITEM_TYPE, ci.Mail, ci.MailType, ci.MailDB_ID);
	}

	/** Replaces the card's phone numbers with the contact's. */
	public static void setContactPhoneNumbersToCardInfo(String id, Context context, CardInfo ci) {
		if (ci != null)
			setTypedRows(context, id, Phone.CONTENT_ITEM_TYPE, ci.Phone, ci.PhoneType, ci.PhoneDB_ID);
	}

	/**
	 * The contact's name row into NikeName, fristName, lastName and their keys. An id of -1 (no
	 * contact) leaves the card as it is.
	 */
	public static void setContactNameToCardInfo(String id, Context context, CardInfo ci) {
		long contactId = parseId(id);
		if (contactId <= 0 || ci == null)
			return;
		Cursor cur = null;
		try {
			cur = queryData(context, contactId, StructuredName.CONTENT_ITEM_TYPE, new String[] {
					StructuredName._ID, StructuredName.DISPLAY_NAME, StructuredName.GIVEN_NAME,
					StructuredName.FAMILY_NAME, StructuredName.PHONETIC_GIVEN_NAME,
					StructuredName.PHONETIC_FAMILY_NAME });
			if (cur != null && cur.moveToFirst()) {
				if (!UtilToolKit.isNull(cur.getString(1)))
					ci.NikeName = cur.getString(1);
				ci.fristName = nz(cur.getString(2));
				ci.lastName = nz(cur.getString(3));
				ci.fristName_key = nz(cur.getString(4));
				ci.lastName_key = nz(cur.getString(5));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null)
				cur.close();
		}
	}

	/** The contact's photo into logbmp, when it has one. */
	public static void setPhotoToCardInfo(Context context, String id, CardInfo ci) {
		Bitmap bmp = getPhoto(context, parseId(id));
		if (bmp != null && ci != null)
			ci.logbmp = bmp;
	}

	/**
	 * The contact's name, addresses, URL, birthday, notes, SNS entries and ringtone into the card
	 * (phones and mails have their own calls). cur is the contact's data rows, or null to query
	 * them.
	 */
	public static void setContactDetailsToCardInfo(Context context, Cursor cur, String id, CardInfo ci) {
		long contactId = parseId(id);
		if (contactId <= 0 || ci == null)
			return;
		setContactNameToCardInfo(id, context, ci);
		boolean own = cur == null;
		try {
			if (own)
				cur = queryData(context, contactId, null, null);
			if (cur == null)
				return;
			ci.PosterArea.clear();
			ci.PosterAreaType.clear();
			ci.PosterDB_ID.clear();
			ci.FreeInput.clear();
			ci.NodeDB_ID.clear();
			ci.SNS.clear();
			ci.SNSType.clear();
			ci.SNSDB_ID.clear();
			cur.moveToPosition(-1);
			while (cur.moveToNext()) {
				String mime = column(cur, Data.MIMETYPE);
				String d1 = column(cur, Data.DATA1);
				long rowId = cur.getLong(cur.getColumnIndex(Data._ID));
				if (mime == null || UtilToolKit.isNull(d1))
					continue;
				if (mime.equals(StructuredPostal.CONTENT_ITEM_TYPE)) {
					// the card's address layout: pobox;ext;street;city;region;postcode[;country]
					String country = nz(column(cur, StructuredPostal.COUNTRY));
					String adr = nz(column(cur, StructuredPostal.POBOX)) + ";"
							+ nz(column(cur, StructuredPostal.NEIGHBORHOOD)) + ";"
							+ nz(column(cur, StructuredPostal.STREET)) + ";"
							+ nz(column(cur, StructuredPostal.CITY)) + ";"
							+ nz(column(cur, StructuredPostal.REGION)) + ";"
							+ nz(column(cur, StructuredPostal.POSTCODE))
							+ (country.length() > 0 ? ";" + country : "");
					if (adr.replace(";", "").trim().length() == 0)
						adr = ";;" + d1;
					int type = cur.getColumnIndex(StructuredPostal.TYPE);
					ci.PosterArea.add(adr);
					ci.PosterAreaType.add(VCardKit.keyOfProviderType(context, mime, type < 0 || cur.isNull(type)
							? 0 : cur.getInt(type), column(cur, StructuredPostal.LABEL)));
					ci.PosterDB_ID.add(rowId);
				} else if (mime.equals(Website.CONTENT_ITEM_TYPE)) {
					if (UtilToolKit.isNull(ci.strUrl) || ci.UrlDB_ID == rowId) {
						ci.strUrl = d1;
						ci.UrlDB_ID = rowId;
					}
				} else if (mime.equals(Event.CONTENT_ITEM_TYPE)) {
					if (String.valueOf(Event.TYPE_BIRTHDAY).equals(column(cur, Event.TYPE))) {
						ci.strBrithDay = d1;
						ci.BrithDayDB_ID = rowId;
					}
				} else if (mime.equals(Note.CONTENT_ITEM_TYPE)) {
					ci.FreeInput.add(d1);
					ci.NodeDB_ID.add(rowId);
				} else if (mime.equals(Im.CONTENT_ITEM_TYPE)) {
					String type = nz(column(cur, Im.CUSTOM_PROTOCOL));
					ci.SNS.add(d1);
					ci.SNSType.add(type.length() > 0 ? type : "sns");
					ci.SNSDB_ID.add(rowId);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (own && cur != null)
				cur.close();
		}
		ci.strRingtone_uri = nz(UtilToolKit.firstString(context, ContentUris.withAppendedId(Contacts.CONTENT_URI,
				contactId), Contacts.CUSTOM_RINGTONE, null, null, null));
	}

	/** A new card with the number's contact, that number as Phone[0] and its ids. */
	private static CardInfo cardOfPhoneRow(Context context, Cursor cur) {
		CardInfo ci = new CardInfo();
		ci.PeopleCursorid = cur.getLong(1);
		ci._ID = ci.PeopleCursorid;
		ci.PeopleRawCursorid = cur.getLong(2);
		ci.NikeName = nz(cur.getString(3));
		ci.Phone.add(cur.getString(4));
		ci.PhoneType.add(VCardKit.keyOfProviderType(context, Phone.CONTENT_ITEM_TYPE,
				cur.isNull(5) ? 0 : cur.getInt(5), cur.getString(6)));
		ci.PhoneDB_ID.add(cur.getLong(0));
		ci.content_uri = ContentUris.withAppendedId(Contacts.CONTENT_URI, ci.PeopleCursorid);
		ci.sFileKey = VCardKit.ID_TYPE_P + ci.PeopleCursorid;
		return ci;
	}

	private static final String[] PHONE_ROW = { Phone._ID, Phone.CONTACT_ID, Phone.RAW_CONTACT_ID,
			Phone.DISPLAY_NAME, Phone.NUMBER, Phone.TYPE, Phone.LABEL };

	/**
	 * The contact whose number holds the digits (dashes and spaces aside), one with exactly that
	 * number first: a card with its ids, display name and that number only; null when none.
	 */
	public static CardInfo queryPhoneNumbersToCardInfoNotDetails(String digits, Context context) {
		String key = digitsOf(digits).trim();
		if (key.length() == 0)
			return null;
		Cursor cur = null;
		try {
			cur = context.getContentResolver().query(Phone.CONTENT_URI, PHONE_ROW,
					NUMBER_DIGITS + " like ?", new String[] { "%" + key + "%" },
					Phone.DISPLAY_NAME + ", " + Phone._ID);
			if (cur == null || !cur.moveToFirst())
				return null;
			do {
				if (digitsOf(cur.getString(4)).equals(key))
					return cardOfPhoneRow(context, cur);
			} while (cur.moveToNext());
			cur.moveToFirst();
			return cardOfPhoneRow(context, cur);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null)
				cur.close();
		}
		return null;
	}

	/** Contact ids of the data rows matching the selection, kept unique. */
	private static void addContactIds(Context context, String where, String[] args, List<Long> ids) {
		Cursor cur = null;
		try {
			cur = context.getContentResolver().query(Data.CONTENT_URI,
					new String[] { Data._ID, Data.CONTACT_ID }, where, args, null);
			while (cur != null && cur.moveToNext()) {
				long id = cur.getLong(1);
				if (!ids.contains(id))
					ids.add(id);
			}
		} finally {
			if (cur != null)
				cur.close();
		}
	}

	/** The given contacts (_id, display_name, sort_key, custom_ringtone), in sort key order. */
	static Cursor queryContacts(Context context, List<Long> ids) {
		StringBuilder where = new StringBuilder(Contacts._ID + " IN (");
		String[] args = new String[ids.size()];
		for (int i = 0; i < ids.size(); i++) {
			where.append(i == 0 ? "?" : ",?");
			args[i] = String.valueOf(ids.get(i));
		}
		where.append(")");
		return context.getContentResolver().query(Contacts.CONTENT_URI, CONTACT_COLUMNS,
				where.toString(), args, Contacts.SORT_KEY_PRIMARY);
	}

	/** The cards of the given contacts, in sort key order, added to the list. */
	private static void addContactsToList(Context context, List<Long> ids, List<CardInfo> list) {
		if (ids.isEmpty())
			return;
		Cursor cur = null;
		try {
			cur = queryContacts(context, ids);
			while (cur != null && cur.moveToNext())
				list.add(getCardInfoFromCursor(context, cur));
		} finally {
			if (cur != null)
				cur.close();
		}
	}

	/**
	 * Adds the contacts matching the key to the list. Types as DBKit's: 0 all, 1 name, 2 name
	 * key, 3 mail, 4 phone, 5-7 group name.
	 */
	public static List<CardInfo> SearchContactWith(Context context, String key, int type,
			List<CardInfo> list) {
		UtilToolKit.OutMsg("--------------------ContactKit5 SearchContactWith----------------------");
		if (list == null)
			return null;
		String like = "%" + nz(key) + "%";
		List<Long> ids = new ArrayList<Long>();
		String mime = Data.MIMETYPE + "=? AND ";
		try {
			if (type == 0 || type == 1)
				addContactIds(context, mime + "(" + StructuredName.DISPLAY_NAME + " like ? OR "
						+ StructuredName.GIVEN_NAME + " like ? OR " + StructuredName.FAMILY_NAME
						+ " like ?)", new String[] { StructuredName.CONTENT_ITEM_TYPE, like, like, like }, ids);
			if (type == 0 || type == 2)
				addContactIds(context, mime + "(" + StructuredName.PHONETIC_GIVEN_NAME + " like ? OR "
						+ StructuredName.PHONETIC_FAMILY_NAME + " like ?)",
						new String[] { StructuredName.CONTENT_ITEM_TYPE, like, like }, ids);
			if (type == 0 || type == 3)
				addContactIds(context, mime + Email.DATA + " like ?",
						new String[] { Email.CONTENT_ITEM_TYPE, like }, ids);
			if (type == 0 || type == 4)
				addContactIds(context, mime + NUMBER_DIGITS + " like ?",
						new String[] { Phone.CONTENT_ITEM_TYPE, "%" + digitsOf(key) + "%" }, ids);
			if (type == 0 || (type >= 5 && type <= 7)) {
				Cursor cur = context.getContentResolver().query(Groups.CONTENT_URI,
						new String[] { Groups._ID }, Groups.TITLE + " like ? AND " + Groups.DELETED + "=0",
						new String[] { like }, null);
				try {
					while (cur != null && cur.moveToNext())
						addContactIds(context, mime + GroupMembership.GROUP_ROW_ID + "=?",
								new String[] { GroupMembership.CONTENT_ITEM_TYPE, cur.getString(0) }, ids);
				} finally {
					if (cur != null)
						cur.close();
				}
			}
			addContactsToList(context, ids, list);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/** Adds every contact's card to the list; null when Contacts cannot be read. */
	public static List<CardInfo> loadAllContactsToList(Handler handler, Context context,
			List<CardInfo> list) {
		if (list == null)
			return null;
		Cursor cur = null;
		try {
			cur = context.getContentResolver().query(Contacts.CONTENT_URI, CONTACT_COLUMNS, null,
					null, Contacts.SORT_KEY_PRIMARY);
			if (cur == null)
				return null;
			while (cur.moveToNext())
				list.add(getCardInfoFromCursor(context, cur));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (cur != null)
				cur.close();
		}
		return list;
	}

	/** The contact's (first) raw contact id, or -1 when the contact is gone. */
	public static long getRawIdWithContactid(Context context, long contactId) {
		String id = UtilToolKit.firstString(context, RawContacts.CONTENT_URI, RawContacts._ID, RawContacts.CONTACT_ID
				+ "=? AND " + RawContacts.DELETED + "=0", new String[] { String.valueOf(contactId) },
				RawContacts._ID);
		return id == null ? -1 : Long.parseLong(id);
	}

	/** The id of the (not deleted) group the raw contact is a member of, or -1. */
	public static long getGroupidWithContactID(Context context, long rawId) {
		Cursor cur = null;
		try {
			cur = context.getContentResolver().query(Data.CONTENT_URI,
					new String[] { Data._ID, GroupMembership.GROUP_ROW_ID },
					Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "=?",
					new String[] { String.valueOf(rawId), GroupMembership.CONTENT_ITEM_TYPE }, Data._ID);
			while (cur != null && cur.moveToNext()) {
				long gid = cur.getLong(1);
				if (gid > 0 && isGroup(context, gid, null, 0))
					return gid;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null)
				cur.close();
		}
		return -1;
	}

	/** The group's title, or null. */
	public static String getGroupNameWithGID(Context context, long gid) {
		return UtilToolKit.firstString(context, ContentUris.withAppendedId(Groups.CONTENT_URI, gid), Groups.TITLE,
				null, null, null);
	}

	/*************************** groups ***************************/

	/**
	 * Merges the Contacts groups (not deleted) into the list: a group already there (same SDBId)
	 * takes the Contacts title, another one is added as a new GroupBean at the end.
	 */
	public static void loadAllGroupsToGroupList(Context context, List<GroupBean> list) {
		if (list == null)
			return;
		// set by LoadingAct from checkIsGroupRingtoneEx just before
		boolean ringtone = VCardKit.GroupRingtoneEx;
		String[] columns = ringtone ? new String[] { Groups._ID, Groups.TITLE, GROUP_RINGTONE }
				: new String[] { Groups._ID, Groups.TITLE };
		Cursor cur = null;
		try {
			cur = context.getContentResolver().query(Groups.CONTENT_URI, columns,
					Groups.DELETED + "=0", null, Groups._ID);
			while (cur != null && cur.moveToNext()) {
				long gid = cur.getLong(0);
				String title = nz(cur.getString(1));
				GroupBean gb = null;
				for (GroupBean g : list) {
					if (g != null && g.SDBId == gid) {
						gb = g;
						break;
					}
				}
				if (gb != null) {
					if (title.length() > 0)
						gb.setName(title);
					continue;
				}
				gb = new GroupBean();
				gb.SDBId = gid;
				gb.setId(gid);
				gb.setName(title);
				gb.setTitle(title);
				gb.setIndex(list.size());
				// the app's TeamsTable row keeps the group's colour, icon and place in the list
				GroupBean row = VCardKit.dbkit == null ? null : VCardKit.dbkit.getTeamWithName(title);
				if (row != null) {
					gb.setColor(row.getColor());
					gb.setColorIndex(row.getColorIndex());
					gb.setImageResourceIndex(row.getImageResourceIndex());
					gb.setIndex(row.getIndex());
				}
				if (ringtone)
					gb.setStrRingtoneUri(nz(cur.getString(2)));
				list.add(gb);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null)
				cur.close();
		}
	}

	/** Whether the Contacts groups have a ringtone column. */
	public static boolean checkIsGroupRingtoneEx(Context context) {
		Cursor cur = null;
		try {
			cur = context.getContentResolver().query(Groups.CONTENT_URI,
					new String[] { Groups._ID, GROUP_RINGTONE }, Groups._ID + "<0", null, null);
			return cur != null;
		} catch (Exception e) {
			return false;
		} finally {
			if (cur != null)
				cur.close();
		}
	}

	/** A new Contacts group titled with the group's name; sets gb.SDBId. */
	public static void addNewGroup(Context context, GroupBean gb) {
		if (gb == null)
			return;
		try {
			ContentValues v = new ContentValues();
			v.put(Groups.TITLE, nz(gb.getName()));
			v.put(Groups.GROUP_VISIBLE, 1);
			Uri uri = context.getContentResolver().insert(Groups.CONTENT_URI, v);
			if (uri != null)
				gb.SDBId = ContentUris.parseId(uri);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static int updateGroup(Context context, long gid, ContentValues v) {
		if (gid <= 0)
			return 0;
		try {
			return context.getContentResolver().update(ContentUris.withAppendedId(Groups.CONTENT_URI, gid),
					v, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/** Writes the group's name as the Contacts group's title. */
	public static void UpdateGroup(Context context, GroupBean gb) {
		if (gb == null)
			return;
		ContentValues v = new ContentValues();
		v.put(Groups.TITLE, nz(gb.getName()));
		updateGroup(context, gb.SDBId, v);
	}

	/** Adds the Contacts members of the group to its item keys (ID_TYPE_P + contact id). */
	public static void UpdateGroupItem(Context context, GroupBean gb) {
		if (gb == null || gb.SDBId <= 0)
			return;
		for (Long id : getContactIdsInGroup(context, gb.SDBId))
			gb.addCardFileKey(VCardKit.ID_TYPE_P + id);
	}

	/** The contact ids of the Contacts group's members. */
	static List<Long> getContactIdsInGroup(Context context, long gid) {
		List<Long> ids = new ArrayList<Long>();
		try {
			addContactIds(context, Data.MIMETYPE + "=? AND " + GroupMembership.GROUP_ROW_ID + "=?",
					new String[] { GroupMembership.CONTENT_ITEM_TYPE, String.valueOf(gid) }, ids);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ids;
	}

	/** Writes the group's ringtone to the Contacts group. */
	public static void UpdateGroupRingtone(Context context, GroupBean gb) {
		if (gb == null)
			return;
		ContentValues v = new ContentValues();
		if (UtilToolKit.isNull(gb.getStrRingtoneUri()))
			v.putNull(GROUP_RINGTONE);
		else
			v.put(GROUP_RINGTONE, gb.getStrRingtoneUri());
		updateGroup(context, gb.SDBId, v);
	}

	/** Sets the Contacts group's deleted flag (1 hides it, 0 brings it back). */
	public static void UpdateGroupDelete(Context context, GroupBean gb, int deleted) {
		if (gb == null)
			return;
		ContentValues v = new ContentValues();
		v.put(Groups.DELETED, deleted);
		updateGroup(context, gb.SDBId, v);
	}

	/**
	 * Whether a Contacts group with that id (no id: that title) exists with the deleted flag; a
	 * null name matches any title.
	 */
	private static boolean isGroup(Context context, long gid, String name, int deleted) {
		String where;
		String[] args;
		if (gid > 0) {
			where = Groups._ID + "=? AND " + Groups.DELETED + "=?";
			args = new String[] { String.valueOf(gid), String.valueOf(deleted) };
		} else if (name != null) {
			where = Groups.TITLE + "=? AND " + Groups.DELETED + "=?";
			args = new String[] { name, String.valueOf(deleted) };
		} else
			return false;
		Cursor cur = null;
		try {
			cur = context.getContentResolver().query(Groups.CONTENT_URI, new String[] { Groups._ID },
					where, args, null);
			return cur != null && cur.getCount() > 0;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null)
				cur.close();
		}
		return false;
	}

	/** Whether the group (by id, else by name) is in Contacts marked deleted. */
	public static boolean checkGroupisdel(Context context, long gid, String name) {
		return isGroup(context, gid, name, 1);
	}

	/** Whether the group (by id, else by name) is in Contacts and not deleted. */
	public static boolean checkGroupisEx(Context context, long gid, String name) {
		return isGroup(context, gid, name, 0);
	}

	/** Gives every member of the group that ringtone (none when uri is empty). */
	public static void UpdateRingtoneWithGID(Context context, long gid, String uri) {
		if (gid <= 0)
			return;
		for (Long id : getContactIdsInGroup(context, gid))
			VCardKit.setContactRingtone(context.getContentResolver(), id, uri);
	}

	/** Makes the contact (its raw contact) a member of the group, once. */
	public static void addNewContactIDToGroup(Context context, long gid, long contactId, long rawId) {
		if (gid <= 0)
			return;
		if (rawId <= 0)
			rawId = getRawIdWithContactid(context, contactId);
		if (rawId <= 0)
			return;
		ContentResolver cr = context.getContentResolver();
		Cursor cur = null;
		try {
			cur = cr.query(Data.CONTENT_URI, new String[] { Data._ID }, Data.RAW_CONTACT_ID + "=? AND "
					+ Data.MIMETYPE + "=? AND " + GroupMembership.GROUP_ROW_ID + "=?",
					new String[] { String.valueOf(rawId), GroupMembership.CONTENT_ITEM_TYPE,
							String.valueOf(gid) }, null);
			if (cur != null && cur.getCount() > 0)
				return;
			ContentValues v = new ContentValues();
			v.put(Data.RAW_CONTACT_ID, rawId);
			v.put(Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE);
			v.put(GroupMembership.GROUP_ROW_ID, gid);
			cr.insert(Data.CONTENT_URI, v);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null)
				cur.close();
		}
	}

	/** Ends the contact's membership of the group. */
	public static void removeContactIDFromGroup(Context context, long gid, long contactId) {
		try {
			context.getContentResolver().delete(Data.CONTENT_URI, Data.CONTACT_ID + "=? AND "
					+ Data.MIMETYPE + "=? AND " + GroupMembership.GROUP_ROW_ID + "=?",
					new String[] { String.valueOf(contactId), GroupMembership.CONTENT_ITEM_TYPE,
							String.valueOf(gid) });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*************************** call log ***************************/

	/**
	 * Points historyCursor at the call log, newest first (type 0 all, 1 incoming, 2 outgoing),
	 * and returns one card per call; null when the call log cannot be read.
	 */
	public static List<CardInfo> loadHistoryList(Context context, int type) {
		String where = null;
		String[] args = null;
		if (type == 1 || type == 2) {
			where = CallLog.Calls.TYPE + "=?";
			args = new String[] { String.valueOf(type == 1 ? CallLog.Calls.INCOMING_TYPE
					: CallLog.Calls.OUTGOING_TYPE) };
		}
		try {
			Cursor cur = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, CALL_COLUMNS,
					where, args, CallLog.Calls.DEFAULT_SORT_ORDER);
			historyCursor = cur;
			if (cur == null)
				return null;
			List<CardInfo> list = new ArrayList<CardInfo>();
			while (cur.moveToNext())
				list.add(getHistoryCardInfoFromCursor(context, cur));
			cur.moveToPosition(-1);
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The call at the cursor's row: _ID the call's id, Phone[0] its number, NikeName the name the
	 * call log holds (null if none), calltype, callTime, isnew; PeopleCursorid the contact with
	 * exactly that number, else -1, and Mail that contact's mails.
	 */
	public static CardInfo getHistoryCardInfoFromCursor(Context context, Cursor cur) {
		CardInfo ci = new CardInfo();
		ci._ID = cur.getLong(cur.getColumnIndex(CallLog.Calls._ID));
		String number = nz(column(cur, CallLog.Calls.NUMBER));
		ci.Phone.add(number);
		ci.NikeName = column(cur, CallLog.Calls.CACHED_NAME);
		ci.calltype = cur.getInt(cur.getColumnIndex(CallLog.Calls.TYPE));
		ci.callTime = cur.getLong(cur.getColumnIndex(CallLog.Calls.DATE));
		ci.isnew = cur.getInt(cur.getColumnIndex(CallLog.Calls.NEW));
		ci.PeopleRawCursorid = -1;
		String digits = digitsOf(number);
		if (digits.length() == 0)
			return ci;
		Cursor c = null;
		try {
			c = context.getContentResolver().query(Phone.CONTENT_URI, PHONE_ROW, NUMBER_DIGITS + "=?",
					new String[] { digits }, Phone._ID);
			if (c != null && c.moveToFirst()) {
				ci.PeopleCursorid = c.getLong(1);
				ci.PeopleRawCursorid = c.getLong(2);
				ci.content_uri = ContentUris.withAppendedId(Contacts.CONTENT_URI, ci.PeopleCursorid);
				ci.sFileKey = VCardKit.ID_TYPE_P + ci.PeopleCursorid;
				if (UtilToolKit.isNull(ci.NikeName))
					ci.NikeName = c.getString(3);
				setContactEmailsToCardInfo(String.valueOf(ci.PeopleCursorid), context, ci);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
		}
		return ci;
	}

	/** Adds a call to the call log; its id, or -1. */
	public static long insertCallHistory(Context context, String name, String number, int type,
			long date, int isNew) {
		try {
			ContentValues v = new ContentValues();
			v.put(CallLog.Calls.CACHED_NAME, name);
			v.put(CallLog.Calls.NUMBER, number);
			v.put(CallLog.Calls.TYPE, type);
			v.put(CallLog.Calls.DATE, date);
			v.put(CallLog.Calls.NEW, isNew);
			v.put(CallLog.Calls.DURATION, 0);
			Uri uri = context.getContentResolver().insert(CallLog.Calls.CONTENT_URI, v);
			if (uri != null)
				return ContentUris.parseId(uri);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	/** Deletes the call with that id; whether one went. */
	public static boolean deleteContactHistoryWithID(Context context, long id) {
		if (id < 0)
			return false;
		try {
			return context.getContentResolver().delete(CallLog.Calls.CONTENT_URI,
					CallLog.Calls._ID + "=?", new String[] { String.valueOf(id) }) > 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Deletes the calls of that number at that date (milliseconds): incoming ones, outgoing ones,
	 * or with neither flag the other types (missed and the like).
	 */
	public static void deleteContactHistory(Context context, String number, boolean incoming,
			boolean outgoing, String date) {
		String where = CallLog.Calls.NUMBER + "=? AND " + CallLog.Calls.DATE + "=? AND ";
		if (incoming)
			where += CallLog.Calls.TYPE + "=" + CallLog.Calls.INCOMING_TYPE;
		else if (outgoing)
			where += CallLog.Calls.TYPE + "=" + CallLog.Calls.OUTGOING_TYPE;
		else
			where += CallLog.Calls.TYPE + " NOT IN (" + CallLog.Calls.INCOMING_TYPE + ","
					+ CallLog.Calls.OUTGOING_TYPE + ")";
		try {
			context.getContentResolver().delete(CallLog.Calls.CONTENT_URI, where,
					new String[] { nz(number), nz(date).trim() });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
