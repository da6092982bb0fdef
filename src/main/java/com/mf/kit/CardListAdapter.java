/*
 * Binds a list of CardInfo contacts to rows and chooses each row's layout from
 * VCardKit.UserListMode and its colours from VCardKit.ThemeID. getView inflates or reuses a row
 * and shades odd rows. intListItemView then resets the row and fills it from the card.
 * setCardinfoToView loads the photo and first phone number from ContactKit5 and caches them on the
 * CardInfo. Each row and its two text views carry the CardInfo as tag: onClick reads it to open
 * the card editor or place a call, and LoadlogobmpThread checks it before repainting a row.
 */
package com.mf.kit;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.util.Log;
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

import java.util.List;

public class CardListAdapter extends BaseAdapter implements
		CompoundButton.OnCheckedChangeListener, View.OnClickListener {
	public static final String TAG = "CardListAdapter";
	boolean selectMode = false;
	long groupid = -1;

	private Context _context;

	public List<CardInfo> cardlist;
	/**
	 * Checked flags indexed by row position and written by onCheckedChanged; it is null until
	 * assigned from outside, so it must be set before any check box tagged with a position fires.
	 */
	public List<Object> checkList = null;
	private Bitmap mIcon1, mIcon2;

	public CardListAdapter(Context context, List<CardInfo> cilist,
			boolean sMode, long gid) {
		_context = context;
		cardlist = cilist;
		groupid = gid;

		Log.d(TAG, "cardlist size:" + cardlist.size());
		isloadbmp = false;
	}

	public int getCount() {
		// A null list counts as empty, so the list view shows no rows instead of failing.
		return cardlist == null ? 0 : cardlist.size();
	}

	public Object getItem(int position) {
		// Returns the position itself, not the CardInfo; code that needs the card reads cardlist
		// or the row's tag.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View searchItemView = null;
		if (convertView == null) {
			// Mode 2 inflates the grid item layout and mode 1 the list item layout; a recycled
			// convertView is reused as it is.
			if (VCardKit.UserListMode == 2) {
				searchItemView = ((android.app.Activity) _context)
						.getLayoutInflater().inflate(
								R.layout.user_gridmode_item, null);
			} else if (VCardKit.UserListMode == 1) {
				searchItemView = ((android.app.Activity) _context)
						.getLayoutInflater().inflate(
								R.layout.user_listmode_item, null);
			}
		} else {
			searchItemView = convertView;
		}
		// alternate row background depends on the theme
		if (position % 2 == 0) {
			// Even rows are set to transparent explicitly because a recycled view may still carry
			// an odd row's tint.
			searchItemView.setBackgroundColor(0x00000000);
		} else {
			// Odd rows get a half-transparent tint (alpha 0x80): black for theme 0, pale yellow
			// for theme 1; other themes keep whatever background the view already has.
			switch (VCardKit.ThemeID) {
			case 0:
				searchItemView.setBackgroundColor(0x80000000);
				break;
			case 1:
				searchItemView.setBackgroundColor(0x80F4E5A2);
				break;
			default:
				break;
			}
		}

		if (searchItemView != null) {
			intListItemView(searchItemView, position);
		}
		return searchItemView;
	}

	/**
	 * Each visible property is reset to a default before the card's data is applied, because a
	 * recycled row still shows the previous card's text, image and group colour.
	 */
	public void intListItemView(final View searchItemView, int position) {
		UtilToolKit.OutMsg("-----------------CardListAdapter intListitemView--------------");
		CardInfo ci = null;
		// With an empty list ci stays null and the row keeps only the defaults set below.
		if (cardlist != null && cardlist.size() > 0) {
			ci = cardlist.get(position);
		}
		TextView txtNickName = (TextView) searchItemView
				.findViewById(R.id.txtNickName);
		txtNickName.setPadding(1, 0, 0, 10);
		txtNickName.setSingleLine(true);
		TextView txtPhoneNum = (TextView) searchItemView
				.findViewById(R.id.txtPhoneNum);

		// The name and number act as call buttons only when quick call is "1"; onClick reads the
		// CardInfo tagged on them below.
		if (UtilToolKit.QuickCallState.equalsIgnoreCase("1")) {
			txtPhoneNum.setOnClickListener(this);
			txtNickName.setOnClickListener(this);
		}
		switch (VCardKit.ThemeID) {
		case 0:
			txtPhoneNum.setTextColor(0xFF92BDC6);
			txtNickName.setTextColor(0xffffffff);
			break;
		case 1:
			txtNickName.setTextColor(0xff000000);
			txtPhoneNum.setTextColor(0xFFDD7213);
			break;

		default:
			break;
		}

		if (ci != null) {
			// The row's tag lets LoadlogobmpThread tell whether this view still shows the card it
			// loaded.
			searchItemView.setTag(ci);
		}
		ImageView icon = (ImageView) searchItemView.findViewById(R.id.imgHead);
		LinearLayout linear1 = (LinearLayout) searchItemView
				.findViewById(R.id.linearLayout1);
		linear1.setVisibility(LinearLayout.VISIBLE);
		View groupColorV = searchItemView.findViewById(R.id.GroupColorView);
		// Default green bar, used when the card has no group.
		GradientDrawable grad = new GradientDrawable(
				GradientDrawable.Orientation.BOTTOM_TOP, new int[] { 0xFFA9C907,
						0xFFA9C907 });

		groupColorV.setBackgroundDrawable(grad);
		icon.setImageResource(R.drawable.headimg);
		txtPhoneNum.setText("");
		txtNickName.setText("");
		txtPhoneNum.setTag(ci);
		txtNickName.setTag(ci);
		if (ci != null) {
			GroupBean gb = ci.GB;
			if (gb != null) {
				// The alpha is added onto the team colour, so an entry of 0x00336699 gives a
				// gradient from 0xFF336699 to 0x88336699.
				int gcolor = VCardKit.teamColors[gb.getColorIndex()];
				GradientDrawable grad1 = new GradientDrawable(
						GradientDrawable.Orientation.BOTTOM_TOP, new int[] {
								0xff000000 + gcolor, 0x88000000 + gcolor });
				groupColorV.setBackgroundDrawable(grad1);
			}
			// Only cards backed by a file or a contacts row are filled; any other card clears the
			// tag and hides the detail layout, leaving the row blank.
			if (!UtilToolKit.isNull(ci.sFullFilePath)
					|| ci.PeopleCursorid != -1) {
				setCardinfoToView(searchItemView, ci);
				UtilToolKit.OutMsg("cardInfo.NikeName:" + ci.NikeName);
				UtilToolKit.OutMsg("cardInfo.lastName:" + ci.lastName + " cardInfo.fristName:" +ci.fristName);
				if (!UtilToolKit.isNull(ci.lastName+" "+ci.fristName)) {
					// A last name of only spaces shows the first name alone; otherwise both are
					// joined, e.g. "Smith" and "Ann" give "Smith Ann".
					if (ci.lastName != null && ci.lastName.trim().length() == 0) {
						txtNickName.setText(ci.fristName);
					} else {
						txtNickName.setText(ci.lastName + " " + ci.fristName);
					}
				} else {
					txtNickName.setText(ci.NikeName);
				}

				new AsyncGetPhoneStateTack(searchItemView, 0, ci)
						.execute(new View[] { searchItemView });
			} else {
				searchItemView.setTag(null);
				linear1.setVisibility(LinearLayout.INVISIBLE);
			}
		}
	}

	/**
	 * Missing photo and phone data are looked up in ContactKit5 by PeopleCursorid and stored on
	 * the CardInfo, so later binds of the same card skip the lookups.
	 */
	public void setCardinfoToView(final View listItemView, final CardInfo cardinfo) {

		TextView txtPhoneNum = (TextView) listItemView
				.findViewById(R.id.txtPhoneNum);
		txtPhoneNum.setText("");
		ImageView icon = (ImageView) listItemView.findViewById(R.id.imgHead);
		ImageView view = (ImageView) listItemView.findViewById(R.id.imageView1);

		if (cardinfo.logbmp == null) {
			cardinfo.logbmp = ContactKit5.getPhoto(_context,
					cardinfo.PeopleCursorid);
		}
		if (cardinfo.Phone.size() == 0) {
			String strNum = ContactKit5.getPhoneNumber(_context,
					cardinfo.PeopleCursorid);
			// The looked-up number is added even when it is null, so Phone is no longer empty and
			// the lookup is not repeated; a null entry just leaves the number text blank.
			cardinfo.Phone.add(strNum);
		}
		if (cardinfo.Phone != null && cardinfo.Phone.size() > 0) {
			String ftext = cardinfo.Phone.get(0);
			if (ftext != null) {
				EditText et = new EditText(_context);
				et.setText(ftext);
				txtPhoneNum.setText(et.getText().toString().trim());
			}
		}

		if (cardinfo.logbmp == null) {
			icon.setImageBitmap(cardinfo.logbmp);
			cardinfo.logbmp = UtilToolKit.getHeadRandBmp(_context);
		}

		if (cardinfo.logbmp != null) {
			icon.setImageBitmap(cardinfo.logbmp);
		} else {
			// This fallback image is not stored on the card, so a card without a photo or random
			// bitmap can show a different head image on each bind.
			int resid = UtilToolKit.getRandCode(0, 19);
			icon.setImageResource(VCardKit.headImgTmp[resid]);
		}

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The button's tag must be its Integer row position; positions outside checkList are
		// ignored and the button's current checked state is stored.
		if (buttonView.getTag() != null) {
			int position = (Integer) buttonView.getTag();
			System.out.println("onCheckedChanged:" + position
					+ " checkList.size():" + checkList.size());
			if (position >= 0 && position < checkList.size()) {
				checkList.set(position, buttonView.isChecked());
			}
		}
	}

	public static class ViewHolder {
		ImageView icon;
		TextView name;
		TextView text;
		CardInfo ci;
	}

	/**
	 * Background loader that fills in a card's photo, phone numbers and group, marks the card with
	 * tag = true, then posts a repaint of the row. The Handler is bound to the looper of the
	 * thread that constructs this object, so it must be built on the UI thread for
	 * setCardinfoToView to run there.
	 */
	private class LoadlogobmpThread extends Thread {
		View listItemView = null;
		int position = 0;
		CardInfo cardinfo = null;
		GroupBean gb = null;

		Handler thandler = new Handler();

		public LoadlogobmpThread(View itemview, int post, CardInfo ci) {
			cardinfo = ci;
			position = post;
			listItemView = itemview;
		}

		public void cancel() {
		}

		public void run() {

			if (cardinfo.logbmp == null) {

				ContactKit5.setPhotoToCardInfo(_context, cardinfo.PeopleCursorid+"",
						cardinfo);
			}

			if (cardinfo.Phone.size() == 0) {
				ContactKit5.setContactPhoneNumbersToCardInfo(cardinfo.PeopleCursorid+"", _context,
						cardinfo);
			}

			if (cardinfo.GB == null) {
				gb = VCardKit.getGroupBeanWithCardInfo(_context,
						cardinfo);
			}

			cardinfo.tag = true;
			// only refresh the view if it still shows this card
			if (listItemView != null && listItemView.getTag() != null) {
				// equals detects a row that was recycled for another card; in that case the loaded
				// data stays on the CardInfo and is used on the next bind.
				if (listItemView.getTag().equals(cardinfo)) {

					thandler.post(new Runnable() {
						public void run() {
							setCardinfoToView(listItemView, cardinfo);
						}
					});
				}
			}

		}
	}

	public boolean isloadbmp = false;
	LoadlogobmpThread loadbmp = null;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txtNickName:
		case R.id.txtPhoneNum:
			CardInfo curCardInfo = (CardInfo) v.getTag();
			if (curCardInfo != null) {
				// While EditCardAct.defaultPhoneNumber is set, a tap opens the card editor for
				// this card's file key instead of calling.
				if (!UtilToolKit.isNull(EditCardAct.defaultPhoneNumber)) {
					String sfilekey = curCardInfo.sFileKey;
					ActivityControl.gotoEditMyCardAct(_context, sfilekey,
							"CardListAdapter");
					break;
				}
				try {
					// A state of "2" passes the call to VCardKit.checkToCall; if state or its
					// first entry is missing, the exception is printed and the tap falls through
					// to dialling the first number.
					if (curCardInfo.state[0].equalsIgnoreCase("2")) {
						VCardKit.checkToCall(_context, curCardInfo);
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				try {
					if (curCardInfo.Phone != null && curCardInfo.Phone.size() > 0) {
						String phonenum = curCardInfo.Phone.get(0);
						if (!UtilToolKit.isNull(phonenum)) {
							UtilToolKit.openPhoneCall(_context, phonenum);
						} else {
							String strres = _context.getResources().getString(
									R.string.phoneisempty);
							Toast.makeText(_context,
									strres, Toast.LENGTH_SHORT).show();
						}
					} else {

						String strres = _context.getResources().getString(
								R.string.phoneisempty);
						Toast.makeText(_context,
								strres, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					// Any failure while dialling shows the data-error toast instead of the
					// empty-number one.
					e.printStackTrace();

					String strres = _context.getResources().getString(
							R.string.dataerror);
					Toast.makeText(_context, strres, Toast.LENGTH_SHORT)
							.show();
				}
			}
			break;

		default:
			break;
		}
	}

	private class ThreadPhoneState extends Thread {
		View listItemView = null;
		int position = 0;
		String strPhoneNum = null;
		GroupBean gb = null;

		Handler thandler = new Handler();

		public ThreadPhoneState(String strnum) {
			strPhoneNum = strnum;
		}

		public void cancel() {
		}

		public void run() {
		}
	}
}
