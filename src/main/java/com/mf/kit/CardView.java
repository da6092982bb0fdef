/*
 * Holds a CardInfo and draws parts of it onto a Canvas passed in by the caller. drawHead paints
 * the photo at the origin and records begx/begy and an end corner 150 px wider than the photo.
 * drawName then places the name 10 px right of and 20 px below that start, so drawHead has to run
 * first for the name to follow the photo. onDraw adds nothing to View's own drawing.
 */
package com.mf.kit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

public class CardView extends View {

	private Paint mPaint = null;

	/*
	 * 定位参数
	 */
	public int x = 0;
	public int y = 0;

	public int begx, begy;
	public int endx, endy;

	public String name = "NickName";
	public String detail = "test";
	public Bitmap subImg;
	public Bitmap headImg;
	public Bitmap backImg;
	public CardInfo cardinfo;

	public int color = 0xFF000000;

	public CardView(Context context, CardInfo ci) {
		super(context);
		mPaint = new Paint();
		cardinfo = ci;
		name = ci.NikeName;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	public void drawName(Canvas canvas) {
		mPaint.setColor(Integer.valueOf(cardinfo.NameColor));
		canvas.drawText(name, begx + 10, begy + 20, mPaint);
	}

	public void drawHead(final Canvas canvas) {
		int headx = 0;
		int heady = 0;

		if (cardinfo.logbmp != null) {

			headImg = cardinfo.logbmp;
			begx = headx;
			begy = heady;
			endx = begx + headImg.getWidth() + 150;
			endy = begy + headImg.getHeight();
			canvas.drawBitmap(headImg, 0, 0, mPaint);
		}
	}

	public int getCard_Width() {
		// Reads the layout params, so they must already be set; a MATCH_PARENT or WRAP_CONTENT
		// size comes back as that negative constant.
		return this.getLayoutParams().width;

	}

	public int getCard_Height() {
		return this.getLayoutParams().height;

	}

	public void loadCard(Context _context, String filename) {

	}
}
