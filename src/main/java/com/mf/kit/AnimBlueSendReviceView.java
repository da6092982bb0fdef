package com.mf.kit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Draws one bitmap at the top-left and asks for a redraw every 3000 ms until it leaves its window.
 */
public class AnimBlueSendReviceView extends View{
	
	Bitmap bitmap;
	private Paint mPaint = new Paint();
    Canvas canvas;
    Timer timer;
    
	public AnimBlueSendReviceView(Context context,Bitmap bmp) {
		super(context);
		 timer = new Timer();
		 bitmap = bmp;
		 // The timer is only started when a bitmap is given. Its first run is immediate.
		 if (bitmap != null) {
			 timer.schedule(new TimerTask() {
				 @Override
				 public void run() {
					 reDraw();
				 }
			 }, 0, 3000);
		 }
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if (bitmap != null) {
			// Limits drawing to the bitmap's own size.
			canvas.clipRect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			canvas.drawBitmap(bitmap, 0, 0, mPaint);
		}
	};
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// the view's window is gone or it was removed: its timer thread ends with it
		timer.cancel();
	}
	
	public void reDraw() {
		// called from the timer thread, so request the redraw on the UI thread
		postInvalidate();
	}
	
}
