/*
 * Shows a short failure toast made of two string resources joined with no separator, after
 * deleting the file at the owning export thread's path.
 */
package com.mf.kit;

import android.widget.Toast;

import com.mf.app.MyPhoneBook.R;

class ExportCardFailRunnable implements Runnable {

	final VCardKit.exportCardThread owner;

	ExportCardFailRunnable(VCardKit.exportCardThread thread) {
		owner = thread;
	}

	@Override
	public void run() {

		// The file is deleted before the message is built, so it goes even if building the toast
		// fails.
		UtilToolKit.deleteFile(owner.exportfilepath);

		String strres = owner._context.getResources().getString(R.string.exportcard);
		String strres1 = owner._context.getResources().getString(R.string.failed);
		Toast.makeText(owner._context, strres + strres1,Toast.LENGTH_SHORT).show();

	}
}
