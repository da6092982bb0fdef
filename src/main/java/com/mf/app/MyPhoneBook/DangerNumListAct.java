package com.mf.app.MyPhoneBook;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Lists the danger numbers kept in dangernum.db (copied from the assets by LoadingAct): number,
 * info, and how it was reported (type and count).
 */
public class DangerNumListAct extends Activity {
	public static final String DBNAME = "dangernum.db";
	ListView listView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dangernumlist);
		setTitle(R.string.dangernum);
		listView = (ListView) findViewById(R.id.listView1);
		updateDangerNumList();
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadList();
	}

	/**
	 * The update of dangernum.db from the web service (getdangernumlist.php,
	 * RequestWebServer.URL_DANGERNUMUPDATE) belongs here; it is not written yet, so the list
	 * shows what the database holds.
	 */
	public void updateDangerNumList() {
	}

	/** Rows of {number, info, type, count}, the most reported first. */
	public List<String[]> loadDangerNums() {
		List<String[]> list = new ArrayList<String[]>();
		File f = getDatabasePath(DBNAME);
		if (!f.exists())
			return list;
		SQLiteDatabase db = null;
		Cursor cur = null;
		try {
			db = SQLiteDatabase.openDatabase(f.getPath(), null, SQLiteDatabase.OPEN_READONLY);
			cur = db.rawQuery("SELECT number, info, type, count FROM dangernum ORDER BY count DESC, number", null);
			while (cur.moveToNext()) {
				list.add(new String[] { cur.getString(0), cur.getString(1),
						String.valueOf(cur.getInt(2)), String.valueOf(cur.getInt(3)) });
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null)
				cur.close();
			if (db != null)
				db.close();
		}
		return list;
	}

	private void loadList() {
		listView.setAdapter(new ArrayAdapter<String[]>(this, R.layout.dangelnumlist_item, loadDangerNums()) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = convertView;
				if (v == null)
					v = getLayoutInflater().inflate(R.layout.dangelnumlist_item, parent, false);
				String[] row = getItem(position);
				((TextView) v.findViewById(R.id.textView3)).setText(row[0]);
				((TextView) v.findViewById(R.id.textView4)).setText(row[1] == null ? "" : row[1]);
				((TextView) v.findViewById(R.id.textView5)).setText(
						getString(R.string.dangernum_report, row[2], row[3]));
				return v;
			}
		});
	}
}
