/*
 * Shows contacts from a cursor as list rows, building a CardInfo for each bound row and storing it
 * as the tag of the row and its two text views. Binding reads the contact id and name and resolves
 * a group. It then starts a background thread that loads the photo and phone numbers and posts
 * them back, checking the row tag so a recycled row is not overwritten. Taps on the name or number
 * open the card editor or place a call. Taps on the head image go to the hosting SearchListAct.
 * The context must be an Activity, and a SearchListAct for head-image taps.
 */
package com.mf.kit;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mf.app.MyPhoneBook.EditCardAct;
import com.mf.app.MyPhoneBook.R;
import com.mf.app.MyPhoneBook.SearchListAct;

import java.util.List;

public class SearchCardListAdapter extends BaseAdapter implements
		CompoundButton.OnCheckedChangeListener,
		android.view.View.OnClickListener, View.OnLongClickListener {
	public static final String TAG = "CardListAdapter";
	private Context _context;
	boolean selectMode = false;
	long groupid = -1;
	private GroupBean gb = null;
	/**
	 * Indexed by the Integer position in a button's tag; onCheckedChanged writes that button's
	 * checked state there.
	 */
	public List<Object> checkList = null;
	/**
	 * icon图标
	 */
	private Bitmap mIcon1;
	private Bitmap mIcon2;
	LoadlogobmpThread loadbmp = null;
	public boolean isloadbmp = false;
	Cursor cursor = null;

	public SearchCardListAdapter(Context context, Cursor c, boolean sMode,
			long gid) {
		super();
		cursor = c;
		_context = context;
		groupid = gid;
		isloadbmp = false;
	}

	@Override
	public int getCount() {
		return cursor == null ? 0 : cursor.getCount();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// 优化ListView要注意的东西
		View searchItemView;
		// Rows are inflated once and reused, so every property set below must be set on each bind,
		// or a reused row keeps its old value.
		if (convertView == null) {
			LayoutInflater inflater = ((Activity) _context).getLayoutInflater();
			searchItemView = inflater.inflate(R.layout.listview_card_item, null);
			
		} else {
			searchItemView = convertView;
		}
		
		// Even positions are cleared and odd positions take the tint for ThemeID 0 or 1; with any
		// other theme an odd reused row keeps its previous background.
		if(position%2==0){
			searchItemView.setBackgroundColor(Color.TRANSPARENT);
		}else{
			switch(VCardKit.ThemeID){
				case 0:
					searchItemView.setBackgroundColor(0x80000000);
					break;
				case 1:
					searchItemView.setBackgroundColor(0x80F4E5A2);
					break;
			}
		}
		if (searchItemView != null) {
			intListItemView(searchItemView, position);
		}
		return searchItemView;
	}

	/**
	 * 功能：初始化列表Item的View并填充数据
	 * 
	 * @param position
	 * @param searchItemView
	 */
	public void intListItemView(View searchItemView, int position) {

		CardInfo ci = null;
		// If moveToPosition fails, ci stays null and the row is only restyled, with its old row
		// tag kept.
		if (cursor != null && cursor.getCount() > 0
				&& cursor.moveToPosition(position)) {
			try {
				String id = cursor.getString(cursor
						.getColumnIndex(ContactsContract.Data.CONTACT_ID));
				// A null or non-numeric contact id throws here, before ci is created, so the row
				// is bound without a card.
				String rawid = (ContactKit5.getRawIdWithContactid(_context,
						Long.parseLong(id)) + "");
				String displayname = cursor
						.getString(cursor
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
				if (UtilToolKit.isNull(displayname)) {
					displayname = "";
				}
				String displayname_key = "";
				ci = new CardInfo();
				ci.PeopleCursorid = Long.parseLong(id);
				ci.PeopleRawCursorid = Long.parseLong(rawid);
				ci.content_uri = ContentUris.withAppendedId(
						ContactsContract.Contacts.CONTENT_URI, ci.PeopleCursorid);
				// The file key is ID_TYPE_P's text followed by the contact id in decimal; a value
				// 1 and id 42 give "142".
				ci.sFileKey = String.valueOf(VCardKit.ID_TYPE_P) + ci.PeopleCursorid;
				ci.NikeName = displayname;
				ci.NameKey = displayname_key;
				ci.fristName = displayname;
				ci.fristName_key = displayname_key;

				// the group is looked up anew for every item
				gb = null;
				// Group order: the raw contact's group, matched by name in GroupXml; only if that
				// yields nothing, the database team stored under the file key; with neither,
				// iGroupID is -1.
				long gid = ContactKit5.getGroupidWithContactID(_context,
						ci.PeopleRawCursorid);
				if (gid > 0) {
					String gname = ContactKit5.getGroupNameWithGID(_context, gid);
					gb = GroupXml.getGroupWithGName(gname);
				}
				UtilToolKit.OutMsg("GroupBean:" + gb);
				if (gb == null) {
					gb = VCardKit.dbkit.getTeamWithFileKey(ci.sFileKey);
				}
				if (gb != null) {
					ci.iGroupID = gb.getId();
					ci.sGroupName = gb.getName();
					ci.GB = gb;
				} else {
					ci.iGroupID = -1;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Sizes and theme colours are reset on every bind; a theme other than 0 or 1 leaves
		// whatever colours the view already had.
		TextView txtNickName = (TextView) searchItemView
				.findViewById(R.id.txtNickName);
		txtNickName.setTextSize(22.0f);
		txtNickName.setSingleLine(true);
		TextView txtPhoneNum = (TextView) searchItemView
				.findViewById(R.id.txtPhoneNum);
		txtPhoneNum.setTextSize(20.0f);
		txtPhoneNum.setOnClickListener(this);
		txtNickName.setOnClickListener(this);
		switch(VCardKit.ThemeID){
			case 0:
				txtPhoneNum.setTextColor(0xff92bdc6);
				txtNickName.setTextColor(0xffffffff);
				break;
			case 1:
				txtNickName.setTextColor(0xff000000);
				txtPhoneNum.setTextColor(0xffdd7213);
				break;
		}
	
		if (ci != null) {
			searchItemView.setTag(ci);
		}
		

		View groupColorV = searchItemView.findViewById(R.id.GroupColorView);
		GradientDrawable grad = new GradientDrawable(
				GradientDrawable.Orientation.BOTTOM_TOP, new int[] {
						0xffa9c907, 0xffa9c907 });
		groupColorV.setBackgroundDrawable(grad);

		ImageView icon = (ImageView) searchItemView.findViewById(R.id.imgHead);
		icon.setOnClickListener(this);
		icon.setOnLongClickListener(this);
		// The head image carries the whole row view, which onClick and onLongClick hand to
		// SearchListAct.
		icon.setTag(searchItemView);

		LinearLayout linear1 = (LinearLayout) searchItemView
				.findViewById(R.id.linearLayout1);
		linear1.setVisibility(View.VISIBLE);

		// onClick reads these tags; they are set even when ci is null, and a tap on such a text
		// does nothing.
		txtPhoneNum.setTag(ci);
		txtNickName.setTag(ci);
		if (ci != null) {
			// Cleared first so a reused row shows none of the previous contact's text until the
			// loader posts.
			txtPhoneNum.setText("");
			txtNickName.setText("");
			icon.setImageResource(R.drawable.headimg);
			// A card with no file path and contact id -1 is treated as empty: the row tag is
			// cleared and its content hidden.
			if (UtilToolKit.isNull(ci.sFullFilePath)
					&& ci.PeopleCursorid == -1) {
				searchItemView.setTag(null);
				linear1.setVisibility(View.INVISIBLE);

			} else {
				loadbmp = new LoadlogobmpThread(searchItemView, position, ci);
				loadbmp.start();
				txtNickName.setText("");
				if (!UtilToolKit.isNull(ci.NikeName)) {
					txtNickName.setText(ci.NikeName.trim());
				} else {
					txtNickName.setText(ci.lastName + " " + ci.fristName);
				}
				new AsyncGetPhoneStateTack(searchItemView, 0, ci).execute(searchItemView);
			}
		}
	}

	/**
	 * 功能：勾选事件
	 * 
	 * @param buttonView
	 * @param isChecked
	 */
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView.getTag() != null) {
			// The tag must be an Integer position; any other type fails the cast.
			int position = (Integer) (buttonView.getTag());
			System.out.println("onCheckedChanged:" + position + " checkList.size():"
					+ checkList.size());
			if (position >= 0 && position < checkList.size()) {
				checkList.set(position, buttonView.isChecked());

			}
		}
	}

	/**
	 * 功能：单击事件
	 * 
	 * @param v
	 */
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.txtNickName:
		case R.id.txtPhoneNum: {
			CardInfo curCardInfo = (CardInfo) v.getTag();
			if (curCardInfo != null) {
				// With a default phone number set, a tap opens the card editor for this contact
				// instead of dialling.
				if (!UtilToolKit.isNull(EditCardAct.defaultPhoneNumber)) {
					String sfilekey = curCardInfo.sFileKey;
					ActivityControl.gotoEditMyCardAct(_context, sfilekey, "CardListAdapter");
				}else{
					try {
						// A first state of "2" hands the call to VCardKit.checkToCall and leaves
						// the switch; a missing state throws, is caught, and falls through to
						// dialling.
						if (curCardInfo.state[0].equalsIgnoreCase("2")) {
							VCardKit.checkToCall(_context, curCardInfo);
							break;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						if (curCardInfo.Phone != null
								&& curCardInfo.Phone.size() > 0) {
							// Only the first stored number is dialled; an empty list or blank
							// number shows the phone-is-empty message, and any exception shows the
							// data-error message.
							String phonenum = curCardInfo.Phone.get(0);
							if (!UtilToolKit.isNull(phonenum)) {
								UtilToolKit.openPhoneCall(_context, phonenum);
							} else {
								String strres = _context.getResources()
										.getString(R.string.phoneisempty);
								Toast.makeText(_context, strres,
										Toast.LENGTH_SHORT).show();
							}
						} else {
							String strres = _context.getResources()
									.getString(R.string.phoneisempty);
							Toast.makeText(_context, strres,
									Toast.LENGTH_SHORT).show();
						}

					} catch (Exception e) {
						e.printStackTrace();
						String strres = _context.getResources()
								.getString(R.string.dataerror);
						Toast.makeText(_context, strres,
								Toast.LENGTH_SHORT).show();
					}
				}
			}

		}

			break;
		case R.id.imgHead: {
			SearchListAct chac = (SearchListAct) _context;
			chac.onItemClick(null, (View) (v.getTag()), 0, 0);
		}
			break;
		}
	}

	/**
	 * 功能：长按事件
	 * 
	 * @param v
	 * @return
	 */
	public boolean onLongClick(View v) {
		switch (v.getId()) {

		case R.id.imgHead:
			try {
				SearchListAct chac = (SearchListAct) _context;
				chac.onItemLongClick(null, (View) (v.getTag()), 0, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		// Returns true in every case, so the long click is always consumed.
		return true;
	}

	private class LoadlogobmpThread extends Thread {
		View listItemView = null;
		int position = 0;
		CardInfo cardinfo = null;
		GroupBean gb = null;
		/**
		 * Created on the thread that constructs the loader, the one running getView, so posted
		 * work runs on that thread's looper.
		 */
		Handler thandler = new Handler();

		public void cancel() {
		}

		public LoadlogobmpThread(View itemview, int post, CardInfo ci) {
			super();
			this.cardinfo = ci;
			position = post;
			listItemView = itemview;
		}

		public void run() {
			// The photo lookup is skipped when the card already has a bitmap; phone numbers are
			// loaded every time.
			if (this.cardinfo.logbmp == null) {
				ContactKit5.setPhotoToCardInfo(_context, this.cardinfo.PeopleCursorid + "",
						this.cardinfo);
			}
			ContactKit5.setContactPhoneNumbersToCardInfo(
					this.cardinfo.PeopleCursorid + "", _context, this.cardinfo);

			gb = cardinfo.GB;

			// The row may be rebound to another card before the post runs, so it is checked there.
			if (listItemView != null) {
				thandler.post(new Runnable() {
					public void run() {
						// Identity check on the row tag: if the row was rebound to another card or
						// its tag cleared, this result is dropped.
						if (listItemView.getTag() != cardinfo)
							return;
						if (cardinfo.Phone != null && cardinfo.Phone.size() > 0) {
							TextView txtPhoneNum = (TextView) listItemView
									.findViewById(R.id.txtPhoneNum);
							String ftext = cardinfo.Phone.get(0);
							if (ftext != null) {
								// The number goes through a throwaway EditText so
								// FormatJapaneseNumber can edit its Editable in place; the
								// formatted text is then read back.
								EditText et=new EditText(_context);
								et.setText(ftext);
								UtilToolKit.FormatJapaneseNumber(et.getEditableText());
								ftext = et.getText().toString();
								txtPhoneNum.setText(ftext);
							}
						}

						ImageView icon = (ImageView) listItemView
								.findViewById(R.id.imgHead);

						// Without a photo, a random head bitmap from UtilToolKit is stored on the
						// card; if that is still null, a headImgTmp resource picked by
						// getRandCode(0, 19) is shown.
						if (cardinfo.logbmp == null) {
							icon.setImageBitmap(cardinfo.logbmp);
							cardinfo.logbmp = UtilToolKit.getHeadRandBmp(_context);
						}

						if (cardinfo != null) {
							if (cardinfo.logbmp != null) {
								icon.setImageBitmap(cardinfo.logbmp);
							} else {
								int resid = UtilToolKit.getRandCode(0, 19);
								icon.setImageResource(VCardKit.headImgTmp[resid]);
							}
							View groupColorV = listItemView
									.findViewById(R.id.GroupColorView);

							GradientDrawable grad = new GradientDrawable(
									GradientDrawable.Orientation.BOTTOM_TOP,
									new int[] { 0xffa9c907, 0xffa9c907 });

							groupColorV.setBackgroundDrawable(grad);

							// For a team colour 0xFF336699 the bottom stop is 0xFE336699 and the
							// top stop 0x88000000 + 0xFF336699, which wraps in int to 0x87336699.
							if (gb != null) {
								grad = new GradientDrawable(
										GradientDrawable.Orientation.BOTTOM_TOP,
										new int[] {
												VCardKit.teamColors[cardinfo.GB.getColorIndex()]
														- 0x01000000,
												0x88000000
														+ VCardKit.teamColors[cardinfo.GB
																.getColorIndex()] });

							} else {
								// The default colour is kept as decimal text, negative since the
								// top bit is set, and parsed back, so both stops become
								// 0xFEA9C907.
								cardinfo.GroupColor = String.valueOf(0xffa9c907);
								grad = new GradientDrawable(
										GradientDrawable.Orientation.BOTTOM_TOP,
										new int[] {
												Integer.parseInt(cardinfo.GroupColor)
														- 0x01000000,
												Integer.parseInt(cardinfo.GroupColor)
														- 0x01000000 });
							}

							groupColorV.setBackgroundDrawable(grad);
						}
					}
				});
			}

		}
	}

	
public static class ViewHolder {
		
		CardInfo ci;
		ImageView icon;
		TextView text ;
		TextView name ;
	}
}
