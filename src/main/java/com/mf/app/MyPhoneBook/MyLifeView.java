/*
 * Custom view that, on each draw, paints a red disc of radius 50 at the centre of the width and
 * height passed to its constructor. Around it, it draws ten circles at random offsets, each
 * labeled with its size in white. Math.random is used on every draw, so each redraw places and
 * colors them differently.
 */
package com.mf.app.MyPhoneBook;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

public class MyLifeView extends View{
	private Paint paint;



	/**
	 * The centre comes from these constructor values, not from the view's measured size.
	 */
	public int screenWidth ;
	public int screenHeight;
	private float m_cx;
	private float m_cy;
	private float m_radius;
	public MyLifeView(Context context, int width, int height)
	{
		super(context);
		
		screenWidth = width;
		screenHeight = height;
		
		paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
	}

	
	protected void onDraw(Canvas canvas) {
		
		super.onDraw(canvas);
		
                  
		paint.setColor(0xffff0000);
		
		canvas.drawCircle(screenWidth/2, screenHeight/2, 50, paint);
		
		int meradius = 100;  //地球半径
		int data[] = {1,2,3,4,5,6,7,8,9,10};
		for (int i=0 ; i< data.length; i++)
		{
				
			// data[i] times 6, so entry 5 gives 30, drawn with radius 15.
			m_radius = data[i] * 3 *2;
			int rgb = (int) (0xffff0000/(m_radius*Math.random()));
			paint.setColor(rgb);
			// (1+r1)-(1+r2) reduces to r1-r2, which lies between -1 and 1. With m_radius 30, each
			// axis offset lies within 130 pixels of the centre.
			float zfx = (float) (1+Math.random()-(1+Math.random()));
			float zfy = (float) (1+Math.random()-(1+Math.random()));
			float px = (meradius + m_radius)* zfx;
			float py = (meradius+m_radius) * zfy;
			m_cx = screenWidth/2 + px ;
			m_cy = screenHeight/2 + py;
					
			canvas.drawCircle( m_cx,m_cy, m_radius/2, paint);
			paint.setColor(0xffffffff);
			// Concatenating the float prints, for example, "30.0" at the circle's centre.
			canvas.drawText(""+m_radius, m_cx, m_cy, paint);
		}
	}


	
}
