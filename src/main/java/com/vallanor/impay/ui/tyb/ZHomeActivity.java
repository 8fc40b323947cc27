/*
 * Shows a grid of module icons read from the raw JSON resource iconlist, which is parsed into
 * IconBean and sorted by idx, and opens the chosen module when a cell is tapped. A tap saves the
 * cell position in index. If the stored login flag is false, LoginActivity is started for a
 * result, and onActivityResult re-enters that same index once login succeeds. enterItem picks a
 * branch from the entry's flag. Flag "0" starts a screen through the IntentHepler registry, flags
 * "1" to "3" send a bank card list query whose reply comes back in handleResult, and the other
 * flags start a screen directly. initData must run before the adapter is set, because getCount and
 * getView read TOTAL_SIZE and miconmsglist.
 */
package com.vallanor.impay.ui.tyb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.vallanor.impay.data.IconBean;
import com.vallanor.impay.tourism.CarRentalQueryActivity;
import com.vallanor.impay.tourism.CommonSrvQueryActivity;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.utils.IntentHepler;
import com.vallanor.impay.utils.jsonadapter.HttpJsonAdapter;
import com.vallanor.impay.widget.MenuHorizontalScrollView;
import com.vallanor.impay.xml.EpaymentXMLData;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.apache.http.util.EncodingUtils;

/**
 * 模块选择model
 *
 */
