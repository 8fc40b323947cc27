/* Part of the wallet backend stand-in: an order that the payment chain pays. */
package server;

public class Order {

	public final String id;
	public final String phone;
	public final String merchantId;
	public final String productId;
	/** In cents. */
	public final long amount;
	public final String desc;
	public final long time = System.currentTimeMillis();
	/** "0" unpaid, "1" paid. */
	public String status = "0";
	/** How it was paid (payTool), and the card when a card paid it. */
	public String payTool = "";
	public String cardNo = "";
	/** What the booking or payment adds to the order (e.g. a hotel's arrival window, a gift bag's blesstype and sendword). */
	public final java.util.Map<String, String> info = new java.util.HashMap<String, String>();

	Order(String id, String phone, String merchantId, String productId, long amount, String desc) {
		this.id = id;
		this.phone = phone;
		this.merchantId = merchantId;
		this.productId = productId;
		this.amount = amount;
		this.desc = desc;
	}
}
