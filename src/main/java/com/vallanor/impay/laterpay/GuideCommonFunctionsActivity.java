/*
 * Shows the account's real-name and VIP verification status from locally stored flags and opens
 * the matching screen when a row is tapped. On creation it restores the saved instruction list,
 * then asks the server for newer instructions by sending the stored version. Tapping the info row
 * or the real-name row, or coming back to the screen, sends a user-info query instead. Both
 * requests go through payInfo and the startAction methods, and handleResult tells the replies
 * apart by payInfo's current action. The id field records which row started a query, so the reply
 * knows whether to navigate and where.
 */
package com.vallanor.impay.laterpay;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.data.NoticeInfo;
import com.vallanor.impay.protocol.IntroduceResponse;
import com.vallanor.impay.protocol.NoticeResponse;
import com.vallanor.impay.protocol.QueryUserInfoResponse;
import com.vallanor.impay.ui.tyb.FillUserInfoActivity;
import com.vallanor.impay.ui.tyb.HighUserInfoActivity;
import com.vallanor.impay.ui.tyb.ModifyPwdActivity;
import com.vallanor.impay.ui.tyb.RecvBankListActivity;
import com.vallanor.impay.ui.tyb.ShowUserInfoActivity;
import com.vallanor.impay.ui.tyb.ShowUserInfoActivity2;
import com.vallanor.impay.ui.tyb.WaitToReleaseActivity;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.utils.StringUtils;
import com.vallanor.impay.xml.EpaymentXMLData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.simple.parser.ParseException;

