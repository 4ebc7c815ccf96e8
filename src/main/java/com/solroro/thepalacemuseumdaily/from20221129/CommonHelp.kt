package com.solroro.thepalacemuseumdaily.from20221129

import android.app.Application
import android.util.Log

/** The application, set at start; the "myPrefs" preferences (PrefsProvider) read it. */
var mApp: Application? = null

/** Debug print to the log. */
fun p(msg: Any?) {
    Log.d("p", msg.toString())
}
