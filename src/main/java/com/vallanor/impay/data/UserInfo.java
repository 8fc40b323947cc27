/*
 * Holds a user's type, authentication flag, certificate type, real name, certificate id, branch
 * id, email, remark and value-added service flag as plain strings. No serialVersionUID is
 * declared, so the runtime derives one from the class structure, and adding or removing fields
 * changes it.
 */
package com.vallanor.impay.data;

import java.io.Serializable;

//用户信息
public class UserInfo implements Serializable {

    /**
     * Every setter stores its argument unchanged with no validation, so each getter returns
     * exactly the last value set, or null if none was.
     */
    private String userType = null;

    private String authFlag = null;

    private String certType = null;

    private String realName = null;

    private String certPid = null;

    private String branchId = null;

    private String email = null;

    private String remark = null;

    private String vipCert = null; //增值服务开通标识

    public String getVipCert() {
		return vipCert;
	}

	public void setVipCert(String vipCert) {
		this.vipCert = vipCert;
	}

	public void setUserType(String usrType) {
        userType = usrType;
    }

    public String getUserType() {
        return userType;
    }

    public void setAuthFlag(String flag) {
        authFlag = flag;
    }

    public String getAuthFlag() {
        return authFlag;
    }

    public void setCertType(String certType) {
        this.certType = certType;
    }

    public String getCertType() {
        return certType;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getRealName() {
        return realName;
    }

    public void setCertPid(String certPid) {
        this.certPid = certPid;
    }

    public String getCertPid() {
        return certPid;
    }

    public void setBranchId(String branchId) {
        this.branchId = branchId;
    }

    public String getBranchId() {
        return branchId;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getRemark() {
        return remark;
    }
}
