/*
 * Hashes the certificate that signed this app and compares the hex digest, ignoring case, with one
 * expected value or with a set of them. The caller learns whether the installed package carries
 * the signer it expects. Both verify methods go through getCurrentSignature, which picks how to
 * read the signers from the SDK level, hashes only the first one and returns null instead of
 * throwing. calculateSignatureHash and bytesToHex turn certificate bytes into lowercase hex. The
 * object keeps no state, so its methods can be called in any order, and the remaining methods only
 * collect or log signature data for inspection.
 */
package com.solroro.thepalacemuseumdaily.by20251020

import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.os.Build
import android.util.Base64
import android.util.Log
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

/**
 * 签名验证工具类
 * 
 * 用于验证APK的签名是否被篡改
 * 通过比对签名的哈希值，可以检测APK是否被重新签名
 */
object SignatureVerifier {

    /**
     * Every Log call in this object uses this tag, so its logcat output can be filtered to this
     * verifier.
     */
    private const val TAG = "SignatureVerifier"

    /**
     * 签名验证结果
     */
    data class SignatureVerifyResult(
        val isValid: Boolean,               // 是否验证通过
        val currentSignature: String?,      // 当前签名的哈希值
        val expectedSignature: String?,     // 期望的签名哈希值
        val algorithm: String,              // 使用的哈希算法
        val message: String                 // 验证结果消息
    )

    /**
     * 验证当前应用的签名是否正确
     * 
     * @param context Context
     * @param expectedSignature 期望的签名哈希值（HEX格式，不区分大小写）
     * @param algorithm 哈希算法，默认SHA-256，也支持MD5和SHA-1
     * @return 验证结果
     */
    fun verifySignature(
        context: Context,
        expectedSignature: String,
        algorithm: String = "SHA-256"
    ): SignatureVerifyResult {
        /**
         * Any exception becomes an invalid result below, so callers need no try of their own.
         * getCurrentSignature catches its own errors, so most failures arrive here as the null
         * branch instead.
         */
        return try {
            val currentSignature = getCurrentSignature(context, algorithm)
            
            // A null hash means the package info or its signers could not be read. This counts as
            // invalid, not as a mismatch.
            if (currentSignature == null) {
                SignatureVerifyResult(
                    isValid = false,
                    currentSignature = null,
                    expectedSignature = expectedSignature,
                    algorithm = algorithm,
                    message = "无法获取当前应用签名"
                )
            } else if (currentSignature.equals(expectedSignature, ignoreCase = true)) {
                // bytesToHex always produces lowercase, and the comparison ignores case, so an
                // expected value written in uppercase still matches.
                SignatureVerifyResult(
                    isValid = true,
                    currentSignature = currentSignature,
                    expectedSignature = expectedSignature,
                    algorithm = algorithm,
                    message = "✅ 签名验证通过"
                )
            } else {
                // This branch runs when a hash exists but differs, for example an expected SHA-256
                // value checked with algorithm MD5, which compares 64 hex characters against 32.
                SignatureVerifyResult(
                    isValid = false,
                    currentSignature = currentSignature,
                    expectedSignature = expectedSignature,
                    algorithm = algorithm,
                    message = "❌ 签名验证失败：签名已被篡改"
                )
            }
        } catch (e: Exception) {
            SignatureVerifyResult(
                isValid = false,
                currentSignature = null,
                expectedSignature = expectedSignature,
                algorithm = algorithm,
                message = "❌ 签名验证异常：${e.message}"
            )
        }
    }

