/*
 * Shows the contacts in the shared cursor ContactKit5.contactCursor as list or grid rows, and
 * builds a CardInfo for each row the first time it is drawn, storing it in cardlist. getView
 * inflates a layout chosen by VCardKit.UserListMode and sets the row background. intListItemView
 * then fetches the card's photo, first phone number and group, and calls setCardinfoToView to show
 * the number and head image. Section indexing goes to an AlphabetIndexer over the same cursor's
 * sort_key column. A tap on a name or number either opens the card editor or places a call. The
 * constructor reads the cursor, so it must be non-null before the adapter is created.
 */
package com.mf.kit;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.mf.app.MyPhoneBook.EditCardAct;
import com.mf.app.MyPhoneBook.R;

import java.util.List;

public class ContactCardListAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener,SectionIndexer ,View.OnClickListener{
	
    public static final String TAG = "CardListAdapter";
    private Context _context;       
    /**
     * Per-position cache of built cards, sized at cursor count plus 4 so it covers every row
     * getCount can report (count plus 3). For 10 contacts the array has 14 slots and getCount
     * returns 13. A null slot means the row has not been built yet.
     */
    public CardInfo[] cardlist;   
    boolean selectMode   =   false;
    long  groupid=-1;
    /**
     * Indexed by row position in onCheckedChanged, which reads its size, so it must be assigned
     * before any checkbox reports a change.
     */
    public List<Object> checkList =null;
    
    public static class ViewHolder{
    	TextView name;
    	TextView text;
    	ImageView icon;
    	CardInfo ci;
    }
    
    /**
     * Reset to false by the constructor and after every setCardinfoToView call.
     */
    public boolean isloadbmp =false;
    
    public int lastposition =0;
    
    public ContactCardListAdapter(Context context, List<CardInfo> cilist,boolean sMode,long gid) {
    	  int listcnt = 0;
        _context = context;
        listcnt = ContactKit5.contactCursor.getCount()+4;
        cardlist =new CardInfo[listcnt];
        groupid=gid;
        Log.d("CardListAdapter", "cardlist size:"+cardlist.length);
        isloadbmp  =false;
        // Each character of the alphabet string, including the leading space, becomes one section;
        // the indexer reads sort_key from the same cursor that supplies the rows.
        alphaIndexer = new AlphabetIndexer(ContactKit5.contactCursor
              ,ContactKit5.contactCursor
                  .getColumnIndex("sort_key"),
                  " ABCDEFGHIJKLMNOPQRSTUVWXYZ");
              sections = new String[1];
              sections[0] = "AAA";
    }    

    /**
     * A null cursor gives no rows. Otherwise a count of 5 stays 5, 6 becomes 9 and 20 becomes 23,
     * because every count of 6 or more reaches a count+3 branch.
     */
    public int getCount() {
    	if(ContactKit5.contactCursor==null)
    		return 0;
    	// more than five contacts get three extra trailing rows
    	if(ContactKit5.contactCursor.getCount()<=6)
    	{
    		if(ContactKit5.contactCursor.getCount()<=5)
  		      return ContactKit5.contactCursor.getCount();
  	    	else
  	          return ContactKit5.contactCursor.getCount()+3;
    	}
    	else
    	{
          return ContactKit5.contactCursor.getCount()+3;
    	}	
    }

    /**
     * Returns the position itself, not the card; the card for a row travels as the tag on the row
     * view and its text views.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Reuses convertView when it is given and inflates a new row only when it is null.
     */
    public View getView(int position, View convertView, ViewGroup parent) { 
        View searchItemView = null;
		if (convertView == null) {
	      if(VCardKit.UserListMode ==2)
			  searchItemView = ((Activity)_context).getLayoutInflater().inflate(R.layout.user_gridmode_item,null);
		    else
		    if(VCardKit.UserListMode ==1)
		    	searchItemView = ((Activity)_context).getLayoutInflater().inflate(R.layout.user_listmode_item,null);
		  }else {
			  searchItemView = convertView;
		  }
		// Even rows are always translucent black. Odd rows are translucent black under theme 0 and
		// translucent yellow under theme 1. Any other theme leaves a recycled view's earlier
		// background in place.
		if(position%2==0){
			searchItemView.setBackgroundColor(0x80000000);
		}else{
			switch(VCardKit.ThemeID){
			case 0: searchItemView.setBackgroundColor(0x80000000);break;
			case 1: searchItemView.setBackgroundColor(0x80F4E5A2);break;
			}
		}
		
		LinearLayout layout = (LinearLayout) searchItemView.findViewById(R.id.linearLayout6);
		if (searchItemView != null) {
		    intListItemView(searchItemView,position);
		}
		return searchItemView;
    } 
    
