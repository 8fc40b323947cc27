/*
 * Drives a checkout screen where the user picks how to pay for an order requested by a partner.
 * onCreate reads the request from the intent's data URI or from a "requestUrl" extra and parses it
 * into partnerInfo. It then sends an "EnquiryOrder2" request. handleResult dispatches on payInfo's
 * doAction: an accepted enquiry leads to "MerchantQuerySDK", which decides which method rows are
 * shown, and an order reply opens the confirm screen. The index field holds the selected method
 * and is shared by showPayTools, the click listener and the balance check, and source decides how
 * the result goes back to the caller.
 */
package com.vallanor.impay.sdk;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.data.CardInfo;
import com.vallanor.impay.data.PartnerInfo;
import com.vallanor.impay.encoder.MoneyEncoder;
import com.vallanor.impay.protocol.EnquiryOrder2ResponseMessage;
import com.vallanor.impay.ui.tyb.CommonPayCardListActivity;
import com.vallanor.impay.ui.tyb.PurchaseSwapperActivity;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.utils.StringUtil;
import com.vallanor.impay.xml.EpaymentXMLData;

import org.apache.commons.lang.StringUtils;
import org.json.simple.parser.ParseException;

/**
 * 通用收银台支付方式页面
 *
 * @ClassName: CommonPayMethodSDKActivity
 * @Description: 显示支付方式，进入下一页
 */
public class CommonPayMethodSDKActivity extends BaseActivity {
    /**
     * Selected method: 0 none, 1 bank card row, 2 account row, 3 prepay row, matching the view
     * tags 1–3 set in onCreate.
     */
    private int index = 0;
    private RelativeLayout rlMethod1, rlMethod2, rlMethod3;
    private TextView tv_method1, tv_method2, tv_method3;
    private View v1, v2;
    private ImageView imgView1, imgView2, imgView3;
    private Button btn_pay;
    private TextView tv_product;
    private TextView tv_account_title;
    private TextView tv_account;
    private TextView tv_amount, tv_balance;
    /**
     * One listener serves every tagged view: tags 1–3 select a method, 4 opens the swiper purchase
     * screen, 5 pays.
     */
    private TextViewOnClickListener listener_tv = null;
    /**
     * Card picked on the card list screen, read in onActivityResult and cleared in onDestroy.
     */
    private CardInfo cardInfo = null;
    /**
     * Filled by parseRequestUrl and stays null until it gets a non-blank string; every later
     * request reads its fields.
     */
    private PartnerInfo partnerInfo = null;
    /**
     * Taken from the EnquiryOrder2 reply; the merchant query reply only fills it when it is still
     * blank, and sumbitOrder sends it.
     */
    private String feeCode = "";//优惠手续费标记
    /**
     * Empty means nothing recorded; set by onError, by a cancel or by an unsupported order, and
     * read by getSDKResult.
     */
    private String errorCode = "";
    private String errorMsg = "";
    /**
     * "source_uri_scheme" when launched with a data URI, "source_local" when launched with the
     * "requestUrl" extra; chooses how results are reported.
     */
    private String source = "";

