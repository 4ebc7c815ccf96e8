/*
 * Binds ImgBean rows into a grid item that has a delete icon, a progress overlay and a rounded
 * image. Rows of type 0 get no delete icon and no progress. Other rows show progress only after
 * showPb(true). A url of "def" shows the add-image drawable instead of loading a url.
 */
package com.solroro.thepalacemuseumdaily.from20221129

import android.content.Context
import android.widget.FrameLayout
import android.widget.ImageView

import com.solroro.thepalacemuseumdaily.R
import com.makeramen.roundedimageview.RoundedImageView

class ImgAdapter(context: Context) : BaseAdapter<ImgBean>(context) {
    private var mShow = false

    override fun getLayoutId(): Int {
        return R.layout.item_add_img
    }

    override fun holder(holder: VH, position: Int) {
        val ivDel = holder.get<ImageView>(R.id.ivDel, true)
        val riv = holder.get<RoundedImageView>(R.id.rivImg, true)
        val cpb = holder.get<CircleProgressBar>(R.id.cpb)
        val flPd = holder.get<FrameLayout>(R.id.flPb)
        bean?.apply {
            if (mShow && type != 0) {
                flPd.show()
                // The percentage comes from current over total, for example 512 of 2048 gives 0.25
                // × 100 = 25.
                cpb.setProgress((current.toFloat() / total * 100).toInt())
            } else {
                flPd.gone()
            }
            if (type == 0) {
                ivDel.gone()
            } else {
                ivDel.show()
            }
            if (url == "def") {
                riv.setImageResource(R.drawable.ic_add_img)
            } else {
                loadImageInto(url, riv)
            }
        }
    }

    /**
     * The flag is only stored and is read when rows are next bound, so the list must be refreshed
     * before it takes effect.
     */
    fun showPb(show: Boolean) {
        mShow = show
    }
}
