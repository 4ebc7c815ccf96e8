// Stand-in for the kotlin-android-extensions synthetic properties of layout_login_view (View receiver),
// written from the layout's ids.
package kotlinx.android.synthetic.main.layout_login_view.view

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.solroro.thepalacemuseumdaily.R

val View.ivBg: ImageView get() = findViewById(R.id.ivBg)
val View.flType: FrameLayout get() = findViewById(R.id.flType)
val View.ivWx: ImageView get() = findViewById(R.id.ivWx)
val View.ivSina: ImageView get() = findViewById(R.id.ivSina)
