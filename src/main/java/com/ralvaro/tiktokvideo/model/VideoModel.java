/*
 * Holds one decrypted page of videos as plain mutable beans. The outer object keeps the list, and
 * each DataBean is one video row with its counters, size, optional feed ad and author in a nested
 * UserBean. No member validates or converts anything: every accessor reads or writes its field as
 * it is, so a field holds whatever its setter or the filler put there.
 */
package com.ralvaro.tiktokvideo.model;

import com.ralvaro.common.model.AdDataBean;

import java.util.List;

/**
 * One page of videos, the "{data:...}" wrapper of the decrypted video answer.
 */
public class VideoModel {
    /**
     * Null until setData is called, so callers that iterate getData must handle a null list as
     * well as an empty page.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * id and video_id are separate fields; neither is derived from the other.
         */
        private String id;
        private String video_id;
        private String title;
        private String video_url;
        private String video_img;
        /**
         * Primitive counters read 0 when never set, so an absent count and a real zero look the
         * same; comments is boxed to keep that difference.
         */
        private int likes;
        // null when the answer leaves it out
        private Integer comments;
        private int watchs;
        private int is_like;
        /**
         * Width and height default to 0 when unset, and nothing here checks that they are
         * positive.
         */
        private int media_width;
        private int media_height;
        // set on the rows that carry a feed ad
        private AdDataBean adInfo;
        private UserBean userinfo;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getVideo_id() {
            return video_id;
        }

        public void setVideo_id(String video_id) {
            this.video_id = video_id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getVideo_url() {
            return video_url;
        }

        public void setVideo_url(String video_url) {
            this.video_url = video_url;
        }

        public String getVideo_img() {
            return video_img;
        }

        public void setVideo_img(String video_img) {
            this.video_img = video_img;
        }

        public int getLikes() {
            return likes;
        }

        public void setLikes(int likes) {
            this.likes = likes;
        }

        /**
         * Unboxing this into an int throws NullPointerException when the answer had no comments
         * value, so check for null first.
         */
        public Integer getComments() {
            return comments;
        }

        public void setComments(Integer comments) {
            this.comments = comments;
        }

        public int getWatchs() {
            return watchs;
        }

        public void setWatchs(int watchs) {
            this.watchs = watchs;
        }

        public int getIs_like() {
            return is_like;
        }

        public void setIs_like(int is_like) {
            this.is_like = is_like;
        }

        public int getMedia_width() {
            return media_width;
        }

        public void setMedia_width(int media_width) {
            this.media_width = media_width;
        }

        public int getMedia_height() {
            return media_height;
        }

        public void setMedia_height(int media_height) {
            this.media_height = media_height;
        }

        public AdDataBean getAdInfo() {
            return adInfo;
        }

        public void setAdInfo(AdDataBean adInfo) {
            this.adInfo = adInfo;
        }

        /**
         * Null until setUserinfo is called, so reading the author's fields needs a null check on
         * this first.
         */
        public UserBean getUserinfo() {
            return userinfo;
        }

        public void setUserinfo(UserBean userinfo) {
            this.userinfo = userinfo;
        }

        /**
         * The author of a row: every field, sex included, is a String stored unchanged.
         */
        public static class UserBean {
            private String master_id;
            private String author_id;
            private String headpic;
            private String nickname;
            private String sex;

            public String getMaster_id() {
                return master_id;
            }

            public void setMaster_id(String master_id) {
                this.master_id = master_id;
            }

            public String getAuthor_id() {
                return author_id;
            }

            public void setAuthor_id(String author_id) {
                this.author_id = author_id;
            }

            public String getHeadpic() {
                return headpic;
            }

            public void setHeadpic(String headpic) {
                this.headpic = headpic;
            }

            public String getNickname() {
                return nickname;
            }

            public void setNickname(String nickname) {
                this.nickname = nickname;
            }

            public String getSex() {
                return sex;
            }

            public void setSex(String sex) {
                this.sex = sex;
            }
        }
    }
}
