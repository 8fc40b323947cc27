/* Part of the wallet backend stand-in: one request as the app's HttpsUtils posts it. */
package server;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.xml.parsers.DocumentBuilderFactory;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

public class Request {

	/** The action, without ".Req". */
	public final String action;
	private final Map<String, String> attrs = new LinkedHashMap<String, String>();
	/** Child elements in order, as key and value; keys may repeat. */
	public final List<String[]> params = new ArrayList<String[]>();
	/** The logged-in user, for actions that need one. */
	public User user;

	private Request(String action) {
		this.action = action;
	}

	/** Parses "requestXml=<KSPay ...>...</KSPay>": raw XML, not form-encoded. */
	static Request parse(String body) throws Exception {
		String xml = body.startsWith("requestXml=") ? body.substring("requestXml=".length()) : body;
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		Element root = doc.getDocumentElement();
		String application = root.getAttribute("application");
		Request request = new Request(application.endsWith(".Req") ? application.substring(0, application.length() - 4) : application);
		NamedNodeMap attributes = root.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			request.attrs.put(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
		}
		NodeList children = root.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				request.params.add(new String[] { child.getNodeName(), child.getTextContent() });
			}
		}
		return request;
	}

	public String attr(String name) {
		return attrs.get(name);
	}

	/** The first value sent under this key, or "" when none. */
	public String param(String key) {
		for (String[] p : params) {
			if (p[0].equals(key)) {
				return p[1];
			}
		}
		return "";
	}

	/** The key=value pairs of a service action's <parameter> (URL-encoded, joined by "&amp;"). */
	public Map<String, String> serviceParams() throws Exception {
		Map<String, String> map = new LinkedHashMap<String, String>();
		String text = URLDecoder.decode(param("parameter"), "UTF-8");
		for (String pair : text.split("&amp;")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		return map;
	}

	/** The caller's mobile number: the phone attribute, or mobileNo when that is blank. */
	public String phone() {
		String phone = attr("phone");
		return phone == null || phone.isEmpty() ? param("mobileNo") : phone;
	}

	/**
	 * The clear text of a password field that PayInfo encrypted with RSAHelper key 1:
	 * "00000000" + two-digit length + password + yyyyMMddHHmmss + phone.
	 */
	public String password(String key) throws Exception {
		String plain = decrypt(param(key), KEY_1);
		int length = Integer.parseInt(plain.substring(8, 10));
		return plain.substring(10, 10 + length);
	}

	/** The clear text of a value PayInfo encrypted with RSAHelper key 2 (prepaid-card passwords). */
	public String decrypt2(String key) throws Exception {
		return decrypt(param(key), KEY_2);
	}

	private static String decrypt(String hex, String privateKey) throws Exception {
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(privateKey)));
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, key);
		return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
	}

	// The private halves of RSAHelper's public keys: only the backend holds them.
	private static final String KEY_1 = "MIICdwIBADANBgkqhkiG9w0BAQEFAASCAmEwggJdAgEAAoGBAM/EiJPl4A/uNtDM3tiejAM+aT9qeWc6BaZLNS+jHH6yyienptBaTl8QdLiUFBAmhPgkdgtzy2VI3wCZOQ0+Tqn02n8S2Vl8HtFXWzggpB6yKq1XkDeqWg/FWmBc2KqAUxWDglLVRX9M7y+MulAqkFItK8feVVnedPt/As2THWoXAgMBAAECgYBvzGB1vQ95YwSKDIOpan8Ky82UezXCjx01I2kGLi4KGyjed78yhDWBv/gezkeRfTi10eDXPsLmyHR+/PQPJUTsBJ9Ojl4xAAShEV68cuj4RCrxgfbIAAQPqK1Xsd7wVxtEJH+6wVqhj7x4zRg4tgpRFQtR2OgUvWO+mSRfMvQhyQJBAPR1nRGK4TahXgv50guFG8pT+k/BpbuB1btR1wiQeAFCEXcpipHGfS6Oo2LWHXOSnI/Seyre3Ivn1S+hAK7C1/UCQQDZk3yDzyc0f6gVkYs9ADVxq36EaTzIWRbcx1ovhgJD3L8z2IA+SdO8dpGCeDAkoro6nKNLvCNW+d2HaOILFk5bAkAA/BhN4clWdv/x/GekND0Qa5YujBEm2DcMMiAzoKFbH/ECEeDFBY+riFeQJlyoAocu7SIh4hPxXFW3g2aFTbOhAkEAkW5yBjDLRd4mXfRhG68uCgLVmHA3frt9+qkN8UIj9XRyIZePcRMsAodGj+0CURqsXE0jIZZqENMHbmF+5mZMjQJBAOg6SV07sp++wVvnQF3S6s/axV/XP9QwBsi3vcJsRN+EMPu2oEJzphxgmswvP7y4NRU3VwyJxEu4BbFi00njD1w=";
	private static final String KEY_2 = "MIICeAIBADANBgkqhkiG9w0BAQEFAASCAmIwggJeAgEAAoGBANTXg02jYJlESUkXJYkAu3bT3yaaIts+/DquyZ+V4su5scIoOI3AJ+pUJdAWwSYDgHw9FJuCl68zXmce7Db6zjUkQxLxXiVa0N30Py3OfxBwHJdnSis6CH/3b9zh7dC1wc4gICt8xEatdAEe5B1UCTp48oaicDT5Z/kzEkatW/EzAgMBAAECgYEAv8wJLYBJPzQS2kN6do/rXnQkhdOmD24duv/g/ucBfdYzQiQeelYrYfU8Md0fZpMHSG1+UXiIGcAvlLt/3zd5czF5O2uZp9QlBrr9Thp8zPvFeCnFzQoAI1ZhlugBbRPG3DqsqfrKi90q7z1mB369PhceDtqtkdLT7y+dMGAcghkCQQD/YOxxl0rblZnCXp2wN7T1y+qSh/xi7KKDzQNyjIEsol5X3jYKLqLw5sm2vaaFsQxNbsEctupFoy90XzvRVpT3AkEA1VwXzPHIkJfOXuXyRZ4PU3KI1F5ZX8ejdWRcrnITyuhtlib3rrBC1Vsv0crZQSuD7q34jpqcvsNGcQxvQrwCpQJABUSynAVK/gywB1p8Vk5P5WI3jJ5RjpjjIWTxVUOgxpLy700eQEeGBQI91w9CiC+G2XIXecgsPROIvxXX3hGzMQJBANQc5ESJsz2czjwmGv//LXlmioWm7u97yBOzHTkIjIjTHe+C+gYfkbIPH7FQG0DhBB7LsioDqAU2mddV517PD0kCQQC4xMOWhR/WV9pXweu6Cs4CVD0n0wJdPHe7nIV/5ttn1q930Lzhm3+FDqJArJeXYzBbSxfbJA2bV4IQc3/BH/qG";
}
