/*
 * Lists a hotel's room types as rows inflated into one container, each with a booking button and a
 * radio button that opens a hidden details panel. The Hotel comes from the launching intent's
 * "hotel" extra, and setRoomsUi builds every row from hotel.getRooms(). It keeps detailViews and
 * btnViews in the same index order as rooms. A single ButtonOnClickListener handles all clicks,
 * telling them apart by view id and reading a row's index from the view's tag. The check-in,
 * check-out and checkout controls open HotelChooseDateActivity for a result, and a returned Hotel
 * replaces the current one before the list is rebuilt.
 */
package com.vallanor.impay.hotel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallanor.impay.base.AlwaysMarqueeTextView;
import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.ui.xinfutong.R;

import java.util.ArrayList;
import java.util.HashMap;

public class HotelRoomActivity extends Activity {

	private Hotel hotel;
	private LinearLayout container;
	private Button mBtnDrop;
	private TextView mTvCheckIn;
	private TextView mTvCheckOut;
	private RelativeLayout mRlCheckIn, mRlCheckOut;
	private ButtonOnClickListener listener_btn = null;
	/**
	 * Entry i of detailViews and of btnViews belongs to row i of rooms; the click handler indexes
	 * both lists with the row tag, so all three must stay the same length and order.
	 */
	private ArrayList<View> detailViews = new ArrayList<View>();
	private ArrayList<RadioButton> btnViews = new ArrayList<RadioButton>();
	private ArrayList<Room> rooms;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Result code 128 closes this screen too and passes the result on
		if (resultCode == 128) {
			setResult(128);
			finish();

		}
		else if (resultCode == Activity.RESULT_OK && data != null) {
			// The returned Hotel replaces the old one before the rebuild, so later booking intents
			// carry the newly chosen dates.
			hotel = (Hotel) data.getSerializableExtra("hotel");
			if (hotel != null) {
				container = (LinearLayout) findViewById(R.id.llsub02);
				mTvCheckIn.setText(hotel.getIdate());
				mTvCheckOut.setText(hotel.getOdate());
				setRoomsUi();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotel_room);
		// The static context is set again in onResume, so it points back to this screen after a
		// child activity closes.
		BaseActivity.acticityContext = this;
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		Shader shader =
		        new LinearGradient(0, 0, 0, 20,
		                Color.WHITE, Color.LTGRAY, Shader.TileMode.CLAMP);
		tv_title.getPaint().setShader(shader);
		tv_title.setText(R.string.title_hotel_room_detail);

		listener_btn = new ButtonOnClickListener();

		mRlCheckIn = (RelativeLayout) findViewById(R.id.rlssub01);
		mRlCheckOut = (RelativeLayout) findViewById(R.id.rlssub02);
		mRlCheckIn.setOnClickListener(listener_btn);
		mRlCheckOut.setOnClickListener(listener_btn);
		mBtnDrop = (Button) findViewById(R.id.btn_checkout);
		mBtnDrop.setOnClickListener(listener_btn);
		mTvCheckIn = (TextView) findViewById(R.id.tvh_checkin_content);
		mTvCheckOut = (TextView) findViewById(R.id.tvh_checkout_content);

		// If no Hotel is passed, nothing is rendered and container stays null, which onDestroy
		// checks before clearing it.
		hotel = (Hotel) getIntent().getExtras().getSerializable("hotel");
		if (hotel != null) {
			container = (LinearLayout) findViewById(R.id.llsub02);
			mTvCheckIn.setText(hotel.getIdate());
			mTvCheckOut.setText(hotel.getOdate());
			setRoomsUi();
		}
	}

	@Override
	protected void onDestroy() {
		listener_btn = null;
		btnViews.clear();
		detailViews.clear();
		if (container != null) {
			container.removeAllViews();
		}
		super.onDestroy();
	}

