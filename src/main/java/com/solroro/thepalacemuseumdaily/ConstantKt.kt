/*
 * Gates actions behind login and wraps the sign-out and like-upload requests. Each completed login
 * then sends the locally stored likes. Both requests log in again and retry when the server asks
 * for re-login. clear passes empty strings for the token and login-type keys.
 */
@file:JvmName("ConstantKt")

package com.solroro.thepalacemuseumdaily

import android.app.Activity

import com.evlalor.common.manager.SharePreferenceManager
import com.google.gson.reflect.TypeToken
import com.solroro.thepalacemuseumdaily.base.BaseUmengAction
import com.solroro.thepalacemuseumdaily.business.set.LoginView
import com.solroro.thepalacemuseumdaily.from20221129.findPreference
import com.solroro.thepalacemuseumdaily.from20221129.getGson
import com.solroro.thepalacemuseumdaily.from20221129.okgo.CallBack2
import com.solroro.thepalacemuseumdaily.from20221129.okgo.Post
import com.solroro.thepalacemuseumdaily.from20221129.p
import com.solroro.thepalacemuseumdaily.from20221129.put
import com.solroro.thepalacemuseumdaily.from20221129.td
import com.solroro.thepalacemuseumdaily.model.bean.UserBean

/**
 * Any non-empty LOGINTYPE value counts as logged in. In both branches the action runs before the
 * likes upload.
 */
fun login(activity: Activity, action: () -> Unit){
    if (findPreference(Constant.LOGINTYPE, "").isNotEmpty()){
        action.invoke()
        uploadStoredLikes(activity)
    } else {
        // Otherwise the login view adds itself, and the same two steps run only from its success
        // callback, the only result handled here.
        LoginView(activity).apply {
            addSelf2View()
            getLoginResult (object : LoginView.LoginResult {
                override fun success() {
                    action.invoke()
                    uploadStoredLikes(activity)
                }
            })
        }
    }

}

/**
 * 退出登录
 */
fun signOut(activity:Activity,action: () -> Unit){
    Post.post(Post.signOut, hashMapOf<String, Any>(),object : CallBack2<UserBean>() {
        override fun success(data: UserBean?) {
            action.invoke()
        }
        // On a re-login request, this logs in and then calls signOut again, so the caller's action
        // runs only after the retried sign-out succeeds.
        override fun reLogin() {
            login(activity){
                signOut(activity){
                    action.invoke()
                }
            }
        }

        override fun fail(error: String) {
            td(error)
        }
    }
    )
}

/**
 * Sends the locally stored content ids to the like endpoint, then clears the stored list.
 */
private fun uploadStoredLikes(activity: Activity){
    // After a successful upload the stored value becomes "[]". That string passes this check, but
    // it parses to an empty list, so nothing is posted.
    val listStr = SharePreferenceManager.get("relicId_list","")
    if (listStr.isNotEmpty()){
        val list = mutableListOf<String>()
        val listType = object : TypeToken<List<String>>() {}.type
        val listR = getGson().fromJson(listStr, listType) as MutableList<String>
        // Drops empty and repeated ids and keeps first-seen order, so ["7","","7","9"] becomes
        // contentId=7,9 in the URL while the body map stays empty.
        if (listR.isNotEmpty()){
            listR.forEach {
                if (it.isNotEmpty() && !list.contains(it)){
                    list.add(it)
                }
            }
        }
        if (list.isNotEmpty()){
            val contentId = list.joinToString(",") { it }
            val param = hashMapOf<String, Any>()
            Post.post(Post.like + "contentId=$contentId", param, object : CallBack2<UserBean>() {
                override fun success(data: UserBean?) {
                    SharePreferenceManager.put("relicId_list","[]")
                    SharePreferenceManager.commit()
                }
                override fun reLogin() {
                    // The activity must be a BaseUmengAction here, or the cast throws before login
                    // starts.
                    login(activity as BaseUmengAction){
                        uploadStoredLikes(activity)
                    }

                }

                override fun fail(error: String) {
                    td(error)
                }
            })
        }
    }
}

/**
 * 清除登陆信息
 */
fun clear(){
    p("clear")
    put("",Constant.TOKEN)
    put("",Constant.LOGINTYPE)
}
