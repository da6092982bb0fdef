/*
 * Holds the app's shared static state and moves cards between vCard text, the Contacts provider
 * and the app database. Reading goes from file bytes through getVCardStringSFromFile (one string
 * per card), then unfoldLines and parseLine, into setCardInfoFromString, which fills a CardInfo.
 * Writing goes through buildVCardString for files, shares and the stored vCard column, or through
 * writeContactData for Contacts rows. A card's sFileKey, ID_TYPE_C plus the VCardTable id or
 * ID_TYPE_P plus the contact id, names the store that holds it and is the key group lists keep, so
 * a move between stores rewrites that key in CardGroupListInfo.
 */
package com.mf.kit;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.BaseColumns;
import android.provider.ContactsContract.CommonDataKinds.BaseTypes;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.mf.app.MyPhoneBook.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Shared state of the app, and the card work: reading and writing vCards (2.1 and 3.0), saving cards
 * to the Contacts provider or, for locked cards and cards of locked groups, to the app database
 * (DBKit), and the group helpers. All static.
 */
public class VCardKit {
	/**
	 * The app database handle; most database paths here check it for null and skip their database
	 * work when it is not set.
	 */
	public static DBKit dbkit = null;
	// sFileKey prefixes: ID_TYPE_C + VCardTable ID for an app-DB card, ID_TYPE_P + contact id for a
	// Contacts card.
	public static final String ID_TYPE_C = "C";
	/**
	 * Keys are read back by parsing everything after the prefix as a long, so "P12" names contact
	 * 12 and "C12" VCardTable row 12.
	 */
	public static final String ID_TYPE_P = "P";
	// 0 normal, -1996488664 PICK, -1996488662 GET_CONTENT, -1996488663 SEARCH, 25165824 VIEW calls
	public static int mMode = 0;
	public static Intent returnIntent = null;
	public static Intent callFromActIntent = null;
	public static String callNumber = "";
	public static boolean isFirst = false;
	public static boolean isImport = false;
	public static boolean isModify = false;
	public static boolean isDel = false;
	public static boolean isDelAll = false;
	public static boolean isTeamModify = false;
	public static boolean cancelFileSearch = false;
	public static boolean GroupRingtoneEx = false;
	/**
	 * True once the master password has been entered in showTitleKeyImg; cards with their own
	 * isKeyPassWard are listed and deleted only then (see canSeeLocked and getGroupUserToList).
	 */
	public static boolean isKeyPassOk = false;
	public static final boolean SHOWINPUTKEYPASSWORDONE = true;
	/**
	 * Empty means no master password is set; showTitleKeyImg then asks for a new one, and
	 * canSeeLocked treats every card as visible.
	 */
	public static String MyKeyPassWord = "";
	public static String CallHistoryKeyPassWord = "";
	// seed of EncrypeString for the stored passwords
	public static final String VCARDMASTERPASSWORD = "MyPhoneBookVCardMaster";
	// compared with ==, so it stays a literal
	public static String ISAdString = "SELTATIA";
	public static int SCREEN_WIDTH = 320;
	public static int SCREEN_HEIGHT = 480;
	public static int StartType = 1;
	public static int ThemeID = 0;
	public static int ImportType = 0;
	// 1 list, 2 grid
	public static int UserListMode = 1;
	public static int importCount = 0;
	/**
	 * Charset for vCard text without its own CHARSET parameter and for every vCard file written
	 * here; a name Charset does not know falls back to UTF-8 through defineCharset.
	 */
	public static String DEFINE_CHARSET = "GB2312";
	public static final String APPDIRNAME = "MyPhoneBook";
	/**
	 * The paths below are built from these values once, when the class is initialised, so
	 * assigning SDCARDDIR later does not move SPhoneCardDir, TempDir or the others.
	 */
	public static String SDCARDDIR = "/sdcard/";
	public static String SPhoneCardDir = SDCARDDIR + APPDIRNAME + "/";
	public static String HeadImageDir = SPhoneCardDir + "image/";
	public static String TempDir = SPhoneCardDir + "temp/";
	public static String TMP_HEADIMAGEFILEFULLPATH = TempDir + "tmpimg.bmp_";
	public static String TMP_SUBIMAGEFILEFULLPATH = TempDir + "tmpimg1.bmp_";
	public static String TEMPIMPORTFILE = "temp.vcf";
	public static String DOWNLOADCACHE_DIR = SPhoneCardDir + "download/";
	public static String LoadActBackImageFile = SPhoneCardDir + "loadback.png";
	public static List<String> inUserNameList = new ArrayList<String>();
	// filled by LoadingAct.loadTeamResource
	public static int[] teamImageIcons = new int[20];
	public static int[] teamColorIcons = new int[10];
	public static int[] teamItemBackImage = new int[10];
	public static int[] teamColors = new int[10];
	// default heads, indexed by UtilToolKit.getRandCode(0,19)
	public static int[] headImgTmp = new int[] { R.drawable.tx1, R.drawable.tx2,
			R.drawable.tx3, R.drawable.tx4, R.drawable.tx5, R.drawable.tx6,
			R.drawable.tx7, R.drawable.tx8, R.drawable.tx9, R.drawable.tx10,
			R.drawable.tx11, R.drawable.tx12, R.drawable.tx13, R.drawable.tx14,
			R.drawable.tx15, R.drawable.tx16, R.drawable.tx17, R.drawable.tx18,
			R.drawable.tx19, R.drawable.tx20 };
	/**
	 * getGroupBeanWithGID indexes straight into this list, and relinkGroupItems compares a card's
	 * GB with its entries by reference, so a copy of a group would not count as the same group.
	 */
	public static List<GroupBean> CardGroupListInfo = new ArrayList<GroupBean>();
	// the card last added, imported or edited
	public static CardInfo reviceCardInfo = null;

	private static final String VCARD_FILE_EX = ".vcf";
	/**
	 * Cursor columns: 0 _id, 1 mimetype, 2 to 11 data1 to data10, 12 data15. loadContactCard reads
	 * data1 at 2, the type (data2) at 3, the label (data3) at 4 and the photo blob (data15) at 12.
	 */
	private static final String[] DATA_COLUMNS = new String[] { Data._ID,
			Data.MIMETYPE, "data1", "data2", "data3", "data4", "data5", "data6",
			"data7", "data8", "data9", "data10", "data15" };
	// mime types this class writes for a card; group memberships are left alone
	private static final String[] CARD_MIMETYPES = new String[] {
			StructuredName.CONTENT_ITEM_TYPE, Phone.CONTENT_ITEM_TYPE,
			Email.CONTENT_ITEM_TYPE, StructuredPostal.CONTENT_ITEM_TYPE,
			Website.CONTENT_ITEM_TYPE, Event.CONTENT_ITEM_TYPE,
			Note.CONTENT_ITEM_TYPE, Im.CONTENT_ITEM_TYPE, Photo.CONTENT_ITEM_TYPE };

	/*************************** files ***************************/

