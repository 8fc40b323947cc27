/*
 * Runs a shopping-cart screen that swaps four views inside one container: the cart list, a product
 * detail page, a saved-recipient list and a recipient edit form. Cart items come from the
 * ProductShoppingCart singleton. Count changes and deletes are announced by broadcasts, and
 * deletes are also written to the SETTINGINFOS preferences as Product<i> strings. Recipients are
 * stored there as semicolon-joined Contact<i> strings with a CONTACTNUM count, and mLastChoosed is
 * the shared index that the list, modify, delete and next actions all read. Checkout sends
 * MallproductTransExpenses first, then MalljfpaySubmitPayInfo from handleResult, and only after
 * both succeed opens the payment screen.
 */
package com.vallanor.impay.shop;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.impay.base.AlwaysMarqueeTextView;
import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.data.ContactInfo;
import com.vallanor.impay.data.ProductInfo;
import com.vallanor.impay.encoder.MoneyEncoder;
import com.vallanor.impay.hotel.AsyncImageLoader;
import com.vallanor.impay.ui.tyb.CommonPayMethodActivity;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.xml.EpaymentXMLData;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 描述:浏览购物车界面
 */
public class ProductShoppingActivity extends BaseActivity{
	
	private LayoutInflater inflater;//实例化布局管理器的变量 
	private LinearLayout shoppingListLayout;//浏览购物车的父布局对象
	private LinearLayout bottomLayout;//底部的布局对象
	private Button mBtnBack;//返回按钮
	private Button mBtnAdd;//添加按钮
	private Button mBtnPSGoToShopping;//继续购物按钮
	private Button mBtnPSGoToPay;//去支付按钮
	private EditText mEtCDName;//收货入姓名
	private EditText mEtCDAddress;//收货入地址
	private EditText mEtCDPost;//收货入邮编
	private EditText mEtCDPhoneNum;//收货入手机号码
	private TextView mTvCDCity;//收货入所在城市
	private Button mBtnCDCity;//收货入所在城市（按钮）
	private Button mBtnCDSave;//保存收货人信息按钮
	private Button mBtnCDCancel;//取消收货人信息按钮
	private Button mBtnCMModify;//修改收货人信息按钮
	private Button mBtnCMDelete;//删除收货人信息按钮
	private Button mBtnCMNext;//下一步按钮
	private TextView tv_number;//数量文本
	private ListView mLvContact;// 收货人列表的控件对象
	private ImageView iv;//商品详细界面的图片显示控件对象
	/**
	 * Index which in the chooser maps to a count of which+1, so the selectable purchase counts run
	 * from 1 to 19.
	 */
	private String[] numberArr={"1","2","3","4","5","6","7","8","9","10","11","12","13","14","15","16","17","18","19"};//数量下拉列表
	View contactView01;//收货人信息列表布局对象
	View contactView02;//收货人信息详细信息布局对象
	private ButtonOnClickListener listener_btn =  null; // 事件监听对象
	private ProductShoppingCart instance_shoppingCart = null; // 定义购物车对象
    private ArrayList<ProductInfo> productInfoList = null;// 商品列表,购物车浏览
	/**
	 * Holds at most one element after a purchase click, because the list is cleared before each
	 * add.
	 */
	private ArrayList<ProductInfo> productDetailList = new ArrayList<ProductInfo>();// 商品列表,商品详细
	/**
	 * Sum of per-contact address line counts, filled in getData and used in initContactListView to
	 * size the contact list.
	 */
	private int nLinesCount=0;// 地址行数
	private int number=1;//商品默认数量
	/**
	 * Position of the selected recipient, used both as an index into contactInfoMapList and as the
	 * i in the Contact<i> preference key; reset to 0 whenever the contact list is rebuilt or a
	 * contact is deleted.
	 */
	private int mLastChoosed = 0; // 定义一个这次选择的编号
	private SimpleAdapter listItemAdapter = null;//定义列表适配器的对象
	/**
	 * Backing data of the contact SimpleAdapter; each map holds the image, name, city, address,
	 * phone and post keys parsed in getData.
	 */
	private List<Map<String, Object>> contactInfoMapList=new ArrayList<Map<String, Object>>(); // 用来保存单一收货人信息
	private List<Map<String, Object>> productInfoMapList=new ArrayList<Map<String, Object>>(); // 用来保存最终的商品信息
	private String[] cityArr={"北京市","天津市","上海市","深圳市","重庆市","安徽省","福建省","广东省","广西省","贵州省","河北省","河南省","海南省","黑龙江省",
			"湖北省","湖南省","吉林省","江苏省","江西省","辽宁省","内蒙古省","宁夏省","青海省","山东省","山西省","陕西省","四川省","西藏省","新疆省","云南省","浙江省"};// 省份列表,购物车浏览
	private ContactInfo contactInfo = null; // 定义联系人对象,购物车浏览
	/**
	 * Read by initContactView02 to pick the title and prefill, and by the save listener to choose
	 * between appending a new key and overwriting Contact<mLastChoosed>.
	 */
	private String mszContactAction = null; // 定义联系人操作方式 选项： add 增加、modify 修改,购物车浏览
	/**
	 * Only ever set to true, by the pay button; initContactView01 shows the Next button only when
	 * this is set, the cart is non-empty and at least one contact exists.
	 */
	private boolean mIsGoToPay = false; // 用户去支付,购物车浏览
	/**
	 * Points at the product currently shown on the detail page; the basket row click replaces it
	 * with the row's own object.
	 */
	private ProductInfo productInfo = null; // 自定义产品信息,购物车浏览
	/**
	 * Goods total from the first checkout request, kept so handleResult can add the amount
	 * returned by the server before the second request.
	 */
	private int totalAmount = 0;//商品总金额
    /**
     * Bitmap of the detail page image, kept in a field so onDestroy can recycle it.
     */
    Bitmap	bitmap = null;//商品图片的对象
	
	
	 /**
	  * Single click handler shared by most buttons on every screen, dispatching on the view id.
	  * Before dispatching, it hides the soft keyboard whenever the window has a token.
	  */
	 class ButtonOnClickListener implements OnClickListener{//事件响应类对象，当点击对应的按钮时编写响应的方法
		@Override
		public void onClick(View v) {
			//点击按钮取消编辑输入框
			View view = getWindow().peekDecorView();
			if (view != null&&view.getWindowToken()!=null) {
				InputMethodManager inputmanger = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
			    }

			// Asks the host, via a SwitchTab broadcast with tab 0, to show the first tab so the
			// user can keep shopping.
			if(v.getId()==R.id.btnshopping_continue){//购物车列表下面的继续购物按钮
				//发送切换标签页的广播
				Intent it = new Intent("SwitchTab"); 
				it.putExtra("tab", 0); //传递参数
				sendBroadcast(it);//发送广播
			}else if(v.getId()==R.id.btnshopping_pay){//购物车列表下面的去支付按钮
				// Recorded before the contact list is built, because initContactView01 reads this
				// flag to decide whether Next is visible.
				mIsGoToPay = true; // 用户要去支付
				bottomLayout.setVisibility(View.GONE); //隐藏购物车列表底部
				initContactView01();//初始化收货人列表
			}else if(v.getId()==R.id.btn_add){//右上角的+按钮
				LogUtil.printInfo("add contact info");//打印日志
				// New recipients are allowed only while fewer than three are stored; at three or
				// more a toast is shown and no form opens.
				int contactNum = mSettings.getInt("CONTACTNUM", 0);//根据自定义数据存储的键取对应的值
				if (contactNum < 3) {//判断是否小于3
					mszContactAction = "add"; // 标志为新增
					initContactView02();//初始化联系人信息 
				} else {//已满3个，打印提示信息
					Toast.makeText(ProductShoppingActivity.this, getResources().getString(R.string.msg_error_contact_box_is_full), Toast.LENGTH_SHORT).show();
				}
			}else if(v.getId()==R.id.btn_back){//商品详细信息页面左上角的返回按钮
				// The back button's label encodes which screen is showing: initContactView02 sets
				// it to button_prev, so that label means the edit form is open and back returns to
				// the contact list, while any other label returns to the cart list.
				if(((Button)v).getText().toString().equals(getResources().getString(R.string.button_prev))){//判断返回按钮是否显示字符串
					//移除main页面的指定索引上的视图，以便布局页面的布局
					shoppingListLayout.removeView(contactView02);
					initContactView01();
				}else{
					mBtnBack.setVisibility(View.GONE); // 直接设置另一个标题按钮隐藏
					//购物车列表初始化
					initShoppingBasketView();
				}
			}else if(v.getId()==R.id.btncl_modify_contact){//修改按钮
				//读取选中的联系方式信息
				Map<String,Object>  tmpInfoMap = contactInfoMapList.get(mLastChoosed); // 获取选中的用户
				contactInfo.setContactName(tmpInfoMap.get("contact_items_name").toString()); // 赋值姓名
				contactInfo.setContactCity(tmpInfoMap.get("contact_items_city").toString()); // 赋值城市
				contactInfo.setContactAddress(tmpInfoMap.get("contact_items_address").toString()); // 赋值地址
				contactInfo.setContactPost(tmpInfoMap.get("contact_items_post").toString()); // 赋值邮编
				contactInfo.setContactPhoneNum(tmpInfoMap.get("contact_items_phonenum").toString()); // 赋值手机号码
				
				mszContactAction = "modify"; // 标志为修改操作
				initContactView02();	//初始化编辑或增加联系人信息	
			}else if(v.getId()==R.id.btncl_delete_contact){//删除按钮
                // 添加提示
    			new AlertDialog.Builder(ProductShoppingActivity.this) 
    				.setTitle("提示信息")
    				.setMessage("是否要删除联系人信息?")
    				.setPositiveButton("确定", new DialogInterface.OnClickListener() { 
    					@Override
    					public void onClick(DialogInterface dialog, int whichButton) 
    					{
    						// Deletion shifts later entries down one key. With 3 contacts and the
    						// middle one (index 1) selected, contactNum drops to 2, then Contact1
    						// takes Contact2's string and Contact2 takes the Contact3 value, which
    						// reads as the empty default.
    						mSettings = getSharedPreferences("SETTINGINFOS", MODE_PRIVATE);
							int contactNum = mSettings.getInt("CONTACTNUM", 0);
							contactNum--;
							//减去一个，并且重新保存
							mSettings.edit().putInt("CONTACTNUM", contactNum).commit();								
							// When the last remaining contact is removed, Contact0 is blanked, and
							// getData then skips it because it reads nothing for a zero count.
							if (contactNum == 0) {
								mSettings.edit().putString("Contact" + Integer.toString(contactNum), "").commit();
							} else {
								for ( int i = mLastChoosed; i <=contactNum; i++)	{
									String contactInfo = mSettings.getString("Contact" + Integer.toString(i+1), "");
									//把后面的数值向前移动一位
									mSettings.edit().putString("Contact" + Integer.toString(i),contactInfo).commit();
								}
							} 
							// Selection goes back to the first row, matching the selected icon
							// getData gives to index 0.
							mLastChoosed = 0;
							initContactListView();
    					} 
    				})
    				.setNegativeButton("取消", null)
    				.show(); 				 				
			}else if(v.getId() == R.id.btnAmount || v.getId() == R.id.tvLblAmount_content){//商品详细页面的数量按钮
				// Each time the count dialog opens, the pending count restarts at 1, so cancelling
				// the dialog leaves a purchase click adding 1.
				number=1;//重置数量为1
				new AlertDialog.Builder(ProductShoppingActivity.this)
				.setTitle(R.string.msg_please_choose)
				.setItems(numberArr, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						tv_number.setText(numberArr[which]);
						number=which+1;
					}
				}).show();
			}else if(v.getId() == R.id.btnAddtoCart){//商品详细页面的购买按钮
				// The list holds the same object as productInfo, so the cart item itself gains the
				// chosen count. For example, an item at 2 with 5 chosen becomes 7, and that object
				// is then broadcast as a Change.
				Intent it = new Intent("Change");
				if(productDetailList != null)//判断商品详细是否为空
					productDetailList.clear();//清除商品详细
				productDetailList.add(productInfo);//添加商品至商品详细列表
				//在原有数量上累加所选数量
				productDetailList.get(0).setProductPurchaseNum(number+productInfo.getProductPurchaseNum());//设置商品数量
				it.putExtra("productInfo", productDetailList.get(0)); //传递购物车列表的产品信息
				sendBroadcast(it);   //发送广播                 
			}else if(v.getId()==R.id.tvcd_city || v.getId()==R.id.btncd_city){
				//收货人地址中的城市库设置
				new AlertDialog.Builder(ProductShoppingActivity.this)
				.setTitle("请选择")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setItems(cityArr, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Only the displayed text changes here; the save listener later reads the
						// city back from this TextView.
						mTvCDCity.setText(cityArr[which]);
						dialog.dismiss();
					}
				}).show();
			}

		};
	}

	/**************************************** 事件定义  开始 *****************************************/	
	/** 
	 * 收货人信息中的取消按钮事件监听
	 */
	private OnClickListener listener_cdcancel = new OnClickListener() {

		// Drops the edit form and rebuilds the contact list without writing anything.
		@Override
		public void onClick(View v) {
			//移除main页面的指定索引上的视图，以便重新布局页面
			shoppingListLayout.removeView(contactView02);
			/* 重新初始化联系人信息 */
			initContactView01();	
		}
	};	
	
	/** 
	 * 收货人信息中的保存按钮事件监听
	 */
	private OnClickListener listener_cdsave = new OnClickListener() {

		@Override
		public void onClick(View v) {
            //在保存时，点击保存的时候取消编辑输入框
			View view = getWindow().peekDecorView();
			if (view != null&&view.getWindowToken()!=null) {
				InputMethodManager inputmanger = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
			    }

			/* 判断输入的值是否符合规范 */
			if(mEtCDName.getText().toString().equals("")) {
				Toast.makeText(ProductShoppingActivity.this, getResources().getString(R.string.msg_error_contact_name_is_empty), Toast.LENGTH_SHORT).show();
			}else if(mEtCDAddress.getText().toString().equals("")) {
				Toast.makeText(ProductShoppingActivity.this, getResources().getString(R.string.msg_error_contact_address_is_empty), Toast.LENGTH_SHORT).show();
			}else if(mEtCDPost.getText().toString().equals("")) {
				Toast.makeText(ProductShoppingActivity.this, getResources().getString(R.string.msg_error_contact_post_is_empty), Toast.LENGTH_SHORT).show();
			}else if(mEtCDPhoneNum.getText().toString().equals("")) {
				Toast.makeText(ProductShoppingActivity.this, getResources().getString(R.string.msg_error_contact_phone_number_is_empty), Toast.LENGTH_SHORT).show();
			} else {			
				/* 按格式存入联系信息：姓名;城市;地址;手机号码;邮政编码 */				
				String contactInfoStr=mEtCDName.getText().toString()+";";
				contactInfoStr+= mTvCDCity.getText().toString()+";";
				contactInfoStr+= mEtCDAddress.getText().toString()+";";
				contactInfoStr+= mEtCDPhoneNum.getText().toString()+";";
				contactInfoStr+=mEtCDPost.getText().toString();	
				
				mSettings = getSharedPreferences("SETTINGINFOS", MODE_PRIVATE);
				// Add writes the new entry at the current count and then increments it, so with 2
				// stored the new contact lands at Contact2 and CONTACTNUM becomes 3.
				if (mszContactAction.equals("add")) {//增加联系人
					int contactNum = mSettings.getInt("CONTACTNUM", 0);
					mSettings.edit().putString("Contact" + Integer.toString(contactNum), contactInfoStr).commit();//按格式存入联系人信息
					contactNum++;
					mSettings.edit().putInt("CONTACTNUM", contactNum).commit();// 联系人个数写入到XML文件
				}else{//修改联系人
					// Modify overwrites the entry at the selected index and leaves the count
					// unchanged.
					int index = mLastChoosed;
					mSettings.edit().putString("Contact" + Integer.toString(index), contactInfoStr).commit();//按格式存入联系人信息
				}
				// Rebuilding the list re-reads preferences, so the saved change appears at once
				// and the selection returns to the first row.
				initContactView01();				
			}		
		}
	};	
	
	/** 
	 * 收货人列表下面的下一步按钮
	 */
	private OnClickListener listener_nextcl = new OnClickListener() {

		public void onClick(View v) {
			// Builds both the goods total and a JSON array string by hand, one object per cart
			// item with barCode, amount, spec and provider.
			int amount = 0; // 总金额
			String products="["; // 最终的商品信息
			for(ProductInfo pdtInfo:productInfoList){
				// Prices are parsed as plain integers and multiplied by the purchase count; for
				// example, a price string of 1500 with a count of 2 adds 3000.
				amount += Integer.parseInt(pdtInfo.getProductSellPrice()) * pdtInfo.getProductPurchaseNum();	
				products += "{\"barCode\":\"";
				products += pdtInfo.getProductBarcode();
				products += "\",";
				products += "\"amount\":\"";
				products += Integer.toString(pdtInfo.getProductPurchaseNum());
				products += "\",";
				
				products += "\"spec\":\"";					
				// A blank spec or provider is sent as an empty string rather than omitted, so
				// every object has the same four keys.
				if(!StringUtils.isBlank(pdtInfo.getProductSpec())){
					products += pdtInfo.getProductSpec();
				}
				products += "\",";
				products += "\"provider\":\"";					
				if(!StringUtils.isBlank(pdtInfo.getProductProvider())){
					products += pdtInfo.getProductProvider();
				}
				products += "\"},";
			}					
			// Removes the comma after the last object. The Next button is shown only for a
			// non-empty cart, so at least one object precedes that comma.
			products = products.substring(0, products.length()-1);
			products += "]";
			
			// Marks this as the first of the two checkout requests; handleResult checks this
			// action name to decide what happens next.
			payInfo.setDoAction("MallproductTransExpenses");	
			payInfo.getNetShoppingEx().setProducts(products);
			
			Map<String,Object>  tmpInfoMap = contactInfoMapList.get(mLastChoosed); // 获取选中的用户				
			ContactInfo contactInfo = new ContactInfo();		
			
			// Recipient ids are 1-based, so the first stored contact is sent as address id 1.
			contactInfo.setContactId(mLastChoosed+1);
			contactInfo.setContactName(tmpInfoMap.get("contact_items_name").toString());
			contactInfo.setContactCity(tmpInfoMap.get("contact_items_city").toString());
			contactInfo.setContactAddress(tmpInfoMap.get("contact_items_address").toString());
			contactInfo.setContactPost(tmpInfoMap.get("contact_items_post").toString());
			contactInfo.setContactPhoneNum(tmpInfoMap.get("contact_items_phonenum").toString());				
			
			// Stored so handleResult can add the server-returned amount to this goods total when
			// it builds the second request.
			totalAmount = amount;
			LogUtil.printInfo("products:"+products);
			payInfo.getNetShoppingEx().setProducts(products);					
			
			payInfo.getNetShoppingEx().setTransAmount(Integer.toString(amount));//商品总金额隐藏设置
			payInfo.getNetShoppingEx().setAddressId(Integer.toString(contactInfo.getContactId()));//跟随收货人ID
			payInfo.getNetShoppingEx().setContact(contactInfo.getContactName());//收货人姓名
			payInfo.getNetShoppingEx().setProvince(contactInfo.getContactCity());//收货城市
			payInfo.getNetShoppingEx().setDetailAddress(contactInfo.getContactAddress());//收货详细地址
			payInfo.getNetShoppingEx().setPhone(contactInfo.getContactPhoneNum());//收货手机号码
			payInfo.getNetShoppingEx().setPostalCode(contactInfo.getContactPost());//收货邮编
			payInfo.getNetShoppingEx().setRemark("");//备注 
			// Starts the first request; its response arrives in handleResult.
			startActionForQZ(getResources().getString(R.string.msg_wait_to_load));//发送请求
		}
	};	
	
	/**************************************** 事件定义  结束 *****************************************/
	
	
	/**
	 * 初始化购物车界面
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super. onCreate(savedInstanceState);
		setContentView(R.layout. product_shopping); // 设置当前对应的界面布局
		LogUtil.printInfo("onCreate ShoppingActivity");//打印日志
		// Keeps the keyboard closed when the screen opens, because the edit form's fields exist
		// only after the user reaches it.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);//设置软键盘，平时隐藏
        //初始化网络请求
		initNetwork();
		//定义购物车界面商品属性对象
		productInfo = new ProductInfo();
		//定义购物车界面系统属性对象
		contactInfo = new ContactInfo();
		
		listener_btn = new ButtonOnClickListener();//初始化自定义的是事件监听方法				   
		// Cart contents come from a process-wide singleton, so items added on other screens appear
		// here.
		instance_shoppingCart = ProductShoppingCart.getInstance();//单例购物车初始化
		productInfoList = instance_shoppingCart.getProductList();//从单例购物车中取出商品列表
		//取出linearlayout的对象
		bottomLayout = (LinearLayout) findViewById(R.id.llshopping_sub02);//底部的布局对象
		shoppingListLayout = (LinearLayout) findViewById(R.id.llshopping_sub03);//浏览购物车的父布局对象
		//获取继续购物的按钮,根据不同的功能监听来分
		mBtnPSGoToShopping = (Button) findViewById(R.id.btnshopping_continue); // 继续购物按钮
		mBtnPSGoToShopping.setOnClickListener(listener_btn);
		mBtnPSGoToPay = (Button) findViewById(R.id.btnshopping_pay);// 去支付按钮
		mBtnPSGoToPay.setOnClickListener(listener_btn);		
		mBtnBack = (Button)findViewById(R.id.btn_back);// 返回按钮
		// The back button starts hidden because the first view shown is the cart list, which has
		// no back target.
		mBtnBack.setVisibility(View.GONE); // 隐藏
		mBtnAdd = (Button)findViewById(R.id.btn_add);//添加按钮
		mBtnAdd.setText(R.string.button_add);
		
		//注册监听事件
		mBtnAdd.setOnClickListener(listener_btn);	
		// Add and back share listener_btn, which tells the buttons apart by id and, for back, by
		// the current label.
		mBtnBack.setOnClickListener(listener_btn);	

		//为取出界面的layout做准备 
		inflater=ProductShoppingActivity.this.getLayoutInflater();			

		/* 初始化购物列表 */
		initShoppingBasketView();		
	}
	
	/**
	 * 描述: 销毁方法 
	 */
	protected void onDestroy() {
		//打印日志
		LogUtil.printInfo("onDestroy ProductShoppingActivity");
		
		// Clears the in-progress flag so no pending request result is treated as still running.
		isRunning=false;//设置正在运行的标致为false
		//清除主界面所有的内容
		shoppingListLayout.removeAllViews();	
		listItemAdapter = null;
		if ( contactInfoMapList != null )
			contactInfoMapList.clear();
		if ( productInfoMapList != null )
			productInfoMapList.clear();
		productInfo.clear();// 清楚商品对象
		// Empties the shared cart singleton and drops this screen's reference to it, so the cart
		// does not outlive the activity.
		instance_shoppingCart.clear();//清除购物车中的数据
		instance_shoppingCart = null;//把购物车至空

		/* 清除内存中的图片 */
		AsyncImageLoader.clearImageMap();
		
		// Only the detail page bitmap is recycled here; row bitmaps are local to
		// initShoppingBasketView.
		if(bitmap != null && !bitmap.isRecycled()){//回收图片
		   bitmap.recycle();
		}
		bitmap = null;
		System.gc();
	    super.onDestroy();
	}

	/**
	 * 描述: 从前一个界面进入购物车画面（需要重新初始化购物车画面） 
	 */
	@Override
	protected void onResume() {
		// Each time the screen becomes visible, the cart list is rebuilt, so any detail or contact
		// view open before the pause is replaced by the cart view.
		initShoppingBasketView();//重新加载购物车列表
		super.onResume();
	}
	
	/**
	 * 描述: 暂停方法 
	 */
	protected void onPause() {
	    super.onPause();
	}
			
	/**************************************** 主逻辑方法 开始 *********************************/	
	
	/**
	 * 描述: 初始化商品相信信息界面 
	 */
	private void initProductDetail(){
		// Replaces whatever view was showing; the back button then reads the cart title, which
		// listener_btn treats as return to the cart.
		shoppingListLayout.removeAllViews();//移除所有视图，就是所有内容
		initTitle(R.string.title_product_detail);//初始化标致，并给标致赋值
		mBtnAdd.setVisibility(View.GONE);//添加按钮隐藏
		mBtnBack.setVisibility(View.VISIBLE);
		mBtnBack.setText(R.string.title_product_shopping_cart);
		bottomLayout.setVisibility(View.GONE);//此界面底部布局隐藏

		View detailView=inflater.inflate(R.layout.product_detail , null);//初始化商品详细界面的布局对象
		iv=(ImageView)detailView.findViewById(R.id.ivProductIcon); //商品详细图片显示页面
		TextView description=(TextView)detailView.findViewById(R.id.tvDescription);//商品描述显示页面
		TextView price=(TextView)detailView.findViewById(R.id.tv_price);//商品名称、价格、折扣价显示页面
		Button btn_number=(Button)detailView.findViewById(R.id.btnAmount);//商品详细页面数量显示名称
		Button btn_purchase=(Button)detailView.findViewById(R.id.btnAddtoCart);//商品详细页面购买按钮
		tv_number=(TextView)detailView.findViewById(R.id.tvLblAmount_content); //数量 
		tv_number.setOnClickListener(listener_btn);
		btn_number.setOnClickListener(listener_btn);
		btn_purchase.setOnClickListener(listener_btn);

		//把productInfo中的商品信息显示到详细页面
		if(productInfo!=null){
			description.setText(productInfo.getProductInfo());
			price.setText(MessageFormat.format(getResources().getString(R.string.text_product_price),productInfo.getProductName(),
					MoneyEncoder.decodeFormat(productInfo.getProductSellPrice()),MoneyEncoder.decodeFormat(productInfo.getProductCostPrice())));
			// Shows the item's current cart count, while a purchase click adds the separately
			// chosen number on top of it.
			tv_number.setText(Integer.toString(productInfo.getProductPurchaseNum()));
			// Images load only for a non-empty URL, with spaces removed. A null return from
			// loadDrawable shows the default drawable, and the callback later sets the image if it
			// delivers a non-null bitmap.
			if(!"".equals(productInfo.getProductImage()) && productInfo.getProductImage() != null){
				String url = productInfo.getProductImage().replace(" ", "");
				iv.setTag(url);
				bitmap = AsyncImageLoader.loadDrawable(url, new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
						if(imageDrawable!=null && iv!=null ){
							iv.setBackgroundDrawable(new BitmapDrawable(imageDrawable));
						}
					}			
				});		
				if(bitmap == null){ // 使用本地图片
					iv.setBackgroundResource(R.drawable.defaultuser);
				}else{
					iv.setBackgroundDrawable(new BitmapDrawable(bitmap));
				}				
			}			
		}
		//显示商品详细布局画面
		shoppingListLayout.addView(detailView);
	}

	/**
	 * 描述: 初始化购物车画面
	 */
	private void initShoppingBasketView(){
		// Rebuilds the whole list from productInfoList, so every call reflects the current items
		// and counts.
		shoppingListLayout.removeAllViews();
		initTitle(R.string.title_product_shopping_cart);
		mBtnAdd.setVisibility(View.GONE);//隐藏+键
		
		bottomLayout.setVisibility(View.VISIBLE);
		
		
		//商品信息列表，每个商品生成一个条目
		for(final ProductInfo pdtInfo:productInfoList){
			final  View shoppingBasketView=inflater.inflate(R.layout.productshoppingbasket , null);
			shoppingBasketView.setOnClickListener(new OnClickListener(){//如果点击的是商品购物车item里面的内容，则跳转至商品详细界面
				@Override
				public void onClick(View v) {
					productInfo = pdtInfo;
					// 进入商品相信页面
					initProductDetail();					
				}});
			final ImageView imageView=(ImageView)shoppingBasketView.findViewById(R.id.product_items_image);
			if(!"".equals(pdtInfo.getProductImage()) && pdtInfo.getProductImage() != null){
				String url = pdtInfo.getProductImage().replace(" ", "");
				imageView.setTag(url);
				// This local bitmap is separate from the field used by the detail page, so row
				// images are never recycled in onDestroy.
				Bitmap bitmap = AsyncImageLoader.loadDrawable(url, new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
						if(imageDrawable!=null && imageView!=null ){
							imageView.setBackgroundDrawable(new BitmapDrawable(imageDrawable));
						}
					}			
				});				
				
				if(bitmap == null){ // 使用本地图片
					imageView.setBackgroundResource(R.drawable.defaultuser);
				}else{
					imageView.setBackgroundDrawable(new BitmapDrawable(bitmap));
				}				
			}
			
			AlwaysMarqueeTextView tvProductName=(AlwaysMarqueeTextView)shoppingBasketView.findViewById(R.id.product_items_name);//商品名称
			tvProductName.setText(pdtInfo.getProductName());
			TextView tvProductPrice=(TextView)shoppingBasketView.findViewById(R.id.product_items_price);//商品价格
			tvProductPrice.setText(MoneyEncoder.decodeFormat(pdtInfo.getProductSellPrice()));
			final TextView tvProductNumber=(TextView)shoppingBasketView.findViewById(R.id.product_items_tv_number);//商品数量
			tvProductNumber.setText(Integer.toString(pdtInfo.getProductPurchaseNum()));
			
			// The count text and the drop-down button open the same chooser, which sets the count
			// to the picked value rather than adding to it and then broadcasts a Change with the
			// product.
			tvProductNumber.setOnClickListener(new OnClickListener() { //数量显示
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(ProductShoppingActivity.this)
				.setTitle("请选择")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setItems(numberArr, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						pdtInfo.setProductPurchaseNum(Integer.parseInt(numberArr[which]));
						tvProductNumber.setText(Integer.toString(pdtInfo.getProductPurchaseNum()));
						// 发送数量变更广播
						Intent it = new Intent("Change"); 
						it.putExtra("productInfo", pdtInfo); //传递参数
						sendBroadcast(it);   //发送广播 
						dialog.dismiss();
					}
				}).show();
			}});
			
			Button btnProductNumDrop=(Button)shoppingBasketView.findViewById(R.id.product_items_btn_number);//商品数量下拉框按钮
			btnProductNumDrop.setOnClickListener(new OnClickListener(){//数量下拉按钮点击事件

				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(ProductShoppingActivity.this)
					.setTitle("请选择")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setItems(numberArr, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							pdtInfo.setProductPurchaseNum(Integer.parseInt(numberArr[which]));
							tvProductNumber.setText(Integer.toString(pdtInfo.getProductPurchaseNum()));
							//发送数量变更广播
							Intent it = new Intent("Change"); 
							it.putExtra("productInfo", pdtInfo); //传递参数
							sendBroadcast(it);   //发送广播 
							dialog.dismiss();
						}
					}).show();
				}});
				// The product object is stored as the button's tag, so removal finds the same
				// object in productInfoList.
				ImageButton btnProductItemDelete=(ImageButton)shoppingBasketView.findViewById(R.id.product_items_imgbtn);
				btnProductItemDelete.setTag(pdtInfo);
				btnProductItemDelete.setOnClickListener(new OnClickListener(){//删除按钮点击事件
					@Override
					public void onClick(View v) {
						// Deletion first removes the item, then saves the shortened list to
						// preferences, then rebuilds the rows, and finally broadcasts Delete.
						productInfoList.remove(v.getTag());
						SaveProductShoppingList();
						initShoppingBasketView();
						//发送删除广播					
						Intent it = new Intent("Delete"); 
						sendBroadcast(it);   //发送广播 
					}});
			
			shoppingListLayout.addView(shoppingBasketView,new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));				
		}//循环结束
		// The pay button is made unclickable and greyed when the cart is empty, so the contact
		// flow can only be entered with at least one item.
		if(productInfoList.size()>0){
			mBtnPSGoToPay.setClickable(true);
			mBtnPSGoToPay.setBackgroundResource(R.drawable.btnregisterbg);
		}else{
			mBtnPSGoToPay.setClickable(false);
			mBtnPSGoToPay.setBackgroundResource(R.drawable.graybutton);
		}
	}
	
	/**
	 * 描述: 收货人界面初始化
	 */
	private void initContactView02(){
		// Builds the add or edit recipient form; mszContactAction must already be add or modify,
		// because it is read without a null check.
		shoppingListLayout.removeAllViews();
		mBtnAdd.setVisibility(View.GONE);
		// This label is what listener_btn reads to send back to the contact list instead of the
		// cart.
		mBtnBack.setText(R.string.button_prev);
		//为取出界面的layout做准备
		contactView02=inflater.inflate(R.layout.list_contactdetail , null);
		mBtnCDCancel=(Button)contactView02.findViewById(R.id.btncd_cancel);		//取消按钮
		mBtnCDCancel.setOnClickListener(listener_cdcancel);		
		mBtnCDSave=(Button)contactView02.findViewById(R.id.btncd_save);	        //保存按钮
		mBtnCDSave.setOnClickListener(listener_cdsave);		
		mEtCDName=(EditText)contactView02.findViewById(R.id.etcd_name);			//添加收货人姓名的输入框
		mEtCDName.setHint("输入收货人姓名");
		mEtCDAddress=(EditText)contactView02.findViewById(R.id.etcd_address);	//添加收货人详细地址输入框
		mEtCDAddress.setHint("输入详细地址");
		mEtCDPost=(EditText)contactView02.findViewById(R.id.etcd_post);		    //添加收货人邮编输入框
		mEtCDPost.setHint("输入邮编");
		mEtCDPhoneNum=(EditText)contactView02.findViewById(R.id.etcd_phonenum);	//添加收货人手机号码输入框
		mEtCDPhoneNum.setHint("输入手机号码");
		mTvCDCity=(TextView)contactView02.findViewById(R.id.tvcd_city);			//收货人所在城市选择框，显示部分
		mBtnCDCity=(Button)contactView02.findViewById(R.id.btncd_city);			//收货人所在城市选择框，选择部分
		mTvCDCity.setOnClickListener(listener_btn);
		mBtnCDCity.setOnClickListener(listener_btn);
		ArrayAdapter<String> adapter_city = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, cityArr);
		adapter_city.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// Add mode leaves the fields empty and the city at its layout default; modify mode
		// prefills from contactInfo, which the modify click filled from the selected row.
		if ( mszContactAction.equals("add")){
			initTitle("新增收货人地址");//标题显示
		} else {
			initTitle("修改收货人地址");	
			if (contactInfo != null){
				mEtCDName.setText(contactInfo.getContactName());
				mEtCDAddress.setText(contactInfo.getContactAddress());
				mEtCDPost.setText(contactInfo.getContactPost());
				mEtCDPhoneNum.setText(contactInfo.getContactPhoneNum());
				// Runs over all 31 provinces; if the stored city matches none of them, the city
				// text keeps its layout default.
				for ( int i = 0; i < 31; i++)	{
					if ( contactInfo.getContactCity().equals(cityArr[i])){
						mTvCDCity.setText(cityArr[i]);
						break;
					}
				}
			}
		}
		shoppingListLayout.addView(contactView02);//shoppingListLayout为联系人显示界面的父布局
		
	    //增加收货人姓名的输入框的内容的限制
		mEtCDName.setFilters(new InputFilter[] {new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				if(source.toString().equals("\n")){
					source="";
				} else if (dest.length() >= 8) {
					source="";
				}else if (dend - dstart + (end - start) > 8) {
					source=source.subSequence(start, 8 - (dend - dstart));
				}
				return source;
			}
		} });
		//增加收货人详细地址输入框的内容的限制
		mEtCDAddress.setFilters(new InputFilter[] {new InputFilter() {	
			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				
				if(source.toString().equals("\n")){
					source="";
				} else if (dest.length() >= 28) {
					source="";
				}else if (dend - dstart + (end - start) > 28) {
					source=source.subSequence(start, 28 - (dend - dstart));
				}
				return source;
			}
		} });
}
	
	/**
	 * 描述: 收货人列表
	 */
	private void initContactView01(){
		// The selection restarts at the first row to match the selected icon getData puts on index
		// 0.
		mLastChoosed =0;
		initTitle("收货人地址");		//标题显示
		mBtnBack.setVisibility(View.VISIBLE);
		mBtnBack.setText(R.string.title_product_shopping_cart);
		shoppingListLayout.removeAllViews();	
		mBtnAdd.setVisibility(View.VISIBLE);
		
		contactView01=inflater.inflate(R.layout.list_contact , null);
		mBtnCMModify = (Button) contactView01.findViewById(R.id.btncl_modify_contact);//修改按钮
		mBtnCMDelete = (Button) contactView01.findViewById(R.id.btncl_delete_contact);//删除按钮
		mBtnCMNext   = (Button) contactView01.findViewById(R.id.btncl_next);//下一步按钮
		
		mBtnCMModify.setOnClickListener(listener_btn);
		mBtnCMDelete.setOnClickListener(listener_btn);
		// Next has its own listener because it starts checkout instead of changing screens.
		mBtnCMNext.setOnClickListener(listener_nextcl);
		mLvContact = (ListView) contactView01.findViewById(R.id.lvcl_contact);//显示收货人列表
		// Must run before the Next visibility check below, because getData makes Next visible
		// whenever contacts exist and the check below then narrows that.
		initContactListView();//初始化收货人列表的方法
		shoppingListLayout.addView(contactView01);//shoppingListLayout为联系人显示界面的父布局
		mSettings = getSharedPreferences("SETTINGINFOS", MODE_PRIVATE);
		int contactNum = mSettings.getInt("CONTACTNUM", 0);
		//在这里控制显示下一步的按钮是否显示
		if ((productInfoList.size() > 0 )&&(contactNum>0)&& mIsGoToPay)
			mBtnCMNext.setVisibility(View.VISIBLE);
		else
			mBtnCMNext.setVisibility(View.GONE);
    }

	/**
	 * 描述: 保存信息至自定义数据的xml文件中
	 */
	void SaveProductShoppingList(){
		// Writes the item count to PRODUCTSHOPPINGNUM and each item to Product<i> in list order.
		mSettings = getSharedPreferences("SETTINGINFOS", MODE_PRIVATE);//自定义数据存储
		mSettings.edit().putInt("PRODUCTSHOPPINGNUM",productInfoList.size()).commit();//放入对应购物车的个数
		int index = 0;
		//将信息循环放入自定义的数据存储
		for(ProductInfo tmpPrdInfo:productInfoList){
			// Each product is saved as 13 semicolon-joined fields: id, barcode, name, info, spec,
			// unit, par price, sell price, type, stock flag, provider, purchase count and image
			// URL.
			String productInfoStr = tmpPrdInfo.getProductid() +";";
			productInfoStr += tmpPrdInfo.getProductBarcode()+";";
			productInfoStr += tmpPrdInfo.getProductName()+";";
			productInfoStr += tmpPrdInfo.getProductInfo()+";";
			productInfoStr += tmpPrdInfo.getProductSpec()+";";
			productInfoStr += tmpPrdInfo.getProductUnit()+";";
			productInfoStr += tmpPrdInfo.getProductParPrice()+";";
			productInfoStr += tmpPrdInfo.getProductSellPrice()+";";
			productInfoStr += tmpPrdInfo.getProductType()+";";
			productInfoStr += tmpPrdInfo.getIsInStock()+";";
			productInfoStr += tmpPrdInfo.getProductProvider()+";";
			productInfoStr += Integer.toString(tmpPrdInfo.getProductPurchaseNum())+";";
			productInfoStr += tmpPrdInfo.getProductImage();
			mSettings.edit().putString("Product" +Integer.toString(index), productInfoStr).commit();
			 LogUtil.printInfo("products:"+productInfoStr);
			 index++;
		}
	}
	
	/**
	 * 描述: 初始化收货人地址列表（总店消费）
	 */
	private void initContactListView(){
		List<Map<String, Object>> resultList = getData();//收货人地址列表数据准备
		// A null or empty result hides the list; getData returns null when no contacts are stored.
		if((resultList==null)||(resultList.size()==0)){
			mLvContact.setVisibility(View.GONE);
		}else{
			mLvContact.setVisibility(View.VISIBLE);
			//创建一个适配器，绑定收获单一人地址信息item的数据到对应的控件中
			 listItemAdapter = new SimpleAdapter(this, resultList, R.layout.list_items_contact, 
					new String[] {"contact_items_image","contact_items_name","contact_items_city","contact_items_address","contact_items_phonenum"}, //键
					new int[] {R.id.contact_listitems_image,R.id.contact_listitems_name,R.id.contact_listitems_city,
					R.id.contact_listitems_address,R.id.contact_listitems_phonenumber} //值
			);		
			
			int length = resultList.size();
			//把数据关联到收货人地址列表中
			mLvContact.setAdapter(listItemAdapter);
			//设置收货人地址列表的高度
			View list_layout = contactView01.findViewById(R.id.rlcl_sub01);
			RelativeLayout.LayoutParams listItems_layoutParams = (RelativeLayout.LayoutParams)  list_layout.getLayoutParams(); //创建显示内容布局
			// Height is 120 per row plus 16 per address line. With two contacts whose addresses
			// are 20 and 10 characters, nLinesCount is 3, so the height is 2 × 120 + 3 × 16 = 288.
			listItems_layoutParams.height = length*120+nLinesCount*16;//高度计算，其中120是item的高度，16是地址每增加一行，整个item高度的增加值
			list_layout.setLayoutParams(listItems_layoutParams);//重置布局管理参数对象
			//选中收货人地址列表中的某一项时的事件监听的方法
			mLvContact.setOnItemClickListener(new OnItemClickListener() {
				// Clears the icon of the previous selection, sets it on the tapped row, and stores
				// the new index that modify, delete and Next use.
				public void onItemClick(AdapterView<?> parent,View m,int p,long k){
					ChangeRadioImg(mLastChoosed,false);//改变前一次选择的图片为未选中状态
					ChangeRadioImg(p,true);//改变本次选择的图片为选中状态
					mLastChoosed = p;
				}
			});
		}		
	}
	
	/**
	 * 描述: 给收货人地址列表设置数据（总店消费）
	 */
	private List<Map<String, Object>> getData() {
		//初始化list数组对象
		if ( contactInfoMapList != null )
			contactInfoMapList.clear();
	
		// Re-reads every contact from preferences into contactInfoMapList, which is cleared first
		// so repeated calls do not duplicate rows.
		mSettings = getSharedPreferences("SETTINGINFOS", MODE_PRIVATE);//自定义数据存储对象
		int contactNum = mSettings.getInt("CONTACTNUM", 0);//收取自定义数据中的收货人地址个数
		// The modify, delete and Next buttons follow whether any contact exists; initContactView01
		// narrows Next's visibility afterwards.
		if (contactNum != 0) {
			mBtnCMModify.setVisibility(View.VISIBLE);
			mBtnCMDelete.setVisibility(View.VISIBLE);
			mBtnCMNext.setVisibility(View.VISIBLE);
			nLinesCount = 0;
			for ( int i=0; i <contactNum;i++){
				// 取出用户
				String contactInfo = mSettings.getString("Contact"+Integer.toString(i), "");
				// Empty entries are skipped, so a blank key does not add a row, but later rows
				// then sit one position lower than their Contact<i> key.
				if ( !contactInfo.equals("")) {						
					Map<String,Object> map=new HashMap<String,Object>();
					
					
					//第一个收货人地址默认是为选中的，以后的都不是			
					if(i==0){
						map.put("contact_items_image", R.drawable.select_btn_touch);//选中
					}else{
						map.put("contact_items_image", R.drawable.select_btn_normal);//没有选中
					}
					//把收货人地址每一个字段信息放入数组中，以便后面解析出来
					contactInfo += ";";
					//解析放入收货人地址列表信息
					int nStart = 0;
					int nTag = 0;
					int nEnd = contactInfo.indexOf(";");
					while(nEnd != -1){
						if (nTag==0){
							map.put("contact_items_name", contactInfo.substring(nStart, nEnd));
						} else if (nTag==1){
							map.put("contact_items_city",contactInfo.substring(nStart, nEnd));
						} else if (nTag==2){
							map.put("contact_items_address",contactInfo.substring(nStart, nEnd));
							// Addresses longer than 15 characters count as two display lines and
							// others as one, feeding the list height formula.
							if ((contactInfo.substring(nStart, nEnd)).length() > 15 ) //地址超过15个字的时候
								nLinesCount+=2;
							else
								nLinesCount+=1;
						} else if (nTag==3){
							map.put("contact_items_phonenum", contactInfo.substring(nStart, nEnd));
						} else {
							map.put("contact_items_post", contactInfo.substring(nStart, nEnd));
						}
						// The consumed field is cut off the front of the string and the search
						// restarts from 0, so nStart is always 0 at the next substring.
						nStart = nEnd+1;
						contactInfo = contactInfo.substring(nStart);
						nEnd = contactInfo.indexOf(";");
						nTag++;
						nStart = 0;
					}
					contactInfoMapList.add(map);	
				}
			}
		}else {
			mBtnCMModify.setVisibility(View.GONE);
			mBtnCMDelete.setVisibility(View.GONE);
			mBtnCMNext.setVisibility(View.GONE);
			return null;
		}
		return contactInfoMapList;
	}

	/**
	 * 描述:参数为图标的序号和选择状态，用来改变选中的和其它的图标的状态 
	 */
	private void ChangeRadioImg(int selectedItem,boolean selectedState) {
		//序号有效时更新选中状态
		if (selectedItem >= 0 ){
			// 取出当前序号的元素
			SimpleAdapter adapter = listItemAdapter;
			// The adapter's items are the HashMaps built in getData, so changing the image key
			// here changes the row data and the refresh redraws it.
			@SuppressWarnings("unchecked")
			HashMap<String,Object> map = (HashMap<String, Object>) adapter.getItem(selectedItem);// 获取当前序号的元素	
			//更改状态数据			
			if(selectedState)
			{
				map.put("contact_items_image", R.drawable.select_btn_touch);
			}				
			else
				map.put("contact_items_image", R.drawable.select_btn_normal);
			//适配器刷新界面，相应的内容改变
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 按返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always finishes the activity with result code 128, whichever of the four views is
		// showing.
		if (keyCode == KeyEvent.KEYCODE_BACK ){
			//设置返回主界面成功
			setResult(128);
			finish();	
			return true;
		}
	    return super.onKeyDown(keyCode, event);
	}


	/**************************************** 主逻辑方法 结束 *********************************/
	/**************************************** 结果解析方法 开始 *********************************/
	/**
	 * 描述: 处理请求结果 
	 */
	protected void handleResult(EpaymentXMLData data) {
		
		// A null result or a recorded exception text shows the exception and restores the main
		// view; this path returns before cleanValue.
		if(data==null || !strException.equals("")){//如果解析异常
			isRunning=false;//设置正在加载为false，即加载完成
			Toast.makeText(this, strException, Toast.LENGTH_SHORT).show();//显示异常信息
			shoppingListLayout.setVisibility(View.VISIBLE); // 恢复主画面显示
			isRunning=false;
			return;
		}

		if (data.getResultValue()==null){ 
			isRunning=false;//设置正在加载为false，即加载完成
			Toast.makeText(this, getResources().getString(R.string.msg_error_net_no_response), Toast.LENGTH_SHORT).show(); //打印网络无响应
			shoppingListLayout.setVisibility(View.VISIBLE); // 恢复主画面显示
			isRunning=false;
		} else {if (data.getResultValue().equals("0000")){
			// After the first checkout request succeeds, the action switches to
			// MalljfpaySubmitPayInfo and the amount returned by the server is added to the goods
			// total. For example, a goods total of 3000 plus 500 returned is sent as 3500.
			if ("MallproductTransExpenses".equals(payInfo.getDoAction())){
				payInfo.setDoAction("MalljfpaySubmitPayInfo");
				int amount = totalAmount;
				amount = amount + Integer.parseInt(data.getMoney());
				payInfo.getNetShoppingEx().setTransAmount(Integer.toString(amount));
				
				// Cleared before the second request is started, so that request can run.
				isRunning=false;
				//调用负责异步的方法
				startActionForQZ(getResources().getString(R.string.msg_wait_to_load));//响应的显示信息
			} else {
				//立即支付信息存储
				payInfo.setProductType("商品购买");//商品类型
				// On the second success, the pay info gets the cash amount, fixed merchant and
				// product ids and the order id, and is passed to the payment screen.
				payInfo.setTransactAmount(MoneyEncoder.decodeFormat(data.getCashAmt()));//金额
				payInfo.setMerchantId("0001000003");//商户号
				payInfo.setProductId("0000030001");//产品号
				payInfo.setOrderDesc(data.getOrderId());//订单描述
					        
					  //跳转至立即支付界面 
				Intent intent = new Intent();
					intent.setClass(this, CommonPayMethodActivity.class);
					intent.putExtra("payInfo", payInfo);
					startActivityForResult(intent,0);
					//设置返回主界面成功
					setResult(128);
					// This screen finishes right after launching the payment screen, so the result
					// of startActivityForResult does not come back here.
					finish();
					isRunning=false;

			}
		}else{//显示错误信息
			isRunning=false;
			Toast.makeText(this, getResources().getString(R.string.msg_error)+data.getResultMessage(), Toast.LENGTH_SHORT).show();
			shoppingListLayout.setVisibility(View.VISIBLE); // 恢复主画面显示
		}
		// Runs for every response except the early-return case, resetting the parsed response
		// object.
		data.cleanValue(); // 清空网络请求解析对象
	  }
	}		
}
