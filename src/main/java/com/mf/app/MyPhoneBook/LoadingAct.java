/*
 * Splash screen that prepares shared app state and then hands over to the next screen. onCreate
 * records the device id and the update APK path, and maps the launching intent's action to
 * VCardKit.mMode. It then sets up the views and schedules loadingdata on a Timer 500 ms later.
 * loadingdata runs initDate (bundled databases, DBKit, saved settings, sdcard folders) and then
 * loadData (team resources, blacklist, groups), and on success posts LOADINGDATAOK to
 * loadingOKHandler on the UI thread. That handler may start a version check whose reply reaches
 * RequestHandler, which ends in gotoActivity; gotoActivity picks the next screen from FromTag,
 * mMode, isFirst and StartType. Most state lives in static fields of VCardKit and UtilToolKit that
 * other screens share.
 */
package com.mf.app.MyPhoneBook;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mf.kit.ActivityControl;
import com.mf.kit.ContactKit5;
import com.mf.kit.DBKit;
import com.mf.kit.UtilToolKit;
import com.mf.kit.VCardKit;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Timer;
import java.util.TimerTask;

import net.youmi.android.AdManager;

public class LoadingAct extends Activity implements View.OnClickListener 
{
	private static final boolean D = true;
	
	/**
	 * The what value that loadingdata sends to loadingOKHandler once both load steps succeed.
	 */
	public static final int LOADINGDATAOK  = 1;
	
	public static final String TAG = "LoadingAct";
	
	/**
	 * Runs loadingdata on its own thread, so the database and file work stays off the UI thread;
	 * onDestroy cancels it.
	 */
	Timer timer = new Timer();
	
	/**
	 * Hidden until loadingOKHandler starts a version check; pressing it navigates without waiting
	 * for the reply.
	 */
	public Button butSkipUpdate = null;
	
	/**
	 * Made visible by showLoadError so the user can leave after a failed load.
	 */
	private Button but_TestExit;
	public Context context;
	
	private TextView loadnum ;
	private TextView loadCount;
	private TextView tv ;
	
	public boolean isUserCardNull = false;
	
	private int loadItems = 0;
	
	public TelephonyManager telephonyMgr = null;
	
	/**
	 * Value of the "fromact" extra; gotoActivity uses it to return straight to the calling list
	 * screen instead of the start screen.
	 */
	public String FromTag = "";
	
	/**
	 * Set by the skip button; once true, RequestHandler ignores a late version reply, so it can
	 * neither show the dialog nor navigate a second time.
	 */
	public boolean isSkipUpdata = false;
	
	// Handles the reply of the version check
	private final Handler RequestHandler = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
	            
	        	// Replaced by msg.obj for a reply; index 1 is read as the new version code, 2 as
	        	// the APK URL and 3 as the dialog message.
	        	String[] reqdata = new String[]{"0","0","1"};

                if(isSkipUpdata) return;
                
