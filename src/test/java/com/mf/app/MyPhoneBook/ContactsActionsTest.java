package com.mf.app.MyPhoneBook;

import static org.junit.Assert.assertEquals;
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
import android.provider.ContactsContract;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mf.kit.CardInfo;
import com.mf.kit.EncrypeString;
import com.mf.kit.UtilToolKit;
import com.mf.kit.VCardKit;
import com.mf.stubs.PhoneBookServer;

import java.io.File;
import java.net.BindException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J09-J13: share, call/SMS/mail, master password, delete all, export, from UserListAct. */
@RunWith(RobolectricTestRunner.class)
public class ContactsActionsTest {

	@Before
	public void setUp() {
		AppHost.prepare();
	}

	@After
	public void tearDown() {
		VCardKit.MyKeyPassWord = "";
		VCardKit.isKeyPassOk = false;
		UtilToolKit.QuickCallState = "0";
	}

	/** Saves a card as the editor does (Contacts, or the app DB when locked). */
	private static CardInfo card(String name, String phone, String mail) {
		CardInfo ci = new CardInfo();
		ci.NikeName = name;
		ci.fristName = name;
		ci.Phone.add(phone);
		if (mail != null)
			ci.Mail.add(mail);
		return ci;
	}

	private ActivityController<UserListAct> list;

	/** Second start (the first reaches MainTop): the letter list, its tab A loaded. */
	private UserListAct userList() {
		AppHost.start(AppHost.launcherIntent()).finish();
		Activity loading = Robolectric.buildActivity(LoadingAct.class, AppHost.launcherIntent()).setup().get();
		Intent next = AppHost.waitForStarted(loading);
		assertEquals(UserListAct.class.getName(), next.getComponent().getClassName());
		list = Robolectric.buildActivity(UserListAct.class, next).setup();
		waitList(list.get());
		return list.get();
	}

	/** Lets the tab's search run, then returns the cards its grid shows. */
	private static List<CardInfo> waitList(UserListAct a) {
		GridView grid = (GridView) a.findViewById(R.id.gridView1);
		ProgressBar bar = (ProgressBar) a.findViewById(R.id.SearchProgressBar);
		long start = System.currentTimeMillis();
		while (System.currentTimeMillis() - start < 600
				|| a.isLoading || !grid.isEnabled() || bar.getVisibility() == View.VISIBLE) {
			AppHost.idle();
			try { Thread.sleep(50); } catch (InterruptedException e) { break; }
			if (System.currentTimeMillis() - start > 15000) break;
		}
		layout(a);
		List<CardInfo> shown = new ArrayList<CardInfo>();
		ListAdapter ad = grid.getAdapter();
		for (int i = 0; ad != null && i < ad.getCount(); i++) {
			Object tag = ad.getView(i, null, grid).getTag();
			if (tag instanceof CardInfo)
				shown.add((CardInfo) tag);
		}
		return shown;
	}

