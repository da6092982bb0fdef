/*
 * Runs the screen that creates a new contact team or edits an existing one, chosen by the intent's
 * "modify" flag and, when editing, the "groupindex" position in VCardKit.CardGroupListInfo. Every
 * picker and dialog writes into the single curGroupBean: icon and colour indices, ringtone URI,
 * and a lock key that is either empty or the shared master password kept in VCardKit. Pressing OK
 * starts a worker thread that runs saveModifyGroup or saveNewGroup. These write the team to the
 * contacts store through ContactKit5 and to the app database through VCardKit.dbkit. The thread
 * then posts a message to handler, which on the UI thread closes the progress dialog and either
 * finishes the screen or reports the failure.
 */
package com.mf.app.MyPhoneBook;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.mf.kit.ActivityControl;
import com.mf.kit.AppTutorial;
import com.mf.kit.ContactKit5;
import com.mf.kit.GroupBean;
import com.mf.kit.GroupXml;
import com.mf.kit.TeamResourceAdapter;
import com.mf.kit.UtilToolKit;
import com.mf.kit.VCardKit;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

/**
 * Serves as the click listener for its buttons and the checked-change listener for the lock radio
 * pair. onTouch always returns false, so the touch listener consumes nothing.
 */
public class AddNewTeamAct extends Activity implements View.OnTouchListener,
		View.OnClickListener,CompoundButton.OnCheckedChangeListener {
	
	/**
	 * Besides naming the class, this string is passed to AppTutorial in onStart as the tutorial's
	 * key.
	 */
	public static final String TAG = "AddNewGroupAct";
	private EditText textGroupName;
	private ImageButton but_SelectTeamIcon;
	private ImageButton but_SelectTeamColor;
	/**
	 * Lock on and lock off; onCheckedChanged makes sure that at most one of them stays checked.
	 */
	private RadioButton radio_On,radio_Off;
	private Button but_Ok,but_Cancel,but_Ringtone;
	private TextView text_Ringtone;
	private RelativeLayout RLayout01;
	int position;
	Spinner spinner;
	
	/**
	 * True when the intent carries "modify" set to true. It selects edit mode in onCreate and
	 * saveModifyGroup in startSave.
	 */
	private boolean mobify = false;
	/**
	 * In edit mode this is the same object stored in VCardKit.CardGroupListInfo, so picks change
	 * the shared list before any save. In add mode it is a fresh bean that saveNewGroup may append
	 * to that list.
	 */
	private GroupBean curGroupBean = null;
	private View currentClickView = null;

	/**
	 * Inner listeners and the worker thread use this to reach the activity for strings and toasts.
	 */
	public Context _context = this;
	String mCustomRingtone = null;
	/**
	 * The lock key as it was when editing began. saveModifyGroup compares it with the bean's
	 * current key to choose the off-to-on, on-to-off or unchanged path. It stays empty in add
	 * mode.
	 */
	public String oldLockKey = "";
	/**
	 * Set in initEditGroup. That method runs again after each icon or colour pick, but the bean's
	 * name changes only during a save, so this keeps the name from before the edit.
	 */
	public String oldName = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Custom title mode must be requested before setContentView, and the title layout can only
		// be installed after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.addeditteam);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_userlistact_title);

		titleimgkey = (ImageView)findViewById(R.id.ImageView_title_right);
		titleText = (TextView)findViewById(R.id.textTitle);
		titleText.setTextColor(Color.WHITE);
		
		textGroupName = (EditText) findViewById(R.id.EditText01);
		but_Ok = (Button)findViewById(R.id.ButtonOk);
		but_Ok.setOnClickListener(this);
		but_Cancel = (Button)findViewById(R.id.ButtonCancel);
		but_Cancel.setOnClickListener(this);
		but_SelectTeamIcon = (ImageButton)findViewById(R.id.TeamImageButton);
		but_SelectTeamIcon.setTag(Color.RED);
		but_SelectTeamIcon.setOnClickListener(this);
		
		but_SelectTeamColor = (ImageButton)findViewById(R.id.TeamColorButton);
		// The tag must hold an Integer, because saveNewGroup casts it to read the new team's
		// colour.
		but_SelectTeamColor.setTag(UtilToolKit.getInsteatColor(Color.RED));
		but_SelectTeamColor.setOnClickListener(this);
		
		radio_On = (RadioButton)findViewById(R.id.RadioButton01);
		radio_Off = (RadioButton)findViewById(R.id.RadioButton02);
		// Lock defaults to off. Listeners are attached only afterwards, so this initial state
		// opens no password dialog.
		radio_On.setChecked(false);
		radio_Off.setChecked(true);
		
		but_Ringtone = (Button)findViewById(R.id.button1);
		text_Ringtone = (TextView)findViewById(R.id.textView2);
		text_Ringtone.setOnClickListener(this);
		but_Ringtone.setOnClickListener(this);
		
		LinearLayout ringtoneLayout = (LinearLayout)findViewById(R.id.linearLayout1);
		LinearLayout ringtoneTopLayout = (LinearLayout)findViewById(R.id.LinearLayout13);
		
		// When the GroupRingtoneEx flag is false the ringtone rows are hidden. The save methods
		// also skip their ringtone updates under the same flag.
		if(!VCardKit.GroupRingtoneEx){
			ringtoneLayout.setVisibility(View.GONE);
			ringtoneTopLayout.setVisibility(View.GONE);
		}
		
		// Both ringtone views show the empty-ringtone text until initEditGroup finds a titled
		// ringtone URI on the bean.
		but_Ringtone.setText(R.string.ringtoneempty);
		text_Ringtone.setText(R.string.ringtoneempty);
		
		Intent intent = this.getIntent();
		mobify = intent.getBooleanExtra("modify", false);

		// Returning true consumes every editor action on the name field, so the keyboard's action
		// key does nothing there.
		textGroupName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				return true;
			}
		});
		
		textGroupName.setEnabled(true);
		if (mobify) {
			titleText.setText(R.string.title_addnewteamact_modify);
			// The caller must supply "groupindex". The default -1 is not a valid argument to
			// List.get, which throws IndexOutOfBoundsException.
			int gindex = intent.getIntExtra("groupindex", -1);
			curGroupBean = VCardKit.CardGroupListInfo.get(gindex);
			initEditGroup();
			textGroupName.setText(curGroupBean.getName());
			// Names with this prefix cannot be renamed. A disabled field also bypasses the
			// 12-character check in onClick.
			if(curGroupBean.getName().startsWith("System Group:")){
				textGroupName.setEnabled(false);
			}
			// Captured before the user can toggle the lock, so the save can detect a change of
			// lock state.
			oldLockKey = curGroupBean.getIslockKey();
		} else {
			titleText.setText(R.string.title_addnewteamact_add);
			curGroupBean = new GroupBean();
			radio_On.setOnCheckedChangeListener(this);
			radio_Off.setOnCheckedChangeListener(this);
		}
		
		// Refreshes the key icon right away; the framework will call onResume again after onStart.
		onResume();
	}
	
	@Override 
	public void onResume(){
		super.onResume();
		titleimgkey.setImageResource(0);
		titleimgkey.setVisibility(View.INVISIBLE);
		if(VCardKit.MyKeyPassWord.trim().length() > 0){
			if(VCardKit.isKeyPassOk){
				titleimgkey.setVisibility(View.VISIBLE);
				titleimgkey.setImageResource(R.drawable.ico_key_s);
			}
		}
	}

	/**
	 * Copies the bean's icon, colour, lock state and ringtone into the widgets. It runs once in
	 * edit mode and again after every icon or colour pick. The radio listeners are attached last,
	 * so on the first call, setting the radios opens no password dialog.
	 */
	public void initEditGroup() {
		but_SelectTeamIcon.setImageResource(VCardKit.teamImageIcons[0]);
		if (curGroupBean != null) {
			int colorindex = curGroupBean.getColorIndex();
			oldName = curGroupBean.getName();
			// Out-of-range indices fall back to the first entry; for example, a stored colour
			// index of 12 or -1 shows teamColorIcons[0].
			if (colorindex < 0 || colorindex >= 10) {
				colorindex = 0;
			}
			but_SelectTeamColor
					.setImageResource(VCardKit.teamColorIcons[colorindex]);
			int imageindex = curGroupBean.getImageResourceIndex();
			if (imageindex < 0 || imageindex >= 20) {
				imageindex = 0;
			}
			but_SelectTeamIcon
					.setImageResource(VCardKit.teamImageIcons[imageindex]);
			// The lock is on exactly when the key is non-empty.
			radio_On.setChecked ((curGroupBean.getIslockKey().length() > 0) ? true : false);
			radio_Off.setChecked((curGroupBean.getIslockKey().length() == 0) ? true : false);
			String rname = "";
			// An exception from parsing or from the ringtone lookup is printed. The ringtone views
			// keep whatever text they already had.
			try{
				if(but_Ringtone != null){
					String strRingtone = curGroupBean.getStrRingtoneUri();
					if(!UtilToolKit.isNull(strRingtone)){
						Ringtone ringtone = RingtoneManager.getRingtone(this, Uri.parse(strRingtone));
						rname = ringtone.getTitle(this);
					}
					if(!UtilToolKit.isNull(rname)){
						but_Ringtone.setText(rname);
						text_Ringtone.setText(rname);
					}
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
		radio_On.setOnCheckedChangeListener(this);
		radio_Off.setOnCheckedChangeListener(this);
	}

	/**
	 * Back is consumed and closes the screen without the cancel prompt; every other key goes to
	 * the system.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Runs the default handling, then reports every item as handled.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		return true;
	}

	/**
	 * Runs on every start, so the tutorial is requested each time the screen becomes visible.
	 */
	protected void onStart() {
		super.onStart();
		showTutorial(TAG);
	}

	public void onClick(View arg0) {
		// Stored for each click, including the OK and Cancel buttons.
		currentClickView = arg0;
		switch (arg0.getId()) {
		case R.id.TeamImageButton:
			this.openSelectTeamImage();
			break;
		case R.id.TeamColorButton:
			this.openSelectTeamColor();
			break;
		case R.id.textView2:
		case R.id.button1:
			// The pick comes back through onActivityResult under
			// ActivityControl.REQUEST_RINGTONE_PICKED.
			ActivityControl.openRingtoneList(this, curGroupBean.getStrRingtoneUri());
			break;
		case R.id.ButtonOk:{
			String strname = this.textGroupName.getText().toString();
			// The limit counts Java chars: a 13-character name gives the error toast and no save,
			// while a 12-character one is saved.
			if(strname.length() > 12 && this.textGroupName.isEnabled()){
				Toast.makeText(this, this.getResources().getString(R.string.error_teamnamelongtext), Toast.LENGTH_SHORT).show();
			}
			else{
				startSave(strname,mobify);
			}
			break;}
		case R.id.ButtonCancel:
			showCandelDialog();
			break;
		default:
			break;
		}
	}
	
	/**
	 * The current save thread. startSave ignores OK while it is alive, so two saves never overlap.
	 * The handler also reaches it after a success.
	 */
	public Thread mThread = null;
	/**
	 * Shows a toast and a progress dialog, then saves on a new thread. In add mode a name already
	 * known to GroupXml produces only an in-use toast instead of a save.
	 */
	private void startSave(final String strname,final boolean ismodify){
		if(mThread == null || !mThread.isAlive()){
			String str = this.getString(R.string.saveing);
			Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
			// Kept in prodDialog so that handler can dismiss it once the thread reports back.
			prodDialog = ProgressDialog.show(this, "", this.getString(R.string.saveing));
			mThread = new Thread(){
				public void run(){
					// A new Message starts with what set to 0, and each path below assigns it
					// explicitly.
					Message msg = new Message();
					try{
						if(ismodify){
							AddNewTeamAct.this.saveModifyGroup(curGroupBean);
						}
						else{
							GroupBean gb = GroupXml.getGroupWithGName(strname);
							if(gb==null){
								AddNewTeamAct.this.saveNewGroup();
							}
							else{
								// The worker thread cannot show a toast itself, so the toast is
								// posted to the UI thread.
								runOnUiThread(new Runnable(){
									public void run(){
										Toast.makeText(_context, _context.getResources().getString(R.string.error_teamnameinuse), Toast.LENGTH_SHORT).show();
									}
								});
							}
						}
						// Reached after any branch that does not throw, including the name-in-use
						// toast, so that branch also reports 1 and the screen closes.
						msg.what = 1;
						
					}
					catch(Exception ex){
						ex.printStackTrace();
						msg.what = 0;
					}
					// 1 reports a finished save and 0 an exception.
					handler.sendMessage(msg);
				}
			};
			mThread.start();
		}
	}
	
	/**
	 * Asks before discarding the form. OK clears VCardKit.isTeamModify and closes the screen; the
	 * negative button only closes the dialog.
	 */
	private void showCandelDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		String appname = this.getResources().getString(R.string.app_name);
		String strCreate = this.getResources().getString(R.string.newcard);
		String strCreateCancel = this.getString(R.string.create_cancel);
		builder.setMessage(strCreateCancel);
		builder.setTitle(strCreate);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	dialog.dismiss();
            	VCardKit.isTeamModify = false;
            	AddNewTeamAct.this.finish();
            }
        });
		
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	dialog.dismiss();
            }
        });
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	protected void onActivityResult(int requestCode, int resultCode,
			 Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		
		// A cancelled picker leaves the bean and the ringtone views unchanged.
		if(resultCode == Activity.RESULT_CANCELED)
			return;
		
		switch(requestCode)
        {
        case ActivityControl.REQUEST_RINGTONE_PICKED:
			// Any exception, including one from a null data intent, is swallowed and the ringtone
			// stays as it was.
			try{
        		  Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
        		  // A null or default-ringtone URI clears mCustomRingtone. A null URI also clears the
        		  // bean's ringtone.
        		  if (uri != null && !RingtoneManager.isDefault(uri)) {
        		    // Only a specific, non-default ringtone updates the button and label text with
        		    // its title.
        		    mCustomRingtone = uri.toString();
        		    Ringtone ringtone = RingtoneManager.getRingtone(this, uri);
        		    String rname = ringtone.getTitle(this);
        		    this.but_Ringtone.setText(rname);
        		    text_Ringtone.setText(rname);
        		  }
        		  else{
        			  mCustomRingtone = null;
        		  }
        		  // A default-ringtone URI is still stored on the bean as a string, even though
        		  // mCustomRingtone is cleared and the labels keep their old text.
        		  curGroupBean.setStrRingtoneUri(uri == null ? "" : uri.toString());
        	}
        	catch(Exception ex){
        	}
            break;
        default:
        break;
        }
	}

	public void showTutorial(String tag) {
		new AppTutorial(this, tag).show();
	}
	
	/**
	 * Opens a five-column grid of team icons. The tapped grid position is stored directly as the
	 * bean's image index, then initEditGroup redraws the buttons.
	 */
	private void openSelectTeamImage() {
		final Dialog dialog = new Dialog(this);
		dialog.setTitle(R.string.teamiconsetup);
		GridView gv = new GridView(getBaseContext());
		gv.setNumColumns(5);
		ListAdapter listAdapter = new TeamResourceAdapter(getBaseContext(),
				VCardKit.teamImageIcons);

		gv.setAdapter(listAdapter);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				AddNewTeamAct.this.curGroupBean.setImageResourceIndex(arg2);
				AddNewTeamAct.this.initEditGroup();
				dialog.dismiss();
			}
		});
		dialog.setContentView(gv);
		dialog.show();
	}

	/**
	 * Opens a five-column grid of colour swatches. The tapped position indexes both teamColors and
	 * teamColorIcons, keeping the value and the swatch in step.
	 */
	private void openSelectTeamColor() {
		final Dialog dialog = new Dialog(this);
		dialog.setTitle(R.string.teamcolorsetup);
		GridView gv = new GridView(getBaseContext());
		gv.setNumColumns(5);
		ListAdapter listAdapter = new TeamResourceAdapter(getBaseContext(),
				VCardKit.teamColorIcons);

		gv.setAdapter(listAdapter);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// For example, tapping the third cell gives position 2. teamColors[2] goes to the
				// bean and the button tag, and 2 becomes the colour index.
				int teamcolor = VCardKit.teamColors[arg2];
				AddNewTeamAct.this.curGroupBean.setColor(teamcolor);
				but_SelectTeamColor.setTag(teamcolor);
				AddNewTeamAct.this.curGroupBean.setColorIndex(arg2);
				AddNewTeamAct.this.initEditGroup();
				dialog.dismiss();
			}
		});
		dialog.setContentView(gv);
		dialog.show();
	}
	
	/**
	 * Runs on the save thread. It takes the name from the text field, then picks one of three
	 * paths by comparing oldLockKey with the bean's current key, and finally writes the team row
	 * to the app database.
	 */
	public void saveModifyGroup(GroupBean gb){
		UtilToolKit.OutMsg("-------------------saveModifyGroup-------------------");
		Editable strname = textGroupName.getText();

		if (strname == null) {
			gb.setName("");
		}
		else {
			gb.setName(strname.toString());
		}
		if(oldName != gb.getName()){
			// Cards stored under the old team name are relabelled with the new name.
			VCardKit.dbkit.updateCardInfoTeamName(oldName, gb.getName());
		}
		// Off to on: the group is updated in the contacts store, its items are moved into the app
		// database, and UpdateGroupDelete is called with 1.
		if(UtilToolKit.isNull(oldLockKey) && !UtilToolKit.isNull(gb.getIslockKey())){
			UtilToolKit.OutMsg("off-->on");
			ContactKit5.UpdateGroupItem(_context, gb);
			VCardKit.MoveGroupItemToDb(this, gb);
			ContactKit5.UpdateGroupDelete(this, gb, 1);
		}
		else if(!UtilToolKit.isNull(oldLockKey) && UtilToolKit.isNull(gb.getIslockKey())){
			UtilToolKit.OutMsg("on--->off");
			if(ContactKit5.checkGroupisdel(this, gb.SDBId, gb.getName()))
				ContactKit5.UpdateGroupDelete(this, gb, 0);
			else if(!ContactKit5.checkGroupisEx(this, gb.SDBId, gb.getName())){
				ContactKit5.addNewGroup(this, gb);
			}
			VCardKit.MoveGroupItemToContactDB(this, gb);
			ContactKit5.UpdateGroup(this, gb);
			if(VCardKit.GroupRingtoneEx){
				ContactKit5.UpdateGroupRingtone(this, gb);
				ContactKit5.UpdateRingtoneWithGID(this, gb.SDBId, gb.getStrRingtoneUri());
			}
		}
		else{
			// Lock state unchanged: only the group and, when enabled, its ringtone are updated.
			UtilToolKit.OutMsg("off-->off on-->on");
			ContactKit5.UpdateGroup(this, gb);
			if(VCardKit.GroupRingtoneEx){
				ContactKit5.UpdateGroupRingtone(this, gb);
				ContactKit5.UpdateRingtoneWithGID(this, gb.SDBId, gb.getStrRingtoneUri());
			}
		}
		
		// The team row is matched by name. It is updated if found, otherwise inserted with every
		// field converted to a string. A renamed group's row still carries the old name: it goes,
		// and the row is inserted anew.
		if(!gb.getName().equals(oldName))
			VCardKit.dbkit.deleteTeamWithName(oldName);
		if(VCardKit.dbkit.getTeamWithName(gb.getName())!=null)
				VCardKit.dbkit.updateTeamToDbWithGroupBean(gb);
		else
			VCardKit.dbkit.addNewTeamToTable(String.valueOf(gb.SDBId),
					String.valueOf(gb.getName()),
					String.valueOf(gb.getColor()),
					String.valueOf(gb.getColorIndex()),
					String.valueOf(gb.getImageResourceIndex()),
					gb.getIslockKey(),
					String.valueOf(gb.getIndex()),
					gb.getStrRingtoneUri(),
					String.valueOf(gb.getTextColor()),
					gb.getTitle(),
					String.valueOf(gb.getType())+"",
					gb.getItemsString());
		// Sets the static reload flag on UserListAct; saveNewGroup does not set it.
		UserListAct.userListReLoad = true;
		
	}

	/**
	 * Runs on the save thread. It fills the bean's colour, name, id, count and index, adds it to
	 * the shared group list, and writes it to the contacts store and the app database.
	 */
	public void saveNewGroup() {
		UtilToolKit.OutMsg("-------------------saveNewGroup-------------------");
		GroupBean gb = curGroupBean;
		// The colour comes from the colour button's tag, which onCreate sets from Color.RED and a
		// pick from the colour grid replaces.
		gb.setColor((Integer) but_SelectTeamColor.getTag());
		Editable strname = textGroupName.getText();

		if (strname == null) {
			gb.setName("");
		}
		else {
			gb.setName(strname.toString());
		}
		// The id is the current time in milliseconds.
		gb.setId(System.currentTimeMillis());
		gb.setNumber(0);
		// The index is the list size before the add, so the new bean takes the last position: with
		// four groups it gets index 4.
		gb.setIndex(VCardKit.CardGroupListInfo.size());
		
		// The bean joins the shared list only when GroupXml knows no group with that name.
		if(GroupXml.getGroupWithGName(gb.getName())==null)
			VCardKit.CardGroupListInfo.add(gb);
		
		VCardKit.isTeamModify = true;
		// Only unlocked teams are created in the contacts store; a locked team is written to the
		// app database alone.
		if((gb.getIslockKey().trim().length()) == 0){
			ContactKit5.addNewGroup(this, gb);
			ContactKit5.UpdateGroup(this, gb);
			if(VCardKit.GroupRingtoneEx){
				ContactKit5.UpdateGroupRingtone(this, gb);
				ContactKit5.UpdateRingtoneWithGID(this, gb.SDBId, gb.getStrRingtoneUri());
			}
		}
		if(VCardKit.dbkit.getTeamWithName(gb.getName())!=null)
			VCardKit.dbkit.updateTeamToDbWithGroupBean(gb);
		else
			VCardKit.AddNewTeamToDB(_context, gb);
	}

	/**
	 * Opens SearchListAct with the new group's id and index passed as strings, and closes this
	 * screen.
	 */
	public void gotoSearchListAct(GroupBean gb) {
		Intent intent = new Intent();
		Bundle b = new Bundle();
		b.putString("fromact", "AddNewGroupAct");
		b.putString("groupid", String.valueOf(gb.getId()));
		b.putString("groupindex", String.valueOf(gb.getIndex()));
		intent.putExtras(b);
		intent.setClass(this, SearchListAct.class);
		this.startActivity(intent);
		this.finish();
	}
	
	/**
	 * Both listeners are removed first so that this method's own setChecked calls do not call it
	 * again. Both buttons are then cleared and only the button that became checked is re-checked.
	 * An event with isChecked false leaves neither button checked here.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		this.radio_Off.setOnCheckedChangeListener(null);
		this.radio_On.setOnCheckedChangeListener(null);
		this.radio_Off.setChecked(false);
		this.radio_On.setChecked(false);
		switch(buttonView.getId()){
		case R.id.RadioButton01:{
			if(isChecked){
				radio_On.setChecked(true);
				
				// Without a master password the user must first create one; otherwise the existing
				// one must be entered or already verified.
				if(UtilToolKit.isNull(VCardKit.MyKeyPassWord)){
					setKeyPassWord(this.curGroupBean);
					
				}else{
				    inputPassWord(this.curGroupBean);
				}
				
			}
			break;
		}
		case R.id.RadioButton02:{
			if(isChecked){
				radio_Off.setChecked(true);
				// Turning the lock off empties the key, which saveModifyGroup reads as the off
				// state.
				this.curGroupBean.setIslockKey("");
			}
			break;
		}
		}
		this.radio_Off.setOnCheckedChangeListener(this);
		this.radio_On.setOnCheckedChangeListener(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
	
	
	/**
	 * Locks the group with the master password, asking for it first if needed. The dialog cannot
	 * be cancelled from outside, and only its OK and Cancel buttons close it.
	 */
	public void inputPassWord(GroupBean gb){
		final GroupBean groupBean = gb;
		final String savedPassword = VCardKit.MyKeyPassWord;
		// The entry dialog appears when a master password exists and has not been verified. Once
		// verified, the group is locked directly with the current password.
		if ((savedPassword.trim().length() > 0)&& !VCardKit.isKeyPassOk){
		    LayoutInflater factory = LayoutInflater.from(this);
		    final View textEntryView = factory.inflate(R.layout.alert_dialog_password_entry,null);
			final Dialog dl = new AlertDialog.Builder(this).setIcon(R.drawable.ic_dialog_icon1)
					.setTitle(R.string.dialog_title_setpassword)
					.setCancelable(false)
					.setView(textEntryView)
					.show();
			
			Button butok = (Button)textEntryView.findViewById(R.id.button1);
			butok.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					TextView text2 = (TextView) textEntryView.findViewById(R.id.password_text);
					// compareTo returning 0 means the typed text equals the saved password
					// exactly.
					if(savedPassword.compareTo(text2.getText().toString())==0){
						groupBean.isInputPassWordOk = VCardKit.SHOWINPUTKEYPASSWORDONE;
						groupBean.setIslockKey(VCardKit.MyKeyPassWord);
						String strp = text2.getText().toString();
						// The typed text equals the saved password at this point, so the master
						// password keeps its value.
						VCardKit.MyKeyPassWord = strp;
						
						VCardKit.isKeyPassOk = true;
						VCardKit.isTeamModify = true;
						AddNewTeamAct.this.onResume();
						dl.dismiss();
					}else{
						String strres = _context.getResources().getString(R.string.error_passworderror);
						Toast.makeText(_context, strres, Toast.LENGTH_SHORT).show();
					}
				}});
			
			Button butcancel = (Button)textEntryView.findViewById(R.id.button2);
			butcancel.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Listeners are attached at this point, so checking Off runs onCheckedChanged,
					// which also clears the bean's lock key.
					AddNewTeamAct.this.radio_Off.setChecked(true);
					AddNewTeamAct.this.radio_On.setChecked(false);
					
					AddNewTeamAct.this.onResume();
					dl.dismiss();
				}});
			
			Button butchange = (Button)textEntryView.findViewById(R.id.button3);
			// The third button of the entry layout is hidden and does nothing when clicked.
			butchange.setVisibility(View.GONE);
			butchange.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
				}});
			
		}else{
			// An already verified password locks the group without asking again.
			groupBean.setIslockKey(savedPassword);
			
		}
	}
	
	private void doFinish() {
		this.finish();
	}

	public ImageView titleimgkey;
	TextView titleText;
	/**
	 * Asks before unlocking. OK empties the group's key; Cancel checks On again.
	 */
	public void setUnLockKeyPassWord(GroupBean gb){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		final GroupBean groupBean = gb;
		String strTitle = _context.getResources().getString(R.string.dialog_title_setpassword);
		String strMsg = _context.getString(R.string.unlock_item);
		
		builder.setMessage(strMsg);
		builder.setTitle(strTitle);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	groupBean.setIslockKey("");
            }
        });
		
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	radio_Off.setChecked(false);
            	radio_On.setChecked(true);
            	dialog.dismiss();
            }
        });
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * Creates the master password from two entry fields that must match, saves it through
	 * dbkit.updatekeyPass, marks it verified and locks the group with it. A mismatch shows a toast
	 * and the dialog stays open.
	 */
	public void setKeyPassWord(GroupBean gb) {
		LayoutInflater factory = LayoutInflater.from(this);
        final View textEntryView = factory.inflate(R.layout.alert_dialog_text_entry, null);
        final GroupBean groupBean = gb;
        AlertDialog mDialog = new AlertDialog.Builder(this)
            .setIcon(R.drawable.ic_dialog_icon1)
            .setTitle(R.string.dialog_title_setpassword)
            .setView(textEntryView)
            .setCancelable(false)
            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	
                	TextView text1 = (TextView) textEntryView.findViewById(R.id.password_text);
					TextView text2 = (TextView) textEntryView.findViewById(R.id.checkpassword_text);
                	// For example, "abc" against "abd" fails, shows the check-password error and
                	// keeps both fields for another try.
                	if(text1.getText().toString().compareTo(text2.getText().toString())==0){
                		String strp = text1.getText().toString();
                		groupBean.setIslockKey(strp);
                		VCardKit.MyKeyPassWord = strp;
                		VCardKit.dbkit.updatekeyPass(strp);
                		VCardKit.isTeamModify = true;
                		VCardKit.isKeyPassOk = true;
                		AddNewTeamAct.this.onResume();
                		dialog.dismiss();
                	}
                	else{
                		String strres = _context.getResources().getString(R.string.error_checkpassword);
                		Toast.makeText(_context, strres, Toast.LENGTH_SHORT).show();
                	}
                }
            })
            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	// Checking Off runs onCheckedChanged, which clears the lock key and leaves the
                	// group unlocked.
                	radio_Off.setChecked(true);
                	radio_On.setChecked(false);
                	AddNewTeamAct.this.onResume();
                	dialog.dismiss();
                }
            }).create();
       
        // Swap the dialog's internal button handler so that pressing a button does not dismiss it automatically
        try {
			// The dialog's internal mAlert object and its mHandler field are looked up by name.
			// If either lookup fails the dialog is shown with its own handler, which dismisses it.
			Field field = mDialog.getClass().getDeclaredField("mAlert");
			field.setAccessible(true);
			Object obj = field.get(mDialog);

			field = obj.getClass().getDeclaredField("mHandler");
			field.setAccessible(true);
			field.set(obj, new ButtonHandler(mDialog));

			mDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
			mDialog.show();
		}
	}
	/**
	 * Replaces the dialog's internal button handler. For the three button codes it calls the
	 * listener carried in msg.obj and never dismisses the dialog, so each listener decides when to
	 * close it.
	 */
	public class ButtonHandler extends Handler {
			/**
			 * Held weakly, so this handler does not keep the dialog alive. Once the dialog is
			 * collected, the listener receives null.
			 */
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
	
	ProgressDialog prodDialog = null;
	
	/**
	 * Runs on the thread that created the activity. After a successful save it shows a toast,
	 * closes the progress dialog and finishes the screen. After a failed one it shows the failure
	 * and closes the progress dialog, leaving the form open.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg){
			if(msg.what == 1){
				
				String str = _context.getString(R.string.saveok);
				Toast.makeText(_context, str, Toast.LENGTH_SHORT).show();
				if(prodDialog != null && prodDialog.isShowing()){
					prodDialog.dismiss();
				}
				try {
					// Any exception from stopping the thread is caught and printed, so finish
					// still runs.
					mThread.stop();
				} catch (Exception e) {
					e.printStackTrace();
				}
				AddNewTeamAct.this.finish();
			}
			else{
				Toast.makeText(_context, _context.getString(R.string.error_save_faild), Toast.LENGTH_SHORT).show();
				if(prodDialog != null && prodDialog.isShowing()){
					prodDialog.dismiss();
				}
			}
		}
	};
}