    /**
     * Reports errorCode and errorMsg to the caller: a local launch gets a "Pay_result" broadcast
     * carrying the result string, and a URI launch gets an ACTION_VIEW of the result URI so the
     * caller's scheme handler receives it.
     */
    private void broadcastMsg() {
        if (source.equals("source_local")) {
            Intent localIntent = new Intent("Pay_result");
            localIntent.putExtra("result", getSDKResult());
            sendBroadcast(localIntent);
        } else {
            Uri uri = Uri.parse(getSDKResult());
            if (uri != null) {
                try {
                    // startActivity throws when no activity matches the URI; the message is then
                    // shown as a toast instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (Exception e) {
                    Toast.makeText(CommonPayMethodSDKActivity.this, String.valueOf(errorMsg), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //处理取消事件
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // A code recorded earlier by onError or an unsupported order is reported as it is, so
            // back only becomes a cancel (8801) when nothing was recorded.
            if (StringUtils.isBlank(errorCode) && StringUtils.isBlank(errorMsg)) {//只能设置状态码。其余由上文的事件保留。
                errorCode = CommonPayResultCodeSDK.RESULTCODE_CANCEL;
                errorMsg = getResources().getString(R.string.msg_error_order_cancel);
            }
            broadcastMsg();
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dispatch is by result code only, because the card list and the confirm screen are both
        // started with request code 0.
        if (resultCode == RESULT_OK) {//卡列表的返回
            if (data != null) {
                cardInfo = (CardInfo) data.getSerializableExtra("cardInfo");
                if (cardInfo != null) {
                    // A card whose alias equals the union-account label pays with tool "03" and
                    // card type "01"; any other card pays with tool "04" and its own index and id.
                    if (cardInfo.getCardAliasName().equals(getResources().getString(R.string.text_union_account))) {
                        // doAction is set before sumbitOrder so that handleResult routes the reply
                        // to the order branch.
                        payInfo.setDoAction("RequestOrder");
                        payInfo.setCardType("01");
                        payInfo.setPayTool("03");//固定为合并账户支付
                        payInfo.setCardId("合并账户");//合并账户显示名称
                        sumbitOrder("03");
                    } else {
                        payInfo.setDoAction("RequestOrder");
                        payInfo.setCardIdx(cardInfo.getCardIdx());
                        payInfo.setCardId(cardInfo.getCardId());
                        payInfo.setPayTool("04");
                        sumbitOrder("04");
                    }
                    // Called only after sumbitOrder has added the order parameters.
                    startAction(getResources().getString(R.string.msg_wait_to_load), false);
                }
            }

        } else if (resultCode == 128) {
            setResult(128);
            finish();
        } else if (resultCode == 129) {//成功
            LogUtil.printInfo("RESULT_SUCCESS");
            Intent in = getIntent();
            in.putExtra("result", "success");
            setResult(128, in);
            finish();
        } else if (resultCode == 131) {
            if (data != null) {
                if (source.equals("source_local")) {
                    Intent localIntent = new Intent("Pay_result");
                    localIntent.putExtra("result", data.getStringExtra("result"));
                    sendBroadcast(localIntent);
                    finish();
                } else {
                    Uri uri = Uri.parse(data.getStringExtra("result"));
                    if (uri != null) {
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    }
                    finish();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.common_pay_method_sdk);
        LogUtil.printInfo("onCreate");
        initTitle(R.string.title_order);

        // Runs before any startAction call in this screen.
        initNetwork();

        listener_tv = new TextViewOnClickListener();

        rlMethod1 = (RelativeLayout) findViewById(R.id.rlBankCard);
        rlMethod2 = (RelativeLayout) findViewById(R.id.rlJfpalAccount);
        rlMethod3 = (RelativeLayout) findViewById(R.id.rlPrepayCard);

        tv_method1 = (TextView) findViewById(R.id.tv_bankcard);
        // Tags 1–3 are read back in TextViewOnClickListener as the method number.
        tv_method1.setTag(1);
        tv_method1.setOnClickListener(listener_tv);
        tv_method2 = (TextView) findViewById(R.id.tv_jfpalaccount);
        tv_method2.setTag(2);
        tv_method2.setOnClickListener(listener_tv);

        tv_method3 = (TextView) findViewById(R.id.tv_prepay_card);
        tv_method3.setTag(3);
        tv_method3.setOnClickListener(listener_tv);

        v1 = findViewById(R.id.vPayTools1);
        v2 = findViewById(R.id.vPayTools2);

        imgView1 = (ImageView) findViewById(R.id.img_bankcard);
        imgView2 = (ImageView) findViewById(R.id.img_jfpal);
        imgView3 = (ImageView) findViewById(R.id.img_prepay_card);
        tv_account_title = (TextView) findViewById(R.id.TextView06);
        btn_pay = (Button) findViewById(R.id.btn_pay);
        btn_pay.setTag(5);
        btn_pay.setOnClickListener(listener_tv);
        View btn_buy = findViewById(R.id.btn_buy_swiper);// 购买刷卡器
        btn_buy.setTag(4);
        btn_buy.setOnClickListener(listener_tv);
        tv_product = (TextView) findViewById(R.id.tv_product);
        tv_account = (TextView) findViewById(R.id.tv_account);
        // The bound phone number is shown only for a logged-in user.
        if (mSettings.getBoolean("isLogin", false)) {
            tv_account.setText(mSettings.getString("BINDPHONENUM", ""));
        }
        tv_amount = (TextView) findViewById(R.id.tv_amount);
        tv_balance = (TextView) findViewById(R.id.tv_balance);

        index = 1;
        // Shows every method and preselects the bank card until the merchant query narrows the
        // list.
        showPayTools(true, true, true);

        LogUtil.printInfo("CommonPayMethodSDKActivity onCreate");
        // A data URI means a URI-scheme launch; when it is blank the request comes from the
        // "requestUrl" extra instead.
        String _url = getIntent().getDataString();
        source = "source_uri_scheme";
        if (StringUtils.isBlank(_url)) {
            source = "source_local";
            _url = getIntent().getStringExtra("requestUrl");
        }
        // The enquiry is sent only after a successful parse; otherwise no request starts and
        // partnerInfo may hold part of the fields.
        if (parseRequestUrl(_url)) {
            payInfo.setDoAction("EnquiryOrder2");
            AddHashMap("mobileNo", partnerInfo.getPhoneNumber());
            AddHashMap("merchantId", partnerInfo.getPartnerId());
            AddHashMap("orderId", partnerInfo.getOutTradeNo());
            // totalFee is sent as converted by MoneyEncoder.encodeToPost.
            AddHashMap("orderAmt", MoneyEncoder.encodeToPost(partnerInfo.getTotalFee()));
            startAction(getResources().getString(R.string.msg_wait_to_query), false);
        }
    }

    /**
     * Shows the rows of the supported methods and preselects the first one in the order bank card,
     * account, prepay by setting index and its check image; for example (false, true, true) gives
     * index 2, with imgView2 shown and imgView3 hidden, and (false, false, false) gives index 0.
     */
    private void showPayTools(boolean isSupprotBankCard, boolean isSupportAccount, boolean isSupportPrepayCard) {
        index = 0;

        // All check images start hidden so that at most one is shown afterwards.
        imgView1.setVisibility(View.GONE);
        imgView2.setVisibility(View.GONE);
        imgView3.setVisibility(View.GONE);

        if (isSupprotBankCard) {
            index = 1;
            rlMethod1.setVisibility(View.VISIBLE);
            tv_method1.setVisibility(View.VISIBLE);
            imgView1.setVisibility(View.VISIBLE);
            v1.setVisibility(View.VISIBLE);
        } else {
            rlMethod1.setVisibility(View.GONE);
            tv_method1.setVisibility(View.GONE);
            imgView1.setVisibility(View.GONE);
        }

        if (isSupportAccount) {
            rlMethod2.setVisibility(View.VISIBLE);
            tv_method2.setVisibility(View.VISIBLE);
            // v2 is shared with the prepay row, and the prepay branch runs last, so its setting of
            // v2 is the one that stays.
            v2.setVisibility(View.VISIBLE);

            if (index == 0) {
                LogUtil.printInfo("imgView1 is not shown");
                index = 2;
                imgView2.setVisibility(View.VISIBLE);
            } else {
                imgView2.setVisibility(View.GONE);
            }
        } else {
            rlMethod2.setVisibility(View.GONE);
            tv_method2.setVisibility(View.GONE);
            v2.setVisibility(View.GONE);
        }

        if (isSupportPrepayCard) {
            rlMethod3.setVisibility(View.VISIBLE);
            tv_method3.setVisibility(View.VISIBLE);
            v2.setVisibility(View.VISIBLE);

            if (index == 0) {
                index = 3;
                imgView3.setVisibility(View.VISIBLE);
            } else {
                imgView3.setVisibility(View.GONE);
            }
        } else {
            rlMethod3.setVisibility(View.GONE);
            tv_method3.setVisibility(View.GONE);
            v2.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        clear();
        listener_tv = null;
        if (cardInfo != null) {
            cardInfo.clear();
        }
        cardInfo = null;
        super.onDestroy();

    }

    private String getSDKResult() {
        String resultStr = "jfsdk+";
        if (partnerInfo == null || StringUtils.isBlank(partnerInfo.getPartnerId())) {
            resultStr += "://sdk.payment.example/result?result_status=";
        } else {
            resultStr += partnerInfo.getPartnerId();
            resultStr += "://sdk.payment.example/result?result_status=";
        }
        resultStr += errorCode;
        resultStr += "&result_msg=";
        resultStr += errorMsg;
        return resultStr;
    }

    private boolean parseRequestUrl(String requestUrl) {
        boolean flag = false;
        int indexStart;
        int indexEnd;
        if (StringUtil.isBlank(requestUrl)) {
            return flag;
        }
        LogUtil.printInfo(requestUrl);
        if (partnerInfo == null) {
            partnerInfo = new PartnerInfo();
        } else {
            // partnerInfo is reused, so it is cleared first to keep values from an earlier request
            // out.
            partnerInfo.clear();
        }
        if (requestUrl.indexOf("jfsdk://") == 0) {
            indexStart = requestUrl.indexOf("partner_id");
            if (indexStart == -1)
                return flag;
            // Skipping the key plus "=" assumes the "=" comes right after the key name.
            indexStart += "partner_id=".length();
            indexEnd = requestUrl.indexOf("&", indexStart);
            if (indexEnd == -1) {
                LogUtil.printInfo("partner_id=" + requestUrl.substring(indexStart, requestUrl.length()));
                partnerInfo.setPartnerId(requestUrl.substring(indexStart, requestUrl.length()));
            } else {
                LogUtil.printInfo("partner_id=" + requestUrl.substring(indexStart, indexEnd));
                partnerInfo.setPartnerId(requestUrl.substring(indexStart, indexEnd));
            }

            indexStart = requestUrl.indexOf("out_trade_no");
            if (indexStart == -1)
                return flag;
            indexStart += "out_trade_no=".length();
            indexEnd = requestUrl.indexOf("&", indexStart);
            if (indexEnd == -1) {
                LogUtil.printInfo("out_trade_no=" + requestUrl.substring(indexStart, requestUrl.length()));
                partnerInfo.setOutTradeNo(requestUrl.substring(indexStart, requestUrl.length()));
            } else {
                LogUtil.printInfo("out_trade_no=" + requestUrl.substring(indexStart, indexEnd));
                partnerInfo.setOutTradeNo(requestUrl.substring(indexStart, indexEnd));
            }

            indexStart = requestUrl.indexOf("total_fee");
            if (indexStart == -1)
                return flag;
            indexStart += "total_fee=".length();
            indexEnd = requestUrl.indexOf("&", indexStart);
            if (indexEnd == -1) {
                LogUtil.printInfo("total_fee=" + requestUrl.substring(indexStart, requestUrl.length()));
                partnerInfo.setTotalFee(requestUrl.substring(indexStart, requestUrl.length()));
            } else {
                LogUtil.printInfo("total_fee=" + requestUrl.substring(indexStart, indexEnd));
                partnerInfo.setTotalFee(requestUrl.substring(indexStart, indexEnd));
            }

            indexStart = requestUrl.indexOf("product_id");
            if (indexStart != -1) {
                indexStart += "product_id=".length();
                indexEnd = requestUrl.indexOf("&", indexStart);
                if (indexEnd == -1) {
                    LogUtil.printInfo("product_id=" + requestUrl.substring(indexStart, requestUrl.length()));
                    partnerInfo.setProductId(requestUrl.substring(indexStart, requestUrl.length()));
                } else {
                    LogUtil.printInfo("product_id=" + requestUrl.substring(indexStart, indexEnd));
                    partnerInfo.setProductId(requestUrl.substring(indexStart, indexEnd));
                }
            }

            indexStart = requestUrl.indexOf("phone");
            if (indexStart == -1)
                return flag;
            indexStart += "phone=".length();
            indexEnd = requestUrl.indexOf("&", indexStart);
            if (indexEnd == -1) {
                LogUtil.printInfo("phone=" + requestUrl.substring(indexStart, requestUrl.length()));
                partnerInfo.setPhoneNumber(requestUrl.substring(indexStart, requestUrl.length()));
            } else {
                LogUtil.printInfo("phone=" + requestUrl.substring(indexStart, indexEnd));
                partnerInfo.setPhoneNumber(requestUrl.substring(indexStart, indexEnd));
            }
        } else {
            // "P1#T9#100" gives partner P1, trade T9 and fee 100; a string without two "#" is
            // rejected.
            indexStart = 0;
            indexEnd = requestUrl.indexOf("#");
            if (indexEnd == -1)
                return flag;
            partnerInfo.setPartnerId(requestUrl.substring(indexStart, indexEnd));

            indexStart = indexEnd + "#".length();
            indexEnd = requestUrl.indexOf("#", indexStart);
            if (indexEnd == -1)
                return flag;
            partnerInfo.setOutTradeNo(requestUrl.substring(indexStart, indexEnd));

            // A trailing "#" with nothing after it, as in "P1#T9#", is rejected as having no fee.
            if (indexEnd == requestUrl.length() - 1) {
                return flag;
            }
            partnerInfo.setTotalFee(requestUrl.substring(indexEnd + "#".length(), requestUrl.length()));
        }
        flag = true;
        return flag;
    }

    /**
     * Copies the partner fields into payInfo and adds the same values as request parameters, with
     * the fixed merchant id literal in both places. The caller must set doAction before calling it
     * and call startAction after it.
     */
    private void sumbitOrder(String payTool) {
        payInfo.setPayTool(payTool);
        payInfo.setPhoneNum(partnerInfo.getPhoneNumber());
        payInfo.setPartnerId(partnerInfo.getPartnerId());
        payInfo.setMerchantId("0004000005");
        payInfo.setProductId(partnerInfo.getProductId());
        payInfo.setTransactAmount(partnerInfo.getTotalFee());
        payInfo.setOrderDesc(partnerInfo.getOutTradeNo());
        // Since the remark was just set to empty, the blank branch below sends an empty
        // orderRemark.
        payInfo.setOrderRemark("");

        AddHashMap("mobileNo", partnerInfo.getPhoneNumber());
        AddHashMap("partnerId", partnerInfo.getPartnerId());
        AddHashMap("feeCode", feeCode);
        AddHashMap("merchantId", "0004000005");
        AddHashMap("productId", partnerInfo.getProductId());
        AddHashMap("orderAmt", MoneyEncoder.encodeToPost(partnerInfo.getTotalFee()));
        AddHashMap("orderDesc", partnerInfo.getOutTradeNo());
        AddHashMap("payTool", payTool);
        if (StringUtil.isBlank(payInfo.getOrderRemark())) {
            AddHashMap("orderRemark", "");
        } else {
            AddHashMap("orderRemark", payInfo.getOrderRemark());
        }
    }

    /**
     * Records the failure so that a later back press or result report carries it instead of the
     * cancel code.
     */
    @Override
    public void onError(String errorCode, String errorMsg) {
        super.onError(errorCode, errorMsg);
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    @Override
    protected void handleResult(EpaymentXMLData xmlData) {
        // The branch is chosen by the doAction of the last request sent.
        if ("EnquiryOrder2".equals(payInfo.getDoAction())) {//订单信息返回结果处理

            EnquiryOrder2ResponseMessage enquiryOrderRsp = new EnquiryOrder2ResponseMessage();
            try {
                enquiryOrderRsp.parseResponse(xmlData.getJSONData());
                // A blank status changes nothing and the screen stays as it is.
                if (!StringUtil.isBlank(enquiryOrderRsp.getOrderStatus())) {
                    // Status "00" moves on to the merchant query; any other status reports 8805 to
                    // the caller and closes the screen.
                    if (enquiryOrderRsp.getOrderStatus().equals("00")) {
                        feeCode = enquiryOrderRsp.getFeeCode();

                        cleanHashMap();
                        payInfo.setDoAction("MerchantQuerySDK");
                        AddHashMap("mobileNo", partnerInfo.getPhoneNumber());
                        AddHashMap("partnerId", partnerInfo.getPartnerId());
                        AddHashMap("productId", partnerInfo.getProductId());
                        startAction(getResources().getString(R.string.msg_wait_to_query), false);
                    } else {
                        showToast(getResources().getString(R.string.msg_error_not_support_pay));
                        errorCode = CommonPayResultCodeSDK.RESULTCODE_NOT_SUPPORT_PAY;
                        errorMsg = getResources().getString(R.string.msg_error_not_support_pay);

                        broadcastMsg();
                        finish();
                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

        } else if ("MerchantQuerySDK".equals(payInfo.getDoAction())) {//商家信息返回结果处理

            if (StringUtils.isBlank(feeCode)) {
                feeCode = xmlData.getFeeCode();
            }

            tv_product.setText(xmlData.getRealName());
            // The amount comes from the parsed totalFee, encoded for posting and then decoded for
            // display.
            tv_amount.setText(MoneyEncoder.decodeFormat(MoneyEncoder.encodeToPost(partnerInfo.getTotalFee())));

            boolean isSupportBankCard = false, isSupportJfpalAccount = false, isSupportPrepayCard = false;
            String payTools = xmlData.getPayMode();
            // Substring checks on payMode: "01" means bank card, "02" means account, and "03" or
            // "04" mean prepay; for example "0104" shows bank card and prepay and selects index 1.
            if (payTools.indexOf("01") != -1) {
                isSupportBankCard = true;
            }
            if (payTools.indexOf("02") != -1) {
                isSupportJfpalAccount = true;
            }
            if (payTools.indexOf("03") != -1 || payTools.indexOf("04") != -1) {
                isSupportPrepayCard = true;
            }

            showPayTools(isSupportBankCard, isSupportJfpalAccount, isSupportPrepayCard);
        } else if ("RequestOrderSDK".equals(payInfo.getDoAction()) || "RequestOrder".equals(payInfo.getDoAction())) {//下单返回订单信息
            payInfo.setOrderId(xmlData.getOrderId());
            payInfo.setRealAmt(xmlData.getRealAmt());
            payInfo.setMerchantName(tv_product.getText().toString());
            // For this product type the order id also becomes the order description.
            if ("即付宝刷卡器".equals(payInfo.getProductType())) {
                payInfo.setOrderDesc(xmlData.getOrderId());
            }
            isRunning = false;
            LogUtil.printError(payInfo.getOrderDesc());

            Intent it = new Intent(CommonPayMethodSDKActivity.this, CommonPayConfirmSDKActivity.class);
            it.putExtra("payInfo", payInfo);
            // Request code 0; the confirm screen's results 128, 129 and 131 are handled in
            // onActivityResult.
            startActivityForResult(it, 0);
        } else if ("JFPalAcctEnquiry".equals(payInfo.getDoAction())) {//获取即付宝账户余额信息
            tv_balance.setText(MoneyEncoder.decodeFormat(xmlData.getBalanceValue()));

            // Balance and amount are both posting-format strings and are compared
            // lexicographically with compareTo.
            String balance = xmlData.getBalanceValue();
            String amount = MoneyEncoder.encodeToPost(tv_amount.getText().toString());
            // Only when the account row is selected does a short balance disable that row and
            // switch the selection to the bank card.
            if (balance.compareTo(amount) < 0 && index == 2) {//支付金额大于即付宝账户余额同时付款方式选择了即付宝支付时进行处理
                v2 = findViewById(R.id.View02);
                tv_method2.setEnabled(false);
                tv_method2.setTextColor(Color.GRAY);
                imgView1.setVisibility(View.VISIBLE);
                imgView2.setVisibility(View.GONE);
                index = 1;
                Toast.makeText(CommonPayMethodSDKActivity.this, getResources().getString(R.string.msg_error_not_enough_balance), Toast.LENGTH_SHORT).show();
            }
        }
    }

    class TextViewOnClickListener implements View.OnClickListener {
        /**
         * Every view given this listener in onCreate carries an Integer tag, so the cast below
         * finds one.
         */
        public void onClick(View v) {
            int tag = (Integer) v.getTag();
            LogUtil.printInfo(Integer.toString(tag));
            if (tag == 1) {
                index = tag;
                imgView1.setVisibility(View.VISIBLE);
                imgView2.setVisibility(View.GONE);
                imgView3.setVisibility(View.GONE);
            } else if (tag == 2) {
                index = tag;
                imgView1.setVisibility(View.GONE);
                imgView2.setVisibility(View.VISIBLE);
                imgView3.setVisibility(View.GONE);
            } else if (tag == 3) {
                index = tag;
                imgView1.setVisibility(View.GONE);
                imgView2.setVisibility(View.GONE);
                imgView3.setVisibility(View.VISIBLE);
            } else if (tag == 5) {//进入支付确认
                // Index 1 orders with tool "01" and index 2 with tool "02" and card type "00"; any
                // other index opens the card list, whose pick is finished in onActivityResult.
                if (index == 1) {

                    payInfo.setDoAction("RequestOrderSDK");
                    sumbitOrder("01");
                    startAction(getResources().getString(R.string.msg_wait_to_load), false);
                } else if (index == 2) {
                    payInfo.setDoAction("RequestOrderSDK");
                    payInfo.setCardType("00");
                    sumbitOrder("02");
                    startAction(getResources().getString(R.string.msg_wait_to_load), false);

                } else {

                    Intent it = new Intent(CommonPayMethodSDKActivity.this, CommonPayCardListActivity.class);
                    startActivityForResult(it, 0);
                }
            } else {
                Intent it = new Intent(CommonPayMethodSDKActivity.this, PurchaseSwapperActivity.class);
                startActivity(it);
            }
        }

    }

}
