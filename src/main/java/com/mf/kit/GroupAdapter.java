/*
 * Lists the groups in VCardKit.CardGroupListInfo as colored rows. loadDate copies the visible
 * groups into alist, and getView builds a row from alist for each position. Groups with a lock key
 * are copied only while VCardKit.isKeyPassOk is true. Changes to the shared list or to that flag
 * appear only after loadDate runs again.
 */
package com.mf.kit;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mf.app.MyPhoneBook.R;

import java.util.ArrayList;

public class GroupAdapter extends BaseAdapter {  
 
  Context _context;
  
   ArrayList<GroupBean> alist = null;
  public GroupAdapter(Context c)
  {
	  _context=c;
	  alist = new ArrayList();
	  loadDate();
  }
  
  // locked groups are listed only after the key was entered
  public void loadDate()
  {
	 alist.clear();
	 if(VCardKit.CardGroupListInfo!=null){
   	  for(int i=0;i<VCardKit.CardGroupListInfo.size();i++)
   	  {
   		GroupBean gb = VCardKit.CardGroupListInfo.get(i);
   		if(gb!=null)
   		{
   		   // A non-empty lock key marks a locked group, which is listed only once the key has been
   		   // accepted; null entries are skipped.
   		   if(gb.getIslockKey().length()>0)
   		   {
   			 if(VCardKit.isKeyPassOk)  
   			 {
   			   alist.add(gb);
   			 }  
   		   }
   		   else
   		   {
   		     alist.add(gb);
   		   }
   		}
   	  }
	 }
  }
  @Override   
  public int getCount() {   
   return alist==null?0:alist.size();   
  }

@Override
public Object getItem(int position) {
	return position;
}

@Override
public long getItemId(int position) {
	return position;
}

public static final int GROUP_TYPE_ALL_COLOR = 0xff33cc66;
public static final int GROUP_TYPE_DEFALUT_COLOR = 0xffff0000;
   
/**
 * Ignores convertView and inflates a new team_list_item on every call; the returned row is tagged
 * with its GroupBean for click handlers.
 */
@Override
public View getView(int position, View convertView, ViewGroup parent) {
	
   GroupBean group = new GroupBean();
   group = alist.get(position);
   int mycolor = group.getColor();
   
   LinearLayout itemView = (LinearLayout)((Activity)_context).getLayoutInflater().inflate(R.layout.team_list_item,null);  
   LinearLayout teamitemback=(LinearLayout)itemView.findViewById(R.id.TeamItemLayout);

   TextView teamname=(TextView)itemView.findViewById(R.id.TextView01);
   ImageView teamicon = (ImageView)itemView.findViewById(R.id.ImageView01);
   
   System.out.println("mycolor"+(0xff000000+mycolor));
   // The color index selects both the tint color and the row background image. setColorIndex
   // clamps negative values to 0 but sets no upper bound.
   int gcolor = VCardKit.teamColors[group.getColorIndex()];
   
     UtilToolKit.OutMsg("gcolor:"+gcolor);
     
     teamitemback.setBackgroundResource(VCardKit.teamItemBackImage[group.getColorIndex()]);
     teamname.setText(group.getName());
     
     // Only color index 9 gets light gray text; other indexes keep the layout's text color.
     if(group.getColorIndex()==9)
      teamname.setTextColor(0xffc2c2c2);
     
     teamname.setTextSize(19f);

   int resindex=group.getImageResourceIndex();
   // Icon indexes outside 0..19 fall back to 0, so 25 shows icon 0.
   if(resindex>=20||resindex<0)
     resindex=0;
   
   final Resources r = _context.getResources();  
   Bitmap bmp= BitmapFactory.decodeResource(r, VCardKit.teamImageIcons[resindex]);  

   // tint the group icon with the group color
   BitmapDrawable bmpDraw = new BitmapDrawable(bmp); 
   // A color of -1, which is opaque white 0xFFFFFFFF, leaves the icon untinted. Any other color is
   // painted over the icon's opaque pixels by SRC_ATOP.
   if(gcolor!=-1)
   bmpDraw.setColorFilter(gcolor, PorterDuff.Mode.SRC_ATOP);
   teamicon.setBackgroundDrawable(bmpDraw);
   
   itemView.setTag(group);
   
   return itemView;
}  
  }
