/*
 * Supplies the rows of a popup menu whose content depends on which screen made it, named by the
 * tag string. getCount picks the item count for that screen and getView builds a fresh row of icon
 * and text for each position, taking labels from string-array resources and icons by position. For
 * TeamListAct and CallHistoryAct the context is cast to that activity to read its current group or
 * card, so those tags need that activity as context. TAG is static, so the tag of the adapter
 * built last applies to every instance.
 */
package com.mf.kit;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mf.app.MyPhoneBook.CallHistoryAct;
import com.mf.app.MyPhoneBook.R;
import com.mf.app.MyPhoneBook.TeamListAct;

public class MenuAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener{
	public static String TAG="";

	boolean selectMode=false;
	 
	int groupindex=-1;

	private Context _context;

	public MenuAdapter(Context context,String tag){
		_context = context;
		TAG=tag;
		
		
		this.groupindex=-1;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
	}

	@Override
	public int getCount() {
		int item_length=0;
		
		this.groupindex=-1;
		// Any tag not listed here gives 0 items and so an empty menu.
		if (TAG.compareTo("UserListAct")==0
				){
			item_length=7;
		} 
		else if(TAG.compareTo("SearchListAct")==0){
			item_length=7;
		}
		else if(TAG.compareTo("TeamUserListAct")==0){
			item_length=7;
		}
		else if(TAG.compareTo("TeamListAct")==0){
			//因为有些组是默认的组不能删
			 int gindex=VCardKit.CardGroupListInfo.indexOf(((TeamListAct)_context).curGroup);
			
			//如果是中间的,除开第一个和最后一个的空间组
			if (gindex>0  && gindex<VCardKit.CardGroupListInfo.size()-1){
				item_length=5;//移动,编辑,删除,上移,下移
			}
			//如果是下移
			else if (VCardKit.CardGroupListInfo.size()>1){ 
				item_length=4;//移动,编辑,删除,下移
			}
			else{
				item_length=3;//移动,编辑,删除
			}
			// System groups get one fewer item because their row layout below has no delete entry.
			if (((TeamListAct)_context).curGroup.getName().startsWith("System Group:")){//如果是系统组
				//既然是默认的就少一项属性
				item_length-=1;
			}
		}
		else if(TAG.compareTo("CallHistoryAct")==0){
			// An empty nickname gives eight items, the extra one being the "add" entry named in
			// the comment below.
			if (UtilToolKit.isNull(((CallHistoryAct)_context).curCardInfo.NikeName)){//如果昵称为空
				item_length=8;//拨打电话,发短息,发送邮件,编辑,添加,删除,黑名单,危险号码
			}else{
				item_length=7;//拨打电话,发短息,发送邮件,编辑,删除,黑名单,危险号码
			}
		
		}
		return item_length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	//每个菜单项新建一个布局
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new LinearLayout is built for every row, so convertView is never reused; an unknown
		// tag returns an empty row.
		View searchItemView = new LinearLayout(_context);
		if (TAG.compareTo("UserListAct")==0 ){
			intUserListActMenuVIew(searchItemView,  position);
		}
		else if(TAG.compareTo("SearchListAct")==0){
			intUserListActMenuVIew(searchItemView,  position);
		}
		else if(TAG.compareTo("TeamUserListAct")==0){
			intUserListActMenuVIew(searchItemView,  position);
		}
		else if(TAG.compareTo("TeamListAct")==0){
			intTeamListActMenuVIew(searchItemView,  position);
		}
		else if(TAG.compareTo("CallHistoryAct")==0){
			intCallHistoryActMenuVIew(searchItemView,  position);
		}
		return searchItemView;
	}

