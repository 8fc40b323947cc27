/*
 * Shows the user's transaction records one page at a time. onCreate and the refresh button send
 * "getJFPalDetailNew" with the phone number and offset "0", and the "next page" footer sends the
 * current offset. Each successful handleResult appends its page to transList, which the adapter
 * shares, increments offset, and removes the footer once the server reports the last page. Tapping
 * a record opens TransRecordDetail with that record passed as a Serializable extra.
 */
package com.vallanor.impay.laterpay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.encoder.MoneyEncoder;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.xml.EpaymentXMLData;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransRecordActivity extends BaseActivity {
    private Button btn_update;
    private ListView listView;

    private MyAdapter adapter;
    private View footView;
    /**
     * The adapter holds this same list, so appending here and calling notifyDataSetChanged updates
     * the screen.
     */
    private ArrayList<TransRecord> transList; // 保存当前所有记录
    /**
     * Counts pages, not records: it goes up by one per successful response, so after the first
     * page it is 1 and the footer requests page "1".
     */
    private int offset = 0;
    /**
     * Set from each successful response; "1" means no more pages, and the footer is then removed.
     */
    private String isLast = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transaction_record);
        initTitle(R.string.title_transaction_record);
        initNetwork();

        initFootView();
        transList = new ArrayList<TransRecord>(); // 保存当前所有记录

        btn_update = (Button) findViewById(R.id.btn_add);
        btn_update.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Refresh resets paging and empties the list before requesting page 0 again.
                offset = 0;
                transList.clear();
                // Removing first and then adding keeps exactly one footer, whether or not the last
                // page had already removed it.
                listView.removeFooterView(footView);
                listView.addFooterView(footView);

                //重新加载
                payInfo.setDoAction("getJFPalDetailNew");
                AddHashMap("offset", "0");
                AddHashMap("mobileNo", payInfo.getPhoneNum());
                startAction(
                        getResources().getString(R.string.msg_wait_to_query),
                        true);
            }
        });

        listView = (ListView) findViewById(R.id.lv_passenger);
        adapter = new MyAdapter(this, transList);

        // The footer is added before setAdapter, the order older ListView versions require.
        listView.addFooterView(footView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The footer is the row at position transList.size(), so taps on it are ignored
                // here; there is no header, so other positions index transList directly.
                if (position >= transList.size())
                    return;
                Intent it = new Intent(TransRecordActivity.this,
                        TransRecordDetail.class);
                // The cast requires TransRecord to implement Serializable for the extra to be put
                // in the Intent.
                it.putExtra("trans", (Serializable) transList.get(position));
                startActivity(it);
            }
        });

        payInfo.setDoAction("getJFPalDetailNew");
        AddHashMap("mobileNo", payInfo.getPhoneNum());
        AddHashMap("offset", "0");
        startAction(getResources().getString(R.string.msg_wait_to_query),
                true);
    }

    @Override
    protected void onDestroy() {
        // Detaches the footer and calls the base class clear() before the activity is destroyed.
        listView.removeFooterView(footView);
        clear();
        super.onDestroy();
    }

    private void initFootView() {
        footView = this.getLayoutInflater().inflate(R.layout.next_page_bar,
                null);
        View next_page = footView.findViewById(R.id.next_page);
        TextView more_text = (TextView) footView.findViewById(R.id.more_text);
        more_text.setTextColor(getResources().getColor(R.color.BLACK));
        next_page.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                payInfo.setDoAction("getJFPalDetailNew");
                AddHashMap("mobileNo", payInfo.getPhoneNum());
                // Sends the count of pages already loaded as the next page index.
                AddHashMap("offset", offset + "");

                startAction(
                        getResources().getString(R.string.msg_wait_to_query),
                        true);
            }
        });

    }


    /**
     * On code "0000" every item must carry all of the listed keys. Records are gathered in a local
     * list and appended only after the loop, so a JSONException from one item drops the whole page
     * and leaves offset unchanged.
     */
    @Override
    protected void handleResult(EpaymentXMLData xmlData) {
        LogUtil.printInfo(xmlData.getJSONData());
        try {
            String json = xmlData.getJSONData();

            // An empty or missing response body is ignored and changes no state.
            if (null == json || json.equals("")) {
                return;
            }

            JSONObject object = new JSONObject(json);

            String resultCode = object.getString("code");
            if (resultCode.equals("0000")) {
                isLast = object.getString("isLast");
                JSONArray listJson = object.getJSONArray("resultBean");

                ArrayList<TransRecord> list = new ArrayList<TransRecord>();
                if (listJson.length() > 0) {
                    for (int i = 0; i < listJson.length(); i++) {
                        JSONObject item = listJson.getJSONObject(i);

                        TransRecord t = new TransRecord();
                        t.setTransName(item.getString("transName")); // 交易名称
                        t.setLocalLogNo(item.getString("localLogNo"));
                        t.setLocalDate(item.getString("localDate")); // 交易日期
                        t.setLocalTime(item.getString("localTime"));
                        t.setAccount(item.getString("account"));
                        t.setAccount2(item.getString("account2"));
                        t.setAmount(item.getString("amount"));
                        t.setBizAmount(item.getString("bizAmount"));
                        t.setFee(item.getString("fee"));
                        t.setMobileno(item.getString("mobileno"));
                        t.setMobileno2(item.getString("mobileno2"));
                        t.setTradeCode(item.getString("tradeCode"));
                        t.setStatus(item.getString("status")); // 交易状态
                        t.setPayType(item.getString("payType"));
                        t.setBalance(item.getString("balance")); // 账户余额
                        t.setPayTag(item.getString("payTag")); // 交易类型 ，加 或减

                        list.add(t);
                    }

                }

                transList.addAll(list);
                adapter.notifyDataSetChanged();
                // Incremented even when the page had no records, so the next request moves on to
                // the following page.
                offset++;

                if (isLast.equals("1")){
                    listView.removeFooterView(footView);
                }

            } else {

                // Any other code shows the server's "value" message and leaves the list and offset
                // as they were.
                showToast(object.getString("value"));
                return;
            }

        } catch (JSONException e) {
        }
    }

    /*************** MyAdapter **************/
    class MyAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<TransRecord> list;
        LayoutInflater inflater;

        public MyAdapter(Context ctx, ArrayList<TransRecord> items) {
            this.context = ctx;
            this.list = items;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Returns 0 for a null or empty list instead of failing.
            int count = 0;
            if (list != null && list.size() > 0) {
                count = list.size();
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Inflates a row and caches its views in a ViewHolder stored as the tag, so reused rows
         * skip the findViewById lookups.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;

            if (convertView == null) {
                viewHolder = new ViewHolder();

                convertView = inflater.inflate(
                        R.layout.trans_record_list_item, null);

                viewHolder.tvTransName = (TextView) convertView
                        .findViewById(R.id.tvTransName); // 交易名称
                viewHolder.tvDate = (TextView) convertView
                        .findViewById(R.id.tvDate); // 时间
                viewHolder.tvBalance = (TextView) convertView
                        .findViewById(R.id.tvBalance); // 账户余额
                viewHolder.tvPayTag = (TextView) convertView
                        .findViewById(R.id.tvPayTag); // 交易类型
                viewHolder.tvAmount = (TextView) convertView
                        .findViewById(R.id.tvAmount); // 金额
                viewHolder.tvStatus = (TextView) convertView
                        .findViewById(R.id.tvStatus); // 交易状态

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            TransRecord trans = list.get(position);
            viewHolder.tvTransName.setText(trans.getTransName());
            viewHolder
                    .tvDate.setText(TransRecordDetail
                    .getDate(trans.getLocalDate()));
            // An empty balance is shown as "￥0.00"; otherwise the value is formatted by
            // MoneyEncoder.decode2UnitYuan.
            if (!trans.getBalance().equals("")) {
                viewHolder.tvBalance.setText("￥"
                        + MoneyEncoder.decode2UnitYuan(trans.getBalance()));
            } else {
                viewHolder.tvBalance.setText("￥0.00"); // 没有该字段
            }
            // payTag "0" shows a "+" amount in green, "1" a "-" amount in red, and "2" an unsigned
            // amount in black; any other value sets neither the text nor the color.
            String tag = trans.getPayTag();
            if (tag.equals("0")) {
                viewHolder.tvAmount.setText("+"
                        + MoneyEncoder.decode2UnitYuan(trans.getAmount()));
                viewHolder.tvAmount.setTextColor(getResources().getColor(
                        R.color.income_green)); // 绿色
            } else if (tag.equals("1")) {
                viewHolder.tvAmount.setText("-"
                        + MoneyEncoder.decode2UnitYuan(trans.getAmount()));
                viewHolder.tvAmount.setTextColor(getResources().getColor(
                        R.color.expense_red)); // 红色
            } else if (tag.equals("2")) {
                viewHolder.tvAmount.setText(MoneyEncoder.decode2UnitYuan(trans
                        .getAmount()));
                viewHolder.tvAmount.setTextColor(getResources().getColor(
                        R.color.BLACK)); // 无
            }

            viewHolder.tvStatus.setText(trans.getStatus()); // 交易状态

            return convertView;
        }

        /**
         * Holds the row's views found once when the row is inflated.
         */
        class ViewHolder {
            TextView tvTransName;
            TextView tvDate;
            TextView tvAmount;
            TextView tvPayTag; // 交易类型
            TextView tvBalance; // 账户余额
            TextView tvStatus; // 交易状态
        }
    }
}
