package com.mf.kit;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.mf.app.MyPhoneBook.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Shows a tutorial dialog once per tag. Tags already shown are stored in tutorial.cfg as "tag;"
 * entries, for example "A;B;".
 */
public class AppTutorial {

	private static final int TUTORIAL_TIMES = 5500;  //显示时间(毫秒)
	private static final String TAG="EpicaTutorial";
	private String TUTORIAL_TAG=null;
	public String sctTutorialString="";
	Timer timer = null;
	public Context _context;
	public String strTutorialFile="";
	public boolean isTutorialOk=false;
	public int tutorialId=-1;
	
	public AppTutorial(Context context,String tag){
		TUTORIAL_TAG=tag;
		_context=context;
		tutorialId=getTutorialResIdWithTag(tag);
		strTutorialFile=VCardKit.SPhoneCardDir+"tutorial.cfg";
		sctTutorialString=UtilToolKit.getStringFromFile(strTutorialFile);
		Log.v(TAG, "sctTutorialString:"+sctTutorialString);
		if(sctTutorialString==null)
			sctTutorialString="";
		
		isTutorialOk=false;
		// The list is searched with a leading ";", so only a whole entry equal to the tag counts.
		if((";"+sctTutorialString).indexOf(";"+tag+";")!=-1){
			isTutorialOk=true;
		}	
	}
	
	public void show(){
		// Needs both an unseen tag and an image resource; -1 means there is no image.
		if((!isTutorialOk)&&(tutorialId!=-1)){
			LayoutInflater.from(_context);

			ImageView tutorView = new ImageView(_context);
			tutorView.setImageResource(tutorialId);
			
			String strTitle =_context.getString(R.string.tutorial);
			final AlertDialog tutorialDialog=new AlertDialog.Builder(_context)
			.setTitle(strTitle)     
			.setView(tutorView)
			
			.setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener(){
				public void onClick(
						DialogInterface dialog, int whichButton)
				{
					closeTutorialDialog(dialog);
				}
			})
			.create();
			tutorialDialog.show();
			
			try{
				// Closes the dialog by itself after 5500 ms. This runs on the Timer thread, which
				// then ends.
				timer = new Timer();
				timer.schedule(
						new TimerTask() {
					@Override
					public void run() {
						closeTutorialDialog(tutorialDialog);
						timer.cancel();
					}
				}, TUTORIAL_TIMES);
			}catch(Exception e){
				e.printStackTrace();
			}	
							
		}
	}
	
	
	public synchronized void closeTutorialDialog(DialogInterface di){
		di.dismiss();
		// Both the OK button and the timer can call this method, one at a time. The check keeps
		// the tag from being appended twice.
		if((";"+sctTutorialString).indexOf(";"+TUTORIAL_TAG+";")==-1){
			sctTutorialString+=TUTORIAL_TAG+";";
			if(!UtilToolKit.isNull(strTutorialFile))
				UtilToolKit.writeStringToFile(strTutorialFile,sctTutorialString, 0);
		}
	}
	
	 /**
	  * Returns -1 for every tag.
	  */
	 public int getTutorialResIdWithTag(String actTag)
	 {
		 System.out.println("MyCardAct:"+actTag);
		 return -1;
		 	 
	 }

	
}
