/*
 * Shows one contact card as a list of tappable rows, with backgrounds chosen by the app-wide
 * VCardKit.ThemeID and a bar tinted with the card's group color. onStart rebuilds the list through
 * initInfoList. initInfoList reads the card key from the launching intent's extras or, when there
 * are none, from the intent cached in VCardKit.callFromActIntent. onResume rebuilds only the
 * adapter when VCardKit.isModify is set. Row taps dispatch on the row view's tag to dialing, mail,
 * map, URL, calendar or social-network intents, while the options menu leads to editing, mailing,
 * confirmed deletion or the user list.
 */
package com.mf.app.MyPhoneBook;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mf.kit.AppTutorial;
import com.mf.kit.CardInfo;
import com.mf.kit.CardInfoListAdapter;
import com.mf.kit.GroupBean;
import com.mf.kit.UtilToolKit;
import com.mf.kit.VCardKit;

public class ShowCardInfoAct extends Activity implements OnClickListener,OnFocusChangeListener,OnItemClickListener,OnTouchListener,OnLongClickListener
{
	private static final String TAG = "ShowCardInfoAct";
	private String[] sphone = {"Phone(1)","Phone(2)","Phone(3)","E-mail(1)","E-mail(2)","E-mail(3)","Area(1)","Area(2)","Area(3)","Area(4)","Area(5)"};
	private ImageView imghead;
	public VCardKit myCardKit;
	//个人信息索引 用于修改用户
	private int myCardIndex;
	private TextView myNameLabel;
	private EditText[] myInfo = new EditText[8];
	private ListView infoListView = null;
	
	//通 道 标签 公开 团队 
	private String tager = "";
	//CardInfo的数据Key
	private String cardid = "";
	
	/**
	 * Name of the calling screen, read from the "fromact" extra and compared case-insensitively in
	 * returnMyCardMain.
	 */
	private String fromact = "";
	
	/**
	 * Bar under the group name that drawLineColor fills; initInfoList skips drawing when the
	 * lookup in onCreate returned null.
	 */
	private ImageView groudcolorline = null;

