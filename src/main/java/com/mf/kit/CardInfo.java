/*
 * Holds the data for one contact card: ids, name parts, parallel lists of numbers, mails, SNS
 * entries and addresses with their types and database ids, plus file location, group, photo and
 * call-log fields. Both constructors run reSetValue, so every list starts empty and most strings
 * start non-null. The file-path constructor then sets the card's file name and full path. Callers
 * read and write the public fields directly, and the few methods draw a placeholder card and a
 * group color strip and build a display name.
 */
package com.mf.kit;

import a_vcard.android.syncml.pim.vcard.ContactStruct;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mf.app.MyPhoneBook.R;

import java.util.ArrayList;
import java.util.List;

public class CardInfo implements Parcelable
{
	
	public long _ID = -1;
	public long PeopleCursorid=-1;
	public long PeopleRawCursorid=-1;
	public Uri content_uri=null;
	public GroupBean GB = null;
	
	public final int PhoneSize = 3;
	public final int EmailSize = 3;
	
	public String NikeName; 
	public String NameColor;
	public String NameFont;
	
	public String lastName;
	public String lastName_key;
	public String fristName;
	public String fristName_key;
	
	public int GIndex=0;
	public String GroupColor;
	public List<String> Phone ;
	public List<String> PhoneType ;
	public List<Long> PhoneDB_ID ;
	public List<String> Mail;
	public List<String> MailType;
	public List<Long> MailDB_ID;
	public List<String> SNS;
	public List<String> SNSType;
	public List<Long> SNSDB_ID;
	public List<String> PosterArea;
	public List<String> PosterAreaType;
	public List<Long> PosterDB_ID;
	public List<String> FreeInput;
	
	public String backResId;
	/**
	 * The call-history adapter's comparator sorts on this key, and a card with an empty key sorts
	 * last.
	 */
	public String NameKey;
	public long UrlDB_ID;
	public String strUrl;
	public long RingtoneDB_ID;
	public long BrithDayDB_ID;
	public List<Long> NodeDB_ID;
	public long dbID;
	
	public String strBrithDay;
	public String strRingtone_uri;
	
	/**
	 * The call-history adapter fills this lazily from the contact photo and reuses it on later
	 * binds while it is set.
	 */
	public Bitmap logbmp=null;		//名片头像
	public Bitmap subbmp=null;
	
	public String sGroupName;
	public String sFileName;
	public String sPath;
	public String sFullFilePath;
	public String sFileKey;
	public long iGroupID;
	public CardTemplate ct;
	public int calltype;
	public long callTime;
	public int isnew;
	public long listIndex;
	public Object tag;
	public String isKeyPassWard="";
	public boolean isInputPassWordOk=false;
	public boolean isLoadFromDb=false;
	/**
	 * The adapter's click handler reads this, and a first entry of "2" sends the call through
	 * VCardKit.checkToCall.
	 */
	public String[] state=null;

	public CardInfo()
	{
		reSetValue();
	}

	public CardInfo(String dirFull, String strFilename)
	{
		reSetValue();
		sPath = dirFull;
		// The extension .mvcf is always appended, and the full path is a plain concatenation, so
		// dirFull must end with a path separator; for example, dirFull "/cards/" and name "a" give
		// "/cards/a.mvcf".
		sFileName = strFilename + ".mvcf";
		sFullFilePath = sPath + sFileName;
	}

