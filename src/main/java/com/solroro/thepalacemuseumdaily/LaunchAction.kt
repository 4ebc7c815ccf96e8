package com.solroro.thepalacemuseumdaily

import android.os.Bundle
import com.evlalor.common.manager.ActivityManager
import com.evlalor.common.manager.SharePreferenceManager
import com.solroro.thepalacemuseumdaily.base.BaseUmengAction
import com.solroro.thepalacemuseumdaily.business.guide.v3.GuideActionV3
import com.solroro.thepalacemuseumdaily.business.home.HomeAction
import com.solroro.thepalacemuseumdaily.by20251020.RuntimeSecurityMonitor
import com.solroro.thepalacemuseumdaily.by20251020.SecurityManager
import com.solroro.thepalacemuseumdaily.by20251020.SecurityResponseHandler
import com.solroro.thepalacemuseumdaily.by20251020.SecurityStatus
import com.solroro.thepalacemuseumdaily.by20251020.SimpleAntiDebug
import com.solroro.thepalacemuseumdaily.by20251020.SoInjectProtector
import com.solroro.thepalacemuseumdaily.by20251020.SoIntegrityManager
import com.vector.update_app.utils.AppUpdateUtils

/**
 * The launcher: starts the app's security protection and checks, then opens the guide on the first
 * start of this version and the home screen afterwards.
 */
class LaunchAction : BaseUmengAction() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_launch)

        SoIntegrityManager.initialize(applicationContext)
        SoInjectProtector.install(applicationContext)
        SimpleAntiDebug.startProtection()
        RuntimeSecurityMonitor.startMonitoring(applicationContext)
        // checks: application signature, debuggable build, emulator
        val result = SecurityManager.performSecurityCheck(this)
        if (!result.passed) {
            SecurityResponseHandler.handleSecurityBreach(
                this, SecurityStatus(
                    isSignatureValid = result.checks[0].passed,
                    isDebuggerAttached = !result.checks[1].passed,
                    isEnvironmentSafe = result.checks[2].passed
                )
            )
            return
        }
        window.decorView.postDelayed({
            if (isFinishing) return@postDelayed
            val firstStart = SharePreferenceManager.get("guide_version", 0) != AppUpdateUtils.getVersionCode(this)
            ActivityManager.start(this, if (firstStart) GuideActionV3::class.java else HomeAction::class.java)
            finish()
        }, 1500)
    }
}
