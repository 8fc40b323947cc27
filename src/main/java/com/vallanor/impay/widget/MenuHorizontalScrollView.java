/*
 * Lays a row of views side by side inside a horizontal scroll view and opens or closes the menu by
 * scrolling that row. Scroll offset 0 shows the first child, which is as wide as the menu, and
 * uncovers the menu; offset menuWidth shows the next child. initViews builds the row and sizes it
 * from the SizeCallBack after the first layout. clickMenuBtn toggles the menu, so it needs
 * initViews to have run first, because menu is null until then. menuOut is static and shared by
 * every instance.
 */
package com.vallanor.impay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.vallanor.impay.widget.callback.SizeCallBack;

/**
 * 侧拉菜单：菜单在下层，上层横向排着一个透明页和主界面；滚到主界面时菜单收起，滚到透明页时菜单露出
 */
public class MenuHorizontalScrollView extends HorizontalScrollView {

	/** 菜单是否展开 */
	public static boolean menuOut = false;

	private View[] children;
	private View menu;
	private Button menuBtn;
	private int menuWidth;

	public MenuHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
	}

	public void initViews(View[] children, final SizeCallBack sizeCallBack, View menu) {
		this.children = children;
		this.menu = menu;
		// Each initViews starts closed, even if another instance left the static flag set.
		menuOut = false;
		menu.setVisibility(View.INVISIBLE);
		// A scroll view holds a single child, so the given views are wrapped in one horizontal
		// LinearLayout.
		LinearLayout parent = new LinearLayout(getContext());
		parent.setOrientation(LinearLayout.HORIZONTAL);
		addView(parent);
		for (View child : children) {
			parent.addView(child);
		}
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// The listener removes itself at once, so the sizing below runs only on the first
				// layout pass.
				getViewTreeObserver().removeOnGlobalLayoutListener(this);
				sizeCallBack.onGlobalLayout();
				int[] size = new int[2];
				sizeCallBack.getViewSize(getLeft(), getTop(), getRight(), getBottom(), size);
				menuWidth = size[0];
				for (int i = 0; i < MenuHorizontalScrollView.this.children.length; i++) {
					// The first child takes the menu width and the rest take the full view width.
					// With a 1080-pixel view and a 120-pixel button, child 0 is 960 wide, and
					// offset 960 shows child 1 flush with the left edge.
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(i == 0 ? size[0] : getWidth(), size[1]);
					MenuHorizontalScrollView.this.children[i].setLayoutParams(params);
				}
				// Posted so the scroll runs after the new layout params have taken effect.
				post(new Runnable() {
					@Override
					public void run() {
						scrollTo(menuOut ? 0 : menuWidth, 0);
					}
				});
			}
		});
	}

	public void setMenuBtn(Button menuBtn) {
		this.menuBtn = menuBtn;
	}

	/** 展开或收起菜单 */
	public void clickMenuBtn() {
		menuOut = !menuOut;
		menu.setVisibility(menuOut ? View.VISIBLE : View.INVISIBLE);
		smoothScrollTo(menuOut ? 0 : menuWidth, 0);
	}

	// 只由菜单按钮开合，不随手指拖动
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returning false here also skips HorizontalScrollView's own drag and fling handling, so
		// the row moves through this class's scroll calls rather than by finger.
		return false;
	}
}
