/*
 * Runs a four-tab shop screen (category, barcode input, search, shopping cart) and shows a badge
 * with the total item count of the shared ProductShoppingCart singleton. Other screens drive it by
 * broadcasts. "SwitchTab" picks a tab by index. "Add" and "Change" update the cart, persist it and
 * refresh the badge, while "Delete" only refreshes the badge. onCreate restores the cart from
 * SharedPreferences, and onDestroy empties the in-memory cart. Persistence stores a product count
 * plus one semicolon-joined string per product, which the loader splits back into fields by
 * position.
 */
package com.vallanor.impay.shop;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.vallanor.impay.data.ProductInfo;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.utils.LogUtil;

public class ProductMainTabActivity extends TabActivity {
	private TabHost tabHost;
	private ButtonOnClickListener listener_btn;

	private ProductShoppingCart instance_shoppingCart;
	private int number = 1;
	
	private SharedPreferences mSettings;

	private RadioButton mBtnCategory;// 分类
	private RadioButton mBtnSearch;// 搜索
	private TextView mTvNumber;
	private RadioButton mBtnBasket;
	private RadioButton mBtnBarCode;
	
	private BroadcastReceiver mResReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();
				if (action.equals("SwitchTab")) {
					int tabIndex = intent.getIntExtra("tab", -1);
					LogUtil.printInfo(Integer.toString(tabIndex));
					// Only 0–3 are accepted, matching the order tabs are added in onCreate:
					// category 0, barcode 1, search 2, cart 3. For example, tab=3 shows the cart,
					// and a missing extra yields -1 and is ignored.
					if (tabIndex >= 0 && tabIndex <= 3) {
						tabHost.setCurrentTab(tabIndex);
					}
				} else if (action.equals("Add")) {
					LogUtil.printInfo("ACTION_ADD");
					ProductInfo pdtInfo = (ProductInfo) intent.getSerializableExtra("productInfo");
					if (pdtInfo != null) {
						LogUtil.printInfo("purchase number:" + Integer.toString(pdtInfo.getProductPurchaseNum()));
						// Add, then save, then recount, so the stored list and the badge both
						// reflect the updated cart.
						instance_shoppingCart.add(pdtInfo);

				        //save
				        SaveProductShoppingList();
						
				        number = instance_shoppingCart.getTotalNumberInShoppingCart();

						// The badge is hidden whenever the cart total is zero and shown with the
						// count otherwise.
						if (number > 0) {
							mTvNumber.setVisibility(View.VISIBLE);
							mTvNumber.setText(Integer.toString(number));
						} else {
							mTvNumber.setVisibility(View.GONE);
						}
					}
				} else if (action.equals("Change")) {
					LogUtil.printInfo("ACTION_CHANGE");
					ProductInfo pdtInfo = (ProductInfo) intent.getSerializableExtra("productInfo");
					if (pdtInfo != null) {
						LogUtil.printInfo("purchase number:" + Integer.toString(pdtInfo.getProductPurchaseNum()));
						instance_shoppingCart.change(pdtInfo);
						
				        //save
				        SaveProductShoppingList();
				        
						number = instance_shoppingCart.getTotalNumberInShoppingCart();

						if (number > 0) {
							mTvNumber.setVisibility(View.VISIBLE);
							mTvNumber.setText(Integer.toString(number));
						} else {
							mTvNumber.setVisibility(View.GONE);
						}
					}
				} else if (action.equals("Delete")) {
					// This branch reads the current total only; it neither edits the cart nor
					// writes preferences.
					number = instance_shoppingCart.getTotalNumberInShoppingCart();

					if (number > 0) {
						mTvNumber.setVisibility(View.VISIBLE);
						mTvNumber.setText(Integer.toString(number));
					} else {
						mTvNumber.setVisibility(View.GONE);
					}
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.product_tabhost);
		// Setting RESULT_OK up front means a caller that started this screen for a result gets OK
		// however the screen closes.
		setResult(RESULT_OK);

		tabHost = this.getTabHost();
		listener_btn = new ButtonOnClickListener();

		mBtnCategory = (RadioButton) findViewById(R.id.rdbtnTabCategory);
		mBtnCategory.setChecked(true);
		mBtnSearch = (RadioButton) findViewById(R.id.rdbtnTabSearch);
		mBtnBasket = (RadioButton) findViewById(R.id.rdbtnTabShoppingCart);
		mBtnBarCode = (RadioButton) findViewById(R.id.rdbtnTabBarcode);
		mTvNumber = (TextView) findViewById(R.id.tv_number);

