/*
 * Sends this phone's own state and status text to a web service off the UI thread, then closes the
 * progress dialog passed in, if there is one.
 */
package com.mf.kit;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AsyncPhoneStateTack extends AsyncTask<Context, String, String> {
	String sstate="-1";
	String statetext="ok";
	String phonenum="";
	boolean oldState=false;
	public Context context=null;
	 public ProgressDialog pDialog;
	
	public AsyncPhoneStateTack( Context context,String phonenum,String sstate,String statetext,ProgressDialog pDialog){
		this.sstate=sstate;
		this.statetext=statetext;
		this.phonenum=phonenum;
		this.context=context;
		this.pDialog=pDialog;
	}
	
	@Override
	protected String doInBackground(Context... params) {

		// $statetext is replaced before $state because "$state" is a prefix of it; in the other
		// order "$statetext" would become the state value followed by "text". URL-encoding turns
		// "$" into "%24", so an inserted value cannot look like a later placeholder.
		String state=httpKit.getHttpDate(
				"http://phonestate.example/setphonestate.php?did=$did&phonenum=$phonenum&state=$state&statetext=$statetext"
				       .replace("$did", encodeParam(UtilToolKit.MyPhoneDID))
				       .replace("$phonenum", encodeParam(UtilToolKit.MyPhonenum))
				       .replace("$statetext", encodeParam(statetext))
				       .replace("$state", encodeParam(sstate)));

		return state.trim();
	}

	private static String encodeParam(String value) {
		// A null value is sent empty (String.replace takes no null).
		if (value == null)
			return "";
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
	@Override
	protected void onPostExecute(String state) {
		UtilToolKit.OutMsg("getHttpDate:" + state);
		
		if(state.equalsIgnoreCase("1")){
		}
		
		// The dialog is dismissed whatever the reply.
		if (pDialog != null) {
			pDialog.dismiss();
		}
	}
}
