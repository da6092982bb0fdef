/*
 * Builds the rows of a contact card's detail list from one CardInfo. getCount totals the entries,
 * and getView maps each position to a section and builds a new row for it. Sections come in a
 * fixed order: name header, phones, one ringtone row, mails, an optional URL, addresses, an
 * optional birthday, SNS entries and notes. The section counts set in the constructor and in
 * getCount must agree with the ranges tested in getView. Each phone row starts an
 * AsyncGetPhoneStateTack that fetches the number's state over HTTP and recolors the row when it
 * finishes, and text colors and icons follow VCardKit.ThemeID.
 */
package com.mf.kit;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mf.app.MyPhoneBook.R;

import java.net.URL;

public class CardInfoListAdapter extends BaseAdapter {
	/**
	 * Row most recently touched among getGenericView rows; its background is reset to black before
	 * the next touched view is stored here.
	 */
	public View lastTouthView = null;
	public Context _context;
	public CardInfo cardInfo;
	private boolean isGpsViewShow = false;
	public View gpsView;
	public int addViewCount = 0;
	private String [][] children;
	private String [] groups;
	public URL httpUrl = null;
	public String strGeo = null;
	/**
	 * Either 0 or 1, set once in the constructor: whether the card has a non-blank URL row.
	 */
	int urlcount = 0;
	/**
	 * Either 0 or 1 for the birthday row, computed the same way as urlcount.
	 */
	int birthdaycount = 0;
	/**
	 * The ringtone row is shown even when the card has no ringtone, so the constructor sets this
	 * to 1.
	 */
	int ringtone_count = 0;
	/**
	 * Text color shared by all rows. It stays -1 for a theme other than 0 or 1, and -1 as an ARGB
	 * int is opaque white, the same as theme 0.
	 */
	int textColor  = -1;
	
	/**
	 * Fixes the URL, birthday and ringtone row counts and the text color once. Later edits to
	 * cardInfo reach getView through the list sizes but not through these counts.
	 */
	public CardInfoListAdapter(Context context,CardInfo ci){
		_context = context;
		cardInfo = ci;
		ringtone_count = 1;
		addViewCount = 0;
		
		 // A null or blank field counts as no row. getUrlView and getBrithDayView trim without a
		 // null check, relying on getView to reach them only when the matching count is 1.
		 if (cardInfo.strUrl != null)
		 urlcount = cardInfo.strUrl.trim().length()>0?1:0;
		 if (cardInfo.strBrithDay != null)
		 birthdaycount = cardInfo.strBrithDay.trim().length()>0?1:0;

		 switch(VCardKit.ThemeID){
		 case 0:
			 textColor = Color.WHITE;
			 break;
		 case 1:
			 textColor = 0xff333333;
			break;
		 }
	}
	
	/**
	 * Builds a plain row 64 pixels high with a black background and black text. Its touch listener
	 * paints the touched row blue on ACTION_DOWN and black on any other action. It first resets
	 * the previously touched row, so only one row stays highlighted.
	 */
	public TextView getGenericView()
	{
		
		// Layout parameters for the list row
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT, 64);

		TextView textView = new TextView(this._context);
		textView.setLayoutParams(lp);
		// Center the text vertically
		textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		// Set the text starting position
		textView.setPadding(56, 0, 0, 0);
		textView.setBackgroundColor(0xff000000);
		
		textView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				System.out.println(event.getAction());
				if (lastTouthView != null){
					lastTouthView.setBackgroundColor(0xff000000);
				}
				
