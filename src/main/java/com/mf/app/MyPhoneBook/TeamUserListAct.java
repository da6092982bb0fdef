/*
 * Shows the contacts of one group in a grid and lets the user call, text, mail, edit, delete,
 * share or blacklist a contact from a long-press menu. onCreate and onNewIntent read the group
 * through showGroup. onResume then starts a load through startList50 whenever teamUserListReLoad,
 * VCardKit.isDel or VCardKit.isModify is set. search50Thread fills a new list off the UI thread
 * and posts it back to the grid's adapter. curCardInfo carries the tapped card from the click
 * handlers to the dialog callbacks and deleteCurCard, and MyGesture turns horizontal swipes on the
 * grid into navigation.
 */
package com.mf.app.MyPhoneBook;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mf.kit.ActivityControl;
import com.mf.kit.CardInfo;
import com.mf.kit.CardListAdapter;
import com.mf.kit.ContactCardListAdapter;
import com.mf.kit.ContactKit5;
import com.mf.kit.GroupBean;
import com.mf.kit.MenuAdapter;
import com.mf.kit.UtilToolKit;
import com.mf.kit.VCardKit;
import com.seltatia.ad.AdBanner;
import com.wooboo.adlib_android.WoobooAdView;

import java.util.ArrayList;
import java.util.List;

import net.youmi.android.AdView;

/**
 * The activity is its own listener for grid clicks, long clicks and touches, and for the
 * long-press option dialog, whose chosen row index arrives in onClick(DialogInterface, int).
 */
public class TeamUserListAct extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		DialogInterface.OnClickListener, View.OnTouchListener {

	public static final int IMAGEBUTTON01 = 1048577;
	public static final int IMAGEBUTTON02 = 1048578;
	public static final int IMAGEBUTTON03 = 1048579;
	public static final int IMAGEBUTTON04 = 1048580;
	public static final int IMAGEBUTTON05 = 1048581;

	private static final String TAG = "TeamUserListAct";
	/**
	 * Static flag that makes the next onResume run a full load through startList50. onCreate and
	 * onNewIntent set it, and onResume clears it once the load has started.
	 */
	public static boolean teamUserListReLoad = false;


	/**
	 * Kept so dialog listeners and inner classes can reach the activity as a Context.
	 */
	public Context _context = this;

	String otherTitle = "";
	/**
	 * Stays "-1" when the extras carry no group id. It is later passed to Long.parseLong for the
	 * adapters and to the new-card and phone-call screens.
	 */
	public String strGroupID = "-1";
	/**
	 * Index into VCardKit.CardGroupListInfo, parsed from the "groupindex" extra.
	 */
	public int groupindex = -1;
	public boolean groupMode = false;
	public GroupBean curGroupBean = null;
	/**
	 * Card behind the last click or long press, read later by the dialog handlers. onResume clears
	 * it after a delete.
	 */
	CardInfo curCardInfo=null;
	public List<CardInfo> curCardList = null;
	int curCardId = -1;
	public int ListPos = 0;

	public ImageView titleimgkey;

	public BaseAdapter listAdapter = null;
	public Menu m_cardOption;

	GridView gUserListView;
	TextView emptyText;
	ProgressBar searchProgressBar;

	Thread mThread=null;
	
	RelativeLayout adlayout;
	
	public int oldScrollY=0;
	
	private MyGesture mg1=null;
	private  GestureDetector gd1=null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题
		setContentView(R.layout.teamuserlist);
		// The detector is fed only from onTouch, and only in normal mode.
		mg1 = new MyGesture(this);
		gd1 = new GestureDetector(this, mg1);		
		
		titleimgkey = (ImageView) findViewById(R.id.ImageView_title_right);

		listAdapter=null;
		UtilToolKit.OutMsg("----------TeamUserListAct----------");
		// These static and instance fields are reset before showGroup fills them. The reload flag
		// is set again at the end of onCreate so that the first onResume loads the list.
		teamUserListReLoad = false;
		strGroupID = "-1";
		groupindex = -1;
		
