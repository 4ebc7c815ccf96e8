package com.solroro.thepalacemuseumdaily.by20251020

/**
 * SO文件信息数据类
 */
data class SoFileInfo(
    val name: String,
    val path: String,
    val size: Long,
    val compressedSize: Long,
    val architecture: String,
    val hash: String
)
