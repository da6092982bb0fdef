/*
 * Draws a colour picker in a style chosen by the type passed in. Type 1 draws a background square,
 * then a left-to-right USERCOLOR gradient, a background disk and an inner disk filled with the
 * selected colour and labelled OK; type 2 only fills the square. A touch samples the view's
 * drawing cache at that point and takes the pixel as selectColor. OkRect is recomputed on each
 * type 1 draw so callers can test whether a point lies on the OK disk.
 */
package com.mf.kit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerView extends View {
	public static int TYPEARCPICKER = 1;
	public static int TYPELINEPICKER = 2;
	public static final int USERCOLOR[] = new int[] { 0xFF000000, 0XFFFFFFFF,
			0XFFFF0000, 0XFFFFFF00, 0XFF00FF00, 0XFF00FFFF, 0XFF0000FF,
			0XFFFF00FF, 0XFFFF8000, 0XFF800080,

	};
	public static final int DEFAULT_COLOR = 0xFF505050;

	private final RectF mFrameR = new RectF();

	private final RectF mBackR = new RectF();
	private final RectF mSrcR = new RectF();
	private final RectF mSrcRR = new RectF();
	public final RectF OkRect = new RectF();
	private GradientDrawable mDrawable;
	private Rect mRect;
	private Paint mPaint;
	private Paint mFramePaint;

	private int cvwidth = 80;
	private int cvheight = 80;
	private float cvx = 10;
	private float cvy = 10;
	public int selectColor = DEFAULT_COLOR;
	private int tmpColor = 0XFFFFFFFF;
	private int typeid = 0;
	Context _context;

	public ColorPickerView(Context context, int type) {
		super(context);
		this._context = context;
		typeid = type;
		this.setFocusable(true);
		// setSelectColor reads its pixels from this cache.
		this.setDrawingCacheEnabled(true);
		mPaint = new Paint();
		mFramePaint = new Paint();
		mFramePaint.setAntiAlias(true);
		mFramePaint.setStyle(Paint.Style.STROKE);
		mFramePaint.setStrokeWidth(4);

		mDrawable = new GradientDrawable(
				GradientDrawable.Orientation.LEFT_RIGHT, USERCOLOR);
		mDrawable.setShape(GradientDrawable.OVAL);
		mDrawable.setGradientRadius((float) (60 * Math.sqrt(2.0)));
	}

	static void setCornerRadii(GradientDrawable drawable, float r0, float r1,
			float r2, float r3) {
		// Android takes x and y radii per corner in the order top-left, top-right, bottom-right,
		// bottom-left, so (0, 0, r, r) rounds only the bottom corners.
		drawable.setCornerRadii(new float[] { r0, r0, r1, r1, r2, r2, r3, r3 });
	}

	@Override
	protected void onDraw(Canvas canvas) {
		switch (typeid) {
		case 1:
			drawArcPicker(canvas);
			break;
		case 2:
			drawLinePicker(canvas);
			break;

		default:
			break;
		}

	}
    
	private void drawLinePicker(Canvas canvas) {
		canvas.save();
		mBackR.set(0, 0, cvwidth, cvheight);

		canvas.translate(0, 0);
		mPaint.setColor(tmpColor);
		canvas.drawRect(mBackR,mPaint);
		canvas.restore();
	}
	
	
	private void drawArcPicker(Canvas canvas) {
		float radius = 5;
		float x = cvx;
		float y = cvy;

		canvas.save();
		mBackR.set(0, 0, cvwidth, cvheight);

		canvas.translate(x, y);
		mPaint.setColor(tmpColor);
		canvas.drawRect(mBackR,mPaint);
		canvas.restore();
		
		canvas.save();
		mRect = new Rect(0, 0, cvwidth, cvheight);
		mDrawable.setBounds(mRect);
		canvas.translate(x, y);
		mDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		setCornerRadii(mDrawable, 0, 0, radius, radius);

		mDrawable.draw(canvas);

		canvas.restore();
		canvas.save();
		// For an 80 px square the disk is 50 px and is centred by a 15 px shift; the inner disk is
		// 80 / 3 = 26 px, shifted a further 12 px.
		mSrcR.set(0, 0, (float) (cvwidth / 1.6), (float) (cvheight / 1.6));
		canvas.translate((mRect.width() - mSrcR.width()) / 2.0f,
				(mRect.height() - mSrcR.height()) / 2.0f);
		mPaint.setColor(tmpColor);
		canvas.drawOval(mSrcR, mPaint);
		mSrcRR.set(0, 0, cvwidth / 3, cvheight / 3);
		canvas.translate((mSrcR.width() - mSrcRR.width()) / 2.0f,
				(mSrcR.height() - mSrcRR.height()) / 2.0f);
		mPaint.setColor(selectColor);
		canvas.drawOval(mSrcRR, mPaint);
		// Keeps selectColor's alpha and forces RGB to white, so the default 0xFF505050 gives
		// 0xFFFFFFFF text.
		mPaint.setColor((0x00FFFFFF) | (selectColor));
		mPaint.setTextSize(60);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.getFontMetrics();
		float center = mSrcRR.width() / 2 - 3;
		float hei = mSrcRR.height() / 2 + 20;
		canvas.drawText("OK", center, hei, mPaint);
		canvas.restore();

		
		System.out.println("mSrcRR.right:" + mSrcRR.right + "?" + mSrcRR.bottom);
		// area of the "OK" button in the centre of the picker, offset as the disk was drawn
		OkRect.set(mSrcRR);
		// Adds the same offsets as the two translates: 15 + 12 = 27 for an 80 px square gives
		// OkRect (27, 27, 53, 53) in view coordinates.
		OkRect.offset((mRect.width() - mSrcR.width()) / 2.0f + (mSrcR.width() - mSrcRR.width()) / 2.0f,
				(mRect.height() - mSrcR.height()) / 2.0f + (mSrcR.height() - mSrcRR.height()) / 2.0f);

		mFrameR.set(0, 0, cvwidth + 2, cvheight + 2);
		canvas.translate(x - 1, y - 1);
		mFramePaint.setColor(0xFFFFFFFF);
		canvas.drawRect(mFrameR, mFramePaint);
	}

	

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		setSelectColor(x, y);
		return true;
	}

	public int setSelectColor(int x, int y) {
		try {
			Bitmap bitmap = this.getDrawingCache();
			int colortmp = bitmap.getPixel(x, y);
			// Transparent pixels and the background colour are not taken, so touching empty space
			// or the background disk keeps the current colour. An exception such as a touch
			// outside the cached bitmap is printed, and the previous colour is returned.
			if (colortmp != (0) && colortmp != tmpColor) {
				selectColor = colortmp;
			}

			postInvalidate();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return selectColor;
	}

	public int getCVWidth() {
		return cvwidth;
	}

	public int getCVHeight() {
		return cvheight;
	}

	public void setCVWH(int w, int h) {
		// Only stores the size; the new size shows, and OkRect moves, on the next draw.
		cvwidth = w;
		cvheight = h;
	}

}
