/*
 * Runs a caller-supplied operation only when the shared SecurityState flag is clear and a chain of
 * pre-checks passes, and otherwise returns the caller's fallback. The same fallback is also
 * returned when the operation throws, so callers always get a T back.
 */
package com.solroro.thepalacemuseumdaily.by20251020

import android.content.Context
import android.os.Debug
import android.util.Log

/**
 * 安全操作包装器
 */
object SecureOperationWrapper {

    /**
     * 执行安全敏感的原生功能
     */
    fun <T> executeSecureNativeOperation(
        context: Context,
        operationName: String,
        operation: () -> T,
        fallback: () -> T
    ): T {
        // 检查安全状态
        if (SecurityState.isSecurityCompromised) {
            // The flag is set by the moderate response policy in SecurityResponseHandler, and from
            // then on every operation goes straight to the fallback.
            Log.w("SecureOperation", "安全状态异常，使用降级方案: $operationName")
            return fallback()
        }

        // 前置安全检查
        if (!performPreOperationCheck(context)) {
            Log.w("SecureOperation", "前置检查失败，使用降级方案: $operationName")
            return fallback()
        }

        // Only Exception subclasses are caught here, and the fallback itself is unguarded, so an
        // exception thrown by the fallback reaches the caller.
        return try {
            val result = operation()
            Log.d("SecureOperation", "安全操作执行成功: $operationName")
            result
        } catch (e: Exception) {
            Log.e("SecureOperation", "操作执行失败: $operationName", e)
            fallback()
        }
    }

    /**
     * 前置操作安全检查
     */
    private fun performPreOperationCheck(context: Context): Boolean {
        // The checks are lambdas, so each runs only when reached in the loop, in this order. For
        // example, a failed SO check means the debugger and signature checks never run.
        val checks = listOf(
            Pair({ SoIntegrityManager.verifyAllSoFiles(context) }, "SO文件完整性检查"),
            Pair({ !Debug.isDebuggerConnected() }, "调试器检查"),
            Pair({ SecurityManager.performSecurityCheck(context).passed }, "应用签名快速验证")
        )
        for ((validator, checkName) in checks) {
            if (!validator()) {
                Log.w("SecureOperation", "前置检查失败: $checkName")
                return false
            }
        }
        return true
    }
}
