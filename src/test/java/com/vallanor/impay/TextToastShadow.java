package com.vallanor.impay;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Test support: Robolectric's toasts have no view, while the app (targeting SDK 19) gets from Toast.makeText the
 * LinearLayout that BaseActivity.showToast decorates with its icon. Registered in robolectric.properties.
 */
@Implements(Toast.class)
public class TextToastShadow extends ShadowToast {

	@Implementation
	protected View getView() {
		if (super.getView() == null) {
			super.setView(new LinearLayout(RuntimeEnvironment.getApplication()));
		}
		return super.getView();
	}
}
