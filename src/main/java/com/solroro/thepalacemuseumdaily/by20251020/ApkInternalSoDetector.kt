/*
 * Scans the installed APK as a zip stream and records every entry under lib/ that ends in .so,
 * with its sizes, ABI folder and a SHA-256 digest of its content. detectSoFilesInApk drives one
 * pass over the entries. For each entry, calculateZipEntryHash drains that entry's bytes from the
 * shared ZipInputStream, and the small helpers then classify the entry's name. A readable log is
 * built alongside the list, and both are returned in an ApkSoDetectionResult.
 */
package com.solroro.thepalacemuseumdaily.by20251020

import android.content.Context
import com.solroro.thepalacemuseumdaily.from20221129.p
import java.io.File
import java.io.FileInputStream
import java.security.MessageDigest
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream

object ApkInternalSoDetector {
    fun detectSoFilesInApk(context: Context): ApkSoDetectionResult {
        val soFiles = mutableListOf<SoFileInfo>()
        val logs = mutableListOf<String>()

        logs.add("=== 开始APK内部SO文件检测 ===")
        logs.add("应用包名: ${context.packageName}")

        try {
            // packageCodePath is the path of the APK file that holds the app's code.
            val apkPath = context.packageCodePath
            logs.add("APK路径: $apkPath")

            val apkFile = File(apkPath)
            if (!apkFile.exists()) {
                logs.add("❌ APK文件不存在")
                // If the file is missing, the result has no entries and success is false.
                return ApkSoDetectionResult(emptyList(), logs, false)
            }

            logs.add("APK文件大小: ${apkFile.length()} 字节")

            // 读取APK的ZIP结构
            FileInputStream(apkFile).use { fis ->
                ZipInputStream(fis).use { zis ->
                    var entry: ZipEntry?
                    while (zis.nextEntry.also { entry = it } != null) {
                        entry?.let {
                            val entryName = it.name
                            // Every entry is hashed, including ones that are not .so files. The
                            // hash is taken before the name check and reads the entry to its end.
                            val hash = calculateZipEntryHash(zis)

                            if (isSoFileEntry(entryName)) {
                                val fileName = File(entryName).name
                                // Because the hash step has already read the entry's data to its
                                // end, ZipInputStream has filled in size and compressedSize even
                                // for entries whose local header left them unknown (-1).
                                soFiles.add(
                                    SoFileInfo(
                                        name = fileName,
                                        path = entryName,
                                        size = it.size,
                                        compressedSize = it.compressedSize,
                                        architecture = extractArchitectureFromPath(entryName),
                                        hash = hash
                                    )
                                )
                                logs.add("发现SO文件: $entryName (${it.size} 字节)")
                            }
                        }
                    }
                }
            }

            // Only reached when the whole archive was walked without an exception.
            logs.add("检测完成: 共发现 ${soFiles.size} 个SO文件")

        } catch (e: Exception) {
            // On failure, the entries collected before the exception are kept and still returned.
            logs.add("❌ APK检测失败: ${e.message}")
            p("ApkSoDetector APK检测异常${e.message}")
        }

        // success means at least one .so entry was found. It does not mean the scan finished
        // without error.
        return ApkSoDetectionResult(soFiles, logs, soFiles.isNotEmpty())
    }

    /**
     * Reading stops when read returns -1, which marks the end of the current entry, not of the
     * archive. A read error yields the text "计算失败" instead of a hex digest. An unknown algorithm
     * throws from getInstance, outside this try, and is caught by the caller.
     */
    private fun calculateZipEntryHash(zis: ZipInputStream, algorithm: String = "SHA-256"): String {
        val digest = MessageDigest.getInstance(algorithm)
        val buffer = ByteArray(8192)
        var bytesRead: Int

        return try {
            while (zis.read(buffer).also { bytesRead = it } != -1) {
                digest.update(buffer, 0, bytesRead)
            }
            val hashBytes = digest.digest()
            bytesToHex(hashBytes)
        } catch (e: Exception) {
            p("ApkSoDetector 计算哈希值失败${e.message}")
            "计算失败"
        }
    }

    private fun bytesToHex(bytes: ByteArray): String {
        val hexString = StringBuilder()
        for (byte in bytes) {
            // Masking with 0xff turns negative bytes into 0..255. For example, byte -1 gives "ff",
            // and byte 10 gives "a", which the next step pads to "0a", so SHA-256's 32 bytes
            // always give 64 characters.
            val hex = Integer.toHexString(0xff and byte.toInt())
            if (hex.length == 1) {
                hexString.append('0')
            }
            hexString.append(hex)
        }
        return hexString.toString()
    }

    private fun isSoFileEntry(entryName: String): Boolean {
        // The check is case-sensitive. "lib/arm64-v8a/libx.so" passes, while "assets/lib/x.so" and
        // "lib/x.SO" do not.
        return entryName.startsWith("lib/") && entryName.endsWith(".so")
    }

    private fun extractArchitectureFromPath(path: String): String {
        // Each ABI name must sit between slashes, so "/x86/" never matches inside "/x86_64/" and
        // "/armeabi/" never matches "/armeabi-v7a/". A .so placed directly in lib/ gives
        // "unknown".
        return when {
            path.contains("/arm64-v8a/") -> "arm64-v8a"
            path.contains("/armeabi-v7a/") -> "armeabi-v7a"
            path.contains("/x86/") -> "x86"
            path.contains("/x86_64/") -> "x86_64"
            path.contains("/armeabi/") -> "armeabi"
            path.contains("/mips/") -> "mips"
            else -> "unknown"
        }
    }
}