    /**
     * 验证多个可能的签名
     * 
     * @param context Context
     * @param expectedSignatures 期望的签名哈希值集合
     * @param algorithm 哈希算法
     * @return 验证结果
     */
    fun verifyMultipleSignatures(
        context: Context,
        expectedSignatures: Set<String>,
        algorithm: String = "SHA-256"
    ): SignatureVerifyResult {
        // This follows the same flow as verifySignature but checks against a whitelist. An empty
        // set can never match, so it always gives an invalid result with expectedSignature null.
        return try {
            val currentSignature = getCurrentSignature(context, algorithm)
            
            if (currentSignature == null) {
                SignatureVerifyResult(
                    isValid = false,
                    currentSignature = null,
                    expectedSignature = expectedSignatures.firstOrNull(),
                    algorithm = algorithm,
                    message = "无法获取当前应用签名"
                )
            } else {
                // any stops at the first entry that equals the current hash ignoring case, so
                // duplicates in the set change nothing.
                val isValid = expectedSignatures.any { 
                    it.equals(currentSignature, ignoreCase = true) 
                }
                
                if (isValid) {
                    // The current hash itself is stored as expectedSignature, since the set held
                    // an entry equal to it apart from letter case.
                    SignatureVerifyResult(
                        isValid = true,
                        currentSignature = currentSignature,
                        expectedSignature = currentSignature,
                        algorithm = algorithm,
                        message = "✅ 签名验证通过（多签名匹配）"
                    )
                } else {
                    // Only one entry of the set is reported, and which one counts as first depends
                    // on the iteration order of the Set passed in.
                    SignatureVerifyResult(
                        isValid = false,
                        currentSignature = currentSignature,
                        expectedSignature = expectedSignatures.firstOrNull(),
                        algorithm = algorithm,
                        message = "❌ 签名验证失败：当前签名不在白名单中"
                    )
                }
            }
        } catch (e: Exception) {
            SignatureVerifyResult(
                isValid = false,
                currentSignature = null,
                expectedSignature = expectedSignatures.firstOrNull(),
                algorithm = algorithm,
                message = "❌ 签名验证异常：${e.message}"
            )
        }
    }

    /**
     * 获取当前应用的签名哈希值
     * 
     * @param context Context
     * @param algorithm 哈希算法：MD5, SHA-1, SHA-256
     * @return 签名的哈希值（HEX格式，小写）
     */
    fun getCurrentSignature(context: Context, algorithm: String = "SHA-256"): String? {
        return try {
            val packageName = context.packageName
            
            // 获取PackageInfo
            val packageInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // From API 28 (P) the signing-certificates flag is used, and its signers are read
                // from signingInfo below. Both branches must stay paired on the same SDK check.
                context.packageManager.getPackageInfo(
                    packageName, 
                    PackageManager.GET_SIGNING_CERTIFICATES
                )
            } else {
                // Before API 28 only the deprecated GET_SIGNATURES flag exists, and it fills
                // packageInfo.signatures.
                @Suppress("DEPRECATION")
                context.packageManager.getPackageInfo(
                    packageName,
                    PackageManager.GET_SIGNATURES
                )
            }

            // 获取签名数组
            val signatures = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // apkContentsSigners gives the certificates that signed the contents of the
                // installed APK.
                packageInfo.signingInfo.apkContentsSigners
            } else {
                @Suppress("DEPRECATION")
                packageInfo.signatures
            }

            // An empty signer array returns null here, before signatures[0] could fail with an
            // index error.
            if (signatures.isEmpty()) {
                Log.e(TAG, "未找到应用签名")
                return null
            }

