package com.mf.kit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CalendarContract;
import android.provider.MediaStore;
import android.telephony.PhoneNumberUtils;
import android.telephony.PhoneStateListener;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.util.Log;
import android.widget.Toast;

import com.mf.app.MyPhoneBook.R;

/**
 * Static helpers shared by the screens: intents to other apps, files, the blacklist file, the
 * version check and the phone state sent to the web service.
 */
public class UtilToolKit {
	public static final String TAG = "MyPhoneBook";
	public static String MyPhoneDID = "";
	public static String MyPhonenum = "";
	/** "1" callers may call me, "2" do not call me. */
	public static String MyPhoneState = "1";
	public static String MyPhoneStateText = "";
	/** "1" quick call on, "0" off. */
	public static String QuickCallState = "0";
	/** One number a line; LoadingAct sets it to files/backlist.txt. */
	public static String BLACKLISTFILE_Path = "";
	public static String stringNewVersionFilePath = "";
	public static final String NEWVERSIONAPKNAME = "MyPhoneBook.apk";
	public static DownloadManager downloadManager = null;
	/** Name of the debug output file in the app folder, removed at start. */
	private static final String OUTDEBUGFILENAME = "outdebug.txt";

	private static final Random random = new Random();

	public static void OutMsg(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	/** True for null, "" or only blanks. */
	public static boolean isNull(String str) {
		return str == null || str.trim().length() == 0;
	}

	/** Starts a call of the number (the number is encoded, so # and * survive). */
	public static void openPhoneCall(Context context, String number) {
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number, null));
		// brings the calling screen back once the call ends
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		tm.listen(new EndCallListener(context), PhoneStateListener.LISTEN_CALL_STATE);
		startIntent(context, intent);
	}

	public static void openSendMail(Context context, String address) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address.trim()));
		startIntent(context, intent);
	}

	/** Opens the map app searching the address. */
	public static void openGoogleMap(Context context, String address) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(address)));
		startIntent(context, intent);
	}

	/** Opens the address in the browser; an address without a scheme gets "http://". */
	public static void openUrl(Context context, String url) {
		String strurl = url.trim();
		if (strurl.indexOf("://") == -1)
			strurl = "http://" + strurl;
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strurl));
		startIntent(context, intent);
	}

	/**
	 * Opens the calendar's new-event screen for a birthday as EditCardAct stores it ("1990.3.5"):
	 * an all-day event repeated every year. Text that does not parse opens an empty event.
	 */
	public static void openCalendar(Context context, String date) {
		Intent intent = new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI);
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");
			Calendar c = Calendar.getInstance();
			c.setTime(format.parse(date.trim()));
			intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, c.getTimeInMillis());
			intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, true);
			intent.putExtra(CalendarContract.Events.RRULE, "FREQ=YEARLY");
		} catch (ParseException e) {
			e.printStackTrace();
		}
		startIntent(context, intent);
	}

	/** Sends the text as an SMS straight away (the "do not call me" code check needs it unseen). */
	public static void sendSMS(Context context, String number, String text) {
		try {
			SmsManager sms = SmsManager.getDefault();
			sms.sendTextMessage(number, null, text, null, null);
			Toast.makeText(context, context.getString(R.string.sendsmsok), Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, context.getString(R.string.sendsmserr), Toast.LENGTH_SHORT).show();
		}
	}

	/** A code between min and max, both included. */
	public static int getSMSCode(int min, int max) {
		return getRandCode(min, max);
	}

	/** A random number between min and max, both included. */
	public static int getRandCode(int min, int max) {
		return min + random.nextInt(max - min + 1);
	}

	private static void startIntent(Context context, Intent intent) {
		if (!(context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Removes the number from the blacklist file when it is there, else adds it; toasts which. */
	public static void addAndremoveBlackList(Context context, String number) {
		if (isNull(number))
			return;
		String num = number.trim();
		List<String> list = getBlackList(context);
		boolean removed = list.remove(num);
		if (!removed)
			list.add(num);
		StringBuilder sb = new StringBuilder();
		for (String s : list) {
			sb.append(s).append("\n");
		}
		String strres = context.getString(removed ? R.string.delete : R.string.add);
		if (writeStringToFile(BLACKLISTFILE_Path, sb.toString(), 0)) {
			Toast.makeText(context, context.getString(R.string.blacklist) + " " + strres + ": " + num,
					Toast.LENGTH_SHORT).show();
		}
	}

	/** The numbers in the blacklist file, one a line; empty when there is no file. */
	public static List<String> getBlackList(Context context) {
		List<String> list = new ArrayList<String>();
		String text = getStringFromFile(BLACKLISTFILE_Path);
		if (text != null) {
			for (String line : text.split("\n")) {
				String num = line.trim();
				if (num.length() > 0 && !list.contains(num))
					list.add(num);
			}
		}
		return list;
	}

	/** Reports the number as a danger number; the handler gets RequestWebServer's reply. */
	public static void addToDangerBlackList(Context context, Handler handler, String number) {
		String url = RequestWebServer.URL_ADDDANGER
				.replace("$did", encodeParam(MyPhoneDID))
				.replace("$phonenum", encodeParam(MyPhonenum))
				.replace("$dangernum", encodeParam(number))
				.replace("$text", "")
				.replace("$type", "1");
		new RequestWebServer(context, 0, handler, null).execute(url);
	}

	private static String encodeParam(String value) {
		if (value == null)
			return "";
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** One of the 20 placeholder heads, chosen at random. */
	public static Bitmap getHeadRandBmp(Context context) {
		return BitmapFactory.decodeResource(context.getResources(),
				VCardKit.headImgTmp[getRandCode(0, 19)]);
	}

	/** The inverse colour (alpha kept). */
	public static int getInsteatColor(int color) {
		return (color & 0xFF000000) | (~color & 0x00FFFFFF);
	}

	public static int getversionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * True when a network is up, so the version can be asked. Otherwise the handler gets a
	 * REQUEST_WEB_ERROR message at once, so the caller moves on as after a failed request.
	 */
	public static boolean canGetNewVersion(Context context, Handler handler) {
		boolean connected = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
			connected = info != null && info.isConnected();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!connected && handler != null)
			handler.sendEmptyMessage(RequestWebServer.REQUEST_WEB_ERROR);
		return connected;
	}

	/** Asks version.php; the handler gets "1,versioncode,url,text" as a String[] on success. */
	public static void getNewVersion(Context context, Handler handler) {
		new RequestWebServer(context, 0, handler, null).execute(RequestWebServer.URL_NEWVERSION);
	}

	/** Hands the downloaded apk to the package installer. */
	public static void openDownLoadFile(Context context, String apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(apk)), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Sends state "2" (do not call me) or "1" to setphonestate.php; the task closes the dialog. */
	public static void setMyPhoneStateToServer(Context context, boolean noCallMe, ProgressDialog pDialog) {
		String text = MyPhoneStateText == null ? "" : MyPhoneStateText;
		new AsyncPhoneStateTack(context, MyPhonenum, noCallMe ? "2" : "1", text, pDialog).execute(context);
	}

	public static void copyFileInputStream(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int len;
		while ((len = in.read(buf)) != -1) {
			out.write(buf, 0, len);
		}
	}

	/** Removes the debug output file left in the app folder. */
	public static void deleteOutDebutFile() {
		deleteFile(VCardKit.SPhoneCardDir + OUTDEBUGFILENAME);
	}

	/** The picture in the file, or null when there is none. */
	public static Bitmap getBmpFromFile(Context context, String path) {
		if (isNull(path) || !new File(path).exists())
			return null;
		return BitmapFactory.decodeFile(path);
	}

	/** The drawable id with that name, 0 when there is none. */
	public static int getResourceIDWithName(Context context, String name) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}

	/**
	 * Adds the files under dir whose names end with ex (any case) to out, going into sub folders
	 * when recursive. Each find is reported to the handler (Bundle int "filelistsize"). Stops when
	 * VCardKit.cancelFileSearch is set.
	 */
	public static void searchDirWiteEx(String dir, String ex, List<File> out, boolean recursive, Handler handler) {
		if (VCardKit.cancelFileSearch || isNull(dir))
			return;
		File[] files = new File(dir).listFiles();
		if (files == null)
			return;
		String strex = ex.toLowerCase();
		for (File f : files) {
			if (VCardKit.cancelFileSearch)
				return;
			if (f.isDirectory()) {
				if (recursive)
					searchDirWiteEx(f.getAbsolutePath(), ex, out, recursive, handler);
			} else if (f.getName().toLowerCase().endsWith(strex)) {
				out.add(f);
				if (handler != null) {
					Message msg = new Message();
					Bundle b = new Bundle();
					b.putInt("filelistsize", out.size());
					msg.setData(b);
					handler.sendMessage(msg);
				}
			}
		}
	}

	public static void showDialog(Context context, String title, String msg) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setPositiveButton(android.R.string.ok, null).show();
	}

	/** Writes the text as UTF-8; mode 0 replaces the file, any other mode appends. */
	public static boolean writeStringToFile(String path, String text, int mode) {
		if (isNull(path))
			return false;
		OutputStreamWriter writer = null;
		try {
			File f = new File(path);
			if (f.getParentFile() != null)
				f.getParentFile().mkdirs();
			writer = new OutputStreamWriter(new FileOutputStream(f, mode != 0), "UTF-8");
			writer.write(text == null ? "" : text);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (writer != null)
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}

	/** The file's text (UTF-8), or null when the file is missing or cannot be read. */
	public static String getStringFromFile(String path) {
		if (isNull(path) || !new File(path).isFile())
			return null;
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
			StringBuilder sb = new StringBuilder();
			char[] buf = new char[4096];
			int len;
			while ((len = reader.read(buf)) != -1) {
				sb.append(buf, 0, len);
			}
			return sb.toString();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (reader != null)
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}

	public static void deleteFile(String path) {
		if (isNull(path))
			return;
		File f = new File(path);
		if (f.exists())
			f.delete();
	}

	/** Deletes the folder with everything in it; true when it is gone. */
	public static boolean deleteFolder(File dir) {
		if (dir == null || !dir.exists())
			return true;
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory())
					deleteFolder(f);
				else
					f.delete();
			}
		}
		return dir.delete();
	}

	/** The name of the first file in dir ending with ex (any case), or null. */
	public static String findFileWithEx(String dir, String ex) {
		File[] files = new File(dir).listFiles();
		if (files == null)
			return null;
		for (File f : files) {
			if (f.isFile() && f.getName().toLowerCase().endsWith(ex.toLowerCase()))
				return f.getName();
		}
		return null;
	}

	/** Renames (moves) the folder from to the path to. */
	public static boolean chargeDirName(String from, String to) {
		if (isNull(from) || isNull(to))
			return false;
		return new File(from).renameTo(new File(to));
	}

	/** The file path behind a picked image's URI, or null. */
	public static String getRealPathFromURI(Uri uri, Context context) {
		if ("file".equalsIgnoreCase(uri.getScheme()))
			return uri.getPath();
		return firstString(context, uri, MediaStore.Images.Media.DATA, null, null, null);
	}

	/** The column of the query's first row, or null (also when the query fails). */
	public static String firstString(Context context, Uri uri, String column, String where, String[] args,
			String order) {
		Cursor cur = null;
		try {
			cur = context.getContentResolver().query(uri, new String[] { column }, where, args, order);
			if (cur != null && cur.moveToFirst())
				return cur.getString(0);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null)
				cur.close();
		}
		return null;
	}

	/** The picture scaled to w x h. */
	public static Bitmap lessenBitmap(Bitmap bmp, int w, int h, boolean filter) {
		return Bitmap.createScaledBitmap(bmp, w, h, filter);
	}

	/** Hyphenates the phone number in place the Japanese way (03-1234-5678). */
	public static void FormatJapaneseNumber(Editable text) {
		PhoneNumberUtils.formatJapaneseNumber(text);
	}
}
