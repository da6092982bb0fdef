/*
 * Imports contact cards into VCardKit's shared state and reports back through the caller's
 * Handler. startImportFile checks the path, then ImportThread shows a progress dialog and posts
 * the work back to the thread that created it, where importCardFromVCF loads the .vcf and sends
 * MESSAGE_IMPORTOK with the loaded card. A second path unpacks a zip into a timestamped folder,
 * finds a .mvcf file, moves the folder into the card directory through createCardFolder, and asks
 * first when a card of that name exists. Several paths set isImportEnd to true when they finish so
 * callers can poll for completion.
 */
package com.mf.kit;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.mf.app.MyPhoneBook.R;

import java.io.File;

/***
 * @des 导入名片基类
 */

public class ImportCard {
	public static final String TAG = "ImportCard";
	/**
	 * Set false when the posted import work starts and true when a VCF or zip import finishes,
	 * whether it succeeded or failed.
	 */
	public boolean isImportEnd=false; 
	/**
	 * Only the zip path dismisses this dialog; ImportThread shows and dismisses its own dialog
	 * instead.
	 */
	public ProgressDialog prodDialog=null;
	Message m=null;
	/**
	 * Sent with arg1 and arg2 both 1 and the loaded CardInfo as obj.
	 */
	public static final int MESSAGE_IMPORTOK = 110;
	public String imputFileName="";
	public Context _context;
	public Handler _mHandler;
	
	public ImportCard(Context context,Handler mHandler){
		_context=context;
		_mHandler=mHandler;
	}
	/**
	 * @des 开始导入东西
	 * **/
	public void startImportFile(String strFile){
		try{
			// Empty paths, missing files and names not ending in ".vcf" (checked lower-cased and
			// trimmed) each show the failure toast and return without starting a thread.
			if (UtilToolKit.isNull(strFile)){
				Toast.makeText(_context, _context.getString(R.string.error_import_faild), Toast.LENGTH_SHORT).show(); 
				return;
			}
			File f=new File(strFile);
			if (!f.exists() || !strFile.toLowerCase().trim().endsWith(".vcf")){
				Toast.makeText(_context, _context.getString(R.string.error_import_faild), Toast.LENGTH_SHORT).show(); 
				return;
			}
			imputFileName=strFile;
			// The ImportThread constructor shows a dialog and creates a Handler, so this call must
			// come from a thread with a Looper, such as the UI thread.
			ImportThread it=new ImportThread(prodDialog,_context, strFile);
			it.start();
		}catch(Exception err){
			err.printStackTrace();
		}
	}
	/**
	 * @des 导入VCF文件
	 * **/
	public synchronized void importCardFromVCF(String filefullpath){
		// Splits the path into directory and name: "/sdcard/a/b.vcf" gives strPath "/sdcard/a/"
		// with its trailing separator and filename "b.vcf".
		File f=new File(filefullpath);
		String strPath = f.getAbsolutePath().substring(0, f.getAbsolutePath().length()-f.getName().length());
		String filename=f.getName();
		//导入名片的名片信息
		VCardKit.reviceCardInfo = VCardKit.addNewCardFromFile(_context, strPath, filename);
		// The message is sent only on success; a failed load shows a toast and sends nothing,
		// though isImportEnd still becomes true.
		if (VCardKit.reviceCardInfo!=null){
			VCardKit.isImport=true;
			m=_mHandler.obtainMessage(MESSAGE_IMPORTOK, 1, 1, VCardKit.reviceCardInfo);
			if(m!=null&&_mHandler!=null)
				_mHandler.sendMessage(m);
		}else{
			Toast.makeText(_context, _context.getString(R.string.error_import_faild), Toast.LENGTH_SHORT).show(); 
		}
		isImportEnd=true;
	}
	
