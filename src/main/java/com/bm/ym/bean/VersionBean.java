/*
 * Read-only record of the latest release; isUpdate holds the text Y or N rather than a boolean, so
 * compare strings.
 */
package com.bm.ym.bean;

/**
 * 最新版本信息
 */
public class VersionBean extends BaseBean {
    private String version;//版本号，如 "2.1"
    private String url;//下载地址
    private String isUpdate;//是否强制更新 Y/N
    private String remark;//更新说明

    public String getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }

    public String getIsUpdate() {
        return isUpdate;
    }

    public String getRemark() {
        return remark;
    }
}
