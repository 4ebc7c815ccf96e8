/*
 * Four risk grades in rising order, whose ordinals follow this order.
 */
package com.solroro.thepalacemuseumdaily.by20251020

enum class RiskLevel {
    LOW, MEDIUM, HIGH, CRITICAL
}
