/*
 * Checks the main menu screens: home grid cells, side menu and bottom buttons, the account centre,
 * the "more" rows and settings, and naming a location fix. Taps are checked through `opened`,
 * which reads the next started intent and reduces it to a class name or an intent action, so each
 * test compares short strings. The grid test builds its expected screens from the app's own raw
 * icon list and a map from cell flag to screen.
 */
package com.vallanor.impay.ui.tyb;

import static com.vallanor.impay.ui.tyb.AccountJobsTest.newUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.vallanor.impay.AppTest;
import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.base.Constants;
import com.vallanor.impay.data.IconBean;
import com.vallanor.impay.utils.IntentHepler;
import com.vallanor.impay.utils.jsonadapter.HttpJsonAdapter;
import com.vallanor.impay.widget.MenuHorizontalScrollView;
import com.vallanor.impay.ui.xinfutong.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.User;

/** The main menu, its home grid, side menu and bottom buttons, the account centre and the settings. */
public class MainMenuTest extends AppTest {

	/** The screen the last tap opened, waiting for a request first where the tap sends one. */
	private static String opened(Activity from) {
		// Some taps send a request first and start the screen only after the reply, so the intent
		// is waited for.
		waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent next = shadowOf(from).getNextStartedActivity();
		// An implicit intent has no component, so its action stands in. Otherwise the short class
		// name is cut after the last dot, so ".ui.tyb.VersionActivity" gives "VersionActivity".
		return next.getComponent() == null ? next.getAction() : next.getComponent().getShortClassName().replaceAll(".*\\.", "");
	}

	@Test
	public void homeGridShowsEveryCellAndEachOpensItsScreen() throws Exception {
		newUser(server, "13900000001", "abc123", "3");
		MainActivityGroup group = login("13900000001", "abc123");
		ZHomeActivity home = (ZHomeActivity) group.getLocalActivityManager().getCurrentActivity();
		GridView grid = (GridView) home.findViewById(R.id.gridView1);
		// The expected cells come from the raw `iconlist` JSON the app ships.
		List<IconBean.IconMsgBean> cells = HttpJsonAdapter.getInstance().get(
				new String(home.getResources().openRawResource(R.raw.iconlist).readAllBytes(), "UTF-8"), IconBean.class).getGetIconList();
		// The list is sorted by `idx` so that it matches the order of the grid's cells.
		cells.sort(Comparator.comparing(IconBean.IconMsgBean::getIdx));
		assertEquals(cells.size(), grid.getAdapter().getCount());

		// Flags 1 to 10 and 55 open fixed screens. Flag 0 is looked up by cell id, and flag 11
		// only shows a toast.
		Map<String, String> byFlag = new HashMap<String, String>();
		for (String flag : new String[] { "1", "2", "3" }) {
			byFlag.put(flag, "RecvBankListActivity");
		}
		byFlag.put("4", "CommonPayConfirmActivity");
		byFlag.put("5", "LotteryTicketActivity");
		byFlag.put("55", "Html5DemoActivity");
		byFlag.put("6", "CarRentalQueryActivity");
		for (String flag : new String[] { "7", "8", "9", "10" }) {
			byFlag.put(flag, "CommonSrvQueryActivity");
		}
		for (int i = 0; i < cells.size(); i++) {
			IconBean.IconMsgBean cell = cells.get(i);
			TextView title = (TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.textView1);
			assertEquals(cell.getName(), title.getText().toString());
			grid.performItemClick(null, i, 0);
			if (cell.getFlag().equals("11")) {
				assertEquals("Q币功能开发中", lastToast());
			} else {
				String expected = cell.getFlag().equals("0") ? IntentHepler.getInstance().getActivityClass(cell.getId()).getSimpleName()
						: byFlag.get(cell.getFlag());
				// The cell name is the assertion message, so a failure shows which cell opened the
				// wrong screen.
				assertEquals(cell.getName(), expected, opened(home));
			}
		}
	}

	@Test
	public void sideMenuAndBottomButtonsOpenTheirScreens() {
		newUser(server, "13900000002", "abc123", "0");
		MainActivityGroup group = login("13900000002", "abc123");
		// The intro settings are loaded after login, and the test waits until they are stored.
		waitUntil(() -> BaseActivity.mSettings.getString("intro", "").contains("atm_transfer"));
		assertEquals("1.0.1", BaseActivity.mSettings.getString("introduce_code", ""));

		click(group, R.id.btn_title_menu);
		// Whether the side menu is open is kept in the static `menuOut`. Choosing a row closes the
		// menu.
		assertTrue(MenuHorizontalScrollView.menuOut);
		click(group, R.id.rel_menu_checkout);
		assertFalse(MenuHorizontalScrollView.menuOut);
		assertEquals("MyswiperListActivity", opened(group));
		click(group, R.id.rel_menu_dayreceipt);
		assertEquals("TransactionRecordActivity", opened(group));
		click(group, R.id.rel_menu_enquiry);
		assertEquals(Intent.ACTION_CALL, opened(group));
		click(group, R.id.rel_menu_setup);
		assertEquals("VersionActivity", opened(group));
		click(group, R.id.rel_img_account);
		assertEquals("AccountManageActivity", opened(group));
		click(group, R.id.rel_img_more);
		assertEquals("MoreActivity", opened(group));
	}