	/**
	 * @des 导入压缩包文件文件
	 * **/
	public void importCardFromZip(String zipFullFileName){
        	 
        	 if (UtilToolKit.isNull(zipFullFileName)) return;
        	 
        	 File f=new File(zipFullFileName);
        	 try {
        	 if (!f.exists()) return;
        	 
        	 String dirname=f.getName().substring(0,Math.max(0,f.getName().indexOf('.')-1));
        	 
        	//Zip 解压工具
      	    ZipKit zip=new ZipKit();
	      	try {
		          //--解压的文件名
	      		  String upzipdir= unzipFile(zipFullFileName);
		    	 
	      		  try{
	      		  // The zip is deleted as soon as it is unpacked, before the extracted folder is
	      		  // checked, so a failed import does not leave the archive behind.
	      		  f.delete();//删除zip
	      		  }catch(Exception err){
	      			  err.printStackTrace();
	      		  }
	      		  if (prodDialog!=null && prodDialog.isShowing()) prodDialog.dismiss();//end Progress dialog
	      		  
	      		 // This call sets isImportEnd itself, or leaves it to the overwrite dialog.
	      		 checkReviceCardFile(zipFullFileName,upzipdir);
	      		
	         } catch (Exception ex) {
	              ex.printStackTrace();
	              Toast.makeText(_context, _context.getString(R.string.error_import_faild), Toast.LENGTH_SHORT).show();
	              isImportEnd=true;
	         }
        	 } catch (Exception ex) {
        		 ex.printStackTrace();
        	 }
	}
	
	
	
