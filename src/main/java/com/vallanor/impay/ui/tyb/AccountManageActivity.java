/*
 * Shows the signed-in user's account page: balances, verification status, notice badge and entry
 * points to card, terminal and record screens. Each request first names its action on payInfo,
 * adds parameters with AddHashMap and then calls startAction or startActionForJson. handleResult
 * later branches on whatever action payInfo holds, so the last action set decides how a reply is
 * read. Every resume sends a balance query, and its successful reply chains a user info query.
 * That reply stores the verification flags in mSettings, where setAuthData and the click handlers
 * read them. The id field tells that reply whether a tap on the verification row started it and so
 * should also open a screen.
 */
package com.vallanor.impay.ui.tyb;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bbpos.emvswipe.EmvSwipeController;
import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.cswiper.CBbposSwiper;
import com.vallanor.impay.data.NoticeInfo;
import com.vallanor.impay.encoder.MoneyEncoder;
import com.vallanor.impay.laterpay.GuideCommonFunctionsActivity;
import com.vallanor.impay.laterpay.TerminalRegisterActivity;
import com.vallanor.impay.laterpay.TransRecordActivity;
import com.vallanor.impay.protocol.MySwiperResponse;
import com.vallanor.impay.protocol.NoticeResponse;
import com.vallanor.impay.protocol.QueryUserInfoResponse;
import com.vallanor.impay.swiper.MyBaseEmvswipeLister;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.xml.EpaymentXMLData;
import com.itron.cswiper4.CSwiper;
import com.galrora.vipos.Swiper;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;
import org.json.simple.parser.ParseException;

/**
 * 用戶賬戶查詢
 */
public class AccountManageActivity extends BaseActivity {
	public static int deviceType = 3001;
	private String cashAmt;
	private String realName;
	private TextView tv_name;
	private TextView tv_account;
	private TextView tv_balance;
	private TextView tv_btc_balance;
	private ImageView icon;
	private LinearLayout tv_trans;
	private LinearLayout tvSwiperSelfCheck;
	private LinearLayout tv_btc_notice;
	private LinearLayout tvTerminalReg;
	private LinearLayout tvTerminalPay;
	private View vTerminalReg;
	private View vTerminalPay;
	private LinearLayout layoutSafeCenter;
	private LinearLayout layoutPersonShop;
	private ProgressDialog progressDialog;
	private TextView tv_auth_status;
	private TextView tv_high_auth_status;

	private CSwiper cSwiperController;
	private cmdtest commandtest;

	private LinearLayout tv_cash;
	private TextView tv_modify_pwd;
	private TextView tv_auth;
	private Button btn_quit;
	private Button btn_update;
	private TextView tv_high_auth;
	private LinearLayout my_swiper;
	private TextView tv_query_bankcard;
	private TextView tv_prepay_card;
	private TextView tv_fill_userInfo;
	private TextView tv_recharge;
	private TextView tvMyshop;

	private OnViewClickListener view_listener = null;
	private String phoneNumber = "";
	private MyBaseEmvswipeLister baseEmvswipeLister;
	/**
	 * 账户类型
	 */
	private final String[] accountArr = new String[]{"企业账户", "个人账户"};
	/**
	 * Holds R.id.tv_auth only while a verification tap is waiting for its user info reply;
	 * onResume and onRestart reset it to 0, so the user info query chained after the balance reply
	 * refreshes labels without opening any screen.
	 */
	private int id = 0;
	private String remark = "";

	private CBbposSwiper adapter;

