/*
 * Lists the user's bound cards plus a final union account row and lets the user expand a row to
 * query a balance, unbind a card or merge it. Every server call follows one pattern: set the
 * action name on payInfo, add parameters with AddHashMap, then call startAction; handleResult
 * later dispatches on that same action name. The list is queried again in onResume and after each
 * unbind or merge, and updateCardInfoListData rebuilds the rows, which share the row index as a
 * tag across cardLayouts, dropBtns and isVisable. Merging opens a popup with an in-app keyboard
 * whose keys append to the password field before the request is sent.
 */
package com.vallanor.impay.ui.tyb;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.base.Constants;
import com.vallanor.impay.data.CardInfo;
import com.vallanor.impay.encoder.OrderEncoder;
import com.vallanor.impay.protocol.CardInfoListResponse;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.xml.EpaymentXMLData;

import java.text.MessageFormat;
import java.util.ArrayList;

/**
 * 卡列表查询绑定界面
 */
public class CardInfoListActivity extends BaseActivity {

	/**
	 * Used only to size isVisable in onCreate.
	 */
	private static final int MAX_CARD_NUM = 6;
	/**
	 * Gets each inflated row in updateCardInfoListData, but only onDestroy clears it.
	 */
	private final ArrayList<View> cardInfoViews = new ArrayList<View>();
	private LinearLayout cardInfoLayout = null;
	private ArrayList<CardInfo> cardInfoList;
	private Button mBtnAdd;
	private LayoutInflater layoutInflater;
	/**
	 * Number of rows, including the union account row, once a list has been built; it stays 0
	 * until then.
	 */
	private int cardNum = 0;
	private final boolean isShowing = false;
	/**
	 * One expanded flag per row, indexed by the row tag; onResume resets all of them to false.
	 */
	private boolean[] isVisable;
	/**
	 * Row of the last action button pressed; handleResult reads it to take the card id for a card
	 * balance result.
	 */
	private int lastIndex = 0;
	/**
	 * cardLayouts and dropBtns are parallel to the rows: entry i belongs to the row tagged i.
	 */
	private final ArrayList<RelativeLayout> cardLayouts = new ArrayList<RelativeLayout>();
	private final ArrayList<RadioButton> dropBtns = new ArrayList<RadioButton>();
	private ButtonOnClickListener listener_btn = null;
	/**
	 * Reused for every balance result and passed to CardBalanceActivity as the "cardInfo" extra.
	 */
	private CardInfo resultInfo = null;

	// 键盘
	private Button btn_character, btn_number, btn_symbol;

	// 密码弹出框
	private EditText et_password;
	private PopupWindow popup;
	private LinearLayout container;
	private View popView;
	private ViewFlipper viewFilpper;
	/**
	 * 0 for digits, 1 for letters, 2 for symbols; it picks the layout in switchView and how
	 * onClick appends a key's text.
	 */
	private int keyboardIndex = 0;

