/*
 * Lists files by name, each with a checkbox, and records which are ticked in checkList, a Boolean
 * list parallel to the file list. Rows are built in code on first use and reused after. Each
 * checkbox carries its row position as tag so the shared listener updates the matching entry.
 */
package com.mf.kit;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mf.app.MyPhoneBook.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SelectFileAdapter extends BaseAdapter implements
		CompoundButton.OnCheckedChangeListener {
	List<File> fileList = null;
	/**
	 * Sized once at construction with every entry false; null when the file list is null, in which
	 * case getCount is 0 and no row is built.
	 */
	public List<Boolean> checkList = null;
	Context _context;

	public SelectFileAdapter(Context context, List<File> filelist) {
		this._context = context;
		this.fileList = filelist;
		initCheckList();
	}

	@Override
	public int getCount() {
		return fileList == null ? 0 : fileList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LinearLayout ll;

		TextView textview;
		CheckBox checkbox;
		if (convertView == null) {
			ll = new LinearLayout(this._context);

			textview = new TextView(this._context);
			textview.setId(R.id.TextView01);

			checkbox = new CheckBox(this._context);
			checkbox.setId(android.R.id.checkbox);
			checkbox.setOnCheckedChangeListener(this);
			ll.addView(checkbox, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			ll.addView(textview, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));

			convertView = ll;
		} else {

			ll = (LinearLayout) convertView;
			textview = (TextView) ll.findViewById(R.id.TextView01);
			checkbox = (CheckBox) ll.findViewById(android.R.id.checkbox);
		}
		File ff = this.fileList.get(position);
		textview.setText(ff.getName());
		// The tag must be set before setChecked, because setChecked can fire onCheckedChanged on a
		// reused checkbox, and that call writes to the position in the tag.
		checkbox.setTag(position);
		checkbox.setChecked(this.checkList.get(position));

		return convertView;
	}

	/**
	 * 功能：初始化所有已选择的FILE
	 */
	private void initCheckList() {
		if (this.fileList != null) {
			this.checkList = new ArrayList<Boolean>();
			for (int i = 0; i < this.fileList.size(); i++) {
				this.checkList.add(i, false);
			}
		}
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView.getTag() != null) {
			int position = (Integer) (buttonView.getTag());
			// Positions past the list built at construction are ignored, so files added later
			// never get a checked state recorded.
			if (position >= 0 && position < this.checkList.size()) {
				this.checkList.set(position, isChecked);

			}
		}

	}

}
