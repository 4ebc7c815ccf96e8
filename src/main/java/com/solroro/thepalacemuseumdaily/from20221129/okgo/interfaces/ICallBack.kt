/*
 * Generic callback that delivers either a typed result or an error message.
 */
package com.solroro.thepalacemuseumdaily.from20221129.okgo.interfaces

interface ICallBack<T> {
    fun success(data: T)
    fun fail(error: String)
}