	public String unzipFile(String zipFile) throws Exception{
		//Zip 解压工具
	    ZipKit zip=new ZipKit();
		File f=new File(zipFile);
	   	// Takes the name up to one character before the first dot: "cards.zip" has its dot at 5,
	   	// so dirname is "card"; Math.max keeps the end at 0 when there is no dot, giving "".
	   	String dirname=f.getName().substring(0,Math.max(0,f.getName().indexOf('.')-1));
	   	// Appending the current time in milliseconds gives each extraction its own folder under
	   	// VCardKit.SPhoneCardDir.
	   	String tempdir=VCardKit.SPhoneCardDir+dirname+System.currentTimeMillis()+"/";
	   	File fdir=new File(tempdir);
	   	fdir.mkdir();
	   	zip.unzip(zipFile, tempdir, true);
	   	return tempdir;
	}
	
	
	
	
	//导入检查函数
	public void checkReviceCardFile(String zipFileFullPath,String unzipdir){
		File f=new File(zipFileFullPath);
		System.out.println("revice end:"+zipFileFullPath);
        String dirname=f.getName().substring(0,Math.max(0,f.getName().indexOf('.')-1));
        System.out.println("dirname:"+VCardKit.SPhoneCardDir+dirname);
	    File f1=new File(unzipdir);
		// A missing extraction folder counts as a failed import.
		if (f1.exists()){
			//如果解压成功
			Log.d("CardBluetoothAct", "---------------Bluetooth Revice END:\n"+zipFileFullPath+" size:"+f1.length());
			
			try{
			
			// The name found becomes the card's folder name in the card directory.
			String cardname=UtilToolKit.findFileWithEx(unzipdir,".mvcf");//根据文件后缀查找文件
			if (!UtilToolKit.isNull(cardname)){
				System.out.println("cardname:"+cardname);
				// These fields are read later by the overwrite dialog's buttons and by
				// createCardFolder, so they must be set before either runs.
				importDirName=unzipdir;//原始导入文件夹
				changeDirNameTo=VCardKit.SPhoneCardDir+cardname;//转换保存到名片文件夹
				File fto=new File(changeDirNameTo);
				if (fto.exists()){
					dialogToOverWrite();
					// Returns before isImportEnd is set; the dialog's Yes or No handler completes
					// the import instead.
					return;
				}else{
					// createCardFolder sets isImportEnd and sends the message itself; the
					// assignment after this block then repeats it.
					createCardFolder(true);
				}
			}else{
				Toast.makeText(_context, _context.getString(R.string.error_import_faild), Toast.LENGTH_SHORT).show(); 
			}
			  }catch(Exception err){
				  err.printStackTrace();
				  Toast.makeText(_context, _context.getString(R.string.error_import_faild), Toast.LENGTH_SHORT).show(); 
			  }
				
		}else{
			Toast.makeText(_context, _context.getString(R.string.error_import_faild), Toast.LENGTH_SHORT).show(); 
		}
		isImportEnd=true;
	}
    /**
     * Source extraction folder and target card folder for the import in progress, shared between
     * checkReviceCardFile, the dialog callbacks and createCardFolder.
     */
    private String importDirName;
    private String changeDirNameTo; 
    //是否覆盖原先的文件
    protected void dialogToOverWrite(){
        AlertDialog.Builder builder = new AlertDialog.Builder(_context);
        builder.setMessage(_context.getString(R.string.file_no_exists));
        builder.setTitle(_context.getString(R.string.overwritefile));
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        // Only Yes or No ends the import, so the back key and an outside tap do not close it.
        builder.setCancelable(false);
        builder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                int whichButton) {
                        	dialog.dismiss();
                        	// The existing card folder must be gone before the extracted folder
                        	// can be renamed onto it. If the delete fails, the extracted copy is
                        	// discarded and the import ends as failed.
                        	if (UtilToolKit.deleteFolder(new File(changeDirNameTo))){
                        		 createCardFolder(false);
                        	}else{
                        		UtilToolKit.deleteFolder(new File(importDirName));
                        		Toast.makeText(_context, _context.getString(R.string.error_import_faild), Toast.LENGTH_SHORT).show();
                        		isImportEnd=true;
                        	}
                        	
                        }
                });
        builder.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                int whichButton) {
                        	System.out.println("------No to overrwiteh");
                        	// Declining keeps the existing card and throws away the freshly
                        	// extracted copy.
                        	UtilToolKit.deleteFolder(new File(importDirName));
                        	isImportEnd=true;
                             Log.v(TAG, "User Cancel");
                             dialog.dismiss();
                        }
                }); 
        builder.create().show();//创建AlertDialog 显示Dialog
    }
    
    
    /**
	 * @des 创建名片文件夹
	 * **/
	public void createCardFolder(boolean isNew){
		boolean isok=false;
		Log.d(TAG, "createCardFolder isNew:"+isNew);
		// Nothing is loaded unless UtilToolKit.chargeDirName succeeds for the two folders, so a
		// failure there skips straight to the failure toast.
		if (UtilToolKit.chargeDirName(importDirName, changeDirNameTo)){
			// Keeps the last path segment: ".../cards/Bob" gives "Bob".
			String cardname=changeDirNameTo.substring(changeDirNameTo.lastIndexOf("/")+1);//获得名片名字,去掉中间的路径
			if (isNew){
				//如果是新建名片文件
				VCardKit.reviceCardInfo=VCardKit.addNewCardFromFile(_context,changeDirNameTo+"/",cardname);//新建文件夹
				if (VCardKit.reviceCardInfo!=null){isok=true;}
			}else{
				isok=true;
				VCardKit.reviceCardInfo=new CardInfo(changeDirNameTo+"/",cardname);
				try{
					VCardKit.LoadCardInfo(_context,VCardKit.reviceCardInfo);
					System.out.println("createCardFolder VCardKit.reviceCardInfo:"+VCardKit.reviceCardInfo);
				}catch(Exception err){
					err.printStackTrace();
					isok=false;
				}
			}
		}
		if (isok){
			Log.d(TAG, "create card ok");
			Toast.makeText(_context, "create card ok", Toast.LENGTH_SHORT).show();
		}else{
			Toast.makeText(_context, _context.getString(R.string.error_import_faild), Toast.LENGTH_SHORT).show();
		}
		VCardKit.isModify=false;
		isImportEnd=true;
		// Sent on failure too: obj is then null after a failed addNewCardFromFile, or the previous
		// VCardKit.reviceCardInfo if chargeDirName failed.
		m=_mHandler.obtainMessage(MESSAGE_IMPORTOK, 1, 1, VCardKit.reviceCardInfo);
		if(m!=null&&_mHandler!=null)
			_mHandler.sendMessage(m);
	}
    
    
	private class ImportThread extends Thread {
		String filefullpath=null;
		private ProgressDialog prod;
		private Context _context;
		public ImportThread(ProgressDialog pr,Context context,String filepath)throws Exception{
			_context=context;
			filefullpath=filepath;
			prod= ProgressDialog.show(_context, "",_context.getString(R.string.waitimport));
			prod.setCancelable(true); 
		}
		/**
		 * Created during construction, so it is bound to the constructing thread's Looper and the
		 * posted Runnable runs there, not on this background thread.
		 */
		final Handler handler = new Handler();
		public void run(){
			// Waits 200 ms before posting; an interrupt just ends the wait early.
			try{sleep(200);
			}catch (Exception e) {}
			handler.post(new Runnable() {
			public void run() {
			   isImportEnd=false;
			   // Rechecks the extension because run can be reached with any path given to the
			   // constructor.
			   if (filefullpath.toLowerCase().trim().endsWith(".vcf")){
				   importCardFromVCF(filefullpath);//如果是VCF格式的文件
			   }else{//其它格式不支持导入
				   Toast.makeText(_context, _context.getString(R.string.error_import_faild), Toast.LENGTH_SHORT).show();
			   }
			   if (prod!=null && prod.isShowing()) prod.dismiss(); 
			   }
			});
		}
	}
	
   
}
