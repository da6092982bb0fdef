/*
 * Starts the app's screens from a given context. Each static method builds an Intent for one
 * activity, puts the caller's tag under "fromact" along with the ids that screen needs (group id
 * and index, card id, mode) and calls startActivity. Group ids, indexes and card ids travel as
 * strings, except in gotoEditTeam, which passes an int. The loading, main and call methods and the
 * ringtone picker cast the context to Activity, so they need an Activity and throw
 * ClassCastException otherwise. The ringtone picker is started for a result, which returns to the
 * caller's onActivityResult under REQUEST_RINGTONE_PICKED.
 */
package com.mf.kit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;

import com.mf.app.MyPhoneBook.AddNewTeamAct;
import com.mf.app.MyPhoneBook.BlackListAct;
import com.mf.app.MyPhoneBook.CallHistoryAct;
import com.mf.app.MyPhoneBook.DangerNumListAct;
import com.mf.app.MyPhoneBook.EditCardAct;
import com.mf.app.MyPhoneBook.LoadingAct;
import com.mf.app.MyPhoneBook.MainTop;
import com.mf.app.MyPhoneBook.PhoneCallAct;
import com.mf.app.MyPhoneBook.SearchListAct;
import com.mf.app.MyPhoneBook.SetupConfigAct;
import com.mf.app.MyPhoneBook.ShowCardInfoAct;
import com.mf.app.MyPhoneBook.TeamListAct;
import com.mf.app.MyPhoneBook.TeamUserListAct;
import com.mf.app.MyPhoneBook.UserListAct;

public class ActivityControl {

	/**
	 * Request code for the ringtone picker: the activity passed to openRingtoneList gets the
	 * chosen ringtone back in onActivityResult with this code, so it must differ from that
	 * activity's other request codes.
	 */
	public static final int REQUEST_RINGTONE_PICKED = 14;
	public static UserListAct userListAct = null;
	
