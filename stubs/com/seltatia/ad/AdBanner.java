/*
 * Stand-in for the Seltatia ad SDK banner (ad services are not rebuilt). Used by UserListAct,
 * TeamListAct, TeamUserListAct (addADView) and com.seltatia.test.SeltatiaDemo (from a layout as
 * R.id.mobAd). Shows a plain labelled bar instead of an ad; resume() and stop() only mark whether
 * the banner runs (isRunning tells it, for tests).
 */
package com.seltatia.ad;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdBanner extends TextView {
	private boolean running;

	public AdBanner(Context context) {
		super(context);
		init();
	}

	public AdBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AdBanner(Context context, int publisherId, int arg1, int arg2, int arg3) {
		super(context);
		init();
	}

	private void init() {
		setText("广告 Seltatia");
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.DKGRAY);
		running = true;
	}

	public void resume() {
		running = true;
	}

	public void stop() {
		running = false;
	}

	public boolean isRunning() {
		return running;
	}
}
