/*
 * Exits the app by restarting LoadingAct with CLEAR_TOP, which closes the activities above it, and
 * passing the EXIT_APPLICATION flag extra.
 */
package com.mf.app.MyPhoneBook;

import android.content.Context;
import android.content.Intent;

public class SysUtil {
	
	public final static int EXIT_APPLICATION = 1;

	private Context mContext;

	public SysUtil(Context context) {
		mContext = context;
	}

	public void exit() {
		Intent mIntent = new Intent();
		mIntent.setClass(mContext, LoadingAct.class);
		mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mIntent.putExtra("flag", EXIT_APPLICATION);
		mContext.startActivity(mIntent);
	}
	
}
