/*
 * Runs the account tasks, namely login, registration, password reset and change, real-name and VIP
 * checks, notices and re-login, each starting from its first screen against the server object
 * `server`. `newUser` puts a user on the server before a screen asks for it, and its `authFlag`
 * decides whether a name and an ID are stored. Tests read SMS codes and user records back from the
 * server and check toasts, dialogs, result codes and the shared `BaseActivity.mSettings`.
 * `MediaScan` is registered as a content provider during the photo upload, so that the camera
 * result resolves to the written file.
 */
package com.vallanor.impay.ui.tyb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.vallanor.impay.AppTest;
import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.ui.xinfutong.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import server.User;
import server.WalletServer;

/** The account jobs, each from its first screen against the backend stand-in. */
public class AccountJobsTest extends AppTest {

	/** A registered user; past real-name checks (authFlag other than "0") it has a name and an ID. */
	static User newUser(WalletServer server, String phone, String password, String authFlag) {
		// The user starts with only a phone and a password. Any further fields go into `info`.
		User user = new User(phone, password);
		user.info.put("authFlag", authFlag);
		// A flag of "0" leaves the user with no real name and no ID. Any other value adds both.
		if (!authFlag.equals("0")) {
			user.info.put("realName", "张三");
			user.info.put("certPid", "11010119900307663X");
		}
		// Users are keyed by phone, so a second call with the same phone replaces the first user.
		server.users.put(phone, user);
		return user;
	}

	@Test
	public void loginChecksThePasswordThenLoadsNoticesAndOpensTheMainMenu() {
		newUser(server, "13800000001", "abc123", "0");
		LoginActivity login = start(LoginActivity.class, new Intent());
		// A ten-digit number is rejected on the screen before any request is sent, which is why no
		// reply is awaited.
		type(login, R.id.et_phonenum, "1380000000");
		click(login, R.id.btn_login);
		assertEquals("手机号码应为11位", lastToast());
		type(login, R.id.et_phonenum, "13800000001");
		// The wrong password does reach the server, and the failure toast shows its reply.
		type(login, R.id.et_pwd, "abc124");
		click(login, R.id.btn_login);
		awaitReply(login);
		assertEquals("操作失败：手机号或密码错误", lastToast());

		type(login, R.id.et_pwd, "abc123");
		// Ticking "remember" is what makes the later login screens fill in the password.
		click(login, R.id.ch_remember);
		click(login, R.id.btn_login);
		// The login screen finishes before the main menu starts, so the test waits for that and
		// then follows to the menu.
		waitUntil(login::isFinishing);
		follow(login, MainActivityGroup.class);
		assertTrue(BaseActivity.mSettings.getBoolean("isLogin", false));
		// The notice keys end with the phone number, so each account keeps its own notices and
		// notice codes.
		assertTrue(BaseActivity.mSettings.getString("notice13800000001", "").contains("系统维护公告"));
		assertEquals("10", BaseActivity.mSettings.getString("notice_code13800000001", ""));
		assertEquals("2001", BaseActivity.mSettings.getString("notice_self_code13800000001", ""));

		// the next login screen remembers the password (AES) and the account history
		ReLoginActivity relogin = start(ReLoginActivity.class, new Intent());
		assertEquals("abc123", ((TextView) relogin.findViewById(R.id.et_pwd)).getText().toString());
		click(relogin, R.id.btn_history_account);
		assertEquals("13800000001", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[0].toString());
		// and so does the login screen that logging out leads to
		AccountManageActivity account = start(AccountManageActivity.class, new Intent());
		awaitReply(account);
		click(account, R.id.btn_quit);
		// Logging out asks first, and the login screen opens only after the dialog is accepted.
		confirm();
		LoginActivity again = follow(account, LoginActivity.class);
		assertTrue(((CheckBox) again.findViewById(R.id.ch_remember)).isChecked());
		assertEquals("abc123", text(again, R.id.et_pwd));
	}

