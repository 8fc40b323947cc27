/*
 * Runs the shop screen that looks up one product by a barcode that is either typed in or returned
 * from the scanner. The Next button writes the barcode into the shared payInfo request and starts
 * the query. handleResult then either shows the returned product in a one-row list or returns to
 * the input page with a toast. The activity, the button listener and the adapter share the fields
 * number, tv_number and productDetailList. The quantity picker changes number, and the add-to-cart
 * button broadcasts the product with that quantity.
 */
package com.vallanor.impay.shop;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.base.Constants;
import com.vallanor.impay.data.ProductInfo;
import com.vallanor.impay.encoder.MoneyEncoder;
import com.vallanor.impay.hotel.AsyncImageLoader;
import com.vallanor.impay.scan.ScanActivity;
import com.vallanor.impay.ui.tyb.RegisterMainActivity;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.utils.StringUtils;
import com.vallanor.impay.xml.EpaymentXMLData;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class ProductBarCodeInputActivity extends BaseActivity {

	// 条形码输入
	private EditText mEtBarCode;

	// 商品清单
	private ListView mLvDetail;

	// 返回按钮
	private Button mBtnBack;

	// 提交按钮
	private Button mBtnNext;
	// 扫描按钮
	private Button mBtnScan;
	/**
	 * The register row is shown only on the input page; switchPage hides it on the detail page.
	 */
	private RelativeLayout mRlRegister;

	// 商品数量显示;
	private TextView tv_number;

	// 可选的商品数量
	private String[] numberArr = { "1", "2", "3", "4", "5", "6", "7", "8", "9",
			"10", "11", "12", "13", "14", "15", "16", "17", "18", "19" };

	/**
	 * Quantity for the shown product. It is loaded from the cart when a row is inflated, reset to
	 * 1 when the picker opens, set from the dialog choice, and copied onto the product when it is
	 * added to the cart.
	 */
	private int number = 1;

	/**
	 * One listener serves both the activity's buttons and the row buttons created in the adapter,
	 * and it dispatches on view id.
	 */
	private ButtonOnClickListener listener_btn = null;

	private ProductShoppingCart instance_shoppingCart = null;

	private ProductDetailAdapter pdAdapter = null;

	/**
	 * Holds at most the one product from the last successful query, because handleResult clears
	 * the list before adding to it; add-to-cart reads index 0.
	 */
	private ArrayList<ProductInfo> productDetailList = new ArrayList<ProductInfo>();

	// 重写从扫描界面返回的数据处理
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// 100 is the request code passed when ScanActivity is started; any other request is
		// treated as a child screen that may ask for a tab switch.
		if (requestCode == 100) {
			if (resultCode == RESULT_OK && data != null) {
				String barcode = data.getStringExtra("barcode");

				// "-1" is handled like a blank result, so both cases give the same toast.
				if (StringUtils.isBlank(barcode) || barcode.equals("-1")) {
					Toast.makeText(this,
							getResources().getString(R.string.msg_error_scan_nothing),
							Toast.LENGTH_SHORT).show();
				} else {
					// A scan only fills the field; the query still waits for the Next button.
					mEtBarCode.setText(barcode);
				}
			}
		} else {
			if (resultCode == RESULT_OK && data != null) {
				int tabIndex = data.getIntExtra("tab", -1);
				LogUtil.printInfo(Integer.toString(tabIndex));
				// Only tabs 0 to 3 are forwarded, so the default -1 is dropped; for example, tab 2
				// sends a "SwitchTab" broadcast carrying 2.
				if (tabIndex >= 0 && tabIndex <= 3) {
					Intent it = new Intent("SwitchTab");
					it.putExtra("tab", tabIndex);
					sendBroadcast(it);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		LogUtil.printInfo("onDestroy ProductBarCodeInputActivity");
		clear();
		listener_btn = null;
		if (productDetailList != null)
			productDetailList.clear();
		productDetailList = null;
		instance_shoppingCart.clear();
		instance_shoppingCart = null;
		AsyncImageLoader.clearImageMap();
		super.onDestroy();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_barcodeinput);

		initTitle(R.string.title_product_shopping);
		initNetwork();
		initNotice(Constants.INTRO_CODE_SHOPPING);

		listener_btn = new ButtonOnClickListener();

		mEtBarCode = (EditText) findViewById(R.id.etbi_barcode);
		mEtBarCode.setHint("输入条形码");
		mRlRegister = (RelativeLayout) findViewById(R.id.rlsub03);
		mLvDetail = (ListView) findViewById(R.id.lv_detail);

		mBtnBack = (Button) findViewById(R.id.btn_back);
		mBtnBack.setText(R.string.title_product_shopping);
		mBtnNext = (Button) findViewById(R.id.btn_next);
		mBtnScan = (Button) findViewById(R.id.btn_scan);

		mBtnBack.setOnClickListener(listener_btn);
		mBtnNext.setOnClickListener(listener_btn);
		mBtnScan.setOnClickListener(listener_btn);

		// Must run after every view is found, because switchPage touches each of them.
		switchPage(1);

		pdAdapter = new ProductDetailAdapter(this);

		mLvDetail.setAdapter(pdAdapter);

		// The cart is a shared singleton; the adapter reads existing purchase counts from it.
		instance_shoppingCart = ProductShoppingCart.getInstance();
		// Sets the action name of the query that the Next button starts.
		payInfo.setDoAction("MallqueryProductByBarCode");

	}

	@Override
	protected void onResume() {
		// Each return to this screen starts again from the input page with an empty list.
		switchPage(1);
		if (productDetailList != null)
			productDetailList.clear();
		super.onResume();
	}

	// 切换界面，1：首页 2：loading 3：product detail list
	private void switchPage(int pageIndex) {
		// Page 1 is barcode input, page 2 leaves every view as it is while the query runs, and any
		// other value shows the product list.
		if (pageIndex == 1) {
			initTitle(R.string.title_product_shopping);
			mBtnBack.setVisibility(View.GONE);
			mBtnNext.setVisibility(View.VISIBLE);
			mEtBarCode.setVisibility(View.VISIBLE);
			mBtnScan.setVisibility(View.VISIBLE);
			mRlRegister.setVisibility(View.VISIBLE);
			mLvDetail.setVisibility(View.GONE);
			// The quantity label is assigned again by the next row that the adapter inflates.
			tv_number = null;
		} else if (pageIndex == 2) {

		} else {
			initTitle(R.string.title_product_detail);
			mBtnBack.setVisibility(View.VISIBLE);
			mBtnNext.setVisibility(View.GONE);
			mEtBarCode.setVisibility(View.GONE);
			mBtnScan.setVisibility(View.GONE);
			mRlRegister.setVisibility(View.GONE);
			mLvDetail.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void handleResult(EpaymentXMLData xmlData) {
		// Shows the detail page first, so each failure branch below can fall back to page 1.
		switchPage(3);
		// A non-empty strException counts as failure even when data came back, and it becomes the
		// toast text.
		if (xmlData == null || (!strException.equals(""))) {
			// 显示错误信息
			Toast.makeText(this, strException, Toast.LENGTH_SHORT).show();
			switchPage(1);
		} else {
			if (xmlData.getResultValue() == null) {
				Toast.makeText(this,
						getResources().getString(R.string.msg_error_net_no_response),
						Toast.LENGTH_SHORT).show();
				switchPage(1);
			} else {
				// "0000" is the success code; any other code shows msg_error followed by the
				// server's message.
				if (xmlData.getResultValue().equals("0000")) {
					productDetailList.clear();
					productDetailList.add(xmlData.getProductInfo());
					// Setting the adapter again makes the list drop its old row views, so getView
					// inflates a fresh row and reloads the quantity from the cart.
					mLvDetail.setAdapter(pdAdapter);
					pdAdapter.setList(productDetailList);
					pdAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(
							this,
							getResources().getString(R.string.msg_error)
									+ xmlData.getResultMessage(),
							Toast.LENGTH_SHORT).show();
					switchPage(1);
				}
			}

			xmlData.cleanValue();
		}
	}

	class ButtonOnClickListener implements View.OnClickListener {

		public void onClick(View v) {
			// Hides the soft keyboard before any action, so it does not cover the page that
			// follows.
			View view = getWindow().peekDecorView();
			if (view != null && view.getWindowToken() != null) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
			// While isRunning is true, clicks do nothing beyond hiding the keyboard, so no second
			// query or navigation starts during one.
			if (!isRunning) {
				if (v.getId() == R.id.btn_next) {
					// 如果条形码为空
					if (mEtBarCode.getText().toString().equals("")) {
						Toast.makeText(
								ProductBarCodeInputActivity.this,
								getResources().getString(
										R.string.msg_error_barcode_is_empty),
								Toast.LENGTH_SHORT).show();
					} else {
						// 切换到loading界面
						switchPage(2);

						// The text is not trimmed, so a field holding only spaces passes the empty
						// check above and is sent as the barcode.
						payInfo.getNetShoppingEx().setBarCode(
								mEtBarCode.getText().toString());

						startActionForQZ(getResources().getString(
								R.string.msg_wait_to_query));
					}
				} else if (v.getId() == R.id.btn_back) {
					if (productDetailList != null)
						productDetailList.clear();
					switchPage(1);
				} else if (v.getId() == R.id.btn_scan) {
					Intent intent = new Intent(ProductBarCodeInputActivity.this,
							ScanActivity.class);
					startActivityForResult(intent, 100);
				} else if (v.getId() == R.id.btnAmount
						|| v.getId() == R.id.tvLblAmount_content) {
					// The quantity resets to 1 when the picker opens; choosing index which sets it
					// to which + 1, so index 4 ("5") gives 5.
					number = 1;
					new AlertDialog.Builder(ProductBarCodeInputActivity.this)
							.setTitle(R.string.msg_please_choose)
							.setItems(numberArr,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int which) {
											dialog.dismiss();
											tv_number.setText(numberArr[which]);
											number = which + 1;
										}
									}).show();

				} else if (v.getId() == R.id.btnAddtoCart) {

					// send to cart
					Intent it = new Intent("Add");

					// Index 0 is the single queried product; its quantity is set before it is sent
					// as a Serializable with action "Add".
					productDetailList.get(0).setProductPurchaseNum(number);
					it.putExtra("productInfo",
							(Serializable) productDetailList.get(0));

					sendBroadcast(it);
				} else if (v.getId() == R.id.btn_register) {// 注册
					Intent intent = new Intent();
					intent.setClass(ProductBarCodeInputActivity.this,
							RegisterMainActivity.class);
					startActivity(intent);
				}

			}
		}
	}

	// 成员类。适配器。A protocol in Android used by AdapterView implementations
	// (like ListView and GridView) to get views representing the data they want
	// to display.
	public class ProductDetailAdapter extends BaseAdapter {
		/**
		 * getView casts this to Activity to reach the layout inflater, so an Activity must be
		 * passed.
		 */
		private Context context;

		public ProductDetailAdapter(Context context) {
			this.context = context;
		}

		class ViewHolder {
			ImageView icon;// 显示icon的ImageView
			TextView description;
			TextView price;
			Button btn_number;// 商品数量
			Button btn_purchase;
		}

		/**
		 * Points at the activity's own productDetailList, as passed in by handleResult.
		 */
		private List<ProductInfo> arrayList;

		public void setList(ArrayList<ProductInfo> arrayList) {
			this.arrayList = arrayList;
		}

		public int getCount() {
			// A null list gives a count of 0, so the list stays empty until the first successful
			// query.
			if (arrayList != null && arrayList.size() > 0) {
				return arrayList.size();
			} else {
				return 0;
			}
		}

		public Object getItem(int position) {
			return arrayList.get(position);
		}

		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder;

			// Only a freshly inflated row wires listeners, takes over tv_number and loads the cart
			// count; a recycled row keeps its earlier setup.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = ((Activity) context).getLayoutInflater().inflate(
						R.layout.product_detail, null);

				viewHolder.icon = (ImageView) convertView
						.findViewById(R.id.ivProductIcon);
				viewHolder.description = ((TextView) convertView
						.findViewById(R.id.tvDescription));
				viewHolder.price = (TextView) convertView.findViewById(R.id.tv_price);

				viewHolder.btn_number = (Button) convertView
						.findViewById(R.id.btnAmount);
				tv_number = (TextView) convertView
						.findViewById(R.id.tvLblAmount_content);

				tv_number.setOnClickListener(listener_btn);

				// 购物车中查询商品数量
				number = instance_shoppingCart
						.numbersInShoppingCart(productDetailList.get(0));
				// A count of 0 means the product is not in the cart, so the label starts at 1.
				if (number == 0) {
					number = 1;
				}
				tv_number.setText(Integer.toString(number));

				viewHolder.btn_purchase = (Button) convertView
						.findViewById(R.id.btnAddtoCart);

				viewHolder.btn_number.setOnClickListener(listener_btn);
				viewHolder.btn_purchase.setOnClickListener(listener_btn);

				convertView.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// 设置数据
			ProductInfo current = arrayList.get(position);
			viewHolder.description.setText(current.getProductInfo());

			// When the cost price is blank or "0", the sell price fills both amount slots of
			// text_product_price, so both slots show the same amount.
			if (StringUtils.isBlank(current.getProductCostPrice())
					|| current.getProductCostPrice().equals("0"))
				viewHolder.price.setText(MessageFormat.format(
						getResources().getString(R.string.text_product_price),
						current.getProductName(), MoneyEncoder
								.decodeFormat(current.getProductSellPrice()),
						MoneyEncoder.decodeFormat(current.getProductSellPrice())));
			else
				viewHolder.price.setText(MessageFormat.format(
						getResources().getString(R.string.text_product_price),
						current.getProductName(), MoneyEncoder
								.decodeFormat(current.getProductSellPrice()),
						MoneyEncoder
								.decodeFormat(current.getProductCostPrice())));

			// A blank or null image leaves the icon as it is, with no load.
			if (!"".equals(current.getProductImage())
					&& current.getProductImage() != null) {
				// Spaces are removed, and the cleaned URL becomes the view's tag; the callback
				// looks the view up by that tag and skips drawing if no view in the list still
				// carries it.
				String imageUrl = current.getProductImage().replace(" ", "");
				viewHolder.icon.setTag(imageUrl);

				Bitmap preLoadBitmap = AsyncImageLoader.loadDrawable(imageUrl,
						new AsyncImageLoader.ImageCallback() {

							public void imageLoaded(Bitmap imageDrawable,
									String imageUrl) {
								ImageView imageViewByTag = (ImageView) mLvDetail
										.findViewWithTag(imageUrl);
								if (imageDrawable != null && imageViewByTag != null) {
									imageViewByTag
											.setBackgroundDrawable(new BitmapDrawable(
													imageDrawable));
								}
							}
						});

				// A null result means the image is not ready yet, so the default picture shows
				// until the callback sets the real one.
				if (preLoadBitmap == null) {
					viewHolder.icon.setBackgroundResource(R.drawable.defaultuser);

				} else {
					viewHolder.icon.setBackgroundDrawable(new BitmapDrawable(
							preLoadBitmap));

				}
			}

			return convertView;
		}

	}

}
