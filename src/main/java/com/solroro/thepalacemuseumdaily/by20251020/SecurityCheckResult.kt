package com.solroro.thepalacemuseumdaily.by20251020

/**
 * 综合安全检查结果
 */
data class SecurityCheckResult(
    val passed: Boolean,
    val checks: List<SecurityCheck>,
    val message: String
)
