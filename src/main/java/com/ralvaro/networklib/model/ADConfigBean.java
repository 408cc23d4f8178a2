/*
 * Plain data holder for an ad configuration response. It carries a code and a message, plus a
 * DataBean that holds one AppBean describing the app to show. Fields are public so they can be
 * assigned directly, and each toString builds a readable dump for logging.
 */
package com.ralvaro.networklib.model;

public class ADConfigBean {
    public int code;
    public String msg;
    public DataBean data;

    @Override
    public String toString() {
        return "ADConfigBean{" +
                "msg='" + msg + '\'' +
                ", code=" + code +
                ", data=" + data +
                '}';
    }

    public static class DataBean {

        public AppBean app;


        @Override
        public String toString() {
            return "DataBean{" +
                    "app=" + app +
                    '}';
        }
    }

    public static class AppBean {

        public String title;
        public String desc;
        public String icon;
        public String big_icon;
        public String url;
        public String target_type;
        public int show_limit;
        public int show_num;
        public int click_limit;

        public String adid;
        public String app_id;
        public int local_icon;

        /**
         * Prints only title, desc, icon, url, target_type and adid; big_icon, the limit and
         * counter fields, app_id and local_icon are left out.
         */
        @Override
        public String toString() {
            return "AppBean{" +
                    "title='" + title + '\'' +
                    ", desc='" + desc + '\'' +
                    ", icon='" + icon + '\'' +
                    ", url='" + url + '\'' +
                    ", target_type='" + target_type + '\'' +
                    ", adid='" + adid + '\'' + '}';
        }
    }
}