public class GuideCommonFunctionsActivity extends BaseActivity implements View.OnClickListener {
	LinearLayout layoutFillInfo;
	LinearLayout layoutChangePwd;
	LinearLayout layoutAuth;
	LinearLayout layoutHighAuth;
	ScrollView svSafeCenter;
	private SharedPreferences mSettings;
	private TextView tv_auth_status;
	private TextView tv_high_auth_status;
	private int sleepTime = 3000;
	private int galleryCurrent = 0;
	private int index = 0;
	public ArrayList<NoticeInfo> introList = null;
	private int noticeNum = 0;
	/**
	 * View id of the row whose click started the pending user-info query. The real-name row stores
	 * R.id.tv_auth rather than its own layout id, and 0 means the reply only refreshes the status
	 * text.
	 */
	private int id = 0;
	private String remark = "";
	private View include;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 128 from a child screen closes this screen too; any other result that
		// carries data recounts the stored notices.
		if (resultCode == 128) {
			finish();
		} else {
			if (data != null) {
				updateMessage();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void updateMessage() {
		String phone = mSettings.getString("BINDPHONENUM", "");
		// The key is notice followed by the bound phone number, so each bound number keeps its own
		// notice list.
		String noticeStr = mSettings.getString("notice" + phone, "");
		LogUtil.printInfo(noticeStr);
		// With nothing stored, or when parsing fails, noticeNum keeps its previous value, so the
		// logged count can be the earlier one.
		if (!StringUtils.isBlank(noticeStr)) {
			NoticeResponse noticeResponse = new NoticeResponse();
			int noticeNew = 0;
			try {
				noticeResponse.parseResponse(noticeStr);
				noticeNum = noticeResponse.getList().size();
				for (int i = 0; i < noticeNum; i++) {
					if (noticeResponse.getList().get(i).getTag() == 1) {
						noticeNew++;
					}
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		LogUtil.printInfo(Integer.toString(noticeNum));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_common_functions);
		initNetwork();
		String title = getIntent().getStringExtra("title");
		initTitle(title);
		layoutFillInfo = (LinearLayout) findViewById(R.id.layoutFillInfo);
		layoutFillInfo.setOnClickListener(this);
		layoutChangePwd = (LinearLayout) findViewById(R.id.layoutChangePwd);
		layoutChangePwd.setOnClickListener(this);
		layoutAuth = (LinearLayout) findViewById(R.id.layoutAuth); // 实名验证
		layoutAuth.setOnClickListener(this);
		layoutHighAuth = (LinearLayout) findViewById(R.id.layoutHighAuth); // 高级验证
		layoutHighAuth.setOnClickListener(this);
		svSafeCenter = (ScrollView) findViewById(R.id.svSafeCenter);
		// The settings must be opened here, before the stored intro list is read and before
		// setAuthData runs.
		mSettings = getSharedPreferences("SETTINGINFOS", MODE_PRIVATE);

		// 读取本地保存的介绍信息
		if (!StringUtils.isBlank(mSettings.getString("intro", ""))) {
			IntroduceResponse introResponse = new IntroduceResponse();
			try {
				introResponse.parseResponse(mSettings.getString("intro", ""));
				introList = introResponse.getList();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		tv_high_auth_status = (TextView) findViewById(R.id.tv_high_auth_status);
		tv_auth_status = (TextView) findViewById(R.id.tv_auth_status);

		// Shows the status saved by the last user-info reply until a fresh query returns.
		setAuthData();
		// 得到公告
		payInfo.setDoAction("GetUserInstruction");

		include = findViewById(R.id.include);

		// Clears parameters left from an earlier request before the version is added.
		params.clear();
		// A first run has no stored version, so 0.0.0 is stored and then sent as the version.
		if (StringUtils.isBlank(mSettings.getString("introduce_code", ""))) {
			mSettings.edit().putString("introduce_code", "0.0.0").commit();
		}
		AddHashMap("instrVersion", mSettings.getString("introduce_code", ""));

		payInfo.setParam(params);
		startAction(getResources().getString(R.string.msg_wait_to_load), true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layoutFillInfo:
			// Recorded so that handleResult opens the info screen once the query returns.
			id = R.id.layoutFillInfo;
			payInfo.setDoAction("UserInfoQuery");
			AddHashMap("mobileNo", mSettings.getString("BINDPHONENUM", ""));
			startActionForJson(getResources().getString(R.string.msg_wait_to_query), false);
			break;
		case R.id.layoutChangePwd:
			Intent it1 = new Intent(GuideCommonFunctionsActivity.this, ModifyPwdActivity.class);
			startActivity(it1);
			break;
		case R.id.layoutAuth:// 实名验证
			// Uses the tv_auth id, not layoutAuth, as the marker that handleResult checks for the
			// real-name path.
			id = R.id.tv_auth;
			payInfo.setDoAction("UserInfoQuery");
			AddHashMap("mobileNo", mSettings.getString("BINDPHONENUM", ""));
			startActionForJson(getResources().getString(R.string.msg_wait_to_query), false);
			break;
		case R.id.layoutHighAuth: // 高级验证
			String flag = mSettings.getString("authFlag", "0");
			String high_flag = mSettings.getString("high_authFlag", "0");
			// The VIP screen opens only after real-name approval (flag 3) and only for VIP flags
			// 0, 1 or 2; any other VIP flag does nothing.
			if ("3".equals(flag)) {
				if ("0".equals(high_flag)) {
					Intent it = new Intent(GuideCommonFunctionsActivity.this, HighUserInfoActivity.class);
					startActivity(it);
				} else if ("1".equals(high_flag)) {
					Intent it = new Intent(GuideCommonFunctionsActivity.this, HighUserInfoActivity.class);
					startActivity(it);
				} else if ("2".equals(high_flag)) {
					Intent it = new Intent(GuideCommonFunctionsActivity.this, HighUserInfoActivity.class);
					startActivity(it);
				}

			} else {
				showToastInfo(GuideCommonFunctionsActivity.this, "请先完成实名验证", Toast.LENGTH_SHORT);
			}
			break;
		default:
			break;
		}
	}

	public void showWaitingRelease(String titleStr) {
		Intent it = new Intent(GuideCommonFunctionsActivity.this, WaitToReleaseActivity.class);
		it.putExtra("title", titleStr);
		startActivity(it);
	}


	@Override
	protected void onRestart() {
		super.onRestart();
		// Reset so the refresh query below updates the stored status without opening another
		// screen; any exception from the refresh is ignored.
		id = 0;
		try {
			if (payInfo == null) {
				initNetwork();
			}
			setUserData();
		} catch (Exception e) {

		}
	}

	@Override
	protected void onDestroy() {
		isRunning = false;
		System.gc();
		super.onDestroy();
	}

	private void setAuthData() {

		// The stored flag must be an integer string, since parseInt throws otherwise; it holds
		// either the default 0 or the value saved from a user-info reply.
		int status = Integer.parseInt(mSettings.getString("authFlag", "0"));

		String high_flag = mSettings.getString("high_authFlag", "0");

		// Both labels are reset first, so status 0 or any value outside 1 to 4 shows the
		// not-verified text, and the VIP label changes only under status 3.
		tv_auth_status.setText("未认证");
		tv_high_auth_status.setText("VIP未验证");

		if (status == 1) {
			tv_auth_status.setText("未实名认证");
		} else if (status == 2) {
			tv_auth_status.setText("实名审核中");
		} else if (status == 3) {
			tv_auth_status.setText("实名审核通过");
			if ("0".equals(high_flag)) {
				tv_high_auth_status.setText("VIP未验证");
			} else if ("1".equals(high_flag)) {
				tv_high_auth_status.setText("VIP审核中...");
			} else if ("2".equals(high_flag)) {
				tv_high_auth_status.setText("VIP验证通过");
			}
		} else if (status == 4) { // 实名验证未通过时 : 显示实名验证失败原因
			// Status 4 shows the stored failure reason, or the default text when no reason is
			// stored; a stored empty reason falls back to the plain failure text.
			if (!mSettings.getString("reMark", "认证失败").equals("")) {
				tv_auth_status.setText("失败原因:" + mSettings.getString("reMark", "认证失败"));
			} else {
				tv_auth_status.setText("认证失败");
			}
		}
	}

	/**
	 * Queries the server again so the stored flags and labels catch up; with id at 0, the reply
	 * does not navigate.
	 */
	private void setUserData() {
		payInfo.setDoAction("UserInfoQuery");
		AddHashMap("mobileNo", mSettings.getString("BINDPHONENUM", ""));
		startActionForJson(getResources().getString(R.string.msg_wait_to_query), false);
	}

	@Override
	protected void handleResult(EpaymentXMLData xmlData) {
		if (payInfo.getDoAction().equals("UserInfoQuery")) {
			String jsonStr = mEXMLData.getJSONData();
			LogUtil.printInfo(jsonStr);
			QueryUserInfoResponse queryUserResponse = new QueryUserInfoResponse();
			try {
				queryUserResponse.parseResponse(jsonStr);

				if (queryUserResponse.getUserInfo() != null) {
					// The three flags are saved together only when both remark and authFlag came
					// back, so a partial reply leaves the earlier values and labels unchanged.
					if (queryUserResponse.getUserInfo().getRemark() != null && queryUserResponse.getUserInfo().getAuthFlag() != null) {
						remark = queryUserResponse.getUserInfo().getRemark();
						mSettings.edit().putString("authFlag", queryUserResponse.getUserInfo().getAuthFlag())
								.putString("reMark", queryUserResponse.getUserInfo().getRemark())
								.putString("high_authFlag", queryUserResponse.getUserInfo().getVipCert()).commit();
						setAuthData();
					}

				}
			} catch (ParseException e) {
				e.printStackTrace();
			}

			// Routing reads the stored flag, so if the reply did not parse or lacked fields, the
			// last saved status decides the screen.
			if (id == R.id.tv_auth) { // 实名验证
				String flag = mSettings.getString("authFlag", "0");
				// Flags 0 and 4 both open the fill-in screen with actionType 2, and any other flag
				// shows the submitted details.
				if ("0".equals(flag)) {
					Intent it = new Intent(GuideCommonFunctionsActivity.this, FillUserInfoActivity.class);
					it.putExtra("actionType", 2);
					startActivity(it);
				} else if ("4".equals(flag)) {
					// 当状态为“认证不通过”时,点击进入是填写资料
					Intent it = new Intent(GuideCommonFunctionsActivity.this, FillUserInfoActivity.class);
					it.putExtra("actionType", 2);
					startActivity(it);
				} else {
					// 否则进入认证详细信息
					Intent it = new Intent(GuideCommonFunctionsActivity.this, ShowUserInfoActivity2.class);
					startActivity(it);
				}

			} else if (id == R.id.layoutFillInfo) {
				String flag = mSettings.getString("authFlag", "0");
				if ("0".equals(flag)) {
					Intent it = new Intent(GuideCommonFunctionsActivity.this, FillUserInfoActivity.class);
					it.putExtra("actionType", 2);
					startActivity(it);
				} else if ("4".equals(flag)) {
					//当状态为“认证不通过”时,点击进入是填写资料
					Intent it = new Intent(GuideCommonFunctionsActivity.this, FillUserInfoActivity.class);
					it.putExtra("actionType", 2);
					startActivity(it);
				} else {
					// 否则进入认证详细信息
					Intent it = new Intent(GuideCommonFunctionsActivity.this, ShowUserInfoActivity.class);
					startActivity(it);
				}
			}
			

		} else if ("GetUserInstruction".equals(payInfo.getDoAction())) {
			// 得到公告
			LogUtil.printInfo("action=" + payInfo.getDoAction());
			IntroduceResponse introResponse = new IntroduceResponse();
			try {
				LogUtil.printInfo(mEXMLData.getJSONData());
				introResponse.parseResponse(mEXMLData.getJSONData());
				// Only a 0000 result updates the stored version and list; any other code leaves
				// both as they were.
				if (introResponse.getResultCode().equals("0000")) {
					if (!StringUtils.isBlank(introResponse.getVersion())) {
						LogUtil.printInfo(introResponse.getVersion());
						mSettings.edit().putString("introduce_code", introResponse.getVersion()).commit();
					}
					if (introResponse.getList() != null) {
						// With nothing stored locally, the server list is taken whole; otherwise
						// it is merged by code. For example, local A, B plus server B (changed)
						// and C gives A, then B with the new content, then C.
						if (introList == null || introList.isEmpty()) {
							introList = introResponse.getList();
						} else {
							int introNum = introList.size();
							for (int i = 0; i < introResponse.getList().size(); i++) {
								// Each server item is compared only with the first introNum local
								// items, so items appended in this pass are not matched against
								// later ones. A code match updates the content, and a miss on the
								// last local item appends. An empty local list is replaced above,
								// so this loop always has local items to compare.
								for (int j = 0; j < introNum; j++) {
									if (introResponse.getList().get(i).getCode().equals(introList.get(j).getCode())) {
										introList.get(j).setContent(introResponse.getList().get(i).getContent());
										break;
									} else if (j == introNum - 1) {
										// 本地没有该条时追加
										introList.add(introResponse.getList().get(i));
									}
								}
							}
						}
						// The merged list is written back in the same resultBean and result shape
						// that onCreate parses on the next launch, keeping only each item's code
						// and content.
						if (introList != null) {
							// 公告保存到本机
							JSONObject jsonObject = new JSONObject();
							JSONArray array = new JSONArray();
							for (int i = 0; i < introList.size(); i++) {
								NoticeInfo info = introList.get(i);
								LogUtil.printInfo(info.getCode());
								JSONObject noticeObject = new JSONObject();
								noticeObject.put("instrContent", info.getContent());
								noticeObject.put("instrCode", info.getCode());
								array.put(noticeObject);
							}

							jsonObject.put("resultBean", array);

							JSONObject resultObject = new JSONObject();
							resultObject.put("resultCode", "0000");
							resultObject.put("message", "success");

							jsonObject.put("result", resultObject);

							// 保存公告提示信息
							mSettings.edit().putString("intro", jsonObject.toString()).commit();
							LogUtil.printInfo(jsonObject.toString());
						}

					}
				}

			} catch (Exception e) {
				// An exception skips the remaining steps, but a version already committed above
				// stays committed.
				e.printStackTrace();
			}
		} else {
			// Any other action is treated as a bank-list reply, and its raw JSON is passed on
			// together with index and the card type.
			Intent it = new Intent(GuideCommonFunctionsActivity.this, RecvBankListActivity.class);
			it.putExtra("bankInfo", xmlData.getJSONData());
			it.putExtra("activity", Integer.toString(index));
			it.putExtra("bindType", payInfo.getCardType());
			startActivity(it);
		}
	}

}
