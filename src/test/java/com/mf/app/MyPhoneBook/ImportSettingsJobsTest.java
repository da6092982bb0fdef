/*
 * Drives the import, blacklist, settings and ad screens end to end under Robolectric, each test
 * beginning from an app readied by AppHost.prepare. Test .vcf files are written to AppHost.SDCARD
 * and kept in a list, and tearDown deletes them after each test. Import results are checked
 * through the Contacts provider and GroupXml. Settings and ads are checked through static fields
 * of VCardKit and UtilToolKit, which the settings test resets itself once it has restarted the
 * app.
 */
package com.mf.app.MyPhoneBook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.mf.kit.CardInfo;
import com.mf.kit.GroupXml;
import com.mf.kit.SelectFileAdapter;
import com.mf.kit.UtilToolKit;
import com.mf.kit.VCardKit;
import com.seltatia.ad.AdBanner;
import com.seltatia.test.SeltatiaDemo;
import com.wooboo.adlib_android.WoobooAdView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Import, blacklist, settings and ads, driven from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class ImportSettingsJobsTest {

	/**
	 * Files that vcf wrote during the current test; tearDown deletes each one so later tests do
	 * not list them on the SD card.
	 */
	private final List<File> made = new ArrayList<File>();

	@Before
	public void setUp() {
		// Every test starts from the same prepared app before it opens any screen.
		AppHost.prepare();
	}

	@After
	public void tearDown() {
		// The result of delete is ignored, so a file that cannot be removed stays on the card.
		for (File f : made)
			f.delete();
	}

	/** A .vcf file on the SD card (shared by the tests), removed after the test. */
	private File vcf(String tag, String... cards) throws Exception {
		// The nanoTime suffix keeps two files with the same tag apart, so a test can find its own
		// file by name among the others on the card.
		File f = new File(AppHost.SDCARD, tag + "-" + System.nanoTime() + ".vcf");
		// All cards go one after another into one UTF-8 file, and the stream is closed before any
		// screen reads it.
		try (FileOutputStream out = new FileOutputStream(f)) {
			for (String c : cards)
				out.write(c.getBytes("UTF-8"));
		}
		// The file is recorded before it is returned, so tearDown removes it even when the test
		// fails later.
		made.add(f);
		return f;
	}

	private static String card(String name, String tel, String group) {
		// Builds a vCard 2.1 entry with CRLF line ends and puts the name in both N and FN. The
		// X-GROUP line appears only when group is not null; for example, card("Beta Imp",
		// "13911110002", null) yields BEGIN, VERSION, N, FN, TEL;CELL and END lines only.
		return "BEGIN:VCARD\r\nVERSION:2.1\r\nN:" + name + ";;;;\r\nFN:" + name + "\r\nTEL;CELL:" + tel
				+ "\r\n" + (group == null ? "" : "X-GROUP:" + group + "\r\n") + "END:VCARD\r\n";
	}

	/** How many Contacts carry the name. */
	private static int contacts(String name) {
		// Counts Data rows of the structured-name type whose display name matches exactly, so a
		// duplicate import shows up as 2.
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(Data.CONTENT_URI,
				new String[] { Data._ID }, Data.MIMETYPE + "=? AND " + StructuredName.DISPLAY_NAME + "=?",
				new String[] { StructuredName.CONTENT_ITEM_TYPE, name }, null)) {
			return c.getCount();
		}
	}

	/** A locked card, as the app DB keeps it. */
	private static CardInfo locked(String name, String tel, String mail) {
		CardInfo ci = new CardInfo();
		ci.NikeName = name;
		ci.Phone.add(tel);
		if (mail != null)
			ci.Mail.add(mail);
		// The test's comments rely on this flag to put the card in the app DB instead of Contacts.
		ci.isKeyPassWard = "1";
		return ci;
	}

	/**
	 * Only direct children are searched. The first one of the class is returned, or null if there
	 * is none.
	 */
	private static View child(ViewGroup g, Class<?> cls) {
		for (int i = 0; i < g.getChildCount(); i++)
			if (cls.isInstance(g.getChildAt(i)))
				return g.getChildAt(i);
		return null;
	}

	@Test
	public void importTickedVcfFilesSkipsDuplicatesAndCreatesGroup() throws Exception {
		// Five cards: Alpha appears twice with the same number and group, and the replace inserts
		// an EMAIL line before Eta's END line.
		File f = vcf("imp", card("Alpha Imp", "13911110001", "ImpTeam"), card("Beta Imp", "13911110002", null),
				card("Alpha Imp", "13911110001", "ImpTeam"), card("Delta Imp", "13911110004", null),
				card("Eta Imp", "13911110005", null).replace("END:", "EMAIL:eta@new.example\r\nEND:"));
		Activity top = AppHost.start(AppHost.launcherIntent());
		// locked cards in the app DB of the same name: with another number or another mail they are
		// no duplicate; with the same number and, like the file's card, no mail they are
		assertTrue(VCardKit.addNewCardInfo(top, locked("Beta Imp", "13911119999", null)));
		assertTrue(VCardKit.addNewCardInfo(top, locked("Delta Imp", "13911110004", null)));
		assertTrue(VCardKit.addNewCardInfo(top, locked("Eta Imp", "13911110005", "eta@old.example")));
		// Adding cards leaves a dialog open on the start screen; it is kept so the wait below can
		// tell when the import screen's own dialog has replaced it.
		final AlertDialog backup = ShadowAlertDialog.getLatestAlertDialog();
		backup.dismiss();
		top.findViewById(R.id.Button01).performClick();
		final Activity imp = AppHost.follow(top);
		AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != backup);

		AlertDialog pick = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's view is the file list. Each row is built through the adapter, and only the
		// row showing this test's file name gets its checkbox clicked, so other .vcf files on the
		// card are not imported.
		ListView files = (ListView) shadowOf(pick).getView();
		SelectFileAdapter adapter = (SelectFileAdapter) files.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, files);
			if (((TextView) row.findViewById(R.id.TextView01)).getText().toString().equals(f.getName()))
				((CheckBox) row.findViewById(android.R.id.checkbox)).performClick();
		}
		// The positive button starts the import, and Button01 showing again on the import screen
		// is the sign that it has finished.
		pick.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.waitFor(() -> imp.findViewById(R.id.Button01).getVisibility() == View.VISIBLE);

		// Alpha once because its second copy is skipped, Beta once, Delta not at all, and Eta
		// once.
		assertEquals(1, contacts("Alpha Imp"));
		assertEquals(1, contacts("Beta Imp"));
		assertEquals(0, contacts("Delta Imp"));
		assertEquals(1, contacts("Eta Imp"));
		assertTrue(GroupXml.getGroupWithGName("ImpTeam") != null);
		// TextView02 reads 5, the number of cards written to the file, the skipped duplicate
		// included.
		assertEquals("5", ((TextView) imp.findViewById(R.id.TextView02)).getText().toString());
	}

	@Test
	public void pickedFileIsImportedByTheList() throws Exception {
		final File f = vcf("picked", card("Gamma File", "13911110003", null));
		UserListAct list = AppHost.userList();
		// The file list is opened for a result the way UserListAct asks for it: fileex limits the
		// listing to .vcf and startdir points at the SD card.
		list.startActivityForResult(new Intent(list, MyFileListAct.class).putExtra("fileex", ".vcf")
				.putExtra("startdir", AppHost.SDCARD), UserListAct.REQUEST_IMPORTCARD);
		ShadowActivity.IntentForResult req = shadowOf(list).getNextStartedActivityForResult();
		final MyFileListAct picker = (MyFileListAct) AppHost.open(req.intent);
		// The list's adapter is set only after its search ends, so the test waits for it.
		AppHost.waitFor(() -> picker.lv.getAdapter() != null);

		ListView lv = picker.lv;
		// Rows carry their File as the tag, and only the row equal to this test's file is tapped.
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (f.equals(lv.getAdapter().getView(i, null, lv).getTag()))
				AppHost.tap(lv, i);
		assertTrue(picker.isFinishing());
		Intent result = shadowOf(picker).getResultIntent();
		assertEquals(f.getCanonicalPath(), result.getStringExtra("filename"));

		// Handing the result to the list starts an import that is still running when the call
		// returns, so the test polls Contacts until the card appears.
		shadowOf(list).receiveResult(req.intent, Activity.RESULT_OK, result);
		AppHost.waitFor(() -> contacts("Gamma File") > 0);
		assertEquals(1, contacts("Gamma File"));
	}

	@Test
	public void pickerClosedDuringItsSearchShowsNothingAfter() throws Exception {
		UserListAct list = AppHost.userList();
		// The .nomatch extension makes the search find nothing, so only its progress dialog
		// matters.
		ActivityController<MyFileListAct> picker = Robolectric.buildActivity(MyFileListAct.class,
				new Intent(list, MyFileListAct.class).putExtra("fileex", ".nomatch").putExtra("startdir", AppHost.SDCARD));
		ProgressDialog search;
		// Holding the activity's monitor keeps the search from ending. Within that hold the screen
		// is set up, its progress dialog is taken, and the screen is paused, stopped and
		// destroyed, which must hide the dialog.
		synchronized (picker.get()) { // the search waits for the screen, which goes before it ends
			search = picker.setup().get().prodDialog;
			picker.pause().stop().destroy();
			assertFalse(search.isShowing());
		}
		// Joins every running search thread by its class name so that its end has run, and idle
		// then runs anything it posted.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getClass().getSimpleName().equals("SearchProgressDialogThread"))
				t.join();
		AppHost.idle();
		// The latest dialog is still the search dialog, so the finished search opened nothing on
		// the closed screen.
		assertSame(search, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void blacklistFromLongPressListedAndRemoved() throws Exception {
		CardInfo ci = new CardInfo();
		ci.NikeName = ci.fristName = "Abe";
		ci.Phone.add("13800009999");
		// The card is stored with the application context before the list opens, so it is the
		// list's first row.
		VCardKit.addNewCardInfo(RuntimeEnvironment.getApplication(), ci);
		final UserListAct list = AppHost.userList();
		// Lays the list out so that its rows exist as child views.
		AppHost.layout(list);
		assertEquals("Abe", ((CardInfo) list.gUserListView.getChildAt(0).getTag()).NikeName);
		// Entry 6 of the row's menu puts the card's number on the blacklist.
		AppHost.rowMenu(list.gUserListView, 0, 6);
		assertTrue(UtilToolKit.getBlackList(list).contains("13800009999"));

		list.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_blacklist));
		BlackListAct black = (BlackListAct) AppHost.follow(list);
		ListView lv = (ListView) black.findViewById(R.id.listView1);
		assertEquals("13800009999", lv.getAdapter().getItem(0));
		// Tapping the listed number removes it from the stored blacklist and from the adapter.
		lv.performItemClick(null, 0, 0);
		assertTrue(UtilToolKit.getBlackList(black).isEmpty());
		assertEquals(0, lv.getAdapter().getCount());
	}

	@Test
	public void settingsSavedAndInForceAfterRestart() throws Exception {
		UserListAct list = AppHost.userList();
		list.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_selecttypestart));
		SetupConfigAct setup = (SetupConfigAct) AppHost.follow(list);
		setup.rbTeamList.performClick();
		setup.rbTheme_1.performClick();
		setup.rbUserViewMode_List.performClick();
		// othercharset cycles the charset: the first click gives UTF-8, the second GB2312, and the
		// third returns to UTF-8, which is what the restart must show.
		setup.othercharset.performClick();
		assertEquals("UTF-8", VCardKit.DEFINE_CHARSET);
		setup.othercharset.performClick();
		assertEquals("GB2312", VCardKit.DEFINE_CHARSET);
		setup.othercharset.performClick();
		setup.tbqucikcall.performClick();

		// The statics are overwritten before the restart, so the checks below pass only if the
		// start reloads the saved settings; for example, UserListMode is set to 2 but must read 1
		// again.
		VCardKit.StartType = 1;
		VCardKit.ThemeID = 0;
		VCardKit.UserListMode = 2;
		VCardKit.ImportType = 0;
		VCardKit.DEFINE_CHARSET = "GB2312";
		UtilToolKit.QuickCallState = "0";
		Activity restarted = AppHost.start(AppHost.launcherIntent());
		assertTrue(String.valueOf(restarted), restarted instanceof TeamListAct);
		assertEquals(1, VCardKit.ThemeID);
		assertEquals(1, VCardKit.UserListMode);
		assertEquals("UTF-8", VCardKit.DEFINE_CHARSET);
		assertEquals("1", UtilToolKit.QuickCallState);
		// Puts the statics back for the tests that follow.
		VCardKit.StartType = 1;
		VCardKit.ThemeID = 0;
		VCardKit.ImportType = 0;
		VCardKit.DEFINE_CHARSET = "GB2312";
		UtilToolKit.QuickCallState = "0";
	}

	@Test
	public void listScreensShowTheChosenBannerAndDemoPausesIt() throws Exception {
		UserListAct list = AppHost.userList();
		assertTrue(child((ViewGroup) list.findViewById(R.id.relativeLayout1), AdBanner.class) != null);

		// ISAdString picks the banner that list screens add. The finally block restores SELTATIA
		// even when an assert fails.
		VCardKit.ISAdString = "WOOBOO";
		try {
			list.onOptionsItemSelected(new RoboMenuItem(R.id.group_show));
			Activity teams = AppHost.follow(list);
			ViewGroup ads = (ViewGroup) teams.findViewById(R.id.relativeLayout1);
			assertTrue(child(ads, WoobooAdView.class) != null);
			assertTrue(child(ads, AdBanner.class) == null);
		} finally {
			VCardKit.ISAdString = "SELTATIA";
		}

		ActivityController<SeltatiaDemo> demo = Robolectric.buildActivity(SeltatiaDemo.class,
				new Intent(list, SeltatiaDemo.class)).setup();
		AdBanner banner = (AdBanner) demo.get().findViewById(R.id.mobAd);
		assertTrue(banner.isRunning());
		// Pausing the demo stops its banner, and resuming starts it again.
		demo.pause();
		assertFalse(banner.isRunning());
		demo.resume();
		assertTrue(banner.isRunning());
	}
}
