/*
 * Static lookups over the shared group list VCardKit.CardGroupListInfo. Each method walks the list
 * and returns the first matching GroupBean or position, or null or -1 when the list is null or
 * nothing matches. The list copy and the three index lookups also apply a lock rule: when
 * VCardKit.MyKeyPassWord is non-empty, a group with a non-empty lock key counts only while
 * VCardKit.isKeyPassOk is true.
 */
package com.mf.kit;

import java.util.ArrayList;
import java.util.List;

public class GroupXml {

	public static final String TAG = "GroupXml";

	/**
	 * A one-item group document: the item is named "all" with number 0 and typeid 0, and its
	 * colour field holds the decimal text of a signed int.
	 */
	public static final String DEFAULTGROUPSTRING="<group>"
			
			+"<item>"
			  +"<name>"+"all"+"</name>"
			  +"<number>"+"0"+"</number>"
			  +"<color>"+String.valueOf(-13382554)+"</color>"
			  +"<typeid>0</typeid>"
		    +"</item>"
			+"</group>";
	
	

	/**
	 * @des 根据组名获得组对象
	 * **/
	public static GroupBean getGroupWithGName(String gname){
		if (VCardKit.CardGroupListInfo!=null && !UtilToolKit.isNull(gname)){
			for(int i=0;i<VCardKit.CardGroupListInfo.size();i++){
		    	GroupBean gb=VCardKit.CardGroupListInfo.get(i);
		    	// Null entries are skipped and names match ignoring case, so "All" finds a group
		    	// named "all"; the first match in list order wins.
		    	if (gb!=null && gb.getName().equalsIgnoreCase(gname)){
		    		return gb;
		    	}
		    }
		}
	   return null;
	}
	/**
	 * @des 根据组的号码获得组在列表中的序号
	 * **/
	public static int getGroupIndexWithGID(long groupid){
		if (VCardKit.CardGroupListInfo!=null){
			for(int i=0;i<VCardKit.CardGroupListInfo.size();i++){
		    	GroupBean gb=VCardKit.CardGroupListInfo.get(i);
		    	// Returns the 0-based list position, not the group id; -1 means no list or no
		    	// match.
		    	if (gb.getId()==groupid){
		    		return i;
		    	}
		    }
		}
	   return -1;
	}
	
	
	/**
	 * @des 根据组数据库ID获得组对象
	 * **/
	public static GroupBean getGroupBenWithDBID(long DBID){
		if (VCardKit.CardGroupListInfo!=null){
			for(int i=0;i<VCardKit.CardGroupListInfo.size();i++){
		    	GroupBean gb=VCardKit.CardGroupListInfo.get(i);
		    	if (gb.SDBId==DBID){
		    		return gb;
		    	}
		    }
		}
	   return null;
	}
	
	
	/**
	 * @des 根据组ID,和组名获得组对象
	 * **/
	public static GroupBean getTeamWithContactIDAndName(long dbid,String gname){
		if (VCardKit.CardGroupListInfo!=null){
			for(int i=0;i<VCardKit.CardGroupListInfo.size();i++){
		    	GroupBean gb=VCardKit.CardGroupListInfo.get(i);
		    	// Both must match: the stored database id, and the name after trimming both sides,
		    	// compared case-sensitively, so " Work" matches "Work" but "work" does not; gname
		    	// must not be null.
		    	if (gb.SDBId==dbid && gb.getName().trim().compareTo(gname.trim())==0){
		    		return gb;
		    	}
		    }
		}
	   return null;
	}
	
	/**
	 * @des 获得所有的组名数组
	 * **/
	public static List<GroupBean> getGroupNameArray(){
		List<GroupBean> gnamelist=new ArrayList<GroupBean>();
		if (VCardKit.CardGroupListInfo!=null){
		    for(int i=0;i<VCardKit.CardGroupListInfo.size();i++){
		    	GroupBean gb=VCardKit.CardGroupListInfo.get(i);
		    	//加多密码处理
		    	if (VCardKit.MyKeyPassWord.length()>0 && gb!=null && gb.getIslockKey().length()>0){
		    		//如果密码输入正确,
		    		if (VCardKit.isKeyPassOk){
		    			gnamelist.add(gb);
		    		}
		    	}else{
		    		// A null entry also lands here, because the lock test needs a non-null group,
		    		// so it is added to the result as null.
		    		gnamelist.add(gb);
		    	}
		    }
		}
	   return gnamelist;
	}
	
	//根据组记录表序号获得组, 主要上移,下移用
	public static GroupBean getGroupBeanWithDBIndex(int index){
		UtilToolKit.OutMsg("--------------------------getGroupBeanWithDBIndex------------------------");
		if (VCardKit.CardGroupListInfo!=null){
			for(int i=0;i<VCardKit.CardGroupListInfo.size();i++){
		    	GroupBean gb=VCardKit.CardGroupListInfo.get(i);
		    	//加多密码处理
		    	if (VCardKit.MyKeyPassWord.length()>0 && gb!=null && gb.getIslockKey().length()>0){
		    		//如果密码输入正确,
		    		if (VCardKit.isKeyPassOk){
		    			// Matches the group's own getIndex() order value, not its position in the
		    			// list.
		    			if (gb.getIndex()==index){
		    				return gb;
		    			}
		    		}
		    	}else{
		    		if (gb.getIndex()==index){
		    			UtilToolKit.OutMsg("getIndex:"+index);
		    			return gb;
		    		}
		    	}
		    }
		}
	   return null;
	}
	//根据组记录表序号获得组, 主要上移用
	public static GroupBean getUpGroupBeanWithIndex(int index){
		UtilToolKit.OutMsg("--------------------------getUpGroupBeanWithIndex------------------------");
		if (VCardKit.CardGroupListInfo!=null){
			//倒过来找.
			for(int i=(VCardKit.CardGroupListInfo.size()-1);i>=0;i--){
		    	GroupBean gb=VCardKit.CardGroupListInfo.get(i);
		    	//加多密码处理
		    	if (VCardKit.MyKeyPassWord.length()>0 && gb!=null && gb.getIslockKey().length()>0){
		    		//如果密码输入正确,
		    		if (VCardKit.isKeyPassOk){
		    			if (gb.getIndex()<=index){
		    				return gb;
		    			}
		    		}
		    	}else{
		    		if (gb.getIndex()<=index){
		    			UtilToolKit.OutMsg("getIndex:"+index);
		    			return gb;
		    		}
		    	}
		    }
		}
	   return null;
	}
	
	//根据组记录表序号获得组, 主要下移用
	public static GroupBean getDownGroupBeanWithIndex(int index){
		UtilToolKit.OutMsg("--------------------------getDownGroupBeanWithIndex------------------------");
		if (VCardKit.CardGroupListInfo!=null){
			// Returns the first group from the start whose getIndex() is >= index; with ascending
			// 0,1,2,3 and index 2 that is the group with 2, and an index above 3 gives null.
			for(int i=0;i<VCardKit.CardGroupListInfo.size();i++){
		    	GroupBean gb=VCardKit.CardGroupListInfo.get(i);
		    	//加多密码处理
		    	if (VCardKit.MyKeyPassWord.length()>0 && gb!=null && gb.getIslockKey().length()>0){
		    		//如果密码输入正确,
		    		if (VCardKit.isKeyPassOk){
		    			if (gb.getIndex()>=index){
		    				return gb;
		    			}
		    		}
		    	}else{
		    		if (gb.getIndex()>=index){
		    			UtilToolKit.OutMsg("getIndex:"+index);
		    			return gb;
		    		}
		    	}
		    }
		}
	   return null;
	}
    
}
