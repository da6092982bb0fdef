/*
 * A settings screen that loads the current start list, theme, user list mode, import charset,
 * quick-call and "no call me" states from static fields of VCardKit and UtilToolKit. Each change
 * is written back to those fields and saved through VCardKit.dbkit. The "no call me" toggle needs
 * a stored phone number; without one, openInputPhoneNum confirms a number by SMS code before
 * saving and sending the state to the server. The version button calls UtilToolKit.getNewVersion
 * with RequestHandler, which compares version codes and then either opens a matching downloaded
 * APK or offers a download through DownloadManager.
 */
package com.mf.app.MyPhoneBook;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.mf.kit.ActivityControl;
import com.mf.kit.UtilToolKit;
import com.mf.kit.VCardKit;

import java.io.File;
import java.util.Arrays;

public class SetupConfigAct extends Activity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	/**
	 * Passed as the caller label to the ActivityControl navigation calls in switchAct.
	 */
	public static String TAG = "SetupStartTypeAct";

	RadioButton rb50KeyList = null;
	RadioButton rbTeamList = null;
	RadioButton rbSearchList = null;
	RadioButton rbTheme_0 = null;
	RadioButton rbTheme_1 = null;
	RadioButton rbUserViewMode_List = null;
	RadioButton rbUserViewMode_Grid = null;

	CheckBox othercharset = null;
	public ToggleButton tbnocallme = null;
	public ToggleButton tbqucikcall = null;
	/**
	 * Filled from the "fromact" extra; stays empty when the intent carries no extras.
	 */
	String strFromAct = "";

	/**
	 * True only between onCreate and the first onStart, so the listener calls caused by restoring
	 * checked states in onCreate do not save anything or set the reload flags.
	 */
	boolean isonCreate = false;
	public ProgressDialog pDialog = null;
	public Context _context = null;
	
	/**
	 * Holds the most recently sent SMS code; empty until the send button is pressed, so OK fails
	 * the code check before any code is sent.
	 */
	public String strsmscode="";
	public ProgressBar getNewVersionPB = null;
	public Button butGetNewVersion = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.starttype_setup);
		setTitle(R.string.title_setupstarttypeact);
		_context = this;
		isonCreate = true;
		tbnocallme = (ToggleButton) findViewById(R.id.toggleButton1);
		tbnocallme.setOnClickListener(this);
		// State "2" means the toggle is on, matching the "2"/"1" mapping used when it is clicked.
		tbnocallme.setChecked(UtilToolKit.MyPhoneState
				.equalsIgnoreCase("2"));
		tbqucikcall = (ToggleButton) findViewById(R.id.toggleButton2);
		tbqucikcall.setOnClickListener(this);
		// Quick call is on only for state "1"; onClick stores "1" or "0".
		tbqucikcall.setChecked(UtilToolKit.QuickCallState
				.equalsIgnoreCase("1"));
		ImageButton tvweibo = (ImageButton) findViewById(R.id.imageButton1);
		tvweibo.setOnClickListener(this);
		pDialog = new ProgressDialog(this);	
		pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pDialog.setMessage("请求中请稍等....");
		rb50KeyList = (RadioButton) findViewById(R.id.radioButton1);
		rbTeamList = (RadioButton) findViewById(R.id.radioButton2);
		rbSearchList = (RadioButton) findViewById(R.id.radioButton3);
		rbTheme_0 = (RadioButton) findViewById(R.id.radioTheme0);
		rbTheme_1 = (RadioButton) findViewById(R.id.radioTheme1);
		rbUserViewMode_List = (RadioButton) findViewById(R.id.RadioButton02);
		rbUserViewMode_Grid = (RadioButton) findViewById(R.id.RadioButton01);
		rbTeamList.setOnCheckedChangeListener(this);
		rb50KeyList.setOnCheckedChangeListener(this);
		rbSearchList.setOnCheckedChangeListener(this);
		rbTheme_0.setOnCheckedChangeListener(this);
		rbTheme_1.setOnCheckedChangeListener(this);
		rbUserViewMode_List.setOnCheckedChangeListener(this);
		rbUserViewMode_Grid.setOnCheckedChangeListener(this);
		othercharset = (CheckBox) findViewById(R.id.checkBox1);
		othercharset.setOnCheckedChangeListener(this);
		// ImportType 1 pairs with the UTF-8 charset and 0 with GB2312, as set in
		// onCheckedChanged and at the start.
		if (VCardKit.ImportType == 1) {
			othercharset.setChecked(true);
		}
		RadioGroup rg2 = (RadioGroup) findViewById(R.id.radioGroup2);
		rg2.setVisibility(View.VISIBLE);
		// StartType values 1 to 3 pick one of the three list buttons; any other value leaves all
		// three unchecked.
		switch (VCardKit.StartType) {
		case 1:
			rb50KeyList.setChecked(true);
			break;
		case 2:
			rbTeamList.setChecked(true);
			break;
		case 3:
			rbSearchList.setChecked(true);
			break;
		}

		switch (VCardKit.ThemeID) {
		case 0:
			rbTheme_0.setChecked(true);
			break;
		case 1:
			rbTheme_1.setChecked(true);
			break;
		}

		switch (VCardKit.UserListMode) {
		case 1:
			rbUserViewMode_List.setChecked(true);
			break;
		case 2:
			rbUserViewMode_Grid.setChecked(true);
			break;
		}

		butGetNewVersion = (Button) findViewById(R.id.button1);
		butGetNewVersion.setOnClickListener(this);
		getNewVersionPB =(ProgressBar) findViewById(R.id.progressBar1);
		// 接收跳转过来的值
		Intent intent =getIntent();
		Bundle b = intent.getExtras();
		if (b != null) {
			strFromAct = b.getString("fromact");
		}
	}
	/**
	 * onStart runs after onCreate's setChecked calls, so clearing the flag here lets later user
	 * changes be saved.
	 */
	public void onStart() {
		super.onStart();
		isonCreate = false;
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		// The button stays disabled and the progress bar visible until RequestHandler handles the
		// result.
		case R.id.button1:
			getNewVersionPB.setVisibility(View.VISIBLE);
			butGetNewVersion.setEnabled(false);
			UtilToolKit.getNewVersion(_context,RequestHandler);
			break;
		case R.id.imageButton1: 
			UtilToolKit.openUrl(_context, _context.getString(R.string.weibourl));
			break;
		case R.id.toggleButton1:
			boolean isnocallmechecked = tbnocallme.isChecked();
			// Without a stored number the toggle has already flipped but nothing is saved; the
			// dialog's cancel button, or cancelling the dialog, flips it back and forgets the
			// number that was typed but not confirmed.
			if(UtilToolKit.isNull(UtilToolKit.MyPhonenum)){
				openInputPhoneNum();
			}else{
				// The spinner is handed to setMyPhoneStateToServer along with the new checked
				// state.
				pDialog.show();
				
				if(tbnocallme.isChecked()){
					UtilToolKit.MyPhoneState ="2";
				}else{
					UtilToolKit.MyPhoneState ="1";
				}
				// The new state is saved locally before the server call is made.
				VCardKit.dbkit.updatePhoneNUMtodb(UtilToolKit.MyPhoneDID, UtilToolKit.MyPhonenum, UtilToolKit.MyPhoneState, UtilToolKit.MyPhoneStateText,"", "","");
				UtilToolKit.setMyPhoneStateToServer(SetupConfigAct.this, tbnocallme.isChecked(),pDialog);
			}
			break;
		case R.id.toggleButton2:
			if(tbqucikcall.isChecked()){
				UtilToolKit.QuickCallState="1";
			}else{
				UtilToolKit.QuickCallState="0";
			}
			// Stored under the QUICKCALL key as "1" or "0".
			VCardKit.dbkit.updateSetupConfigTable("QUICKCALL",""+UtilToolKit.QuickCallState, "", "", "", "", "", "", "","","");
			break;
		default:
			break;
		}
	}

	/**
	 * Opens the screen matching StartType and then finishes this activity; for an unknown
	 * StartType it only finishes.
	 */
	public void switchAct() {
		switch (VCardKit.StartType) {
		case 1:
			ActivityControl.goto50KeyList(this, TAG);
			finish();
			break;
		case 2:
			ActivityControl.gotoShowTeamListAct(this, TAG);
			break;
		case 3:
			ActivityControl.gotoSearchAct(this, TAG);
			break;
		}
		finish();
	}

	/**
	 * Each radio case reads which button in its group is now checked instead of using isChecked.
	 * The listener fires for both the button turned off and the one turned on. Example: moving
	 * from the 50-key list to the team list saves StartType 2 twice.
	 */
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (!isonCreate) {
			switch (buttonView.getId()) {
			case R.id.radioButton1:
			case R.id.radioButton2:
			case R.id.radioButton3:
				if (rb50KeyList.isChecked()) {
					VCardKit.StartType = 1;
				} else if (rbTeamList.isChecked()) {
					VCardKit.StartType = 2;
				} else if (rbSearchList.isChecked()) {
					VCardKit.StartType = 3;
				}
				VCardKit.dbkit.updateStartType(VCardKit.StartType);
				break;
			case R.id.radioTheme0:
			case R.id.radioTheme1:
				if (rbTheme_0.isChecked()) {
					VCardKit.ThemeID = 0;
				} else if (rbTheme_1.isChecked()) {
					VCardKit.ThemeID = 1;
				}
				VCardKit.dbkit.updateThemeid(VCardKit.ThemeID);
				break;
			case R.id.RadioButton01:
			case R.id.RadioButton02:
				if (rbUserViewMode_Grid.isChecked()) {
					VCardKit.UserListMode = 2;
				} else if (rbUserViewMode_List.isChecked()) {
					VCardKit.UserListMode = 1;
				} else {
					break;
				}
				VCardKit.dbkit.updateSetupConfigTable("USERVIEWMODE", "" + VCardKit.UserListMode,
				        "", "","","","","","","","");
				break;
			case R.id.checkBox1:
				if (othercharset.isChecked()) {
					VCardKit.ImportType = 1;
					VCardKit.DEFINE_CHARSET = "UTF-8";
				} else {
					VCardKit.ImportType = 0;
					VCardKit.DEFINE_CHARSET = "GB2312";
				}
				VCardKit.dbkit.updateImportType(VCardKit.ImportType);
			default:
				break;
			}
			// 启动字段有改变都需要刷新一次VIEW
			UserListAct.userListReLoad = true;
			TeamUserListAct.teamUserListReLoad = true;
		}
	}
	
	/**
	 * Shows a dialog prefilled with the current number. Its send button stores the typed number
	 * and texts it a random code. OK saves the number and state only when the typed code equals
	 * strsmscode.
	 */
	public void openInputPhoneNum() {
		LayoutInflater factory = LayoutInflater.from(this);
		final View textEntryView = factory.inflate(R.layout.inputtextdialog,null);
		final TextView txtPhoneNumView = (TextView) textEntryView.findViewById(R.id.editText1);
		txtPhoneNumView.setText(UtilToolKit.MyPhonenum);
		Button butsms = (Button)textEntryView.findViewById(R.id.button1);
		butsms.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				UtilToolKit.MyPhonenum =txtPhoneNumView.getText().toString();
				if(UtilToolKit.isNull(UtilToolKit.MyPhonenum))
					Toast.makeText(_context, "请输入号码", Toast.LENGTH_SHORT).show();
				else{
					// A new code replaces the previous one, so only the most recently sent code is
					// accepted.
					strsmscode = UtilToolKit.getSMSCode(10000, 999999)+"";
					UtilToolKit.sendSMS(SetupConfigAct.this, UtilToolKit.MyPhonenum, strsmscode);
				}
			}
		});
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("设置本机电话号码");
		builder.setView(textEntryView);
		builder.setCancelable(true);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						UtilToolKit.MyPhonenum =txtPhoneNumView.getText().toString();
						TextView txtSmsCodeView = (TextView) textEntryView.findViewById(R.id.editText2);
						String smscode = txtSmsCodeView.getText().toString();
						// Uses trim, so a number made only of spaces is rejected here.
						if (UtilToolKit.MyPhonenum.trim().length() == 0) {
							Toast.makeText(_context,"请输入号码", Toast.LENGTH_SHORT).show();
							// OK closes the current dialog, so a fresh one is shown. strsmscode is
							// kept, which lets the user enter the code already sent without
							// sending it again.
							openInputPhoneNum();
						} else if(UtilToolKit.isNull(smscode)||!strsmscode.equalsIgnoreCase(smscode))
						{
							Toast.makeText(_context,_context.getResources().getString(R.string.smscodeerror), Toast.LENGTH_SHORT).show();
							openInputPhoneNum();
						}else {
							 // Takes the state from the toggle, which has already flipped on the
							 // click that opened this dialog.
							 UtilToolKit.MyPhoneState = tbnocallme.isChecked() ? "2" : "1";
							 VCardKit.dbkit.updatePhoneNUMtodb(UtilToolKit.MyPhoneDID, UtilToolKit.MyPhonenum, UtilToolKit.MyPhoneState, UtilToolKit.MyPhoneStateText,"", "","");
							 pDialog.show();
							 UtilToolKit.setMyPhoneStateToServer(SetupConfigAct.this, tbnocallme.isChecked(),pDialog);
						}
					}
				});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						UtilToolKit.MyPhonenum = "";
						tbnocallme.setChecked(!tbnocallme.isChecked());
					}
				});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						UtilToolKit.MyPhonenum = "";
						tbnocallme.setChecked(!tbnocallme.isChecked());
					}
				});
		builder.show();
	}
	
	/**
	 * Returns true only when the archive has the same package name as this app and an equal
	 * signature array. A null archive or missing signatures gives false, and so does a failed
	 * lookup of this app's own info.
	 */
	private boolean isSignedLikeThisApp(PackageInfo archiveInfo) {
		if (archiveInfo == null || archiveInfo.signatures == null
				|| !getPackageName().equals(archiveInfo.packageName)) {
			return false;
		}
		try {
			PackageInfo self = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return self.signatures != null && Arrays.equals(self.signatures, archiveInfo.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	/**
	 * For what -1 and 0, both fall to the "no new version" toast. For what 1, obj is a String[]
	 * whose entries 1, 2 and 3 are the version code, APK URL and update text. Example: installed
	 * 5, server 7. A saved APK with versionCode 7 or higher and a matching signature is opened.
	 * Otherwise the file is deleted and a download is offered. If the server returns 5, only the
	 * toast is shown.
	 */
	private final Handler RequestHandler = new Handler() {
		public void handleMessage(Message msg) {
			String[] ss = { "0", "0", "1" };
			// Reset before the try, so the button comes back for every result, including parse
			// errors caught below.
			getNewVersionPB.setVisibility(View.GONE);
			butGetNewVersion.setEnabled(true);
			int version =0;
			int newversioncode =0;
			try {
				switch (msg.what) {
				case -1:

				case 0:
					//已经是最新版本
					Toast.makeText(_context, _context.getString(R.string.notnewversion), Toast.LENGTH_SHORT).show();
					break;
				case 1:
					
					//返回一个版本号还有更新日志 暂是此格式返回 0|versioncode|url|updateinfo
					String[] reqdata =(String[]) msg.obj;				
					version =UtilToolKit.getversionCode(_context);
					newversioncode =Integer.parseInt(reqdata[1]);
					//检测是否有新版本
					if(newversioncode>version){
						//判断SD卡有没有新版本apk文件 如没有则下载 如有则用getPackageArchiveInfo获取apk的版本号是否与新版本的一样，如是则提示安装
						File uf = new File(UtilToolKit.stringNewVersionFilePath);
				   		 if(uf.exists()){
				   			 PackageManager pm =_context.getPackageManager();  
				   			 PackageInfo packageInfo = pm.getPackageArchiveInfo(UtilToolKit.stringNewVersionFilePath, PackageManager.GET_ACTIVITIES | PackageManager.GET_SIGNATURES);  
				   			 //版本号大于等于 就是有新版可安装了 
				   			 if(packageInfo != null && packageInfo.versionCode >=newversioncode && isSignedLikeThisApp(packageInfo)){
				   				 UtilToolKit.openDownLoadFile(_context, UtilToolKit.stringNewVersionFilePath);
				   				 Toast.makeText(_context, _context.getString(R.string.havenewversion), Toast.LENGTH_SHORT).show();
				   				 // Leaves the switch so the download dialog is not shown.
				   				 break;
				   			 }else{
				   				 //删除SD 新版本
				   				 try {
				   					// A file that cannot be parsed, is too old or is signed
				   					// differently is removed, and the code then goes on to offer a
				   					// fresh download.
				   					uf.delete();
				   				} catch (Exception e) {
				   					e.printStackTrace();
				   				}
				   			 }
				   		 }
				   		 final String apkurl =reqdata[2];
				   		String strcancel = _context.getResources().getString(android.R.string.cancel);
				   		String strok = _context.getResources().getString(android.R.string.ok);
					     new AlertDialog.Builder(_context)
					    .setTitle("有新版本，是否下载更新")
					    .setIcon(android.R.drawable.ic_dialog_alert)
					    .setMessage(reqdata[3])
					    .setPositiveButton(strok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								// Kept in a static field of UtilToolKit. The APK is saved to the
								// public Downloads directory under NEWVERSIONAPKNAME.
								UtilToolKit.downloadManager = (DownloadManager) _context.getSystemService(Context.DOWNLOAD_SERVICE);
				                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(apkurl));
								request.setTitle(_context.getString(R.string.app_name)+" 更新");//设置下载中通知栏提示的标题
								request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,UtilToolKit.NEWVERSIONAPKNAME);//设置文件存放路径
								UtilToolKit.downloadManager.enqueue(request);
							}
					     })
					     .setNegativeButton(strcancel, new DialogInterface.OnClickListener() {
							// Cancel only closes the dialog.
							public void onClick(DialogInterface dialog,int which) {
							}
					    })
					    .show();
					}else{
						//没有新版本
						Toast.makeText(_context, _context.getString(R.string.notnewversion), Toast.LENGTH_SHORT).show();
					}
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
}
