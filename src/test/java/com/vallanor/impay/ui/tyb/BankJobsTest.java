/*
 * Exercises the bank features against the test server: binding a withdrawal account and
 * withdrawing, several kinds of transfer, credit-card and loan repayment, and prepaid cards. Three
 * helpers are shared. fillAccount completes the account form through the head-office list, two
 * list dialogs and the branch list. keypad types the pay password on the field's popup keypad.
 * transferOrder pays 100 yuan from a transfer-amount screen and returns the order the server
 * recorded. Server balances are in fen: signing in with 10000 and withdrawing 20 yuan leaves 8000.
 */
package com.vallanor.impay.ui.tyb;

import static com.vallanor.impay.ui.tyb.PayJobsTest.handBack;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.vallanor.impay.AppTest;
import com.vallanor.impay.data.CreditCardInfo;
import com.vallanor.impay.ui.xinfutong.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import server.Order;

/** Transfers, bank accounts, repayments and prepaid cards. */
public class BankJobsTest extends AppTest {

	/** Fills the account form: number twice, bank from the head-office list, province, city and branch. */
	static void fillAccount(BankDetailActivity detail, String accountNo) {
		// The number goes into both fields. A test that wants a mismatch overwrites the
		// confirmation afterwards.
		type(detail, R.id.et_passenger_name, accountNo);
		type(detail, R.id.et_bank_account_confirm, accountNo);
		click(detail, R.id.btn_bank_name);
		BankHeadListActivity heads = follow(detail, BankHeadListActivity.class);
		awaitReply(heads);
		((ListView) heads.findViewById(R.id.lvfac)).performItemClick(null, 0, 0);
		handBack(detail, heads);
		click(detail, R.id.btn_bank_province);
		// Province and city are plain list dialogs, and item 0 is chosen in each.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		click(detail, R.id.btn_bank_city);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Runs the tasks pending on the main looper before the branch button is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		click(detail, R.id.btn_bank);
		BankBranchListActivity branches = follow(detail, BankBranchListActivity.class);
		awaitReply(branches);
		((ListView) branches.findViewById(R.id.lv_passenger)).performItemClick(null, 0, 0);
		handBack(detail, branches);
	}

	/** Types on the pay-password field's own keypad: digits (shuffled, found by tag) and letters. */
	static void keypad(CommonPayOrderActivity order, String password) {
		// A lone ACTION_UP on the field opens its keypad as a popup window, which is then taken as
		// the application's latest popup.
		order.findViewById(R.id.et_pay_pwd).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		View pad = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// For each character the pad is first switched to digit or letter mode, then the key is
		// found inside llkeyboard by its Integer tag. A digit's tag is its value, so '7' is 7. A
		// letter's tag is its uppercase code, so 'a' is 65.
		for (char c : password.toCharArray()) {
			pad.findViewById(Character.isDigit(c) ? R.id.btn_number : R.id.btn_character).performClick();
			ViewGroup keys = (ViewGroup) pad.findViewById(R.id.llkeyboard);
			View key = Character.isDigit(c) ? keys.findViewWithTag(c - '0') : keys.findViewWithTag((int) Character.toUpperCase(c));
			key.performClick();
		}
		// Finish closes the pad after the last key. An empty password clicks no key at all.
		pad.findViewById(R.id.btn_finish).performClick();
	}

	/** The account screen's 提现 row: the withdrawal accounts. */
	static RecvBankListActivity withdrawalAccounts(AccountManageActivity account) {
		click(account, R.id.tv_btc);
		// The row opens its list after the click returns, so the test polls with peek, which
		// leaves the intent for follow to take.
		waitUntil(() -> shadowOf(account).peekNextStartedActivity() != null);
		return follow(account, RecvBankListActivity.class);
	}

