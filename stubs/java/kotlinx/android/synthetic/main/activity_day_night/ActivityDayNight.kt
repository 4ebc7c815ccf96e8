// Stand-in for the kotlin-android-extensions synthetic properties of activity_day_night (Activity receiver),
// written from the layout's ids.
package kotlinx.android.synthetic.main.activity_day_night

import android.app.Activity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import com.solroro.thepalacemuseumdaily.R

/**
 * Each read calls findViewById anew, unlike the kotlin-android-extensions plugin, which caches
 * each view per Activity.
 */
val Activity.imNotch: ImageView get() = findViewById(R.id.imNotch)
val Activity.layout_all_data_search_iv: ImageView get() = findViewById(R.id.layout_all_data_search_iv)
val Activity.flFollow: FrameLayout get() = findViewById(R.id.flFollow)
val Activity.ivSwitchBg: ImageView get() = findViewById(R.id.ivSwitchBg)
val Activity.ivSwitch: ImageView get() = findViewById(R.id.ivSwitch)
val Activity.llDay: LinearLayout get() = findViewById(R.id.llDay)
val Activity.ivDay: ImageView get() = findViewById(R.id.ivDay)
val Activity.llNight: LinearLayout get() = findViewById(R.id.llNight)
val Activity.ivNight: ImageView get() = findViewById(R.id.ivNight)
