/*
 * Holds a process-wide flag, which only resetSecurityState clears.
 */
package com.solroro.thepalacemuseumdaily.by20251020

/**
 * 安全状态管理器
 */
object SecurityState {
    var isSecurityCompromised: Boolean = false

    fun resetSecurityState() {
        isSecurityCompromised = false
    }
}
