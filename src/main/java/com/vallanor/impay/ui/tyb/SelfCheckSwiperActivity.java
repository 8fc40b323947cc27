/*
 * Lets the user test which card reader is attached: it lists seven reader models and, for a
 * Bluetooth reader, opens a device picker, then drives the matching listener singleton to read the
 * reader's serial number. Each check runs either through the reader's own callbacks or on a
 * startThread. Every outcome goes through setSuccessShow or setFaileShow into the main-thread
 * handler, which stores a swiper_mode code in mSettings, redraws the list with addData and calls
 * queryIsLaterPay. The serial number is kept in the static device_ksn, which queryIsLaterPay sends
 * as a psamid query for a type 1 launch; handleResult then either shows the server's message or
 * opens TerminalRegisterActivity.
 */
package com.vallanor.impay.ui.tyb;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.bbpos.emvswipe.EmvSwipeController;
import com.bbpos.wisepad.WisePadController;
import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.base.Constants;
import com.vallanor.impay.laterpay.TerminalRegisterActivity;
import com.vallanor.impay.service.HeadsetPlugReceiver;
import com.vallanor.impay.swiper.CBbposSwiperStateListener;
import com.vallanor.impay.swiper.CF2fSwiperStateListener;
import com.vallanor.impay.swiper.CFskSwiperStateListener;
import com.vallanor.impay.swiper.CMbosSwiperStateListener;
import com.vallanor.impay.swiper.CMySwiperStateListener;
import com.vallanor.impay.swiper.CRiyuSwiperStateListener;
import com.vallanor.impay.swiper.MyBaseEmvswipeLister;
import com.vallanor.impay.swiper.MyBbposEmvswipeLister;
import com.vallanor.impay.swiper.MyF2fEmvswipeLister;
import com.vallanor.impay.swiper.MyFskEmvswipeLister;
import com.vallanor.impay.swiper.MyMposEmvswipeLister;
import com.vallanor.impay.swiper.MyRiyuEmvswipeLister;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.xml.EpaymentXMLData;
import com.itron.android.ftf.Util;
import com.itron.cswiper4.CSwiper;
import com.itron.protol.android.CommandReturn;
import com.galrora.vipos.Swiper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 自助检测刷卡器
 */
