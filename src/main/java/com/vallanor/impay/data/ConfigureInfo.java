package com.vallanor.impay.data;

/**
 * 配置信息
 */
public class ConfigureInfo {
    /**
     * Public fields with no accessors. All start null, and any caller may overwrite them.
     */
    public String companyName; // 公司名称（全称）
    public String companyShort; // 公司名称（简称）
    public String hotLine; // 客服热线
    public String webSite; // 公司域名
    public String email; // 公司邮箱
    public String appName; // 应用名称
    public String downloadUrl; // 下载地址

    public ConfigureInfo() {

    }
}