            // 计算第一个签名的哈希值
            val signature = signatures[0]
            // Only the first signer is hashed, so for a package with several signers the result
            // depends on array order. getAllSignatures covers every signer.
            calculateSignatureHash(signature, algorithm)

        } catch (e: PackageManager.NameNotFoundException) {
            // If the app's own package is not found, this is logged and mapped to null like any
            // other failure.
            Log.e(TAG, "应用未找到: ${e.message}")
            null
        } catch (e: Exception) {
            // Every other failure also becomes null, so this method does not throw to its callers.
            Log.e(TAG, "获取签名失败: ${e.message}")
            null
        }
    }

    /**
     * 计算签名的哈希值
     * 
     * @param signature 签名对象
     * @param algorithm 哈希算法
     * @return 哈希值（HEX格式）
     */
    private fun calculateSignatureHash(signature: Signature, algorithm: String): String {
        return try {
            // The algorithm name is a standard Java MessageDigest name. MD5, SHA-1 and SHA-256
            // give 16, 20 and 32 bytes, which are 32, 40 and 64 hex characters.
            val md = MessageDigest.getInstance(algorithm)
            val digest = md.digest(signature.toByteArray())
            bytesToHex(digest)
        } catch (e: NoSuchAlgorithmException) {
            // An unknown name such as "SHA256" does not reach the caller as an error. The hash is
            // computed with SHA-256 instead, while the verify results still carry the requested
            // name in algorithm.
            Log.e(TAG, "不支持的哈希算法: $algorithm")
            // 如果不支持指定算法，回退到SHA-256
            val md = MessageDigest.getInstance("SHA-256")
            val digest = md.digest(signature.toByteArray())
            bytesToHex(digest)
        }
    }

    /**
     * 获取签名的Base64格式
     * 
     * @param context Context
     * @return Base64格式的签名
     */
    fun getSignatureBase64(context: Context): String? {
        // Unlike the other readers, this always uses the deprecated GET_SIGNATURES flag whatever
        // the SDK level. It encodes the raw certificate bytes of the first signer, not a hash.
        return try {
            val packageName = context.packageName
            val packageInfo = context.packageManager.getPackageInfo(
                packageName,
                PackageManager.GET_SIGNATURES
            )

            if (packageInfo.signatures.isNotEmpty()) {
                // NO_WRAP keeps the Base64 output on one line, with no line breaks.
                Base64.encodeToString(packageInfo.signatures[0].toByteArray(), Base64.NO_WRAP)
            } else {
                null
            }
        } catch (e: Exception) {
            // Any failure is logged and gives null.
            Log.e(TAG, "获取Base64签名失败: ${e.message}")
            null
        }
    }

    /**
     * 获取所有签名（对于使用多签名的应用）
     * 
     * @param context Context
     * @param algorithm 哈希算法
     * @return 所有签名的哈希值列表
     */
    fun getAllSignatures(context: Context, algorithm: String = "SHA-256"): List<String> {
        // The list fills as signers are hashed. The catch below only logs, so an error partway
        // returns the hashes computed so far, and an early error returns an empty list.
        val signatures = mutableListOf<String>()

        try {
            val packageName = context.packageName
            
            // This uses the same SDK split as getCurrentSignature, and the flag and the signer
            // source must change together.
            val packageInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                context.packageManager.getPackageInfo(
                    packageName, 
                    PackageManager.GET_SIGNING_CERTIFICATES
                )
            } else {
                @Suppress("DEPRECATION")
                context.packageManager.getPackageInfo(
                    packageName,
                    PackageManager.GET_SIGNATURES
                )
            }

            val sigs = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                packageInfo.signingInfo.apkContentsSigners
            } else {
                @Suppress("DEPRECATION")
                packageInfo.signatures
            }

            // Each signer gets one hash, in the order the platform returns them, and all use the
            // same algorithm.
            for (sig in sigs) {
                val hash = calculateSignatureHash(sig, algorithm)
                signatures.add(hash)
            }

        } catch (e: Exception) {
            Log.e(TAG, "获取所有签名失败: ${e.message}")
        }

        return signatures
    }

    /**
     * 字节数组转HEX字符串
     */
    private fun bytesToHex(bytes: ByteArray): String {
        // Each byte becomes exactly two lowercase hex characters.
        val hex = StringBuilder()
        for (byte in bytes) {
            // Masking with 0xff undoes sign extension. Byte -1 becomes int -1, which masks to 255
            // and gives "ff" rather than "ffffffff".
            val hexValue = Integer.toHexString(0xff and byte.toInt())
            // Values below 16 give a single digit, for example 10 gives "a". The leading zero
            // turns it into "0a" and keeps the string at twice the byte count.
            if (hexValue.length == 1) {
                hex.append('0')
            }
            hex.append(hexValue)
        }
        return hex.toString()
    }

    /**
     * 打印签名信息
     */
    fun printSignatureInfo(context: Context) {
        // Logs at debug level only. Each value is fetched separately, and any null is printed as
        // the text null.
        Log.d(TAG, "=== 应用签名信息 ===")
        Log.d(TAG, "包名: ${context.packageName}")
        
        val algorithms = listOf("MD5", "SHA-1", "SHA-256")
        // MD5, SHA-1 and SHA-256 of the same first signer are logged side by side, one
        // getCurrentSignature call each.
        for (algo in algorithms) {
            val signature = getCurrentSignature(context, algo)
            Log.d(TAG, "$algo: $signature")
        }

        // The default SHA-256 hash of every signer is logged, numbered from 1 in the log.
        val allSignatures = getAllSignatures(context)
        Log.d(TAG, "所有签名数量: ${allSignatures.size}")
        allSignatures.forEachIndexed { index, sig ->
            Log.d(TAG, "签名${index + 1}: $sig")
        }

        val base64 = getSignatureBase64(context)
        Log.d(TAG, "Base64签名: $base64")
    }
}