		Intent intent = getIntent();
		Bundle b = intent.getExtras();
		
		// With no database loaded, the user is sent to the loading screen. finish() only schedules
		// the close, so the rest of onCreate still runs.
		if (VCardKit.dbkit == null) {
			ActivityControl.gotoLoadingAct(_context, null);
			this.finish();
		}
		
		
		showGroup(intent, b);

		gUserListView = (GridView) findViewById(R.id.gridView1);
		gUserListView = (GridView) findViewById(R.id.gridView1);
		gUserListView.setBackgroundResource(R.drawable.listbackimage);
		gUserListView.setCacheColorHint(0);
		// Mode 2 gives three columns and mode 1 a single column. Any other value keeps the column
		// count from the layout.
		if(VCardKit.UserListMode==2)
			 gUserListView.setNumColumns(3);
		else if(VCardKit.UserListMode==1)
			gUserListView.setNumColumns(1);
		
		gUserListView.setOnItemClickListener(this);
		gUserListView.setOnItemLongClickListener(this);
		// Routes raw touches to the gesture detector for swipe navigation.
		gUserListView.setOnTouchListener(this);
		
		emptyText = (TextView) findViewById(R.id.TextView01);
		emptyText.setVisibility(View.GONE);

		searchProgressBar = (ProgressBar) findViewById(R.id.SearchProgressBar);
		searchProgressBar.setVisibility(View.INVISIBLE);

