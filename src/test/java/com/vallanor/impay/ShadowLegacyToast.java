package com.vallanor.impay;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Host support: for an app that targets SDK 19, Toast.makeText gives the toast its text view in a
 * LinearLayout (BaseActivity adds an icon to it); Robolectric's own shadow leaves the view null.
 */
@Implements(Toast.class)
public class ShadowLegacyToast extends ShadowToast {

	@Implementation
	protected static Toast makeText(Context context, CharSequence text, int duration) {
		// Starts from Robolectric's toast so its record of the shown text, which lastToast reads,
		// stays intact.
		Toast toast = ShadowToast.makeText(context, text, duration);
		LinearLayout view = new LinearLayout(context);
		TextView message = new TextView(context);
		message.setText(text);
		view.addView(message);
		toast.setView(view);
		return toast;
	}

	@Implementation
	protected static Toast makeText(Context context, int resId, int duration) {
		// Resolves the resource and goes through the text form, so both overloads get the layout
		// with a text view.
		return makeText(context, context.getString(resId), duration);
	}
}
