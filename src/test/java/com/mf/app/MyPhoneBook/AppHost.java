package com.mf.app.MyPhoneBook;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.TextView;

import com.mf.kit.VCardKit;

import com.mf.stubs.ContactsStubProvider;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The host's part of a phone under Robolectric, for the start (StartApp) and the tests: the stand-in
 * Contacts and CallLog providers, the manifest's permissions, a device id and an SD card at /sdcard;
 * then LoadingAct started as the launcher starts it, and each screen that the app starts followed.
 */
public final class AppHost {

	public static final String SDCARD = "/sdcard";

	private AppHost() {}

	public static void prepare() {
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.setupContentProvider(ContactsStubProvider.class, ContactsContract.AUTHORITY + ";" + CallLog.AUTHORITY);
		shadowOf(app).grantPermissions(android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.WRITE_CONTACTS,
				android.Manifest.permission.READ_CALL_LOG, android.Manifest.permission.WRITE_CALL_LOG,
				android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.CALL_PHONE,
				android.Manifest.permission.SEND_SMS, android.Manifest.permission.INTERNET,
				android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("860000000000001");
		File sd = new File(SDCARD);
		sd.mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(sd.toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** The launcher's intent: MAIN / LAUNCHER to LoadingAct. */
	public static Intent launcherIntent() {
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), LoadingAct.class);
	}

	/** Starts LoadingAct with the intent, lets its loader run and returns the screen it opens. */
	public static Activity start(Intent intent) {
		Activity loading = Robolectric.buildActivity(LoadingAct.class, intent).setup().get();
		return follow(loading);
	}

	/** Runs the main looper until the activity starts another one (up to 60 s), then builds that one. */
	public static Activity follow(Activity from) {
		Intent next = waitForStarted(from);
		return next == null ? null : open(next);
	}

	public static Intent waitForStarted(Activity from) {
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end) {
			idle();
			Intent next = shadowOf(from).getNextStartedActivity();
			if (next != null)
				return next;
			try { Thread.sleep(50); } catch (InterruptedException e) { return null; }
		}
		return null;
	}

	/** Builds, starts and resumes the activity that the intent names, as the system would. */
	@SuppressWarnings("unchecked")
	public static Activity open(Intent intent) {
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			Activity a = Robolectric.buildActivity(cls, intent).setup().get();
			idle();
			return a;
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (up to 20 s). */
	public static void waitFor(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			idle();
			if (cond.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
		}
	}

	/** Measures and lays out the activity's window at 480x800, so its lists have their rows as children. */
	public static void layout(Activity a) {
		View v = a.getWindow().getDecorView();
		v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 480, 800);
		idle();
	}

	/** A finger held on the list's row at pos past the long-press time, then lifted. */
	public static void longPress(Activity a, AdapterView<?> lv, int pos) {
		layout(a);
		View row = lv.getChildAt(pos);
		float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() * 2, TimeUnit.MILLISECONDS);
		lv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	/** The next activity the screen started (null when none), after the looper has run. */
	public static Intent started(Activity a) {
		idle();
		return shadowOf(a).getNextStartedActivity();
	}

	/** Second start (the first reaches MainTop): the letter list, its tab loaded. */
	public static UserListAct userList() {
		VCardKit.reviceCardInfo = null; // an earlier test's saved card would pick the list's tab
		start(launcherIntent()).finish();
		UserListAct list = (UserListAct) start(launcherIntent());
		waitLoaded(list);
		return list;
	}

	/** Waits until the list's search has ended and its grid (or its empty text) shows. */
	public static void waitLoaded(UserListAct list) {
		waitFor(() -> !list.isLoading && list.gUserListView.isEnabled() && list.searchProgressBar.getVisibility() != View.VISIBLE
				&& (list.gUserListView.getAdapter() != null || list.emptyText.getVisibility() == View.VISIBLE));
	}

	/** A tap on the list's row at pos. */
	public static void tap(AdapterView<?> list, int pos) {
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
	}

	/** A long press on the list's row at pos, then the entry of the menu it opens. */
	public static void rowMenu(AdapterView<?> list, int pos, int entry) {
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(pos, null, list), pos, pos);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
		idle();
	}

	/** Types the password twice into the set-password dialog and confirms. */
	public static void setPassword(String p) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) d.findViewById(R.id.password_text)).setText(p);
		((TextView) d.findViewById(R.id.checkpassword_text)).setText(p);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Types the password into the unlock dialog and confirms. */
	public static void enterPassword(String p) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) d.findViewById(R.id.password_text)).setText(p);
		d.findViewById(R.id.button1).performClick();
		idle();
	}
}