	byte[] check_key = new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,};
	private EmvSwipeController emvSwipeController;
	private int START_TYPE = 3001;
	private Swiper swiperCtrl = null;
	private boolean isPsamStatus = false;
	private String price = "";
	private String branchremark = "";
	String agent = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_manage);
		initTitle(R.string.person_center);
		setIsCheckStatus(false);
		this.view_listener = new OnViewClickListener();
		this.icon = (ImageView) this.findViewById(R.id.icon);
		this.tv_account = (TextView) this.findViewById(R.id.tv_account);
		this.tv_balance = (TextView) this.findViewById(R.id.tv_balance);
		this.tv_btc_balance = (TextView) this.findViewById(R.id.tv_btc_balance);
		this.tv_btc_notice = (LinearLayout) this.findViewById(R.id.tv_btc_notice);
		this.tv_name = (TextView) this.findViewById(R.id.tv_name);
		this.tv_cash = (LinearLayout) this.findViewById(R.id.tv_btc);
		this.tv_trans = (LinearLayout) this.findViewById(R.id.tv_transLog);
		this.tv_auth = (TextView) this.findViewById(R.id.tv_auth);
		this.btn_quit = (Button) this.findViewById(R.id.btn_quit);
		this.tv_high_auth = (TextView) this.findViewById(R.id.tv_high_auth);
		this.tv_high_auth_status = (TextView) this.findViewById(R.id.tv_high_auth_status);
		this.tvTerminalReg = (LinearLayout) this.findViewById(R.id.tvTerminalReg);
		this.tvTerminalPay = (LinearLayout) this.findViewById(R.id.tvTerminalPay);
		this.vTerminalReg = this.findViewById(R.id.vTerminalReg);
		this.vTerminalPay = this.findViewById(R.id.vTerminalPay);
		this.layoutSafeCenter = (LinearLayout) this.findViewById(R.id.layoutSafeCenter);
		this.tvSwiperSelfCheck = (LinearLayout) this.findViewById(R.id.tvSwiperSelfCheck);
		this.layoutPersonShop = (LinearLayout) this.findViewById(R.id.layoutPersonShop);
		this.tv_auth_status = (TextView) this.findViewById(R.id.tv_auth_status);
		/**** 设置认证状态 ****/
		setAuthData();
		this.tv_cash.setOnClickListener(this.view_listener);
		this.tv_trans.setOnClickListener(this.view_listener);
		this.tv_auth.setOnClickListener(this.view_listener);
		this.btn_quit.setOnClickListener(this.view_listener);
		this.tv_btc_notice.setOnClickListener(this.view_listener);

		this.tvTerminalReg.setOnClickListener(this.view_listener);
		this.tvTerminalPay.setOnClickListener(this.view_listener);
		this.tvSwiperSelfCheck.setOnClickListener(this.view_listener);
		this.layoutSafeCenter.setOnClickListener(this.view_listener);
		this.layoutPersonShop.setOnClickListener(this.view_listener);

		my_swiper = (LinearLayout) this.findViewById(R.id.my_swiper);
		my_swiper.setOnClickListener(this.view_listener);
		tv_prepay_card = (TextView) this.findViewById(R.id.tv_prepay_card);
		tv_prepay_card.setOnClickListener(this.view_listener);
		tv_high_auth.setOnClickListener(this.view_listener);

		initNetwork();
	}


	/**
	 * Sends the PSAM status query only when a device KSN is known; the YJGetPsamStatus branch of
	 * handleResult handles the reply.
	 */
	private void queryIsLaterPay() {
		if (!TextUtils.isEmpty(SelfCheckSwiperActivity.device_ksn)) {
			this.payInfo.setDoAction("YJGetPsamStatus");
			// Takes the last 16 characters of the KSN as the PSAM id, e.g. indexes 4 to 19 of a
			// 20-character KSN; a KSN shorter than 16 characters makes substring throw
			// StringIndexOutOfBoundsException.
			String psamid = SelfCheckSwiperActivity.device_ksn.substring(SelfCheckSwiperActivity.device_ksn.length() - 16, SelfCheckSwiperActivity.device_ksn.length());
			this.AddHashMap("psamid", psamid);
			this.startAction(this.getResources().getString(R.string.msg_wait_to_query), true);
		}
	}

	@Override
	protected void onStop() {
		super.onDestroy();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Clears a pending verification tap so the chained user info query does not navigate.
		id = 0;
		// Android calls onResume after onRestart, and the balance query issued there is followed by
		// the user info query, so none is started here: it would take the balance query's place.
		try {
			// Rebuilds payInfo before it is read; any exception in this block is swallowed,
			// leaving the notice icon as it was.
			if (payInfo == null) {
				initNetwork();
			}
			// The icon is hidden first and uiNoticeView can only show it, so it ends up visible
			// only if one of the two stored notice lists holds an entry with tag 1.
			icon.setVisibility(View.GONE);
			// Notice caches are keyed by prefix plus phone number, so each user has separate
			// entries.
			String noticeStr = mSettings.getString("notice" + payInfo.getPhoneNum(), "");// 查询对公消息
			String noticeSelfStr = mSettings.getString("noticeSelf" + payInfo.getPhoneNum(), "");// 查询用户消息
			uiNoticeView(noticeStr);
			uiNoticeView(noticeSelfStr);
		} catch (Exception e) {

		}
	}

	@Override
	protected void onResume() {
		id = 0;
		try {
			if (payInfo == null) {
				initNetwork();
			}
			phoneNumber = mSettings.getString("BINDPHONENUM", "");
			tv_account.setText(mSettings.getString("BINDPHONENUM", ""));
			// The action must be set before startAction, because handleResult reads it to route
			// the reply to the balance branch.
			payInfo.setDoAction("JFPalAcctEnquiry");
			AddHashMap("mobileNo", mSettings.getString("BINDPHONENUM", ""));
			AddHashMap("acctType", "00");
			this.startAction(this.getResources().getString(R.string.msg_wait_to_query_balance), true);
			icon.setVisibility(View.GONE);
			String noticeStr = mSettings.getString("notice" + payInfo.getPhoneNum(), "");// 查询对公消息
			String noticeSelfStr = mSettings.getString("noticeSelf" + payInfo.getPhoneNum(), "");// 查询用户消息
			uiNoticeView(noticeStr);
			uiNoticeView(noticeSelfStr);
		} catch (Exception e) {

		}
		// super.onResume runs after the query has been started, including when the try block
		// threw.
		super.onResume();
	}

	/**
	 * Blank input leaves the icon unchanged. A parse failure is only logged. The method never
	 * hides the icon, so callers hide it beforehand.
	 */
	private void uiNoticeView(String noticeStr) {
		if (!StringUtils.isBlank(noticeStr)) {
			NoticeResponse noticeResponse = new NoticeResponse();
			try {
				noticeResponse.parseResponse(noticeStr);
				ArrayList<NoticeInfo> noticeInfo = noticeResponse.getList();
				if (noticeInfo != null) {
					for (int i = 0; i < noticeInfo.size(); i++) {
						if (noticeInfo.get(i).getTag() == 1) {
							icon.setVisibility(View.VISIBLE);
						}
					}
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void handleResult(EpaymentXMLData xmlData) {
		// Only the result codes "0000" and "00A0" are acted on; the second test upper-cases the
		// code, so "00a0" matches too. Every other code is ignored here.
		if (xmlData.getResultValue().equals("0000")) {
			if (this.payInfo.getDoAction().equals("YJGetPsamStatus")) {
				System.out.println("---> enter YJGetPsamStatus");
				try {
					String jsonObject = xmlData.getJSONData();
					if (jsonObject != null && !jsonObject.equals("")) {
						JSONObject json = new JSONObject(jsonObject);
						// getString throws when a key is absent; the catch below then swallows it,
						// so neither the toast nor the registration screen appears.
						price = json.getString("termDevType2");
						String flag = json.getString("flag");
						String describe = json.getString("describe");
						agent = json.getString("branchname");
						branchremark = json.getString("branchremark");
						// Flag "0" or "2" only shows the server's description; any other flag
						// opens terminal registration with the returned price, PSAM id, agent and
						// remark.
						if (flag.equals("0") || flag.equals("2")) {
							Toast.makeText(this, describe, Toast.LENGTH_SHORT).show();
						} else {
							Intent it = new Intent(this, TerminalRegisterActivity.class);
							it.putExtra("price", price);
							it.putExtra("psamid", json.getString("psamid"));
							it.putExtra("agent", agent);
							it.putExtra("branchremark", branchremark);
							it.putExtra("flag", flag);
							startActivity(it);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (this.payInfo.getDoAction().equals("JFPalAcctEnquiry")) {
				// Both balances go through MoneyEncoder.decodeFormat before display.
				tv_balance.setText(MoneyEncoder.decodeFormat(xmlData.getBalanceValue()));
				tv_btc_balance.setText(MoneyEncoder.decodeFormat(xmlData.getBalanceB()));
				//更新用户数据
				setUserData();
			} else if (this.payInfo.getDoAction().equals("QueryUserCash")) {
				// The name and cash amount kept here are read later by the final else branch, when
				// the bank card list reply comes back.
				this.realName = xmlData.getRealName();
				this.cashAmt = xmlData.getCashAmt();
				mSettings.edit().putString("name", realName).commit();
				// GetBankCardList2 matches none of the named branches, so its reply reaches the
				// final else and opens the bank card list.
				this.payInfo.setDoAction("GetBankCardList2");
				// Card type "01" is passed on as the bindType extra when the card list opens.
				this.payInfo.setCardType("01");
				this.payInfo.setCardIdx("00");
				this.payInfo.setCardNum("05");
				this.AddHashMap("mobileNo", payInfo.getPhoneNum());
				this.AddHashMap("bindType", "01");
				this.AddHashMap("cardIdx", "00");
				this.AddHashMap("cardNum", "05");
				this.isRunning = false;
				this.startAction(this.getResources().getString(R.string.msg_wait_to_query), true);
			} else if (payInfo.getDoAction().equals("UserInfoQuery")) {
				String jsonStr = this.mEXMLData.getJSONData();
				LogUtil.printInfo(jsonStr);
				QueryUserInfoResponse queryUserResponse = new QueryUserInfoResponse();
				try {
					queryUserResponse.parseResponse(jsonStr);
					/**** 更新用户数据 ****/
					if (queryUserResponse.getUserInfo() == null || queryUserResponse.getUserInfo().getRemark() == null || queryUserResponse.getUserInfo().getAuthFlag() == null) ;
					else {
						// Settings are updated only when the user info, remark and auth flag are
						// all present; otherwise stored flags and labels stay as they were.
						remark = queryUserResponse.getUserInfo().getRemark();
						mSettings.edit().putString("authFlag", queryUserResponse.getUserInfo().getAuthFlag()).
								putString("reMark", queryUserResponse.getUserInfo().getRemark()).
								putString("high_authFlag", queryUserResponse.getUserInfo().getVipCert()).commit();;
						// Re-reads the values just committed, so the labels reflect this reply.
						setAuthData();
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
				//点击认证时按认证状态跳转
				if (id == R.id.tv_auth) {
					// Read after the update above, so a tap acts on the freshly stored flag; flags
					// "0" and "4" both open the form with actionType 2, and any other value opens
					// the read-only details.
					String flag = mSettings.getString("authFlag", "0");
					if ("0".equals(flag)) {
						//未认证，认证界面
						Intent it = new Intent(this, FillUserInfoActivity.class);
						it.putExtra("actionType", 2);
						startActivity(it);
					} else if ("4".equals(flag)) {
						//修改认证界面
						Intent it = new Intent(this, FillUserInfoActivity.class);
						it.putExtra("actionType", 2);
						startActivity(it);
					} else {
						//查看认证界面
						Intent it = new Intent(this, ShowUserInfoActivity2.class);
						startActivity(it);
					}
				}
			} else if (payInfo.getDoAction().equals("QueryBindTerminalAndCard")) {
				// A parse failure is only logged; the list screen still opens with whatever list
				// the response object holds.
				String jsonStr = this.mEXMLData.getJSONData();
				LogUtil.printInfo(jsonStr);
				MySwiperResponse swiperResponse = new MySwiperResponse();
				try {
					swiperResponse.parseResponse(jsonStr);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				Intent it = new Intent(this, MyswiperListActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("mswiperlist", swiperResponse.getMySwiperList());
				it.putExtras(mBundle);
				startActivity(it);
			}
			else {
				// 跳转到银行卡列表界面
				Intent it = new Intent(this, RecvBankListActivity.class);
				it.putExtra("realName", realName);
				it.putExtra("cashAmt", cashAmt);
				it.putExtra("bankInfo", xmlData.getJSONData());
				it.putExtra("bindType", this.payInfo.getCardType());
				startActivity(it);

			}
		} else if (xmlData.getResultValue().toUpperCase().equals("00A0")) {
			//无实名认证,跳转到认证界面
			Intent it = new Intent(this, FillUserInfoActivity.class);
			// actionType 1 marks this entry from a server result code, while the verification tap
			// passes 2.
			it.putExtra("actionType", 1);
			startActivity(it);
		}
	}

	private void setAuthData() {
		// The stored flag must be numeric, or parseInt throws NumberFormatException. Both labels
		// are set to their defaults first, so a status outside 1 to 4 shows them unchanged.
		int status = Integer.parseInt(mSettings.getString("authFlag", "0"));
		String high_flag = mSettings.getString("high_authFlag", "0");
		tv_auth_status.setText("未认证");
		tv_high_auth_status.setText("VIP未验证");
		if (status == 1) {
			tv_auth_status.setText("未实名认证");
		} else if (status == 2) {
			tv_auth_status.setText("实名审核中");
		} else if (status == 3) {
			tv_auth_status.setText("实名审核通过");
			// VIP state is shown only at status 3; any other VIP flag value keeps the default
			// label.
			if ("0".equals(high_flag)) {
				tv_high_auth_status.setText("VIP未验证");
			} else if ("1".equals(high_flag)) {
				tv_high_auth_status.setText("VIP审核中...");
			} else if ("2".equals(high_flag)) {
				tv_high_auth_status.setText("VIP验证通过");
			}
		} else if (status == 4) {
			// The default text is not empty, so a missing remark still shows as a reason after the
			// prefix; only a stored empty remark gives the plain failure label.
			if (!mSettings.getString("reMark", "认证失败").equals("")) {
				tv_auth_status.setText("失败原因:" + mSettings.getString("reMark", "认证失败"));
			} else {
				tv_auth_status.setText("认证失败");
			}
		}
	}

	private void setUserData() {
		// Also used by the verification tap, which sets id first so that the reply opens a screen.
		payInfo.setDoAction("UserInfoQuery");
		AddHashMap("mobileNo", mSettings.getString("BINDPHONENUM", ""));
		startActionForJson(this.getResources().getString(R.string.msg_wait_to_query), false);
	}

	/**
	 * One instance serves every registered view and picks the action by the clicked view's id.
	 */
	class OnViewClickListener implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			if (arg0.getId() == R.id.tv_param2) {
				showToastInfo(AccountManageActivity.this, getResources().getString(R.string.msg_error_not_support_funtion), Toast.LENGTH_SHORT);
			} else if (arg0.getId() == R.id.tv_btc) {
				payInfo.setDoAction("QueryUserCash");
				AddHashMap("mobileNo", mSettings.getString("BINDPHONENUM", ""));
				startAction(getResources().getString(R.string.msg_wait_to_query), true);
			} else if (arg0.getId() == R.id.layoutSafeCenter) {
				Intent it = new Intent(AccountManageActivity.this, GuideCommonFunctionsActivity.class);
				it.putExtra("title", getString(R.string.safe_center));
				startActivity(it);
			} else if (arg0.getId() == R.id.tv_transLog) {
				Intent it = new Intent(AccountManageActivity.this, TransRecordActivity.class);
				startActivity(it);
			} else if (arg0.getId() == R.id.tv_btc_notice) {
				Intent it = new Intent(AccountManageActivity.this, NoticeManageActivity.class);
				startActivity(it);
			} else if (arg0.getId() == R.id.tvTerminalReg) {
				// The terminal registration and terminal pay rows act alike: with no KSN yet they
				// open the swiper self-check with type 1; otherwise they send the PSAM status
				// query.
				if (SelfCheckSwiperActivity.device_ksn == null || SelfCheckSwiperActivity.device_ksn.equals("")) {
					Intent intent = new Intent(AccountManageActivity.this, SelfCheckSwiperActivity.class);
					intent.putExtra("type", 1);
					startActivity(intent);
				} else {
					queryIsLaterPay();
				}
			} else if (arg0.getId() == R.id.tvSwiperSelfCheck) {
				Intent it = new Intent(AccountManageActivity.this, SelfCheckSwiperActivity.class);
				startActivity(it);
			} else if (arg0.getId() == R.id.tvTerminalPay) {
				if (SelfCheckSwiperActivity.device_ksn == null || SelfCheckSwiperActivity.device_ksn.equals("")) {
					Intent intent = new Intent(AccountManageActivity.this, SelfCheckSwiperActivity.class);
					intent.putExtra("type", 1);
					startActivity(intent);
				} else {
					queryIsLaterPay();
				}
			} else if (arg0.getId() == R.id.tv_prepay_card) {
				Intent it = new Intent(AccountManageActivity.this, CardInfoListActivity.class);
				startActivity(it);
			} else if (arg0.getId() == R.id.tv_auth) {
				// Marks the pending query as started by this tap so the reply navigates by auth
				// flag.
				id = R.id.tv_auth;
				payInfo.setDoAction("UserInfoQuery");
				AddHashMap("mobileNo", mSettings.getString("BINDPHONENUM", ""));
				startActionForJson(getResources().getString(R.string.msg_wait_to_query), false);
			} else if (arg0.getId() == R.id.tv_high_auth) {
				String flag = mSettings.getString("authFlag", "0");
				String high_flag = mSettings.getString("high_authFlag", "0");
				// Only auth flag "3" opens the VIP form, and the VIP flags "0", "1" and "2" all
				// open it; other VIP flags do nothing, and any other auth flag shows a prompt to
				// finish real-name verification first.
				if ("3".equals(flag)) {
					if ("0".equals(high_flag)) {
						Intent it = new Intent(AccountManageActivity.this, HighUserInfoActivity.class);
						startActivity(it);
					} else if ("1".equals(high_flag)) {
						Intent it = new Intent(AccountManageActivity.this, HighUserInfoActivity.class);
						startActivity(it);
					} else if ("2".equals(high_flag)) {
						Intent it = new Intent(AccountManageActivity.this, HighUserInfoActivity.class);
						startActivity(it);
					}
				} else {
					showToastInfo(AccountManageActivity.this, "请先完成实名验证", Toast.LENGTH_SHORT);
				}
			} else if (arg0.getId() == R.id.my_swiper) {
				Intent it = new Intent(AccountManageActivity.this, MyswiperListActivity.class);
				startActivity(it);
			} else if (arg0.getId() == R.id.btn_quit) {
				// Asks for confirmation first; the cancel button has no listener, so it only
				// closes the dialog.
				new AlertDialog.Builder(AccountManageActivity.this)
						.setTitle(R.string.app_name)
						.setIcon(R.drawable.icon)
						.setMessage(R.string.hint_logout)
						.setNegativeButton(R.string.button_cancel, null)
						.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								Intent it = new Intent(AccountManageActivity.this, LoginActivity.class);
								// Result code 128 is set before finish so the calling activity
								// receives it; the login screen starts before this one closes.
								setResult(128);
								startActivity(it);
								finish();
							}
						}).show();
			}
		}
	}

}
