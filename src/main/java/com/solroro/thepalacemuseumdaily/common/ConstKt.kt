/*
 * Gates actions behind login and clears stored login state. login reads LOGINTYPE and, if it is
 * empty, shows LoginView and runs the action only from its success callback.
 */
@file:JvmName("ConstKt")

package com.solroro.thepalacemuseumdaily.common

import com.solroro.thepalacemuseumdaily.App
import com.solroro.thepalacemuseumdaily.base.BaseUmengAction
import com.solroro.thepalacemuseumdaily.business.set.LoginView
import com.solroro.thepalacemuseumdaily.from20221129.findPreference
import com.solroro.thepalacemuseumdaily.from20221129.put

// Runs the action directly when already logged in, otherwise shows the login view first
fun login(activity: BaseUmengAction, action:()->Unit){
    // When NEWSET is false, the login check is skipped and the action always runs.
    if (App.NEWSET){
        val type = findPreference(Const.LOGINTYPE,"")
        // A missing type yields the "" default and counts as logged out.
        if (type.isNotEmpty()){
            action.invoke()
        }else{
            LoginView(activity).run {
                addSelf2View()
                getLoginResult(object : LoginView.LoginResult{
                    override fun success() {
                        action.invoke()
                    }
                })
            }
        }
    }else{
        action.invoke()
    }
}

/**
 * Resets TOKEN and LOGINTYPE to empty, so the next login call prompts again.
 */
fun clear(){
    put("",Const.TOKEN)
    put("",Const.LOGINTYPE)
}
