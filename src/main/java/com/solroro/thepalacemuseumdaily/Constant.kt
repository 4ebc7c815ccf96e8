/*
 * Groups the string keys, two agreement page URLs, a default music URL, numeric duration values,
 * integer action codes and menu labels that the app shares.
 */
package com.solroro.thepalacemuseumdaily

object Constant {
    const val REFRESH_COLLECT_LIST = "REFRESH_COLLECT_LIST"
    const val MUSIC = "music"
    const val AGREEMENTURL = "https://docs.example/app/agreement_android.html"
    const val AGREEMENTURL1 = "https://docs.example/app/service_agreement_android.html"
    const val LOGOUT = "LOGOUT"
    const val WBLOGIN = "WBLOGIN"
    const val WXLOGIN = "WXLOGIN"

    const val TOKEN = "TOKEN"

    const val LOGINTYPE = "LOGINTYPE"

    const val LOGINSUCCESS = "LOGINSUCCESS"
    const val DAYNIGHT ="DAYNIGHT"

    /**
     * Each DELAYDURATIONn holds the Long value n, so a renamed constant must keep its name and
     * value matching. DELAYDURATION201 is one more than DELAYDURATION200.
     */
    const val DELAYDURATION0 = 0L
    const val DELAYDURATION16 = 16L
    const val DELAYDURATION100 = 100L
    const val DELAYDURATION150 = 150L
    const val DELAYDURATION160 = 160L
    const val DELAYDURATION200 = 200L
    const val DELAYDURATION201 = 201L
    const val DELAYDURATION300 = 300L

    const val DELAYDURATION400 = 400L
    const val DELAYDURATION500 = 500L
    const val DELAYDURATION600 = 600L
    const val DELAYDURATION800 = 800L
    const val DELAYDURATION1000 = 1000L
    const val DELAYDURATION1200 = 1200L
    const val DELAYDURATION2000 = 2000L

    const val DELAYDURATION4500 = 4500L

    const val CALENDAR_DATE ="CALENDAR_DATE"
    /**
     * The DURATIONn set follows the same name-equals-value pattern. DURATION1 and DURATION30 have
     * no DELAYDURATION counterpart.
     */
    const val DURATION0 = 0L
    const val DURATION1 = 1L
    const val DURATION30 = 30L
    const val DURATION50 = 50L
    const val DURATION100 = 100L
    const val DURATION200 = 200L
    const val DURATION300 = 300L
    const val DURATION400 = 400L
    const val DURATION500 = 500L
    const val DURATION800 = 800L
    const val DURATION1000 = 1000L


    const val CONTENTCLICK = "click"
    const val CONTENTURI = "uri"

    /**
     * The codes 16, 17 and 18 are consecutive and distinct, so a new code must not reuse any of
     * them.
     */
    const val COLLECTION_CONTENT = 16
    const val EDIT_CONTENT = 17
    const val SHARE = 18
    const val SHAREURL = "shareUrl"
    const val TAG_WX_LOGIN = "TAG_WX_LOGIN"
    const val TIPSHOW = "tipShow"
    const val MUSIC_DEF_URL = "https://media.example/music/yangguanqu.mp3"
    /**
     * Unlike its neighbours, this is a plain val rather than a const, so it is read from the
     * object at runtime instead of being inlined.
     */
    val INFINITE = "infinite_version"

    /**
     * Two display labels; callers depend on their order by index.
     */
    val dropText = arrayOf("使用建议","遇到问题")

}