	@Test
	public void accountCentreShowsTheBalanceAndEachRowDoesItsJob() {
		User user = newUser(server, "13900000003", "abc123", "0");
		// Balance is in cents, so 12345 is shown as ￥123.45.
		user.balance = 12345;
		login("13900000003", "abc123");
		ActivityController<AccountManageActivity> centre = Robolectric.buildActivity(AccountManageActivity.class, new Intent()).setup();
		AccountManageActivity account = centre.get();
		awaitReply(account);
		assertEquals("￥123.45", ((TextView) account.findViewById(R.id.tv_balance)).getText().toString());
		// back on the screen, the balance is read again
		user.balance = 20000;
		// Stopping and resuming the screen makes it request the balance again, so 20000 is shown
		// as ￥200.00.
		centre.pause().stop().restart().resume();
		awaitReply(account);
		assertEquals("￥200.00", ((TextView) account.findViewById(R.id.tv_balance)).getText().toString());
		assertEquals("未认证", ((TextView) account.findViewById(R.id.tv_auth_status)).getText().toString());

		click(account, R.id.tv_high_auth);
		// This user has `authFlag` "0", so the higher check is refused until the real-name check
		// is done.
		assertEquals("请先完成实名验证", lastToast());
		click(account, R.id.tv_auth);
		assertEquals("FillUserInfoActivity", opened(account));
		click(account, R.id.tv_btc);
		assertEquals("FillUserInfoActivity", opened(account));
		int[] rows = { R.id.tv_prepay_card, R.id.tv_btc_notice, R.id.layoutSafeCenter, R.id.tv_transLog, R.id.my_swiper,
				R.id.tvSwiperSelfCheck };
		String[] opens = { "CardInfoListActivity", "NoticeManageActivity", "GuideCommonFunctionsActivity", "TransRecordActivity",
				"MyswiperListActivity", "SelfCheckSwiperActivity" };
		for (int i = 0; i < rows.length; i++) {
			click(account, rows[i]);
			assertEquals(opens[i], opened(account));
		}
		click(account, R.id.btn_quit);
		confirm();
		assertEquals("LoginActivity", opened(account));
	}

	@Test
	public void moreRowsAndSettingsScreensDoTheirJobs() {
		// The more screen is opened with no login.
		MoreActivity more = start(MoreActivity.class, new Intent());
		int[] rows = { R.id.TextView04, R.id.TextView08, R.id.tv_swiper_setting, R.id.TextView05, R.id.tvFeedback,
				R.id.tv_auto_detect, R.id.TextView02, R.id.tv_device_type, R.id.layoutHotline };
		String[] opens = { "VersionActivity", "SelfCheckSwiperActivity", "SwiperSettingActivity", "MoreFollowUsActivity",
				"FeedbackActivity", Intent.ACTION_CALL, Intent.ACTION_SEND, Intent.ACTION_CHOOSER, Intent.ACTION_CALL };
		for (int i = 0; i < rows.length; i++) {
			click(more, rows[i]);
			assertEquals(opens[i], opened(more));
		}
		// This row asks for confirmation before it places the call.
		click(more, R.id.TextView07);
		confirm();
		assertEquals(Intent.ACTION_CALL, opened(more));
		click(more, R.id.tvVersionCheck);
		assertEquals("当前版本为最新版本", lastToast());

		VersionActivity version = start(VersionActivity.class, new Intent());
		ImageView qr = (ImageView) version.findViewById(R.id.qr_codeImageView);
		// The version screen draws its QR code into a bitmap on the image view.
		assertNotNull(((BitmapDrawable) qr.getDrawable()).getBitmap());
		MoreFollowUsActivity follow = start(MoreFollowUsActivity.class, new Intent());
		click(follow, R.id.btn_open_wx);
		assertEquals("请先安装微信", lastToast());
	}

	@Test
	public void locationFixIsNamedByTheGeocoder() {
		start(LoginActivity.class, new Intent());
		// The fix is passed straight to the listener, with no location service involved.
		new MyLocationListenner().onReceiveLocation(new BDLocation(31.24, 121.49, null));
		waitUntil(() -> BaseActivity.mSettings.getString(Constants.SET_CITY_CODE, "").equals("上海市|黄浦区|南京东路|"));
		// The stored city code keeps "|" after each part, while `CITY_NAME` joins the same parts
		// with no separator.
		assertEquals("上海市黄浦区南京东路", Constants.CITY_NAME);
		assertEquals("31.24", HandSignActivity.cityLocationInfo.getLat());
	}
}
