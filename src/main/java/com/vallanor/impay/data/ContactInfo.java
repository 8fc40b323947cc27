/*
 * Holds one contact's ID, name, city, address, postal code and phone number behind setters and
 * getters that store and return values unchanged. The ID is a primitive int that starts at 0, and
 * every String field starts at null, so unset fields read back as 0 or null.
 */
package com.vallanor.impay.data;

import java.io.Serializable;

/**
 * 联系人结构
 */
public class ContactInfo implements Serializable {

    /**
     * Fixed at 1 so serialized contacts stay readable while members change; a different value
     * makes older streams fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 联系人ID
     */
    private int mContactId = 0;

    /**
     * 联系人姓名
     */
    private String mContactName = null;

    /**
     * 联系人城市
     */
    private String mContactCity = null;

    /**
     * 联系人地址
     */
    private String mContactAddress = null;

    /**
     * 联系人邮编
     */
    private String mContactPost = null;

    /**
     * 联系人电话
     */
    private String mContactPhoneNum = null;

    public ContactInfo() {

    }

    /**
     * No range check; 0, negative or duplicate IDs are stored as given.
     */
    public void setContactId(int contactId) {
        mContactId = contactId;
    }

    public int getContactId() {
        return mContactId;
    }

    public void setContactName(String contactName) {
        mContactName = contactName;
    }

    public String getContactName() {
        return mContactName;
    }

    public void setContactCity(String contactCity) {
        mContactCity = contactCity;
    }

    public String getContactCity() {
        return mContactCity;
    }

    public void setContactAddress(String address) {
        mContactAddress = address;
    }

    public String getContactAddress() {
        return mContactAddress;
    }

    public void setContactPost(String contactPost) {
        mContactPost = contactPost;
    }

    public String getContactPost() {
        return mContactPost;
    }

    public void setContactPhoneNum(String phoneNum) {
        mContactPhoneNum = phoneNum;
    }

    public String getContactPhoneNum() {
        return mContactPhoneNum;
    }
}
