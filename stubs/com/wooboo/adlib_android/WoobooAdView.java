/*
 * Stand-in for the Wooboo ad SDK view (ad services are not rebuilt). Used by UserListAct,
 * TeamListAct and TeamUserListAct (addADView). Shows a plain labelled bar instead of an ad.
 */
package com.wooboo.adlib_android;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class WoobooAdView extends TextView {
	public WoobooAdView(Context context, String appId, int backgroundColor, int textColor, int interval) {
		super(context);
		setText("广告 Wooboo");
		setGravity(Gravity.CENTER);
		setTextColor(textColor);
		setBackgroundColor(backgroundColor == 0 ? Color.DKGRAY : backgroundColor);
	}
}
