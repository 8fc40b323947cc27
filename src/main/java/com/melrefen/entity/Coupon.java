/*
 * Holds one coupon record as a serializable bean in which every field is a String, so dates,
 * counts, flags and image paths are kept as text exactly as set, and nothing is parsed or checked.
 * Four fields have two accessor pairs each, differing only in letter case, and both pairs read and
 * write the same field. toString builds a one-line dump of the fields, and CouponList carries
 * these objects both singly and in a list.
 */
package com.melrefen.entity;

import java.io.Serializable;

/**
 * Java serialization applies to instances; with no serialVersionUID declared, the runtime computes
 * one from the class shape, so adding or removing a member changes it.
 */
public class Coupon implements Serializable {
	
	private String citypic;
	private String df_id;

	private String dis_7_download;

	private String dis_checkcode;
	
	private String dis_city;

	private String dis_clicks;
	private String dis_ctime;
	private String dis_desc;
	private String dis_detailInfo;
	private String dis_expdate;

	private String dis_imgsrc;

	private String dis_imgsrc100;

	private String dis_imgsrc220;
	private String dis_imgsrc568;
	private String dis_title;
	private String dis_intro;

	private String dis_issms;
	private String dis_isvirtual;
	private String dis_mdate;

	private String dis_place;

	private String dis_printed;

	private String dis_qrimg;

	private String dis_relbrand;
	private String dis_startdate;
	private String dis_isshow;
	private String dis_id;
	
	/**
	 * Declared here among the accessors rather than with the other fields; unlike dis_isshow it
	 * has only this one lower-case accessor pair, and toString labels it dis_isPrint.
	 */
	private String dis_isprint;
	public String getDis_isprint() {
		return dis_isprint;
	}

	public void setDis_isprint(String dis_isprint) {
		this.dis_isprint = dis_isprint;
	}

	private String dis_tags;

	private String dorder;
	private String smsInfo;

	public String getDis_id() {
		return dis_id;
	}

	public void setDis_id(String dis_id) {
		this.dis_id = dis_id;
	}

	/**
	 * getDis_isshow and getDis_isShow both return dis_isshow, and both setters write it, so the
	 * setter called last wins: setDis_isshow("1") then setDis_isShow("0") leaves both getters
	 * returning "0".
	 */
	public String getDis_isshow() {
		return dis_isshow;
	}

	public void setDis_isshow(String dis_isshow) {
		this.dis_isshow = dis_isshow;
	}

	/**
	 * Shares dis_issms with getDis_isSms/setDis_isSms further down; the parameter names differ but
	 * both setters assign the same field.
	 */
	public String getDis_issms() {
		return dis_issms;
	}

	public void setDis_issms(String dis_issms) {
		this.dis_issms = dis_issms;
	}

	/**
	 * Shares dis_qrimg with getDis_qrImg/setDis_qrImg.
	 */
	public String getDis_qrimg() {
		return dis_qrimg;
	}

	public void setDis_qrimg(String dis_qrimg) {
		this.dis_qrimg = dis_qrimg;
	}

	/**
	 * Shares dis_startdate with getDis_startDate/setDis_startDate.
	 */
	public String getDis_startdate() {
		return dis_startdate;
	}

	public void setDis_startdate(String dis_startdate) {
		this.dis_startdate = dis_startdate;
	}

	/**
	 * String concatenation turns a null field into the text "null" rather than failing, so a
	 * freshly built Coupon prints every value as null. The labels for six fields use camelCase
	 * spellings such as dis_isPrint and dis_qrImg, which are the field names in CouponDetails, not
	 * the ones here.
	 */
	@Override
	public String toString() {
		return "Coupon [citypic=" + citypic + ", df_id=" + df_id
				+ ", dis_7_download=" + dis_7_download + ", dis_checkcode="
				+ dis_checkcode + ", dis_city=" + dis_city + ", dis_clicks="
				+ dis_clicks + ", dis_ctime=" + dis_ctime + ", dis_desc="
				+ dis_desc + ", dis_detailInfo=" + dis_detailInfo
				+ ", dis_expdate=" + dis_expdate + ", dis_imgsrc="
				+ dis_imgsrc + ", dis_imgsrc100=" + dis_imgsrc100
				+ ", dis_imgsrc220=" + dis_imgsrc220 + ", dis_imgsrc568="
				+ dis_imgsrc568 + ", dis_intro=" + dis_intro + ", dis_isPrint="
				+ dis_isprint + ", dis_isShow=" + dis_isshow + ", dis_isSms="
				+ dis_issms + ", dis_isVirtual=" + dis_isvirtual
				+ ", dis_mdate=" + dis_mdate + ", dis_place=" + dis_place
				+ ", dis_printed=" + dis_printed + ", dis_qrImg=" + dis_qrimg
				+ ", dis_relbrand=" + dis_relbrand + ", dis_startDate="
				+ dis_startdate + ", dis_tags=" + dis_tags + ", dorder="
				+ dorder + ", smsInfo=" + smsInfo + "]";
	}

