/*
 * Shows a four-level shop browser in one ListView: top-level categories, their subcategories
 * fetched from the server, a product list for one subcategory, and a single product's detail with
 * quantity and add-to-cart. category_flag records the current level and drives item clicks, the
 * back button and initDetailListView, which rebuilds the category rows. Item clicks set payInfo's
 * doAction and start a request; handleResult picks its parser by that action and stores the reply
 * in productList, which both the subcategory rows and MyAdapter read. The ListView swaps between a
 * SimpleAdapter, MyAdapter and ProductDetailAdapter as the level changes, and add-to-cart goes out
 * as a broadcast.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.data.ProductInfo;
import com.vallanor.impay.encoder.MoneyEncoder;
import com.vallanor.impay.hotel.AsyncImageLoader;
import com.vallanor.impay.protocol.ProductListResponse;
import com.vallanor.impay.protocol.ProductSubCategoryResponse;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.xml.EpaymentXMLData;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.simple.parser.ParseException;

/**
 * 商品分类
 * 
 */
public class ProductCategoryActivity extends BaseActivity
{

	private ListView lvProductCategory = null;
	private SimpleAdapter listItemAdapter = null;
	private MyAdapter adapter = null;
	/**
	 * One listener instance serves the sort and back buttons and the quantity and add-to-cart
	 * controls inflated by ProductDetailAdapter, dispatching on the clicked view's id.
	 */
	private ButtonOnClickListener listener_btn = null;
	private Button mBtnSort;
	private Button mBtnPrev;
	private ProductListResponse productListResponse = null;
	private ProductSubCategoryResponse productSubCategoryResponse = null;
	private ArrayList<ProductInfo> productList = null;
	private TextView tv_number;
	/**
	 * Quantity choices for the picker dialog; entry at index which is the text of which + 1, so
	 * number = which + 1 always matches the label shown.
	 */
	private String[] numberArr =
	{ "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15",
			"16", "17", "18", "19" };
	/**
	 * Top-level category names, shown as the first-level rows and also sent as the product type of
	 * the subcategory query; first_category indexes this array.
	 */
	private String[] categoryArr =
	{ "数码", "家电", "服装", "鞋包配饰", "美食特产", "珠宝手表", "日用百货", "运动户外", "文化玩乐",
			"美容美发", "母婴用品", "家居建材", "汽车车品", "本地生活", "虚拟" };;
	private int category_flag = 1;// 判断是一级分类还是二级分类，1为一级分类，2为二级分类,3商品列表，4商品详情
	private int number = 1;// 产品默认购买数量
	private int first_category = -1;// 一级分类在数组中的下标
	/**
	 * Index into subCategoryList, not into productList, so it stays valid after productList is
	 * replaced by the product list at level 3.
	 */
	private int second_category = -1;// 二级分类在数组中的下标
	private ProductShoppingCart instance_shoppingCart = null;
	/**
	 * Names of the subcategories, refilled from productList whenever level 2 rows are built; kept
	 * so level 3 can go back without a new request.
	 */
	private ArrayList<String> subCategoryList = new ArrayList<String>();
	/*
	 * The selected product shown in the detail view
	 */
	private ArrayList<ProductInfo> productDetailList = new ArrayList<ProductInfo>();
	private ProductDetailAdapter pdAdapter = null;
	private boolean isAsc = false;
	/**
	 * Rows for the SimpleAdapter, each a map with the single key "category" bound to
	 * tv_product_category.
	 */
	private List<Map<String, Object>> detailMapList = new ArrayList<Map<String, Object>>();
	/**
	 * Last bitmap loaded by the detail view; kept so onDestroy can recycle it.
	 */
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_category);
		initNetwork();
		listener_btn = new ButtonOnClickListener();
		instance_shoppingCart = ProductShoppingCart.getInstance();
		adapter = new MyAdapter(this);
		pdAdapter = new ProductDetailAdapter(this);
		lvProductCategory = (ListView) findViewById(R.id.lvProductCategory);
		lvProductCategory.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{

				// The SimpleAdapter rows are cleared before any level change because they are
				// rebuilt from scratch by initDetailListView.
				if (detailMapList != null)
				{
					detailMapList.clear();
				}
				System.gc();

				// Level 1 to 2: remember the chosen category and ask the server for its
				// subcategories; the list is hidden until handleResult rebuilds it.
				if (category_flag == 1)
				{
					if (productList != null)
					{
						productList.clear();
					}

					first_category = position;
					category_flag = 2;

					payInfo.setDoAction("MallqueryProductByType");
					payInfo.getNetShoppingEx().setProductType(categoryArr[position]);
					initTitle(categoryArr[position]);
					lvProductCategory.setVisibility(View.INVISIBLE);
					mBtnPrev.setVisibility(View.VISIBLE);

					startActionForJson(getResources().getString(R.string.msg_wait_to_query),
							true);
				}
				else if (category_flag == 2)
				{
					if (productList != null)
					{
						productList.clear();
					}

					isAsc = false;
					mBtnSort.setVisibility(View.VISIBLE);
					mBtnSort.setText(R.string.button_price_dsc);
					second_category = position;
					category_flag = 3;

					payInfo.setDoAction("MallqueryProductBySmallType");
					payInfo.getNetShoppingEx().setSmallType(
							subCategoryList.get(second_category));
					mBtnPrev.setText(categoryArr[first_category]);
					initTitle(subCategoryList.get(second_category));
					adapter.setList(productList);
					adapter.notifyDataSetChanged();

					startActionForJson(getResources().getString(R.string.msg_wait_to_query),
							true);

				}
				else if (category_flag == 3)
				{
					mBtnSort.setVisibility(View.GONE);

					if (productDetailList != null)
					{
						productDetailList.clear();
					}

					category_flag = 4;
					productDetailList.add(productList.get(position));
					initTitle(getResources().getString(R.string.title_product_detail));
					mBtnPrev.setText(subCategoryList.get(second_category));
					lvProductCategory.setAdapter(pdAdapter);
					pdAdapter.setList(productDetailList);
					pdAdapter.notifyDataSetChanged();
				}

			}
		});
		mBtnSort = (Button) findViewById(R.id.btn_add);
		mBtnPrev = (Button) findViewById(R.id.btn_back);
		mBtnSort.setOnClickListener(listener_btn);
		mBtnPrev.setOnClickListener(listener_btn);
		// The back button starts hidden and only becomes visible after a first-level category is
		// picked.
		mBtnPrev.setText(R.string.title_product_category);
		mBtnSort.setVisibility(View.GONE);
		mBtnPrev.setVisibility(View.GONE);

		// Sets an initial action so that a reply reaching handleResult before any click is parsed
		// as a subcategory response.
		payInfo.setDoAction("MallqueryProduct");
		initDetailListView();
	}

	@Override
	protected void onPause()
	{
		System.gc();
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		// Each resume returns the screen to the top-level categories, whatever level was showing
		// before.
		category_flag = 1;
		mBtnPrev.setVisibility(View.GONE);
		mBtnSort.setVisibility(View.GONE);
		initTitle(getResources().getString(R.string.button_category));
		initDetailListView();
		super.onResume();
	}

	@Override
	protected void onDestroy()
	{
		LogUtil.printInfo("onDestroy ProductCategoryActivity");
		// Empties the shared cart singleton, so items added here do not outlive this activity.
		instance_shoppingCart.clear();
		instance_shoppingCart = null;
		if (bitmap != null && !bitmap.isRecycled())
			bitmap.recycle();
		bitmap = null;
		System.gc();
		super.onDestroy();
	}

	/**
	 * ListView的数据源初始化
	 */
	private void initDetailListView()
	{
		if (detailMapList != null)
		{
			detailMapList.clear();
		}
		lvProductCategory.setVisibility(View.VISIBLE);
		// Level 1 rows come from categoryArr and need no server data.
		if (category_flag == 1)
		{
			for (int i = 0; i < categoryArr.length; i++)
			{
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("category", categoryArr[i]);
				detailMapList.add(map);
			}
		}
		else if (category_flag == 2)
		{
			// Level 2 rows come from productList as filled by a subcategory reply: each product
			// name is a subcategory name, recorded in subCategoryList as well.
			subCategoryList.clear();
			if (productList != null)
			{
				for (int i = 0; i < productList.size(); i++)
				{
					Map<String, Object> map = new HashMap<String, Object>();
					subCategoryList.add(productList.get(i).getProductName());
					map.put("category", productList.get(i).getProductName());
					detailMapList.add(map);
				}
			}
		}
		else if (category_flag == 3)
		{
			for (int i = 0; i < subCategoryList.size(); i++)
			{
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("category", subCategoryList.get(i));
				detailMapList.add(map);
			}
			category_flag = 2;
		}

		// With no rows, for example an empty or failed subcategory reply, the list is hidden
		// instead of showing an empty adapter.
		if (detailMapList != null && detailMapList.size() != 0)
		{
			lvProductCategory.setVisibility(View.VISIBLE);
			listItemAdapter = new SimpleAdapter(this, detailMapList,
					R.layout.list_items_product_category, new String[]
					{ "category" }, new int[]
					{ R.id.tv_product_category });

			lvProductCategory.setAdapter(listItemAdapter);
		}
		else
		{
			lvProductCategory.setVisibility(View.GONE);
		}
	}

	@Override
	protected void handleResult(EpaymentXMLData xmlData)
	{
		String resultStr = xmlData.getJSONData();
		LogUtil.printInfo(resultStr);
		// A blank reply is reported as no response and leaves productList and the list as they
		// were.
		if (StringUtils.isBlank(resultStr))
		{
			Toast.makeText(ProductCategoryActivity.this,
					getResources().getString(R.string.msg_error_net_no_response),
					Toast.LENGTH_SHORT).show();
		}
		else
		{
			// The parser is chosen by the action set before the request: a product list for a
			// subcategory query, otherwise a subcategory list.
			if (payInfo.getDoAction().equals("MallqueryProductBySmallType"))
			{
				productListResponse = new ProductListResponse();
				try
				{
					productListResponse.parseResponse(resultStr);
					// Result code "0000" loads the products; "0002" shows the client-expired
					// dialog that ends the activity with result 128; any other code shows the
					// server message.
					if ("0000".equals(productListResponse.getResultCode()))
					{
						// MyAdapter draws rows from productList itself, so this field and the list
						// handed to setList must be the same object.
						productList = productListResponse.getList();
						lvProductCategory.setAdapter(adapter);
						adapter.setList(productList);
						adapter.notifyDataSetChanged();
					}
					else if ("0002".equals(productListResponse.getResultCode()))
					{
						new AlertDialog.Builder(ProductCategoryActivity.this).setTitle(
								"提示信息").setMessage(R.string.msg_error_client_expired)
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener()
										{
											public void onClick(DialogInterface dialog,
													int which)
											{
												setResult(128);
												finish();
											}
										}).show();
					}
					else
					{
						Toast.makeText(ProductCategoryActivity.this,
								productListResponse.getMessage(), Toast.LENGTH_SHORT)
								.show();
					}
				}
				catch (ParseException e)
				{
					e.printStackTrace();
					Toast.makeText(ProductCategoryActivity.this,
							getResources().getString(R.string.msg_error_net_no_response),
							Toast.LENGTH_SHORT).show();
				}
			}
			else
			{
				productSubCategoryResponse = new ProductSubCategoryResponse();
				try
				{
					productSubCategoryResponse.parseResponse(resultStr);
					if ("0000".equals(productSubCategoryResponse.getResultCode()))
					{
						// Replaces productList with subcategory entries; initDetailListView below
						// turns them into rows.
						productList = productSubCategoryResponse.getList();
					}
					else if ("0002".equals(productSubCategoryResponse.getResultCode()))
					{
						new AlertDialog.Builder(ProductCategoryActivity.this).setTitle(
								R.string.hint_info).setMessage(
								R.string.msg_error_client_expired).setPositiveButton(
								"确定", new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int which)
									{
										setResult(128);
										finish();
									}
								}).show();
					}
					else
					{
						Toast.makeText(ProductCategoryActivity.this,
								productSubCategoryResponse.getMessage(), Toast.LENGTH_SHORT)
								.show();
					}
				}
				catch (ParseException e)
				{
					e.printStackTrace();
					Toast.makeText(ProductCategoryActivity.this,
							getResources().getString(R.string.msg_error_net_no_response),
							Toast.LENGTH_SHORT).show();
				}
				// Runs after every subcategory reply, including errors, so the list is rebuilt
				// from whatever productList now holds.
				initDetailListView();
			}
		}
	}

	class ButtonOnClickListener implements android.view.View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{

			if (v.getId() == R.id.btn_back)
			{
				// Back is ignored while isRunning, a flag inherited from BaseActivity, is set.
				if (!isRunning)
				{
					if (category_flag == 2)
					{

						category_flag = 1;
						mBtnPrev.setVisibility(View.GONE);
						mBtnSort.setVisibility(View.GONE);
						initTitle(getResources().getString(R.string.button_category));
						initDetailListView();
					}
					else if (category_flag == 3)
					{
						// At level 3 the back button's text is the first-level category name, so
						// it becomes the title again; initDetailListView then drops the level to
						// 2.
						initTitle(mBtnPrev.getText().toString());
						mBtnSort.setVisibility(View.GONE);
						mBtnPrev.setText(getResources().getString(R.string.button_category));
						initDetailListView();

					}
					else if (category_flag == 4)
					{
						// From the detail view back to the product list: the stored productList is
						// shown again without a new request, and the sort label is restored from
						// isAsc.
						category_flag = 3;
						initTitle(subCategoryList.get(second_category));
						mBtnPrev.setText(categoryArr[first_category]);
						mBtnSort.setVisibility(View.VISIBLE);
						if (isAsc)
							mBtnSort.setText(R.string.button_price_asc);
						else
						{
							mBtnSort.setText(R.string.button_price_dsc);
						}

						lvProductCategory.setAdapter(adapter);
						adapter.setList(productList);
						adapter.notifyDataSetChanged();
					}
				}
			}
			else if (v.getId() == R.id.btn_add)
			{
				if (productList != null)
				{
					// Sorting only reverses the current order, so it relies on the list arriving
					// ordered by price; each press flips isAsc and the label.
					isAsc = !isAsc;
					// 反转列表顺序以切换价格升降序
					int size = productList.size();
					// In-place reversal: for [A,B,C], i=0 inserts C at 0 giving [C,A,B,C] and
					// removes index 3 giving [C,A,B]; i=1 gives [C,B,A]; i=2 inserts and removes A
					// again, leaving [C,B,A].
					for (int i = 0; i < size; i++)
					{
						productList.add(i, productList.get(size - 1));
						productList.remove(size);
					}
					lvProductCategory.setAdapter(adapter);
					adapter.setList(productList);
					adapter.notifyDataSetChanged();

					if (isAsc)
						mBtnSort.setText(R.string.button_price_asc);
					else
					{
						mBtnSort.setText(R.string.button_price_dsc);
					}
				}
			}
			else if (v.getId() == R.id.tvLblAmount_content)
			{
				new AlertDialog.Builder(ProductCategoryActivity.this).setTitle(
						R.string.msg_please_choose).setItems(numberArr,
						new AlertDialog.OnClickListener()
						{

							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.dismiss();
								tv_number.setText(numberArr[which]);
								number = which + 1;
							}
						}).show();
			}

			else if (v.getId() == R.id.btnAmount)
			{
				new AlertDialog.Builder(ProductCategoryActivity.this).setTitle(
						R.string.msg_please_choose).setItems(numberArr,
						new AlertDialog.OnClickListener()
						{

							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.dismiss();
								tv_number.setText(numberArr[which]);
								number = which + 1;
							}
						}).show();
			}
			else if (v.getId() == R.id.btnAddtoCart)
			{
				// Sets the chosen quantity on the displayed product and sends it as a Serializable
				// extra of an "Add" broadcast.
				Intent it = new Intent("Add");
				productDetailList.get(0).setProductPurchaseNum(number);
				it.putExtra("productInfo", (Serializable) productDetailList.get(0));
				sendBroadcast(it);
			}
		}
	}

	/**
	 * Adapter for the level 3 product list: one row per product with thumbnail, name and sell
	 * price.
	 */
	class MyAdapter extends BaseAdapter
	{

		public MyAdapter(Context c)
		{
			context = c;
		}

		private List<ProductInfo> arrayList;
		private Context context;

		public void setList(ArrayList<ProductInfo> arrayList)
		{
			this.arrayList = arrayList;
		}

		public int getCount()
		{
			// A null or empty list gives zero rows, so the ListView can be given this adapter
			// before any data arrives.
			if (null != arrayList && arrayList.size() > 0)
			{
				return arrayList.size();
			}
			else
			{
				return 0;
			}
		}

		public Object getItem(int position)
		{
			return arrayList.get(position);
		}

		public long getItemId(int position)
		{
			return 0;
		}

		public View getView(final int position, View convertView, ViewGroup parent)
		{
			View row = null;
			ViewHolder viewHolder;

			if (convertView == null)
			{
				viewHolder = new ViewHolder();
				row = ((Activity) context).getLayoutInflater().inflate(R.layout.product_line,
						null);
				viewHolder.icon = (ImageView) row.findViewById(R.id.ivProductThumb);
				viewHolder.title = (TextView) row.findViewById(R.id.tvProductName);
				viewHolder.price = (TextView) row.findViewById(R.id.tvProductPrice);
				row.setTag(viewHolder);
			}
			else
			{
				row = convertView;
				viewHolder = (ViewHolder) row.getTag();
			}
			// Computed but not used by the row.
			int index = position % 2;

			ProductInfo product = new ProductInfo();
			// Reads the activity's productList, not arrayList, so setList must be given that same
			// list.
			product = productList.get(position);
			viewHolder.title.setText(product.getProductName());
			viewHolder.price.setText(MoneyEncoder.decodeFormat(product.getProductSellPrice()));
			// The check reads "".equals first, which is false for null, so a null image path
			// reaches the null check without an exception.
			if (!"".equals(product.getProductImage()) && product.getProductImage() != null)
			{
				// Spaces are stripped from the URL, and the view is tagged with it so the callback
				// can find the view still showing this URL; a row recycled to another product has
				// a new tag and is skipped.
				String imageUrl = product.getProductImage().replace(" ", "");
				viewHolder.icon.setTag(imageUrl);
				AsyncImageLoader.ImageCallback imageCallback = new AsyncImageLoader.ImageCallback()
				{
					@Override
					public void imageLoaded(Bitmap imageDrawable, String imageUrl)
					{
						ImageView imageViewByTag = (ImageView) lvProductCategory.findViewWithTag(imageUrl);
						if (imageDrawable != null && imageViewByTag != null)
						{
							imageViewByTag.setBackgroundDrawable(new BitmapDrawable(imageDrawable));
						}
					}
				};

				// loadDrawable returns a bitmap at once if it has one; otherwise the default
				// picture shows until imageLoaded fires.
				Bitmap bitmap = AsyncImageLoader.loadDrawable(imageUrl, imageCallback);
				if (bitmap == null)
				{
					viewHolder.icon.setBackgroundResource(R.drawable.defaultuser);
				}
				else
				{
					viewHolder.icon.setBackgroundDrawable(new BitmapDrawable(bitmap));
				}
			}
			else
			{
				// Clearing the tag keeps a pending load for the row's previous product from
				// drawing into it.
				viewHolder.icon.setTag(null);
				viewHolder.icon.setBackgroundResource(R.drawable.defaultuser);
			}
			return row;
		}

		class ViewHolder
		{
			ImageView icon;
			TextView title;
			TextView price;
		}
	}

	/**
	 * Adapter for the level 4 detail view: one row with the product's picture, description, price
	 * text, quantity control and add-to-cart button.
	 */
	public class ProductDetailAdapter extends BaseAdapter
	{

		public ProductDetailAdapter(Context c)
		{
			context = c;
		}

		private List<ProductInfo> arrayList;
		private Context context;

		public void setList(ArrayList<ProductInfo> arrayList)
		{
			this.arrayList = arrayList;
		}

		public int getCount()
		{
			if (null != arrayList && arrayList.size() > 0)
			{
				return arrayList.size();
			}
			else
			{
				return 0;
			}
		}

		public Object getItem(int position)
		{
			return arrayList.get(position);
		}

		public long getItemId(int position)
		{
			return 0;
		}

		public View getView(final int position, View convertView, ViewGroup parent)
		{
			View row = null;
			ViewHolder viewHolder;

			if (convertView == null)
			{
				viewHolder = new ViewHolder();
				row = ((Activity) context).getLayoutInflater().inflate(
						R.layout.product_detail, null);
				viewHolder.icon = (ImageView) row.findViewById(R.id.ivProductIcon);
				viewHolder.description = (TextView) row.findViewById(R.id.tvDescription);
				viewHolder.price = (TextView) row.findViewById(R.id.tv_price);
				// The quantity label is kept in the activity field tv_number, which the picker
				// dialogs write to.
				tv_number = (TextView) row.findViewById(R.id.tvLblAmount_content);
				row.setTag(viewHolder);
			}
			else
			{
				row = convertView;
				viewHolder = (ViewHolder) row.getTag();
			}

			ProductInfo product = arrayList.get(position);

			viewHolder.description.setText(product.getProductInfo());

			// When the cost price is blank or "0", the sell price is passed in its place, so the
			// third format argument always holds a price.
			if (!StringUtils.isBlank(product.getProductCostPrice())
					&& !product.getProductCostPrice().equals("0"))
			{
				viewHolder.price.setText(MessageFormat.format(getResources().getString(
						R.string.text_product_price), product.getProductName(),
						MoneyEncoder.decodeFormat(product.getProductSellPrice()),
						MoneyEncoder.decodeFormat(product.getProductCostPrice())));
			}
			else
			{
				viewHolder.price.setText(MessageFormat.format(getResources().getString(
						R.string.text_product_price), product.getProductName(),
						MoneyEncoder.decodeFormat(product.getProductSellPrice()),
						MoneyEncoder.decodeFormat(product.getProductSellPrice())));
			}

			// Buttons are looked up and given the shared listener on every call, recycled rows
			// included.
			viewHolder.btn_number = (Button) row.findViewById(R.id.btnAmount);
			viewHolder.btn_purchase = (Button) row.findViewById(R.id.btnAddtoCart);
			viewHolder.btn_number.setOnClickListener(listener_btn);
			viewHolder.btn_purchase.setOnClickListener(listener_btn);
			tv_number.setOnClickListener(listener_btn);
			// 设置数量，购物车中无此商品时显示为1
			number = instance_shoppingCart.numbersInShoppingCart(productDetailList.get(0));
			if (number == 0)
			{
				number = 1;
			}
			tv_number.setText(Integer.toString(number));

			if (!"".equals(product.getProductImage()) && product.getProductImage() != null)
			{
				String imageUrl = product.getProductImage().replace(" ", "");
				viewHolder.icon.setTag(imageUrl);
				AsyncImageLoader.ImageCallback imageCallback = new AsyncImageLoader.ImageCallback()
				{
					@Override
					public void imageLoaded(Bitmap imageDrawable, String imageUrl)
					{
						ImageView imageViewByTag = (ImageView) lvProductCategory.findViewWithTag(imageUrl);
						if (imageDrawable != null && imageViewByTag != null)
						{
							imageViewByTag.setBackgroundDrawable(new BitmapDrawable(imageDrawable));
						}
					}
				};

				// Stored in the activity field rather than a local so that onDestroy can recycle
				// it.
				bitmap = AsyncImageLoader.loadDrawable(imageUrl, imageCallback);
				if (bitmap == null)
				{
					viewHolder.icon.setBackgroundResource(R.drawable.defaultuser);
				}
				else
				{
					viewHolder.icon.setBackgroundDrawable(new BitmapDrawable(bitmap));
				}
			}
			return row;
		}

		class ViewHolder
		{
			ImageView icon;
			TextView price;
			TextView description;
			Button btn_number;
			Button btn_purchase;
		}
	}
}
