/*
 * App-wide wrapper around mContext. The object is built on first access, so setContext must run
 * before then; later calls leave its base unchanged.
 */
package com.telnotec.utils.cmhlibrary

import android.content.ContextWrapper

object CommonContext : ContextWrapper(mContext)
