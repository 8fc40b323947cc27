/*
 * Main menu: a grid of service tiles, each opening a feature screen, guarded by a login check.
 * Tapping a tile records its position in index. A logged-out user is sent to LoginActivity first,
 * and onActivityResult replays the saved position once login reports success. Most tiles simply
 * start an activity. The card-repayment tiles instead send a "GetBankCardList2" request, and
 * handleResult forwards the returned card list to RecvBankListActivity. The back key asks before
 * exiting the whole process.
 */
package com.vallanor.impay.ui.tyb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.base.Constants;
import com.vallanor.impay.cardassistant.CardAssistantMainActivity;
import com.vallanor.impay.flight.FlightQueryActivity;
import com.vallanor.impay.highend.HighendTouristListActivity;
import com.vallanor.impay.hotel.HotelSearchActivity;
import com.vallanor.impay.rate.QueryExchangeRateActivity;
import com.vallanor.impay.shop.ProductMainTabActivity;
import com.vallanor.impay.tourism.CarRentalQueryActivity;
import com.vallanor.impay.tourism.CommonSrvQueryActivity;
import com.vallanor.impay.train.TrainQueryActivity;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.xml.EpaymentXMLData;
import com.melrefen.activity.DingdingActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 主方页
 * @File: HomeActivity.java 
 * @Title: HomeActivity
 */
public class HomeActivity extends BaseActivity {
	/**
	 * Vertical gradient painted into every tile title; one instance is shared by all grid cells.
	 */
	private Shader shader;