    public void intListItemView(View searchItemView,int position)
    {
    	 CardInfo  cardinfo =null;
    	 // Reads the cached card for this position; a null result sends the method down the build
    	 // path below.
    	 if(cardlist.length>0)
    	 {
    	    cardinfo =  cardlist[position];
    	 }

    	 ImageView iconState = (ImageView) searchItemView.findViewById(R.id.imageView1);
    	 // A recycled row may still hold the previous row's icon and text, so both are cleared
    	 // before the new card is shown.
    	 iconState.setVisibility(View.VISIBLE);
    	 iconState.setImageDrawable(null);
    	 
         TextView  txtNickName = ((TextView) searchItemView.findViewById(R.id.txtNickName));
         txtNickName.setPadding(1, 0, 0, 10);
     	 txtNickName.setSingleLine(true);
         TextView  txtPhoneNum = ((TextView) searchItemView.findViewById(R.id.txtPhoneNum));
         
         txtPhoneNum.setText("");
         txtNickName.setText("");
         // Click listeners are attached only when QuickCallState is "1". Otherwise this call does
         // not remove a listener set earlier on a recycled view.
         if(UtilToolKit.QuickCallState.equalsIgnoreCase("1"))
         {
        	 txtNickName.setOnClickListener(this);
        	 txtPhoneNum.setOnClickListener(this);
         }
         switch(VCardKit.ThemeID)
     	{
     	case 0:
     		txtPhoneNum.setTextColor(0xFF92BDC6);
     		txtNickName.setTextColor(0xFFDD7213);
     		break;
     	case 1:
     		txtNickName.setTextColor(0xFF000000);
     		txtPhoneNum.setTextColor(0xFFDD7213);
     		break;
     	}
         
         ImageView icon = (ImageView) searchItemView.findViewById(R.id.imgHead);
         LinearLayout linear1 =(LinearLayout) searchItemView.findViewById(R.id.linearLayout1);
         linear1.setVisibility(View.VISIBLE);
         final View groupColorV =  searchItemView.findViewById(R.id.GroupColorView);
         // Plain green gradient as the default stripe; it is replaced below when the card has a
         // group.
         GradientDrawable grad = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,new int[] {0xffa9c907,0xffa9c907}); 
         groupColorV.setBackgroundDrawable(grad); 
      
          icon.setImageResource(R.drawable.headimg);
         
        if(cardinfo==null)
        {
        	     UtilToolKit.OutMsg("-----------------CardListAdapter intListitemView--------------");
        		 cardinfo=new CardInfo();
        		 // Positions at or past the cursor count, which are the trailing extra rows, keep
        		 // the new empty CardInfo instead of reading the cursor.
        		 if(ContactKit5.contactCursor.getCount()>0&& position < ContactKit5.contactCursor.getCount())
        		 {
        		   ContactKit5.contactCursor.moveToPosition(position);
        		   cardinfo = ContactKit5.getCardInfoFromCursor(_context, ContactKit5.contactCursor);
        		 }
                 // Cached before the lookups below, so later binds of this position skip the
                 // cursor and provider queries. The photo, phone and group are each fetched only
                 // when still missing.
                 cardlist[position]= cardinfo;
        		 if(cardinfo.logbmp==null)
     	    	    cardinfo.logbmp = ContactKit5.getPhoto(_context, cardinfo.PeopleCursorid);
     	        
        		 if(cardinfo.Phone.size()==0)
        		 {
        		  String strNum = ContactKit5.getPhoneNumber(_context,  cardinfo.PeopleCursorid);
        		  cardinfo.Phone.add(strNum);
        		 }
        	     if(cardinfo.GB==null)
      		   	 cardinfo.GB =  VCardKit.getGroupBeanWithCardInfo(_context, cardinfo);
    	        
    	         cardinfo.tag=true;
         }
        
