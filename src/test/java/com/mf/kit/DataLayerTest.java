/*
 * Runs VCardKit, DBKit, ImportCard and GroupXml the way the screens use them, after setUp has
 * built the app's static state through LoadingAct's initDate and loadData. A card without a
 * password gets an ID_TYPE_P key, as contacts do. A password-locked card gets an ID_TYPE_C key and
 * comes back marked isLoadFromDb. vCard files and card archives are written under AppHost.SDCARD
 * with nanoTime-based names and recorded in made, and tearDown deletes them and resets the static
 * master password. Several tests end by reloading from storage to show that what was saved comes
 * back.
 */
package com.mf.kit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import com.mf.app.MyPhoneBook.AppHost;
import com.mf.app.MyPhoneBook.LoadingAct;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The data layer through the calls the screens make, with the app state LoadingAct sets up. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
	private Context ctx;
	/**
	 * Files the tests create; tearDown deletes each one, so runs leave no cards or archives
	 * behind.
	 */
	private final List<File> made = new ArrayList<File>();

	@Before
	public void setUp() {
		AppHost.prepare();
		ctx = RuntimeEnvironment.getApplication();
		// Both calls must succeed, or every test would run on half-built static state.
		assertTrue(new LoadingAct().initDate(ctx));
		assertTrue(LoadingAct.loadData(ctx));
	}

	@After
	public void tearDown() {
		// MyKeyPassWord is static and is set by two tests, so it is cleared before the next test.
		VCardKit.MyKeyPassWord = "";
		for (File f : made)
			f.delete();
	}

	/** A card as EditCardAct fills it. */
	private static CardInfo fullCard(String last, String first) {
		// Every list field is paired by index with its type list (Phone with PhoneType, Mail with
		// MailType and so on), and assertSameCard compares them list by list.
		CardInfo ci = new CardInfo();
		ci.lastName = last;
		ci.fristName = first;
		ci.NikeName = last + " " + first;
		ci.Phone.add("13800001111");
		ci.PhoneType.add("CELL");
		ci.Phone.add("01088889999");
		ci.PhoneType.add("WORK");
		ci.Mail.add(first.toLowerCase() + "@example.com");
		ci.MailType.add("HOME");
		// Seven semicolon-separated parts in vCard ADR order: empty PO box and extended address,
		// then street, city, region, postal code and country.
		ci.PosterArea.add(";;1 Long Road;Beijing;BJ;100000;China");
		ci.PosterAreaType.add("WORK");
		ci.strUrl = "http://example.com/" + first;
		ci.strBrithDay = "1980-02-03";
		ci.FreeInput.add("met at the fair");
		ci.SNS.add(first.toLowerCase());
		ci.SNSType.add("twitter");
		return ci;
	}

	private static void assertSameCard(CardInfo e, CardInfo a) {
		assertNotNull(a);
		assertEquals(e.NikeName, a.NikeName);
		assertEquals(e.lastName, a.lastName);
		assertEquals(e.fristName, a.fristName);
		assertEquals(e.Phone, a.Phone);
		assertEquals(e.PhoneType, a.PhoneType);
		assertEquals(e.Mail, a.Mail);
		assertEquals(e.MailType, a.MailType);
		assertEquals(e.PosterArea, a.PosterArea);
		assertEquals(e.PosterAreaType, a.PosterAreaType);
		assertEquals(e.strUrl, a.strUrl);
		assertEquals(e.strBrithDay, a.strBrithDay);
		assertEquals(e.FreeInput, a.FreeInput);
		assertEquals(e.SNS, a.SNS);
		assertEquals(e.SNSType, a.SNSType);
	}

	@Test
	public void contactCardAndLockedDbCardReadBackWhole() {
		CardInfo open = fullCard("Zhao", "Liu");
		assertTrue(VCardKit.addNewCardInfo(ctx, open));
		assertTrue(open.sFileKey.startsWith(VCardKit.ID_TYPE_P));
		// Read back by the key that addNewCardInfo set on the card.
		assertSameCard(open, VCardKit.getCardInfoWithSFileKey(ctx, open.sFileKey));

		// EditCardAct's lock: the password becomes the card's and the master one
		CardInfo locked = fullCard("Qian", "Qi");
		locked.isKeyPassWard = "4321";
		VCardKit.MyKeyPassWord = "4321";
		VCardKit.dbkit.updatekeyPass("4321");
		assertTrue(VCardKit.addNewCardInfo(ctx, locked));
		assertTrue(locked.sFileKey.startsWith(VCardKit.ID_TYPE_C));
		CardInfo back = VCardKit.getCardInfoWithSFileKey(ctx, locked.sFileKey);
		assertSameCard(locked, back);
		// The locked card keeps its password and is marked as loaded from the database.
		assertEquals("4321", back.isKeyPassWard);
		assertTrue(back.isLoadFromDb);
	}

	@Test
	public void vcfWithGb2312CardReadExportedAndReadBackEqual() throws Exception {
		// The charset is a static default, set here to the CHARSET named in the first card's
		// fields.
		VCardKit.DEFINE_CHARSET = "GB2312";
		String text = "BEGIN:VCARD\r\nVERSION:2.1\r\n"
				+ "N;CHARSET=GB2312;ENCODING=QUOTED-PRINTABLE:=D5=C5;=C8=FD;;;\r\n"
				+ "FN;CHARSET=GB2312;ENCODING=QUOTED-PRINTABLE:=D5=C5=C8=FD\r\n"
				+ "TEL;CELL:13800002222\r\nNOTE;CHARSET=GB2312;ENCODING=QUOTED-PRINTABLE:=C0=EE=CB=C4\r\n"
				+ "END:VCARD\r\n"
				+ "BEGIN:VCARD\r\nVERSION:2.1\r\nN:Smith;John;;;\r\nFN:John Smith\r\n"
				+ "TEL;WORK:555-0100\r\nEMAIL;INTERNET;HOME:john@example.com\r\n"
				+ "ADR;HOME:;;2 Main St;Springfield;IL;62701;USA\r\nURL:http://example.com/john\r\n"
				+ "BDAY:1975-05-06\r\nEND:VCARD\r\n";
		File in = new File(AppHost.SDCARD, "DataLayerIn_" + System.nanoTime() + ".vcf");
		File out = new File(AppHost.SDCARD, "DataLayerOut_" + System.nanoTime() + ".vcf");
		made.addAll(Arrays.asList(in, out));
		try (FileOutputStream fo = new FileOutputStream(in)) {
			// Every character of the text is ASCII, because the non-ASCII content travels as
			// quoted-printable escapes, so US-ASCII writes it unchanged.
			fo.write(text.getBytes("US-ASCII"));
		}

		List<CardInfo> read = readCards(in.getPath());
		assertEquals(2, read.size());
		// N supplies the last and first names and FN the display name; all three, like the note,
		// must arrive as the asserted escapes.
		assertEquals("\u5f20\u4e09", read.get(0).NikeName);
		assertEquals("\u5f20", read.get(0).lastName);
		assertEquals("\u4e09", read.get(0).fristName);
		assertEquals(Arrays.asList("\u674e\u56db"), read.get(0).FreeInput);
		assertEquals(Arrays.asList("john@example.com"), read.get(1).Mail);
		assertEquals("http://example.com/john", read.get(1).strUrl);

		for (CardInfo ci : read)
			assertTrue(VCardKit.addCardToAllFile(ctx, ci, out.getPath()));
		List<CardInfo> again = readCards(out.getPath());
		assertEquals(2, again.size());
		for (int i = 0; i < 2; i++)
			assertSameCard(read.get(i), again.get(i));
	}

	/**
	 * Splits the file into one vCard string per card and parses each into a new CardInfo, keeping
	 * file order.
	 */
	private List<CardInfo> readCards(String path) {
		List<CardInfo> list = new ArrayList<CardInfo>();
		for (String s : VCardKit.getVCardStringSFromFile(ctx, path)) {
			CardInfo ci = new CardInfo();
			VCardKit.setCardInfoFromString(ctx, s, ci);
			list.add(ci);
		}
		return list;
	}

	@Test
	public void nameCheckedAgainstTheCardOfTheGivenId() {
		CardInfo locked = fullCard("Sun", "Ba");
		// A password makes this a database card, so it receives the dbID that the name check keys
		// on.
		locked.isKeyPassWard = "1";
		assertTrue(VCardKit.addNewCardInfo(ctx, locked));
		assertTrue(VCardKit.dbkit.checkNameInSameCID("Sun Ba", locked.dbID));
		// The same name under the next id must not match.
		assertFalse(VCardKit.dbkit.checkNameInSameCID("Sun Ba", locked.dbID + 1));
	}

	/** A received card archive holding one .mvcf file. */
	private File cardZip(String card) throws Exception {
		File zip = new File(AppHost.SDCARD, "recv" + System.nanoTime() + ".zip");
		made.add(zip);
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			// The entry is named after the card plus .mvcf, and the vCard inside carries the same
			// name in N and FN.
			out.putNextEntry(new ZipEntry(card + ".mvcf"));
			out.write(("BEGIN:VCARD\r\nVERSION:2.1\r\nN:" + card + ";;;;\r\nFN:" + card
					+ "\r\nTEL;CELL:13800003333\r\nEND:VCARD\r\n").getBytes("UTF-8"));
		}
		return zip;
	}

	@Test
	public void receivedCardArchiveImportEndsAndOverwriteSendsTheNewCard() throws Exception {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		Handler h = new Handler(Looper.getMainLooper());
		File bad = new File(AppHost.SDCARD, "recvbad" + System.nanoTime() + ".zip");
		made.add(bad);
		try (FileOutputStream fo = new FileOutputStream(bad)) {
			fo.write("not a zip".getBytes("UTF-8"));
		}
		ImportCard broken = new ImportCard(act, h);
		// A file that is not a zip still ends the import, and the error_import_faild toast is
		// shown.
		broken.importCardFromZip(bad.getPath());
		assertTrue(broken.isImportEnd);
		assertEquals(act.getString(com.mf.app.MyPhoneBook.R.string.error_import_faild), ShadowToast.getTextOfLatestToast());

		// the card is here already: the overwrite question is answered by Yes, not by the back key
		File old = new File(VCardKit.SPhoneCardDir + "Kong.mvcf");
		// Creating the path as a directory is what marks Kong as present; deleteFolder removes it
		// at the end.
		old.mkdirs();
		CardInfo stale = new CardInfo();
		// A stale object is planted so the test can tell that the imported card replaced it.
		VCardKit.reviceCardInfo = stale;
		ImportCard imp = new ImportCard(act, h);
		imp.importCardFromZip(cardZip("Kong").getPath());
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.onBackPressed();
		assertTrue(ask.isShowing());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The main looper is drained so the positive button's work has run before isImportEnd is
		// checked.
		AppHost.idle();
		assertTrue(imp.isImportEnd);
		assertNotSame(stale, VCardKit.reviceCardInfo);
		assertEquals("Kong", VCardKit.reviceCardInfo.NikeName);
		// reviceCardInfo is static, so it is cleared to keep Kong out of later tests.
		VCardKit.reviceCardInfo = null;
		UtilToolKit.deleteFolder(old);
	}

	@Test
	public void lockedGroupMembersStoredAndLoadedBack() {
		GroupBean gb = new GroupBean();
		gb.setName("Secret");
		gb.setIslockKey("9999");
		// The id is set by hand and must come back unchanged; the items are two locked-card keys
		// built from ID_TYPE_C.
		gb.SDBId = 7;
		gb.addItemToFile(VCardKit.ID_TYPE_C + 1);
		gb.addItemToFile(VCardKit.ID_TYPE_C + 2);
		VCardKit.AddNewTeamToDB(ctx, gb);

		List<GroupBean> list = new ArrayList<GroupBean>();
		assertTrue(VCardKit.dbkit.getTeamToList(list));
		assertEquals(1, list.size());
		assertEquals("Secret", list.get(0).getName());
		assertEquals(7, list.get(0).SDBId);
		// The stored items come back as C1 and C2, in the order they were added.
		assertEquals(Arrays.asList("C1", "C2"), list.get(0).getItems());

		// LoadingAct's load puts it in the group list
		assertTrue(LoadingAct.loadData(ctx));
		// After a second load, GroupXml finds the group by name with the same items.
		assertEquals(gb.getItems(), GroupXml.getGroupWithGName("Secret").getItems());
	}

	@Test
	public void passwordStoredEncryptedAndQuickCallKeptAfterReopen() throws Exception {
		// updatekeyPass must report a positive count.
		assertTrue(VCardKit.dbkit.updatekeyPass("pw1234") > 0);
		// The database file is opened directly and read-only, to see the column as stored rather
		// than as DBKit returns it.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(ctx.getDatabasePath(DBKit.DataBaseName).getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.rawQuery("SELECT KEYPASSWORD FROM AppConfigTable", null);
		assertTrue(c.moveToFirst());
		String stored = c.getString(0);
		c.close();
		db.close();
		// The stored value does not contain the plain password, yet decrypting it with
		// VCARDMASTERPASSWORD gives the password back, and so does DBKit's getter.
		assertFalse(stored.contains("pw1234"));
		assertEquals("pw1234", EncrypeString.decrypt(VCardKit.VCARDMASTERPASSWORD, stored));
		assertEquals("pw1234", VCardKit.dbkit.getKeyPassWordString());

		// as SetupConfigAct saves the quick-call toggle
		UtilToolKit.QuickCallState = "1";
		// The first value after the key is "1", and the remaining nine are empty strings.
		assertTrue(VCardKit.dbkit.updateSetupConfigTable("QUICKCALL", "1", "", "", "", "", "", "", "", "", ""));
		VCardKit.dbkit.close();
		// With the helper closed and the static reset to "0", only the saved row can bring "1"
		// back when initDate runs again; the master password is reloaded the same way.
		UtilToolKit.QuickCallState = "0";
		assertTrue(new LoadingAct().initDate(ctx));
		assertEquals("1", UtilToolKit.QuickCallState);
		assertEquals("pw1234", VCardKit.MyKeyPassWord);
	}
}
