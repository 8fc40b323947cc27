/*
 * Shows coupon search results as a paged list and fetches each page from CouponListService on a
 * worker thread. onCreate reads the search filters from the launching Intent, shows a progress
 * dialog and starts SearchHandler for page 1, and handlerInit then builds the adapter on the UI
 * thread. Scrolling to the footer row or tapping its button starts loadDataHandler, and
 * loadDatahandler appends that result to the adapter. The worker threads and handlers share the
 * list, page, pageCounter and pageEnd fields. A tapped row opens either a coupon detail screen or
 * a coupon list screen.
 */
package com.melrefen.activity;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.impay.ui.xinfutong.R;
import com.melrefen.config.DingdingUrl;
import com.melrefen.entity.Coupon;
import com.melrefen.entity.CouponList;
import com.melrefen.entity.Merchant;
import com.melrefen.service.CouponListService;
import com.melrefen.service.impl.CouponListImpl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 商家列表结果
 */
public class ResultListActivity extends ListActivity implements AbsListView.OnScrollListener {
    /**
     * Latest page fetched by a worker thread, read by handlerInit or loadDatahandler once the
     * worker's message arrives; null counts as a failed request, or as the end of the data once
     * pageEnd is nonzero.
     */
    private List<CouponList> list;
    private List<CouponList> listAll;
    private CouponListService couponListService;
    private View loadMoreView;
    private Button loadMoreButton;
    private Handler handler = new Handler();
    private ListView listView;
    private int MaxDateNum = 10000;
    private int visibleLastIndex = 0; // 最后的可视项索引
    private int visibleItemCount; // 当前窗口可见项总数
    private Thread mThread;
    private ResultListViewAdapter adapter;
    private String cityNo = "";
    private String keyWord = "";
    private String center = "";
    /**
     * Page number sent with the next request, always taken from pageCounter.
     */
    private String page = "";
    /**
     * pageCounter holds the next page to request; pageEnd is copied from the service after each
     * later page, and any nonzero value stops further loads.
     */
    private int pageCounter, pageEnd = 0;
    private String vCoupons = "";

    private TextView title;
    private Context context;
    /**
     * Progress dialog for the current request; a new one is built for each later page, so the
     * handlers dismiss whichever one is current.
     */
    private ProgressDialog m_pDialog;
    private String spinnerSelected;

