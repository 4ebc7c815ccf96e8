/*
 * Parses the response the same way as CallBack: the body is read as BaseData and its data is
 * parsed again as the subclass's type argument T. On top of that it handles sessions. Code 0 calls
 * success, and code 401 resets ConstantKt state and calls reLogin, as one code-1 case also does.
 * Other codes call fail with msg. Exceptions and transport errors end in fail with the request
 * URL.
 */
package com.solroro.thepalacemuseumdaily.from20221129.okgo;

import com.solroro.thepalacemuseumdaily.ConstantKt;
import com.solroro.thepalacemuseumdaily.from20221129.CommonHelpKt;
import com.solroro.thepalacemuseumdaily.from20221129.okgo.interfaces.ICallBack2;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class CallBack2<T> extends StringCallback implements ICallBack2<T> {
    @SuppressWarnings("unchecked")
    @Override
    public void onSuccess(Response response) {
        try {
            Type superclass = getClass().getGenericSuperclass();
            Type type = ((ParameterizedType) superclass).getActualTypeArguments()[0];
            Type finalNeedType = new ParameterizedTypeImpl(BaseData.class, new Type[]{type}).getActualTypeArguments()[0];
            BaseData<T> baseData = CommonHelpKt.getGson().fromJson((String) response.body(), BaseData.class);
            String json = CommonHelpKt.getGson().toJson(baseData.getData());
            T result = CommonHelpKt.getGson().fromJson(json, finalNeedType);
            switch (baseData.getCode()) {
                case 0:
                    success(result);
                    break;
                case 401:
                    // clear runs before reLogin, so reLogin starts with ConstantKt's state already
                    // reset.
                    ConstantKt.clear();
                    reLogin();
                    break;
                // A code of 1 re-logins only for the expired-credential message; any other message
                // with code 1 goes to fail with msg.
                case 1:
                    if (baseData.getMsg().equals("用户凭证已过期")) {
                        ConstantKt.clear();
                        reLogin();
                    } else {
                        fail(baseData.getMsg());
                    }
                    break;
                default:
                    fail(baseData.getMsg());
            }
        } catch (Exception e) {
            // Parsing failed, but the raw body is still searched for the expired-credential text.
            // A match clears ConstantKt's state without calling reLogin, and fail runs either way.
            if (response.body().toString().contains("用户凭证已过期")) {
                ConstantKt.clear();
            }
            fail("请求成功,但是出现其他错误 " + response.getRawCall().request().url() + "\n" + e);
            CommonHelpKt.p("BaseData Exception " + e + "\n" + response.getRawCall().request().url());
        }
    }

    @Override
    public void onError(Response<String> response) {
        fail("接口请求报错 " + response.getRawCall().request().url() + "\n" + response.body());
    }
}