		Intent intent = new Intent(this, ProductCategoryActivity.class);
		// The tags "1000"–"4000" are what ButtonOnClickListener switches on, and the insertion
		// order fixes the indices used by "SwitchTab".
		tabHost.addTab(tabHost.newTabSpec("1000").setIndicator("1000").setContent(intent));
		Intent intent1 = new Intent(this, ProductBarCodeInputActivity.class);
		tabHost.addTab(tabHost.newTabSpec("2000").setIndicator("2000").setContent(intent1));
		Intent intent2 = new Intent(this, ProductSearchActivity.class);
		tabHost.addTab(tabHost.newTabSpec("3000").setIndicator("3000").setContent(intent2));
		Intent intent3 = new Intent(this, ProductShoppingActivity.class);
		tabHost.addTab(tabHost.newTabSpec("4000").setIndicator("4000").setContent(intent3));

		mBtnCategory.setOnClickListener(listener_btn);
		mBtnSearch.setOnClickListener(listener_btn);
		mBtnBasket.setOnClickListener(listener_btn);
		mBtnBarCode.setOnClickListener(listener_btn);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("SwitchTab");
		intentFilter.addAction("Add");
		intentFilter.addAction("Change");
		intentFilter.addAction("Delete");
		// On API 33 and later, RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out of this
		// receiver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mResReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mResReceiver, intentFilter);
		}

		// Loading appends to whatever list the singleton already holds, so it must run after this
		// assignment.
		instance_shoppingCart = ProductShoppingCart.getInstance();

		// load saved cart
		LoadProductShoppingList();
		
		number = instance_shoppingCart.getTotalNumberInShoppingCart();
		// The badge only needs hiding here; when visible it just needs the count text.
		if (number <= 0) {
			mTvNumber.setVisibility(View.GONE);
		} else {
			mTvNumber.setText(Integer.toString(number));
		}
	}

	@Override
	protected void onDestroy() {
		LogUtil.printInfo("onDestroy mainTabActivity");
		// The in-memory cart is emptied; the next onCreate rebuilds it from the preference
		// entries.
		instance_shoppingCart.clear();
		instance_shoppingCart = null;

		listener_btn = null;
		unregisterReceiver(mResReceiver);
		super.onDestroy();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isconsumed = false;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back finishes with RESULT_OK and reports the key as consumed, so the default back
			// handling does not also run.
			setResult(RESULT_OK);
			finish();
			isconsumed = true;
			break;
		default:
			isconsumed = super.onKeyDown(keyCode, event);
			break;
		}

		return isconsumed;
	}

	class ButtonOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Any view other than the three matched ids, here the basket button, falls through to
			// the cart tab.
			if (v.getId() == R.id.rdbtnTabCategory) {
				tabHost.setCurrentTabByTag("1000");
			} else if(v.getId() == R.id.rdbtnTabBarcode) {
				tabHost.setCurrentTabByTag("2000");
			} else if (v.getId() == R.id.rdbtnTabSearch) {
				tabHost.setCurrentTabByTag("3000");
			} else {
				tabHost.setCurrentTabByTag("4000");
			}
		}
	}
	
	/**
	 * Reads the product count, then the string stored under "Product0", "Product1" and so on up to
	 * the count; empty strings are skipped.
	 */
	void LoadProductShoppingList()
	{
		mSettings = getSharedPreferences("SETTINGINFOS", Context.MODE_PRIVATE);
		
		int nOrderNum = mSettings.getInt("PRODUCTSHOPPINGNUM", 0);
		for(int i = 0;i < nOrderNum;i ++)
		{
			int nStart = 0;
			int nTag = 0;
			
			String strInfo = mSettings.getString("Product"+Integer.toString(i),"");
			if(!strInfo.equals(""))
			{
			    // A trailing ';' makes the last field, the image, end like the others. For
			    // example, "7;x" becomes "7;x;", giving fields "7" and "x" before indexOf returns
			    // -1.
			    strInfo += ";";
			    int nEnd = strInfo.indexOf(";");
			    ProductInfo pdtInfo = new ProductInfo();
			    while(nEnd != -1)
			    {
			    	// Positions 0–12 must follow the exact order written by
			    	// SaveProductShoppingList; fields past position 12 are cut off but not stored.
			    	if(nTag == 0)
			    	{
			    		pdtInfo.setProductId(strInfo.substring(nStart, nEnd));
			    	}
			    	else if(nTag == 1)
			    	{
			    		pdtInfo.setProductBarcode(strInfo.substring(nStart, nEnd));
			    	}
			    	else if(nTag == 2)
			    	{
			    		pdtInfo.setProductName(strInfo.substring(nStart, nEnd));
			    	}
			    	else if(nTag == 3)
			    	{
			    		pdtInfo.setProductInfo(strInfo.substring(nStart, nEnd));
			    	}
			    	else if(nTag == 4)
			    	{
			    		pdtInfo.setProductSpec(strInfo.substring(nStart, nEnd));
			    	}
			    	else if(nTag == 5)
			    	{
			    		pdtInfo.setProductUnit(strInfo.substring(nStart, nEnd));
			    	}
			    	else if(nTag == 6)
			    	{
			    		pdtInfo.setProductParPrice(strInfo.substring(nStart, nEnd));
			    	}
			    	else if(nTag == 7)
			    	{
			    		pdtInfo.setProductSellPrice(strInfo.substring(nStart, nEnd));
			    	}
			    	else if(nTag == 8)
			    	{
			    		pdtInfo.setProductType(strInfo.substring(nStart, nEnd));
			    	}
			    	else if(nTag == 9)
			    	{
			    		pdtInfo.setIsInStock(strInfo.substring(nStart, nEnd));
			    	}
			    	else if(nTag == 10)
			    	{
			    		pdtInfo.setProductProvider(strInfo.substring(nStart, nEnd));
			    	}
			    	else if(nTag == 11)
			    	{
			    		// parseInt throws NumberFormatException if this field is not a decimal
			    		// integer.
			    		pdtInfo.setProductPurchaseNum(Integer.parseInt(strInfo.substring(nStart, nEnd)));
			    	}
					else if(nTag == 12)
			    	{
						LogUtil.printInfo("image url:"+strInfo.substring(nStart, nEnd));
						pdtInfo.setProductImage(strInfo.substring(nStart, nEnd));
			    	}
			    	// The consumed field and its ';' are cut off the front, so each pass reads
			    	// from index 0 up to the next ';' of the remainder.
			    	nStart = nEnd + 1;
			    	strInfo = strInfo.substring(nStart);
			    	nTag++;
			        nStart = 0;
			    	nEnd = strInfo.indexOf(";");
			    }
			    
			    // The product goes straight into the cart's list rather than through add().
			    instance_shoppingCart.getProductList().add(pdtInfo);
			}
		}
	}
	
	/**
	 * Writes the list size under PRODUCTSHOPPINGNUM, then one string per product under "Product"
	 * plus its index, committing each write separately.
	 */
	void SaveProductShoppingList()
	{
		mSettings = getSharedPreferences("SETTINGINFOS", Context.MODE_PRIVATE);
		
		mSettings.edit().putInt("PRODUCTSHOPPINGNUM", instance_shoppingCart.getProductList().size()).commit();
		String strInfo = "";
		int i = 0;
		for(ProductInfo pdtInfo:instance_shoppingCart.getProductList())
		{
			// This field order is the contract that LoadProductShoppingList parses by position.
			strInfo = pdtInfo.getProductid();
			strInfo += ";";
			strInfo += pdtInfo.getProductBarcode();
			strInfo += ";";
			// Name and info pass through noSep, so a ';' inside them cannot split a field; the
			// other fields are written unchanged.
			strInfo += noSep(pdtInfo.getProductName());
			strInfo += ";";
			strInfo += noSep(pdtInfo.getProductInfo());
			strInfo += ";";
			strInfo += pdtInfo.getProductSpec();
			strInfo += ";";
			strInfo += pdtInfo.getProductUnit();
			strInfo += ";";
			strInfo += pdtInfo.getProductParPrice();
			strInfo += ";";
			strInfo += pdtInfo.getProductSellPrice();
			strInfo += ";";
			strInfo += pdtInfo.getProductType();
			strInfo += ";";
			strInfo += pdtInfo.getIsInStock();
			strInfo += ";";
			strInfo += pdtInfo.getProductProvider();
			strInfo += ";";
			// Written as a decimal string so the loader's parseInt can read it back.
			strInfo += Integer.toString(pdtInfo.getProductPurchaseNum());
			strInfo += ";";
			strInfo += pdtInfo.getProductImage();
			
			mSettings.edit().putString("Product"+Integer.toString(i), strInfo).commit();
			
			i ++;
		}
	}
	
	/**
	 * String.valueOf turns null into "null", and each ';' becomes a fullwidth '；'. For example,
	 * "A;B" is stored as "A；B".
	 */
	private static String noSep(Object s) {
		return String.valueOf(s).replace(";", "\uFF1B");
	}
	
}