	/**
	 * Puts the fields back to their defaults. Lists are replaced with new empty ones rather than
	 * cleared, so a list reference taken earlier keeps its old contents.
	 */
	public void reSetValue()
	{
		_ID = -1;
		isLoadFromDb=false;
		
		isInputPassWordOk=false;
		PeopleCursorid=-1;
		content_uri=null;
		listIndex = -1;
		strRingtone_uri="";
		RingtoneDB_ID=0;
		UrlDB_ID=0;
		GB = null;
		BrithDayDB_ID=0;
		dbID=-1;
		tag=null;
		ct=null;
		strUrl = "";
		isKeyPassWard="";
		Phone = new ArrayList<String>();
		Mail = new ArrayList<String>();
		Phone = new ArrayList<String>();
		PhoneType = new ArrayList<String>();
		PhoneDB_ID = new ArrayList<Long>();
		
		SNS = new ArrayList<String>();
		SNSType = new ArrayList<String>();
		SNSDB_ID = new ArrayList<Long>();
		
		Mail = new ArrayList<String>();
		MailType = new ArrayList<String>();
		MailDB_ID = new ArrayList<Long>();
		
		PosterArea = new ArrayList<String>();
		PosterAreaType = new ArrayList<String>();
		PosterDB_ID = new ArrayList<Long>();
		FreeInput = new ArrayList<String>();
		NodeDB_ID = new ArrayList<Long>();
		logbmp=null;
		subbmp=null;
		sFileName = "";
		NikeName = "";
		NameColor = "";
		NameFont = "";
		lastName = "";
		lastName_key = "";
		fristName = "";
		fristName_key = "";
		strBrithDay="";
		// GroupColor is kept as a decimal int string because drawLineColor parses it with
		// Integer.valueOf.
		GroupColor=Integer.toString(-5650169);
		backResId="-1";
		iGroupID=-1;
		sGroupName="";
		sFileKey="";
		sFileName = "";
		sPath = "";
		sFullFilePath = "";
		
	}

	/**
	 * Writes nothing, so a CardInfo passed through a Parcel carries none of its fields.
	 */
	public void writeToParcel(Parcel arg0, int arg1)
	{
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	public ContactStruct getVCardContactStruct()
	{
		return new ContactStruct();
	}
	
	/**
	 * Fills the card view with placeholder texts.
	 * @return true on success
	 */
	public boolean initCardV(Context _context,View cardv, int cardw, int cardh, int headw, int headh, int snsw, int snsh,int iNameSize)
	{
		System.out.println("CardInfo initCardV:");
		// Stays false if any view lookup or text update throws, for example when cardv has no
		// txtNickName view.
		boolean rt=false;
		try
		{
			ImageView view = (ImageView) cardv.findViewById(R.id.imgHead);
			TextView label_lnickname=(TextView)cardv.findViewById(R.id.txtNickName);
			TextView label_phonename=(TextView)cardv.findViewById(R.id.txtPhoneNum);
			label_lnickname.setText("Nick Name");
			label_phonename.setText("123456789011");	
			rt=true;
			
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return rt;
		
	}
	
	/**
	 * Draws a 20 by 150 pixel rounded bar in GroupColor and sets it as the image view's
	 * background; a GroupColor that is not a decimal integer throws NumberFormatException.
	 */
	public void drawLineColor(Context _context,ImageView lineimage)
	{
		int w=20;
		int h=150;
		Bitmap rounder=Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(rounder);
		
		Paint xferPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		xferPaint.setColor(Integer.valueOf(GroupColor));
		canvas.drawRoundRect(new RectF(0,0,w,h), 6, 6, xferPaint);
		xferPaint.setXfermode(new PorterDuffXfermode(android.graphics.PorterDuff.Mode.DST_IN));
		// Drawing the bitmap onto itself with DST_IN scales each pixel by its own alpha, so fully
		// opaque and fully transparent pixels stay as they are and antialiased edges get fainter.
		canvas.drawBitmap(rounder, 0, 0, xferPaint);
		lineimage.setBackgroundDrawable(new BitmapDrawable(rounder));
		
	}
	public void reLoadImage(Context _context)
	{
	}
	
	/**
	 * Uses "last first" when the trimmed parts are not both empty, and the nickname otherwise;
	 * lastName "X" with an empty fristName gives "X " with a trailing space.
	 */
	public String getDisplayName()
	{
		String strReturn;
		if((this.fristName.trim().length() + this.lastName.trim().length())>0)
			strReturn = lastName + " " + fristName;
		else
			strReturn = this.NikeName;
		
		return strReturn;
			
	}
}
