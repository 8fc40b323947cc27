/*
 * Lets the user send a free gift bag by choosing a recipient phone number, a gift from a grid and
 * a blessing text, then passes a filled-in order to the payment method screen. Whenever both phone
 * fields hold the same 11-character number, whether typed, set from the bound number or picked
 * from contacts, a UserInfoQuery request is started and handleResult shows the recipient's real
 * name. The grid listener records the chosen gift in bless_type, which checkData later copies into
 * the order. checkData validates phone, amount and blessing in a fixed order and only then shows
 * the confirmation dialog that starts payment.
 */
package com.vallanor.impay.giftbag;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.encoder.MoneyEncoder;
import com.vallanor.impay.protocol.QueryUserInfoResponse;
import com.vallanor.impay.ui.tyb.CommonPayMethodActivity;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.utils.FormatUtils;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.xml.EpaymentXMLData;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.json.simple.parser.ParseException;

/**
 * Although this class is registered as the grid's item listener, its own onItemClick is empty;
 * gift selection is handled by the anonymous listener set later in onCreate.
 */
public class GiftBagGiveAcivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private EditText et_recv_phoneNumber, et_recv_phoneNumber_confirm,
			et_pay_amount, tv_blessing;
	private Button btn_gift_give, btn_self;
	/**
	 * Request code for the contact picker; onActivityResult reads a phone number only for this
	 * code, while the payment screen is started with code 0 and falls to the other branches.
	 */
	private final static int PICK_CONTACT_SUBACTIVITY = 2;
	private Button mBtnPhoneNum;
	private ArrayList<GiftBless> giftBlesses;
	private MyAdapter adapter;
	private GridView gift_grid;
	/**
	 * One-based gift type that matches setType(i+1), so the default of 1 is the first gift in the
	 * grid.
	 */
	private int bless_type = 1;// 礼包类型默认1
	private TextView tv_name;
	private ImageView image_blessing_icon;
	/**
	 * show_gift is the panel holding the grid: tapping line_select_gift shows it, and picking a
	 * gift or touching elsewhere on the screen hides it.
	 */
	private LinearLayout line_select_gift, show_gift;

	@Override
	protected void handleResult(EpaymentXMLData xmlData) {
		// Only the recipient lookup is handled here, and the JSON is read from the inherited
		// mEXMLData.
		if (payInfo.getDoAction().equals("UserInfoQuery")) {

			String jsonStr = mEXMLData.getJSONData();
			LogUtil.printInfo(jsonStr);
			QueryUserInfoResponse queryUserResponse = new QueryUserInfoResponse();
			// If parsing fails, the stack trace is printed and the name check below runs on
			// whatever the response object holds.
			try {
				queryUserResponse.parseResponse(jsonStr);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// A missing user record or an empty real name both show "--" instead of a name.
			if (queryUserResponse.getUserInfo() == null
					|| "".equals(queryUserResponse.getUserInfo().getRealName())) {
				tv_name.setText("收礼人:--");
			} else {
				tv_name.setText("收礼人:"
						+ queryUserResponse.getUserInfo().getRealName());
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gift_give);
		initTitle("免费送礼包");
		initNetwork();
		giftBlesses = new ArrayList<GiftBless>();
		mBtnPhoneNum = (Button) findViewById(R.id.btnmr_add);
		btn_self = (Button) findViewById(R.id.btnmr_self);
		et_recv_phoneNumber = (EditText) findViewById(R.id.edit_give_phone);
		et_recv_phoneNumber_confirm = (EditText) findViewById(R.id.edit_comfire_give_phone);
		et_pay_amount = (EditText) findViewById(R.id.edt_give_money);
		btn_gift_give = (Button) findViewById(R.id.btn_gift_give);
		tv_name = (TextView) findViewById(R.id.tv_name);
		image_blessing_icon = (ImageView) findViewById(R.id.image_blessing_icon);
		line_select_gift = (LinearLayout) findViewById(R.id.line_select_gift);
		tv_blessing = (EditText) findViewById(R.id.tv_blessing);
		show_gift = (LinearLayout) findViewById(R.id.show_gift);
		gift_grid = (GridView) findViewById(R.id.gift_grid);
		gift_grid.setOnItemClickListener(this);
		// Each array entry is split on ":"; part 1 is the drawable name and part 2 the display
		// name, so every entry needs at least three parts.
		String[] itemArr1 = getResources().getStringArray(R.array.gift);

		for (int i = 0; i < itemArr1.length; i++) {
			GiftBless bless = new GiftBless();
			bless.setIconName(itemArr1[i].split(":")[1]);
			bless.setName(itemArr1[i].split(":")[2]);
			// Type is position plus one, so the first entry is type 1, the same numbering the grid
			// listener uses.
			bless.setType(i+1);

			giftBlesses.add(bless);
		}
		adapter = new MyAdapter(this, giftBlesses);
		gift_grid.setAdapter(adapter);
		et_recv_phoneNumber.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The query runs only when both fields hold 11 characters and match, which covers
				// the case where this first field is edited after the confirmation.
				if (et_recv_phoneNumber.getText().toString().length() == 11
						&& et_recv_phoneNumber_confirm.getText().toString()
								.length() == 11
						&& et_recv_phoneNumber_confirm.getText().toString()
								.equals(et_recv_phoneNumber.getText()
										.toString())) {
					payInfo.setDoAction("UserInfoQuery");
					AddHashMap("mobileNo", et_recv_phoneNumber_confirm
							.getText().toString());
					AddHashMap("transType", "01");
					startActionForJson(getResources().getString(
							R.string.msg_wait_to_query), false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		et_recv_phoneNumber_confirm
				.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						// The mismatch toast appears only once the confirmation reaches 11
						// characters, so no warning shows while it is still being typed.
						if (et_recv_phoneNumber_confirm.getText().toString()
								.length() == 11) {

							if (et_recv_phoneNumber_confirm.getText()
									.toString()
									.equals(et_recv_phoneNumber.getText()
											.toString())) {
								payInfo.setDoAction("UserInfoQuery");
								AddHashMap("mobileNo",
										et_recv_phoneNumber_confirm.getText()
												.toString());
								AddHashMap("transType", "01");
								startActionForJson(getResources().getString(
										R.string.msg_wait_to_query), false);
							} else {
								showToastInfo(
										GiftBagGiveAcivity.this,
										getResources()
												.getString(
														R.string.msg_error_phoneNumber_not_match),
										Toast.LENGTH_SHORT);
							}
						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {

					}
				});
		// Registering this listener replaces the activity set as listener above, so gift clicks
		// end up here.
		gift_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int postion, long arg3) {
				// Position 0 gives type 1, position 2 gives type 3.
				bless_type = postion+1;
				show_gift.setVisibility(View.GONE);

				
				// The icon is looked up by its name from the array entry; getIdentifier returns 0
				// when no drawable has that name.
				int id = getResources().getIdentifier(
						giftBlesses.get(postion).getIconName(), "drawable",
						getPackageName());
				image_blessing_icon.setImageResource(id);
				tv_blessing.setText("送你一个"+giftBlesses.get(postion).getName() + "娃娃祝你天天快乐！");

			}
		});

		btn_gift_give.setOnClickListener(this);
		btn_self.setOnClickListener(this);
		mBtnPhoneNum.setOnClickListener(this);
		line_select_gift.setOnClickListener(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch-down that reaches the activity, meaning no child view consumed it, closes the
		// gift panel.
		if (event.getAction() == MotionEvent.ACTION_DOWN
				&& show_gift.getVisibility() == View.VISIBLE) {
			show_gift.setVisibility(View.GONE);
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == PICK_CONTACT_SUBACTIVITY) {

			if (data != null) {

				// The picker returns the URI of the chosen contact, which is queried for its _ID.
				Uri uriRet = data.getData();

				if (uriRet != null) {
					try {
						Cursor c = managedQuery(uriRet, null, null, null, null);

						c.moveToFirst();

						String contactId = c.getString(c
								.getColumnIndex(ContactsContract.Contacts._ID));

						// 2. 根据contactId查询数据
						Cursor phones = getContentResolver().query(
								Phone.CONTENT_URI, null,
								Phone.CONTACT_ID + " = " + contactId, null,
								null);
						// 3. 取得电话号码
						String phoneNumber = "";
						// Only the first phone number of the contact is used; the loop exits after
						// one row.
						while (phones.moveToNext()) {
							phoneNumber = phones.getString(phones
									.getColumnIndex(Phone.NUMBER));

							break;

						}
						phones.close();
						phoneNumber = FormatUtils.toPhoneNumber(phoneNumber);
						// Only the last 11 characters are kept, for example a 13-character result
						// becomes substring(2, 13).
						if (phoneNumber.length() > 11) {
							phoneNumber = phoneNumber.substring(
									phoneNumber.length() - 11,
									phoneNumber.length());
						}
						// setText also fires the watchers above, so they may start the same query
						// before the explicit call below.
						et_recv_phoneNumber.setText(phoneNumber);
						et_recv_phoneNumber_confirm.setText(phoneNumber);

						payInfo.setDoAction("UserInfoQuery");
						AddHashMap("mobileNo",
								et_recv_phoneNumber_confirm.getText()
										.toString());
						AddHashMap("transType", "01");
						startActionForJson(
								getResources().getString(
										R.string.msg_wait_to_query), false);

					} catch (Exception e) {
						et_recv_phoneNumber.setText("");
						et_recv_phoneNumber_confirm.setText("");
					}

				}
			}
		} else if (RESULT_OK == resultCode) {

		} else if (128 == resultCode) {
			finish();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnmr_add:
			Intent intent = new Intent(Intent.ACTION_PICK,
					ContactsContract.Contacts.CONTENT_URI);
			startActivityForResult(intent, PICK_CONTACT_SUBACTIVITY);
			break;
		case R.id.btnmr_self:
			// Fills both fields with the number stored under BINDPHONENUM in mSettings, or an
			// empty string if none is stored, and queries that user.
			et_recv_phoneNumber.setText(mSettings.getString("BINDPHONENUM", ""));
			et_recv_phoneNumber_confirm.setText(mSettings.getString(
					"BINDPHONENUM", ""));
			payInfo.setDoAction("UserInfoQuery");
			AddHashMap("mobileNo", et_recv_phoneNumber_confirm.getText()
					.toString());
			AddHashMap("transType", "01");
			startActionForJson(
					getResources().getString(R.string.msg_wait_to_query), false);
			break;
		case R.id.line_select_gift:
			show_gift.setVisibility(View.VISIBLE);
			break;

		case R.id.btn_gift_give:
			checkData();
			break;
		}
	}

	/**
	 * The checks stop at the first failure and show a toast; the confirmation dialog appears only
	 * when the phone numbers, the amount and the blessing all pass.
	 */
	private void checkData() {
		if (et_recv_phoneNumber.getText().toString().length() == 0) {
			showToastInfo(
					this,
					MessageFormat.format(
							getResources().getString(R.string.hint_sth_is_null),
							getResources().getString(
									R.string.hint_recv_phone_number)), Toast.LENGTH_SHORT);
		} else if (et_recv_phoneNumber.getText().toString().length() < 11) {
			showToastInfo(
					this,
					getResources().getString(
							R.string.hint_phone_number_length_error), Toast.LENGTH_SHORT);
		} else if (et_recv_phoneNumber.getText().toString().length() == 0) {
			showToastInfo(
					this,
					MessageFormat
							.format(getResources().getString(
									R.string.hint_sth_is_null), getResources()
									.getString(
											R.string.hint_recv_phone_number_confirm)),
					Toast.LENGTH_SHORT);
		} else if (!et_recv_phoneNumber.getText().toString()
				.equals(et_recv_phoneNumber.getText().toString())) {
			showToastInfo(
					this,
					getResources().getString(
							R.string.msg_error_phoneNumber_not_match), Toast.LENGTH_SHORT);
		} else if (et_recv_phoneNumber_confirm.getText().toString().length() == 0) {
			showToastInfo(
					this,
					MessageFormat
							.format(getResources().getString(
									R.string.hint_sth_is_null), getResources()
									.getString(
											R.string.hint_recv_phone_number_confirm)),
					Toast.LENGTH_SHORT);
		} else if (!et_recv_phoneNumber.getText().toString()
				.equals(et_recv_phoneNumber_confirm.getText().toString())) {
			showToastInfo(
					this,
					getResources().getString(
							R.string.msg_error_phoneNumber_not_match), Toast.LENGTH_SHORT);
		} else if (et_pay_amount.getText().toString().length() == 0) {
			showToastInfo(
					this,
					MessageFormat.format(
							getResources().getString(R.string.hint_sth_is_null),
							getResources().getString(
									R.string.hint_pay_amount)), Toast.LENGTH_SHORT);
		} else if (et_pay_amount.getText().toString().startsWith(".")
				|| et_pay_amount.getText().toString().equals("￥")) {
			showToastInfo(this, getResources()
					.getString(R.string.hint_btc_ok_amount), Toast.LENGTH_SHORT);
		} else if ((Double.parseDouble(et_pay_amount.getText().toString()
				.replace("￥", "").replace(",", "")) - 50000L) > 0) {
			showToastInfo(this, getResources()
					.getString(R.string.pay_amount_limit_over), Toast.LENGTH_SHORT);
		} else {
			// The field is rewritten with MoneyEncoder's format, and the "." and "￥" checks are
			// repeated on that formatted text.
			et_pay_amount.setText(MoneyEncoder.EncodeFormat(et_pay_amount
					.getText().toString()));
			if (et_pay_amount.getText().toString().startsWith(".")
					|| et_pay_amount.getText().toString().equals("￥")) {
				showToastInfo(this, getResources()
						.getString(R.string.hint_btc_ok_amount), Toast.LENGTH_SHORT);
			} else if((tv_blessing.getText().toString().length()>70)){
				showToastInfo(this,"祝福语不能大于70个汉字", Toast.LENGTH_SHORT);
			}
			else {
				
				
				new AlertDialog.Builder(this)
						.setTitle(R.string.hint_info)
						.setIcon(R.drawable.icon_success)
						.setMessage(
								"您确定向"
										+ et_recv_phoneNumber.getText()
												.toString() + "支付"
										+ et_pay_amount.getText().toString()
										+ "元吗")
						.setNegativeButton(R.string.button_cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface arg0,
											int arg1) {

									}
								})
						.setPositiveButton(R.string.button_ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// The order carries the recipient phone in orderDesc, the
										// gift type as text in orderRemark and the blessing in
										// comment, along with the amount and fixed merchant and
										// product IDs.
										payInfo.setDoAction("SubmitOrder");

										payInfo.setProductType("礼包");
										// 礼包金额
										payInfo.setTransactAmount(et_pay_amount
												.getText().toString());
										// 商户ID
										payInfo.setMerchantId("0002000007");
										// 产品ID
										payInfo.setProductId("0000000005");
										// 收礼人手机号码
										payInfo.setOrderDesc(et_recv_phoneNumber
												.getText().toString());

										// 礼包类型
										payInfo.setOrderRemark(bless_type + "");

										// 祝福语
										payInfo.setComment(tv_blessing.getText().toString());

										Intent intent = new Intent();
										intent.setClass(GiftBagGiveAcivity.this,
												CommonPayMethodActivity.class);
										intent.putExtra("payInfo", payInfo);
										// The order is passed as the "payInfo" extra, and the
										// screen is started with request code 0.
										startActivityForResult(intent, 0);

									}
								}).show();
			}
		
		
		}

	}

	/**
	 * Grid adapter over giftBlesses, showing each gift's name and the drawable found by its icon
	 * name.
	 */
	class MyAdapter extends BaseAdapter {

		private ArrayList<GiftBless> list;
		private Context context;
		LayoutInflater inflater;

		public MyAdapter(Context con, ArrayList<GiftBless> list) {
			this.context = con;
			this.list = list;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// A null or empty list gives a count of 0, so the grid shows nothing.
			return list != null && list.size() > 0 ? list.size() : 0;
		}

		@Override
		public Object getItem(int arg0) {

			return list.get(arg0);
		}

		@Override
		public long getItemId(int position) {
			// Every item reports id 0; the grid listener goes by position, not id.
			return 0;
		}

		class ViewHolder {
			ImageView image_icon;
			TextView tv_name;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.gift_icon, null);

				viewHolder.image_icon = (ImageView) convertView
						.findViewById(R.id.image_icon);
				viewHolder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);

				// The holder is stored in the tag so recycled views skip the findViewById calls.
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			GiftBless giftBig = list.get(position);

			viewHolder.tv_name.setText(giftBig.getName());

			int id = getResources().getIdentifier(giftBig.getIconName(),
					"drawable", GiftBagGiveAcivity.this.getPackageName());
			viewHolder.image_icon.setImageResource(id);

			return convertView;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

	}

}
