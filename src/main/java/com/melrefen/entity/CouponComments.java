/*
 * Holds one comment as plain String properties with getters and setters and no logic; values are
 * stored exactly as given, null included, so times such as ptime and createtime stay as text.
 * Unlike Coupon and Merchant it does not implement Serializable, so Java serialization of an
 * instance fails with NotSerializableException.
 */
package com.melrefen.entity;

public class CouponComments {
	/**
	 * cid and id are separate fields with their own accessors; setting one leaves the other
	 * unchanged.
	 */
	private String cid;
	private String id;
	private String userid;
	private String username ;
	private String content ;
	private String ptime ;
	private String pcomment ;
	private String poiname ;
	private String createtime ;
	private String commentype ;
	private String foodPOI;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getFoodPOI() {
		return foodPOI;
	}
	public void setFoodPOI(String foodPOI) {
		this.foodPOI = foodPOI;
	}
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getPcomment() {
		return pcomment;
	}
	public void setPcomment(String pcomment) {
		this.pcomment = pcomment;
	}
	
	public String getPtime() {
		return ptime;
	}
	public void setPtime(String ptime) {
		this.ptime = ptime;
	}
	public String getPoiname() {
		return poiname;
	}
	public void setPoiname(String poiname) {
		this.poiname = poiname;
	}
	public String getCreatetime() {
		return createtime;
	}
	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
	public String getCommentype() {
		return commentype;
	}
	public void setCommentype(String commentype) {
		this.commentype = commentype;
	}
	public String getCid() {
		return cid;
	}
	public void setCid(String cid) {
		this.cid = cid;
	}
	
	

}
