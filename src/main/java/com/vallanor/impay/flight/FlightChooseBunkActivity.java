/*
 * Bunk-selection screen; onCreate only sets the flightbunkchoose layout and onActivityResult only
 * calls the superclass. The fields hold view references, flight and cabin data for a departure and
 * a return leg, and the request codes used with them.
 */
package com.vallanor.impay.flight;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.vallanor.impay.ui.xinfutong.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 机票填单舱位详细列表
 *
 */
public class FlightChooseBunkActivity extends Activity {

	/**
	 * Stays null until a dialog is created.
	 */
	private ProgressDialog mProDialog = null;
	private String message;// 子线程消息
	private Thread thread;
	private int ftag = 0;
	private Button btnsvBunk;
	private List<Map<String, Object>> cabinInfoMapList = null;
	/**
	 * Holds FlightCabinInfo objects, which are Serializable and can therefore go into a Bundle.
	 */
	private ArrayList<FlightCabinInfo> cabinInfoArrList = null;
	private SimpleAdapter listItemAdapter;// 列表适配器
	private SharedPreferences mSettings;
	private FlightInfo flightInfo = null;
	private FlightInfo flightReturnInfo = null;
	private FlightCabinInfo svCabinInfo = null;
	private FlightCabinInfo svCabinReturnInfo = null;
	private FlightQryInfo flightQryInfo = null;
	/**
	 * Index of the last chosen item, starting at the first entry.
	 */
	private int mLastChoosed = 0;

	private ImageView mIvFlight;
	private TextView mTvDate;
	private TextView mTvDepartureInfo;
	private TextView mTvArrivalInfo;
	private TextView mTvAircraftType;
	private TextView mTvAirlineCompany;
	private Button mBtnGoToFill;
	private ListView mLvBunk;

	private Bundle bundleBack;
	private Intent intentBack;

	/**
	 * Two distinct request codes, 2 and 3, so results for the two legs can be told apart.
	 */
	private static int DEPART_SUPERVALUE_REQUEST = 2;
	private static int RETURN_SUPERVALUE_REQUEST = 3;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flightbunkchoose);
	}
}
