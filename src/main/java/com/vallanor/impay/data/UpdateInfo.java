/*
 * Carries a version string, update URL, forced-update flag and list of change notes.
 * getUpdateContent creates its list on first call and returns that same live list afterwards.
 */
package com.vallanor.impay.data;

import java.io.Serializable;
import java.util.ArrayList;

//提供更新信息
public class UpdateInfo implements Serializable {

    private String version = null;            //版本信息

    private String updateUrl = null;          //更新地址

    private String must = null;               //是否强制升级

    private ArrayList<String> updateContent = null;  // 更新内容

    public ArrayList<String> getUpdateContent() {
        if (updateContent == null)
            updateContent = new ArrayList<String>();
        return updateContent;
    }

    public void setVersion(String ver) {
        version = ver;
    }

    public String getVersion() {
        return version;
    }

    public void setUpdateUrl(String url) {
        updateUrl = url;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public void setMustUpdate(String must) {
        this.must = must;
    }

    public boolean getMustUpdate() {
    	// True only for "y" or "Y"; any other text gives false. setMustUpdate must run first,
    	// because a null flag throws NullPointerException here.
    	return (must.equals("y") || must.equals("Y"));
    }
}
