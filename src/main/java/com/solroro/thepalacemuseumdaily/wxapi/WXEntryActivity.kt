package com.solroro.thepalacemuseumdaily.wxapi

import android.app.Activity
import android.os.Bundle
import com.solroro.thepalacemuseumdaily.Constant
import com.solroro.thepalacemuseumdaily.R
import com.solroro.thepalacemuseumdaily.business.share.ShareAction
import com.solroro.thepalacemuseumdaily.common.widget.MSToast
import com.solroro.thepalacemuseumdaily.model.bean.ToEvent
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.umeng.analytics.MobclickAgent
import org.greenrobot.eventbus.EventBus

/**
 * WeChat's answers come back here (the SDK starts `<package>.wxapi.WXEntryActivity`). The code of an
 * agreed sign-in goes to LoginView as TAG_WX_LOGIN; a sent share shows the success message and is
 * counted under the scene ShareAction chose. The screen shows nothing and closes at once.
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER", false).handleIntent(intent, this)
        finish()
    }

    override fun onResp(resp: BaseResp) {
        if (resp is SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            EventBus.getDefault().post(ToEvent(Constant.TAG_WX_LOGIN, resp.code))
        } else if (resp is SendMessageToWX.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            MSToast.getInstance().show(getString(R.string.share_success))
            MobclickAgent.onEvent(this, "Share", hashMapOf("Platform" to ShareAction.mShareCategory))
        }
    }
}
