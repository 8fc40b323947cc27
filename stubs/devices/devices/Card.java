/*
 * Stand-in: a bank card for the card-reader stand-in (EmvReader), with a magnetic stripe and,
 * when chip is set, a chip. Tests and the start run make their own.
 */
package devices;

public final class Card {

	public final String pan;
	/** YYMM */
	public final String expiry;
	public final String serviceCode;
	public final String holder;
	public final boolean chip;

	public Card(String pan, String expiry, String serviceCode, String holder, boolean chip) {
		this.pan = pan;
		this.expiry = expiry;
		this.serviceCode = serviceCode;
		this.holder = holder;
		this.chip = chip;
	}

	/** First six and last four digits, the others as '*'. */
	public String maskedPan() {
		return pan.substring(0, 6) + "*".repeat(pan.length() - 10) + pan.substring(pan.length() - 4);
	}

	/** Track 2 as the chip's tag 57 holds it: PAN, separator D, expiry, service code, padded with F. */
	String track2() {
		return padF(pan + "D" + expiry + serviceCode + "0000");
	}

	static String padF(String digits) {
		return digits.length() % 2 == 0 ? digits : digits + "F";
	}

}