	/**
	 * Alias of this activity for anonymous listeners, where this would mean the listener object.
	 */
	public Context _context = this;
	/**
	 * Called when the activity is first created.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cardinfoview);
		this.setTitle(R.string.title_showcardinfoact);
		
		//设置背景
		LinearLayout mainLinearTop=(LinearLayout)findViewById(R.id.LinearLayout01);
		// Only theme ids 0 and 1 set a background; any other id keeps the layout's own background.
		switch (VCardKit.ThemeID)
		{
		case 0:
			mainLinearTop.setBackgroundResource(R.drawable.listbackimage);
			break;
		case 1:
			mainLinearTop.setBackgroundResource(R.drawable.listbackimage1);
			break;
		}
		// Container that initInfoList removes the old list from and adds the new list to.
		mainLinear=(LinearLayout)findViewById(R.id.LinearLayout03);
		switch (VCardKit.ThemeID)
		{
		case 0:
			mainLinear.setBackgroundResource(R.drawable.cardinfoviewback);
			break;
		case 1:
			mainLinear.setBackgroundResource(R.drawable.cardinfoviewback1);
			break;
		}
		myCardIndex = -1;
		groudcolorline = (ImageView)findViewById(R.id.ImageView01);
	}
	
	/**
	 * 画出一个组颜色圆角条
	 * @param _context 屏幕上下文
	 * @param lineimage 要显示圆角的图像
	 * @param gcolor 组颜色
	 */
	public void drawLineColor(Context _context,ImageView lineimage,int gcolor)
	{
		// The strip is a fixed 310 by 20 pixels, whatever the size of the target view.
		int w = 310;
		
		int h = 20;
		// 位图处理
		Bitmap rounder = Bitmap.createBitmap(w, h,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(rounder);

		Paint xferPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		xferPaint.setColor(gcolor);
		// Rounded rectangle with corner radii of 6 in the group color; pixels outside the corners
		// stay transparent.
		canvas.drawRoundRect(new RectF(0, 0, w, h), 6, 6, xferPaint);
		// DST_IN keeps existing pixels only as far as the drawn source is opaque, and the source
		// is the strip itself, so the cut corners stay transparent.
		xferPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

		canvas.drawBitmap(rounder, 0, 0, xferPaint);	
		// Set as the background, so the view's own image content is left untouched.
		lineimage.setBackgroundDrawable(new BitmapDrawable(rounder));
	}
	
	/**
	 * Group of the shown card, taken from cardinfo.GB in initInfoList; null when the card has no
	 * group.
	 */
	GroupBean cardGroup;
	/**
	 * 初始化联系人信息列表
	 */
	private void initInfoList()
	{
		//清除原有列表
		mainLinear.removeView(infoListView);
		// Any exception is printed and logged, and steps that already ran stay in effect; for
		// example, the list may already be added when a later step fails.
		try
		{
			Intent intent = getIntent();
			Bundle b = intent.getExtras();
			// Extras mean a fresh launch: that intent is cached so a later launch without extras
			// can find the same card, and any pending external call number is cleared.
			if(b != null){
				//缓存第一次进入信息 以便立即还回时可以找到 引用
				VCardKit.callFromActIntent = intent;
				//取消 接收外部呼叫
				VCardKit.callNumber="";
			}else{
				//取第一次进入时存在的信息
				b = VCardKit.callFromActIntent.getExtras();
			}
			
			// The cached intent can also lack extras; cardinfo then keeps whatever it held before.
			if(b != null)
			{
				//通 道 标签
				tager = b.getString("targetlist");
				//数据Key
				cardid = b.getString("cardid");
				//从哪里call过来
				fromact = b.getString("fromact");
				//加载名片信息
			    cardinfo = VCardKit.getCardInfoWithSFileKey(_context, cardid);
			    UtilToolKit.OutMsg("cardInfo.NikeName:"+cardinfo.NikeName);
			    UtilToolKit.OutMsg("cardInfo.lastName:"+cardinfo.lastName+" cardInfo.fristName:" + cardinfo.fristName);
			}
			// 初始化控件
			infoListView = new ListView(this);
			
			//数据设置
			setInfoListViewData();
			//设置监听器
			infoListView.setOnItemClickListener(this);
			// Weight 1 lets the list fill the rest of mainLinear; the old list was removed first,
			// so repeated onStart calls never stack lists.
			mainLinear.addView(infoListView,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1));
			
			TextView groupText = (TextView)findViewById(R.id.TextView01);
			cardGroup = cardinfo.GB;
			int gcolor = 0;
			if(cardGroup != null)
			{
				// The group's color index picks from VCardKit.teamColors, and the color is stored
				// back on the card as a decimal string that later steps parse.
				gcolor = VCardKit.teamColors[cardGroup.getColorIndex()];
				cardinfo.GroupColor = String.valueOf(gcolor);
				groupText.setText(cardGroup.getName());
				// Text size shrinks with name length, 100 divided by the character count and
				// capped at 15: a 4-character name gives 25, capped to 15, and a 10-character name
				// gives 10. An empty name throws ArithmeticException, which lands in the catch.
				int tsize = 100/cardGroup.getName().length();
				if(tsize>15)
					tsize = 15;
				
				groupText.setTextSize(tsize);
			}
			else
			{
				// A card without a group gets a fixed default color string instead.
				cardinfo.GroupColor = String.valueOf(-5650169);
				if(cardGroup != null)
				{
					groupText.setText(cardGroup.getName());
				}
			}
			// Both theme cases apply the same group color; any other theme id leaves the text
			// color unchanged.
			switch(VCardKit.ThemeID){
			case 0:	
				groupText.setTextColor(Integer.valueOf(cardinfo.GroupColor).intValue());
				break;
			case 1:
				groupText.setTextColor(Integer.valueOf(cardinfo.GroupColor).intValue());
				break;
			}
			
			if(groudcolorline != null && cardinfo != null)
				drawLineColor(this,groudcolorline,(Integer.valueOf(cardinfo.GroupColor)).intValue());
		}
		catch(Exception e)
		{
			
			e.printStackTrace();
			UtilToolKit.OutMsg(e.getLocalizedMessage());
		}
	}
	
