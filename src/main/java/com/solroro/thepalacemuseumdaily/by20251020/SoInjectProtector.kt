/*
 * Rates every mapped native library and ends the app when one looks foreign. install seeds a set
 * from the libraries ApkInternalSoDetector finds in the APK, then starts a thread that reads
 * /proc/self/maps every two seconds. Each .so path it finds is rated by whitelist, system path
 * prefix, known name and path fragment. A rating of MEDIUM or higher is logged through p and
 * schedules System.exit two seconds later. The isMonitoring flag is shared by install, the loop
 * and stopMonitoring.
 */
package com.solroro.thepalacemuseumdaily.by20251020

import android.content.Context
import android.os.Handler
import com.solroro.thepalacemuseumdaily.from20221129.p
import java.io.File

/**
 * SO注入专项防护器
 * 轻量级SO文件白名单校验，防止注入攻击
 */
object SoInjectProtector {

    private const val TAG = "SoInjectProtector"

    // 监控标志
    private var isMonitoring = false

    // 允许的SO文件白名单
    private val allowedSoFiles = mutableSetOf<String>()

    // 系统SO路径白名单
    private val systemPathWhitelist = listOf(
        "/system/",
        "/vendor/",
        "/apex/",
        "/odm/",
        "/product/",
        "/system_ext/",
        "/data/misc/",
        "/data/nativetest/"
    )

    // 危险SO路径模式
    private val dangerousPathPatterns = listOf(
        "/data/local/tmp",
        "/sdcard/",
        "/storage/",
        "/mnt/sdcard/",
        "/data/user/",
        "/data/dalvik-cache/"
    )

    // 特别危险的SO文件名
    private val dangerousSoNames = listOf(
        "libhello.so",      // 常见注入目标
        "libinject.so",
        "libhook.so",
        "libfrida.so",
        "libsubstrate.so",
        "libxposed.so",
        "libcydia.so",
        "libzz.so"          // 常见注入库
    )

    /**
     * 安装SO注入防护
     */
    fun install(context: Context) {
        // A call after a completed install returns here without filling the set again or starting
        // a second thread.
        if (isMonitoring) return

        p("SoInjectProtectorSO注入防护已启动")

        // 初始化白名单
        initializeWhitelist(context)

        // 启动实时监控
        startRealTimeMonitoring()

        isMonitoring = true
    }

    /**
     * 初始化SO文件白名单
     */
    private fun initializeWhitelist(context: Context) {
        try {
            val result = ApkInternalSoDetector.detectSoFilesInApk(context)
            if (result.success) {
                // File(...).path normalizes each detected path string, for example collapsing
                // duplicate separators, before it is stored.
                allowedSoFiles.addAll(result.soFiles.map { File(it.path).path })
                p("SoInjectProtectorSO白名单初始化完成: ${allowedSoFiles.size} 个文件")

                // 记录白名单内容
                allowedSoFiles.forEach { soFile ->
                    p("SoInjectProtector白名单SO: $soFile")
                }
            }
        } catch (e: Exception) {
            // On failure the set is left as it was, and scanning still starts.
            p("SoInjectProtectorSO白名单初始化失败${e.message}")
        }
    }

    /**
     * 启动实时监控
     */
    private fun startRealTimeMonitoring() {
        // 启动后台监控线程
        val monitorThread = Thread {
            // Ends when stopMonitoring clears the flag or the thread is interrupted. Other
            // exceptions are logged, and the loop retries at once without sleeping.
            while (isMonitoring) {
                try {
                    checkLoadedSoFiles()
                    Thread.sleep(2000) // 2秒检查一次
                } catch (e: InterruptedException) {
                    break
                } catch (e: Exception) {
                    p("SoInjectProtector监控线程异常${e.message}")
                }
            }
        }
        monitorThread.name = "SoMonitor"
        monitorThread.start()
    }

    /**
     * 检查已加载的SO文件
     */
    private fun checkLoadedSoFiles() {
        try {
            val loadedSoFiles = getLoadedSoFilesWithPath()

            // 统计变量
            var highRiskCount = 0

            // The map is keyed by path, so a library mapped in several segments is rated once per
            // scan.
            loadedSoFiles.forEach { (path, name) ->
                val riskLevel = analyzeSoRisk(path, name)

                when (riskLevel) {
                    // MEDIUM, the fallback for a library no rule matches, also triggers exit. Any
                    // other level, such as LOW, is ignored.
                    RiskLevel.CRITICAL, RiskLevel.HIGH, RiskLevel.MEDIUM -> {
                        highRiskCount++
                        p("SoInjectProtector🚨 高风险SO文件: $name -> $path")
                        // Each flagged library posts its own delayed exit, so several hits in one
                        // scan post several callbacks.
                        handleSuspiciousSo(name, path, "高风险")
                    }
                    else -> {}
                }
            }

            if (highRiskCount > 0) {
                p("SoInjectProtector本次扫描发现 $highRiskCount 个可疑SO文件")
            }

        } catch (e: Exception) {
            p("SoInjectProtector检查SO文件失败${e.message}")
        }
    }

