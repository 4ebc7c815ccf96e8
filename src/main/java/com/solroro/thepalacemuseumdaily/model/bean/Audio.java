/*
 * Holds a decoded response: an int code, a msg and a list of Data records. Each record is a flat
 * set of String values, each exposed as a public field plus a getter and a setter. Nothing here
 * validates or converts. The accessors read and write the public fields directly, so both routes
 * see the same storage. When the bean is filled by name through reflection, as the Gson used in
 * this program does, each field name is its JSON key.
 */
package com.solroro.thepalacemuseumdaily.model.bean;

import java.util.List;

public class Audio {

    /**
     * A primitive int, so an unset code reads as 0, the value CallBack treats as success for its
     * own envelope.
     */
    public int code;
    public String msg;
    public List<Data> data;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made by the caller alter this bean.
     * It is null until set.
     */
    public List<Data> getData() {
        return data;
    }

    /**
     * Keeps the caller's list reference, so later changes to that list show through getData.
     */
    public void setData(List<Data> data) {
        this.data = data;
    }

    /**
     * Data is a non-static inner class. Code outside Audio must create one through an enclosing
     * instance, as in audio.new Data(), and each Data keeps a reference to that Audio.
     */
    public class Data {

        /**
         * Every field of Data is a String, so values that look numeric or like dates arrive as
         * text and callers parse them where needed.
         */
        public String audioUrl;
        public String coverEffectZip;
        public String coverImage;
        public String extendContent;
        public String extendTitle;
        public String historyYears;
        public String imageUrl;
        public String initY;
        public String month;
        public String sku;
        public String startDate;
        public String tagId;
        public String title;
        public String initX;
        public String collectionNum;
        public String endDate;
        public String differentDate;

        /**
         * date and week are plain Strings with no format enforced here. Whatever text was stored
         * comes back unchanged.
         */
        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        /**
         * Fields are declared both at the top and after their accessors, and Java ignores the
         * order. Search the whole class before adding a field, so that no name is declared twice.
         */
        public String date;

        public String getWeek() {
            return week;
        }

        public void setWeek(String week) {
            this.week = week;
        }

        public String week;

        public String getFlag() {
            return flag;
        }

        public void setFlag(String flag) {
            this.flag = flag;
        }

        /**
         * flag and collectionCalendarFlag are separate String fields. Tests on either need equals,
         * since == only compares references.
         */
        public String flag;

        public String getCollectionNum() {
            return collectionNum;
        }

        public void setCollectionNum(String collectionNum) {
            this.collectionNum = collectionNum;
        }

        public String getTagId() {
            return tagId;
        }

        public void setTagId(String tagId) {
            this.tagId = tagId;
        }

        public String getEndDate() {
            return endDate;
        }

        public void setEndDate(String endDate) {
            this.endDate = endDate;
        }

        public String getDifferentDate() {
            return differentDate;
        }

        public void setDifferentDate(String differentDate) {
            this.differentDate = differentDate;
        }

        public String getPhenologyImageUrl() {
            return phenologyImageUrl;
        }

        public void setPhenologyImageUrl(String phenologyImageUrl) {
            this.phenologyImageUrl = phenologyImageUrl;
        }

        public String phenologyImageUrl;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getThumbImage() {
            return thumbImage;
        }

        public void setThumbImage(String thumbImage) {
            this.thumbImage = thumbImage;
        }

        public String thumbImage;

        public String getAudioUrl() {
            return audioUrl;
        }

        public void setAudioUrl(String audioUrl) {
            this.audioUrl = audioUrl;
        }

        public String getHistoryYears() {
            return historyYears;
        }

        public void setHistoryYears(String historyYears) {
            this.historyYears = historyYears;
        }

        public String getCoverEffectZip() {
            return coverEffectZip;
        }

        public void setCoverEffectZip(String coverEffectZip) {
            this.coverEffectZip = coverEffectZip;
        }

        public String getCoverImage() {
            return coverImage;
        }

