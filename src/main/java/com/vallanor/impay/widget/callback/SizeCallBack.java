/*
 * Callback for layout notification and for reporting view bounds into a size array.
 */
package com.vallanor.impay.widget.callback;

public interface SizeCallBack
{
	public void onGlobalLayout();
	public void getViewSize(int l, int t, int r, int b, int[] size);
}
