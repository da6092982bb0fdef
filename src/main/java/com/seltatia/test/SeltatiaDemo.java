/*
 * Shows a layout and looks up its banner and web view, then resumes the banner when the activity
 * returns to the foreground and stops it on pause.
 */
package com.seltatia.test;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;

import com.mf.app.MyPhoneBook.R;
import com.seltatia.ad.AdBanner;

public class SeltatiaDemo extends Activity 
{
	WebView myWebView1;
	AbsoluteLayout absoluteLayout;
	AdBanner banner;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// The layout has to be set before the findViewById calls, or they return null.
		setContentView(R.layout.adduser_name_item);		
		absoluteLayout = (AbsoluteLayout)findViewById(R.id.absinfo);
		
		
		// onResume calls this banner without a null check.
		banner = (AdBanner) findViewById(R.id.mobAd);
		myWebView1 = (WebView) findViewById(R.id.wb);
		
	}
	public void onResume()
	{
		super.onResume();
		banner.resume();
		Log.d("SeltatiaDemo", "onResume");
		
	}
	public void onPause()
	{
		super.onPause();
		// Pairs with resume in onResume.
		banner.stop();
		Log.d("SeltatiaDemo", "onPause");
	}
		

}
