/*
 * Serializable passenger record: flag, id, mobile, name, ID number and type, sex, passenger type
 * and customer, all as strings. Each field except Customer has a getter and a setter.
 */
package com.vallanor.impay.train;

import java.io.Serializable;

/**
 * 乘客（常用联系人）信息
 */
public class PassengerInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String Flag;
	private String Id;
	private String MobileNo;
	private String Name;
	private String Pid;
	/**
	 * Codes such as Pid, PidType, Sex, Type and Flag are stored exactly as given and not
	 * interpreted here.
	 */
	private String PidType;
	private String Sex;
	private String Type;
	private String Customer;

	public String getFlag() {
		return Flag;
	}

	public void setFlag(String flag) {
		Flag = flag;
	}

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}

	public String getMobileNo() {
		return MobileNo;
	}

	public void setMobileNo(String mobileNo) {
		MobileNo = mobileNo;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getPid() {
		return Pid;
	}

	public void setPid(String pid) {
		Pid = pid;
	}

	public String getPidType() {
		return PidType;
	}

	public void setPidType(String pidType) {
		PidType = pidType;
	}

	public String getSex() {
		return Sex;
	}

	public void setSex(String sex) {
		Sex = sex;
	}

	public String getType() {
		return Type;
	}

	public void setType(String type) {
		Type = type;
	}

	public void setCustomer(String customer) {
		Customer = customer;
	}
}