	// 判断当前英文输入是是大写还是小写
	private boolean isCapital = false;

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		// Only the result code is checked, so a RESULT_OK result with data rebuilds the list from
		// its "cardInfo" extra whatever the request code.
		switch (resultCode) {
		case RESULT_OK: // 判断返回类型
			if (null != data) {
				updateCardInfoListData(data.getExtras().getString("cardInfo"));
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {

		cardInfoLayout.removeAllViews();

		if (null != cardInfoViews) {
			cardInfoViews.clear();
		}

		if (null != cardInfoList) {
			// Each card is cleared before the list itself is emptied.
			for (final CardInfo cards : cardInfoList) {
				if (null != cards) {
					cards.clear();
				}
			}
			cardInfoList.clear();
		}
		if (null != dropBtns) {
			dropBtns.clear();
		}
		listener_btn = null;
		clear();
		System.gc();
		super.onDestroy();
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card_list);
		setIsCheckStatus(false);
		initTitle(R.string.title_card_list);
		initNetwork();
		initNotice(Constants.INTRO_CODE_PREPAYCARD);
		resultInfo = new CardInfo();
		listener_btn = new ButtonOnClickListener();
		mSettings = getSharedPreferences("SETTINGINFOS",
				MODE_PRIVATE);

		mBtnAdd = (Button) findViewById(R.id.btn_add);
		mBtnAdd.setOnClickListener(listener_btn);
		mBtnAdd.setText(R.string.button_add);

		cardInfoLayout = (LinearLayout) findViewById(R.id.rlframe);
		// Hidden until the first list response builds the rows.
		cardInfoLayout.setVisibility(View.GONE);
		isVisable = new boolean[MAX_CARD_NUM + 1];
	}

	@Override
	protected void onResume() {
		// Rebuilt rows start collapsed, so every flag is reset before the list is requested again.
		// This also runs after returning from the bind screen, because the platform calls
		// onActivityResult before onResume.
		for (int i = 0; i < isVisable.length; i++) {
			isVisable[i] = false;
		}
		payInfo.setDoAction("GetUserCardList");
		AddHashMap("mobileNo", payInfo.getPhoneNum());
		startAction(getResources().getString(R.string.msg_wait_to_query), true);
		super.onResume();
	}

	/**
	 * Rebuilds every row from a card-list string, used for both the query response and the result
	 * returned by the bind screen. Each row's views are tagged with its index, and onClick uses
	 * that index in isVisable, which holds MAX_CARD_NUM + 1 (7) entries, one for each card and one
	 * for the union account row, so the parsed card count must not exceed 6.
	 */
	private void updateCardInfoListData(final String resultStr) {
		if (null != cardInfoList) {
			cardInfoList.clear();
		}
		if (null != dropBtns) {
			dropBtns.clear();
		}
		if (null != cardLayouts) {
			cardLayouts.clear();
		}

		final CardInfoListResponse capre = new CardInfoListResponse();
		capre.parserCardInfoList(resultStr);
		// The list is replaced by the parser's list, so the earlier clear only empties the old
		// one.
		cardInfoList = capre.getCardList();
		cardNum = capre.getCardCount();

		cardInfoLayout.setVisibility(View.VISIBLE);
		layoutInflater = getLayoutInflater();
		cardInfoLayout.removeAllViews();

		// The inclusive bound adds one row after the cards for the union account; for example, 2
		// cards give rows 0, 1 and 2.
		for (int i = 0; i <= cardNum; i++) {
			final View cardInfoView = layoutInflater.inflate(R.layout.card_info,
					null);

			cardInfoViews.add(cardInfoView);

			final TextView cardInfo_name = (TextView) cardInfoView
					.findViewById(R.id.tvcl_cardname);

			// A card row shows its alias followed directly by its full card id.
			if (i < cardNum) {
				cardInfo_name.setText(new StringBuilder()
						.append(cardInfoList.get(i).getCardAliasName())
						.append(cardInfoList.get(i).getCardId()).toString());
			} else {
				cardInfo_name.setText(getResources().getString(
						R.string.text_union_account));
			}

			// Every clickable view in the row carries the row index as an Integer; onClick casts
			// the tag back to find the row and the card.
			cardInfo_name.setTag(i);
			cardInfo_name.setOnClickListener(listener_btn);

			final RadioButton cardInfo_btn_drop = (RadioButton) cardInfoView
					.findViewById(R.id.rdbtncl_drop);
			cardInfo_btn_drop.setOnClickListener(listener_btn);
			cardInfo_btn_drop.setTag(i);
			dropBtns.add(cardInfo_btn_drop);

			final RelativeLayout layoutAction = (RelativeLayout) cardInfoView
					.findViewById(R.id.rlsub02);
			// Action buttons stay hidden until onClick expands the row.
			layoutAction.setVisibility(View.GONE);
			cardLayouts.add(layoutAction);

			final Button cardInfo_btn_action01 = (Button) cardInfoView
					.findViewById(R.id.btn_action01);

			final Button cardInfo_btn_action02 = (Button) cardInfoView
					.findViewById(R.id.btn_action02);

			final Button cardInfo_btn_action03 = (Button) cardInfoView
					.findViewById(R.id.btn_action03);

			cardInfo_btn_action01.setTag(i);
			cardInfo_btn_action01.setOnClickListener(listener_btn);

			cardInfo_btn_action02.setText(R.string.title_card_unbind);
			cardInfo_btn_action02.setTag(i);
			cardInfo_btn_action02.setOnClickListener(listener_btn);

			cardInfo_btn_action03.setTag(i);
			cardInfo_btn_action03.setOnClickListener(listener_btn);

			// 此处需判断银联账户是否为最后一个账户，不是最后一个账户就没有合并，解除绑定
			if (i == cardNum) {
				cardInfo_btn_action02.setVisibility(View.INVISIBLE);
				cardInfo_btn_action03.setVisibility(View.INVISIBLE);
			}

			cardInfoLayout.addView(cardInfoView);
		}

		// After this, cardNum equals the number of rows built, the cards plus the union account
		// row. For example, 3 parsed cards give rows tagged 0 to 3 and cardNum 4. onClick compares tags against cardNum - 1
		// and loops up to cardNum, so both depend on this extra count.
		cardNum++;
	}

	@Override
	protected void handleResult(final EpaymentXMLData xmlData) {
		// The action name set before startAction decides how this response is used.
		if (payInfo.getDoAction().equals("GetUserCardList")) // 查询卡列表
		{
			updateCardInfoListData(xmlData.getCardInfoList());
			LogUtil.printInfo("isRunning = false");
		} else if (payInfo.getDoAction().equals("UserCardBalanceEnquiry")) // 卡余额查询
		{
			final Intent intent = new Intent();
			intent.setClass(this, CardBalanceActivity.class);
			// The card id comes from the row the user picked, stored in lastIndex when the button
			// was clicked.
			resultInfo.setCardId(cardInfoList.get(lastIndex).getCardId());
			resultInfo.setCardAliasName(xmlData.getName());
			resultInfo.setCardBalance(xmlData.getBalanceValue());
			intent.putExtra("cardInfo", resultInfo);
			startActivity(intent);
		} else if (payInfo.getDoAction().equals("JFPalAcctEnquiry")) // 银联账户余额查询
		{
			final Intent intent = new Intent();
			intent.setClass(this, CardBalanceActivity.class);
			// The union account has no card id; its label comes from a string resource.
			resultInfo.setCardId("");
			resultInfo.setCardAliasName(getResources().getString(
					R.string.text_union_account));
			resultInfo.setCardBalance(xmlData.getBalanceValue());
			intent.putExtra("cardInfo", resultInfo);
			startActivity(intent);
		} else if (payInfo.getDoAction().equals("UserCardUnBind")) // 卡解绑定
		{
			// After an unbind the list is queried again so the removed card's row goes away;
			// isRunning is cleared before that follow-up query starts.
			isRunning = false;

			payInfo.setDoAction("GetUserCardList");
			AddHashMap("mobileNo", payInfo.getPhoneNum());
			startAction(
					getResources().getString(R.string.msg_wait_to_query_cardinfo),
					false);
		} else // 其他均为预付费卡合并
		{
			// This branch handles UserCardMerger and any other action name, and refreshes the list
			// the same way.
			isRunning = false;

			payInfo.setDoAction("GetUserCardList");
			AddHashMap("mobileNo", payInfo.getPhoneNum());
			startAction(
					getResources().getString(R.string.msg_wait_to_query_cardinfo),
					false);
		}
	}

	/**
	 * 点击合并后弹出输入框
	 */
	void showInputPassword() {
		LogUtil.printError("show input password");
		// An open popup is dismissed before a new one replaces it in the popup field.
		if ((null != popup) && popup.isShowing()) {
			popup.dismiss();
		}
		keyboardIndex = 0;
		layoutInflater = getLayoutInflater();
		popView = layoutInflater.inflate(R.layout.popwindow_password, null);
		// The size given here is overridden below, where the height becomes WRAP_CONTENT.
		popup = new PopupWindow(popView, android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT, true);

		viewFilpper = (ViewFlipper) popView.findViewById(R.id.viewFlipper1);
		final Animation inAnimation = AnimationUtils.loadAnimation(this,
				R.drawable.animation_in_from_bottom);
		viewFilpper.setInAnimation(inAnimation);
		// The interval is in milliseconds: 600000 ms is 10 minutes between flips.
		viewFilpper.setFlipInterval(600000);
		popup.setFocusable(true);
		popup.setWidth(LayoutParams.MATCH_PARENT);
		popup.setHeight(LayoutParams.WRAP_CONTENT);
		// The popup gets a non-null background, here an empty bitmap drawable.
		popup.setBackgroundDrawable(new BitmapDrawable());

		popup.showAtLocation((View) findViewById(R.id.linearLayout1), Gravity.BOTTOM,
				0, 0);
		viewFilpper.startFlipping();
		et_password = (EditText) popView.findViewById(R.id.etppw_pwd);
		et_password.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(final View v, final MotionEvent event) {
				// On a finger lift the input type is set to TYPE_NULL and then restored.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					final int inputback = ((EditText) v).getInputType();
					((EditText) v).setInputType(InputType.TYPE_NULL);
					((EditText) v).setInputType(inputback);
				}

				// Returning false lets the field's normal touch handling still run.
				return false;
			}

		});

		final Button btn_confirm = (Button) popView
				.findViewById(R.id.btn_confirm);

		btn_confirm.setOnClickListener(listener_btn);

		final Button btn_cancel = (Button) popView.findViewById(R.id.btn_cancel);

		btn_cancel.setOnClickListener(listener_btn);

		container = (LinearLayout) popView.findViewById(R.id.llkeyboard);

		btn_number = (Button) popView.findViewById(R.id.btn_number);
		btn_number.setOnClickListener(listener_btn);

		btn_character = (Button) popView.findViewById(R.id.btn_character);
		btn_character.setOnClickListener(listener_btn);

		btn_symbol = (Button) popView.findViewById(R.id.btn_symbol);
		btn_symbol.setOnClickListener(listener_btn);

		// Opens on the digit keyboard, matching keyboardIndex 0 set above.
		switchView(0); // 显示数字键盘

	}

	/**
	 * 交换键盘类型
	 * 
	 * @param index
	 */
	void switchView(final int index) {

		// Only one keyboard layout is kept in the container at a time.
		container.removeAllViews();

		int id = 0;

		if (index == 0) // number
		{
			final View keyboardsView = getLayoutInflater().inflate(
					R.layout.keyboard_digitals, null);
			final OrderEncoder re = new OrderEncoder();
			// Button i+1 shows digit digital[i], so the array must hold at least 10 entries;
			// onClick appends the button text, not the tag.
			final int[] digital = re.reOrder();

			final Button btn_clear = (Button) keyboardsView
					.findViewById(R.id.btn_clear);
			btn_clear.setOnClickListener(listener_btn);

			for (int i = 0; i < 10; i++) {

				// 得到按钮的标识
				final String btnStr = MessageFormat.format("btn_digital{0}",
						Integer.toString(i + 1));

				// 根据得到的btnStr得到按钮ID
				id = getResources().getIdentifier(btnStr, "id", getPackageName());
				// Buttons are found by resource name; for example, i = 0 looks up the id named
				// "btn_digital1".
				final Button btn_digital = (Button) keyboardsView.findViewById(id);

				btn_digital.setText(Integer.toString(digital[i]));
				btn_digital.setTag(digital[i]);

				btn_digital.setOnClickListener(listener_btn);
			}

			container.addView(keyboardsView);
		} else if (index == 1) // character
		{
			View keyboardsView;
			// isCapital selects the upper or lower case layout; shift toggles it and calls this
			// again with index 1.
			if (isCapital) {
				keyboardsView = getLayoutInflater().inflate(
						R.layout.keyboard_character_capital, null);
			} else {
				keyboardsView = getLayoutInflater().inflate(
						R.layout.keyboard_character, null);
			}

			final Button btn_clear = (Button) keyboardsView
					.findViewById(R.id.btn_clear);
			btn_clear.setOnClickListener(listener_btn);

			final Button btn_shift = (Button) keyboardsView
					.findViewById(R.id.btn_shift);
			btn_shift.setOnClickListener(listener_btn);

			// Each letter tag is 65 + i, the character code of 'A' through 'Z'; for example, i = 2
			// gives 67, 'C'.
			for (int i = 0; i < 26; i++) {
				final String btnStr = MessageFormat.format("btn_character{0}",
						Integer.toString(i + 1));
				id = getResources().getIdentifier(btnStr, "id", getPackageName());
				final Button btn_character = (Button) keyboardsView
						.findViewById(id);
				// 英文字符
				btn_character.setTag(65 + i);
				btn_character.setOnClickListener(listener_btn);
			}

			container.addView(keyboardsView);

		} else // symbol
		{
			final View keyboardsView = getLayoutInflater().inflate(
					R.layout.keyboard_symbol, null);
			final Button btn_clear = (Button) keyboardsView
					.findViewById(R.id.btn_clear);
			btn_clear.setOnClickListener(listener_btn);

			for (int i = 0; i < 10; i++) {
				final String btnStr = MessageFormat.format("btn_symbol{0}",
						Integer.toString(i + 1));
				id = getResources().getIdentifier(btnStr, "id", getPackageName());
				final Button btn_symbol = (Button) keyboardsView.findViewById(id);

				// Each symbol button's tag equals its position i.
				switch (i) {
				case 0:
					btn_symbol.setTag(0);
					break;
				case 1:
					btn_symbol.setTag(1);
					break;
				case 2:
					btn_symbol.setTag(2);
					break;
				case 3:
					btn_symbol.setTag(3);
					break;
				case 4:
					btn_symbol.setTag(4);
					break;
				case 5:
					btn_symbol.setTag(5);
					break;
				case 6:
					btn_symbol.setTag(6);
					break;
				case 7:
					btn_symbol.setTag(7);
					break;
				case 8:
					btn_symbol.setTag(8);
					break;
				case 9:
					btn_symbol.setTag(9);
					break;
				}

				btn_symbol.setOnClickListener(listener_btn);
			}
			container.addView(keyboardsView);
		}
	}

	// 监听器
	class ButtonOnClickListener implements OnClickListener {

		@Override
		public void onClick(final View v) {
			// Row toggle: every other expanded row is collapsed first, then the tapped row flips.
			// For example, with row 1 open, tapping row 2 closes 1 and opens 2, and tapping row 2
			// again closes it.
			if (v.getId() == R.id.rdbtncl_drop
					|| v.getId() == R.id.tvcl_cardname) {
				final int index = (Integer) v.getTag();
				for (int i = 0; i < cardNum; i++) {
					if ((i != index) && isVisable[i]) {
						isVisable[i] = false;

						cardLayouts.get(i).setVisibility(View.GONE);
						dropBtns.get(i).setChecked(false);
					}
				}

				if (!isVisable[index]) {
					isVisable[index] = true;
					cardLayouts.get(index).setVisibility(View.VISIBLE);
					dropBtns.get(index).setChecked(true);
				} else {
					isVisable[index] = false;
					cardLayouts.get(index).setVisibility(View.GONE);
					dropBtns.get(index).setChecked(false);
				}
			} else if ((v.getId() == R.id.btn_action01)
					|| (v.getId() == R.id.btn_action02)
					|| (v.getId() == R.id.btn_action03)) {
				// With 3 cards cardNum is 4, so tag 3 is the union account row.
				lastIndex = (Integer) v.getTag();

				// The union row check comes before the button checks, so on that row the union
				// account balance is queried instead of a card action.
				if (lastIndex == (cardNum - 1)) // 银联账户
				{
					payInfo.setDoAction("JFPalAcctEnquiry");
					AddHashMap("mobileNo", payInfo.getPhoneNum());
					AddHashMap("acctType", "01");
				} else if (v.getId() == R.id.btn_action01) {
					payInfo.setDoAction("UserCardBalanceEnquiry");
					AddHashMap("mobileNo", payInfo.getPhoneNum());
					AddHashMap("cardIdx",
							cardInfoList.get((Integer) v.getTag()).getCardIdx());
					// cardTag is the last four characters of the card id; for example, a
					// 16-character id gives substring(12, 16). Ids shorter than 4 characters would
					// make substring throw.
					AddHashMap(
							"cardTag",
							cardInfoList.get((Integer) v.getTag())
									.getCardId()
									.substring(
											cardInfoList.get(
													(Integer) v.getTag())
													.getCardId().length() - 4,
											cardInfoList.get(
													(Integer) v.getTag())
													.getCardId().length()));
				} else if (v.getId() == R.id.btn_action02) {
					payInfo.setDoAction("UserCardUnBind");
					AddHashMap("mobileNo", payInfo.getPhoneNum());
					AddHashMap("cardIdx",
							cardInfoList.get((Integer) v.getTag()).getCardIdx());
					AddHashMap(
							"cardTag",
							cardInfoList.get((Integer) v.getTag())
									.getCardId()
									.substring(
											cardInfoList.get(
													(Integer) v.getTag())
													.getCardId().length() - 4,
											cardInfoList.get(
													(Integer) v.getTag())
													.getCardId().length()));
				} else if (v.getId() == R.id.btn_action03) {
					// 原密码输入
					payInfo.setDoAction("UserCardMerger");
					// The merge parameters are added here, but the request is only started from
					// the popup's confirm button.
					AddHashMap("mobileNo", payInfo.getPhoneNum());
					AddHashMap("password", payInfo.getPwd());
					AddHashMap("cardIdx",
							cardInfoList.get((Integer) v.getTag()).getCardIdx());
					AddHashMap(
							"cardTag",
							cardInfoList.get((Integer) v.getTag())
									.getCardId()
									.substring(
											cardInfoList.get(
													(Integer) v.getTag())
													.getCardId().length() - 4,
											cardInfoList.get(
													(Integer) v.getTag())
													.getCardId().length()));
				}
				// The union account row reaches this point through the first action button, so it
				// also starts with the balance wait message.
				if (R.id.btn_action01 == v.getId()) {
					startAction(getResources().getString(
							R.string.msg_wait_to_query_balance), false);
				} else if (R.id.btn_action02 == v.getId()) {
					startAction(getResources().getString(
							R.string.msg_wait_to_unbind_card), false);
				} else if (R.id.btn_action03 == v.getId()) {
					// For merge, the popup appears instead of a request; confirm adds the typed
					// password and starts the request.
					showInputPassword();
				}
			} else if (v.getId() == R.id.btn_add) {
				final Intent intent = new Intent();
				intent.setClass(CardInfoListActivity.this, CardBindActivity.class);
				// The request code is R.id.btn_add, but onActivityResult does not check it.
				startActivityForResult(intent, R.id.btn_add);
			} else if (v.getId() == R.id.btn_number) // 数字键盘选择
			{
				// Each keyboard tab resets the other two tabs' look. It switches and highlights
				// only when the tab changes, so tapping the current tab again does nothing else.
				btn_character.setBackgroundDrawable(null);
				btn_character.setTextColor(Color.BLACK);
				btn_symbol.setBackgroundDrawable(null);
				btn_symbol.setTextColor(Color.BLACK);
				if (keyboardIndex != 0) {
					keyboardIndex = 0;

					switchView(keyboardIndex);
					v.setBackgroundResource(R.drawable.change);
					((Button) v).setTextColor(Color.WHITE);
				}
			} else if (v.getId() == R.id.btn_character) // 字母键盘选择
			{
				btn_number.setBackgroundDrawable(null);
				btn_symbol.setBackgroundDrawable(null);

				btn_number.setTextColor(Color.BLACK);
				btn_symbol.setTextColor(Color.BLACK);
				if (keyboardIndex != 1) {
					keyboardIndex = 1;

					switchView(keyboardIndex);
					v.setBackgroundResource(R.drawable.change);
					((Button) v).setTextColor(Color.WHITE);
				}
			} else if (v.getId() == R.id.btn_symbol) // 箅符号
			{
				btn_number.setBackgroundDrawable(null);
				btn_character.setBackgroundDrawable(null);

				btn_number.setTextColor(Color.BLACK);
				btn_character.setTextColor(Color.BLACK);

				if (keyboardIndex != 2) {
					keyboardIndex = 2;

					switchView(keyboardIndex);
					v.setBackgroundResource(R.drawable.change);
					((Button) v).setTextColor(Color.WHITE);
				}
			} else if (v.getId() == R.id.btn_clear) {
				// Deletes the last character and keeps the cursor at the end; an empty field is
				// left unchanged.
				String str = et_password.getText().toString();
				if (str.length() > 0) {
					str = str.substring(0, str.length() - 1);
					et_password.setText(str);
					et_password.setSelection(str.length());
				}
			} else if (v.getId() == R.id.btn_shift) {
				if (isCapital) {
					isCapital = false;
				} else {
					isCapital = true;
				}
				// Reloads the letter layout in the new case.
				switchView(1);
			} else if (v.getId() == R.id.btn_cancel) {
				// Cancel discards the popup; no request is started.
				popup.dismiss();
				popup = null;
				System.gc();
			} else if (v.getId() == R.id.btn_confirm) {

				// 关闭键盘
				popup.dismiss();
				popup = null;
				System.gc();
				final int len = et_password.getText().toString().length();
				if (len == 0) { // 当密码的长度为0时
					Toast.makeText(CardInfoListActivity.this,
							getResources().getString(R.string.msg_error_password_is_null),
							Toast.LENGTH_SHORT).show();
				} else {
					payInfo.setPwd(et_password.getText().toString());
					AddHashMap("password", payInfo.getPwd());
					startAction(
							getResources().getString(R.string.msg_wait_to_merge_card),
							false);
				}
			} else {
				// Any click not matched above is treated as a key, and its button text is appended
				// to the password.
				String str = et_password.getText().toString();

				// Spaces are removed from digit and symbol key text; letter text is upper-cased
				// only while isCapital is set.
				if ((keyboardIndex == 0) || (keyboardIndex == 2)) {
					str = str
							+ ((Button) v).getText().toString()
									.replaceAll(" ", "");
				} else {
					if (isCapital) {
						str = str
								+ ((Button) v).getText().toString()
										.toUpperCase();
					} else {
						str = str + ((Button) v).getText().toString();
					}
				}

				et_password.setText(str);

				et_password.setSelection(str.length());
			}
		}

	}
}