    /**
     * 分析SO文件风险等级
     */
    private fun analyzeSoRisk(soPath: String, soName: String): RiskLevel {
        // The order of checks decides the rating: /system/lib64/libhook.so rates LOW despite its
        // name, while /data/app/x/lib/arm64/libfoo.so matches no rule and rates MEDIUM.
        return when {
            // 检查1：如果在APK白名单中，视为最低风险
            allowedSoFiles.contains(soName) -> RiskLevel.LOW

            // 检查2：如果在系统路径白名单中，视为低风险
            isSystemSoPath(soPath) -> RiskLevel.LOW

            // 检查3：如果文件名在危险列表中，视为高风险
            isDangerousSoName(soName) -> RiskLevel.HIGH

            // 检查4：如果路径包含危险模式，视为高风险
            isDangerousSoPath(soPath) -> RiskLevel.HIGH

            // 检查5：其他情况视为中风险
            else -> RiskLevel.MEDIUM
        }
    }

    /**
     * 检查是否是系统SO路径
     */
    private fun isSystemSoPath(soPath: String): Boolean {
        return systemPathWhitelist.any { soPath.startsWith(it) }
    }

    /**
     * 检查是否是危险SO文件名
     */
    private fun isDangerousSoName(soName: String): Boolean {
        // Matches the whole name ignoring case, so LIBFRIDA.SO matches but libfrida-gadget.so does
        // not.
        return dangerousSoNames.any { soName.equals(it, ignoreCase = true) }
    }

    /**
     * 检查是否是危险SO路径
     */
    private fun isDangerousSoPath(soPath: String): Boolean {
        // Matches a substring anywhere in the path, so both /storage/emulated/0/a.so and
        // /mnt/sdcard/a.so match.
        return dangerousPathPatterns.any { soPath.contains(it) }
    }

    /**
     * 获取已加载的SO文件及其路径
     */
    private fun getLoadedSoFilesWithPath(): Map<String, String> {
        val soFiles = mutableMapOf<String, String>() // soPath -> soName

        try {
            Runtime.getRuntime().exec("cat /proc/self/maps")
                .inputStream.bufferedReader().use { reader ->
                    reader.lineSequence().forEach { l ->
                        if (l.contains(".so") && !l.contains("//") && l.length > 50) {
                            val soPath = extractSoPath(l)
                            if (soPath.isNotBlank()) {
                                val soName = File(soPath).name
                                soFiles[soPath] = soName
                            }
                        }
                    }
                }
        } catch (e: Exception) {
            p("SoInjectProtector获取加载的SO文件失败${e.message}")
        }

        // On failure, returns whatever was collected before the error, which may be empty.
        return soFiles
    }

    /**
     * 从maps行中提取SO文件路径
     */
    private fun extractSoPath(line: String): String {
        // maps行格式示例：
        // 7f8b2d4000-7f8b2d5000 r-xp 00000000 68:19 1234567  /system/lib64/libc.so
        val parts = line.trim().split("\\s+".toRegex())
        // For the sample line this is /system/lib64/libc.so. A line with no such token yields "",
        // which the caller skips.
        return parts.lastOrNull { it.contains(".so") } ?: ""
    }

    /**
     * 检查SO文件是否在白名单中
     */
    private fun isSoFileAllowed(soFile: String): Boolean {
        return allowedSoFiles.any { soFile.equals(it, ignoreCase = true) }
    }

    /**
     * 处理可疑SO文件
     */
    private fun handleSuspiciousSo(soName: String, soPath: String, reason: String) {
        p("SoInjectProtector🚨 发现可疑SO文件，准备退出应用")
        p("SoInjectProtector   文件名: $soName")
        p("SoInjectProtector   路径: $soPath")
        p("SoInjectProtector   原因: $reason")

        Handler().postDelayed({
            p("SoInjectProtector🔴 应用因安全原因退出")
            System.exit(0)
        }, 2000)
    }

    /**
     * 停止监控
     */
    fun stopMonitoring() {
        // Only clears the flag, so the thread stops at its next loop check, up to about two
        // seconds later. A later install adds to the existing set without clearing it.
        isMonitoring = false
        p("SoInjectProtectorSO监控已停止")
    }

    private fun isDebug(): Boolean {
        return false
    }
}