        	 // The tags carry the card to onClick, which reads it back from the tapped text view.
        	 txtPhoneNum.setTag(cardinfo);
        	 txtNickName.setTag(cardinfo);
        	 searchItemView.setTag(cardinfo);
        	 setCardinfoToView(searchItemView,  cardinfo);
        	 
         if(cardinfo!=null)
         {
        	 GroupBean gb = cardinfo.GB;
        	 if(gb!=null)
        	    {  	
        		    // The group's color index selects the color from teamColors. Adding 0xff000000
        		    // and 0x88000000 supplies the alpha for the two stops, so the stripe is opaque
        		    // at the bottom and alpha 0x88 at the top.
        		    int gcolor =  VCardKit.teamColors[gb.getColorIndex()];
        		     GradientDrawable grad1 = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,new int[] {0xff000000+gcolor,0x88000000+gcolor}); 
        	    	 groupColorV.setBackgroundDrawable(grad1); 
        	    }
        	 
        	 // empty placeholder row
        	 if(UtilToolKit.isNull(cardinfo.sFullFilePath)&&cardinfo.PeopleCursorid==-1)
        	 {
        		// The row tag is cleared and the contents hidden, and the method returns before
        		// the phone-state task starts for a row with no file path and no contact id.
        		searchItemView.setTag(null);
        		linear1.setVisibility(View.INVISIBLE); 
        		return;
        	 }
        	 
