/*
 * Lets a user book a golf tee time for a service passed in through the Intent. onCreate reads the
 * commonService and payInfo extras, shows the place name, current price and date, and wires one
 * shared click listener to every picker view and to the order button. The hour, minute and
 * player-count rows each open a list dialog that writes the choice back into a TextView, and for
 * players also into number. Pressing order checks the contact fields, copies every choice into
 * payInfo's CommonServiceEx and calls startActionForQZ. The handleResult override then switches
 * payInfo to payment, opens CommonPayMethodActivity and closes this screen.
 */
package com.vallanor.impay.tourism;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.encoder.MoneyEncoder;
import com.vallanor.impay.ui.tyb.CommonPayMethodActivity;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.xml.EpaymentXMLData;

public class GolfOrderActivity extends BaseActivity
{
    private CommonService commonService;

    private TextView mTvName;
    private TextView mTvDetail01;
    private TextView mTvDetail02;
    private TextView mTvHour;
    private TextView mTvMins;
    private TextView mTvGNumber;
    private Button mBtnOrder;
    private EditText mEtContactName;
    private EditText mEtContactNumber;
    private EditText mEtReq;
    private RelativeLayout mRlHour;
    private RelativeLayout mRlMins;
    private RelativeLayout mRlNum;
    private Button mBtnHour;
    private Button mBtnMins;
    private Button mBtnNum;
    
    /**
     * Choices for the start-time pickers: hours 07 to 16 and minutes in ten-minute steps. The
     * first entry of each is shown before any choice, so an untouched picker sends the time 0700.
     */
    String[] hourArr = {"07","08","09","10","11","12","13","14","15","16"};
    String[] minsArr = {"00","10","20","30","40","50"};
    /**
     * Player counts offered: entry i stands for i+1 players, which is how the dialog derives
     * number.
     */
    String[] numArr = {"1","2","3","4"};
    
