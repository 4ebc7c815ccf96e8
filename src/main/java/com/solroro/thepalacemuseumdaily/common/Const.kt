/*
 * String constants used as keys; ConstKt passes TOKEN and LOGINTYPE to the preference helpers.
 */
package com.solroro.thepalacemuseumdaily.common

object Const {
    val TOKEN = "TOKEN"
    val LOGOUT = "LOGOUT"
    val LOGINSUCCESS = "LOGINSUCCESS"
    val DAYNIGHT = "DAYNIGHT" //夜间模式
    //弹窗标签
    val TAG_WX_LOGIN = "TAG_WX_LOGIN"
    //日历日期标记
    val CALENDAR_DATE = "CALENDAR_DATE"
    val WXLOGIN = "WXLOGIN"
    val WBLOGIN = "WBLOGIN"
    val LOGINTYPE = "LOGINTYPE"

}