	/**
	 * Empties TempDir, keeping the folder itself.
	 */
	public static void delTempDir() {
		// Subfolders go through UtilToolKit.deleteFolder and plain files are deleted directly;
		// when TempDir does not exist, listFiles returns null and nothing is created.
		try {
			File dir = new File(TempDir);
			File[] files = dir.listFiles();
			if (files == null)
				return;
			for (File f : files) {
				if (f.isDirectory())
					UtilToolKit.deleteFolder(f);
				else
					f.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The newest file in dir (or its Download folder) whose name ends with ext, or null.
	 */
	public static File getLastDownloadAttachment(String dir, String ext) {
		if (UtilToolKit.isNull(dir))
			return null;
		// A null or empty ext accepts every file; the suffix test is done in lower case, so ".VCF"
		// and ".vcf" both match.
		String ex = ext == null ? "" : ext.trim().toLowerCase();
		File last = null;
		// Both spellings of the Download folder are tried; a folder that does not exist lists as
		// null and is skipped.
		File[] dirs = new File[] { new File(dir), new File(dir, "Download"),
				new File(dir, "download") };
		for (File d : dirs) {
			File[] files = d.listFiles();
			if (files == null)
				continue;
			for (File f : files) {
				if (!f.isFile())
					continue;
				if (ex.length() > 0 && !f.getName().toLowerCase().endsWith(ex))
					continue;
				// Only a strictly newer file replaces the current pick, so among files with equal
				// times the first one listed stays.
				if (last == null || f.lastModified() > last.lastModified())
					last = f;
			}
		}
		return last;
	}

	public static byte[] getBitmapBytes(Bitmap bmp) {
		if (bmp == null)
			return null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument has no effect; these bytes feed the vCard
		// PHOTO, the Contacts photo row and the app DB.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	/*************************** sorting and tabs ***************************/

	/**
	 * [0] is the letter tab of the character (the last tab when no tab has it), [1] its sort rank:
	 * digits, then letters a-z (case ignored), then every other character by its code.
	 */
	public static int[] getNameIndex(Context context, String oneChar) {
		int[] index = new int[] { 0, 0 };
		String titles = context.getString(R.string.grouptabstitle);
		// An empty name goes to the last tab, the catch-all, with rank 0, which sorts before every
		// real character (the lowest real rank is 1 for a space).
		if (oneChar == null || oneChar.length() == 0) {
			index[0] = titles.length() - 1;
			index[1] = 0;
			return index;
		}
		char c = Character.toLowerCase(oneChar.charAt(0));
		int tab = titles.toLowerCase().indexOf(c);
		// A character not in the titles, or found only at the last index, lands in the last tab,
		// so the last title character works as the catch-all.
		index[0] = (tab < 0 || tab >= titles.length() - 1) ? titles.length() - 1 : tab;
		// Ranks after lower-casing: ' ' is 1, '7' is 17, 'C' and 'c' are both 102, and any other
		// character is 1000 plus its code, e.g. '-' (45) gives 1045. So digits sort before
		// letters, and letters before everything else.
		if (c == ' ')
			index[1] = 1;
		else if (c >= '0' && c <= '9')
			index[1] = 10 + (c - '0');
		else if (c >= 'a' && c <= 'z')
			index[1] = 100 + (c - 'a');
		else
			index[1] = 1000 + c;
		return index;
	}

	/**
	 * Compares rank by rank from the first character; when one key is a prefix of the other, the
	 * shorter comes first, e.g. "ab" before "abc". Each character costs a string-resource lookup
	 * inside getNameIndex.
	 */
	private static int compareNameKey(Context context, String k1, String k2) {
		String s1 = k1 == null ? "" : k1.trim().toLowerCase();
		String s2 = k2 == null ? "" : k2.trim().toLowerCase();
		int n = Math.min(s1.length(), s2.length());
		for (int i = 0; i < n; i++) {
			int r1 = getNameIndex(context, s1.substring(i, i + 1))[1];
			int r2 = getNameIndex(context, s2.substring(i, i + 1))[1];
			if (r1 != r2)
				return r1 - r2;
		}
		return s1.length() - s2.length();
	}

	/**
	 * Sorts the list in place by NameKey.
	 */
	public static void shortCardInfoListWithNameKey(final Context context, List<CardInfo> list) {
		if (list == null || list.size() < 2)
			return;
		// Collections.sort is stable, so cards with equal keys keep their list order.
		Collections.sort(list, new Comparator<CardInfo>() {
			@Override
			public int compare(CardInfo c1, CardInfo c2) {
				return compareNameKey(context, sortKeyOf(c1), sortKeyOf(c2));
			}
		});
	}

	/**
	 * Falls back to NikeName when NameKey is blank, so a card without a phonetic key still sorts
	 * by its display name; a null card sorts as "".
	 */
	private static String sortKeyOf(CardInfo ci) {
		if (ci == null)
			return "";
		if (!UtilToolKit.isNull(ci.NameKey))
			return ci.NameKey;
		return ci.NikeName == null ? "" : ci.NikeName;
	}

	/**
	 * The groups sorted by their index (stable), as a new list.
	 */
	public static List<GroupBean> sortTeamList(Context context, List<GroupBean> list) {
		// Null entries are dropped before sorting, so the comparator never sees null and the
		// caller's list is left untouched.
		List<GroupBean> sorted = new ArrayList<GroupBean>();
		if (list == null)
			return sorted;
		for (GroupBean gb : list) {
			if (gb != null)
				sorted.add(gb);
		}
		Collections.sort(sorted, new Comparator<GroupBean>() {
			@Override
			public int compare(GroupBean g1, GroupBean g2) {
				return g1.getIndex() < g2.getIndex() ? -1 : (g1.getIndex() == g2.getIndex() ? 0 : 1);
			}
		});
		return sorted;
	}

	/**
	 * The letter tab holding the first character of the name key, else the last tab.
	 */
	public static String getTabKeyWithString(Context context, String nameKey) {
		String titles = context.getString(R.string.grouptabstitle);
		// The last title character is the catch-all tab, returned for blank keys and for first
		// characters that no other tab matches.
		String other = titles.substring(titles.length() - 1);
		if (UtilToolKit.isNull(nameKey))
			return other;
		// Only the first character after trimming counts, compared ignoring case, and the tab
		// comes back as written in the titles: a key "smith" gives "S" when the titles hold an
		// upper-case S.
		String first = nameKey.trim().substring(0, 1);
		for (int i = 0; i < titles.length() - 1; i++) {
			String t = titles.substring(i, i + 1);
			if (t.equalsIgnoreCase(first))
				return t;
		}
		return other;
	}

	/*************************** type keys ***************************/

	/**
	 * The item of toArray at the value's position in fromArray (anyCase: else at the first
	 * position matching it in any case); an unknown value comes back unchanged.
	 */
	private static String mapItem(Context context, int fromArray, int toArray, String value,
			boolean anyCase) {
		// Both loops stop at the shorter array, so a value found only past the end of the other
		// array is treated as unknown. A null value comes back as null once both arrays are
		// loaded.
		String[] from = context.getResources().getStringArray(fromArray);
		String[] to = context.getResources().getStringArray(toArray);
		if (value == null)
			return value;
		for (int i = 0; i < from.length && i < to.length; i++) {
			if (from[i].equals(value))
				return to[i];
		}
		// The case-blind pass runs only when anyCase is set and the exact pass found nothing, so
		// an exact match wins over an earlier item that differs only in case.
		for (int i = 0; anyCase && i < from.length && i < to.length; i++) {
			if (from[i].equalsIgnoreCase(value))
				return to[i];
		}
		return value;
	}

	/**
	 * The key of the display name (keysArray at the name's position in namesArray); an unknown
	 * name comes back unchanged.
	 */
	public static String getTypeKeyFromName(Context context, int namesArray, int keysArray, String name) {
		return mapItem(context, namesArray, keysArray, name, false);
	}

	/**
	 * The display name of the key (case ignored when no key matches exactly); an unknown key
	 * comes back unchanged.
	 */
	public static String getTypeNameFromKey(Context context, int namesArray, int keysArray, String key) {
		return mapItem(context, keysArray, namesArray, key, true);
	}

	/**
	 * Words that add no phone, mail or address kind; dropping them lets "TEL;PREF;CELL" (tokens
	 * {CELL}) and a key "CELL" compare equal.
	 */
	private static final Set<String> IGNORED_TYPE_TOKENS = new HashSet<String>();
	static {
		String[] ignored = { "PREF", "VOICE", "INTERNET", "X400", "POSTAL",
				"PARCEL", "DOM", "INTL", "MSG", "TYPE" };
		for (String s : ignored)
			IGNORED_TYPE_TOKENS.add(s);
	}

	/**
	 * "WORK_FAX" gives [WORK, FAX]; MOBILE is read as CELL.
	 */
	private static Set<String> typeTokens(String key) {
		// The LinkedHashSet keeps first-seen order for typeParams and drops repeats, while
		// Set.equals in the matchers ignores order, so "FAX WORK" matches "WORK FAX".
		Set<String> tokens = new LinkedHashSet<String>();
		if (key == null)
			return tokens;
		// Splits at each run of characters other than A-Z and 0-9 after upper-casing:
		// "type=work,voice" gives [WORK] (TYPE and VOICE dropped), and "Mobile Phone" gives [CELL,
		// PHONE].
		for (String t : key.toUpperCase().split("[^A-Z0-9]+")) {
			if (t.length() == 0 || IGNORED_TYPE_TOKENS.contains(t))
				continue;
			if (t.equals("MOBILE"))
				t = "CELL";
			tokens.add(t);
		}
		return tokens;
	}

	/**
	 * Each int array and the token array after it are parallel, with index i of one pairing with
	 * index i of the other; the first entry is the default for a key with no tokens.
	 */
	private static final int[] PHONE_TYPES = { Phone.TYPE_MOBILE, Phone.TYPE_HOME,
			Phone.TYPE_WORK, Phone.TYPE_FAX_WORK, Phone.TYPE_FAX_HOME,
			Phone.TYPE_PAGER, Phone.TYPE_OTHER, Phone.TYPE_MAIN, Phone.TYPE_CAR,
			Phone.TYPE_WORK_MOBILE };
	private static final String[] PHONE_TYPE_TOKENS = { "CELL", "HOME", "WORK",
			"WORK FAX", "HOME FAX", "PAGER", "OTHER", "MAIN", "CAR", "WORK CELL" };
	private static final int[] EMAIL_TYPES = { Email.TYPE_HOME, Email.TYPE_WORK,
			Email.TYPE_OTHER, Email.TYPE_MOBILE };
	private static final String[] EMAIL_TYPE_TOKENS = { "HOME", "WORK", "OTHER", "CELL" };
	private static final int[] POSTAL_TYPES = { StructuredPostal.TYPE_HOME,
			StructuredPostal.TYPE_WORK, StructuredPostal.TYPE_OTHER };
	private static final String[] POSTAL_TYPE_TOKENS = { "HOME", "WORK", "OTHER" };

	/** The Contacts types of phones, mails or addresses (by the rows' mime type). */
	private static int[] providerTypes(String mime) {
		// Any mime type that is neither phone nor email gets the postal arrays; the callers in
		// this class pass only phone, email or postal types.
		return mime.equals(Phone.CONTENT_ITEM_TYPE) ? PHONE_TYPES
				: mime.equals(Email.CONTENT_ITEM_TYPE) ? EMAIL_TYPES : POSTAL_TYPES;
	}

	/** The type tokens of providerTypes(mime), in the same order. */
	private static String[] providerTypeTokens(String mime) {
		return mime.equals(Phone.CONTENT_ITEM_TYPE) ? PHONE_TYPE_TOKENS
				: mime.equals(Email.CONTENT_ITEM_TYPE) ? EMAIL_TYPE_TOKENS : POSTAL_TYPE_TOKENS;
	}

	/**
	 * Picks the card's type key (R.array.PhoneTypeItemString_KEY, EmailTypeItemString_KEY or
	 * PostalAddressString_KEY, by the mime type) that fits the type tokens: the same tokens, else
	 * the key with the most tokens all present, else the first key (an empty token set), else the
	 * OTHER key or the key with no tokens.
	 */
	private static String matchTypeKey(Context context, String mime, Set<String> tokens) {
		String[] keys = context.getResources().getStringArray(mime.equals(Phone.CONTENT_ITEM_TYPE)
				? R.array.PhoneTypeItemString_KEY : mime.equals(Email.CONTENT_ITEM_TYPE)
				? R.array.EmailTypeItemString_KEY : R.array.PostalAddressString_KEY);
		// Pass 1 needs equal token sets: TEL;WORK;FAX gives {WORK, FAX} and picks a key such as
		// "WORK_FAX" when one exists. Pass 2 takes the key with the most tokens, all of them in
		// the set, so {WORK, FAX, PAGER} with no exact key can still land on that WORK_FAX key.
		for (String k : keys) {
			if (typeTokens(k).equals(tokens))
				return k;
		}
		String best = null;
		int bestSize = 0;
		for (String k : keys) {
			Set<String> kt = typeTokens(k);
			// A key with no tokens can never win this pass, because bestSize starts at 0 and has
			// to be beaten.
			if (kt.size() > bestSize && tokens.containsAll(kt)) {
				best = k;
				bestSize = kt.size();
			}
		}
		if (best != null)
			return best;
		// An empty set gets this far only when no key is token-free, and ends at keys[0]. A
		// non-empty set with no fitting key prefers a key containing OTHER, then a token-free key,
		// then keys[0].
		if (!tokens.isEmpty()) {
			for (String k : keys) {
				if (typeTokens(k).contains("OTHER"))
					return k;
			}
			for (String k : keys) {
				if (typeTokens(k).isEmpty())
					return k;
			}
		}
		return keys[0];
	}

	/**
	 * Contacts TYPE for a type key of a phone, mail or address (by mime type); 0 (custom, the
	 * key is the label) when none fits.
	 */
	private static int providerTypeOfKey(String mime, String key) {
		// With the phone arrays, key "WORK_FAX" gives {WORK, FAX}, the tokens of "WORK FAX", hence
		// TYPE_FAX_WORK; "MOBILE" becomes {CELL} and gives TYPE_MOBILE; "Office" matches nothing
		// and comes back as TYPE_CUSTOM, which typedRow stores with the key as LABEL.
		int[] types = providerTypes(mime);
		String[] typeTokens = providerTypeTokens(mime);
		Set<String> tokens = typeTokens(key);
		for (int i = 0; i < types.length; i++) {
			if (typeTokens(typeTokens[i]).equals(tokens))
				return types[i];
		}
		// A blank or token-free key takes the first type of the list: TYPE_MOBILE for phones,
		// TYPE_HOME for mails and addresses.
		if (tokens.isEmpty())
			return types[0];
		return BaseTypes.TYPE_CUSTOM;
	}

	/**
	 * The card's type key of a Contacts phone, mail or address (by mime type) with that TYPE; a
	 * custom type (0) gives its label.
	 */
	static String keyOfProviderType(Context context, String mime, int type, String label) {
		// A custom row with a blank label falls through to the type search, finds no entry equal
		// to 0, and ends at the OTHER key.
		if (type == BaseTypes.TYPE_CUSTOM && !UtilToolKit.isNull(label))
			return label;
		int[] types = providerTypes(mime);
		for (int i = 0; i < types.length; i++) {
			// Reuses matchTypeKey on the provider type's tokens, so TYPE_FAX_WORK maps to
			// whichever card key has exactly {WORK, FAX}, not to a fixed string.
			if (types[i] == type)
				return matchTypeKey(context, mime, typeTokens(providerTypeTokens(mime)[i]));
		}
		return matchTypeKey(context, mime, typeTokens("OTHER"));
	}

	/*************************** vCard reading ***************************/

	private static Charset charsetOf(String name, Charset fallback) {
		// Charset.forName throws for an unknown or malformed name; the empty catch turns that into
		// the fallback, so a bad CHARSET parameter cannot stop a card from being read.
		try {
			if (!UtilToolKit.isNull(name))
				return Charset.forName(name.trim());
		} catch (Exception e) {
		}
		return fallback;
	}

	private static Charset defineCharset() {
		return charsetOf(DEFINE_CHARSET, Charset.forName("UTF-8"));
	}

	/**
	 * The CHARSET parameter of a property line header (the text before the first ':'), or null.
	 */
	private static String headerCharset(String header) {
		// parts[0] is the property name and is skipped;
		// "N;CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE" gives "UTF-8".
		String[] parts = header.split(";");
		for (int i = 1; i < parts.length; i++) {
			String p = parts[i].trim();
			if (p.toUpperCase().startsWith("CHARSET="))
				return p.substring(8).trim();
		}
		return null;
	}

	/**
	 * One string per BEGIN:VCARD..END:VCARD of the file, never null. Each line is decoded with its
	 * own CHARSET parameter, else DEFINE_CHARSET (UTF-8 for a file with a byte order mark).
	 */
	public static List<String> getVCardStringSFromFile(Context context, String path) {
		List<String> list = new ArrayList<String>();
		if (UtilToolKit.isNull(path))
			return list;
		byte[] data;
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			// The whole file is read into memory first, because each line may need its own charset
			// and only the raw bytes can be decoded line by line.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			UtilToolKit.copyFileInputStream(in, baos);
			data = baos.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			return list;
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (Exception e) {
			}
		}
		Charset fileCharset = defineCharset();
		int start = 0;
		// EF BB BF is the UTF-8 byte order mark; it is skipped and makes UTF-8 the file's default
		// instead of DEFINE_CHARSET.
		if (data.length >= 3 && (data[0] & 0xff) == 0xef && (data[1] & 0xff) == 0xbb
				&& (data[2] & 0xff) == 0xbf) {
			fileCharset = Charset.forName("UTF-8");
			start = 3;
		}
		Charset lineCharset = fileCharset;
		StringBuilder card = null;
		int pos = start;
		while (pos < data.length) {
			// Lines are cut at the '\n' byte before any decoding, and a '\r' right before it is
			// dropped, so CRLF and LF files split the same way.
			int end = pos;
			while (end < data.length && data[end] != '\n')
				end++;
			int lineEnd = end;
			if (lineEnd > pos && data[lineEnd - 1] == '\r')
				lineEnd--;
			// ISO-8859-1 maps each byte to one char and back unchanged, so raw can be searched for
			// ':' and ';' as text and then turned back into the exact original bytes.
			String raw = new String(data, pos, lineEnd - pos, Charset.forName("ISO-8859-1"));
			pos = end + 1;
			// A folded continuation line has no header of its own, so it keeps the charset chosen
			// for the line it continues.
			boolean continuation = raw.length() > 0 && (raw.charAt(0) == ' ' || raw.charAt(0) == '\t');
			if (!continuation) {
				int colon = raw.indexOf(':');
				// Only a colon past position 0 marks a header; a line without one, such as a bare
				// base64 chunk, is decoded with the file charset.
				String cs = colon > 0 ? headerCharset(raw.substring(0, colon)) : null;
				lineCharset = charsetOf(cs, fileCharset);
			}
			String line = new String(raw.getBytes(Charset.forName("ISO-8859-1")), lineCharset);
			String t = line.trim();
			// Text before the first BEGIN:VCARD and between cards is dropped. A card with no
			// END:VCARD is never added, and a second BEGIN restarts the builder, throwing away the
			// unfinished card.
			if (t.equalsIgnoreCase("BEGIN:VCARD")) {
				card = new StringBuilder();
				card.append(t).append("\r\n");
			} else if (card != null) {
				// Inner lines keep their leading blanks, which unfoldLines needs to spot folding,
				// and get CRLF endings; only the BEGIN line is trimmed.
				card.append(line).append("\r\n");
				if (t.equalsIgnoreCase("END:VCARD")) {
					list.add(card.toString());
					card = null;
				}
			}
		}
		return list;
	}

	/**
	 * A property line split into its name, parameters and value.
	 */
	private static class VProperty {
		String name = "";
		/**
		 * Bare parameters ("WORK" in TEL;WORK) and each comma part of TYPE= end up here; typeParam
		 * keeps the TYPE= value as written, for X-SNS.
		 */
		List<String> types = new ArrayList<String>();
		String charset = null;
		/**
		 * Upper case, from ENCODING= or from a bare QUOTED-PRINTABLE or BASE64 parameter.
		 */
		String encoding = null;
		String typeParam = null;
		String value = "";
	}

	/**
	 * Unfolds the vCard text into logical lines: 3.0 folding (a line starting with a blank),
	 * QUOTED-PRINTABLE soft line breaks (a trailing '=') and 2.1 BASE64 blocks.
	 */
	private static List<String> unfoldLines(String vcard) {
		List<String> lines = new ArrayList<String>();
		// Splits at CRLF, LF or CR, so cards built with any line ending give the same raw lines.
		String[] raws = vcard.split("\r\n|\n|\r");
		StringBuilder cur = null;
		boolean qp = false;
		boolean b64 = false;
		for (String raw : raws) {
			// A quoted-printable value ending in '=' is a soft break: the '=' is removed and the
			// whole next raw line is appended, even one that starts with a blank, so
			// "NOTE;ENCODING=QUOTED-PRINTABLE:ab=" followed by "cd" gives "...:abcd".
			if (cur != null && qp && cur.length() > 0 && cur.charAt(cur.length() - 1) == '=') {
				cur.setLength(cur.length() - 1);
				cur.append(raw);
				continue;
			}
			// Folding: a line starting with a space or tab continues the previous one. Its first
			// blank is dropped, and inside base64 all surrounding blanks go, since base64 text
			// holds none.
			if (cur != null && raw.length() > 0 && (raw.charAt(0) == ' ' || raw.charAt(0) == '\t')) {
				cur.append(b64 ? raw.trim() : raw.substring(1));
				continue;
			}
			// A 2.1 base64 block may go on over unindented lines: a line with no ':' made only of
			// base64 characters is taken as more data. The block ends at a blank line or at a line
			// holding a ':'.
			if (cur != null && b64 && raw.trim().length() > 0 && raw.indexOf(':') < 0
					&& raw.trim().matches("[A-Za-z0-9+/=]+")) {
				cur.append(raw.trim());
				continue;
			}
			if (cur != null)
				lines.add(cur.toString());
			cur = null;
			qp = false;
			b64 = false;
			if (raw.trim().length() == 0)
				continue;
			// Each new logical line sets qp and b64 from its own header, so neither flag carries
			// over into the next property.
			cur = new StringBuilder(raw);
			int colon = raw.indexOf(':');
			// A substring check: "ENCODING=B" also matches "ENCODING=BASE64", and a line with no
			// colon is tested as a whole.
			String header = (colon > 0 ? raw.substring(0, colon) : raw).toUpperCase();
			qp = header.contains("QUOTED-PRINTABLE");
			b64 = header.contains("BASE64") || header.contains("ENCODING=B");
		}
		if (cur != null)
			lines.add(cur.toString());
		return lines;
	}

	private static VProperty parseLine(String line) {
		int colon = -1;
		boolean quoted = false;
		// Finds the first ':' outside double quotes, so a quoted value like TYPE="a:b" does not
		// end the header. With no colon, or one at position 0, the line is not a property and the
		// caller skips it.
		for (int i = 0; i < line.length(); i++) {
			char c = line.charAt(i);
			if (c == '"')
				quoted = !quoted;
			else if (c == ':' && !quoted) {
				colon = i;
				break;
			}
		}
		if (colon <= 0)
			return null;
		VProperty p = new VProperty();
		String header = line.substring(0, colon);
		p.value = line.substring(colon + 1);
		String[] parts = header.split(";");
		String name = parts[0].trim();
		// A group prefix such as "item1.EMAIL" is cut at the dot, so grouped properties are read
		// like plain ones.
		int dot = name.indexOf('.');
		if (dot >= 0)
			name = name.substring(dot + 1);
		p.name = name.toUpperCase();
		for (int i = 1; i < parts.length; i++) {
			String prm = parts[i].trim();
			if (prm.length() == 0)
				continue;
			int eq = prm.indexOf('=');
			if (eq < 0) {
				String up = prm.toUpperCase();
				// A bare QUOTED-PRINTABLE or BASE64 (2.1 style) sets the encoding; any other bare
				// word, such as WORK or CELL, becomes a type.
				if (up.equals("QUOTED-PRINTABLE") || up.equals("BASE64"))
					p.encoding = up;
				else
					p.types.add(prm);
				continue;
			}
			String key = prm.substring(0, eq).trim().toUpperCase();
			String val = prm.substring(eq + 1).trim();
			// Surrounding double quotes are removed from a value of two or more characters.
			if (val.length() > 1 && val.startsWith("\"") && val.endsWith("\""))
				val = val.substring(1, val.length() - 1);
			if (key.equals("CHARSET"))
				p.charset = val;
			else if (key.equals("ENCODING"))
				p.encoding = val.toUpperCase();
			else if (key.equals("TYPE")) {
				p.typeParam = val;
				// TYPE=work,voice adds two entries; repeated TYPE parameters accumulate in types,
				// while typeParam keeps only the last.
				for (String t : val.split(","))
					p.types.add(t.trim());
			}
		}
		return p;
	}

	private static byte[] decodeQuotedPrintable(String s, Charset cs) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// '=' followed by two hex digits is one byte: "=41" writes 0x41, and Character.digit
			// takes either case, so "=4a" works too.
			if (c == '=' && i + 2 < s.length()
					&& Character.digit(s.charAt(i + 1), 16) >= 0
					&& Character.digit(s.charAt(i + 2), 16) >= 0) {
				out.write((Character.digit(s.charAt(i + 1), 16) << 4)
						| Character.digit(s.charAt(i + 2), 16));
				i += 2;
			} else if (c == '=') {
				// a stray '=' (or a soft break left at the end) carries no data
			} else if (c < 0x80) {
				// Plain ASCII is copied as its byte; any other char is written in the property's
				// charset, so the whole value decodes back with that one charset.
				out.write(c);
			} else {
				byte[] b = String.valueOf(c).getBytes(cs);
				out.write(b, 0, b.length);
			}
		}
		return out.toByteArray();
	}

	private static String textValue(VProperty p) {
		// Only QUOTED-PRINTABLE values are decoded here; others come back as
		// getVCardStringSFromFile already decoded them.
		if (p.encoding != null && p.encoding.equals("QUOTED-PRINTABLE")) {
			Charset cs = charsetOf(p.charset, defineCharset());
			return new String(decodeQuotedPrintable(p.value, cs), cs);
		}
		return p.value;
	}

	/**
	 * Splits a structured value at unescaped ';' and unescapes each part.
	 */
	private static List<String> splitComponents(String value) {
		List<String> parts = new ArrayList<String>();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			// An escaped pair stays escaped here so that "\;" does not split; unescape then turns
			// it into ';'. "Smith\;Jr;John" gives ["Smith;Jr", "John"].
			if (c == '\\' && i + 1 < value.length()) {
				sb.append('\\').append(value.charAt(i + 1));
				i++;
			} else if (c == ';') {
				parts.add(unescape(sb.toString()));
				sb.setLength(0);
			} else
				sb.append(c);
		}
		// The last part is always added, so "a;" gives ["a", ""] and an empty value gives a single
		// empty part.
		parts.add(unescape(sb.toString()));
		return parts;
	}

