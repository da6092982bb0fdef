package com.mf.app.MyPhoneBook;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mf.kit.RequestWebServer;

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
	 * Asks getdangernumlist.php for the numbers reported since the last update (the newest
	 * updatedate kept in dangernum.db); RequestHandler stores them and shows the list again.
	 */
	public void updateDangerNumList() {
		String last = getLastUpdateDate();
		try {
			last = URLEncoder.encode(last, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		new RequestWebServer(this, 0, RequestHandler, null).execute(
				RequestWebServer.URL_DANGERNUMUPDATE.replace("$updatedate", last));
	}

	/** The server time of the last update ("" when nothing has been fetched yet). */
	private String getLastUpdateDate() {
		List<String[]> rows = query("SELECT MAX(updatedate) FROM dangernum");
		return rows.isEmpty() || rows.get(0)[0] == null ? "" : rows.get(0)[0];
	}

	/**
	 * Stores the reply "1,servertime[,num,type,reports,time,text]...": each number's row is
	 * updated or added, stamped with the server time that the next update sends.
	 */
	public void saveDangerNums(String[] reply) {
		SQLiteDatabase db = null;
		try {
			db = SQLiteDatabase.openDatabase(getDatabasePath(DBNAME).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
			String servertime = reply[1];
			// String.split drops trailing empty fields, so the last number's text may be missing.
			for (int i = 2; i + 3 < reply.length; i += 5) {
				String number = URLDecoder.decode(reply[i], "UTF-8");
				ContentValues cv = new ContentValues();
				cv.put("number", number);
				cv.put("type", URLDecoder.decode(reply[i + 1], "UTF-8"));
				cv.put("count", reply[i + 2]);
				cv.put("info", i + 4 < reply.length ? URLDecoder.decode(reply[i + 4], "UTF-8") : "");
				cv.put("updatedate", servertime);
				if (db.update("dangernum", cv, "number=?", new String[] { number }) == 0)
					db.insert("dangernum", null, cv);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}
	}

	private final Handler RequestHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == RequestWebServer.REQUEST_OK) {
				saveDangerNums((String[]) msg.obj);
				loadList();
			}
		}
	};

	/** Rows of {number, info, type, count}, the most reported first. */
	public List<String[]> loadDangerNums() {
		return query("SELECT number, info, IFNULL(CAST(type AS INTEGER), 0), IFNULL(CAST(count AS INTEGER), 0)"
				+ " FROM dangernum ORDER BY count DESC, number");
	}

	/** The rows of the query on dangernum.db, each column as a string; none when it cannot be read. */
	private List<String[]> query(String sql) {
		List<String[]> list = new ArrayList<String[]>();
		File f = getDatabasePath(DBNAME);
		if (!f.exists())
			return list;
		SQLiteDatabase db = null;
		Cursor cur = null;
		try {
			db = SQLiteDatabase.openDatabase(f.getPath(), null, SQLiteDatabase.OPEN_READONLY);
			cur = db.rawQuery(sql, null);
			while (cur.moveToNext()) {
				String[] row = new String[cur.getColumnCount()];
				for (int i = 0; i < row.length; i++)
					row[i] = cur.getString(i);
				list.add(row);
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