	public String getCitypic() {
		return citypic;
	}

	public void setCitypic(String citypic) {
		this.citypic = citypic;
	}

	public String getDf_id() {
		return df_id;
	}

	public void setDf_id(String df_id) {
		this.df_id = df_id;
	}

	public String getDis_7_download() {
		return dis_7_download;
	}

	public void setDis_7_download(String dis_7_download) {
		this.dis_7_download = dis_7_download;
	}

	public String getDis_checkcode() {
		return dis_checkcode;
	}

	public void setDis_checkcode(String dis_checkcode) {
		this.dis_checkcode = dis_checkcode;
	}

	public String getDis_city() {
		return dis_city;
	}

	public void setDis_city(String dis_city) {
		this.dis_city = dis_city;
	}

	public String getDis_clicks() {
		return dis_clicks;
	}

	public void setDis_clicks(String dis_clicks) {
		this.dis_clicks = dis_clicks;
	}

	public String getDis_ctime() {
		return dis_ctime;
	}

	public void setDis_ctime(String dis_ctime) {
		this.dis_ctime = dis_ctime;
	}

	public String getDis_desc() {
		return dis_desc;
	}

	public void setDis_desc(String dis_desc) {
		this.dis_desc = dis_desc;
	}

	public String getDis_detailInfo() {
		return dis_detailInfo;
	}

	public void setDis_detailInfo(String dis_detailInfo) {
		this.dis_detailInfo = dis_detailInfo;
	}

	public String getDis_expdate() {
		return dis_expdate;
	}

	public void setDis_expdate(String dis_expdate) {
		this.dis_expdate = dis_expdate;
	}

	public String getDis_imgsrc() {
		return dis_imgsrc;
	}

	public void setDis_imgsrc(String dis_imgsrc) {
		this.dis_imgsrc = dis_imgsrc;
	}

	public String getDis_imgsrc100() {
		return dis_imgsrc100;
	}

	public void setDis_imgsrc100(String dis_imgsrc100) {
		this.dis_imgsrc100 = dis_imgsrc100;
	}

	public String getDis_imgsrc220() {
		return dis_imgsrc220;
	}

	public void setDis_imgsrc220(String dis_imgsrc220) {
		this.dis_imgsrc220 = dis_imgsrc220;
	}

	public String getDis_imgsrc568() {
		return dis_imgsrc568;
	}

	public void setDis_imgsrc568(String dis_imgsrc568) {
		this.dis_imgsrc568 = dis_imgsrc568;
	}

	/**
	 * dis_title has the usual accessor pair but toString does not print it, so a title set here
	 * does not show in that dump.
	 */
	public String getDis_title() {
		return dis_title;
	}

	public void setDis_title(String dis_title) {
		this.dis_title = dis_title;
	}

	public String getDis_intro() {
		return dis_intro;
	}

	public void setDis_intro(String dis_intro) {
		this.dis_intro = dis_intro;
	}

	public String getDis_isShow() {
		return dis_isshow;
	}

	public void setDis_isShow(String dis_isshow) {
		this.dis_isshow = dis_isshow;
	}

	public String getDis_isSms() {
		return dis_issms;
	}

	public void setDis_isSms(String dis_isSms) {
		this.dis_issms = dis_isSms;
	}

	public String getDis_isvirtual() {
		return dis_isvirtual;
	}

	public void setDis_isvirtual(String dis_isvirtual) {
		this.dis_isvirtual = dis_isvirtual;
	}

	public String getDis_mdate() {
		return dis_mdate;
	}

	public void setDis_mdate(String dis_mdate) {
		this.dis_mdate = dis_mdate;
	}

	public String getDis_place() {
		return dis_place;
	}

	public void setDis_place(String dis_place) {
		this.dis_place = dis_place;
	}

	public String getDis_printed() {
		return dis_printed;
	}

	public void setDis_printed(String dis_printed) {
		this.dis_printed = dis_printed;
	}

	public String getDis_qrImg() {
		return dis_qrimg;
	}

	public void setDis_qrImg(String dis_qrImg) {
		this.dis_qrimg = dis_qrImg;
	}

	public String getDis_relbrand() {
		return dis_relbrand;
	}

	public void setDis_relbrand(String dis_relbrand) {
		this.dis_relbrand = dis_relbrand;
	}

	public String getDis_startDate() {
		return dis_startdate;
	}

	public void setDis_startDate(String dis_startDate) {
		this.dis_startdate = dis_startDate;
	}

	public String getDis_tags() {
		return dis_tags;
	}

	public void setDis_tags(String dis_tags) {
		this.dis_tags = dis_tags;
	}

	public String getDorder() {
		return dorder;
	}

	public void setDorder(String dorder) {
		this.dorder = dorder;
	}

	public String getSmsInfo() {
		return smsInfo;
	}

	public void setSmsInfo(String smsInfo) {
		this.smsInfo = smsInfo;
	}
}
