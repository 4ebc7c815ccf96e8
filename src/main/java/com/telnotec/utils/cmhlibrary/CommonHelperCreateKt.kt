/*
 * Top-level shared state: the stored context and a flag that defaults to true.
 */
@file:JvmName("CommonHelperCreateKt")

package com.telnotec.utils.cmhlibrary

import android.content.Context

/**
 * Reading this before setContext throws UninitializedPropertyAccessException.
 */
internal lateinit var mContext: Context

var preferenceAsyn: Boolean = true
