/*
 * Carries credit card and cardholder details as nullable String fields with accessors that neither
 * check nor reformat values. The value given to setPersonNum is the one getPersonName returns.
 */
package com.vallanor.impay.data;

import java.io.Serializable;

public class CreditCardInfo implements Serializable {
    /**
     * Fixed at 1 so the serialized form stays readable while members change.
     */
    private static final long serialVersionUID = 1L;
    private String personName = null;
    private String cardNum = null;
    private String expireDate = null;
    private String idType = null;
    private String idNum = null;
    /**
     * Unlike the fields above, these have no initializer, but they start at null all the same.
     */
    private String cardId;
    private String realName;
    private String lastDay;

    /**
     * Writes personName; getPersonName is its only reader, and no getPersonNum exists.
     */
    public void setPersonNum(String name) {
        personName = name;
    }

    public String getPersonName() {
        return personName;
    }

    public void setCardNum(String num) {
        cardNum = num;
    }

    public String getCardNum() {
        return cardNum;
    }

    public void setExpireDate(String date) {
        expireDate = date;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public void setIdType(String type) {
        idType = type;
    }

    public String getIdType() {
        return idType;
    }

    public void setIdNum(String num) {
        idNum = num;
    }

    public String getIdNum() {
        return idNum;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public String getCardId() {
        return cardId;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getRealName() {
        return realName;
    }


    /**
     * Kept apart from expireDate; nothing here relates the two or checks either format.
     */
    public String getLastDay() {
        return lastDay;
    }

    public void setLastDay(String lastDay) {
        this.lastDay = lastDay;
    }
}
