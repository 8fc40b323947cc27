/*
 * Parses an introduction response in two parts. An optional summary block supplies a version and
 * may replace the app-wide service phone number. The required resultBean array becomes a list of
 * NoticeInfo entries tagged 1, with content and code taken from instrContent and instrCode.
 */
package com.vallanor.impay.protocol;

import com.vallanor.impay.base.Constants;
import com.vallanor.impay.data.NoticeInfo;
import com.vallanor.impay.utils.LogUtil;

import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class IntroduceResponse extends QZResponseMessage2
{
    private ArrayList<NoticeInfo> list;

    private String version = null;

    private JSONParser parser = new JSONParser();

    public IntroduceResponse()
    {
    }

    public ArrayList<NoticeInfo> getList()
    {
        return list;
    }

    public String getVersion()
    {
        return version;
    }

    @Override
	protected void parseBody(JSONObject obj) throws ParseException
    {
        if (obj.containsKey("summary"))
        {
            JSONObject summary = (JSONObject) obj.get("summary");
            version = (String) summary.get("version");
            // A non-empty appPhone overwrites the shared Constants values for every later reader;
            // for example "4001234567" sets CONTACT_TEL to "tel:4001234567". An empty appPhone
            // keeps the current numbers.
            if (!((String) summary.get("appPhone")).equals("")) {
                Constants.SERVICE_TEL = (String) summary.get("appPhone");
                Constants.CONTACT_TEL = "tel:" + Constants.SERVICE_TEL;
            }
        }

        JSONArray notices = (JSONArray) obj.get("resultBean");
        // Unlike summary, resultBean is required; without it parsing fails and list keeps its
        // earlier value.
        if (notices == null)
        {
            LogUtil.printError("null");
            throw new ParseException(ParseException.ERROR_UNEXPECTED_EXCEPTION);
        }

        list = new ArrayList<NoticeInfo>();
        for (int i = 0; i < notices.size(); i++)
        {
            JSONObject notice = (JSONObject) notices.get(i);
            NoticeInfo n = new NoticeInfo();
            n.setTag(1);
            n.setContent((String) notice.get("instrContent"));
            n.setCode((String) notice.get("instrCode"));
            list.add(n);
        }

    }
}
