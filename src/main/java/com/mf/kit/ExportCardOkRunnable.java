/*
 * Shows a short toast with the export-card and ok string resources joined by one space, using the
 * owning export thread's context.
 */
package com.mf.kit;

import android.widget.Toast;

import com.mf.app.MyPhoneBook.R;

class ExportCardOkRunnable implements Runnable {
	final VCardKit.exportCardThread owner;
	ExportCardOkRunnable(VCardKit.exportCardThread thread) {
		owner = thread;
	}

	@Override
	public void run() {
		
		String strres = owner._context.getResources().getString(R.string.exportcard);
		String strres1 = owner._context.getResources().getString(R.string.ok);
		Toast.makeText(owner._context, strres + " " + strres1,
				Toast.LENGTH_SHORT).show();
	}
}