	@Test
	public void withdrawalAccountIsBoundThenTheCashIsWithdrawn() {
		signIn(server, "13700000001", 10000);
		// The account screen is started directly with an empty intent, and its first reply is
		// awaited before any row is clicked.
		AccountManageActivity account = start(AccountManageActivity.class, new Intent());
		awaitReply(account);
		RecvBankListActivity list = withdrawalAccounts(account);
		click(list, R.id.btn_add);
		BankDetailActivity detail = follow(list, BankDetailActivity.class);
		fillAccount(detail, "6222020200112233445");
		// The confirmation now differs in its last digit, so saving is refused with the mismatch
		// toast.
		type(detail, R.id.et_bank_account_confirm, "6222020200112233446");
		click(detail, R.id.btn_save);
		assertEquals("两次输入的银行卡号不一致", lastToast());
		type(detail, R.id.et_bank_account_confirm, "6222020200112233445");
		click(detail, R.id.btn_save);
		// Saving asks for confirmation in a dialog, and accepting it sends the account to the
		// server.
		confirm();
		awaitReply(detail);

		// The row is opened again so the list is rebuilt and shows the one bound account.
		list = withdrawalAccounts(account);
		LinearLayout rows = (LinearLayout) list.findViewById(R.id.llsub01);
		assertEquals(1, rows.getChildCount());
		rows.getChildAt(0).findViewById(R.id.tv_bank_account).performClick();
		BusinessToCashActivity cash = follow(list, BusinessToCashActivity.class);
		// 200 yuan is more than the 100 available and is refused. 20 yuan goes on to the pay
		// screen.
		type(cash, R.id.et_amount, "200");
		click(cash, R.id.btn_next);
		assertEquals("提现金额不能超过可提现余额", lastToast());
		type(cash, R.id.et_amount, "20");
		click(cash, R.id.btn_next);
		CommonPayOrderActivity order = follow(cash, CommonPayOrderActivity.class);
		// The SMS code is requested first. The code the server stored for this phone in smsCodes
		// is then typed, followed by the password on the keypad.
		click(order, R.id.btn_get_validate_code);
		awaitReply(order);
		confirm();
		type(order, R.id.et_validate_code, server.smsCodes.get("13700000001"));
		keypad(order, PASSWORD);
		click(order, R.id.btn_ok);
		awaitReply(order);
		confirm();
		// The pay screen ends with result code 128, and the balance falls from 10000 to 8000, the
		// 20 yuan in fen. The last order carries the account number as its description.
		assertEquals(128, shadowOf(order).getResultCode());
		assertEquals(8000, server.user("13700000001").balance);
		Order withdrawal = server.orders.get(server.orders.size() - 1);
		assertEquals("6222020200112233445", withdrawal.desc);

		// A long click on the row kept from the earlier list deletes the account after
		// confirmation, leaving the list empty.
		rows.getChildAt(0).findViewById(R.id.tv_bank_account).performLongClick();
		confirm();
		awaitReply(list);
		assertEquals("删除成功", lastToast());
		assertEquals(0, rows(list));
	}

	/**
	 * Counts the account rows, which are the children of llsub01.
	 */
	static int rows(RecvBankListActivity list) {
		return ((LinearLayout) list.findViewById(R.id.llsub01)).getChildCount();
	}

	@Test
	public void transferToANewAccountBecomesACardPaidOrderAndTheAccountIsKept() {
		// Zero balance, and the transfer list starts with no saved accounts.
		ZHomeActivity home = signIn(server, "13700000002", 0);
		RecvBankListActivity list = tap(home, "转账还款", RecvBankListActivity.class);
		assertEquals(0, rows(list));
		click(list, R.id.btn_add);
		BankDetailActivity detail = follow(list, BankDetailActivity.class);
		type(detail, R.id.et_real_name, "李四");
		fillAccount(detail, "6228480012345678901");
		// Saving a new account leads on to the transfer-amount screen once the dialog is
		// confirmed.
		click(detail, R.id.btn_save);
		confirm();
		TransferAmountActivity transfer = follow(detail, TransferAmountActivity.class);
		click(transfer, R.id.btn_next);
		assertEquals("转账金额不能为空", lastToast());
		type(transfer, R.id.et_amount, "100");
		click(transfer, R.id.btn_next);
		CommonPayMethodActivity method = follow(transfer, CommonPayMethodActivity.class);
		click(method, R.id.btn_pay);
		awaitReply(method);
		follow(method, CommonPayConfirmActivity.class);
		// The amount typed in yuan is recorded in fen, so 100 becomes 10000, with merchant
		// 0002000003 and pay tool 01.
		Order order = server.orders.get(server.orders.size() - 1);
		assertEquals("0002000003", order.merchantId);
		assertEquals("01", order.payTool);
		assertEquals(10000, order.amount);
		assertEquals("6228480012345678901", order.desc);

		list = tap(home, "转账还款", RecvBankListActivity.class);
		assertEquals(1, rows(list));
		TextView row = (TextView) ((LinearLayout) list.findViewById(R.id.llsub01)).getChildAt(0).findViewById(R.id.tv_bank_account);
		// The row shows the bank name, then the 19-digit number with its first six and last two
		// digits kept and eleven stars between them, then the payee name.
		assertEquals("中国工商银行\n622848***********01 李四", row.getText().toString());
	}

