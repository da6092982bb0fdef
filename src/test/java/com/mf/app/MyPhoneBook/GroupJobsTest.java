package com.mf.app.MyPhoneBook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.mf.kit.DBKit;
import com.mf.kit.GroupBean;
import com.mf.kit.VCardKit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The groups (TeamListAct, AddNewTeamAct, TeamUserListAct), driven from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class GroupJobsTest {

	@After
	public void forgetPassword() {
		VCardKit.MyKeyPassWord = "";
		VCardKit.isKeyPassOk = false;
	}

	/** A fresh install (MainTop), then the next start and its menu group_show. */
	private static TeamListAct teams() {
		AppHost.prepare();
		return teams(AppHost.userList());
	}

	/** The app started again (the card list), then its menu group_show. */
	private static TeamListAct restart() {
		return teams(AppHost.start(AppHost.launcherIntent()));
	}

	private static TeamListAct teams(Activity users) {
		shadowOf(users).clickMenuItem(R.id.group_show);
		return (TeamListAct) AppHost.follow(users);
	}

	private static GridView grid(View v) {
		if (v instanceof GridView)
			return (GridView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			GridView g = grid(((ViewGroup) v).getChildAt(i));
			if (g != null)
				return g;
		}
		return null;
	}

	/** Picks the n-th cell of the icon or colour grid the button opens. */
	private static void pick(Activity a, int button, int n) {
		a.findViewById(button).performClick();
		shadowOf(grid(ShadowDialog.getLatestDialog().getWindow().getDecorView())).performItemClick(n);
	}

	/** OK on the group form, then back to the group list as the system resumes it. */
	private static void save(AddNewTeamAct a, TeamListAct t) throws Exception {
		a.findViewById(R.id.ButtonOk).performClick();
		AppHost.waitFor(a::isFinishing);
		t.onResume();
		AppHost.idle();
	}

	/** Menu add_newteam: name, colour, icon, lock (a new password) as the user fills the form. */
	private static void addGroup(TeamListAct t, String name, int colour, int icon, String lock) throws Exception {
		shadowOf(t).clickMenuItem(R.id.add_newteam);
		AddNewTeamAct a = (AddNewTeamAct) AppHost.follow(t);
		((EditText) a.findViewById(R.id.EditText01)).setText(name);
		pick(a, R.id.TeamColorButton, colour);
		pick(a, R.id.TeamImageButton, icon);
		if (lock != null) {
			a.findViewById(R.id.RadioButton01).performClick();
			AppHost.setPassword(lock);
		}
		save(a, t);
	}

	private static View row(TeamListAct t, int pos) {
		ListView lv = (ListView) t.findViewById(R.id.TeamListView);
		return lv.getAdapter().getView(pos, null, lv);
	}

	private static String names(TeamListAct t) {
		ListView lv = (ListView) t.findViewById(R.id.TeamListView);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			sb.append(i == 0 ? "" : ",").append(((TextView) row(t, i).findViewById(R.id.TextView01)).getText());
		return sb.toString();
	}

	/** A long press on the row, then the n-th entry of its menu (0 members, 1 edit, 2 delete, 3/4 move). */
	private static void rowMenu(TeamListAct t, int pos, int entry) {
		AppHost.rowMenu((ListView) t.findViewById(R.id.TeamListView), pos, entry);
	}

	/** A contact of the phone that is a member of the Contacts group. */
	private static void contactInGroup(String name, long gid) {
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		long raw = ContentUris.parseId(cr.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
		ContentValues v = new ContentValues();
		v.put(ContactsContract.Data.RAW_CONTACT_ID, raw);
		v.put(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
		v.put(StructuredName.DISPLAY_NAME, name);
		cr.insert(ContactsContract.Data.CONTENT_URI, v);
		v = new ContentValues();
		v.put(ContactsContract.Data.RAW_CONTACT_ID, raw);
		v.put(ContactsContract.Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE);
		v.put(GroupMembership.GROUP_ROW_ID, gid);
		cr.insert(ContactsContract.Data.CONTENT_URI, v);
	}

	private static int count(Uri uri, String where, String... args) {
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, where, args, null)) {
			return c.getCount();
		}
	}

	private static int teamRows(String name) {
		try (Cursor c = VCardKit.dbkit.db.rawQuery("select ID from " + DBKit.Teams_Table + " where TEAMNAME=?",
				new String[] { name })) {
			return c.getCount();
		}
	}

	private static int dbCards(String group) {
		try (Cursor c = VCardKit.dbkit.db.rawQuery("select ID from " + DBKit.VCardTableName + " where GROUPNAME=?",
				new String[] { group })) {
			return c.getCount();
		}
	}

	private static final Uri GROUPS = ContactsContract.Groups.CONTENT_URI;
	private static final String LIVE = ContactsContract.Groups.TITLE + "=? AND " + ContactsContract.Groups.DELETED + "=0";

	// Each group shows with its icon, colour and background; a locked one only while unlocked,
	// and that survives a restart.
	@Test
	public void listGroupsLockedOnlyWhenUnlocked() throws Exception {
		TeamListAct t = teams();
		addGroup(t, "Family", 3, 5, null);
		addGroup(t, "Secret", 1, 2, "4321");
		assertEquals("Family,Secret", names(t));
		GroupBean family = (GroupBean) row(t, 0).getTag();
		assertEquals(3, family.getColorIndex());
		assertEquals(5, family.getImageResourceIndex());
		assertTrue(row(t, 0).findViewById(R.id.ImageView01).getBackground() != null);
		assertTrue(row(t, 0).findViewById(R.id.TeamItemLayout).getBackground() != null);
		shadowOf(t).clickMenuItem(R.id.lock_item);
		AppHost.idle();
		assertEquals("Family", names(t));

		t = restart();
		assertEquals("Family", names(t));
		assertEquals(3, ((GroupBean) row(t, 0).getTag()).getColorIndex());
		assertEquals(5, ((GroupBean) row(t, 0).getTag()).getImageResourceIndex());
		shadowOf(t).clickMenuItem(R.id.lock_item);
		AppHost.enterPassword("4321");
		assertEquals("Family,Secret", names(t));

		// locked again: a new locked group asks for the password first
		shadowOf(t).clickMenuItem(R.id.lock_item);
		AppHost.idle();
		shadowOf(t).clickMenuItem(R.id.add_newteam);
		AddNewTeamAct a = (AddNewTeamAct) AppHost.follow(t);
		((EditText) a.findViewById(R.id.EditText01)).setText("Hidden");
		a.findViewById(R.id.RadioButton01).performClick();
		AppHost.enterPassword("0000");
		assertEquals(a.getString(R.string.error_passworderror), ShadowToast.getTextOfLatestToast());
		AppHost.enterPassword("4321");
		save(a, t);
		assertEquals("4321", VCardKit.dbkit.getTeamWithName("Hidden").getIslockKey());
		assertEquals("Family,Secret,Hidden", names(t));
	}

	// An unlocked group goes to Contacts and TeamsTable (with its ringtone), a locked one to
	// TeamsTable only; a name in use is refused and the saving dialog closes.
	@Test
	public void addGroup() throws Exception {
		TeamListAct t = teams();
		shadowOf(t).clickMenuItem(R.id.add_newteam);
		AddNewTeamAct a = (AddNewTeamAct) AppHost.follow(t);
		((EditText) a.findViewById(R.id.EditText01)).setText("Colleagues of 2024");
		pick(a, R.id.TeamColorButton, 2);
		a.findViewById(R.id.button1).performClick();
		Intent picker = shadowOf(a).getNextStartedActivity();
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
		// the picker's "default" entry (a media ringtone has no title under Robolectric)
		Uri tone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
		a.onActivityResult(14, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
		save(a, t);
		String name = "Colleagues o"; // 12 characters at most
		assertEquals(name, names(t));
		GroupBean row = VCardKit.dbkit.getTeamWithName(name);
		assertEquals(1, count(GROUPS, LIVE, name));
		assertTrue(row.SDBId > 0);
		assertEquals(2, row.getColorIndex());
		assertEquals(VCardKit.teamColors[2], row.getColor());
		assertEquals(VCardKit.teamColors[2], VCardKit.dbkit.getTeamColorWithName(name));
		assertEquals(row.getItemsString(), VCardKit.dbkit.getTeamListString(String.valueOf(row.getId())));
		assertEquals(tone.toString(), row.getStrRingtoneUri());

		// a picker that hands back no ringtone clears the one picked before
		shadowOf(t).clickMenuItem(R.id.add_newteam);
		a = (AddNewTeamAct) AppHost.follow(t);
		((EditText) a.findViewById(R.id.EditText01)).setText("Quiet");
		a.onActivityResult(14, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
		a.onActivityResult(14, Activity.RESULT_OK, new Intent());
		save(a, t);
		assertEquals("", VCardKit.dbkit.getTeamWithName("Quiet").getStrRingtoneUri());

		addGroup(t, "Diary", 0, 0, "77");
		assertEquals(0, count(GROUPS, ContactsContract.Groups.TITLE + "=?", "Diary"));
		assertEquals("77", VCardKit.dbkit.getTeamWithName("Diary").getIslockKey());

		shadowOf(t).clickMenuItem(R.id.add_newteam);
		a = (AddNewTeamAct) AppHost.follow(t);
		((EditText) a.findViewById(R.id.EditText01)).setText("Diary");
		save(a, t);
		assertEquals(a.getString(R.string.saveok), ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowToast.showedToast(a.getString(R.string.error_teamnameinuse)));
		assertEquals(1, teamRows("Diary"));
	}

	// Rename and recolour (one TeamsTable row), lock (members move to the app DB), unlock
	// (back to Contacts).
	@Test
	public void editGroup() throws Exception {
		TeamListAct t = teams();
		addGroup(t, "Work", 0, 0, null);
		long gid = VCardKit.dbkit.getTeamWithName("Work").SDBId;
		contactInGroup("Ann Worker", gid);

		rowMenu(t, 0, 1);
		AddNewTeamAct a = (AddNewTeamAct) AppHost.follow(t);
		((EditText) a.findViewById(R.id.EditText01)).setText("Office");
		pick(a, R.id.TeamColorButton, 5);
		a.findViewById(R.id.RadioButton01).performClick();
		AppHost.setPassword("55");
		save(a, t);
		assertEquals("Office", names(t));
		assertEquals(0, teamRows("Work"));
		assertEquals(1, teamRows("Office"));
		GroupBean office = VCardKit.dbkit.getTeamWithName("Office");
		assertEquals(5, office.getColorIndex());
		assertEquals("55", office.getIslockKey());
		assertEquals(0, count(ContactsContract.Contacts.CONTENT_URI, null));
		assertEquals(1, dbCards("Office"));
		assertEquals(0, count(GROUPS, LIVE, "Office"));

		rowMenu(t, 0, 1);
		a = (AddNewTeamAct) AppHost.follow(t);
		a.findViewById(R.id.RadioButton02).performClick();
		save(a, t);
		assertEquals("", VCardKit.dbkit.getTeamWithName("Office").getIslockKey());
		assertEquals(1, count(GROUPS, LIVE, "Office"));
		assertEquals(0, dbCards("Office"));
		assertEquals(1, count(ContactsContract.Data.CONTENT_URI, ContactsContract.Data.MIMETYPE + "=? AND "
				+ GroupMembership.GROUP_ROW_ID + "=?", GroupMembership.CONTENT_ITEM_TYPE, String.valueOf(gid)));
	}

	// A group is deleted after the confirm; the "all" group is refused.
	@Test
	public void deleteGroup() throws Exception {
		TeamListAct t = teams();
		addGroup(t, "Temp", 0, 0, null);
		addGroup(t, "Keep", 0, 0, null);
		rowMenu(t, 0, 2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		assertEquals("Keep", names(t));
		assertNull(VCardKit.dbkit.getTeamWithName("Temp"));
		assertEquals(0, count(GROUPS, LIVE, "Temp"));

		// the default group of every card, as the first versions kept it (id and Contacts id 0)
		GroupBean all = new GroupBean();
		all.setName("all");
		VCardKit.CardGroupListInfo.add(0, all);
		t.onResume();
		AppHost.idle();
		rowMenu(t, 0, 2);
		assertEquals(t.getString(R.string.errordeletegroupall), ShadowToast.getTextOfLatestToast());
		assertEquals("all,Keep", names(t));
	}

	// Move up / move down change the order, which survives a restart.
	@Test
	public void moveGroups() throws Exception {
		TeamListAct t = teams();
		addGroup(t, "A", 0, 0, null);
		addGroup(t, "B", 0, 0, null);
		addGroup(t, "C", 0, 0, null);
		rowMenu(t, 2, 3); // the last row: move up
		assertEquals("A,C,B", names(t));
		rowMenu(t, 0, 3); // the first row: move down
		assertEquals("C,A,B", names(t));
		rowMenu(t, 1, 4); // a middle row: move down
		assertEquals("C,B,A", names(t));
		rowMenu(t, 1, 3); // the second row: move up
		assertEquals("B,C,A", names(restart()));
	}

	// A tap on a group lists its members; add_newitem there adds a card to that group.
	@Test
	public void groupMembers() throws Exception {
		TeamListAct t = teams();
		addGroup(t, "Club", 0, 0, null);
		addGroup(t, "Gym", 0, 0, null);
		contactInGroup("Bob Member", VCardKit.dbkit.getTeamWithName("Club").SDBId);
		ListView lv = (ListView) t.findViewById(R.id.TeamListView);
		// a long press opens the row's menu only, not the member list as well
		AppHost.longPress(t, lv, 0);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertNull(AppHost.started(t));
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		AppHost.tap(lv, 0);
		TeamUserListAct members = (TeamUserListAct) AppHost.follow(t);
		waitLoaded(members);
		assertEquals("Club", ((TextView) members.findViewById(R.id.textTitle)).getText().toString());
		assertEquals(1, members.gUserListView.getAdapter().getCount());

		shadowOf(members).clickMenuItem(R.id.add_newitem);
		EditCardAct edit = (EditCardAct) AppHost.follow(members);
		((EditText) edit.findViewById(R.id.EditText01)).setText("Carl");
		edit.findViewById(R.id.But_EditMyCardOK).performClick();
		assertTrue(edit.isFinishing());
		members.onResume();
		waitLoaded(members);
		assertEquals(2, members.gUserListView.getAdapter().getCount());

		// brought to the front for another group (REORDER_TO_FRONT): that group shows
		AppHost.tap(lv, 1);
		members.onNewIntent(shadowOf(t).getNextStartedActivity());
		members.onResume();
		waitLoaded(members);
		assertEquals("Gym", ((TextView) members.findViewById(R.id.textTitle)).getText().toString());
		assertEquals(View.VISIBLE, members.emptyText.getVisibility());
		assertNull(members.gUserListView.getAdapter());
	}

	private static void waitLoaded(TeamUserListAct a) {
		AppHost.waitFor(() -> a.gUserListView.isEnabled());
		AppHost.idle();
	}
}
