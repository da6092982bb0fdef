/*
 * Robolectric tests that drive the app through AppHost, much as a user would. Each test fills the
 * stub Contacts and CallLog providers through contact and call, then starts LoadingAct with an
 * intent (search, pick, or view of the calls type) and follows it to the screen it opens. It then
 * works views, menus, dialogs and touch events and checks started intents, list contents and saved
 * state. setUp runs before and tearDown after every test, so each test starts from the same
 * provider setup and the same static fields. search and numbers turn a shown list into a bracketed
 * string that one assertEquals can compare.
 */
package com.mf.app.MyPhoneBook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mf.kit.CardInfo;
import com.mf.kit.CardListAdapter;
import com.mf.kit.UtilToolKit;
import com.mf.kit.VCardKit;

import java.io.ByteArrayOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Search, pick, call history and its actions and lock, dial pad, back after a call, MyLifeView. */
@RunWith(RobolectricTestRunner.class)
public class CallsJobsTest {

	/**
	 * Resolver of the Robolectric application. After prepare it reaches the stub provider
	 * registered for both the Contacts and CallLog authorities, so contact, call and the history
	 * checks all read and write the same store.
	 */
	private ContentResolver cr;

	@Before
	public void setUp() {
		// Must come before any insert, because it registers the stub provider and grants the read
		// and write permissions the screens check.
		AppHost.prepare();
		cr = RuntimeEnvironment.getApplication().getContentResolver();
	}

	@After
	public void tearDown() {
		// These static fields outlive an activity. Without resetting them, a password or unlock
		// set in one test, or a number typed into the dial pad, would change what the next test's
		// screens show.
		VCardKit.MyKeyPassWord = "";
		VCardKit.isKeyPassOk = false;
		VCardKit.CallHistoryKeyPassWord = "";
		VCardKit.callNumber = "";
		EditCardAct.defaultPhoneNumber = "";
	}

