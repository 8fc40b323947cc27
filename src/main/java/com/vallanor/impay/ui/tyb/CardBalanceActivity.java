/*
 * Shows a card's name, number and balance taken from the CardInfo passed under "cardInfo". It
 * sends no request, so handleResult is left empty. When the card's alias equals the
 * text_union_account string, the image label and the whole card-number row are hidden; otherwise
 * they are shown. The balance is passed through MoneyEncoder.decodeFormat before display, and the
 * CardInfo is cleared in onDestroy.
 */
package com.vallanor.impay.ui.tyb;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.data.CardInfo;
import com.vallanor.impay.encoder.MoneyEncoder;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.xml.EpaymentXMLData;

public class CardBalanceActivity extends BaseActivity {
	private LinearLayout llCardBalance;
	private TextView mTvImage;
	private TextView mTvCardName;
	private TextView mTvCardIdTitle;
	private TextView mTvCardId;
	private View mTvCardIdView;
	private TextView mTvCardBalance;

	private CardInfo cardInfo = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card_balance);
		initTitle(R.string.title_card_balance);

		llCardBalance = (LinearLayout) findViewById(R.id.llCardBalance);

		mTvImage = (TextView) findViewById(R.id.tvcb_param01);
		mTvCardName = (TextView) findViewById(R.id.tvcb_param01_content);
		mTvCardIdTitle = (TextView) findViewById(R.id.tvcb_param02);
		mTvCardId = (TextView) findViewById(R.id.tvcb_param02_content);
		mTvCardIdView = findViewById(R.id.vDivision02);
		mTvCardBalance = (TextView) findViewById(R.id.tvcb_param03_content);

		cardInfo = (CardInfo) getIntent().getSerializableExtra("cardInfo");
		if (cardInfo != null) {
			mTvCardName.setText(cardInfo.getCardAliasName());
			// The test reads the alias back from the view after setting it. GONE removes the
			// number title, value and divider from the layout, while the image only becomes
			// INVISIBLE and keeps its space.
			if (mTvCardName
					.getText()
					.toString()
					.equals(getResources().getString(
							R.string.text_union_account))) {
				mTvImage.setVisibility(View.INVISIBLE);

				mTvCardIdTitle.setVisibility(View.GONE);
				mTvCardId.setVisibility(View.GONE);
				mTvCardIdView.setVisibility(View.GONE);
			} else {
				mTvImage.setVisibility(View.VISIBLE);

				mTvCardIdTitle.setVisibility(View.VISIBLE);
				mTvCardId.setVisibility(View.VISIBLE);
				mTvCardIdView.setVisibility(View.VISIBLE);
			}

			// The number is set even when its row is hidden, so the view always holds the current
			// card's id.
			mTvCardId.setText(cardInfo.getCardId());
			mTvCardBalance.setText(MoneyEncoder.decodeFormat(cardInfo
					.getCardBalance()));
		}
	}

	@Override
	protected void onDestroy() {
		// Guards the clear because the activity can start without a "cardInfo" extra.
		if (cardInfo != null) {
			cardInfo.clear();
		}
		super.onDestroy();
	}

	@Override
	protected void handleResult(EpaymentXMLData xmlData) {

	}

}
