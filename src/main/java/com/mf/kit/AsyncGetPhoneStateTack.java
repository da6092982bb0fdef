/*
 * Looks up the call state of a contact's first phone number off the UI thread and colours that
 * contact's list row with it. doInBackground queries a web service with the cleaned number and
 * stores the comma-split reply in cardinfo.state. onPostExecute then sets the row's icon and
 * number colour from the first field, but only if the row still shows that card.
 */
package com.mf.kit;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mf.app.MyPhoneBook.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AsyncGetPhoneStateTack extends AsyncTask<View, Integer, CardInfo> {

	View listItemView=null;
	int position=0;
	CardInfo cardinfo=null;
	GroupBean gb=null;
	Handler thandler=new Handler();
	String state="-1";

	public AsyncGetPhoneStateTack(View itemview ,int pos,CardInfo ci){
		cardinfo=ci;
		position=pos;
		listItemView=itemview;
	}

	@Override
	protected CardInfo doInBackground(View... params) {

		View view=params[0];
		String ftext="";
		if (cardinfo!=null && cardinfo.Phone!=null && cardinfo.Phone.size()>0) {

			ftext=cardinfo.Phone.get(0);
			if(ftext!=null && ftext.trim().length()>0){

				// Spaces and hyphens are dropped and the number is URL-encoded, e.g. "12 34-56" is
				// sent as "123456".
				ftext=ftext.replace(" ", "").replace("-", "");

				String state=httpKit.getHttpDate("http://1.phonestate.example/getphonestate.php?phonenum="+encodeParam(ftext.trim()));
				//取状态不能为空
				if(UtilToolKit.isNull(state.trim()))
					state="-1,0";
				// A blank reply becomes "-1,0"; e.g. the reply "1,5" gives state {"1","5"}.
				cardinfo.state=state.trim().split(",");

				UtilToolKit.OutMsg("getHttpDate:"+state);

				UtilToolKit.OutMsg("cardinfo.Phone.get(0):"+cardinfo.Phone.get(0)+"   state:"+state);
			}

			return cardinfo;
		}
		return cardinfo;
	}

	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	protected void onPostExecute(CardInfo ci) {
		// List rows are recycled, so the row is only changed while its tag still equals this card;
		// a row reused for another contact keeps its own state.
		if(listItemView!=null && ci!=null && listItemView.getTag()!=null && listItemView.getTag().equals(ci) && ci.state!=null)
		{
			ImageView iconState=(ImageView)listItemView.findViewById(R.id.imageView1);
			TextView txtPhoneNum=(TextView)listItemView.findViewById(R.id.txtPhoneNum);

			UtilToolKit.OutMsg("cardinfo.Phone.get(0):"+cardinfo.Phone.get(0).toString()+"   state:"+ci.state);
			if(iconState!=null)
				iconState.setVisibility(View.VISIBLE);
			// State "1" shows the can-call icon in green and "2" the cannot-call icon in red; any
			// other value clears the icon and uses the default text colour.
			if(ci.state[0].trim().equalsIgnoreCase("1")){
				if(iconState!=null)
					iconState.setImageResource(R.drawable.cancall);
				txtPhoneNum.setTextColor(Color.GREEN);
			}else if(ci.state[0].trim().equalsIgnoreCase("2")){
				if(iconState!=null)
					iconState.setImageResource(R.drawable.cannotcall);
				txtPhoneNum.setTextColor(Color.RED);
			}else{
				txtPhoneNum.setTextColor(0xff92bdc6);
				if(iconState!=null)
					iconState.setImageResource(0);
			}
		}
	}
}
