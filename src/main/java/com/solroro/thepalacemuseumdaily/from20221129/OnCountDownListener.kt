/*
 * Callback pair for a countdown: on1s takes a countdownTime value and onFinish takes none.
 */
package com.solroro.thepalacemuseumdaily.from20221129

interface OnCountDownListener {
    fun on1s(countdownTime: Long)
    fun onFinish()
}
