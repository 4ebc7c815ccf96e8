package com.solroro.thepalacemuseumdaily.by20251020

/**
 * 单项安全检查结果
 */
data class SecurityCheck(
    val name: String,
    val passed: Boolean,
    val details: String,
    val riskLevel: RiskLevel
)