public class SelfCheckSwiperActivity extends BaseActivity implements
		CMySwiperStateListener, CRiyuSwiperStateListener,
		CF2fSwiperStateListener, CBbposSwiperStateListener,
		CFskSwiperStateListener, RadioGroup.OnCheckedChangeListener,
		CMbosSwiperStateListener {

	/**
	 * Recreated by setProgressDialog on each row click and shared by all reader callbacks, which
	 * dismiss it when a result arrives; several callbacks check for null because it exists only
	 * after the first click.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Backing rows of the SimpleAdapter, each map holding name, icon and state keys; callers clear
	 * it before every rebuild so rows are never appended twice.
	 */
	private List<Map<String, Object>> list;

	private TextView tv_360_state;

	private LinearLayout buletooth_show_line, buletooth_mpos_line;

	private RadioButton rb_yinpin, rb_bule;

	private RadioGroup select_radio;
	private LinearLayout rg_line;
	private ListView lv_check;

	private Dialog dialog;

	/**
	 * Names of discovered Bluetooth devices for the open picker; the refresh callbacks fill it in
	 * the same order as foundDevices, so a clicked position indexes the matching device.
	 */
	protected ArrayAdapter<String> arrayAdapter;
	private TextView tv_blue;

	protected List<BluetoothDevice> foundDevices;

	/**
	 * Name filter passed to both the classic and the LE Bluetooth scan.
	 */
	protected static final String[] DEVICE_NAMES = { "M360" };

	/**
	 * price, branchremark and agent are copied from the psamid query reply in handleResult and
	 * forwarded to TerminalRegisterActivity.
	 */
	private String price = "";

	private String branchremark = "";

	String agent = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.self_swipe_layout);

		initTitle("自助检测");

		// The type extra decides later whether queryIsLaterPay sends anything; only 1 does, and a
		// missing extra defaults to 0.
		Intent intent = getIntent();
		if (intent != null) {
			type = intent.getIntExtra("type", 0);

		}

		list = new ArrayList<Map<String, Object>>();

		// Rows are built before the adapter is created, so the list starts with the row for the
		// last successful check already marked.
		int device_type = mSettings.getInt("swiper_mode", 0);

		addDataType(device_type);
		initNetwork();

		rg_line = (LinearLayout) findViewById(R.id.rg_line);
		lv_check = (ListView) findViewById(R.id.lv_check);
		buletooth_mpos_line = (LinearLayout) findViewById(R.id.buletooth_mpos_line);
		buletooth_show_line = (LinearLayout) findViewById(R.id.buletooth_show_line);
		rb_yinpin = (RadioButton) findViewById(R.id.rb_yinpin);

		rb_bule = (RadioButton) findViewById(R.id.rb_bule);

		select_radio = (RadioGroup) findViewById(R.id.select_radio);

		tv_360_state = (TextView) findViewById(R.id.tv_360_state);

		tv_blue = (TextView) findViewById(R.id.tv_blue);

		// Overwrites the field's default of true; without Bluetooth LE the classic picker with
		// paired devices is used and a pairing hint is shown.
		isBule4 = getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE);

		if (!isBule4) {
			tv_blue.setText("温馨提示:您的手机(首次)蓝牙连接需要先长按POS机蓝牙按钮,设备提示（蓝牙匹配中）方可连接蓝牙");
		}

		// The keys name, icon and state map in order onto the three views of each row.
		adapter = new SimpleAdapter(this, list, R.layout.check_ewiper_list_item,
				new String[] { "name", "icon", "state" }, new int[] {
						R.id.tv_swiper_name, R.id.icon_swiper,
						R.id.tv_swiper_state });
		lv_check.setAdapter(adapter);

		select_radio.setOnCheckedChangeListener(this);
		buletooth_mpos_line.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				promptForConnection();
			}
		});

		lv_check.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int postion, long id) {

				// Every row needs a device flagged by HeadsetPlugReceiver; without one a toast is
				// shown and no check starts.
				if (NoDeviceInfo()) {
					return;
				}

				// Cleared so a serial number from an earlier check cannot be taken for the new
				// reader's.
				device_ksn = "";

				// Positions follow addData's row order: 0 uses the EMV controller, 1 and 2 the
				// same B-S listener, 3 the F2F one, 4 the Riyu one, and 5 and 6 the FSK one.
				if (postion == 0) {

					setProgressDialog(false);

					// Any existing EMV controller is stopped, reset and dropped first, so
					// getInstallEmvseipe builds a fresh one bound to this activity; its result
					// then arrives through onDevicePlugged and onReturnKsn.
					if (MyBaseEmvswipeLister.emvSwipeController != null) {
						MyBaseEmvswipeLister.emvSwipeController.stopAudio();
						MyBaseEmvswipeLister.emvSwipeController
								.resetEmvSwipeController();
						MyBaseEmvswipeLister.emvSwipeController = null;
					}
					MyBaseEmvswipeLister.getInstall().getInstallEmvseipe(
							SelfCheckSwiperActivity.this,
							SelfCheckSwiperActivity.this);
					progressDialog.show();
				} else if (postion == 1) {
					setProgressDialog(false);
					progressDialog.show();
					MyBbposEmvswipeLister.getInstall().getInstallbBbposSwiper(
							SelfCheckSwiperActivity.this,
							SelfCheckSwiperActivity.this);
					// startThread 10 only asks for the serial; the answer comes back later through
					// onGetKsnCompleted or one of the B-S failure callbacks.
					startThread startThread = new startThread(10);
					startThread.start();
				} else if (postion == 2) {
					setProgressDialog(false);
					progressDialog.show();
					MyBbposEmvswipeLister.getInstall().getInstallbBbposSwiper(
							SelfCheckSwiperActivity.this,
							SelfCheckSwiperActivity.this);
					startThread startThread = new startThread(10);
					startThread.start();
				} else if (postion == 3) {
					setProgressDialog(false);
					progressDialog.show();

					MyF2fEmvswipeLister.getInstall().getInstallF2fswiper(
							SelfCheckSwiperActivity.this,
							SelfCheckSwiperActivity.this);

					// startThread 0 reads the serial synchronously from the controller just
					// created, so it must start after getInstallF2fswiper.
					startThread startThread = new startThread(0);
					startThread.start();
				} else if (postion == 4) {
					setProgressDialog(false);
					// The Riyu controller is kept in this activity's swiperCtrl, because
					// onRiyuPlugged, onRiyuCheck and onRiyuDetectedComplete read that field; no
					// thread is started, and the result arrives through those callbacks.
					if (MyRiyuEmvswipeLister.swiperCtrl != null) {
						MyRiyuEmvswipeLister.swiperCtrl = null;
					}
					swiperCtrl = MyRiyuEmvswipeLister.getInstall()
							.getInstallRiyuswiper(SelfCheckSwiperActivity.this,
									SelfCheckSwiperActivity.this);
					progressDialog.show();

				} else if (postion == 5) {
					setProgressDialog(false);
					progressDialog.show();

					MyFskEmvswipeLister.getInstall().getInstallFskswiper(
							SelfCheckSwiperActivity.this,
							SelfCheckSwiperActivity.this);

					// startThread 11 reads the PSAM number through the FSK command object and
					// reports it under code 11.
					startThread startThread = new startThread(11);
					startThread.start();
				} else if (postion == 6) {
					setProgressDialog(false);
					progressDialog.show();

					MyFskEmvswipeLister.getInstall().getInstallFskswiper(
							SelfCheckSwiperActivity.this,
							SelfCheckSwiperActivity.this);

					startThread startThread = new startThread(11);
					startThread.start();
				}
			}

		});

		creatWiseController();
	}

	// 发现mpos设备提示选择
	public void promptForConnection() {
		// When no Bluetooth reader is connected, this opens a picker dialog and starts a scan;
		// when one is, it only records swiper_mode 3006 and shows the reader as connected.
		if (!MyMposEmvswipeLister.isConntectBule) {
			// Without LE the dialog has two lists: already paired devices, which can be chosen at
			// once, and devices found by scanBTv2, which fill in as onBTv2DeviceListRefresh
			// arrives.
			if (!isBule4) {
				// pairedDevices
				Object[] pairedObjects = BluetoothAdapter.getDefaultAdapter()
						.getBondedDevices().toArray();
				// Bonded devices come back as a set and are copied into an array, so a click
				// position indexes the same device whose name was added below.
				final BluetoothDevice[] pairedDevices = new BluetoothDevice[pairedObjects.length];
				for (int i = 0; i < pairedObjects.length; i++) {
					pairedDevices[i] = (BluetoothDevice) pairedObjects[i];
				}

				ArrayAdapter<String> mArrayAdapter = new ArrayAdapter<String>(
						this, android.R.layout.simple_list_item_1);
				for (int i = 0; i < pairedDevices.length; i++) {
					mArrayAdapter.add(pairedDevices[i].getName());
				}

				// Closes any earlier picker so the dialog field refers to only one open dialog.
				dismissDialog();

				// Teh following code displays a list dialog for bluetooth
				// V2
				dialog = new Dialog(this);
				dialog.setContentView(R.layout.bluetooth_2_device_list_dialog);
				dialog.setTitle(R.string.bluetooth_devices);

				ListView listView = (ListView) dialog
						.findViewById(R.id.pairedDeviceList);
				listView.setAdapter(mArrayAdapter);

				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapter, View view,
							int position, long id) {
						MyMposEmvswipeLister.wisePadController
								.startBTv2(pairedDevices[position]);
						dismissDialog();
					}
				});

				// A fresh adapter for discovered devices; onBTv2DeviceListRefresh writes into
				// whichever adapter this field holds.
				arrayAdapter = new ArrayAdapter<String>(this,
						android.R.layout.simple_list_item_1);

				listView = (ListView) dialog.findViewById(R.id.discoveredDeviceList);
				listView.setAdapter(arrayAdapter);

				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapter, View view,
							int position, long id) {
						MyMposEmvswipeLister.wisePadController
								.startBTv2(foundDevices.get(position));
						dismissDialog();
					}
				});

				// Cancel stops the scan before closing; the back key cannot close this dialog
				// because it is set not cancelable.
				dialog.findViewById(R.id.cancelButton).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								MyMposEmvswipeLister.wisePadController
										.stopScanBTv2();
								dismissDialog();
							}
						});

				dialog.setCancelable(false);
				dialog.show();

				// In this branch the scan starts only after the dialog and its adapter exist, so
				// early refresh results have a list to land in.
				MyMposEmvswipeLister.wisePadController.scanBTv2(DEVICE_NAMES,
						120);
			} else {
				// LE devices are connected with connectBTv4, and the dialog lists only discovered
				// devices because no paired list is built here.
				MyMposEmvswipeLister.wisePadController.scanBTv4(DEVICE_NAMES,
						120);

				arrayAdapter = new ArrayAdapter<String>(this,
						android.R.layout.simple_list_item_1);

				dialog = new Dialog(this);
				dialog.setContentView(R.layout.bluetooth_4_device_list_dialog);
				dialog.setTitle(R.string.btv4_devices);

				ListView listView = (ListView) dialog
						.findViewById(R.id.deviceList);
				listView.setAdapter(arrayAdapter);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapter, View view,
							int position, long id) {
						MyMposEmvswipeLister.wisePadController
								.connectBTv4(foundDevices.get(position));
						dismissDialog();
					}
				});
				dialog.findViewById(R.id.cancelButton).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								MyMposEmvswipeLister.wisePadController
										.stopScanBTv4();
								dismissDialog();
							}
						});

				dialog.setCancelable(false);
				dialog.show();
			}
		} else {
			// Already connected, so nothing is scanned.
			mSettings.edit().putInt("swiper_mode", 3006)
					.commit();
			tv_360_state.setText("已连接");
		}
	}

	/**
	 * Builds the seven fixed rows and marks as connected each row whose code matches type: 0 marks
	 * row 0, 10 rows 1 and 2, 3 row 3, 4 row 4, and 11 rows 5 and 6. Any other value, such as the
	 * 12 used by addDataType, leaves every state empty. The caller must clear list first.
	 */
	private void addData(int type) {

		for (int i = 0; i < 7; i++) {

			Map<String, Object> map = new HashMap<String, Object>();

			switch (i) {
			case 0:
				map.put("name", "刷卡器(B-I)型");
				if (type == 0) {
					map.put("state", "已连接");
				} else {
					map.put("state", "");
				}
				map.put("icon", R.drawable.icon_xinpian_bbop);
				list.add(map);
				break;
			case 1:
				map.put("name", "刷卡器(B-S)型");
				if (type == 10) {
					map.put("state", "已连接");
				} else {
					map.put("state", "");
				}
				map.put("icon", R.drawable.icon_bbpos1);
				list.add(map);
				break;
			case 2:
				map.put("name", "刷卡器(B-S)型");
				if (type == 10) {
					map.put("state", "已连接");
				} else {
					map.put("state", "");
				}
				map.put("icon", R.drawable.icon_bbpos2);
				list.add(map);
				break;
			case 3:
				map.put("name", "刷卡器(A-S)型");

				if (type == 3) {
					map.put("state", "已连接");
				} else {
					map.put("state", "");
				}
				map.put("icon", R.drawable.icon_aichuang);
				list.add(map);
				break;
			case 4:
				map.put("name", "刷卡器(R-S)型");

				if (type == 4) {
					map.put("state", "已连接");
				} else {
					map.put("state", "");
				}
				map.put("icon", R.drawable.icon_riyu);
				list.add(map);
				break;
			case 5:
				map.put("name", "刷卡器(A-M1)型");

				if (type == 11) {
					map.put("state", "已连接");
				} else {
					map.put("state", "");
				}
				map.put("icon", R.drawable.icon_dianfubao);
				list.add(map);
				break;
			case 6:

				map.put("name", "刷卡器(A-M2)型");

				if (type == 11) {
					map.put("state", "已连接");
				} else {
					map.put("state", "");
				}
				map.put("icon", R.drawable.icon_pos);
				list.add(map);
				break;
			}

		}
	}

	@Override
	protected void handleResult(EpaymentXMLData data) {
		String result = data.getResultValue();

		// Only a 0000 result for the YJGetPsamStatus action is handled; other replies do nothing
		// here.
		if (result.equals("0000")
				&& payInfo.getDoAction().equals("YJGetPsamStatus")) {
			try {
				String jsonData = data.getJSONData();
				if (jsonData != null && !jsonData.equals("")) {

					JSONObject jsonObject = new JSONObject(jsonData);

					// getString throws when a key is missing; the catch below then drops the whole
					// reply, so there is no toast and no screen change.
					price = jsonObject.getString("termDevType2");

					String flag = jsonObject.getString("flag");

					String describe = jsonObject.getString("describe");

					agent = jsonObject.getString("branchname");

					branchremark = jsonObject.getString("branchremark");

					// Flag 0 or 2 only shows the server's describe text; any other flag opens
					// terminal registration with the reply's psamid and branch data.
					if (flag.equals("0") || flag.equals("2")) {
						Toast.makeText(this, describe, Toast.LENGTH_SHORT)
								.show();
					} else {
						Intent it = new Intent(this,
								TerminalRegisterActivity.class);

						it.putExtra("price", price);
						it.putExtra("psamid", jsonObject.getString("psamid"));
						it.putExtra("agent", agent);
						it.putExtra("branchremark", branchremark);
						it.putExtra("flag", flag);

						startActivity(it);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 检测设备-----

	class startThread extends Thread {

		/**
		 * Chooses the reader to read: 0 for F2F, 10 for the B-S adapter and 11 for FSK; any other
		 * value does nothing.
		 */
		private int type;

		public startThread(int type) {
			this.type = type;
		}

		/**
		 * Runs off the main thread; success and failure are posted to handler, so the list and
		 * settings changes still happen on the main thread.
		 */
		public void run() {
			switch (type) {
			case 0:// f2f
				// A null or empty serial counts as failure.
				String ksn = MyF2fEmvswipeLister.cSwiperController.getKSN();
				if (ksn != null && !ksn.equals("")) {
					device_ksn = ksn;
					setSuccessShow(0);
				} else {
					setFaileShow();
				}

				break;
			case 10:// bbpos

				// Nothing is read back here; the adapter reports through onGetKsnCompleted or a
				// failure callback.
				MyBbposEmvswipeLister.adapter.getKSN();
				break;

			case 11:
				CommandReturn cmdret = MyFskEmvswipeLister.commandtest.getKSN();// 获取psam卡号

				if (cmdret != null) {
					// The PSAM number comes back as BCD bytes and is turned into a digit string
					// before it is stored; a null CommandReturn is reported as failure.
					device_ksn = Util.BcdToString(cmdret.Return_PSAMNo);
					setSuccessShow(11);
				} else {
					setFaileShow();
				}
				break;
			}
		}
	}

	/**
	 * EMV设备接入
	 */
	@Override
	public void onDevicePlugged() {
		// Plugging in starts the EMV serial read, and the new title tells the user to keep waiting
		// under the same progress dialog.
		progressDialog.setTitle("获取装置信息请稍等..");

		setConfigFile();
	}

	/**
	 * EMV设备移除
	 */
	@Override
	public void onDeviceUnplugged() {
		// Removing the reader ends the whole activity, not just the check.
		finish();
	}

	/**
	 * EMV出错
	 */
	@Override
	public void onError(EmvSwipeController.Error errorState) {
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();

		setFaileShow();
	}

	@Override
	public void onRequestDisplayText(EmvSwipeController.DisplayText displayText) {

	}

	@Override
	public void onRequestFinalConfirm() {

	}

	@Override
	public void onRequestOnlineProcess(String tlv) {

	}

	@Override
	public void onRequestSelectApplication(ArrayList<String> appList) {

	}

	@Override
	public void onRequestSetAmount() {

	}

	@Override
	public void onRequestTerminalTime() {

	}

	/**
	 * EMV获取设备ksn
	 */
	@Override
	public void onReturnKsn(Hashtable<String, String> ksn) {
		// A missing emvKsn key becomes an empty string, which the test below reports as failure.
		String emvKsn = ksn.get("emvKsn") == null ? "" : ksn.get("emvKsn");
		System.out.println("芯片ksn：" + emvKsn);

		if (emvKsn != null && !emvKsn.equals("")) {
			device_ksn = emvKsn;
			// Code 6 is stored by handler as swiper_mode 3005 and marks row 0.
			setSuccessShow(6);// EMV设备检测成功
		} else {
			setFaileShow();
		}

	}

	/**
	 * EMV返回交易结果
	 */
	@Override
	public void onReturnTransactionResult(EmvSwipeController.TransactionResult transactionResult) {

	}

	@Override
	public void onReturnCheckCardResult(EmvSwipeController.CheckCardResult checkCardResult,
			Hashtable<String, String> decodeData) {

	}

	@Override
	public void onWaitingForCard() {

	}

	/**
	 * EMV返回是否成功
	 */
	@Override
	public void onReturnAutoConfigResult(boolean isSuccess, String settings) {
		// Success is reported as code 6 before the settings are saved, so the save step cannot
		// change the result that is shown.
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();

		if (isSuccess) {
			setSuccessShow(6);

			try {
				// An empty settings string sets no flag and writes no file. Otherwise EMV_CONFIG
				// is set to 1 and settings.txt in the external Android/data folder is overwritten,
				// since the stream is opened with append false.
				if (!settings.equals("")) {
					mSettings.edit()
							.putInt("EMV_CONFIG", 1).commit();
					String filename = "settings.txt";
					String filepath = Environment.getExternalStorageDirectory()
							.getAbsolutePath();
					filepath = filepath + "/Android/data/"
							+ "com.bbpos.emvswipe/";
					File dirs = new File(filepath);
					// Creates the folder chain on first use.
					if (!dirs.isDirectory()) {
						new File(filepath).mkdirs();
					}
					FileOutputStream fos = new FileOutputStream(filepath
							+ filename, false);
					fos.write(settings.getBytes());
					fos.flush();
					fos.close();
				}
			} catch (Exception e) {
			}
		} else {
			setFaileShow();
		}

	}

	@Override
	public void onReturnEmvCardNumber(String whetherCard) {

	}

	/**
	 * EMV 进度
	 */
	@Override
	public void onReturnAutoConfigProgress(double percentage) {
		if (progressDialog != null) {
			// The percentage is cut to an int for the dialog, so 42.9 shows as 42.
			progressDialog.setProgress((int) percentage);
		}
	}

	private void setProgressDialog(boolean isEmvisper) {
		// Each check gets a new dialog: the back key can cancel it, a touch outside cannot, and it
		// starts with the generic checking title.
		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setTitle("设备检测中...");
		progressDialog.setIndeterminate(false);
	}

	/**
	 * 获取EMV设备ksn
	 */
	private void setConfigFile() {
		try {
			// Without a controller, failure is reported at once; otherwise getKsn answers through
			// onReturnKsn.
			if (MyBaseEmvswipeLister.emvSwipeController != null) {
				System.out.println("获取ksn信息");
				MyBaseEmvswipeLister.emvSwipeController.getKsn();
			} else {
				setFaileShow();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// --------------------RIYU设备检测
	private Swiper swiperCtrl;

	/**
	 * Launch mode from the intent; queryIsLaterPay acts only when it is 1. startThread's field and
	 * a local in onCheckedChanged reuse the name without touching this one.
	 */
	private int type = 0;

	/**
	 * Created on the main thread with its default looper, so every message runs there whichever
	 * thread sent it. Each success code stores its own swiper_mode and marks its rows: 0 gives
	 * 3001 and row 3, 5 gives 3004 and row 4, 6 gives 3005 and row 0, 10 gives 3003 and rows 1 and
	 * 2, and 11 gives 3002 and rows 5 and 6.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			switch (msg.what) {
			case 0:
				showToastInfo(SelfCheckSwiperActivity.this, "设备连接成功", Toast.LENGTH_SHORT);
				// Clearing first keeps addData from appending a second set of rows.
				list.clear();
				mSettings.edit()
						.putInt("swiper_mode", 3001).commit();
				addData(3);
				adapter.notifyDataSetChanged();
				queryIsLaterPay();// 判断是否后付费

				break;

			case 5:

				showToastInfo(SelfCheckSwiperActivity.this, "设备连接成功", Toast.LENGTH_SHORT);
				list.clear();
				mSettings.edit()
						.putInt("swiper_mode", 3004).commit();
				addData(4);
				adapter.notifyDataSetChanged();
				queryIsLaterPay();// 判断是否后付费

				break;

			case 6:

				showToastInfo(SelfCheckSwiperActivity.this, "设备连接成功", Toast.LENGTH_SHORT);
				list.clear();
				mSettings.edit()
						.putInt("swiper_mode", 3005).commit();
				addData(0);
				adapter.notifyDataSetChanged();
				queryIsLaterPay();// 判断是否后付费
				break;

			// Code 7 follows a Bluetooth connection and only requests device info, which is
			// answered in onReturnDeviceInfo.
			case 7:
				System.out.println("获取设备编号");
				MyMposEmvswipeLister.wisePadController.getDeviceInfo();
				break;
			case 10:
				showToastInfo(SelfCheckSwiperActivity.this, "设备连接成功", Toast.LENGTH_SHORT);
				list.clear();
				mSettings.edit()
						.putInt("swiper_mode", 3003).commit();
				addData(10);
				adapter.notifyDataSetChanged();
				queryIsLaterPay();// 判断是否后付费

				break;

			case 11:
				showToastInfo(SelfCheckSwiperActivity.this, "设备连接成功", Toast.LENGTH_SHORT);
				list.clear();
				mSettings.edit()
						.putInt("swiper_mode", 3002).commit();
				addData(11);
				adapter.notifyDataSetChanged();
				queryIsLaterPay();// 判断是否后付费

				break;

			// Every failure path ends here; the progress dialog was already dismissed above.
			case 1000:
				showToastInfo(SelfCheckSwiperActivity.this,
						"连接失败请检测刷卡器类型是否错误或重新点击连接", Toast.LENGTH_SHORT);
				break;
			}
		}
	};

	/**
	 * Shared failure path for every reader; the toast is posted through handler, so background
	 * threads can call this too.
	 */
	private void setFaileShow() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		handler.sendEmptyMessage(1000);
	}

	/**
	 * Forwards only codes 0, 5, 6, 10 and 11 to handler; any other code is dropped without a
	 * message.
	 */
	private void setSuccessShow(int SWIPER_TYPE) {

		if (SWIPER_TYPE == 6) {

			handler.sendEmptyMessage(SWIPER_TYPE);

		} else if (SWIPER_TYPE == 5) {
			handler.sendEmptyMessage(SWIPER_TYPE);
		} else if (SWIPER_TYPE == 0) {
			handler.sendEmptyMessage(SWIPER_TYPE);
		} else if (SWIPER_TYPE == 10) {
			handler.sendEmptyMessage(SWIPER_TYPE);
		} else if (SWIPER_TYPE == 11) {
			handler.sendEmptyMessage(SWIPER_TYPE);
		}

	}

	/**
	 * Sends the psamid query only for a type 1 launch with a non-empty serial. The psamid is the
	 * last 16 characters, so the serial must be at least 16 long: a 20-character serial yields its
	 * characters at index 4 through 19.
	 */
	private void queryIsLaterPay() {
		if (type == 1 && !TextUtils.isEmpty(device_ksn)) {
			payInfo.setDoAction("YJGetPsamStatus");
			String strPsan_id = device_ksn.substring(device_ksn.length() - 16,
					device_ksn.length());
			AddHashMap("psamid", strPsan_id);

			// The reply comes back through handleResult.
			startAction(getResources().getString(R.string.msg_wait_to_query),
					true);
		}

	}

	/**
	 * Static, so the last serial read is shared by every instance of this class; it is cleared on
	 * each row click and set by each reader's success path before setSuccessShow.
	 */
	public static String device_ksn = "";

	@Override
	public void onRiyuDetectedComplete(int result, String terminalSN,
			String terminalSV) {
		if (MyRiyuEmvswipeLister.swiperCtrl != null) {
			MyRiyuEmvswipeLister.swiperCtrl = null;
		}
		if (MyRiyuEmvswipeLister.swiperCtrl != null) {
			MyRiyuEmvswipeLister.swiperCtrl.release();
		}
		// Result 0 means the reader connected; its serial is then read from this activity's
		// swiperCtrl and reported under code 5.
		if (result == 0) {
			progressDialog.dismiss();
			device_ksn = swiperCtrl.getKsn();
			setSuccessShow(5);
		} else {
			setFaileShow();
		}
	}

	@Override
	public void onRiyuGetTrackInfoComplete(int result, String pan, String info) {

	}

	@Override
	public void onRiyuPlugged() {
		// Plugging in the reader starts the connection on the controller made by the row 4 click.
		swiperCtrl.startConn();
	}

	@Override
	public void onStatusChange(Swiper.SwiperState stat) {
	}

	@Override
	public void onRiyuTimeout() {

	}

	@Override
	public void onRiyuUnPlugged() {
		finish();
	}

	@Override
	public void onRiyuUpdateAP(int result, int progress, int num) {

	}

	// ------------------------- F2F-----------------------------
	@Override
	public void onF2fDecodeCompleted(String formatID, String ksn,
			String encTracks, int track1Length, int track2Length,
			int track3Length, String randomNumber, String maskedPAN,
			String expiryDate, String cardHolderName, String cardMAC) {

	}

	@Override
	public void onF2fDecodeError(CSwiper.DecodeResult decodeResult) {

	}

	@Override
	public void onF2fDevicePlugged() {

	}

	@Override
	public void onF2fDeviceUnplugged() {
		// The F2F controller is reset and dropped before finishing, so a later check builds a new
		// one.
		if (MyF2fEmvswipeLister.cSwiperController != null) {
			MyF2fEmvswipeLister.cSwiperController.resetCSwiper();
			MyF2fEmvswipeLister.cSwiperController = null;
		}

		finish();
	}

	@Override
	public void onF2fError(int errorCode, String errorMessage) {

	}

	@Override
	public void onF2fNoDeviceDetected() {

	}

	@Override
	public void onF2fTimeout() {

	}

	@Override
	public void onF2fWaitingForCardSwipe() {

	}

	@Override
	public void onF2fWaitingForDevice() {

	}

	// ------------------------------------------BBPOS-----------------------------
	@Override
	public void onBbposDecodeCompleted(String formatID, String ksn,
			String encTracks, int track1Length, int track2Length,
			int track3Length, String randomNumber, String maskedPAN,
			String expiryDate, String cardHolderName, String cardMAC) {

	}

	@Override
	public void onBbposDecodeError() {
		System.out.println("释放onBbposDecodeError");
		// Each B-S failure callback stops and releases the adapter before the failure toast.
		MyBbposEmvswipeLister.adapter.stopCSwiper();
		MyBbposEmvswipeLister.adapter.releaseCSwiper();

		setFaileShow();
	}

	@Override
	public void onBbposNoDeviceDetected() {
		System.out.println("释放onBbposNoDeviceDetected");
		MyBbposEmvswipeLister.adapter.stopCSwiper();
		MyBbposEmvswipeLister.adapter.releaseCSwiper();
		setFaileShow();
	}

	@Override
	public void onBbposTimeout() {
		System.out.println("释放onBbposTimeout");
		MyBbposEmvswipeLister.adapter.stopCSwiper();
		MyBbposEmvswipeLister.adapter.releaseCSwiper();
		setFaileShow();
	}

	@Override
	public void onBbposWaitingForCardSwipe() {

	}

	@Override
	public void onBbposWaitingForDevice() {

	}

	@Override
	public void onBbposDevicePlugged() {

	}

	@Override
	public void onBbposInterrupted() {

		finish();
	}

	@Override
	public void onBbposDeviceUnplugged() {
		finish();
	}

	@Override
	public void onGetKsnCompleted(String ksn) {
		// Completes the startThread 10 request; code 10 marks rows 1 and 2.
		device_ksn = ksn;
		setSuccessShow(10);
	}

	// ------------------------------FSK----------------------
	@Override
	public void onFskGetCardNo(String card) {

	}

	@Override
	public void OnFskDevicePlug() {

	}

	@Override
	public void onFskGetKsn(String ksn) {

	}

	@Override
	public void OnFskDeviceUnPlug() {
		// The FSK command object is closed and dropped before the activity finishes.
		if (MyFskEmvswipeLister.commandtest != null) {
			MyFskEmvswipeLister.commandtest.fskexit();
			MyFskEmvswipeLister.commandtest = null;
		}

		finish();
	}

	@Override
	public void OnFskTimeout() {

	}

	@Override
	public void OnFskWaitingPin() {

	}

	@Override
	public void OnFskWaitingcard() {

	}

	@Override
	public void onRiyuCheck() {
		// Reads the serial again from swiperCtrl and reports it under the same code 5 as
		// onRiyuDetectedComplete.
		progressDialog.show();
		try {
			String ksn = swiperCtrl.getKsn();
			if (ksn != null && !ksn.equals("")) {
				device_ksn = ksn;
				setSuccessShow(5);
			} else {
				setFaileShow();
			}
		} catch (Exception e) {
			// An exception from getKsn is reported as a failure.
			setFaileShow();
		}
	}

	@Override
	protected void onDestroy() {
		// Releases the F2F, Riyu and FSK controllers still held in the listeners' static fields;
		// the EMV and Bluetooth controllers are not touched here.
		super.onDestroy();
		if (MyF2fEmvswipeLister.cSwiperController != null) {
			MyF2fEmvswipeLister.cSwiperController.deleteCSwiper();
		}

		if (MyRiyuEmvswipeLister.swiperCtrl != null) {
			MyRiyuEmvswipeLister.swiperCtrl.stopSwipe();
		}

		if (MyFskEmvswipeLister.commandtest != null) {
			MyFskEmvswipeLister.commandtest.fskexit();
		}

	}

	@Override
	public void onRequestPinEntry() {

	}

	@Override
	public void onError(int errorCode, String message) {
		// Any error with a code and message is reported as failure, whatever the code.
		setFaileShow();
	}

	/**
	 * Returns true, after a long toast, when HeadsetPlugReceiver has not flagged a plugged device;
	 * callers stop on true.
	 */
	private boolean NoDeviceInfo() {
		if (!HeadsetPlugReceiver.isCheckDevice) {
			showToastInfo(SelfCheckSwiperActivity.this, "请插入刷卡设备", Toast.LENGTH_LONG);
			return true;
		}
		return false;

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int arg1) {
		switch (group.getCheckedRadioButtonId()) {
		case R.id.rb_yinpin:

			// The first tab rebuilds the list from the stored swiper_mode, so the marked row
			// matches the last successful check.
			rg_line.setBackgroundResource(R.drawable.tab_blog1);
			buletooth_show_line.setVisibility(View.VISIBLE);
			buletooth_mpos_line.setVisibility(View.GONE);

			int device_type = mSettings.getInt(
					"swiper_mode", 0);
			list.clear();
			addDataType(device_type);
			adapter.notifyDataSetChanged();

			break;

		case R.id.rb_bule:

			rg_line.setBackgroundResource(R.drawable.tab_blog2);
			buletooth_show_line.setVisibility(View.GONE);
			buletooth_mpos_line.setVisibility(View.VISIBLE);
			// This local hides the type field. Connected is shown only when the stored mode is
			// 3006 and the Bluetooth listener still reports a connection.
			int type = mSettings.getInt("swiper_mode", 0);
			if (type == 3006) {
				if (MyMposEmvswipeLister.isConntectBule) {
					tv_360_state.setText("已连接");
				} else {
					tv_360_state.setText("");
				}
			} else {
				tv_360_state.setText("");
			}

			break;
		}
	}

	/**
	 * Maps a stored swiper_mode to an addData code: 3001 to 3, 3002 to 11, 3003 to 10, 3004 to 4,
	 * 3005 to 0, and 3006 or 0 to 12, which marks no row. Without a plugged device every row is
	 * unmarked, and any other stored value adds no rows, leaving the list empty.
	 */
	private void addDataType(int device_type) {

		if (HeadsetPlugReceiver.isCheckDevice) {
			if (device_type == 3006) {
				addData(12);
			} else if (device_type == 3001) {
				addData(3);
			} else if (device_type == 3003) {
				addData(10);
			} else if (device_type == 0) {
				addData(12);
			} else if (device_type == 3002) {
				addData(11);
			} else if (device_type == 3004) {
				addData(4);
			} else if (device_type == 3005) {
				addData(0);
			}
		} else {
			addData(12);
		}

	}

	private SimpleAdapter adapter = null;

	/**
	 * Defaults to true but is set from the LE feature check in onCreate before any picker can
	 * open.
	 */
	private boolean isBule4 = true;

	@Override
	public void onBTv2Connected(BluetoothDevice bluetoothDevice) {

		mSettings.edit().putInt("swiper_mode", 3006)
				.commit();

		tv_360_state.setText("已连接");
		// After a classic Bluetooth connection, device info, and with it the psamid query, is
		// requested only when Constants.APPUSER contains the given text; the LE path always
		// requests it.
		if (Constants.APPUSER.contains("xinfutong")) {
			System.out.println("获取后付费信息");
			handler.sendEmptyMessage(7);
		}

	}

	private void creatWiseController() {
		// Runs once at the end of onCreate, before any Bluetooth button press.
		MyMposEmvswipeLister.getInstall().getInstallEmvseipe(this, this);
	}

	@Override
	public void onBTv2Detected() {

	}

	@Override
	public void onBTv2DeviceListRefresh(List<BluetoothDevice> arg0) {
		// Stored even when no picker is open; foundDevices and the adapter are refilled together
		// from the same list, so they stay index-aligned.
		foundDevices = arg0;
		if (null != arrayAdapter) {
			arrayAdapter.clear();
			for (int i = 0; i < arg0.size(); i++) {
				arrayAdapter.add(arg0.get(i).getName());
			}
			arrayAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onBTv2Disconnected() {

	}

	@Override
	public void onBTv2ScanStopped() {

	}

	@Override
	public void onBTv2ScanTimeout() {

	}

	@Override
	public void onBTv4Connected() {

		mSettings.edit().putInt("swiper_mode", 3006)
				.commit();
		tv_360_state.setText("已连接");
		handler.sendEmptyMessage(7);
	}

	@Override
	public void onBTv4DeviceListRefresh(List<BluetoothDevice> arg0) {

		// Same refill as the classic path, feeding the LE picker's single list.
		foundDevices = arg0;
		if (null != arrayAdapter) {
			arrayAdapter.clear();
			for (int i = 0; i < arg0.size(); i++) {
				arrayAdapter.add(arg0.get(i).getName());
			}
			arrayAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onBTv4Disconnected() {

	}

	@Override
	public void onBTv4ScanStopped() {

	}

	@Override
	public void onBTv4ScanTimeout() {

	}

	@Override
	public void onBatteryLow(WisePadController.BatteryStatus arg0) {

	}

	@Override
	public void onError(WisePadController.Error arg0) {

	}

	@Override
	public void onRequestDisplayText(WisePadController.DisplayText arg0) {

	}

	@Override
	public void onRequestInsertCard() {

	}

	@Override
	public void onReturnAmount(Hashtable<String, String> arg0) {

	}

	@Override
	public void onReturnAmount(String amount, String currency) {

	}

	@Override
	public void onReturnDeviceInfo(Hashtable<String, String> deviceInfoData) {
		// Unlike onReturnKsn, a missing or empty serial here is ignored silently, and no failure
		// is shown.
		String emvKsn = deviceInfoData.get("emvKsn");
		System.out.println("返回设备信息：" + emvKsn);
		if (emvKsn != null && !emvKsn.equals("")) {
			device_ksn = emvKsn;
			queryIsLaterPay();
		}

	}

	@Override
	public void onReturnMagStripeCardNumber(WisePadController.CheckCardResult arg0, String arg1) {

	}

	@Override
	public void onReturnTransactionResult(
			WisePadController.TransactionResult arg0,
			Hashtable<String, String> arg1) {

	}

	@Override
	public void onReturnCheckCardResult(WisePadController.CheckCardResult cardResult,
			Hashtable<String, String> arg1) {

	}

	@Override
	public void onReturnCancelCheckCardResult(boolean arg0) {

	}

	public void dismissDialog() {
		// Nulls the field so a second call does nothing.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	public void onReturnAmountConfirmResult(boolean arg0) {

	}

}