	@Test
	public void searchFiltersAsYouTypeByTheMenuKey() {
		contact("Li", "Wang", "wangli", "13800001111", "wl@mail.example", false);
		contact("San", "Zhang", "zhangsan", "13900002222", "zs@mail.example", false);
		// An ACTION_SEARCH intent aimed at LoadingAct makes it open SearchListAct, which is why
		// the cast holds.
		SearchListAct s = (SearchListAct) AppHost.start(new Intent(Intent.ACTION_SEARCH).setClass(RuntimeEnvironment.getApplication(), LoadingAct.class));
		// Each call picks a key in the menu, then types. For example, "1390" is a prefix of
		// Zhang's 13900002222 only, and "a" under the all-fields key matches both contacts.
		assertEquals("[Zhang]", search(s, R.id.itemSearchPhoneNumber, "1390"));
		assertEquals("[Wang]", search(s, R.id.itemSearchMail, "wl@"));
		assertEquals("[Zhang]", search(s, R.id.itemSearchJM, "zhangs"));
		assertEquals("[Wang]", search(s, R.id.itemSearchName, "Wan"));
		assertEquals("[Wang, Zhang]", search(s, R.id.itemSearchAll, "a"));
		// Long press on the first row, then menu entry 1. Per the next assertion, this starts an
		// smsto: intent for that row's number.
		AppHost.rowMenu((ListView) s.findViewById(R.id.ListView01), 0, 1);
		assertEquals("smsto:13800001111", AppHost.started(s).getDataString());
		// The screen must not consume a volume-up key: dispatchKeyEvent returns false.
		assertFalse(s.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
	}

	@Test
	public void pickReturnsTheChosenContactsUri() {
		long id = contact("Anna", "Adams", "adams", "13800001111", null, false);
		Intent pick = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI).setClass(RuntimeEnvironment.getApplication(), LoadingAct.class);
		// LoadingAct is kept as a controller so the test can drive its lifecycle around the list
		// screen it opens.
		ActivityController<LoadingAct> c = Robolectric.buildActivity(LoadingAct.class, pick).setup();
		Activity list = AppHost.follow(c.get());
		// LoadingAct is paused and stopped, as when the list screen covers it.
		c.pause().stop();
		AdapterView<?> grid = list.findViewById(R.id.gridView1);
		AppHost.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
		AppHost.tap(grid, 0);
		assertTrue(list.isFinishing());
		// Tapping the row finishes only the list; LoadingAct stays and carries the pick result.
		assertFalse(c.get().isFinishing());
		// LoadingAct is brought back to the front, as when the list closes, before its result is
		// read.
		c.restart().resume();
		assertEquals(Activity.RESULT_OK, shadowOf(c.get()).getResultCode());
		// The expected URI appends the id that contact returned to the Contacts content URI.
		assertEquals(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id), shadowOf(c.get()).getResultIntent().getData());
	}

	@Test
	public void historyListsTheCallLogFilteredInAndOut() {
		call("10086", CallLog.Calls.INCOMING_TYPE, 1000);
		call("10010", CallLog.Calls.OUTGOING_TYPE, 2000);
		CallHistoryAct h = openHistory();
		// Rows come newest first: date 2000 (10010) before 1000 (10086). imageButton1 narrows the
		// list to the incoming call and imageButton3 to the outgoing one.
		assertEquals("[10010, 10086]", numbers(h));
		h.findViewById(R.id.imageButton1).performClick();
		assertEquals("[10086]", numbers(h));
		h.findViewById(R.id.imageButton3).performClick();
		assertEquals("[10010]", numbers(h));
	}

	@Test
	public void historyLongPressActions() {
		call("10086", CallLog.Calls.INCOMING_TYPE, 1000);
		contact("Li", "Wang", "wangli", "13800001111", "wang@mail.example", false);
		call("13800001111", CallLog.Calls.INCOMING_TYPE, 500);
		CallHistoryAct h = openHistory();
		// The row dated 500 sorts after the one dated 1000, so row 1 is Wang's. Only Wang's row
		// has an email, which is why mail (entry 2) is tried there.
		AppHost.rowMenu(h.historyList, 1, 2);
		assertEquals("mailto:wang@mail.example", AppHost.started(h).getDataString());
		AppHost.rowMenu(h.historyList, 0, 0);
		assertEquals("tel:10086", AppHost.started(h).getDataString());
		AppHost.rowMenu(h.historyList, 0, 1);
		assertEquals("smsto:10086", AppHost.started(h).getDataString());
		// Entry 3 opens EditCardAct with the row's number preset in the static defaultPhoneNumber.
		// Entry 4 opens UserListAct, and entry 6 adds the number to the block list.
		AppHost.rowMenu(h.historyList, 0, 3);
		assertEquals(EditCardAct.class.getName(), AppHost.started(h).getComponent().getClassName());
		assertEquals("10086", EditCardAct.defaultPhoneNumber);
		AppHost.rowMenu(h.historyList, 0, 4);
		assertEquals(UserListAct.class.getName(), AppHost.started(h).getComponent().getClassName());
		AppHost.rowMenu(h.historyList, 0, 6);
		assertTrue(UtilToolKit.getBlackList(h).contains("10086"));
		// Entry 5 asks for confirmation first. After the positive button, both the shown list and
		// the provider drop to one call.
		AppHost.rowMenu(h.historyList, 0, 5);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.waitFor(() -> h.historyList.getAdapter() != null && h.historyList.getAdapter().getCount() == 1);
		try (Cursor left = cr.query(CallLog.Calls.CONTENT_URI, null, null, null, null)) {
			assertEquals(1, left.getCount());
		}
	}

	@Test
	public void aLongPressOpensTheMenuAlone() {
		contact("Li", "Wang", "wangli", "13800001111", null, false);
		call("13800001111", CallLog.Calls.INCOMING_TYPE, 500);
		SearchListAct s = (SearchListAct) AppHost.start(new Intent(Intent.ACTION_SEARCH).setClass(RuntimeEnvironment.getApplication(), LoadingAct.class));
		// A real held touch, not a direct listener call. The long press must open the menu without
		// also starting an activity as a tap would.
		AppHost.longPress(s, s.findViewById(R.id.ListView01), 0);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(null, AppHost.started(s));
		CallHistoryAct h = openHistory();
		AppHost.longPress(h, h.historyList, 0);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(null, AppHost.started(h));
	}

	@Test
	public void historyLockShowsPrivateHistoryOnlyWhenUnlocked() {
		call("10086", CallLog.Calls.INCOMING_TYPE, 1000);
		CallHistoryAct h = openHistory();
		// Adds a private history row to the app's own database; it must appear only while the
		// history is unlocked.
		VCardKit.dbkit.insertCardInfoToHistoryDB(null, "95555", "1", "500", 0);
		h.onOptionsItemSelected(new RoboMenuItem(R.id.item_historysetup));
		AppHost.idle();
		// With no password stored yet, the setup item opens the set-password dialog. Confirming
		// stores pw1 and shows the call log plus the private row.
		AppHost.setPassword("pw1");
		AppHost.waitFor(() -> h.historyList.getAdapter() != null);
		assertEquals("pw1", VCardKit.dbkit.getCallHistoryKeyPassWordString());
		assertEquals("[10086, 95555]", numbers(h));
		// Choosing the setup item again hides the private row.
		h.onOptionsItemSelected(new RoboMenuItem(R.id.item_historysetup));
		AppHost.waitFor(() -> h.historyList.getAdapter() != null);
		assertEquals("[10086]", numbers(h));
		// The private table is emptied before unlocking, so after pw1 is entered only the call-log
		// row remains.
		assertTrue(VCardKit.dbkit.deleteAllCallHistoryTable());
		h.onOptionsItemSelected(new RoboMenuItem(R.id.item_historysetup));
		AppHost.idle();
		AppHost.enterPassword("pw1");
		AppHost.waitFor(() -> h.historyList.getAdapter() != null);
		assertEquals("[10086]", numbers(h));
	}

	@Test
	public void aRecycledHistoryRowKeepsItsNewCardsName() throws InterruptedException {
		call("10086", CallLog.Calls.INCOMING_TYPE, 1000);
		contact("Li", "Wang", "wangli", "13800001111", null, false);
		call("13800001111", CallLog.Calls.INCOMING_TYPE, 500);
		CallHistoryAct h = openHistory();
		h.onOptionsItemSelected(new RoboMenuItem(R.id.item_historysetup));
		AppHost.idle();
		AppHost.setPassword("pw1");
		AppHost.waitFor(() -> h.historyList.getAdapter() != null);
		ListAdapter ad = h.historyList.getAdapter();
		// Builds row 1 (Wang's call) without a recycled view. Its tag is the CardInfo that the
		// row's loader fills in.
		View row = ad.getView(1, null, h.historyList);
		CardInfo wang = (CardInfo) row.getTag();
		// Polls up to 200 times at 20 ms for the loader to set the family name, then waits 200 ms
		// more.
		for (int i = 0; i < 200 && !"Wang".equals(wang.lastName); i++)
			Thread.sleep(20); // the row's loader has read the name and posts it to the row
		Thread.sleep(200);
		ad.getView(0, row, h.historyList); // the row is rebound (scrolled) before that post runs
		AppHost.idle();
		// Row 0's number has no contact, so the rebound row must show the unknown-name text. The
		// stale post for Wang must not overwrite it.
		assertEquals(h.getString(R.string.phonebookunknow), ((TextView) row.findViewById(R.id.txtNickName)).getText().toString());
	}

	@Test
	public void dialPadShowsTheMatchingContactAndCalls() {
		contact("Li", "Wang", "wangli", "13800001111", null, true);
		SearchListAct s = (SearchListAct) AppHost.start(new Intent(Intent.ACTION_SEARCH).setClass(RuntimeEnvironment.getApplication(), LoadingAct.class));
		// flingRight opens PhoneCallAct from the search screen.
		PhoneCallAct p = (PhoneCallAct) flingRight(s);
		for (int b : new int[] { R.id.Button01, R.id.Button03, R.id.Button08, R.id.Button09 })
			p.findViewById(b).performClick();
		// Four keys and one delete leave the typed prefix 138. The field completes it to the
		// contact's number and selects the completed part, as the next asserts show.
		p.findViewById(R.id.imageButton_del).performClick();
		assertEquals("Wang Li", p.textName.getText().toString().trim());
		// The contact was created with a photo, so a bitmap is shown instead of a default image.
		assertTrue(((ImageView) p.findViewById(R.id.imageView1)).getDrawable() instanceof BitmapDrawable);
		EditText et = p.findViewById(R.id.editText_num);
		assertEquals("13800001111", et.getText().toString());
		assertEquals("138", et.getText().subSequence(et.getSelectionStart(), et.getSelectionEnd()).toString());
		p.findViewById(R.id.button_call).performClick();
		assertEquals("tel:13800001111", AppHost.started(p).getDataString());
		// imageButton1 clears the shared VCardKit.callNumber.
		p.findViewById(R.id.imageButton1).performClick();
		assertEquals("", VCardKit.callNumber);
	}

	@Test
	public void theDialPadComesBackAfterTheCall() {
		SearchListAct s = (SearchListAct) AppHost.start(new Intent(Intent.ACTION_SEARCH).setClass(RuntimeEnvironment.getApplication(), LoadingAct.class));
		PhoneCallAct p = (PhoneCallAct) flingRight(s);
		p.findViewById(R.id.Button01).performClick();
		p.findViewById(R.id.button_call).performClick();
		assertEquals(Intent.ACTION_CALL, AppHost.started(p).getAction());
		TelephonyManager tm = p.getSystemService(TelephonyManager.class);
		// The call state goes off-hook and then back to idle, as when a call ends. The screen then
		// restarts PhoneCallAct with FLAG_ACTIVITY_CLEAR_TOP.
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
		Intent back = AppHost.started(p);
		assertEquals(PhoneCallAct.class.getName(), back.getComponent().getClassName());
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void myLifeViewIsDrawnFromTheHistoryMenu() {
		CallHistoryAct h = openHistory();
		h.onOptionsItemSelected(new RoboMenuItem(R.id.item_mylifeview));
		assertEquals(View.GONE, h.ll2.getVisibility());
		// The menu item hides ll2 and adds a MyLifeView as the last child of lltop.
		MyLifeView v = (MyLifeView) h.lltop.getChildAt(h.lltop.getChildCount() - 1);
		Bitmap bmp = Bitmap.createBitmap(v.screenWidth, v.screenHeight, Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(bmp));
		assertTrue(Color.alpha(bmp.getPixel(v.screenWidth / 2, v.screenHeight / 2)) != 0);
	}

	@Test
	public void aCallToAContactWithoutNumberSaysTheNumberIsEmpty() {
		// A null phone means no Phone data row is inserted at all.
		contact("Li", "Wang", "wangli", null, null, false);
		SearchListAct s = (SearchListAct) AppHost.start(new Intent(Intent.ACTION_SEARCH).setClass(RuntimeEnvironment.getApplication(), LoadingAct.class));
		search(s, R.id.itemSearchName, "Wang");
		ListView lv = s.findViewById(R.id.ListView01);
		// Entry 0 (call) on a contact without a number shows the phone-is-empty toast and starts
		// nothing.
		AppHost.rowMenu(lv, 0, 0);
		assertEquals(s.getString(R.string.phoneisempty), ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(s).getNextStartedActivity());
	}

	// ---- helpers

	private long contact(String given, String family, String phonetic, String phone, String mail, boolean photo) {
		// A raw contact is inserted with empty values; its id is parsed from the returned URI and
		// ties every data row below to it.
		long raw = ContentUris.parseId(cr.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
		ContentValues v = row(raw, StructuredName.CONTENT_ITEM_TYPE);
		v.put(StructuredName.GIVEN_NAME, given);
		v.put(StructuredName.FAMILY_NAME, family);
		v.put(StructuredName.PHONETIC_GIVEN_NAME, phonetic);
		cr.insert(ContactsContract.Data.CONTENT_URI, v);
		// A null phone or mail skips that data row. The photo is a blank 8x8 ARGB bitmap encoded
		// as PNG bytes.
		if (phone != null) {
			v = row(raw, Phone.CONTENT_ITEM_TYPE);
			v.put(Phone.NUMBER, phone);
			v.put(Phone.TYPE, Phone.TYPE_MOBILE);
			cr.insert(ContactsContract.Data.CONTENT_URI, v);
		}
		if (mail != null) {
			v = row(raw, Email.CONTENT_ITEM_TYPE);
			v.put(Email.DATA, mail);
			cr.insert(ContactsContract.Data.CONTENT_URI, v);
		}
		if (photo) {
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
			v = row(raw, Photo.CONTENT_ITEM_TYPE);
			v.put(Photo.PHOTO, png.toByteArray());
			cr.insert(ContactsContract.Data.CONTENT_URI, v);
		}
		return raw;
	}

	/**
	 * Every data row needs its raw contact id and its MIME type; the caller adds the kind's own
	 * columns.
	 */
	private static ContentValues row(long raw, String mime) {
		ContentValues v = new ContentValues();
		v.put(ContactsContract.Data.RAW_CONTACT_ID, raw);
		v.put(ContactsContract.Data.MIMETYPE, mime);
		return v;
	}

	/**
	 * date is in milliseconds. The history list shows larger dates first.
	 */
	private void call(String number, int type, long date) {
		ContentValues v = new ContentValues();
		v.put(CallLog.Calls.NUMBER, number);
		v.put(CallLog.Calls.TYPE, type);
		v.put(CallLog.Calls.DATE, date);
		cr.insert(CallLog.Calls.CONTENT_URI, v);
	}

	private CallHistoryAct openHistory() {
		// ACTION_VIEW with the calls directory type makes LoadingAct open CallHistoryAct. The
		// method returns only once its list has an adapter.
		CallHistoryAct h = (CallHistoryAct) AppHost.start(new Intent(Intent.ACTION_VIEW).setType("vnd.android.cursor.dir/calls")
				.setClass(RuntimeEnvironment.getApplication(), LoadingAct.class));
		AppHost.waitFor(() -> h.historyList.getAdapter() != null);
		return h;
	}

	/** Chooses the search key in the menu, types the text and returns the family names listed. */
	private String search(SearchListAct s, int menuItem, String text) {
		s.onOptionsItemSelected(new RoboMenuItem(menuItem));
		s.searchText.setText(text);
		// Waits until the filter has set a CardListAdapter, then reads curCardList's family names.
		// For example, two matches give "[Wang, Zhang]".
		AppHost.waitFor(() -> s.cardListAdapter instanceof CardListAdapter);
		StringBuilder b = new StringBuilder("[");
		for (CardInfo ci : s.curCardList)
			b.append(b.length() > 1 ? ", " : "").append(ci.lastName);
		return b.append("]").toString();
	}

	private String numbers(CallHistoryAct h) {
		AppHost.waitFor(() -> h.historyList.getAdapter() != null);
		StringBuilder b = new StringBuilder("[");
		// Each row is built fresh from the adapter, with no convertView; its tag's first phone
		// number is read. For example, two calls give "[10010, 10086]".
		for (int i = 0; i < h.historyList.getAdapter().getCount(); i++)
			b.append(i > 0 ? ", " : "").append(((CardInfo) h.historyList.getAdapter().getView(i, null, h.historyList).getTag()).Phone.get(0));
		return b.append("]").toString();
	}

	private static Activity flingRight(Activity a) {
		long t = SystemClock.uptimeMillis();
		View lv = a.findViewById(R.id.ListView01);
		// A horizontal swipe at y 300 from x 20 to x 320 in 20 ms steps: 300 px in 60 ms.
		MotionEvent[] evs = { MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 300, 0),
				MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 120, 300, 0),
				MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 220, 300, 0),
				MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 320, 300, 0) };
		// The events go straight to the activity's OnTouchListener with the list as the view. The
		// screen it then starts is followed and returned.
		for (MotionEvent e : evs)
			((View.OnTouchListener) a).onTouch(lv, e);
		return AppHost.follow(a);
	}
}