	private void setRoomsUi() {
		
		// Clearing both lists and the container first keeps them in step with rooms on a rebuild;
		// without it, rebuilding 3 rooms after 2 would leave 5 entries and wrong indexes.
		detailViews.clear();
		btnViews.clear();
		container.removeAllViews();
		rooms = hotel.getRooms();
		if (rooms == null || rooms.size() < 1)
		{
			
		}else{
		for (int i = 0; i < rooms.size(); i++) {
			final Room room = rooms.get(i);
			View roomView = getLayoutInflater().inflate(R.layout.hotel_roomdetail, null);
			View detail = roomView.findViewById(R.id.rlssub01);
			detailViews.add(detail);
			// Every details panel starts collapsed until its radio button is tapped.
			detail.setVisibility(View.GONE);

			Button btnOrder = (Button) roomView.findViewById(R.id.room_btn_order);
			boolean inventory = room.getIsAvailable();
			// An unavailable room gets a disabled, gray button so it cannot be booked.
			if (inventory == false) {
				btnOrder.setText("无房");
				btnOrder.setEnabled(false);
				btnOrder.setBackgroundResource(R.drawable.graybutton);
			}
			else {
				btnOrder.setText("预订");
				btnOrder.setEnabled(true);
			}
			btnOrder.setOnClickListener(listener_btn);
			// The tag is the row's position in rooms and is passed on as "roomIndex" when booking.
			btnOrder.setTag(i);

			AlwaysMarqueeTextView name = (AlwaysMarqueeTextView) roomView.findViewById(R.id.room_type);
			TextView price = (TextView) roomView.findViewById(R.id.room_price);
			name.setText(room.getRoomTypeName());
			price.setText("￥" + room.getAveragePrice());
			TextView bed_type = (TextView) roomView.findViewById(R.id.room_bed_type);
			TextView internet = (TextView) roomView.findViewById(R.id.room_internet);
			TextView breakfast = (TextView) roomView.findViewById(R.id.room_breadfast);
			// Rates are keyed by getKey, so a repeated key keeps only the last entry; two "bed"
			// entries show only the second, as "desp: content".
			HashMap<String, String> map = new HashMap<String, String>();
			if (room.getRateListBean() != null) {

				for (int j = 0; j < room.getRateListBean().size(); j++) {
					RateListBean ratelist = room.getRateListBean().get(j);
					String key = ratelist.getKey();
					map.put(key, ratelist.getDesp() + ": " + ratelist.getContent());

				}
			}
			// Each of the bed, network and breakfast lines is shown only when its key is present
			// and is hidden otherwise.
			if (map.containsKey("bed")) {
				bed_type.setText(map.get("bed"));
				bed_type.setVisibility(View.VISIBLE);
			}
			else {
				bed_type.setVisibility(View.GONE);
			}
			if (map.containsKey("network")) {
				internet.setText(map.get("network"));
				internet.setVisibility(View.VISIBLE);
			}
			else {
				internet.setVisibility(View.GONE);
			}
			if (map.containsKey("breakfast")) {
				breakfast.setText(map.get("breakfast"));
				breakfast.setVisibility(View.VISIBLE);
			}
			else {
				breakfast.setVisibility(View.GONE);
			}

			RadioButton roomdrop = (RadioButton) roomView.findViewById(R.id.room_rdbtn_drop);
			roomdrop.setTag(i);
			roomdrop.setOnClickListener(listener_btn);
			btnViews.add(roomdrop);

			container.addView(roomView, new LinearLayout.LayoutParams
				        (LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		BaseActivity.acticityContext = this;

	}

	class ButtonOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			if (v.getId() == R.id.room_rdbtn_drop) {
				// This works as an accordion: every other row is collapsed, then this row toggles.
				// With row 1 open, tapping row 2 hides row 1 and shows row 2; tapping row 2 again
				// hides it.
				int index = (Integer) v.getTag();

				// Only one room's details are expanded at a time
				for (int i = 0; i < rooms.size(); i++)
				{
					if (i != index) {
						detailViews.get(i).setVisibility(View.GONE);
						btnViews.get(i).setChecked(false);
					}

				}

				// isShown also checks visibility of the parent views, not just this panel's own
				// flag.
				if (detailViews.get(index).isShown())
				{
					detailViews.get(index).setVisibility(View.GONE);
					btnViews.get(index).setChecked(false);
				}
				else {

					detailViews.get(index).setVisibility(View.VISIBLE);
					btnViews.get(index).setChecked(true);
				}
			}

			// All three controls open the same chooser with request code 0; its result is handled
			// in onActivityResult.
			if (v.getId() == R.id.rlssub01 || v.getId() == R.id.rlssub02 || v.getId() == R.id.btn_checkout) {
				startActivityForResult(new Intent(HotelRoomActivity.this, HotelChooseDateActivity.class).putExtra("hotel", hotel), 0);
			}

			if (v.getId() == R.id.room_btn_order) {
				Intent intent = new Intent(HotelRoomActivity.this, HotelFillTableActivity.class);
				intent.putExtra("hotel", hotel);
				int roomIndex = (Integer) v.getTag();
				intent.putExtra("roomIndex", roomIndex);

				startActivityForResult(intent, 0);
			}

		}

	}
}
