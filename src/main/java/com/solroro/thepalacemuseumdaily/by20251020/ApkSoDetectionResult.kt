/*
 * Bundles the found .so entries, the scan log, and whether any were found.
 */
package com.solroro.thepalacemuseumdaily.by20251020

data class ApkSoDetectionResult(
    val soFiles: List<SoFileInfo>,
    val logs: MutableList<String>,
    val success: Boolean,
)