public class ZHomeActivity extends BaseActivity {
    private GridView gridView;
    private ImageView menu; // 菜单按钮
    private Shader shader;
    /**
     * The number of cells the grid shows: one for each entry of raw/iconlist, set by initData.
     */
    private int TOTAL_SIZE = 8;
    /**
     * Raw JSON text of raw/iconlist as read by getFromRaw.
     */
    private String result;
    private IconBean miconlist;
    /**
     * Flag of the entry most recently passed to enterItem.
     */
    private String flag;
    /**
     * Grid position of the last tapped cell. It is read after login to enter the same cell again,
     * by intentToActivity for the title, and by handleResult as the "activity" extra.
     */
    private int index = 0;
    private ArrayList<String> lstDate = new ArrayList<String>();
    ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
    /**
     * Entries sorted by idx, so grid position N shows and opens entry N of this list.
     */
    private ArrayList<IconBean.IconMsgBean> miconmsglist = new ArrayList<IconBean.IconMsgBean>();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // data is null when the started activity finished without a result intent, and then
        // nothing is entered. requestCode is not checked, so any result carrying isLogin true
        // re-enters the cell saved in index.
        if (data != null) {
            boolean isLogin = data.getBooleanExtra("isLogin", false);
            if (isLogin) {
                enterItem(index);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_page);
        setIsCheckStatus(false);
        // Vertical gradient over 20 pixels from white to light grey, clamped beyond that range.
        shader = new LinearGradient(0, 0, 0, 20, 0xFFFFFFFF, 0xFFCCCCCC, Shader.TileMode.CLAMP);

        initNetwork();
        // Must precede setAdapter: the adapter's getCount returns TOTAL_SIZE, which initData sets
        // to the entry count.
        initData();
        gridView = (GridView) this.findViewById(R.id.gridView1);
        MyAdapter saImageItems = new MyAdapter(this);
        gridView.setAdapter(saImageItems);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Saved before the login check so that onActivityResult can enter this same cell
                // after login completes.
                index = position;
                boolean isLogin = mSettings.getBoolean("isLogin", false);
                if (MenuHorizontalScrollView.menuOut) {// 若侧拉则取消侧拉
                    ((MainActivityGroup) ZHomeActivity.this.getParent()).getScrollView().clickMenuBtn();
                }

                if (!isLogin) {
                    // Request code 0. The login outcome arrives in onActivityResult, not here.
                    Intent it = new Intent(ZHomeActivity.this, LoginActivity.class);
                    ZHomeActivity.this.startActivityForResult(it, 0);
                } else {
                    enterItem(position);
                }
            }

        });

        menu = (ImageView) this.findViewById(R.id.menu);
        // Toggles the side menu through the parent group. This assumes the activity is hosted
        // inside MainActivityGroup.
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivityGroup) ZHomeActivity.this.getParent()).getScrollView().clickMenuBtn();
            }
        });

    }

    /**
     * 返回键：收起侧拉菜单或提示退出程序
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // true means the key was consumed. Only non-back keys fall through to the superclass.
        boolean r = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (MenuHorizontalScrollView.menuOut) {// 若侧拉则取消侧拉
                ((MainActivityGroup) ZHomeActivity.this.getParent()).getScrollView().clickMenuBtn();
            } else {
                // The negative button just dismisses the dialog. The positive one finishes this
                // activity and then ends the whole process with System.exit(0).
                new AlertDialog.Builder(this).setTitle(R.string.app_name)
                        .setIcon(R.drawable.icon)
                        .setMessage(R.string.msg_app_quit)
                        .setNegativeButton(R.string.button_cancel, null)
                        .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                finish();
                                System.exit(0);
                            }
                        }).show();

            }
        } else {
            r = super.onKeyDown(keyCode, event);
        }

        return r;
    }

    /**
     * 配置载入
     */
    private void initData() {
        result = getFromRaw();
        miconlist = handleInputStream(result);
        // The raw JSON order is discarded by the sort below.
        miconmsglist = (ArrayList<IconBean.IconMsgBean>) miconlist.getGetIconList();
        //根据Idx进行排序
        Comparator comp = new Comparator() {

            // Ascending by getIdx() via compareTo, so grid order follows idx and not the order of
            // entries in the file.
            public int compare(Object a, Object b) {

                IconBean.IconMsgBean imb1 = (IconBean.IconMsgBean) a;
                IconBean.IconMsgBean imb2 = (IconBean.IconMsgBean) b;

                return imb1.getIdx().compareTo(imb2.getIdx());
            }
        };
        Collections.sort(miconmsglist, comp);
        // Replaces the initial 8, so the grid shows exactly one cell per entry.
        TOTAL_SIZE = miconmsglist.size();
    }

    /**
     * 进入模块
     *
     * @param position
     */
    private void enterItem(int position) {
        // Only the flag "6" to "10" branches put anything in this bundle.
        Bundle bundle = new Bundle();
        // A flag that matches no branch below makes the tap do nothing.
        flag = miconmsglist.get(position).getFlag();
        if ("0".equals(flag)) {
            // Errors from a null, empty or unregistered id are printed and swallowed, so the tap
            // has no visible effect.
            try {
                intentToActivity(miconmsglist.get(position).getId());
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if ("1".equals(flag)) {
            // Flags "1", "2" and "3" differ only in card type and bindType ("04", "02", "03").
            // Each sets payInfo and adds the same values to the request map, then startAction
            // shows a wait message and the reply is handled in handleResult.
            payInfo.setDoAction("GetBankCardList2");
            payInfo.setCardType("04");
            payInfo.setCardIdx("00");
            payInfo.setCardNum("05");
            AddHashMap("mobileNo", mSettings.getString("BINDPHONENUM", ""));
            AddHashMap("bindType", "04");
            AddHashMap("cardIdx", "00");
            AddHashMap("cardNum", "05");

            startAction(
                    getResources().getString(R.string.msg_wait_to_query), true);
        } else if ("2".equals(flag)) {
            payInfo.setDoAction("GetBankCardList2");
            payInfo.setCardType("02");
            payInfo.setCardIdx("00");
            payInfo.setCardNum("05");
            AddHashMap("mobileNo", mSettings.getString("BINDPHONENUM", ""));
            AddHashMap("bindType", "02");
            AddHashMap("cardIdx", "00");
            AddHashMap("cardNum", "05");

            startAction(
                    getResources().getString(R.string.msg_wait_to_query), true);
        } else if ("3".equals(flag)) {
            payInfo.setDoAction("GetBankCardList2");
            payInfo.setCardType("03");
            payInfo.setCardIdx("00");
            payInfo.setCardNum("05");
            AddHashMap("mobileNo", mSettings.getString("BINDPHONENUM", ""));
            AddHashMap("bindType", "03");
            AddHashMap("cardIdx", "00");
            AddHashMap("cardNum", "05");

            startAction(
                    getResources().getString(R.string.msg_wait_to_query), true);
        } else if ("4".equals(flag)) {
            // Flag "4" does not go through startAction. It hands payInfo, with a fixed all-zero
            // order id and the bound phone number, to CommonPayConfirmActivity.
            payInfo.setDoAction("BankCardBalance");
            payInfo.setOrderId("0000000000000000");
            payInfo.setPhoneNum(mSettings.getString("BINDPHONENUM", ""));
            Intent it = new Intent(this, CommonPayConfirmActivity.class);
            it.putExtra("payInfo", payInfo);
            startActivity(it);
        } else if ("5".equals(flag)) {

            // A missing authFlag defaults to "0" and is treated like "0": a toast asks for user
            // info and nothing opens.
            if (mSettings.getString("authFlag", "0").equals("0")) {
                Toast.makeText(
                        getApplicationContext(),
                        getResources().getString(
                                R.string.msg_error_fill_userinfo),
                        Toast.LENGTH_SHORT).show();
            } else {
                Intent it = new Intent(this, LotteryTicketActivity.class);
                startActivity(it);
            }
        }else if ("55".equals(flag)) {

            if (mSettings.getString("authFlag", "0").equals("0")) {
                Toast.makeText(
                        getApplicationContext(),
                        getResources().getString(
                                R.string.msg_error_fill_userinfo),
                        Toast.LENGTH_SHORT).show();
            } else {
                Intent it = new Intent(this, Html5DemoActivity.class);
                startActivity(it);
            }
        }else if ("6".equals(flag)) {
            // 跳转至包车业务
            Intent it = new Intent(this, CarRentalQueryActivity.class);
            // Flags "6" to "10" pass a business type under KEY_BUSINESS_TYPE. Flags "7" to "10"
            // all open CommonSrvQueryActivity and differ only in that type.
            bundle.putString(Constants.KEY_BUSINESS_TYPE, Constants.TYPE_CAR_HIRE);
            it.putExtras(bundle);
            startActivity(it);
        }else if ("7".equals(flag)) {
            // 跳转至高尔夫业务
            Intent it = new Intent(this, CommonSrvQueryActivity.class);
            bundle.putString(Constants.KEY_BUSINESS_TYPE, Constants.TYPE_GLOF);
            it.putExtras(bundle);
            startActivity(it);
        }else if ("8".equals(flag)) {
            // 跳转至游艇业务
            Intent it = new Intent(this, CommonSrvQueryActivity.class);
            bundle.putString(Constants.KEY_BUSINESS_TYPE, Constants.TYPE_YACHT);
            it.putExtras(bundle);
            startActivity(it);
        }else if ("9".equals(flag)) {
            // 跳转至商务航业务
            Intent it = new Intent(this, CommonSrvQueryActivity.class);
            bundle.putString(Constants.KEY_BUSINESS_TYPE, Constants.TYPE_BUSINESS_FLIGHT);
            it.putExtras(bundle);
            startActivity(it);
        }else if ("10".equals(flag)) {
            // 跳转至直升机业务
            Intent it = new Intent(this, CommonSrvQueryActivity.class);
            bundle.putString(Constants.KEY_BUSINESS_TYPE, Constants.TYPE_HELICOPTER);
            it.putExtras(bundle);
            startActivity(it);
        }else if ("11".equals(flag)) {
            // Flag "11" shows only a "Q coins in development" toast.
            Toast.makeText(this, "Q币功能开发中", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 重写回调函数
     */
    @Override
    protected void handleResult(EpaymentXMLData xmlData) {
        // Any reply whose action is not getUserInstruction opens RecvBankListActivity. It passes
        // the JSON reply, the tapped position as a string, and the card type ("04", "02" or "03")
        // that the tap chose.
        if (!"getUserInstruction".equals(payInfo.getDoAction())) {
            Intent it = new Intent(this, RecvBankListActivity.class);
            it.putExtra("bankInfo", xmlData.getJSONData());
            it.putExtra("activity", Integer.toString(index));
            it.putExtra("bindType", payInfo.getCardType());
            startActivity(it);
        }

    }

    /**
     * 读取raw/iconlist
     *
     * @return
     */
    public String getFromRaw() {
        // Stays "" if opening, reading or decoding throws.
        String result = "";
        try {
            InputStream in = getResources().openRawResource(R.raw.iconlist);
            // The buffer is sized by available() and filled by a single read, then decoded as
            // UTF-8.
            int lenght = in.available();
            byte[] buffer = new byte[lenght];
            in.read(buffer);
            result = EncodingUtils.getString(buffer, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 解析json
     *
     * @param inputString
     * @return
     */
    public IconBean handleInputStream(String inputString) {
        // Returns null when parsing throws.
        IconBean mInfojson = null;
        try {
            mInfojson = HttpJsonAdapter.getInstance().get(inputString, IconBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mInfojson;
    }

    /**
     * 抽取Activity跳转接口
     *
     * @throws Exception
     */
    protected void intentToActivity(String ActivityName) throws Exception {
        // A null or empty name is rejected before the registry lookup. A name not registered in
        // IntentHepler also throws, and nothing is started. The tapped cell's name goes on as "title".
        if (ActivityName == null || "".equals(ActivityName)) {
            throw new Exception("参数为空");
        }
        if (!IntentHepler.getInstance().contains(ActivityName)) {
            throw new Exception("尚未注册此Activity");
        } else {
            // The title comes from the entry at index. Both callers of enterItem pass that same
            // position, so it matches the entry whose id was looked up.
            startActivity(new Intent(this, IntentHepler.getInstance()
                    .getActivityClass(ActivityName)).putExtra("title", miconmsglist.get(index).getName()));
        }
    }

    /**
     * adapter
     */
    class MyAdapter extends BaseAdapter {
        /**
         * Cast to Activity in getView to reach its layout inflater.
         */
        private Context context;// 上下文

        public MyAdapter(Context context) {
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // 将布局转换成view
            if (convertView == null) {
                // A new row is inflated only when the grid offers no recycled view. Recycled rows
                // reuse the holder stored in their tag.
                viewHolder = new ViewHolder();
                convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.menu_item, null);
                viewHolder.icon = (ImageView) convertView.findViewById(R.id.imageView1);
                viewHolder.title = (TextView) convertView.findViewById(R.id.textView1);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // title
            viewHolder.title.setText(miconmsglist.get(position).getName());
            // icon
            int id = getResources().getIdentifier(
                    miconmsglist.get(position).getRes(), "drawable", getPackageName());
            viewHolder.icon.setBackgroundResource(id);
            return convertView;
        }

        /**
         * 存放列表项控件句柄
         */
        class ViewHolder {
            public ImageView icon;
            public TextView title;
        }

        @Override
        public int getCount() {
            // Must not exceed miconmsglist.size(), because getView indexes that list by position.
            // initData makes the two equal.
            return TOTAL_SIZE;
        }

        @Override
        public Object getItem(int position) {
            // No item object or id is provided. The click listener works from the position alone.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

    }


}
