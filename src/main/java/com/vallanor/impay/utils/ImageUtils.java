/*
 * Writes a Bitmap as a quality-25 JPEG into a folder named after the package on external storage
 * and returns the file's path.
 */
package com.vallanor.impay.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片保存
 */
public class ImageUtils {

	/** 把图片以25%质量的JPEG存到SD卡，返回文件路径；没有SD卡或写入失败时为null */
	public static String saveImage25(Context context, Bitmap bitmap) {
		// Without mounted external storage nothing is written.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		File dir = new File(Environment.getExternalStorageDirectory(), context.getPackageName());
		// The result is ignored. If the folder cannot be made, the write below fails and null is
		// returned.
		dir.mkdirs();
		// Named by the current milliseconds, so two saves in the same millisecond share one name.
		File file = new File(dir, System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 25, out);
			out.close();
			return file.getAbsolutePath();
		} catch (Exception e) {
			LogUtil.printError(e.toString());
			return null;
		}
	}
}
