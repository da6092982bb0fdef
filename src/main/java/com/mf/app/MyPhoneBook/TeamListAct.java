/*
 * Shows the contact groups held in the shared VCardKit.CardGroupListInfo in a ListView through a
 * GroupAdapter. onCreate sets up the custom title, the list and the banner; onResume reapplies the
 * theme and calls startLoad, which builds or refreshes the adapter and then lets the handler
 * toggle the empty-list text. A long press opens a MenuAdapter dialog whose choice arrives in
 * onClick to show, edit, delete or reorder the pressed group. Reordering swaps the index values of
 * two groups, saves both through VCardKit.dbkit, swaps their slots in the shared list and reloads.
 * The options menu and horizontal swipes on the list open other screens through ActivityControl.
 */
package com.mf.app.MyPhoneBook;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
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
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mf.kit.ActivityControl;
import com.mf.kit.GroupAdapter;
import com.mf.kit.GroupBean;
import com.mf.kit.GroupXml;
import com.mf.kit.MenuAdapter;
import com.mf.kit.UtilToolKit;
import com.mf.kit.VCardKit;
import com.seltatia.ad.AdBanner;
import com.wooboo.adlib_android.WoobooAdView;

import net.youmi.android.AdView;

public class TeamListAct extends Activity implements AdapterView.OnItemLongClickListener, DialogInterface.OnClickListener,AdapterView.OnItemClickListener,
View.OnTouchListener{
	/**
	 * Also passed to ActivityControl and MenuAdapter as the caller's identity, not only used as
	 * the log tag.
	 */
	public final String TAG="TeamListAct";
	private ListView teamListView=null;
	private TextView teamEmptyText;
	/**
	 * The group of the row last long-pressed or clicked, read from that row view's tag; the
	 * dialog's onClick and both move methods act on it.
	 */
	public GroupBean curGroup=null;
	public ImageView titleimgkey;
	private GestureDetector gd1;
	private MyGesture mg1;
	/**
	 * Created on the first startLoad and reused by every later load.
	 */
	public GroupAdapter				groupdapter	= null;
	public Context		_context;
	/**
	 * startLoad makes a new loader only when this is null or not alive; the handler clears it
	 * after a successful load.
	 */
	Thread mThread=null;
	ProgressDialog prodDialog=null;
	/**
	 * Kept by onCreateOptionsMenu so onKeyDown can clear and rebuild the same menu.
	 */
	public Menu m_Menu;
	RelativeLayout adlayout;

	/**
	 * Given to VCardKit.deleteAllItems; any message it receives shows the same delete-ok toast,
	 * without reading msg.
	 */
	final Handler deleteAllCardHandler = new Handler() 
	{
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			String del=_context.getResources().getString(R.string.delete);
			String ok=_context.getResources().getString(R.string.ok);
			Toast.makeText(_context, del+" "+ok , Toast.LENGTH_SHORT).show();
		}
	};
	
	/**
	 * Given to VCardKit.showTitleKeyImg; the switch has only a default branch, so every
	 * LockStateChange value reloads the list, and startLoad also refreshes the key icon.
	 */
	final Handler setKeyPassHandler = new Handler() 
	{
		public void handleMessage(Message msg) 
		{
			int lockStateChange=msg.getData().getInt("LockStateChange");
			switch (lockStateChange) {
			default:
				startLoad();
				super.handleMessage(msg);
				break;
			}

		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this._context = this;	
		Log.d(TAG, "TeamListAct");	
		// The custom title feature must be requested before setContentView, and setFeatureInt can
		// only follow it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); 
		this.setContentView(R.layout.teamlist);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_userlistact_title);
		this.titleimgkey = (ImageView) this.findViewById(R.id.ImageView_title_right);
	    TextView titleText = (TextView) this.findViewById(R.id.textTitle); 
	    titleText.setText(R.string.title_teamlistact);
	    titleText.setTextColor(Color.WHITE);
		// The detector is fed from onTouch on the list, not from the whole window.
		mg1=new MyGesture();
		gd1=new GestureDetector(TeamListAct.this, mg1);
	
		// The list is only prepared here; it is filled by startLoad from onResume, which always
		// follows onCreate.
		initTeamList();
		addADView();
		
	}		

	public void onStart() {
		super.onStart();
		UtilToolKit.OutMsg("--------------TeamListAct onStart---------------");

	}

	public void onPause() {
		super.onPause();

	}
	
	public void onResume() {
		super.onResume();
		// Reapplied on each resume so a theme changed on another screen shows on return; a ThemeID
		// other than 0 or 1 keeps the current background.
		switch(VCardKit.ThemeID)
		{
		case 0:
			teamListView.setBackgroundDrawable((TeamListAct.this).getResources().getDrawable(R.drawable.listbackimage)); 
			break;
		case 1:
			teamListView.setBackgroundDrawable((TeamListAct.this).getResources().getDrawable(R.drawable.listbackimage1)); 
			break;
		}
		// With no database kit the loading screen is opened, but this method still goes on to
		// startLoad.
		if (VCardKit.dbkit==null)
		{
			ActivityControl.gotoLoadingAct(_context, TAG);
		}
		
		UtilToolKit.OutMsg("--------------TeamListAct onResume---------------");
		// For these two mMode values the screen closes itself once LoadingAct.isFinish has been
		// set.
		if(VCardKit.mMode==-1996488664 || VCardKit.mMode==-1996488662){
			if(LoadingAct.isFinish)
			finish();
		}

		startLoad();
		// Cleared only after the reload above, so the flag marks group changes not yet shown here.
		VCardKit.isTeamModify=false;
	}

	private void initTeamList() {
		UtilToolKit.OutMsg("--------------initTeamList---------------");
		teamEmptyText = (TextView) this.findViewById(R.id.TextView01);
		teamEmptyText.setVisibility(View.GONE);
				
		teamListView =(ListView) this.findViewById(R.id.TeamListView);
		teamListView.setDivider(null);
		teamListView.setOnItemLongClickListener(this);
	    teamListView.setOnItemClickListener(this);
	    teamListView.setOnTouchListener(this);
	    // A cache color hint of 0 is transparent, letting the themed background show through while
	    // the list scrolls.
	    teamListView.setCacheColorHint(0);
	    switch(VCardKit.ThemeID)
		{
		case 0:
			teamListView.setBackgroundDrawable((TeamListAct.this).getResources().getDrawable(R.drawable.listbackimage)); 
			break;
		case 1:
			teamListView.setBackgroundDrawable((TeamListAct.this).getResources().getDrawable(R.drawable.listbackimage1)); 
			break;
		}
	}
	 public void addADView()
		{

			UtilToolKit.OutMsg("addADView:true");
			adlayout = (RelativeLayout)findViewById(R.id.relativeLayout1);
			adlayout.setVisibility(View.GONE); 
			ProgressBar pb = (ProgressBar) findViewById(R.id.ProgressBar01);
			adlayout.setVisibility(View.VISIBLE); 	
			
			// One banner is added according to VCardKit.ISAdString; any other value leaves the
			// layout visible but empty.
			if(VCardKit.ISAdString=="WOOBOO"){
				WoobooAdView ad = new WoobooAdView(this, "YOUR_WOOBOO_APP_ID", 0, Color.RED, 40);	    
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				ad.setLayoutParams(params);
				adlayout.addView(ad);	
			}
			else if(VCardKit.ISAdString=="SELTATIA")
			{	
				adlayout.setVisibility(View.VISIBLE);	
				AdBanner banner = new AdBanner(this, 1003809, 43, 8, 1);
				adlayout.addView(banner);	
			}
			else if(VCardKit.ISAdString=="YOUMI")
			{
				AdView adView = new AdView(this);				
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				adView.setLayoutParams(params);
				adlayout.addView(adView);	
			}
				
		}
		public void onReceiveAd(Object adView) {
		}
		public void onFailedToReceiveAd(Object adView) {
		}
		
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		System.out.println("arg:::::"+parent+" "+position+" "+id);
		// The group comes from the row view's tag rather than from position.
		curGroup= (GroupBean) view.getTag();
		openViewOptionDialog(view);
		return true;
	}
    
    /**
     * The dialog's title is the row's TextView01 text; the picked item goes to this activity's
     * onClick, since the activity is the listener.
     */
    private void openViewOptionDialog(View v)
   	{

   		AlertDialog.Builder ad = new AlertDialog.Builder(this);

   		TextView textNickName=(TextView)v.findViewById(R.id.TextView01);
   		ad.setTitle(textNickName.getText());
		ad.setAdapter(new MenuAdapter(_context,TAG),this);

   		ad.show();
   	}
  	
	/**
	 * MENU and BACK are consumed; every other key goes to the system. MENU rebuilds the options
	 * menu before opening it, so the lock entry's title matches the current isKeyPassOk. BACK sets
	 * both isFinish flags before finish().
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		Log.d(TAG, "onKeyDown");
	      switch (keyCode)
	      { 
	         case KeyEvent.KEYCODE_MENU: 
	     		if(m_Menu!=null)
	    		{
	    			// Clearing first keeps the second inflate from adding every item twice.
	    			m_Menu.clear();
	    			((Activity)_context).onCreateOptionsMenu(m_Menu);
	    		} 	        	 
	        	((Activity)_context).openOptionsMenu();
	            break; 
	         case KeyEvent.KEYCODE_BACK:
	        	 LoadingAct.isFinish=true;
	        	PhoneCallAct.isFinish=true;
	             finish();
	             break;
	         default: 
	            return super.onKeyDown(keyCode, event);
	      }
	   return true; 
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		m_Menu=menu;
		boolean result=false;
		// No menu items while EditCardAct.defaultPhoneNumber is set or mMode is not 0; returning
		// false keeps the menu from showing.
		if(!UtilToolKit.isNull(EditCardAct.defaultPhoneNumber) || VCardKit.mMode!=0){
			return result;
		}
		
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_teamlistact, menu);
		
		// The lock item's label follows the current isKeyPassOk, so it reads unlock while the key
		// is on.
		if(VCardKit.isKeyPassOk) menu.findItem(R.id.lock_item).setTitle(R.string.unlock_item);
		else menu.findItem(R.id.lock_item).setTitle(R.string.lock_item);

		result=super.onCreateOptionsMenu(menu);	
		return result;
	}

	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// Every branch returns false; the two group-view switches also finish this screen after
		// opening the next one.
		switch(item.getItemId())
		{
		case R.id.add_newitem:
			ActivityControl.gotoNewCardAct(this, TAG, "-1");
			break;
		case R.id.add_newteam:	
		   	ActivityControl.gotoAddNewTeam(this, TAG);
			break;
		case R.id.search_item:
			ActivityControl.gotoSearchAct(this, TAG);
			break;
		case R.id.lock_item:
			VCardKit.showTitleKeyImg(setKeyPassHandler,TeamListAct.this);
			break;	
		case R.id.menu_item_selecttypestart:
			ActivityControl.goSetupStartTypeAct(this, TAG);
			break;
		case R.id.menu_item_blacklist:
			ActivityControl.goSetupBlackListAct(this, TAG);
			break;	
		case R.id.menu_item_dangernum:
			ActivityControl.goDangernumListAct(this, TAG);
			break;	
		case R.id.delete_allitems:
			VCardKit.deleteAllItems(deleteAllCardHandler, this);
			break;	
		case R.id.menu_item_dataimport:
			ActivityControl.goMainTopAct(this, TAG);
			break;	
		case R.id.menu_item_dataexport:
			VCardKit.exportAllCardToFile(this);
			break;
		case R.id.group_show:
			ActivityControl.gotoShowTeamListAct(this, TAG);
			finish();
			break;
		case R.id.show_50keyact:
			ActivityControl.goto50KeyList(this, TAG);
			finish();
			break;
		}
		return false;
	}	
	
	/**
	 * which is the row picked in the MenuAdapter list: 0 shows members, 1 edits, 2 deletes, 3 and
	 * 4 reorder. firstVisible is captured before any reload so the scroll position can be restored
	 * afterwards. tag is curGroup's list position, or -1 if it is not in CardGroupListInfo.
	 */
	public void onClick(DialogInterface dialog, int which) {
		int firstVisible=teamListView.getFirstVisiblePosition();
		int tag=VCardKit.CardGroupListInfo.indexOf(curGroup);
		switch (which) {
		case 0:
			ActivityControl.gotoShowTeamUserList(this, TAG,tag,curGroup.getId());
			break;
		case 1:
			ActivityControl.gotoEditTeam(this, TAG,tag);
			break;
		case 2:
			// system groups cannot be deleted, so this entry moves them instead
			if(((TeamListAct)_context).curGroup.getName().startsWith("System Group:")){
				if(tag==0) moveItemDown(curGroup);
				else moveItemUp(curGroup);
			}
			else{
				delTeamItem();
			}	
			// Restores the scroll position captured before the move or delete reloaded the list.
			teamListView.setSelection(firstVisible);
			break;
		// System groups always move down; any other group moves down when it is first in the list
		// and up otherwise.
		case 3:
			if(((TeamListAct)_context).curGroup.getName().startsWith("System Group:")){
				moveItemDown(curGroup);
			}else if (tag==0){
				moveItemDown(curGroup);
			}else{
				moveItemUp(curGroup);
			}
			teamListView.setSelection(firstVisible);
			break;
		case 4:
			moveItemDown(curGroup);
			teamListView.setSelection(firstVisible);
			break;
		}
	}
	  
	/**
	 * Swaps gb with the group whose index is one higher, as GroupXml finds it. Example: gb has
	 * index 3 and gb2 index 4; gb2 becomes 3, curGroup becomes 4, both are saved and their list
	 * slots traded. When no such group exists nothing changes. The second half writes curGroup, so
	 * callers pass curGroup as gb. Exceptions are printed and not rethrown.
	 */
	public void moveItemDown(GroupBean gb)
	{
		UtilToolKit.OutMsg("-------------------moveItemDown--------------------");
		try{
			int tag=gb.getIndex();
			UtilToolKit.OutMsg("tag:"+tag);
			// Logs every group's position, index and name before the swap.
			for(int i=0;i<VCardKit.CardGroupListInfo.size();i++){
				GroupBean gb1=VCardKit.CardGroupListInfo.get(i);
				UtilToolKit.OutMsg("GroupBean "+i+" index:"+gb1.getIndex()+" name:"+gb1.getName());
			}
			// List position of the moved group, looked up before either slot is changed.
			int index=VCardKit.CardGroupListInfo.indexOf(gb);
			GroupBean gb2=GroupXml.getDownGroupBeanWithIndex(tag+1);
			UtilToolKit.OutMsg("gb2:"+gb2);
			if(gb2!=null){
				int index2=VCardKit.CardGroupListInfo.indexOf(gb2);
				gb2.setIndex(tag);
				VCardKit.dbkit.updateTeamToDbWithGroupBean(gb2);
				VCardKit.CardGroupListInfo.set(index, gb2);
				curGroup.setIndex(tag+1);
				VCardKit.dbkit.updateTeamToDbWithGroupBean(curGroup);
				VCardKit.CardGroupListInfo.set(index2, curGroup);
				for(int i=0;i<VCardKit.CardGroupListInfo.size();i++){
					GroupBean gb1=VCardKit.CardGroupListInfo.get(i);
					UtilToolKit.OutMsg("GroupBean "+i+" index:"+gb1.getIndex()+" name:"+gb1.getName());
				}
				// Reload only after a swap, so a move with no neighbour shows no loading dialog.
				startLoad();
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
  }
	/**
	 * Mirror of moveItemDown using the group whose index is one lower; for example index 3 trades
	 * with the group at index 2.
	 */
	public void moveItemUp(GroupBean gb)
	{
		UtilToolKit.OutMsg("-------------------moveItemUp--------------------");
		try{
			int tag=gb.getIndex();
			UtilToolKit.OutMsg("tag:"+tag);
			for(int i=0;i<VCardKit.CardGroupListInfo.size();i++){
				GroupBean gb1=VCardKit.CardGroupListInfo.get(i);
				UtilToolKit.OutMsg("GroupBean "+i+" index:"+gb1.getIndex()+" name:"+gb1.getName());
			}
			int index=VCardKit.CardGroupListInfo.indexOf(gb);
			GroupBean gb2=GroupXml.getUpGroupBeanWithIndex(tag-1);
			UtilToolKit.OutMsg("gb2:"+gb2);
			if(gb2!=null){
				int index2=VCardKit.CardGroupListInfo.indexOf(gb2);
				gb2.setIndex(tag);
				VCardKit.dbkit.updateTeamToDbWithGroupBean(gb2);
				VCardKit.CardGroupListInfo.set(index, gb2);
				curGroup.setIndex(tag-1);
				VCardKit.dbkit.updateTeamToDbWithGroupBean(curGroup);
				VCardKit.CardGroupListInfo.set(index2, curGroup);
				for(int i=0;i<VCardKit.CardGroupListInfo.size();i++){
					GroupBean gb1=VCardKit.CardGroupListInfo.get(i);
					UtilToolKit.OutMsg("GroupBean "+i+" index:"+gb1.getIndex()+" name:"+gb1.getName());
				}
				startLoad();
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
  }
	public void gotoEditTeamItem(){

	}
	
	public void delTeamItem(){
		if(curGroup!=null)
		{
			deleteGroupBean(curGroup);
		}
	}

	/**
	 * The group with id 0 and SDBId 0 is refused with a toast before any dialog; the positive
	 * button checks the same condition again.
	 */
	private void deleteGroupBean(final GroupBean groupgb){
		final GroupBean gb=groupgb;
		String strdel=_context.getResources().getString(R.string.dialog_msg_deletegroup);
		String strcancel=_context.getResources().getString(android.R.string.cancel);
		String strok=_context.getResources().getString(android.R.string.ok);

		if(gb.getId()==0&&gb.SDBId==0){
			Toast.makeText(TeamListAct.this,R.string.errordeletegroupall , Toast.LENGTH_SHORT).show();
		}else{
			new AlertDialog.Builder(TeamListAct.this)
			.setTitle(R.string.dialog_title_deletegroup)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setMessage(strdel)
			.setPositiveButton(strok,new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which){
					String strres ,strdelres ;
					strdelres=_context.getResources().getString(R.string.delete);
					if(gb.getId()==0&&gb.SDBId==0){
						strres="ALL is Can't Delete";
						Toast.makeText(TeamListAct.this,strres, Toast.LENGTH_SHORT).show();
					}else if(VCardKit.deleteTeamWithGroupBean(_context,gb)){
						strres=_context.getResources().getString(R.string.ok);
						Toast.makeText(TeamListAct.this, strdelres+" "+strres, Toast.LENGTH_SHORT).show();
						// Tells the user list to reload, since deleting a group changes what it
						// shows, then reloads this list.
						UserListAct.userListReLoad=true;
						startLoad();
					}else{
						strres=_context.getResources().getString(R.string.failed);
						Toast.makeText(TeamListAct.this, strdelres+" "+strres, Toast.LENGTH_SHORT).show();
					}
				}
			})
			.setNegativeButton(strcancel,new DialogInterface
					.OnClickListener()
					{
				public void onClick(DialogInterface dialog, int which)
				{
				}
					}).show();
		}
	}
	/**
	 * The empty text appears only when an adapter exists and has no rows; with no adapter the text
	 * is left as it is.
	 */
	public void LoadTeamData(){
		if(groupdapter!=null){
			teamEmptyText.setVisibility(View.GONE);
			if(groupdapter.getCount()==0){
				teamEmptyText.setVisibility(View.VISIBLE);
			}
		}
	}
	Handler handler = new Handler() 
	{
		public void handleMessage(Message msg) 
		{
			// Only a successful load (what 1) clears mThread and updates the empty text; a failed
			// load (what 0) changes nothing here.
			if(msg.what==1)
			{
			
				try {
					mThread.stop();
				} catch(Exception e) {
					e.printStackTrace();
				}
				mThread=null;
			
				LoadTeamData();
			}
		}
	};
	private void startLoad() 
	{
		UtilToolKit.OutMsg("--------------startLoad---------------");
		setKeyImg();
		// Stops a second load from starting while one is in progress.
		if(mThread==null || !mThread.isAlive())
		{
			// Shown before loading and dismissed inside run once the adapter work is done.
			prodDialog=ProgressDialog.show(this, "", getString(R.string.loading));
			mThread = new Thread() 
			{
				public void run() 
				{
					Message msg = new Message();
					try
					{
						// The first load attaches a new adapter; later ones reload its data and
						// notify the list.
						if(groupdapter==null){
							groupdapter	= new GroupAdapter(_context);
							teamListView.setAdapter(groupdapter);
						}else{
							groupdapter.loadDate();
							groupdapter.notifyDataSetChanged();
						}
						msg.what=1;
					}
					catch(Exception e)
					{
						e.printStackTrace();
						msg.what=0;
					}
					if(prodDialog!=null && prodDialog.isShowing())
						prodDialog.dismiss();
					// Hands the outcome to handler, which finishes the load on the main thread.
					handler.sendMessage(msg);
				}
			};
			// run() executes on the calling (UI) thread, not a new one
			mThread.run();
		}
		
	}
	/**
	 * The icon is cleared first and set again only when a password exists and isKeyPassOk is true;
	 * the view's visibility is never hidden here.
	 */
	public void setKeyImg()
	{
		titleimgkey.setImageResource(0);
		if(VCardKit.MyKeyPassWord.trim().length()>0){
			if(VCardKit.isKeyPassOk){
				titleimgkey.setVisibility(View.VISIBLE); 
				titleimgkey.setImageResource(R.drawable.ico_key_s);
			}
		}
	}
	/**
	 * A plain tap does the same as option 0 of the long-press dialog, opening the members of the
	 * tapped group.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		   curGroup= (GroupBean) view.getTag();
		   ActivityControl.gotoShowTeamUserList(this, TAG,VCardKit.CardGroupListInfo.indexOf(curGroup),curGroup.getId());
	}
	public boolean onTouch(View v, MotionEvent event) {
		// Returns the detector's result; with MyGesture returning false the touch is not consumed,
		// so the list still gets its clicks and long presses.
		return this.gd1.onTouchEvent(event);
	}
   public class MyGesture  implements GestureDetector.OnGestureListener{

	public boolean onDown(MotionEvent e) {
		return false;
	}

	// horizontal swipe: left opens call history, right opens the dialer
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A fling counts when vertical drift is under 100 px, horizontal travel over 100 px and
		// horizontal speed over 200 px/s. Example: x from 400 to 250 at 300 px/s gives 150 to the
		// left and opens call history.
		if (Math.abs(e1.getY() - e2.getY())<100){
			
			if(e1.getX()-e2.getX()>100&&Math.abs(velocityX)>200){					
				ActivityControl.goCallHistoryAct(_context,TAG);					
			}else if(e2.getX()-e1.getX()>100&&Math.abs(velocityX)>200){						
				ActivityControl.goPhoneCallAct(_context,TAG, 0, "");						
			}
		}
		// The fling is never marked as handled.
		return false;
	}

	public void onLongPress(MotionEvent e) {
		
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	public void onShowPress(MotionEvent e) {
		
	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	   
   }
}
