/*
 * Walks the contact jobs from the user's side under Robolectric in native graphics mode: first-run
 * backup, letter tabs and list or grid layout, the card screen and the apps its rows hand off to,
 * and adding, editing and deleting cards, including cards in locked groups. Each test calls
 * AppHost.prepare itself and seeds contacts whose display name is the family name, a space, then
 * the first name. It then clicks views and menu items and follows each started screen with
 * AppHost.follow. Results are checked against the Contacts provider (looked up by display name to
 * build the app's card key), against VCardKit.getCardInfoWithSFileKey for stored fields, and
 * against the names the list adapter renders.
 */
package com.mf.app.MyPhoneBook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mf.kit.ActivityControl;
import com.mf.kit.CardInfo;
import com.mf.kit.ContactKit5;
import com.mf.kit.GroupBean;
import com.mf.kit.VCardKit;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The contact-card jobs run from the app's start, as a user drives the screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContactsJobsTest {

	// The first start asks to back up every contact; OK writes them to /sdcard/ContactAll_<ms>.vcf.
	@Test
	public void firstRunBackupWritesEveryContact() throws Exception {
		AppHost.prepare();
		seed("Alice", "Backup", "0311112222");
		// Taken before the launch; backupSince accepts files modified from one second before this
		// time, so a file written by this run is found and older backups are not.
		long since = System.currentTimeMillis();
		Activity top = AppHost.start(AppHost.launcherIntent());
		assertTrue(top instanceof MainTop);
		// Confirming the dialog shown on the first launch is what starts the backup; the toast
		// then reports the export's success.
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(top.getString(R.string.exportcard) + " " + top.getString(R.string.ok), ShadowToast.getTextOfLatestToast());
		File out = backupSince(since);
		try {
			assertTrue(new String(Files.readAllBytes(out.toPath()), "UTF-8").contains("0311112222"));
		} finally {
			out.delete();
		}
	}

	// Each letter tab lists the contacts whose name starts with it; list or grid per the setting.
	@Test
	public void letterTabsListTheirContacts() throws Exception {
		UserListAct list = userList("Alice", "Bob");
		// Mode 2 must give 3 columns and any other mode a single column; both tabs check the same
		// name filter.
		assertEquals(VCardKit.UserListMode == 2 ? 3 : 1, list.gUserListView.getNumColumns());
		assertEquals(List.of("Alice"), shownNames(list));
		// Tab 1 shows the name starting with B while tab 0 showed the one starting with A, so tab
		// indexes follow letter order from zero.
		list.but50[1].performClick();
		AppHost.waitLoaded(list);
		assertEquals(List.of("Bob"), shownNames(list));
		int mode = VCardKit.UserListMode;
		// 3 - mode turns 1 into 2 and 2 into 1, so the second screen opens in the other layout;
		// the static is restored in finally because other tests read it.
		VCardKit.UserListMode = 3 - mode;
		try {
			UserListAct grid = (UserListAct) AppHost.open(new Intent(list, UserListAct.class));
			AppHost.waitLoaded(grid);
			assertEquals(mode == 2 ? 1 : 3, grid.gUserListView.getNumColumns());
			assertEquals(List.of("Alice"), shownNames(grid));
		} finally {
			VCardKit.UserListMode = mode;
		}
	}

	// A tap on a card shows its rows; tapping them dials, mails, opens maps, browser, calendar, SNS.
	@Test
	public void cardDetailsRowsHandOffToOtherApps() throws Exception {
		AppHost.prepare();
		CardInfo ci = card("Alice", "Abe", "0312345678");
		ci.Mail.add("alice@example.com");
		ci.MailType.add("HOME");
		ci.PosterArea.add(";;1 Main St;Springfield;IL;62701");
		ci.PosterAreaType.add("HOME");
		ci.strUrl = "example.com/alice";
		ci.strBrithDay = "1990.3.5";
		ci.SNS.add("alice");
		ci.SNSType.add("twitter");
		ci.FreeInput.add("a note");
		ci.strRingtone_uri = "content://media/internal/audio/media/999999"; // since deleted
		assertTrue(VCardKit.addNewCardInfo(RuntimeEnvironment.getApplication(), ci));
		UserListAct list = AppHost.userList();
		ShowCardInfoAct info = openCard(list, 0);
		ListView rows = find(info.getWindow().getDecorView(), ListView.class);
		String shown = texts(rows);
		// The phone is checked in its grouped display form, and the ringtone row must show the
		// empty-ringtone text because the stored Uri no longer resolves.
		for (String s : new String[] { "Abe Alice", "03-1234-5678", info.getString(R.string.ringtoneempty), "alice@example.com",
				"Springfield", "1990.3.5", "a note" })
			assertTrue(s + " in " + shown, shown.contains(s));
		assertEquals(Intent.ACTION_CALL, tapRow(info, rows, "PHONE").getAction());
		assertEquals("mailto:alice@example.com", tapRow(info, rows, "MAIL").getDataString());
		assertTrue(tapRow(info, rows, "ADDRESS").getDataString().startsWith("geo:0,0?q="));
		assertEquals("http://example.com/alice", tapRow(info, rows, "URL").getDataString());
		assertEquals(Intent.ACTION_INSERT, tapRow(info, rows, "DAY").getAction());
		assertNotNull(tapRow(info, rows, "SNS"));
		// Opened again for another card (REORDER_TO_FRONT), the screen shows that card.
		seed("Adam", "Ash", "0399998888");
		Intent again = new Intent(info, ShowCardInfoAct.class).putExtra("fromact", "UserListAct")
				.putExtra("targetlist", "other").putExtra("cardid", keyOf("Ash Adam"));
		// Calls onNewIntent and then onStart by hand, so the screen must swap to the card named by
		// the new cardid extra rather than keep the one it showed.
		info.onNewIntent(again);
		info.onStart();
		assertTrue(texts(find(info.getWindow().getDecorView(), ListView.class)).contains("Ash Adam"));
	}

	// Menu add_newitem -> EditCardAct "add", every field typed, OK saves to Contacts and the list shows it.
	@Test
	public void addCardSavesToContactsAndList() throws Exception {
		AppHost.prepare();
		UserListAct list = AppHost.userList();
		list.onOptionsItemSelected(new RoboMenuItem(R.id.add_newitem));
		EditCardAct edit = (EditCardAct) AppHost.follow(list);
		// Phone rows 0 and 1 are both typed so the saved card must keep two numbers in order.
		type(edit, 1300, 0, "0312345678");
		type(edit, 1300, 1, "09011112222");
		type(edit, 3300, 0, "ann@example.com");
		type(edit, 4300, 0, "example.com/ann");
		View addr = edit.findViewById(5300);
		((EditText) addr.findViewById(R.id.EditText01)).setText("1 Main St");
		((EditText) addr.findViewById(R.id.EditText02)).setText("Springfield");
		type(edit, 5300, 1, "2 Side St"); // one row per address type, no more
		type(edit, 5300, 2, "3 Back St");
		type(edit, 8300, 0, "met at work");
		edit.findViewById(6300).findViewById(R.id.buttonBrithday).performClick();
		DatePickerDialog day = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months run from zero, so month 2 here is saved as 3 in the dot-separated
		// birthday asserted below.
		day.updateDate(1990, 2, 5);
		day.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		// May return null when the editor offers too few teams; the group check after saving is
		// then skipped.
		GroupBean group = pickFirstGroup(edit);
		choosePhoto(edit);
		// An empty name is refused: nothing is stored, the screen stays.
		edit.findViewById(R.id.But_EditMyCardOK).performClick();
		assertFalse(edit.isFinishing());
		assertEquals(edit.getString(R.string.error_save_faild), ShadowToast.getTextOfLatestToast());
		((EditText) edit.findViewById(R.id.EditText01)).setText("Lee");
		((EditText) edit.findViewById(R.id.EditText03)).setText("Ann");
		edit.findViewById(R.id.But_EditMyCardOK).performClick();
		assertTrue(edit.isFinishing());
		// With the family name in EditText01 and the first name in EditText03, the contact's
		// display name is family then first, which is how it is looked up.
		String key = keyOf("Lee Ann");
		CardInfo saved = VCardKit.getCardInfoWithSFileKey(edit, key);
		assertEquals(List.of("0312345678", "09011112222"), saved.Phone);
		assertEquals(List.of("ann@example.com"), saved.Mail);
		assertTrue(saved.PosterArea.get(0).contains("1 Main St;Springfield"));
		assertEquals("example.com/ann", saved.strUrl);
		assertEquals("1990.3.5", saved.strBrithDay);
		assertEquals(List.of("met at work"), saved.FreeInput);
		// The photo from choosePhoto must reach the contact, read back by its people cursor id.
		assertNotNull(ContactKit5.getPhoto(edit, saved.PeopleCursorid));
		if (group != null)
			assertEquals(group.getName(), saved.GB.getName());
		list.onPause();
		list.onResume();
		// Tab 1 held names starting with B, so index 11 is the L tab, the first letter of the
		// saved display name; pause and resume make the list load again.
		list.but50[11].performClick();
		AppHost.waitLoaded(list);
		assertTrue(shownNames(list).contains("Lee Ann"));
	}

	// "Add" from a locked group keeps the group and saves the card to the app DB; an edit moves it to the team chosen.
	@Test
	public void addFromLockedGroupSavesToAppDb() throws Exception {
		AppHost.prepare();
		UserListAct list = AppHost.userList();
		GroupBean locked = new GroupBean();
		// Both teams carry lock key "1" and ids not used by seeded contacts; they go into the
		// shared static team list and are removed in finally so later tests never see them.
		locked.setId(9001);
		locked.setName("Secret");
		locked.setIslockKey("1");
		GroupBean other = new GroupBean();
		other.setId(9002);
		other.setName("Other");
		other.setIslockKey("1");
		VCardKit.CardGroupListInfo.add(locked);
		VCardKit.CardGroupListInfo.add(other);
		try {
			ActivityControl.gotoNewCardAct(list, "UserListAct", "9001");
			EditCardAct edit = (EditCardAct) AppHost.follow(list);
			((EditText) edit.findViewById(R.id.EditText03)).setText("Zed");
			edit.findViewById(R.id.But_EditMyCardOK).performClick();
			// With no family name typed, the display name would be a space then the first name; no
			// contact by that name shows the card stayed out of Contacts, and its key has the
			// ID_TYPE_C prefix instead.
			assertNull(keyOrNull(" Zed"));
			String key = VCardKit.reviceCardInfo.sFileKey;
			assertTrue(key, key.startsWith(VCardKit.ID_TYPE_C));
			assertEquals("Secret", VCardKit.getCardInfoWithSFileKey(edit, key).GB.getName());
			// Edited into another team, the card leaves the old team and joins the new one.
			ActivityControl.gotoEditMyCardAct(list, key, "UserListAct");
			edit = (EditCardAct) AppHost.follow(list);
			// The spinner index is found from the team object itself in curTeams, so the test does
			// not depend on the order teams are listed.
			edit.groupSpinner.setSelection(Arrays.asList(edit.curTeams).indexOf(other));
			AppHost.idle();
			choosePhoto(edit);
			edit.findViewById(R.id.But_EditMyCardOK).performClick();
			// After the move, the old team's item list must lose the key and the new team's must
			// gain it.
			assertFalse(locked.getItems().contains(key));
			assertTrue(other.getItems().contains(key));
		} finally {
			VCardKit.CardGroupListInfo.remove(locked);
			VCardKit.CardGroupListInfo.remove(other);
		}
	}

	// The card menu's Edit opens EditCardAct "modify"; a changed field persists.
	@Test
	public void editCardPersistsChanges() throws Exception {
		ShowCardInfoAct info = cardMenu("Adams", R.id.itemEdit);
		EditCardAct edit = (EditCardAct) AppHost.follow(info);
		// EditText03 holds the first name, so the editor must open pre-filled from the stored
		// card.
		assertEquals("Alice", ((EditText) edit.findViewById(R.id.EditText03)).getText().toString());
		type(edit, 1300, 0, "0399990000");
		edit.findViewById(R.id.But_EditMyCardOK).performClick();
		CardInfo saved = VCardKit.getCardInfoWithSFileKey(edit, keyOf("Adams Alice"));
		assertEquals(List.of("0399990000"), saved.Phone);
		// Opened again without extras, the screen shows the card of its first launch, and Edit opens it.
		ShowCardInfoAct bare = (ShowCardInfoAct) AppHost.open(new Intent(edit, ShowCardInfoAct.class));
		bare.onOptionsItemSelected(new RoboMenuItem(R.id.itemEdit));
		edit = (EditCardAct) AppHost.follow(bare);
		assertEquals("Alice", ((EditText) edit.findViewById(R.id.EditText03)).getText().toString());
	}

	// The card menu's Delete asks first; OK removes the contact, and the list no longer shows it.
	@Test
	public void deleteCardAfterConfirm() throws Exception {
		AppHost.prepare();
		seed("Alice", "Ames", "0311112222");
		seed("Alice", "Avery", "0311113333");
		UserListAct list = AppHost.userList();
		ShowCardInfoAct info = openCard(list, 0);
		info.onOptionsItemSelected(new RoboMenuItem(R.id.itemDel));
		// The contact must still exist while the dialog is open, proving Delete waits for
		// confirmation.
		assertNotNull(keyOrNull("Ames Alice"));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		assertNull(keyOrNull("Ames Alice"));
		assertTrue(info.isFinishing());
		list.onResume();
		// Position 0 was the card whose family name sorts first; after resuming, the list must
		// show only the other card.
		AppHost.waitFor(() -> shownNames(list).equals(List.of("Avery Alice")));
	}

	/* ---------------------------------------------------------------- helpers */

	private static CardInfo card(String first, String last, String phone) {
		// Builds the display name as family name, space, first name, the same form keyOf queries
		// in the provider; every phone is typed CELL.
		CardInfo ci = new CardInfo();
		ci.fristName = first;
		ci.lastName = last;
		ci.NikeName = last + " " + first;
		ci.Phone.add(phone);
		ci.PhoneType.add("CELL");
		return ci;
	}

	private static void seed(String first, String last, String phone) {
		assertTrue(VCardKit.addNewCardInfo(RuntimeEnvironment.getApplication(), card(first, last, phone)));
	}

	/**
	 * Seeds each name with an empty family name, so display names start with a space; shownNames
	 * trims it away.
	 */
	private static UserListAct userList(String... firsts) throws Exception {
		AppHost.prepare();
		for (String f : firsts)
			seed(f, "", "0300000000");
		return AppHost.userList();
	}

	/**
	 * Takes every adapter position that renders a tagged view and reads its txtNickName text,
	 * trimmed, in adapter order.
	 */
	private static List<String> shownNames(UserListAct list) {
		List<String> names = new ArrayList<String>();
		GridView g = list.gUserListView;
		ListAdapter ad = g.getAdapter();
		for (int i = 0; ad != null && i < ad.getCount(); i++) {
			View v = ad.getView(i, null, g);
			if (v.getTag() != null)
				names.add(((TextView) v.findViewById(R.id.txtNickName)).getText().toString().trim());
		}
		return names;
	}

	/**
	 * Taps a grid position, follows the started card screen and idles so it finishes loading
	 * before checks.
	 */
	private static ShowCardInfoAct openCard(UserListAct list, int pos) throws Exception {
		AppHost.tap(list.gUserListView, pos);
		ShowCardInfoAct info = (ShowCardInfoAct) AppHost.follow(list);
		AppHost.idle();
		return info;
	}

	/** A fresh install with the card of Alice (family name last) opened from the list, then its menu's item. */
	private static ShowCardInfoAct cardMenu(String last, int item) throws Exception {
		AppHost.prepare();
		seed("Alice", last, "0311112222");
		ShowCardInfoAct info = openCard(AppHost.userList(), 0);
		info.onOptionsItemSelected(new RoboMenuItem(item));
		return info;
	}

	/**
	 * Builds each row fresh from the adapter and matches its tag string; onItemClick is called
	 * directly, and the intent it starts is returned, or null when no row has the tag.
	 */
	private static Intent tapRow(ShowCardInfoAct info, ListView rows, String tag) throws Exception {
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			View v = rows.getAdapter().getView(i, null, rows);
			if (tag.equals(v.getTag())) {
				// a phone row is tapped once its state lookup has answered
				AppHost.waitFor(() -> !tag.equals("PHONE") || v.findViewById(R.id.TextView02).getTag() != null);
				info.onItemClick(rows, v, i, i);
				return shadowOf(info).getNextStartedActivity();
			}
		}
		return null;
	}

	/**
	 * Flattens a view tree to text: each list row ends with '|', each TextView's text with a
	 * space, and groups are walked in child order, so a contains check can span the whole screen.
	 */
	private static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		if (v instanceof ListView) {
			ListView lv = (ListView) v;
			for (int i = 0; i < lv.getAdapter().getCount(); i++)
				sb.append(texts(lv.getAdapter().getView(i, null, lv))).append('|');
		} else if (v instanceof TextView) {
			sb.append(((TextView) v).getText()).append(' ');
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return sb.toString();
	}

	/**
	 * Depth-first, the view itself first, returning the first instance of the class or null when
	 * none is found.
	 */
	private static <T extends View> T find(View v, Class<T> cls) {
		if (cls.isInstance(v))
			return cls.cast(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), cls);
				if (t != null)
					return t;
			}
		return null;
	}

	/** Types into the n-th row's EditText01 of the editor's section container. */
	private static void type(EditCardAct edit, int section, int n, String text) {
		// Rows are counted in tree order among EditText01 views only, so n = 1 means the second
		// such field in the section; too few rows throw IndexOutOfBoundsException.
		List<EditText> rows = new ArrayList<EditText>();
		collect(edit.findViewById(section), rows);
		rows.get(n).setText(text);
	}

	private static void collect(View v, List<EditText> out) {
		if (v instanceof EditText && v.getId() == R.id.EditText01)
			out.add((EditText) v);
		else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}

	private static GroupBean pickFirstGroup(EditCardAct edit) {
		// Fewer than 3 teams gives null; otherwise index 1 is selected and idling lets the
		// spinner's selection callback run before the team is returned.
		if (edit.curTeams.length < 3)
			return null;
		edit.groupSpinner.setSelection(1);
		AppHost.idle();
		return edit.curTeams[1];
	}

	/** A tap on the head image asks the picker for a cropped image; the picker writes it and answers OK. */
	private static void choosePhoto(EditCardAct edit) throws Exception {
		edit.findViewById(R.id.headImageView).performClick();
		Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri out = pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Bitmap bmp = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(0xff3366cc);
		// the picker's screen covers the editor, which resumes under the answer
		new Instrumentation().callActivityOnPause(edit);
		new Instrumentation().callActivityOnResume(edit);
		AppHost.idle();
		// The output file's folder is created before writing, since the picker's part here is
		// played by the test.
		new File(out.getPath()).getParentFile().mkdirs();
		try (FileOutputStream fo = new FileOutputStream(out.getPath())) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, fo);
		}
		// The answer carries an empty data intent, so the image available to the editor is the
		// file written just above.
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent());
	}

	private static String keyOrNull(String displayName) {
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
				ContactsContract.Contacts.CONTENT_URI, new String[] { ContactsContract.Contacts._ID },
				ContactsContract.Contacts.DISPLAY_NAME + "=?", new String[] { displayName }, null)) {
			// The key is ID_TYPE_P followed by the contact's _ID, matched on an exact display
			// name; no match gives null.
			return c != null && c.moveToFirst() ? VCardKit.ID_TYPE_P + c.getLong(0) : null;
		}
	}

	/**
	 * Fails with the display name as message when no contact matches, so callers can use the key
	 * without a null check.
	 */
	private static String keyOf(String displayName) {
		String key = keyOrNull(displayName);
		assertNotNull(displayName, key);
		return key;
	}

	private static File backupSince(long since) {
		// A missing folder gives null from listFiles, treated as empty; the first non-empty .vcf
		// backup modified within the window is returned, or null if none.
		File[] files = new File(AppHost.SDCARD).listFiles();
		for (File f : files == null ? new File[0] : files)
			if (f.getName().startsWith("ContactAll_") && f.getName().endsWith(".vcf") && f.lastModified() >= since - 1000
					&& f.length() > 0)
				return f;
		return null;
	}
}
