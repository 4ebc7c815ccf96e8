// Stand-in for the kotlin-android-extensions synthetic properties of activity_account (Activity receiver),
// written from the layout's ids.
package kotlinx.android.synthetic.main.activity_account

import android.app.Activity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.solroro.thepalacemuseumdaily.R

val Activity.imNotch: ImageView get() = findViewById(R.id.imNotch)
val Activity.layout_all_data_search_iv: ImageView get() = findViewById(R.id.layout_all_data_search_iv)
val Activity.tvLoginStatus: TextView get() = findViewById(R.id.tvLoginStatus)
val Activity.flLogout: FrameLayout get() = findViewById(R.id.flLogout)
val Activity.flSignOut: FrameLayout get() = findViewById(R.id.flSignOut)
