/*
 * ExtensionDetail is itself an ArrayList of ExtensionInfoDetail records, so a JSON array can bind
 * straight to it and callers use ordinary list methods. Each record is a flat set of private
 * String fields behind getters and setters. It also has a public appShareImage and a list of
 * TipsBean entries, each with a title, content and x/y text. No values are converted or checked;
 * the accessors only store and return what they are given.
 */
package com.solroro.thepalacemuseumdaily.model.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Extending ArrayList means size, get and iteration come from the JDK. An empty instance is a
 * valid empty list, and any record added must be an ExtensionInfoDetail.
 */
public class ExtensionDetail extends ArrayList<ExtensionDetail.ExtensionInfoDetail> {
    /**
     * A non-static inner class, so each record keeps a reference to an enclosing ExtensionDetail.
     * Outside that class it must be made with detail.new ExtensionInfoDetail(). Being
     * Serializable, it also writes that enclosing list when serialized.
     */
    public class ExtensionInfoDetail implements Serializable {
        /**
         * All of these are private Strings, including like_count and the content_effect_ group.
         * Reflective binding writes them directly, other code must go through the setters, and
         * callers parse numbers themselves and compare text with equals.
         */
        private String available;
        private String id;
        private String title;
        private String type;
        /**
         * content_date and content_year are independent Strings. Nothing here derives one from the
         * other or checks a format.
         */
        private String content_date;
        private String content_effect_h;
        private String content_effect_w;
        private String content_effect_x;
        private String content_effect_y;
        private String content_effect_zip;
        /**
         * content_image, cover_image, thumb_image and content_share_image are four separate
         * values, and setting one leaves the rest as they were.
         */
        private String content_image;
        private String content_init_scale;
        private String content_init_x;
        private String content_init_y;
        private String content_name;
        private String content_share_image;
        private String content_share_name;
        private String content_tomorrow_name;
        private String content_year;
        private String cover_effect_zip;
        private String cover_image;
        private String like_count;
        private String solar_term;
        private String sub_title;
        private String thumb_image;
        private String use_local_res;
        private String wuhou_home;
        private String wuhou_share;
        /**
         * limitY is camelCase while its neighbours use underscores. With name-based binding, each
         * field's exact spelling is its JSON key, so neither style can be changed on one side
         * only.
         */
        private String limitY;
        private List<TipsBean> tips;

        public String getAppShareImage() {
            return this.appShareImage;
        }

        public void setAppShareImage(String appShareImage) {
            this.appShareImage = appShareImage;
        }

        /**
         * appShareImage is public and starts as an empty string under normal construction, while
         * the other fields start null. getAppShareImage therefore returns "" rather than null when
         * nothing was set.
         */
        public String appShareImage = "";

        public String getAvailable() {
            return available;
        }