	private CardInfo cardinfo;
	private CardInfoListAdapter cardItemAdapter;
	private View cardView;
	private LinearLayout mainLinear ;
	/**
	 * 设置信息列表
	 */
	private void setInfoListViewData() {
		//加载列表数据
		loadInfoListViewData();
	}
	
	public void onFocusChange(View arg0, boolean arg1) {
		
	}

	/**
	 * Created while the activity object is built on the main thread, so handleMessage runs there
	 * and can rebuild the adapter after loadDataThread posts.
	 */
	final Handler loadCardInfoHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			loadInfoListViewData();
		}
	};
	
	/**
	 * 加载列表数据
	 */
    public void loadInfoListViewData() {
    	// Does nothing until initInfoList has created the list and a card is loaded.
    	if(cardinfo != null && infoListView != null)
    	{
    		//保证没有多余显示
    		infoListView.setCacheColorHint(0);
    		// The old adapter is detached before a new one is built from the current cardinfo.
    		cardItemAdapter = null;
    		infoListView.setAdapter(cardItemAdapter);
        	
        	cardItemAdapter = new CardInfoListAdapter(this,cardinfo);
        	
            infoListView.setAdapter(cardItemAdapter);
            //红联设置
            Resources res = getResources();
            Drawable dr = res.getDrawable(R.drawable.line);
            infoListView.setDivider(dr);
    	}
    }
    /**
     * 按钮事件
     */
	public void onClick(View v) {
		
	}
	
    /**
     * Runs loadCardData on a worker thread behind a small untitled progress dialog, then messages
     * the handler so the list is rebuilt. It must be constructed on a thread that can show
     * dialogs, because the constructor shows one.
     */
    public class loadDataThread extends Thread
    {
    	ProgressDialog prodDialog = null;
    	public Context _context;
    	public Handler _handler;
    	public loadDataThread(Handler handler,Context context)
    	{
    		_context = context;
    		_handler = handler;
    		prodDialog = ProgressDialog.show(_context, "", "");
        	  // Shrinks the dialog window to 50 by 50 pixels.
        	  prodDialog.getWindow().setLayout(50, 50);
    	}
    	public void run()
    	{
    		loadCardData();    		
    		if(_handler != null)
    		{
    			Message msg = new Message(); 
    	        Bundle b = new Bundle();
    	        // The handler ignores this payload; only the arrival of the message matters.
    	        b.putBoolean("loadCardData OK", true);
    	        msg.setData(b);
    	        _handler.sendMessage(msg);
    		}
    		cancel();
    	}
        /**
         * Dismisses the dialog only if it exists and is still showing, so repeated calls do no
         * harm.
         */
        public void cancel()
        {
        	if(prodDialog != null)
        	{
        		if(prodDialog.isShowing())
        		{
        			prodDialog.dismiss();
        		}
        	}
        }
    }
    
    /**
     * 获取CardInfo数据
     */
    private synchronized void loadCardData()
    {
    	// Reloads by the same cardid only when a card was already loaded; synchronized on the
    	// activity so two reloads never run together.
    	if(cardinfo != null)
    		cardinfo = VCardKit.getCardInfoWithSFileKey(_context, cardid);
    }
    
    /**
     * 返回my主界面
     */
    private void returnMyCardMain() {
    	// Whichever caller name fromact holds, the result is the same: this screen finishes.
    	if(fromact.equalsIgnoreCase("TeamUserListAct")){
    	}else if(fromact.equalsIgnoreCase("UserListAct")){
    	}
    	this.finish();
    }
    
    public boolean onCreateOptionsMenu(Menu menu) {
    		menu.clear();
    		getMenuInflater().inflate(R.menu.cardinfomenu, menu);
    		
    		String strsend = getString(R.string.cardmailto);
    		strsend = "    " + strsend + "    \0";
    		menu.findItem(R.id.itemSend).setTitle(strsend);
    		
    	return super.onCreateOptionsMenu(menu);
    }
    
    /**
	 * 重写键盘事件
	 */
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key is consumed because the method always returns true: Back goes through
		// returnMyCardMain, Menu opens the options menu, and other keys do nothing.
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				returnMyCardMain();
				break;
			case KeyEvent.KEYCODE_MENU:
				openOptionsMenu();
				break;
		}
		return true;
	}
    
	
	/**
     * 菜单项选择事件
     */
    public boolean onOptionsItemSelected(MenuItem menuitem) {
    	switch (menuitem.getItemId()) {
	    	case R.id.itemEdit:
	        	gotoEditCardAct();
	        	break;
	    	case R.id.itemSend:
	    		cardMailTo(cardinfo);
	    		break;
	    	case R.id.itemDel:
	    		{
	    		//弹出确认删除对话框 
	    		String strdel = getResources().getString(R.string.dialog_msg_deletecard);
	    		String strcancel = getResources().getString(android.R.string.cancel);
	    		String strok = getResources().getString(android.R.string.ok);
				// The card is deleted only on OK, using the tag and card key read in initInfoList;
				// Cancel just closes the dialog.
				new AlertDialog.Builder(this)
                .setTitle(R.string.delete)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(cardinfo.getDisplayName() + strdel)
                .setPositiveButton(strok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    	delCard(tager,cardid);
                    }
                })
                .setNegativeButton(strcancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .show();
	    		break;
	    		}
	        case R.id.item50Key:
	            goto50KeyList();
	            break;
    	}
    	// Returns false even after handling an item.
    	return false;
    }
    
    /**
     * Opened again with REORDER_TO_FRONT: the new intent names the card that onStart shows.
     */
    @Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    	// onStart reads getIntent(), so storing the new intent is what makes the list show the
    	// newly named card instead of the earlier one.
    	setIntent(intent);
    }
    
    @Override
    protected void onStart() {
    	super.onStart();
    	Log.v(toString(), "onStart");
    	//初始化 信息列表(不带自定义样式)
		initInfoList();
		
		// The tutorial is requested on every start, under this screen's tag.
		showTutorial("ShowCardInfoAct");
    }
    
    public void showTutorial(String tag){
		AppTutorial at = new AppTutorial(this,tag);
		at.show();
		at = null;    	
    }

	protected void onResume() {
		Log.e(toString(), "onResume");
		// VCardKit.isModify is shared state; when set, only the adapter is rebuilt from the card
		// already loaded, not reloaded from storage.
		if(VCardKit.isModify)
		// 刷新方式
			setInfoListViewData();
		super.onResume();
	}

	protected void onPause() {
		Log.e(toString(), "onPause");
		super.onPause();
	}

	protected void onStop() {
		Log.e(toString(), "onStop");
			super.onStop();
	}

	protected void onDestroy() {
		Log.e(toString(), "onDestroy ");
		super.onDestroy();
	}
    
    /**
     * Asks before dialing a card in do-not-disturb state; OK dials the number, or shows a toast
     * when the number is null.
     */
    public void checkToCall(final String phonenum){
		LayoutInflater inflater = LayoutInflater.from(this);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("注意！");
		builder.setMessage(cardinfo.NikeName+ " 是勿打扰的状态，确定拨打吗？");
		builder.setCancelable(true);
		builder.setPositiveButton(R.string.ok,
		new DialogInterface.OnClickListener() {			
			public void onClick(DialogInterface dialog, int which) {
				if (phonenum != null){                		
					UtilToolKit.openPhoneCall(ShowCardInfoAct.this, phonenum);
				}
				else{
					String strres = _context.getResources().getString(R.string.phoneisempty);
	                Toast.makeText(_context, strres, Toast.LENGTH_SHORT).show();
	            }
			}
		});
		
		builder.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
											
			}
		});
		builder.show();    	
    }
    
	/**
	 * 列表项点击事件，触发电话或邮件事件
	 */
	public void onItemClick(AdapterView<?> _adapter, View _v, int position, long selId) {
		String strEmail ="";
		String strShow="";
		try{
			// Each row's tag names its kind; a row without a tag throws here and the catch below
			// swallows it.
			UtilToolKit.OutMsg("onItemClick:"+_v.getTag().toString());
			if(_v.getTag().toString().equalsIgnoreCase("PHONE")){
				//判断电话号码多类型号码
				TextView txtNum= (TextView)_v.findViewById(R.id.TextView02);
				String phonenum = txtNum.getText().toString();
				// A card with a non-null state and a number whose view is tagged "2" goes through
				// the confirmation dialog; any other number is dialed at once.
				if(cardinfo.state!=null && ((String)txtNum.getTag()).equalsIgnoreCase("2")){
					checkToCall(phonenum);
				}else if (phonenum != null){                		
					UtilToolKit.openPhoneCall(this, phonenum);
				}
				else{
					String strres = _context.getResources().getString(R.string.phoneisempty);
	                Toast.makeText(_context, strres, Toast.LENGTH_SHORT).show();
	            }
			}else if(_v.getTag().toString().equalsIgnoreCase("MAIL")){
				TextView _txtbtn = (TextView) _v.findViewById(R.id.TextView02);
					strEmail = _txtbtn.getText().toString();
				UtilToolKit.openSendMail(this,strEmail);
			}else if(_v.getTag().toString().equalsIgnoreCase("ADDRESS")){				
				LinearLayout ll1 = (LinearLayout) _v.findViewById(R.id.LinearLayout02);
				LinearLayout ll2 = (LinearLayout) _v.findViewById(R.id.LinearLayout03);
				TextView txt1 = (TextView) ll1.findViewById(R.id.TextView02);
				TextView txt2 = (TextView) ll2.findViewById(R.id.TextView02);
				// Joins the two address lines with a space, e.g. "Main St" and "Springfield"
				// become "Main St Springfield", before opening the map.
				String strAddress = txt1.getText().toString()+" "+txt2.getText().toString();
				UtilToolKit.openGoogleMap(this,strAddress);	
			}else if(_v.getTag().toString().equalsIgnoreCase("URL")){
				TextView _txtbtn = (TextView) _v.findViewById(R.id.TextView02);
				strShow = _txtbtn.getText().toString();
				UtilToolKit.openUrl(this,strShow);				
			}else if(_v.getTag().toString().equalsIgnoreCase("DAY")){
				TextView _txtbtn = (TextView) _v.findViewById(R.id.TextView02);
				strShow = _txtbtn.getText().toString();
				UtilToolKit.openCalendar(this, strShow);	
			}else if(_v.getTag().toString().equalsIgnoreCase("SNS")){
				TextView _txtbtn = (TextView) _v.findViewById(R.id.TextView02);
				String strUser = _txtbtn.getText().toString();
				
				// The text view's tag carries the social-network type; when no intent is built for
				// it, the tap does nothing.
				String snsType = (String)_txtbtn.getTag();
				Intent _sns = VCardKit.getSNSIntent(_context,snsType,strUser);
				if(_sns != null){
					_context.startActivity(_sns);
				}
			}
		}catch(Exception e){
			
			e.printStackTrace();
		}
	}
	
	public boolean onTouch(View v, MotionEvent event) {
		Log.v("ShowCardInfo:", "onTouch");
		return false;
	}
	
	/**
	 * 转移编辑界面
	 */
	public void gotoEditCardAct() {
		
		// Reuses this activity's own intent and its extras, adds mode=modify and the card key, and
		// retargets the intent to EditCardAct.
		Intent intent = getIntent();
		Bundle b = intent.getExtras();
		// Opened without extras, the screen shows the card of the extras cached at the first launch.
		if (b == null)
			b = VCardKit.callFromActIntent.getExtras();
		
		b.putString("fromact", "ShowCardInfoAct");
		b.putString("mode", "modify");
		b.putString("cardid", ""+cardid);
		intent.putExtras(b);
		intent.setClass(this, EditCardAct.class);
		startActivity(intent);
		
		// Finishing here means Back from the editor does not come back to this screen.
		this.finish();
	}
	
	public void delCard(String type,String cardid)
	{
		String strdel = getResources().getString(R.string.delete);
		String strres = getResources().getString(R.string.ok);
		// isDel is reset before the attempt and set again only after a successful removal, so
		// other screens can read the outcome.
		VCardKit.isDel = false;
		// A blank card key or tag does nothing at all, not even a toast.
		if(UtilToolKit.isNull(cardid)||UtilToolKit.isNull(type)){
		}else if(VCardKit.removeVCardFromContactAndDB(_context, cardinfo)){
			Toast.makeText(this, strdel + " " + strres, Toast.LENGTH_SHORT).show();
			VCardKit.isDel = true;
			returnMyCardMain();
		}else{
			strres = getResources().getString(R.string.failed);
			Toast.makeText(this, strdel + " " + strres, Toast.LENGTH_SHORT).show();
		}
	}
	
	public void cardMailTo(CardInfo ci)
	{
		try{
			// A null intent means there is nothing to send, and no message is shown.
			Intent intent = VCardKit.getEmailIntent(this, ci);
			if(intent != null)
			{
				startActivity(intent);
			}
		}catch(Exception e){
			Toast.makeText(this, "Open Mail Client Error!", Toast.LENGTH_SHORT).show();	
			e.printStackTrace();
		}
		
	}
	
	public void cardBluetoothTo(CardInfo ci){
		try{
			// A null card shows the same failure toast as an exception.
			if(ci != null)
			{
				VCardKit.sentCardFromBluetooth(this, ci);
			}
			else
			{
				String msg = getResources().getString(R.string.cardbluetoothto)+" "+getResources().getString(R.string.failed);
				Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
			}
		}catch(Exception ex) {
			ex.printStackTrace();
			String msg = getResources().getString(R.string.cardbluetoothto)+" "+getResources().getString(R.string.failed);
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}
	}
	
	public boolean onLongClick(View v) {
		return false;
	}
	
	/**
	 * 五十键事件
	 */
	public void goto50KeyList() {
		Intent intent = new Intent();
		Bundle b = new Bundle(); 
		b.putString("fromact", "MainTop");
        // Group id and index of -1, with fromact set to MainTop, open the user list without a
        // group selected.
        b.putString("groupid","-1");
        b.putString("groupindex","-1");
        
		intent.putExtras(b);
		intent.setClass(this, UserListAct.class);
		// REORDER_TO_FRONT brings an existing UserListAct forward instead of creating another one;
		// this screen stays on the stack.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		//调用结束
		startActivity(intent);
	}
	
	public void inputPassWord(CardInfo ci)
	{
		final View textEntryView;
		final Dialog dl;
		final CardInfo curCardInfo = ci;
    	final String text1 = curCardInfo.isKeyPassWard;
    	// With no password set, or the password already accepted, the card is shown at once.
    	if(text1.trim().length()==0 || curCardInfo.isInputPassWordOk)
    	{
    		loadInfoListViewData();
    		return;
    	}
          textEntryView = LayoutInflater.from(this).inflate(R.layout.alert_dialog_password_entry, null);
          // Not cancelable, so only the dialog's own buttons close it.
          dl = new AlertDialog.Builder(this)
          .setIcon(R.drawable.ic_dialog_icon1)
          .setTitle(R.string.dialog_title_setpassword)
          .setCancelable(false)
          .setView(textEntryView)
          .show();
          
          Button butok=(Button)textEntryView.findViewById(R.id.button1);
          butok.setOnClickListener(new OnClickListener()
          {
				public void onClick(View v)
				{
		            TextView text2 = (TextView) textEntryView.findViewById(R.id.password_text);
		            // The entered text must match the stored password exactly, including case and
		            // spaces.
		            if(text1.compareTo(text2.getText().toString())==0)
		            {
		            	// Sets the card's password flag that the check above reads, and only then
		            	// refreshes the list and closes the dialog.
		            	curCardInfo.isInputPassWordOk = VCardKit.SHOWINPUTKEYPASSWORDONE;
		            	loadInfoListViewData();
		            	dl.dismiss();
		            }
		            else
		            {
						String strres = _context.getResources().getString(R.string.error_passworderror);
						Toast.makeText(_context, strres, Toast.LENGTH_SHORT).show();		            	
		            }
				}
          });
          
          Button butcancel=(Button)textEntryView.findViewById(R.id.button2);
          butcancel.setOnClickListener(new OnClickListener()
          {
				public void onClick(View v)
				{
					// Cancel leaves the card screen entirely, not just the dialog.
					returnMyCardMain();
					dl.dismiss();
				}
          });
          
          Button butchange=(Button)textEntryView.findViewById(R.id.button3);
          // The third button is hidden, so the user only sees OK and Cancel.
          butchange.setVisibility(View.GONE);
          butchange.setOnClickListener(new OnClickListener()
          {
				public void onClick(View v)
				{
				}
          });
	}
}
