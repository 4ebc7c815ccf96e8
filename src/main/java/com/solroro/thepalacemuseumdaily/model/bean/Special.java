/*
 * Models a response envelope holding msg and code plus one Data object with an exhibition's detail
 * texts, images and logo layout. getDetailLoogImage reads Data's logo name and derives a suffixed
 * variant from it. Data is a non-static inner class, so each instance is bound to an enclosing
 * Special and must be created through one. Serializing a Data also writes that enclosing Special.
 */
package com.solroro.thepalacemuseumdaily.model.bean;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * {
 * code: 200,
 * data: {
 * detailImage: "detail_image.jpg",
 * detailNote: "detail_note.jpg",
 * detailSubtitle: "detail_subtitle",
 * detailTitle: "detail_title",
 * detailLogoWidth: "detail_logo_width",
 * detailLogoHeight: "detail_logo_heigh",
 * detailLogoTop: "detail_logo_top",
 * detailLogoRight: "detail_logo_right",
 * exhibitionId: 2,
 * exhibitionType: "exhibition_type",
 * listShortTitle:"list_short_title",
 * title: "exhibition_title"
 * },
 * msg: "请求成功"
 * }
 */

public class Special implements Serializable {


    /**
     * code : 200
     * data : {"detailImage":"detail_image.jpg","detailNote":"detail_note","detailSubtitle":"detail_subtitle","detailTitle":"detail_title","exhibitionId":2,"exhibitionType":"exhibition_type","title":"exhibition_title"}
     * msg : 请求成功
     */

    public  String msg;
    /**
     * Primitive int, so it reads 0 when never set.
     */
    public  int code;
    public  Special.Data data;

    public  String getMsg() {
        return msg;
    }

    public  void setMsg(String msg) {
        this.msg = msg;
    }

    public  int getCode() {
        return code;
    }

    public  void setCode(int code) {
        this.code = code;
    }

    public  Special.Data getData() {
        return data;
    }

    public  void setData(Special.Data data) {
        this.data = data;
    }

    /**
     * 返回带 "_new" 后缀的 logo 图片名
     */
    public String getDetailLoogImage(){
        // A null data yields null instead of throwing, and an empty name falls through and is
        // returned as is.
        String logoImage = data == null ? null : data.getDetailLogoImage();
        if (!TextUtils.isEmpty(logoImage)) {
            // Only the last dot counts, so a.b.png becomes a.b_new.png. A dot at index 0 (a name
            // like .png), or no dot at all, returns the name unchanged.
            int index = logoImage.lastIndexOf('.');
            if (index > 0) {
                return logoImage.substring(0, index) + "_new" + logoImage.substring(index);
            }
        }
        return logoImage;
    }

    public class Data implements Serializable{
        /**
         * detailImage : detail_image.jpg
         * detailNote : detail_note
         * detailSubtitle : detail_subtitle
         * detailTitle : detail_title
         * exhibitionId : 2
         * exhibitionType : exhibition_type
         * title : exhibition_title
         */

        public String detailImage;
        public String detailNote;
        public String detailSubtitle;
        public String detailTitle;
        /**
         * exhibitionId and the four logo numbers are primitive ints, so missing values read as 0,
         * not null.
         */
        public int exhibitionId;
        public String exhibitionType;
        public String title;
        public String listShortTitle;
        /**
         * Logo size and position values, kept as given with no unit conversion or range check.
         */
        public int detailLogoWidth;
        public int detailLogoHeight;
        public int detailLogoTop;
        public int detailLogoRight;
        /**
         * Base logo name that the outer getDetailLoogImage turns into its _new variant.
         */
        public String detailLogoImage;

        public int getDetailLogoRight() {
            return detailLogoRight;
        }

        public void setDetailLogoRight(int detailLogoRight) {
            this.detailLogoRight = detailLogoRight;
        }

        public int getDetailLogoWidth() {
            return detailLogoWidth;
        }

        public void setDetailLogoWidth(int detailLogoWidth) {
            this.detailLogoWidth = detailLogoWidth;
        }
        public String getDetailTitle() {
            return detailTitle;
        }

        public void setDetailTitle(String detailTitle) {
            this.detailTitle = detailTitle;
        }

        public int getExhibitionId() {
            return exhibitionId;
        }

        public void setExhibitionId(int exhibitionId) {
            this.exhibitionId = exhibitionId;
        }

        public String getDetailSubtitle() {
            return detailSubtitle;
        }

        public void setDetailSubtitle(String detailSubtitle) {
            this.detailSubtitle = detailSubtitle;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getDetailLogoHeight() {
            return detailLogoHeight;
        }

        public void setDetailLogoHeight(int detailLogoHeight) {
            this.detailLogoHeight = detailLogoHeight;
        }

        public int getDetailLogoTop() {
            return detailLogoTop;
        }

        public void setDetailLogoTop(int detailLogoTop) {
            this.detailLogoTop = detailLogoTop;
        }

        public String getDetailLogoImage() {
            return detailLogoImage;
        }

        public void setDetailLogoImage(String detailLogoImage) {
            this.detailLogoImage = detailLogoImage;
        }

        public String getDetailNote() {
            return detailNote;
        }

        public void setDetailNote(String detailNote) {
            this.detailNote = detailNote;
        }

        public String getDetailImage() {
            return detailImage;
        }

        public void setDetailImage(String detailImage) {
            this.detailImage = detailImage;
        }

        public String getListShortTitle() {
            return listShortTitle;
        }

        public void setListShortTitle(String listShortTitle) {
            this.listShortTitle = listShortTitle;
        }

    }
}
