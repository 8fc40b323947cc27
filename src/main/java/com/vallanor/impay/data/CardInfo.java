/*
 * Holds one card record as six nullable String fields, set and read through paired accessors that
 * store and return values with no validation. clear() puts every field back to null, the same
 * state a new instance starts in, so one object can be reused for another card.
 */
package com.vallanor.impay.data;

import java.io.Serializable;

public class CardInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String mszCardIdx = null;
    private String mszCardType = null;
    private String mszCardAlias = null;
    private String mszCardId = null;
    private String mszCardBalance = null;
    private String mszIsMerge = null;

    public CardInfo() {

    }

    /**
     * Must reset the same six fields the class declares; a field added later but left out here
     * would keep stale data when the object is reused.
     */
    public void clear() {
        mszCardIdx = null;
        mszCardType = null;
        mszCardAlias = null;
        mszCardId = null;
        mszCardBalance = null;
        mszIsMerge = null;
    }

    public void setCardIdx(String cardIdx) {
        mszCardIdx = cardIdx;
    }

    public String getCardIdx() {
        return mszCardIdx;
    }

    public void setCardType(String cardType) {
        mszCardType = cardType;
    }

    public String getCardType() {
        return mszCardType;
    }

    public void setCardAliasName(String name) {
        mszCardAlias = name;
    }

    public String getCardAliasName() {
        return mszCardAlias;
    }

    public void setCardId(String cardId) {
        mszCardId = cardId;
    }

    public String getCardId() {
        return mszCardId;
    }

    public void setCardBalance(String balance) {
        mszCardBalance = balance;
    }

    public String getCardBalance() {
        return mszCardBalance;
    }

    public void setCardIsMerge(String isMerge) {
        mszIsMerge = isMerge;
    }

    public String getCardIsMerge() {
        return mszIsMerge;
    }

}
