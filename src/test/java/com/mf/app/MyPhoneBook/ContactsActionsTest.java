/*
 * Drives the contact list screen under Robolectric to check the actions reachable from it: sharing
 * and mailing a card as a vCard, calling, texting and mailing from a row's long-press menu, the
 * do-not-call prompt and the quick-call setting, the master password that shows or hides locked
 * cards, single and bulk deletion, and export to a vCard file. Each test seeds cards with
 * VCardKit.addNewCardInfo and opens the list through AppHost. It then finds rows by the CardInfo
 * each grid view carries as its tag and checks the intents the screen starts. The list searches
 * again after most actions, so checks go through waitList, which polls until the grid shows the
 * expected count.
 */
package com.mf.app.MyPhoneBook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.mf.kit.CardInfo;
import com.mf.kit.EncrypeString;
import com.mf.kit.UtilToolKit;
import com.mf.kit.VCardKit;
import com.mf.stubs.PhoneBookServer;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Share, call/SMS/mail, master password, delete all, export, from UserListAct. */
@RunWith(RobolectricTestRunner.class)
public class ContactsActionsTest {

	@Before
	public void setUp() {
		// Every test in this class starts from AppHost's prepared state before it seeds its own
		// cards.
		AppHost.prepare();
	}

	@After
	public void tearDown() {
		// These statics are set by the password and quick-call tests; resetting them after every
		// test keeps a password or toggle from one test out of the next.
		VCardKit.MyKeyPassWord = "";
		VCardKit.isKeyPassOk = false;
		UtilToolKit.QuickCallState = "0";
	}

	/** Saves a card as the editor does (Contacts, or the app DB when locked). */
	private static CardInfo card(String name, String phone, String mail) {
		// The name goes into both NikeName and fristName, and row() and names() match on NikeName;
		// a null mail leaves Mail empty, so the card has no mail entry.
		CardInfo ci = new CardInfo();
		ci.NikeName = name;
		ci.fristName = name;
		ci.Phone.add(phone);
		if (mail != null)
			ci.Mail.add(mail);
		return ci;
	}

	/** Once the list has searched again and shows n cards: the cards its grid shows. */
	private static List<CardInfo> waitList(UserListAct a, int n) {
		// Each poll first lets the list finish loading, so the count is read from a settled
		// adapter; the list is read once more after the wait so callers get the final snapshot.
		AppHost.waitFor(() -> {
			AppHost.waitLoaded(a);
			return shown(a).size() == n;
		});
		return shown(a);
	}

	private static List<CardInfo> shown(UserListAct a) {
		// Reads from the adapter rather than the grid's children, so positions not laid out still
		// count; a null adapter yields an empty list, and views whose tag is not a CardInfo are
		// skipped.
		List<CardInfo> shown = new ArrayList<CardInfo>();
		ListAdapter ad = a.gUserListView.getAdapter();
		for (int i = 0; ad != null && i < ad.getCount(); i++) {
			Object tag = ad.getView(i, null, a.gUserListView).getTag();
			if (tag instanceof CardInfo)
				shown.add((CardInfo) tag);
		}
		return shown;
	}

	/** The grid row showing the name, long-pressed, then the entry of its menu. */
	private static void rowMenu(UserListAct a, String name, int entry) {
		// The position comes from the row's own view, so the entry index always applies to that
		// card's menu whatever order the list sorts into.
		AppHost.rowMenu(a.gUserListView, a.gUserListView.getPositionForView(row(a, name)), entry);
	}

	private static View row(UserListAct a, String name) {
		// Lays the screen out first so the grid has child views; only laid-out children are
		// searched, so the card must be on screen, and a miss fails with the name in the message.
		AppHost.layout(a);
		GridView grid = a.gUserListView;
		for (int i = 0; i < grid.getChildCount(); i++) {
			Object tag = grid.getChildAt(i).getTag();
			if (tag instanceof CardInfo && name.equals(((CardInfo) tag).NikeName))
				return grid.getChildAt(i);
		}
		throw new AssertionError("no row " + name);
	}

	private static void add(CardInfo ci) {
		// Fails the test at once if the store refuses the card, so later checks never run against
		// a card that was not saved.
		assertTrue(VCardKit.addNewCardInfo(RuntimeEnvironment.getApplication(), ci));
	}

	private static List<String> names(List<CardInfo> cards) {
		List<String> n = new ArrayList<String>();
		for (CardInfo ci : cards)
			n.add(ci.NikeName);
		return n;
	}

	/** The vCard file an intent carries (EXTRA_STREAM), read back as a card; the file is removed. */
	private static CardInfo attached(Intent send) {
		// The stream Uri's path is the file on disk; it is parsed and then deleted before the size
		// check, so a failed check still removes it, and exactly one vCard is expected in it.
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		List<String> cards = VCardKit.getVCardStringSFromFile(RuntimeEnvironment.getApplication(), uri.getPath());
		new File(uri.getPath()).delete();
		assertEquals(1, cards.size());
		CardInfo ci = new CardInfo();
		VCardKit.setCardInfoFromString(RuntimeEnvironment.getApplication(), cards.get(0), ci);
		return ci;
	}

