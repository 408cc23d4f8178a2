/*
 * Four strings with plain getters and setters, all null until set. LandingFragment fills it from
 * its arguments, leaving channel_id empty, and passes it inside a CreativeBean to
 * DownLoadFileUtils.
 */
package com.ralvaro.networklib.model;

/**
 * The app an ad offers for download.
 */
public class Creative {
    private String app_name;
    private String package_name;
    private String channel_id;
    /**
     * Where the apk is fetched from in LandingFragment's download.
     */
    private String download_url;

    public String getApp_name() {
        return app_name;
    }

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

    public String getPackage_name() {
        return package_name;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public String getChannel_id() {
        return channel_id;
    }

    public void setChannel_id(String channel_id) {
        this.channel_id = channel_id;
    }

    public String getDownload_url() {
        return download_url;
    }

    public void setDownload_url(String download_url) {
        this.download_url = download_url;
    }
}
