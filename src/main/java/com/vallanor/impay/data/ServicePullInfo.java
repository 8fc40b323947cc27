/*
 * Holds the content, type and title strings of server push messages in three lists. Each getter
 * creates its list on first call and then returns that same live list. Callers fill a list by
 * adding to the result and never receive null.
 */
package com.vallanor.impay.data;

import java.io.Serializable;
import java.util.ArrayList;

//服务器推送信息
public class ServicePullInfo implements Serializable {

    private ArrayList<String> pullContent = null;  // 推送的要更新的内容

    private ArrayList<String> pullType = null;     // 推送的类型

    private ArrayList<String> pullTitle = null;    // 推送的标题
    
    public ArrayList<String> getPullContent() {
        if (pullContent == null)
            pullContent = new ArrayList<String>();
        return pullContent;
    }

    public ArrayList<String> getPullType() {
        if (pullType == null)
            pullType = new ArrayList<String>();
        return pullType;
    }
    public ArrayList<String> getPullTitle() {
        if (pullTitle == null)
            pullTitle = new ArrayList<String>();
        return pullTitle;
    }
}
