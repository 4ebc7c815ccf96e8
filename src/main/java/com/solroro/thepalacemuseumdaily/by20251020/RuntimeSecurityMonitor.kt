/*
 * Runs one background thread that repeatedly sleeps for 60 seconds and then runs four checks: root
 * or test-keys, emulator markers, .so integrity through SoIntegrityManager, and whether the
 * package reports any signatures and a debugger is attached. The results are gathered into a
 * SecurityStatus, and any failing status is passed to SecurityResponseHandler. startMonitoring and
 * stopMonitoring communicate only through the isMonitoring flag.
 */
package com.solroro.thepalacemuseumdaily.by20251020

import android.content.Context
import com.solroro.thepalacemuseumdaily.from20221129.p
import java.io.File

object RuntimeSecurityMonitor {
    /**
     * Guards against repeated starts and is the loop condition the worker thread tests after each
     * cycle.
     */
    private var isMonitoring = false
    private const val securityCheckInterval = 60000L // 60秒检查一次

    fun startMonitoring(context: Context) {
        // A second call while monitoring is active does nothing, so each start creates at most one
        // thread.
        if (isMonitoring) return

        isMonitoring = true
        p("SecurityMonitor 启动运行时安全监控")

        Thread {
            while (isMonitoring && !Thread.currentThread().isInterrupted) {
                try {
                    // The first check runs only after a full 60 s sleep, not at startup.
                    Thread.sleep(securityCheckInterval)
                    performSecurityChecks(context)
                } catch (e: InterruptedException) {
                    break
                } catch (e: Exception) {
                    p("SecurityMonitor 监控线程异常${e.message}")
                }
            }
        }.apply {
            name = "SecurityMonitor"
            start()
        }
    }

    /**
     * The thread is not interrupted. If this is called mid-sleep, the thread wakes, runs
     * performSecurityChecks once more, and only then sees the flag and exits.
     */
    fun stopMonitoring() {
        isMonitoring = false
        p("SecurityMonitor 停止运行时安全监控")
    }

    private fun performSecurityChecks(context: Context) {
        // All four checks run every cycle, even if an earlier one fails.
        val securityStatus = SecurityStatus().apply {
            isEnvironmentSafe = checkEnvironmentSecurity()
            isSoIntegrityValid = SoIntegrityManager.verifyAllSoFiles(context)
            isSignatureValid = verifyAppSignature(context)
            isDebuggerAttached = checkDebugger()
        }

        handleSecurityStatus(securityStatus, context)
    }

    private fun checkEnvironmentSecurity(): Boolean {
        // Passes only when the device is neither rooted nor an emulator.
        return !isRooted() && !isRunningInEmulator()
    }

    private fun isRooted(): Boolean {
        // Root设备检测
        val paths = arrayOf(
            "/system/app/Superuser.apk",
            "/sbin/su",
            "/system/bin/su",
            "/system/xbin/su",
            "/data/local/xbin/su",
            "/data/local/bin/su"
        )

        // The presence of any one of these paths is enough to report root.
        for (path in paths) {
            if (File(path).exists()) {
                p("SecurityMonitor 检测到Root环境")
                return true
            }
        }

        // 检查测试密钥
        if (android.os.Build.TAGS != null && android.os.Build.TAGS.contains("test-keys")) {
            p("SecurityMonitor 检测到测试签名")
            return true
        }

        return false
    }

    private fun isRunningInEmulator(): Boolean {
        // Any one of the four build markers counts as an emulator.
        val isEmulator = android.os.Build.FINGERPRINT.startsWith("generic") ||
                android.os.Build.MODEL.contains("google_sdk") ||
                android.os.Build.MODEL.contains("Emulator") ||
                android.os.Build.MANUFACTURER.contains("Genymotion")

        if (isEmulator) {
            p("SecurityMonitor 检测到模拟器环境")
        }

        return isEmulator
    }

    private fun checkDebugger(): Boolean {
        // Also true while the process is still waiting for a debugger to attach.
        val isDebuggerAttached = android.os.Debug.isDebuggerConnected() ||
                android.os.Debug.waitingForDebugger()

        if (isDebuggerAttached) {
            p("SecurityMonitor 检测到调试器连接")
        }

        return isDebuggerAttached
    }

    private fun verifyAppSignature(context: Context): Boolean {
        return try {
            val packageInfo = context.packageManager.getPackageInfo(
                context.packageName,
                android.content.pm.PackageManager.GET_SIGNATURES
            )
            val signatures = packageInfo.signatures

            // Passes whenever at least one signature is returned. The signature contents are not
            // compared with anything.
            val valid = signatures.isNotEmpty()
            if (!valid) {
                p("SecurityMonitor 应用签名验证失败")
            }
            valid
        } catch (e: Exception) {
            p("SecurityMonitor 签名验证异常${e.message}")
            // A failed lookup counts as an invalid signature, so it leads to the breach handler.
            false
        }
    }

    private fun handleSecurityStatus(status: SecurityStatus, context: Context) {
        // All four conditions must pass. A single failure sends the whole status to
        // handleSecurityBreach.
        if (status.isEnvironmentSafe && status.isSoIntegrityValid && status.isSignatureValid &&
            !status.isDebuggerAttached
        ) {
            p("SecurityMonitor 安全状态正常")
        } else {
            p("SecurityMonitor 安全状态异常，采取保护措施")
            SecurityResponseHandler.handleSecurityBreach(context, status)
        }
    }
}
