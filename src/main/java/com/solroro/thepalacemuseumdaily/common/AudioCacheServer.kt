/*
 * Provides one lazily built HttpProxyCacheServer that caches audio under the app's external music
 * directory and names each cached file after the last path segment of its URL.
 */
package com.solroro.thepalacemuseumdaily.common

import com.danikula.videocache.HttpProxyCacheServer
import com.danikula.videocache.file.FileNameGenerator
import com.solroro.thepalacemuseumdaily.App
import java.io.File

object AudioCacheServer {
    //缓存大小单位 1 GB
    private const val maxCache = 1024 * 1024 * 1024

    /**
     * 创建缓存服务器
     */
    private fun initServer(): HttpProxyCacheServer {
        return HttpProxyCacheServer.Builder(App.instance)
            .cacheDirectory(getAudioCacheDir())     // 设置缓存存放的文件目录
            .maxCacheSize(maxCache * 2L)            // 设置本地音频最大缓存大小 2 GB
            .fileNameGenerator(MyFileNameGenerator())
            .build()
    }

    /**
     * Built on first access, so App.instance must already be set by then.
     */
    val proxy: HttpProxyCacheServer by lazy {
        initServer()
    }

    /**
     * 获取音频缓存的文件夹
     */
    private fun getAudioCacheDir(): File {
        return File(App.instance.getExternalFilesDir("music"), "audio-cache")
    }

    fun getUrlFileName(url: String): String{
        // Example: for host/a/song.mp3?t=1 the search for '/' stops before the '?', which gives
        // song.mp3; without a query, the text after the last '/' is used.
        val index = url.lastIndexOf('?')
        return if(index > 1) {
            url.substring(url.lastIndexOf('/', index) + 1, index)
        } else {
            url.substring(url.lastIndexOf('/') + 1)
        }
    }
    /**
     * 以url中的文件名作为缓存文件名
     */
    private class MyFileNameGenerator : FileNameGenerator {
        override fun generate(url: String): String {
            // URLs that share a file name but differ in host or query map to the same cache file.
            return getUrlFileName(url)
        }
    }
}
