/*
 * Shows the client version, formatted from Constants.CLIENTVERSION into a string resource. Below
 * it is a QR code of the download_url string, drawn as a square as wide as the screen.
 */
package com.vallanor.impay.ui.tyb;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.base.Constants;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.utils.Utils;
import com.vallanor.impay.xml.EpaymentXMLData;

import java.text.MessageFormat;

public class VersionActivity extends BaseActivity {

	private TextView tv_version; // 版本号

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.version);
		initTitle(R.string.text_more_about);
		tv_version = (TextView) findViewById(R.id.tv_version);
		tv_version.setText(MessageFormat.format(
				getResources().getString(R.string.text_version),
				Constants.CLIENTVERSION));
		
		
		ImageView qr_codeImageView = (ImageView) findViewById(R.id.qr_codeImageView);
		String info = getResources().getString(R.string.download_url);
		DisplayMetrics displayMetrics = Utils.getScreenMetrics(this);
		int width = displayMetrics.widthPixels;
		Bitmap qrCodeBitmap = Utils.createImage(info, width,
				width);
		// If Utils.createImage returns null, the ImageView keeps whatever the layout gave it.
		if (qrCodeBitmap != null) {
			qr_codeImageView.setImageBitmap(qrCodeBitmap);
		}
	}
	/**
	 * This screen sends no requests, so there is no reply to handle.
	 */
	@Override
	protected void handleResult(EpaymentXMLData xmlData) {
		
	}
}
