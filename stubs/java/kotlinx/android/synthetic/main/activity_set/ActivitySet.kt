// Stand-in for the kotlin-android-extensions synthetic properties of activity_set (Activity receiver),
// written from the layout's ids.
package kotlinx.android.synthetic.main.activity_set

import android.app.Activity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.solroro.thepalacemuseumdaily.R

/**
 * Each read calls findViewById anew, unlike the kotlin-android-extensions plugin, which caches
 * each view per Activity.
 */
val Activity.imNotch: ImageView get() = findViewById(R.id.imNotch)
val Activity.layout_all_data_close_iv: ImageView get() = findViewById(R.id.layout_all_data_close_iv)
val Activity.flAccount: FrameLayout get() = findViewById(R.id.flAccount)
val Activity.tvAccountStatus: TextView get() = findViewById(R.id.tvAccountStatus)
val Activity.flDayNight: FrameLayout get() = findViewById(R.id.flDayNight)
val Activity.tvDayNightStatus: TextView get() = findViewById(R.id.tvDayNightStatus)
val Activity.flSwitchAudio: FrameLayout get() = findViewById(R.id.flSwitchAudio)
val Activity.ivSwitchBg: ImageView get() = findViewById(R.id.ivSwitchBg)
val Activity.ivSwitch: ImageView get() = findViewById(R.id.ivSwitch)
val Activity.flClean: FrameLayout get() = findViewById(R.id.flClean)
val Activity.flAgreement: FrameLayout get() = findViewById(R.id.flAgreement)
val Activity.flAboutUs: FrameLayout get() = findViewById(R.id.flAboutUs)
val Activity.tvVersion: TextView get() = findViewById(R.id.tvVersion)
val Activity.flCleanLoading: FrameLayout get() = findViewById(R.id.flCleanLoading)
val Activity.ivLoading: ImageView get() = findViewById(R.id.ivLoading)