        public void setAvailable(String available) {
            this.available = available;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getContent_date() {
            return content_date;
        }

        public void setContent_date(String content_date) {
            this.content_date = content_date;
        }

        public String getContent_effect_h() {
            return content_effect_h;
        }

        public void setContent_effect_h(String content_effect_h) {
            this.content_effect_h = content_effect_h;
        }

        public String getContent_effect_w() {
            return content_effect_w;
        }

        public void setContent_effect_w(String content_effect_w) {
            this.content_effect_w = content_effect_w;
        }

        public String getContent_effect_x() {
            return content_effect_x;
        }

        public void setContent_effect_x(String content_effect_x) {
            this.content_effect_x = content_effect_x;
        }

        public String getContent_effect_y() {
            return content_effect_y;
        }

        public void setContent_effect_y(String content_effect_y) {
            this.content_effect_y = content_effect_y;
        }

        public String getContent_effect_zip() {
            return content_effect_zip;
        }

        public void setContent_effect_zip(String content_effect_zip) {
            this.content_effect_zip = content_effect_zip;
        }

        public String getContent_image() {
            return content_image;
        }

        public void setContent_image(String content_image) {
            this.content_image = content_image;
        }

        /**
         * content_init_scale is stored as text like its x and y siblings, so a null or non-numeric
         * value only fails once a caller parses it.
         */
        public String getContent_init_scale() {
            return content_init_scale;
        }

        public void setContent_init_scale(String content_init_scale) {
            this.content_init_scale = content_init_scale;
        }

        public String getContent_init_x() {
            return content_init_x;
        }

        public void setContent_init_x(String content_init_x) {
            this.content_init_x = content_init_x;
        }

        public String getContent_init_y() {
            return content_init_y;
        }

        public void setContent_init_y(String content_init_y) {
            this.content_init_y = content_init_y;
        }

        public String getContent_name() {
            return content_name;
        }

        public void setContent_name(String content_name) {
            this.content_name = content_name;
        }

        public String getContent_share_image() {
            return content_share_image;
        }

        public void setContent_share_image(String content_share_image) {
            this.content_share_image = content_share_image;
        }

        public String getContent_share_name() {
            return content_share_name;
        }

        public void setContent_share_name(String content_share_name) {
            this.content_share_name = content_share_name;
        }

        public String getContent_tomorrow_name() {
            return content_tomorrow_name;
        }

        public void setContent_tomorrow_name(String content_tomorrow_name) {
            this.content_tomorrow_name = content_tomorrow_name;
        }

        public String getContent_year() {
            return content_year;
        }

        public void setContent_year(String content_year) {
            this.content_year = content_year;
        }

        public String getCover_effect_zip() {
            return cover_effect_zip;
        }

        public void setCover_effect_zip(String cover_effect_zip) {
            this.cover_effect_zip = cover_effect_zip;
        }

        public String getCover_image() {
            return cover_image;
        }

        public void setCover_image(String cover_image) {
            this.cover_image = cover_image;
        }

        public String getLike_count() {
            return like_count;
        }

        public void setLike_count(String like_count) {
            this.like_count = like_count;
        }

        public String getSolar_term() {
            return solar_term;
        }

        public void setSolar_term(String solar_term) {
            this.solar_term = solar_term;
        }

        public String getSub_title() {
            return sub_title;
        }

        public void setSub_title(String sub_title) {
            this.sub_title = sub_title;
        }

        public String getThumb_image() {
            return thumb_image;
        }

        public void setThumb_image(String thumb_image) {
            this.thumb_image = thumb_image;
        }

        /**
         * use_local_res is text, not a boolean, so any test on it has to compare the string value.
         */
        public String getUse_local_res() {
            return use_local_res;
        }

        public void setUse_local_res(String use_local_res) {
            this.use_local_res = use_local_res;
        }

        public String getWuhou_home() {
            return wuhou_home;
        }

        public void setWuhou_home(String wuhou_home) {
            this.wuhou_home = wuhou_home;
        }

        public String getWuhou_share() {
            return wuhou_share;
        }

        public void setWuhou_share(String wuhou_share) {
            this.wuhou_share = wuhou_share;
        }

        public String getLimitY() {
            return limitY;
        }

        public void setLimitY(String limitY) {
            this.limitY = limitY;
        }

        /**
         * Returns the stored list itself, not a copy. It stays null until setTips runs or binding
         * fills it.
         */
        public List<TipsBean> getTips() {
            return tips;
        }

        /**
         * Keeps the given reference, so later changes to the caller's list show up here.
         */
        public void setTips(List<TipsBean> tips) {
            this.tips = tips;
        }

        /**
         * TipsBean is a non-static inner class of ExtensionInfoDetail. Creating one by hand needs
         * a record instance, as in info.new TipsBean(), and each tip keeps a reference to that
         * record.
         */
        public class TipsBean {
            private String tip_content;
            private String tip_title;
            /**
             * tip_x and tip_y are Strings, so any numeric use has to parse them first.
             */
            private String tip_x;
            private String tip_y;

            public String getTip_content() {
                return tip_content;
            }

            public void setTip_content(String tip_content) {
                this.tip_content = tip_content;
            }

            public String getTip_title() {
                return tip_title;
            }

            public void setTip_title(String tip_title) {
                this.tip_title = tip_title;
            }

            public String getTip_x() {
                return tip_x;
            }

            public void setTip_x(String tip_x) {
                this.tip_x = tip_x;
            }

            public String getTip_y() {
                return tip_y;
            }

            public void setTip_y(String tip_y) {
                this.tip_y = tip_y;
            }
        }
    }
}