                try {
		        	  // Only what 1 carries a reply; any other value, and any exception such as a
		        	  // non-numeric version, falls through to gotoActivity at the end.
		        	  switch(msg.what){
			        	  case 1 :	
			            		
			            		 reqdata = (String[])msg.obj;
			            		 
			                 	 int version = UtilToolKit.getversionCode(context);
			                 	 // Example: installed code 12 and reply "13" gives 13 > 12, so the
			                 	 // update path runs; a reply of "12" breaks out and navigates at
			                 	 // once.
			                 	 int newversioncode = Integer.parseInt(reqdata[1]);
			                 			 
			                 	 if(newversioncode > version)
			                 	 {
			                 		 File updateFile = new File(UtilToolKit.stringNewVersionFilePath);
			                 		 // A file left at the fixed download path from an earlier run
			                 		 // is reused only if hasOwnSigner accepts it and its
			                 		 // versionCode reaches the announced one; otherwise it is
			                 		 // deleted so a new download can write the same name.
			                 		 if(updateFile.exists())
			                 		 {
			                 			 //ダウンロード済み apk 文件信息
			                             PackageManager pm = context.getPackageManager();
			                             // GET_SIGNATURES is needed so that archiveInfo.signatures
			                             // is filled for hasOwnSigner.
			                             PackageInfo packageInfo = pm.getPackageArchiveInfo(UtilToolKit.stringNewVersionFilePath, PackageManager.GET_ACTIVITIES | PackageManager.GET_SIGNATURES);
			                                     
			                             if(hasOwnSigner(pm, packageInfo) && packageInfo.versionCode>=newversioncode){//看看下载下来的文件是否已经是最新版本
			                                 //アップデートを促す
			                                 UtilToolKit.openDownLoadFile(context,UtilToolKit.stringNewVersionFilePath);
			                                 // Navigates here and returns, so the gotoActivity at
			                                 // the end of handleMessage does not run a second
			                                 // time.
			                                 gotoActivity();
			                                 return;
			                             }else
			                             {
			                                 try{updateFile.delete();}catch(Exception ee){ee.printStackTrace();}
			                             }
			                 		 }
			                 					                 				
			  	                 	// Final because the OK listener reads it after handleMessage
			  	                 	// has returned.
			  	                 	final String apkurl = reqdata[2];
			  	                 		              	
			  	                 	String strcancel = context.getResources().getString(android.R.string.cancel);
			  	                 	String strok = context.getResources().getString(android.R.string.ok);
		  	
				  	                new   AlertDialog.Builder(context).setTitle("有新版本，是否下载更新")   
				  	                          .setIcon(android.R.drawable.ic_dialog_alert)   
				  	                          .setMessage(reqdata[3])   
				  	                          .setPositiveButton(strok, new DialogInterface.OnClickListener()   
				  	                           {   
				  	                              @Override
				  	                              public void onClick(DialogInterface dialog, int which) {     

				  	                            	// Kept in a static field of UtilToolKit, so code
				  	                            	// outside this dialog can reach the same
				  	                            	// DownloadManager.
				  	                            	UtilToolKit.downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
				  	                            	 
				  	                                Uri uri = Uri.parse(apkurl);
				  	                                DownloadManager.Request request = new DownloadManager.Request(uri);
				  	                                request.setTitle(context.getString(R.string.app_name)+" 更新");

				  	                                // Same public Downloads name as
				  	                                // stringNewVersionFilePath, so the next launch finds
				  	                                // this file in the check above.
				  	                                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, UtilToolKit.NEWVERSIONAPKNAME);
				  	                                UtilToolKit.downloadManager.enqueue(request);//Download
				  	                                
				  	                                gotoActivity(); 
				  	                              }   
				  	                          })   
				  	                          .setNegativeButton(strcancel, new DialogInterface.OnClickListener()   
				  	                          {   
				  	                              @Override   
				  	                              public void onClick(DialogInterface dialog, int which)   
				  	                              {                            
				  	                            	  gotoActivity(); 
				  	                              }     
				  	                           })
				  	                          .setOnCancelListener(new DialogInterface.OnCancelListener()
				  	                          {
				  	                              @Override
				  	                              public void onCancel(DialogInterface dialog)
				  	                              {
				  	                            	  gotoActivity();
				  	                              }
				  	                           }).show(); 
					  	            // Returns without navigating, because each dialog button, and
					  	            // cancelling the dialog, calls gotoActivity itself.
					  	            return;  
			                 	 }
			                 	
			                 	break;
			              default:
			            	    break;
		        	  }
		        	  
					  
                } catch (Exception e) {e.printStackTrace();}
                
                // Reached when no newer version exists, when what is not 1, or after a caught
                // exception.
                gotoActivity();
	       }		       
	};
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handlers and dialogs use this field as their Context.
        context = this;
        Log.d(TAG,"=====MyPhoneBook start=====");
        setContentView(R.layout.ploading);

        telephonyMgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);         
		UtilToolKit.MyPhoneDID = telephonyMgr.getDeviceId();
		
		// Must match the destination used by the download request, since the update check looks
		// for the APK at this path.
		UtilToolKit.stringNewVersionFilePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/"+UtilToolKit.NEWVERSIONAPKNAME;
		
        /******		⑥タイトルを設定する 	*******/
        setTitle(R.string.app_name);
        
        /*******		⑨他のアプリからTrigger  		*******/
        VCardKit.mMode = 0;
	    Intent intent = getIntent();
	    String actiontype = intent.getType();
	    String action = intent.getAction();
	    FromTag = intent.getStringExtra("fromact");//"UserListAct,TeamListAct";
	    
	    // isFinish is static, so it is cleared here in case a flag from an earlier instance would
	    // make onResume finish this one.
	    isFinish = false;
	    
	    UtilToolKit.OutMsg("------LoadingAct Create:"+action);
	    
	    // The actions tested below are distinct, so at most one of these checks matches;
	    // gotoActivity, switchAct and onResume read the resulting mode.
	    if (Intent.ACTION_PICK.equals(action)) {
            VCardKit.mMode = -1996488664;
	    }
	    
	    if (Intent.ACTION_GET_CONTENT.equals(action)) {
            VCardKit.mMode = -1996488662;
	    }
	    
	    if (Intent.ACTION_SEARCH.equals(action)) {
	    	VCardKit.mMode = -1996488663;
	    }
	    
	    // Only a call-log directory view selects this mode; other ACTION_VIEW intents keep mode 0.
	    if (Intent.ACTION_VIEW.equals(action) && "vnd.android.cursor.dir/calls".equals(actiontype)) {
	    	VCardKit.mMode = 25165824;
	    }
        
		 ((RelativeLayout)findViewById(R.id.RelativeLayout02)).setBackgroundColor(Color.BLACK);
		 
		 butSkipUpdate = ((Button)this.findViewById(R.id.button1));
		 // Stays hidden until loadingOKHandler starts a version check.
		 butSkipUpdate.setVisibility(View.GONE);
		 butSkipUpdate.setOnClickListener(this);
		 
        but_TestExit = (Button)this.findViewById(R.id.ButtonExit);
        but_TestExit.setOnClickListener(this);
        but_TestExit.setVisibility(View.INVISIBLE);
        
        tv = ((TextView)findViewById(R.id.TextView01));
		 
		 loadnum = ((TextView)findViewById(R.id.textView1));
		 loadCount = ((TextView)findViewById(R.id.textView2));
		 loadnum.setText("1%");
		 loadnum.setVisibility(View.INVISIBLE);
        
			// 画面サイズを取得	
			DisplayMetrics dm = new DisplayMetrics();
			// Screen size is stored in static fields of VCardKit for use outside this activity.
			this.getWindowManager().getDefaultDisplay().getMetrics(dm);
			VCardKit.SCREEN_WIDTH = dm.widthPixels;
			VCardKit.SCREEN_HEIGHT = dm.heightPixels;		
			
			File WebImagePath = new File(VCardKit.DOWNLOADCACHE_DIR);

			intAd();
	        
	    	UtilToolKit.deleteOutDebutFile();
	        
	    	ImageView loadBackImage = (ImageView)findViewById(R.id.imageView1);
	    	
	    	// A null bitmap leaves the image from the layout in place.
	    	Bitmap bmp = UtilToolKit.getBmpFromFile(this,VCardKit.LoadActBackImageFile);
			if(bmp!=null)loadBackImage.setImageBitmap(bmp);
	        
	    	/**
				some sleep time 
	    	*/
	       	startLoad();
    }
	
	/**
	 * Accepts an archive only if it has the same package name and exactly the same set of signing
	 * certificates as the installed app; sets ignore order and duplicates. A null archive, null
	 * signatures or another package give false.
	 */
	private boolean hasOwnSigner(PackageManager pm, PackageInfo archiveInfo) throws PackageManager.NameNotFoundException {
		if (archiveInfo == null || archiveInfo.signatures == null || !getPackageName().equals(archiveInfo.packageName)) return false;
		Signature[] own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES).signatures;
		return own != null && new HashSet<Signature>(Arrays.asList(own)).equals(new HashSet<Signature>(Arrays.asList(archiveInfo.signatures)));
	}
	
	public void intAd()
	{
		if(VCardKit.ISAdString=="YOUMI"){
			AdManager.init(this, "YOUR_APP_ID", "YOUR_APP_SECRET", 40, false);
		}
	}
	
	/**
	 * Copies the bundled phoneloc.db asset to the app's database path when it is absent. An
	 * existing copy is deleted and copied again when its partition reports fewer than 6225 free
	 * bytes. Errors are only logged, and the streams are closed after the try block whether the
	 * copy succeeded or not.
	 */
	public void copydbfiletodatabase(Context context){

		InputStream in = null;
		FileOutputStream out = null;
		
		try {
			File fd = context.getDatabasePath("phoneloc.db");
			
			 //容量不足削除，再度ロード
			if(fd.exists())if(fd.getFreeSpace()<6225L)fd.delete();
			
			if(!fd.exists()){			
				in = context.getAssets().open("phoneloc.db");
				out = new FileOutputStream(fd);
						
				UtilToolKit.copyFileInputStream(in, out);
			}
			
		}catch (Exception e) {e.printStackTrace();}
		
		if(in!=null) try {in.close();} catch (IOException e1) {e1.printStackTrace();}
		if(out!=null) {try {out.flush();out.close();} catch (IOException e1) {e1.printStackTrace();}}
	}
	
	/**
	 * Same steps as copydbfiletodatabase, for the dangernum.db asset.
	 */
	public void copydangerdbfiletodatabase(Context context){

		InputStream in = null;
		FileOutputStream out = null;
		
		try {
			File fd = context.getDatabasePath("dangernum.db");
			
			 //容量不足削除，再度ロード
			if(fd.exists())if(fd.getFreeSpace()<6225L)fd.delete();
			
			if(!fd.exists()){			
				in = context.getAssets().open("dangernum.db");
				out = new FileOutputStream(fd);
						
				UtilToolKit.copyFileInputStream(in, out);
			}
			
		}catch (Exception e) {e.printStackTrace();}
		
		if(in!=null) try {in.close();} catch (IOException e1) {e1.printStackTrace();}
		if(out!=null) {try {out.flush();out.close();} catch (IOException e1) {e1.printStackTrace();}}
	}
	
	/**
	 * Returns false only when the database step throws; the sdcard step only logs its errors and
	 * still lets the load go on.
	 */
	public synchronized boolean initDate(Context currContext){
    
	    boolean result = true;
	    
	    // Back sets cancelFileSearch and loadData returns its negation, so it is cleared here at
	    // the start of each load.
	    VCardKit.cancelFileSearch = false;
	    VCardKit.GroupRingtoneEx = true;
		// Cleared first so that a failure before the database read leaves no earlier password
		// behind.
		VCardKit.MyKeyPassWord = "";
	    
	    /*ロケーションデータを一回だご実行 (db)*/
	    	try
	        {
	    		UtilToolKit.BLACKLISTFILE_Path = currContext.getFilesDir()+"/backlist.txt";

				// The asset copies must come before DBKit opens, so the database files exist when
				// it does.
				copydbfiletodatabase(currContext);
				copydangerdbfiletodatabase(currContext);
				
				VCardKit.dbkit = new DBKit(currContext);
				VCardKit.dbkit.open(currContext);
				
				VCardKit.MyKeyPassWord = VCardKit.dbkit.getKeyPassWordString();
				VCardKit.CallHistoryKeyPassWord = VCardKit.dbkit.getCallHistoryKeyPassWordString();
				
				VCardKit.StartType = VCardKit.dbkit.getStartType();
				VCardKit.ThemeID = VCardKit.dbkit.getThemeID();
				VCardKit.ImportType = VCardKit.dbkit.getImportType();
				VCardKit.UserListMode = VCardKit.dbkit.getUserViewMode();
				UtilToolKit.MyPhonenum = VCardKit.dbkit.getMyPhoneNum();
				UtilToolKit.MyPhoneState = VCardKit.dbkit.getMyPhoneState();
				UtilToolKit.MyPhoneStateText = VCardKit.dbkit.getMyPhoneStateText();
				UtilToolKit.QuickCallState = VCardKit.dbkit.getQuickCallState();
				
				// ImportType 1 selects UTF-8; any other value selects GB2312.
				if(VCardKit.ImportType == 1)
					VCardKit.DEFINE_CHARSET = "UTF-8"; 
				else 
					VCardKit.DEFINE_CHARSET = "GB2312";
	        } catch (Exception e)
	        {
	        	e.printStackTrace();
	        	UtilToolKit.OutMsg(e.getLocalizedMessage());
	        	return false;
	        }
        
        /** sdcard確認*/
        {
		        try
		        {					
					// The backup, image and temp folders are made only when external storage is
					// mounted.
					VCardKit.SDCARDDIR = Environment.getExternalStorageDirectory().getPath() + "/";
					VCardKit.inUserNameList = new ArrayList<String>();
					
					// sdcardの確認
					if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
		
						// 電話帳のバックアップフォルダを作成する
						VCardKit.SPhoneCardDir = VCardKit.SDCARDDIR + VCardKit.APPDIRNAME + "/";
						File dd = new File(VCardKit.SPhoneCardDir);
						if (!dd.exists()) {
							dd.mkdirs();
						}
						
						VCardKit.HeadImageDir = VCardKit.SDCARDDIR+VCardKit.APPDIRNAME+"/"+"image"+"/";
						File hid = new File(VCardKit.HeadImageDir);
						if(!hid.exists())hid.mkdirs();

						//set temporary dir to delete files
						VCardKit.TempDir = VCardKit.SPhoneCardDir+"temp"+"/";
						File td = new File(VCardKit.TempDir);
						// Runs before the exists check, so mkdirs recreates TempDir afterwards if
						// it is missing.
						VCardKit.delTempDir();
						if(!td.exists()) td.mkdirs();
						
					}
		        } catch (Exception e)
		        {
		        	e.printStackTrace();
		        }
	        
	    }
        	
        	// Built from SPhoneCardDir even when storage was not mounted, in which case it keeps
        	// whatever value it already had.
        	VCardKit.TMP_HEADIMAGEFILEFULLPATH = VCardKit.SPhoneCardDir+"temp"+"/"+"tmpimg.bmp_";
        	VCardKit.TMP_SUBIMAGEFILEFULLPATH = VCardKit.SPhoneCardDir+"temp"+"/"+"tmpimg1.bmp_";
        	
        return result;
	}
	
	/**
	 * Only an ACTION_VIEW intent has its data copied to the temp folder.
	 */
	public void checkImprotData()
	{
    	    String action;

    	    Intent intent = getIntent();
    	    action = intent.getAction();

    	    if (Intent.ACTION_VIEW.equals(action)) {
    	        Log.d(TAG, "Import Epica:"+intent.getDataString());
    	        saveimportToTemp(intent.getData());
    	    }
	}
	
	/**
	 * 
	 * 保存import file to temp dir with .vcf
	 * @param fileUri
	 */
	public void saveimportToTemp(Uri fileUri)
	{
		InputStream in = null;
		FileOutputStream fos = null;
		try {
			in = getContentResolver().openInputStream(fileUri);
			// The timestamp gives each import its own .vcf name inside TempDir.
			VCardKit.TEMPIMPORTFILE = "temp"+System.currentTimeMillis()+".vcf";
			File f = new File(VCardKit.TempDir+VCardKit.TEMPIMPORTFILE);
			if (f.exists()) f.delete();
			int ch;
			// Opened in append mode, but any file of that name was deleted just above, so the copy
			// starts from an empty file.
			fos = new FileOutputStream(VCardKit.TempDir+ VCardKit.TEMPIMPORTFILE, true);

			Log.d(TAG, "saveimportToTemp");
			while (true) {
				ch = in.read();
				if (ch == -1) break;
				fos.write(ch);
			}
			fos.close();
			// Set only after the whole stream has been copied; on an IOException a toast is shown
			// and isImport is left unchanged.
			VCardKit.isImport = true;
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this, this.getString(R.string.error_import_faild), Toast.LENGTH_SHORT).show();
		}
		// Closed after the try block as well, so an error in the copy leaves no stream open.
		if(in!=null) try {in.close();} catch (IOException e1) {e1.printStackTrace();}
		if(fos!=null) try {fos.close();} catch (IOException e1) {e1.printStackTrace();}
	}
	
	/** onClick
	 * 
	 * 各種類のイベント設置
	 */
	@Override
	public void onClick(View v) {

			switch(v.getId()){
			case R.id.button1://skip
				// Set before navigating, so a version reply that arrives later is ignored by
				// RequestHandler.
				isSkipUpdata = true;
				gotoActivity();
				break;
			case R.id.Button01:
				/*テスト*/
				goTestAct();
				break;
			case R.id.ButtonExit:
				// System.exit ends the process, and killProcess follows in case it returns.
				System.exit(0);
				android.os.Process.killProcess(android.os.Process.myPid());
				break;
			default:
				break;
			}

		}
	
	/**
	 * Fills the arrays from drawable names numbered from 1; for example i = 0 looks up
	 * "ico_teamicon1". The arrays must hold at least 20, 10 and 10 entries.
	 */
	public static void loadTeamResource(Context context){
		for(int i=0;i<20;i++)
			VCardKit.teamImageIcons[i]=UtilToolKit.getResourceIDWithName(context,"ico_teamicon"+(i+1));
		
		for(int i=0;i<10;i++)
			VCardKit.teamColorIcons[i]=UtilToolKit.getResourceIDWithName(context,"ico_teamcoloricon"+(i+1));
		
		for(int i=0;i<10;i++)
			VCardKit.teamItemBackImage[i]=UtilToolKit.getResourceIDWithName(context,"teamitemback"+(i+1));
		
		VCardKit.teamColors = context.getResources().getIntArray( R.array.TeamColors);
	}
	
	/**
	 * Needs VCardKit.dbkit, which initDate opens, and returns false if Back was pressed during the
	 * load.
	 */
	public static synchronized boolean loadData(Context context){
		
		loadTeamResource(context);
		
		/*load blacklist*/
		UtilToolKit.getBlackList(context);
		
		VCardKit.CardGroupListInfo = new ArrayList<>();
		VCardKit.CardGroupListInfo.clear();
		VCardKit.dbkit.getTeamToList(VCardKit.CardGroupListInfo);

		// SDK_INT above 4 means API level 5 or later; if the group calls fail, the list keeps only
		// the teams read from the database.
		if (Build.VERSION.SDK_INT> 4) {
			try {
				VCardKit.GroupRingtoneEx = ContactKit5.checkIsGroupRingtoneEx(context);
				ContactKit5.loadAllGroupsToGroupList(context,VCardKit.CardGroupListInfo);					
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// The list returned by sortTeamList replaces the field.
		VCardKit.CardGroupListInfo = VCardKit.sortTeamList(context, VCardKit.CardGroupListInfo);
		
		return !VCardKit.cancelFileSearch;
	}

	private void goTestAct(){
    	Intent a;
		a = new Intent();
	}
	
	@Override
	public void onStart() {
		Log.d(TAG, "++ ON START ++");
		
        Intent intent = getIntent();
        @SuppressWarnings("unused")
		int flag_close = intent.getIntExtra("flag", 0);

        super.onStart();
        
	}

	public void startLoad(){
		// Delays loadingdata by 500 ms and runs it on the Timer's thread.
		timer.schedule(new TimerTask() { @Override public void run() { loadingdata(); } }, 500);	
	}
	
	public void loadingdata(){
    		
		loadItems = 0;
		
		but_TestExit.setVisibility(View.INVISIBLE);
		
		isUserCardNull = true;
		
	 	/*読み込む開始*/
		if(initDate(this)){
			
			if(loadData(this)){
				/*読み込む正常終了*/	
				Message m = loadingOKHandler.obtainMessage(LOADINGDATAOK, 1, 1, null); 
				if( m != null && loadingOKHandler !=null) loadingOKHandler.sendMessage(m);
			}else{
				/*読み込むエラー*/
				showLoadError("loadData ERROR ");
			}				
		}else{
			// Shown when initDate fails; loadData is then skipped.
			showLoadError("Create DB ERROR :");
		}
	 	
	}

	/** Called on the Timer's thread: the views and the Toast are handled on the UI thread. */
	private void showLoadError(final String text){
		runOnUiThread(new Runnable() { public void run() {
			but_TestExit.setVisibility(View.VISIBLE);
			tv.setText(text);
			Toast.makeText(LoadingAct.this, text, Toast.LENGTH_SHORT).show();
		} });
	}

	/**
	 * Shows the skip button and starts a version check, with RequestHandler receiving the reply,
	 * only when canGetNewVersion allows it; otherwise this handler starts no navigation.
	 */
	final Handler loadingOKHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
              	        	
        	if(UtilToolKit.canGetNewVersion(context,RequestHandler))//チェック更新
			{
        		butSkipUpdate.setVisibility(View.VISIBLE);
        		UtilToolKit.getNewVersion(context,RequestHandler);
			}
        	
    		super.handleMessage(msg);
        }
	};
		
	/**
	 * A known FromTag wins: UserListAct goes to the 50-key list, TeamListAct or TeamUserListAct to
	 * the team list, and CallHistoryAct to call history. Otherwise the mode decides, and then
	 * isFirst chooses between the main top screen and switchAct.
	 */
	public void gotoActivity(){
		UtilToolKit.OutMsg("=======================gotoActivity================");
    	
    	if(!UtilToolKit.isNull(FromTag) && (FromTag.equalsIgnoreCase("UserListAct")||FromTag.equalsIgnoreCase("TeamListAct")||FromTag.equalsIgnoreCase("TeamUserListAct")||FromTag.equalsIgnoreCase("CallHistoryAct"))){
    		UtilToolKit.OutMsg("FromTag is no null "+FromTag);
    		if(FromTag.equalsIgnoreCase("UserListAct")){
    			ActivityControl.goto50KeyList(this,"LoadingAct");
    		}else
			if(FromTag.equalsIgnoreCase("TeamListAct")||FromTag.equalsIgnoreCase("TeamUserListAct"))ActivityControl.gotoShowTeamListAct(this,"LoadingAct");else
			ActivityControl.goCallHistoryAct(this,"LoadingAct");
			finish();
		}else{
	    	
    	if(VCardKit.mMode == 25165824)
    		ActivityControl.goCallHistoryAct(this,"LoadingAct");
    	else if(VCardKit.mMode == -1996488664 || VCardKit.mMode == -1996488662)
    		switchAct();
    	else if(VCardKit.mMode == -1996488663)
    		ActivityControl.gotoSearchAct(this,"LoadingAct");
		else
		if(VCardKit.isFirst)
		{
			ActivityControl.goMainTopAct(this,"LoadingAct");
		}else{
			switchAct();
		}
    	
    	// A pick (ACTION_PICK / GET_CONTENT) keeps this screen under the list, so that its onResume
    	// returns the chosen contact to the caller.
    	if(VCardKit.mMode != -1996488664 && VCardKit.mMode != -1996488662)finish();
	}
}
	
	/**
	 * Mode -1996488663 opens search first. StartType 1, 2 and 3 open the 50-key list, the team
	 * list or search. Every path ends in finish, which may run more than once, except a pick.
	 */
	public void switchAct(){
		
		if(VCardKit.mMode == -1996488663){
			ActivityControl.gotoSearchAct(this,"LoadingAct");
			finish();
		}
		
		// A StartType other than 1, 2 or 3 opens nothing here, and the finish below still runs.
		switch(VCardKit.StartType){
		case 1:
			ActivityControl.goto50KeyList(this,"LoadingAct");
			break;
		case 2:
			ActivityControl.gotoShowTeamListAct(this,"LoadingAct");
			break;
		case 3:
			ActivityControl.gotoSearchAct(this,"LoadingAct");
			break;
		default:
			break;
		}
		
		if(VCardKit.mMode != -1996488664 && VCardKit.mMode != -1996488662)finish();
	}
	
	/**
	 * Starts AppService; a failure to start it is only logged.
	 */
	public void initService(){
		UtilToolKit.OutMsg("-------------------initService------------------");
	
		try{
			Intent serverIntent = null;
			serverIntent = new Intent(this, AppService.class);
			startService(serverIntent);
		}catch(Exception ee){ee.printStackTrace();}
	}
	
	/**
	 * Returns true for every key, so this screen consumes them all. Back first sets
	 * cancelFileSearch, so a loadData that is still running returns false.
	 */
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		Log.d(TAG,"onKeyDown");
		
	    switch(keyCode)
	    {    case KeyEvent.KEYCODE_BACK:
	        		VCardKit.cancelFileSearch = true;
	        		
	        		ExitApp();
	        		break;
	         default:
	        		break;
	    }
	    
	    return true;
	}  
			
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling stops a load that the Timer has not yet started.
		timer.cancel();
		// Reports the phone state to the server only when a phone number is stored, passing true
		// when MyPhoneState is "2".
		if(!UtilToolKit.isNull(UtilToolKit.MyPhonenum))UtilToolKit.setMyPhoneStateToServer(this,UtilToolKit.MyPhoneState.equalsIgnoreCase("2"), null);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		
		UtilToolKit.OutMsg("=======onResume======");
		
	      // In pick mode, once isFinish is set, the result in VCardKit.returnIntent goes back to
	      // the caller; the mode and the flag are reset first so this happens only once.
	      if((VCardKit.mMode == -1996488664 || VCardKit.mMode == -1996488662) && isFinish){
		    	VCardKit.mMode = 0;
		    	isFinish = false;
			    setResult(RESULT_OK, VCardKit.returnIntent);			    
				finish();
		    }
	}
	
	/**
	 * Static so that it can be set without a reference to this activity; onCreate and onResume
	 * clear it.
	 */
	public static boolean isFinish = false;
	
	/**
	 * Deletes the temp folder before finishing; any exception is only logged.
	 */
	private void ExitApp(){
		try{
			VCardKit.delTempDir();
		          finish();
		          System.gc();
		}catch(Exception Ex){
			Ex.printStackTrace();
		}
} 
}
