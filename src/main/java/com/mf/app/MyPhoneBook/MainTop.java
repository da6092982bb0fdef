/*
 * Home screen of the phone book with two buttons. Button01 opens ImportOtherAct, and Button02
 * opens one of three list screens chosen by VCardKit.StartType. On first run (VCardKit.isFirst) it
 * offers to export all contacts to a .vcf file on the sdcard, using VCardKit's export thread. The
 * back key either returns to UserListAct, when the launching intent says it came from there, or
 * deletes VCardKit's temp folder and finishes.
 */
package com.mf.app.MyPhoneBook;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.mf.kit.ActivityControl;
import com.mf.kit.VCardKit;

public class MainTop extends Activity implements View.OnClickListener{
	public String TAG = "MainTop";

	public Button button01,button02;
	public Context _context;
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
        // Window features must be requested before setContentView, so this call has to stay ahead
        // of the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_top);
        _context = this;
        
        //背景图 
        GradientDrawable mGradientDrawable =  new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] {0xff9cda5a,0xffc6f692});
        
        LinearLayout outerback = (LinearLayout)findViewById(R.id.LinearLayoutBack);
        
        //	mode 01
        button01 = (Button)findViewById(R.id.Button01);
        button01.setOnClickListener(this);
            
        //	mode 02
        button02 = (Button)findViewById(R.id.Button02);
        button02.setOnClickListener(this);
        
        // The backup dialog appears on top of this screen only when VCardKit.isFirst is set; the
        // buttons stay wired underneath.
        if ( VCardKit.isFirst ){
        	backContactToSdcard(this);
        }
        
        
    }
    //	callback
    public void onClick(View v) {
		// Views with other ids fall through the switch and do nothing.
		switch(v.getId()){
			case R.id.Button01:
				gotoMode01();
				break;
			case R.id.Button02:
				switchAct();
				break;			
		}
		
	}

    /**
     * Every key, back included, is reported as not handled by returning false.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d(TAG, "onKeyDown");
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			appExit();

			break;

		default:
			break;
		}
		return false;
	}

    /**
     * Chooses between going back to the list and exiting, based on the "fromact" extra of the
     * intent that started this screen.
     */
    protected void appExit() {


		Intent intent = getIntent();
        Bundle b = intent.getExtras();

        String fromAct = "";
        // With no extras, fromAct stays "" and the app exits.
        if (b!=null){
        	fromAct = b.getString("fromact");      	
        }
        
        // Putting the literal first keeps a null "fromact" value from throwing, and any case such
        // as "useruseract"-style spelling of UserListAct matches.
        if ("UserListAct".equalsIgnoreCase(fromAct)){
        	gotoMode02();
        } else{     	
    	    ExitApp();
   
		}
    }
    
    public void backContactToSdcard(Context _context){
    	// The millisecond clock in the name gives each backup a distinct file, for example
    	// ContactAll_ followed by the current time and .vcf.
    	final String filename = "ContactAll_"+System.currentTimeMillis()+".vcf";
        
        AlertDialog.Builder builder = new AlertDialog.Builder(_context);
        builder.setMessage(_context.getString(R.string.backcontact)+filename);
        builder.setTitle(_context.getString(R.string.firstrun));
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        // Not cancelable, so only OK or Cancel closes the prompt.
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new android.content.DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The export runs on its own thread after the dialog closes, writing to the sdcard
                // root under the name shown in the message.
                VCardKit.exportCardThread ect = new VCardKit.exportCardThread(_context, "/sdcard/"+filename);
                ect.start();
        	}
		});
        
        builder.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int whichButton){
                // Cancel only closes the prompt; nothing is exported.
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
 // exit
    private void ExitApp() {
		// If delTempDir throws, the exception is printed and finish() is skipped, so the screen
		// stays open.
		try {
			VCardKit.delTempDir(); //删除临时文件夹
			this.finish();
			
	        System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    public void switchAct(){    	
    	// StartType 1 opens the 50-key list, 2 the team list and 3 the search screen; any other
    	// value opens nothing but still closes this screen.
    	switch (VCardKit.StartType){
    		case 1:
    		    ActivityControl.goto50KeyList(this,TAG);
    		    this.finish();
    			break;
    		case 2:
    		    ActivityControl.gotoShowTeamListAct(this,TAG);
    			break;
    		case 3:
    			ActivityControl.gotoSearchAct(this,TAG);
    		    break;
    	}
    		this.finish();
    	
    }
    
    //进入 mode01
    public void gotoMode01(){
    	Intent intent = new Intent();
		// The target is started as single-top, and this screen finishes so it leaves the back
		// stack.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.setClass(this, ImportOtherAct.class);
		startActivity(intent);
		finish();
    }
    
  //进入 mode02
    public void gotoMode02(){
    	// Also reached from appExit when this screen was opened from UserListAct.
    	Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.setClass(this, UserListAct.class);
		startActivity(intent);  
		finish(); 
    }
}
