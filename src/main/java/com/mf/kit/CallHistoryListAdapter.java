/*
 * Supplies rows for a call history list: each CardInfo in cardlist is bound into a
 * listview_card_item view showing the formatted first number, the call time, a call type icon, a
 * group color strip and a random placeholder head image. Binding then starts a LoadlogobmpThread,
 * which fetches the photo and contact name off the UI thread and posts them back through a
 * Handler, and also starts an AsyncGetPhoneStateTack on the row. Each row's root view is tagged
 * with its CardInfo, and the posted update checks that tag before writing. When QuickCallState is
 * "1", taps on the name or number dial the first phone, and taps or long taps on the head image go
 * to the hosting CallHistoryAct with the row view.
 */
package com.mf.kit;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mf.app.MyPhoneBook.CallHistoryAct;
import com.mf.app.MyPhoneBook.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * One instance serves as the click and long click listener for the widgets of every row it binds;
 * onCheckedChanged expects the button tag to hold an Integer position.
 */
public class CallHistoryListAdapter  extends BaseAdapter implements CompoundButton.OnCheckedChangeListener,View.OnClickListener, View.OnLongClickListener
{
	public static final String TAG="CallHistoryListAdapter";
	/**
	 * Data source read by position; getCount reports 0 while it is null.
	 */
	public List<CardInfo> cardlist;
	private Context _context;
	private Bitmap mIcon1;  
    private Bitmap mIcon2;
    boolean  selectMode=false;
    long groupid=-1;
    private GroupBean gb=null;
    
    /**
     * One Boolean per cardlist position, all false after initCheckList; it stays null until that
     * runs, and onCheckedChanged reads its size.
     */
    public  List <Object> checkList=null;
    
    /**
     * Holds only the loader started by the latest bind; each bind replaces it.
     */
    LoadlogobmpThread loadbmp=null;
     
    public static class ViewHolder  
    {   
        CardInfo ci;
        ImageView icon;  
        TextView name;  
        TextView text;  
    } 
    
	
	/**
	 * Keeps the caller's list itself rather than a copy. The context must be an Activity for
	 * getView to inflate rows, and a CallHistoryAct for head image taps.
	 */
	public CallHistoryListAdapter(Context context, List<CardInfo> cilist,int type)
	{
		_context = context;
		cardlist=cilist;
	}
	
    /**
     * Sorts the given list in place and returns that same list; an empty list is returned
     * untouched.
     */
    private List<CardInfo> getData(List<CardInfo> list) {
        if (! list.isEmpty()) {
            // sort by the name index of each character of NameKey
            Collections.sort(list, new Comparator<CardInfo>() {   
                @Override  
                public int compare(CardInfo object1, CardInfo object2) {   
                	// Cards that are null or have no NameKey sort after all others.
                	if (object1 == null  ||  UtilToolKit.isNull(object1.NameKey))
                		return 1;
                	if (object2 == null ||UtilToolKit.isNull(object2.NameKey))
                		return -1;
                	int cindex1=0;
                	int cindex2=0;
                	int cnum1,cnum2;
                	do{
	                	String str1=object1.NameKey.toLowerCase(); 
	                    String str2=object2.NameKey.toLowerCase();                     
	                    
	                    // Only characters before the last are compared. For "ab" against "abcd",
	                    // 'a' matches at index 0, then index 1 reaches the end of "ab" while
	                    // "abcd" still has characters, so the result is 1 and "ab" sorts after
	                    // "abcd". For "ab" against "ac" the result is 0.
	                    if (cindex1>=(str1.length()-1))
	                    	return (cindex1<(str2.length()-1))?1:0;
	                    String strchar1=str1.substring(cindex1,cindex1+1);
	                    
	                    if(cindex2>=(str2.length()-1))
	                    	return (cindex2<(str1.length()-1))?-1:0;
	                    String strchar2=str2.substring(cindex2,cindex2+1);
	                    
	                    int[] index1=VCardKit.getNameIndex(_context,strchar1);
	                    int[] index2=VCardKit.getNameIndex(_context,strchar2);
	                    // Only the second element of the getNameIndex result is compared; the loop
	                    // goes on while both characters give the same value.
	                    cnum1=index1[1];
	                    cnum2=index2[1];
	                    cindex1++;
	                    cindex2++;
                	}
                	while(cnum1==cnum2);
                	return cnum1-cnum2;
                	
                }   
            });  
        }
        return list;
    }
    
    /**
     * Sized to cardlist when called, so it must run again after the list changes length, or
     * onCheckedChanged drops out-of-range positions.
     */
    private void initCheckList(){
    	checkList = new ArrayList<Object>();  
        for (int i = 0; i < cardlist.size(); i++) {  
            checkList.add(i, false);  
        }  
    }  
    
    
    
