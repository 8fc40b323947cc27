/*
 * Game top-up screen that loads recharge categories, then the types of one category, then lets the
 * user pick a card count and submit. Requests go through the inherited startAction after payInfo's
 * doAction is set, and handleResult branches on that same doAction, so each request must set it
 * before starting. The first category reply chains into a type request; the type reply sets
 * gameDetilInfo and the allowed counts in gameNumList. EditOnclick opens choice dialogs over the
 * loaded lists, and the next button validates the form, prices the order and passes payInfo to
 * CommonPayMethodActivity.
 */
package com.vallanor.impay.game;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.base.Constants;
import com.vallanor.impay.data.GameDetilInfo;
import com.vallanor.impay.data.GameListInfo;
import com.vallanor.impay.encoder.MoneyEncoder;
import com.vallanor.impay.protocol.QueryGameDetilInfoResponse;
import com.vallanor.impay.protocol.QueryGameInfoResponse;
import com.vallanor.impay.ui.tyb.CommonPayMethodActivity;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.xml.EpaymentXMLData;

import java.util.ArrayList;

import org.json.simple.parser.ParseException;

public class GamePayActivity extends BaseActivity {

	private TextView et_pay_name;// 充值分类
	private TextView et_pay_reason;// 充值类型
	private EditText et_pay_account;// 充值帐号
	private EditText et_pay_comfire_account;// 充值确认帐号
	private TextView et_pay_num;// 充值张数
	private String[] gameLise = null; // 充值分类
	private String[] gameChildList = null; // 充值类型
	private String[] gameNumList = null; // 可选中张数
	private TextView tv_pay_num;
	private Button btn_next;

	/**
	 * Filled by the category reply; it stays null until then, which makes the category dialog do
	 * nothing.
	 */
	private ArrayList<GameListInfo> gameListInfos; // 充值分类数组
	private ArrayList<GameDetilInfo> gameDetilInfos; // 充值类型数组
	/**
	 * The chosen recharge type; it is set to the first type on each type reply and replaced by
	 * dialog picks, and submitting needs it to be non-null.
	 */
	private GameDetilInfo gameDetilInfo; // 充值类型

	private EditOnclick editOnclick;
	private Button btn_pay_name;
	private Button btn_reason;
	private Button btn_pay_num;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 128 from the payment screen closes this one; any other result leaves
		// the form open.
		if (-1 != resultCode && 128 == resultCode) {
			this.finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	};