        	 UtilToolKit.OutMsg("cardInfo.NikeName:"+cardinfo.NikeName);
        	 UtilToolKit.OutMsg("cardInfo.lastName:"+cardinfo.lastName+" cardInfo.fristName:"+cardinfo.fristName);
        	 // Falls back to the nickname when the joined last and first name count as empty to
        	 // isNull. A blank last name shows only the first name; otherwise the row shows "last
        	 // first".
        	 if(UtilToolKit.isNull(cardinfo.lastName+" "+cardinfo.fristName) )
        	 {
        	     txtNickName.setText(cardinfo.NikeName);
        	 }
        	 else
        	 {
        		 if(cardinfo.lastName!=null&&cardinfo.lastName.trim().length()==0)
        		   txtNickName.setText(cardinfo.fristName);
        		 else
        		   txtNickName.setText(cardinfo.lastName+" "+cardinfo.fristName);
        	 }
         }
         
         // A new background task is started on every bind, with the row view and the card it
         // should fill.
         new AsyncGetPhoneStateTack(searchItemView,0,cardinfo).execute(searchItemView);
    } 
    
    public void setCardinfoToView(View listItemView,CardInfo cardinfo)
    {
       UtilToolKit.OutMsg("======setCardinfoToView===========");
         
    	 TextView  txtPhoneNum = ((TextView) listItemView.findViewById(R.id.txtPhoneNum));
    	 
    	 if (cardinfo.Phone != null&& cardinfo.Phone.size() > 0) {
             String ftext = cardinfo.Phone.get(0);
             if (ftext != null) {
 		        // The first number is set into a throwaway EditText and read back trimmed, so the
 		        // shown text is the editable form of that string.
 		        EditText et = new EditText(_context);
 		        et.setText(ftext);
 		        txtPhoneNum.setText(et.getText().toString().trim());
 		     }
          }

    	  ImageView icon  =  (ImageView) listItemView.findViewById(R.id.imgHead);

           // With no photo, the image view is cleared first and the card then gets a random head
           // bitmap, which is stored so later binds reuse it.
           if(cardinfo.logbmp==null)
           {
        	   icon.setImageBitmap(cardinfo.logbmp);
        	   {
        	     cardinfo.logbmp = UtilToolKit.getHeadRandBmp(_context);
        	   }
           }
           if(cardinfo.logbmp!=null)
           {
               icon.setImageBitmap(cardinfo.logbmp);
           }
           else
           {
               // Used only when even the random bitmap is null; getRandCode(0, 19) gives the index
               // into headImgTmp.
               int resid = UtilToolKit.getRandCode(0, 19);
               icon.setImageResource(VCardKit.headImgTmp[resid]);
           }
    		isloadbmp=false;
    }
    
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    	if(buttonView.getTag()!=null)
    	{
    	 // The button's tag must be an Integer row position. Untagged buttons are ignored, and
    	 // positions outside checkList leave it unchanged.
    	 int position = ((Integer)buttonView.getTag()).intValue();
    	 System.out.println("onCheckedChanged:"+position+" checkList.size():"+checkList.size());
    	 if(position>=0&&position<checkList.size())
    	 {
    	   checkList.set(position, buttonView.isChecked());
    	 }
       }
     }

    private AlphabetIndexer alphaIndexer;
    private String[] sections;
    
    public int getPositionForSection(int section) {
    	 int position=0;
    	 try
    	 {
    		// Any indexer failure is printed and gives position 0, so fast scrolling jumps to the
    		// top instead of failing.
    		position =  alphaIndexer.getPositionForSection(section);
    	 }
    	 catch(Exception e)
    	 {
    		 e.printStackTrace();
    	 }
    	return position;
    }
    
    public int getSectionForPosition(int position) {
   	 int spos =0;
   	 try
   	 {
   	   spos=alphaIndexer.getSectionForPosition(position);
   	 }
   	 catch(Exception e)
   	 {
   		 e.printStackTrace();
   	 }
   	 return spos;
    }
    
    public Object[] getSections() { 
    	// Returns the indexer's sections, one per alphabet character; the sections field is not
    	// used here.
    	return alphaIndexer.getSections();
    }
    
    public void onClick(View v) {
    	   switch(v.getId()){
    	   case R.id.txtPhoneNum:
    	   case R.id.txtNickName:
    		      // The card comes from the tag set in intListItemView; a placeholder row's text
    		      // views still carry a card object.
    		      CardInfo curCardInfo = (CardInfo)v.getTag();
    		      if(curCardInfo!=null)
    		      {
    		      // A non-empty default phone number turns the tap into opening the editor for
    		      // this card's file key instead of calling.
    		      if(!UtilToolKit.isNull(EditCardAct.defaultPhoneNumber))
    		      {
    		      String sfilekey= curCardInfo.sFileKey;
    		    	 ActivityControl.gotoEditMyCardAct(_context, sfilekey, "CardListAdapter");
    		      }
    		      else
    		      {
    		         try{    		         
    		        	 // A card whose first state is "2" goes through checkToCall, and the break
    		        	 // leaves the switch. A missing state array or entry throws, is printed,
    		        	 // and falls through to dialling directly.
    		        	 if(curCardInfo.state[0].equalsIgnoreCase("2"))
    		        	 {
    		        	   VCardKit.checkToCall(_context,curCardInfo);
    		        	   break;
    		        	 }
    		         }catch(Exception e)
    		         {
    		        	 e.printStackTrace();
    		         }
    		         try{
    		           // Dials the first stored number. A missing or empty number shows the
    		           // phoneisempty message, and any other failure shows dataerror.
    		           if(curCardInfo.Phone!=null&&curCardInfo.Phone.size()>0)
    		           {
    		        	   String phonenum=curCardInfo.Phone.get(0);
    		        	   if(!UtilToolKit.isNull(phonenum))
    		        	   UtilToolKit.openPhoneCall(_context, phonenum);
    		        	   else
    		        	   {
    		        		   String strres = _context.getResources().getString(R.string.phoneisempty);
    		        			Toast.makeText(_context,strres,Toast.LENGTH_SHORT).show();	
    		        	   }
    		           }
    		           else
    		           {
    		        	   String strres = _context.getResources().getString(R.string.phoneisempty);
    		 			  Toast.makeText(_context,strres,Toast.LENGTH_SHORT).show();	
    		           }
    		         }
    		         catch(Exception e)
    		         {
    		        	 e.printStackTrace(); 
    		        	 String strres = _context.getResources().getString(R.string.dataerror);
 		    			  Toast.makeText(_context,strres,Toast.LENGTH_SHORT).show();	
    		         }
    		      }
    		      }
    		      break;
    	  }
   }
    
}
