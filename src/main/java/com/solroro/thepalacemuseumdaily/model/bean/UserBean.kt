/*
 * Mutable result holder, with code starting at -1 until it is filled.
 */
package com.solroro.thepalacemuseumdaily.model.bean

class UserBean {
    var access_token: String = ""
    var code: Int = -1
    var records: List<MainData>? = null
}
