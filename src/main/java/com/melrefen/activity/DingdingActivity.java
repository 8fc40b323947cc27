/*
 * Lets the user pick a city, a district and a business circle, then starts a result-list search
 * with those picks. At start a location client resolves the current city. A worker thread then
 * fetches city XML text, and one of two handlers parses it on the UI thread: one confirms the
 * located city, the other opens the city picker. The city picker answers through onActivityResult,
 * and the district and circle dialogs are built from the District entries of the chosen City,
 * where a circle string holds bracketed names such as "[A][B]". The fields cityString, list,
 * districts and the three *Select strings are state shared by every listener, so later steps read
 * what the city fetch filled in.
 */
package com.melrefen.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.xml.EpaymentXMLData;
import com.melrefen.config.DingdingUrl;
import com.melrefen.entity.Category;
import com.melrefen.entity.City;
import com.melrefen.entity.District;
import com.melrefen.util.HttpConnection;
import com.melrefen.util.XmlParse;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class DingdingActivity extends BaseActivity {

    private Button btnhCity;
    private Button btnhArea;
    private Button btnhCircle;
    private TextView cityContent;
    private TextView areaContent;
    private TextView circleContent;
    private TextView tvhCity;
    private TextView tvhArea;
    private TextView tvhCircle;
    /**
     * Chosen city name; empty means none. When the current-location entry is used it equals
     * cityLocation, and that equality switches the city lookups in the area and search listeners
     * to substring matching.
     */
    String citySelect = "";
    /**
     * Like circleSelect, this holds a name or the not-limited label; SearchListener turns the
     * label into an empty string before searching.
     */
    String areaSelect = "";
    String circleSelect = "";
    String[] choicesArea = null;
    String[] choicesCircle = null;
    HttpConnection httpConnection = null;
    HttpConnection httpConnection2 = null;
    /**
     * Names for the city picker; when a city was located, index 0 is the current-city label and
     * the parsed names start at index 1.
     */
    private String[] cityList = null;
    /**
     * Items of the district dialog; index 0 is always the not-limited label.
     */
    private String[] areas = null;
    private String[] circles = null;
    private String[] parents = null;
    private String[] sons = null;
    private String[] sonsNo = null;
    /**
     * Raw city XML text, written by a worker thread and read on the UI thread; while it is empty
     * the search button only shows the select-city toast.
     */
    private String cityString = "";
    private String area = "";
    private String circle = "";
    private String parent = "";
    private Button search;
    private double longitude = 0;
    int REQUEST_CODE = 1;
    private InputStream inputStream = null;
    private InputStream inputStream2 = null;
    /**
     * Parsed cities, read by the area click and by the search to find districts and city numbers.
     */
    private List<City> list = null;
    /**
     * Districts of the city last opened in the area dialog; the area and circle listeners look up
     * circle strings here, and it stays null until that dialog has run once.
     */
    private List<District> districts = null;
    private List<Category> categorys = null;
    private Thread mThread;
    private Thread mThreadLocation;
    private ProgressDialog m_pDialog;
    private ProgressDialog m_pDialogLocation;
    //定位branch
    private LocationClient mLocationClient = null;
    private double latitude;
    private String cityLocation = "";

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coupon_main);
        initTitle(R.string.coupon_app_name);

        btnhCity = (Button) findViewById(R.id.btnh_city);
        btnhArea = (Button) findViewById(R.id.btnh_area);
        btnhCircle = (Button) findViewById(R.id.btnh_circle);
        cityContent = (TextView) findViewById(R.id.tvh_city_content);
        areaContent = (TextView) findViewById(R.id.tvh_area_content);
        circleContent = (TextView) findViewById(R.id.tvh_circle_content);
        tvhCity = (TextView) findViewById(R.id.tvh_city);
        tvhArea = (TextView) findViewById(R.id.tvh_area);
        tvhCircle = (TextView) findViewById(R.id.tvh_circle);

        // Until a city list is loaded the three dialogs fall back to single-entry arrays holding
        // the not-limited label.
        cityContent.setText(R.string.coupon_current_city);
        areaContent.setText(R.string.coupon_not_limited);
        circleContent.setText(R.string.coupon_not_limited);

        area = getString(R.string.coupon_not_limited);
        circle = getString(R.string.coupon_not_limited);
        areas = new String[1];
        circles = new String[1];
        sons = new String[1];
        areas[0] = getString(R.string.coupon_not_limited);
        circles[0] = getString(R.string.coupon_not_limited);
        sons[0] = getString(R.string.coupon_not_limited);

        // Each row's content text, label and button get the same listener type, so a tap anywhere
        // in a row acts the same.
        cityContent.setOnClickListener(new btnhCityOnClickListener());
        areaContent.setOnClickListener(new btnhAreaOnClickListener());
        circleContent.setOnClickListener(new btnhCircleOnClickListener());
        tvhCity.setOnClickListener(new btnhCityOnClickListener());
        tvhArea.setOnClickListener(new btnhAreaOnClickListener());
        tvhCircle.setOnClickListener(new btnhCircleOnClickListener());
        btnhCity.setOnClickListener(new btnhCityOnClickListener());
        btnhArea.setOnClickListener(new btnhAreaOnClickListener());
        btnhCircle.setOnClickListener(new btnhCircleOnClickListener());

        initLocation();

        search = (Button) findViewById(R.id.btn_add);
        search.setText(R.string.button_query);
        search.setOnClickListener(new SearchListener());
    }

    /**
     * Shows a cancelable locating dialog and starts the location client; the first non-null fix
     * stores coordinates and city, stops the client and hands off to setLoactionValue, which
     * starts the city fetch.
     */
    private void initLocation() {
        m_pDialogLocation = new ProgressDialog(this);
        m_pDialogLocation.setMessage(getResources().getString(R.string.coupon_check_currentLocation));
        m_pDialogLocation.setIndeterminate(false);
        m_pDialogLocation.setOnCancelListener(new diaLogLocationListener());
        m_pDialogLocation.show();

        mLocationClient = new LocationClient(this);

        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        option.setServiceName("com.baidu.location.service_v2.9");
        option.setPoiExtraInfo(true);
        option.setAddrType("all");
        option.setScanSpan(5000);
        option.setPoiNumber(10);
        option.disableCache(true);
        option.setProdName("Dingding");
        mLocationClient.setLocOption(option);

        mLocationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                if (location != null) {
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                    cityLocation = location.getCity();
                    // Stopping after the first fix keeps the 5000 ms scan span from delivering
                    // further updates and starting more fetch threads.
                    mLocationClient.stop();
                    setLoactionValue();
                }
            }

            @Override
            public void onReceivePoi(BDLocation location) {
            }
        });
        mLocationClient.start();
    }

    @Override
    protected void onDestroy() {
        // The client is stopped here only if still running; after a fix it has already been
        // stopped in the callback.
        super.onDestroy();
        if (mLocationClient != null && mLocationClient.isStarted()) {
            mLocationClient.stop();
            mLocationClient = null;
        }
    }

    /**
     * A usable fix needs coordinates other than Double.MIN_VALUE and a non-empty city; then the
     * fetch thread starts and the locating dialog stays open until handlerLocation closes it.
     * Otherwise the screen falls back to manual choice: citySelect is cleared, the prompt is shown
     * and the dialog is closed here.
     */
    private void setLoactionValue() {
        if (latitude != Double.MIN_VALUE && longitude != Double.MIN_VALUE) {
            if (cityLocation != null && !"".equals(cityLocation)) {
                mThreadLocation = new Thread(new SearchLocationHandler());
                mThreadLocation.start();
            } else {
                Toast.makeText(this, getResources().getString(R.string.coupon_check_currentLocation_error), Toast.LENGTH_LONG).show();
                citySelect = "";
                cityContent.setText(R.string.coupon_city_select);
                if (m_pDialogLocation != null && m_pDialogLocation.isShowing()) {
                    m_pDialogLocation.dismiss();
                }
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.coupon_check_currentLocation_error), Toast.LENGTH_LONG).show();
            citySelect = "";
            cityContent.setText(R.string.coupon_city_select);
            if (m_pDialogLocation != null && m_pDialogLocation.isShowing()) {
                m_pDialogLocation.dismiss();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == REQUEST_CODE && resultCode == 1) {
            Bundle extra = data.getExtras();

            if (extra.getString("city").equals(getResources().getString(R.string.coupon_current_city))) {
                citySelect = cityLocation;
                cityContent.setText(R.string.coupon_current_city);
            } else {
                citySelect = extra.getString("city");
                cityContent.setText(citySelect);
            }
            areaSelect = getResources().getString(R.string.coupon_not_limited);
            areaContent.setText(R.string.coupon_not_limited);
            circleSelect = getResources().getString(R.string.coupon_not_limited);
            circleContent.setText(R.string.coupon_not_limited);
        }
    }

    /**
     * Runs on the UI thread after SearchHandler posts. It parses cityString into list and builds
     * cityList; for example, a located city plus three parsed cities gives four entries with the
     * current-city label at index 0. It then opens the city picker for a result, or shows the
     * timeout toast when there are no names. If parsing throws, cityList keeps what an earlier
     * load left in it.
     */
    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            Thread.currentThread().interrupt();
            if (m_pDialog != null && m_pDialog.isShowing()) {
                m_pDialog.dismiss();
            }

            if (cityString != null && !"".equals(cityString)) {
                inputStream = new ByteArrayInputStream(cityString.getBytes());
                try {
                    list = XmlParse.parseCityXML(inputStream, "UTF-8");
                    int i = 0;
                    if (cityLocation != null && !"".equals(cityLocation)) {
                        cityList = new String[list.size() + 1];
                        i = 1;
                        cityList[0] = getResources().getString(R.string.coupon_current_city);
                        // Opening the picker resets the choice to the located city until a picker
                        // result replaces it.
                        citySelect = cityLocation;
                    } else {
                        cityList = new String[list.size()];
                    }
                    for (City city : list) {
                        cityList[i++] = city.getCity();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (cityList != null && cityList.length > 0) {
                Bundle b = new Bundle();
                b.putStringArray("cityList", cityList);
                Intent intent = new Intent(DingdingActivity.this, CityListActivity.class);
                intent.putExtras(b);
                startActivityForResult(intent, REQUEST_CODE);
            } else {
                Toast.makeText(DingdingActivity.this, getResources().getString(R.string.coupon_timeout), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Handles the fetch started after locating. The parsed names carry no current-city label here;
     * if any exist, the located city becomes the selection, otherwise the screen reverts to manual
     * choice with a timeout toast. The list parsed here is the one later area and search lookups
     * use.
     */
    final Handler handlerLocation = new Handler() {
        public void handleMessage(Message msg) {
            mThreadLocation.interrupt();
            if (m_pDialogLocation != null && m_pDialogLocation.isShowing()) {
                m_pDialogLocation.dismiss();
            }

            if (cityString != null && !"".equals(cityString)) {
                inputStream = new ByteArrayInputStream(cityString.getBytes());
                try {
                    list = XmlParse.parseCityXML(inputStream, "UTF-8");
                    cityList = new String[list.size()];
                    int i = 0;
                    for (City city : list) {
                        cityList[i++] = city.getCity();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (cityList != null && cityList.length > 0) {
                citySelect = cityLocation;
                cityContent.setText(R.string.coupon_current_city);
            } else {
                citySelect = "";
                cityContent.setText(R.string.coupon_city_select);
                Toast.makeText(DingdingActivity.this, getResources().getString(R.string.coupon_timeout), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Each tap refetches the city list on a new thread behind a cancelable progress dialog;
     * cancelling it goes to diaLogListener.
     */
    class btnhCityOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            m_pDialog = new ProgressDialog(DingdingActivity.this);
            m_pDialog.setMessage(getResources().getString(R.string.coupon_progress_tip));
            m_pDialog.setIndeterminate(false);
            m_pDialog.show();
            m_pDialog.setCancelable(true);
            m_pDialog.setOnCancelListener(new diaLogListener());
            mThread = new Thread(new SearchHandler());
            mThread.start();
        }
    }

    /**
     * Cancelling interrupts the fetch thread. SearchHandler checks the flag only after the request
     * returns, and then skips posting, so the picker does not open.
     */
    class diaLogListener implements DialogInterface.OnCancelListener {
        @Override
        public void onCancel(DialogInterface arg0) {
            mThread.interrupt();
        }
    }

    /**
     * If the location has not arrived yet, both coordinates are still 0 rather than
     * Double.MIN_VALUE and cityLocation is empty, so this takes the first branch and shows the
     * select-city prompt. The location client is not stopped here, so a fix that arrives later
     * still runs setLoactionValue.
     */
    class diaLogLocationListener implements DialogInterface.OnCancelListener {
        @Override
        public void onCancel(DialogInterface arg0) {
            if (Thread.currentThread().isInterrupted()) {
                Thread.currentThread().interrupt();
            }
            if (latitude != Double.MIN_VALUE && longitude != Double.MIN_VALUE) {
                if (cityLocation == null || "".equals(cityLocation)) {
                    citySelect = "";
                    cityContent.setText(R.string.coupon_city_select);
                    Toast.makeText(DingdingActivity.this, getResources().getString(R.string.coupon_city_select), Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(DingdingActivity.this, getResources().getString(R.string.coupon_check_currentLocation_error), Toast.LENGTH_LONG).show();
                citySelect = "";
                cityContent.setText(R.string.coupon_city_select);
            }
        }
    }

    /**
     * Fetches the city URL decoded as GBK; an IOException leaves cityString as it was. Message 1
     * is posted to handler unless the thread was interrupted by a cancel.
     */
    class SearchHandler implements Runnable {
        public void run() {
            httpConnection = new HttpConnection();
            try {
                cityString = httpConnection.getHttpConnection(DingdingUrl.cityUrl, "GBK");
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (!Thread.currentThread().isInterrupted()) {
                handler.sendEmptyMessage(1);
            }
        }
    }

    /**
     * Same fetch as SearchHandler, but its result goes to handlerLocation, which confirms the
     * located city instead of opening the picker.
     */
    class SearchLocationHandler implements Runnable {
        public void run() {
            httpConnection = new HttpConnection();
            try {
                cityString = httpConnection.getHttpConnection(DingdingUrl.cityUrl, "GBK");
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (!Thread.currentThread().isInterrupted()) {
                handlerLocation.sendEmptyMessage(1);
            }
        }
    }

    /**
     * Stores the picked district and, for a real district, preselects its first circle. For the
     * last district with that name, its circle string is used. Not limited resets the circle to
     * not limited too.
     */
    DialogInterface.OnClickListener areaSelectListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            areaSelect = areas[which];
            areaContent.setText(areas[which]);
            String select = "";
            if (areaSelect != null && !"".equals(areaSelect)) {
                if (!getResources().getString(R.string.coupon_not_limited).equals(areaSelect)) {
                    String cricleString = "";
                    for (District district : districts) {
                        if (district.getDistrict().equals(areaSelect)) {
                            cricleString = district.getCircle();
                            // For example, "[A][B][C]" loses its outer brackets to give "A][B][C",
                            // and splitting on "][" yields "A" as the first entry.
                            select = cricleString.substring(1, cricleString.length() - 1).split("]\\[")[0];
                        }
                    }
                    circleSelect = select;
                    circleContent.setText(select);
                } else {
                    circleSelect = getResources().getString(R.string.coupon_not_limited);
                    circleContent.setText(R.string.coupon_not_limited);
                }
            }
        }
    };

    /**
     * Stores the circle at the tapped index of the array the circle click last built.
     */
    DialogInterface.OnClickListener circleSelectListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            circleSelect = circles[which];
            circleContent.setText(circles[which]);
        }
    };

    /**
     * Needs a fetched cityString and a chosen city that is neither empty nor the prompt text. The
     * loop resolves cityNo over the whole list, and the last match wins. Not-limited district and
     * circle are sent as empty strings, and the four values go to ResultListActivity.
     */
    class SearchListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (cityString != null && !"".equals(cityString)) {
                String cityNo = "";
                String selected = "";
                String selected2 = "";
                String selected3 = "";
                selected = citySelect;
                // An empty citySelect, or the manual-selection prompt text, means no city is chosen.
                if (!"".equals(selected) && !selected.equals(getResources().getString(R.string.coupon_city_select))) {
                    selected = citySelect;
                    for (City city : list) {
                        // For the located city a list name contained in cityLocation matches, e.g.
                        // an entry "X" for a located "Xcity"; if that fails, an exact name match
                        // is tried. Any other city needs an exact match, and with no match cityNo
                        // stays empty.
                        if (cityLocation != null && !"".equals(cityLocation) && selected.equals(cityLocation)) {
                            if (cityLocation.indexOf(city.getCity()) > -1) {
                                cityNo = city.getCityNo();
                            } else {
                                if (city.getCity().equals(selected)) {
                                    cityNo = city.getCityNo();
                                }
                            }
                        } else {
                            if (city.getCity().equals(selected)) {
                                cityNo = city.getCityNo();
                            }
                        }
                    }
                    selected2 = areaSelect;
                    if (selected2.equals(getResources().getString(R.string.coupon_not_limited))) {
                        selected2 = "";
                    }
                    selected3 = circleSelect;
                    if (selected3.equals(getResources().getString(R.string.coupon_not_limited))) {
                        selected3 = "";
                    }
                    Intent intent = new Intent();
                    intent.putExtra("spinnerSelected", selected);
                    intent.putExtra("spinnerSelected2", selected2);
                    intent.putExtra("spinnerSelected3", selected3);
                    intent.putExtra("cityNo", cityNo);
                    intent.setClass(DingdingActivity.this, ResultListActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(DingdingActivity.this, getResources().getString(R.string.coupon_city), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(DingdingActivity.this, getResources().getString(R.string.coupon_city_select), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Fills areas from the chosen city and shows it as a dialog. i starts at 1 because index 0
     * holds the not-limited label. The located city uses substring matching, while other cities
     * use exact matching. With no match, areas keeps its previous array, which at first is the
     * single not-limited entry.
     */
    class btnhAreaOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int i = 1;
            if (citySelect != null && !"".equals(citySelect)) {
                if (cityLocation != null && !"".equals(cityLocation) && citySelect.equals(cityLocation)) {
                    for (City city : list) {
                        if (citySelect.indexOf(city.getCity()) > -1) {
                            areas = new String[city.getDistrict().size() + 1];
                            areas[0] = getResources().getString(R.string.coupon_not_limited);
                            districts = city.getDistrict();
                            for (District district : districts) {
                                areas[i++] = district.getDistrict();
                            }
                        }
                    }
                } else {
                    for (City city : list) {
                        if (city.getCity().equals(citySelect)) {
                            areas = new String[city.getDistrict().size() + 1];
                            areas[0] = getResources().getString(R.string.coupon_not_limited);
                            districts = city.getDistrict();
                            for (District district : districts) {
                                areas[i++] = district.getDistrict();
                            }
                        }
                    }
                }
                AlertDialog dialogArea = new AlertDialog.Builder(DingdingActivity.this).setIcon(android.R.drawable.btn_star)
                        .setTitle(getResources().getString(R.string.coupon_query))
                        .setItems(areas, areaSelectListener)
                        .create();
                dialogArea.show();
            } else {
                Toast.makeText(DingdingActivity.this, getResources().getString(R.string.coupon_nodata), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Rebuilds circles from the district named by areaSelect, e.g. "[A][B]" becomes {"A","B"}.
     * While circleSelect still holds the not-limited label, which the area listener and
     * onActivityResult set when no real district is chosen, it asks for a district instead of
     * opening the dialog.
     */
    class btnhCircleOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (districts != null) {
                String cricleString = "";
                for (District district : districts) {
                    if (district.getDistrict().equals(areaSelect)) {
                        cricleString = district.getCircle();
                        cricleString = cricleString.substring(1, cricleString.length() - 1);
                        circles = new String[cricleString.split("]\\[").length];
                        for (int i = 0; i < cricleString.split("]\\[").length; i++) {
                            circles[i] = cricleString.split("]\\[")[i];
                        }
                    }
                }
                if (getResources().getString(R.string.coupon_not_limited).equals(circleSelect)) {
                    Toast.makeText(DingdingActivity.this, getResources().getString(R.string.coupon_area_select), Toast.LENGTH_SHORT).show();
                } else {
                    AlertDialog dialogArea = new AlertDialog.Builder(DingdingActivity.this).setIcon(android.R.drawable.btn_star)
                            .setTitle(getResources().getString(R.string.coupon_query))
                            .setItems(circles, circleSelectListener)
                            .create();
                    dialogArea.show();
                }
            } else {
                Toast.makeText(DingdingActivity.this, getResources().getString(R.string.coupon_area_select), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * BaseActivity hook; nothing is done with its data here.
     */
    @Override
    protected void handleResult(EpaymentXMLData xmlData) {
    }
}
