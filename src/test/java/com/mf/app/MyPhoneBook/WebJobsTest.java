/*
 * Drives three screens end to end under Robolectric, with PhoneBookServer started on port 80
 * before each test: the loading screen's version check and download, the settings toggle that
 * verifies the user's own number by SMS code, and reporting a call-log number as dangerous. Each
 * test starts activities through AppHost and presses the real buttons and menu items. It then
 * polls, through AppHost.waitFor, for the dialogs, toasts and list rows the app produces.
 * waitDialog and settings are the shared steps for reaching a showing dialog and the settings
 * screen. The version test's system properties are cleared after every test.
 */
package com.mf.app.MyPhoneBook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.CallLog;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mf.kit.CardInfo;
import com.mf.kit.ContactKit5;
import com.mf.kit.VCardKit;
import com.mf.kit.httpKit;
import com.mf.stubs.PhoneBookServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Version check, "do not call me", danger numbers: against the web service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WebJobsTest {

	/**
	 * The URL the version test advertises; the single download request must carry exactly this
	 * URI.
	 */
	private static final String APK = "http://phonebook-service.example/MyPhoneBook-2.apk";

	@Before
	public void setUp() throws Exception {
		PhoneBookServer.start(80);
		AppHost.prepare();
	}

	@After
	public void tearDown() {
		// Cleared after each test so a version set here cannot leak into a later test in the same
		// JVM.
		System.clearProperty("phonebook.version");
		System.clearProperty("phonebook.apk");
	}

	private static AlertDialog waitDialog() {
		// A dialog can exist before it is shown, so both conditions must hold before it is
		// returned.
		AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static SetupConfigAct settings(Activity list) {
		// The settings screen opens from the list's options menu; AppHost.follow(list) is cast to
		// SetupConfigAct, the screen this menu item must open.
		shadowOf(list).clickMenuItem(R.id.menu_item_selecttypestart);
		return (SetupConfigAct) AppHost.follow(list);
	}

	@Test
	public void versionCheckOffersDownloadThenSaysLatest() {
		// With version 2 and an APK URL set, starting LoadingAct shows an offer dialog, and its
		// positive button must enqueue one DownloadManager request for APK.
		System.setProperty("phonebook.version", "2");
		System.setProperty("phonebook.apk", APK);
		Activity loading = Robolectric.buildActivity(LoadingAct.class, AppHost.launcherIntent()).setup().get();
		AlertDialog offer = waitDialog();
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		DownloadManager dm = (DownloadManager) loading.getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(1, shadowOf(dm).getRequestCount());
		assertEquals(APK, shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());
		// The loading screen must still go on to a next activity after the download is accepted.
		assertNotNull("moves on after OK", AppHost.follow(loading));

		// At version 1 the same check, started from the settings button, answers with the
		// notnewversion toast and enqueues nothing, so the request count stays at 1.
		System.setProperty("phonebook.version", "1");
		SetupConfigAct setup = settings(AppHost.start(AppHost.launcherIntent()));
		setup.findViewById(R.id.button1).performClick();
		String latest = setup.getString(R.string.notnewversion);
		AppHost.waitFor(() -> latest.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, shadowOf(dm).getRequestCount());
	}

	/** Restarts the app and waits until the list shows the card's number in the colour. */
	private static void assertNumberColour(String name, int colour) {
		UserListAct list = (UserListAct) AppHost.start(AppHost.launcherIntent());
		// A one-element array because the lambda cannot assign a local; the row is found once, and
		// after that only its colour is polled.
		TextView[] number = { null };
		AppHost.waitFor(() -> {
			if (number[0] == null) {
				// Laid out on each try until the row is found, since the grid has no child views
				// to scan before layout.
				AppHost.layout(list);
				AdapterView<?> grid = (AdapterView<?>) list.findViewById(R.id.gridView1);
				for (int i = 0; i < grid.getChildCount(); i++) {
					View row = grid.getChildAt(i);
					// Rows are matched through the CardInfo in their tag, so the check does not
					// depend on row order.
					if (row.getTag() instanceof CardInfo && name.equals(((CardInfo) row.getTag()).NikeName))
						number[0] = (TextView) row.findViewById(R.id.txtPhoneNum);
				}
			}
			return number[0] != null && number[0].getCurrentTextColor() == colour;
		});
		// Finished so that the next call starts a fresh list, which must rebuild its rows.
		list.finish();
	}

	@Test
	public void doNotCallMeVerifiesNumberAndColoursRow() {
		String me = "13800005555";
		CardInfo ci = new CardInfo();
		ci.NikeName = "Ada";
		ci.fristName = "Ada";
		ci.Phone.add(me);
		// Ada's card carries the same number that is verified below, which is what makes her row
		// change colour.
		VCardKit.addNewCardInfo(RuntimeEnvironment.getApplication(), ci);

		SetupConfigAct setup = settings(AppHost.userList());
		// a number given a code but cancelled is not kept: the next flip asks again
		setup.tbnocallme.performClick();
		AlertDialog typed = waitDialog();
		((EditText) typed.findViewById(R.id.editText1)).setText("13800006666");
		typed.findViewById(R.id.button1).performClick();
		typed.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppHost.idle();
		assertFalse(setup.tbnocallme.isChecked());
		setup.tbnocallme.performClick();
		AlertDialog ask = waitDialog();
		((EditText) ask.findViewById(R.id.editText1)).setText(me);
		ask.findViewById(R.id.button1).performClick();
		// The verification text sent over SMS is read back from the shadow SmsManager and typed in
		// as the code, so the test needs no knowledge of how the code is made.
		String code = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText();
		assertEquals(me, shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		((EditText) ask.findViewById(R.id.editText2)).setText(code);
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		AppHost.waitFor(() -> !setup.pDialog.isShowing());
		// After the confirm, the local state must read "2", and the phonestate query for the
		// number must answer "2,OK".
		assertEquals("2", VCardKit.dbkit.getMyPhoneState());
		assertEquals("2,OK", httpKit.getHttpDate("http://phonestate.example/getphonestate.php?phonenum=" + me).trim());
		setup.finish();
		// Once confirmed, Ada's number shows in opaque red (0xffff0000) in a freshly started list.
		assertNumberColour("Ada", 0xffff0000);

		SetupConfigAct again = settings(AppHost.start(AppHost.launcherIntent()));
		// The toggle's state survives a restart; flipping it off and waiting for the progress
		// dialog to close turns the number green (0xff00ff00).
		assertTrue(again.tbnocallme.isChecked());
		again.tbnocallme.performClick();
		AppHost.waitFor(() -> !again.pDialog.isShowing());
		again.finish();
		assertNumberColour("Ada", 0xff00ff00);
	}

	@Test
	public void reportedDangerNumberIsListed() {
		String danger = "02100009999";
		// An incoming call from the number gives the history list a row to act on.
		ContactKit5.insertCallHistory(RuntimeEnvironment.getApplication(), null, danger,
				CallLog.Calls.INCOMING_TYPE, System.currentTimeMillis(), 0);
		// A call-log view intent routed through LoadingAct must land on CallHistoryAct; the
		// activity is printed in the message if it does not.
		Activity history = AppHost.start(new Intent(Intent.ACTION_VIEW).setType("vnd.android.cursor.dir/calls")
				.setClass(RuntimeEnvironment.getApplication(), LoadingAct.class));
		assertTrue(String.valueOf(history), history instanceof CallHistoryAct);
		ListView calls = (ListView) history.findViewById(R.id.ListView01);
		AppHost.waitFor(() -> calls.getAdapter() != null && calls.getAdapter().getCount() > 0);
		// Item 7 of the first row's menu reports the number; the only sign of success is the
		// adddangernumok toast.
		AppHost.rowMenu(calls, 0, 7);
		String ok = history.getString(R.string.adddangernumok);
		AppHost.waitFor(() -> ok.equals(ShadowToast.getTextOfLatestToast()));

		shadowOf(history).clickMenuItem(R.id.menu_item_dangernum);
		DangerNumListAct dangers = (DangerNumListAct) AppHost.follow(history);
		ListView list = (ListView) dangers.findViewById(R.id.listView1);
		AppHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		// Items of the danger list are String arrays: slot 0 holds the number, and slot 3 must
		// read "1".
		assertEquals(danger, ((String[]) list.getAdapter().getItem(0))[0]);
		assertEquals("1", ((String[]) list.getAdapter().getItem(0))[3]);
	}
}
