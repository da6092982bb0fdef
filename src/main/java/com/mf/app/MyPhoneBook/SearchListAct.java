/*
 * Shows a searchable list of contacts and lets the user act on one. An empty key lists every
 * structured-name row of the contacts provider through a cursor adapter. A non-empty key starts a
 * SearchThread that gathers matches from ContactKit5 and VCardKit.dbkit, and lastSearch makes sure
 * only the newest search reaches the screen. Taps, long presses and the dialog handler act on
 * curCardInfo, and what they do depends on static flags shared with other activities:
 * VCardKit.mMode, EditCardAct.defaultPhoneNumber, VCardKit.isDel/isModify and listReLoad. Launched
 * from a group screen, it runs in select mode with OK/Cancel buttons, and horizontal flings jump
 * to other screens.
 */
package com.mf.app.MyPhoneBook;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mf.kit.ActivityControl;
import com.mf.kit.AppTutorial;
import com.mf.kit.CardInfo;
import com.mf.kit.CardListAdapter;
import com.mf.kit.ContactKit5;
import com.mf.kit.MenuAdapter;
import com.mf.kit.SearchCardListAdapter;
import com.mf.kit.UtilToolKit;
import com.mf.kit.VCardKit;

import java.util.ArrayList;
import java.util.List;

public class SearchListAct extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener
,DialogInterface.OnClickListener,AdapterView.OnItemLongClickListener,View.OnTouchListener{
	/**
	 * Tag passed to showTutorial in onStart; in select mode showTutorial replaces it with the
	 * group-item tag.
	 */
	private static final String TAG = "SearchListAct";
	/**
	 * When this is true at onResume, the flag is cleared and the full list is rebuilt from the
	 * empty key.
	 */
	public static boolean listReLoad = false;
    TextView titleText = null;
	ListView searchList = null;
	ImageButton searchButton =null;
	ProgressBar searchProgressBar = null;
	 EditText searchText=null;
	 /**
	  * groupid and groupindex are read from the extras only in select mode; otherwise groupindex
	  * stays -1, and that value is handed to both list adapters.
	  */
	 String groupid = null;
		int groupindex =-1	;		
	 /**
	  * This activity itself, used as the Context inside inner classes and listeners.
	  */
	 public Context _context = this;
	 public ImageView titleimgkey=null;
	 CardInfo curCardInfo = null;
	 public boolean selectMode =false; // 是否進入選取模式 
	 	 
	 /**
	  * Search kind chosen in the options menu (0 all, 1 name, 2 JM, 3 mail, 4 phone, 7 group) and
	  * passed to both search calls in SearchThread.
	  */
	 public int searchKeyType =0;
	 /**
	  * Holds a SearchCardListAdapter over cursor when the key is empty, or a CardListAdapter over
	  * curCardList after a search.
	  */
	 public  BaseAdapter cardListAdapter =null;
	 /**
	  * Result list of the latest search that reached the screen; onResume removes a deleted card
	  * from it.
	  */
	 public  List<CardInfo>  curCardList=null;
	 public  List<CardInfo>  listCardAll=null;		
	 /**
	  * Opened once by openDB, reused for every empty-key list, and closed in onDestroy.
	  */
	 public Cursor cursor =null;
	 SearchThread lastSearch =null; // the latest search; an older one that ends later is not shown
	 
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A custom title must be requested before setContentView; the title layout is set right
        // after it.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); 
        
        setContentView(R.layout.searchlist);
        // 客製化 Title
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
        	      R.layout.custom_userlistact_title);
        titleimgkey = (ImageView)findViewById(R.id.ImageView_title_right);       
        /* Set the title */
        titleText = (TextView) findViewById(R.id.textTitle);
        titleText.setText(R.string.title_searchlistact_search);
        titleText.setTextColor(Color.WHITE);        
        
    	cardListAdapter =null;
    	curCardList =null;
                        
		/* 由群組頁面開啟時進入選取模式 */
		 Intent intent =getIntent(); 
		 Bundle b = intent.getExtras();
		 // Select mode is entered only when the extras name one of the two group screens as
		 // "fromact"; groupindex arrives as a string and is parsed, so a non-numeric value throws
		 // here.
		 if( (intent!=null) && (b!=null) ){	
			 String stract =b.getString("fromact");
			 if( (stract.equalsIgnoreCase("AddNewGroupAct"))|| (stract.equalsIgnoreCase("TabGroupColorAct")) ){
				 groupid = b.getString("groupid");
				groupindex = Integer.valueOf( b.getString("groupindex") );
				
				selectMode =true;
			 }
		 
		 }
			LinearLayout linearback = (LinearLayout)findViewById(R.id.LinearBack);    
			LinearLayout linearButton = (LinearLayout)findViewById(R.id.LinearLayout03);
		linearback.setBackgroundColor(Color.BLACK);
        
        searchList =  (ListView)findViewById(R.id.ListView01);		
        // A zero (transparent) cache color hint lets the background drawable set in onResume show
        // through while the list scrolls.
        searchList.setCacheColorHint(0);
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.fade); 
       LayoutAnimationController cont = new LayoutAnimationController(anim); 
        
        searchButton = (ImageButton)findViewById(R.id.ImageButtonSearch);
        searchButton.setOnClickListener(this);
        // The detector is built before the touch listener is registered, so onTouch always has
        // gd1.
        mg1 = new MyGesture();
		gd1 = new GestureDetector(this, mg1);
		searchList.setOnItemClickListener(this);
       
        searchList.setOnItemLongClickListener(this);
        searchList.setOnTouchListener(this);
        
        searchText =  (EditText)findViewById(R.id.SearchText);
        // Every text change runs searchTextkey, so typing starts one search thread per keystroke;
        // the lastSearch check drops the older ones.
        searchText.addTextChangedListener(new TextWatcher()
        {
  	     public void afterTextChanged(Editable s) {}  
          public void beforeTextChanged(CharSequence s, int start, int count,int after) {}   
          public void onTextChanged(CharSequence s, int start, int before,int count){
        	  
        	  searchTextkey(s.toString() );
          
          }
		});
        
    	searchProgressBar = (ProgressBar)findViewById(R.id.SearchProgressBar);
    	searchProgressBar.setVisibility(View.INVISIBLE);
        
    	
    	// Outside select mode the OK/Cancel bar is collapsed to zero height; in select mode it
    	// wraps its buttons.
    	if(!selectMode){
    		linearButton.getLayoutParams().height=0;                   
    	}else{
    		linearButton.getLayoutParams().height=LinearLayout.LayoutParams.WRAP_CONTENT;
    		Button buttonOk = (Button)findViewById(R.id.ButtonOk);
    		buttonOk.setOnClickListener(this);
    		
    		Button buttonCancel = (Button)findViewById(R.id.ButtonCancel);
    		buttonCancel.setOnClickListener(this);

                    		
    	}
    	
    	searchText.setSingleLine(true);
   	
    	
       // openDB must run before the first searchTextkey(""), because the empty-key branch builds
       // its adapter on cursor.
       openDB();
       searchTextkey("");
       
       	 
    }//end 
    
    
    /**
     * Fills a fresh listCardAll, first from the contacts provider and then from dbkit; each
     * failure shows its own toast and the other step still runs.
     */
    public void loadData(){
    	listCardAll = new ArrayList<CardInfo>();
    	if( ContactKit5.loadAllContactsToList(null,this,listCardAll)==null){
    		Toast.makeText(this, "load Contacts Error!", Toast.LENGTH_SHORT).show();
    		
    	}
    	if( !VCardKit.dbkit.loadAllToCardInfoList(null,listCardAll)){
    		Toast.makeText(this, "loadData Error!", Toast.LENGTH_SHORT).show();
    		
    	}
    	
    }
    
    /**
     * 搜尋關鍵字
     * @param strKey
     */
    public void searchTextkey(String strKey){
    	try{
    		// Example: typing "a" then "ab" starts two threads, and lastSearch ends as the "ab"
    		// one, so a late result for "a" is dropped. Clearing the text sets lastSearch to null,
    		// which drops every pending result as well.
    		if( !UtilToolKit.isNull(strKey) ){
    			searchButton.setVisibility(View.INVISIBLE);
    			searchProgressBar.setVisibility(View.VISIBLE);
       			(lastSearch = new SearchThread(strKey)).start();
    			    			
    		}else{
    			lastSearch = null;
    			// The empty key needs no thread: the adapter shows the already-open cursor
    			// directly.
    			cardListAdapter = new SearchCardListAdapter(_context,cursor,selectMode,groupindex);
    			searchList.setAdapter(cardListAdapter);  
    			 			 
                searchProgressBar.setVisibility(View.INVISIBLE);
                     			
        		searchButton.setVisibility(View.VISIBLE);

    		}//end if
    		
    	}catch (Exception e) {
    		// On failure the exception is only logged, and the list keeps whatever adapter it had
    		// before.
    		e.printStackTrace();
    		UtilToolKit.OutMsg(e.getLocalizedMessage());
		}    	
    	
    	
    }
    
    public void openDB(){
    	
    	   try{
    			// Keeps only StructuredName rows, so there is one row per name. For that kind,
    			// data9, data8 and data7 are the phonetic family, middle and given names, which
    			// fixes the sort order.
    			cursor = _context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,null,"(" + "1" + ")" + "  and " +
		        			        ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE +"'", null, "data9,data8,data7 ASC" ); 	
    			cursor.moveToFirst();
    		    	   
    	       } catch (Exception  e) {
    	        e.printStackTrace();
    	        // On failure the cursor is closed and nulled, so a later empty-key adapter
    	        // receives a null cursor.
    	        if(cursor!=null)
    	        	cursor.close();
    	        
    	        cursor=null;
    	           
    	       } //end cath
       
    }
    
    public void onClick(View v) {
		  switch (v.getId()){
		  case R.id.ButtonOk:
			menu_itemOK_Click();
		      break;
		      
		  case R.id.ButtonCancel:
			  // Cancel goes through the back-key handling so it also raises the finish flags.
			  onKeyDown(KeyEvent.KEYCODE_BACK, null);
		      break;    		
			  
		  case R.id.ImageButtonSearch:
			  String strKey = searchText.getText().toString();
			  searchTextkey(strKey);
		    break;
		  default:
		    break;
		  }
	  }

    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
    	System.out.println("Item click");
    	
    	// The clicked row's tag is read as its CardInfo and kept for later actions.
    	curCardInfo=(CardInfo)arg1.getTag();

		//select 開啟的方式
		if( (VCardKit.mMode == -1996488664)||
		    (VCardKit.mMode == -1996488662) 
		    ){
		    Intent intent = new Intent();
		    intent.putExtra(Intent.EXTRA_SHORTCUT_NAME,"MyPhoneBook");

		    Uri selectedUri = curCardInfo.content_uri;
		    System.out.println("Item click:"+selectedUri.toString());
		    
		    intent.setData(selectedUri);
			
			VCardKit.returnIntent = intent;
			LoadingAct.isFinish=true;
			this.finish();
			
			return; // 直接返回,不其他的動作
		}//end if
		
		// With a default phone number pending, a tap opens the card editor; otherwise it shows the
		// card, except in select mode, where the tap does nothing here.
		if( !UtilToolKit.isNull(EditCardAct.defaultPhoneNumber)){
			ActivityControl.gotoEditMyCardAct(this,curCardInfo.sFileKey, "SearchListAct");
		}else{
			if(!selectMode){
				ActivityControl.gotoShowCardInfoAct(_context,"SearchListAct",curCardInfo );
			}
		}
		
	}    

    public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
    	System.out.println("arg:::::"+arg0+" "+arg2+" "+arg3);
    	
    	curCardInfo=(CardInfo)arg1.getTag();
    	// The action menu opens only when no default phone number is pending.
    	if( UtilToolKit.isNull(EditCardAct.defaultPhoneNumber)){
    		openViewOptionDialog(arg1);
    		return true; // consumed, so the click does not also open the card
    	}
		
		
		// With a default phone number pending no dialog opens and the long press is not consumed.
		return false;
	}   

