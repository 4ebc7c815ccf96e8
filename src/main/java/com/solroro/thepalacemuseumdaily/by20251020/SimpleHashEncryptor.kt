/*
 * Rotates ASCII letters by 5 within 26 and digits by 5 within 10, and leaves every other character
 * unchanged. decrypt applies the opposite shift, so decrypt(encrypt(s)) returns s.
 */
package com.solroro.thepalacemuseumdaily.by20251020

object SimpleHashEncryptor {

    // 固定的偏移量，用于轻度加密
    private const val SHIFT_AMOUNT = 5

    /**
     * 加密方法 - 对文本每个字符应用偏移
     */
    fun encrypt(plainText: String): String {
        return plainText.map { char ->
            when (char) {
                in 'a'..'z' -> shiftChar(char, 'a', 26, SHIFT_AMOUNT)
                in 'A'..'Z' -> shiftChar(char, 'A', 26, SHIFT_AMOUNT)
                in '0'..'9' -> shiftChar(char, '0', 10, SHIFT_AMOUNT)
                else -> char // 保持特殊字符不变
            }
        }.joinToString("")
    }

    /**
     * 解密方法 - 反向偏移字符
     */
    fun decrypt(encryptedText: String): String {
        return encryptedText.map { char ->
            when (char) {
                in 'a'..'z' -> shiftChar(char, 'a', 26, -SHIFT_AMOUNT)
                in 'A'..'Z' -> shiftChar(char, 'A', 26, -SHIFT_AMOUNT)
                in '0'..'9' -> shiftChar(char, '0', 10, -SHIFT_AMOUNT)
                else -> char // 保持特殊字符不变
            }
        }.joinToString("")
    }

    /**
     * 字符偏移助手函数
     */
    private fun shiftChar(char: Char, base: Char, range: Int, shift: Int): Char {
        // For example, 'y' with shift 5 gives (24+5)%26=3, which is 'd'. '2' with shift -5 gives
        // (2-5)%10=-3, because Kotlin's % keeps the sign, so the next step adds 10 to get '7'.
        val offset = (char - base + shift) % range
        val adjustedOffset = if (offset < 0) offset + range else offset
        return base + adjustedOffset
    }
}