	private GridView gridView;
	/**
	 * Tile labels in grid order; a label's position is the branch number used in enterItem and the
	 * suffix (position + 1) of its icon name.
	 */
	private final String[] itemArr = { "信用卡还款", "转账还款", "手机充值", "个人付款", "订单支付",
			"个人还贷", "支付宝订单", "支付宝充值", "火车票", "余额查询", "彩票", "丁丁优惠", "公共缴费",
			"信用卡助手", "机票预订", "酒店预订", "租车", "商品购物", "高尔夫", "游艇", "公务机", "直升机", "高端旅游" };
	/**
	 * Must equal itemArr's length: initData indexes itemArr and builds lstDate with this count,
	 * and getView reads lstDate by grid position.
	 */
	private final int TOTAL_SIZE = 23;
	/**
	 * Position of the last tapped tile, kept across the login round trip and sent to
	 * RecvBankListActivity as the "activity" extra.
	 */
	private int index = 0;
	private final ArrayList<String> lstDate = new ArrayList<String>();
	ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an explicit isLogin=true extra resumes the pending tile; a cancelled login returns
		// no data and nothing opens.
		if (data != null) {
			boolean isLogin = data.getBooleanExtra("isLogin", false);
			if (isLogin) {
				// 进入到目标页
				enterItem(index);
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_page);

		setIsCheckStatus(false);
		// Goes from white at y=0 to light gray at y=20 pixels; CLAMP keeps text below 20 px light
		// gray instead of repeating the gradient.
		shader = new LinearGradient(0, 0, 0, 20, Color.WHITE, Color.LTGRAY,
				Shader.TileMode.CLAMP); // 一个材质,打造出一个线性梯度沿著一条线。

		initNetwork();
		initData();

		gridView = (GridView) findViewById(R.id.gridView1);

		MyAdapter saImageItems = new MyAdapter(this);
		gridView.setAdapter(saImageItems);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, final View v,
					final int position, final long id) {
				// Saved before the login check so onActivityResult knows which tile to open after
				// login.
				index = position;
				boolean isLogin = mSettings.getBoolean("isLogin",
						false);
				if (!isLogin) {
					Intent it = new Intent(HomeActivity.this,
							LoginActivity.class);
					startActivityForResult(it, 0);
				} else {
					// 进入到目标页
					enterItem(position);
				}
			}
		});

	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is consumed (returns true) whether or not the user confirms; only OK ends the
			// app.
			new AlertDialog.Builder(this)
					.setTitle(R.string.app_name)
					.setIcon(R.drawable.icon)
					.setMessage(R.string.msg_app_quit)
					.setNegativeButton(R.string.button_cancel, null)
					.setPositiveButton(R.string.button_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(
										final DialogInterface dialog,
										final int whichButton) {
									finish();
									// Terminates the whole process after finishing, not just this
									// activity.
									System.exit(0);
								}
							}).show();

			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void initData() {
		int id;
		// 获取引用文件
		for (int i = 0; i < TOTAL_SIZE; i++) {
			// Icon names are icon_jfpay_1 to icon_jfpay_23, looked up by name at runtime.
			lstDate.add("icon_jfpay_" + Integer.toString(i + 1));

			// getIdentifier returns 0 when no drawable has that name, so a missing icon yields 0
			// instead of an error.
			id = getResources().getIdentifier(lstDate.get(i), "drawable",
					getPackageName());

			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("itemImage", id);

			map.put("itemText", itemArr[i]);

			lstImageItem.add(map);
		}
	}

	/**
	 * 进入到目标页
	 * @param position
	 */
	private void enterItem(final int position) {
		Bundle bundle = new Bundle();
		// Positions 0, 1 and 5 differ only in card type and bindType (04, 02, 03); each stores the
		// type in payInfo so handleResult can pass it on as "bindType".
		if (position == 0) {
			payInfo.setDoAction("GetBankCardList2");
			payInfo.setCardType("04");// 信用卡还款
			payInfo.setCardIdx("00");
			payInfo.setCardNum("05");

			// Request fields go through AddHashMap before startAction sends them; the reply is
			// handled in handleResult.
			AddHashMap("mobileNo",
					mSettings.getString("BINDPHONENUM", ""));
			AddHashMap("bindType", "04");
			AddHashMap("cardIdx", "00");
			AddHashMap("cardNum", "05");

			startAction(
					getResources().getString(R.string.msg_wait_to_query),
					true);
		} else if (position == 1) {
			payInfo.setDoAction("GetBankCardList2");
			payInfo.setCardType("02");// 转账还款
			payInfo.setCardIdx("00");
			payInfo.setCardNum("05");

			AddHashMap("mobileNo",
					mSettings.getString("BINDPHONENUM", ""));
			AddHashMap("bindType", "02");
			AddHashMap("cardIdx", "00");
			AddHashMap("cardNum", "05");

			startAction(
					getResources().getString(R.string.msg_wait_to_query),
					true);
		} else if (position == 2) {
			// 手机充值
			Intent it = new Intent(this, MobileRechargeActivity.class);
			startActivity(it);
		} else if (position == 3) {
			// 个人付款
			Intent it = new Intent(this, ImToPayActivity.class);
			startActivity(it);
		} else if (position == 4) {
			// 订单支付
			Intent it = new Intent(this, QueryOrderActivity.class);
			startActivity(it);
		} else if (position == 5) {
			payInfo.setDoAction("GetBankCardList2");
			payInfo.setCardType("03");// 个人还贷
			payInfo.setCardIdx("00");
			payInfo.setCardNum("05");

			AddHashMap("mobileNo",
					mSettings.getString("BINDPHONENUM", ""));
			AddHashMap("bindType", "03");
			AddHashMap("cardIdx", "00");
			AddHashMap("cardNum", "05");

			startAction(
					getResources().getString(R.string.msg_wait_to_query),
					true);
		} else if (position == 6) {
			// 支付宝订单
			Intent it = new Intent(this, AlipayQueryOrderActivity.class);
			startActivity(it);
		} else if (position == 7) {
			// 向支付宝充值
			Intent it = new Intent(this, AlipayRechargeActivity.class);
			startActivity(it);
		} else if (position == 8) {
			// 订火车票
			Intent it = new Intent(this, TrainQueryActivity.class);
			startActivity(it);
		}  else if (position == 9) {
			// 余额查询
			payInfo.setDoAction("BankCardBalance");
			payInfo.setOrderId("0000000000000000");
			payInfo.setPhoneNum(mSettings.getString("BINDPHONENUM", ""));

			Intent it = new Intent(this, CommonPayConfirmActivity.class);// 支付页面
			it.putExtra("payInfo", payInfo); // 传递支付数据对象
			startActivity(it);
		}else if (position == 10) {
			// 购买彩票
			if(mSettings.getString("authFlag", "0").equals("0")){
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_error_fill_userinfo), Toast.LENGTH_SHORT).show();
			}else{
			Intent it = new Intent(this, LotteryTicketActivity.class);
				startActivity(it);
			}
		} else if (position == 11) {
			Intent it = new Intent(this, DingdingActivity.class);
			startActivity(it);
		} else if (position == 12) {//缴纳公共事业费
			Intent it = new Intent(this, PublicUtilityPayActivity.class);
			startActivity(it);
		} else if (position == 13) {
			Intent it = new Intent(this, CardAssistantMainActivity.class);
			startActivity(it);
		} else if (position == 14) {
			Intent it = new Intent(this, FlightQueryActivity.class);
			startActivity(it);
		} else if (position == 15) {
			// 酒店预订
			Intent it = new Intent(this, HotelSearchActivity.class);
			startActivity(it);
		} else if (position == 16) {
			// 租车
			Intent it = new Intent(this, CarRentalQueryActivity.class);
			// Car hire, golf, yacht, business jet and helicopter share query screens and are told
			// apart only by the KEY_BUSINESS_TYPE extra.
			bundle.putString(Constants.KEY_BUSINESS_TYPE, Constants.TYPE_CAR_HIRE);
			it.putExtras(bundle);
			startActivity(it);
		} else if (position == 17) {
			// 商品购物
			Intent it = new Intent(this, ProductMainTabActivity.class);
			startActivity(it);
		}else if (position == 18) {
			// 高尔夫
			Intent it = new Intent(this, CommonSrvQueryActivity.class);
			bundle.putString(Constants.KEY_BUSINESS_TYPE, Constants.TYPE_GLOF);
			it.putExtras(bundle);
			startActivity(it);
		}else if (position == 19) {
			// 游艇
			Intent it = new Intent(this, CommonSrvQueryActivity.class);
			bundle.putString(Constants.KEY_BUSINESS_TYPE, Constants.TYPE_YACHT);
			it.putExtras(bundle);
			startActivity(it);
		}else if (position == 20) {
				// 公务机
			Intent it = new Intent(this, CommonSrvQueryActivity.class);
			bundle.putString(Constants.KEY_BUSINESS_TYPE, Constants.TYPE_BUSINESS_FLIGHT);
			it.putExtras(bundle);
			startActivity(it);
		}else if (position == 21) {
					// 直升机
			Intent it = new Intent(this, CommonSrvQueryActivity.class);
			bundle.putString(Constants.KEY_BUSINESS_TYPE, Constants.TYPE_HELICOPTER);
			it.putExtras(bundle);
			startActivity(it);
		}else if (position == 22) {
			// 高端旅游
			Intent it = new Intent(this, HighendTouristListActivity.class);
			startActivity(it);
		}else if (position == 23) {
					Intent it = new Intent(this, JfpalAccountRechargeActivity.class);
					startActivity(it);
				}else if (position == 24) {
						// 汇率查询
						Intent it = new Intent(this, QueryExchangeRateActivity.class);
						startActivity(it);
				}else if (position == 25) {
					Intent it = new Intent(this, AccountRechargeActivity.class);
					startActivity(it);
			}
	}

	@Override
	protected void handleResult(final EpaymentXMLData xmlData) {
		// Every action except "getUserInstruction" is treated as a card-list reply, and the raw
		// JSON is handed to the bank-selection screen.
		if (!"getUserInstruction".equals(payInfo.getDoAction())) {
			Intent it = new Intent(this, RecvBankListActivity.class); // 设置用户指定接收银行页面
			it.putExtra("bankInfo", xmlData.getJSONData());
			it.putExtra("activity", Integer.toString(index));
			it.putExtra("bindType", payInfo.getCardType());
			startActivity(it);
		}
	}

	class MyAdapter extends BaseAdapter {
		private final Context context;

		class ViewHolder {
			ImageView icon;
			TextView title;
		}

		public MyAdapter(final Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			// The grid size comes from itemArr, not TOTAL_SIZE.
			return itemArr.length;
		}

		@Override
		public Object getItem(final int position) {
			return itemArr[position];
		}

		@Override
		public long getItemId(final int position) {
			// Ids are not used, so every item reports 0.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			ViewHolder viewHolder;
			// Standard view recycling: a new cell is inflated only when none is reused, and its
			// child views are cached in the tag so later binds skip findViewById.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				// 加载一个网格项布局文件
				convertView = ((Activity) context).getLayoutInflater().inflate(
						R.layout.menu_item, null);
				// 初始化网格布局文件中的组件
				viewHolder.icon = (ImageView) convertView
						.findViewById(R.id.imageView1);
				viewHolder.title = (TextView) convertView
						.findViewById(R.id.textView1);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.title.setText(itemArr[position]);

			// 设置标题着色
			viewHolder.title.getPaint().setShader(shader);

			// The icon is looked up by name on every bind; an id of 0 from a failed lookup clears
			// the background.
			int id = getResources().getIdentifier(lstDate.get(position),
					"drawable", getPackageName());
			viewHolder.icon.setBackgroundResource(id);
			return convertView;
		}
	}

}
