/*
 * Lets the user pick a day or night theme or follow the system. It keeps two fields: dayNight
 * (which row is ticked) and currentStatus (whether the follow-system switch is on). onCreate
 * copies ThemeController's state into them, snaps the switch into place with no delay and draws
 * the ticks. Each click handler updates the fields, passes the new mode to ThemeController,
 * redraws through setDayNight and slides the switch with resetSoundIco when currentStatus changes.
 * Every setDayNight call also posts a DAYNIGHT ToEvent on EventBus.
 */
package com.solroro.thepalacemuseumdaily.business.set

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.LinearLayout
import com.solroro.thepalacemuseumdaily.App
import com.solroro.thepalacemuseumdaily.R
import com.solroro.thepalacemuseumdaily.base.BaseUmengAction
import com.solroro.thepalacemuseumdaily.common.utils.ThemeController
import com.solroro.thepalacemuseumdaily.from20221129.dip2px
import com.solroro.thepalacemuseumdaily.from20221129.vClick
import com.solroro.thepalacemuseumdaily.model.bean.ToEvent
import com.nineoldandroids.animation.ObjectAnimator
import kotlinx.android.synthetic.main.activity_day_night.*
import org.greenrobot.eventbus.EventBus

class DayNightActivity : BaseUmengAction() {
    // 0 未选中 1白天 2 夜间
    private var dayNight = 0
    // 3 跟随系统 4 手动选择
    private var currentStatus = 0
    /**
     * Set by onNotchCreate and read once in onCreate to decide whether the status-bar spacer is
     * shown.
     */
    private var isNotchCreate = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_day_night)
        dark()
        if (isNotchCreate){
            imNotch.visibility = View.VISIBLE
            val lp2 = imNotch.layoutParams as LinearLayout.LayoutParams
            lp2.height = App.statusBarHeight
            imNotch.layoutParams = lp2
        }
        click()
        // If the state matches none of the three, both fields stay 0. Neither branch below then
        // runs, and setDayNight shows the follow-system state.
        if (ThemeController.get().state == ThemeController.State.AUTO) {
            currentStatus = 3
        } else if (ThemeController.get().state == ThemeController.State.WHITE) {
            dayNight = 1
            currentStatus = 4
        } else if (ThemeController.get().state == ThemeController.State.DARK) {
            dayNight = 2
            currentStatus = 4
        }
        // In follow-system mode neither row is selected; setDayNight then shows the
        // follow-system state.
        if (currentStatus == 3) {
            dayNight = 0
            resetSoundIco(0)
        } else if (currentStatus == 4){
            if (dayNight == 0){
                dayNight = 1
                // performClick runs the row handler set in click(), so this relies on click()
                // having run first. Because currentStatus is already 4, that handler does not move
                // the switch.
                llDay.performClick()
            }else{
                llNight.performClick()
            }
            // A delay and duration of 0 make the switch jump straight to its off position with no
            // visible slide.
            resetSoundIco(0)
        }
        // Draws the ticks and posts the DAYNIGHT event for the state read above.
        setDayNight()
    }
    override fun onNotchCreate(activity: Activity) {
        super.onNotchCreate(activity)
        isNotchCreate = true
    }
    private fun click(){
        layout_all_data_search_iv.vClick {
            finish()
        }
        flFollow.vClick {
            // Toggles between follow-system (3) and manual (4). From the initial 0, a tap goes to
            // 3.
            currentStatus = if (currentStatus == 3) 4 else 3
            App.playSound(App.mClickSound)
            resetSoundIco()
            if (currentStatus == 3) {
                ThemeController.get().changeToNextState(ThemeController.State.AUTO)
                dayNight = 0
                setDayNight()
            } else if (currentStatus == 4){
                // Leaving follow-system mode defaults the manual choice to day.
                dayNight = 1
                ThemeController.get().changeToNextState(ThemeController.State.WHITE)
                setDayNight()
            }
        }
        llDay.vClick {
            App.playSound(App.mClickSound)
            dayNight = 1
            ThemeController.get().changeToNextState(ThemeController.State.WHITE)
            setDayNight()
            // Picking a row while following the system switches to manual mode and slides the
            // switch off. In manual mode the switch stays where it is.
            if (currentStatus == 3){
                currentStatus = 4
                resetSoundIco()
            }
        }
        llNight.vClick {
            App.playSound(App.mClickSound)
            dayNight = 2
            ThemeController.get().changeToNextState(ThemeController.State.DARK)
            setDayNight()
            if (currentStatus == 3){
                currentStatus = 4
                resetSoundIco()
            }
        }
    }
    /**
     * One value serves as both the background swap delay and the slide duration. Taps use the
     * default of 200 ms, and onCreate passes 0. With status 3 the knob moves from 0 to 16dp and
     * gets bg_switch. Any other status moves it from 16dp back to 0 with bg_switch2.
     */
    private fun resetSoundIco(dedayTime:Long = 200){
        var duration = dedayTime.toLong()
        val objectAnimator: ObjectAnimator = if (currentStatus == 3){
            // The background is posted with the same delay as the slide length, so it changes
            // about when the slide ends.
            Handler().postDelayed({
                ivSwitchBg.setBackgroundResource(R.drawable.bg_switch)
            }, duration)
            ObjectAnimator.ofFloat(ivSwitch, "translationX", 0f, dip2px(16f).toFloat())
        } else {
            Handler().postDelayed({
                ivSwitchBg.setBackgroundResource(R.drawable.bg_switch2)
            }, duration)
            ObjectAnimator.ofFloat(ivSwitch, "translationX", dip2px(16f).toFloat(),0f)
        }
        objectAnimator.duration = duration
        objectAnimator.start()
    }
    /**
     * A dayNight of 1 ticks day and 2 ticks night. Any other value, such as 0 in follow-system
     * mode, clears both. Each case posts a DAYNIGHT ToEvent with the matching label.
     */
    private fun setDayNight(){
        if (dayNight == 1){
            ivDay.setImageResource(R.drawable.ic_select)
            ivNight.setImageResource(R.drawable.ic_unselect)
            EventBus.getDefault().post(ToEvent("DAYNIGHT", "日"))
        }else if (dayNight==2){
            ivDay.setImageResource(R.drawable.ic_unselect)
            ivNight.setImageResource(R.drawable.ic_select)
            EventBus.getDefault().post(ToEvent("DAYNIGHT", "夜"))
        }else{
            ivDay.setImageResource(R.drawable.ic_unselect)
            ivNight.setImageResource(R.drawable.ic_unselect)
            EventBus.getDefault().post(ToEvent("DAYNIGHT", "跟随系统"))
        }
    }
}