	public void intTeamListActMenuVIew(View searchItemView, int position){
		TextView itemText=new TextView(_context);
		ImageView icon= new ImageView(_context);
		String[] strMenu=_context.getResources().getStringArray(R.array.TeamListDialogMenuItemString);
		itemText.setTextSize(20);
		itemText.setTextColor(Color.BLACK);
		itemText.setText(strMenu[position]);
		icon.setPadding(10, 10, 10, 10);
		
		int gindex=VCardKit.CardGroupListInfo.indexOf(((TeamListAct)_context).curGroup);
		
		//菜单图标
		if (((TeamListAct)_context).curGroup.getName().startsWith("System Group:")){//如果是系统组
			// Labels come from the array by shifted positions: position 2 shows strMenu[4] for the
			// first group and strMenu[3] otherwise, and position 3 shows strMenu[4].
			switch(position){
				case(0):{icon.setImageResource(R.drawable.ic_listmenu_group);break;}//添加联系人进组
				case(1):{icon.setImageResource(R.drawable.ic_listmenu_edit);break;}//修改
				case(2):{
					//上移
					if (gindex==0){
						icon.setImageResource(R.drawable.ic_listmenu_downarrow);//下移
						itemText.setText(strMenu[position+2]);
					}else{
						icon.setImageResource(R.drawable.ic_listmenu_uparrow);//上移
						itemText.setText(strMenu[position+1]);
					}
					break;
					}
				case(3):{
					icon.setImageResource(R.drawable.ic_listmenu_downarrow);//下移
					itemText.setText(strMenu[position+1]);
					break;
					}
			}
		}else{
			switch(position){
				case(0):{icon.setImageResource(R.drawable.ic_listmenu_group);break;}//添加联系人进组
				case(1):{icon.setImageResource(R.drawable.ic_listmenu_edit);break;}//修改
			    case(2):{icon.setImageResource(R.drawable.ic_listmenu_delete);break;}//删除
			    case(3):{
			    	//上移
			    	if (gindex==0){
			    		icon.setImageResource(R.drawable.ic_listmenu_downarrow);//下移
			    		itemText.setText(strMenu[position+1]);
			    	}else{
			    		icon.setImageResource(R.drawable.ic_listmenu_uparrow);//上移
			    	}
			    	break;
			    }
				case(4):{icon.setImageResource(R.drawable.ic_listmenu_downarrow);break;}//下移
			}

		}
		
		((LinearLayout)searchItemView).setGravity(Gravity.CENTER_VERTICAL);//设定垂直居中
		((LinearLayout)searchItemView).addView(icon);
		((LinearLayout)searchItemView).addView(itemText);
	}
	public void intUserListActMenuVIew(View searchItemView, int position){
		TextView itemText=new TextView(_context);
		itemText.setId(android.R.id.text1);
		ImageView icon= new ImageView(_context);
		// Seven rows, each using the label at the same position, so the array needs at least seven
		// entries.
		String[] strMenu=_context.getResources().getStringArray(R.array.UserListDialogMenuItemString);
		itemText.setTextSize(18);
		itemText.setTextColor(Color.BLACK);
		itemText.setText(strMenu[position]);
		icon.setPadding(10, 10, 10, 10);
		//菜单图标
		switch(position){
		    case(0):{icon.setImageResource(R.drawable.ic_listmenu_phone);break;}//拨打电话
			case(1):{icon.setImageResource(R.drawable.send_sms);break;}//发短信,
			case(2):{icon.setImageResource(R.drawable.ic_listmenu_mail);break;}//发手机邮件
		    case(3):{icon.setImageResource(R.drawable.ic_listmenu_edit);break;}//加fmf密码
			case(4):{icon.setImageResource(R.drawable.ic_listmenu_delete);break;}//删除
			case(5):{icon.setImageResource(R.drawable.ic_listmenu_sendmail);break;}//发送邮件
			case(6):{icon.setImageResource(R.drawable.ico_blacklist);break;}//加入黑名单
		}
		((LinearLayout)searchItemView).setGravity(Gravity.CENTER_VERTICAL);//设定垂直居中
		((LinearLayout)searchItemView).addView(icon);
		((LinearLayout)searchItemView).addView(itemText);
	}
	
	
	public void intCallHistoryActMenuVIew(View searchItemView, int position){
		TextView itemText=new TextView(_context);
		itemText.setId(android.R.id.text1);
		ImageView icon= new ImageView(_context);
		String[] strMenu=_context.getResources().getStringArray(R.array.HistoryListDialogMenu);
		
		// strMenu[3] needs at least three characters here, since its first three are dropped.
		if (UtilToolKit.isNull(((CallHistoryAct)_context).curCardInfo.NikeName)){//如果昵称为空
			 //修改历史列表字符
			strMenu[3]=strMenu[3].substring(3);
		 switch(position){
			case(0):{icon.setImageResource(R.drawable.ic_listmenu_phone);break;}//拨打电话
			case(1):{icon.setImageResource(R.drawable.send_sms);break;}//发短信
			case(2):{icon.setImageResource(R.drawable.ic_listmenu_mail);break;}//发手机邮件
			case(3):{icon.setImageResource(R.drawable.ic_menu_edit);break;}//改加fmf密码
			case(4):{icon.setImageResource(R.drawable.ic_listmenu_edit);break;}//编辑
			
			case(5):{icon.setImageResource(R.drawable.ic_listmenu_delete);break;}//删除
			case(6):{icon.setImageResource(R.drawable.ico_blacklist);break;}//加入黑名单
			case(7):{icon.setImageResource(R.drawable.danger);break;}//危险号码设置
		
		}
	  }else{
			//修改历史列表字符
			strMenu[3]=strMenu[3].substring(0,2);
			strMenu[4]=strMenu[5];
			strMenu[5]=strMenu[6];
			strMenu[6]=strMenu[7];
		  switch(position){
			case(0):{icon.setImageResource(R.drawable.ic_listmenu_phone);break;}//拨打电话
			case(1):{icon.setImageResource(R.drawable.send_sms);break;}//发短信
			case(2):{icon.setImageResource(R.drawable.ic_listmenu_mail);break;}//发手机邮件
			case(3):{icon.setImageResource(R.drawable.ic_listmenu_edit);break;}//改加fmf密码
			case(4):{icon.setImageResource(R.drawable.ic_listmenu_delete);break;}//删除
			case(5):{icon.setImageResource(R.drawable.ico_blacklist);break;}//加入黑名单
			case(6):{icon.setImageResource(R.drawable.danger);break;}//危险号码设置
		 }
		}
	

		itemText.setTextSize(18);
		itemText.setTextColor(Color.BLACK);
		itemText.setText(strMenu[position]);//菜单名
		icon.setPadding(10, 10, 10,10);
		icon.setVisibility(ImageView.VISIBLE);

		((LinearLayout)searchItemView).setGravity(Gravity.CENTER_VERTICAL);//设定垂直居中
		((LinearLayout)searchItemView).addView(icon);
		((LinearLayout)searchItemView).addView(itemText);
	}
}
