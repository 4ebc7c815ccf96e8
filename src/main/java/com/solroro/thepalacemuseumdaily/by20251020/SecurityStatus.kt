/*
 * Holds four mutable security-check flags, which default to a passing state with no debugger
 * attached.
 */
package com.solroro.thepalacemuseumdaily.by20251020

data class SecurityStatus(
    var isEnvironmentSafe: Boolean = true,
    var isSoIntegrityValid: Boolean = true,
    var isSignatureValid: Boolean = true,
    var isDebuggerAttached: Boolean = false
)
