/*
 * Searches products by keyword over HTTPS and shows the results page by page in one ListView,
 * which can also switch to a one-item detail view where a quantity is chosen and the product is
 * sent out in an add-to-cart broadcast. A search or next-page click calls doSearch, which runs the
 * request on a worker thread, stores the reply in mEXMLData and posts a message to queryHandler.
 * The handler parses the reply on the UI thread, replaces or appends productList, and adds or
 * removes the next-page footer depending on whether a full page of 25 came back. isRunning,
 * pageIndex and textBeforeQuery are shared across these steps, and isRunning blocks new clicks
 * until the handler clears it. switchPage swaps the header widgets and the footer between list
 * mode and detail mode, and callers set the matching adapter right after calling it.
 */
package com.vallanor.impay.shop;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.data.ProductInfo;
import com.vallanor.impay.encoder.MoneyEncoder;
import com.vallanor.impay.hotel.AsyncImageLoader;
import com.vallanor.impay.https.HttpsUtils;
import com.vallanor.impay.protocol.ProductListResponse;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.xml.EpaymentXMLData;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.simple.parser.ParseException;

public class ProductSearchActivity extends Activity {
    private TextView etKeyword;
    private Button btnSearch;
    private Button btnClear;
    private SharedPreferences mSettings;
    private String textBeforeQuery;
    private ProgressBar mProgress;
    private Button btnBack;
    private TextView tvTitle;
    private View footView;
    private ButtonOnClickListener listener_btn;
    /**
     * Cart singleton, used to preselect the quantity in the detail row; it is cleared and dropped
     * in onDestroy.
     */
    private ProductShoppingCart instance_shoppingCart = ProductShoppingCart.getInstance();
    private ListView lvProducts;
    private ProductListResponse productListResponse;
    /**
     * Every result page loaded so far for the current keyword; null until the first successful
     * search, and shared by reference with MyAdapter.
     */
    private ArrayList<ProductInfo> productList;
    /**
     * Holds at most one product, the row last tapped; pdAdapter shows it and add-to-cart reads
     * index 0.
     */
    private ArrayList<ProductInfo> productDetailList = new ArrayList<ProductInfo>();
    /**
     * Set by the quantity dialog to which + 1, so it falls in 1..19, and reset from the cart each
     * time the detail row is drawn.
     */
    private int number = 1;// 购买产品的数量 
    private ProductDetailAdapter pdAdapter = null;
    private MyAdapter adapter = null;
    private HttpsUtils mHttpsUtil = HttpsUtils.getInstance();
    /**
     * A reply shorter than this is taken as the last page and the footer is removed; a full page
     * keeps it.
     */
    private static final int COUNT_PER_PAGE = 25;
    private EpaymentXMLData mEXMLData = null;
    /**
     * Built once in onCreate and reused for every query; doSearch changes only the search name and
     * the page index.
     */
    private PayInfo payInfo = null; // 支付请求
    private Thread queryThread;
    /**
     * 0 for a new search, raised by each footer click; the handler uses it to choose between
     * replacing and appending.
     */
    private int pageIndex = 0;
    /**
     * Set true before a query starts and cleared by the handler or onDestroy; the worker posts its
     * result only while it is true.
     */
    private boolean isRunning = false;
    /**
     * Records that switchPage(1) took the footer off, so switchPage(0) knows to put it back.
     */
    private boolean footerRemoved = false;
    private RelativeLayout rlSearchView;
    private TextView tv_number;
    /**
     * Dialog labels; the tapped index maps to quantity index + 1, so tapping "3" at index 2 gives
     * 3.
     */
    private String[] numberArr = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14",
            "15", "16", "17", "18", "19"};
    /**
     * Last image returned at once for the detail row, kept so onDestroy can recycle it.
     */
    Bitmap bitmap = null;  

    /**
     * Runs on the main thread, so all list and view changes for a finished query happen here
     * rather than on the worker.
     */
    private Handler queryHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only the worker's message code is handled; any other message leaves the spinner
            // showing.
            if (msg.what == 0x108) {
                // 已经查询返回，看看是否输入字符串是否已经被改变
                if (etKeyword.getText().toString().equals(textBeforeQuery)) {
                    // Null means the worker's request threw an exception.
                    if (mEXMLData == null) {
                        Toast.makeText(ProductSearchActivity.this, ProductSearchActivity.this.getResources().getString(R.string.msg_error_net_no_response), Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        String resultStr = mEXMLData.getJSONData();
                        LogUtil.printInfo(resultStr);
                        if (StringUtils.isBlank(resultStr)) {
                            Toast.makeText(ProductSearchActivity.this, ProductSearchActivity.this.getResources().getString(R.string.msg_error_net_no_response), Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            productListResponse = new ProductListResponse();
                            try {
                                productListResponse.parseResponse(resultStr);
                                // Result code "0000" takes the success path; any other code leaves
                                // productList as it was.
                                if ("0000".equals(productListResponse.getResultCode())) {
                                    if (pageIndex == 0) {
                                        productList = productListResponse.getList();
                                        LogUtil.printInfo("product number:" + (productList == null ? 0 : productList.size()));
                                        // For example, 12 items remove the footer because no
                                        // further page is expected, while exactly 25 keep it or
                                        // add it.
                                        if (productList == null || productList.size() < COUNT_PER_PAGE) {
                                            if (lvProducts.getFooterViewsCount() > 0)
                                                lvProducts.removeFooterView(footView);
                                        } else {
                                            LogUtil.printInfo("footer view count number:"
                                                    + lvProducts.getFooterViewsCount());
                                            if (lvProducts.getFooterViewsCount() <= 0) {
                                                lvProducts.addFooterView(footView);
                                                // The adapter is set again after adding the footer
                                                // so that the ListView wraps it with the new footer
                                                // row.
                                                lvProducts.setAdapter(adapter);
                                            }
                                        }
                                    } else {
                                        // Next-page path: items are appended to the existing list,
                                        // and an empty or null reply adds nothing but still
                                        // removes the footer.
                                        ArrayList<ProductInfo> retList = productListResponse.getList();
                                        if (retList != null && retList.size() > 0)
                                            productList.addAll(retList);
                                        if (retList == null || retList.size() < COUNT_PER_PAGE) {
                                            if (lvProducts.getFooterViewsCount() > 0)
                                                lvProducts.removeFooterView(footView);
                                        } else {
                                            if (lvProducts.getFooterViewsCount() <= 0) {
                                                lvProducts.addFooterView(footView);
                                                lvProducts.setAdapter(adapter);
                                            }
                                        }
                                    }
                                    // The adapter gets the same list reference, so the appended
                                    // items show after the change is signalled.
                                    adapter.setList(productList);
                                    adapter.notifyDataSetChanged();
                                } else if ("0002".equals(productListResponse.getResultCode())) {
                                    // 客户端需要更新客户端
                                    new AlertDialog.Builder(ProductSearchActivity.this).setTitle("提示信息")
                                            .setMessage(R.string.msg_error_client_expired)
                                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Hands result code 0x80 back to the calling
                                                    // activity before this screen closes.
                                                    setResult(0x80);
                                                    finish();
                                                }
                                            }).show();
                                } else {
                                    // 其它返回
                                    if (lvProducts.getFooterViewsCount() > 0)
                                        lvProducts.removeFooterView(footView);
                                    // Any other result code removes the footer and shows the
                                    // server's message text.
                                    Toast.makeText(ProductSearchActivity.this,
                                            productListResponse.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            } catch (ParseException e) {
                                // A parse failure is only logged; the list is unchanged and the
                                // spinner is still reset below.
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // Runs for every handled message whatever branch was taken, restoring the search
                // button and allowing the next query.
                mProgress.setVisibility(View.GONE);
                btnSearch.setVisibility(View.VISIBLE);
                isRunning = false;
            }
        }
    };

    /**
     * 0 selects list mode; any other value selects detail mode with the back button and title
     * showing.
     */
    private void switchPage(int which) {
        if (which == 0) {
            btnBack.setVisibility(View.GONE);
            tvTitle.setVisibility(View.GONE);
            btnSearch.setVisibility(View.VISIBLE);
            rlSearchView.setVisibility(View.VISIBLE);
            // Callers set the result adapter right after this, so the footer is wrapped with it.
            if (footerRemoved && lvProducts.getFooterViewsCount() <= 0) {
                lvProducts.addFooterView(footView);
            }
            // Cleared even when the footer was not re-added, so later detail trips start from a
            // fresh flag.
            footerRemoved = false;
        } else {
            tvTitle.setVisibility(View.VISIBLE);
            
            btnBack.setVisibility(View.VISIBLE);
            btnSearch.setVisibility(View.GONE);
            rlSearchView.setVisibility(View.GONE);

            // removeFooterView returns true only if the footer was present, and the OR keeps an
            // earlier true, so a second switchPage(1) returns false but still leaves the flag set.
            footerRemoved = lvProducts.removeFooterView(footView) || footerRemoved;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_search);
        // Publishes this activity through a static BaseActivity field; onResume sets it again when
        // the screen returns.
        BaseActivity.acticityContext = this;
        listener_btn = new ButtonOnClickListener();
        mProgress = (ProgressBar) findViewById(R.id.progressBar_search);
        rlSearchView = (RelativeLayout) findViewById(R.id.searchView);

        etKeyword = (TextView) findViewById(R.id.etKeyword);

        btnSearch = (Button) findViewById(R.id.btnSearch);
        btnClear = (Button) findViewById(R.id.btnClear);
        btnBack = (Button) findViewById(R.id.btn_back);
        btnSearch.setOnClickListener(listener_btn);
        btnClear.setOnClickListener(listener_btn);
        btnBack.setOnClickListener(listener_btn);
        tvTitle = (TextView)findViewById(R.id.tv_title);
        // Vertical gradient from white to light grey over the first 20 pixels; CLAMP keeps grey
        // below that.
        Shader mShader = new LinearGradient(0, 0, 0, 20, 0xFFFFFFFF, 0xFFcccccc, Shader.TileMode.CLAMP);
        tvTitle.getPaint().setShader(mShader);
        lvProducts = (ListView) findViewById(R.id.lvSearchResult);
        // Only inflates the footer; it is added to the list once a full page arrives.
        initFootView();
        lvProducts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions at or beyond the list size belong to the footer row, so they are
                // ignored here.
                if (position >= productList.size())
                    return;
                if (productDetailList != null) {
                    productDetailList.clear();
                }
                productDetailList.add(productList.get(position));
                // The detail adapter replaces the result adapter on the same ListView, and
                // switchPage(1) then hides the search bar and the footer.
                lvProducts.setAdapter(pdAdapter);
                pdAdapter.setList(productDetailList);
                pdAdapter.notifyDataSetChanged();
                switchPage(1);
            }
        });
        adapter = new MyAdapter(this);
        lvProducts.setAdapter(adapter);
        pdAdapter = new ProductDetailAdapter(this);

        payInfo = new PayInfo();
        // Keys missing from the preferences give empty strings, so the request is still built.
        mSettings = this.getSharedPreferences("SETTINGINFOS", MODE_PRIVATE);
        payInfo.setIMEI(mSettings.getString("imei", ""));
        payInfo.setIPAddress(mSettings.getString("ip_address", ""));
        payInfo.setPhoneNum(mSettings.getString("BINDPHONENUM", ""));
        // The action name set here is the one doSearch sends with every query.
        payInfo.setDoAction("MallselectProduct");
    }

    @Override
    protected void onResume() {
        // Returning to this screen always shows list mode with the earlier results, even if the
        // detail view was open before.
        switchPage(0);
        BaseActivity.acticityContext = this;
        lvProducts.setAdapter(adapter);
        adapter.setList(productList);
        adapter.notifyDataSetChanged();
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        LogUtil.printInfo("onDestroy ProductSearchActivity");
        isRunning = false;
        // Leaving the screen empties the shared cart.
        instance_shoppingCart.clear();
        instance_shoppingCart = null;
        if (bitmap != null && !bitmap.isRecycled()){
        	bitmap.recycle();
        }        
        bitmap = null;
        super.onDestroy();
    }

    private void initFootView() {
        footView = getLayoutInflater().inflate(R.layout.next_page_bar, null);
        View next_page = footView.findViewById(R.id.next_page);
        next_page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores next-page clicks while a query is still running.
                if (isRunning) {
                    return;
                }
                isRunning = true;
                mProgress.setVisibility(View.VISIBLE);
                btnSearch.setVisibility(View.GONE);
                // The page number goes up before the request, and the keyword captured at search
                // time is reused so the new page belongs to the same query.
                pageIndex++;
                doSearch(ProductSearchActivity.this.textBeforeQuery, pageIndex, queryHandler);
            }
        });

    }

    /**
     * One listener shared by the search, clear and back buttons and by the detail row's quantity
     * and add-to-cart views, picking the branch by view id.
     */
    class ButtonOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btnSearch) {
                // 隐藏软键盘
                View v0 = getWindow().peekDecorView();
                // The keyboard is hidden only when the window already has a token.
                if (v0 != null && v0.getWindowToken() != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v0.getWindowToken(), 0);
                }
                if (!isRunning) {
                    isRunning = true;
                    mProgress.setVisibility(View.VISIBLE);
                    btnSearch.setVisibility(View.GONE);
                    // A new search starts again at page 0 so the handler replaces the list; the
                    // keyword is saved for the handler's check and for later pages.
                    pageIndex = 0;
                    textBeforeQuery = etKeyword.getText().toString();
                    doSearch(textBeforeQuery, pageIndex, queryHandler);
                }
            } else if (v.getId() == R.id.btn_back) {
                // Back returns to list mode and shows the results loaded before the detail view
                // opened.
                switchPage(0);
                lvProducts.setAdapter(adapter);
                adapter.setList(productList);
                adapter.notifyDataSetChanged();
            } else if (v.getId() == R.id.btnClear) {
                etKeyword.setText("");
            } else if (v.getId() == R.id.btnAmount) {
                // Both quantity views open the same 19-item dialog and update tv_number and number
                // the same way.
                new AlertDialog.Builder(ProductSearchActivity.this).setTitle(R.string.msg_please_choose)
                .setItems(numberArr, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        tv_number.setText(numberArr[which]);
                        number = which + 1;
                    }
                }).show();
            } else if (v.getId() == R.id.tvLblAmount_content) {
                new AlertDialog.Builder(ProductSearchActivity.this).setTitle(R.string.msg_please_choose)
                .setItems(numberArr, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        tv_number.setText(numberArr[which]);
                        number = which + 1;
                    }
                }).show();
            }else if (v.getId() == R.id.btnAddtoCart) {
                Intent it = new Intent("Add");
                // The chosen quantity is written into the product object before it is sent in a
                // broadcast with action "Add".
                productDetailList.get(0).setProductPurchaseNum(number);
                it.putExtra("productInfo", (Serializable) productDetailList.get(0));
                sendBroadcast(it);
            }
        }

    }

    /**
     * Interrupts and drops any earlier worker, writes the keyword and page into payInfo, then
     * starts a new thread that performs the request and reports back through callBack.
     */
    private void doSearch(String textBeforeQuery, int pageIndex, final Handler callBack) {
        if (queryThread != null) {
            queryThread.interrupt();
            queryThread = null;
        }
        this.payInfo.getNetShoppingEx().setSearchName(textBeforeQuery);
        payInfo.getNetShoppingEx().setPageIndex(String.valueOf(pageIndex));
        queryThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // 读取服务器连接URL
                    mHttpsUtil.GetHttpsServerAddress(getResources().openRawResource(R.raw.demo));
                    mEXMLData = mHttpsUtil.HttpsPost(true, payInfo.getDoAction(), payInfo);
                } catch (Exception e) {
                    // Any exception becomes null, which the handler reports as no network
                    // response.
                    mEXMLData = null;
                }
                // After onDestroy has cleared isRunning, no message is posted to the destroyed
                // screen.
                if (isRunning) {
                    Message m = new Message();
                    m.what = 0x108;
                    callBack.sendMessage(m);
                }
            }
        });
        queryThread.start();
    }

    /**
     * Result-list adapter; rows reuse their views through a ViewHolder stored in the view's tag.
     */
    class MyAdapter extends BaseAdapter {
        private Context context;
        private List<ProductInfo> arrayList;

        public MyAdapter(Context context) {
            this.context = context;
        }

        public void setList(ArrayList<ProductInfo> list) {
            this.arrayList = list;
        }

        @Override
        public int getCount() {
            // A null or empty list counts as zero rows, so the list is blank before the first
            // search.
            if (arrayList != null && arrayList.size() > 0)
                // 实际长度
                return arrayList.size();
            else
                return 0;
        }

        @Override
        public Object getItem(int arg0) {
            return arrayList.get(arg0);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;

            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.product_line, null);
                viewHolder.icon = (ImageView) convertView.findViewById(R.id.ivProductThumb);// 图标
                viewHolder.title = (TextView) convertView.findViewById(R.id.tvProductName);// 标题
                viewHolder.price = (TextView) convertView.findViewById(R.id.tvProductPrice);// 付款金额
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            int index = position % 2;

            // Reads the outer productList, which is the list every caller passes to setList.
            ProductInfo product = productList.get(position);
            viewHolder.title.setText(product.getProductName());
            // MoneyEncoder.decodeFormat turns the stored sell price into the text shown.
            viewHolder.price.setText(MoneyEncoder.decodeFormat(product.getProductSellPrice()));
            if (!"".equals(product.getProductImage()) && product.getProductImage() != null) {
                String tmpStr = product.getProductImage().replace(" ", "");
                // Spaces are removed from the image URL, and the URL is stored as the view's tag
                // so the async callback can find the view that still shows it with
                // findViewWithTag; a recycled row now tagged with another URL is skipped.
                viewHolder.icon.setTag(tmpStr);
                Bitmap b = AsyncImageLoader.loadDrawable(tmpStr, new AsyncImageLoader.ImageCallback() {
                    @Override
                    public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
                        ImageView imageViewByTag = (ImageView) lvProducts.findViewWithTag(imageUrl);
                        if (imageDrawable != null && imageViewByTag != null) {
                            imageViewByTag.setBackgroundDrawable(new BitmapDrawable(imageDrawable));
                        }
                    }
                });
                // A null return means the image is not ready yet; the default picture shows until
                // the callback sets it.
                if(b==null){
                	viewHolder.icon.setBackgroundResource(R.drawable.defaultuser);
                }else{
                	viewHolder.icon.setBackgroundDrawable(new BitmapDrawable(b));
                }
            } else {
                // Clearing the tag stops a late callback for an earlier product from matching this
                // recycled row.
                viewHolder.icon.setTag(null);
                viewHolder.icon.setBackgroundResource(R.drawable.defaultuser);
            }
            return convertView;
        }

        class ViewHolder {
            ImageView icon;
            TextView title;
            TextView price;
        }
    }

    /**
     * Detail adapter for the single product in productDetailList, wiring its quantity and
     * add-to-cart views to the shared button listener.
     */
    public class ProductDetailAdapter extends BaseAdapter {
        private Context context;
        private List<ProductInfo> arrayList;

        public ProductDetailAdapter(Context context) {
            this.context = context;
        }

        public void setList(ArrayList<ProductInfo> list) {
            this.arrayList = list;
        }

        @Override
        public int getCount() {
            if (arrayList != null && arrayList.size() > 0)
                // 实际长度
                return arrayList.size();
            else
                return 0;
        }

        @Override
        public Object getItem(int arg0) {
            return arrayList.get(arg0);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.product_detail, null);
                viewHolder.icon = (ImageView) convertView.findViewById(R.id.ivProductIcon);// 图标
                viewHolder.description = (TextView) convertView.findViewById(R.id.tvDescription);// 描述
                viewHolder.price = (TextView) convertView.findViewById(R.id.tv_price);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            ProductInfo product = arrayList.get(position);
            viewHolder.description.setText(product.getProductInfo());
            // 产品名称 售价 原价
            if(!StringUtils.isBlank(product.getProductCostPrice())&&!product.getProductCostPrice().equals("0"))
            {
            	// With a cost price present and not "0", the template gets the name, the sell
            	// price and the cost price; otherwise the sell price fills both price slots.
            	viewHolder.price.setText(MessageFormat.format(ProductSearchActivity.this
                        .getResources().getString(R.string.text_product_price), product.getProductName(),
                        MoneyEncoder.decodeFormat(product.getProductSellPrice()),
                        MoneyEncoder.decodeFormat(product.getProductCostPrice())));
            }
            else
            {
            	viewHolder.price.setText(MessageFormat.format(ProductSearchActivity.this
                        .getResources().getString(R.string.text_product_price), product.getProductName(),
                        MoneyEncoder.decodeFormat(product.getProductSellPrice()),
                        MoneyEncoder.decodeFormat(product.getProductSellPrice())));
            }
            // The field is pointed at the latest detail row, so the quantity dialog updates the
            // visible count.
            tv_number = (TextView) convertView.findViewById(R.id.tvLblAmount_content);
            tv_number.setOnClickListener(listener_btn);
            viewHolder.btn_number = (Button) convertView.findViewById(R.id.btnAmount);
            // The quantity starts at the count already in the cart, or 1 if there is none; for
            // example, 3 in the cart shows 3.
            number = instance_shoppingCart.numbersInShoppingCart(productDetailList.get(0));
            if (number == 0) {
                number = 1;
            }
            tv_number.setText(Integer.toString(number));
            viewHolder.btn_purchase = (Button) convertView.findViewById(R.id.btnAddtoCart);

            viewHolder.btn_number.setOnClickListener(listener_btn);
            viewHolder.btn_purchase.setOnClickListener(listener_btn);

            if (!"".equals(product.getProductImage()) && product.getProductImage() != null) {
                String tmpStr = product.getProductImage().replace(" ", "");
                viewHolder.icon.setTag(tmpStr);
                // The returned image is also kept in the bitmap field so that onDestroy can
                // recycle it.
                bitmap = AsyncImageLoader.loadDrawable(tmpStr, new AsyncImageLoader.ImageCallback() {
                    @Override
                    public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
                        ImageView imageViewByTag = (ImageView) lvProducts.findViewWithTag(imageUrl);
                        if (imageDrawable != null && imageViewByTag != null) {
                            imageViewByTag.setBackgroundDrawable(new BitmapDrawable(imageDrawable));
                        }
                    }
                });
                if (bitmap == null) {
                    viewHolder.icon.setBackgroundResource(R.drawable.defaultuser);
                } else {
                    viewHolder.icon.setBackgroundDrawable(new BitmapDrawable(bitmap));
                }
            }

            return convertView;
        }

        class ViewHolder {
            ImageView icon;
            TextView description;
            TextView price;
            Button btn_purchase, btn_number;
        }
    }
}
