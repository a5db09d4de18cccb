/*
 * Draws a large bold time string and a smaller date string to its right in white, with its own
 * layout rules instead of the TextView text. Each string's baseline sits at topPadding plus that
 * string's measured height. setTimeAndDate swaps both strings and redraws.
 */
package com.fennelin.locker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

import com.fennelin.locker.R;

public class LockerTimeView extends TextView {

	public int timeTextSize;
	private float timeHeight;
	private int topPadding;
	private int dateSpacing;
	private int dateTextSize;
	private float dateHeight;
	private String timeText ="03:29";
	private String dateText ="5月7日 周三";
	private Paint paint;
	
	Rect textBounds =new Rect();
	

    public LockerTimeView(Context context) {
        super(context);
    }

    public LockerTimeView(Context context, 
    		AttributeSet attrs) {
        super(context, attrs);
    }

    public LockerTimeView(Context context, 
    		AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    
	/**
	 * Sizes are loaded only when the view is inflated from XML; a view built in code keeps them at
	 * zero.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		timeTextSize = getResources().getDimensionPixelSize(R.dimen.locker_activity_67px);
		dateTextSize = getResources().getDimensionPixelSize(R.dimen.locker_activity_22px);
		topPadding = getResources().getDimensionPixelSize(R.dimen.locker_activity_17px);
		dateSpacing = getResources().getDimensionPixelSize(R.dimen.locker_activity_22px);  
	}
	
	/**
	 * super.onDraw is not called, so text set through TextView methods is never drawn.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		// One Paint is reused and reset before each string, so settings such as fake bold do not
		// carry over to the date.
		if(paint==null){
			paint = new Paint();
		}
		paint.reset();
		paint.setAntiAlias(true);
		paint.setTextSize(timeTextSize);
		paint.setColor(0xFFFFFFFF);
		paint.setFakeBoldText(true);
		//计算文字高度
		paint.getTextBounds(timeText, 0, timeText.length(), textBounds);
		timeHeight = textBounds.height();  
		canvas.drawText(timeText, 0, topPadding+timeHeight, paint); 
		
		paint.reset();
		paint.setAntiAlias(true);
		paint.setTextSize(dateTextSize);
		paint.setColor(0xFFFFFFFF);
		// The time's width must be read before textBounds is reused for the date; for example, a
		// time width of 200 plus a spacing of 22 puts the date at x=222.
		int dateX = textBounds.width()+ dateSpacing;
		paint.getTextBounds(dateText, 0, dateText.length(), textBounds);
		dateHeight = textBounds.height();  
		canvas.drawText(dateText, dateX, topPadding+dateHeight, paint); 
	}

	public void setTimeAndDate(String time,String date) {
		timeText =time;
		dateText= date;
		invalidate();
	}
	
	
	
}