	private static String unescape(String s) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// A backslash at the very end has nothing to escape and is kept.
			if (c == '\\' && i + 1 < s.length()) {
				char n = s.charAt(i + 1);
				// \n or \N becomes a newline; any other escaped character stands for itself, so
				// "\," gives "," and "\\" gives "\".
				if (n == 'n' || n == 'N')
					sb.append('\n');
				else
					sb.append(n);
				i++;
			} else
				sb.append(c);
		}
		return sb.toString();
	}

	private static Set<String> typeTokensOf(VProperty p) {
		Set<String> tokens = new LinkedHashSet<String>();
		for (String t : p.types) {
			String up = t.toUpperCase();
			// Parameters starting with X-, CHARSET or ENCODING, which 2.1 lines can carry as bare
			// words, add no type tokens.
			if (up.startsWith("X-") || up.startsWith("CHARSET") || up.startsWith("ENCODING"))
				continue;
			tokens.addAll(typeTokens(t));
		}
		return tokens;
	}

	/**
	 * Messenger properties read as SNS entries; the stored type is the name without "X-" in lower
	 * case, e.g. X-SKYPE-USERNAME gives "skype-username".
	 */
	private static final String[] IM_PROPERTIES = { "X-AIM", "X-MSN", "X-YAHOO",
			"X-ICQ", "X-JABBER", "X-SKYPE-USERNAME", "X-GOOGLE-TALK", "X-QQ",
			"X-TWITTER", "X-FACEBOOK", "X-MIXI", "X-FLICKR", "X-TUMBLR", "X-GREE" };

	/**
	 * Fills the card from one vCard (2.1 or 3.0): names (N, FN, X-PHONETIC-*), TEL, EMAIL, ADR,
	 * URL, BDAY, NOTE, PHOTO, the group (X-GROUP or CATEGORIES) and the SNS entries (X-SNS;TYPE=
	 * and the usual X- messenger properties). Text in QUOTED-PRINTABLE is decoded with its
	 * CHARSET, else DEFINE_CHARSET. sGroupName ends non-null; GB is the known group of that name.
	 */
	public static void setCardInfoFromString(Context context, String vcard, CardInfo ci) {
		if (ci == null)
			return;
		// Every list is cleared, so the card ends up with only this vCard's entries, while single
		// fields (names, URL, birthday, photo) keep their old values unless the vCard sets them.
		// Each value list grows in step with its type and id lists; ids are 0 for entries not yet
		// stored.
		ci.Phone.clear();
		ci.PhoneType.clear();
		ci.PhoneDB_ID.clear();
		ci.Mail.clear();
		ci.MailType.clear();
		ci.MailDB_ID.clear();
		ci.PosterArea.clear();
		ci.PosterAreaType.clear();
		ci.PosterDB_ID.clear();
		ci.SNS.clear();
		ci.SNSType.clear();
		ci.SNSDB_ID.clear();
		ci.FreeInput.clear();
		ci.NodeDB_ID.clear();
		if (ci.sGroupName == null)
			ci.sGroupName = "";
		if (vcard == null) {
			finishParsedCard(ci, "");
			return;
		}
		// FN, the phonetic keys and the first category are gathered during the loop and applied
		// after it, because properties can come in any order.
		String fn = "";
		String lastKey = "";
		String firstKey = "";
		String category = null;
		for (String line : unfoldLines(vcard)) {
			VProperty p = parseLine(line);
			if (p == null)
				continue;
			String name = p.name;
			// Each property is tried on its own: one that throws (bad base64, for instance) is
			// logged and skipped, and the rest of the card is still read.
			try {
				if (name.equals("BEGIN") || name.equals("END") || name.equals("VERSION")) {
					continue;
				} else if (name.equals("N")) {
					List<String> c = splitComponents(textValue(p));
					ci.lastName = c.size() > 0 ? c.get(0).trim() : "";
					String first = c.size() > 1 ? c.get(1).trim() : "";
					String middle = c.size() > 2 ? c.get(2).trim() : "";
					// The middle name joins the given name with a space; prefix and suffix are not
					// kept. "Doe;John;Q;;" gives lastName "Doe" and fristName "John Q".
					ci.fristName = middle.length() > 0 ? (first + " " + middle).trim() : first;
				} else if (name.equals("FN")) {
					fn = unescape(textValue(p)).trim();
				} else if (name.equals("X-PHONETIC-LAST-NAME")) {
					lastKey = unescape(textValue(p)).trim();
				} else if (name.equals("X-PHONETIC-FIRST-NAME")) {
					firstKey = unescape(textValue(p)).trim();
				} else if (name.equals("SOUND") && p.types.toString().toUpperCase().contains("X-IRMC-N")) {
					// SOUND;X-IRMC-N is the 2.1 phonetic name; its parts fill lastKey and firstKey
					// only where they are still empty, and a later X-PHONETIC-* overwrites them,
					// so the X- properties win in either order.
					List<String> c = splitComponents(textValue(p));
					if (c.size() > 0 && lastKey.length() == 0)
						lastKey = c.get(0).trim();
					if (c.size() > 1 && firstKey.length() == 0)
						firstKey = c.get(1).trim();
				} else if (name.equals("TEL")) {
					String v = unescape(textValue(p)).trim();
					// A 3.0 value like "tel:+123" loses its "tel:" prefix; an empty number is
					// skipped without adding a type or an id, so the three lists stay the same
					// length.
					if (v.toLowerCase().startsWith("tel:"))
						v = v.substring(4);
					if (v.length() == 0)
						continue;
					ci.Phone.add(v);
					ci.PhoneType.add(matchTypeKey(context, Phone.CONTENT_ITEM_TYPE, typeTokensOf(p)));
					ci.PhoneDB_ID.add(0L);
				} else if (name.equals("EMAIL")) {
					String v = unescape(textValue(p)).trim();
					if (v.length() == 0)
						continue;
					ci.Mail.add(v);
					ci.MailType.add(matchTypeKey(context, Email.CONTENT_ITEM_TYPE, typeTokensOf(p)));
					ci.MailDB_ID.add(0L);
				} else if (name.equals("ADR")) {
					String v = textValue(p);
					// An address made only of ';' separators is empty and skipped.
					if (v.replace(";", "").trim().length() == 0)
						continue;
					List<String> c = splitComponents(v);
					StringBuilder sb = new StringBuilder();
					for (int i = 0; i < c.size(); i++) {
						if (i > 0)
							sb.append(';');
						// A ';' held inside an unescaped part becomes ',' before the parts are
						// joined with ';', so the stored string splits back into the same parts:
						// ["", "", "1;2 Main St"] gives ";;1,2 Main St".
						sb.append(c.get(i).replace(';', ','));
					}
					ci.PosterArea.add(sb.toString());
					ci.PosterAreaType.add(matchTypeKey(context, StructuredPostal.CONTENT_ITEM_TYPE, typeTokensOf(p)));
					ci.PosterDB_ID.add(0L);
				} else if (name.equals("URL")) {
					// Only the first URL is taken, and only when the card had none before this
					// call.
					if (UtilToolKit.isNull(ci.strUrl))
						ci.strUrl = unescape(textValue(p)).trim();
				} else if (name.equals("BDAY")) {
					ci.strBrithDay = unescape(textValue(p)).trim();
				} else if (name.equals("NOTE")) {
					String v = unescape(textValue(p));
					if (v.trim().length() == 0)
						continue;
					ci.FreeInput.add(v);
					ci.NodeDB_ID.add(0L);
				} else if (name.equals("PHOTO") || name.equals("LOGO")) {
					byte[] img = null;
					String v = p.value.trim();
					// Two photo forms are read: a data URI ("data:image/png;base64,...") whose
					// data follows "base64,", and an ENCODING=BASE64 or B value with folding
					// whitespace stripped. Any other photo value leaves logbmp as it was.
					if (v.startsWith("data:") && v.indexOf("base64,") > 0)
						img = Base64.decode(v.substring(v.indexOf("base64,") + 7), Base64.DEFAULT);
					else if (p.encoding != null && (p.encoding.equals("BASE64") || p.encoding.equals("B")))
						img = Base64.decode(v.replaceAll("\\s", ""), Base64.DEFAULT);
					// decodeByteArray returns null for bytes that are not an image, and that null
					// is stored in logbmp.
					if (img != null && img.length > 0)
						ci.logbmp = BitmapFactory.decodeByteArray(img, 0, img.length);
				} else if (name.equals("X-GROUP")) {
					// X-GROUP overwrites sGroupName, while the first category is used only when
					// sGroupName is still blank after the loop.
					ci.sGroupName = unescape(textValue(p)).trim();
				} else if (name.equals("CATEGORIES")) {
					if (category == null) {
						String v = textValue(p);
						int comma = v.indexOf(',');
						// Only the first CATEGORIES line and its first comma-separated entry
						// count: "Friends,Work" gives "Friends".
						category = unescape(comma >= 0 ? v.substring(0, comma) : v).trim();
					}
				} else if (name.equals("X-SNS")) {
					String v = unescape(textValue(p)).trim();
					if (v.length() == 0)
						continue;
					// The SNS type is the TYPE= text as written, else the first bare parameter,
					// else "sns": "X-SNS;TYPE=twitter:abc" stores "abc" with type "twitter".
					String type = p.typeParam != null ? p.typeParam
							: (p.types.size() > 0 ? p.types.get(0) : "sns");
					ci.SNS.add(v);
					ci.SNSType.add(type);
					ci.SNSDB_ID.add(0L);
				} else {
					for (String im : IM_PROPERTIES) {
						if (name.equals(im)) {
							String v = unescape(textValue(p)).trim();
							if (v.length() > 0) {
								ci.SNS.add(v);
								ci.SNSType.add(im.substring(2).toLowerCase());
								ci.SNSDB_ID.add(0L);
							}
							break;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		ci.lastName_key = lastKey;
		ci.fristName_key = firstKey;
		if (UtilToolKit.isNull(ci.sGroupName) && category != null)
			ci.sGroupName = category;
		finishParsedCard(ci, fn);
	}

	private static void finishParsedCard(CardInfo ci, String fn) {
		if (ci.lastName == null)
			ci.lastName = "";
		if (ci.fristName == null)
			ci.fristName = "";
		// Display name order: FN, else "last first" from N, else the NikeName already on the card.
		// With no FN, N "Doe;John" gives "Doe John".
		if (!UtilToolKit.isNull(fn))
			ci.NikeName = fn;
		else if (ci.lastName.trim().length() + ci.fristName.trim().length() > 0)
			ci.NikeName = (ci.lastName.trim() + " " + ci.fristName.trim()).trim();
		else if (ci.NikeName == null)
			ci.NikeName = "";
		String key = ((ci.lastName_key == null ? "" : ci.lastName_key.trim()) + " "
				+ (ci.fristName_key == null ? "" : ci.fristName_key.trim())).trim();
		// NameKey is the phonetic "last first" when there is one, else the display name, so
		// sorting and the letter tabs follow the reading when the vCard gives one.
		ci.NameKey = key.length() > 0 ? key : ci.NikeName;
		if (ci.sGroupName == null)
			ci.sGroupName = "";
		ci.sGroupName = ci.sGroupName.trim();
		// A group found by this name replaces the text with the group's own name and sets
		// iGroupID; an unknown name is kept as text with GB null.
		GroupBean gb = GroupXml.getGroupWithGName(ci.sGroupName);
		ci.GB = gb;
		if (gb != null) {
			ci.sGroupName = gb.getName();
			ci.iGroupID = gb.getId();
		}
	}

	/*************************** vCard writing ***************************/

	private static boolean isAscii(String s) {
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// CR and LF count as non-ASCII, so a multi-line note goes through quoted-printable and
			// its line breaks are written as =0D and =0A, leaving the line structure intact.
			if (c >= 0x80 || c == '\r' || c == '\n')
				return false;
		}
		return true;
	}

	private static String escapeText(String s) {
		// Backslashes are escaped first, then ';', so a backslash added for a ';' is not escaped
		// again; commas and newlines are left as they are.
		return s.replace("\\", "\\\\").replace(";", "\\;");
	}

	/**
	 * Appends "NAME[;params]:value\r\n"; a value that is not plain ASCII goes out as
	 * CHARSET=DEFINE_CHARSET;ENCODING=QUOTED-PRINTABLE with soft line breaks.
	 */
	private static void appendProperty(StringBuilder sb, String nameAndParams, String value) {
		if (value == null)
			value = "";
		// Both the value and the name with its parameters must be ASCII; a non-ASCII type label
		// also switches to the encoded form.
		if (isAscii(value) && isAscii(nameAndParams)) {
			sb.append(nameAndParams).append(':').append(value).append("\r\n");
			return;
		}
		Charset cs = defineCharset();
		// The charset name written is the one of the charset the bytes are made in, DEFINE_CHARSET
		// or UTF-8 when that name is unknown, and textValue reads it back from CHARSET.
		String head = nameAndParams + ";CHARSET=" + cs.name() + ";ENCODING=QUOTED-PRINTABLE:";
		sb.append(head);
		byte[] bytes = value.getBytes(cs);
		int lineLen = head.length();
		for (byte b : bytes) {
			int v = b & 0xff;
			String enc;
			// Printable ASCII other than '=' goes out as is; every other byte, space included,
			// becomes =XX, so "a b" becomes "a=20b" and no line ends with a blank.
			if (v >= 33 && v <= 126 && v != '=')
				enc = String.valueOf((char) v);
			else
				enc = String.format("=%02X", v);
			// A soft break ("=" plus CRLF) comes before any piece that would take the line past 74
			// characters, so a =XX triple is never split; after the first line, which also counts
			// the header, each line holds at most 74 characters before its '='.
			if (lineLen + enc.length() > 74) {
				sb.append("=\r\n");
				lineLen = 0;
			}
			sb.append(enc);
			lineLen += enc.length();
		}
		sb.append("\r\n");
	}

	private static String typeParams(String key) {
		StringBuilder sb = new StringBuilder();
		// One bare parameter per token, 2.1 style: key "WORK_FAX" gives ";WORK;FAX", which
		// typeTokensOf and matchTypeKey read back as the same key.
		for (String t : typeTokens(key))
			sb.append(';').append(t);
		return sb.toString();
	}

	/** A property a value (blank ones, or an address of blank parts, left out) with its type key. */
	private static void appendTyped(StringBuilder sb, String name, List<String> values, List<String> types) {
		// nonBlank keeps each value paired with its type key; a missing type becomes "" and writes
		// no parameters.
		List<String>[] vt = nonBlank(values, types);
		for (int i = 0; i < vt[0].size(); i++)
			appendProperty(sb, name + typeParams(vt[1].get(i)), vt[0].get(i).trim());
	}

	/**
	 * The card as one vCard 2.1.
	 */
	private static String buildVCardString(CardInfo ci) {
		StringBuilder sb = new StringBuilder();
		sb.append("BEGIN:VCARD\r\n");
		sb.append("VERSION:2.1\r\n");
		String last = ci.lastName == null ? "" : ci.lastName.trim();
		String first = ci.fristName == null ? "" : ci.fristName.trim();
		String display = ci.NikeName == null ? "" : ci.NikeName.trim();
		if (display.length() == 0)
			display = (last + " " + first).trim();
		// N is written with five parts, only family and given filled; fristName may already hold a
		// middle name joined in by setCardInfoFromString.
		appendProperty(sb, "N", escapeText(last) + ";" + escapeText(first) + ";;;");
		appendProperty(sb, "FN", escapeText(display));
		if (!UtilToolKit.isNull(ci.lastName_key))
			appendProperty(sb, "X-PHONETIC-LAST-NAME", escapeText(ci.lastName_key.trim()));
		if (!UtilToolKit.isNull(ci.fristName_key))
			appendProperty(sb, "X-PHONETIC-FIRST-NAME", escapeText(ci.fristName_key.trim()));
		appendTyped(sb, "TEL", ci.Phone, ci.PhoneType);
		// INTERNET is one of the ignored type tokens, so it does not disturb the type match when
		// the file is read back.
		appendTyped(sb, "EMAIL;INTERNET", ci.Mail, ci.MailType);
		appendTyped(sb, "ADR", ci.PosterArea, ci.PosterAreaType);
		// URL and BDAY are written without escaping.
		if (!UtilToolKit.isNull(ci.strUrl))
			appendProperty(sb, "URL", ci.strUrl.trim());
		if (!UtilToolKit.isNull(ci.strBrithDay))
			appendProperty(sb, "BDAY", ci.strBrithDay.trim());
		for (String note : ci.FreeInput) {
			if (UtilToolKit.isNull(note))
				continue;
			appendProperty(sb, "NOTE", escapeText(note));
		}
		// The group's current name is preferred over the text stored on the card, so a renamed
		// group exports under its new name.
		String gname = ci.GB != null ? ci.GB.getName() : ci.sGroupName;
		if (!UtilToolKit.isNull(gname))
			appendProperty(sb, "X-GROUP", escapeText(gname.trim()));
		for (int i = 0; i < ci.SNS.size(); i++) {
			String v = ci.SNS.get(i);
			if (UtilToolKit.isNull(v))
				continue;
			String type = i < ci.SNSType.size() ? ci.SNSType.get(i) : "";
			// ';' and ':' are removed from the type because either would break the parameter list
			// or end the header early.
			String prm = UtilToolKit.isNull(type) ? "" : ";TYPE=" + type.trim().replace(";", "").replace(":", "");
			appendProperty(sb, "X-SNS" + prm, escapeText(v.trim()));
		}
		if (ci.logbmp != null) {
			byte[] img = getBitmapBytes(ci.logbmp);
			if (img != null) {
				String b64 = Base64.encodeToString(img, Base64.NO_WRAP);
				sb.append("PHOTO;ENCODING=BASE64;TYPE=PNG:");
				// The base64 text is cut into 72-character lines; each line after the first starts
				// with blanks, which unfoldLines treats as folding and trims, and the empty line
				// after the block closes it.
				for (int i = 0; i < b64.length(); i += 72) {
					if (i > 0)
						sb.append("  ");
					sb.append(b64, i, Math.min(b64.length(), i + 72)).append("\r\n");
				}
				sb.append("\r\n");
			}
		}
		sb.append("END:VCARD\r\n");
		return sb.toString();
	}

	private static boolean writeTextToFile(String path, String text, boolean append) {
		OutputStream out = null;
		try {
			File f = new File(path);
			File parent = f.getParentFile();
			if (parent != null && !parent.exists())
				parent.mkdirs();
			// append true adds to the file; false truncates it first, which writeAllCardsToFile
			// uses to start an export from an empty file.
			out = new FileOutputStream(f, append);
			// Encoded in DEFINE_CHARSET (UTF-8 when unknown), the same default
			// getVCardStringSFromFile uses to read the file back.
			out.write(text.getBytes(defineCharset()));
			out.flush();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (out != null)
					out.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Appends the card to the file as one vCard.
	 */
	public static boolean addCardToAllFile(Context context, CardInfo ci, String path) {
		if (ci == null || UtilToolKit.isNull(path))
			return false;
		return writeTextToFile(path, buildVCardString(ci), true);
	}

	/*************************** Contacts provider ***************************/

	private static String nz(String s) {
		return s == null ? "" : s;
	}

	private static long getContactIdWithRawId(Context context, long rawId) {
		String id = UtilToolKit.firstString(context, RawContacts.CONTENT_URI, RawContacts.CONTACT_ID,
				RawContacts._ID + "=?", new String[] { String.valueOf(rawId) }, null);
		// -1 when no raw contact has that id or the query failed, since firstString then returns
		// null.
		return id == null ? -1 : Long.parseLong(id);
	}

	private static List<Long> getRawIdsWithContactId(ContentResolver cr, long contactId) {
		return queryIds(cr, RawContacts.CONTENT_URI, RawContacts.CONTACT_ID + "=?",
				new String[] { String.valueOf(contactId) });
	}

	/** The _id of each row that the selection picks at uri; those read before a failure. */
	private static List<Long> queryIds(ContentResolver cr, Uri uri, String selection, String[] args) {
		List<Long> ids = new ArrayList<Long>();
		Cursor c = null;
		try {
			c = cr.query(uri, new String[] { BaseColumns._ID }, selection, args, null);
			while (c != null && c.moveToNext())
				ids.add(c.getLong(0));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
		}
		return ids;
	}

	private static void insertData(ContentResolver cr, long rawId, String mime, ContentValues v) {
		v.put(Data.RAW_CONTACT_ID, rawId);
		v.put(Data.MIMETYPE, mime);
		cr.insert(Data.CONTENT_URI, v);
	}

	/**
	 * A phone, mail or address row (by mime type): data1 the value, its Contacts type for the
	 * card's type key, or the custom type with the key as label.
	 */
	private static ContentValues typedRow(String mime, String value, String key) {
		ContentValues v = new ContentValues();
		int type = providerTypeOfKey(mime, key);
		v.put(Data.DATA1, value);
		v.put(Phone.TYPE, type);
		// LABEL is written only for a custom type, so a row with a standard type carries no label.
		if (type == BaseTypes.TYPE_CUSTOM)
			v.put(Phone.LABEL, key);
		return v;
	}

	/** The phones or mails (by mime type) with their type keys as data rows; blank ones left out. */
	private static void insertTypedRows(ContentResolver cr, long rawId, String mime, List<String> values,
			List<String> keys) {
		for (int i = 0; i < values.size(); i++) {
			String value = values.get(i);
			// Type keys pair with values by index; a value with no key gets "", which
			// providerTypeOfKey turns into the first type of the list.
			if (!UtilToolKit.isNull(value))
				insertData(cr, rawId, mime, typedRow(mime, value.trim(), i < keys.size() ? keys.get(i) : ""));
		}
	}

	/**
	 * Writes the card's data rows (name, phones, mails, addresses, URL, birthday, notes, SNS as IM
	 * rows with a custom protocol, photo) under the raw contact.
	 */
	private static void writeContactData(ContentResolver cr, long rawId, CardInfo ci) {
		ContentValues v = new ContentValues();
		// The name row gets the display name (NikeName, else CardInfo.getDisplayName) plus family,
		// given and phonetic parts.
		String display = nz(ci.NikeName).trim();
		if (display.length() == 0)
			display = ci.getDisplayName().trim();
		v.put(StructuredName.DISPLAY_NAME, display);
		v.put(StructuredName.FAMILY_NAME, nz(ci.lastName).trim());
		v.put(StructuredName.GIVEN_NAME, nz(ci.fristName).trim());
		v.put(StructuredName.PHONETIC_FAMILY_NAME, nz(ci.lastName_key).trim());
		v.put(StructuredName.PHONETIC_GIVEN_NAME, nz(ci.fristName_key).trim());
		insertData(cr, rawId, StructuredName.CONTENT_ITEM_TYPE, v);

		insertTypedRows(cr, rawId, Phone.CONTENT_ITEM_TYPE, ci.Phone, ci.PhoneType);
		insertTypedRows(cr, rawId, Email.CONTENT_ITEM_TYPE, ci.Mail, ci.MailType);
		for (int i = 0; i < ci.PosterArea.size(); i++) {
			String adr = ci.PosterArea.get(i);
			if (adr == null || adr.replace(";", "").trim().length() == 0)
				continue;
			// Appending seven ';' and splitting with limit -1 guarantees at least seven parts, so
			// c[0] to c[6] exist. ";;1 Main St;Springfield" gives STREET "1 Main St", CITY
			// "Springfield", and data1 "1 Main St Springfield", built from the street part onward.
			String[] c = (adr + ";;;;;;;").split(";", -1);
			StringBuilder formatted = new StringBuilder();
			for (int k = 2; k < c.length; k++) {
				if (c[k].trim().length() > 0) {
					if (formatted.length() > 0)
						formatted.append(' ');
					formatted.append(c[k].trim());
				}
			}
			v = typedRow(StructuredPostal.CONTENT_ITEM_TYPE, formatted.toString(),
					i < ci.PosterAreaType.size() ? ci.PosterAreaType.get(i) : "");
			v.put(StructuredPostal.POBOX, c[0]);
			v.put(StructuredPostal.NEIGHBORHOOD, c[1]);
			v.put(StructuredPostal.STREET, c[2]);
			v.put(StructuredPostal.CITY, c[3]);
			v.put(StructuredPostal.REGION, c[4]);
			v.put(StructuredPostal.POSTCODE, c[5]);
			v.put(StructuredPostal.COUNTRY, c[6]);
			insertData(cr, rawId, StructuredPostal.CONTENT_ITEM_TYPE, v);
		}
		if (!UtilToolKit.isNull(ci.strUrl)) {
			v = new ContentValues();
			v.put(Website.URL, ci.strUrl.trim());
			v.put(Website.TYPE, Website.TYPE_HOMEPAGE);
			insertData(cr, rawId, Website.CONTENT_ITEM_TYPE, v);
		}
		if (!UtilToolKit.isNull(ci.strBrithDay)) {
			v = new ContentValues();
			v.put(Event.START_DATE, ci.strBrithDay.trim());
			v.put(Event.TYPE, Event.TYPE_BIRTHDAY);
			insertData(cr, rawId, Event.CONTENT_ITEM_TYPE, v);
		}
		for (String note : ci.FreeInput) {
			if (UtilToolKit.isNull(note))
				continue;
			v = new ContentValues();
			v.put(Note.NOTE, note);
			insertData(cr, rawId, Note.CONTENT_ITEM_TYPE, v);
		}
		for (int i = 0; i < ci.SNS.size(); i++) {
			String user = ci.SNS.get(i);
			if (UtilToolKit.isNull(user))
				continue;
			v = new ContentValues();
			v.put(Im.DATA, user.trim());
			v.put(Im.TYPE, Im.TYPE_OTHER);
			v.put(Im.PROTOCOL, Im.PROTOCOL_CUSTOM);
			// Each SNS entry becomes an IM row of TYPE_OTHER with a custom protocol named by its
			// SNS type, e.g. "twitter"; a missing type gives an empty protocol name.
			v.put(Im.CUSTOM_PROTOCOL, i < ci.SNSType.size() ? nz(ci.SNSType.get(i)) : "");
			insertData(cr, rawId, Im.CONTENT_ITEM_TYPE, v);
		}
		if (ci.logbmp != null) {
			byte[] img = getBitmapBytes(ci.logbmp);
			if (img != null) {
				v = new ContentValues();
				v.put(Photo.PHOTO, img);
				insertData(cr, rawId, Photo.CONTENT_ITEM_TYPE, v);
			}
		}
	}

	private static void deleteContactData(ContentResolver cr, long rawId) {
		// Only the mime types this class writes are deleted, one call per type, so group
		// memberships and rows of any other mime type on the raw contact stay.
		for (String mime : CARD_MIMETYPES) {
			cr.delete(Data.CONTENT_URI, Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "=?",
					new String[] { String.valueOf(rawId), mime });
		}
	}

	static void setContactRingtone(ContentResolver cr, long contactId, String uri) {
		try {
			ContentValues v = new ContentValues();
			// A blank uri stores null, clearing the contact's custom ringtone; errors are only
			// logged.
			if (UtilToolKit.isNull(uri))
				v.putNull(Contacts.CUSTOM_RINGTONE);
			else
				v.put(Contacts.CUSTOM_RINGTONE, uri);
			cr.update(Contacts.CONTENT_URI, v, Contacts._ID + "=?",
					new String[] { String.valueOf(contactId) });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A new contact for the card; sets PeopleCursorid, PeopleRawCursorid, content_uri and sFileKey
	 * (ID_TYPE_P + contact id). Group membership is left to the caller.
	 */
	public static boolean addNewCardToContact(Context context, CardInfo ci) {
		if (ci == null)
			return false;
		try {
			ContentResolver cr = context.getContentResolver();
			ContentValues v = new ContentValues();
			// Null account type and name make a local raw contact that belongs to no sync account.
			v.putNull(RawContacts.ACCOUNT_TYPE);
			v.putNull(RawContacts.ACCOUNT_NAME);
			Uri rawUri = cr.insert(RawContacts.CONTENT_URI, v);
			if (rawUri == null)
				return false;
			long rawId = ContentUris.parseId(rawUri);
			writeContactData(cr, rawId, ci);
			// The contact id is read back from the new raw contact row; when it cannot be found
			// the method returns false, and the raw contact and the rows just written stay in the
			// provider.
			long contactId = getContactIdWithRawId(context, rawId);
			if (contactId < 0)
				return false;
			ci.PeopleRawCursorid = rawId;
			ci.PeopleCursorid = contactId;
			ci._ID = contactId;
			// dbID -1 and isLoadFromDb false mark the card as a Contacts card for updateCardInfo
			// and removeVCardFromContactAndDB.
			ci.dbID = -1;
			ci.content_uri = ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId);
			ci.sFileKey = ID_TYPE_P + contactId;
			ci.isLoadFromDb = false;
			if (!UtilToolKit.isNull(ci.strRingtone_uri))
				setContactRingtone(cr, contactId, ci.strRingtone_uri);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private static boolean updateCardInContact(Context context, CardInfo ci) {
		try {
			ContentResolver cr = context.getContentResolver();
			long rawId = ci.PeopleRawCursorid;
			// A card loaded without a raw id gets it looked up from its contact id.
			if (rawId <= 0)
				rawId = ContactKit5.getRawIdWithContactid(context, ci.PeopleCursorid);
			if (rawId <= 0)
				return false;
			// Delete then insert replaces each field list as a whole, so entries removed from the
			// card disappear from the contact.
			deleteContactData(cr, rawId);
			writeContactData(cr, rawId, ci);
			ci.PeopleRawCursorid = rawId;
			ci.sFileKey = ID_TYPE_P + ci.PeopleCursorid;
			// Written on every update, so a blank strRingtone_uri clears a ringtone the contact
			// had.
			setContactRingtone(cr, ci.PeopleCursorid, ci.strRingtone_uri);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private static boolean deleteContact(Context context, long contactId) {
		if (contactId <= 0)
			return false;
		try {
			ContentResolver cr = context.getContentResolver();
			// Every raw contact of the contact goes, its data rows first; the result is true when
			// at least one raw contact was found.
			List<Long> raws = getRawIdsWithContactId(cr, contactId);
			for (Long rawId : raws) {
				cr.delete(Data.CONTENT_URI, Data.RAW_CONTACT_ID + "=?",
						new String[] { String.valueOf(rawId) });
				cr.delete(RawContacts.CONTENT_URI, RawContacts._ID + "=?",
						new String[] { String.valueOf(rawId) });
			}
			return raws.size() > 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * The whole card of a contact from its data rows, or null when the contact is gone.
	 */
	private static CardInfo loadContactCard(Context context, long contactId) {
		ContentResolver cr = context.getContentResolver();
		List<Long> raws = getRawIdsWithContactId(cr, contactId);
		if (raws.isEmpty())
			return null;
		// Only the first raw contact's rows are read into the card.
		long rawId = raws.get(0);
		CardInfo ci = new CardInfo();
		ci.PeopleCursorid = contactId;
		ci.PeopleRawCursorid = rawId;
		ci._ID = contactId;
		ci.content_uri = ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId);
		ci.sFileKey = ID_TYPE_P + contactId;
		ci.NameKey = "";
		Cursor c = null;
		try {
			c = cr.query(Data.CONTENT_URI, DATA_COLUMNS, Data.RAW_CONTACT_ID + "=?",
					new String[] { String.valueOf(rawId) }, null);
			// Phones, mails and the photo are read here; an empty type column counts as custom
			// (0), and data3 is passed as the label, which keyOfProviderType then returns as the
			// key.
			while (c != null && c.moveToNext()) {
				long id = c.getLong(0);
				String mime = c.getString(1);
				if (mime == null)
					continue;
				String d1 = c.getString(2);
				if (mime.equals(Phone.CONTENT_ITEM_TYPE)) {
					if (UtilToolKit.isNull(d1))
						continue;
					ci.Phone.add(d1);
					ci.PhoneType.add(keyOfProviderType(context, mime, c.isNull(3) ? BaseTypes.TYPE_CUSTOM : c.getInt(3), c.getString(4)));
					ci.PhoneDB_ID.add(id);
				} else if (mime.equals(Email.CONTENT_ITEM_TYPE)) {
					if (UtilToolKit.isNull(d1))
						continue;
					ci.Mail.add(d1);
					ci.MailType.add(keyOfProviderType(context, mime, c.isNull(3) ? BaseTypes.TYPE_CUSTOM : c.getInt(3), c.getString(4)));
					ci.MailDB_ID.add(id);
				} else if (mime.equals(Photo.CONTENT_ITEM_TYPE)) {
					byte[] img = c.getBlob(12);
					if (img != null && img.length > 0)
						ci.logbmp = BitmapFactory.decodeByteArray(img, 0, img.length);
				}
			}
			// name, addresses, URL, birthday, notes, SNS and ringtone, from the same rows
			ContactKit5.setContactDetailsToCardInfo(context, c, String.valueOf(contactId), ci);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
		}
		// The separate photo lookup runs only when no photo row gave a bitmap.
		if (ci.logbmp == null) {
			try {
				ContactKit5.setPhotoToCardInfo(context, String.valueOf(contactId), ci);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (UtilToolKit.isNull(ci.NikeName))
			ci.NikeName = (nz(ci.lastName).trim() + " " + nz(ci.fristName).trim()).trim();
		String key = (nz(ci.lastName_key).trim() + " " + nz(ci.fristName_key).trim()).trim();
		ci.NameKey = key.length() > 0 ? key : ci.NikeName;
		// The group is resolved last, after sFileKey and the ids are set, because it uses Contacts
		// membership and group item keys.
		getGroupBeanWithCardInfo(context, ci);
		return ci;
	}

	/*************************** app database ***************************/

	private static String firstOf(List<String> list) {
		// The first non-blank entry, or "" when there is none; fills the single phone and mail
		// columns of VCardTable.
		for (String s : list) {
			if (!UtilToolKit.isNull(s))
				return s;
		}
		return "";
	}

	/**
	 * Returns two lists of equal length: [0] the values, [1] their type keys. A blank value, or an
	 * address made only of ';', is dropped with its type, and a missing type becomes "". Values
	 * ["", "123"] with types ["HOME", "CELL"] give [["123"], ["CELL"]].
	 */
	private static List<String>[] nonBlank(List<String> values, List<String> types) {
		List<String> v = new ArrayList<String>();
		List<String> t = new ArrayList<String>();
		for (int i = 0; i < values.size(); i++) {
			String s = values.get(i);
			if (UtilToolKit.isNull(s) || s.replace(";", "").trim().length() == 0)
				continue;
			v.add(s);
			t.add(types != null && i < types.size() ? nz(types.get(i)) : "");
		}
		@SuppressWarnings("unchecked")
		List<String>[] r = new List[] { v, t };
		return r;
	}

	private static String dbNameKey(CardInfo ci) {
		String key = nz(ci.NameKey).trim();
		return key.length() > 0 ? key : nz(ci.NikeName).trim();
	}

	/**
	 * The five detail tables are cleared for this id before inserting, so a second call for an
	 * update replaces the rows rather than doubling them; each insert takes the type list before
	 * the value list.
	 */
	private static void writeCardDetailsToDb(long id, CardInfo ci) {
		dbkit.deletePhoneNumberFromdb(id);
		dbkit.deleteEmailFromdb(id);
		dbkit.deleteAddressFromdb(id);
		dbkit.deleteSNSFromdb(id);
		dbkit.deleteNodeFromdb(id);
		List<String>[] p = nonBlank(ci.Phone, ci.PhoneType);
		dbkit.updateInsertPhoneNumberTodb(id, p[1], p[0]);
		List<String>[] m = nonBlank(ci.Mail, ci.MailType);
		dbkit.updateInsertEmailTodb(id, m[1], m[0]);
		List<String>[] a = nonBlank(ci.PosterArea, ci.PosterAreaType);
		dbkit.updateInsertAddressTodb(id, a[1], a[0]);
		List<String>[] s = nonBlank(ci.SNS, ci.SNSType);
		dbkit.updateInsertSNSTodb(id, s[1], s[0]);
		List<String>[] n = nonBlank(ci.FreeInput, null);
		dbkit.updateInsertNodeTodb(id, n[1], n[0]);
		dbkit.updateInsertLogoImageTodb(id, "", ci.logbmp);
	}

	private static String groupNameOf(CardInfo ci) {
		if (ci.GB != null)
			return ci.GB.getName();
		return nz(ci.sGroupName);
	}

	private static long groupIdOf(CardInfo ci) {
		if (ci.GB != null)
			return ci.GB.getId();
		return ci.iGroupID;
	}

	/**
	 * A new VCardTable row for the card; sets dbID and sFileKey (ID_TYPE_C + row id).
	 */
	public static boolean addNewCardToDb(Context context, CardInfo ci) {
		if (ci == null || dbkit == null)
			return false;
		try {
			// A blank display name is filled from getDisplayName before the insert, which changes
			// the caller's card.
			if (UtilToolKit.isNull(ci.NikeName))
				ci.NikeName = ci.getDisplayName().trim();
			// The row holds the summary columns plus the full vCard text from buildVCardString; a
			// negative id means the insert failed, and nothing else is written.
			int id = dbkit.inserttodb(nz(ci.NikeName).trim(), dbNameKey(ci), nz(ci.fristName),
					nz(ci.fristName_key), nz(ci.lastName), nz(ci.lastName_key), firstOf(ci.Phone),
					firstOf(ci.Mail), groupNameOf(ci), String.valueOf(groupIdOf(ci)), nz(ci.strUrl),
					nz(ci.strBrithDay), nz(ci.isKeyPassWard), buildVCardString(ci));
			if (id < 0)
				return false;
			writeCardDetailsToDb(id, ci);
			ci.dbID = id;
			ci.sFileKey = ID_TYPE_C + id;
			// The Contacts fields are reset to -1 and null, so the card counts as a DB card
			// wherever its store is tested.
			ci.PeopleCursorid = -1;
			ci.PeopleRawCursorid = -1;
			ci.content_uri = null;
			ci.isLoadFromDb = true;
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Rewrites the card's VCardTable row and details; false for a card that is not in the DB.
	 */
	public static boolean updataCardInfoToDb(Context context, CardInfo ci) {
		// dbID <= 0 means the card has no VCardTable row to rewrite.
		if (ci == null || dbkit == null || ci.dbID <= 0)
			return false;
		try {
			if (UtilToolKit.isNull(ci.NikeName))
				ci.NikeName = ci.getDisplayName().trim();
			boolean ok = dbkit.updatetodb(ci.dbID, nz(ci.NikeName).trim(), dbNameKey(ci),
					nz(ci.fristName), nz(ci.fristName_key), nz(ci.lastName), nz(ci.lastName_key),
					firstOf(ci.Phone), firstOf(ci.Mail), groupNameOf(ci),
					String.valueOf(groupIdOf(ci)), nz(ci.strUrl), nz(ci.strBrithDay),
					nz(ci.isKeyPassWard), buildVCardString(ci));
			if (!ok)
				return false;
			writeCardDetailsToDb(ci.dbID, ci);
			ci.sFileKey = ID_TYPE_C + ci.dbID;
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/*************************** cards ***************************/

	private static boolean isLockedCard(CardInfo ci) {
		// Locked when the card has a password of its own, or when its group (GB, else found by
		// sGroupName) has a lock key.
		if (!UtilToolKit.isNull(ci.isKeyPassWard))
			return true;
		GroupBean gb = ci.GB;
		if (gb == null && !UtilToolKit.isNull(ci.sGroupName))
			gb = GroupXml.getGroupWithGName(ci.sGroupName);
		return gb != null && !UtilToolKit.isNull(gb.getIslockKey());
	}

	/**
	 * Saves a new card: to the app DB when the card or its group is locked, else to Contacts.
	 */
	public static boolean addNewCardInfo(Context context, CardInfo ci) {
		if (ci == null)
			return false;
		if (isLockedCard(ci))
			return addNewCardToDb(context, ci);
		return addNewCardToContact(context, ci);
	}

	/**
	 * Rewrites a stored card where it is; a card that became locked moves from Contacts to the
	 * app DB, one that became unlocked moves back, and the group lists follow its new key.
	 */
	public static boolean updateCardInfo(Context context, CardInfo ci) {
		if (ci == null)
			return false;
		boolean locked = isLockedCard(ci);
		// Read before any move, because the add calls below overwrite sFileKey.
		String oldKey = ci.sFileKey;
		boolean ok;
		if (ci.dbID > 0) {
			if (locked)
				return updataCardInfoToDb(context, ci);
			long oldDbId = ci.dbID;
			ci.dbID = -1;
			ok = addNewCardToContact(context, ci);
			// On failure the old DB id is put back so the card still points at its row; the DB row
			// is deleted only once the Contacts copy exists.
			if (!ok) {
				ci.dbID = oldDbId;
				return false;
			}
			dbkit.deleteCardInfoFromdb(oldDbId);
		} else if (ci.PeopleCursorid > 0) {
			if (!locked)
				return updateCardInContact(context, ci);
			long oldContact = ci.PeopleCursorid;
			long oldRaw = ci.PeopleRawCursorid;
			ok = addNewCardToDb(context, ci);
			// The same order the other way: the DB copy is made first, the old contact is deleted
			// only after it succeeds, and the Contacts ids are restored on failure.
			if (!ok) {
				ci.PeopleCursorid = oldContact;
				ci.PeopleRawCursorid = oldRaw;
				return false;
			}
			deleteContact(context, oldContact);
		} else {
			// A card in neither store is saved as a new card.
			return addNewCardInfo(context, ci);
		}
		// Reached only after a move between stores; an in-place update keeps the same key and
		// returns earlier.
		relinkGroupItems(context, oldKey, ci);
		return true;
	}

	/**
	 * After a card changed store: groups listing the old key list the new one (or, for a
	 * Contacts group and a Contacts card, get a membership row).
	 */
	private static void relinkGroupItems(Context context, String oldKey, CardInfo ci) {
		if (UtilToolKit.isNull(oldKey) || CardGroupListInfo == null)
			return;
		for (GroupBean gb : CardGroupListInfo) {
			if (gb == null)
				continue;
			boolean listed = gb.checkStringInItems(oldKey);
			// A reference comparison, so the card's GB must be the very object held in
			// CardGroupListInfo.
			boolean member = ci.GB == gb;
			if (!listed && !member)
				continue;
			if (listed)
				gb.removeItemFromDB(oldKey);
			// A Contacts card in an unlocked group that has a Contacts group (SDBId > 0) joins
			// through a membership row, added only when its current group id differs; every other
			// case lists the new key in the group's items.
			if (ci.PeopleCursorid > 0 && gb.SDBId > 0 && UtilToolKit.isNull(gb.getIslockKey())) {
				try {
					if (ContactKit5.getGroupidWithContactID(context, ci.PeopleRawCursorid) != gb.SDBId)
						ContactKit5.addNewContactIDToGroup(context, gb.SDBId, ci.PeopleCursorid,
								ci.PeopleRawCursorid);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				gb.addItemToFile(ci.sFileKey);
			}
			if (dbkit != null)
				dbkit.updateTeamToDbWithGroupBean(gb);
		}
	}

	/**
	 * Deletes the card from Contacts and/or the app DB and drops its key from the groups.
	 */
	public static boolean removeVCardFromContactAndDB(Context context, CardInfo ci) {
		if (ci == null)
			return false;
		boolean ok = false;
		try {
			// ok gathers success from both stores: true when the contact or the DB row was
			// removed.
			if (ci.PeopleCursorid > 0)
				ok = deleteContact(context, ci.PeopleCursorid) || ok;
			// The DB row is deleted only when the key is null or not a Contacts key, so a card
			// keyed with ID_TYPE_P never removes a VCardTable row.
			if (ci.dbID > 0 && dbkit != null
					&& (ci.sFileKey == null || !ci.sFileKey.startsWith(ID_TYPE_P)))
				ok = dbkit.deleteCardInfoFromdb(ci.dbID) || ok;
			removeKeyFromGroups(ci.sFileKey);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ok;
	}

	private static void removeKeyFromGroups(String key) {
		if (UtilToolKit.isNull(key) || CardGroupListInfo == null)
			return;
		for (GroupBean gb : CardGroupListInfo) {
			if (gb != null && gb.checkStringInItems(key)) {
				gb.removeItemFromDB(key);
				if (dbkit != null)
					dbkit.updateTeamToDbWithGroupBean(gb);
			}
		}
	}

	/**
	 * True when a card of the same name holding all of this card's phones and mails is already
	 * in the app DB or in Contacts.
	 */
	public static boolean CardInfoIsExist(Context context, CardInfo ci) {
		if (ci == null)
			return false;
		String name = nz(ci.NikeName).trim();
		if (name.length() == 0)
			name = ci.getDisplayName().trim();
		if (name.length() == 0)
			return false;
		try {
			// The app DB is asked first; when that check throws, the Contacts search still runs.
			if (dbkit != null && dbkit.checkDateIsExist(context, name, ci.Mail, ci.Phone))
				return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		Cursor c = null;
		List<Long> raws = new ArrayList<Long>();
		try {
			// Candidates are raw contacts whose name row has exactly this display name; each is
			// loaded in full and must hold every non-blank phone and mail of the card.
			c = context.getContentResolver().query(Data.CONTENT_URI,
					new String[] { Data._ID, Data.RAW_CONTACT_ID },
					Data.MIMETYPE + "=? AND " + StructuredName.DISPLAY_NAME + "=?",
					new String[] { StructuredName.CONTENT_ITEM_TYPE, name }, null);
			while (c != null && c.moveToNext())
				raws.add(c.getLong(1));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
		}
		for (Long rawId : raws) {
			long contactId = getContactIdWithRawId(context, rawId);
			CardInfo other = contactId > 0 ? loadContactCard(context, contactId) : null;
			if (other == null)
				continue;
			// Compared after normalize: phones keep only digits, '+', '*' and '#', so
			// "03-1234-5678" equals "0312345678"; mails compare trimmed and in lower case. A card
			// with no phones and no mails matches any contact of that name.
			if (containsAll(other.Phone, ci.Phone, true) && containsAll(other.Mail, ci.Mail, false))
				return true;
		}
		return false;
	}

	private static String normalize(String s, boolean phone) {
		String t = nz(s).trim();
		return phone ? t.replaceAll("[^0-9+*#]", "") : t.toLowerCase();
	}

	private static boolean containsAll(List<String> have, List<String> want, boolean phone) {
		Set<String> set = new HashSet<String>();
		for (String s : have)
			set.add(normalize(s, phone));
		for (String s : want) {
			if (UtilToolKit.isNull(s))
				continue;
			if (!set.contains(normalize(s, phone)))
				return false;
		}
		return true;
	}

	/**
	 * The whole card for its key: ID_TYPE_C + VCardTable id, or ID_TYPE_P + contact id. Its GB is
	 * the group object held in CardGroupListInfo.
	 */
	public static CardInfo getCardInfoWithSFileKey(Context context, String sFileKey) {
		if (UtilToolKit.isNull(sFileKey))
			return null;
		try {
			String key = sFileKey.trim();
			// The prefix picks the store and the rest must parse as a long: "C12" loads VCardTable
			// row 12, "P12" contact 12, and a malformed number is caught and gives null.
			if (key.startsWith(ID_TYPE_C)) {
				if (dbkit == null)
					return null;
				CardInfo ci = dbkit.getCardInfoFromDBWithCID(Long.parseLong(key.substring(ID_TYPE_C.length())));
				if (ci == null)
					return null;
				ci.isLoadFromDb = true;
				if (ci.NameKey == null || ci.NameKey.trim().length() == 0)
					ci.NameKey = nz(ci.NikeName);
				if (ci.GB == null)
					getGroupBeanWithCardInfo(context, ci);
				return ci;
			} else if (key.startsWith(ID_TYPE_P)) {
				return loadContactCard(context, Long.parseLong(key.substring(ID_TYPE_P.length())));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * A new card for the number: the contact holding it, else the app-DB card, else null.
	 */
	public static CardInfo getCardInfoWithPhoneNumber(Context context, String number) {
		if (UtilToolKit.isNull(number))
			return null;
		try {
			CardInfo ci = ContactKit5.queryPhoneNumbersToCardInfoNotDetails(number, context);
			if (ci != null)
				return ci;
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (dbkit != null) {
				// The DB lookup gets the number with '-' removed ("03-1234-5678" becomes
				// "0312345678"); the Contacts lookup above gets it as given.
				long id = dbkit.getDBIDWithPhoneNum(number.replace("-", "").trim());
				if (id > 0)
					return dbkit.getCardInfoFromDBWithCID(id);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/*************************** groups ***************************/

	public static GroupBean getGroupBeanWithGID(long gid) {
		// The index from GroupXml is used directly on CardGroupListInfo.
		int i = GroupXml.getGroupIndexWithGID(gid);
		return i < 0 ? null : CardGroupListInfo.get(i);
	}

	/**
	 * The group of the card from CardGroupListInfo (Contacts membership, a group listing its key,
	 * its group name or id); also sets ci.GB, sGroupName and iGroupID.
	 */
	public static GroupBean getGroupBeanWithCardInfo(Context context, CardInfo ci) {
		if (ci == null)
			return null;
		GroupBean gb = null;
		try {
			// Lookup order: Contacts group membership, then a group whose items list the card's
			// key, then the card's group name, then its group id; the first hit is copied into the
			// card.
			if (ci.PeopleCursorid > 0) {
				long rawId = ci.PeopleRawCursorid > 0 ? ci.PeopleRawCursorid
						: ContactKit5.getRawIdWithContactid(context, ci.PeopleCursorid);
				if (rawId > 0) {
					long gid = ContactKit5.getGroupidWithContactID(context, rawId);
					if (gid > 0)
						gb = GroupXml.getGroupBenWithDBID(gid);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (gb == null && !UtilToolKit.isNull(ci.sFileKey) && CardGroupListInfo != null) {
			for (GroupBean g : CardGroupListInfo) {
				if (g != null && g.checkStringInItems(ci.sFileKey)) {
					gb = g;
					break;
				}
			}
		}
		if (gb == null && !UtilToolKit.isNull(ci.sGroupName))
			gb = GroupXml.getGroupWithGName(ci.sGroupName);
		// -1 stands for no group id.
		if (gb == null && ci.iGroupID != -1)
			gb = getGroupBeanWithGID(ci.iGroupID);
		if (gb != null) {
			ci.GB = gb;
			ci.sGroupName = gb.getName();
			ci.iGroupID = gb.getId();
		}
		return gb;
	}

	/**
	 * The contact ids of the Contacts group's members.
	 */
	private static List<Long> getContactIdsInGroup(Context context, GroupBean gb) {
		if (gb == null || gb.SDBId <= 0)
			return new ArrayList<Long>();
		return ContactKit5.getContactIdsInGroup(context, gb.SDBId);
	}

	/**
	 * The group's Contacts members: ContactKit5.contactCursor becomes a Contacts cursor (_id,
	 * display_name, sort_key, custom_ringtone) over them, and the list gets one card per member.
	 */
	public static void getContactGroupUserToList(Context context, GroupBean gb, List<CardInfo> list) {
		List<Long> ids = getContactIdsInGroup(context, gb);
		// listed keys of contacts that are gone find no Contacts row
		if (gb != null)
			addItemIds(gb, ID_TYPE_P, ids);
		Cursor cur = null;
		try {
			cur = ContactKit5.queryContacts(context, ids);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The cursor is stored in ContactKit5.contactCursor even when null, replacing the earlier
		// one; getGroupUserToList saves and restores the old cursor around this call.
		ContactKit5.contactCursor = cur;
		if (cur == null || list == null)
			return;
		// The position is restored after reading every row, so users of contactCursor find it
		// where the query left it.
		int pos = cur.getPosition();
		while (cur.moveToNext()) {
			try {
				CardInfo ci = ContactKit5.getCardInfoFromCursor(context, cur);
				if (ci != null) {
					if (ci.GB == null && gb != null)
						ci.GB = gb;
					list.add(ci);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		cur.moveToPosition(pos);
	}

	/**
	 * The group's Contacts members plus its app-DB cards (by group name and by listed key).
	 */
	public static void getGroupUserToList(Context context, GroupBean gb, List<CardInfo> list) {
		if (gb == null || list == null)
			return;
		List<CardInfo> found = new ArrayList<CardInfo>();
		// the Contacts cursor of the lists stays as it was
		Cursor keep = ContactKit5.contactCursor;
		getContactGroupUserToList(context, gb, found);
		Cursor members = ContactKit5.contactCursor;
		ContactKit5.contactCursor = keep;
		// The members cursor only served this list, so it is closed unless it is the very cursor
		// being kept.
		if (members != null && members != keep)
			members.close();
		try {
			if (dbkit != null) {
				dbkit.getTeamUserToList(context, gb, found);
				// Walks a copy of the items. A card with its own password is added only while the
				// master password is entered.
				for (String key : new ArrayList<String>(gb.getItems())) {
					if (key != null && key.startsWith(ID_TYPE_C)) {
						CardInfo ci = getCardInfoWithSFileKey(context, key);
						if (ci != null && (UtilToolKit.isNull(ci.isKeyPassWard) || isKeyPassOk))
							found.add(ci);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A card found twice (by group name and by listed key) is kept once, keyed by sFileKey or,
		// when that is blank, a key built from its ids.
		Set<String> keys = new HashSet<String>();
		for (CardInfo ci : found) {
			String key = ci.sFileKey;
			if (UtilToolKit.isNull(key))
				key = ci.PeopleCursorid > 0 ? ID_TYPE_P + ci.PeopleCursorid : ID_TYPE_C + ci.dbID;
			if (keys.add(key))
				list.add(ci);
		}
	}

	/** Adds the ids of the group's item keys with that prefix (ID_TYPE_C or ID_TYPE_P), once each. */
	private static void addItemIds(GroupBean gb, String prefix, List<Long> ids) {
		for (String key : gb.getItems()) {
			if (key != null && key.startsWith(prefix)) {
				try {
					// Keys whose rest is not a number are skipped without notice, and ids already
					// in the list are not added again.
					long id = Long.parseLong(key.substring(prefix.length()));
					if (!ids.contains(id))
						ids.add(id);
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * The group got locked: its Contacts members move into the app DB (the group's list then
	 * holds their new keys).
	 */
	public static void MoveGroupItemToDb(Context context, GroupBean gb) {
		if (gb == null || dbkit == null)
			return;
		List<Long> ids = getContactIdsInGroup(context, gb);
		// Members come from the Contacts group plus the P keys listed in the group's items.
		addItemIds(gb, ID_TYPE_P, ids);
		for (Long id : ids) {
			CardInfo ci = loadContactCard(context, id);
			if (ci == null) {
				// A listed contact that no longer exists is dropped from the group.
				gb.removeItemFromDB(ID_TYPE_P + id);
				continue;
			}
			ci.GB = gb;
			ci.sGroupName = gb.getName();
			ci.iGroupID = gb.getId();
			String oldKey = ci.sFileKey;
			// The contact is deleted only after its DB copy is stored, and the group's list swaps
			// the old P key for the new C key.
			if (addNewCardToDb(context, ci)) {
				deleteContact(context, id);
				gb.removeItemFromDB(oldKey);
				gb.addItemToFile(ci.sFileKey);
			}
		}
		// The group row is saved once, after all moves.
		dbkit.updateTeamToDbWithGroupBean(gb);
	}

	/**
	 * The group got unlocked: its app-DB cards without a password of their own move back to
	 * Contacts as members of the group's Contacts group.
	 */
	public static void MoveGroupItemToContactDB(Context context, GroupBean gb) {
		if (gb == null || dbkit == null)
			return;
		List<Long> ids = new ArrayList<Long>();
		Cursor c = null;
		try {
			// Cards come from VCardTable rows with this GROUPNAME plus the C keys listed in the
			// group; addItemIds skips ids already found by name.
			c = dbkit.db.query(DBKit.VCardTableName, new String[] { "ID" }, "GROUPNAME=?",
					new String[] { gb.getName() }, null, null, null);
			while (c != null && c.moveToNext())
				ids.add(c.getLong(0));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
		}
		addItemIds(gb, ID_TYPE_C, ids);
		for (Long id : ids) {
			CardInfo ci = dbkit.getCardInfoFromDBWithCID(id);
			if (ci == null) {
				gb.removeItemFromDB(ID_TYPE_C + id);
				continue;
			}
			// A card with its own password stays in the DB.
			if (!UtilToolKit.isNull(ci.isKeyPassWard))
				continue;
			ci.GB = gb;
			ci.sGroupName = gb.getName();
			ci.iGroupID = gb.getId();
			String oldKey = ID_TYPE_C + id;
			ci.dbID = -1;
			if (addNewCardToContact(context, ci)) {
				dbkit.deleteCardInfoFromdb(id);
				gb.removeItemFromDB(oldKey);
				// With a Contacts group the new contact joins by membership row; without one, its
				// P key is listed in the group's items.
				if (gb.SDBId > 0) {
					try {
						ContactKit5.addNewContactIDToGroup(context, gb.SDBId, ci.PeopleCursorid,
								ci.PeopleRawCursorid);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					gb.addItemToFile(ci.sFileKey);
				}
			}
		}
		dbkit.updateTeamToDbWithGroupBean(gb);
	}

	/**
	 * A TeamsTable row from the bean.
	 */
	public static void AddNewTeamToDB(Context context, GroupBean gb) {
		if (gb == null || dbkit == null)
			return;
		// Every column is passed as text, ids and colours through String.valueOf.
		dbkit.addNewTeamToTable(String.valueOf(gb.SDBId), String.valueOf(gb.getName()),
				String.valueOf(gb.getColor()), String.valueOf(gb.getColorIndex()),
				String.valueOf(gb.getImageResourceIndex()), nz(gb.getIslockKey()),
				String.valueOf(gb.getIndex()), nz(gb.getStrRingtoneUri()),
				String.valueOf(gb.getTextColor()), nz(gb.getTitle()), String.valueOf(gb.getType()),
				gb.getItemsString());
	}

	/**
	 * Deletes the Contacts group and the TeamsTable row, ungroups the group's app-DB cards and
	 * drops the group from CardGroupListInfo.
	 */
	public static boolean deleteTeamWithGroupBean(Context context, GroupBean gb) {
		if (gb == null)
			return false;
		try {
			if (gb.SDBId > 0)
				ContactKit5.UpdateGroupDelete(context, gb, 1);
			if (dbkit != null) {
				dbkit.deleteTeamWithName(gb.getName());
				// Cards of the group in VCardTable get an empty group name, so they stay but
				// become ungrouped.
				dbkit.updateCardInfoTeamName(gb.getName(), "");
			}
			if (CardGroupListInfo != null)
				CardGroupListInfo.remove(gb);
			// Flags that the group list changed.
			isTeamModify = true;
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/*************************** intents ***************************/

	private static String cardFileName(CardInfo ci) {
		String name = nz(ci.NikeName).trim();
		if (name.length() == 0)
			name = ci.getDisplayName().trim();
		// Each run of characters not allowed in file names, or of whitespace, becomes one '_':
		// "John Doe/Work" gives "John_Doe_Work"; an empty result becomes "card".
		name = name.replaceAll("[\\\\/:*?\"<>|\\s]+", "_");
		if (name.length() == 0)
			name = "card";
		return name;
	}

	/**
	 * Writes the card as a vCard file in TempDir and returns it, or null.
	 */
	private static File writeCardToTempFile(CardInfo ci) {
		File dir = new File(TempDir);
		if (!dir.exists())
			dir.mkdirs();
		// The same card name gives the same file, so a later share overwrites the earlier temp
		// file.
		File f = new File(dir, cardFileName(ci) + VCARD_FILE_EX);
		if (writeTextToFile(f.getPath(), buildVCardString(ci), false))
			return f;
		return null;
	}

	private static Intent getCardSendIntent(CardInfo ci) {
		if (ci == null)
			return null;
		File f = writeCardToTempFile(ci);
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/x-vcard");
		intent.putExtra(Intent.EXTRA_SUBJECT, ci.getDisplayName().trim());
		// When the file could not be written, the vCard text itself is sent as EXTRA_TEXT.
		if (f != null)
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
		else
			intent.putExtra(Intent.EXTRA_TEXT, buildVCardString(ci));
		return intent;
	}

	/**
	 * A chooser for sending the card as a vCard.
	 */
	public static Intent getShareIntent(Context context, CardInfo ci) {
		Intent send = getCardSendIntent(ci);
		if (send == null)
			return null;
		return Intent.createChooser(send, ci.getDisplayName().trim());
	}

	/**
	 * A mail with the card attached as a vCard.
	 */
	public static Intent getEmailIntent(Context context, CardInfo ci) {
		Intent intent = getCardSendIntent(ci);
		if (intent == null)
			return null;
		// EXTRA_TEXT is replaced by the display name, so the mail body holds the name and the
		// vCard goes as the attachment.
		intent.putExtra(Intent.EXTRA_TEXT, ci.getDisplayName().trim());
		return Intent.createChooser(intent, ci.getDisplayName().trim());
	}

	public static Intent getSendEmailToIntent(Context context, String address) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + nz(address).trim()));
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { nz(address).trim() });
		return intent;
	}

	/**
	 * Opens the user's page of the SNS (the snsurl_<type> string followed by the user); a user
	 * that is already a URL is opened as it is; null for a type with no such string.
	 */
	public static Intent getSNSIntent(Context context, String snsType, String user) {
		if (UtilToolKit.isNull(user))
			return null;
		String u = user.trim();
		if (u.startsWith("http://") || u.startsWith("https://"))
			return new Intent(Intent.ACTION_VIEW, Uri.parse(u));
		// The resource name comes from the type: "Twitter" looks up string snsurl_twitter, and the
		// URL-encoded user is appended to that string.
		int id = context.getResources().getIdentifier("snsurl_" + nz(snsType).trim().toLowerCase(),
				"string", context.getPackageName());
		if (id == 0)
			return null;
		return new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(id) + Uri.encode(u)));
	}

	public static void sentCardFromBluetooth(Context context, CardInfo ci) {
		Intent intent = getCardSendIntent(ci);
		if (intent == null)
			return;
		try {
			// Aims at the Bluetooth app directly; when no activity there takes the intent,
			// startActivity throws and the card is offered through a chooser instead.
			intent.setPackage("com.android.bluetooth");
			if (!(context instanceof Activity))
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				intent.setPackage(null);
				Intent chooser = Intent.createChooser(intent, ci.getDisplayName().trim());
				if (!(context instanceof Activity))
					chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(chooser);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Dials the first phone; a contact who asks not to be called ("2" in state[0]) is confirmed
	 * first.
	 */
	public static void checkToCall(final Context context, CardInfo ci) {
		if (ci == null)
			return;
		final String number = ci.Phone != null && ci.Phone.size() > 0 ? ci.Phone.get(0) : null;
		if (UtilToolKit.isNull(number)) {
			Toast.makeText(context, context.getString(R.string.phoneisempty), Toast.LENGTH_SHORT).show();
			return;
		}
		// Only "2" after trimming brings up the confirm dialog; a null or empty state array dials
		// at once.
		boolean noCall = ci.state != null && ci.state.length > 0 && ci.state[0] != null
				&& ci.state[0].trim().equals("2");
		if (!noCall) {
			UtilToolKit.openPhoneCall(context, number);
			return;
		}
		new AlertDialog.Builder(context).setTitle(ci.getDisplayName().trim())
				.setIcon(android.R.drawable.ic_dialog_alert).setMessage(R.string.nocallme)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						UtilToolKit.openPhoneCall(context, number);
					}
				}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	/*************************** master password ***************************/

	private static void sendLockState(Handler handler, int state) {
		if (handler == null)
			return;
		Message msg = handler.obtainMessage();
		Bundle b = new Bundle();
		// The state goes in the Bundle under "LockStateChange": 1 locked, 2 unlocked, 3 password
		// set.
		b.putInt("LockStateChange", state);
		msg.setData(b);
		handler.sendMessage(msg);
	}

	/**
	 * The title key: with no master password, asks for a new one twice and stores it (3, set);
	 * while unlocked, locks (1); while locked, asks for the password and unlocks (2).
	 */
	public static void showTitleKeyImg(final Handler handler, final Activity act) {
		if (UtilToolKit.isNull(MyKeyPassWord)) {
			final View view = LayoutInflater.from(act).inflate(R.layout.alert_dialog_text_entry, null);
			final AlertDialog dl = new AlertDialog.Builder(act).setIcon(R.drawable.ic_dialog_icon1)
					.setTitle(R.string.dialog_title_setpassword).setView(view)
					.setPositiveButton(R.string.ok, null)
					.setNegativeButton(R.string.cancel, null).create();
			// The OK listener is attached in onShow, replacing the builder's, so a failed check
			// returns without closing the dialog and the user can try again.
			dl.setOnShowListener(new DialogInterface.OnShowListener() {
				public void onShow(DialogInterface dialog) {
					dl.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							String p1 = ((TextView) view.findViewById(R.id.password_text)).getText().toString();
							String p2 = ((TextView) view.findViewById(R.id.checkpassword_text)).getText().toString();
							if (UtilToolKit.isNull(p1)) {
								Toast.makeText(act, act.getString(R.string.error_passworderror), Toast.LENGTH_SHORT).show();
								return;
							}
							if (!p1.equals(p2)) {
								Toast.makeText(act, act.getString(R.string.error_checkpassword), Toast.LENGTH_SHORT).show();
								return;
							}
							// The new password is stored through dbkit and counts as entered at
							// once, so the app is unlocked after setting it.
							MyKeyPassWord = p1;
							if (dbkit != null)
								dbkit.updatekeyPass(p1);
							isKeyPassOk = true;
							dl.dismiss();
							sendLockState(handler, 3);
						}
					});
				}
			});
			dl.show();
		} else if (isKeyPassOk) {
			// Locking needs no password check.
			isKeyPassOk = false;
			if (dbkit != null)
				dbkit.updatekeyPass(MyKeyPassWord);
			Toast.makeText(act, act.getString(R.string.lock_item) + " " + act.getString(R.string.ok),
					Toast.LENGTH_SHORT).show();
			sendLockState(handler, 1);
		} else {
			final View view = LayoutInflater.from(act).inflate(R.layout.alert_dialog_password_entry, null);
			final AlertDialog dl = new AlertDialog.Builder(act).setIcon(R.drawable.ic_dialog_icon1)
					.setTitle(R.string.dialog_title_setpassword).setCancelable(false).setView(view)
					.create();
			Button butok = (Button) view.findViewById(R.id.button1);
			butok.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String p = ((TextView) view.findViewById(R.id.password_text)).getText().toString();
					// The entry must equal MyKeyPassWord exactly, case and blanks included.
					if (MyKeyPassWord.equals(p)) {
						isKeyPassOk = true;
						if (dbkit != null)
							dbkit.updatekeyPass(MyKeyPassWord);
						dl.dismiss();
						sendLockState(handler, 2);
					} else {
						Toast.makeText(act, act.getString(R.string.error_passworderror), Toast.LENGTH_SHORT).show();
					}
				}
			});
			Button butcancel = (Button) view.findViewById(R.id.button2);
			butcancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dl.dismiss();
				}
			});
			Button butchange = (Button) view.findViewById(R.id.button3);
			// The change button is hidden when the layout has one.
			if (butchange != null)
				butchange.setVisibility(View.GONE);
			dl.show();
		}
	}

	/*************************** delete all, export ***************************/

	/**
	 * Confirms, then deletes every card the user can see (all Contacts cards; the app-DB cards,
	 * the locked ones only while unlocked), sets isDelAll and messages the handler.
	 */
	public static void deleteAllItems(final Handler handler, final Activity act) {
		new AlertDialog.Builder(act).setTitle(R.string.deleteall).setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage(R.string.dialog_msg_deletealllistcard)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						final ProgressDialog pd = ProgressDialog.show(act, "",
								act.getString(R.string.deletealling), true, false);
						// The deletion runs on a worker thread; closing the progress dialog and
						// messaging the handler (what 0) happen on the UI thread.
						new Thread() {
							public void run() {
								deleteAllCards(act);
								// Set after the deletion finishes and before the UI is told.
								isDelAll = true;
								act.runOnUiThread(new Runnable() {
									public void run() {
										try {
											pd.dismiss();
										} catch (Exception e) {
										}
										if (handler != null)
											handler.sendEmptyMessage(0);
									}
								});
							}
						}.start();
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	private static List<Long> getAllContactIds(Context context) {
		return queryIds(context.getContentResolver(), Contacts.CONTENT_URI, null, null);
	}

	private static boolean canSeeLocked() {
		// With no master password set, nothing counts as hidden.
		return UtilToolKit.isNull(MyKeyPassWord) || isKeyPassOk;
	}

	/**
	 * synchronized on the class, so two delete-all runs cannot overlap.
	 */
	private static synchronized void deleteAllCards(Context context) {
		Set<String> removed = new HashSet<String>();
		// Every contact the provider lists is deleted, not only those shown by this app.
		for (Long id : getAllContactIds(context)) {
			if (deleteContact(context, id))
				removed.add(ID_TYPE_P + id);
		}
		if (dbkit != null) {
			List<CardInfo> cards = new ArrayList<CardInfo>();
			// Locked cards are deleted only when canSeeLocked is true; otherwise the card list
			// comes from getContactWithKeyToList.
			if (canSeeLocked())
				dbkit.loadAllToCardInfoList(null, cards);
			else
				dbkit.getContactWithKeyToList(null, context, cards, "", false);
			for (CardInfo ci : cards) {
				if (dbkit.deleteCardInfoFromdb(ci.dbID))
					removed.add(ID_TYPE_C + ci.dbID);
			}
		}
		if (CardGroupListInfo != null) {
			for (GroupBean gb : CardGroupListInfo) {
				if (gb == null)
					continue;
				boolean changed = false;
				// Keys of deleted cards are removed from each group over a copy of its items; a
				// group row is rewritten only when it changed.
				for (String key : new ArrayList<String>(gb.getItems())) {
					if (removed.contains(key)) {
						gb.removeItemFromDB(key);
						changed = true;
					}
				}
				if (changed && dbkit != null)
					dbkit.updateTeamToDbWithGroupBean(gb);
			}
		}
	}

	/**
	 * Writes every Contacts card (and, withDb, every app-DB card the user may see) to the file.
	 */
	private static boolean writeAllCardsToFile(Context context, String path, boolean withDb) {
		// The empty write creates or truncates the file; each card is then appended, and the first
		// failed append ends the export with false.
		if (!writeTextToFile(path, "", false))
			return false;
		for (Long id : getAllContactIds(context)) {
			CardInfo ci = loadContactCard(context, id);
			if (ci != null && !addCardToAllFile(context, ci, path))
				return false;
		}
		if (withDb && dbkit != null) {
			// With the master password entered or unset, the DB's own export writes the app-DB
			// cards to the same path.
			if (canSeeLocked())
				return dbkit.exportDBAllToSDCard(context, path);
			List<CardInfo> cards = new ArrayList<CardInfo>();
			dbkit.getContactWithKeyToList(null, context, cards, "", false);
			for (CardInfo ci : cards) {
				if (!addCardToAllFile(context, ci, path))
					return false;
			}
		}
		return true;
	}

	/**
	 * Writes every contact to exportfilepath as vCards, then toasts ok or failed on the UI
	 * thread.
	 */
	public static class exportCardThread extends Thread {
		public Context _context;
		public String exportfilepath;
		/**
		 * Stays false unless set before start, as exportAllCardToFile does; being private, only
		 * this class can set it.
		 */
		private boolean withDb = false;

		public exportCardThread(Context context, String path) {
			_context = context;
			exportfilepath = path;
		}

		@Override
		public void run() {
			boolean ok = false;
			try {
				ok = writeAllCardsToFile(_context, exportfilepath, withDb);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A Handler on the main looper posts the toast runnables to the UI thread, since run()
			// executes on this worker thread.
			Handler ui = new Handler(Looper.getMainLooper());
			if (ok)
				ui.post(new ExportCardOkRunnable(this));
			else
				ui.post(new ExportCardFailRunnable(this));
		}
	}

	/**
	 * All cards (Contacts and app DB) to SDCARDDIR/ContactAll_<ms>.vcf, with an ok/failed toast.
	 */
	public static void exportAllCardToFile(Activity act) {
		// The current time in milliseconds gives each export a new file name.
		String path = SDCARDDIR + "ContactAll_" + System.currentTimeMillis() + VCARD_FILE_EX;
		exportCardThread t = new exportCardThread(act, path);
		t.withDb = true;
		t.start();
	}

	/*************************** single file import ***************************/

	/**
	 * The vCard file behind dir + fileName: the file itself, else fileName + ".mvcf", else the
	 * first .vcf (or .mvcf) in that folder.
	 */
	private static String findCardFile(String dir, String fileName) {
		// dir and fileName are joined by plain concatenation, so dir must end with '/'.
		String d = nz(dir);
		File f = new File(d + nz(fileName));
		if (f.isFile())
			return f.getPath();
		File m = new File(d + nz(fileName) + ".mvcf");
		if (m.isFile())
			return m.getPath();
		// Search order: when dir plus fileName is a folder, its files first, then dir itself; the
		// first .vcf or .mvcf in listing order is taken.
		String[] folders = new String[] { f.isDirectory() ? f.getPath() + "/" : null, d };
		for (String folder : folders) {
			if (folder == null)
				continue;
			File[] files = new File(folder).listFiles();
			if (files == null)
				continue;
			for (File x : files) {
				String n = x.getName().toLowerCase();
				if (x.isFile() && (n.endsWith(VCARD_FILE_EX) || n.endsWith(".mvcf")))
					return x.getPath();
			}
		}
		return null;
	}

	/**
	 * Reads the first vCard of the file and saves it as a new card (Contacts, or the app DB for
	 * a locked group), in its named group when that group exists; null on failure.
	 */
	public static CardInfo addNewCardFromFile(Context context, String dir, String fileName) {
		try {
			String path = findCardFile(dir, fileName);
			if (path == null)
				return null;
			List<String> cards = getVCardStringSFromFile(context, path);
			if (cards.isEmpty())
				return null;
			CardInfo ci = new CardInfo();
			setCardInfoFromString(context, cards.get(0), ci);
			// A card with no display name, phone or mail is rejected before anything is stored.
			if (UtilToolKit.isNull(ci.NikeName) && ci.Phone.isEmpty() && ci.Mail.isEmpty())
				return null;
			if (!addNewCardInfo(context, ci))
				return null;
			GroupBean gb = ci.GB;
			if (gb != null) {
				// A Contacts card in a group with a Contacts group joins by membership row;
				// otherwise its key goes into the group's items, and the group row is saved when
				// addItemToFile reports a change.
				if (ci.PeopleCursorid > 0 && gb.SDBId > 0) {
					ContactKit5.addNewContactIDToGroup(context, gb.SDBId, ci.PeopleCursorid,
							ci.PeopleRawCursorid);
				} else if (gb.addItemToFile(ci.sFileKey) && dbkit != null) {
					dbkit.updateTeamToDbWithGroupBean(gb);
				}
			}
			File f = new File(path);
			// sPath ends with '/' so findCardFile can join it with a file name later.
			ci.sPath = f.getParent() == null ? "" : f.getParent() + "/";
			ci.sFileName = f.getName();
			ci.sFullFilePath = f.getPath();
			return ci;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Reloads the card's fields from its file (sFullFilePath, else the vCard in sPath).
	 */
	public static void LoadCardInfo(Context context, CardInfo ci) {
		if (ci == null)
			return;
		String path = null;
		// The stored full path is used while it still names a file; otherwise findCardFile with an
		// empty name falls back to the first vCard file in sPath.
		if (!UtilToolKit.isNull(ci.sFullFilePath) && new File(ci.sFullFilePath).isFile())
			path = ci.sFullFilePath;
		else if (!UtilToolKit.isNull(ci.sPath))
			path = findCardFile(ci.sPath, "");
		if (path == null)
			return;
		List<String> cards = getVCardStringSFromFile(context, path);
		if (cards.isEmpty())
			return;
		// Only the first vCard of the file is read; the card's lists are replaced by its entries.
		setCardInfoFromString(context, cards.get(0), ci);
	}
}