	@Test
	public void registerNeedsTheProtocolAndTheSmsCode() {
		RegisterMainActivity register = start(RegisterMainActivity.class, new Intent());
		type(register, R.id.et_phoneNumber, "13800000002");
		type(register, R.id.et_password, "abc123");
		type(register, R.id.et_password_confirm, "abc123");
		// The code request is refused until the protocol is agreed to, and no request is sent.
		click(register, R.id.btn_get_validate_code);
		assertEquals("请先阅读并同意协议", lastToast());
		click(register, R.id.btn_agree);
		click(register, R.id.btn_get_validate_code);
		awaitReply(register);
		// the password changed after the code was sent is the one registered
		type(register, R.id.et_password, "abc456");
		type(register, R.id.et_password_confirm, "abc456");
		// The server keeps the last SMS code for each phone, which lets the test type the code the
		// app asked for.
		type(register, R.id.et_validate_code, server.smsCodes.get("13800000002"));
		click(register, R.id.btn_commit);
		awaitReply(register);
		confirm();
		assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
		assertEquals("abc456", server.user("13800000002").password);

		click(register, R.id.btn_protocol);
		RegisterProtocolActivity protocol = follow(register, RegisterProtocolActivity.class);
		assertTrue(((TextView) protocol.findViewById(R.id.tv_protocol)).getText().toString().startsWith("信付通用户服务协议"));
	}

	@Test
	public void forgottenPasswordIsResetWithTheSmsCode() {
		newUser(server, "13800000003", "old123", "3");
		FindPasswordActivity find = start(FindPasswordActivity.class, new Intent());
		type(find, R.id.et_phoneNumber, "13800000003");
		type(find, R.id.et_realName, "张三");
		// Seventeen characters fail the length check, which allows only 15 or 18.
		type(find, R.id.et_identity, "11010119900307663");
		click(find, R.id.btn_get_validate_code);
		assertEquals("身份证号应为15位或18位", lastToast());
		type(find, R.id.et_identity, "11010119900307663X");
		click(find, R.id.btn_get_validate_code);
		awaitReply(find);
		type(find, R.id.et_validate_code, server.smsCodes.get("13800000003"));
		click(find, R.id.btn_next);

		ResetPasswordActivity reset = follow(find, ResetPasswordActivity.class);
		type(reset, R.id.et_new_password, "new456");
		// The confirmation differs by two swapped digits and is rejected locally before any
		// request.
		type(reset, R.id.et_confirm_password, "new465");
		click(reset, R.id.btn_ok);
		assertEquals("两次输入的密码不一致", lastToast());
		type(reset, R.id.et_confirm_password, "new456");
		click(reset, R.id.btn_ok);
		awaitReply(reset);
		confirm();
		// Success finishes the reset screen with result code 128. Logging in with the new password
		// then proves the server stored it.
		assertEquals(128, shadowOf(reset).getResultCode());
		login("13800000003", "new456");
	}

	@Test
	public void passwordChangeTypesOnTheSecureKeyboard() {
		newUser(server, "13800000004", "old123", "0");
		login("13800000004", "old123");
		ModifyPwdActivity modify = start(ModifyPwdActivity.class, new Intent());
		type(modify, R.id.et_original_pwd, "old123");
		// The confirmation field takes typed text. The new-password field is filled only through
		// the on-screen keyboard below.
		type(modify, R.id.et_confirm_password, "246810");
		// the new password on the keyboard that pops up, its digits in shuffled places
		View field = modify.findViewById(R.id.et_new_password);
		// A touch-up on the field opens the keyboard as a popup window, and the test takes the
		// latest one.
		field.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
		View keyboard = shadowOf(modify.getApplication()).getLatestPopupWindow().getContentView();
		for (char digit : "246810".toCharArray()) {
			// Each key is tagged with its digit as an Integer, so `digit - '0'` has to give an
			// int, not a char. For "246810" the keys are 2, 4, 6, 8, 1 and 0.
			keyboard.findViewWithTag(digit - '0').performClick();
		}
		assertEquals("246810", ((TextView) field).getText().toString());
		click(modify, R.id.btn_ok);
		// Without a code the screen stops before sending anything, so the code is requested next.
		assertEquals("验证码不能为空", lastToast());
		click(modify, R.id.btn_get_validate_code);
		awaitReply(modify);
		type(modify, R.id.et_validate_code, server.smsCodes.get("13800000004"));
		click(modify, R.id.btn_ok);
		awaitReply(modify);
		confirm();
		assertTrue(modify.isFinishing());
		assertEquals("246810", server.user("13800000004").password);
	}

