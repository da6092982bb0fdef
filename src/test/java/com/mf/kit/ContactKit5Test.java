/*
 * Exercises ContactKit5's group, call-log and contact calls against ContactsStubProvider. setUp
 * registers that provider for the contacts and call-log authorities together, so both share one
 * SQLite database. Contacts are written straight through the ContentResolver, the way another app
 * would write them, and then read back through ContactKit5. The reads include the static cursors
 * contactCursor and historyCursor that the list calls leave behind. The group test chains create,
 * rename, add member, search by group, remove member and delete on a single GroupBean, whose SDBId
 * links the steps.
 */
package com.mf.kit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.mf.stubs.ContactsStubProvider;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** ContactKit5 against the stand-in Contacts and CallLog providers. */
@RunWith(RobolectricTestRunner.class)
public class ContactKit5Test {
	private Context context;

	@Before
	public void setUp() {
		// One registration for both authorities, joined by a semicolon, so contacts and calls live
		// in one provider instance.
		Robolectric.setupContentProvider(ContactsStubProvider.class,
				ContactsContract.AUTHORITY + ";" + CallLog.AUTHORITY);
		context = RuntimeEnvironment.getApplication();
	}

	/** A contact as an app would write it; returns its contact id. */
	private long insertContact(String display, String given, String family, String phoneticFamily,
			String phone, String mail) {
		ContentResolver cr = context.getContentResolver();
		// The raw contact comes first because every data row must name its raw_contact_id; the
		// provider rejects data rows without one.
		long rawId = ContentUris.parseId(cr.insert(RawContacts.CONTENT_URI, new ContentValues()));
		ContentValues v = new ContentValues();
		v.put(Data.RAW_CONTACT_ID, rawId);
		// The name row carries the phonetic family name, which becomes the contact's sort key; for
		// "Li Si" below that is "LI", so key "L" matches and "ABC" does not.
		v.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
		v.put(StructuredName.DISPLAY_NAME, display);
		v.put(StructuredName.GIVEN_NAME, given);
		v.put(StructuredName.FAMILY_NAME, family);
		v.put(StructuredName.PHONETIC_FAMILY_NAME, phoneticFamily);
		cr.insert(Data.CONTENT_URI, v);
		v = new ContentValues();
		v.put(Data.RAW_CONTACT_ID, rawId);
		v.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
		v.put(Phone.NUMBER, phone);
		v.put(Phone.TYPE, Phone.TYPE_MOBILE);
		cr.insert(Data.CONTENT_URI, v);
		v = new ContentValues();
		v.put(Data.RAW_CONTACT_ID, rawId);
		v.put(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
		v.put(Email.DATA, mail);
		cr.insert(Data.CONTENT_URI, v);
		// The contact id is read back from the raw contact instead of being assumed equal to
		// rawId, so the helper does not depend on how the provider aggregates.
		Cursor c = cr.query(RawContacts.CONTENT_URI, new String[] { RawContacts.CONTACT_ID },
				RawContacts._ID + "=?", new String[] { String.valueOf(rawId) }, null);
		c.moveToFirst();
		long id = c.getLong(0);
		c.close();
		return id;
	}

	@Test
	public void groupCreatedRenamedGetsAndLosesAMember() {
		long cid = insertContact("Zhang San", "San", "Zhang", "ZHANG", "138-0000-1111", "z@example.com");
		// Maps the contact id back to its raw id, which the membership calls below take.
		long rawId = ContactKit5.getRawIdWithContactid(context, cid);
		assertTrue(rawId > 0);

		GroupBean gb = new GroupBean();
		gb.setName("Friends");
		ContactKit5.addNewGroup(context, gb);
		// addNewGroup writes the new group's id into gb.SDBId, and every later group call in this
		// test uses that id.
		assertTrue(gb.SDBId > 0);
		assertTrue(ContactKit5.checkGroupisEx(context, gb.SDBId, "Friends"));
		// The provider's groups table has a ringtone column, so this check must find it.
		assertTrue(ContactKit5.checkIsGroupRingtoneEx(context));

		gb.setName("Family");
		ContactKit5.UpdateGroup(context, gb);
		assertEquals("Family", ContactKit5.getGroupNameWithGID(context, gb.SDBId));
		List<GroupBean> groups = new ArrayList<GroupBean>();
		ContactKit5.loadAllGroupsToGroupList(context, groups);
		assertEquals(1, groups.size());
		assertEquals("Family", groups.get(0).getName());
		assertEquals(gb.SDBId, groups.get(0).SDBId);

		// -1 means the raw contact is in no group; this is asserted before the add and again after
		// the remove.
		assertEquals(-1, ContactKit5.getGroupidWithContactID(context, rawId));
		ContactKit5.addNewContactIDToGroup(context, gb.SDBId, cid, rawId);
		assertEquals(gb.SDBId, ContactKit5.getGroupidWithContactID(context, rawId));
		// UpdateGroupItem refreshes gb's items from the provider, so the member appears under its
		// ID_TYPE_P-prefixed contact id.
		ContactKit5.UpdateGroupItem(context, gb);
		assertTrue(gb.checkStringInItems(VCardKit.ID_TYPE_P + cid));
		// "Fam" occurs in none of the contact's names, numbers or mail, only in the group's new
		// title, so mode 5 can reach the contact only through its membership.
		List<CardInfo> found = ContactKit5.SearchContactWith(context, "Fam", 5, new ArrayList<CardInfo>());
		assertEquals(1, found.size());
		assertEquals(cid, found.get(0).PeopleCursorid);

		ContactKit5.removeContactIDFromGroup(context, gb.SDBId, cid);
		assertEquals(-1, ContactKit5.getGroupidWithContactID(context, rawId));

		// After this delete, the group counts as deleted and no longer exists under its last
		// title.
		ContactKit5.UpdateGroupDelete(context, gb, 1);
		assertTrue(ContactKit5.checkGroupisdel(context, gb.SDBId, "Family"));
		assertFalse(ContactKit5.checkGroupisEx(context, gb.SDBId, "Family"));
	}

	@Test
	public void callLogEntryInsertedListedByTypeAndDeleted() {
		// The dates are 1000 and 2000, so the later outgoing call must come first in the
		// unfiltered list.
		long in = ContactKit5.insertCallHistory(context, null, "13800002222", CallLog.Calls.INCOMING_TYPE,
				1000L, 1);
		long out = ContactKit5.insertCallHistory(context, null, "13800003333", CallLog.Calls.OUTGOING_TYPE,
				2000L, 0);
		assertTrue(in > 0 && out > 0);

		List<CardInfo> all = ContactKit5.loadHistoryList(context, 0);
		assertEquals(2, all.size());
		// loadHistoryList leaves its cursor in the static historyCursor, whose row count matches
		// the returned list.
		assertEquals(2, ContactKit5.historyCursor.getCount());
		assertEquals(out, all.get(0)._ID); // newest first

		List<CardInfo> incoming = ContactKit5.loadHistoryList(context, 1);
		assertEquals(1, incoming.size());
		CardInfo ci = incoming.get(0);
		assertEquals(in, ci._ID);
		assertEquals("13800002222", ci.Phone.get(0));
		assertEquals(CallLog.Calls.INCOMING_TYPE, ci.calltype);
		assertEquals(1000L, ci.callTime);
		// The number belongs to no contact, so the entry is linked to none (-1).
		assertEquals(-1, ci.PeopleCursorid);
		// historyCursor now holds the incoming-only query from the line above, so its first row is
		// the incoming call.
		ContactKit5.historyCursor.moveToFirst();
		assertEquals(in, ContactKit5.getHistoryCardInfoFromCursor(context, ContactKit5.historyCursor)._ID);

		assertTrue(ContactKit5.deleteContactHistoryWithID(context, in));
		assertEquals(0, ContactKit5.loadHistoryList(context, 1).size());
		// Removing the remaining outgoing entry leaves the unfiltered list empty.
		ContactKit5.deleteContactHistory(context, "13800003333", false, true, "2000");
		assertEquals(0, ContactKit5.loadHistoryList(context, 0).size());
	}

	@Test
	public void contactReadBackFromCursorAndSearch() {
		long cid = insertContact("Li Si", "Si", "Li", "LI", "139-1234-5678", "lisi@example.com");

		// getContactWithKeyToList leaves its query in ContactKit5.contactCursor, and that
		// projection must include the sort_key column.
		assertTrue(ContactKit5.getContactWithKeyToList(null, context, new ArrayList<CardInfo>(), "L", false));
		Cursor cur = ContactKit5.contactCursor;
		assertEquals(1, cur.getCount());
		assertTrue(cur.getColumnIndex("sort_key") >= 0);
		cur.moveToFirst();
		CardInfo ci = ContactKit5.getCardInfoFromCursor(context, cur);
		assertEquals(cid, ci.PeopleCursorid);
		assertEquals("Li Si", ci.NikeName);
		assertEquals("Si", ci.fristName);
		assertEquals("Li", ci.lastName);
		assertEquals(VCardKit.ID_TYPE_P + cid, ci.sFileKey);
		// Dashes are stripped before comparing, because the number was stored as 139-1234-5678 and
		// may come back as written.
		assertEquals("13912345678", ContactKit5.getPhoneNumber(context, cid).replace("-", ""));
		ContactKit5.setContactEmailsToCardInfo(cid + "", context, ci);
		assertEquals("lisi@example.com", ci.Mail.get(0));
		// No photo row was inserted, so no photo is found.
		assertNull(ContactKit5.getPhoto(context, cid));

		assertTrue(ContactKit5.getContactWithKeyToList(null, context, new ArrayList<CardInfo>(), "ABC", false));
		assertEquals(0, ContactKit5.contactCursor.getCount());

		// Each mode gets a key that fits one field only: a name prefix (1), part of the mail (3),
		// and "12345" (4), whose digits span a dash in the stored 139-1234-5678; an unknown name
		// under mode 0 finds nothing.
		assertEquals(1, ContactKit5.SearchContactWith(context, "Li", 1, new ArrayList<CardInfo>()).size());
		assertEquals(1, ContactKit5.SearchContactWith(context, "lisi@", 3, new ArrayList<CardInfo>()).size());
		assertEquals(1, ContactKit5.SearchContactWith(context, "12345", 4, new ArrayList<CardInfo>()).size());
		assertEquals(0, ContactKit5.SearchContactWith(context, "nobody", 0, new ArrayList<CardInfo>()).size());

		// The first seven digits, without the stored dashes, still find the contact.
		CardInfo dial = ContactKit5.queryPhoneNumbersToCardInfoNotDetails("1391234", context);
		assertNotNull(dial);
		assertEquals(cid, dial.PeopleCursorid);
		assertEquals(1, ContactKit5.loadAllContactsToList(null, context, new ArrayList<CardInfo>()).size());
	}
}
