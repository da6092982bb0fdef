/*
 * Checks where the launcher start leads: first to MainTop on a fresh install, and afterwards to
 * the screen set by the saved StartType or by a VIEW intent's type. It also checks that each
 * screen opened through ActivityControl with its callers' extras inflates its main view. The via
 * helper runs a launching call, takes the intent the screen started and opens it through AppHost,
 * so one starting screen serves every case.
 */
package com.mf.app.MyPhoneBook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.mf.kit.ActivityControl;
import com.mf.kit.CardInfo;
import com.mf.kit.ContactKit5;
import com.mf.kit.GroupBean;
import com.mf.kit.VCardKit;
import com.seltatia.test.SeltatiaDemo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start routes by first run and StartType; every screen opens with its callers' extras. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstRunReachesMainTopThenStartTypeRoutes() {
		// A fresh install, so the first start lands on MainTop.
		AppHost.prepare();
		Activity first = AppHost.start(AppHost.launcherIntent());
		assertEquals(MainTop.class, first.getClass());
		first.finish();
		Class<?>[] expected = { UserListAct.class, TeamListAct.class, SearchListAct.class };
		// StartType 1 to 3 index expected by type minus one; for example, type 2 takes index 1 and
		// must open TeamListAct.
		for (int type = 1; type <= 3; type++) {
			VCardKit.dbkit.updateStartType(type); // as SetupConfigAct saves it
			Activity next = AppHost.start(AppHost.launcherIntent());
			assertEquals(expected[type - 1], next.getClass());
			assertFalse(VCardKit.isFirst);
			next.finish();
		}
		// another app's VIEW: the call list type opens the history; no type takes the usual route
		Intent calls = new Intent(Intent.ACTION_VIEW).setType("vnd.android.cursor.dir/calls")
				.setClass(first, LoadingAct.class);
		assertEquals(CallHistoryAct.class, AppHost.start(calls).getClass());
		// A file URI carries no type, so the start follows StartType, which the loop left at 3,
		// and lands on SearchListAct.
		Intent file = new Intent(Intent.ACTION_VIEW, Uri.parse("file:///sdcard/none.vcf")).setClass(first, LoadingAct.class);
		assertEquals(SearchListAct.class, AppHost.start(file).getClass());
	}

	/** The intent that go starts from the screen, opened; its main view must be there. */
	private static Activity via(Activity from, Runnable go, int mainView) {
		// Only the next intent started after go runs is opened, so each go must start exactly the
		// screen being checked.
		go.run();
		Intent i = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", i);
		Activity a = AppHost.open(i);
		// A missing main view fails with the screen's class name, showing which screen did not
		// build its layout.
		assertNotNull(a.getClass().getSimpleName(), a.findViewById(mainView));
		return a;
	}

	@Test
	public void everyScreenOpensWithItsCallersExtras() {
		AppHost.prepare();
		Activity top = AppHost.start(AppHost.launcherIntent());
		assertNotNull(top.findViewById(R.id.Button01));

		// A card and a group give the card, edit and group screens real data to open with.
		CardInfo ci = new CardInfo();
		ci.NikeName = "Wang Wu";
		ci.Phone.add("13800001234");
		ci.PhoneType.add("2");
		assertTrue(VCardKit.addNewCardInfo(top, ci));
		GroupBean gb = new GroupBean();
		gb.setName("Friends");
		ContactKit5.addNewGroup(top, gb);
		// loadData refills CardGroupListInfo, and gi takes its last index, which the test uses as
		// the new group's index.
		LoadingAct.loadData(top);
		final int gi = VCardKit.CardGroupListInfo.size() - 1;
		final GroupBean g = VCardKit.CardGroupListInfo.get(gi);

		final Activity from = top;
		via(from, () -> ActivityControl.goMainTopAct(from, "LoadingAct"), R.id.Button01);
		via(from, () -> ActivityControl.goto50KeyList(from, "MainTop"), R.id.gridView1);
		via(from, () -> ActivityControl.gotoShowTeamListAct(from, "UserListAct"), R.id.TeamListView);
		via(from, () -> ActivityControl.gotoShowTeamUserList(from, "TeamListAct", gi, g.getId()), R.id.textTitle);
		via(from, () -> ActivityControl.gotoSearchAct(from, "UserListAct"), R.id.SearchText);
		via(from, () -> ActivityControl.gotoShowCardInfoAct(from, "UserListAct", ci), R.id.LinearLayout01);
		via(from, () -> ActivityControl.gotoNewCardAct(from, "UserListAct", "-1"), R.id.But_EditMyCardOK);
		via(from, () -> ActivityControl.gotoEditMyCardAct(from, ci.sFileKey, "ShowCardInfoAct"), R.id.But_EditMyCardOK);
		via(from, () -> ActivityControl.gotoAddNewTeam(from, "TeamListAct"), R.id.TeamImageButton);
		via(from, () -> ActivityControl.gotoEditTeam(from, "TeamListAct", gi), R.id.TeamImageButton);
		via(from, () -> ActivityControl.goCallHistoryAct(from, "UserListAct"), R.id.imageButton1);
		via(from, () -> ActivityControl.goPhoneCallAct(from, "UserListAct", 0, ""), R.id.textView_name);
		via(from, () -> ActivityControl.goSetupStartTypeAct(from, "UserListAct"), R.id.radioGroup1);
		via(from, () -> ActivityControl.goSetupBlackListAct(from, "SetupConfigAct"), R.id.listView1);
		via(from, () -> ActivityControl.goDangernumListAct(from, "SetupConfigAct"), R.id.listView1);
		// from is the MainTop reached by the fresh start, so the cast to MainTop holds.
		via(from, () -> ((MainTop) from).gotoMode01(), R.id.ploading);
		via(from, () -> from.startActivityForResult(new Intent(from, MyFileListAct.class)
				.putExtra("fileex", ".vcf").putExtra("startdir", AppHost.SDCARD + "/"), 1), R.id.infpTextView);
		via(from, () -> from.startActivity(new Intent(from, SeltatiaDemo.class)), R.id.mobAd);

		// A screen that sends back to LoadingAct: it loads again and returns there.
		ActivityControl.gotoLoadingAct(from, "UserListAct");
		Activity back = AppHost.start(shadowOf(from).getNextStartedActivity());
		assertEquals(UserListAct.class, back.getClass());
	}
}
