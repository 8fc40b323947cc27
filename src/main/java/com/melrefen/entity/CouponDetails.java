/*
 * Holds the full record of one coupon together with the single Merchant it links to, as a plain
 * bean with one getter and setter per field and no other logic. Its String fields cover the same
 * data as Coupon, but several names are spelled differently, so moving values between the two
 * classes means matching names by hand rather than relying on identical property names. Every
 * value is stored as given, with null allowed and nothing parsed. It does not implement
 * Serializable, although the Merchant it holds does.
 */
package com.melrefen.entity;

public class CouponDetails {
	/**
	 * Spelled cityPic here but citypic in Coupon, so a Coupon's getCitypic feeds setCityPic here;
	 * a copier that pairs properties by exact name would not match these two.
	 */
	private String cityPic ;
	private String df_id ;
	private String dis_7_download ;
	private String dis_checkcode ;
	private String dis_city ;
	private String dis_clicks ;
	private String dis_ctime ;
	private String dis_desc ;
	private String dis_detailInfo ;
	private String dis_expdate ;
	private String dis_imgsrc ;
	private String dis_imgsrc100 ;
	private String dis_imgsrc220 ;
	private String dis_imgsrc568 ;
	private String dis_intro;
	/**
	 * dis_isPrint, dis_isShow, dis_isSms, dis_isVirtual, dis_qrImg and dis_startDate use
	 * camelCase. Coupon has matching camelCase accessors for isShow, isSms, qrImg and startDate,
	 * but only getDis_isprint and getDis_isvirtual for the other two.
	 */
	private String dis_isPrint ;
	private String dis_isShow ;
	private String dis_isSms ;
	private String dis_isVirtual ;
	private String dis_mdate ;
	private String dis_place;
	private String dis_printed ;
	private String dis_qrImg ;
	private String dis_relbrand;
	private String dis_startDate ;
	private String dis_tags;
	private String dorder;
	private String smsInfo ;
	
	/**
	 * The one merchant tied to this coupon; it stays null until setMerchant is called, so callers
	 * reading its ca_ fields must check for null first. CouponList holds a list of merchants
	 * instead.
	 */
	private Merchant merchant;
	
	public String getCityPic() {
		return cityPic;
	}
	public void setCityPic(String cityPic) {
		this.cityPic = cityPic;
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
	public String getDis_intro() {
		return dis_intro;
	}
	public void setDis_intro(String dis_intro) {
		this.dis_intro = dis_intro;
	}
	public String getDis_isPrint() {
		return dis_isPrint;
	}
	public void setDis_isPrint(String dis_isPrint) {
		this.dis_isPrint = dis_isPrint;
	}
	public String getDis_isShow() {
		return dis_isShow;
	}
	public void setDis_isShow(String dis_isShow) {
		this.dis_isShow = dis_isShow;
	}
	public String getDis_isSms() {
		return dis_isSms;
	}
	public void setDis_isSms(String dis_isSms) {
		this.dis_isSms = dis_isSms;
	}
	public String getDis_isVirtual() {
		return dis_isVirtual;
	}
	public void setDis_isVirtual(String dis_isVirtual) {
		this.dis_isVirtual = dis_isVirtual;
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
		return dis_qrImg;
	}
	public void setDis_qrImg(String dis_qrImg) {
		this.dis_qrImg = dis_qrImg;
	}
	public String getDis_relbrand() {
		return dis_relbrand;
	}
	public void setDis_relbrand(String dis_relbrand) {
		this.dis_relbrand = dis_relbrand;
	}
	public String getDis_startDate() {
		return dis_startDate;
	}
	public void setDis_startDate(String dis_startDate) {
		this.dis_startDate = dis_startDate;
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
	/**
	 * Returns the stored reference, not a copy, so changes made to the returned Merchant show up
	 * through this object too.
	 */
	public Merchant getMerchant() {
		return merchant;
	}
	public void setMerchant(Merchant merchant) {
		this.merchant = merchant;
	}
	
	

}