	@Override
	public int getCount() {
		return cardlist == null?0:cardlist.size();
	}

	/**
	 * Returns the position, not the CardInfo; the card is reached through cardlist or the row
	 * view's tag.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override  
    public View getView(final int position, View convertView, final ViewGroup parent) {  
        View  itemView=null ;
		try {
			
			// Recycled rows keep every widget and listener from their previous card, so
			// intListItemView must reset each one.
			if (convertView == null) {  
			    itemView= ((Activity) _context).getLayoutInflater().inflate( R.layout.listview_card_item,null);  
			} else {  
				itemView = convertView;  
			}  
			
			// Even rows are transparent and odd rows get a half-opaque color chosen by theme;
			// themes 2 and 3 set nothing, so the row keeps its current background.
			if (position%2 == 0)
			{
				itemView.setBackgroundColor(Color.TRANSPARENT);
			}
			else
			{
				switch(VCardKit.ThemeID)
				{
				case 0: itemView.setBackgroundColor(0x80000000);  break;
				case 1: itemView.setBackgroundColor(0x80F4E5A2); 
				break;
				case 2: break;
				case 3:break;
				}
			}  
			if (itemView!=null){
				
                this.intListItemView(itemView,position);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
        return itemView;  
    }  
      
    /**
     * Rebinds every widget of a row for the card at position, resetting texts and icons before
     * filling them so no value from a recycled card remains.
     */
    public void intListItemView(View searchItemView,int position){
    	UtilToolKit.OutMsg("-------------------intListItemView--------------");
    	CardInfo ci=null;
    	try {
		    UtilToolKit.OutMsg("intListItemView position:"+position);
		    if (cardlist!=null)
		    	ci=cardlist.get(position);
		    // If cardlist is null, ci stays null and this line throws; the catch at the end leaves
		    // the row unbound.
		    UtilToolKit.OutMsg("GB:"+ci.GB);
		    ImageView icon=(ImageView)searchItemView.findViewById(R.id.imgHead);
		    
		    if(ci != null){
		    	searchItemView.setTag(ci);
		    }
		    View groupColorV = searchItemView.findViewById(R.id.GroupColorView);
		    // Both gradient stops are the same color, giving a plain strip that is replaced below
		    // when the card has a group.
		    GradientDrawable grad  = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
					new int[] {0xFFA9C907,0xFFA9C907});
	    	groupColorV.setBackgroundDrawable(grad);
	    	GradientDrawable grad1;
	    	
		    TextView txtNickName = (TextView)searchItemView.findViewById(R.id.txtNickName);
		    txtNickName.setTextSize(20);
		    txtNickName.setSingleLine(true);
		    TextView txtPhoneNum = (TextView) searchItemView.findViewById(R.id.txtPhoneNum);
		    txtPhoneNum.setTextSize(19);
		    TextView txtCallDate=(TextView) searchItemView.findViewById(R.id.txtDate);
		    txtCallDate.setTextSize(12);
		    txtCallDate.setSingleLine(true);
		    
            // With quick call off, the name and number are made neither focusable nor clickable so
            // taps reach the list row instead.
            if (UtilToolKit.QuickCallState.equalsIgnoreCase("1")){
                txtPhoneNum.setOnClickListener(this);
                txtNickName.setOnClickListener(this);
                icon.setOnClickListener(this);
                icon.setOnLongClickListener(this);
            }else{
                txtPhoneNum.setFocusable(false);
                txtNickName.setFocusable(false);
                txtPhoneNum.setClickable(false);
                txtNickName.setClickable(false);
            }
		    
		    switch (VCardKit.ThemeID)
            {
                 case 0:
                     txtPhoneNum.setTextColor(0xff92bdc6);
                     txtNickName.setTextColor(0xffffffff);
                     txtCallDate.setTextColor(0xff7d7d7d);
                     break;
                 case 1:
                 	txtNickName.setTextColor(0xff000000);
                     txtPhoneNum.setTextColor(0xffdd7213);
                     txtCallDate.setTextColor(0xff7d7d7d);
                     break;
            }
		    
		    // linear1 and linear4 both refer to the same linearLayout4 view.
		    LinearLayout linear1=(LinearLayout) searchItemView.findViewById(R.id.linearLayout4);
		    
		    LinearLayout linear4=(LinearLayout) searchItemView.findViewById(R.id.linearLayout4);
		    LinearLayout linear5=(LinearLayout) linear4.findViewById(R.id.LinearLayout07);
		    
		    ImageView imgCallType;
		    // the call type icon container is created once and reused with the item view
		    if (linear5==null)
		    {
		    	linear5 = new LinearLayout(_context);
		    	// Giving the container this id lets the findViewById above find it when the row is
		    	// rebound.
		    	linear5.setId(R.id.LinearLayout07);
		    	linear5.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.MATCH_PARENT));
		    	linear5.setPadding(0,0,5,0);
		    	linear5.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		    	
		    	