        public void setCoverImage(String coverImage) {
            this.coverImage = coverImage;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        /**
         * tag, tagId, label and labelName are four independent String fields, and setting one
         * never updates the others.
         */
        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public String tag;

        public String getSku() {
            return sku;
        }

        public void setSku(String sku) {
            this.sku = sku;
        }

        public String getLabelName() {
            return labelName;
        }

        public void setLabelName(String labelName) {
            this.labelName = labelName;
        }

        public String labelName;

        /**
         * thumbUrl and thumbImage are independent fields read by different getters.
         */
        public String getThumbUrl() {
            return thumbUrl;
        }

        public void setThumbUrl(String thumbUrl) {
            this.thumbUrl = thumbUrl;
        }

        public String thumbUrl;


        /**
         * collectionId and collectionNum are separate values, and neither setter touches the
         * other.
         */
        public String getCollectionId() {
            return collectionId;
        }

        public void setCollectionId(String collectionId) {
            this.collectionId = collectionId;
        }

        public String collectionId;


        /**
         * initX and initY are Strings like the rest. Arithmetic on them needs parsing first, and a
         * null or non-numeric value fails at that step.
         */
        public String getInitX() {
            return initX;
        }

        public void setInitX(String initX) {
            this.initX = initX;
        }

        public String getHistoryYearsContent() {
            return historyYearsContent;
        }

        public void setHistoryYearsContent(String historyYearsContent) {
            this.historyYearsContent = historyYearsContent;
        }

        public String historyYearsContent;

        public String getCalendar() {
            return calendar;
        }

        public void setCalendar(String calendar) {
            this.calendar = calendar;
        }

        public String calendar;


        /**
         * differentDate and differentDateContent are stored apart, like historyYears and
         * historyYearsContent, and nothing keeps either pair consistent.
         */
        public String getDifferentDateContent() {
            return differentDateContent;
        }

        public void setDifferentDateContent(String differentDateContent) {
            this.differentDateContent = differentDateContent;
        }

        public String differentDateContent;

        public String getExtendContent() {
            return extendContent;
        }

        public void setExtendContent(String extendContent) {
            this.extendContent = extendContent;
        }



        public String getFestival() {
            return festival;
        }

        public void setFestival(String festival) {
            this.festival = festival;
        }

        public String festival;

        public String getPhenology() {
            return phenology;
        }

        public void setPhenology(String phenology) {
            this.phenology = phenology;
        }

        public String phenology;



        /**
         * The field name resourseUrl is also its binding key, so renaming the field changes which
         * JSON key fills it.
         */
        public String getResourseUrl() {
            return resourseUrl;
        }

        public void setResourseUrl(String resourseUrl) {
            this.resourseUrl = resourseUrl;
        }

        public String resourseUrl;


        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public String label;



        public String getHistory() {
            return history;
        }

        public void setHistory(String history) {
            this.history = history;
        }

        public String history;


        public String getContentShareImage() {
            return contentShareImage;
        }

        public void setContentShareImage(String contentShareImage) {
            this.contentShareImage = contentShareImage;
        }

        public String contentShareImage;



        public String getInitY() {
            return initY;
        }

        public void setInitY(String initY) {
            this.initY = initY;
        }

        public String getNoteCont() {
            return noteCont;
        }

        public void setNoteCont(String noteCont) {
            this.noteCont = noteCont;
        }

        public String noteCont;


        /**
         * month is a String here, while DateBean keeps month as an int, so moving a value between
         * them needs a parse or format step.
         */
        public String getMonth() {
            return month;
        }

        public void setMonth(String month) {
            this.month = month;
        }


        public String getCollectionCalendarFlag() {
            return collectionCalendarFlag;
        }

        public void setCollectionCalendarFlag(String collectionCalendarFlag) {
            this.collectionCalendarFlag = collectionCalendarFlag;
        }


        public String collectionCalendarFlag;


        /**
         * imageUrls and imagesList each hold a single String, not a List, so several entries would
         * have to arrive inside one text value.
         */
        public String getImageUrls() {
            return imageUrls;
        }

        public void setImageUrls(String imageUrls) {
            this.imageUrls = imageUrls;
        }

        public String imageUrls;


        public String getContentImage() {
            return contentImage;
        }

        public void setContentImage(String contentImage) {
            this.contentImage = contentImage;
        }

        public String contentImage;


        public String getTempId() {
            return tempId;
        }

        public void setTempId(String tempId) {
            this.tempId = tempId;
        }

        public String tempId;


        public String getExtendTitle() {
            return extendTitle;
        }

        public void setExtendTitle(String extendTitle) {
            this.extendTitle = extendTitle;
        }


        public String getStartDate() {
            return startDate;
        }

        public void setStartDate(String startDate) {
            this.startDate = startDate;
        }


        public String getImagesList() {
            return imagesList;
        }

        public void setImagesList(String imagesList) {
            this.imagesList = imagesList;
        }

        public String imagesList;
    }
}