/**
 * Opens EditCardAct in modify mode for the given card id, sent as a string, with "UserListAct" as
 * the source.
 */
private void gotoEditMyCardAct(int cardid){
		
		Intent intent =new Intent();	
		Bundle b =new Bundle();
		b.putString("fromact", "UserListAct");
		b.putString("targetlist", "other");
		b.putString("mode", "modify");
		b.putString("cardid", cardid+"");	
		
		intent.putExtras(b);
		intent.setClass(this, EditCardAct.class);
		startActivity(intent);			
		
	}
    
    /**
     * The choice from the MenuAdapter list goes to onClick(DialogInterface,int), which acts on the
     * curCardInfo set by the long press.
     */
    private void openViewOptionDialog(View v) {
		if(curCardInfo!=null){			
			AlertDialog.Builder ad = new AlertDialog.Builder(this);
			ad.setTitle(curCardInfo.NikeName);
	        ad.setAdapter( new MenuAdapter(_context, "SearchListAct"), this );
	        ad.show();
		}

	}

	@Override
	public  void onClick(DialogInterface dialog, int which) {
		// which is the position in the MenuAdapter list built for "SearchListAct": 0 call, 1 SMS,
		// 2 mail, 3 edit, 4 delete, 5 share, 6 blacklist. The order must match that adapter. Each
		// action swallows its own exceptions.
		switch (which){
		
		//撥號
	    case 0:
	    	try{
				// A card whose first state entry is "2" is handed to VCardKit.checkToCall; any
				// other card dials its first phone number, or shows a toast when it has none.
				if(curCardInfo.state!=null && curCardInfo.state[0].equalsIgnoreCase("2") ){
		    		VCardKit.checkToCall(this,curCardInfo);

				}else{
					if( curCardInfo.Phone!=null && curCardInfo.Phone.size()>0 ){
						String phonenum = curCardInfo.Phone.get(0);
						if(phonenum!=null )
							UtilToolKit.openPhoneCall(this, phonenum);
						else{
		    	    		String strres = _context.getResources().getString(R.string.phoneisempty);  
			    	    	Toast.makeText(_context, strres, Toast.LENGTH_SHORT).show();
		    	    	}
	
			    	}else{
			    	    String strres = _context.getResources().getString(R.string.phoneisempty);  
			    	    Toast.makeText(_context, strres, Toast.LENGTH_SHORT).show();
			    	}
										
			    }			    	

		  }catch (Exception e) {
			  e.printStackTrace();
		  }// end cath
	    	
	        break;
	        
	    //簡訊
	    case 1:
	    	try{
	    		// With no numbers, get(0) throws, and the catch below ends the action without a
	    		// message.
	    		String phonenum = curCardInfo.Phone.get(0);
	    		if(phonenum!=null){
	    			Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phonenum));
	    			startActivity(intent);
	    		}
	    	}catch (Exception e) {
	    		e.printStackTrace();
	    	}
	    	break;

	    //發送 mail
	    case 2:
	    	try{
	    		// For a card backed by a provider contact id, the emails are loaded into
	    		// curCardInfo before Mail is read.
	    		if(curCardInfo.PeopleCursorid>0){

	    			ContactKit5.setContactEmailsToCardInfo(curCardInfo.PeopleCursorid+"",this,curCardInfo);	    		
	    		}//end 

	    		
	    		
	    		if( (curCardInfo.Mail!=null) && (curCardInfo.Mail.size()>0) ){	    			
	    			String strEmail = curCardInfo.Mail.get(0);
	    			if(strEmail!=null)
	    	    		UtilToolKit.openSendMail(this,strEmail );
	    	    
	    		}else{
		    	    String strres = _context.getResources().getString(R.string.mailisempty);  
		    	    Toast.makeText(_context, strres, Toast.LENGTH_SHORT).show();
	    		}
	    		
	    	
		    	}catch (Exception e) {
		        e.printStackTrace();
		    	}	//end cath 
		    	
  
	        break;
		
	case 3:
		try{
			ActivityControl.gotoEditMyCardAct(_context,curCardInfo.sFileKey, "SearchListAct");
				
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		
		break;		
	//刪除	
	case 4:
	try{
				
		// Nothing is removed until the user confirms in the dialog.
		deleteCurCard();
					
	}catch (Exception e) {
	e.printStackTrace();
	}
		
	break;
	//分享
	case 5:
		try{			
	    	Intent intent = VCardKit.getShareIntent(_context,curCardInfo);
	    	if(intent!=null)
	    		startActivity(intent);
		}catch (Exception e) {
			e.printStackTrace();
		}	
		
  
        break;
	//黑名單
	case 6:
		try{
			// Passes the card's first number; with no numbers the exception is caught and nothing
			// else happens.
			UtilToolKit.addAndremoveBlackList(this, curCardInfo.Phone.get(0));
		}catch (Exception e) {
			e.printStackTrace();
		}
		break;
	}
	}    
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	
	// Back also raises the finish flags of LoadingAct and PhoneCallAct. Back and menu are reported
	// as handled; other keys go to the default handling. The Cancel button calls this with back
	// and a null event, which is never read.
	switch (keyCode){
	case KeyEvent.KEYCODE_BACK: // 按下返回鍵
		LoadingAct.isFinish = true;
		PhoneCallAct.isFinish = true;
	  
		finish();
	  break;
	
	}//end switch
	
	if( keyCode == KeyEvent.KEYCODE_MENU ){
    openOptionsMenu();
	  
	}//end If	
			
	// Back and menu are reported as handled; only other keys reach the default handling.
	return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || super.onKeyDown(keyCode, event);
	}
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
    	boolean bv=false;
    	
    	// A menu is built only with no default phone number pending and VCardKit.mMode at 0;
    	// returning false shows no menu.
    	if( (UtilToolKit.isNull(EditCardAct.defaultPhoneNumber))
    		&&(VCardKit.mMode== 0)
    	 )
    	{
	    	MenuInflater inflater = getMenuInflater();
	    	inflater.inflate(R.menu.menu_searchact, menu);
	        // The group entry is removed, so search type 7 cannot be picked from this menu.
	        menu.removeItem(R.id.itemSearchGroup);
	        
	        bv= super.onCreateOptionsMenu(menu);
    	}else{
    		bv=false;
    	}
	    
		return bv;		
	}
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		 switch (item.getItemId()) {
		 case R.id.item50Key:
			 goto50KeyList();
		      break;
		    
	    case R.id.itemSearchAll:
	    	 searchKeyType=0;
		      break;
		      
	    //以名稱查找
	    case R.id.itemSearchName:
	    	 searchKeyType=1;
	    	 
		      break;
		      
	    case R.id.itemSearchJM:
	    	 searchKeyType=2;
		      break;		
	    
	    case R.id.itemSearchGroup:
	    	 searchKeyType=7;
		      break;		
    
	    case R.id.itemSearchPhoneNumber:
		    	 searchKeyType=4;
			      break;
			      
	    case R.id.itemSearchMail:
		    	 searchKeyType=3;
			      break;
			      
		}//end switch  
		 
		 // Changing the search type clears the text, which fires onTextChanged with "" and reloads
		 // the full list.
		 switch (item.getItemId()) {
		 case R.id.itemSearchAll:
		 case R.id.itemSearchName:
		 case R.id.itemSearchJM:
		 case R.id.itemSearchGroup:
		 case R.id.itemSearchPhoneNumber:
		 case R.id.itemSearchMail:
			 searchText.setText("");			 
			 break;
		 default:
			    break;
		 
		 }
		 
		// Returns false for every item, including the ones handled above.
		return false;
	}
    
    public void menu_itemOK_Click(){
    	
    	// OK only closes the activity.
    	finish();    	
    }    
    
    @Override
	public void onStart() {
		  super.onStart();
			showTutorial(TAG);
		  
		  searchList.startLayoutAnimation();
	  }

    @Override
    public void onDestroy() {
        super.onDestroy();
    	 if(cursor!=null)
			cursor.close();
    }        
	@Override
	public void onResume() {
		super.onResume();
                                  
		// Theme IDs other than 0 and 1 leave the list background unchanged.
		switch (VCardKit.ThemeID){
		case  0:
			searchList.setBackgroundDrawable(getResources().getDrawable(R.drawable.listbackimage));  // 可用在 ListView 背景
			break;
			
		case  1:
			searchList.setBackgroundDrawable(getResources().getDrawable(R.drawable.listbackimage1));  // 可用在 ListView 背景			
			
			break;
		}
		
		// The title is reset first so a pending default number adds its suffix only once, however
		// often onResume runs.
		titleText.setText(R.string.title_searchlistact_search);        

		if(listReLoad){
			listReLoad=false;
			
			searchTextkey("");
			
		}
    	if(!UtilToolKit.isNull(EditCardAct.defaultPhoneNumber)){
        	// Entry 3 of the history dialog menu is appended to the title while a default phone
        	// number is pending.
        	String [] strMenu = _context.getResources().getStringArray(R.array.HistoryListDialogMenu);        	

        	titleText.setText(R.string.title_searchlistact_search);        	
        	titleText.append("    "+strMenu[3]);		
    	}


		// After a delete or an edit, and only outside select mode: the deleted card is dropped
		// from curCardList, the two user lists are flagged to reload, this list is refreshed, and
		// both flags are reset. In select mode the flags stay set.
		if(VCardKit.isDel || VCardKit.isModify){			
			if(!selectMode){
				if(VCardKit.isDel){
					if(curCardList!=null)
						curCardList.remove(curCardInfo);
					curCardInfo=null;
				}
		  
		  UserListAct.userListReLoad=true;
		  TeamUserListAct.teamUserListReLoad=true;
		                  
		    if(cardListAdapter!=null)
				cardListAdapter.notifyDataSetChanged();
			
			VCardKit.isDel=false;   // 復位 flag
			VCardKit.isModify= false; // 復位 flag
			}
		}
		
	}

	public void showTutorial(String tag){
		if(selectMode){
			// Select mode shows its own tutorial instead of the one named by the caller's tag.
			tag ="SearchListAct_GroupItem";
		}
		
		AppTutorial tutorial = new AppTutorial(this, tag);
		tutorial.show();
	}
    
    /**
     * 進入通訊錄型態
     */
    public void goto50KeyList(){
    	// Opens UserListAct for group -1 and brings an existing instance to the front rather than
    	// stacking a new one, then closes this search screen.
    	Intent intent =new Intent();	
		Bundle b =new Bundle();
		b.putString("fromact", "MainTop");
		b.putString("groupid", "-1");
		b.putString("groupindex", "-1");	
		intent.putExtras(b);
		intent.setClass(this, UserListAct.class);
		
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);				    	
    	
		this.finish();
    }
    
    
    /**
	 * 刪除此聯絡人 
	 */
	private void deleteCurCard(){
		String strdel = _context.getResources().getString(R.string.dialog_msg_deletecard);  
		String strcancel = _context.getResources().getString(android.R.string.cancel);  
		String strok = _context.getResources().getString(android.R.string.ok); 

		new AlertDialog.Builder(this)
        .setTitle(R.string.dialog_title_deletecard).setIcon(android.R.drawable.ic_dialog_alert)
        .setMessage( (curCardInfo.getDisplayName())+strdel )
        .setPositiveButton(strok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	// On success isDel is raised and onResume is called directly, so the card leaves
            	// the list at once; on failure nothing changes.
            	if( VCardKit.removeVCardFromContactAndDB(_context, curCardInfo)){
            		VCardKit.isDel=true;
                    String strres = _context.getResources().getString(R.string.delete);  
                    String strres1 = _context.getResources().getString(R.string.ok);  
            		Toast.makeText(_context, strres+" "+strres1, Toast.LENGTH_SHORT).show();
            		
			    	onResume();
            	
            	}            	
            	
             /* USER CLICKED OK BUTTON */
            	}
        })
        .setNegativeButton(strcancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

           /* USER CLICKED CANCEL BUTTON*/           

            }
        }).show();
		
	}//	
	
	
	
	/**
	 * Runs one search off the UI thread. Each non-empty key starts a new thread that fills its own
	 * list, first from the contacts provider and then from VCardKit.dbkit, and shows it as
	 * curCardList unless a later key has been typed since. The Handler is built in the field
	 * initializer, so it binds to the thread that constructs this object; that is the UI thread
	 * when the search is started from searchTextkey.
	 */
	private class SearchThread extends Thread {
		/**
		 * strKey, searchKeyType and cardList are read on the worker thread; cardList belongs to
		 * this search alone until it is shown.
		 */
		String strKey = "";
		List<CardInfo> cardList = new ArrayList<CardInfo>();
		ProgressDialog prodDialog =null;
		Handler thandler = new Handler();
		
	   public SearchThread(String strkey) {
		   strKey = strkey;
	   }

	   public void run() {
		   // Provider matches are added first and dbkit matches are appended to the same list, so
		   // the order follows the order of the calls.
		   ContactKit5.SearchContactWith(_context,strKey,searchKeyType,cardList);
		   UtilToolKit.OutMsg("ContactKit5 SearchContactWith curCardList:"+cardList.size());
		   VCardKit.dbkit.SearchContactWith(_context,strKey,searchKeyType,cardList);
		   
		   UtilToolKit.OutMsg("dbkit.SearchContactWith curCardList:"+cardList.size());
		   
		   // 搜尋結果回到 UI 執行緒更新列表
		   thandler.post(new Runnable(){
			   
			   public void run(){
				   // Runs on the handler's thread; a search that is no longer lastSearch leaves
				   // the screen untouched.
				   if(lastSearch != SearchThread.this)
					   return;
			    	curCardList = cardList;
			    	cardListAdapter = new CardListAdapter(_context,curCardList,selectMode,groupindex);
					searchList.setAdapter(cardListAdapter);        		
					 			 
		            searchProgressBar.setVisibility(View.INVISIBLE);
		                 			
		    		searchButton.setVisibility(View.VISIBLE);
				   
			   }//end run
			   
			   
		   });//end thandler.post
		   
		    cancel();
	      
	   }//end run()
	   
	   public void cancel(){
	    	if( prodDialog!=null && prodDialog.isShowing() )  
	    		prodDialog.dismiss();   	     	
	   
	   }
	}    
	
	private GestureDetector gd1;//触屏事件
	private MyGesture mg1;//触屏事件

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Every gesture callback returns false for the initial down, so the detector reports the
		// touch as unhandled and the list still gets its clicks.
		return gd1.onTouchEvent(event);
	}

	public class MyGesture implements GestureDetector.OnGestureListener {

		public boolean onDown(MotionEvent e) {
			return false;
		}

		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			//e1:第1次ACTION_DOWN MotionEvent
			//e2:最後一次ACTION_MOVE MotionEvent
			//velocityX:X軸上的移動速度，像素/秒
			//velocityY:Y軸上的移動速度，像素/秒
			if (e1 != null && e2 != null)
			if(Math.abs(e1.getY() - e2.getY()) < 100){
				if(e1.getX() - e2.getX() > 100 && Math.abs(velocityX) > 200){
					ActivityControl.goCallHistoryAct(_context, "SearchListAct");
					
				}else if(e2.getX() - e1.getX() > 100 && Math.abs(velocityX) > 200){
					ActivityControl.goPhoneCallAct(_context, "SearchListAct", 0,"");
				}
			}
			
			
			return false;
		}

		public void onLongPress(MotionEvent e) {
			//觸摸屏被觸摸了，而且在一段時間內沒有移動，並且沒有鬆開。
			
		}

		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}

		public void onShowPress(MotionEvent e) {
		}

		public boolean onSingleTapUp(MotionEvent e) {
			//快速單獨擊打了一次，並且立即抬起
			return false;
		}

	}	    
	
	
	
}//end class