	private static void layout(Activity a) {
		View v = a.getWindow().getDecorView();
		v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 480, 800);
		AppHost.idle();
	}

	/** The grid row showing the name, long-pressed; returns the menu dialog. */
	private static AlertDialog longPress(UserListAct a, String name) {
		View row = row(a, name);
		GridView grid = (GridView) a.findViewById(R.id.gridView1);
		int pos = grid.getPositionForView(row);
		grid.getOnItemLongClickListener().onItemLongClick(grid, row, pos, pos);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static View row(UserListAct a, String name) {
		layout(a);
		GridView grid = (GridView) a.findViewById(R.id.gridView1);
		for (int i = 0; i < grid.getChildCount(); i++) {
			Object tag = grid.getChildAt(i).getTag();
			if (tag instanceof CardInfo && name.equals(((CardInfo) tag).NikeName))
				return grid.getChildAt(i);
		}
		throw new AssertionError("no row " + name);
	}

	private static Intent started(Activity a) {
		AppHost.idle();
		return shadowOf(a).getNextStartedActivity();
	}

	private static void add(CardInfo ci) {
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
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		List<String> cards = VCardKit.getVCardStringSFromFile(RuntimeEnvironment.getApplication(), uri.getPath());
		new File(uri.getPath()).delete();
		assertEquals(1, cards.size());
		CardInfo ci = new CardInfo();
		VCardKit.setCardInfoFromString(RuntimeEnvironment.getApplication(), cards.get(0), ci);
		return ci;
	}

	@Test
	public void shareAndMailCardAsVCard() {
		add(card("Amalia", "13800001111", "amalia@example.com"));
		UserListAct a = userList();

		shadowOf(longPress(a, "Amalia")).clickOnItem(5);
		Intent share = started(a).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/x-vcard", share.getType());
		CardInfo sent = attached(share);
		assertEquals("Amalia", sent.NikeName);
		assertEquals("13800001111", sent.Phone.get(0));

		View row = row(a, "Amalia");
		GridView grid = (GridView) a.findViewById(R.id.gridView1);
		grid.performItemClick(row, grid.getPositionForView(row), 0);
		Activity show = AppHost.follow(a);
		show.onOptionsItemSelected(new RoboMenuItem(R.id.itemSend));
		Intent mail = started(show).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("amalia@example.com", attached(mail).Mail.get(0));
	}

	@Test
	public void callSmsMailFromLongPressQuickCallAndDoNotCallMe() throws Exception {
		startServer();
		try {
			// Ann's phone has published "do not call me" (state 2).
			new URL("http://phonestate.example/setphonestate.php?did=1&phonenum=13800002222&state=2&statetext=x")
					.openStream().close();
			add(card("Amy", "13800001111", "amy@example.com"));
			add(card("Ann", "13800002222", null));
			UserListAct a = userList();

			shadowOf(longPress(a, "Amy")).clickOnItem(0);
			Intent call = started(a);
			assertEquals(Intent.ACTION_CALL, call.getAction());
			assertEquals("tel:13800001111", call.getData().toString());
			shadowOf(longPress(a, "Amy")).clickOnItem(1);
			Intent sms = started(a);
			assertEquals(Intent.ACTION_SENDTO, sms.getAction());
			assertEquals(Uri.parse("smsto:13800001111"), sms.getData());
			shadowOf(longPress(a, "Amy")).clickOnItem(2);
			assertEquals("mailto:amy@example.com", started(a).getData().toString());

			// Ann asks first; OK dials.
			waitState(a, "Ann");
			shadowOf(longPress(a, "Ann")).clickOnItem(0);
			assertNull(started(a));
			AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
			// on the screen's window: a dialog needs the Activity, not its base context
			assertSame(a, ((ContextWrapper) ask.getContext()).getBaseContext());
			ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			assertEquals("tel:13800002222", started(a).getData().toString());

			// Quick call on in the settings: a tap on the number dials.
			a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_selecttypestart));
			Activity setup = AppHost.follow(a);
			setup.findViewById(R.id.toggleButton2).performClick();
			setup.finish();
			list.pause().resume();
			row(a, "Amy").findViewById(R.id.txtPhoneNum).performClick();
			assertEquals("tel:13800001111", started(a).getData().toString());
		} finally {
			PhoneBookServer.stop();
		}
	}

	/** Port 80 may be held for a moment by another test run on this machine. */
	private static void startServer() throws Exception {
		for (int i = 0;; i++) {
			try {
				PhoneBookServer.start(80);
				return;
			} catch (BindException e) {
				if (i > 100) throw e;
				Thread.sleep(200);
			}
		}
	}

	private static void waitState(UserListAct a, String name) throws Exception {
		for (int i = 0; i < 200 && ((CardInfo) row(a, name).getTag()).state == null; i++) {
			Thread.sleep(50);
			AppHost.idle();
		}
		assertEquals("2", ((CardInfo) row(a, name).getTag()).state[0]);
	}

	@Test
	public void masterPasswordHidesLockedCards() throws Exception {
		add(card("Amy", "13800001111", null));
		UserListAct a = userList();
		CardInfo locked = card("Ada", "13800003333", null);
		locked.isKeyPassWard = "1";
		add(locked);

		a.onOptionsItemSelected(new RoboMenuItem(R.id.lock_item));
		AppHost.idle();
		AlertDialog set = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) set.findViewById(R.id.password_text)).setText("1234");
		((TextView) set.findViewById(R.id.checkpassword_text)).setText("1234");
		set.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(Arrays.asList("Ada", "Amy"), names(waitList(a)));
		Cursor c = VCardKit.dbkit.db.rawQuery("SELECT KEYPASSWORD FROM AppConfigTable", null);
		c.moveToFirst();
		String stored = c.getString(0);
		c.close();
		assertNotEquals("1234", stored);
		assertEquals("1234", EncrypeString.decrypt(VCardKit.VCARDMASTERPASSWORD, stored));

		a.onOptionsItemSelected(new RoboMenuItem(R.id.lock_item));
		assertEquals(Arrays.asList("Amy"), names(waitList(a)));

		a.onOptionsItemSelected(new RoboMenuItem(R.id.lock_item));
		AlertDialog enter = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) enter.findViewById(R.id.password_text)).setText("1234");
		enter.findViewById(R.id.button1).performClick();
		assertEquals(Arrays.asList("Ada", "Amy"), names(waitList(a)));
	}

	@Test
	public void deleteAllCardsAfterConfirm() {
		add(card("Amy", "13800001111", null));
		add(card("Ann", "13800002222", null));
		UserListAct a = userList();
		assertEquals(2, waitList(a).size());

		a.onOptionsItemSelected(new RoboMenuItem(R.id.delete_allitems));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(0, waitList(a).size());
		Cursor c = a.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
		assertEquals(0, c.getCount());
		c.close();
	}

	@Test
	public void exportAllCardsToVCardFile() throws Exception {
		add(card("Amy", "13800001111", null));
		add(card("Bob", "13800002222", null));
		UserListAct a = userList();
		List<File> before = exports();

		a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_dataexport));
		for (int i = 0; i < 200 && ShadowToast.getLatestToast() == null; i++) {
			Thread.sleep(50);
			AppHost.idle();
		}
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
			assertEquals(Arrays.asList("Amy 13800001111", "Bob 13800002222"), got);
		} finally {
			out.delete();
		}
	}

	private static List<File> exports() {
		List<File> found = new ArrayList<File>();
		for (File f : new File(AppHost.SDCARD).listFiles())
			if (f.getName().startsWith("ContactAll_"))
				found.add(f);
		return found;
	}
}
