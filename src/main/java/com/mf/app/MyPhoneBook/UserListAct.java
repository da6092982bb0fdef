/*
 * Shows the contacts as a grid filtered by a strip of index tab buttons, one button per character
 * of a string resource. A tab click, or a resume after the data changed, goes through
 * resetBut50List, which highlights the button and may drop the adapter. startList50 then runs a
 * search50Thread that fills a list from ContactKit5 and VCardKit.dbkit and posts back to the UI
 * thread, where search50KeyEnd or search50KeyEnd1 binds an adapter. The parts share curBut50
 * (selected tab), curCardList, listAdapter, isLoading and static VCardKit flags that onResume
 * reads to decide on a reload. Item clicks return a content URI in pick modes or open the card,
 * long clicks open an action dialog, and horizontal flings switch screens.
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
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mf.kit.ActivityControl;
import com.mf.kit.CardInfo;
import com.mf.kit.CardListAdapter;
import com.mf.kit.ContactCardListAdapter;
import com.mf.kit.ContactKit5;
import com.mf.kit.ImportCard;
import com.mf.kit.MenuAdapter;
import com.mf.kit.UtilToolKit;
import com.mf.kit.VCardKit;
import com.seltatia.ad.AdBanner;
import com.wooboo.adlib_android.WoobooAdView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.youmi.android.AdView;

/**
 * The activity is its own listener for grid clicks, long clicks, touches and option-dialog
 * choices; the two onClick overloads are told apart by their parameter types (View or
 * DialogInterface plus index).
 */
public class UserListAct extends Activity implements OnClickListener,OnItemClickListener,OnItemLongClickListener,DialogInterface.OnClickListener,OnTouchListener {

	/**
	 * Used both as the log tag and as the origin tag passed to every ActivityControl navigation
	 * call.
	 */
	private static final String TAG="UserListAct";
	/**
	 * Request code matched in onActivityResult, where the returned file name is handed to
	 * ImportCard.
	 */
	public static final int REQUEST_IMPORTCARD = 20;
	
	/**
	 * The activity itself; onKeyDown and resetTabFocus cast it back to Activity.
	 */
	public Context _context=this;
	/**
	 * Menu last given to onCreateOptionsMenu; the MENU key clears and refills it so the lock
	 * item's title matches the current lock state.
	 */
	public Menu m_cardOption;
	/**
	 * Label shown on the tab whose character is "." instead of the dot.
	 */
	String otherTitle="";
	/**
	 * Currently highlighted tab button; null until resetBut50List runs for the first time.
	 */
	Button oldBut50=null;
	/**
	 * Index into but50 and tabTitles of the selected tab; search50Thread reads it when it runs,
	 * and the last index means all tabs at once.
	 */
	public int curBut50=0;
	Button[] but50;
	/**
	 * Card of the last clicked or long-clicked cell; the dialog handler and deleteCurCard act on
	 * it.
	 */
	CardInfo curCardInfo = null;
	int curCardId = -1;
	/**
	 * True while a search50Thread is running; tab clicks are ignored during that time.
	 */
	public boolean isLoading=false;
	int ListPos=0; // 初期リストポジション
	
	/**
	 * The list the adapter shows; it is refilled in place (clear then addAll), so an adapter built
	 * on it sees new rows after notifyDataSetChanged.
	 */
	public List<CardInfo> curCardList;

	/** Grid of contacts */
	GridView gUserListView; 
	/**
	 * Set only in one branch of addADView; onPause and onResume stop and resume it only when it is
	 * not null.
	 */
	private AdBanner banner;
	
	/** Shown to user when no contact exist */
	TextView emptyText;
	
	/** Shown to user when searching contacts. */
	ProgressBar searchProgressBar;
	
	/**
	 * Key icon in the title bar, made visible by startList50 only when a non-blank password is set
	 * and isKeyPassOk is true.
	 */
	public ImageView titleimgkey;
	/**
	 * One character per tab, in tab order; the last character is the catch-all key used by
	 * getNameKeyInBut50, and its index selects all keys in search50Thread.
	 */
	private char[] tabTitles;
	
	//ボタンタイトル定義
	public static final int IMAGEBUTTON01=0x00100001;
	public static final int IMAGEBUTTON02=0x00100002;
	public static final int IMAGEBUTTON03=0x00100003;
	public static final int IMAGEBUTTON04=0x00100004;
	public static final int IMAGEBUTTON05=0x00100005;
	/**
	 * Receives the grid's touch events from onTouch and forwards them to mg1, which handles
	 * flings.
	 */
	private GestureDetector gd1; 
	private MyGesture mg1;
	ImageButton lockButton;
	/**
	 * Static so other code can ask for a full reload; when onResume sees it set, it drops the
	 * adapter, clears the flag and reloads the selected tab.
	 */
	public static boolean userListReLoad=false;
	TextView titleText = null;
	
