/*
 * Edits one contact card, either creating it or changing an existing one, depending on the "mode"
 * extra. onCreate calls initData, which turns the intent extras into editCardInfo. initView then
 * builds the name and photo block, the team spinner and eight sections of rows: phone, ringtone,
 * email, URL, address, birthday, SNS and free input. Each repeating section keeps its row views in
 * a list and appends a blank row when the last row is edited, up to a per-section cap. On save,
 * saveCard copies the views back into editCardInfo, VCardKit adds or updates the card, and
 * upGroupInfo moves it between its old and new team. Photo results arrive in onActivityResult
 * through temp files named in mImageCaptureUri, and the lock radio buttons drive the password
 * dialogs.
 */
package com.mf.app.MyPhoneBook;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.mf.kit.ActivityControl;
import com.mf.kit.AppTutorial;
import com.mf.kit.CardInfo;
import com.mf.kit.ContactKit5;
import com.mf.kit.GroupBean;
import com.mf.kit.GroupXml;
import com.mf.kit.UtilToolKit;
import com.mf.kit.VCardKit;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 编辑名片的页面
 * 
 * */
public class EditCardAct extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	 TextView titleText;	//标题内容
	 /**
	  * Key icon in the custom title bar. onResume shows it only when a global password is set and
	  * VCardKit reports it as already entered; otherwise it is hidden with no image.
	  */
	 public ImageView titleimgkey;
	
	private static final String TAG = "EditMyCardAct";
	
	private final int IMAGEBUTTONADDID = 100;
	/**
	 * Offset used by addEditTable to build each section container's id as (index + 1) * 1000 +
	 * 300. The phone section, index 0, gets 1300, and the free-input section, index 7, gets 8300.
	 */
	private final int ItemLinearLayoutLID = 300;
	/**
	 * Width in pixels of the type button or label column in phone, email, URL, SNS and free-input
	 * rows, so the edit fields beside them line up.
	 */
	private final int TYPEBUTTONWIDTH = 100;
	
	/**
	 * Number that another screen can set before starting this activity. When it is non-empty,
	 * initData adds it as an extra phone with the first phone type and routes the return to the
	 * call history screen. onCreate clears it after initData, so it affects only one launch.
	 */
	public static String defaultPhoneNumber = "";

	/**
	 * Compared with "CallHistoryAct" in gotoAct to decide whether to open the call history screen
	 * before finishing; initData also forces it to that value when defaultPhoneNumber was used.
	 */
	private String fromAct; //返回页面的ID
	private String editMod;	//编辑状态：“add”：添加新名片  “modify”：修改名片
	/**
	 * 跳转时所传入的列表类型
	 */
	private String targetList;
	/**
	 * File key of the card to load in modify mode; gotoShowCardInfoAct passes it on as the
	 * "cardid" extra.
	 */
	private String editId;
	/**
	 * Read from the "name" extra; addSNSItem uses it as the log tag.
	 */
	private String name;
	private String nameColor = "";
	private String nameFont = "";
	private String groupColor = "";
	private String backResId = "";
	private String headimgUriString;
	private String subimgUriString;
	/**
	 * Shared model of the card being edited. It is a new CardInfo in add mode and the stored card
	 * in modify mode; every row builder reads from it, and saveCard writes the edited values back
	 * into the same object before it is stored.
	 */
	private CardInfo editCardInfo;
	private View cardView;
	private Button butCancel;

	/**
	 * 个人名片中，昵称信息
	 */
	private View nikeNameView;
	/**
	 * Menu captured in onCreateOptionsMenu so that the MENU key handler can clear and refill it
	 * before opening it.
	 */
	public Menu m_cardOption;

	private RadioButton keyOn;	// 设置对应“开_需加密码”按钮的对象实体
	
	private RadioButton keyOff;	// 设置对应“无_需加密码”按钮的对象实体

	private EditText groupname;
	
	private Button but_ok;  // 设置对应“OK”按钮的对象实体

	private EditText namekey;
	
	private TextView namelable;
	
	private ImageView handImage;  // 设置对应“个人用户图片”图片的对象实体

	private TableLayout infoListLayout;	//设置包括（昵称，手机，铃声，邮件，URL，地址，生日，社交网络，自由输入）的表格布局

	/**
	 * 设置“手机”信息的表格布局
	 */
	LinearLayout phoneLLL;
	
	/**
	 * 设置“邮件”信息的表格布局
	 */
	LinearLayout emailLLL;
	
	/**
	 * 设置“地址”信息的表格布局
	 */
	LinearLayout posterAddressLLL;
	
	/**
	 * 设置“生日”信息的表格布局
	 */
	LinearLayout brithDayLLL;
	
	/**
	 * 设置“铃声”信息的表格布局
	 */
	LinearLayout ringLLL;
	
	/**
	 * 设置“URL”信息的表格布局
	 */
	LinearLayout urlLLL;
	
	/**
	 * 设置“社交网络”信息的表格布局
	 */
	LinearLayout SNSItemLLL;
	
	/**
	 * 设置“自由输入”信息的表格布局
	 */
	LinearLayout freeInputLLL;
	
	/**
	 * 设置“电话号码”信息的列表
	 */
	List<Object> phoneItemList = new ArrayList<Object>();
	
	/**
	 * 设置“邮件”信息的列表
	 */
	List<Object> emailItemList = new ArrayList<Object>();
	
	/**
	 * 设置“地址”信息的列表
	 */
	List<Object> posterAddressItemList = new ArrayList<Object>();
	
	/**
	 * 设置“自由输入”信息的列表
	 */
	List<Object> freeInputItemList = new ArrayList<Object>();
	
	/**
	 * 设置“社交网络”信息的列表
	 */
	List<Object> SNSItemList = new ArrayList<Object>();
	

	
	/**
	 * Team the card belonged to when it was loaded in modify mode, and null when adding.
	 * upGroupInfo compares it with newGroup to decide which group memberships to remove and add.
	 */
	private GroupBean oldGroup;
	/**
	 * Team chosen at save time, copied from selectGB by saveCard and read by upGroupInfo.
	 */
	private GroupBean newGroup;
	/**
	 * Contact id the card had when loaded, or -1 when adding. A value above zero makes upGroupInfo
	 * change group membership through ContactKit5 instead of through the group's own file list.
	 */
	private long oldPeopleCursorid = -1L;
	/**
	 * File key of the card at load time, used to remove it from the old team's file-based list.
	 */
	private String oldSFileKey = "";
	/**
	 * File that the camera or crop activity writes the picture into. getBitmapWithCaptureUri reads
	 * this file and then deletes it.
	 */
	Uri mImageCaptureUri = null;

	/**
	 * 剪切图片的常量
	 */
	public final int REQUEST_CROP_IMAGE = 11;
	/**
	 * Request code for a plain gallery pick. onActivityResult decodes the chosen file and shrinks
	 * it to 120 by 120.
	 */
	public final int REQUEST_SELECT_IMAGE = 12;
	
	/**
	 * 照相的常量
	 */
	public final int REQUEST_PICK_FROM_CAMERA = 13;
	/**
	 * Team currently chosen in the spinner; null stands for the "no team" entry at position 0. It
	 * survives spinner rebuilds in onResume, so a choice made before opening another screen is
	 * kept.
	 */
	public GroupBean selectGB = null;
	
	/**
	 * Same object as this, kept so that anonymous listeners can reach resources and show toasts.
	 */
	public Context _context = this;

	HashMap<String, Object> infomap = new HashMap<String, Object>();
	
	/**
	 * Type button that opened the most recent type-list dialog. The dialog's item handler writes
	 * the chosen label into this button, which is how the dialog knows which row to change.
	 */
	private View currentButtonView = null;
	
	/**
	 * doCancel reads it to choose between returnBack and gotoAct.
	 */
	public boolean isKeyReturn = false;

	/**
	 * Root content layout; onCreate hides it and initView shows it again.
	 */
	LinearLayout mainll = null;
	int keytype = 1;
	/**
	 * Label of the ringtone row; it shows the picked ringtone's title once onActivityResult
	 * receives a pick.
	 */
	public Button butRingtone;
	public String mCustomRingtone;
	/**
	 * Birthday button whose text holds the date in "year.month.day" form; openDayDialog parses
	 * that text to preset the picker.
	 */
	Button butBrithDay;

	/**
	 * Photo that will be saved with the card. Null means no photo, and the reset button sets it
	 * back to null.
	 */
	Bitmap defBmp = null ; // 头像图片

	/**
	 * Order matters here. The custom title feature must be requested before setContentView and its
	 * layout set after it, and titleText must be found before initData, which sets the title text.
	 * initData must also run before initView, because the row builders read editCardInfo.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		
	
		setContentView(R.layout.editmycard);

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.custom_userlistact_title);
		
		titleimgkey = (ImageView)findViewById(R.id.ImageView_title_right);

		titleText = (TextView) findViewById(R.id.textTitle);
		titleText.setTextColor(Color.WHITE);

		mainll = (LinearLayout) findViewById(R.id.LinearLayout04);
		mainll.setVisibility(View.INVISIBLE);
		
		editCardInfo = null;

		initData();
		
		initView();

		// Reset button: clears the pending photo so the saved card has none, and shows the default
		// head image.
		Button but_resetLogoImg = (Button) findViewById(R.id.button1);
		but_resetLogoImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				defBmp = null;
				handImage.setImageResource(R.drawable.headimg);
			}
		});
		
		// initData has already used the number by now, so clearing it keeps it from leaking into
		// the next launch.
		defaultPhoneNumber = "";
	}

	/**
	 * Refreshes the key icon and rebuilds the team spinner each time the screen returns, so a team
	 * just created in AddNewTeamAct appears in the list.
	 */
	@Override
	public void onResume() {
		super.onResume();
		titleimgkey.setImageResource(0);
		titleimgkey.setVisibility(View.INVISIBLE);
		if (VCardKit.MyKeyPassWord.trim().length() > 0 && VCardKit.isKeyPassOk) {
			titleimgkey.setVisibility(View.VISIBLE);
			titleimgkey.setImageResource(R.drawable.ico_key_s);
		}
		
		resetCardView();
		
		
		setGroupSpinnerData();
	}
	
	 /**
	  * Shows a different first-run tutorial in add mode than in modify mode.
	  */
	 @Override
     public void onStart() {
         super.onStart();
         if(editMod.compareTo("add") == 0)
        	 showTutorial("EditMyCardAct_add"); 
         else
        	 showTutorial("EditMyCardAct"); 
     }
	 
	public void showTutorial(String tag){
		 new AppTutorial(this,tag).show();
	 }

	/**
	 * Turns the intent extras into fields; missing extras keep the empty defaults set first. In
	 * add mode it makes a fresh card in the group given by "groupid". In modify mode it loads the
	 * stored card and records its group, contact id and file key for upGroupInfo. Any exception is
	 * logged, and editCardInfo stays as far as it was set.
	 */
	private void initData() {
		try {
			Intent intent = getIntent();
			Bundle b = intent.getExtras();

			fromAct = "";
			editMod = "";
			targetList = "";
			editId = "";

			oldGroup = null;

			// "-1" means no team; it is parsed to a long when a new card is created.
			String sGid = "-1";
			if (b != null) {
				fromAct = b.getString("fromact");
				editMod = b.getString("mode");
				targetList = b.getString("targetlist");
				editId = b.getString("cardid");
				name = b.getString("name");
				nameColor = b.getString("namecolor");
				nameFont = b.getString("namefont");
				groupColor = b.getString("groupcolor");
				backResId = b.getString("backresid");
				headimgUriString = b.getString("headimguri");
				subimgUriString = b.getString("subimguri");

				String stmp = b.getString("groupid");
				if (!UtilToolKit.isNull(stmp))
					sGid = stmp;
			}
			if (editMod.equalsIgnoreCase("add")) {
				titleText.setText(R.string.title_editcardact_add);
				editCardInfo = new CardInfo();
				editCardInfo.iGroupID = Long.parseLong(sGid);
				editCardInfo.GB = VCardKit.getGroupBeanWithGID(editCardInfo.iGroupID);
			} else if (editMod.equalsIgnoreCase("modify")) {
				titleText.setText(R.string.title_editcardact_modify);
				editCardInfo = VCardKit.getCardInfoWithSFileKey(_context,
						editId);

				// These three values are captured before any editing, so that upGroupInfo can
				// later undo the old membership even after saveCard has overwritten the card's
				// group fields.
				oldGroup = editCardInfo.GB;
				oldPeopleCursorid = editCardInfo.PeopleCursorid;
				oldSFileKey = editCardInfo.sFileKey;
			}
			// Starts the pending photo from the stored one, so saving without touching the photo
			// keeps it.
			defBmp = editCardInfo.logbmp;

			// The number from the call history screen is added after the card is loaded, so it
			// ends up after any stored phones and loadPhoneData shows it as a normal filled row.
			if (!UtilToolKit.isNull(defaultPhoneNumber)) {
				editCardInfo.Phone.add(defaultPhoneNumber);
				String[] phoneType = getResources().getStringArray(
						R.array.PhoneTypeItemString);
				editCardInfo.PhoneType.add(phoneType[0]);
				fromAct = "CallHistoryAct";
			}

		} catch (Exception e) {
			UtilToolKit.OutMsg(e.getLocalizedMessage());
			e.printStackTrace();
		}
	}

	private void resetCardView() {
	}

	/**
	 * addNickName must run before addGroupInfo, because the team spinner is found inside the name
	 * view that addNickName inflates. The eight data sections follow, then the OK and Cancel
	 * buttons. An exception is logged and leaves the screen partly built.
	 */
	private void initView() {
		try {
			mainll.setVisibility(View.VISIBLE);
			LinearLayout LinearLayout01 = (LinearLayout) findViewById(R.id.LinearLayout01);
			LinearLayout01.setBackgroundColor(Color.BLACK);

			infoListLayout = (TableLayout) findViewById(R.id.InfoList);
			addNickName(editCardInfo);
			addGroupInfo(editCardInfo);

			addEditTable();
			
			but_ok = (Button) findViewById(R.id.But_EditMyCardOK);
			but_ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					butOk_Click(v);
				}
			});
			butCancel = (Button) findViewById(R.id.but_EditCancel);
			butCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showCandelDialog();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			UtilToolKit.OutMsg(e.getLocalizedMessage());
		}
	}

	/**
	 * Builds one table row per section. Each row holds a vertical container tagged with index + 1
	 * and a hidden header label. The switch stores the container in the matching section field and
	 * fills it. The loop index fixes the on-screen order: phone, ringtone, email, URL, address,
	 * birthday, SNS, free input.
	 */
	private void addEditTable() {

		getResources().getTextArray(R.array.CardItemString);
		for (int i = 0; i < 8; i++) {
			TableRow infoItemRow = new TableRow(this);
			infoItemRow.setPadding(0, 1, 0, 0);
			
			infoListLayout.addView(infoItemRow, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			LinearLayout lll = new LinearLayout(this);
			lll.setPadding(10, 0, 10, 0);
			lll.setTag(new Integer(i + 1));
			lll.setOrientation(LinearLayout.VERTICAL);
			// Gives each container an id derived from its index, for example 3300 for the email
			// section at index 2.
			lll.setId((i + 1) * 1000 + ItemLinearLayoutLID);
			infoItemRow.addView(lll, new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F));

			LinearLayout ll = new LinearLayout(this);
			lll.addView(ll, new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			TextView tv = new TextView(this);
			tv.setTextColor(Color.WHITE);
			tv.setTextSize(18F);
			tv.setVisibility(View.GONE);
			
			ll.addView(tv, new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F));
			ll.setGravity(Gravity.CENTER_VERTICAL);

			// The section fields are assigned before they are filled, because the text watchers in
			// the row builders append new rows through these fields rather than through the
			// parameter.
			switch (i) {
			case 0:
				phoneLLL = lll;
				loadPhoneData(phoneLLL);
				break;
			case 1:
				ringLLL = lll;
				addRingtoneItem(ringLLL, editCardInfo);
				break;
			case 2:
				emailLLL = lll;
				loadMailData(emailLLL);
				break;
			case 3:
				urlLLL = lll;
				addUrlItem(urlLLL, editCardInfo);
				break;
			case 4:
				posterAddressLLL = lll;
				loadAddrData(posterAddressLLL);
				break;
			case 5:
				brithDayLLL = lll;
				addBrithDayItem(brithDayLLL, editCardInfo);
				break;
			case 6:
				SNSItemLLL = lll;
				loadSNSData(SNSItemLLL);
				break;
			case 7:
				freeInputLLL = lll;
				loadFreeInputData(freeInputLLL);
				break;
			default:
				break;
			}
		}
	}
	/**
	 * 读取手机数据
	 * @param lll
	 */
	private void loadPhoneData(LinearLayout lll){
		// Unlike mail, address, SNS and free input, phones are loaded in add mode too, which is
		// how the number added by initData appears on a new card.
		if (editCardInfo != null && editCardInfo.Phone != null
			&& editCardInfo.Phone.size() > 0) {
		
				for (int j = 0; j < editCardInfo.Phone.size(); j++) {
					// Each call picks the stored entry at index phoneItemList.size(), so repeated
					// calls with the same card fill rows 0, 1, 2 and so on in order.
					addPhoneTypeNum(lll, editCardInfo);
				}
		}
		
		// Trailing blank row for a new number. With two stored phones the section ends with three
		// rows, unless the cap of one row per phone type has already been reached.
		addPhoneTypeNum(lll, null);
	}
	
	/**
	 * 读取邮件数据
	 * @param lll
	 */
	private void loadMailData(LinearLayout lll){
		// Stored mails are shown only in modify mode; add mode starts with one blank row.
		if (editMod.equalsIgnoreCase("modify")) {
			if (editCardInfo != null && editCardInfo.Mail != null
					&& editCardInfo.Mail.size() > 0) {

				for (int j = 0; j < editCardInfo.Mail.size(); j++) {
					addEmailItem(lll, editCardInfo);
				}

			}
		}
		addEmailItem(lll, null);
	}
	
	/**
	 * 读取地址数据
	 * @param lll
	 */
	private void loadAddrData(LinearLayout lll){
		// Address rows are filled only in modify mode; the stored addresses produce one row each
		// before the trailing blank row.
		if (editMod.equalsIgnoreCase("modify")) {
			
			Log.v("asfdasdf:",editCardInfo.PosterArea.size()+"");
			if (editCardInfo != null && editCardInfo.PosterArea!= null) {
			
				for ( int j = 0; j < editCardInfo.PosterArea.size(); j++) {
					addAddressItem(lll, editCardInfo );
				}
			}
		}
		addAddressItem(lll, null);
	}
	
	/**
	 * 读取自由输入数据
	 * @param lll
	 */
	private void loadFreeInputData(LinearLayout lll){
		// Notes are loaded only in modify mode, one row per stored entry plus a blank one, within
		// the cap of ten rows.
		if (editMod.equalsIgnoreCase("modify")) {
			if (editCardInfo != null && editCardInfo.FreeInput != null
					&& editCardInfo.FreeInput.size() > 0) {
				
				for (int j = 0; j < editCardInfo.FreeInput.size(); j++) {
					addFreeInputItem(lll, editCardInfo);
				}
				
			}
		}
		addFreeInputItem(lll, null);
	}
	/**
	 * 读取社交网络数据
	 * @param lll
	 */
	private void loadSNSData(LinearLayout lll){
		// SNS rows are filled only in modify mode, followed by a blank row.
		if (editMod.equalsIgnoreCase("modify")) {
			if (editCardInfo != null && editCardInfo.SNS != null
					&& editCardInfo.SNS.size() > 0) {
			
				for ( int j = 0; j < editCardInfo.SNS.size(); j++) {
					addSNSItem(lll, editCardInfo );
				}
				
			}
		}
		addSNSItem(lll, null);
		
	}
	
	

	/**
	 * Back opens the discard dialog instead of closing at once, and Menu rebuilds the captured
	 * menu before opening it. The method returns true for every key code, so no key reaches the
	 * default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			isKeyReturn = true;
			showCandelDialog();
			break;
		case KeyEvent.KEYCODE_MENU:
			if (m_cardOption != null) {
				m_cardOption.clear();
				onCreateOptionsMenu(m_cardOption);
			}
			openOptionsMenu();
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		 // The menu is kept so that onKeyDown can clear and refill it.
		 m_cardOption = menu;
	 	    MenuInflater inflater = getMenuInflater(); 
	 	    inflater.inflate(R.menu.editmenu, menu); 
	 	    return super.onCreateOptionsMenu(menu); 
	 	   }

	/**
	 * Save takes the same path as the OK button, and cancel shows the same confirm dialog as the
	 * Cancel button.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case R.id.menu_item_save:
			butOk_Click(but_ok);
			break;
		case R.id.menu_item_cancel:
			isKeyReturn = false;
			showCandelDialog();
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * Goes back to the list with a plain finish when the screen was opened from UserListAct, and
	 * through gotoAct otherwise. Without extras it does nothing.
	 */
	private void returnBack() {
		Intent intent = getIntent();
		Bundle b = intent.getExtras();
		if ( b != null ) {
			if ( b.getString("fromact").compareTo("UserListAct") == 0) {
				finish();
			} else
				gotoAct();
		}
	}

	/**
	 * Opens the display screen for the edited card's key and closes this one, so back from there
	 * does not return to the editor.
	 */
	public void gotoShowCardInfoAct() {
		Intent intent = new Intent();
		intent.setClass(this, ShowCardInfoAct.class);
		Bundle b = new Bundle();

		b.putString("fromact", "UserListAct");
		b.putString("targetlist", "other");
		b.putString("cardid", String.valueOf(editId));
		intent.putExtras(b);
		startActivity(intent);
		finish();

	}

	/**
	 * The spinner lives inside the name view, so this needs addNickName to have run first.
	 */
	public void addGroupInfo(CardInfo ci) {
		groupSpinner = (Spinner) nikeNameView.findViewById(R.id.Spinner1);
		groupSpinner.setPromptId(R.string.groupname);
		 setGroupSpinnerData();
	}
	
	/**
	 * 设置团队列表
	 */
	private void setGroupSpinnerData() {

		// curTeams gets the group count plus two slots: slot 0 holds a placeholder for "no team",
		// slots 1 to n hold the groups in list order, and the last slot is null for the "add new
		// team" entry. With three groups the array has length 5, positions 1 to 3 are teams and
		// position 4 is the add entry.
		if (groupSpinner != null) {
			List<GroupBean> strGroupNames = GroupXml
					.getGroupNameArray();

			curTeams = new GroupBean[strGroupNames.size() + 2];
			int position = 0;
			String teamName = "";
			// The preselected team comes from the card's stored group on the first build; a rebuild
			// in onResume keeps the choice made since, not yet saved.
			if ( editCardInfo != null ) {
				// The adapter is still null only on the first build, from addGroupInfo; later
				// rebuilds from onResume keep selectGB as chosen.
				if (groupSpinner.getAdapter() == null)
					selectGB = editCardInfo.GB;
				if ( selectGB != null)
					teamName = selectGB.getName();
				UtilToolKit.OutMsg("editCardInfo.iGroupID:"+editCardInfo.iGroupID + " teamName:"+teamName);
			}
			
			// The preselected position is found by comparing trimmed names without case, not ids.
			// When no name matches, position stays 0, the "no team" entry.
			for (int i = 0; i < strGroupNames.size(); i++) {
				GroupBean gb = strGroupNames.get(i);
				UtilToolKit.OutMsg("strGroupNames:"+gb.getName());
				curTeams[i + 1] = gb;
				if (selectGB != null
						&& gb
								.getName()
								.trim()
								.equalsIgnoreCase(
										selectGB.getName().trim()))
					position = i + 1;
			}
			curTeams[0] = new GroupBean();
			// A null last slot marks the add-new-team entry; the adapter draws its label and
			// selectListener treats that position as a request to create a team.
			curTeams[curTeams.length - 1] = null;
			// The listener is attached before the adapter and the preset position are set, so the
			// selection change made here is reported to it as well.
			groupSpinner.setOnItemSelectedListener(selectListener);
			groupSpinner.setAdapter(new SpinnerAdapterProxy(this,editCardInfo));
			groupSpinner.setSelection(position);
		}
	}

	// 团队操作
	public GroupBean[] curTeams;
	public Spinner groupSpinner;
	/**
	 * Maps spinner positions back to teams. The last position starts AddNewTeamAct, position 0
	 * clears the choice, and any other position picks curTeams at that index. The bounds check
	 * keeps a position from indexing past the array.
	 */
	private AdapterView.OnItemSelectedListener selectListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			if (position == groupSpinner.getAdapter().getCount() - 1) {
				gotoAddNewTeam();
			} else if (position == 0) {
				selectGB = null;
			} else if (position < curTeams.length) {
				selectGB = curTeams[position];
				Log.v(TAG, position+" selectGB Id:"+selectGB.getId()+" selectGB name:"+selectGB);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	@Override
	public void onItemClick(AdapterView<?> adapterview, View view, int i, long l) {
	}

	/**
	 * Clears the global modified flag so that other screens do not treat a discarded edit as a
	 * change, then leaves by one of the two exit paths.
	 */
	private void doCancel() {
		VCardKit.isModify = false;
		if ( isKeyReturn )
			returnBack();
		else {
		Intent intent = getIntent();
		Bundle b = intent.getExtras();
		if ( b != null ) {
			b.getString("fromact").compareTo("UserListAct");
		}
		gotoAct();
		}
	}
	
	/**
	 * Asks before discarding the edits. OK runs doCancel; the negative button only closes the
	 * dialog and stays on the screen.
	 */
	private void showCandelDialog() {
		isKeyReturn = false;
		AlertDialog.Builder builder = new AlertDialog.Builder(EditCardAct.this);
		String strClear = this.getResources().getString(R.string.app_name);
		String strCreate = this.getResources().getString(R.string.newcard);
		String strCreateCancel = this.getString(R.string.create_cancel);
		builder.setMessage(strCreateCancel);
		builder.setTitle(strCreate);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						doCancel();
					}
				});
		builder.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	private void gotoCardTemplateAct() {
	}
	
	/**
	 * When the screen was opened from the call history, that screen is started first; in every
	 * case this activity then finishes.
	 */
	private void gotoAct() {
		Intent intent = getIntent();
		Bundle b = intent.getExtras();
	
		if (fromAct.compareTo("CallHistoryAct") == 0) {
			ActivityControl.goCallHistoryAct(this, "EditMyCardAct");
		}
		
		finish();
	}

	private void gotoMyCardAct() {
	}

	/**
	 * Hides the keyboard, then lets saveCard copy the views into editCardInfo and check the name.
	 * A card with both dbID and PeopleCursorid at -1 is added, and any other card is updated. On
	 * failure a toast is shown and the screen stays open. On success the group membership is
	 * updated, the other lists are flagged for reload, and the screen leaves through gotoAct.
	 */
	private void butOk_Click(View v) {
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);   
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);   
	
		String nikeName = "";
		nikeName = editCardInfo.NikeName;
		if (editCardInfo.Phone != null && editCardInfo.Phone.size() > 0) {
			String firstPhone = editCardInfo.Phone.get(0);
		}

		if (saveCard()) {
			System.out.println("SaveCardOK!");
			System.out.println("saveToFile :" + editCardInfo.sFileName);
			// Both ids at -1 means the card exists in neither store yet, so it is created rather
			// than updated.
			if (editCardInfo.dbID == -1L
					&& editCardInfo.PeopleCursorid == -1L) {
				if (VCardKit.addNewCardInfo(this,editCardInfo) != true) {
					String message = getString(R.string.error_save_faild);
					Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
					return;
				}

			} else {
				if (!VCardKit.updateCardInfo(this,editCardInfo)) {
					String message = getString(R.string.error_save_faild);
					Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
					return;
				}
			}
		

			// Runs after the store call, so it reads editCardInfo.PeopleCursorid and sFileKey as
			// that call left them.
			upGroupInfo();
			
			String savedNikeName = editCardInfo.NikeName;
			if (editCardInfo.Phone != null && editCardInfo.Phone.size() > 0) {
				String savedFirstPhone = editCardInfo.Phone.get(0);
			}

			// Static flags read by the list screens, telling each to reload its data on return.
			VCardKit.isModify = true;
			UserListAct.userListReLoad = true;
			TeamUserListAct.teamUserListReLoad = true;
			CallHistoryAct.listReLoad = true;
			// Only a newly added card is handed on through reviceCardInfo; after a modify it stays
			// null.
			VCardKit.reviceCardInfo = null;
			if (editMod.equalsIgnoreCase("add"))
				VCardKit.reviceCardInfo = editCardInfo;

			String message = getString(R.string.saveok);
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			gotoAct();

		} else {
			String message = getString(R.string.error_save_faild);
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			System.out.println("SaveCardError!");
		}
	}

	/**
	 * Reconciles team membership from oldGroup to newGroup. Nothing happens when both are null. A
	 * change of team removes the card from the old group and adds it to the new one. A cleared
	 * team only removes it, and a first team only adds it. Each step uses ContactKit5 when the
	 * contact id and the group's SDBId are positive, and the group's file list plus dbkit
	 * otherwise.
	 */
	private void upGroupInfo() {
		UtilToolKit.OutMsg("----------------upGroupInfo--------------");
		UtilToolKit.OutMsg("upGroupInfo oldGroup:"+oldGroup);
		UtilToolKit.OutMsg("upGroupInfo newGroup:"+newGroup);
		UtilToolKit.OutMsg("editCardInfo.PeopleCursorid "
						 + editCardInfo.PeopleCursorid + " \noldPeopleCursorid:"
						+ oldPeopleCursorid );
		// The card's group is set before the branches so that the stored card points at the new
		// team whichever path runs.
		if (newGroup != null) {
			editCardInfo.GB = newGroup;
		}

		if (newGroup == null && oldGroup == null)
			return;

		if (oldGroup != null && newGroup != null) {
			// Compares object references. When the spinner hands back the same GroupBean that was
			// loaded, the card counts as unchanged and nothing is moved.
			if (oldGroup != newGroup) {
				UtilToolKit.OutMsg("upGroupInfo oldGroup id:" + oldGroup.getId() + " editCardInfo.iGroupID:"+editCardInfo.iGroupID);
				// Example: a card stored as contact 42 in a team whose SDBId is 5, moved to
				// another team, is removed from group 5 and added to the new team's SDBId under
				// its current contact and raw contact ids.
				if (oldPeopleCursorid > 0 && oldGroup.SDBId > 0) {
					UtilToolKit.OutMsg(" upGroupInfo>1");
					ContactKit5.removeContactIDFromGroup(this,oldGroup.SDBId, oldPeopleCursorid);
					ContactKit5.addNewContactIDToGroup(this,newGroup.SDBId,
							editCardInfo.PeopleCursorid,
							editCardInfo.PeopleRawCursorid);
				} else {
					UtilToolKit.OutMsg(" upGroupInfo>2");
					// File-based path: the old key is removed from the old team and the current
					// key is added to the new one, and each team is written back through dbkit so
					// both lists persist.
					oldGroup.removeItemFromDB(oldSFileKey);
					VCardKit.dbkit.updateTeamToDbWithGroupBean(oldGroup);
					newGroup.addItemToFile(editCardInfo.sFileKey);
					VCardKit.dbkit.updateTeamToDbWithGroupBean(newGroup);
				}

			} else {
				if (oldPeopleCursorid > 0
						&& !UtilToolKit.isNull(editCardInfo.isKeyPassWard)) {
					UtilToolKit.OutMsg( " upGroupInfo>3");
				}
			}
		} else if (oldGroup != null && newGroup == null && editCardInfo.iGroupID == -1L) {
			// Cleared-team case: this runs only when saveCard also reset iGroupID to -1, and then
			// removes the old membership alone.
			if (oldPeopleCursorid > 0 && oldGroup.SDBId > 0) {
				UtilToolKit.OutMsg(" upGroupInfo>4");
				ContactKit5.removeContactIDFromGroup(this,oldGroup.SDBId, oldPeopleCursorid);
			} else {
				UtilToolKit.OutMsg(" upGroupInfo>5");
				oldGroup.removeItemFromDB(oldSFileKey);
				VCardKit.dbkit.updateTeamToDbWithGroupBean(oldGroup);
			}
		} else if (newGroup != null && oldGroup == null) {
			// First-team case for a card that had no team. The contact path needs both a positive
			// contact id and a positive SDBId; otherwise the file key is added to the team's list.
			Log.d(TAG, "newGroup.getId():"+newGroup.getId());
			UtilToolKit.OutMsg("editCardInfo.PeopleCursorid > 0 && newGroup.SDBId > 0:"+editCardInfo.PeopleCursorid+","+newGroup.SDBId);
			if (editCardInfo.PeopleCursorid > 0 && newGroup.SDBId > 0) {
				UtilToolKit.OutMsg(" upGroupInfo>6");
				 UtilToolKit.OutMsg("addNewContactIDToGroup:"+newGroup.SDBId+","+editCardInfo.PeopleCursorid+","+editCardInfo.PeopleRawCursorid);
				ContactKit5.addNewContactIDToGroup(this, newGroup.SDBId,
						editCardInfo.PeopleCursorid,
						editCardInfo.PeopleRawCursorid);
			} else {
				UtilToolKit.OutMsg(" upGroupInfo>7");
				newGroup.addItemToFile(editCardInfo.sFileKey);
				VCardKit.dbkit.updateTeamToDbWithGroupBean(newGroup);
			}

			// Records the team's number on the card only in this first-team case.
			editCardInfo.GIndex = newGroup.getNumber();
		}

	}

	/**
	 * Only the head image registers this activity as its click listener, so a tap there goes
	 * straight to the gallery crop picker.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.headImageView) {
			openChoosePic();
		}
	}

	/**
	 * Adds one address row, an inflated view with a type button and four fields. Rows are capped
	 * at the number of address types, and a new row's default label is the type at its own index.
	 * With a card, the row shows stored address number newitemid, so rows must be added in order.
	 * The row joins posterAddressItemList before any listener can fire.
	 */
	private void addAddressItem(final LinearLayout lll, CardInfo ci) {
		String[] addressType = getResources().getStringArray(
				R.array.PostalAddressString);
		// Address rows are capped at one per address type.
		if (posterAddressItemList.size() == addressType.length)
			return;
		// One-based number of this row; newitemid - 1 is the stored address it shows.
		int newitemid = posterAddressItemList.size() + 1;

		View PosterAddresView = getLayoutInflater().inflate(
				R.layout.postaddress, null);
		PosterAddresView.setId(PosterAddresView.hashCode());
		PosterAddresView.setTag("posteraddress");

		Button butAddressType = (Button) PosterAddresView
				.findViewById(R.id.ButtonAddressType);
		butAddressType.setText(addressType[posterAddressItemList.size()]);
		butAddressType.setTag(PosterAddresView);
		butAddressType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openAddressTypeListDialog(v);
			}
		});

		posterAddressItemList.add(PosterAddresView);

		final EditText tv4 = (EditText) PosterAddresView
				.findViewById(R.id.EditText04);
		final EditText tv3 = (EditText) PosterAddresView
				.findViewById(R.id.EditText03);
		final EditText tv2 = (EditText) PosterAddresView
				.findViewById(R.id.EditText02);
		
		final EditText tv1 = (EditText) PosterAddresView
				.findViewById(R.id.EditText01);

		if (ci != null && ci.PosterArea != null && ci.PosterArea.size() > 0) {
			
			butAddressType.setText(ci.PosterAreaType.get(newitemid - 1));
			// Appending " ;" keeps an empty last field that String.split would otherwise drop. For
			// ";;A;B;C;" the split gives six parts ending in a blank, not five.
			String addstr = ci.PosterArea.get(newitemid -1)+" ;";
				String[] strAdd = addstr.split(";");
			// 补足地址的字段数，保证至少有6段
			for ( int j = strAdd.length; j < 6; j++ ) 
			{
				addstr = " ;"+addstr;
				
				
			}
			strAdd = addstr.split(";");
			System.out.println( "newitemid:"+newitemid +" PosterArre size:"+strAdd.length 
					+" "+ci.PosterArea.get(newitemid -1));
			if ( strAdd.length > 1) {
			if (tv4!=null) {
				tv4.setWidth(200);
				tv4.setSingleLine(true);
				// Parts 2 to 5 go to the first through fourth fields, the reverse of the string
				// that saveCard builds from them.
				if (strAdd[5] != null && strAdd[5].length() > 0)
					tv4.setText(strAdd[5].trim());
				}
			
			if (tv3!=null) {
				tv3.setWidth(200);
				tv3.setSingleLine(true);
				if (strAdd[4] != null && strAdd[4].length() > 0)
				tv3.setText(strAdd[4].trim());
			}
			
			if (tv2 != null) {
				tv2.setWidth(200);
				tv2.setSingleLine(true);
				if (strAdd[3] != null  && strAdd[3].length() > 0)
					tv2.setText(strAdd[3].trim());
			}
			
			if (tv1 != null) {
				tv1.setWidth(200);
				tv1.setSingleLine(true);
				if (strAdd[2] != null && strAdd[2].length() > 0)
					tv1.setText(strAdd[2].trim());
			}
			
		    }
		}

		
		// The watchers are attached only after the stored text is set, so filling a row from the
		// card appends nothing. A later edit in any field of the last row appends a new blank row,
		// and edits in earlier rows add nothing.
		tv1.addTextChangedListener(new TextWatcher() {
		    @Override
		    public void afterTextChanged(Editable s){
		    	
		    	// The tag is the whole row view, set on each field below, and indexOf finds the
		    	// row's position in the list.
		    	LinearLayout ll = (LinearLayout) tv1.getTag();
		    	 Log.d(TAG,"afterTextChanged:");
				int itemindex = posterAddressItemList.indexOf(ll);
				if ((itemindex == posterAddressItemList.size() - 1)) {
					addAddressItem(posterAddressLLL, null);
				}
		    	
		     }
	

		    @Override
		    public void beforeTextChanged(CharSequence s, int start,int count, int after){
		     }


		    @Override
		    public void onTextChanged(CharSequence s, int start,int before, int count){
		     }
		    });
		
		
		tv2.addTextChangedListener(new TextWatcher() {
		    @Override
		    public void afterTextChanged(Editable s){
		    	LinearLayout ll = (LinearLayout) tv2.getTag();
		    	 Log.d(TAG,"afterTextChanged:");
				int itemindex = posterAddressItemList.indexOf(ll);
				if ((itemindex == posterAddressItemList.size() - 1)) {
					addAddressItem(posterAddressLLL, null);
				}
		    }

		    @Override
		    public void beforeTextChanged(CharSequence s, int start,int count, int after){
		    }

		    @Override
		    public void onTextChanged(CharSequence s, int start,int before, int count){
		    }
		   });
		
		tv3.addTextChangedListener(new TextWatcher() {
		    @Override
		    public void afterTextChanged(Editable s){
		    	LinearLayout ll = (LinearLayout) tv3.getTag();
		    	 Log.d(TAG,"afterTextChanged:");
				int itemindex = posterAddressItemList.indexOf(ll);
				if ((itemindex == posterAddressItemList.size() - 1)) {
					addAddressItem(posterAddressLLL, null);
				}
		  
		    }

		    @Override
		    public void beforeTextChanged(CharSequence s, int start,int count, int after){
		        
		    }

		    @Override
		    public void onTextChanged(CharSequence s, int start,int before, int count){
		        
		    }
		   });
		
		tv4.addTextChangedListener(new TextWatcher() {
		    @Override
		    public void afterTextChanged(Editable s){
		    	LinearLayout ll = (LinearLayout) tv4.getTag();
		    	 Log.d(TAG,"afterTextChanged:");
				int itemindex = posterAddressItemList.indexOf(ll);
				if ((itemindex == posterAddressItemList.size() - 1)) {
					addAddressItem(posterAddressLLL, null);
				}
		    }

		    @Override
		    public void beforeTextChanged(CharSequence s, int start,int count, int after){
		        
		    }

		    @Override
		    public void onTextChanged(CharSequence s, int start,int before, int count){
		        
		    }
		   });
		
		
		// Each field is tagged with its row so that a watcher can find which row is being edited.
		tv1.setTag(PosterAddresView);
		tv2.setTag(PosterAddresView);
		tv3.setTag(PosterAddresView);
		tv4.setTag(PosterAddresView);
		
		
		// The button text at this point is passed as a type key, and setButtonTextWithKey replaces
		// it with the display name that VCardKit maps it to.
		setButtonTextWithKey(butAddressType,
				R.array.PostalAddressString,
				R.array.PostalAddressString_KEY,
				butAddressType.getText().toString());
		lll.addView(PosterAddresView, new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

	}

	/**
	 * Presets the picker from the birthday button's text, or from 1980.1.1 when the card has no
	 * birthday. If parsing fails, the current date taken first is used. Parsing accepts one-digit
	 * months and days, so the "2001.3.7" form written below reads back correctly.
	 */
	private void openDayDialog(View v) {
		Calendar c = Calendar.getInstance();
		
		String dateStr = butBrithDay.getText().toString();
		if (UtilToolKit.isNull(editCardInfo.strBrithDay))
			dateStr = "1980.1.1";
		
		Date  dateObj = c.getTime();
		try {
			SimpleDateFormat curFormater = new SimpleDateFormat("yyyy.MM.dd");
			  dateObj = curFormater.parse(dateStr);
			
			} catch (ParseException e) {
			e.printStackTrace();
		}
		c.setTime(dateObj);
	
		
		// DatePicker months count from zero. Choosing March 7, 2001 arrives as month 2 and is
		// written as "2001.3.7", both on the button and into the card.
		Dialog dialog = new DatePickerDialog(this,new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker dp, int year, int month,
					int dayOfMonth) {
				butBrithDay.setText( String.valueOf(year)
						+"."+(month+1)+"."+dayOfMonth);
				
				editCardInfo.strBrithDay = butBrithDay.getText().toString();
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c
				.get(Calendar.DAY_OF_MONTH));
		
		((AlertDialog) dialog).setButton(DialogInterface.BUTTON_NEUTRAL,
				getString(R.string.delete), mCleanFieldListener);
		// The neutral Delete button, added just before showing, clears the birthday through
		// mCleanFieldListener.
		dialog.show();
	}
	
	/**
	 * Clears the birthday. With strBrithDay null, the next openDayDialog falls back to the default
	 * date instead of parsing the placeholder label.
	 */
	private DialogInterface.OnClickListener mCleanFieldListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {

			butBrithDay.setText(R.string.birthdayempty);
			editCardInfo.strBrithDay = null;

		}
	};

	/**
	 * Removes a mail row unless it is the last one left, so the section always keeps one row.
	 */
	private void deleteMailItem(LinearLayout ll) {
		if (emailItemList.size() > 1) {
			emailLLL.removeView(ll);
			emailItemList.remove(ll);
		}
	}

	/**
	 * Same pattern as addPhoneTypeNum, for mails. The row count is capped at the number of email
	 * types, and the default type label is the type at the row's index. saveCard finds the parts
	 * of each row by the ids Button01 and EditText01. An exception is logged and may leave the row
	 * shown but not added to the list.
	 */
	private void addEmailItem(LinearLayout lll, CardInfo ci) {
		try {

			String[] emailType = getResources().getStringArray(
					R.array.EmailTypeItemString);
			if (emailItemList.size() == emailType.length)
				return;
			int newitemid = emailItemList.size() + 1;
			LinearLayout ll = new LinearLayout(this);
			ll.setId(ll.hashCode());
			ll.setTag(newitemid);
			ll.setGravity(Gravity.CENTER_VERTICAL);
			lll.addView(ll, new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			int tid = emailItemList.size();
			Log.v("121:", emailItemList.size() + "");
			Button butEmailType = new Button(this);
			butEmailType.setId(R.id.Button01);
			butEmailType.setText(emailType[tid]);
			butEmailType.setEllipsize(TextUtils.TruncateAt.MARQUEE);

			if (ci != null) {
				// MailType holds keys; the setButtonTextWithKey call below turns the key into its
				// display name.
				butEmailType.setText(ci.MailType.get(newitemid - 1));

				UtilToolKit.OutMsg("mailType:"
						+ ci.MailType.get(newitemid - 1));
			}
			setButtonTextWithKey(butEmailType,
					R.array.EmailTypeItemString,
					R.array.EmailTypeItemString_KEY,
					butEmailType.getText().toString());

			butEmailType.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openEmailTypeListDialog(v);
				}
			});
			
			ll.addView(butEmailType, new TableRow.LayoutParams(TYPEBUTTONWIDTH, ViewGroup.LayoutParams.WRAP_CONTENT));
			EditText et = new EditText(this);
			et.setGravity(Gravity.CENTER_VERTICAL);
			et.setId(R.id.EditText01);
			et.setText("");
			et.setHint(R.string.hitmailinput);
			et.setSingleLine(true);
			et.setWidth(200);
			et.setTag(ll);
			et.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

			
			if (ci != null) {
				// Stored text is set before the watcher is attached, so loading does not append
				// rows.
				et.setText(ci.Mail.get(newitemid - 1));
			}

			
			
			// onKey is a plain helper called from afterTextChanged with the field, since the tag
			// on the field leads to its row. Typing in the last mail row appends one blank row, up
			// to the cap.
			et.addTextChangedListener(new TextWatcher() {
			    // 在最后一项中输入时追加一个新的空白项
			    public boolean onKey(View v, int keyCode, KeyEvent event) {
			    	LinearLayout ll = (LinearLayout) v.getTag();
			    	int itemindex = emailItemList.indexOf(ll);
			    	if (itemindex == emailItemList.size() - 1) {
			    		addEmailItem(emailLLL, null);
			    	}
			    	return false;
			    }

			    @Override
			    public void afterTextChanged(Editable s){
			        onKey(et, 0, null);
			     }
		

			    @Override
			    public void beforeTextChanged(CharSequence s, int start,int count, int after){
			         }


			    @Override
			    public void onTextChanged(CharSequence s, int start,int before, int count){
			         }
			   });
			   et.setOnFocusChangeListener( new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (!hasFocus) {
							String strNum = ((TextView) v).getText()
									.toString();

							if (strNum.length() == 0) {
								LinearLayout tag = (LinearLayout) v.getTag();
							}
						}
					}

			   });

			ll.addView(et, new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 2.0F));
			// The row enters the list last, so the watcher's indexOf finds it only after
			// construction has finished.
			emailItemList.add(ll);
		} catch (Exception e) {
			e.printStackTrace();
			UtilToolKit.OutMsg(e.getMessage());
		}
	}

	/**
	 * Removes a phone row while keeping at least one.
	 */
	private void deletePhoneTypeNum(LinearLayout ll) {
		if (phoneItemList.size() > 1) {
			phoneLLL.removeView(ll);
			phoneItemList.remove(ll);
		}

	}
	
	/**
	 * Builds one phone row of a type button and a phone-input field. The row count is capped at
	 * the number of phone types. New rows default to the second type in the array; initData's
	 * default number uses the first. With a card, row newitemid shows stored phone and type number
	 * newitemid - 1.
	 */
	private void addPhoneTypeNum(LinearLayout lll, CardInfo ci) {
		String[] phoneType = getResources().getStringArray(
				R.array.PhoneTypeItemString);
		if (phoneItemList.size() == phoneType.length)
			return;
		int newitemid = phoneItemList.size() + 1;
		LinearLayout ll = new LinearLayout(EditCardAct.this);
		ll.setId(ll.hashCode());
		ll.setTag(newitemid);
		ll.setGravity(Gravity.CENTER_VERTICAL);
		lll.addView(ll, new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		Button butPhoneType = new Button(this);
		butPhoneType.setId(R.id.Button01);
		butPhoneType.setText(phoneType[1]);
		butPhoneType.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		

		if (ci != null) {
			// The stored type is a key; setButtonTextWithKey below replaces it with the matching
			// display name.
			butPhoneType.setText(ci.PhoneType.get(newitemid - 1));
		}
		setButtonTextWithKey(butPhoneType, 
				R.array.PhoneTypeItemString,
				R.array.PhoneTypeItemString_KEY,
				butPhoneType.getText().toString());

		butPhoneType.setOnClickListener(new View.OnClickListener() {					
			@Override							
			public void onClick(View v) {	
				openPhoneTypeListDialog(v);				
			}							
		});							
		
		ll.addView(butPhoneType, new TableRow.LayoutParams(TYPEBUTTONWIDTH, ViewGroup.LayoutParams.WRAP_CONTENT));

		EditText et = new EditText(this);
		et.setId(R.id.EditText01);
		et.setGravity(Gravity.CENTER_VERTICAL);
		et.setText("");
		et.setWidth(300);
		et.setHint(R.string.hitphonenuminput);
		et.setSingleLine(true);
		et.setTag(ll);
		et.setInputType(InputType.TYPE_CLASS_PHONE);
	
	

		if (ci != null) {
			et.setText(ci.Phone.get(newitemid - 1));
			
		}
		
		// Any change to the last phone row appends a fresh blank row through phoneLLL, so a blank
		// row is always waiting at the end until the cap is reached.
		et.addTextChangedListener(new TextWatcher() {
			TextView thisview = null;

		    // 在最后一项中输入时追加一个新的空白项
		    public boolean onKey(View v, int keyCode, KeyEvent event) {
		    	LinearLayout ll = (LinearLayout) v.getTag();
		    	int itemindex = phoneItemList.indexOf(ll);
		    	if (itemindex == phoneItemList.size() - 1) {
		    		addPhoneTypeNum(phoneLLL, null);
		    	}
		    	return false;
		    }
	
		    @Override
		    public void afterTextChanged(Editable s){
		        onKey(et, 0, null);
		     }
	

		    @Override
		    public void beforeTextChanged(CharSequence s, int start,int count, int after){
		         }


		    @Override
		    public void onTextChanged(CharSequence s, int start,int before, int count){
		         }
		   });
		
		
		et.setOnFocusChangeListener( new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					String strNum = ((TextView) v).getText().toString();
					if (strNum.length() == 0) {
						LinearLayout tag = (LinearLayout) v.getTag();
					}
				}
			}

		});

		ll.addView(et, new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT , 2.0F));

		// The row is registered only after its views are complete, and the index checks in
		// saveCard and the watcher rely on the list order.
		phoneItemList.add(ll);

	}

	/**
	 * Builds the single birthday row. The card must not be null, because its birthday is read
	 * directly; the button keeps the placeholder label when no birthday is stored.
	 */
	private void addBrithDayItem(LinearLayout lll, CardInfo ci) {
		View BrithDayView = getLayoutInflater().inflate(R.layout.edit_brithday_item, null);
		
		butBrithDay = (Button) BrithDayView.findViewById(R.id.buttonBrithday);
		butBrithDay.setText(R.string.birthdayempty);
		butBrithDay.setTag(BrithDayView);
		butBrithDay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openDayDialog(v);
			}
		});
		if (!UtilToolKit.isNull(ci.strBrithDay)
				&& butBrithDay != null)
			butBrithDay.setText(ci.strBrithDay);

		lll.addView(BrithDayView, new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		
		
	}

	/**
	 * Builds the ringtone row by reusing the birthday layout with its label changed. The button
	 * opens the system ringtone list with the current URI, and the pick returns in
	 * onActivityResult.
	 */
	private void addRingtoneItem(LinearLayout lll, CardInfo ci) {
		UtilToolKit.OutMsg("AddRingtoneItem");
	
		View RingtoneView = getLayoutInflater().inflate(R.layout.edit_brithday_item, null);
		TextView RingtoneType = (TextView) RingtoneView.findViewById(R.id.textView1);
		RingtoneType.setText(R.string.callringtone);

		butRingtone = (Button)RingtoneView.findViewById(R.id.buttonBrithday);
		butRingtone.setText(R.string.ringtoneempty);
		butRingtone.setTag(RingtoneView);
		butRingtone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityControl.openRingtoneList(EditCardAct.this, editCardInfo.strRingtone_uri);
			}
		});
		

		// With group ringtones enabled, the loaded team's ringtone, when set, overwrites the
		// card's own ringtone URI before it is shown.
		if (VCardKit.GroupRingtoneEx) {
			String strGroupRingtone_uri = "";
			UtilToolKit.OutMsg("AddRingtoneItem oldGroup:"+oldGroup);
			if ( oldGroup != null ) {
				UtilToolKit.OutMsg("AddRingtoneItem oldGroup:"+oldGroup.getStrRingtoneUri());
				strGroupRingtone_uri = oldGroup.getStrRingtoneUri();
			}
			
			if (!UtilToolKit.isNull(strGroupRingtone_uri))
				ci.strRingtone_uri = strGroupRingtone_uri;
		}
		if (!UtilToolKit.isNull(ci.strRingtone_uri)) {
			try {
			if (butRingtone != null) {
				// Shows the ringtone's title. Any failure looking it up is caught, and the button
				// keeps its placeholder text.
				String rname = RingtoneManager.getRingtone(this,Uri.parse(ci.strRingtone_uri)).getTitle(this);
				butRingtone.setText(rname);
			}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		lll.addView(RingtoneView, new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}
	
	/**
	 * Builds the single URL row. There is no list for it; saveCard reads the only EditText01
	 * inside urlLLL.
	 */
	private void addUrlItem(LinearLayout lll, CardInfo ci) {
		LinearLayout ll = new LinearLayout(this);
		ll.setId(ll.hashCode());
		ll.setTag("url");
		lll.addView(ll, new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		TextView butUrlType = new TextView(this);
		butUrlType.setId(R.id.TextView01);
		butUrlType.setText("URL");
		butUrlType.setTextSize(18F);
		butUrlType.setGravity(Gravity.CENTER);

		ll.addView(butUrlType, new TableRow.LayoutParams(TYPEBUTTONWIDTH, ViewGroup.LayoutParams.WRAP_CONTENT));
		EditText et = new EditText(this);
		et.setGravity(Gravity.CENTER_VERTICAL);
		et.setText("");
		et.setHint(R.string.hiturlinput);
		et.setId(R.id.EditText01);
		et.setSingleLine(true);
		et.setWidth(200);
		et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);

		if (ci != null && ci.strUrl != null) {
			et.setText(ci.strUrl);
		}
		ll.addView(et, new TableRow.LayoutParams(70, ViewGroup.LayoutParams.WRAP_CONTENT, 2.0F));
	}

	/**
	 * Removes an SNS row while keeping at least one.
	 */
	private void deleteSNSItem(LinearLayout ll) {
		if (SNSItemList.size() > 1) {
			SNSItemLLL.removeView(ll);
			SNSItemList.remove(ll);
		}

	}
	
	/**
	 * Builds one SNS row. The default label is the type at the row's index, lowercased, with
	 * "gree" shown in upper case. Labels are never mapped through a key table; saveCard stores the
	 * button text as it is.
	 */
	private void addSNSItem(LinearLayout lll, CardInfo ci) {
		String[] snsType = getResources().getStringArray(
				R.array.SNSTypeItemString);
		if (SNSItemList.size() == snsType.length)
			return;
		int newitemid = this.SNSItemList.size() + 1;
		LinearLayout ll = new LinearLayout(this);
		ll.setId(ll.hashCode());
		ll.setTag(newitemid);
		lll.addView(ll, new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		Button butSNSType = new Button(this);
		butSNSType.setId(R.id.Button01);
		butSNSType.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		// For example, a type listed as "Gree" is shown as "GREE", while every other type is shown
		// lowercased.
		String strtype = snsType[this.SNSItemList.size()].toLowerCase();
		if ( strtype.compareTo("gree") == 0 )
			strtype = strtype.toUpperCase();
		butSNSType.setText(strtype);

		if (ci != null) {
			if (ci.SNSType != null) {
				strtype = ci.SNSType.get(newitemid - 1).toLowerCase();
				if (strtype.trim().equalsIgnoreCase("gree"))
					strtype = strtype.toUpperCase();
				
				butSNSType.setText(strtype);
			}
		}

		
		butSNSType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openSNSTypeListDialog(v);
			}
		});
		
		ll.addView(butSNSType, new TableRow.LayoutParams(TYPEBUTTONWIDTH, ViewGroup.LayoutParams.WRAP_CONTENT));
		EditText et = new EditText(this);
		et.setGravity(Gravity.CENTER_VERTICAL);
		et.setText("");
		et.setTag(ll);
		et.setHint(R.string.hitsnsinput);
		et.setId(R.id.EditText01);
		et.setSingleLine(true);
		et.setWidth(200);
		// setRawInputType only changes the keyboard hint, so the text still shows unmasked.
		et.setRawInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);

		// The guard checks SNSType and then reads SNS at the same index, so the two lists are
		// expected to have the same length.
		if (ci != null) {
			if (ci.SNSType != null) {
				et.setText(ci.SNS.get(newitemid - 1));
			}
		}
		
		et.addTextChangedListener(new TextWatcher() {
		    // 在最后一项中输入时追加一个新的空白项
		    public boolean onKey(View v, int keyCode, KeyEvent event) {
		    	LinearLayout ll = (LinearLayout) v.getTag();
		    	int itemindex = SNSItemList.indexOf(ll);
		    	if (itemindex == SNSItemList.size() - 1) {
		    		addSNSItem(SNSItemLLL, null);
		    	}
		    	return false;
		    }

		    @Override
		    public void afterTextChanged(Editable s){
		        onKey(et, 0, null);
		     }
	

		    @Override
		    public void beforeTextChanged(CharSequence s, int start,int count, int after){
		         }


		    @Override
		    public void onTextChanged(CharSequence s, int start,int before, int count){
		         }
		   });
		   et.setOnFocusChangeListener( new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (!hasFocus) {
						String strNum = ((TextView) v).getText().toString();
						if (strNum.length() == 0) {
							LinearLayout tag = (LinearLayout) v.getTag();
						}
					}
				}

		});

		ll.addView(et, new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 2.0F));
		this.SNSItemList.add(ll);
		Log.d(name, "SNSItemList Size:" + this.SNSItemList.size());

	}

	private void deleteFreeItem(LinearLayout ll) {
		if (freeInputItemList.size() > 1) {
			freeInputLLL.removeView(ll);
			freeInputItemList.remove(ll);
		}

	}
	
	/**
	 * Builds one note row with a fixed cap of ten rows instead of a type array. The field is not
	 * single-line, so notes may span several lines.
	 */
	private void addFreeInputItem(LinearLayout lll, CardInfo ci) {

		if ( freeInputItemList.size() == 10 )
			return;
		int newitemid = freeInputItemList.size() + 1;
		LinearLayout ll = new LinearLayout(this);
		ll.setId(ll.hashCode());
		ll.setTag(newitemid);
		lll.addView(ll, new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		TextView butfreeType = new TextView (this);
		butfreeType.setId(R.id.TextView01);
		butfreeType.setText(R.string.note);
		butfreeType.setTextSize(18F);
		butfreeType.setGravity(Gravity.CENTER);

		ll.addView(butfreeType, new TableRow.LayoutParams(TYPEBUTTONWIDTH, ViewGroup.LayoutParams.WRAP_CONTENT));

		EditText et = new EditText(this);
		et.setId(R.id.EditText01);
		et.setHint(R.string.hitfreeinput);
		et.setWidth(300);
		et.setTag(ll);
		
		if (ci != null) {
			if (ci != null && ci.FreeInput != null ) {
				String strnode = ci.FreeInput.get(newitemid -1);
				et.setText(strnode);
			}
		}
		

		et.addTextChangedListener(new TextWatcher() {
		    // 在最后一项中输入时追加一个新的空白项
		    public boolean onKey(View v, int keyCode, KeyEvent event) {
		    	LinearLayout ll = (LinearLayout) v.getTag();
		    	int itemindex = freeInputItemList.indexOf(ll);
		    	if (itemindex == freeInputItemList.size() - 1) {
		    		addFreeInputItem(freeInputLLL, null);
		    	}
		    	return false;
		    }

		    @Override
		    public void afterTextChanged(Editable s){
		        onKey(et, 0, null);
		     }
	

		    @Override
		    public void beforeTextChanged(CharSequence s, int start,int count, int after){
		         }


		    @Override
		    public void onTextChanged(CharSequence s, int start,int before, int count){
		         }
		   });
		   et.setOnFocusChangeListener( new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (!hasFocus) {
						String strNum = ((TextView) v).getText().toString();
						if (strNum.length() == 0) {
							LinearLayout tag = (LinearLayout) v.getTag();
						}
					}
				}

		});
		ll.addView(et, new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,2.0F));

		freeInputItemList.add(ll);

	}

	/**
	 * A cancelled result changes nothing. A crop result is decoded from the temp file without
	 * scaling. A gallery pick is decoded from its real path, and a camera shot from the temp file;
	 * both are shrunk to 120 by 120. A ringtone result records the URI on the card. Exceptions are
	 * logged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;

		System.out.println("Action Result:" + requestCode + " data:" + data);
		if (resultCode == RESULT_CANCELED) {
			return;
		}
		Bitmap bmtmp= null;
		try {
			switch (requestCode) {
			case REQUEST_CROP_IMAGE:
				{
				// BitmapFactory treats an inSampleSize of 1 or less as 1, so the crop output is
				// decoded at full size.
				options.inSampleSize = 0;
				bmtmp = getBitmapWithCaptureUri(mImageCaptureUri,options);
				System.out.println("photo Result:" + bmtmp);
				saveCropBmpTOTemp(bmtmp);
				}
				return;

			case REQUEST_SELECT_IMAGE:
				if (data != null && data.getData() != null){
				Uri selectImageUri = data.getData();
				bmtmp = BitmapFactory.decodeFile(
								UtilToolKit.getRealPathFromURI(selectImageUri,this),
								options);
						saveBmpTOTemp(bmtmp);
				}
					return;
			case REQUEST_PICK_FROM_CAMERA: {
				bmtmp = getBitmapWithCaptureUri(mImageCaptureUri,options);
				System.out.println("bmtmp :" + bmtmp);
				if (bmtmp != null) {
					saveBmpTOTemp(bmtmp);
				}
				return;
			}
			case ActivityControl.REQUEST_RINGTONE_PICKED: {
				{
					Uri pickedUri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);

					if (pickedUri != null
							&& !RingtoneManager.isDefault(pickedUri)) {
						mCustomRingtone = pickedUri.toString();

						String name = RingtoneManager.getRingtone(this,
								pickedUri).getTitle(this);
						butRingtone.setText(name);
					} else {
						mCustomRingtone = null;
					}
					editCardInfo.strRingtone_uri = pickedUri.toString();
				}
				return;
			}
			}
		} catch (Exception e) {
			e.printStackTrace();
			UtilToolKit.OutMsg(e.getLocalizedMessage());
		}
	}

	/**
	 * Decodes the file behind the URI and deletes it afterwards, so each capture file is read
	 * once. It returns null for a null URI or a missing file, and deletion errors are only logged.
	 */
	public Bitmap getBitmapWithCaptureUri(Uri captureUri,BitmapFactory.Options options) {
		Bitmap bmtmp = null;
		System.out.println("getBitmapWithCaptureUri:" + captureUri);
		if (captureUri != null) {
			String bmpFile =  captureUri.getPath();
			File f = new File(bmpFile);
			if (f.exists()) {
				bmtmp = BitmapFactory.decodeFile(bmpFile, options);
				try {
					f.delete();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return bmtmp;
	}

	/**
	 * Uses the cropped bitmap as it is, since the crop was requested at 120 by 120. It becomes the
	 * pending photo, and the global modified flag is raised. A null bitmap only shows a toast.
	 */
	public void saveCropBmpTOTemp(Bitmap bmtmp) {
		if (bmtmp == null) {
			Toast.makeText(this, "save Bitmap TO Temp File Faild", Toast.LENGTH_SHORT).show();
		} else {

			handImage.setImageBitmap(bmtmp);
			Bitmap bm = bmtmp;
				
				try {
					defBmp = bm;
					handImage.setImageBitmap(bm);
					VCardKit.isModify = true;
					
				} catch (Exception e) {
					Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
				}
		}
	}

	/**
	 * Shrinks the picture to 120 by 120 and stores it as the pending photo. It shows the result as
	 * the view's background drawable, unlike the crop path, which sets the image bitmap.
	 */
	public void saveBmpTOTemp(Bitmap bmtmp) {
		if (bmtmp == null) {
			Toast.makeText(this, "save Bitmap TO Temp File Faild", Toast.LENGTH_SHORT).show();
		} else {

			int bw = 120;
			int bh = 120;
			try {
				Bitmap bm = UtilToolKit.lessenBitmap(bmtmp, bw, bh, false);
				defBmp = bm;
				handImage.setBackgroundDrawable(new BitmapDrawable(bm));
			} catch (Exception e) {
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * The four type dialogs share one pattern: the chosen display name is written into
	 * currentButtonView. saveCard later maps phone, email and address names back to keys, while
	 * SNS names are kept as they are.
	 */
	private void openSNSTypeListDialog(View v) {
		currentButtonView = v;
		AlertDialog.Builder ad;
		ad = new AlertDialog.Builder(this);
		ad.setTitle(R.string.selectlabel);
		ad.setItems(R.array.SNSTypeItemString, new DialogInterface.OnClickListener() {
		        @Override
		        public void onClick(DialogInterface dialog, int which) {
		            String[] items = EditCardAct.this.getResources()
					.getStringArray(R.array.SNSTypeItemString);
		            ((Button)currentButtonView).setText(items[which]);
		        }
		});
		ad.show();
	}
	
	private void openAddressTypeListDialog(View v) {
		currentButtonView = v;
		AlertDialog.Builder ad;
		ad = new AlertDialog.Builder(this);
		ad.setTitle(R.string.selectlabel);
		ad.setItems(R.array.PostalAddressString, new DialogInterface.OnClickListener() {
		        @Override
		        public void onClick(DialogInterface dialog, int which) {
		            String[] items = EditCardAct.this.getResources()
					.getStringArray(R.array.PostalAddressString);
		            ((Button)currentButtonView).setText(items[which]);
		        }
		});
		ad.show();

	}

	private void openPhoneTypeListDialog(View v) {
		currentButtonView = v;
		AlertDialog.Builder ad;
		ad = new AlertDialog.Builder(this);
		ad.setTitle(R.string.selectlabel);
		ad.setItems(R.array.PhoneTypeItemString, new DialogInterface.OnClickListener() {
		        @Override
		        public void onClick(DialogInterface dialog, int which) {
		            String[] items = EditCardAct.this.getResources()
					.getStringArray(R.array.PhoneTypeItemString);
		           ((Button)currentButtonView).setText(items[which]);
		        }
		});
		ad.show();

	}

	private void openEmailTypeListDialog(View v) {
		currentButtonView = v;
		AlertDialog.Builder ad;
		ad = new AlertDialog.Builder(this);
		ad.setTitle(R.string.selectlabel);
		Log.v("aa:","asfsdf");
		ad.setItems(R.array.EmailTypeItemString,new DialogInterface.OnClickListener() {
		        @Override
		        public void onClick(DialogInterface dialog, int which) {
		            String[] items = EditCardAct.this.getResources()
					.getStringArray(R.array.EmailTypeItemString);
		            ((Button)currentButtonView).setText(items[which]);
		        }
		});
		ad.show();

	}

	private void openGroupListDialog(View v) {

	}

	/**
	 * the return value can show the card have saved.
	 * 
	 * @return boolean
	 */
	public boolean saveCard() {
		// Copies the name fields, the photo and the team into editCardInfo, and rejects a card
		// whose last and first names are both empty. For each list section, existing entries
		// (index below the size of its DB id list) are kept even when blank, so they can be
		// updated. New rows are kept only when non-blank, with id 0. Example: two stored phones
		// and four rows, the third filled and the fourth blank, gives three phones.
		try {
			CardInfo ci = editCardInfo;
			UtilToolKit.OutMsg("editCardInfo.iGroupID :"+editCardInfo.iGroupID );
			EditText net1 = (EditText) nikeNameView
					.findViewById(R.id.EditText01);
			EditText net2 = (EditText) nikeNameView
					.findViewById(R.id.EditText02);
			EditText net3 = (EditText) nikeNameView
					.findViewById(R.id.EditText03);
			EditText net4 = (EditText) nikeNameView
					.findViewById(R.id.EditText04);

			ci.lastName = net1.getText().toString().trim();
			ci.lastName_key = net2.getText().toString().trim();
			ci.fristName = net3.getText().toString().trim();
			ci.fristName_key = net4.getText().toString().trim();
			ci.logbmp = defBmp;
			
			// The display name is last name, a space, then first name, so "A" and "B" give "A B",
			// and a card with only a first name "B" gets " B".
			ci.NikeName = ci.lastName.trim() + " " + ci.fristName.trim();
			ci.NameKey = ci.lastName_key.trim()+" "+ci.fristName_key.trim();

			// The team fields are changed before the name check, so a card rejected below already
			// carries the new team choice.
			newGroup = selectGB;
			if (selectGB != null) {
				ci.iGroupID = selectGB.getId();
				ci.sGroupName = selectGB.getName();
				ci.GroupColor = ""+selectGB.getColor();
				ci.GB = selectGB;
				UtilToolKit.OutMsg("ci.iGroupID :"+ci.iGroupID + " GroupName:"+selectGB.getName());
			} else {
				ci.GB = null;
				ci.sGroupName = "";
				ci.iGroupID = -1L;
				ci.GroupColor = "-5650169";
			}

			// Returns false after its own toast; butOk_Click then also shows the save-failed
			// toast.
			if (UtilToolKit.isNull(ci.lastName) && UtilToolKit.isNull(ci.fristName)) {
				String tmp = this.getResources().getString(R.string.nickname);
				String tmp1= this.getResources().getString(R.string.error_input);
				Toast.makeText(EditCardAct.this,
						tmp+tmp1,
						Toast.LENGTH_SHORT).show();
				return false;
			}
				EditText urlText = (EditText) urlLLL
						.findViewById(R.id.EditText01);
				ci.strUrl = urlText.getText().toString();

				// PHONE-------------------------------------------------
				ci.PhoneType.clear();
				ci.Phone.clear();
				for (int i=0;i<phoneItemList.size();i++) {
					LinearLayout ll = (LinearLayout) phoneItemList.get(i);
				
					// The button shows a display name, and VCardKit turns it back into the stored
					// type key.
					String typeKey = VCardKit.getTypeKeyFromName(this,
							R.array.PhoneTypeItemString,
							R.array.PhoneTypeItemString_KEY,
							((Button)ll
							.findViewById(R.id.Button01)).getText().toString());
					TextView tv = (TextView) ll.findViewById(R.id.EditText01);
					String tmp = tv.getText().toString();
					
					// Rows that match an existing database entry are kept even when emptied, so
					// the store can update or clear that entry.
					if ( i < ci.PhoneDB_ID.size() ) {
						ci.PhoneType.add(typeKey);
						ci.Phone.add(tv.getText().toString());
					}else if (!UtilToolKit.isNull(tmp))  {
					
						// A new entry gets DB id 0, which marks it as not yet stored, and the id
						// list grows in step with the values.
						ci.PhoneDB_ID.add(0L);
						
						ci.PhoneType.add(typeKey);
						ci.Phone.add(tv.getText().toString());
					}

				}
				// EMAIL-----------------
				ci.MailType.clear();
				ci.Mail.clear();

				UtilToolKit.OutMsg( "emailItemList size:"
						+ emailItemList.size());
				for ( int i=0;i<emailItemList.size();i++) {
					LinearLayout ll = (LinearLayout) emailItemList.get(i);

					Button b = (Button) ll.findViewById(R.id.Button01);
					TextView tv = (TextView) ll.findViewById(R.id.EditText01);
					String tmp = tv.getText().toString();
					String typeKey = VCardKit.getTypeKeyFromName( this,
							R.array.EmailTypeItemString,
							R.array.EmailTypeItemString_KEY,
							b.getText().toString());
					UtilToolKit.OutMsg(  "mailType:" + typeKey);
					
					
					if ( i < ci.MailDB_ID.size() ) {
						ci.MailType.add(typeKey);
						ci.Mail.add(tv.getText().toString());
					}else if (!UtilToolKit.isNull(tmp))  {
					
						ci.MailDB_ID.add(0L);
						
						ci.MailType.add(typeKey);
						ci.Mail.add(tv.getText().toString());
					}
				}
				
				// POSTAL ADDRESS-----------------
				ci.PosterArea.clear();
				ci.PosterAreaType.clear();

				for ( int i=0; i < posterAddressItemList.size() ; i++) {
					View v = (View) posterAddressItemList.get(i);
					EditText et1 = (EditText) v.findViewById(R.id.EditText01);
					EditText et2 = (EditText) v.findViewById(R.id.EditText02);
					EditText et3 = (EditText) v.findViewById(R.id.EditText03);
					EditText et4 = (EditText) v.findViewById(R.id.EditText04);
					
					
					// Builds the ";;a;b;c;d" form that addAddressItem splits back into the four
					// fields; strprop is that string with its separators removed, used to skip a
					// new row whose fields are all empty.
					String addrString = ";;" + et1.getText().toString() + ";"
							+ et2.getText().toString() + ";"
							+ et3.getText().toString() + ";"
							+ et4.getText().toString();
					String strprop = addrString.trim().replace(";","");
					
				
					String typeKey = VCardKit.getTypeKeyFromName(this,
											R.array.PostalAddressString,
											R.array.PostalAddressString_KEY,
											((Button)v
											.findViewById(R.id.ButtonAddressType)).getText().toString());
					
					if ( i < ci.PosterDB_ID.size() ) {
						ci.PosterAreaType.add(typeKey);
						ci.PosterArea.add(addrString);
					}else if (!UtilToolKit.isNull(strprop))  {
					
						ci.PosterDB_ID.add(0L);
						
						ci.PosterAreaType.add(typeKey);
						ci.PosterArea.add(addrString);
					}
						
				}
				// FreeItem-----------------
				
				ci.FreeInput.clear();
				for ( int i=0; i < freeInputItemList.size() ; i++) {
					
					LinearLayout ll = (LinearLayout) freeInputItemList.get(i);
				
					TextView tv = (TextView) ll
							.findViewById(R.id.EditText01);
					// The trimmed text only decides whether a new note is blank; the note itself
					// is stored untrimmed.
					String tmp = tv.getText().toString().trim();
					
					if ( i < ci.NodeDB_ID.size() ) {
						String strnode = tv.getText().toString();
						ci.FreeInput.add(strnode);
					}else if (!UtilToolKit.isNull(tmp))  {
					
						ci.NodeDB_ID.add(0L);
						
						String strnode = tv.getText().toString();
						ci.FreeInput.add(strnode);
					}
						
				}
				
				// SNS-----------------
				ci.SNS.clear();
				ci.SNSType.clear();
				for ( int i=0; i < SNSItemList.size() ; i++) {
					
					LinearLayout ll = (LinearLayout) SNSItemList.get(i);
				
					Button b = (Button) ll.findViewById(R.id.Button01);
					TextView tv = (TextView) ll
							.findViewById(R.id.EditText01);
					String tmp = tv.getText().toString();
					
					if ( i < ci.SNSDB_ID.size() ) {
						// SNS types are stored as the button label, with no key mapping.
						ci.SNSType.add(b.getText().toString());
						ci.SNS.add(tv.getText().toString());
					}else if (!UtilToolKit.isNull(tmp))  {
					
						ci.SNSDB_ID.add(0L);
						
						ci.SNSType.add(b.getText().toString());
						ci.SNS.add(tv.getText().toString());
					}
						
				}

			return true;
		} catch (Exception e) {
			e.printStackTrace();
			UtilToolKit.OutMsg(e.getMessage());

		}
		return false;
	}

	/**
	 * Converts a type key to its display name and puts the name on the button.
	 */
	private void setButtonTextWithKey(Button but,
			int nameRID, int typeRID, String typekey) {
		String strname = VCardKit.getTypeNameFromKey(this
				,nameRID,typeRID,typekey);
				System.out.println("STRNAME:" + strname + " TYPEKEY:" + typekey);
	  but.setText(strname);
	}

	/**
	 * Offers the template menu only when the screen was opened for the "user" list; item 0 calls
	 * gotoEditCardTemplateAct.
	 */
	private void openEditOptionDialog(View v) {
		if (targetList.equalsIgnoreCase("user")) { 

			AlertDialog.Builder ad;
			ad = new AlertDialog.Builder(this);
			ad.setTitle(R.string.menu);
			ad.setItems(R.array.EditCardTemplate, new DialogInterface.OnClickListener() {
			        @Override
			        public void onClick(DialogInterface dialog, int which) {
			            switch(which)
			            {
			            case 0:
			            	gotoEditCardTemplateAct();
			                break;
			            }
			        }
			});
			ad.show();

		}
	}

	public void gotoEditCardTemplateAct() {

	}
	/**
	 * Builds the header row holding the photo, the four name fields, the team spinner and the lock
	 * radio buttons. Its tag of -1 and id of -700 set it apart from the eight sections tagged 1 to
	 * 8. The fields hold last name, last-name key, first name and first-name key in that order.
	 * Null name parts are replaced with "" on the card.
	 */
	public void  addNickName(CardInfo ci) {
		TableRow infoItemRow = new TableRow(this);
		infoItemRow.setPadding(0, 1, 0, 0);
		infoListLayout.addView(infoItemRow, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		LinearLayout lll = new LinearLayout(this);
		lll.setTag(new Integer( -1 ));
		lll.setGravity(Gravity.CENTER_VERTICAL);
		lll.setId(-700);
		infoItemRow.addView(lll, new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F));
		LinearLayout ll = new LinearLayout(this);
		ll.setPadding(10, 20, 20, 0);
		lll.addView(ll, new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		nikeNameView = getLayoutInflater().inflate(R.layout.adduser_name_item, null);
		handImage = (ImageView) nikeNameView.findViewById(R.id.headImageView);
		handImage.setOnClickListener(this);
		ll.addView(nikeNameView, new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 2.5F));
		
		keyOn = (RadioButton)nikeNameView.findViewById(R.id.RadioButton01);
		keyOff = (RadioButton)nikeNameView.findViewById(R.id.RadioButton02);

		handImage.setImageResource(R.drawable.headimg);
	
		EditText et1 = (EditText) nikeNameView.findViewById(R.id.EditText01);
		EditText et2 = (EditText) nikeNameView.findViewById(R.id.EditText02);
		EditText et3 = (EditText) nikeNameView.findViewById(R.id.EditText03);
		EditText et4 = (EditText) nikeNameView.findViewById(R.id.EditText04);
		
		
		if (ci != null) {
			if ( ci.fristName == null) ci.fristName = "";
			if ( ci.fristName_key == null) ci.fristName_key = "";
			if ( ci.lastName == null) ci.lastName = "";
			if ( ci.lastName_key == null) ci.lastName_key = "";
			
			et1.setText( ci.lastName);
			et2.setText( ci.lastName_key);
			et3.setText( ci.fristName);
			et4.setText( ci.fristName_key);
			
			et1.setSingleLine(true);
			et2.setSingleLine(true);
			et3.setSingleLine(true);
			et4.setSingleLine(true);
			
			// The card's password must not be null here: a non-empty one means the card is locked.
			keyOn.setChecked(ci.isKeyPassWard.length() > 0);
			keyOff.setChecked(ci.isKeyPassWard.length() == 0);
			
			// Listeners are attached after the initial check states are set, so loading a locked
			// card does not open a password dialog.
			keyOn.setOnCheckedChangeListener(this);
			keyOff.setOnCheckedChangeListener(this);

			if (ci.logbmp != null) {
				handImage.setImageBitmap(ci.logbmp);
			}
		}
	
	}
	
	/**
	 * The two radio buttons mirror each other, and setChecked fires the listener only on a real
	 * change, so the mirroring stops after one hop. Example: tapping keyOn while unlocked fires it
	 * with true, which unchecks keyOff. That fires this listener again with false, sets keyOn true
	 * again (no change), and, since keyOff is now unchecked, asks for a new or the existing
	 * password.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		// Unchecking keyOn clears the card's password, which unlocks it.
		case R.id.RadioButton01: {
			if ( !keyOn.isChecked())
				editCardInfo.isKeyPassWard = "";
			keyOff.setChecked( !isChecked);
			
			break;
		}
		case R.id.RadioButton02: {
			keyOn.setChecked( !isChecked);
			if (keyOff.isChecked() == false) {
				// With no global password yet, the user must create one; otherwise the existing
				// one must be entered.
				if ( UtilToolKit.isNull( VCardKit.MyKeyPassWord)) 
					setKeyPassWord(editCardInfo);
					
				else 
					inputPassWord(editCardInfo);
			} 
			break;
		}
		
		
		}
		
		UtilToolKit.OutMsg("keyOn:"+keyOn.isChecked());
	}
	
	
	/**
	 * Item 0 opens the gallery crop picker. Item 1 starts the camera with a time-stamped output
	 * file on external storage and return-data off, so the result is read from that file. A
	 * missing camera activity is ignored.
	 */
	private void openSelectPicAndCaramDialog(){
		try {
			AlertDialog.Builder ad;
	
			ad = new AlertDialog.Builder(this);
		
			ad.setTitle(R.string.SelectPicAndCaram);
			ad.setItems(R.array.ChoicePicAndCaram, new DialogInterface.OnClickListener() {
			        @Override
			        public void onClick(DialogInterface dialog, int which) {
			            switch(which)
			            {
			            case 0:// 相册
			            	openChoosePic();
			                break;
			            case 1:// 拍照
			            	
			    		    		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			    			        mImageCaptureUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
			    			      	          "tmp_contact_"+String.valueOf(System.currentTimeMillis())+".png_"));

			    			            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
			    			            intent.putExtra("android.intent.extra.videoQuality", 0);

			    			            try {
			    			            	intent.putExtra("return-data", false);
			    			                startActivityForResult(intent, REQUEST_PICK_FROM_CAMERA);
			    			            } catch (ActivityNotFoundException e) {
			    			            }
			    			        
			    			
			            	
			                break;
			            default:
			            	break;
			            }
			        }
			});
			ad.show();
		} catch(Exception e) {
			UtilToolKit.OutMsg(e.getLocalizedMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Starts a gallery pick with square 120 by 120 crop extras and a fresh time-stamped temp file
	 * in VCardKit.TempDir as output. The result comes back as REQUEST_CROP_IMAGE. If no activity
	 * can handle the intent, an error dialog is shown.
	 */
	public void openChoosePic() {
		Log.d(TAG, "openChoosePic");
		mImageCaptureUri = null;
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		
		final int bw = 120;
		final int bh = 120;
		intent.putExtra("outputX", bw);
		intent.putExtra("outputY", bh);
		System.out.println(bw+","+bh);
		intent.setType("image/*");
		intent.putExtra("crop", "true");

		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("scale", true);

		try {
			mImageCaptureUri = Uri.fromFile(new File(VCardKit.TempDir,
					"tmp_contact_"+String.valueOf(System.currentTimeMillis())+".png_"));
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
			intent.putExtra("return-data", false);
			startActivityForResult(intent, REQUEST_CROP_IMAGE);
		} catch (ActivityNotFoundException e) {
			new AlertDialog.Builder(this).setTitle("error").setMessage(
					"error image").setPositiveButton(android.R.string.ok, null)
					.show();

		}
	}
	
	/**
	 * Same as openChoosePic, except that the pick intent carries the given URI as its data.
	 */
	public void openPickImage(Uri uri) {
		Log.d(TAG, "openPickImage");
		mImageCaptureUri = null;
		Intent intent = new Intent(Intent.ACTION_PICK, uri);
		
		final int bw = 120;
		final int bh = 120;
		intent.putExtra("outputX", bw);
		intent.putExtra("outputY", bh);
		System.out.println(bw+","+bh);
		intent.setType("image/*");
		intent.putExtra("crop", "true");

		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("scale", true);

		try {
			mImageCaptureUri = Uri.fromFile(new File(VCardKit.TempDir,
					"tmp_contact_"+String.valueOf(System.currentTimeMillis())+".png_"));
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
			intent.putExtra("return-data", false);
			startActivityForResult(intent, REQUEST_CROP_IMAGE);
		} catch (ActivityNotFoundException e) {
			new AlertDialog.Builder(this).setTitle("error").setMessage(
					"error image").setPositiveButton(android.R.string.ok, null)
					.show();

		}
	}
	
	/**
	 * Confirms unlocking: OK clears the card's password, and cancel puts the radio buttons back to
	 * locked.
	 */
	public  void setUnLockKeyPassWord( CardInfo ci) {
		
final CardInfo cardinfo = ci ;
		

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		String strTitle = _context.getResources().getString(R.string.dialog_title_setpassword);
		String strMsg = _context.getString(R.string.unlock_item);
		builder.setMessage(strMsg);
		builder.setTitle(strTitle);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						cardinfo.isKeyPassWard = "";
					}
				});
		builder.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						keyOff.setChecked(false);
						keyOn.setChecked(true);
						dialog.dismiss();
					}
				});
		builder.create().show();
	

	}
	
	/**
	 * Clears the card's password, then asks for a new one twice. When the two entries match, the
	 * password is set on the card and as the global password and saved through dbkit. A mismatch
	 * shows a toast, and the dialog stays open. Cancel puts the radio buttons back to unlocked.
	 */
	public void setKeyPassWord(CardInfo ci) {
		
		final CardInfo cardinfo = ci ;
		  LayoutInflater factory = LayoutInflater.from(this);
	        final View textEntryView = factory.inflate(R.layout.alert_dialog_text_entry, null);
	      
	        cardinfo.isKeyPassWard = ""; 
	        AlertDialog mDialog = new AlertDialog.Builder(this)
	            .setIcon(R.drawable.ic_dialog_icon1)
	            .setTitle(R.string.dialog_title_setpassword)
	            .setView(textEntryView)
	            .setCancelable(false)
	            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(DialogInterface dialog, int whichButton) {
	                	TextView text1 = (TextView)textEntryView.findViewById(R.id.password_text);
        	        	TextView text2 = (TextView)textEntryView.findViewById(R.id.checkpassword_text);
        	        	 
        	        	if ( text1.getText().toString().compareTo(text2.getText().toString()) == 0) {
        	        	
        	        		String strp = text1.getText().toString();	
        	        		try {	
        	        			cardinfo.isInputPassWordOk = false;
        	        			cardinfo.isKeyPassWard = strp;
        	        			VCardKit.MyKeyPassWord = strp;
        	        			VCardKit.dbkit.updatekeyPass( strp);

        	        			dialog.dismiss();
        	        		}catch(Exception e) {
        	        			e.printStackTrace();
        	        			String strres =  _context.getResources().getString(R.string.error_passworderror);
        	        			Toast.makeText(_context,strres,Toast.LENGTH_SHORT).show();		 
        	        			
        	        		}
	        	        }
	        	        else {
	        	        	String strres =  _context.getResources().getString(R.string.error_checkpassword);
	        	    		Toast.makeText(_context,strres,Toast.LENGTH_SHORT).show();
	        	        }
        	        	
	                }
	            })
	            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(DialogInterface dialog, int whichButton) {
	                	keyOff.setChecked(true);
	                	keyOn.setChecked( false);
	                    dialog.dismiss();
	                }
	            })
	            .create();
	        
	        // 替换对话框的按钮处理器，使按钮点击后对话框不自动关闭
	        try {
	            // Swaps the dialog's private button handler for ButtonHandler so that a tap runs
	            // the listener without the automatic dismiss. If either private field is missing,
	            // the catch skips show(), and no dialog appears.
	            Field field = mDialog.getClass().getDeclaredField("mAlert");
	            field.setAccessible(true);
	            Object obj = field.get(mDialog);
	            field = obj.getClass().getDeclaredField("mHandler");
	            field.setAccessible(true);
	            field.set(obj, new ButtonHandler(mDialog));
	            mDialog.show();
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	       
	       
	    }
	    
	    /**
	     * Handles button messages by calling the listener carried in the message, without
	     * dismissing the dialog, so each listener must dismiss it itself. The dialog is held
	     * through a weak reference; if it has been collected, the listener receives null.
	     */
	    public class ButtonHandler extends Handler {
	        private WeakReference<DialogInterface> mDialog;

	        public ButtonHandler(DialogInterface dialog) {
	            mDialog = new WeakReference<DialogInterface>(dialog);
	        }

	        @Override
	        public void handleMessage(Message msg) {
	            switch (msg.what) {

	                case DialogInterface.BUTTON_POSITIVE:
	                case DialogInterface.BUTTON_NEGATIVE:
	                case DialogInterface.BUTTON_NEUTRAL:
	                    ((DialogInterface.OnClickListener) msg.obj).onClick(mDialog.get(), msg.what);
	                    break;
	            }
	        }
	    }
	    
	/**
	 * If a global password exists and has already been entered, it is copied onto the card without
	 * a prompt. Otherwise a dialog with its own buttons asks for it: a match locks the card and
	 * closes the dialog, a wrong entry shows a toast and leaves it open. Cancel unchecks keyOn
	 * when the card is still unlocked, and the mirroring in onCheckedChanged then rechecks keyOff.
	 */
	public void inputPassWord(CardInfo ci) {
		  String text1 =  VCardKit.MyKeyPassWord;
		if ( text1.trim().length() > 0 && VCardKit.isKeyPassOk ) {
			editCardInfo.isKeyPassWard = VCardKit.MyKeyPassWord;
			
		} else {
			LayoutInflater factory = LayoutInflater.from(this);
			final View textEntryView = factory.inflate(R.layout.alert_dialog_password_entry, null);
			
		    Dialog dl = new AlertDialog.Builder(this)
		        .setIcon(R.drawable.ic_dialog_icon1)
		        .setTitle(R.string.dialog_title_setpassword)
		        .setCancelable(false)
		        .setView(textEntryView)
		        .show();
		    
		    Button butok = (Button) textEntryView
		    	.findViewById(R.id.button1);
		    butok.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TextView text2 = (TextView)textEntryView.findViewById(R.id.password_text);
		        	 
		        	if ( text1.compareTo(text2.getText().toString()) == 0) {
		        		editCardInfo.isKeyPassWard =  VCardKit.MyKeyPassWord;
		        		dl.dismiss();
		        	}
		        	else {
		        	String strres =  _context.getResources().getString(R.string.error_passworderror);
		    				Toast.makeText(_context,strres,Toast.LENGTH_SHORT).show();
		    				
		    				}
						}});
			
				    Button butcancel = (Button) textEntryView
				    	.findViewById(R.id.button2);
				    butcancel.setOnClickListener( new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if ( editCardInfo.isKeyPassWard.length() == 0)
								keyOn.setChecked( false);
							
							dl.dismiss();
						}});
				    
				    Button butchange = (Button) textEntryView
					    	.findViewById(R.id.button3);
				    butchange.setVisibility(View.GONE);
					    butchange.setOnClickListener( new View.OnClickListener() {
							@Override
							public void onClick(View v) {
							}});
		}

	}
		    
		

	/**
	 * Adapter that draws curTeams for the spinner. Position 0 is the "no team" label, the last
	 * position is the add-new-team entry with an edit icon, and the rest show team names. Each
	 * call builds a new row view. getItem returns null, so selections are resolved through
	 * curTeams by position.
	 */
	protected class SpinnerAdapterProxy extends BaseAdapter {
		private Context _context = null;
		private CardInfo cardinfo = null;
		protected SpinnerAdapterProxy(Context context, CardInfo ci) {
			_context = context;
			cardinfo = ci;
		}

		private int teamSteps = 0;

		@Override
		public int getCount() {
			// teamSteps stays 0, so the add-new-team row is exactly the last position.
			teamSteps = 0;

			return curTeams.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int txtColor = Color.BLACK;
			View searchItemView = new LinearLayout(_context);
			TextView itemText = new TextView(_context);
			ImageView icon = new ImageView(_context);

			String[] options = _context.getResources().getStringArray(R.array.UserListDialogMenuItemString);
			

			itemText.setTextSize(20);
			itemText.setTextColor(txtColor);
			if (position == 0) {
				itemText.setText(_context.getString(R.string.teamempty));

			} else if (teamSteps + position == curTeams.length - 1) {
				icon.setImageResource(R.drawable.ic_listmenu_edit);
				icon.setVisibility(View.VISIBLE);
				itemText.setText(_context.getString(R.string.addnewteam));

			} else {
				GroupBean gb = curTeams[position];
				if ( gb != null )
				itemText.setText(gb.getName());
			}
			UtilToolKit.OutMsg(
					"SpinnerAdapterProxy getView:" + position +"[" +itemText.getText() +"]");

			((LinearLayout) searchItemView).addView(icon);
			((LinearLayout) searchItemView).setGravity(Gravity.CENTER_VERTICAL);
			((LinearLayout) searchItemView).addView(itemText);

			return searchItemView;
		}

	}
	
	/**
	 * Opens the team creator without waiting for a result; onResume later rebuilds the spinner so
	 * the new team can be chosen.
	 */
	public void gotoAddNewTeam(){
		Intent intent = new Intent( this, AddNewTeamAct.class);
		intent.putExtra( "fromact", "EditCardAct" );
		intent.putExtra("modify", false);
		startActivity(intent);
	}
	

}
