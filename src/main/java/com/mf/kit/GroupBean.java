/*
 * Holds one contact group's settings (name, ids, color and color index, icon index, lock key,
 * ringtone, title) and its members as a list of card file keys. The add methods skip keys already
 * present, while the remove methods drop the first match and report whether one was found. Members
 * are stored in an XML form: getItemsString writes "<items><item>key</item>...</items>", and
 * setItemsFromItemXml parses that back. Parsing replaces the whole list and sets number from the
 * child-node count.
 */
package com.mf.kit;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GroupBean {
	private String Name = "";
	private long Id = 0;
	private int Index;
	public  long SDBId = 0;
	private int GColor = 0;
	private int GColorIndex = 0;
	private int TextColor = 0;
	private int Type = 0;
	private int imageResourceIndex =0;   
	
public GroupBean()
{
	groupitems =  new ArrayList();
	
	isInputPassWordOk=false;   
}
  
public static final int TYPEID_ALL = 0; 

   /**
    * indexOf scans the whole list, so each add costs time linear in the member count; a key
    * already present is ignored.
    */
   public void addCardFileKey(String strdirid)
   {
		   if(groupitems.indexOf(strdirid)==-1)
		   {
		    groupitems.add(strdirid);
		   }
   }
   
   /**
    * Removes the first equal key and returns false when the key was absent.
    */
   public boolean  removeCardFileKey(String strdirid)
   {
	   return groupitems.remove(strdirid);
   }
   
    public boolean isInputPassWordOk= false;
    private String islockPassWord = "";
	private String Title = "";
	private String strRingtone = "";
	
	private ArrayList<String> groupitems;
    public static final String TAG="GroupBean";
	private int number;
	
	public void setName(String name)
	{
		Name = name;
	}
	public void setId(long id)
	{
		Id = id;
	}
	public void setIndex(int index)
	{
		Index = index;
	}
	public void setStrRingtoneUri(String struri)
	{
		strRingtone = struri;
	}
	public void setColor(int color)
	{    
		GColor = color;
	}
	public void setColorIndex(int colorindex)
	{
		// Negative indexes become 0, so -3 is stored as 0; large values are kept as given.
		GColorIndex = colorindex<0?0:colorindex;
	}
	public void setTextColor(int color)
	{
		TextColor = color;
	}
	public void setType(int type)
	{
		Type = type;
	}  
	
	public void setTitle(String title)
	{
		Title = title;
	}
	public void setIslockKey(String islock)
	{
		islockPassWord = islock;
	}
  
	public void setImageResourceIndex(int res)
	{
		// Negatives become 0 here; GroupAdapter also maps values of 20 or more to 0 when drawing.
		imageResourceIndex =res<0?0:res;
	}
	
	public String getName()
	{
		return Name;
	}
	public long getId()
	{
		return Id;
	}
	public int getIndex()
	{
		return Index;
	}
	public int getColor()
	{
		return GColor;   
	}
	public int getColorIndex()
	{
		return GColorIndex;   
	}
	public int getTextColor()
	{
		return TextColor;
	}
	public int getType()
	{
		return Type;
	}
	public String getStrRingtoneUri()
	{
		return strRingtone;
	}
	public String getTitle()
	{
		return Title;
	}
    public String  getIslockKey()
    {
    	return islockPassWord; 
    }
     
    public  int getNumber()
    {
    	return number;
    }   
    
    public int getImageResourceIndex()
	{
		return imageResourceIndex;
	}
	   
    public void setNumber(int number)
    {
    	this.number= number;
    }
     
    /**
     * Returns the list object itself, so a caller's changes alter this group's membership.
     */
    public ArrayList<String> getItems()
    {   
        return groupitems;
    }
     
    // parses "<items><item>key</item>...</items>" into the item list
    public ArrayList<String> setItemsFromItemXml(String itemxml)
    {
   		 // The old list is replaced before parsing. Empty input or a parse failure therefore
   		 // returns null and leaves the group with an empty list.
   		 groupitems = new ArrayList<String>();
     	 
     	  DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
     	  try {
     		  // Makes the parser reject any input with a DOCTYPE declaration, so no DTD or entity
     		  // is processed; a parser without this feature skips the setting.
     		  factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
     	  } catch (ParserConfigurationException e) {
     		  // parser does not support this feature
     	  }
     	try { 
     		DocumentBuilder docbuilder = factory.newDocumentBuilder();
     	String content = itemxml;
     	  if(UtilToolKit.isNull(content))
     	  {
     		 	  return null;
     	  } 
     	  InputStream is = new ByteArrayInputStream(content.getBytes());   
     	      Document doc = docbuilder.parse(is);
     		    
     	        NodeList nodeList;
     	        Element rootnode = doc.getDocumentElement();
     	 		 // The document element is itself the items element; only the first match is read.
     	 		 nodeList = doc.getElementsByTagName("items");
     	 		 if(nodeList!=null&&nodeList.getLength()>0)
     	 		 {
     	 		    // Reads only the children of the first items element.
     	 		    nodeList = nodeList.item(0).getChildNodes();   
     	 		   
     	        System.out.println("GroupBean getLength:"+nodeList.getLength()); 
     	        // Counts every child node, including whitespace text and empty items. For
     	        // "<items>\n<item>a</item>\n</items>" number becomes 3 while only "a" is stored.
     	        setNumber(nodeList.getLength()); 
     	 	  for (int i = 0; i <nodeList.getLength(); i++) {  
     		    Node nd = nodeList.item(i);  
     		    if(nd.getChildNodes().getLength()>0)
     	        {
     		      // Takes only the item's first text node, and skips values that isNull treats as
     		      // empty.
     		      String tmp = nd.getFirstChild().getNodeValue();
       		      if(!UtilToolKit.isNull(tmp))
     		       groupitems.add(tmp);
     	        }
     	  }
     	 	  }
     	} catch (Exception e) {
     		e.printStackTrace();
     		 return null;
     	}  	
     	 return groupitems;
    }
     
     /**
      * Null or empty keys are left out. An empty list gives "<items></items>", and a null list
      * gives "". Keys are inserted as raw text, without any escaping.
      */
     public String getItemsString()
     {
         String itemsString="";
         try {
        	if(groupitems!=null)
        	{
          itemsString="<items>";
		  for(int i=0;i<groupitems.size();i++)
		  {
			 String tmp=groupitems.get(i);
			 if(!UtilToolKit.isNull(tmp))
			 {
			   itemsString+="<item>";
		       itemsString+=tmp;
		       itemsString+="</item>"; 
			 }
		  }
		  itemsString+="</items>";
		  return itemsString;
        	}
         } catch (Exception e) {
     		e.printStackTrace();
     	}  	
     	 return itemsString;
    }
    
    public boolean checkStringInItems(String strid)
    {
    	return groupitems.indexOf(strid)!=-1;
    }
    
	/**
	 * Removes the key from the in-memory list only and logs the outcome; returns whether the key
	 * was present.
	 */
	public boolean removeItemFromDB(String sFileKey)
	{
		  UtilToolKit.OutMsg("----------------------removeItem---------------------");
	      boolean removed=false;
	      UtilToolKit.OutMsg("sFileKey:"+sFileKey);
	       
	      if(groupitems.remove(sFileKey))
	        {
	         Log.d(TAG, "removeItem ok:");
	         removed=true;
	        }
	     else
	     {
	     	 Log.d(TAG, "removeItem Faild:");
	     	 removed = false;
	     } 
		
         return removed;
	}	
   
	/**
	 * Adds the key to the in-memory list only when absent; a duplicate logs a failure and returns
	 * false.
	 */
	public boolean addItemToFile(String sFileKey)
	{
		  UtilToolKit.OutMsg("-----------------addItemToFile----------------");
	      UtilToolKit.OutMsg("sFileKey:"+sFileKey);
	      
	       if(groupitems.indexOf(sFileKey)==-1)
	       {  
	        UtilToolKit.OutMsg(" add:"+sFileKey);
	    	if(groupitems.add(sFileKey))
	         return true;
	       }
	       UtilToolKit.OutMsg("AddItemToFile Faild:");
	       return false; 
	}
}
