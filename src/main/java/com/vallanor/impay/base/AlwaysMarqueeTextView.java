/*
 * TextView whose isFocused always returns true, so a marquee keeps scrolling even while another
 * view holds the real focus.
 */
package com.vallanor.impay.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 始终滚动显示的文本：不需要焦点也能跑马灯
 */
public class AlwaysMarqueeTextView extends TextView {

	public AlwaysMarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean isFocused() {
		return true;
	}
}
