package com.solroro.thepalacemuseumdaily.from20221129.okgo

import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.request.base.Request
import com.solroro.thepalacemuseumdaily.Constant
import com.solroro.thepalacemuseumdaily.common.api.Host
import com.solroro.thepalacemuseumdaily.from20221129.findPreference
import java.io.File

/**
 * The user's calls to the service at Host.host() (login, likes, feedback, upload, version) on
 * OkGo. Each request carries the stored login token; the raw answer goes to the callback, where
 * CallBack / CallBack2 read its BaseData envelope.
 */
object Post {
    val signOut get() = Host.host() + "/api/signOut"

    /** Callers append "contentId=" and the comma-separated ids. */
    val like get() = Host.host() + "/api/like?"
    val unLike get() = Host.host() + "/api/unLike?"

    /** Callers append the content id; the data is 1 when it is liked. */
    val isLike get() = Host.host() + "/api/isLike?contentId="

    /** The user's collected items, a page at a time: callers append "?current=" and "&size=". */
    val likeList get() = Host.host() + "/api/likeList"
    val createFeedback get() = Host.host() + "/api/feedback"

    /** An image of a feedback; the data holds its path on the server. */
    val noLoginUpload get() = Host.host() + "/api/upload"

    /** Callers append "?grant_type=mobile&mobile=" and the code of the sign-in. */
    val wxLogin get() = Host.host() + "/api/login/wx"
    val sinaLogin get() = Host.host() + "/api/login/sina"
    val versionPath get() = Host.host() + "/gugong/mrgg/getAndroidVersion"

    /** The params go as a form. */
    fun post(url: String, params: Map<String, Any>, callBack: StringCallback) {
        OkGo.post<String>(url).head().params(params.mapValues { it.value.toString() }).execute(callBack)
    }

    /** Sends file as a multipart part "file"; its progress reaches callBack.uploadProgress. */
    fun post(url: String, file: File, callBack: StringCallback) {
        OkGo.post<String>(url).params("file", file).head().execute(callBack)
    }

    fun get(url: String, callBack: StringCallback) {
        OkGo.get<String>(url).head().execute(callBack)
    }

    /** The token of the login (LoginView stores it); none is sent while signed out. */
    private fun <T> Request<T>.head(): Request<T> {
        val token = findPreference(Constant.TOKEN, "")
        return if (token.isEmpty()) this else headers("Authorization", "Bearer $token")
    }
}
