/*
 * Stand-in for the Youmi ad SDK view (ad services are not rebuilt). Used by UserListAct,
 * TeamListAct and TeamUserListAct (addADView). Shows a plain labelled bar instead of an ad.
 */
package net.youmi.android;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
	public AdView(Context context) {
		super(context);
		setText("广告 Youmi");
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.DKGRAY);
	}
}
