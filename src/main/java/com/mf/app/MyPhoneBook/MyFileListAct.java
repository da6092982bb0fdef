/*
 * File picker that lists one folder at a time and returns the chosen file to its caller. onStart
 * shows a cancelable progress dialog and starts a worker thread that asks VCardKit for the last
 * downloaded attachment with the extension from the "fileex" extra. That result is posted to
 * mHandler on the main thread. The handler opens the attachment's folder, or the "startdir" extra
 * when nothing was found or the search was cancelled, and then installs the click listener.
 * Tapping a file returns its canonical path as "filename" with RESULT_OK. Tapping a folder or the
 * up row reloads the list there. VCardKit.cancelFileSearch carries the cancel state between the
 * dialog, the thread and the handler.
 */
package com.mf.app.MyPhoneBook;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mf.kit.ListFilenameFilter;
import com.mf.kit.UtilToolKit;
import com.mf.kit.VCardKit;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyFileListAct  extends Activity implements  DialogInterface.OnCancelListener{
	/**
	 * Extension filter from the "fileex" extra; it is lowercased before it reaches
	 * ListFilenameFilter.
	 */
	public String listEX = "";
	/**
	 * Fallback folder from the "startdir" extra, replaced by the found attachment's folder when
	 * there is one.
	 */
	public String startDir = "";
	public TextView titleView = null;
	public TextView dirTextView = null;
	public TextView emptyText = null;
	public final Handler handler = new Handler();
	
	ListView lv;
	List<Map<String,String>> index;

	public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_NAME = "name";
    public static final String TAG = "MyFileList";
	public void onCreate(Bundle savedInstanceState)
	  {
			 super.onCreate(savedInstanceState);
			 
			 // The custom title must be requested before setContentView, and its layout is set
			 // right after.
			 requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
			 setContentView(R.layout.filelistview);

			 getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
					 R.layout.coustomfilelisttitle);
			 
			 titleView = (TextView) findViewById(R.id.TitleTextView);
			 dirTextView = (TextView) findViewById(R.id.TextView01);
			 ImageView folderimg = (ImageView) findViewById(R.id.ImageView01);
			 folderimg.setBackgroundResource(R.drawable.folder_s);
			 titleView.setText(this.getString(R.string.title_myfilelistact));
		        
		     //模型列表
		        lv=(ListView)findViewById(R.id.in);
		        lv.setCacheColorHint(0);//消除ListView 点击时的黑色背景
		        
		        
	        
	        // 取listview 参数
	        Intent i = getIntent();
			listEX = i.getStringExtra("fileex");   
			startDir =  i.getStringExtra("startdir");
	        
			emptyText = (TextView)findViewById(R.id.infpTextView);
			
	  }

	@Override
	public void onStart() {
		super.onStart();
		// onStart runs each time the screen becomes visible, so returning from another screen
		// repeats the search.
		prodDialog = ProgressDialog.show(this, "", getString(R.string.importcard));
		prodDialog.setOnCancelListener(this);
		SearchProgressDialogThread pdt = new SearchProgressDialogThread(prodDialog);
		pdt.start();
	}
	
	ProgressDialog prodDialog = null;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A search still running loses its dialog with the activity; mHandler drops its result.
		if (prodDialog != null && prodDialog.isShowing())
			prodDialog.dismiss();
	}

	  /**
	   * Runs on the worker thread and only searches; all view work is left to mHandler on the main
	   * thread. Only msg.obj is read there, so what, arg1 and arg2 carry nothing.
	   */
	  public synchronized void initFileList(){
		    File attachfile  = VCardKit.getLastDownloadAttachment(VCardKit.SDCARDDIR, listEX);
		    // handle attachfile message
		    Message m = mHandler.obtainMessage(0, 1, 1,attachfile);
			if (m!=null && mHandler!=null)
				mHandler.sendMessage(m);
	  }
	  
	  /**
	   * Called from mHandler and from the item click listener, both on the main thread.
	   */
	  public  synchronized void loadPath(File file){

		  index = new ArrayList<Map<String, String>>();
		  System.out.println("MyFileList LoadPath:"+file);
		  
		  // The old list is cleared first, so a plain file or an unreadable folder shows an empty
		  // list and the empty hint.
		  lv.setAdapter(null);
		  emptyText.setVisibility(View.VISIBLE);

		    
		  if (file.exists() && file.isFile())
			  return;
		  		  
		    File[] list=file.listFiles();
		        // listFiles gives null for an unreadable or missing folder, so the list stays
		        // empty and the path label keeps its old text.
		        if(list!=null){
		        	try {
						System.out.println("FileList loadPath:"+file.getCanonicalPath());
					} catch (IOException e) {
						e.printStackTrace();
					}
		        	
		        	String strPath = file.getPath();
		        	// The label shows the path from the first "/sd" onward, so
		        	// "/mnt/sdcard/backup" shows as "/sdcard/backup"; other paths show in full.
		        	if (strPath.indexOf("/sd")>-1 ){
		        		dirTextView.setText(file.getPath().substring(file.getPath().indexOf("/sd")));
		        	}else{
		        		dirTextView.setText(strPath);
		        	}
		        	
		        	dirTextView.setTextColor(Color.BLUE);
		        	
		        	FileListAdapter adapter = new FileListAdapter(this, file);
		            lv.setAdapter(adapter);
		            // The hint hides only when the filter matched something. Outside the root an
		            // empty folder still shows the up row beside the hint.
		            if (adapter.filelist != null && adapter.filelist.length > 0)
		            	emptyText.setVisibility(View.GONE);
		            
		            lv.setSelection(0); // 选择第一行
		        }
		  
	  }
	  
	  public synchronized void setFileClickListener(){
		  
		  lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	         	 public void onItemClick(AdapterView<?> arg0, View arg1,
	         			int position, long id) {  
	     
	         		 // The tag set in getView holds the row's File: the parent folder for the up
	         		 // row, or the entry itself.
	         		 File f = (File)arg1.getTag();
	         		 try {
						System.out.println("FileList onItemClick:"+f.getCanonicalPath());
					} catch (IOException e) {
						e.printStackTrace();
					}	
					 
	         		// Only plain files end the picker; folders and the up row reload the list in
	         		// place.
	         		if (f.isFile())
	         		 try {
	         			 String strFile = f.getCanonicalPath();
	         			 if (!UtilToolKit.isNull(strFile)){
	         			   setResult(RESULT_OK, new Intent().putExtra("filename", strFile));
	         			   finish();
	         			 }
					} catch (IOException e) {
						e.printStackTrace();
					}
	         		else
	         			loadPath(f);

	             }

	         });

	  }
	  
	  /**
	   * Builds one folder's rows from the entries that pass the extension filter, with an extra
	   * "go up" row at position 0 except at the sdcard root.
	   */
	  public class FileListAdapter extends BaseAdapter{
		  public File currentdir; 
		  public final static String TAG = "FileListAdapter";
		  
		  boolean selectMode = false;
			
		  int groupindex = -1;
			
		  private Context _context;
		  
		  public File[] filelist;
		  
		  boolean isRoot = false;
		  
		  public List<Object> checkList = null;
		  
		  public FileListAdapter(Context context, File file) {
				_context = context;
				currentdir=file;
				String curPath = currentdir.getPath()+"/";
				// The path plus a trailing slash must equal SDCARDDIR ignoring case; if SDCARDDIR
				// were "/sdcard/", the folder "/sdcard" would count as root and get no up row.
				isRoot = curPath.equalsIgnoreCase(VCardKit.SDCARDDIR); // 判断是否在根路径
				
				ListFilenameFilter fileFilter = new ListFilenameFilter(listEX.toLowerCase());
				System.out.println("FileListAdapter  "+currentdir.getPath()+" "+VCardKit.SDCARDDIR);
				filelist = file.listFiles(fileFilter);
				

			}
		  
		/**
		 * For example, three matches give four rows outside the root and three at it. A null
		 * listing gives zero rows, with no up row either.
		 */
		public int getCount() {
			if (filelist==null) return 0;
			return isRoot?filelist.length:filelist.length + 1;
		}

		/**
		 * Returns the position only; the File for a row is read from the view's tag instead.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View vitem = convertView;
			
			if (vitem==null){
				LayoutInflater mInflater = ((Activity)this._context).getLayoutInflater();
				vitem = mInflater.inflate(R.layout.file_row, null);
			}
					
			ImageView fileicon = (ImageView) vitem.findViewById(R.id.ImageView01);
			TextView filename = (TextView) vitem.findViewById(R.id.TextView01);
								
			// At root there is no up row, so the position is shifted so that row 0 maps to
			// filelist[0].
			if (isRoot) position ++;
			
			if (position==0){
				fileicon.setImageResource(R.drawable.toolbar_uplevel);
              filename.setText(_context.getString(R.string.return_back));
              vitem.setTag(currentdir.getParentFile());
			}else{
			  
				  // Outside the root, row 2 maps to filelist[1], since row 0 is the up row.
				  File f = filelist[position-1];
				  if (f!=null) {
					  if (f.isFile()){
					    fileicon.setImageResource(R.drawable.file);
	                    filename.setText(f.getName());
					  }else if (f.isDirectory()){
						  fileicon.setImageResource(R.drawable.folder);
						  filename.setText(f.getName());
					  }
	                    vitem.setTag(f);
				  }else 
					  vitem = null;
			}
			
			return vitem;
		}
		
		
	  }
	  
	//搜索进度对话框
		private class SearchProgressDialogThread extends Thread {
			ProgressDialog prodDialog = null;
			Object sobj = new Object();

			public SearchProgressDialogThread(ProgressDialog prod) {
				// The flag is reset when the thread is created, so a cancel from an earlier search
				// does not discard this one.
				VCardKit.cancelFileSearch = false;
				prod.setCancelable(true);
				prodDialog = prod;
			}

			/**
			 * Searches, then dismisses the dialog from this worker thread once the result has been
			 * posted.
			 */
			public void run() {
				synchronized (sobj) {
					initFileList();
					cancel();
				}
			}

			public void cancel() {
				if (prodDialog != null && prodDialog.isShowing()) {
					prodDialog.dismiss();
				}
			}

		}
		// handle
		public final Handler mHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (isDestroyed())
					return;
				File attachfile = (File) msg.obj;
					// After a cancel, any found file is discarded, so the not-found dialog shows
					// and the list opens at the "startdir" folder.
					if (VCardKit.cancelFileSearch){
						attachfile = null;
					}
					
		     if (attachfile != null){
					   // The attachment's folder overrides the folder from the intent.
					   startDir = attachfile.getParent();
					   System.out.println("MyFileList attachfile:"+attachfile+" path:"+attachfile.getParent());
				}
				else{
				UtilToolKit.showDialog(MyFileListAct.this, getString(R.string.title_myfilelistact), getString(R.string.dialog_msg_filenofind));
							}
					   // Cleared here so later searches and list loads start uncancelled.
					   VCardKit.cancelFileSearch=false;
					   loadPath(new File(startDir));
					  // The listener is installed only after the first listing, so taps cannot
					  // arrive before the list exists.
					  setFileClickListener(); 
}};

		@Override
		public void onCancel(DialogInterface dialog) {
			// Fires when the user backs out of the progress dialog; the handler then throws away
			// whatever the search returns.
			VCardKit.cancelFileSearch=true;
		}
}