	@Override
	protected void handleResult(EpaymentXMLData xmlData) {
		// doAction still holds the action of the request that produced this reply.
		if (payInfo.getDoAction().equals("订单")) {
			if (null != xmlData.getJSONData()) {
				GameOrderResponse gameOrderResponse = new GameOrderResponse();
				try {
					gameOrderResponse.parseBody(xmlData.getJSONData());
				} catch (ParseException e) {
					e.printStackTrace();
				}
				gameOrderResponse.getLocalId();
				String orderid = gameOrderResponse.getOrderId();
				String amount = gameOrderResponse.getAmount();
				// Unlike the submit path, the amount here comes from the order reply rather than
				// from face value times count.
				String pay_amount = MoneyEncoder.EncodeFormat(amount.toString());

				payInfo.setProductType("游戏充值");
				payInfo.setTransactAmount(pay_amount);
				payInfo.setMerchantId("0003000002");
				payInfo.setProductId("0000000000");
				payInfo.setOrderDesc(orderid);

				Intent intent = new Intent();
				intent.setClass(GamePayActivity.this, CommonPayMethodActivity.class);
				intent.putExtra("payInfo", payInfo);
				startActivityForResult(intent, 0);
			}
		} else if (payInfo.getDoAction().equals("gamerecharge")) { // 充值分类
			String gameInfo = mEXMLData.getJSONData();
			LogUtil.printInfo(gameInfo);
			QueryGameInfoResponse queryUserResponse = new QueryGameInfoResponse();
			try {
				queryUserResponse.parseResponse(gameInfo);
				gameListInfos = queryUserResponse.getGameListInfo();
				// Only the first category is shown, and its types are requested at once, so the
				// screen fills without user input.
				if (null != gameListInfos && gameListInfos.size() > 0) {
					et_pay_name.setText(gameListInfos.get(0).getCardname());
					getDataGameDetail(gameListInfos.get(0).getCardid());
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}

		} else if (payInfo.getDoAction().equals("gamerechargesmallquery")) {
			// 充值类型
			String gameDetil = mEXMLData.getJSONData();
			LogUtil.printInfo(gameDetil);
			QueryGameDetilInfoResponse queryGameResponse = new QueryGameDetilInfoResponse();
			try {
				queryGameResponse.parseResponse(gameDetil);
				gameDetilInfos = queryGameResponse.getGameDetilInfo();
				if (null != gameDetilInfos && gameDetilInfos.size() > 0) {
					// The first type becomes the current one; its innum is shown in tv_pay_num and
					// its amounts string is split into the count choices.
					gameDetilInfo = gameDetilInfos.get(0);
					et_pay_reason.setText(gameDetilInfos.get(0).getCardname());
					tv_pay_num.setText(gameDetilInfos.get(0).getInnum());
					getGameNumList(gameDetilInfo);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_receive_pay);
		Intent intent = getIntent();
		String stringExtra = intent.getStringExtra("title");
		initTitle(stringExtra);
		initNetwork();
		initNotice(Constants.INTRO_CODE_QB);

		editOnclick = new EditOnclick();

		btn_pay_name = (Button) findViewById(R.id.btn_pay_name);
		btn_reason = (Button) findViewById(R.id.btn_reason);
		btn_pay_num = (Button) findViewById(R.id.btn_pay_num);

		et_pay_name = (TextView) findViewById(R.id.et_pay_name);
		et_pay_reason = (TextView) findViewById(R.id.et_pay_reason);
		et_pay_account = (EditText) findViewById(R.id.et_pay_account);
		et_pay_comfire_account = (EditText) findViewById(R.id.et_pay_comfire_account);
		et_pay_num = (TextView) findViewById(R.id.et_pay_num);
		et_pay_name.setOnClickListener(editOnclick);
		et_pay_reason.setOnClickListener(editOnclick);
		btn_pay_name.setOnClickListener(editOnclick);
		btn_reason.setOnClickListener(editOnclick);
		btn_pay_num.setOnClickListener(editOnclick);

		tv_pay_num = (TextView) findViewById(R.id.tv_pay_num);
		tv_pay_num.setOnClickListener(editOnclick);
		btn_next = (Button) findViewById(R.id.btn_next);
		// Starts the chain of category reply, then type reply, which is why the next button checks
		// gameDetilInfo before anything else.
		getDataGameList();

		btn_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks stop at the first failure with a toast; the account must be non-empty and
				// typed identically in both fields.
				if (null==gameDetilInfo) {
					showToastInfo(GamePayActivity.this, "网络异常请重新获取", Toast.LENGTH_SHORT);
				}else if (et_pay_name.getText().toString().equals("")&& et_pay_name.getText().toString().equals("请选择")) {
					showToastInfo(GamePayActivity.this, "请选择游戏分类", Toast.LENGTH_SHORT);
				} else if (et_pay_reason.getText().toString().equals("")&& et_pay_reason.getText().toString().equals("请选择")) {
					showToastInfo(GamePayActivity.this, "请选择充值类型", Toast.LENGTH_SHORT);
				} else if (et_pay_account.getText().toString().equals("")) {
					showToastInfo(GamePayActivity.this, "请输入有效游戏账号",Toast.LENGTH_SHORT);
				} else if (!et_pay_account.getText().toString().equals(et_pay_comfire_account.getText().toString())) {
					showToastInfo(GamePayActivity.this, "输入游戏账号不一致请重新输入", Toast.LENGTH_SHORT);
				} else if (et_pay_num.getText().equals("") || et_pay_num .getText().toString().equals("请选择充值卡张数")) {
					showToastInfo(GamePayActivity.this, "请选择游戏充值张数", Toast.LENGTH_SHORT);
				} else {
					try {
						// The total is face value times card count, both taken from numeric
						// strings. Example: pervalue 10 and count 3 give 30. A non-numeric value
						// throws, the empty catch swallows it, and nothing is submitted.
						int mount = Integer.valueOf(gameDetilInfo.getPervalue())
								* Integer.valueOf(et_pay_num.getText().toString());
						payInfo.setDoAction("SubmitOrder");
						payInfo.setProductType("游戏充值");
						payInfo.setTransactAmount(MoneyEncoder.EncodeFormat(new StringBuilder(String.valueOf(mount)).toString()));
						payInfo.setMerchantId("0003000002");
						payInfo.setProductId("0000000000");
						// The game account travels as the order description and the type name as
						// the remark.
						payInfo.setOrderDesc(et_pay_account.getText().toString());
						payInfo.setOrderRemark(gameDetilInfo.getCardname());
						payInfo.setCardId(gameDetilInfo.getCardid());
						payInfo.setCardNum(et_pay_num.getText().toString());

						Intent intent = new Intent();
						intent.setClass(GamePayActivity.this, CommonPayMethodActivity.class);
						intent.putExtra("payInfo", payInfo);
						startActivityForResult(intent, 0);
					} catch (Exception e) {

					}
				}
			}
		});

	}

	/*
	 * 获取充值分类
	 */
	private void getDataGameList() {
		payInfo.setDoAction("gamerecharge");// 充值分类
		startAction(getResources().getString(R.string.msg_wait_to_load), false);
	}

	/*
	 * 获取充值分类详情
	 */
	private void getDataGameDetail(String cardid) {
		payInfo.setDoAction("gamerechargesmallquery");// 充值类型
		// cardid is passed with the type request; doAction changes first so that the reply routes
		// to the type branch.
		AddHashMap("cardid", cardid);
		startAction(getResources().getString(R.string.msg_wait_to_load), false);
	}

