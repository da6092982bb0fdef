/*
 * Runs one HTTP GET off the UI thread and turns the reply into a Handler message. The first
 * execute() parameter is the full URL. doInBackground fetches it through httpKit and re-decodes
 * it. onPostExecute splits the text on commas, sends the parts to the handler with a what code
 * chosen by the first field, then dismisses the optional progress dialog.
 */
package com.mf.kit;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.mf.app.MyPhoneBook.R;

import java.io.UnsupportedEncodingException;

public class RequestWebServer extends AsyncTask<String, String, String> {
	/**
	 * What codes for the handler message, chosen by the first comma-separated field of the reply.
	 */
	public static final int REQUEST_OK = 1;
	public static final int REQUEST_ERROR = 0;
	public static final int REQUEST_WEB_ERROR = -1;
	public static final String URL_NEWVERSION = "http://phonebook-service.example/version.php";
	public static final String URL_SETPHONESTATE = "http://phonebook-service.example/setphonestate.php?did=$did&phonenum=$phonenum&state=$state&statetext=$statetext";
	public static final String URL_DANGERNUMUPDATE = "http://phonebook-service.example/getdangernumlist.php?updatedate=$updatedate";
	public static final String URL_ADDDANGER = "http://phonebook-service.example/adddangernumber.php?did=$did&phonenum=$phonenum&dangernum=$dangernum&text=$text&type=$type";
	public static final String DBSERVICEURL = "http://phonebook-service.example/";
	public static int REQUEST_TYPE_REGISTER = 1;
	public static int REQUEST_TYPE_LOGIN = 2;
	boolean oldState = false;
	public ProgressDialog pDialog;
	public Context context = null;
	public int request_type = 0;
	/**
	 * UI消息处理接口句柄.
	 */
	Handler _mHandler = null;

	/**
	 * Only the dialog's text is set here; onPostExecute dismisses it once the message is sent.
	 */
	public RequestWebServer(Context context, int r_type, Handler rhander,
			ProgressDialog pDialog) {
		UtilToolKit.OutMsg("=======================RequestWebServer================");
		this.request_type = r_type;
		this.context = context;
		this.pDialog = pDialog;
		if (pDialog != null) {
			pDialog.setMessage(context.getResources().getString(
					R.string.requestting));
		}
		this._mHandler = rhander;
	}

	@Override
	protected String doInBackground(String... params) {
		String url = params[0];
		UtilToolKit.OutMsg("=======================doInBackground================");
		String state = httpKit.getHttpDate(url);
		 try {
			// Turns each character back into one ISO-8859-1 byte and decodes those bytes as GBK;
			// on an unsupported encoding the text stays as fetched.
			state=new String(state.getBytes("ISO-8859-1"),"GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return state.trim();
	}

	@Override
	protected void onPostExecute(String state) {
		Message m = null;
		UtilToolKit.OutMsg("getHttpDate:" + state);
		try {
			// Worked cases: "1,abc" gives {"1","abc"} and REQUEST_OK; "0" gives REQUEST_ERROR; the
			// empty string from a failed fetch splits to {""} and, like "-1", falls to
			// REQUEST_WEB_ERROR.
			String[] request = state.split(",");

			if (request[0].equalsIgnoreCase("1")) {
				// The whole split array goes as obj, with arg1 and arg2 both 1.
				m = this._mHandler.obtainMessage(REQUEST_OK, 1, 1, request);
				if (m != null && this._mHandler != null) {
					this._mHandler.sendMessage(m);
				}
				
			} else if (request[0].equalsIgnoreCase("0")) {
				m = this._mHandler.obtainMessage(REQUEST_ERROR, 1, 1, request);
				if (m != null && this._mHandler != null) {
					this._mHandler.sendMessage(m);
				}
			}else{
				m = this._mHandler.obtainMessage(REQUEST_WEB_ERROR, 1, 1, request);
				if (m != null && this._mHandler != null) {
					this._mHandler.sendMessage(m);
				}
			}

			if (pDialog != null) {
				pDialog.dismiss();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