    private ViewOnClickListener listener_v = null;
    /**
     * Players chosen, sent as a string when ordering. It starts at 1 to match the initial label
     * text, so an untouched picker orders for one player.
     */
    private int number = 1;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.golf_order);
  
        acticityContext = this;
        // 设置标题栏名称
        initTitle(R.string.title_hotel_fill_order);
        // Keeps the soft keyboard from opening on entry; it appears only when the user taps a text
        // field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        listener_v = new ViewOnClickListener();
        
        mTvName = (TextView)findViewById(R.id.tvcs_name);
        mTvDetail01 = (TextView)findViewById(R.id.tvcs_detail01);
        mTvDetail02 = (TextView)findViewById(R.id.tvcs_detail02);

        mTvHour = (TextView)findViewById(R.id.tvcs_hour);
        mTvHour.setText(hourArr[0]);
        mTvMins = (TextView)findViewById(R.id.tvcs_minute);
        mTvMins.setText(minsArr[0]);
        mTvGNumber = (TextView)findViewById(R.id.tvcs_num);
        // The label joins the person-count string and the count with four spaces. The player
        // dialog rebuilds it the same way, so both places must change together.
        mTvGNumber.setText(getResources().getString(R.string.text_golf_person_number)+"    "+"1");
        
        mEtContactName = (EditText)findViewById(R.id.etcs_contact);
        mEtContactName.setHint(R.string.hint_input_contact);
        mEtContactNumber = (EditText)findViewById(R.id.etcs_phonenum);
        mEtContactNumber.setHint(R.string.hint_input_phone_number);
        mEtReq = (EditText)findViewById(R.id.etcs_request);
        mEtReq.setHint(R.string.hint_order_request);
        
        mBtnHour = (Button)findViewById(R.id.btn_drop_hour);
        mBtnHour.setOnClickListener(listener_v);
        mBtnMins = (Button)findViewById(R.id.btn_drop_mins);
        mBtnMins.setOnClickListener(listener_v);
        mBtnNum = (Button)findViewById(R.id.btn_drop_num);
        mBtnNum.setOnClickListener(listener_v);
        
        mRlHour = (RelativeLayout)findViewById(R.id.rlssub01);
        mRlHour.setOnClickListener(listener_v);
        mRlMins = (RelativeLayout)findViewById(R.id.rlssub02);
        mRlMins.setOnClickListener(listener_v);
        mRlNum = (RelativeLayout)findViewById(R.id.rlsub03);
        mRlNum.setOnClickListener(listener_v);
        
        mBtnOrder = (Button)findViewById(R.id.btn_add);
        mBtnOrder.setText(R.string.button_order);
        mBtnOrder.setOnClickListener(listener_v);
        
        // 从intent中获得传递的data信息
        commonService = (CommonService) getIntent().getSerializableExtra("commonService");
        // payInfo is not declared in this class and comes from BaseActivity. It is filled here and
        // later passed on to the payment screen.
        payInfo = (PayInfo) getIntent().getSerializableExtra("payInfo");

        // 初始化请求网络
        initNetwork();
        
        // The header is filled only when both extras arrived; otherwise the labels keep their
        // layout text.
        if(commonService != null && payInfo != null)
        {
            mTvName.setText(commonService.getPlaceName());
            mTvDetail01.setText(getResources().getString(R.string.title_place_now_price) + "  " 
                               +MoneyEncoder.decodeFormat(commonService.getNowPrice()));
            mTvDetail02.setText(getResources().getString(R.string.text_golf_date)+"  "+
                               payInfo.getCommonServiceEx().getDate());
        }
    }

    /**
     * Receives the reply as EpaymentXMLData. payInfo, which already carries the reservation
     * details, is switched to a SubmitOrder payment using the reply's cash amount and order id,
     * then handed to CommonPayMethodActivity.
     */
    @Override
    protected void handleResult(EpaymentXMLData epaymentXMLData)
    {
        payInfo.setDoAction("SubmitOrder");
        payInfo.setProductType("高尔夫预定");
        payInfo.setTransactAmount(MoneyEncoder.decodeFormat(epaymentXMLData.getCashAmt()));
        // Fixed merchant and product identifiers; they are sent as given, whatever the reply
        // holds.
        payInfo.setMerchantId("0003000002");
        payInfo.setProductId("0000000000");
        // The order id from the reply travels in payInfo's order description field.
        payInfo.setOrderDesc(epaymentXMLData.getOrderId());

        Intent intent = new Intent();
        intent.setClass(GolfOrderActivity.this, CommonPayMethodActivity.class);
        intent.putExtra("payInfo", payInfo);
        // The payment screen is started before finish(). setResult(128) sets the code that this
        // activity's own caller receives once it closes.
        startActivityForResult(intent, 0);
        setResult(128);
        finish();
    }
    /**
     * One instance serves all seven clickable views and branches on the view id. Each picker row
     * and its drop-down button share a branch, so tapping either one opens the same dialog.
     */
    class ViewOnClickListener implements View.OnClickListener
    {    
        @Override
        public void onClick(View v)
        {   
           if(v.getId() == R.id.rlssub01 || v.getId() == R.id.btn_drop_hour)
           {
               new AlertDialog.Builder(GolfOrderActivity.this)
                .setTitle(R.string.msg_please_choose)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setItems(hourArr,
                         new DialogInterface.OnClickListener()
                         {
                             @Override
                             public void onClick(DialogInterface dialog, int which)
                             {
                                
                                 // which is the tapped row index, so it indexes the same array the
                                 // dialog listed.
                                 mTvHour.setText(hourArr[which]);
                                 dialog.dismiss();
                             }
                         })
                .show();  
           }
           else if(v.getId() == R.id.rlssub02 || v.getId() == R.id.btn_drop_mins)
           {
               new AlertDialog.Builder(GolfOrderActivity.this)
                .setTitle(R.string.msg_please_choose)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setItems(minsArr,
                         new DialogInterface.OnClickListener()
                         {
                             @Override
                             public void onClick(DialogInterface dialog, int which)
                             {
                                
                                 mTvMins.setText(minsArr[which]);
                                 dialog.dismiss();
                             }
                         })
                .show();
           }
           else if(v.getId() == R.id.rlsub03 || v.getId() == R.id.btn_drop_num)
           {
               new AlertDialog.Builder(GolfOrderActivity.this)
                .setTitle(R.string.msg_please_choose)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setItems(numArr,
                         new DialogInterface.OnClickListener()
                         {
                             @Override
                             public void onClick(DialogInterface dialog, int which)
                             {
                                
                                 mTvGNumber.setText(getResources().getString(R.string.text_golf_person_number)
                                                    +"    "+numArr[which]);
                                 // Index to count: tapping the third row (which = 2) shows 3 and
                                 // sets number to 3.
                                 number = which+1;
                                 dialog.dismiss();
                             }
                         })
                         .show();
           }
           else if (v.getId() == R.id.btn_add)
           {
               // The checks run in order and stop at the first failure, so only one toast shows. A
               // name made only of spaces is not empty and passes.
               if("".equals(mEtContactName.getText().toString()))
               {
                   Toast.makeText(GolfOrderActivity.this,
                                  getResources().getString(R.string.msg_error_contact_is_null),
                                  Toast.LENGTH_SHORT)
                                  .show();
               }
               else if("".equals(mEtContactNumber.getText().toString()))
               {
                   Toast.makeText(GolfOrderActivity.this, 
                                  getResources().getString(R.string.msg_error_contact_phonenum_is_null), 
                                  Toast.LENGTH_SHORT)
                                  .show();
               }
               else if(mEtContactNumber.getText().toString().length() != 11)
               {
                   Toast.makeText(GolfOrderActivity.this,
                                  getResources().getString(R.string.msg_error_contact_phonenum_length), 
                                  Toast.LENGTH_SHORT)
                                  .show();
               }
               else
               {
                   // doAction names the reservation request. handleResult later overwrites it with
                   // SubmitOrder on the same payInfo object.
                   payInfo.setDoAction("GolfjfpayReservation");
                   payInfo.getCommonServiceEx().setNowPrice(commonService.getNowPrice());
                   // Hour and minute text are joined without a separator, so 09 and 30 give 0930.
                   payInfo.getCommonServiceEx().setTime(mTvHour.getText().toString()
                                                        +mTvMins.getText().toString());
                   payInfo.getCommonServiceEx().setPersonNumber(Integer.toString(number));
                   payInfo.getCommonServiceEx().setContactName(mEtContactName.getText().toString());
                   payInfo.getCommonServiceEx().setContactNumber(mEtContactNumber.getText().toString());
                   payInfo.getCommonServiceEx().setReservationRequest(mEtReq.getText().toString());
                   payInfo.getCommonServiceEx().setPlaceName(commonService.getPlaceName());
                   // Called only after every CommonServiceEx field above is set, with the waiting
                   // message text as its argument.
                   startActionForQZ(getResources().getString(R.string.msg_wait_to_order));
               }
           }
          
         }
        }
    
}