		    	 imgCallType=new ImageView(_context);
		    	 imgCallType.setId(R.id.ImageView_title_right);
		    	linear5.addView(imgCallType);
		    	
		    	
		    	
		    	linear4.addView(linear5);
			}else{
				imgCallType=(ImageView) linear5.findViewById(R.id.ImageView_title_right); 
			}
		    imgCallType.setImageResource(0);
		    if (imgCallType!=null){
		    	// Values 1 to 4 pick an icon, and any other value leaves the icon empty.
		    	int calltype=ci.calltype;
		    	if (calltype==1){
		    		imgCallType.setImageResource(R.drawable.ic_call_in);
		    	}
		    	if (calltype==2){
		    		imgCallType.setImageResource(R.drawable.ic_call_out);
		    	}
		    	if (calltype==3){
		    		imgCallType.setImageResource(R.drawable.ic_call_missed);
		    	}
		    	if (calltype==4){
		    		imgCallType.setImageResource(R.drawable.ic_call_cancel);
		    	}
		    	
		    	// Layout params are set again on every bind, whichever icon was picked.
		    	imgCallType.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		    }
		    
		    linear1.setVisibility(View.VISIBLE);
		    txtPhoneNum.setText("");
	    	// The name shows the unknown placeholder until the loader posts the contact name.
	    	txtNickName.setText(R.string.phonebookunknow);
	    	txtCallDate.setText("");
	    	txtPhoneNum.setTag(ci);
	    	txtNickName.setTag(ci);
		    if (ci!=null){
		    	// A new random placeholder is picked on each bind, so the same card can show
		    	// different placeholders between rebinds.
		    	int resid=UtilToolKit.getRandCode(0, 19);
		    	icon.setImageResource(VCardKit.headImgTmp[resid]);
		    	// The icon's tag is the row view; onClick and onLongClick pass it on to
		    	// CallHistoryAct.
		    	icon.setTag(searchItemView);
		    	// A new thread is started on every bind and is not stopped when the row is
		    	// recycled; the tag check in its posted Runnable keeps stale results off the row.
		    	loadbmp=new LoadlogobmpThread(searchItemView,position,ci); 
		    	loadbmp.start();
		    	System.out.println("name:"+txtNickName.getText()+":"+position);
		    					    	
		    	String ftext=null;
		    	if (ci.Phone!=null&&ci.Phone.size()>0){
		    		String temp=ci.Phone.get(0);
		    		if (temp!=null){
		    			// The EditText only supplies an Editable that FormatJapaneseNumber
		    			// rewrites in place, and the formatted text is read back from it.
		    			EditText et=new EditText(_context);
			    		et.setText(temp);
			    		UtilToolKit.FormatJapaneseNumber(et.getEditableText());
		    			ftext=et.getText().toString();
		    			
				    	txtPhoneNum.setText(ftext);	
		    		}
			     }
		    	
		    	SimpleDateFormat sdf=new SimpleDateFormat("yyyy/MM/dd HH:mm");
		    	// callTime is read as epoch milliseconds and shown in the default time zone as
		    	// year/month/day hour:minute.
		    	Date calldate=new Date(ci.callTime);
		    	txtCallDate.setVisibility(View.VISIBLE);
			    	txtCallDate.setText(sdf.format(calldate));
			    	
			    	GroupBean gb = ci.GB;
					if (gb!=null)
					{
						// The bottom stop is opaque and the top has alpha 0x88; adding these
						// constants sets the alpha byte only if the teamColors entry has no alpha
						// bits of its own.
						grad1  = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
							new int[] {0xff000000+VCardKit.teamColors[gb.getColorIndex()],
							0x88000000+VCardKit.teamColors[gb.getColorIndex()]});
			    		groupColorV.setBackgroundDrawable(grad1);
					}
			    	new AsyncGetPhoneStateTack(searchItemView,0,ci).execute(searchItemView);
			    						    	
			     }
		    
    	} catch (Exception e) {
				e.printStackTrace();
    }
        		
      
    }
    
    /**
     * Loads a card's photo and name off the UI thread, then writes them into the row on the UI
     * thread.
     */
    private class LoadlogobmpThread extends Thread{
    	View listItemView=null;
    	int position=0;// position==ListItemView's.position
    	CardInfo cardinfo=null;
    	
    	/**
    	 * Created inside the constructor, which runs on the UI thread during binding, so posts
    	 * reach the main looper.
    	 */
    	Handler thandler=new Handler();
    	public  LoadlogobmpThread(View itemview,int post,CardInfo ci){
    		cardinfo=ci;
    		position=post;
    		listItemView=itemview;
    		   		
    	}
    	@Override
		public void run() {
    		// The photo is cached on the CardInfo and fetched once per card, while the name lookup
    		// runs on every bind.
    		if(cardinfo.logbmp==null)
    			cardinfo.logbmp=ContactKit5.getPhoto(_context,cardinfo.PeopleCursorid);
    		
    		    		
    		ContactKit5.setContactNameToCardInfo(cardinfo.PeopleCursorid+"",_context, cardinfo);
    		// only update the view if it still shows this card, checked on the UI thread when the
    		// post runs, since the row may be rebound to another card before then
    		if (listItemView!=null){    			
    			
				 thandler.post(
						    new Runnable() {
							   @Override
							   public void run() {   
								    if (listItemView.getTag()!=cardinfo)
								    	return;
								    ImageView icon = (ImageView) listItemView.findViewById(R.id.imgHead);
								    TextView txtNickName = (TextView)listItemView.findViewById(R.id.txtNickName);
								    // Shows "lastName fristName" when that string is not empty,
								    // otherwise the trimmed NikeName if present.
								    if (!UtilToolKit.isNull(cardinfo.lastName+" "+cardinfo.fristName))
								    	txtNickName.setText(cardinfo.lastName+" "+cardinfo.fristName);
								    else if(cardinfo.NikeName!=null)
										txtNickName.setText(cardinfo.NikeName.trim());
								    // The grey color depends only on NikeName being empty,
								    // whichever text was shown.
								    if(UtilToolKit.isNull(cardinfo.NikeName))
								    	txtNickName.setTextColor(0xff888888);
								    if(cardinfo.logbmp!=null) 
								    	icon.setImageBitmap(cardinfo.logbmp);
							   }
							  });
	    		
	    	} 
	    } 
    	public void cancel(){
    		
		}    	 
    }
	
    /**
     * Stores the new state at the position held in the button's tag; a tag that is not an Integer
     * throws, and positions outside checkList are ignored.
     */
    @Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){

		if(buttonView.getTag() != null)
		{
			int position = (Integer) buttonView.getTag();
			
			System.out.println("onCheckedChanged:"+position+" checkList.size():"+checkList.size());
			if(position >= 0 && position<checkList.size())
				checkList.set(position, buttonView.isChecked());
		}
		
		
		
	}

	@Override
	public void onClick(View v) {
		CardInfo curCardInfo=null;
		switch (v.getId())
		{
			// The head image's tag is the row view, passed on with position and id 0.
			case R.id.imgHead:
				CallHistoryAct chac = (CallHistoryAct)_context;
				chac.onItemClick(null,(View)v.getTag(), 0,0);
				break;
			case R.id.txtPhoneNum:
			case R.id.txtNickName:
					
				curCardInfo = (CardInfo)v.getTag();
				if (curCardInfo != null)
				{
					try {
						// A first state of "2" sends the call through VCardKit.checkToCall and
						// leaves the switch; a null or empty state array throws here, is printed,
						// and falls through to dialing.
						if(curCardInfo.state[0].equalsIgnoreCase("2"))
                        {
						    VCardKit.checkToCall(_context,curCardInfo);
						    break;
                        }
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						// Dials only the first number, and shows phoneisempty when there is none
						// or it is empty.
						if (curCardInfo.Phone!=null&&curCardInfo.Phone.size()>0)
						{
							  String phonenum = curCardInfo.Phone.get(0);
	                            if (!UtilToolKit.isNull(phonenum)){
	                                
	                                UtilToolKit.openPhoneCall(_context, phonenum);
	                            }else{
	                                String strres=_context.getResources().getString(R.string.phoneisempty);
	                                Toast.makeText(_context, strres, Toast.LENGTH_SHORT).show();
	                            }
						}
						else{
                            String strres=_context.getResources().getString(R.string.phoneisempty);
                            Toast.makeText(_context, strres, Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
                        String strres=_context.getResources().getString(R.string.dataerror);
                        Toast.makeText(_context, strres, Toast.LENGTH_SHORT).show();
					}
				}
				
				
				break;
			default:
				break;
		}
		
	}
	
	
	
	@Override
	public boolean onLongClick(View v) {
		try {
			 switch (v.getId())
             {
             
                 case R.id.imgHead:                	 
                	 CallHistoryAct chac = (CallHistoryAct)_context;
     				 chac.onItemLongClick(null,(View)v.getTag(), 0,0);
                     break;
             }
		} catch (Exception e) {
			e.printStackTrace();
		}
       
		// Returns true even after an exception, so the long press is always consumed and no click
		// follows it.
		return true;
	}

}