	// init Main Activity
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature must be requested before setContentView; setFeatureInt
		// afterwards installs the title layout.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.userlist);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_userlistact_title);
		{
			// 処理モードチェック
			Intent intent = getIntent();
			// The action picks the value of VCardKit.mMode; onItemClick compares against the pick
			// and get-content values to return a URI, and 0 is the normal mode that enables the
			// option dialog, menu and gestures.
			String action = intent.getAction();
			if(Intent.ACTION_PICK.equals(action)) {
				VCardKit.mMode = -1996488664;
				LoadingAct.loadData(this);
			}
			if(Intent.ACTION_GET_CONTENT.equals(action)) {
				VCardKit.mMode = -1996488662;
			}
			if(Intent.ACTION_SEARCH.equals(action)) {
				VCardKit.mMode = -1996488663;
			}
		}
		titleimgkey = (ImageView)findViewById(R.id.ImageView_title_right);
		titleText = (TextView) findViewById(R.id.textTitle);
		
		titleText.setText(R.string.title_userlistact);
		titleText.setTextColor(Color.WHITE);

		userListReLoad=false;
		mg1 = new MyGesture();
		gd1 = new GestureDetector(this, mg1);
		
		otherTitle = _context.getResources().getString(R.string.othertitle);
		HorizontalScrollView horizontalScrollView=(HorizontalScrollView)findViewById(R.id.horizontalScrollView1);
		gUserListView = (GridView) findViewById(R.id.gridView1);
		// UserListMode 2 gives three columns and 1 gives one; any other value keeps the layout's
		// column count. onResume repeats this so a changed setting applies on return.
		if (VCardKit.UserListMode == 2) {
			gUserListView.setNumColumns(3);
		}else if (VCardKit.UserListMode == 1) {
			gUserListView.setNumColumns(1);
		}
		// A transparent cache color hint lets the themed background drawable show through while
		// the grid scrolls.
		gUserListView.setCacheColorHint(0);
		curBut50=0;
		
		emptyText = (TextView)findViewById(R.id.TextView01);
		emptyText.setVisibility(View.GONE);
		
