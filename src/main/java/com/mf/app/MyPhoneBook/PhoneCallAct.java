/*
 * Runs a phone dial pad: taps on twelve image buttons, or hardware digit keys, change the number
 * in et_num, and after each change searchTextkey looks up a contact whose number contains the
 * typed digits and shows that contact's name, photo and full number with the typed part selected.
 * The raw typed digits are kept in et_num's tag, so each later tap, delete or key press first puts
 * them back before editing. resetUI rebuilds the whole view tree for VCardKit.ThemeID on every
 * onResume. The static VCardKit.callNumber and VCardKit.callFromActIntent carry the number and the
 * launching intent across visits. The back key or a leftward fling calls gotoAct.
 */
package com.mf.app.MyPhoneBook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mf.kit.ActivityControl;
import com.mf.kit.CardInfo;
import com.mf.kit.ContactKit5;
import com.mf.kit.UtilToolKit;
import com.mf.kit.VCardKit;

import java.lang.reflect.Method;

public class PhoneCallAct extends Activity implements OnClickListener,
		OnKeyListener, OnTouchListener, OnCheckedChangeListener {

	public ImageButton[] but_nums;
	public ImageButton but_call;
	public ImageButton but_del;
	public EditText et_num;
	public TextView tv_num;
	public String oldText;
	public Context _context;
	public static final String TAG = "PhoneCallAct";
	public Menu m_Menu;

	public Intent intent = null;
	int[] numbuttonres = null;
	public ImageView imgHeadLogo = null;
	public TextView textName = null;
	/**
	 * Shared across instances; onCreate sets it false, and onResume finishes the activity when it
	 * is true.
	 */
	public static boolean isFinish = false;

	public ImageView titleimgkey = null;

	public AbsoluteLayout alTop = null;

	private MyGesture mg1;
	/**
	 * Created in resetUI and fed every touch by dispatchTouchEvent, so flings anywhere on the
	 * screen reach MyGesture.
	 */
	private GestureDetector gd1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, and the custom
		// title layout to be set after it.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.phonecall);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_userlistact_title);
		this._context = this;
		isFinish = false;
	}

	/**
	 * Because onResume calls this every time, all view fields are re-bound and every listener is
	 * attached again on each resume. A ThemeID other than 0 or 1 keeps the current content view
	 * and uses the default button backgrounds.
	 */
	public void resetUI() {
		switch (VCardKit.ThemeID) {
		case 0:
			setContentView(R.layout.phonecall);
			break;
		case 1:
			setContentView(R.layout.phonecall_1);
			break;
		}
		alTop = (AbsoluteLayout) findViewById(R.id.AbsoluteLayout1);

		ScrollView touchView = (ScrollView) findViewById(R.id.scrollView1);
		mg1 = new MyGesture();
		gd1 = new GestureDetector(this, mg1);
		// onTouch returns true, so the scroll view takes its own touches and does not scroll,
		// while dispatchTouchEvent has already passed them to the gesture detector.
		touchView.setOnTouchListener(this);
		titleimgkey = (ImageView) findViewById(R.id.ImageView_title_right);

		TextView titleText = (TextView) findViewById(R.id.textTitle);
		titleText.setText(R.string.title_phonecallact);
		titleText.setTextColor(Color.WHITE);

		imgHeadLogo = (ImageView) this.findViewById(R.id.imageView1);
		ImageButton imgClearBut = (ImageButton) this.findViewById(R.id.imageButton1);
		imgClearBut.setOnClickListener(this);
		textName = (TextView) this.findViewById(R.id.textView_name);

		but_call = (ImageButton) this.findViewById(R.id.button_call);
		but_call.setOnClickListener(this);

		but_del = (ImageButton) this.findViewById(R.id.imageButton_del);
		but_del.setOnClickListener(this);

		tv_num = (TextView) this.findViewById(R.id.textView1);

		et_num = (EditText) this.findViewById(R.id.editText_num);
		// tv_num is a display copy of et_num, refreshed after each dial-pad input or delete.
		tv_num.setText(et_num.getText().toString());
		et_num.setOnKeyListener(this);

		// the number is typed with the on-screen dial pad, so the soft keyboard stays hidden
		et_num.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(et_num.getWindowToken(), 0);
			}
		});
		et_num.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// TYPE_NULL stops the soft keyboard from opening for this field; returning false
				// still lets the EditText handle the touch itself, such as moving the cursor.
				et_num.setInputType(InputType.TYPE_NULL);
				return false;
			}
		});

		et_num.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Button ids are in dial-pad order, and the loop turns each index into the text a tap
		// appends: indexes 0 to 8 give "1" to "9", 9 gives "*", 10 gives "0" and 11 gives "#". For
		// example, i = 4 gives the tag "5".
		numbuttonres = new int[] { R.id.Button01, R.id.Button02, R.id.Button03,
				R.id.Button04, R.id.Button05, R.id.Button06, R.id.Button07,
				R.id.Button08, R.id.Button09, R.id.Button10, R.id.Button11,
				R.id.Button12 };

		this.but_nums = new ImageButton[12];

		for (int i = 0; i < 12; i++) {
			but_nums[i] = (ImageButton) this.findViewById(numbuttonres[i]);
			but_nums[i].setOnClickListener(this);
			but_nums[i].setTag("" + (i + 1));
			if (i == 9) {
				but_nums[i].setTag("*");
			}
			if (i == 10) {
				but_nums[i].setTag("0");
			}
			if (i == 11) {
				but_nums[i].setTag("#");
			}
			switch (VCardKit.ThemeID) {
			case 0:
				but_nums[i].setBackgroundResource(R.drawable.btn_dial);
				break;
			case 1:
				but_nums[i].setBackgroundResource(R.drawable.btn_dial_1);
				break;
			}
		}

	}

	@Override
	public void onRestart() {
		super.onRestart();
		Log.d(TAG, VCardKit.callNumber);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The layout is rebuilt before the theme colours are applied, so a theme change shows up
		// on return.
		resetUI();
		switch (VCardKit.ThemeID) {
		case 0:
			alTop.setBackgroundResource(R.drawable.listbackimage);
			but_del.setBackgroundResource(R.drawable.btn_dial);
			but_call.setBackgroundResource(R.drawable.btn_call);
			textName.setTextColor(0xff92bdc6);
			tv_num.setTextColor(Color.WHITE);
			break;
		case 1:
			alTop.setBackgroundResource(R.drawable.listbackimage1);
			but_del.setBackgroundResource(R.drawable.btn_dial_1);
			but_call.setBackgroundResource(R.drawable.btn_call_1);
			textName.setTextColor(Color.BLACK);
			tv_num.setTextColor(0xffdd7213);
			break;
		}
		if (isFinish) {
			// finish() does not return from this method, so the rest of onResume still runs.
			PhoneCallAct.this.finish();
		}
		// An intent with extras becomes the stored VCardKit.callFromActIntent. An intent without
		// extras is replaced by the stored one, so gotoAct can still read "fromact".
		intent = getIntent();
		Bundle b = intent.getExtras();
		if (b != null) {
			VCardKit.callFromActIntent = intent;
		} else {
			intent = VCardKit.callFromActIntent;
		}
		// Clears the text and sets the tag to "" so onNumberInput starts empty and re-enters the
		// saved number. For example, callNumber "123" gives the text "123" and then a contact
		// search.
		if (!UtilToolKit.isNull(VCardKit.callNumber)) {
			et_num.getEditableText().clear();
			et_num.setTag("");
			onNumberInput(VCardKit.callNumber);
		}
	}

	/**
	 * Writes the key as both text and tag, then resets the name and photo. A blank key skips the
	 * lookup. On a match, the text becomes the contact's first phone number while the tag keeps
	 * the typed key. Exceptions are printed and passed to OutMsg, not thrown.
	 */
	public void searchTextkey(String strKey) {
		try {
			VCardKit.callNumber = strKey;
			textName.setText("");
			et_num.setTag(strKey);
			et_num.setText(strKey);
			et_num.setSelection(strKey.length());

			UtilToolKit.OutMsg("searchTextkey:" + strKey);
			imgHeadLogo.setImageResource(R.drawable.headimg);

			if (strKey.trim().length() != 0) {
				CardInfo ci = ContactKit5.queryPhoneNumbersToCardInfoNotDetails(strKey, this);
				if (ci != null) {

					ContactKit5.setContactDetailsToCardInfo(this,null, ci.PeopleCursorid + "" , ci);
					// Shows the name as last plus first name, or NikeName when both are blank.
					String strname = ci.lastName + " " + ci.fristName;
					if (strname.trim().length() == 0) {
						strname = ci.NikeName;
					}
					textName.setText(strname);
					String strnum = ci.Phone.get(0);
					// Finds where the typed digits sit in the full number. For example, "567" in
					// "1234567" gives iStart 4 and iEnd 7.
					int iStart = strnum.indexOf(strKey);
					int iEnd = iStart + strKey.length();

					// Loads a photo only when none is present and the contact has a positive
					// cursor id.
					if(ci.logbmp==null&&ci.PeopleCursorid>0){
						ContactKit5.setPhotoToCardInfo(this._context,ci.PeopleCursorid+"", ci);
					}
					if (ci.logbmp != null){
						imgHeadLogo.setImageBitmap(ci.logbmp);
					}
					// the contact's number is shown with the typed digits selected in it
					et_num.setText(strnum);
					et_num.setSelection(iStart, iEnd);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			UtilToolKit.OutMsg(e.getLocalizedMessage());
		}
	}

	/**
	 * Returns true for every key, so the activity consumes all keys. Back therefore does not
	 * finish the activity; it calls gotoAct.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d(TAG, "onKeyDown");
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			// The menu is cleared and inflated again before opening, using the reference stored by
			// onCreateOptionsMenu.
			if (m_Menu != null) {
				m_Menu.clear();
				((Activity) _context).onCreateOptionsMenu(m_Menu);
			}
			((Activity) _context).openOptionsMenu();

			break;
		case KeyEvent.KEYCODE_BACK:

			this.gotoAct();
			break;
		}

		return true;

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Kept so onKeyDown can rebuild this menu.
		this.m_Menu = menu;
		MenuInflater inflater = getMenuInflater();

		inflater.inflate(R.menu.menu_back, menu);

		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		// 判断被点击的菜单项
		switch (item.getItemId()) {
		case R.id.item_back:

			PhoneCallAct.this.finish();
			break;

		}
		// item_back is the only item handled.
		return false;
	}

	/**
	 * If et_num shows a matched contact's full number, the typed digits are first restored from
	 * the tag with the cursor at the end, then strnum is appended. For example, tag "12" plus "3"
	 * searches "123". With a null tag, as after the clear button, the current text is appended to.
	 */
	public void onNumberInput(String strnum) {
		et_num.getSelectionStart();
		// the tag holds the typed digits without the matched contact's selection
		if (et_num.getTag() != null) {
			et_num.setText(et_num.getTag().toString());
			et_num.setSelection(et_num.getTag().toString().length());
		}
		et_num.getEditableText().append(strnum);
		searchTextkey(et_num.getText().toString());

		tv_num.setText(et_num.getText().toString());

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// The clear button resets the field, the tag, the shared callNumber, the display copy, the
		// name and the photo.
		case R.id.imageButton1:
			this.imgHeadLogo.setImageResource(R.drawable.headimg);
			this.et_num.setText("");
			this.et_num.setTag(null);
			VCardKit.callNumber = "";
			this.tv_num.setText("");
			this.textName.setText("");
			break;

		case R.id.Button01:

		case R.id.Button02:

		case R.id.Button03:

		case R.id.Button04:

		case R.id.Button05:

		case R.id.Button06:

		case R.id.Button07:

		case R.id.Button08:

		case R.id.Button09:

		case R.id.Button10:

		case R.id.Button11:

		case R.id.Button12:
			// All twelve digit buttons fall through to here and append their tag text.
			onNumberInput(v.getTag().toString());
			break;

		case R.id.button_call:
			// Dials whatever et_num shows, which may be a matched contact's full number. The
			// number is stored so onResume can re-enter it.
			UtilToolKit.openPhoneCall(this, et_num.getText().toString());
			VCardKit.callNumber = et_num.getText().toString();
			break;
		case R.id.imageButton_del:
			// Deletes from the typed digits, not from the contact number. For example, tag "123"
			// becomes "12" and is searched again. Empty text deletes nothing and skips the search.
			if (et_num.getTag() != null) {
				et_num.setText(et_num.getTag().toString());
				et_num.setSelection(et_num.getTag().toString().length());
			}
			int curpos = et_num.getText().length();
			if (curpos > 0) {
				et_num.getEditableText().delete(curpos - 1, curpos);
				searchTextkey(et_num.getText().toString());
			}
			tv_num.setText(et_num.getText().toString());

			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			et_num.getSelectionStart();
			if (et_num.getTag() != null) {
				et_num.setText(et_num.getTag().toString());
				et_num.setSelection(et_num.getTag().toString().length());
			}
		}
		if (event.getAction() == KeyEvent.ACTION_UP) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_STAR:
			case KeyEvent.KEYCODE_POUND:
			case KeyEvent.KEYCODE_0:
			case KeyEvent.KEYCODE_1:
			case KeyEvent.KEYCODE_2:
			case KeyEvent.KEYCODE_3:
			case KeyEvent.KEYCODE_4:
			case KeyEvent.KEYCODE_5:
			case KeyEvent.KEYCODE_6:
			case KeyEvent.KEYCODE_7:
			case KeyEvent.KEYCODE_8:
			case KeyEvent.KEYCODE_9:
			case KeyEvent.KEYCODE_DEL:
				searchTextkey(et_num.getText().toString());
				break;
			default:
				break;
			}

		}
		return false;
	}

	// returns to the activity that opened the dialer
	public void gotoAct() {
		Bundle b = intent.getExtras();
		intent.getComponent().getClassName();

		String fromAct = b.getString("fromact");
		if (fromAct.equalsIgnoreCase("UserListAct")) {
			ActivityControl.goto50KeyList(this._context, TAG);
		}
		if (fromAct.equalsIgnoreCase("TeamListAct")) {
			ActivityControl.gotoShowTeamListAct(this._context, TAG);
		}
		if (fromAct.equalsIgnoreCase("TeamUserListAct")) {
			long groupID = Long.valueOf(b.getString("groupid"));
			int groupindex = Integer.valueOf(b.getString("groupindex"));
			ActivityControl.gotoShowTeamUserList(this._context, TAG,
					groupindex, groupID);
		}
		if (fromAct.equalsIgnoreCase("SearchListAct")) {
			ActivityControl.gotoSearchAct(this._context, TAG);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		gd1.onTouchEvent(ev);
		super.dispatchTouchEvent(ev);
		return true;

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}

	/**
	 * onFling is the only callback that acts.
	 */
	public class MyGesture implements OnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {

			return true;
		}

		public boolean onTouchEvent(MotionEvent e) {

			return true;
		}

		/*
		 * 滑动事件
		 */
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {

			Log.d(TAG, "arg3:" + e1);
			if (e1 != null && e2 != null) {
				// A leftward fling returns to the caller when the finger moves more than 100 px
				// left at over 200 px/s. For example, x moving from 300 to 150 with velocityX -400
				// calls gotoAct.
				if (e1.getX() - e2.getX() > 100 && Math.abs(velocityX) > 200) {
					PhoneCallAct.this.gotoAct();
				} else if (e2.getX() - e1.getX() > 100) {
					if (Math.abs(velocityX) > 300) {
					}
				}

			}

			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {

		}

		/*
		 * 滑动事件
		 */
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

			return true;
		}
	}

	final Handler CallHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	Method ServiceManager;

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

	}
}
