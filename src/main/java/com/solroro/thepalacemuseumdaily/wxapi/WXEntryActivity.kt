package com.solroro.thepalacemuseumdaily.wxapi

import android.app.Activity
import android.os.Bundle
import com.solroro.thepalacemuseumdaily.Constant
import com.solroro.thepalacemuseumdaily.model.bean.ToEvent
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.greenrobot.eventbus.EventBus

/**
 * WeChat's answers come back here (the SDK starts `<package>.wxapi.WXEntryActivity`). The code of an
 * agreed sign-in goes to LoginView as TAG_WX_LOGIN; the screen shows nothing and closes at once.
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
        }
    }
}