	/**
	 * Entry 5 of the long-press menu must start a chooser whose wrapped send has the vCard type;
	 * then a tap opens the card screen, whose itemSend menu must attach a vCard that keeps the
	 * mail address.
	 */
	@Test
	public void shareAndMailCardAsVCard() {
		add(card("Amalia", "13800001111", "amalia@example.com"));
		UserListAct a = AppHost.userList();

		rowMenu(a, "Amalia", 5);
		Intent share = AppHost.started(a).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/x-vcard", share.getType());
		CardInfo sent = attached(share);
		assertEquals("Amalia", sent.NikeName);
		assertEquals("13800001111", sent.Phone.get(0));

		AppHost.tap(a.gUserListView, a.gUserListView.getPositionForView(row(a, "Amalia")));
		Activity show = AppHost.follow(a);
		show.onOptionsItemSelected(new RoboMenuItem(R.id.itemSend));
		Intent mail = AppHost.started(show).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("amalia@example.com", attached(mail).Mail.get(0));
	}

	@Test
	public void callSmsMailFromLongPressQuickCallAndDoNotCallMe() throws Exception {
		// The stub server listens on port 80 so the plain http request below reaches it; that
		// request publishes state 2 for the second card's number, which waitState later expects to
		// find on the row's card.
		PhoneBookServer.start(80);
		// Ann's phone has published "do not call me" (state 2).
		new URL("http://phonestate.example/setphonestate.php?did=1&phonenum=13800002222&state=2&statetext=x")
				.openStream().close();
		add(card("Amy", "13800001111", "amy@example.com"));
		add(card("Ann", "13800002222", null));
		UserListAct a = AppHost.userList();

		// Entries 0, 1 and 2 of the menu map to a call, an SMS to the smsto scheme and a mailto
		// intent, each carrying the card's first number or mail.
		rowMenu(a, "Amy", 0);
		Intent call = AppHost.started(a);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800001111", call.getData().toString());
		rowMenu(a, "Amy", 1);
		Intent sms = AppHost.started(a);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals(Uri.parse("smsto:13800001111"), sms.getData());
		rowMenu(a, "Amy", 2);
		assertEquals("mailto:amy@example.com", AppHost.started(a).getData().toString());

		// Ann asks first; OK dials.
		waitState(a, "Ann");
		// Because the number has state 2, the call entry starts nothing by itself; only the
		// dialog's positive button dials.
		rowMenu(a, "Ann", 0);
		assertNull(AppHost.started(a));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// on the screen's window: a dialog needs the Activity, not its base context
		assertSame(a, ((ContextWrapper) ask.getContext()).getBaseContext());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("tel:13800002222", AppHost.started(a).getData().toString());

		// Quick call on in the settings: a tap on the number dials.
		a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_selecttypestart));
		// Turning toggleButton2 on the settings screen and then pausing and resuming the list lets
		// the list pick up the change, after which a tap on a row's txtPhoneNum dials directly.
		Activity setup = AppHost.follow(a);
		setup.findViewById(R.id.toggleButton2).performClick();
		setup.finish();
		a.onPause();
		a.onResume();
		row(a, "Amy").findViewById(R.id.txtPhoneNum).performClick();
		assertEquals("tel:13800001111", AppHost.started(a).getData().toString());
	}

	private static void waitState(UserListAct a, String name) throws Exception {
		// Polls until the row's card has a state array, then checks its first element against the
		// state published at the start of the test.
		AppHost.waitFor(() -> ((CardInfo) row(a, name).getTag()).state != null);
		assertEquals("2", ((CardInfo) row(a, name).getTag()).state[0]);
	}

	@Test
	public void masterPasswordHidesLockedCards() throws Exception {
		add(card("Amy", "13800001111", null));
		UserListAct a = AppHost.userList();
		CardInfo locked = card("Ada", "13800003333", null);
		locked.isKeyPassWard = "1";
		add(locked);

		// The first lock_item press with no password stored is answered through
		// AppHost.setPassword; idling first lets the request reach the screen.
		a.onOptionsItemSelected(new RoboMenuItem(R.id.lock_item));
		AppHost.idle();
		AppHost.setPassword("1234");
		assertEquals(Arrays.asList("Ada", "Amy"), names(waitList(a, 2)));
		// The password row of AppConfigTable must differ from what was typed yet decrypt back to
		// it with VCARDMASTERPASSWORD, so the password is not kept as plain text.
		Cursor c = VCardKit.dbkit.db.rawQuery("SELECT KEYPASSWORD FROM AppConfigTable", null);
		c.moveToFirst();
		String stored = c.getString(0);
		c.close();
		assertNotEquals("1234", stored);
		assertEquals("1234", EncrypeString.decrypt(VCardKit.VCARDMASTERPASSWORD, stored));

		// A second press locks again and drops the locked card (2 cards down to 1); a third asks
		// for the password and brings it back.
		a.onOptionsItemSelected(new RoboMenuItem(R.id.lock_item));
		assertEquals(Arrays.asList("Amy"), names(waitList(a, 1)));

		a.onOptionsItemSelected(new RoboMenuItem(R.id.lock_item));
		AppHost.enterPassword("1234");
		assertEquals(Arrays.asList("Ada", "Amy"), names(waitList(a, 2)));

		// another app picks a contact while unlocked: the locked card, no contact, returns nothing
		UserListAct pick = (UserListAct) AppHost.start(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI).setClass(a, LoadingAct.class));
		assertEquals(Arrays.asList("Ada", "Amy"), names(waitList(pick, 2)));
		// Position 0 is the locked card, as the order asserted just above shows; the picker
		// staying open is how "returns nothing" is checked.
		AppHost.tap((GridView) pick.findViewById(R.id.gridView1), 0);
		assertFalse(pick.isFinishing());
	}

	@Test
	public void deleteCardWhileUnlockedKeepsGridInStep() throws Exception {
		add(card("Amy", "13800001111", null));
		add(card("Ann", "13800002222", null));
		UserListAct a = AppHost.userList();
		a.onOptionsItemSelected(new RoboMenuItem(R.id.lock_item));
		AppHost.idle();
		AppHost.setPassword("1234");
		waitList(a, 2);

		rowMenu(a, "Amy", 4);
		// The positive button confirms the entry 4 delete, which starts the list's search again.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// the same tab searches again with the grid's adapter kept; UI tasks run one at a time, so
		// the search's result is not handed over yet
		ShadowLooper ui = shadowOf(Looper.getMainLooper());
		// Runs main-looper tasks one at a time until the progress bar shows, meaning the search
		// has begun; an idle queue sleeps 20 ms instead, and 500 rounds cap the wait.
		for (int i = 0; i < 500 && a.searchProgressBar.getVisibility() != View.VISIBLE; i++)
			if (!ui.isIdle())
				ui.runOneTask();
			else
				Thread.sleep(20);
		// Joining every live thread whose class name ends in $search50Thread makes the background
		// search finish while its result task still waits in the unrun looper queue.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getClass().getName().endsWith("$search50Thread"))
				t.join();
		// the search has ended: the adapter still holds the cards the grid was told of
		assertEquals(a.gUserListView.getCount(), a.gUserListView.getAdapter().getCount());
		// waitList then lets the queued result run, leaving only the card that was not deleted.
		assertEquals(Arrays.asList("Ann"), names(waitList(a, 1)));
	}

	@Test
	public void deleteAllCardsAfterConfirm() {
		add(card("Amy", "13800001111", null));
		add(card("Ann", "13800002222", null));
		UserListAct a = AppHost.userList();
		assertEquals(2, shown(a).size());

		// Both the list and the Contacts provider must be empty after confirming, so bulk delete
		// reaches the provider and not only the screen.
		a.onOptionsItemSelected(new RoboMenuItem(R.id.delete_allitems));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(0, waitList(a, 0).size());
		Cursor c = a.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
		assertEquals(0, c.getCount());
		c.close();
	}

	@Test
	public void exportAllCardsToVCardFile() throws Exception {
		add(card("Amy", "13800001111", null));
		add(card("Bob", "13800002222", null));
		UserListAct a = AppHost.userList();
		// Files already present are snapshotted so the export is found by difference, even with
		// older ContactAll_ files on the card.
		List<File> before = exports();

		a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_dataexport));
		AppHost.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(a.getString(R.string.exportcard) + " " + a.getString(R.string.ok), ShadowToast.getTextOfLatestToast());
		List<File> made = exports();
		made.removeAll(before);
		assertEquals(1, made.size());
		File out = made.get(0);
		try {
			List<String> cards = VCardKit.getVCardStringSFromFile(a, out.getPath());
			List<String> got = new ArrayList<String>();
			for (String s : cards) {
				CardInfo ci = new CardInfo();
				VCardKit.setCardInfoFromString(a, s, ci);
				got.add(ci.NikeName + " " + ci.Phone.get(0));
			}
			// Each exported vCard is parsed back and reduced to name plus first phone; the
			// expected list is in seeding order.
			assertEquals(Arrays.asList("Amy 13800001111", "Bob 13800002222"), got);
		} finally {
			out.delete();
		}
	}

	/**
	 * Collects the files on AppHost.SDCARD whose names start with ContactAll_, the prefix the
	 * export writes.
	 */
	private static List<File> exports() {
		List<File> found = new ArrayList<File>();
		for (File f : new File(AppHost.SDCARD).listFiles())
			if (f.getName().startsWith("ContactAll_"))
				found.add(f);
		return found;
	}
}
