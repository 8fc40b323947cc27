/*
 * Collects three camera photos, shown in img_profile, img_identity_profile and
 * img_identity_profile_reverse, and uploads them one after another. Tapping an image starts the
 * camera with request code 1, 2 or 3. onActivityResult passes that code to downPic, which decodes
 * a scaled-down bitmap on a worker thread and posts the same code to handler so the image is shown
 * on the UI thread. The upload button sends the first image. After each success reply,
 * handleResult, stepped by the count field, sends the next one, and after the last it saves the
 * auth flag and closes with result 128.
 */
package com.vallanor.impay.ui.tyb;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.utils.Base64Utils;
import com.vallanor.impay.utils.CryptoUtils;
import com.vallanor.impay.xml.EpaymentXMLData;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UploadprofileActivity extends BaseActivity {
	
	private static final int REQUEST_CAMERA = 1;
	
	/**
	 * Set in onCreate to a file URI on external storage. Every capture, whatever its request code,
	 * is written to this one file.
	 */
	private static  String IMAGE_FILE_LOCATION = null;  
	
	//操作
	private ViewOnClickListener view_listener = null;
	
	private int id = 0;

	//界面相关定义
	private Button btn_upload;
	private Button btn_upload_simale;

	private ImageView img_profile;
	
	private ImageView img_identity_profile;
	
	private ImageView img_identity_profile_reverse;
	
	/**
	 * Decoded photos for request codes 1, 2 and 3. All three must be non-null before uploading,
	 * and each is re-encoded by getContent at send time.
	 */
	private  Bitmap myBitmap1 = null;
	private  Bitmap myBitmap2 = null;
	private  Bitmap myBitmap3 = null;
	
	private byte[] mContent1 = null;
	private byte[] mContent2 = null;
	private byte[] mContent3 = null;
	
	/**
	 * Upload step: reset to 1 when the upload button starts the sequence, then advanced by
	 * handleResult.
	 */
	private int count = 1;
	
	/**
	 * Number of contacts on the device, counted once in onCreate and sent as the contacts field
	 * with every upload.
	 */
	private int person_num = 0;
	
	private Uri imageUri = null;
	
	private ByteArrayOutputStream baos = new ByteArrayOutputStream();
	@Override 
	protected void onActivityResult(int requestCode, int resultCode, 
	                                Intent data) { 
	    // Cancelled or failed captures leave the current bitmaps untouched.
	    if(resultCode==RESULT_OK){
	        try { 	
	        	if(requestCode==1){//拍照设置
	        		// The old picture is dropped before the new file is decoded, but the ImageView
	        		// keeps showing it until handler receives the new bitmap.
	        		if (myBitmap1 != null&&! myBitmap1.isRecycled()){
	        			myBitmap1 = null;
	        			mContent1 = null;
	        		}
	        		downPic(1);
		        }else if(requestCode==2){
	        		if (myBitmap2 != null&&! myBitmap2.isRecycled()){
	        			myBitmap2 = null;
	        			mContent2 = null;
	        		}
	        		downPic(2);
		        }else if(requestCode==3){
	        		if (myBitmap3 != null&&! myBitmap3.isRecycled()){
	        			myBitmap3 = null;
	        			mContent3 = null;
	        		}
	        		downPic(3);
		        }
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	    } 
	    super.onActivityResult(requestCode, resultCode, data); 
	}
	
	
	/**
	 * Re-encodes a bitmap as JPEG at quality 75 and returns the bytes, or null for a null bitmap.
	 * A fresh stream replaces baos on each call, so bytes from an earlier image are not appended.
	 */
	private byte[] getContent (Bitmap myBitmap){
		byte[] mContent = null;
		if(myBitmap!=null){
		    baos = new ByteArrayOutputStream();
	        myBitmap.compress(Bitmap.CompressFormat.JPEG, 75, baos);
		    mContent = baos.toByteArray();
		}
		return mContent;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 初始化主页面
		setContentView(R.layout.real_name_auth);		
		initTitle(R.string.title_real_name_auth);
		initNetwork();
		
		// The external storage root is used only when its state is MEDIA_MOUNTED; otherwise a
		// fixed path is used.
		if(avaiableSdcard()){
			IMAGE_FILE_LOCATION =  "file://" +  Environment.getExternalStorageDirectory().getPath() +  "/jfpal_auth.jpg";
		}else {
			IMAGE_FILE_LOCATION =  "file:///sdcard/jfpal_auth.jpg";
		}
		imageUri = Uri.parse(IMAGE_FILE_LOCATION);
		
		view_listener = new ViewOnClickListener();
		
		// Only the row count of the contacts query is used. A thrown exception leaves person_num
		// at 0 and closes the cursor if it was opened.
		Cursor cur = null;
		try{
			cur = this.
					getContentResolver().
					query(
							ContactsContract.Contacts.CONTENT_URI, 
					        null,
					        null,
					        null,
					        ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC"
					);
			if(cur !=null){
				person_num = cur.getCount();	
				cur.close();
			}else{
				cur.close();
			}
		}catch(Exception e){
			if(cur !=null){
				cur.close();
			}	
		}
		btn_upload = (Button)findViewById(R.id.btn_upload);
		btn_upload_simale = (Button)findViewById(R.id.btn_upload_simale);
		btn_upload.setText(R.string.button_upload);
		
		img_profile = (ImageView)findViewById(R.id.img_profile);	
		
		img_identity_profile = (ImageView) findViewById(R.id.Img_identity_profile);
		
		img_identity_profile_reverse = (ImageView)findViewById(R.id.Img_identity_reverse_profile);

		// One listener instance serves all five views and dispatches on the view id.
		btn_upload.setOnClickListener(view_listener);
		
		img_profile.setOnClickListener(view_listener);
		
		img_identity_profile.setOnClickListener(view_listener);
		
		img_identity_profile_reverse.setOnClickListener(view_listener);
		
		btn_upload_simale.setOnClickListener(view_listener);

		
	}
	/**
	 * Created while the activity is constructed on the main thread, so messages sent from the
	 * decoding thread in downPic are handled on the UI thread. msg.what is the request code that
	 * chose the bitmap.
	 */
	private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                	img_profile.setImageBitmap(myBitmap1);
                	break;
                case 2:
                	img_identity_profile.setImageBitmap(myBitmap2);
                	break;
                case 3:
                	img_identity_profile_reverse.setImageBitmap(myBitmap3);
                	break;
                default:
            	    break;
            }
        }
    };

	@Override
	protected void handleResult(EpaymentXMLData xmlData) {
		// Only a 0000 result advances the sequence; any other value leaves count unchanged and
		// sends nothing.
		if (mEXMLData.getResultValue().equals("0000")) {
			// Worked path: the first success arrives with count 1, which becomes 2 and then 3 in
			// the same call, so myBitmap3 goes out at once as type 02. The second success, with
			// count 3, sends myBitmap1 as type 03 and sets count to 4. The third success finishes.
			if (count == 1){
				count = 2;
			}
			
			if (count == 2){
				count = 3;
				// The held result is marked non-success before the next request starts, so only a
				// new 0000 reply moves the sequence on.
				mEXMLData.setResultValue("1111");
				payInfo.setDoAction("UserIdentityPicUpload2");
				AddHashMap("imgApplyType", "02");
				AddHashMap("mobileNo", payInfo.getPhoneNum());
				AddHashMap("img", bytesToHexString(getContent(myBitmap3)));
				// imgSign is a digest of the raw JPEG bytes, while img carries the same bytes
				// Base64- and URL-encoded.
				AddHashMap("imgSign", CryptoUtils.getInstance().EncodeDigest(getContent(myBitmap3)));
				AddHashMap("contacts", person_num + "");
				startAction(getResources().getString(R.string.msg_wait_to_load), false);
			} else if (count == 3 && mEXMLData.getResultValue().equals("0000")) {
				mEXMLData.setResultValue("1111");
				payInfo.setDoAction("UserIdentityPicUpload2");
				AddHashMap("imgApplyType", "03");
				AddHashMap("mobileNo", payInfo.getPhoneNum());
				AddHashMap("img", bytesToHexString(getContent(myBitmap1)));
				AddHashMap("imgSign", CryptoUtils.getInstance().EncodeDigest(getContent(myBitmap1)));
				AddHashMap("contacts", person_num + "");
				startAction(getResources().getString(R.string.msg_wait_to_load), false);
				count = 4;
			} else if (count == 4 && mEXMLData.getResultValue().equals("0000")) {
				// 认证成功后，将认证状态置为2
				mSettings.edit().putString("authFlag", "2").commit();
				// authFlag is saved as 2 before the dialog appears. Pressing OK returns result
				// code 128 to the caller and closes the activity.
				new AlertDialog.Builder(this).setTitle(R.string.hint_info)
						.setIcon(R.drawable.icon_success)
						.setMessage(R.string.msg_success_upload)
						.setPositiveButton(R.string.button_ok, 
							new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// 认证成功后，设置返回码为128
								setResult(128);
								finish();
							}
					}).show();
			}
		}
	}
	/**
	 * <P>发起启动拍照的事件</P>
	 * @param type
	 */
	private void startCamera(int type) { 
		// The camera app writes the full-size photo to imageUri, given as EXTRA_OUTPUT, and type
		// comes back as the request code in onActivityResult.
		Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
		getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
	    startActivityForResult(getImageByCamera, type);
   } 


	/**
	 * 将字节数组进行Base64编码后再做URL编码
	 * 
	 * @param src
	 * @return
	 */
	public String bytesToHexString(byte[] src) {
		// Returns an empty string if the UTF-8 encoding throws.
		String result = "";
		try {
			result = URLEncoder.encode(Base64Utils.encode(src), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	
	/**
	 * Runs on a new thread so the file decode does not block the UI. index picks the bitmap field
	 * and the handler message code; any value other than 1 or 2 is treated as 3.
	 */
	private void downPic(final int index) {
		/*
		 * 使用一个独立的线程加载图片，防止UI阻塞 利用BitmapFactory生成位图
		 */
		new Thread() {
			@Override
			public void run() {
				try {
					// Opening the file throws FileNotFoundException when no photo was written,
					// which ends the thread before any bitmap is decoded or any message is sent.
					new FileInputStream(imageUri.getPath());
						if(index==1){//拍照设置
							myBitmap1 = createImageThumbnail(imageUri.getPath());
							handler.sendEmptyMessage(1);
						}else if(index==2){
							myBitmap2 = createImageThumbnail(imageUri.getPath());
							handler.sendEmptyMessage(2);
						}else {
							myBitmap3 = createImageThumbnail(imageUri.getPath());
							handler.sendEmptyMessage(3);
						}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	/**
	 * Decodes in two passes. The first, with inJustDecodeBounds, only fills outWidth and
	 * outHeight, which set a sample size that keeps the result near 280,000 pixels. The second
	 * decodes the pixels. Returns null if decoding throws.
	 */
	public Bitmap createImageThumbnail(String filePath) {
		// Create thumbnail from file
		Bitmap bitmap = null;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		
		BitmapFactory.decodeFile(filePath, opts);
		opts.inSampleSize = computeSampleSize(opts, -1, 100* 2800);

		opts.inJustDecodeBounds = false;
		try {
			bitmap = BitmapFactory.decodeFile(filePath, opts);
		} catch (Exception ex) {
			
		}
		
		return bitmap;
	}

	

	/**
	 * 图片大小
	 * 
	 * @param options
	 * @param minSideLength
	 * @param maxNumOfPixels
	 * @return
	 */
	public int computeSampleSize(BitmapFactory.Options options,
			int minSideLength, int maxNumOfPixels) {
		// Example: a 4000x3000 photo with a 280,000-pixel cap gives an initial size of
		// ceil(sqrt(42.86)) = 7. That rounds up to 8, so the decoded bitmap is 500x375.
		int initialSize = computeInitialSampleSize(options, minSideLength,
				maxNumOfPixels);

		int roundedSize;
		// Sizes up to 8 round up to a power of two (7 becomes 8); larger ones round up to a
		// multiple of 8 (10 becomes 16).
		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			roundedSize = (initialSize + 7) / 8 * 8;
		}

		return roundedSize;
	}

	private int computeInitialSampleSize(BitmapFactory.Options options,
			int minSideLength, int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;

		// lowerBound is the smallest factor that keeps width times height at most maxNumOfPixels.
		// upperBound is the largest factor that keeps both sides at least minSideLength, or 480
		// when that is -1.
		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math
				.sqrt(w * h / maxNumOfPixels));
		int upperBound = (minSideLength == -1) ? 480 : (int) Math.min(Math
				.floor(w / minSideLength), Math.floor(h / minSideLength));

		if (upperBound < lowerBound) {
			// return the larger one when there is no overlapping zone.
			return lowerBound;
		}

		// With neither limit the image is not downsampled. With only the pixel cap, as
		// createImageThumbnail passes, lowerBound is returned.
		if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
			return 1;
		} else if (minSideLength == -1) {
			return lowerBound;
		} else {
			return upperBound;
		}
	}
	
	/**
	 * 检测SD卡，是否存在。
	 */
	public boolean avaiableSdcard() {
		boolean flag = false;

		String sdStatus = Environment.getExternalStorageState();
		if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {
			flag = true;
		}

		return flag;
	}

	/**
	 * Image taps only start the camera. The upload tap needs all three bitmaps and otherwise shows
	 * an error toast.
	 */
	class ViewOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btn_upload) {
				if(myBitmap1==null||myBitmap2==null||myBitmap3==null){
					Toast.makeText(UploadprofileActivity.this,getResources()
							.getString(R.string.msg_error_info_lost), Toast.LENGTH_SHORT).show();
				}else{
					// Starts the sequence with the request-code-2 image as type 01; handleResult
					// sends the other two after each success.
					count = 1;
					payInfo.setDoAction("UserIdentityPicUpload2");
					AddHashMap("imgApplyType", "01");
					AddHashMap("mobileNo", payInfo.getPhoneNum());
					AddHashMap("img", bytesToHexString(getContent(myBitmap2)));
					AddHashMap("imgSign", CryptoUtils.getInstance().EncodeDigest(getContent(myBitmap2)));
					AddHashMap("contacts", person_num + "");
					startAction(getResources().getString(R.string.msg_wait_to_load), false);
				}
			}else if (v.getId() == R.id.img_profile) {
                startCamera(1);
			}else if (v.getId() == R.id.Img_identity_profile) {
				startCamera(2);
			}else if (v.getId() == R.id.Img_identity_reverse_profile) {
                startCamera(3);
			}else if (v.getId() == R.id.btn_upload_simale) {
				// Opens UploadSimpleActivity without waiting for a result.
				Intent intent = new Intent(UploadprofileActivity.this, UploadSimpleActivity.class);
				startActivity(intent);
			}
		}

	}
}
