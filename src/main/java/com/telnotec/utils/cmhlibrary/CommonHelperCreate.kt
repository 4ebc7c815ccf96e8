/*
 * Sets the shared context that CommonContext wraps.
 */
package com.telnotec.utils.cmhlibrary

import android.content.Context

/**
 * Description: 用于初始化上下文
 */
object CommonHelperCreate {

    @JvmStatic
    fun setContext(context: Context) {
        mContext = context
    }
}