	@Test
	public void creditCardRepaymentOfflineIsPaidFromTheBalance() {
		// A balance of 10000 fen pays the 50-yuan repayment and leaves 5000.
		ZHomeActivity home = signIn(server, "13700000003", 10000);
		RecvBankListActivity list = tap(home, "信用卡还款", RecvBankListActivity.class);
		click(list, R.id.btn_add);
		CreditCardBindActivity bind = follow(list, CreditCardBindActivity.class);
		type(bind, R.id.et_cardid, "6216610000001234");
		type(bind, R.id.et_cardid_confirm, "6216610000001234");
		type(bind, R.id.et_name, "Tom");
		click(bind, R.id.btn_ok);
		// A Latin name is refused, because the cardholder name must be Chinese.
		assertEquals("姓名须为中文", lastToast());
		type(bind, R.id.et_name, "王五");
		click(bind, R.id.btn_day);
		// Item 14 of the day list is picked before binding again.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(14);
		click(bind, R.id.btn_ok);
		CreditCardRepayActivity repay = follow(bind, CreditCardRepayActivity.class);
		awaitReply(repay);
		confirm(); // this bank's cards are repaid offline only: go on
		type(repay, R.id.et_amount, "50");
		click(repay, R.id.btn_next);
		// payFromBalance returns the confirmation screen, which ends with result code 129 once its
		// dialog is accepted.
		CommonPayConfirmActivity confirm = payFromBalance(server, follow(repay, CommonPayMethodActivity.class));
		confirm();
		assertEquals(129, shadowOf(confirm).getResultCode());
		Order order = server.orders.get(server.orders.size() - 1);
		assertEquals("0000000001", order.productId);
		assertEquals("1", order.status);
		assertEquals(5000, server.user("13700000003").balance);
		// Reopening the list from the home grid shows the card kept as one row.
		assertEquals(1, rows(tap(home, "信用卡还款", RecvBankListActivity.class)));
	}

	@Test
	public void loanRepaymentToANewAccountIsPaidFromTheBalance() {
		// An 80-yuan repayment from a 100-yuan balance leaves 2000 fen.
		ZHomeActivity home = signIn(server, "13700000004", 10000);
		RecvBankListActivity list = tap(home, "个人还贷", RecvBankListActivity.class);
		click(list, R.id.btn_add);
		BankDetailActivity detail = follow(list, BankDetailActivity.class);
		type(detail, R.id.et_real_name, "赵六");
		fillAccount(detail, "6227000012345678");
		click(detail, R.id.btn_save);
		// Here saving the account opens the repayment screen with no confirmation dialog.
		LoanRepaymentActivity loan = follow(detail, LoanRepaymentActivity.class);
		click(loan, R.id.btn_next);
		assertEquals("还款金额不能为空", lastToast());
		type(loan, R.id.et_amount, "80");
		click(loan, R.id.btn_next);
		payFromBalance(server, follow(loan, CommonPayMethodActivity.class));
		Order order = server.orders.get(server.orders.size() - 1);
		assertEquals("0002000004", order.merchantId);
		assertEquals("1", order.status);
		assertEquals(2000, server.user("13700000004").balance);
		assertEquals(1, rows(tap(home, "个人还贷", RecvBankListActivity.class)));
	}

	/** From the transfer-amount screen: 100 yuan, the payment method, the order it makes. */
	Order transferOrder(TransferAmountActivity transfer) {
		// The amount is fixed at 100 yuan. The returned order is what PayJobsTest.lastOrder reads
		// from the server once the pay request is answered.
		type(transfer, R.id.et_amount, "100");
		click(transfer, R.id.btn_next);
		CommonPayMethodActivity method = follow(transfer, CommonPayMethodActivity.class);
		click(method, R.id.btn_pay);
		awaitReply(method);
		return PayJobsTest.lastOrder(server);
	}

	@Test
	public void atmTransferChecksTheAccountTypedTwice() {
		ATMTransferActivity atm = tap(signIn(server, "13700000005", 0), "ATM转账", ATMTransferActivity.class);
		type(atm, R.id.et_passenger_name, "6222020200112233445");
		// The confirmation has 18 digits against 19, so saving is refused.
		type(atm, R.id.et_bank_account_confirm, "622202020011223344");
		click(atm, R.id.btn_save);
		assertEquals("两次输入的银行卡号不一致", lastToast());
		type(atm, R.id.et_bank_account_confirm, "6222020200112233445");
		// ATM transfer goes on to the amount screen with no dialog, unlike the fast and high
		// transfers below.
		click(atm, R.id.btn_save);
		Order order = transferOrder(follow(atm, TransferAmountActivity.class));
		assertEquals("0007000002", order.merchantId);
		assertEquals("6222020200112233445", order.desc);
	}

	@Test
	public void fastTransferChecksThePayeeName() {
		FastTransferActivity fast = tap(signIn(server, "13700000006", 0), "极速转账", FastTransferActivity.class);
		type(fast, R.id.et_real_name, "Tom");
		type(fast, R.id.et_passenger_name, "6222020200112233445");
		type(fast, R.id.et_bank_account_confirm, "6222020200112233445");
		click(fast, R.id.btn_save);
		assertEquals("姓名须为中文", lastToast());
		type(fast, R.id.et_real_name, "李四");
		click(fast, R.id.btn_save);
		confirm();
		assertEquals("0003000008", transferOrder(follow(fast, TransferAmountActivity.class)).merchantId);
	}

