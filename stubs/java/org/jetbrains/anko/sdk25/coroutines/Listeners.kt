// Stand-in for Anko's coroutine listeners (org.jetbrains.anko.sdk25.coroutines): a click handler
// lambda, run on the main thread.
package org.jetbrains.anko.sdk25.coroutines

import android.view.View

fun View.onClick(handler: (v: View?) -> Unit) {
    setOnClickListener { v -> handler(v) }
}
