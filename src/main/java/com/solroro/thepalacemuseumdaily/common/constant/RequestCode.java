/*
 * Holds the integer request codes that tell apart results coming back from started screens or
 * pickers, with -1 marking no valid request.
 */
package com.solroro.thepalacemuseumdaily.common.constant;

public class RequestCode {
    public static final int INVALID = -1;

    public static final int TAKE_PHOTO = 1;//从相机获取
    public static final int SELECT_PHOTO = 2;//从相册获取
    public static final int PREVIEW_PHOTO = 3;
    public static final int CUT_PHOTO = 4;
    public static final int SCAN_IMAGES = 5;
    public static final int SHOW_USER = 6;
    public static final int CALENDAR = 15;
    public static final int COLLECTION_CONTENT = 16;
    public static final int EDIT_CONTENT = 17;
    public static final int SHARE = 18;
    public static final int MENU = 19;
    public static final int EXTENSION = 20;

    /**
     * Values are not declared in numeric order; 12 to 14 fill the gap below 15, and every code
     * stays unique.
     */
    public static final int CROP_PHOTO = 12;//截图的结果
    public static final int FRIEND_REQUEST = 13;//好友申请
    public static final int FRIEND_INFO = 14;//好友信息
}
