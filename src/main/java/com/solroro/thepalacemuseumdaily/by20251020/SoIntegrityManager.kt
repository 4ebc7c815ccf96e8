/*
 * Checks the native library files found inside the APK against a table of expected hashes.
 * initialize must run first: loadExpectedHashes decrypts each entry of myHashes with
 * SimpleHashEncryptor and stores it in EXPECTED_SO_HASHES under its path. verifyAllSoFiles then
 * asks ApkInternalSoDetector for the library list and compares each reported hash with the stored
 * hash for the same path.
 */
package com.solroro.thepalacemuseumdaily.by20251020

import android.content.Context
import com.solroro.thepalacemuseumdaily.from20221129.p
import java.io.File
import java.io.FileInputStream
import java.security.MessageDigest

object SoIntegrityManager {
    /**
     * Filled only by loadExpectedHashes; while it is empty every lookup gives null, so a library
     * with a non-null hash fails.
     */
    private val EXPECTED_SO_HASHES = mutableMapOf<String, String>()
    /**
     * 初始化完整性管理器
     */
    fun initialize(context: Context) {
        loadExpectedHashes()
    }

    /**
     * 验证所有SO文件的完整性
     */
    fun verifyAllSoFiles(context: Context): Boolean {
        try {

            // A failed detection counts as a failed check, not as an empty pass.
            val result = ApkInternalSoDetector.detectSoFilesInApk(context)
            if (!result.success) {
                p("SoIntegrity 无法获取SO文件列表")
                return false
            }

            // The first untrusted library returns false and the rest are skipped; an empty list
            // returns true.
            for (soFileInfo in result.soFiles) {
                if (!verifySingleSoFile(context, soFileInfo)) {
                    return false
                }
            }

            return true
        } catch (e: Exception) {
            p("SoIntegrity SO文件完整性验证失败${e.message}")
            return false
        }
    }

    /**
     * 验证单个SO文件
     */
    private fun verifySingleSoFile(context: Context, soFileInfo: SoFileInfo): Boolean {
        return try {
            // A path missing from the table and a hash that differs both take the else branch.
            if (soFileInfo.hash == EXPECTED_SO_HASHES[soFileInfo.path]) {
                p("SoIntegrity SO文件 ${soFileInfo.name} 可信")
                return true
            }else{
                p("SoIntegrity 未找到SO文件的预期哈希: ${soFileInfo.name}")
                return false
            }


        } catch (e: Exception) {
            p("SoIntegrity 验证SO文件失败: ${soFileInfo.name}${e.message}")
            false
        }
    }

    private fun generateAndSaveSoHashes(context: Context) {
        p("SoIntegrity 开始生成SO文件哈希值...")

        val result = ApkInternalSoDetector.detectSoFilesInApk(context)
        if (!result.success) {
            p("SoIntegrity 未发现SO文件，无法生成哈希")
            return
        }

    }


    private fun loadExpectedHashes() {
        myHashes.forEach { (path, hash) ->
            EXPECTED_SO_HASHES[path] = SimpleHashEncryptor.decrypt(hash)
        }
    }

    /**
     * 计算文件哈希
     */
    private fun calculateFileHash(file: File): String {
        return try {
            // Streams the file through SHA-256 in 8 KB chunks, then writes each byte as two
            // lowercase hex digits, giving 64 characters.
            val digest = MessageDigest.getInstance("SHA-256")
            FileInputStream(file).use { fis ->
                val buffer = ByteArray(8192)
                var bytesRead: Int
                while (fis.read(buffer).also { bytesRead = it } != -1) {
                    digest.update(buffer, 0, bytesRead)
                }
            }
            val hashBytes = digest.digest()
            hashBytes.joinToString("") { "%02x".format(it) }
        } catch (e: Exception) {
            // Any read error returns an empty string instead of throwing.
            p("SoIntegrity 计算文件哈希失败${e.message}")
            ""
        }
    }
}