    private String spinnerSelected2;
    private String spinnerSelected3;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coupon_result);
        context = this;
        title = (TextView) findViewById(R.id.tv_title);
        title.setText(getString(R.string.coupon_result));
        loadMoreView = getLayoutInflater().inflate(R.layout.coupon_load_more, null);
        loadMoreButton = (Button) loadMoreView.findViewById(R.id.loadMoreButton);
        m_pDialog = new ProgressDialog(this);
        m_pDialog.setMessage(getString(R.string.coupon_progress_tip));
        m_pDialog.setIndeterminate(false);
        m_pDialog.show();
        list = null;
        listAll = null;
        couponListService = null;
        couponListService = new CouponListImpl();
        pageCounter = 1;
        // Requests page "1" first and leaves pageCounter at 2, so the first loadData call asks for
        // page "2".
        page = String.valueOf(pageCounter++);
        Intent intent = this.getIntent();
        spinnerSelected = intent.getStringExtra("spinnerSelected");
        spinnerSelected2 = intent.getStringExtra("spinnerSelected2");
        spinnerSelected3 = intent.getStringExtra("spinnerSelected3");

        cityNo = intent.getStringExtra("cityNo");
        // center takes the third spinner value when both it and the second are non-empty, and the
        // second otherwise; e.g. second "A" with third "" gives "A", while a second of "" leaves
        // center "" whatever the third holds.
        if (spinnerSelected2 != null && !"".equals(spinnerSelected2)) {
            if (spinnerSelected3 != null && !"".equals(spinnerSelected3)) {
                center = spinnerSelected3;
            } else {
                center = spinnerSelected2;
            }
        }
        listView = this.getListView();
        listView.setOnItemClickListener(new ItemClickListener());
        // The footer is added before any adapter is set, as older list views require;
        // setListAdapter runs later in handlerInit.
        listView.addFooterView(loadMoreView);
        mThread = new Thread(new SearchHandler());
        mThread.start();
        listView.setOnScrollListener(this);
    }

    class SearchHandler implements Runnable {

        @Override
        public void run() {
            list = new ArrayList<CouponList>();
            list = couponListService.getCouponList(cityNo, keyWord, "", page, "", center, "", "", DingdingUrl.apiKey);
            handlerInit.sendEmptyMessage(1);
        }
    }

    /**
     * Created as a field while the activity is constructed on the UI thread, so handleMessage runs
     * there and may touch views. The adapter keeps this first page's list object, and later pages
     * are appended to it.
     */
    Handler handlerInit = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Thread.currentThread().interrupt();
            if (m_pDialog != null && m_pDialog.isShowing()) {
                m_pDialog.dismiss();
            }
            if (list != null) {
                adapter = new ResultListViewAdapter(context, list, listView);
                setListAdapter(adapter);
            } else {
                Toast.makeText(context, context.getString(R.string.coupon_checknet), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Appends each later page to the adapter's list. A null page with pageEnd nonzero (no more
     * coupons) blanks the button and shows the end-of-list toast. With pageEnd 0 the request failed
     * and it shows the check-network toast.
     */
    Handler loadDatahandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Thread.currentThread().interrupt();
            if (m_pDialog != null && m_pDialog.isShowing()) {
                m_pDialog.dismiss();
            }
            // A non-null later page is dropped when the adapter is still null, which happens if
            // page 1 came back null.
            if (list != null) {
                if (adapter != null) {
                    adapter.addItem(list);
                    adapter.notifyDataSetChanged();
                }
            } else {
                if (pageEnd == 0) {
                    Toast.makeText(context, context.getString(R.string.coupon_checknet), Toast.LENGTH_SHORT).show();
                } else {
                    loadMoreButton.setText("");
                    Toast.makeText(context, context.getString(R.string.coupon_end_page), Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    // OnItem点击监听器
    private final class ItemClickListener implements AdapterView.OnItemClickListener {
        @SuppressWarnings("unchecked")
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ListView listView = (ListView) parent;
            // Positions index the adapter's own items, so the tapped row maps straight to its
            // CouponList.
            final CouponList couponList = (CouponList) adapter.getItem(position);
            List<Merchant> lm = new ArrayList<Merchant>();
            lm.addAll(couponList.getMerchants());
            List<Coupon> lc = new ArrayList<Coupon>();
            // Three outcomes: exactly one vCoupon opens CouponDetailsActivity with it, several
            // open CouponsListActivity with all of them, and none opens CouponDetailsActivity with
            // the row's main coupon; each passes the city under "city" and copies of the coupons
            // and merchants as ArrayLists, which are Serializable.
            if (couponList.getvCoupons().size() > 0) {
                Intent intent = new Intent(context, CouponsListActivity.class);
                if (couponList.getvCoupons().size() == 1) {
                    lc.add(couponList.getvCoupons().get(0));
                    intent = new Intent(context, CouponDetailsActivity.class);
                    intent.putExtra("city", spinnerSelected);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("coupon", (Serializable) lc);
                    bundle.putSerializable("merchants", (Serializable) lm);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    lc.addAll(couponList.getvCoupons());
                    intent = new Intent(context, CouponsListActivity.class);
                    intent.putExtra("city", spinnerSelected);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("coupon", (Serializable) lc);
                    bundle.putSerializable("merchants", (Serializable) lm);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            } else {
                lc.add(couponList.getCoupon());
                Intent intent = new Intent(context, CouponDetailsActivity.class);
                intent.putExtra("city", spinnerSelected);
                Bundle bundle = new Bundle();
                bundle.putSerializable("coupon", (Serializable) lc);
                bundle.putSerializable("merchants", (Serializable) lm);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the page lists and the adapter's items; adapter.clear also empties the shared
        // image map.
        if (list != null) {
            list.clear();
        }
        list = null;
        if (listAll != null) {
            listAll.clear();
        }
        listAll = null;
        if (adapter != null) {
            adapter.clear();
        }
        adapter = null;
        super.onDestroy();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.visibleItemCount = visibleItemCount;
        // Index of the last row on screen, footer included; e.g. first 5 with 6 visible gives 10.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (adapter == null) {
            return;
        }
        // With 10 coupons the items span 0 to 9 and the footer sits at 10, so lastIndex is 10.
        int itemsLastIndex = adapter.getCount() - 1; // 数据集最后一项的索引
        int lastIndex = itemsLastIndex + 1; // 加上底部的loadMoreView项
        // A load starts only when scrolling stops with the footer as the last visible row, and
        // only while pageEnd is 0; otherwise reaching the footer just refreshes the list.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lastIndex) {
            // 如果是自动加载,可以在这里放置异步加载数据的代码
            if (pageEnd == 0) {
                if (m_pDialog != null && m_pDialog.isShowing()) {
                    m_pDialog.dismiss();
                    m_pDialog = null;
                }
                // Any dialog still showing is dismissed before a new one replaces it, so none is
                // left on screen without a reference.
                m_pDialog = new ProgressDialog(this);
                m_pDialog.setMessage(getString(R.string.coupon_progress_tip));
                m_pDialog.setIndeterminate(false);
                m_pDialog.show();
                mThread = new Thread(new loadDataHandler());
                loadMoreButton.setText(R.string.coupon_loading);
                mThread.start();
                loadMoreButton.setText(R.string.coupon_load_data);
            }
            adapter.notifyDataSetChanged();
            Log.i("LOADMORE", "loading...");
        }
    }

    /**
     * Public with a single View parameter, the signature a layout onClick attribute needs.
     */
    public void loadMore(View view) { // 点击LoadMoreButton时回调方法
        loadMoreButton.setText(R.string.coupon_loading);
        if (pageEnd == 0) {
            if (m_pDialog != null && m_pDialog.isShowing()) {
                m_pDialog.dismiss();
                m_pDialog = null;
            }
            m_pDialog = new ProgressDialog(this);
            m_pDialog.setMessage(getString(R.string.coupon_progress_tip));
            m_pDialog.setIndeterminate(false);
            m_pDialog.show();
            mThread = new Thread(new loadDataHandler());
            mThread.start();
            loadMoreButton.setText(R.string.coupon_loading);
        }
    }

    /**
     * 加载更多数据
     */
    private void loadData() {// 加载新数据
        // Runs on the worker thread; each call takes the counter and then advances it, e.g. page
        // "2" leaves the counter at 3.
        page = String.valueOf(pageCounter++);
        list = couponListService.getCouponList(cityNo, keyWord, "", page, "", center, "", "", DingdingUrl.apiKey);
        // pageEnd is written before the message is sent, so loadDatahandler sees the value for
        // this page.
        pageEnd = couponListService.getPageEnd();
    }

    /**
     * Worker body for later pages: it fills the shared fields, then wakes loadDatahandler on the
     * UI thread.
     */
    class loadDataHandler implements Runnable {

        @Override
        public void run() {
            loadData();
            loadDatahandler.sendEmptyMessage(1);
        }

    }
}
