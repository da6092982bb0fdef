package com.mf.kit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.mf.app.MyPhoneBook.R;

/**
 * Wraps a JavaScript-enabled WebView. The page body is parsed as a comma-separated state for one
 * list row.
 */
@SuppressLint("SetJavaScriptEnabled")
public class CWebViewGet  {
	public Context _context=null;
	WebView webView;

	View searchItemView=null;
	CardInfo searchCardInfo=null;
	// Built on the UI thread with the WebView; showSource posts its view changes through it.
	Handler thandler=new Handler();
	public CWebViewGet(Context context
			, View itemView){
		_context=context;
		webView=new WebView(_context);
		searchItemView=itemView;
		// The row view is stored as the WebView's tag so that showSource can find the row. The card
		// the row shows now is kept, so that showSource can tell whether the row still shows it.
		webView.setTag(searchItemView);
		searchCardInfo=(CardInfo)searchItemView.getTag();
		
		webView.getSettings().setJavaScriptEnabled(true);

	}
	
	void startLoadUrl(String strurl){
	}
	
	class InJavaScriptLocalObj {
		public void showSource(String html) {
			
			UtilToolKit.OutMsg("webview load listItemView startDo:"+html);
			
			// The 6 is the length of "<body>". Example: "<body>1,0</body>" yields "1,0". If
			// "</body>" is missing, substring throws.
			String bodydata=html.substring(html.indexOf("<body>")+6);
			bodydata=bodydata.substring(0,bodydata.indexOf("</body>"));
			
			final View listItemView= (View)webView.getTag();
			final CardInfo cardinfo= searchCardInfo;
			
			cardinfo.state=(bodydata.trim()).split(",");
			
			UtilToolKit.OutMsg("webview load listItemView ok:"+listItemView);
			
			// showSource runs on the JavaScript bridge's thread, so the row is updated on the UI
			// thread. This is the same recycled-row check as in AsyncGetPhoneStateTack. The row is
			// only updated while its tag is still this card.
			thandler.post(new Runnable() {
				public void run() {
					if(listItemView!=null && cardinfo!=null && listItemView.getTag()!=null && listItemView.getTag().equals(cardinfo) && cardinfo.state!=null)
					{
					    ImageView iconState=(ImageView)listItemView.findViewById(R.id.imageView1);
					    TextView txtPhoneNum=(TextView)listItemView.findViewById(R.id.txtPhoneNum);

						UtilToolKit.OutMsg("cardinfo.Phone.get(0):"+cardinfo.Phone.get(0).toString()+"   state:"+cardinfo.state);
					    if(iconState!=null)
					    	iconState.setVisibility(View.VISIBLE);
					    if(cardinfo.state[0].trim().equalsIgnoreCase("1")){
					    	if(iconState!=null)
					    		iconState.setImageResource(R.drawable.ic_listmenu_phone);
					    	txtPhoneNum.setTextColor(Color.GREEN);
					    }else if(cardinfo.state[0].trim().equalsIgnoreCase("2")){
					    	if(iconState!=null)
					    		iconState.setImageResource(R.drawable.ic_call_cancel);
						    txtPhoneNum.setTextColor(Color.RED);
						}else{
							txtPhoneNum.setTextColor(0xff92bdc6);
							if(iconState!=null)
								iconState.setImageResource(0);
						}
					}
				}
			});
	    }	
	}
	
	class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Links open inside this WebView instead of an external browser.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon){
			Log.d("WebView", "onPageStarted");
			super.onPageStarted(view, url, favicon);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
				Log.d("WebView", "onPageFinished ");
				// Passes the page's HTML to window.local_obj.showSource. The JavaScript object
				// must be exposed under the name local_obj.
				view.loadUrl("javascript:window.local_obj.showSource('<head>'+" +
						"document.getElementsByTagName('html')[0].innerHTML+'</head>');");
			super.onPageFinished(view, url);
		}
	}
}