	@Test
	public void realNameIsFilledInThenThreePhotosAreUploaded() throws Exception {
		newUser(server, "13800000005", "abc123", "0");
		login("13800000005", "abc123");
		// `actionType` 2 opens the form that leads to the photo upload once it is saved.
		FillUserInfoActivity fill = start(FillUserInfoActivity.class, new Intent().putExtra("actionType", 2));
		// A Latin name fails the check that the name is in Chinese.
		type(fill, R.id.et_realName, "Zhang");
		click(fill, R.id.btn_ok);
		assertEquals("姓名须为中文", lastToast());
		type(fill, R.id.et_realName, "李四");
		type(fill, R.id.et_identity, "11010119900307663X");
		type(fill, R.id.et_email, "li@example.com");
		click(fill, R.id.btn_ok);
		awaitReply(fill);
		// This dialog is kept, so the wait after the upload can tell a new dialog from this one.
		AlertDialog filled = ShadowAlertDialog.getLatestAlertDialog();
		confirm();
		assertEquals("李四", server.user("13800000005").get("realName"));

		// The upload needs mounted external storage, and the media provider under the "media"
		// authority answers the camera-file scan.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaScan.class, "media");
		UploadprofileActivity upload = follow(fill, UploadprofileActivity.class);
		click(upload, R.id.btn_upload);
		assertEquals("请先拍摄三张照片", lastToast());
		// the camera writes each photo to the file the app names
		FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "jfpal_auth.jpg"));
		// A small 40 by 30 JPEG is enough for each photo slot, since all three read the same file.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		int[] photos = { R.id.img_profile, R.id.Img_identity_profile, R.id.Img_identity_reverse_profile };
		for (int photo : photos) {
			click(upload, photo);
			// The camera result carries no data, so the screen loads the photo from the named
			// file.
			shadowOf(upload).receiveResult(shadowOf(upload).getNextStartedActivity(), Activity.RESULT_OK, null);
			// The photo is loaded in the background, so each slot is awaited before the next tap.
			waitUntil(() -> ((ImageView) upload.findViewById(photo)).getDrawable() != null);
		}
		click(upload, R.id.btn_upload);
		// The wait skips the earlier dialog and the progress dialog, ending on the upload's reply
		// dialog.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != filled && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		confirm();
		// After the three photos the server moves the user to `authFlag` "2", and the screen
		// finishes with 128.
		assertEquals("2", server.user("13800000005").get("authFlag"));
		assertEquals(128, shadowOf(upload).getResultCode());
	}

	/**
	 * Host support: for an app that targets an old SDK the platform has the media store scan a camera
	 * intent's output file; this answers with the file itself, as the scan of a new file does.
	 */
	public static class MediaScan extends ContentProvider {

		@Override
		public Bundle call(String method, String path, Bundle extras) {
			// The scan reply holds the file Uri of the scanned path under `EXTRA_STREAM`, so the
			// caller gets back the file it named.
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}

		@Override
		public boolean onCreate() {
			// Returning true marks the provider as loaded. The other operations do nothing and
			// return null or 0.
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	@Test
	public void vipCheckTakesTheSwipedCard() {
		newUser(server, "13800000006", "abc123", "3");
		login("13800000006", "abc123");
		HighUserInfoActivity vip = start(HighUserInfoActivity.class, new Intent());
		awaitReply(vip);
		// The card-number row is shown for this user, who has passed the real-name check with flag
		// "3".
		assertEquals(View.VISIBLE, vip.findViewById(R.id.layoutNum).getVisibility());
		click(vip, R.id.btn_ok);
		awaitReply(vip);
		// With no swiped card the server refuses, and its message is shown as a toast.
		assertEquals("操作失败：请刷卡获取本人银行卡号", lastToast());

		click(vip, R.id.btn_gain_num);
		// The swipe screen is asked to read a card number through `PayInfo` with action
		// "BankCardNum".
		Intent swipe = shadowOf(vip).getNextStartedActivity();
		assertEquals("BankCardNum", ((com.vallanor.impay.data.PayInfo) swipe.getSerializableExtra("payInfo")).getDoAction());
		// Result code 0x81 (129) with a "result" extra is how the reader screen hands back a card
		// number.
		shadowOf(vip).receiveResult(swipe, 0x81, new Intent().putExtra("result", "6222020200112233445"));
		click(vip, R.id.btn_ok);
		awaitReply(vip);
		confirm();
		// Success finishes the screen with 0x80 (128). A new screen then shows the stored card
		// number.
		assertEquals(0x80, shadowOf(vip).getResultCode());

		HighUserInfoActivity again = start(HighUserInfoActivity.class, new Intent());
		awaitReply(again);
		assertEquals("6222020200112233445", ((TextView) again.findViewById(R.id.tvCardNum)).getText().toString());
	}

	@Test
	public void noticesAreListedReadAndDeleted() {
		newUser(server, "13800000007", "abc123", "0");
		login("13800000007", "abc123");
		NoticeManageActivity notices = start(NoticeManageActivity.class, new Intent());
		ListView list = (ListView) notices.findViewById(R.id.lv_notice);
		// The new user starts with two notices.
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.tv_notice).performClick();
		NoticeAnnounceActivity announce = follow(notices, NoticeAnnounceActivity.class);
		assertTrue(((TextView) announce.findViewById(R.id.tv_notice_title)).getText().length() > 0);

		// A long press on the same row asks to delete it, and accepting leaves one notice.
		row.findViewById(R.id.tv_notice).performLongClick();
		confirm();
		assertEquals(1, list.getAdapter().getCount());
		click(notices, R.id.btn_add); // nothing newer than notice 10
		awaitReply(notices);
		assertEquals(1, list.getAdapter().getCount());
		// The push button leaves the list at one, and a further refresh does not bring the deleted
		// notice back.
		click(notices, R.id.btn_push);
		assertEquals(1, list.getAdapter().getCount());
		click(notices, R.id.btn_add);
		awaitReply(notices);
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void expiredSessionAsksToLogInAgain() {
		User user = newUser(server, "13800000008", "abc123", "0");
		login("13800000008", "abc123");
		// Changing the token on the server makes the app's stored session fail on its next
		// request.
		user.token = "expired";
		HighUserInfoActivity vip = start(HighUserInfoActivity.class, new Intent());
		awaitReply(vip);
		// The expired-session reply shows a dialog, and accepting it opens the re-login screen.
		confirm();
		ReLoginActivity relogin = follow(vip, ReLoginActivity.class);
		type(relogin, R.id.et_pwd, "abc123");
		click(relogin, R.id.btn_login);
		awaitReply(relogin);
		assertTrue(relogin.isFinishing());
		assertTrue(BaseActivity.mSettings.getBoolean("isLogin", false));
	}

	@Test
	public void loginAskedForByTheHomeGridOpensTheTappedCell() {
		ZHomeActivity home = signIn(server, "13800000009", 0);
		server.user("13800000009").token = "expired";
		HighUserInfoActivity vip = start(HighUserInfoActivity.class, new Intent());
		awaitReply(vip);
		confirm();
		ReLoginActivity relogin = follow(vip, ReLoginActivity.class);
		// The back key leaves the re-login screen without logging in.
		relogin.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(relogin.isFinishing());

		// the grid asks for a login (for a result) and opens the tapped cell once it is back
		LoginActivity login = tap(home, "手机充值", LoginActivity.class);
		// The login is given the home screen as its caller, so its result can go back to the grid.
		shadowOf(login).setCallingActivity(home.getComponentName());
		type(login, R.id.et_pwd, PASSWORD);
		click(login, R.id.btn_login);
		waitUntil(login::isFinishing);
		// Handing the result back to home is what makes the grid open the cell tapped before
		// login.
		PayJobsTest.handBack(home, login);
		follow(home, MobileRechargeActivity.class);
	}
}
