/*
 * Parses a version-check reply into an UpdateInfo: each resultBean entry adds one updateContent
 * line, and the summary object supplies the version, the update URL and the must-update flag.
 */
package com.vallanor.impay.protocol;

import com.vallanor.impay.data.UpdateInfo;
import com.vallanor.impay.utils.LogUtil;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * 查询版本
 */
public class UpdateResponse extends QZResponseMessage2 {
	private UpdateInfo updateInfo;
	private JSONParser parser = new JSONParser();

	public UpdateInfo getUpdateInfo() {
		return updateInfo;
	}

	@Override
	protected void parseBody(JSONObject obj) throws ParseException {
		JSONArray updateContents = (JSONArray) obj.get("resultBean");

		// A missing resultBean is logged and raised as ParseException(2) before updateInfo is
		// replaced, so getUpdateInfo keeps any earlier value.
		if (updateContents == null) {
			LogUtil.printError("null");
			throw new ParseException(2);
		}

		updateInfo = new UpdateInfo();
		// Content lines keep their array order.
		for (int i = 0; i < updateContents.size(); i++) {
			JSONObject content = (JSONObject) updateContents.get(i);
			updateInfo.getUpdateContent().add(
					(String) content.get("updateContent"));
		}
		JSONObject summaryObj = (JSONObject) obj.get("summary");
		updateInfo.setVersion((String) summaryObj.get("version"));
		updateInfo.setUpdateUrl((String) summaryObj.get("updateUrl"));
		updateInfo.setMustUpdate((String) summaryObj.get("must"));
	}

}
