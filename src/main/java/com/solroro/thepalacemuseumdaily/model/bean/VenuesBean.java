/*
 * Carries an animation type, a file key and an initial rectangle (x, y, width, height) through
 * getter and setter pairs. Every number is a boxed Integer, so an absent value stays null instead
 * of 0. Unboxing such a null into an int throws NullPointerException.
 */
package com.solroro.thepalacemuseumdaily.model.bean;

public class VenuesBean {
    /**
     * AnimationType : 1
     * File : 下载文件的唯一标识
     * InitRectH : 1330
     * InitRectW : 1770
     * InitRectX : 0
     * InitRectY : 0
     */

    private Integer AnimationType;
    /**
     * A String field that happens to be named File. Since java.io.File is not imported, inside
     * this class the name refers to this field.
     */
    private String File;
    private Integer InitRectX;
    private Integer InitRectY;
    private Integer InitRectW;
    private Integer InitRectH;

    public Integer getAnimationType() {
        return AnimationType;
    }

    /**
     * Field names start with a capital letter, so the lowercase parameters never shadow them and
     * no this. is needed.
     */
    public void setAnimationType(Integer animationType) {
        AnimationType = animationType;
    }

    public String getFile() {
        return File;
    }

    public void setFile(String file) {
        File = file;
    }

    public Integer getInitRectX() {
        return InitRectX;
    }

    public void setInitRectX(Integer initRectX) {
        InitRectX = initRectX;
    }

    public Integer getInitRectY() {
        return InitRectY;
    }

    public void setInitRectY(Integer initRectY) {
        InitRectY = initRectY;
    }

    public Integer getInitRectW() {
        return InitRectW;
    }

    public void setInitRectW(Integer initRectW) {
        InitRectW = initRectW;
    }

    public Integer getInitRectH() {
        return InitRectH;
    }

    public void setInitRectH(Integer initRectH) {
        InitRectH = initRectH;
    }
}
