package com.vallanor.impay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class SlidingLinearLayout extends LinearLayout{

	private float lastMotionX = -1;
	
	public SlidingLinearLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		boolean result = true;
		if(ev.getAction() == MotionEvent.ACTION_DOWN)
		{
			// Only ACTION_DOWN updates this, so every later event in a gesture is judged by where
			// the gesture began. The initial -1 counts as being inside the edge.
			lastMotionX = (int)ev.getRawX();
		}
		
		// Touches near the left edge or while the menu is out are always intercepted
		if(!(lastMotionX < 20) && !MenuHorizontalScrollView.menuOut)
		{
			result = super.onInterceptTouchEvent(ev);
		}
		return result;
	}

}
