package com.mf.app.MyPhoneBook;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.mf.kit.UtilToolKit;

/**
 * Lists the numbers of the blacklist file; a tap takes the number off the list.
 */
public class BlackListAct extends Activity implements AdapterView.OnItemClickListener {
	ListView listView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blacklist);
		setTitle(R.string.blacklist);
		listView = (ListView) findViewById(R.id.listView1);
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loaded here, so a screen brought back to the front shows the file as it is now.
		loadList();
	}

	private void loadList() {
		listView.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, UtilToolKit.getBlackList(this)));
	}

	public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
		String num = (String) av.getItemAtPosition(pos);
		UtilToolKit.addAndremoveBlackList(this, num);
		loadList();
	}
}