	private void setDataGameListUi(final ArrayList<GameListInfo> totalList) {
		if (null != totalList && totalList.size() > 0) {
			// gameLise is rebuilt from the list each time the dialog opens, so dialog positions
			// match totalList indexes.
			gameLise = new String[totalList.size()];
			for (int i = 0; i < totalList.size(); i++) {
				gameLise[i] = totalList.get(i).getCardname();
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(GamePayActivity.this);
			builder.setTitle(R.string.msg_please_choose).setIcon(android.R.drawable.ic_dialog_info).setItems(gameLise, new DialogInterface.OnClickListener() {

											public void onClick(DialogInterface dialog,int which) {
												et_pay_name.setText(gameLise[which]);
												dialog.dismiss();
												// Picking a category only requests its types; the
												// type reply then, if it lists any, resets the
												// current type and counts.
												getDataGameDetail(totalList.get(which).getCardid());
											}
										}).show();
		}
	}

	private void setDataGameChildListUi(final ArrayList<GameDetilInfo> totalList) {
		if (null != totalList && totalList.size() > 0) {
			gameChildList = new String[totalList.size()];
			for (int i = 0; i < totalList.size(); i++) {
				gameChildList[i] = totalList.get(i).getCardname();
			}

			new AlertDialog.Builder(GamePayActivity.this).setTitle(R.string.msg_please_choose).setIcon(android.R.drawable.ic_dialog_info).setItems(gameChildList, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Indexes the gameDetilInfos field; EditOnclick passes that same list, so
					// positions match gameChildList.
					gameDetilInfo = gameDetilInfos.get(which);
					et_pay_reason.setText(gameChildList[which]);
					tv_pay_num.setText(gameDetilInfos.get(which).getInnum());
					// Refreshing the counts clears any count picked for the previous type.
					getGameNumList(gameDetilInfo);
					dialog.dismiss();
				}
			}).show();
		}
	}

	private void getGameNumList(GameDetilInfo game) {
		// amounts is a comma-separated list whose entries are either a single count or a min-max
		// range. Example: "1,2,5-10" yields "1", "2" and "5-10"; a string with no comma becomes
		// one entry.
		if (game.getAmounts().contains(",")) {
			gameNumList = new String[game.getAmounts().split(",").length];
			String[] gameNum = game.getAmounts().split(",");
			for (int i = 0; i < gameNum.length; i++) {
				gameNumList[i] = gameNum[i];
			}
		} else {
			gameNumList = new String[1];
			gameNumList[0] = game.getAmounts();
		}

		// Clears a count chosen for the previous type and shows the hint instead.
		et_pay_num.setText("");
		et_pay_num.setHint("请选择充值卡张数");
	}

	/**
	 * 设置充值张数
	 */

	private void setDataGameNumListUi() {
		if (null != gameNumList && gameNumList.length > 0) {
			new AlertDialog.Builder(GamePayActivity.this).setTitle(R.string.msg_please_choose).setIcon(android.R.drawable.ic_dialog_info).setItems(gameNumList, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					String valueNum = gameNumList[which];
					// A range entry such as "5-10" opens an input dialog bounded by 5 and 10, and
					// a malformed range is ignored by the empty catch; a plain entry is used as
					// the count directly.
					if (valueNum.contains("-")) {
						try {
							String[] valueData = valueNum.split("-");
							final Integer minNum = Integer.valueOf(valueData[0]);
							final Integer maxNum = Integer.valueOf(valueData[1]);
							dialogDataValue(minNum,maxNum);
						} catch (Exception e) {

						}

					} else {
						et_pay_num.setText(new StringBuilder(String.valueOf(valueNum)).toString());
					}
				}
			}).show();
		}
	}

	/**
	 * Asks for a count between min and max inclusive. Example: with 5 and 10, input 7 is set, 12
	 * shows a toast, and empty input fails parsing and returns without a message.
	 */
	private void dialogDataValue(final int min,final int max) {
		final EditText edit = new EditText(this);
		edit.setInputType(InputType.TYPE_CLASS_NUMBER);
		new AlertDialog.Builder(this)
				.setTitle(R.string.hint_max_num)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setView(edit)
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								dialog.dismiss();
							}
						})
				.setNeutralButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								Integer inputNum;
								try {
									inputNum = Integer.valueOf(edit.getText().toString());
								} catch (NumberFormatException e) {
									return;
								}
								if (inputNum >= min && inputNum <= max) {
									et_pay_num.setText("" + inputNum);
								} else {
									showToastInfo(GamePayActivity.this, "请选择"+min + "至"+ max + "之间的数",Toast.LENGTH_SHORT);
								}

							}
						}).show();

	}

	/**
	 * One listener serves the text fields and their buttons; each pair opens the matching choice
	 * dialog, which does nothing while its list is still null or empty.
	 */
	class EditOnclick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.et_pay_name || v.getId() == R.id.btn_pay_name) {
				setDataGameListUi(gameListInfos);
			} else if (v.getId() == R.id.et_pay_reason || v.getId() == R.id.btn_reason) {
				setDataGameChildListUi(gameDetilInfos);
			} else if (v.getId() == R.id.et_pay_num || v.getId() == R.id.btn_pay_num) {
				setDataGameNumListUi();
			}
		}

	}

}
