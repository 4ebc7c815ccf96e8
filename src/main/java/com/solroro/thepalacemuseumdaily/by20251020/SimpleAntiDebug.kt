/*
 * Every five seconds on the main thread, starting two seconds after startProtection, checks
 * whether a Java debugger is attached or the process status shows a nonzero tracer. On a hit it
 * passes a message to p and ends the process one second later. Each call to startProtection
 * schedules its own repeating loop.
 */
package com.solroro.thepalacemuseumdaily.by20251020

import android.os.Debug
import android.os.Handler
import android.os.Looper
import com.solroro.thepalacemuseumdaily.from20221129.p

/**
 * 轻量级反调试检测器
 */
object SimpleAntiDebug {

    /**
     * 检测是否在调试环境（Android官方调试器检测 + TracerPid）
     */
    private fun isUnderDebug(): Boolean {
        return Debug.isDebuggerConnected() || checkTracerPid()
    }

    /**
     * 检查TracerPid（仅Linux/Android）
     */
    private fun checkTracerPid(): Boolean {
        return try {
            val pid = android.os.Process.myPid()
            // The status file lists TracerPid as 0 when nothing traces this process.
            val process = Runtime.getRuntime().exec("cat /proc/$pid/status")
            val reader = process.inputStream.bufferedReader()
            val content = reader.readText()

            // 检查TracerPid字段
            val tracerPidPattern = Regex("TracerPid:\\s*[1-9]")
            tracerPidPattern.containsMatchIn(content)
        } catch (e: Exception) {
            // Any failure to run cat or read its output counts as not traced.
            false
        }
    }

    /**
     * 启动轻量级调试检测
     */
    fun startProtection() {
        // 在主线程中运行检测

        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed(object : Runnable {
            // The runnable reposts itself after every check, so checks continue until the process
            // exits.
            override fun run() {
                if (isUnderDebug()) {
                    handleDebugDetected()
                }
                // 每5秒检测一次
                handler.postDelayed(this, 5000)
            }
        }, 2000)
    }

    private fun handleDebugDetected() {
        p("AntiDebug 检测到GDB调试！")
        Handler(Looper.getMainLooper()).postDelayed({
            // 终止程序，防止调试
            System.exit(0)
        }, 1000)


    }

}