	@Test
	public void highTransferChecksTheCardholderId() {
		FastDetailActivity high = tap(signIn(server, "13700000007", 0), "转账汇款", FastDetailActivity.class);
		type(high, R.id.etCardholderName, "张三");
		// The two ID numbers differ only in the last digit. The first is refused and the second
		// accepted, so the form checks more than the length.
		type(high, R.id.etIdentityCardNum, "110101199003076631");
		type(high, R.id.et_real_name, "李四");
		type(high, R.id.et_passenger_name, "6222020200112233445");
		type(high, R.id.et_bank_account_confirm, "6222020200112233445");
		click(high, R.id.btn_save);
		assertEquals("请输入正确的身份证号码", lastToast());
		type(high, R.id.etIdentityCardNum, "110101199003076632");
		click(high, R.id.btn_save);
		confirm();
		Order order = transferOrder(follow(high, TransferAmountActivity.class));
		// This transfer records its own merchant and product IDs.
		assertEquals("0002000005", order.merchantId);
		assertEquals("0000000002", order.productId);
	}

	@Test
	public void prepaidCardIsBoundQueriedMergedAndUnbound() {
		// Starts with 1000 fen, that is 10 yuan.
		signIn(server, "13700000008", 1000);
		AccountManageActivity account = start(AccountManageActivity.class, new Intent());
		awaitReply(account);
		click(account, R.id.tv_prepay_card);
		CardInfoListActivity cards = follow(account, CardInfoListActivity.class);
		awaitReply(cards);
		click(cards, R.id.btn_add);
		CardBindActivity bind = follow(cards, CardBindActivity.class);
		type(bind, R.id.et_cardid, "8860000000000002");
		// With only the card number typed the bind is refused. Once the card password is added,
		// the bind goes to the server and a dialog follows.
		click(bind, R.id.btn_ok);
		assertEquals("卡号不能为空", lastToast());
		type(bind, R.id.et_cardpwd, "654321");
		click(bind, R.id.btn_ok);
		awaitReply(bind);
		confirm();
		handBack(cards, bind);
		LinearLayout rows = (LinearLayout) cards.findViewById(R.id.rlframe);
		// The row title joins the card type's name and the card number.
		assertEquals("商联卡8860000000000002", ((TextView) rows.getChildAt(0).findViewById(R.id.tvcl_cardname)).getText().toString());

		// Action 01 shows the balance, 03 merges it into the account and 02 unbinds the card, as
		// the checks after each show.
		click(rows.getChildAt(0), R.id.btn_action01);
		awaitReply(cards);
		CardBalanceActivity balance = follow(cards, CardBalanceActivity.class);
		assertEquals("￥120.00", ((TextView) balance.findViewById(R.id.tvcb_param03_content)).getText().toString());

		click(rows.getChildAt(0), R.id.btn_action03);
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((TextView) popup.findViewById(R.id.etppw_pwd)).setText(PASSWORD);
		popup.findViewById(R.id.btn_confirm).performClick();
		awaitReply(cards);
		// Merging moves the card's 120 yuan into the account: 1000 + 12000 = 13000 fen.
		assertEquals(13000, server.user("13700000008").balance);

		click(((LinearLayout) cards.findViewById(R.id.rlframe)).getChildAt(0), R.id.btn_action02);
		awaitReply(cards);
		rows = (LinearLayout) cards.findViewById(R.id.rlframe);
		assertEquals(1, rows.getChildCount()); // the union account's row stays, with its balance
		click(rows.getChildAt(0), R.id.btn_action01);
		awaitReply(cards);
		// The row that stays now reports 130 yuan, the 13000 fen held on the server.
		assertEquals("￥130.00", ((TextView) follow(cards, CardBalanceActivity.class).findViewById(R.id.tvcb_param03_content)).getText().toString());
	}

	@Test
	public void creditCardOfAnUnknownBankIsRefused() {
		signIn(server, "13700000009", 0);
		CreditCardInfo card = new CreditCardInfo();
		card.setCardId("6000000000001234");
		card.setRealName("王五");
		CreditCardRepayActivity repay = start(CreditCardRepayActivity.class, new Intent().putExtra("creditcard", card));
		awaitReply(repay);
		// The server cannot identify this card's bank, so an alert appears, and accepting it
		// closes the repayment screen.
		assertEquals("无法识别的信用卡卡号", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		confirm();
		assertTrue(repay.isFinishing());
	}
}