	/**
	 * 新建一个空白名片
	 */
	public static void gotoNewCardAct(Context _context, String TAG,String strGid) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("fromact", TAG);
		bundle.putString("targetlist", "other");
		// EditCardAct serves both creating and editing: "add" here opens a blank card in the group
		// strGid, while gotoEditMyCardAct sends "modify" with a "cardid".
		bundle.putString("mode", "add"); 
		bundle.putString("groupid", strGid);
		intent.putExtras(bundle);
		intent.setClass(_context, EditCardAct.class);
		_context.startActivity(intent);
	}

	
	/**
	 * 添加一个新的群组名称
	 */
	public static void gotoAddNewTeam(Context _context, String TAG) {
		Intent i = new Intent(_context,AddNewTeamAct.class);
		Bundle b=new Bundle();
		b.putString("fromact", TAG);
		// The boolean "modify" tells AddNewTeamAct whether to create a group (false) or rename one
		// (true, with an int "groupindex", as in gotoEditTeam).
		i.putExtra("modify", false);
		i.putExtras(b);
		_context.startActivity(i);
	}
	

	/**
	 * 跳转到加载页面
	 */
	public static void gotoLoadingAct(Context _context, String TAG) {
		Intent intent=new Intent();
		intent.putExtra("fromact", TAG);
		intent.setClass(_context, LoadingAct.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		
		// The caller is finished right after the new activity starts, so it leaves the back stack,
		// and _context must be an Activity.
		_context.startActivity(intent);
		((Activity) _context).finish();
	}

	/**
	 * 修改群组名称
	 */
	public static void gotoEditTeam(Context _context, String TAG, int teamid) {
		Intent i = new Intent(_context, AddNewTeamAct.class);
		
		Bundle b = new Bundle();
		b.putString("fromact", TAG);
		i.putExtras(b);
		i.putExtra("modify", true);
		i.putExtra("groupindex", teamid);

		_context.startActivity(i);
	}

	/**
	 * 跳转到首次启动配置页面
	 */
	public static void goSetupStartTypeAct(Context _context, String TAG){
		Intent i =new Intent();
		Bundle b=new Bundle();
		b.putString("fromact", TAG);
		i.putExtras(b);
		// With FLAG_ACTIVITY_REORDER_TO_FRONT, an instance already in the task is moved to the
		// front and gets this intent through onNewIntent, so its getIntent() keeps the extras it
		// was first started with.
		i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		i.setClass(_context, SetupConfigAct.class);
		_context.startActivity(i);
	}
	
	
	/**
	 * 跳转到不良号码段
	 */
	public static void goDangernumListAct(Context _context, String TAG){
		Intent i =new Intent();
		Bundle b=new Bundle();
		b.putString("fromact", TAG);
		i.putExtras(b);
		i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		i.setClass(_context, DangerNumListAct.class);
		_context.startActivity(i);
	}
	
	
	/**
	 * 设置黑名单
	 */
	public static void goSetupBlackListAct(Context _context, String TAG){
		Intent i =new Intent();
		Bundle b=new Bundle();
		b.putString("fromact", TAG);
		i.putExtras(b);
		i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		i.setClass(_context, BlackListAct.class);
		_context.startActivity(i);
	}
	
	
	/**
	 * 使用快捷拨号，调转到呼叫界面
	 */
	public static void goPhoneCallAct(Context _context,String TAG,int gindex,String gid){
		Intent i=new Intent();
		Bundle b=new Bundle();
		b.putString("fromact", TAG);
		b.putString("groupid",gid);
		// The index is sent as a string, e.g. gindex 3 becomes "3".
		b.putString("groupindex", gindex+"");
		i.putExtras(b);
		// The same Intent object is kept in VCardKit.callFromActIntent, so the class set on the
		// next line is also seen through that field.
		VCardKit.callFromActIntent=i;
		
		// overridePendingTransition has to come directly after startActivity; it slides the call
		// screen in from the left.
		i.setClass(_context, PhoneCallAct.class);
		((Activity) _context).startActivity(i);
		((Activity) _context).overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);	
	}
	
	
	public static void goCallHistoryAct(Context _context,String TAG){
		Intent i=new Intent();
		Bundle b=new Bundle();
		b.putString("fromact", TAG);
		i.putExtras(b);
		i.setClass(_context, CallHistoryAct.class);
		_context.startActivity(i);
	}
	
	public static void gotoEditMyCardAct(Context _context,String sfilekey, String TAG) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("fromact", TAG);
		bundle.putString("targetlist", "other");
		bundle.putString("mode", "modify");
		// Concatenation turns a null sfilekey into the string "null", so the editor receives
		// "null" rather than no value.
		bundle.putString("cardid", "" + sfilekey);
		intent.putExtras(bundle);
		intent.setClass(_context, EditCardAct.class);
		_context.startActivity(intent);
	}
	
	
	/**
	 * 显示群组列表
	 */
	public static void gotoShowTeamListAct(Context _context,String TAG){
		Intent i =new Intent();
		Bundle b=new Bundle();
		b.putString("fromact", TAG);
		i.putExtras(b);
		i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		i.setClass(_context,TeamListAct.class);
		_context.startActivity(i);
	}
	
	
	/**
	 * 点击搜索按钮，调转到搜索页面
	 */
	public static void gotoSearchAct(Context _context,String TAG){
		Intent i =new Intent();
		Bundle b=new Bundle();
		b.putString("fromact", TAG);
		i.putExtras(b);
		i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		i.setClass(_context,SearchListAct.class);
		_context.startActivity(i);
	}

	/**
	 * 显示号簿主页面
	 */
	public static void goMainTopAct(Context _context,String TAG){
		new Intent();
		Intent i =new Intent();
		Bundle b=new Bundle();
		b.putString("fromact", TAG);
		i.putExtras(b);
		i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		
		// As in gotoLoadingAct, the caller finishes after the start, so _context must be an
		// Activity.
		i.setClass(_context,MainTop.class);
		_context.startActivity(i);
		((Activity) _context).finish();
	}
	
	/**
	 * 进入50key页面
	 */
	public static void goto50KeyList(Context _context, String TAG) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("fromact", TAG);
		// UserListAct gets the same group keys that gotoShowTeamUserList sends, here both set to
		// "-1" instead of an id.
		bundle.putString("groupid", "-1");
		bundle.putString("groupindex", "-1");

		intent.putExtras(bundle);
		intent.setClass(_context, UserListAct.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		
		_context.startActivity(intent);
	}


	/**
	 * 显示群组联系人列表
	 */
	public static void gotoShowTeamUserList(Context _context, String TAG,long groupindex, long groupID) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("fromact", "TeamListAct");
		// The long ids become decimal strings, e.g. groupID 7 becomes "7", matching the string
		// form the other methods use.
		bundle.putString("groupid", String.valueOf(groupID));
		bundle.putString("groupindex", String.valueOf(groupindex));
		
		intent.putExtras(bundle);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.setClass(_context, TeamUserListAct.class);
		_context.startActivity(intent);
	}


	/**
	 * 显示用户详细名片信息
	 */
	public static void gotoShowCardInfoAct(Context _context,String TAG,CardInfo ci) {
		if (ci != null) {
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.setClass(_context, ShowCardInfoAct.class);

			Bundle bundle = new Bundle();
			bundle.putString("fromact", TAG);
			bundle.putString("targetlist", "other");
			// Nothing is started when ci is null or when UtilToolKit.isNull reports its sFileKey
			// empty; the card is identified only by that key.
			if (!UtilToolKit.isNull(ci.sFileKey)) {
				bundle.putString("cardid", ci.sFileKey);
				intent.putExtras(bundle);
				_context.startActivity(intent);
			}
		}
	}

	public static void openRingtoneList(Context _context,
			String defaultRingtoneUrl) {
		Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
		// The picker lists ringtones only, and offers a "default" entry but no "silent" entry.
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE,
				RingtoneManager.TYPE_RINGTONE);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
		Uri ringtoneUri = null;
		// The picker's current selection is the given URI when one is passed, otherwise the
		// system's default ringtone; e.g. an empty defaultRingtoneUrl preselects
		// RingtoneManager.getDefaultUri(TYPE_RINGTONE).
		if (!UtilToolKit.isNull(defaultRingtoneUrl)) {
			ringtoneUri = Uri.parse(defaultRingtoneUrl);
		} else {
			ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
		}
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,
				ringtoneUri);
		((Activity) _context).startActivityForResult(intent,
				REQUEST_RINGTONE_PICKED);

	}
}
