/*
 * Drives the shop's screens with Robolectric. The tab host is reached from the home grid, and each
 * tab's screen is started by hand with an intent built from the host. Tests then tap, type and
 * check toasts, the cart counter on the tab host and the PayInfo the cart hands to payment. One
 * test adds to the cart by broadcast and checks that a newly created tab host shows the same
 * count, so it first clears the cart singleton. The two helpers let tests click rows that were
 * never laid out.
 */
package com.vallanor.impay.shop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.vallanor.impay.AppTest;
import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.data.ProductInfo;
import com.vallanor.impay.ui.tyb.CommonPayMethodActivity;
import com.vallanor.impay.ui.xinfutong.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The shop: its four tabs against the backend stand-in, from the home-grid cell. */
public class ShopJobsTest extends AppTest {

	/**
	 * Builds the row from the adapter rather than taking a laid-out child, so it works even when
	 * the list has never been drawn. The position goes to the item-click listener and the id
	 * argument is always 0.
	 */
	static void tap(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
	}

	/** A tab's screen, started as the tab host starts it (Robolectric does not run activities inside a TabHost). */
	static <T extends Activity> T tab(ProductMainTabActivity shop, Class<T> type) {
		// Each call starts a new instance, apart from anything the tab host holds. What it does
		// shows on the host only through shared state, such as the cart counter the category test
		// reads from the host.
		return start(type, new Intent(shop, type));
	}

	@Test
	public void categoryProductGoesIntoTheCartThenIsOrderedAndPaid() {
		ProductMainTabActivity shop = tap(signIn(server, "13577001001", 0), "商品购物", ProductMainTabActivity.class);
		ProductCategoryActivity category = tab(shop, ProductCategoryActivity.class);
		ListView list = (ListView) category.findViewById(R.id.lvProductCategory);
		// Each of the first two taps is followed by the server's reply, which refills the same
		// ListView. Only after both does the list hold the two products asserted below.
		tap(list, 0);
		awaitReply(category);
		tap(list, 0);
		awaitReply(category);
		assertEquals(2, list.getAdapter().getCount());
		tap(list, 0);
		// Clicks the button on a row view built fresh from the adapter. The counter on the tab
		// host changes only after the add is handled, hence the wait for it to read 1.
		list.getAdapter().getView(0, null, list).findViewById(R.id.btnAddtoCart).performClick();
		waitUntil(() -> "1".equals(text(shop, R.id.tv_number)));

		ProductShoppingActivity cart = tab(shop, ProductShoppingActivity.class);
		cart.findViewById(R.id.btnshopping_pay).performClick();
		cart.findViewById(R.id.btn_add).performClick();
		cart.findViewById(R.id.btncd_save).performClick();
		// Saving a new contact with nothing typed is refused with the empty-name message. The four
		// fields are then filled and the contact is saved again.
		assertEquals(cart.getString(R.string.msg_error_contact_name_is_empty), lastToast());
		type(cart, R.id.etcd_name, "李四");
		type(cart, R.id.etcd_address, "人民路1号");
		type(cart, R.id.etcd_post, "100000");
		type(cart, R.id.etcd_phonenum, "13577001001");
		cart.findViewById(R.id.btncd_save).performClick();
		cart.findViewById(R.id.btncl_next).performClick();
		// The cart screen finishes as it hands off to payment, so the test waits for that before
		// reading the started intent and the formatted amount in its PayInfo.
		waitUntil(cart::isFinishing);
		Intent next = shadowOf(cart).getNextStartedActivity();
		assertEquals(CommonPayMethodActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("￥49.00", ((PayInfo) next.getSerializableExtra("payInfo")).getTransactAmount());
	}

	@Test
	public void cartIsReadBackWhenTheShopOpensAgain() {
		// The cart is a singleton that outlives single tests, so it is emptied first; otherwise
		// earlier additions would change the counter.
		ProductShoppingCart.getInstance().clear();
		ActivityController<ProductMainTabActivity> shop = Robolectric.buildActivity(ProductMainTabActivity.class).setup();
		ProductInfo charger = new ProductInfo();
		charger.setProductId("1");
		charger.setProductName("手机充电器;快充版");
		charger.setProductSellPrice("3900");
		charger.setProductPurchaseNum(2);
		// The product arrives through the "Add" broadcast with a purchase count of 2. The counter
		// shows 2 for this one product, so it counts pieces, not products.
		shop.get().sendBroadcast(new Intent("Add").putExtra("productInfo", charger));
		waitUntil(() -> "2".equals(text(shop.get(), R.id.tv_number)));
		shop.destroy();
		// A second, newly created tab host still shows 2 after the first is destroyed, so the cart
		// contents outlive the activity.
		ActivityController<ProductMainTabActivity> again = Robolectric.buildActivity(ProductMainTabActivity.class).setup();
		assertEquals("2", text(again.get(), R.id.tv_number));
		again.destroy();
	}

	@Test
	public void barcodeIsLookedUpAndSearchPagesThroughProducts() {
		ProductMainTabActivity shop = tap(signIn(server, "13577001002", 0), "商品购物", ProductMainTabActivity.class);
		ProductBarCodeInputActivity barcode = tab(shop, ProductBarCodeInputActivity.class);
		barcode.findViewById(R.id.btn_next).performClick();
		// An empty barcode is refused on the spot with a toast. The next two tries go to the
		// server: one barcode is unknown and one returns a product.
		assertEquals(barcode.getString(R.string.msg_error_barcode_is_empty), lastToast());
		type(barcode, R.id.etbi_barcode, "6900000000000");
		barcode.findViewById(R.id.btn_next).performClick();
		awaitReply(barcode);
		assertEquals("操作失败：没有找到该商品", lastToast());
		type(barcode, R.id.etbi_barcode, "6901234567922");
		barcode.findViewById(R.id.btn_next).performClick();
		awaitReply(barcode);
		ListView detail = (ListView) barcode.findViewById(R.id.lv_detail);
		// The price cell holds the name, the selling price and the original price on three lines,
		// each price in yuan with two decimals.
		assertEquals("电热水壶\n售价：￥89.00\n原价：￥89.00", ((TextView) detail.getAdapter().getView(0, null, detail).findViewById(R.id.tv_price)).getText().toString());

		ProductSearchActivity search = tab(shop, ProductSearchActivity.class);
		type(search, R.id.etKeyword, "数据");
		search.findViewById(R.id.btnSearch).performClick();
		ListView found = (ListView) search.findViewById(R.id.lvSearchResult);
		// Search results arrive asynchronously, so the test polls the adapter until the single
		// match is listed.
		waitUntil(() -> found.getAdapter().getCount() == 1);
	}
}
