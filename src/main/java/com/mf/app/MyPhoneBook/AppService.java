/*
 * An Android service whose onBind returns null, so it offers no binding.
 */
package com.mf.app.MyPhoneBook;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AppService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		// Clients asking to bind receive no interface.
		return null;
	}
}
