/*
 * Scans storage for vCard files, lets the user pick some, and imports their contacts. onStart
 * begins a background search of the SD card directory and the app's files directory, collecting
 * every ".vcf" file into importFileList. The search thread then shows a checkable file dialog, and
 * its OK button starts saveToDbThread, which imports each checked file card by card. Both threads
 * report progress only through myHandler, and they share VCardKit's static state:
 * cancelFileSearch, which the back key sets to stop both loops, plus importCount and the group
 * list.
 */
package com.mf.app.MyPhoneBook;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mf.kit.ActivityControl;
import com.mf.kit.CardInfo;
import com.mf.kit.ContactKit5;
import com.mf.kit.GroupBean;
import com.mf.kit.GroupXml;
import com.mf.kit.SelectFileAdapter;
import com.mf.kit.UtilToolKit;
import com.mf.kit.VCardKit;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImportOtherAct extends Activity implements View.OnClickListener
{
	public Button button01;
	public LinearLayout llInputInfo;
	public Context _context;
	public boolean isline = false;
	public String TAG = "ImportOtherAct";
	/**
	 * Filled by the search; index i lines up with the file dialog adapter's checkList, which
	 * importFileListToSave relies on.
	 */
	List<File> importFileList = null;
	List<CardInfo> importCardList = null;
	public ListView selectList = null;
	public ProgressBar ploading;
	public Thread loadThread;
	/**
	 * Both loopers are kept so onDestroy can quit the Looper.loop calls that otherwise keep the
	 * background threads alive.
	 */
	public Looper loadLooper;
	public Looper saveLooper;
	public TextView infoView;
	/**
	 * Set when a search starts so later onStart calls, for example after the screen returns from
	 * the background, do not scan again; the back key clears it.
	 */
	public boolean isStartSearch = false;
	public boolean isStartImportRun = false;
	/**
	 * Group list size taken before each file's cards are imported, used in checkAddTOGroup as the
	 * base index for newly created groups.
	 */
	public int groupCounts = 0;// VCardKit.CardGroupListInfo

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// 无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.importother);
		_context = this;
		isStartSearch = false;
		VCardKit.importCount = 0;
		importFileList = new ArrayList<File>();
		importCardList = new ArrayList<CardInfo>();
		GradientDrawable grad = new GradientDrawable(
				GradientDrawable.Orientation.BOTTOM_TOP, new int[] {
						0xff9cda5a, 0xffc6f692 });
		LinearLayout layout = (LinearLayout) this
				.findViewById(R.id.LinearLayoutBack);
		button01 = (Button) findViewById(R.id.Button01);
		button01.setOnClickListener(this);
		infoView = (TextView) findViewById(R.id.TextView02);
		llInputInfo = (LinearLayout) this.findViewById(R.id.linearLayout1);
		// Starting state: spinner shown, return button and count row hidden until myHandler
		// reports the stages.
		llInputInfo.setVisibility(View.INVISIBLE);
		ploading = (ProgressBar) findViewById(R.id.ploading);
		button01.setVisibility(View.GONE);
		ploading.setVisibility(View.VISIBLE);
	}

	protected void onStart()
	{
		super.onStart();
		if (isStartSearch == true)
		{
			return;
		}
		button01.setVisibility(View.GONE);
		ploading.setVisibility(View.VISIBLE);
		llInputInfo.setVisibility(View.INVISIBLE);
		startSearchOther();// 查找文件
	}

	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.Button01:
				// StartType picks which screen the return button goes back to; any other value
				// just finishes this activity.
				switch (VCardKit.StartType)
				{
					case 1:
						ActivityControl.goto50KeyList(ImportOtherAct.this, TAG);
						this.finish();
						break;
					case 2:
						ActivityControl.gotoShowTeamListAct(ImportOtherAct.this,
								TAG);
						break;
					case 3:
						ActivityControl.gotoSearchAct(ImportOtherAct.this, TAG);
						break;
				}
				this.finish();
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		Log.d(TAG, "onKeyDown");
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				// The shared flag stops the search thread at its next check and ends the import
				// loops after the current card.
				VCardKit.cancelFileSearch = true;
				isStartSearch = false;
				goMainTopAct();
				break;
		}
		return false;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Quitting the loopers lets Looper.loop return, so the search and save threads can finish.
		if (loadLooper != null)
			loadLooper.quit();
		if (saveLooper != null)
			saveLooper.quit();
	}

	private void ExitApp()
	{
		try
		{
			VCardKit.delTempDir();
			this.finish();
			System.gc();
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Opens UserListAct as single top and closes this screen.
	 */
	public void gotoMode01()
	{
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.setClass(ImportOtherAct.this, UserListAct.class);
		startActivity(intent);
		this.finish();
	}

	/**
	 * Runs on the search thread, which prepared a Looper for this. The list shows importFileList
	 * with a checkbox per file, and the dialog cannot be dismissed without choosing a button.
	 */
	private void openSelectFile()
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(ImportOtherAct.this);
		dialog.setTitle(R.string.selectfile);
		dialog.setIcon(R.drawable.ic_dialog_icon1);
		selectList = new ListView(ImportOtherAct.this);
		selectList.setCacheColorHint(Color.TRANSPARENT);
		SelectFileAdapter adapter = new SelectFileAdapter(ImportOtherAct.this,
				importFileList);
		selectList.setAdapter(adapter);
		dialog.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						// The import thread is built here, so its ProgressDialog is shown on this
						// same thread.
						startimport();
						dialog.dismiss();
					}
				});
		dialog.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						// Cancel only sends "isend1", which reveals the return button; no file is
						// imported.
						if (myHandler != null)
						{
							Message msg = new Message();
							Bundle b = new Bundle();
							b.putBoolean("isend", false);
							b.putBoolean("isend1", true);
							b.putInt("filelistsize", 1);
							msg.setData(b);
							myHandler.sendMessage(msg);
						}
						dialog.dismiss();
					}
				});
		dialog.setView(selectList);
		dialog.setCancelable(false);
		dialog.show();
	}

	public void startimport()
	{
		saveToDbThread t = new saveToDbThread();
		t.start();
	}

	/**
	 * For each checked file, every vCard string becomes a CardInfo. Cards that already exist are
	 * skipped. New ones go to the system contacts when they have no password and no group lock
	 * key, otherwise to the app database, and are then attached to a group. After each card the
	 * group list is re-sorted, the count rises by one and a progress message is sent.
	 */
	public synchronized void importFileListToSave()
	{
		UtilToolKit.OutMsg("---------------importFileListToSave---------------");
		if (importFileList != null)
		{
			SelectFileAdapter selectListAdapter = (SelectFileAdapter) selectList.getAdapter();
			List<Boolean> checkViews = selectListAdapter.checkList;
			String strres = _context.getResources().getString(R.string.waitimport);
			Toast.makeText(_context,strres, Toast.LENGTH_SHORT).show();
			VCardKit.isModify = true;
			for (int i = 0; i < checkViews.size() && !VCardKit.cancelFileSearch; i++)
			{
				if (checkViews.get(i))
				{
					File f = importFileList.get(i);
					if (f != null)
					{
						// Strips the file name from the absolute path, for example
						// "/sdcard/a/b.vcf" gives "/sdcard/a/", so path plus name is the full path
						// again.
						String strPath = f.getAbsolutePath().substring(0,f.getAbsolutePath().length()- f.getName().length());
						String filename = f.getName();
						List<String> vcardStringS = VCardKit.getVCardStringSFromFile(_context, strPath + filename);
						if (vcardStringS.size() > 1)
						{
							Log.d("", "");
						}
						// Reset for each file, so the number shown counts cards of the current
						// file only.
						VCardKit.importCount = 0;
						groupCounts = VCardKit.CardGroupListInfo.size();
						for (int j = 0; j < vcardStringS.size(); j++)
						{
							CardInfo newci=new CardInfo();
							// Kept true while the card is parsed and grouped; checkAddTOGroup
							// reads it to choose how the index of a new group is computed.
							VCardKit.isImport = true;
							VCardKit.setCardInfoFromString(_context,vcardStringS.get(j), newci);		
							UtilToolKit.OutMsg(">>>>>Import:"+newci.NikeName);
							if (VCardKit.CardInfoIsExist(_context,newci) == false)
							{
								UtilToolKit.OutMsg("CardInfo>>"+newci.NikeName+" Is not exist");
								UtilToolKit.OutMsg("isKeyPassWard:"+newci.isKeyPassWard);
								// A non-null group must have a lock key here, since trim is called
								// on it.
								if(UtilToolKit.isNull(newci.isKeyPassWard) && (newci.GB == null || newci.GB.getIslockKey().trim().length()<= 0))
								
								{
									VCardKit.addNewCardToContact(_context, newci);
								}
								else
								{
									VCardKit.addNewCardToDb(_context, newci);
								}
								UtilToolKit.OutMsg("sFileKey:"+newci.sFileKey);
								checkAddTOGroup(newci);// 新增分组
								
							}
							else
							{
								UtilToolKit.OutMsg("CardInfo>>"+newci.NikeName+" Is exist");
							}
							VCardKit.isImport = false;
							VCardKit.CardGroupListInfo=VCardKit.sortTeamList(_context,VCardKit.CardGroupListInfo);
							VCardKit.importCount += 1;
							if (myHandler != null)
							{
								Message msg = new Message();
								Bundle b = new Bundle();
								b.putBoolean("isend", false);
								b.putBoolean("isend1", false);
								b.putInt("filelistsize", 1);
								msg.setData(b);
								myHandler.sendMessage(msg);
							}
							if (VCardKit.cancelFileSearch)
								return;
						}
					}
				}
			}
		}
	}
	
	//自动把数据 加到分组里面
	private void checkAddTOGroup(CardInfo newci)
	{
		UtilToolKit.OutMsg("---------------checkAddTOGroup--------------------");
		GroupBean gb = null;
		// A card with an empty group name is left without a group.
		if(newci.sGroupName.length()>0)
		{
			gb = GroupXml.getGroupWithGName(newci.sGroupName);
			UtilToolKit.OutMsg("GroupBean:"+gb);
			// No group with this name exists yet, so one is built from the card's own group data,
			// or a new one is made, and registered.
			if(gb == null)//创建组名分组
			{
				if(newci.GB != null)
				{
					gb = newci.GB;
				}
				else
				{
					gb = new GroupBean();
				}
				gb.setName(newci.sGroupName);
				gb.setId(-2);
				gb.SDBId = -1;
				gb.setNumber(0);
				gb.addCardFileKey(newci.sFileKey);
				if (VCardKit.isImport == true)
				{
					UtilToolKit.OutMsg("groupCounts:"+groupCounts+"   GBIndex:"+gb.getIndex());
					// During import the new index is the earlier group count plus the group's own
					// index, for example 5 groups and index 2 give 7.
					gb.setIndex(groupCounts + gb.getIndex());
				}
				else
				{
					gb.setIndex(VCardKit.CardGroupListInfo.size());
				}
				// Only a group without a lock key is also created in the system contacts; every
				// new group is written to the app database.
				if(UtilToolKit.isNull(gb.getIslockKey()))
				{
					ContactKit5.addNewGroup(ImportOtherAct.this, gb);
				}
				VCardKit.AddNewTeamToDB(ImportOtherAct.this, gb);
				// Added to the in-memory list only if the name still does not resolve, so one name
				// never gets two entries.
				if (GroupXml.getGroupWithGName(gb.getName()) == null)
				{
					VCardKit.CardGroupListInfo.add(gb);
				}
			}
			if (gb != null)
			{
				// A group with a contacts-provider id and a card without a password use provider
				// membership, added only when the contact is in no group yet (-1). Otherwise
				// membership is the card's file key stored in the group, added once and saved.
				if (gb.SDBId > 0 && UtilToolKit.isNull(newci.isKeyPassWard))
				{
					long id = ContactKit5.getGroupidWithContactID(_context,newci.PeopleRawCursorid);
					if (id == -1)
						ContactKit5.addNewContactIDToGroup(ImportOtherAct.this,gb.SDBId, newci.PeopleCursorid,newci.PeopleRawCursorid);
				} else if (gb.checkStringInItems(newci.sFileKey) != true)
				{
					gb.addItemToFile(newci.sFileKey);
					VCardKit.dbkit.updateTeamToDbWithGroupBean(gb);
				}
				// The card takes the group's id, number and object, and is saved again with them.
				newci.iGroupID = gb.getId();
				newci.GIndex = gb.getNumber();
				newci.GB=gb;
				VCardKit.updataCardInfoToDb(ImportOtherAct.this,newci);
			}
		}
	}

	/**
	 * Saves each card in importCardList to the app database, stopping when the cancel flag is set.
	 */
	public synchronized void importCardListToSave()
	{
		if (importFileList != null)
		{
			for (int i = 0; i < importCardList.size()&& !VCardKit.cancelFileSearch; i++)
			{
				CardInfo ci = importCardList.get(i);
				if (ci != null)
				{
					if (VCardKit.addNewCardToDb(ImportOtherAct.this, ci) == true)
					{
						System.out.println("saveCardToFile OK!");
					}
				}
			}
		}
	}

	public void startSearchOther()
	{
		infoView.setText("0");
		VCardKit.cancelFileSearch = false;
		String strres = _context.getResources().getString(R.string.waitimport);
		isStartSearch = true;
		Toast.makeText(_context, strres, Toast.LENGTH_SHORT).show();
		// Created on the UI thread, so the Runnable posted to it from the search thread can change
		// views.
		final Handler thandler = new Handler();
		// A value of -1 marks a search in progress; myHandler shows any negative count as 0.
		VCardKit.importCount = -1;
		loadThread = new Thread()
		{
			public void run()
			{
				try
				{
					// The thread needs its own Looper because it shows Toasts and may build the
					// file dialog. Looper.loop at the end keeps it serving them until onDestroy
					// quits it, but every cancel check before that returns without looping.
					Looper.prepare();
					loadLooper = Looper.myLooper();
					if (VCardKit.cancelFileSearch == true)
						return;
					UtilToolKit.searchDirWiteEx(
							VCardKit.SDCARDDIR,
							".vcf", importFileList,
							true, myHandler);
					if (VCardKit.cancelFileSearch == true)
						return;
					File fPhoneDirectory = null;
					fPhoneDirectory = getFilesDir();// data目录
					if (fPhoneDirectory != null)
					{
						// The second search appends to the same list, so files from both places
						// appear in one dialog.
						UtilToolKit.searchDirWiteEx(
								fPhoneDirectory.getAbsolutePath(),
								".vcf", importFileList,
								true, myHandler);
					}
					if (VCardKit.cancelFileSearch == true)
						return;// 如果取消返回
					if (importCardList != null && importCardList.size() > 0)
					{
						importCardListToSave();
					}
					if (VCardKit.cancelFileSearch == true)
					{
						return;
					} else
					{
						// With files found the dialog waits for the user; with none, the return
						// button is shown at once.
						if (importFileList != null && importFileList.size() > 0)
						{
							openSelectFile();
						} else
						{
							if (myHandler != null)
							{
								Message msg = new Message();
								Bundle b = new Bundle();
								b.putBoolean("isend", false);
								b.putBoolean("isend1", true);
								b.putInt("filelistsize", 1);
								msg.setData(b);
								myHandler.sendMessage(msg);
							}
						}
					}
					thandler.post(new Runnable()
					{
						public void run()
						{
							llInputInfo.setVisibility(View.VISIBLE);
						}
					});
					if (VCardKit.cancelFileSearch == true)
						return;
					// "isend" hides the spinner. The dialog does not block, so this is sent while
					// the user is still choosing.
					if (myHandler != null)
					{
						Message msg = new Message();
						Bundle b = new Bundle();
						b.putBoolean("isend", true);
						b.putBoolean("isend1", false);
						b.putInt("filelistsize", 1);
						msg.setData(b);
						myHandler.sendMessage(msg);
					}
					Looper.loop();
				} catch (Exception ex)
				{
					ex.printStackTrace();
					UtilToolKit.OutMsg(ex.toString());
				}
			}
		};
		loadThread.start();
	}

	private void goMainTopAct()
	{
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.setClass(ImportOtherAct.this, MainTop.class);
		startActivity(intent);
		this.finish();
	}

	/**
	 * Built as a field on the UI thread, so its messages run there. "isend" hides the spinner,
	 * "isend1" shows the return button, and a missing key reads as false. Every message also
	 * refreshes the count text.
	 */
	Handler myHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			Bundle b = msg.getData();
			Boolean isend = b.getBoolean("isend");
			int filelistsize=b.getInt("filelistsize", 0);		
			if (isend)
			{
				ploading.setVisibility(View.GONE);
				isend = false;
			}
			Boolean isend1 = b.getBoolean("isend1");
			if (isend1)
			{
				button01.setVisibility(View.VISIBLE);
				isend1 = false;
			}
			if(VCardKit.importCount<0)
			{
				VCardKit.importCount=0;
			}
			infoView.setText(VCardKit.importCount+"");
			super.handleMessage(msg);
		}
	};

	/**
	 * Runs one import of the checked files while a progress dialog is shown, then reports the end
	 * through myHandler.
	 */
	private class saveToDbThread extends Thread {
		ProgressDialog prodDialog = null;
		final Handler handler = new Handler();

		public saveToDbThread() {
			prodDialog = ProgressDialog.show(ImportOtherAct.this, "",
					getString(R.string.waitimport));
			// Cleared for each new thread, so each thread runs importFileListToSave once.
			isStartImportRun = false;
		}

		public void run() {
			try {
				Looper.prepare();
				if (isStartImportRun == false) {
					isStartImportRun = true;
					importFileListToSave();
				}
				String strres = _context.getResources().getString(
						R.string.saveok);
				Toast.makeText(_context, strres, Toast.LENGTH_SHORT).show();
				if (myHandler != null) {
					Message msg = new Message();
					Bundle b = new Bundle();
					b.putBoolean("isend", false);
					b.putBoolean("isend1", true);
					b.putInt("filelistsize", 1);
					msg.setData(b);
					myHandler.sendMessage(msg);
				}
				// Dismisses the progress dialog once the save is done; the loop serves the Toast
				// until onDestroy quits it.
				cancel();
				saveLooper = Looper.myLooper();
				Looper.loop();
			} catch (Exception ex) {
				ex.printStackTrace();
				UtilToolKit.OutMsg(ex.getMessage());
				// A failed save still ends: the dialog goes and the return button shows.
				cancel();
				// Only "isend1" is sent, so the return button appears and the spinner is left as
				// it was.
				Message msg = new Message();
				Bundle b = new Bundle();
				b.putBoolean("isend1", true);
				msg.setData(b);
				myHandler.sendMessage(msg);
			}
		}

		/**
		 * Dismisses only a dialog that is still showing; both the normal and the failure path call
		 * it.
		 */
		public void cancel() {
			if (prodDialog != null && prodDialog.isShowing()) {
				prodDialog.dismiss();
			}
		}
	}
}
