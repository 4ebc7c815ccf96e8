/*
 * Builds a combined security verdict from three independent checks: app signature, debuggable flag
 * and emulator heuristics. Each check yields a SecurityCheck with a risk level, and
 * performSecurityCheck folds them into one SecurityCheckResult. The wrapper's pre-check uses only
 * its passed field.
 */
package com.solroro.thepalacemuseumdaily.by20251020

import android.content.Context
import android.os.Build

/**
 * 安全管理器
 * 整合应用签名验证和环境安全检测
 */
object SecurityManager {

    /**
     * 执行全面的安全检查
     */
    fun performSecurityCheck(context: Context): SecurityCheckResult {
        // All three checks always run, with no early exit, so the returned list always holds three
        // entries in this order.
        val checks = mutableListOf<SecurityCheck>()

        // 1. 应用签名验证
        checks.add(verifyApplicationSignature(context))

        // 2. 调试模式检查
        checks.add(checkDebugMode(context))

        // 3. 模拟器检查
        checks.add(checkEmulator())

        // A single failing check is enough to set passed to false and switch the message.
        val allPassed = checks.all { it.passed }

        return SecurityCheckResult(
            passed = allPassed,
            checks = checks,
            message = if (allPassed) "安全检查通过" else "发现安全风险"
        )
    }

    /**
     * 验证应用签名
     */
    private fun verifyApplicationSignature(context: Context): SecurityCheck {
        // 提取加密的哈希并解密
        val Cypher = myHashes["com.solroro.thepalacemuseumdaily"].toString()

        // The decrypted value is checked as the only allowed hash in the set, with SHA-256 as the
        // digest.
        val Base64 = SimpleHashEncryptor.decrypt(Cypher)

        val hexHashSet = setOf(Base64)

        val result = SignatureVerifier.verifyMultipleSignatures(context, hexHashSet, "SHA-256")
        // A signature failure is ranked CRITICAL, the highest level used in this file.
        val passed = result.isValid

        return SecurityCheck(
            name = "应用签名验证",
            passed = passed,
            details = result.message,
            riskLevel = if (passed) RiskLevel.LOW else RiskLevel.CRITICAL
        )
    }

    /**
     * 检查调试模式
     */
    private fun checkDebugMode(context: Context): SecurityCheck {
        val applicationInfo = context.applicationInfo
        // FLAG_DEBUGGABLE is a bit in applicationInfo.flags, so it is tested with a mask rather
        // than by equality.
        val isDebuggable = (applicationInfo.flags and android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0

        return SecurityCheck(
            name = "调试模式检查",
            passed = !isDebuggable,
            details = if (isDebuggable) "应用处于调试模式" else "应用处于发布模式",
            riskLevel = if (isDebuggable) RiskLevel.HIGH else RiskLevel.LOW
        )
    }

    /**
     * 检查模拟器
     */
    private fun checkEmulator(): SecurityCheck {
        val isEmulator = isRunningOnEmulator()

        return SecurityCheck(
            name = "模拟器检查",
            passed = !isEmulator,
            details = if (isEmulator) "运行在模拟器中" else "运行在真实设备",
            riskLevel = if (isEmulator) RiskLevel.MEDIUM else RiskLevel.LOW
        )
    }

    /**
     * 检查是否运行在模拟器上
     */
    private fun isRunningOnEmulator(): Boolean {
        // Since && binds tighter than ||, the brand and device clause counts only when both values
        // start with "generic".
        return (Build.FINGERPRINT.startsWith("generic") ||
                Build.FINGERPRINT.startsWith("unknown") ||
                Build.MODEL.contains("google_sdk") ||
                Build.MODEL.contains("Emulator") ||
                Build.MODEL.contains("Android SDK") ||
                Build.MANUFACTURER.contains("Genymotion") ||
                Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic") ||
                "google_sdk" == Build.PRODUCT)
    }

    /**
     * 获取当前应用签名信息
     */
    fun getCurrentSignatureInfo(context: Context): String {
        // 输出到日志，便于获取当前签名
        SignatureVerifier.printSignatureInfo(context)

        // Returns readable text instead of null when no signature can be read.
        return SignatureVerifier.getCurrentSignature(context, "SHA-256") ?: "无法获取签名"
    }

}
