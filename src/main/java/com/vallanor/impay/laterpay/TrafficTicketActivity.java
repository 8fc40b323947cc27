/*
 * Runs the traffic-fine lookup form: onCreate sends the "TrafficSeachCity" request, and
 * handleResult fills cityList with per-city rules and collects province names into proSet. The
 * city button opens a popup that first lists provinces, then the cities whose cityName contains
 * the chosen province. Picking a city updates tvCity and the frame and engine hints from that
 * city's length rules. The query button checks the four inputs, finds the city in cityList by
 * name, enforces the length rules, and starts MyFineActivity with the values. A query made before
 * the city response has filled cityList finds no city and only shows a toast.
 */
package com.vallanor.impay.laterpay;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.base.Constants;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.xml.EpaymentXMLData;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 违章罚单
 */
public class TrafficTicketActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * Built once by initPopView and reused; the back key dismisses it and sets it to null, so the
     * next open builds it again.
     */
    PopupWindow popupWindow;
    View view;
    ListView lvPro, lvCity;
    TextView tvCity;

    TextView tvStarCarNum, tvStarCarCode, tvStarDriveNum, tvStarCarOwner, tvCodeHint, tvEngineHint;
    EditText etCarNum, etCarCode, etDriveNum, etCarOwner;
    Button btnh_city, btn_query;
    /**
     * Shown in tvCity before any choice is made; the default engine hint set in onCreate matches
     * this default city.
     */
    String textCity = "北京";
    MyAdapter proAdapter;
    MyAdapter cityAdapter;
    /**
     * Filled only by handleResult. The HashSet drops the same province reported by many cities,
     * and its iteration order, and so the order of the province list, is unspecified.
     */
    Set<String> proSet = new HashSet<String>();
    ArrayList<String> proStringList = new ArrayList<String>(); // 省名集合

    /**
     * The same list object is held by cityAdapter, so the province click handler refills it in
     * place and calls notifyDataSetChanged instead of swapping adapters.
     */
    ArrayList<String> cityStringList = new ArrayList<String>();
    ArrayList<TrafficCity> cityList; // 存城市的集合

    /**
     * Length rules for the selected city, kept as server strings: "0" and "99" both skip the
     * exact-length check on query; any other value is the required digit count.
     */
    String carCodeLen = "";
    String carEngineLen = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.traffic_ticket);

        initView();
        tvCity.setText(textCity);
        // Created before the request starts so handleResult and onClick never see a null list,
        // only an empty one.
        cityList = new ArrayList<TrafficCity>();

        String titleStr = getIntent().getStringExtra("title");
        initTitle(titleStr);
        initNetwork();
        initNotice(Constants.INTRO_CODE_TRAFFIC_FINE); // 说明

        tvEngineHint.setVisibility(View.VISIBLE); // 默认为北京，输入完整发动机号
        tvEngineHint.setText("请输入完整发动机号");

        // The action name picks both the request sent by startAction and the branch taken later in
        // handleResult.
        payInfo.setDoAction("TrafficSeachCity");
        startAction(
                getResources().getString(R.string.msg_wait_to_query),
                true);
    }

    private void initView() {

        tvCity = (TextView) findViewById(R.id.tvCity);
        tvStarCarNum = (TextView) findViewById(R.id.tvStarCarNum);
        tvStarCarCode = (TextView) findViewById(R.id.tvStarCarCode);
        tvStarDriveNum = (TextView) findViewById(R.id.tvStarDriveNum);
        tvStarCarOwner = (TextView) findViewById(R.id.tvStarCarOwner);

        etCarNum = (EditText) findViewById(R.id.etCarNum);
        etCarCode = (EditText) findViewById(R.id.etCarCode);
        etDriveNum = (EditText) findViewById(R.id.etDriveNum);
        etCarOwner = (EditText) findViewById(R.id.etCarOwner);

        btnh_city = (Button) findViewById(R.id.btnh_city);
        btnh_city.setOnClickListener(this);
        btn_query = (Button) findViewById(R.id.btn_query);
        btn_query.setOnClickListener(this);

        tvCodeHint = (TextView) findViewById(R.id.tvCodeHint);
        tvEngineHint = (TextView) findViewById(R.id.tvEngineHint);

    }

    /**
     * Handles both buttons; for the query, each failed check sets an error on its field and breaks
     * out, so only the first problem is reported per tap.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_query:
                if (etCarNum.getText().toString().trim().equals("")) {
                    etCarNum.setError("请输入车牌号");
                    break;
                }
                if (etCarCode.getText().toString().trim().equals("")) {
                    etCarCode.setError("请输入车架号");
                    break;
                }
                if (etDriveNum.getText().toString().trim().equals("")) {
                    etDriveNum.setError("请输入发动机号");
                    break;
                }
                if (etCarOwner.getText().toString().trim().equals("")) {
                    etCarOwner.setError("请输入车牌所有人");
                    break;
                }

                // 跳转
                textCity = tvCity.getText().toString().trim();

                // The city is found by its display name in tvCity; if the rules have not arrived
                // yet or no name matches, the query stops here.
                TrafficCity city = null;
                for (TrafficCity t : cityList) {
                    if (t.getName().equals(textCity)) {
                        city = t;
                        break;
                    }
                }

                if (city == null) {
                    showToast("没有查询到!");
                    break;
                }
                carCodeLen = city.getCarCodeLen();
                carEngineLen = city.getCarEngineLen();

                // The check compares lengths as strings, e.g. carCodeLen "6" with input "LSV123"
                // gives "6" and passes, while 7 characters give "7" and show the error asking for
                // the last 6.
                if (!carCodeLen.equals("0") && !carCodeLen.equals("99")) {
                    if (!(String.valueOf(etCarCode.getText().toString().trim()
                            .length()).equals(carCodeLen))) {
                        etCarCode.setError("请输入车架号后" + carCodeLen + "位");
                        break;
                    }
                }

                // 判断发动机号
                if (!carEngineLen.equals("0") && !carEngineLen.equals("99")) {
                    if (!(String.valueOf(etDriveNum.getText().toString().trim()
                            .length()).equals(carEngineLen))) {
                        etDriveNum.setError("请输入发动机号后" + carEngineLen + "位");
                        break;
                    }
                }

                Intent intent = new Intent(this, MyFineActivity.class);

                // The city is passed by its server ID, not by the display name used for the
                // lookup.
                intent.putExtra("cityId", city.getCityID());

                try {
                    // Plate number and owner name are URL-encoded as UTF-8, while frame and engine
                    // numbers are passed as typed.
                    intent.putExtra("carNumber",
                            URLEncoder.encode(etCarNum.getText().toString().trim(),
                                    "UTF-8"));
                    intent.putExtra("carCode", etCarCode.getText().toString().trim());
                    intent.putExtra("carDriveNumber", etDriveNum.getText()
                            .toString().trim());
                    intent.putExtra("carOwner",
                            URLEncoder.encode(etCarOwner.getText().toString().trim(),
                                    "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                startActivity(intent);
                break;
            case R.id.btnh_city:

                initPopView();
                break;
        }

    }

    /**
     * The first call (or the first after the back key cleared popupWindow) inflates the layout,
     * builds both adapters and wires the clicks; later calls only show the existing popup again.
     */
    private void initPopView() {
        if (view == null) {
            view = getLayoutInflater().inflate(R.layout.traffic_choose_city,
                    null);
        }
        if (popupWindow == null) {
            popupWindow = new PopupWindow(view,
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(false);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.showAtLocation((View) findViewById(R.id.trafficTicket),
                    Gravity.CENTER, 0, 0);

            // Copies proSet into the list each time the popup is built, so provinces added after
            // that show only once the popup is rebuilt.
            proStringList.clear();
            proStringList.addAll(proSet);

            proAdapter = new MyAdapter(this, proStringList);
            lvPro = (ListView) view.findViewById(R.id.lvPro);
            lvPro.setAdapter(proAdapter);

            // 城市
            cityAdapter = new MyAdapter(this, cityStringList);

            lvCity = (ListView) view.findViewById(R.id.lvCity);
            // The header is position 0 of lvCity, so every city row sits one position after its
            // index in cityStringList.
            View headView = LayoutInflater.from(this).inflate(
                    R.layout.traffic_city_list_item, null);
            // The inflated view is kept across rebuilds, so the ListView may already carry its
            // header; the check keeps it from getting a second one.
            if (lvCity.getHeaderViewsCount() == 0) {
                lvCity.addHeaderView(headView);
            }
            lvCity.setAdapter(cityAdapter);

            // 省click事件
            lvPro.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    System.out.println("---> click lvPro!");
                    // lvPro has no header, so the position indexes proStringList directly.
                    String proName = proStringList.get(position);

                    lvPro.setVisibility(View.GONE);
                    lvCity.setVisibility(View.VISIBLE);
                    cityStringList.clear();

                    for (TrafficCity city : cityList) {

                        String cityName = city.getCityName();

                        // Substring match: a province "AB" selects every city whose cityName
                        // contains "AB", such as "ABC", in cityList order.
                        if (cityName.contains(proName)) {
                            cityStringList.add(city.getName());
                        }
                    }
                    cityAdapter.notifyDataSetChanged();

                }
            });

            // 城市click事件；第0项为表头，点击返回省列表
            lvCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    System.out.println("---> click lvCity!");

                    // Position 0 is the header, which returns to the province list without closing
                    // the popup.
                    if (position != 0) {
                        String cityName = cityStringList.get(position - 1);
                        System.out.println("cityName ---> " + cityName);

                        // Restores the province view before closing so the next opening starts at
                        // the province list.
                        lvPro.setVisibility(View.VISIBLE);
                        lvCity.setVisibility(View.GONE);
                        popupWindow.dismiss();
                        tvCity.setText(cityName);

                        // 找到carCodeLen，carEngineLen
                        TrafficCity city = null;
                        for (TrafficCity t : cityList) {
                            if (t.getName().equals(cityName)) {
                                city = t;
                                break;
                            }
                        }

                        if (city == null) {
                            showToast("没有查询到!");
                            return;
                        }

                        carCodeLen = city.getCarCodeLen();
                        carEngineLen = city.getCarEngineLen();

                        // Hint rules: "0" hides the hint, "99" asks for the full number, and any
                        // other value N asks for the last N characters; the engine hint below
                        // follows the same rules.
                        if (!carCodeLen.equals("0")) {
                            tvCodeHint.setVisibility(View.VISIBLE);
                            if (carCodeLen.equals("99")) {
                                tvCodeHint.setText("请输入完整车架号");
                            } else {
                                tvCodeHint.setText("请输入车架后" + carCodeLen + "位");
                            }
                        } else {
                            tvCodeHint.setVisibility(View.GONE);
                        }

                        // 判断发动机号
                        if (!carEngineLen.equals("0")) {
                            tvEngineHint.setVisibility(View.VISIBLE);
                            if (carEngineLen.equals("99")) {
                                tvEngineHint.setText("请输入完整发动机号");
                            } else {
                                tvEngineHint.setText("请输入发动机后" + carEngineLen + "位"
                                );
                            }

                        } else {

                            tvEngineHint.setVisibility(View.GONE);

                        }

                    } else {
                        lvPro.setVisibility(View.VISIBLE);
                        lvCity.setVisibility(View.GONE);

                    }


                }
            });
        } else {
            popupWindow.showAtLocation((View) findViewById(R.id.trafficTicket),
                    Gravity.CENTER, 0, 0);

        }


    }

    // 找到省，城市名也是 省+市
    private String getProvince(String name, String cityName) {
        String province = "";

        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(cityName)) {
            int nameLen = name.length();
            province = cityName.substring(0, cityName.length() - nameLen);

        }
        return province;
    }


    /**
     * Only the first back press is handled: it closes an open popup and clears the reference so it
     * is rebuilt next time, otherwise it finishes the activity. Other keys return false without
     * calling the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;

        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {

            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
                popupWindow = null;
            } else {
                this.finish();
            }
            result = true;
        }

        return result;
    }

    /**
     * Dismisses a showing popup before the activity is torn down, since the popup window is
     * attached to this activity's window.
     */
    @Override
    protected void onDestroy() {

        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }

        super.onDestroy();
    }

    /**
     * Handles only the city-rules response. Success needs RESULT "0000" inside the nested
     * resultBean; any other code shows returnMsg. A JSONException ends parsing silently, keeping
     * whatever cities were added before it.
     */
    @Override
    protected void handleResult(EpaymentXMLData xmlData) {

        LogUtil.printInfo(xmlData.getJSONData());
        if (payInfo.getDoAction().equals("TrafficSeachCity")) {

            try {
                String json = xmlData.getJSONData();
                System.out.println(json);
                if (json != null && !json.equals("")) {

                    JSONObject object = new JSONObject(json);

                    // getString also accepts a nested object (it returns its text), so the value
                    // is parsed again as its own JSONObject either way.
                    String resultBean = object.getString("resultBean");
                    JSONObject resObj = new JSONObject(resultBean);

                    String result = resObj.getString("RESULT");
                    if (result != null && result.equals("0000")) {
                        JSONArray listJson = resObj.getJSONArray("ruleList");

                        // cityList is cleared on each successful response, while proSet keeps
                        // names from earlier responses.
                        cityList.clear();

                        if (listJson.length() > 0) {
                            for (int i = 0; i < listJson.length(); i++) {
                                JSONObject item = listJson.getJSONObject(i);

                                TrafficCity t = new TrafficCity();
                                t.setId(item.getString("id"));
                                String name = item.getString("name");
                                t.setName(name);
                                String cityName = item.getString("cityName");
                                t.setCityName(cityName);
                                String cityId = item.getString("cityID");

                                // A 2-character cityID marks a province entry whose name is the
                                // province itself; a 4-character ID gets its province from
                                // getProvince; any other length adds no province.
                                if (cityId.length() == 2) { // 加进proSet
                                    proSet.add(name);
                                } else if (cityId.length() == 4) {
                                    proSet.add(getProvince(name, cityName));
                                }
                                t.setCityID(cityId);
                                t.setCarNumberPrefix(item
                                        .getString("carNumberPrefix"));
                                t.setCarCodeLen(item.getString("carCodeLen"));
                                t.setCarOwnerLen(item.getString("carOwnerLen"));
                                t.setCarEngineLen(item.getString("carEngineLen"));
                                t.setProxyEnable(item.getString("proxyEnable"));

                                cityList.add(t);

                            }
                        }
                    } else {
                        showToast(resObj.getString("returnMsg"));
                    }
                }

            } catch (JSONException e) {
            }
            System.out.println();
        }


    }

    /** **************... MyAdapter ..***************** */
    class MyAdapter extends BaseAdapter {

        Context context;
        ArrayList<String> list;

        public MyAdapter(Context ctx) {
            context = ctx;
            list = new ArrayList<String>();

        }

        public MyAdapter(Context ctx, ArrayList<String> items) {
            context = ctx;
            list = items;
        }

        public void setList(ArrayList<String> items) {
            this.list = items;
        }

        @Override
        public int getCount() {

            return list.size();
        }

        @Override
        public String getItem(int position) {

            return list.get(position);
        }

        @Override
        public long getItemId(int position) {

            return 0;
        }

        /**
         * Reuses convertView when given and only sets the text of tvName.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String item = list.get(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.traffic_city_list_item, null);
            }

            TextView tvName = (TextView) convertView.findViewById(R.id.tvName);

            tvName.setText(item);

            return convertView;
        }

    }

    /** 序列化 **/
    public class SerializableMap implements Serializable {

        private Map<String, String> map;

        public Map<String, String> getMap() {
            return map;
        }

        public void setMap(Map<String, String> map) {
            this.map = map;
        }

    }

}
