/* Part of the wallet backend stand-in: one registered user and what the backend keeps for it. */
package server;

import java.util.HashMap;
import java.util.Map;

public class User {

	public final String phone;
	public String password;
	/** The session token of the last login; requests that need a session must carry it. */
	public String token;
	/** Account balance and the part of it that may be withdrawn, in cents. */
	public long balance;
	public long cash;
	/** Everything else the actions keep for the user (name, authFlag, ...). */
	public final Map<String, String> info = new HashMap<String, String>();

	public User(String phone, String password) {
		this.phone = phone;
		this.password = password;
	}

	public String get(String key) {
		String value = info.get(key);
		return value == null ? "" : value;
	}
}
