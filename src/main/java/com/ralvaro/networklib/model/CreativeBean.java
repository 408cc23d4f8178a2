/*
 * Puts a Creative under data.creative, the shape that DownLoadFileUtils.downloadFile takes;
 * LandingFragment builds a new one for each download.
 */
package com.ralvaro.networklib.model;

public class CreativeBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private Creative creative;

        public Creative getCreative() {
            return creative;
        }

        public void setCreative(Creative creative) {
            this.creative = creative;
        }
    }
}
