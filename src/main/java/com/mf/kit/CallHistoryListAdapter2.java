/*
 * Binds call-history rows from the shared ContactKit5.historyCursor into list item views and
 * handles taps on their parts. getCount sizes the list from that cursor, and getView inflates or
 * reuses a row and calls intListItemView. That method moves the cursor to the row, builds a
 * CardInfo from it, and fills the name, number, date, call-type icon, head image and group color.
 * The row view is tagged with its CardInfo and the head icon with its row, so onClick and
 * onLongClick can pass the row to the CallHistoryAct that must be the adapter's context, or dial
 * or edit the card. Because the cursor is static and repositioned on every bind, rows must be
 * bound one at a time.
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
import com.mf.app.MyPhoneBook.EditCardAct;
import com.mf.app.MyPhoneBook.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class CallHistoryListAdapter2 extends BaseAdapter implements
		CompoundButton.OnCheckedChangeListener, View.OnClickListener,
		View.OnLongClickListener {
	public final static String TAG = "CallHistoryListAdapter";

	private Context _context;
	/**
	 * Rows are not read from this list: it is only tested for null before the cursor is read, and
	 * it sets the size of checkList in initCheckList.
	 */
	public List<CardInfo> cardlist;
	private Bitmap mIcon1;
	private Bitmap mIcon2;
	boolean selectMode = false;
	long groupid = -1;
	private GroupBean gb = null;
	/**
	 * Holds one Boolean per cardlist entry; initCheckList fills it and onCheckedChanged updates it
	 * at the index stored in the checkbox's tag.
	 */
	public List<Object> checkList = null;

	/**
	 * Sorts the given list in place and returns that same list. Entries that are null or have an
	 * empty NameKey go after all others. Otherwise the lowercased keys are walked one position at
	 * a time, and the first position where VCardKit.getNameIndex gives the two characters
	 * different second values decides the order, by the difference of those values.
	 */
	private List<CardInfo> getData(List<CardInfo> list) {
		if (!list.isEmpty()) {
			Collections.sort(list, new Comparator<CardInfo>() {
				int[] index1 = null;
				int[] index2 = null;

				public int compare(CardInfo object1, CardInfo object2) {
					// A null or keyless entry on either side returns here, so the character loop
					// below only runs when both keys are present.
					if ((object1 == null) || UtilToolKit.isNull(object1.NameKey))
						return 1;

					if ((object2 == null) || UtilToolKit.isNull(object2.NameKey))
						return -1;
					int cindex1 = 0;
					int cindex2 = 0;
					while (true) {
						String str1 = object1.NameKey.toLowerCase();
						String str2 = object2.NameKey.toLowerCase();
						// The loop ends when an index reaches the key's length minus one. If both
						// keys reached that point the entries are equal; otherwise the entry whose
						// key ran out first sorts after the other.
						if (cindex1 >= str1.length() - 1) {
							if (cindex1 >= str2.length() - 1)
								return 0;
							else
								return 1;
						}

						String strchar1 = str1.substring(cindex1, cindex1 + 1);

						if (cindex2 >= str2.length() - 1) {
							if (cindex2 >= str1.length() - 1)
								return 0;
							else
								return -1;
						}

						String strchar2 = str2.substring(cindex2, cindex2 + 1);
						index1 = VCardKit.getNameIndex(_context, strchar1);
						index2 = VCardKit.getNameIndex(_context, strchar2);
						int cnum1 = index1[1];
						int cnum2 = index2[1];
						if (cnum1 != cnum2)
							return (cnum1 - cnum2);
						cindex1 += 1;
						cindex2 += 1;
					}
				}
			});
		}
		return list;
	}

	/**
	 * Rebuilds checkList with one false per cardlist entry, so every row starts unchecked;
	 * cardlist must be non-null.
	 */
	private void initCheckList() {
		checkList = new ArrayList<Object>();
		for (int i = 0; i < cardlist.size(); i++) {
			checkList.add(i, false);
		}
	}

	/**
	 * 根据整个名片列表初始化listview的Item 的适配器
	 * 
	 * @param context
	 *            上下文
	 * @param cilist
	 *            所有名片信息
	 * @param type
	 */
	public CallHistoryListAdapter2(Context context, List<CardInfo> cilist,
			int type) {
		_context = context;
		cardlist = cilist;
	}

	/**
	 * The row count comes from the shared history cursor, not from cardlist; while there is no
	 * cursor the list shows zero rows.
	 */
	public int getCount() {
		if (ContactKit5.historyCursor == null)
			return 0;
		return ContactKit5.historyCursor.getCount();
	}

	/**
	 * Both the item and its id are just the position, since row data is read from the cursor at
	 * bind time.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {

		return position;
	}

	/**
	 * Any exception during inflation or binding is printed and swallowed, so the returned view may
	 * be null or only partly filled.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {

		View item = null;
		try {

			if (convertView == null) {
				item = ((Activity) _context).getLayoutInflater().inflate(
						R.layout.listview_card_item, null);

			} else {
				item = convertView;
			}
			// Even rows are transparent and odd rows get a half-transparent tint chosen by
			// VCardKit.ThemeID. For any other theme id the background is not set, so a recycled
			// view keeps its old tint.
			if ((position % 2) == 0) {
				item.setBackgroundColor(Color.TRANSPARENT);
			} else {
				switch (VCardKit.ThemeID) {
				case 0:
					item.setBackgroundColor(0x80000000);
					break;
				case 1:
					item.setBackgroundColor(0x80F4E5A2);
					break;
				}
			}
			if (item != null) {
				intListItemView(item, position);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return item;
	}

	static public class ViewHolder {
		ImageView icon;
		TextView text;
		TextView name;
		CardInfo ci;
	}

	/**
	 * Fills one row for the given position. The shared cursor is moved to that position and turned
	 * into a fresh CardInfo. Each text and icon is reset before it is set, and card values are
	 * only filled when a CardInfo was read, so a recycled view does not show the previous row's
	 * values.
	 */
	public void intListItemView(View searchItemView, int position) {
		UtilToolKit.OutMsg("-------------------intListItemView--------------");
		try {
			CardInfo cardinfo = null;
			UtilToolKit
					.OutMsg("intListItemView position:" + Integer.toString(position));

			// cardinfo stays null when cardlist is null, and the row then shows only the
			// unknown-name text.
			if (cardlist != null) {
				ContactKit5.historyCursor.moveToPosition(position);
				cardinfo = ContactKit5.getHistoryCardInfoFromCursor(_context,
						ContactKit5.historyCursor);
			}
			UtilToolKit.OutMsg("GB:" + (cardinfo == null ? null : cardinfo.GB));
			// LoadlogobmpThread compares this tag with its card to check that the view still shows
			// that card before updating it.
			if (cardinfo != null)
				searchItemView.setTag(cardinfo);

			View groupColorV = (View) searchItemView
					.findViewById(R.id.GroupColorView);
			// Rows without a group keep this fixed color; setting it on every bind clears a group
			// color left by a recycled view.
			GradientDrawable grad = new GradientDrawable(
					GradientDrawable.Orientation.BOTTOM_TOP, new int[] {
							0xFFA9C907, 0xFFA9C907 });
			groupColorV.setBackgroundDrawable(grad);
			TextView txtNickName = (TextView) searchItemView
					.findViewById(R.id.txtNickName);
			txtNickName.setTextSize(20);
			txtNickName.setSingleLine(true);
			TextView txtPhoneNum = (TextView) searchItemView
					.findViewById(R.id.txtPhoneNum);
			txtPhoneNum.setTextSize(19);
			TextView txtCallDate = (TextView) searchItemView
					.findViewById(R.id.txtDate);
			txtCallDate.setTextSize(12);
			txtCallDate.setSingleLine(true);
			ImageView icon = (ImageView) searchItemView
					.findViewById(R.id.imgHead);
			// Only when quick call is "1" do the name, number and head icon react to taps;
			// otherwise the texts are made non-focusable and non-clickable so the tap reaches the
			// list row.
			if (UtilToolKit.QuickCallState.equalsIgnoreCase("1")) {
				txtPhoneNum.setOnClickListener(this);
				txtNickName.setOnClickListener(this);
				icon.setOnClickListener(this);
				icon.setOnLongClickListener(this);
			} else {
				txtPhoneNum.setFocusable(false);
				txtNickName.setFocusable(false);
				txtPhoneNum.setClickable(false);
				txtNickName.setClickable(false);

			}
			switch (VCardKit.ThemeID) {
			case 0:
				txtPhoneNum.setTextColor(0xff92bdc6);
				txtNickName.setTextColor(Color.WHITE);
				txtCallDate.setTextColor(0xff7d7d7d);
				break;
			case 1:
				txtNickName.setTextColor(Color.BLACK);
				txtPhoneNum.setTextColor(0xffdd7213);
				txtCallDate.setTextColor(0xff7d7d7d);
				break;
			}
			// onClick and onLongClick read this tag to pass the whole row to CallHistoryAct.
			icon.setTag(searchItemView);
			LinearLayout linear1 = (LinearLayout) searchItemView
					.findViewById(R.id.linearLayout4);

			LinearLayout linear4 = (LinearLayout) searchItemView
					.findViewById(R.id.linearLayout4);
			// The call-type icon container is built in code the first time a view is bound and
			// gets the id LinearLayout07, so on reuse it is found here instead of being added
			// twice.
			LinearLayout linear5 = (LinearLayout) linear4
					.findViewById(R.id.LinearLayout07);
			ImageView imgCallType = null;
			if (linear5 == null) {
				linear5 = new LinearLayout(_context);
				linear5.setId(R.id.LinearLayout07);
				linear5.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.FILL_PARENT));
				linear5.setPadding(0, 0, 5, 0);
				linear5.setGravity(Gravity.LEFT
						| Gravity.CENTER_VERTICAL);
				imgCallType = new ImageView(_context);
				imgCallType.setId(R.id.ImageView_title_right);
				linear5.addView(imgCallType);
				linear4.addView(linear5);
			} else {
				imgCallType = (ImageView) linear5
						.findViewById(R.id.ImageView_title_right);
			}
			// Clears the icon left by a recycled view; call types other than 1 to 4 stay blank.
			imgCallType.setImageResource(0);

			if (imgCallType != null && cardinfo != null) {
				int calltype = cardinfo.calltype;
				// 1:CallLog.Calls.INCOMING_TYPE ;2:CallLog.Calls.OUTGOING_TYPE
				// ;3:CallLog.Calls.MISSED_TYPE
				if (calltype == 1)
					imgCallType.setImageResource(R.drawable.ic_call_in);
				if (calltype == 2)
					imgCallType.setImageResource(R.drawable.ic_call_out);
				if (calltype == 3)
					imgCallType.setImageResource(R.drawable.ic_call_missed);
				if (calltype == 4)
					imgCallType.setImageResource(R.drawable.ic_call_cancel);
				imgCallType.setLayoutParams(new LinearLayout.LayoutParams(
						android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
						android.widget.LinearLayout.LayoutParams.WRAP_CONTENT));
			}
			linear1.setVisibility(View.VISIBLE);

			txtPhoneNum.setText("");
			txtNickName.setText(R.string.phonebookunknow);
			txtCallDate.setText("");
			txtPhoneNum.setTag(cardinfo);
			txtNickName.setTag(cardinfo);

			if (cardinfo != null) {
				// A random stock head from VCardKit.headImgTmp is shown until the contact photo,
				// if there is one, replaces it below.
				int resid = UtilToolKit.getRandCode(0, 19);
				icon.setImageResource(VCardKit.headImgTmp[resid]); // 设置缺省头像
				loadbmp = new LoadlogobmpThread(searchItemView, position,
						cardinfo);
				// The photo is fetched on this thread only when the CardInfo has none, and the
				// result is cached in cardinfo.logbmp.
				if (cardinfo.logbmp == null) {
					cardinfo.logbmp = ContactKit5.getPhoto(_context,
							cardinfo.PeopleCursorid);
				}
				ContactKit5.setContactNameToCardInfo(
						Long.toString(cardinfo.PeopleCursorid), _context,
						cardinfo);
				// Shows "last first" when either name part is set, and the trimmed nickname
				// otherwise; the text turns gray whenever the nickname is empty, even when a full
				// name is shown.
				if (UtilToolKit.isNull(cardinfo.lastName)
						&& UtilToolKit.isNull(cardinfo.fristName)) {
					if (cardinfo.NikeName != null)
						txtNickName.setText(cardinfo.NikeName.trim());
				} else {
					txtNickName.setText(cardinfo.lastName + " "
							+ cardinfo.fristName);
				}
				if (UtilToolKit.isNull(cardinfo.NikeName))
					txtNickName.setTextColor(Color.GRAY);
				if (cardinfo.logbmp != null) {
					icon.setImageBitmap(cardinfo.logbmp);
				}
				System.out.println("name:" + txtNickName.getText() + ":"
						+ position);
				if ((cardinfo.Phone != null) && (cardinfo.Phone.size() > 0)) {
					String ftext = cardinfo.Phone.get(0);
					if (ftext != null) {
						// FormatJapaneseNumber works on an Editable, so the first number goes
						// through a temporary EditText and the formatted text is copied back.
						EditText et = new EditText(_context);
						et.setText(ftext);
						UtilToolKit.FormatJapaneseNumber(et.getEditableText());
						ftext = et.getText().toString();
						txtPhoneNum.setText(ftext);
					}
				}
				// callTime is read as milliseconds since the epoch and shown in yyyy/MM/dd HH:mm
				// form.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
				Date calldate = new Date(cardinfo.callTime);
				txtCallDate.setVisibility(View.VISIBLE);
				txtCallDate.setText(sdf.format(calldate));
				GroupBean gb = cardinfo.GB;
				if (gb != null) {
					// The gradient runs from the group color at the bottom to a more transparent
					// version at the top. Adding 0xff000000 or 0x88000000 only sets the alpha byte
					// when the stored color's top byte is zero.
					GradientDrawable grad1 = new GradientDrawable(
							GradientDrawable.Orientation.BOTTOM_TOP,
							new int[] {
									VCardKit.teamColors[gb.getColorIndex()]
											+ 0xff000000,
									VCardKit.teamColors[gb.getColorIndex()]
											+ 0x88000000 });
					groupColorV.setBackgroundDrawable(grad1);
				}

				// A new task is started with the row view on every bind that has a CardInfo.
				new AsyncGetPhoneStateTack(searchItemView, 0, cardinfo)
						.execute(searchItemView);

			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Holds the LoadlogobmpThread created for the most recently bound row.
	 */
	LoadlogobmpThread loadbmp = null;

	/**
	 * Loads a missing photo and the contact name for one card, then updates the row on the
	 * Handler's thread, but only if the row still shows that card.
	 */
	private class LoadlogobmpThread extends Thread {
		View listItemView = null;
		int position = 0;
		CardInfo cardinfo = null;
		/**
		 * A Handler built with no arguments is tied to the looper of the thread that constructs
		 * this object, so the posted update runs on that thread.
		 */
		Handler thandler = new Handler();

		public LoadlogobmpThread(View itemview, int post, CardInfo ci) {
			this.cardinfo = ci;
			this.position = post;
			listItemView = itemview;
		}

		public void run() {

			if (cardinfo.logbmp == null) {
				cardinfo.logbmp = ContactKit5.getPhoto(_context,
						cardinfo.PeopleCursorid);
			}
			ContactKit5.setContactNameToCardInfo(
					Long.toString(cardinfo.PeopleCursorid), _context, cardinfo);
			// CardInfo does not override equals, so this is an identity check: if the view has
			// been rebound to another card in the meantime, nothing is updated.
			if (listItemView != null && listItemView.getTag().equals(cardinfo)) {
				thandler.post(new Runnable() {
					public void run() {
						ImageView icon = (ImageView) listItemView
								.findViewById(R.id.imgHead);
						TextView txtNickName = (TextView) listItemView
								.findViewById(R.id.txtNickName);
						if (UtilToolKit.isNull(cardinfo.lastName)
								&& UtilToolKit.isNull(cardinfo.fristName)) {
							if (cardinfo.NikeName != null)
								txtNickName.setText(cardinfo.NikeName.trim());
						} else {
							txtNickName.setText(cardinfo.lastName + " "
									+ cardinfo.fristName);
						}
						if (UtilToolKit.isNull(cardinfo.NikeName))
							txtNickName.setTextColor(Color.GRAY);
						if (cardinfo.logbmp != null) {
							icon.setImageBitmap(cardinfo.logbmp);
						}

					}
				});
			}
		}

		public void cancel() {

		}

	}

	/**
	 * Checkboxes must carry their row position as an Integer tag; positions outside checkList are
	 * ignored.
	 */
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView.getTag() != null) {
			int position = (Integer) buttonView.getTag();
			System.out.println("onCheckedChanged:" + position
					+ " checkList.size():" + checkList.size());
			if (position >= 0 && position < checkList.size()) {
				checkList.set(position, buttonView.isChecked());
			}

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgHead: {
			CallHistoryAct chac = (CallHistoryAct) _context;
			// The head icon's tag is its row view, which is passed on as if the row itself had
			// been clicked.
			chac.onItemClick(null, (View) v.getTag(), 0, 0);
		}
			break;
		case R.id.txtNickName:
		case R.id.txtPhoneNum: {
			CardInfo curCardInfo = (CardInfo) v.getTag();
			if (curCardInfo != null) {
				// When EditCardAct.defaultPhoneNumber is set, tapping a name or number opens the
				// card editor for that card's file key instead of calling.
				if (!UtilToolKit.isNull(EditCardAct.defaultPhoneNumber)) {
					String sfilekey = curCardInfo.sFileKey;
					ActivityControl.gotoEditMyCardAct(_context, sfilekey,
							"CallHistoryListAdapter");
				} else {
					try {
						// When the first state entry is "2", the call is handed to
						// VCardKit.checkToCall. A missing state array throws here; the exception
						// is printed and the code falls through to dialing.
						boolean noCall = curCardInfo.state[0]
								.equalsIgnoreCase("2") ? true
										: false;
						if (noCall) {
							VCardKit.checkToCall(_context, curCardInfo);
							return;
						}
					} catch (Exception e) {

						e.printStackTrace();
					}
					try {
						String phonenum = "";
						// Dials the first stored number if it is non-empty. Otherwise it shows the
						// phoneisempty message, and any failure shows dataerror.
						if ((curCardInfo.Phone != null)
								&& (curCardInfo.Phone.size() > 0)) {
							phonenum = curCardInfo.Phone.get(0);
							if (!UtilToolKit.isNull(phonenum)) {
								UtilToolKit.openPhoneCall(_context, phonenum);
								return;
							}
						}
						String strres = _context.getResources().getString(
								R.string.phoneisempty);
						Toast.makeText(_context, strres, Toast.LENGTH_SHORT)
								.show();

					} catch (Exception ex) {
						ex.printStackTrace();
						String strres = _context.getResources().getString(
								R.string.dataerror);
						Toast.makeText(_context, strres, Toast.LENGTH_SHORT)
								.show();
					}
				}
			}
		}
			break;

		}
	}

	@Override
	public boolean onLongClick(View v) {
		switch (v.getId()) {
		case R.id.imgHead: {
			try {
				CallHistoryAct chac = (CallHistoryAct) _context;
				chac.onItemLongClick(null, (View) v.getTag(), 0, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
			break;

		}

		// Returning true consumes the long press for every view, so no click follows it.
		return true;
	}
}
