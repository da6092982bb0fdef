/*
 * Shows the phone's call history as a list that the user filters by call type with three buttons.
 * Each filter change or resume starts a HistoryLoadThread that fills cardInfolist off the main
 * thread and then posts back to build an adapter. When a lock password is set and unlocked,
 * entries from the app's own history database are appended to the system entries. A long press
 * stores the row's CardInfo in curCardInfo and opens an action dialog whose item position selects
 * what to do with that entry. Bulk methods move entries between the system call log and the local
 * database.
 */
package com.mf.app.MyPhoneBook;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mf.kit.ActivityControl;
import com.mf.kit.CallHistoryListAdapter;
import com.mf.kit.CallHistoryListAdapter2;
import com.mf.kit.CardInfo;
import com.mf.kit.ContactKit5;
import com.mf.kit.MenuAdapter;
import com.mf.kit.RequestWebServer;
import com.mf.kit.UtilToolKit;
import com.mf.kit.VCardKit;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity is itself the listener for list touches, the three filter buttons, list clicks and
 * the action dialog; the two onClick overloads are told apart by parameter type (View versus
 * DialogInterface).
 */
public class CallHistoryAct extends Activity implements View.OnTouchListener, View.OnClickListener,
		DialogInterface.OnClickListener, AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {

	public static final String TAG = "CallHistoryAct";

	private GestureDetector gd1;
	private MyGesture mg1;
	public ListView historyList;
	/**
	 * Static and rewritten on every onCreate; MyLifeView is sized from these values.
	 */
	public static int screenWidth;
	public static int screenHeight;
	public Context _context;
	public CardInfo curCardInfo = null;
	public static boolean listReLoad = false;
	/**
	 * -1 means there is no scroll position to restore; the load thread calls setSelection only for
	 * other values.
	 */
	public int listPos = 0;
	/**
	 * Filled by loadData on the load thread and read by the adapters and the bulk save/delete
	 * methods; a load may replace it with a new list from ContactKit5.
	 */
	List<CardInfo> cardInfolist = null;

	BaseAdapter historyAdapter = null;
	HistoryLoadThread lastLoad = null; // the latest load; an older one that ends later is not shown
	/**
	 * The call type of the latest startLoad; onResume and the lock handler reload with it, so the
	 * first onResume loads type 0, the same as imageButton2.
	 */
	public int listType = 0;

	public ImageView titleimgkey;

	public Intent intent = null;
	public LinearLayout lltop = null;
	public LinearLayout ll2 = null;
	public Intent callsintent = null;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, and setFeatureInt after it, or the
		// custom title is not applied.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		this.setContentView(R.layout.callhistory);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_userlistact_title);
		screenWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = getWindow().getWindowManager().getDefaultDisplay().getHeight();
		_context = this;
		listPos = -1;
		intent = getIntent();

		// Shown while a danger-number request runs; RequestAddDangerHandler dismisses it when the
		// reply arrives.
		pDialog = new ProgressDialog(this);
		pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pDialog.setMessage("\u8bf7\u6c42\u4e2d\u8bf7\u7a0d\u7b49....");

		mg1 = new MyGesture();
		gd1 = new GestureDetector(this, mg1);
		lltop = (LinearLayout) findViewById(R.id.linearLayout01);

		ll2 = (LinearLayout) findViewById(R.id.linearLayout02);
		historyList = (ListView) findViewById(R.id.ListView01);
		historyList.setCacheColorHint(0);// 這個取消在螢幕滑動時會有黑屏問題
		historyList.setOnTouchListener(this);
		historyList.setOnItemLongClickListener(this);
		historyList.setOnItemClickListener(this);
		historyList.setFastScrollEnabled(true);
		Button but1 = (Button) findViewById(R.id.imageButton1);
		Button but2 = (Button) findViewById(R.id.imageButton2);
		Button but3 = (Button) findViewById(R.id.imageButton3);

		// Only theme IDs 0 and 1 restyle the list, header and buttons; any other value keeps the
		// layout's defaults.
		switch (VCardKit.ThemeID) {
		case 0:
			historyList.setBackgroundDrawable(getResources().getDrawable(R.drawable.listbackimage));
			lltop.setBackgroundDrawable(getResources().getDrawable(R.drawable.listbackimage));
			but1.setBackgroundResource(R.drawable.btn_dial);
			but2.setBackgroundResource(R.drawable.btn_dial);
			but3.setBackgroundResource(R.drawable.btn_dial);
			but1.setTextColor(Color.WHITE);
			but2.setTextColor(Color.WHITE);
			but3.setTextColor(Color.WHITE);
			break;
		case 1:
			historyList.setBackgroundDrawable(getResources()
					.getDrawable(R.drawable.listbackimage1));
			lltop.setBackgroundDrawable(getResources().getDrawable(R.drawable.listbackimage1));
			but1.setBackgroundResource(R.drawable.btn_dial_1);
			but2.setBackgroundResource(R.drawable.btn_dial_1);
			but3.setBackgroundResource(R.drawable.btn_dial_1);
			but1.setTextColor(Color.BLACK);
			but2.setTextColor(Color.BLACK);
			but3.setTextColor(Color.BLACK);
			break;
		}

		titleimgkey = (ImageView) findViewById(R.id.ImageView_title_right);
		TextView titleText = (TextView) findViewById(R.id.textTitle);
		titleText.setText(R.string.title_callhistoryact);
		titleText.setTextColor(Color.WHITE);
		but1.setOnClickListener(this);
		but2.setOnClickListener(this);
		but3.setOnClickListener(this);

		emptyText = (TextView) findViewById(R.id.TextView01);
		emptyText.setVisibility(View.GONE);
		searchProgressBar = (ProgressBar) findViewById(R.id.SearchProgressBar);
		searchProgressBar.setVisibility(View.INVISIBLE);
		try {
			// Uses reflection to reach the telephony service's getITelephony and call
			// cancelMissedCallsNotification, clearing the missed-call notification when the screen
			// opens. Any failure (missing method, access refused) is caught and logged, so the
			// screen still opens.
			TelephonyManager telephonyManager = (TelephonyManager) _context
					.getSystemService(android.content.Context.TELEPHONY_SERVICE);

			// getDeclaredMethod使我們可以存取 private 的方法
			Class<?> c = Class.forName(telephonyManager.getClass().getName());
			Method m = c.getDeclaredMethod("getITelephony");
			m.setAccessible(true);

			Object telphony = m.invoke(telephonyManager);
			if (telphony != null) {
				Class<?> iTelephony = telphony.getClass();
				Method cancel = iTelephony.getDeclaredMethod("cancelMissedCallsNotification");
				cancel.setAccessible(true);
				cancel.invoke(telphony);
			} else {
				UtilToolKit.OutMsg("Telephony service is null, can't call cancelMissedCallsNotification");
			}
		} catch (Exception e) {
			UtilToolKit.OutMsg(e.toString());
		}

	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onResume() {
		super.onResume();
		// A null shared database means the app was not initialised, so the loading screen is
		// started.
		if (VCardKit.dbkit==null) 
		{
			ActivityControl.gotoLoadingAct(_context, TAG);
		}
		boolean isFinish = PhoneCallAct.isFinish;
		// isDel is set by the delete dialog; the deleted entry is removed from the current list
		// and the contact and team lists are flagged to reload, then the flag is cleared at the
		// end of this method.
		if (VCardKit.isDel) {
			if (cardInfolist != null)
				cardInfolist.remove(curCardInfo);
			curCardInfo = null;
			UserListAct.userListReLoad = true;
			TeamUserListAct.teamUserListReLoad = true;
			if (historyAdapter != null)
				historyAdapter.notifyDataSetChanged();
		}
		// Save the current scroll position before reloading. The load thread restores it with
		// setSelection once the new adapter is set.
		listPos = -1;
		listPos = historyList.getFirstVisiblePosition();
		startLoad(listType);
		listReLoad = false;
		VCardKit.isDel = false;
	}

	/**
	 * The key icon is cleared and shown again only when a non-blank password exists and is
	 * currently unlocked (isKeyPassOk).
	 */
	public void startLoad(int calltype) {
		/********************印象淡化程式start***********************/
		titleimgkey.setImageResource(0);
		titleimgkey.setVisibility(View.INVISIBLE);
		if (VCardKit.MyKeyPassWord.trim().length() > 0 && VCardKit.isKeyPassOk) {
			titleimgkey.setVisibility(View.VISIBLE);
			titleimgkey.setImageResource(R.drawable.ico_key_s);
		}
		/********************印象淡化程式end***********************/

		listType = calltype;
		// Dropping the adapter makes the load thread build a new one. The adapter class then
		// follows the current lock state, and a notify on a stale adapter is avoided.
		historyAdapter = null;
		historyList.setAdapter(null);
		
		EditCardAct.defaultPhoneNumber = "";
		searchProgressBar.setVisibility(View.VISIBLE);
		// lastLoad is set before start, so the thread's final post can compare itself against it;
		// a thread whose result comes later than a newer load's sees a different lastLoad and
		// returns.
		HistoryLoadThread pthread = lastLoad = new HistoryLoadThread(calltype);
		pthread.start();
	}

	/**
	 * Runs on the load thread. synchronized keeps two quick button presses on this activity from
	 * clearing and refilling the list at the same time.
	 */
	public synchronized void loadData(int calltype) {
		if (cardInfolist != null)
			cardInfolist.clear();
		// On API levels up to DONUT no system history is read, so the list stays cleared, or null
		// if none was loaded before.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.DONUT) {
			cardInfolist = ContactKit5.loadHistoryList(this, calltype);
		}

		/********************印象淡化程式start***********************/
		if (UtilToolKit.isNull(VCardKit.MyKeyPassWord) || !VCardKit.isKeyPassOk)
			return;

		// The list can still be null here when the system load was skipped.
		if (cardInfolist == null) {
			cardInfolist = new ArrayList<CardInfo>();
		}
		VCardKit.dbkit.loadCallHistoryDbToList(cardInfolist);
		/********************印象淡化程式end***********************/
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d(TAG, "onKeyDown");
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back finishes the screen; when it was opened from LoadingAct, mMode is reset to 0
			// first. The method returns true, so every key press it sees is consumed.
			Bundle b = intent.getExtras();
			if (b != null) {
				if (b.getString("fromact").equals("LoadingAct")) {
					VCardKit.mMode = 0;
				}
			}
			finish();
			break;
		// The saved menu is cleared and rebuilt so the lock/unlock title matches the current
		// isKeyPassOk before the menu opens.
		case KeyEvent.KEYCODE_MENU:
			if (m_Menu != null) {
				m_Menu.clear();
				((Activity) _context).onCreateOptionsMenu(m_Menu);
			}
			((Activity) _context).openOptionsMenu();
			break;
		}
		return true;
	}

	public Menu m_Menu;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		m_Menu = menu;// 儲存下來給onKeyDown使用
		MenuInflater minf = this.getMenuInflater();
		minf.inflate(R.menu.menu_callhistory, menu);

		/********************印象淡化程式start***********************/
		if (VCardKit.isKeyPassOk) {
			// The same menu item locks or unlocks, so its title follows the current state.
			menu.findItem(R.id.item_historysetup).setTitle(R.string.unlock_item);
		} else {
			menu.findItem(R.id.item_historysetup).setTitle(R.string.lock_item);
		}
		/********************印象淡化程式end***********************/

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		/********************印象淡化程式start***********************/
		switch (item.getItemId()) {
		case R.id.item_back:
			finish();
			break;
		case R.id.item_historysetup:
			// The key dialog reports the result to setKeyPassHandler, which stores the new
			// password state and reloads.
			VCardKit.showTitleKeyImg(setKeyPassHandler, this);
			break;
		case R.id.menu_item_blacklist:
			ActivityControl.goSetupBlackListAct(this, TAG);
			break;	
		case R.id.item_mylifeview:
			// The view is added into the top layout and the second layout is hidden to make room
			// for it.
			MyLifeView mlv = new MyLifeView(this, screenWidth, screenHeight);
			lltop.addView(mlv);
			ll2.setVisibility(View.GONE);
			break;
		case R.id.menu_item_dangernum:
			ActivityControl.goDangernumListAct(this, TAG);
			break;
		}
		/***************** 印象淡化程式end ******************/

		return false;
	}

	/**
	 * Writes the entry into the contact call history using its first number. On success the entry
	 * becomes contact-only (dbID -1); the caller reloads the list (onResume) once it is done with
	 * it. Returns false on -1 or on any exception.
	 */
	public boolean addNewCardToHistory(CardInfo ci) {
		// insertCallHistory returns -1 when the row is not written; an entry with no phone number
		// throws on get(0), which is caught and yields false.
		try {
			long pid = ContactKit5.insertCallHistory(this, ci.NikeName, ci.Phone.get(0),
					ci.calltype, ci.callTime, ci.isnew);
			if (pid != -1) {
				UtilToolKit.OutMsg("addNewCardToHistory pid:" + pid);
				// When called from saveAllHistoryToContact the entry is appended to the list being
				// walked; the loop reaches it again but skips it because its dbID is now -1.
				cardInfolist.add(ci);
				ci.dbID = -1;
				ci.PeopleCursorid = pid;
				return true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		// Every touch on the list goes through the gesture detector so a horizontal fling can
		// close the screen.
		return gd1.onTouchEvent(arg1);
	}

	public class MyGesture implements GestureDetector.OnGestureListener {

		@Override
		public boolean onDown(MotionEvent arg0) {
			return false;
		}

		// 甩動
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			try {
				// A fling counts only if vertical drift is under 100 px. Leftward flings do
				// nothing; rightward ones close the screen, e.g. x from 50 to 200, y change 30,
				// velocityX 500 finishes it, going to the start-type setup first when opened from
				// LoadingAct.
				if (Math.abs(e1.getY() - e2.getY()) < 100) {
					if (e1.getX() - e2.getX() > 100 && Math.abs(velocityX) > 200) {
						return false;
					}

					if (e2.getX() - e1.getX() > 100 && Math.abs(velocityX) > 200) {
						Bundle b = intent.getExtras();
						if (b.getString("fromact").equals("LoadingAct")) {
							VCardKit.mMode = 0;
							ActivityControl.goSetupStartTypeAct(_context, "LoadingAct");
						}
						((Activity) _context).finish();
						return false;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		public void onLongPress(MotionEvent arg0) {
		}

		@Override
		public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent arg0) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent arg0) {
			return false;
		}
	}

	/**
	 * Opens the list screen named by the "fromact" extra; for TeamUserListAct the group id and
	 * index extras are parsed from strings, so non-numeric values throw NumberFormatException.
	 */
	public void gotoAct() {
		Bundle b = intent.getExtras();
		String fromAct = b.getString("fromact");
		if (fromAct.equalsIgnoreCase("UserListAct")) {
			ActivityControl.goto50KeyList(_context, TAG);
		}
		if (fromAct.equalsIgnoreCase("TeamListAct")) {
			ActivityControl.gotoShowTeamListAct(_context, TAG);
		}
		if (fromAct.equalsIgnoreCase("TeamUserListAct")) {
			String sgroupid = b.getString("groupid");
			long groupID = Long.valueOf(sgroupid);
			int groupindex = Integer.valueOf(b.getString("groupindex"));
			ActivityControl.gotoShowTeamUserList(_context, TAG, groupindex, groupID);
		}
		if (fromAct.equalsIgnoreCase("SearchListAct")) {
			ActivityControl.gotoSearchAct(_context, TAG);
		}
		((Activity) _context).overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
	}

	TextView emptyText;
	ProgressBar searchProgressBar;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each button reloads with its own call type: imageButton1 uses 1, imageButton2 uses 0,
		// imageButton3 uses 2.
		case R.id.imageButton1:
			startLoad(1);
			break;
		case R.id.imageButton2:
			startLoad(0);
			break;
		case R.id.imageButton3:
			startLoad(2);
			break;
		}
	}

	/******************* LongClick 顯示選單 **************************/
	private void openViewOptionDialog(View v) {
		// Rows without a tag carry no CardInfo and get no dialog. The dialog passes itself as
		// listener, so the chosen item's position arrives in onClick(DialogInterface, int).
		if (v.getTag() != null) {
			AlertDialog.Builder ad = new AlertDialog.Builder(CallHistoryAct.this);
			TextView textNickName = (TextView) v.findViewById(R.id.txtNickName);
			ad.setTitle(textNickName.getText());
			@SuppressWarnings("unused")
			MenuAdapter menulist = new MenuAdapter(_context, TAG);
			ad.setAdapter(new MenuAdapter(_context, TAG), CallHistoryAct.this);
			ad.show();
		}
	}

	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		try {
			switch (arg1) {
			case 0:
				// 打電話
				if (curCardInfo.state != null && curCardInfo.state[0].equalsIgnoreCase("2")) {
					VCardKit.checkToCall(this, curCardInfo);
				} else {
					if (curCardInfo.Phone == null || curCardInfo.Phone.size() <= 0) {
						String strres = _context.getResources().getString(R.string.phoneisempty);
						Toast.makeText(_context, strres, Toast.LENGTH_SHORT).show();
						
					} else {
						// Only the first phone number of the entry is dialled.
						String phonenum = curCardInfo.Phone.get(0);
						if (phonenum != null) {
							UtilToolKit.openPhoneCall(this, phonenum);
						} else { 
							String strres = _context.getResources().getString(R.string.phoneisempty);
							Toast.makeText(_context, strres, Toast.LENGTH_SHORT).show();
						} 
					} 
				}
				break;

			// 簡訊
			case 1:
				String phonenum = curCardInfo.Phone.get(0);
				if (phonenum != null) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_SENDTO);
					intent.setData(Uri.parse("smsto:" + phonenum));
					startActivity(intent);
				}
				break;
			// 電子郵件
			case 2:
				if (curCardInfo != null && curCardInfo.Mail != null && curCardInfo.Mail.size() > 0) {
					String strMail = curCardInfo.Mail.get(0);
					Intent intent = VCardKit.getSendEmailToIntent(this, strMail);
					startActivity(intent);
				}
				break;
			// 編輯
			case 3:
				if (!UtilToolKit.isNull(curCardInfo.NikeName)) {
					ActivityControl.gotoEditMyCardAct(this, curCardInfo.sFileKey, TAG);
				} else {
					String num = curCardInfo.Phone.get(0);
					EditCardAct.defaultPhoneNumber = num;
					ActivityControl.gotoNewCardAct(this, TAG, "-1");
				}
				break;
			case 4:
				try {
					if (!UtilToolKit.isNull(curCardInfo.NikeName)) {
						deleteCurCard();
					} else {
						String num = curCardInfo.Phone.get(0);
						EditCardAct.defaultPhoneNumber = num;
						ActivityControl.goto50KeyList(_context, TAG);

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 5:
				try {
					String num = curCardInfo.Phone.get(0);
					if (UtilToolKit.isNull(curCardInfo.NikeName)) {
						deleteCurCard();
						return;
					}
					UtilToolKit.addAndremoveBlackList(this, num);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 6:
				try {
					String num = curCardInfo.Phone.get(0);
					if (!UtilToolKit.isNull(curCardInfo.NikeName)) {
						pDialog.show();
						UtilToolKit.addToDangerBlackList(_context, RequestAddDangerHandler, num);
					} else {
						UtilToolKit.addAndremoveBlackList(this, num);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 7:
				try {
					String num = curCardInfo.Phone.get(0);
					pDialog.show();
					UtilToolKit.addToDangerBlackList(_context, RequestAddDangerHandler, num);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// The row tag is stored before the dialog opens because the dialog handler and
		// deleteCurCard act on curCardInfo.
		curCardInfo = (CardInfo) arg1.getTag();
		this.openViewOptionDialog(arg1);
		return true; // consumed, so the click does not also open the card
	}

	@Override
	public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
		curCardInfo = (CardInfo) v.getTag();
		// Tapping an unnamed entry does nothing; only named entries open the card view.
		if (!UtilToolKit.isNull(curCardInfo.NikeName))
			ActivityControl.gotoShowCardInfoAct(this, TAG, curCardInfo);
	}

	/**
	 * Asks for confirmation, showing the name or, when empty, the first number in the message.
	 */
	private void deleteCurCard() {
		String strdel = _context.getResources()
				.getString(R.string.dialog_msg_deletehistory);
		String strcancel = _context.getResources().getString(android.R.string.cancel);
		String strok = _context.getResources().getString(android.R.string.ok);
		String s = UtilToolKit.isNull(curCardInfo.NikeName) ? curCardInfo.Phone.get(0) : (curCardInfo.NikeName);
		new AlertDialog.Builder(this).setTitle(R.string.deletehistory)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage(s + strdel)
				.setPositiveButton(strok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Two separate deletes may run: the system call log row when _ID is set,
						// and the local database row when dbID is set.
						if (curCardInfo._ID != -1 && Build.VERSION.SDK_INT > Build.VERSION_CODES.DONUT) {
							int type = curCardInfo.calltype;
							boolean isOK = ContactKit5.deleteContactHistoryWithID(_context,
									curCardInfo._ID);
							if (isOK) {
								VCardKit.isDel = true;
								String strres = _context.getResources().getString(R.string.delete);
								String strres1 = _context.getResources().getString(R.string.ok);
								Toast.makeText(_context, strres + " " + strres1, Toast.LENGTH_SHORT).show();
								// Calling onResume directly removes the entry from the list and
								// reloads; because onResume sets curCardInfo to null, the null
								// check below skips the second delete after this branch ran.
								onResume();
							}

						}

						if (curCardInfo != null && curCardInfo.dbID != -1) {
							VCardKit.dbkit.deleteCallHistoryFromdb(curCardInfo.dbID);
							VCardKit.isDel = true;
							String strres = _context.getResources().getString(R.string.delete);
							String strres1 = _context.getResources().getString(R.string.ok);
							Toast.makeText(_context, strres + " " + strres1, Toast.LENGTH_SHORT)
									.show();
							onResume();
						}
					}
				})
				.setNegativeButton(strcancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Cancel.
					}
				}).show();
	}

	/**************** 從通訊錄資料移除所有歷史資料 ****************************/
	public void deleteAllHistoryFromContact() {
		// Each entry's system call log row is deleted by its _ID; the list itself is not changed
		// or reloaded.
		if (cardInfolist != null) {
			for (int i = 0; i < cardInfolist.size(); i++) {
				CardInfo ci = cardInfolist.get(i);
				ContactKit5.deleteContactHistoryWithID(this, ci._ID);
			}
		} else {
			return;
		}
	}

	/**************** 將資料庫中的通話歷史寫回通訊錄 ****************************/
	public void saveAllHistoryToContact() {
		if (cardInfolist != null) {
			for (int i = 0; i < cardInfolist.size(); i++) {
				CardInfo ci = cardInfolist.get(i);
				// Only entries stored in the database but not in the system log are copied. dbid
				// is saved first because a successful addNewCardToHistory overwrites ci.dbID with
				// -1, and that saved id is used to delete the database row.
				if (ci.dbID != -1 && ci.PeopleCursorid == -1) {
					long dbid = ci.dbID;
					boolean isAdd = addNewCardToHistory(ci);
					if (isAdd) {
						VCardKit.dbkit.deleteCallHistoryFromdb(dbid);
					}
				}
			}
			// One reload after the loop, so no reload replaces the list while it is walked.
			onResume();

		} else {
			return;
		}

	}

	/**************** 從通訊錄歷史將資料備份到資料庫 ****************************/
	public void saveAllHistoryToDB() {
		if (cardInfolist != null) {
			for (int i = 0; i < cardInfolist.size(); i++) {
				CardInfo ci = cardInfolist.get(i);
				// Copies system-only entries into the database, records the new dbID and current
				// lock password, clears PeopleCursorid, then deletes the matching system row by
				// number, direction and time. INCOMING_TYPE passes flags (true, false),
				// OUTGOING_TYPE (false, true), any other type (false, false).
				if (ci.PeopleCursorid != -1 && ci.dbID == -1) {
					int dbid = VCardKit.dbkit.insertCardInfoToHistoryDB(ci.NikeName,
							ci.Phone.get(0), ci.calltype + "", ci.callTime + "", ci.isnew);
					if (dbid != -1) {
						ci.dbID = dbid;
						ci.isKeyPassWard = VCardKit.CallHistoryKeyPassWord;
						long l = ci.PeopleCursorid;
						ci.PeopleCursorid = -1;
						int calltype = ci.calltype;
						ContactKit5.deleteContactHistory(_context, ci.Phone.get(0).toString(),
								calltype == CallLog.Calls.INCOMING_TYPE, calltype == CallLog.Calls.OUTGOING_TYPE, ci.callTime + "");
					}

				}
			}
		} else {
			return;
		}

	}

	/************** 設定通訊錄是否有印象淡化程式鈴現中 **************************/

	final Handler setKeyPassHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();

			int lockStateChange = b.getInt("LockStateChange");
			switch (lockStateChange) {
			// 鎖定
			case 1:
				VCardKit.CallHistoryKeyPassWord = VCardKit.MyKeyPassWord;
				break;
			// 取消鎖定
			case 2:
				VCardKit.CallHistoryKeyPassWord = "";
				break;
			case 3:
				VCardKit.CallHistoryKeyPassWord = VCardKit.MyKeyPassWord;
				break;
			}

			Log.d(TAG, "VCardKit.CallHistoryKeyPassWord:" + VCardKit.CallHistoryKeyPassWord);

			VCardKit.dbkit.updateCallHistorykeyPass(VCardKit.CallHistoryKeyPassWord);

			startLoad(listType);
			super.handleMessage(msg);
		}
	};

	private class HistoryLoadThread extends Thread {
		ProgressDialog prodDialog = null;
		/**
		 * Created in the constructor, which startLoad calls on the main thread, so posted
		 * runnables run on the main thread's looper.
		 */
		final Handler handler = new Handler();
		int calltype = 0;

		public HistoryLoadThread(int type) {
			this.calltype = type;
		}

		@Override
		public void run() {
			// The first post clears the list on the main thread, while loadData then runs on this
			// background thread.
			handler.post(new Runnable() {
				public void run() {
					historyList.setAdapter(null);
					emptyText.setVisibility(View.GONE);
				}
			});
			loadData(calltype);
			handler.post(new Runnable() {
				public void run() {
					if (lastLoad != HistoryLoadThread.this)
						return;
					// After startLoad the adapter is null, so a new one is built:
					// CallHistoryListAdapter2 when there is no password or it is locked,
					// CallHistoryListAdapter otherwise.
					if (historyAdapter == null) {
						if (UtilToolKit.isNull(VCardKit.MyKeyPassWord) || !VCardKit.isKeyPassOk) {
							historyAdapter = new CallHistoryListAdapter2(CallHistoryAct.this, cardInfolist,
									calltype);
						} else {
							historyAdapter = new CallHistoryListAdapter(CallHistoryAct.this, cardInfolist,
									calltype);
						}
						historyList.setAdapter(historyAdapter);
						if (listPos != -1)
							historyList.setSelection(listPos);
					} else {
						historyAdapter.notifyDataSetChanged();
					}
					searchProgressBar.setVisibility(View.INVISIBLE);
				}
			});
		}

		public void cancel() {
			if (prodDialog != null) {
				if (prodDialog.isShowing())
					prodDialog.dismiss();
			}
			 
		} 
	}
	public ProgressDialog pDialog = null;
	/**
	 * Handles the danger-number request result: the progress dialog is dismissed for every
	 * message, an error or success toast is shown for the known codes, and other codes only
	 * dismiss it.
	 */
	private final Handler RequestAddDangerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			String[] ss = { "0", "0", "1" };
			pDialog.dismiss();
			try {
				switch (msg.what) {
				case RequestWebServer.REQUEST_ERROR:
				case RequestWebServer.REQUEST_WEB_ERROR:
					Toast.makeText(
							_context,
							_context.getString(R.string.webrequesterror),
							Toast.LENGTH_SHORT).show();
					break;
				// ok
				case RequestWebServer.REQUEST_OK:
					String[] obj=(String[]) msg.obj;
					Toast.makeText(
							_context,
							_context.getString(R.string.adddangernumok),
							Toast.LENGTH_SHORT).show();
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

}