		addADView();
		ListPos = 0;
		teamUserListReLoad = true;		
		
		
	}

	/**
	 * Reads the group from the extras and shows its name and colour in the title.
	 */
	private void showGroup(Intent intent, Bundle b) {
		// Without extras nothing is read and groupMode stays false. Integer.valueOf throws
		// NumberFormatException if "groupindex" is missing or not numeric.
		if (intent != null && b != null) {
			strGroupID = b.getString("groupid");
			if (strGroupID == null)
				strGroupID = "-1";
			groupindex = Integer.valueOf(b.getString("groupindex"));
			// Empty until search50Thread posts its result, so onResume's remove() has a list to
			// act on.
			curCardList = new ArrayList<CardInfo>();

			groupMode = true;
			// get() throws if groupindex is outside the group list.
			curGroupBean = VCardKit.CardGroupListInfo.get(groupindex);
			
			TextView tv = (TextView) findViewById(R.id.textTitle);
			if (curGroupBean != null)
				tv.setText(curGroupBean.getName());
			tv.setTextSize(18f);
			tv.setTextColor(Color.WHITE);
			
			setTitleColor(Color.GREEN);
			
			//根据分组设置颜色
			int gcolor=VCardKit.teamColors[curGroupBean.getColorIndex()];
			Bitmap input = BitmapFactory.decodeResource(this.getResources(),R.drawable.selectbreak);
			// A white group colour skips the tint, so the title bar keeps its layout background.
			if(gcolor!=Color.WHITE && input!=null){
				BitmapDrawable bmpDraw = new BitmapDrawable(input);
				LinearLayout ll=(LinearLayout) findViewById(R.id.linearLayout_title);

				bmpDraw.setColorFilter(gcolor, PorterDuff.Mode.SRC_ATOP);
				 int colorFrom = gcolor; 
				 int colorTo = gcolor; 
				 // All three gradient stops are gcolor, so the shader paints the title bar in one
				 // solid group colour. For example, a group with colour index 2 gets
				 // VCardKit.teamColors[2].
				 LinearGradient linearGradientShader = new LinearGradient(220, 0, 220, 25, new int[]{colorFrom,gcolor,colorTo}, null, Shader.TileMode.MIRROR);
				 ShapeDrawable sd = new ShapeDrawable();
				 sd.getPaint().setShader(linearGradientShader);
				 ll.setBackgroundDrawable(sd);
			}
		}
	}

	/**
	 * Brought to the front (REORDER_TO_FRONT) for another group: that group shows and reloads.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so that later getIntent() calls see the new group.
		setIntent(intent);
		showGroup(intent, intent.getExtras());
		teamUserListReLoad = true;
	}

	@Override
	public boolean onTouch(View arg0, MotionEvent me) {	
		// Swipes are recognised only in mode 0 and when no default phone number is pending.
		// Returning false in other cases leaves the touch entirely to the grid.
		if (UtilToolKit.isNull(EditCardAct.defaultPhoneNumber)
				&& VCardKit.mMode == 0) {
			return gd1.onTouchEvent(me);
		}
		else
			return false;		
	}
	

	/**
	 * 添加广告
	 */
	public void addADView() {
		UtilToolKit.OutMsg("addADView:true");
		// 添加广告
			adlayout = (RelativeLayout) findViewById(R.id.relativeLayout1);
			adlayout.setVisibility(View.GONE);
			ProgressBar bar = (ProgressBar) findViewById(R.id.ProgressBar01);			
			adlayout.setVisibility(View.VISIBLE);
			if (VCardKit.ISAdString == "WOOBOO") {
				WoobooAdView ad = new WoobooAdView(this,"YOUR_WOOBOO_PUBLISHER_ID", 0, Color.RED, 40);
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
				ad.setLayoutParams(params);
				adlayout.addView(ad);
			} else if (VCardKit.ISAdString == "SELTATIA") {
				adlayout.setVisibility(View.VISIBLE);
				// Seltatia publisher id
				AdBanner banner = new AdBanner(this, 0, 43, 8, 1);

				adlayout.addView(banner);
			} else if (VCardKit.ISAdString == "YOUMI") {
				AdView adView = new AdView(this);
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
				adlayout.addView(adView, params);
			}
			
		}

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {

		System.out.println("arg:::::" + arg0 + " " + arg2 + " " + arg3);
			// The row's tag holds its CardInfo. Returning true below consumes the press, so
			// onItemClick does not also fire.
			curCardInfo=(CardInfo)(arg1.getTag());
			openViewOptionDialog(arg1);
		return true;
	}

	public void startList50(String strKey) {

		UtilToolKit.OutMsg("----------startList50----------");
		// Nulling the adapter makes the posted result build a fresh adapter for the new list
		// instead of notifying the old one.
		listAdapter=null;
		mThread=null;
		titleimgkey.setImageResource(0);
		titleimgkey.setVisibility(View.INVISIBLE);
		// The key icon appears only when a password is set and the user has unlocked it.
		if (VCardKit.MyKeyPassWord.trim().length() > 0 && VCardKit.isKeyPassOk) {
			titleimgkey.setVisibility(View.VISIBLE);
			titleimgkey.setImageResource(R.drawable.ico_key_s);
		}

		searchProgressBar.setVisibility(View.VISIBLE);
		// The grid stays disabled until search50Thread's posted runnable re-enables it.
		gUserListView.setEnabled(false);

		search50Thread pthread = new search50Thread(strKey, groupMode);
		pthread.start();
	}

	@Override
	public void onClick(View button) {
		int id = button.getId();
		switch (id) {
		case R.id.ButtonCancel:
			// The cancel button reuses the Back branch of onKeyDown, which does not read the null
			// event.
			onKeyDown(KeyEvent.KEYCODE_BACK, null);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {

		System.out.println("Item click");		
		curCardInfo=(CardInfo) v.getTag();
		
		// In these two modes a tap returns the contact instead of opening it. The content URI goes
		// into VCardKit.returnIntent, LoadingAct.isFinish is set, and the activity closes.
		if (VCardKit.mMode == -1996488664 || VCardKit.mMode == -1996488662) {
			Intent intent = new Intent();
			intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "MyPhoneBook");
			Uri selectedUri = curCardInfo.content_uri;
			System.out.println("Item click:"+selectedUri.toString());
			intent.setData(selectedUri);
			VCardKit.returnIntent=intent;
			LoadingAct.isFinish=true;
			this.finish();
		} else {
			// Normally the card is shown. When a default phone number is pending, the card is
			// opened for editing instead.
			if (UtilToolKit.isNull(EditCardAct.defaultPhoneNumber)) {
	
				ActivityControl.gotoShowCardInfoAct(this,TAG,curCardInfo);
					
				
			} else {
				ActivityControl.gotoEditMyCardAct(this, curCardInfo.sFileKey,TAG);			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		m_cardOption = menu;
		// Returning false suppresses the menu outside normal mode or while a default phone number
		// is pending.
		if (!UtilToolKit.isNull(EditCardAct.defaultPhoneNumber)
				|| VCardKit.mMode != 0)
			return false;
		getMenuInflater().inflate(R.menu.menu_teamuserlistact, menu);

		// The lock item's label reflects the current unlock state.
		if(VCardKit.isKeyPassOk)
			menu.findItem(R.id.lock_item).setTitle(R.string.unlock_item);
		else
			menu.findItem(R.id.lock_item).setTitle(R.string.lock_item);
		return super.onCreateOptionsMenu(menu);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.menu_item_blacklist:
			ActivityControl.goSetupBlackListAct(this, TAG);
			break;
		case R.id.menu_item_dangernum:
			ActivityControl.goDangernumListAct(this,TAG);
			break;

		case R.id.add_newitem:
			// The new card is created in the group shown here.
			ActivityControl.gotoNewCardAct(this, TAG,strGroupID);
			break;

		case R.id.show_50keyact:
			// Switching to the key list or the group list closes this screen rather than stacking
			// on it.
			ActivityControl.goto50KeyList(this,TAG);
			this.finish();
			break;
		case R.id.search_item:
			ActivityControl.gotoSearchAct(this,TAG);
			break;

		case R.id.lock_item:
			// setKeyPassHandler is passed along so that the list reloads after the lock state
			// changes.
			VCardKit.showTitleKeyImg(setKeyPassHandler, this);
			break;

		case R.id.group_show:
			ActivityControl.gotoShowTeamListAct(this,TAG);
			this.finish();
			break;
		}

		return false;
	}

	@Override
	public void onStart() {

		super.onStart();

		showTutorial(TAG);
		
	    // Replays the grid's layout animation on every start, not only the first.
	    gUserListView.startLayoutAnimation();		
	}

	@Override
	public void onPause() {

		super.onPause();
		Log.i(TAG,"onPause");
	}

	@Override
	public void onResume() {		
		
		// Sends the user to the loading screen when the database is gone, but the rest of onResume
		// still runs.
		if (VCardKit.dbkit == null) 
		{
			ActivityControl.gotoLoadingAct(_context, TAG);			
		}
		
		if (listAdapter != null && gUserListView!=null) {
			
			// Picks up a column mode that was changed while this screen was in the background.
			if(VCardKit.UserListMode==2)
				gUserListView.setNumColumns(3);
			else if(VCardKit.UserListMode==1)
				gUserListView.setNumColumns(1);

			listAdapter.notifyDataSetChanged();
		}

		// Theme 0 and theme 1 have their own backgrounds. Other theme values keep the current one.
		switch(VCardKit.ThemeID)
		{
		case 0:
			gUserListView.setBackgroundDrawable(getResources().getDrawable(R.drawable.listbackimage));
			break;
		case 1:
			gUserListView.setBackgroundDrawable(getResources().getDrawable(R.drawable.listbackimage1));
			break;
		}		
		
		// A delete drops curCardInfo from the in-memory list and reloads, since the adapter keeps
		// its own copy of the cards. Otherwise a full reload happens only when teamUserListReLoad
		// is set, and the adapter is just refreshed.
		if (VCardKit.isDel || VCardKit.isModify||teamUserListReLoad ) {
			if(VCardKit.isDel){
				try
				{
					// If curCardList is still null, the exception is caught, and the reload set
					// below rebuilds the list anyway.
					curCardList.remove(curCardInfo);
					curCardInfo=null;
				}
				catch(Exception e){
					e.printStackTrace();
				}
				teamUserListReLoad=true;
			}
			VCardKit.isDel = false;
			VCardKit.isModify = false;
			// Tells the full user list to reload too, since it shows the same cards.
			UserListAct.userListReLoad=true;			
			ListPos=-1;
			if(teamUserListReLoad)
				 startList50(strGroupID);
			if(listAdapter!=null)
				listAdapter.notifyDataSetChanged();
			teamUserListReLoad=false;
		}
		super.onResume();

	}

	public void showTutorial(String tag) {

		if (groupMode) {
		}

	}

	/**
	 * Created on the UI thread, so handleMessage runs there. Every LockStateChange value ends in
	 * the same full reload.
	 */
	final Handler setKeyPassHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// process incoming messages here
			switch (msg.getData().getInt("LockStateChange")) {
			case 1:
				break;
			case 2:
				break;
			}
			startList50(strGroupID);
			super.handleMessage(msg);
		}
	};

	/**
	 * A row without a tag has no card, so no dialog opens. The title comes from the row's nickname
	 * view.
	 */
	private void openViewOptionDialog(View v) {

		if (v.getTag() == null)
			return;
		AlertDialog.Builder ad = new AlertDialog.Builder(this);

		TextView textNickName = (TextView) v.findViewById(R.id.txtNickName);

		ad.setTitle(textNickName.getText());

		MenuAdapter spa = new MenuAdapter(_context,TAG);
		ad.setAdapter(spa, this);
		ad.show();

	}

	/**
	 * Asks for confirmation before dialling a card whose state marks it as do-not-disturb. On OK
	 * it dials the first phone number, or toasts when there is none.
	 */
	public void checkToCall() {
		LayoutInflater.from(this);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("注意！");
		builder.setMessage(curCardInfo.NikeName+" 是勿打扰的状态，确定拨打吗？");
		
		
		
		builder.setCancelable(true);

		builder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {

						if (curCardInfo.Phone != null
								&& curCardInfo.Phone.size() > 0) {
							String phonenum = curCardInfo.Phone.get(0);
							if (phonenum != null)
								UtilToolKit.openPhoneCall(TeamUserListAct.this, phonenum);
						} else {
							String strres = _context.getResources().getString(
									R.string.phoneisempty);
							Toast.makeText(_context, strres, Toast.LENGTH_SHORT)
							.show();
						}
					}
				});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
		AlertDialog alert = builder.show();

	}
	
	/**
	 * Dialog rows map as follows: 0 call, 1 SMS, 2 email, 3 edit, 4 delete, 5 share, 6 blacklist.
	 * Any exception is printed and the action silently does nothing.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			switch (which) {
			
			case 0:

				// A state[0] of "2" routes the call through checkToCall's confirmation instead of
				// dialling at once.
				if (curCardInfo.state != null && curCardInfo.state[0].equalsIgnoreCase("2")) {
					checkToCall();
					return;
				}
				
				if (curCardInfo.Phone != null && curCardInfo.Phone.size() > 0) {
					String phonenum = curCardInfo.Phone.get(0);
					if (phonenum != null)
						UtilToolKit.openPhoneCall(this, phonenum);
				} else {
					String strres = _context.getResources().getString(
							R.string.phoneisempty);
					Toast.makeText(_context, strres, Toast.LENGTH_SHORT).show();
				}
				break;
			case 1:
				if (curCardInfo.Phone == null || curCardInfo.Phone.size() == 0) {
					Toast.makeText(_context, _context.getResources().getString(R.string.phoneisempty), Toast.LENGTH_SHORT).show();
					break;
				}
				String phonenum = curCardInfo.Phone.get(0);
				if (phonenum != null) {

					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_SENDTO);
					// The smsto: URI opens a message composer addressed to the first number.
					intent.setData(Uri.parse("smsto:" + phonenum));
					startActivity(intent);
				}
				break;
			case 2: {

				// Emails are loaded on demand from the system contact when the card has a contact
				// row id above zero.
				if (curCardInfo.PeopleCursorid > 0)
				{
					ContactKit5.setContactEmailsToCardInfo(""+curCardInfo.PeopleCursorid, this, curCardInfo);
				}
				if (curCardInfo.Mail != null && curCardInfo.Mail.size() > 0) {
					String strEmail = curCardInfo.Mail.get(0);
					if (strEmail != null)
						UtilToolKit.openSendMail(this, strEmail);
				} else {
					String strres = _context.getResources().getString(
							R.string.mailisempty);
					Toast.makeText(_context, strres, Toast.LENGTH_SHORT).show();
				}
				break;
			}
			case 3:
				ActivityControl.gotoEditMyCardAct(_context,
						curCardInfo.sFileKey,TAG);
				break;
				
			case 4:	
				deleteCurCard();				
				break;

			case 5:
				// getShareIntent may return null, and then nothing is started.
				Intent intent = VCardKit.getShareIntent(_context, curCardInfo);
				if (intent != null)
					startActivity(intent);
				break;
			case 6:
			{
				if (curCardInfo.Phone == null || curCardInfo.Phone.size() == 0) {
					Toast.makeText(_context, _context.getResources().getString(R.string.phoneisempty), Toast.LENGTH_SHORT).show();
					break;
				}
				String num= curCardInfo.Phone.get(0);
				// Only the first phone number is passed to addAndremoveBlackList.
				UtilToolKit.addAndremoveBlackList(this, num);
				break;
			}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Consumes Menu and Back; every other key goes to the system. The menu is rebuilt on each Menu
	 * press because its content depends on mode and lock state.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		Log.d(TAG,"onKeyDown");
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			if(m_cardOption!=null){
				m_cardOption.clear();				
				((Activity) _context).onCreateOptionsMenu(m_cardOption);
			}
			
			((Activity) _context).openOptionsMenu();
			break;

		case KeyEvent.KEYCODE_BACK:
			// Back sets the finish flags of LoadingAct and PhoneCallAct, then returns to the group
			// list and closes this screen.
			LoadingAct.isFinish=true;
			PhoneCallAct.isFinish=true;
			ActivityControl.gotoShowTeamListAct(this,TAG);
			this.finish();
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	/**
	 * Opens EditCardAct directly in "modify" mode for the given card id, with "UserListAct" passed
	 * as the calling screen.
	 */
	private void gotoEditMyCardAct(int cardid) {

		Intent intent = new Intent();
		Bundle b = new Bundle();
		b.putString("fromact", "UserListAct");
		b.putString("targetlist", "other");
		b.putString("mode", "modify");
		b.putString("cardid", "" + cardid);
		intent.putExtras(b);
		intent.setClass(this, EditCardAct.class);
		startActivity(intent);
	}

	private void gotoSearchAct() {
	}

	public void onNothingSelected(AdapterView<?> arg0) {
	}

	private void deleteCurCard() {

		String strdel = _context.getResources().getString(
				R.string.dialog_msg_deletecard);
		String strcancel = _context.getResources().getString(
				android.R.string.cancel);
		String strok = _context.getResources().getString(android.R.string.ok);

		// Nothing is deleted until OK is pressed. If the removal reports failure, nothing changes
		// and no message is shown.
		new AlertDialog.Builder(this).setTitle(R.string.dialog_title_deletecard)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage(curCardInfo.getDisplayName() + strdel)
				.setPositiveButton(strok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						if(VCardKit.removeVCardFromContactAndDB(_context,curCardInfo))
						{
							VCardKit.isDel = true;
							String strres = _context.getResources().getString(
									R.string.delete);
							String strres1 = _context.getResources().getString(
									R.string.ok);
							Toast.makeText(_context, strres + " " + strres1,
									Toast.LENGTH_SHORT).show();
							// Calling onResume directly with isDel set drops curCardInfo from the
							// list and reloads without leaving the screen.
							onResume();							
						}
					}
				})
				.setNegativeButton(strcancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						/* User clicked Cancel */
					}
				}).show();

	}

	private class search50Thread extends Thread {

		ProgressDialog prodDialog = null;

		/**
		 * Initialised when startList50 builds the thread on the UI thread, so the posted runnables
		 * run on the UI thread.
		 */
		final Handler handler = new Handler();

		final boolean gMode;

		public search50Thread(String strkey, boolean gmode) {

			gMode = gmode;
		}

		public void run() {

			handler.post(new Runnable() {
				public void run() {

					searchProgressBar.setVisibility(View.VISIBLE);
					emptyText.setVisibility(View.GONE);
				}
			});

			// Filled apart and handed over on the UI thread, so the shown adapter's list is never
			// changed by this thread or by an overlapping load.
			final List<CardInfo> cardList = new ArrayList<CardInfo>();
			// With no password, or while the lock is not open, the group is read from the system
			// contacts. Otherwise it is read from the app's own store and passed through
			// shortCardInfoListWithNameKey.
			if (UtilToolKit.isNull(VCardKit.MyKeyPassWord)
					|| VCardKit.isKeyPassOk==false ) {
				VCardKit.getContactGroupUserToList(_context,curGroupBean, cardList);
			} else {
				VCardKit.getGroupUserToList(_context, curGroupBean,cardList);
				VCardKit.shortCardInfoListWithNameKey(_context,cardList);
			}

			handler.post(new Runnable() {
				public void run() {

					curCardList = cardList;

					// Uses the same lock test to choose the adapter: CardListAdapter when
					// unlocked, otherwise ContactCardListAdapter. In the contact branch, emptiness
					// is judged by ContactKit5.contactCursor's row count, not by the list size.
					if (!UtilToolKit.isNull(VCardKit.MyKeyPassWord)
							&& VCardKit.isKeyPassOk) {
						if (curCardList == null || curCardList.size()==0) {
							emptyText.setVisibility(View.VISIBLE);
							gUserListView.setAdapter(null);
						} else {
							if (listAdapter == null) {
								listAdapter = new CardListAdapter(
										TeamUserListAct.this, curCardList,
										groupMode, Long.parseLong(strGroupID));
								gUserListView.setAdapter(listAdapter);
							} else{
								listAdapter.notifyDataSetChanged();
							}
						}
					} else {
						if (ContactKit5.contactCursor == null || 
								ContactKit5.contactCursor.getCount() == 0) {
							emptyText.setVisibility(View.VISIBLE);
							gUserListView.setAdapter(null);
						} else {
							if (listAdapter == null) {
								listAdapter = new ContactCardListAdapter(
										TeamUserListAct.this, curCardList,
										groupMode, Long.parseLong(strGroupID));
								gUserListView.setAdapter(listAdapter);
							} else{
								listAdapter.notifyDataSetChanged();
							}
						}
					}
					// Undoes what startList50 set at the start, whichever branch ran above.
					searchProgressBar.setVisibility(View.INVISIBLE);
					gUserListView.setEnabled(true);
					
				}
			});

		}

		/**
		 * Dismisses prodDialog only when it exists and is showing.
		 */
		public void cancel() {

			if (prodDialog != null && prodDialog.isShowing()) {
				prodDialog.dismiss();
			}
		}

	}
	
	
	/**
	 * Fills in missing photo, phone numbers and group for positions from firstposition up to, but
	 * not including, lastposition. For example, (3, 7) loads rows 3 to 6. listAdapter must be a
	 * ContactCardListAdapter, or the cast throws.
	 */
	public void startLoadCardInfo(int firstposition, int lastposition) {

		for (int i = firstposition; i < lastposition; i++) {
			CardInfo cardinfo = null;			
			cardinfo = ((ContactCardListAdapter) listAdapter).cardlist[i];
			
			UtilToolKit.OutMsg("-----LoadViewInfoThread :" + i + " cardinfo:"+ cardinfo);
			if (cardinfo != null) {
				// Marks the card as already visited by this loader.
				cardinfo.tag = true;
				if (cardinfo.logbmp == null) {					
					ContactKit5.setPhotoToCardInfo(_context, cardinfo.PeopleCursorid+"",cardinfo);
				}
				if(cardinfo.Phone.size()==0)
				{
					ContactKit5.setContactPhoneNumbersToCardInfo(cardinfo.PeopleCursorid+"",_context,cardinfo);
				}
				if (cardinfo.GB == null) {
					
					VCardKit.getGroupBeanWithCardInfo(_context,cardinfo);
				}				
			}
		}
	}
	
	
	/**
	 * Loads the grid's visible rows in the background, then refreshes the adapter on the UI thread
	 * so the loaded fields appear.
	 */
	public class AsyncCardinfoTack extends AsyncTask<View, Integer, CardInfo> {
		View listView = null;
		int position = 0;
		CardInfo cardinfo = null;
		GroupBean gb = null;
		Handler thandler=new Handler();

		public AsyncCardinfoTack(View view, int pos, CardInfo info) {
			cardinfo = info;
			position = pos;
			listView = view;
		}

		@Override
		protected CardInfo doInBackground(View... params) 
		{	
			View view = params[0];  
				// The visible range is taken from the view passed to the constructor, which must
				// be a ListView for these casts to succeed.
				int fvi = ((ListView)listView).getFirstVisiblePosition();
				int lvi = ((ListView)listView).getLastVisiblePosition();
				startLoadCardInfo(fvi, lvi);
			return cardinfo;
		}

		@Override
		protected void onPostExecute(CardInfo ci) 
		{
			if (listAdapter != null) {
				listAdapter.notifyDataSetChanged();
			}
		}
	}
	
	
	/**
	 * Every callback returns false, so the detector never consumes a touch. Only onFling has an
	 * effect.
	 */
	public class MyGesture implements GestureDetector.OnGestureListener{    
        TeamUserListAct tula=null;  
  
        public MyGesture( Activity activity){  
        	tula=(TeamUserListAct)activity;
        }  
          
        @Override  
        public boolean onDown(MotionEvent e) {  
            return false;  
        }  
      
        @Override  
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float    velocityY) {  
            // horizontal swipe: left opens call history, right opens phone call screen
            try{
            	// A fling counts only when the vertical drift is under 100 px, the horizontal
            	// travel exceeds 100 px and the speed exceeds 200 px/s. For example, going from
            	// x=300 to x=150 at 400 px/s is a 150 px leftward move, which opens call history.
            	if (Math.abs(e1.getY() - e2.getY()) < 100) {
            		if (e1.getX() - e2.getX() > 100
            				&& Math.abs(velocityX) > 200) {
                        ActivityControl.goCallHistoryAct(_context, TAG);
            		}
            		else if (e2.getX() - e1.getX() > 100
                            && Math.abs(velocityX) > 200) {
	                        
            			// The phone-call screen receives this screen's group index and group id.
            			ActivityControl.goPhoneCallAct(_context, TAG,
            					tula.groupindex,tula.strGroupID);
            		}
            	}
            	} catch (Exception e) {  
                    e.printStackTrace();  
                }  
            return false;  
        }  
      
        @Override  
        public void onLongPress(MotionEvent e) {  
        }  
      
        @Override  
        public boolean onScroll(MotionEvent e1, MotionEvent e2,  
                float distanceX, float distanceY) {  
            return false;  
        }  
      
        @Override  
        public void onShowPress(MotionEvent e) {  
        }  
      
        @Override  
        public boolean onSingleTapUp(MotionEvent e) {  
            return false;  
        }  
    }
	

}
