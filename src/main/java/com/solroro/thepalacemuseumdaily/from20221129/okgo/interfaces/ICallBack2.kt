/*
 * Like ICallBack, but adds a third outcome, reLogin, which carries no data.
 */
package com.solroro.thepalacemuseumdaily.from20221129.okgo.interfaces

interface ICallBack2<T> {
    fun success(data: T)
    fun reLogin()
    fun fail(error: String)
}
