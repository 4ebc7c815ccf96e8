/*
 * Reacts to a reported SecurityStatus by choosing a policy and acting on it. Strict shows a toast
 * and then ends the process. Moderate raises the shared SecurityState flag.
 */
package com.solroro.thepalacemuseumdaily.by20251020

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.solroro.thepalacemuseumdaily.from20221129.p

/**
 * 安全响应处理器
 */
object SecurityResponseHandler {

    /**
     * This field is only ever changed to STRICT, so once raised it stays STRICT for the rest of
     * the process.
     */
    private var currentPolicy = SecurityPolicy.MODERATE // 默认使用中等策略

    /**
     * 处理安全违规事件
     */
    fun handleSecurityBreach(context: Context, status: SecurityStatus) {

        p("SecurityResponse 安全违规检测: $status")

        // 根据严重程度调整策略
        if (!status.isEnvironmentSafe ||
            !status.isSignatureValid ||
            !status.isSoIntegrityValid) {
            // Any one of the three status flags being false is enough to escalate.
            currentPolicy = SecurityPolicy.STRICT
        }

        when (currentPolicy) {
            SecurityPolicy.STRICT -> handleStrictPolicy(context, status)
            SecurityPolicy.MODERATE -> handleModeratePolicy(context, status)
            SecurityPolicy.LENIENT -> handleLenientPolicy(context, status)
        }
    }

    private fun handleStrictPolicy(context: Context, status: SecurityStatus) {
        p("SecurityResponse 执行严格策略：立即退出")

        // The toast is posted to the main looper so this can be called from any thread.
        Handler(Looper.getMainLooper()).post {
            Toast.makeText(context, "安全检测失败，应用即将退出", Toast.LENGTH_LONG).show()

            // This Handler is created inside the main-looper runnable, so it binds to the main
            // looper. The 2000 ms delay leaves time for the toast to appear.
            Handler().postDelayed(
                {
                    // 安全退出应用
                    if (context is Activity) {
                        context.finishAffinity()
                    }
                    // The process exits whether or not the context was an Activity.
                    System.exit(0)
                }, 2000
            )
        }
    }

    /**
     * Raising this flag makes SecureOperationWrapper return fallbacks from then on.
     */
    private fun handleModeratePolicy(context: Context, status: SecurityStatus) {
        p("SecurityResponse 执行中等策略：限制敏感功能")

        // 标记安全状态异常
        SecurityState.isSecurityCompromised = true

        // 禁用敏感功能
        if (!status.isSoIntegrityValid) {
            disableNativeFeatures()
        }

        if (!status.isEnvironmentSafe) {
            disableSensitiveOperations()
        }

    }

    private fun disableNativeFeatures() {
    }

    private fun disableSensitiveOperations() {
    }

    private fun handleLenientPolicy(context: Context, status: SecurityStatus) {
    }

    private enum class SecurityPolicy {STRICT, MODERATE, LENIENT}
}
