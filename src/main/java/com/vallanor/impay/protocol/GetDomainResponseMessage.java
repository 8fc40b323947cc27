/*
 * Reads domainName and version from the response body, each null when its key is absent, and hands
 * them out through the getters.
 */
package com.vallanor.impay.protocol;

import org.json.simple.JSONObject;
import org.json.simple.parser.ParseException;

/**
 * 取域名接口
 */
public class GetDomainResponseMessage extends ResponseMessage {

	/***
	 * 域名
	 */
	private String domainName;

	/**
	 * 版本
	 */
	private String version;

	/**
	 * 获取域名
	 * 
	 * @return 域名
	 */
	public String getDomainName() {
		return domainName;
	}

	/**
	 * 获取版本
	 * 
	 * @return 版本
	 */
	public String getVersion() {
		return version;
	}

	@Override
	protected void parseBody(JSONObject obj) throws ParseException {
		// Both values must be JSON strings, since they are cast directly.
		domainName = (String)obj.get("domainName");
		
		version = (String) obj.get("version");
	}
}