				lastTouthView = v;
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					v.setBackgroundColor(0xff62A5C5);
					
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_OUTSIDE:
					v.setBackgroundColor(0xff000000);
					break;
				default:
					v.setBackgroundColor(0xff000000);
					break;
				}
				
				// Returning false leaves the event unconsumed, so the view's own touch handling
				// and click listeners still run.
				return false;
			}
		});
		textView.setTextColor(0xff000000);
		return textView;
	}
	/**
	 * Builds the header row from listview_card_item: the card's bitmap or a default head image,
	 * the full name on up to two lines, and the name key line beneath. The key icon shows only
	 * when isKeyPassWard is non-empty. Any exception yields null; getView's setPadding then
	 * throws, and its catch returns an empty View.
	 */
	private View getNickNameView()
	{
		UtilToolKit.OutMsg("----------------------getNickNameView------------------------");
		LinearLayout convertView = null;
		try{
			convertView =  (LinearLayout) ((Activity)_context).getLayoutInflater().inflate(R.layout.listview_card_item, null);
			UtilToolKit.OutMsg("getNickNameView convertView:"+convertView);
			ImageView imgkey = (ImageView)convertView.findViewById(R.id.ImageView01);
			imgkey.setPadding(1, 0, 0, 0);

			imgkey.setVisibility(View.INVISIBLE);
			if (cardInfo.isKeyPassWard.length()>0){

				imgkey.setVisibility(View.VISIBLE);
			}
			ImageView imgHead = (ImageView)convertView.findViewById(R.id.imgHead);
			imgHead.getLayoutParams().width = 120;
			imgHead.getLayoutParams().height = 120;
			imgHead.setImageResource(R.drawable.headimg);
			if (cardInfo.logbmp != null){
				imgHead.setImageBitmap(cardInfo.logbmp);
			}
			TextView txtName = (TextView)convertView.findViewById(R.id.txtPhoneNum);
			UtilToolKit.OutMsg("getNickNameView txtName:"+txtName);
			UtilToolKit.OutMsg("cardInfo.NikeName:"+cardInfo.NikeName);
			UtilToolKit.OutMsg("cardInfo.lastName:"+cardInfo.lastName+" cardInfo.fristName:"+cardInfo.fristName);
			// Trimming drops the separator when one name part is empty, e.g. "" + " " + "Ann"
			// gives "Ann".
			txtName.setText((cardInfo.lastName+" "+cardInfo.fristName).trim());
			txtName.setTextSize(23);
			txtName.setSingleLine(false);
			txtName.getLayoutParams().height = 100;
			txtName.setLines(2);
			txtName.setPadding(1, 0, 0, 0);
			TextView txtNameKey = (TextView)convertView.findViewById(R.id.txtNickName);
			txtNameKey.setPadding(1,15, 0, 0);
			UtilToolKit.OutMsg("cardInfo.NameKey:"+cardInfo.NameKey);
			UtilToolKit.OutMsg("lastName_key:"+cardInfo.lastName_key+" fristName_key:"+cardInfo.fristName_key);
			txtNameKey.setText((cardInfo.lastName_key+" "+cardInfo.fristName_key).trim());
			txtNameKey.setTextSize(15);
			
			txtName.setTextColor(textColor);
			txtNameKey.setTextColor(textColor);
			
			FrameLayout layout = (FrameLayout) convertView.findViewById(R.id.frameLayout1);
			layout.setVisibility(View.GONE);
		   }catch (Exception e){
			   e.printStackTrace();
			   convertView = null;
		   }
		   return convertView;
	}
	/**
	 * Builds one phone row for an index into the parallel lists cardInfo.Phone and PhoneType. An
	 * out-of-range index gives an empty container with no row and no lookup task.
	 */
	private View getPhoneView(int position)
	{
		LinearLayout convertView = new LinearLayout(_context);
		convertView.setOrientation(LinearLayout.VERTICAL);
		
		if (position >=0 && position < cardInfo.Phone.size()){
			String strPhone = cardInfo.Phone.get(position);
			String strType = cardInfo.PhoneType.get(position);
			EditText et = new EditText(_context);
			et.setText(strPhone);
			
			// The formatter edits the Editable in place, which is why the formatted number is read
			// back from the EditText on the next line.
			UtilToolKit.FormatJapaneseNumber(et.getEditableText());
			strPhone = et.getText().toString();
			String strTypename =   VCardKit.getTypeNameFromKey(_context,R.array.PhoneTypeItemString, R.array.PhoneTypeItemString_KEY, strType);
			LinearLayout ll = (LinearLayout) ((Activity)_context).getLayoutInflater().inflate(R.layout.info_list_item, null);
			// This Integer tag stays when no lookup ran, and onPostExecute then treats the row as
			// state -1.
			ll.setTag(position);
			ImageView ico = (ImageView)ll.findViewById(R.id.ImageView01);
			ico.setVisibility(View.INVISIBLE);
			
			TextView txt1 = (TextView)ll.findViewById(R.id.TextView01);
			TextView txt2 = (TextView)ll.findViewById(R.id.TextView02);
			txt1.setTextColor(textColor);
			txt2.setTextColor(textColor);
			txt1.setEllipsize(TruncateAt.END);
			txt1.setText(strTypename);
			txt2.setText(strPhone);
			txt2.setEllipsize(TruncateAt.END);

			// The row view is both the task's target and its parameter. A new task starts each
			// time getView rebuilds this row.
			new AsyncGetPhoneStateTack(ll, position, cardInfo).execute(ll);
			convertView.addView(ll);
		}
		return convertView;
	}

	// Looks up the state of a phone number in the background and marks its row
	public class AsyncGetPhoneStateTack extends AsyncTask<View, Integer, View>{
		View listItemView = null;
		int position = 0;
		CardInfo cardinfo = null;
		GroupBean gb = null;
		Handler thandler = new Handler();
		String state = "-1";
		public AsyncGetPhoneStateTack(View itemview,int post,CardInfo ci){
			cardinfo= ci;
			position = post;
			listItemView = itemview;
		}
		@Override
		protected View doInBackground(View... params) {
			View view = params[0];
			// Only a non-empty list is checked here; getPhoneView starts the task only for an
			// index inside the list.
			if (cardinfo !=null && cardinfo.Phone != null && cardinfo.Phone.size()>0 ){
				String ftext = cardinfo.Phone.get(position);
				if (ftext!=null && ftext.trim().length()>0){
					ftext = ftext.replace(" ","").replace("-","");
					// Uri.encode percent-escapes the number, e.g. a leading + becomes %2B.
					String state  = httpKit.getHttpDate("http://status.example/getphonestate.php?phonenum="+Uri.encode(ftext.trim()));
					if (UtilToolKit.isNull(state.trim()))
						state = "-1,0";
					// A reply of "1,0" gives {"1","0"}; onPostExecute reads only the first
					// element.
					cardinfo.state= state.trim().split(",");
					view.setTag(cardinfo.state);
					UtilToolKit.OutMsg("getHttpDate:"+state);
					UtilToolKit.OutMsg("cardinfo.Phone.get:"+cardinfo.Phone.get(position)+"   state:"+state);
				}
			}
			return view;
		}
		
		/**
		 * Runs on the UI thread. A first state element of "1" shows the phone icon with green
		 * number text, "2" the cancel icon with red text, and anything else clears the icon. The
		 * element is also stored as the number TextView's tag.
		 */
		@Override
		protected void onPostExecute(View view)
		{
			// A blank number leaves the row's Integer position tag: it has no state.
			String[] state = view.getTag() instanceof String[] ? (String[])view.getTag() : new String[]{"-1"};
			ImageView iconState = (ImageView) listItemView.findViewById(R.id.imageView1);
			TextView txtPhoneNum = (TextView) listItemView.findViewById(R.id.TextView02);
			txtPhoneNum.setTag(state[0]);
			UtilToolKit.OutMsg("cardinfo.Phone.get:"+cardinfo.Phone.get(position).toString());

			// The icon is made visible in every case; for an unknown state it is visible but
			// empty.
			if (iconState != null)
				iconState.setVisibility(View.VISIBLE);
			if (state[0].trim().equalsIgnoreCase("1")){
				
				if (iconState != null)
					iconState.setImageResource(R.drawable.ic_listmenu_phone);
				
				txtPhoneNum.setTextColor(0xff00ff00);
			}else if (state[0].trim().equalsIgnoreCase("2")){

				if (iconState != null)
					iconState.setImageResource(R.drawable.ic_call_cancel);
				txtPhoneNum.setTextColor(Color.RED);
			}else{
				if (iconState != null)
					iconState.setImageResource(0);
			}
		}
		
	}


	/**
	 * Builds one mail row with a theme icon; the type key becomes a display name through the
	 * paired EmailTypeItemString arrays. An out-of-range index gives an empty container.
	 */
	private View getMailView(int position)
	{
		LinearLayout convertView = new LinearLayout(_context);
		convertView.setOrientation(LinearLayout.VERTICAL);
		if (position >=0 && position<cardInfo.Mail.size()){
			String strMail = cardInfo.Mail.get(position);
			String strType = cardInfo.MailType.get(position);
			String strTypename =   VCardKit.getTypeNameFromKey(_context,R.array.EmailTypeItemString, R.array.EmailTypeItemString_KEY, strType);
			
			LinearLayout ll = (LinearLayout) ((Activity)_context).getLayoutInflater().inflate(R.layout.info_list_item, null);
			ImageView ico = (ImageView)ll.findViewById(R.id.ImageView01);
			switch(VCardKit.ThemeID){
			case 0:
				ico.setImageResource(R.drawable.ico_list_mail);
				break;
			case 1:
				ico.setImageResource(R.drawable.ico_list_mail1);
				break;
			}
			
			TextView txt1 = (TextView)ll.findViewById(R.id.TextView01);
			TextView txt2 = (TextView)ll.findViewById(R.id.TextView02);
			txt1.setTextColor(textColor);
			txt2.setTextColor(textColor);
			txt1.setEllipsize(TruncateAt.END);
			txt1.setText(strTypename);
			txt2.setText(strMail);
			txt2.setEllipsize(TruncateAt.END);
			
			convertView.addView(ll);
		}
		return convertView;
	}
	/**
	 * Single URL row. getView calls this only when urlcount is 1, so strUrl is non-null and
	 * non-blank here.
	 */
	private View getUrlView()
	{
		LinearLayout convertView = new LinearLayout(_context);
		convertView.setOrientation(LinearLayout.VERTICAL);
		
		if (cardInfo.strUrl.trim().length()>0){

			LinearLayout ll = (LinearLayout) ((Activity)_context).getLayoutInflater().inflate(R.layout.info_list_item, null);
			ImageView ico = (ImageView)ll.findViewById(R.id.ImageView01);
			switch(VCardKit.ThemeID){
			case 0:
				ico.setImageResource(R.drawable.ico_list_world);
				break;
			case 1:
				ico.setImageResource(R.drawable.ico_list_world1);
				break;
			}
			
			TextView txt1 = (TextView)ll.findViewById(R.id.TextView01);
			TextView txt2 = (TextView)ll.findViewById(R.id.TextView02);
			txt1.setTextColor(textColor);
			txt2.setTextColor(textColor);
			txt1.setEllipsize(TruncateAt.END);
			txt1.setText(R.string.Url);
			txt2.setText(cardInfo.strUrl);
			txt2.setEllipsize(TruncateAt.END);
			convertView.addView(ll);
		}
		return convertView;
	}

	/**
	 * Single birthday row, reached from getView only when birthdaycount is 1, so strBrithDay is
	 * non-null here.
	 */
	private View getBrithDayView()
	{
		LinearLayout convertView = new LinearLayout(_context);
		convertView.setOrientation(LinearLayout.VERTICAL);
		
		if (cardInfo.strBrithDay.trim().length()>0){
			LinearLayout ll = (LinearLayout) ((Activity)_context).getLayoutInflater().inflate(R.layout.info_list_item, null);
			ImageView ico = (ImageView)ll.findViewById(R.id.ImageView01);
			switch(VCardKit.ThemeID){
			case 0:
				ico.setImageResource(R.drawable.ico_list_birthday);
				break;
			case 1:
				ico.setImageResource(R.drawable.ico_list_birthday1);
				break;
			}
			
			TextView txt1 = (TextView)ll.findViewById(R.id.TextView01);
			TextView txt2 = (TextView)ll.findViewById(R.id.TextView02);
			txt1.setTextColor(textColor);
			txt2.setTextColor(textColor);
			txt1.setEllipsize(TruncateAt.END);
			txt1.setText(R.string.birthday);
			txt2.setText(cardInfo.strBrithDay);
			txt2.setEllipsize(TruncateAt.END);
			convertView.addView(ll);
		}
		return convertView;
	}
	/**
	 * Builds the one ringtone row. Its value defaults to the ringtoneempty string and becomes the
	 * ringtone's title when strRingtone_uri is non-blank and resolves.
	 */
	private View getRingtoneView()
	{
		LinearLayout convertView = new LinearLayout(_context);
		convertView.setOrientation(LinearLayout.VERTICAL);
		String rname = _context.getString(R.string.ringtoneempty);
		if (cardInfo.strRingtone_uri.trim().length()>0){
			Ringtone ringtone = RingtoneManager.getRingtone(_context, Uri.parse(cardInfo.strRingtone_uri));
			// A ringtone that no longer resolves keeps the "no ringtone" label.
			if (ringtone != null)
				rname = ringtone.getTitle(_context);
		}
			LinearLayout ll = (LinearLayout) ((Activity)_context).getLayoutInflater().inflate(R.layout.info_list_item, null);
			ImageView ico = (ImageView)ll.findViewById(R.id.ImageView01);
			ico.setImageResource(R.drawable.ic_ringtone_call);
			TextView txt1 = (TextView)ll.findViewById(R.id.TextView01);
			TextView txt2 = (TextView)ll.findViewById(R.id.TextView02);
			txt1.setEllipsize(TruncateAt.END);
			txt1.setText(R.string.callringtone);
			txt2.setText(rname);
			txt2.setEllipsize(TruncateAt.END);
			txt1.setTextColor(textColor);
			txt2.setTextColor(textColor);
			convertView.addView(ll);
		return convertView;
	}
	/**
	 * Builds three stacked rows for one address, with ids LinearLayout01 to 03. The first shows
	 * the type name and field 5, the second fields 4 and 3 joined by a space, and the third field
	 * 2. Fields are the ;-separated parts after the front is padded to six, and parts past index 5
	 * are not shown.
	 */
	private View getAddressView(int position)
	{
		LinearLayout convertView = new LinearLayout(_context);
		convertView.setOrientation(LinearLayout.VERTICAL);
		if (position >=0 && position<cardInfo.PosterArea.size()){
			LinearLayout ll = (LinearLayout) ((Activity)_context).getLayoutInflater().inflate(R.layout.info_list_item, null);
			ll.setId(R.id.LinearLayout01);
			ImageView ico = (ImageView)ll.findViewById(R.id.ImageView01);
			switch(VCardKit.ThemeID){
			case 0:
				ico.setImageResource(R.drawable.ico_list_home);
				break;
			case 1:
				ico.setImageResource(R.drawable.ico_list_home1);
				break;
			}
			TextView txt1 = (TextView)ll.findViewById(R.id.TextView01);
			TextView txt2 = (TextView)ll.findViewById(R.id.TextView02);
			txt1.setTextColor(textColor);
			txt2.setTextColor(textColor);
			txt1.setEllipsize(TruncateAt.END);
			txt1.setText(R.string.home);
			if (cardInfo.PosterArea.size()>0){
				// The appended " ;" keeps trailing empty fields that String.split would drop:
				// "a;b;;" becomes "a;b;; ;" and splits into four parts, the last one a space.
				String addstr = cardInfo.PosterArea.get(position) + " ;";

				txt1.setText( VCardKit.getTypeNameFromKey(_context,R.array.PostalAddressString, R.array.PostalAddressString_KEY, cardInfo.PosterAreaType.get(position)));
				
				String [] strAdd = addstr.split(";");
				
				// Pad the front so the address always has at least six fields
				String strtmp = "";
				// The cases fall through, so a split of length n below six gets 6 - n padding
				// fields: length 1 gets five, length 5 gets one. For example, "A;B;C" splits into
				// three parts and gets " ; ; ;" in front, giving [" "," "," ","A","B","C "]. The
				// rows then show "C", "B A" and an empty line.
				switch(strAdd.length){
				case 1 :
					strtmp += " ;";

				case 2 :
					strtmp += " ;";

				case 3 :
					strtmp += " ;";

				case 4 :
					strtmp += " ;";

				case 5 :
					strtmp += " ;";
					break;
				}
				if (strAdd.length<6){
					strAdd = (strtmp + addstr).split(";");
				}
				txt2.setText(strAdd[5].trim());
				txt2.setEllipsize(TruncateAt.END);
				convertView.addView(ll);
				LinearLayout ll1 = (LinearLayout) ((Activity)_context).getLayoutInflater().inflate(R.layout.info_list_item, null);
				ll1.setId(R.id.LinearLayout02);
				ImageView ico1 = (ImageView)ll1.findViewById(R.id.ImageView01);
				ico1.setVisibility(View.INVISIBLE);
				TextView txt11 = (TextView)ll1.findViewById(R.id.TextView01);
				TextView txt21 = (TextView)ll1.findViewById(R.id.TextView02);
				txt11.setTextColor(textColor);
				txt21.setTextColor(textColor);
				txt11.setEllipsize(TruncateAt.END);
				txt11.setText("");
				txt21.setText(strAdd[4].trim()+  " "+strAdd[3].trim());
				txt21.setEllipsize(TruncateAt.END);
				convertView.addView(ll1);

				LinearLayout ll2 = (LinearLayout) ((Activity)_context).getLayoutInflater().inflate(R.layout.info_list_item, null);
				ll2.setId(R.id.LinearLayout03);
				ImageView ico2 = (ImageView)ll2.findViewById(R.id.ImageView01);
				ico2.setVisibility(View.INVISIBLE);
				TextView txt12 = (TextView)ll2.findViewById(R.id.TextView01);
				TextView txt22 = (TextView)ll2.findViewById(R.id.TextView02);
				txt12.setTextColor(textColor);
				txt22.setTextColor(textColor);
				txt12.setEllipsize(TruncateAt.END);
				txt12.setText("");
				txt22.setText(strAdd[2].trim());
				txt22.setEllipsize(TruncateAt.END);
				convertView.addView(ll2);
				
			}
		}
		return convertView;
	}
	/**
	 * Builds one note row labeled with the note string in upper case and a theme icon. Unlike the
	 * other rows, the note text has no ellipsizing.
	 */
	private View getNodesView(int position)
	{
		LinearLayout convertView = new LinearLayout(_context);
		convertView.setOrientation(LinearLayout.VERTICAL);
		if (position >=0 && position<cardInfo.FreeInput.size()){
			String strText = cardInfo.FreeInput.get(position);
			String strType = _context.getString(R.string.note);
			String strTypename = strType.toUpperCase();
			
			LinearLayout ll = (LinearLayout) ((Activity)_context).getLayoutInflater().inflate(R.layout.info_list_item, null);
			// -1 means no icon when the theme is neither 0 nor 1; the layout's own image then
			// stays.
			int icoid = -1;
			
			switch(VCardKit.ThemeID){
			case 0:
				icoid = R.drawable.ico_list_note;
				break;
			case 1:
				icoid = R.drawable.ico_list_note1;
				break;
			}
			
			ImageView ico = (ImageView)ll.findViewById(R.id.ImageView01);
			if(icoid != -1)
				ico.setImageResource(icoid);

			ico.setVisibility(View.VISIBLE);
			TextView txt1 = (TextView)ll.findViewById(R.id.TextView01);
			TextView txt2 = (TextView)ll.findViewById(R.id.TextView02);
			txt1.setTextColor(textColor);
			txt2.setTextColor(textColor);
			txt1.setEllipsize(TruncateAt.END);

			txt1.setText(strTypename);
			txt2.setText(strText);
			convertView.addView(ll);
			
		}
		return convertView;
	}
	
	
	/**
	 * Builds one SNS row. The type is shown in lower case, except gree, which is shown as GREE,
	 * with an icon from getSNSTypeIcon. The unchanged type string is kept as the value TextView's
	 * tag, and the value may wrap over several lines.
	 */
	private View getSNSView(int position)
	{
		LinearLayout convertView = new LinearLayout(_context);
		convertView.setOrientation(LinearLayout.VERTICAL);
		UtilToolKit.OutMsg("sns:"+position);
		_context.getResources().getStringArray(R.array.SNSTypeItemString);

		if (position >=0 && position<cardInfo.SNS.size()){
			String strSns = cardInfo.SNS.get(position);
			String strType = cardInfo.SNSType.get(position);
			String strTypename = strType.toLowerCase();
			if(strTypename.equalsIgnoreCase("gree"))
				strTypename = strTypename.toUpperCase();
			LinearLayout ll = (LinearLayout) ((Activity)_context).getLayoutInflater().inflate(R.layout.info_list_item, null);
			int icoid = getSNSTypeIcon(strTypename);
			ImageView ico = (ImageView)ll.findViewById(R.id.ImageView01);
			if(icoid != -1)
				ico.setImageResource(icoid);

			ico.setVisibility(View.VISIBLE);
			TextView txt1 = (TextView)ll.findViewById(R.id.TextView01);
			TextView txt2 = (TextView)ll.findViewById(R.id.TextView02);
			txt1.setTextColor(textColor);
			txt2.setTextColor(textColor);
			txt1.setEllipsize(TruncateAt.END);
			txt1.setText(strTypename);
			txt2.setText(strSns);
			txt2.setSingleLine(false);
			txt2.setTag(strType);
			convertView.addView(ll);
		}
		return convertView;
	}
	/**
	 * Builds a new row on every call and ignores the recycled convertView. Each branch tests
	 * whether position lies past the previous sections and before the end of this one, then
	 * subtracts the earlier totals and the header. Example with 2 phones, 1 mail, a URL, 1
	 * address, no birthday, 1 SNS and 1 note: 0 name, 1–2 phones, 3 ringtone, 4 mail, 5 URL, 6
	 * address, 7 SNS and 8 note, matching a getCount of 9.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Row order: name, phones, ringtone, mails, url, addresses, birthday, SNS, notes
		try {
			UtilToolKit.OutMsg("getView position:"+position);
		if (position == 0) {
				convertView = this.getNickNameView();
			}
		else if(position > 0 && position < cardInfo.Phone.size() + 1){
			convertView = this.getPhoneView(position - 1);
			// Section tags mark the row kind; the name row and empty rows get none.
			convertView.setTag("PHONE");
		}
		else if(position > cardInfo.Phone.size() && position < cardInfo.Phone.size() + 1 + ringtone_count){
			convertView = this.getRingtoneView();
			convertView.setTag("RINGTONER");
		}
		else if(position > cardInfo.Phone.size() + ringtone_count && position < cardInfo.Phone.size() + 1 + cardInfo.Mail.size() + ringtone_count){
			convertView = this.getMailView(position - cardInfo.Phone.size() - ringtone_count - 1);
			convertView.setTag("MAIL");
		}
		else if(position > cardInfo.Phone.size() + cardInfo.Mail.size() + ringtone_count && position < cardInfo.Phone.size() + 1 + cardInfo.Mail.size() + urlcount + ringtone_count){
			convertView = this.getUrlView();
			convertView.setTag("URL");
		}
		else if(position > cardInfo.Phone.size() + cardInfo.Mail.size() + urlcount + ringtone_count && position < cardInfo.Phone.size() + 1 + cardInfo.Mail.size() + urlcount + cardInfo.PosterArea.size() + ringtone_count){
			// Index within the addresses: in the example above, position 6 gives 6 - (2 + 1 + 1 +
			// 1) - 1 = 0.
			convertView = this.getAddressView(position - (cardInfo.Phone.size() + ringtone_count + cardInfo.Mail.size() + urlcount) - 1);
			convertView.setTag("ADDRESS");
		}
		else if(position > cardInfo.Phone.size() + cardInfo.Mail.size() + urlcount + cardInfo.PosterArea.size() + ringtone_count && position < cardInfo.Phone.size() + 1 + cardInfo.Mail.size() + urlcount + cardInfo.PosterArea.size() + birthdaycount + ringtone_count){
			convertView = this.getBrithDayView();
			convertView.setTag("DAY");
		}
		else if(position > cardInfo.Phone.size() + cardInfo.Mail.size() + urlcount + cardInfo.PosterArea.size() + birthdaycount + ringtone_count && position < cardInfo.Phone.size() + 1 + cardInfo.Mail.size() + urlcount + cardInfo.PosterArea.size()+ birthdaycount + ringtone_count + cardInfo.SNS.size()){
			convertView = this.getSNSView(position - (cardInfo.Phone.size() + ringtone_count + cardInfo.Mail.size() + urlcount + cardInfo.PosterArea.size()+ birthdaycount) - 1);
			convertView.setTag("SNS");
		}
		else if(position > cardInfo.Phone.size() + cardInfo.Mail.size() + urlcount + cardInfo.PosterArea.size() + cardInfo.SNS.size() + birthdaycount + ringtone_count && position < cardInfo.Phone.size() + 1 + cardInfo.Mail.size() + urlcount + cardInfo.PosterArea.size() + cardInfo.SNS.size() + birthdaycount + ringtone_count + cardInfo.FreeInput.size()){
			convertView = this.getNodesView(position - (cardInfo.Phone.size() + ringtone_count + cardInfo.Mail.size() + urlcount + cardInfo.PosterArea.size() + birthdaycount + cardInfo.SNS.size()) - 1);
			convertView.setTag("NODES");
		}
		else{
			// A position past the last section, e.g. when a list shrank after getCount, gets an
			// empty View.
			convertView = new View(_context);
		}
		// This also throws when getNickNameView returned null, which sends control to the catch
		// below.
		convertView.setPadding(0, 5, 0, 5);
		}
	catch (Exception e){
		e.printStackTrace();
		// An empty row, as for a position past the last item, not the view passed in.
		convertView = new View(_context);
	}
		return convertView;
	}
	
	/**
	 * Matches the type case-insensitively against a fixed set of service names. -1 means no icon,
	 * and callers then leave the layout's default image.
	 */
	public int getSNSTypeIcon(String strType){
		int icoid;
		
		if (strType.equalsIgnoreCase("twitter"))
			icoid = R.drawable.ico_list_twitter;
		else if (strType.equalsIgnoreCase("mixi"))
			icoid = R.drawable.ic_sns_mixi;
		else if (strType.equalsIgnoreCase("facebook"))
			icoid = R.drawable.ic_sns_facebook;
		else if (strType.equalsIgnoreCase("flickr"))
			icoid = R.drawable.ic_sns_flickr;
		else if (strType.equalsIgnoreCase("tumblr"))
			icoid = R.drawable.ic_sns_tumblr;
		else if (strType.equalsIgnoreCase("sns"))
			icoid = R.drawable.ic_sns_sns;
		else if (strType.equalsIgnoreCase("gree"))
			icoid = R.drawable.ic_sns_gree;
		else 
			icoid = -1;
		
		return icoid;
	}

	/**
	 * No item objects back the rows; getView builds them straight from cardInfo.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Total rows: the header, one ringtone row, and every phone, mail, address, SNS and note
	 * entry, plus URL and birthday rows when present. This must equal the end of the last range in
	 * getView. The birthday test here repeats the constructor's test that sets birthdaycount.
	 */
	@Override
	public int getCount() {
		int listsize = cardInfo.PosterArea.size() + 1 + cardInfo.FreeInput.size() + cardInfo.Phone.size() + cardInfo.Mail.size() + cardInfo.SNS.size() + urlcount + ringtone_count;
		if(cardInfo.strBrithDay!=null && cardInfo.strBrithDay.trim().length() > 0)
			listsize ++;
		return listsize;
	}
}