		lockButton = (ImageButton)findViewById(R.id.imageButton1);
		// Hidden here and again before every search; when clicked it reloads the selected tab.
		lockButton.setVisibility(View.GONE);
		lockButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				resetBut50List(but50[curBut50]);
			}
		});
		 Animation anim = AnimationUtils.loadAnimation(this, R.anim.fade);
	        LayoutAnimationController controller = new LayoutAnimationController(anim);
		gUserListView.setOnItemClickListener(this);
		gUserListView.setOnItemLongClickListener(this);
		gUserListView.setOnTouchListener(this);
		gUserListView.setFastScrollEnabled(true);
		// Created before any search can start, because the search's finisher writes into it.
		curCardList = new ArrayList<CardInfo>();
		
		searchProgressBar = (ProgressBar)findViewById(R.id.SearchProgressBar);
		searchProgressBar.setVisibility(ProgressBar.INVISIBLE);
		
		// Must be loaded before initBut50, which creates one button per character.
		tabTitles=_context.getResources().getString(R.string.grouptabstitle).toCharArray();
		initBut50();
		// Set after the views are built so that the onResume following onCreate clears it, drops
		// the adapter and loads the selected tab.
		userListReLoad=true;
		ActivityControl.userListAct=this;
	}
	
	/*
	 * Long click on a grid item opens the option dialog.
	 */
	public boolean onItemLongClick(AdapterView<?> arg0, View v, int position,
			long id) {
		System.out.println("arg:::::"+arg0+" "+position+" "+id);
		// Each grid cell carries its CardInfo as its view tag.
		curCardInfo = (CardInfo)v.getTag();
		// The action dialog opens only in normal mode with no default phone number pending;
		// returning false leaves the long click unconsumed.
		if(UtilToolKit.isNull(EditCardAct.defaultPhoneNumber) && VCardKit.mMode == 0 )openViewOptionDialog(v);
		return false;
	}
	
	/**
	 * Builds the tab strip: one square button per tabTitles character, with its index as a string
	 * tag, each side one fifth of the shorter screen side. For example, a 480 x 800 screen gives
	 * 96 px buttons. The shared click listener ignores clicks while loading and reloads only when
	 * the clicked index differs from the highlighted one.
	 */
	public void initBut50(){
		LinearLayout but50_linearout =(LinearLayout)findViewById(R.id.linearLayout2);
		final OnClickListener onclick = new OnClickListener(){
			public void onClick(View v) {
				if(isLoading==false){
					ListPos=0;//OnClick Set 0;
					int oldindex=Integer.valueOf(String.valueOf(oldBut50.getTag()));
					int index=Integer.valueOf(String.valueOf(v.getTag()));
					curBut50=index;
					if(oldindex!=index){
						resetBut50List(v);
					};
				}
			}
		};
		but50 = new Button[tabTitles.length];
		int butW;
		if(VCardKit.SCREEN_WIDTH<VCardKit.SCREEN_HEIGHT) 
			butW = VCardKit.SCREEN_WIDTH/5;
		else 
			butW = VCardKit.SCREEN_HEIGHT/5;
		for (int i=0;i<but50.length;i++){
			but50[i] = new Button(_context);
			but50[i].setLayoutParams(new LayoutParams(butW,butW));
			but50[i].setBackgroundResource(R.drawable.but50_default);
			but50[i].setTextColor(Color.WHITE);
			but50[i].setTextSize(23);
			String stitle =String.valueOf(tabTitles[i]);
			but50[i].setTag(""+i);
			if(stitle.equalsIgnoreCase(".")) 
			stitle = otherTitle;
			but50[i].setText(stitle);
			but50[i].setVisibility(Button.VISIBLE);
			but50[i].setOnClickListener(onclick);
			but50_linearout.addView(but50[i]);
		}
	}
	
	/**
	 * Moves the highlight from oldBut50 to v and always starts a search for v's tab. The adapter
	 * is dropped only when the index changes; with no previous button the old index counts as 0,
	 * so on the first call only a tab other than 0 drops it.
	 */
	public void resetBut50List(View v){
		if(v != null){
			int index=0;
			if(oldBut50!=null){ // 以降のボタンが選択中のボタン
				index = Integer.valueOf(String.valueOf(oldBut50.getTag()));  //今選択中のボタン
				oldBut50.setBackgroundResource(R.drawable.but50_default);
			}
			int index1=Integer.valueOf(String.valueOf(v.getTag())); // Click のボタン
			// Themes 0 and 1 get the focused background; other theme ids leave the background
			// unchanged.
			switch (VCardKit.ThemeID) {
			case 0:
				v.setBackgroundResource(R.drawable.but50_focused);
				break;
			case 1:
				v.setBackgroundResource(R.drawable.but50_focused);
				break;
			default:
				break;
			}
			oldBut50 = (Button)v;
			oldBut50.setTextColor(Color.BLACK);
			if(index1!=index){
				listAdapter=null;
				gUserListView.setAdapter(null);
			}
			startList50(String.valueOf(tabTitles[index1]));
		}
	}
	
	/**
	 * Resets the title key icon, shows the progress bar and disables the grid before starting a
	 * background search. The search chooses its key from curBut50 when it runs.
	 */
	public void startList50(String strKey){
		mThread = null;
		titleimgkey.setImageResource(0);
		titleimgkey.setVisibility(View.INVISIBLE);
		if(VCardKit.MyKeyPassWord.trim().length() > 0 && VCardKit.isKeyPassOk==true){
			titleimgkey.setVisibility(View.VISIBLE);
			titleimgkey.setImageResource(R.drawable.ico_key_s);
		}
		searchProgressBar.setVisibility(ProgressBar.VISIBLE);
		lockButton.setVisibility(View.GONE);
		// The grid stays disabled until a search finisher enables it again, so stale cells can't
		// be clicked while the list reloads.
		gUserListView.setEnabled(false);
		search50Thread pthread = new search50Thread(strKey);
		pthread.start();
	}

	/**
	 * Buttons of the layout: OK calls menu_itemOK_Click, which does nothing, and Cancel acts as
	 * the Back key.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ButtonOk:
			menu_itemOK_Click();
			break;
			
		case R.id.ButtonCancel:
			onKeyDown(KeyEvent.KEYCODE_BACK, null);
			break;
		}
	}
	
	/*
	 * OnClick Item IN grid view
	 */
	public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {

		System.out.println("Item click");
		curCardInfo = (CardInfo)v.getTag();
		// the blank cell that ends a long list shows no card
		if(curCardInfo==null) return;
		// In pick and get-content modes a click returns the card's URI to the caller through
		// VCardKit.returnIntent and finishes the activity. In other modes it opens the card editor
		// when a default phone number is pending, and the card view otherwise.
		if (VCardKit.mMode == -1996488664 || VCardKit.mMode == -1996488662 ){
			Intent intent = new Intent();
			intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "MyPhoneBook");
			Uri selectedUri = curCardInfo.content_uri;
			// a locked card of the app's own database is no contact and has no URI to return
			if(selectedUri==null) return;
			System.out.println("Item click:" + selectedUri.toString());
			intent.setData(selectedUri);
			VCardKit.returnIntent=intent;
			// Set before finish so the loading activity can tell that the pick is complete.
			LoadingAct.isFinish = true;
			finish();
		}else{
			if(!UtilToolKit.isNull(EditCardAct.defaultPhoneNumber)){
				String sfilekey=curCardInfo.sFileKey;
				ActivityControl.gotoEditMyCardAct(this, sfilekey,TAG);
			}else{
				ActivityControl.gotoShowCardInfoAct(this,TAG,curCardInfo);
			}
		}
		
	}

	/**
	 * The menu exists only in normal mode with no default phone number pending; returning false
	 * shows no menu at all. The lock item reads "unlock" while isKeyPassOk is true.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		m_cardOption = menu;
		if(UtilToolKit.isNull(EditCardAct.defaultPhoneNumber) && VCardKit.mMode == 0){
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.menu_userlistact, menu);
			if(VCardKit.isKeyPassOk)
				menu.findItem(R.id.lock_item).setTitle(R.string.unlock_item);
			else 
				menu.findItem(R.id.lock_item).setTitle(R.string.lock_item);
			return super.onCreateOptionsMenu(menu);
		}else{
			return false;
		}
		
	}
	
	/*
	 * Options menu item selected
	 */
	public boolean onOptionsItemSelected(MenuItem Item) {

		switch (Item.getItemId()) {

		case R.id.menu_item_blacklist:
			ActivityControl.goSetupBlackListAct(this,TAG);
			break;
		case R.id.menu_item_dangernum:
			ActivityControl.goDangernumListAct(this,TAG);
			break;
		case R.id.add_newitem:
			ActivityControl.gotoNewCardAct(this,TAG,"-1");
			break;
		case R.id.add_newteam: {
			ActivityControl.gotoAddNewTeam(this, TAG);
			break;
		}
		case R.id.search_item:
			ActivityControl.gotoSearchAct(this,TAG);
			break;
		case R.id.lock_item:
			VCardKit.showTitleKeyImg(setKeyPassHandler, this);
			break;
		case R.id.menu_item_selecttypestart:
			ActivityControl.goSetupStartTypeAct(this,TAG);
			break;
		case R.id.delete_allitems:
			VCardKit.deleteAllItems(deleteAllCardHandler,this);
			break;
		case R.id.menu_item_dataimport:
			ActivityControl.goMainTopAct(this,TAG);
			break;
		case R.id.menu_item_dataexport:
			VCardKit.exportAllCardToFile(this);
			break;
		case R.id.group_show:
			ActivityControl.gotoShowTeamListAct(this,TAG);
			break;
		}
		return false;
	}
	
	public void menu_itemOK_Click(){
		
	}
	
	/**
	 * showTutorial does nothing; the layout animation replays the grid's entry animation on each
	 * start.
	 */
	public void onStart() {
		super.onStart();
		// the banner is added at the first start only; onPause and onResume stop and resume it
		if(adlayout==null) addADView();
		showTutorial(TAG);
		gUserListView.startLayoutAnimation();
	}
	public void onPause() {
		super.onPause();
		if(banner!=null) banner.stop();
		Log.i(TAG, "onPause");
	}
	
	public void onDestroy() {
		super.onDestroy();
	}
	
	public void onResume() {

		// A missing database kit sends the user to the loading activity, but the rest of onResume
		// still runs.
		if (VCardKit.dbkit==null) {
			ActivityControl.gotoLoadingAct(_context,TAG);
		}
		
		if (listAdapter!=null && gUserListView != null ) {
			if (VCardKit.UserListMode == 2) {
				gUserListView.setNumColumns(3);
			}else if (VCardKit.UserListMode == 1) {
				gUserListView.setNumColumns(1);
			}			
			listAdapter.notifyDataSetChanged();
		}
		if(banner!=null) banner.resume();
		
		switch (VCardKit.ThemeID) {
		case 0:
			gUserListView.setBackgroundDrawable(getResources().getDrawable(R.drawable.listbackimage));
			break;
		case 1:
			gUserListView.setBackgroundDrawable(getResources().getDrawable(R.drawable.listbackimage1));
			break;
		default:
			break;
		}
		
		PhoneCallAct.isFinish = false;
		titleText.setText(R.string.title_userlistact);
		if(!UtilToolKit.isNull(EditCardAct.defaultPhoneNumber)){
			String[] strMenu = _context.getResources().getStringArray(R.array.HistoryListDialogMenu);
			titleText.setText(R.string.title_userlistact);
			titleText.append("    "+ strMenu[3] );
		}
		
		// reload the list when the data changed
		if ((VCardKit.isDel == true) || (VCardKit.isModify == true)|| (VCardKit.isImport == true)|| (userListReLoad==true)) {
			VCardKit.isImport = false;
			VCardKit.isDel = false;
			VCardKit.isModify = false;
			VCardKit.isDelAll =false;
			if(VCardKit.reviceCardInfo != null){
				int cardBut = getNameKeyInBut50(VCardKit.reviceCardInfo);
				if(cardBut != -1) curBut50= cardBut;
			}
			VCardKit.reviceCardInfo = null;
			ListPos=-1;
			if(userListReLoad==true){
				userListReLoad=false;
				listAdapter=null;
				gUserListView.setAdapter(null);
			}
			// The reload itself runs through resetTabFocus, which scrolls to curBut50 and
			// reselects it after a delay.
			resetTabFocus();
		}
		super.onResume();
	}
	
	/**
	 * Waits 300 ms, then on the UI thread scrolls the tab strip to the selected button and calls
	 * resetBut50List on it, which starts the search.
	 */
	private void resetTabFocus(){
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			// Created when the TimerTask is built on the UI thread, so the post below runs there
			// and not on the timer's thread.
			final Handler handler = new Handler();
			public void run() {
				// one run only: ends the timer's thread
				timer.cancel();
				handler.post(new Runnable() {
					public void run() {
						Log.d(TAG, "tabHostScroll.scrollTo");
						int butindex = curBut50;
						HorizontalScrollView tabHostScroll=(HorizontalScrollView)((Activity)_context).findViewById(R.id.horizontalScrollView1);
						// The offset is tab index times button width. For example, tab 3 with 96
						// px buttons gives 288 px, the tab's position in the strip.
						int posx =(butindex*but50[butindex].getLayoutParams().width ) ;
						int i=VCardKit.SCREEN_WIDTH/2;
							tabHostScroll.scrollTo(posx, 0);
						resetBut50List(but50[butindex]);
					}
				});
			}
		}, 300);
	}

	// returns -1 when ci is null
	public int getNameKeyInBut50(final CardInfo ci){
		  if (ci==null) {
			  return -1;
		  }        
		  // Starts from the last tab character as the key, replaces it with
		  // VCardKit.getTabKeyWithString of the card's NameKey when that key is not empty, and
		  // returns the key's position in the tab string. A key not found in the string gives 0,
		  // the first tab.
		  String tabkeyKey=_context.getResources().getString(R.string.grouptabstitle);
		  String strOtherTable_KEY = tabkeyKey.substring(tabkeyKey.length()-1);
		  String strKey = strOtherTable_KEY;
		  Log.d(TAG, "getNameKeyInTab:" +ci.NameKey);
		  if(!UtilToolKit.isNull(ci.NameKey)){
				  strKey = VCardKit.getTabKeyWithString(this,ci.NameKey);
				  Log.d(TAG, "getNameKeyInTab:" +strKey+" ci.NameKey:"+ci.NameKey);
		  }
		  String strTitles = _context.getResources().getString(R.string.grouptabstitle);
		  int index=strTitles.indexOf(strKey);
		  if (index<0) {
			  index = 0;
		}
		return index;
	}
	
	public void showTutorial(String tag){
		
	}
	
	/**
	 * Lists the MenuAdapter entries under the cell's nickname. A choice calls
	 * onClick(DialogInterface, int) with its position.
	 */
	private void openViewOptionDialog(View v) {

		if (v.getTag() != null) {
			AlertDialog.Builder ad = new AlertDialog.Builder(this);
			TextView textNickName = (TextView) v.findViewById(R.id.txtNickName);
			ad.setTitle(textNickName.getText());
			ad.setAdapter(new MenuAdapter(_context,TAG), this);
			ad.show();
		}
	}
	
	/**
	 * onClick ContextMenu Item
	 */
	public void onClick(DialogInterface dialog, int which) {
		try {
			switch (which) {
			case 0: // make a call
				// A card whose first state entry is "2" is called through VCardKit.checkToCall;
				// other cards dial their first phone number directly, or a toast reports that the
				// card has no number.
				if (curCardInfo.state != null && curCardInfo.state[0].equalsIgnoreCase("2"))
					VCardKit.checkToCall(this, curCardInfo);
				else{
					if(curCardInfo.Phone!=null && curCardInfo.Phone.size()>0){
						String phonenum=curCardInfo.Phone.get(0);
						if(phonenum!=null) UtilToolKit.openPhoneCall(this,phonenum);
					}else{
						String strres = _context.getResources().getString(R.string.phoneisempty);
						Toast.makeText(_context, strres, Toast.LENGTH_SHORT).show();
					}	
				}
				break;
			case 1: //sms
				String phonenum=curCardInfo.Phone.size()>0 ? curCardInfo.Phone.get(0) : null;
				if(phonenum!=null){
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_SENDTO);
					intent.setData(Uri.parse("smsto:" + phonenum));
					startActivity(intent);
				}else{
					String strres = _context.getResources().getString(R.string.phoneisempty);
					Toast.makeText(_context, strres, Toast.LENGTH_SHORT).show();
				}
         		break;
            case 2: //mail
            	// A positive PeopleCursorid means the card comes from the contacts provider, so
            	// its emails are loaded into Mail before Mail is read.
            	if(curCardInfo.PeopleCursorid > 0 ){
            		ContactKit5.setContactEmailsToCardInfo((curCardInfo.PeopleCursorid)+"",this,curCardInfo); // Contact Emails 
            	}
				
				if(curCardInfo.Mail!=null && curCardInfo.Mail.size()>0){
					String strEmail=curCardInfo.Mail.get(0);
		            if (strEmail!= null) UtilToolKit.openSendMail(this,strEmail);
				}else{
					String strres = _context.getResources().getString(R.string.mailisempty);
					Toast.makeText(_context, strres, Toast.LENGTH_SHORT).show();
				}
				break;
			case 3: // edit
				ActivityControl.gotoEditMyCardAct(this, curCardInfo.sFileKey,TAG);
				break;
			case 4: { // delete
				deleteCurCard();
				break;
			}
			case 5: {// share
				Intent intent = VCardKit.getShareIntent(_context, curCardInfo);
				if (intent != null) {
				   startActivity(intent);
				}
			    break;
			}
			case 6: {
				// Shows the no-number toast when the first number is missing, then passes the
				// number to UtilToolKit.addAndremoveBlackList.
				String num = curCardInfo.Phone.size()>0 ? curCardInfo.Phone.get(0) : null;
				if(UtilToolKit.isNull(num))
					Toast.makeText(_context, _context.getResources().getString(R.string.phoneisempty), Toast.LENGTH_SHORT).show();
				UtilToolKit.addAndremoveBlackList(this,num);
			}
			default:
				break;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}

	/**
	 * Returns true for every key code, so each key press that reaches this method counts as
	 * handled.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d(TAG, "onKeyDown");
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// In normal mode Back closes the database and exits. Otherwise it returns to the call
			// history and clears the pending default phone number, which puts this screen back
			// into normal mode.
			if(UtilToolKit.isNull(EditCardAct.defaultPhoneNumber) && VCardKit.mMode == 0){
				LoadingAct.isFinish = true;
				appExit();
				finish();
			}else{
				ActivityControl.goCallHistoryAct(_context,TAG);
				EditCardAct.defaultPhoneNumber="";
			}
			break;
		
		case KeyEvent.KEYCODE_MENU:
			// The menu is rebuilt before it opens so the lock item's title reflects the current
			// lock state.
			if (m_cardOption!=null) {
				m_cardOption.clear();
				((Activity) _context).onCreateOptionsMenu(m_cardOption);
			}
			((Activity)_context).openOptionsMenu();
			break;
			
		case KeyEvent.KEYCODE_SEARCH:
			ActivityControl.gotoSearchAct(this,TAG);
			break;
				
		default:
			break;
		}
		return true;
	}
	
	protected void appExit() {
       ExitApp();
	}

	/**
	 * Closes the database and deletes the temp dir. A failure there is only printed: the flag and
	 * finish below still run.
	 */
	private void ExitApp(){
		try {
			if(VCardKit.dbkit != null && VCardKit.dbkit.db != null)VCardKit.dbkit.db.close();
			VCardKit.delTempDir();
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
		PhoneCallAct.isFinish = true;
		finish();
	}		
	
	/**
	 * Search contacts from Database and update displays.
	 */
	Thread mThread = null ;
	/**
	 * Runs the tab search off the UI thread. It is built in startList50 on the UI thread, so
	 * thandler is bound to the UI thread and the posted finisher runs there.
	 */
	private class search50Thread extends Thread{
		ProgressDialog prodDialog=null;
		Handler thandler=new Handler();
		String strKey;
		public search50Thread(String strkey){
			UtilToolKit.OutMsg("------------------search50Thread---------------------");
			strKey=strkey;
		}
		public void run(){
			try {
			isLoading=true;
			// Filled here, off the UI thread, and copied into curCardList, the list the adapter
			// shows, only by the finisher on the UI thread.
			final List<CardInfo> cardList = new ArrayList<CardInfo>();
			String strKey="";
			// The last tab loads every key at once: all tab characters are joined into one key
			// string and the flag is true. For example, tabs "AB." give the key "AB.". Any other
			// tab loads its single character with the flag false.
			if (curBut50>=tabTitles.length-1) {
					for (int i = 0; i < tabTitles.length; i++) {
						strKey +=tabTitles[i];
					}
					// Both sources append to the same cardList: contacts first, then the app's own
					// database. A failure in the database part is printed and the contacts already
					// loaded are kept.
					ContactKit5.getContactWithKeyToList(null, _context, cardList, strKey,true); // true All
					try {
						VCardKit.dbkit.getContactWithKeyToList(null,_context, cardList,strKey,true);
					} catch (Exception e) {
						e.printStackTrace();
					}
			}else{
				char ckey = tabTitles[curBut50];
			    long sload= System.currentTimeMillis();
			    UtilToolKit.OutMsg(" Start Load getContactWithKeyToList:"+sload);
			    ContactKit5.getContactWithKeyToList(null, _context,cardList, ""+ckey,false);
			    UtilToolKit.OutMsg(" end Load getContactWithKeyToList:"+(System.currentTimeMillis()-sload));
			    try {
			    	sload= System.currentTimeMillis();
				    UtilToolKit.OutMsg(" Start Load dbkit.getContactWithKeyToList:"+sload);
					VCardKit.dbkit.getContactWithKeyToList(null,_context, cardList, ""+ckey,false);
					UtilToolKit.OutMsg(" end Load dbkit.getContactWithKeyToList:"+(System.currentTimeMillis()-sload));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			// With a password set and unlocked, the combined list is passed through
			// VCardKit.shortCardInfoListWithNameKey before it is shown.
			if(!UtilToolKit.isNull(VCardKit.MyKeyPassWord) && VCardKit.isKeyPassOk) 
			{
				long sload= System.currentTimeMillis();
				UtilToolKit.OutMsg(" Start Load shortCardInfoListWithNameKey:"+sload);
				VCardKit.shortCardInfoListWithNameKey(_context,cardList);
				UtilToolKit.OutMsg(" end Load shortCardInfoListWithNameKey:"+(System.currentTimeMillis()-sload));
			}
			
			thandler.post(new Runnable(){
				public void run() {
					curCardList.clear();
					curCardList.addAll(cardList);
					// The finisher depends on the lock state: locked or no password uses
					// search50KeyEnd1, and unlocked uses search50KeyEnd.
					if(UtilToolKit.isNull(VCardKit.MyKeyPassWord) || VCardKit.isKeyPassOk == false) {
						search50KeyEnd1();
					}
					else {
						search50KeyEnd();
					}
				} 
			});
			}catch (Exception e) {
				e.printStackTrace();
			}
			// Cleared on the worker thread right after posting, so it can turn false before the
			// finisher has run.
			isLoading=false;
			cancel();
		}
		public void cancel(){
			if(prodDialog!=null && prodDialog.isShowing() ) prodDialog.dismiss();
		}
	};
	
	public class MyGesture implements GestureDetector.OnGestureListener {
		public boolean onDown(MotionEvent e) {
			return false;
		}
		/**
		 * A fling counts only when its vertical drift is under 100 px and its horizontal speed is
		 * over 200 px/s. Moving left by more than 100 px opens the call history; moving right
		 * opens the phone call screen. For example, x going from 400 to 250 with 30 px drift and
		 * velocityX -900 opens the history. Always returns false.
		 */
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) { 
			try {
				if (e1 == null || e2 == null) return false; 
				float driftY = Math.abs(e1.getY() - e2.getY());
				if (  driftY <100 ) {
		              if (e1.getX() - e2.getX() > 100 && Math.abs(velocityX)>200) {//太快的左滑
		            	  ActivityControl.goCallHistoryAct(_context,TAG);  
		              }else if (e2.getX()-e1.getX() > 100 && Math.abs(velocityX)>200) {  
		            	  ActivityControl.goPhoneCallAct(_context,TAG,0,"");
		              }
				}
			} catch (Exception e) {
				e.printStackTrace();
			}	
			return false;
		}
		public void onLongPress(MotionEvent e) {
		}
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return false;
		}
		public void onShowPress(MotionEvent e) {
		}
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

	}
	
	/**
	 * Finisher for the locked state. Emptiness is judged by ContactKit5.contactCursor, not by
	 * curCardList; otherwise a new ContactCardListAdapter is set. Both branches hide the progress
	 * bar and enable the grid again.
	 */
	private void search50KeyEnd1(){
		lockButton.setVisibility(View.GONE);
		emptyText.setVisibility(View.GONE);
		if (ContactKit5.contactCursor==null||ContactKit5.contactCursor.getCount()==0) {
			gUserListView.setAdapter(null);
			emptyText.setVisibility(View.VISIBLE);
			searchProgressBar.setVisibility(ProgressBar.INVISIBLE);
			gUserListView.setEnabled(true);
		}else{
			// A new adapter each time: the old one holds rows cached from the previous cursor.
			listAdapter = new ContactCardListAdapter(_context,curCardList,false,-1);
			gUserListView.setAdapter(listAdapter);
			switch (VCardKit.ThemeID) {
			case 0:
				gUserListView.setBackgroundDrawable(getResources().getDrawable(R.drawable.listbackimage));
				break;
			case 1:
				gUserListView.setBackgroundDrawable(getResources().getDrawable(R.drawable.listbackimage1));
				break;
			default:
				break;
			}
			searchProgressBar.setVisibility(ProgressBar.INVISIBLE);
			gUserListView.setEnabled(true);
		}
	}
	
	/**
	 * Finisher for the unlocked state. An empty curCardList shows the empty text. Otherwise the
	 * existing adapter is reused and notified, or a CardListAdapter is created when listAdapter is
	 * null. A dropped adapter is therefore how callers force a fresh one.
	 */
	private void search50KeyEnd(){
		lockButton.setVisibility(View.GONE);
		emptyText.setVisibility(View.GONE);
		if (curCardList==null||curCardList.size()==0) {
			gUserListView.setAdapter(null);
			emptyText.setVisibility(View.VISIBLE);
			searchProgressBar.setVisibility(ProgressBar.INVISIBLE);
			gUserListView.setEnabled(true);
		}else{
			if(curCardList.size() > 6 || curCardList.size()> 5 ) curCardList.add(new CardInfo());  // last empty item
			if(listAdapter==null){
				listAdapter = new CardListAdapter(_context,curCardList,false,-1);
				gUserListView.setAdapter(listAdapter);
			}else{
				listAdapter.notifyDataSetChanged();
			}
			switch (VCardKit.ThemeID) {
			case 0:
				gUserListView.setBackgroundDrawable(getResources().getDrawable(R.drawable.listbackimage));
				break;
			case 1:
				gUserListView.setBackgroundDrawable(getResources().getDrawable(R.drawable.listbackimage1));
				break;
			default:
				break;
			}
			searchProgressBar.setVisibility(ProgressBar.INVISIBLE);
			gUserListView.setEnabled(true);
		}
	}
	
	public void onNothingSelected(AdapterView<?> parent) {
	}
	
	/**
	 * Runs when VCardKit.deleteAllItems reports back: it shows a toast, clears the list and
	 * reloads the selected tab.
	 */
	final Handler deleteAllCardHandler =  new Handler() {
  		@Override
  		public void handleMessage(Message msg) {
  			super.handleMessage(msg);
  			String strres = _context.getResources().getString(R.string.delete);
			String strres1 = _context.getResources().getString(R.string.ok);
			Toast.makeText(_context,strres+" "+strres1, Toast.LENGTH_SHORT).show();
			VCardKit.isDelAll=false;
			userListReLoad=false;
			if(curCardList!=null)curCardList.clear();
			resetBut50List(but50[curBut50]);
  		}
  	};
  	
	final Handler setKeyPassHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
        	// Every LockStateChange value takes the default branch. Dropping the adapter matters
        	// because the finisher picks the adapter class by lock state and would otherwise reuse
        	// one of the wrong class.
        	int lockStateChange = msg.getData().getInt("LockStateChange");
        	switch(lockStateChange){
                default:
                	listAdapter=null;
        			gUserListView.setAdapter(null);
                	startList50(String.valueOf(tabTitles[curBut50]));
            		break;
            }
            super.handleMessage(msg);
        }
    };
	
    /**
     * Asks for confirmation. On a successful removal it sets VCardKit.isDel and calls onResume,
     * which sees the flag and reloads the selected tab. A failed removal and the cancel button
     * leave the list unchanged.
     */
    private void deleteCurCard() {
		String strdel = _context.getResources().getString(R.string.dialog_msg_deletecard);
		String strcancel = _context.getResources().getString(android.R.string.cancel);
		String strok = _context.getResources().getString(android.R.string.ok);
		new AlertDialog.Builder(this).setTitle(R.string.dialog_title_deletecard)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage(curCardInfo.getDisplayName() + strdel)
				.setPositiveButton(strok,
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int whichButton) {
								
								if (VCardKit.removeVCardFromContactAndDB(_context,curCardInfo)) {
									VCardKit.isDel = true;
									String strres = _context.getResources().getString(R.string.delete);
									String strres1 = _context.getResources().getString(R.string.ok);
									Toast.makeText(_context,strres+" "+strres1, Toast.LENGTH_SHORT).show();
									onResume();
								}
							}
						}).setNegativeButton(strcancel,
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int whichButton) {
							}
						}).show();
	}
    
   
    /**
     * Receives ImportCard's messages. MESSAGE_IMPORTOK calls onResume, which reloads only if a
     * change flag or userListReLoad is set.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	Log.d(TAG, "handleMessage:"+msg.what);
            switch (msg.what) {
            case ImportCard.MESSAGE_IMPORTOK:
            	onResume();
            	break;
            }
        }
    };
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    	// Canceled or failed results are ignored for every request code.
    	if (resultCode != Activity.RESULT_OK) {
    	  return;
    	}

    	switch (requestCode) {
    	case REQUEST_IMPORTCARD:
    		String importFile = data.getStringExtra("filename");
    		ImportCard importCard = new ImportCard(this, mHandler);
    		importCard.startImportFile(importFile);
    		break;
    	}
    }
    
    public boolean onTouch(View v, MotionEvent event) {
    	// Touches reach the gesture detector only in normal mode with no default phone number
    	// pending; otherwise they pass on unhandled.
    	if(UtilToolKit.isNull(EditCardAct.defaultPhoneNumber) && VCardKit.mMode == 0){
    		return gd1.onTouchEvent(event);
    	}else{
    		return false;
    	}
    }
    	
    LinearLayout addll;
	/**
	 * Picks one of three ad views by the value of VCardKit.ISAdString and adds it to adlayout.
	 * Assigning adlayout is what makes onStart skip this on later starts.
	 */
	public void addADView(){
		UtilToolKit.OutMsg("addADView:"+true);
		adlayout=(RelativeLayout)findViewById(R.id.relativeLayout1);
		adlayout.setVisibility(View.GONE);
		ProgressBar bar = (ProgressBar)findViewById(R.id.ProgressBar01);
		adlayout.setVisibility(View.VISIBLE);
			if(VCardKit.ISAdString == "WOOBOO"){
				WoobooAdView ad = new WoobooAdView(this, "YOUR_WOOBOO_APP_ID", 0, Color.RED, 40);
		        ViewGroup.LayoutParams params2 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		        ad.setLayoutParams(params2);
		        adlayout.addView(ad);
			}else if(VCardKit.ISAdString == "SELTATIA"){
				 banner = new AdBanner(this, 1003809, 43, 8, 1);
				 adlayout.addView(banner);
			}else if(VCardKit.ISAdString == "YOUMI"){
				AdView adView = new AdView(this);
				ViewGroup.LayoutParams params2 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				adlayout.addView(adView,params2);
			}
	}

	/**
	 * For each child view index from firstposition up to, but not including, lastposition, marks
	 * the cell's CardInfo and fills in what is missing: the photo, a first phone number and the
	 * group. It runs on the caller's thread.
	 */
	public void startLoadCardInfo(int firstposition,int lastposition, final AbsListView view) {
		final Handler handler = new Handler();
		for (int i=firstposition; i < lastposition;i++) {
			View v = view.getChildAt(i);
			if (v != null ) {
				CardInfo cardinfo = (CardInfo)v.getTag();	
				UtilToolKit.OutMsg("-----LoadViewInfoThread :"+i+" cardinfo:"+cardinfo);
				if (cardinfo != null ) {
					cardinfo.tag = true;
					if(cardinfo.logbmp == null)cardinfo.logbmp =ContactKit5.getPhoto(_context, cardinfo.PeopleCursorid);
					if(cardinfo.Phone.size() ==0){
						String strNum=ContactKit5.getPhoneNumber(_context, cardinfo.PeopleCursorid);
						cardinfo.Phone.add(strNum);
					}
					if(cardinfo.GB == null) VCardKit.getGroupBeanWithCardInfo(_context, cardinfo);
				}
			}
		}
	}

	Handler handler  = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	// Message 1 refreshes the adapter. An exception from stopping mThread is printed and
        	// the refresh still runs.
        	if (msg.what ==1) {
        		try {
					mThread.stop();
				} catch (Exception e) {
					e.printStackTrace();
				}
        		if(listAdapter!=null) listAdapter.notifyDataSetChanged();
        	}
        }
    };
	/**
	 * Null means the next search finisher builds a new adapter. search50KeyEnd reuses a non-null
	 * one, and search50KeyEnd1 always replaces it.
	 */
	BaseAdapter listAdapter = null;
	/**
	 * Null until addADView runs; onStart tests it so the ad view is added once.
	 */
	RelativeLayout adlayout;
}
