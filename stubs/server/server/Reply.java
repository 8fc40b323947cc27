/* Part of the wallet backend stand-in: one reply, in the XML the app's EpaymentXMLHandler reads. */
package server;

import java.util.ArrayList;
import java.util.List;

public class Reply {

	private final String action;
	private String code = "0000";
	private String desc = "";
	private final List<String> body = new ArrayList<String>();

	Reply(String action) {
		this.action = action;
	}

	/** The result code and its message ("0000" is success). */
	public Reply code(String code, String desc) {
		this.code = code;
		this.desc = desc;
		return this;
	}

	/** A failure with the message the app shows after its error prefix. */
	public Reply fail(String desc) {
		return code("0099", desc);
	}

	/** An element with text, e.g. put("balance", "10000"). */
	public Reply put(String element, String text) {
		body.add("<" + element + ">" + escape(text == null ? "" : text) + "</" + element + ">");
		return this;
	}

	/** Raw XML in the reply body, e.g. an element that carries attributes. */
	public Reply xml(String xml) {
		body.add(xml);
		return this;
	}

	/** <data>: JSON text, or an object written as JSON (see Json). */
	public Reply data(Object json) {
		String text = json instanceof String ? (String) json : Json.of(json);
		body.add("<data><![CDATA[" + text + "]]></data>");
		return this;
	}

	/** For actions the app sends in mode Q: <data> holds a whole reply that the app parses again. */
	public Reply inner(String resultCode, String message, String xml) {
		return data("<JFPay><result value=\"" + escape(resultCode) + "\" message=\"" + escape(message) + "\"/>" + xml + "</JFPay>");
	}

	public static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	String toXml() {
		StringBuilder sb = new StringBuilder();
		sb.append("<JFPay application=\"").append(escape(action)).append(".Rsp\">");
		sb.append("<respCode>").append(escape(code)).append("</respCode>");
		sb.append("<respDesc>").append(escape(desc)).append("</respDesc>");
		for (String part : body) {
			sb.append(part);
		}
		sb.append("</JFPay>");
		return sb.toString();
	}
}
