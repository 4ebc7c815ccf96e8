/*
 * Turns an OkGo string response into a typed result. The body is read as a BaseData envelope, and
 * its data is written back to JSON and parsed again as the subclass's type argument T. Code 0 then
 * calls success, and any other code calls fail with msg. Exceptions and transport errors also end
 * in fail, with the request URL in the text.
 */
package com.solroro.thepalacemuseumdaily.from20221129.okgo;

import com.solroro.thepalacemuseumdaily.from20221129.CommonHelpKt;
import com.solroro.thepalacemuseumdaily.from20221129.okgo.interfaces.ICallBack;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class CallBack<T> extends StringCallback implements ICallBack<T> {

    @SuppressWarnings("unchecked")
    @Override
    public void onSuccess(Response response) {
        try {
            // T is read from the immediate superclass, so the concrete class must extend
            // CallBack<X> directly, as an anonymous new CallBack<Foo>(){} does. A raw subclass
            // makes the cast throw, which ends in fail.
            Type superclass = getClass().getGenericSuperclass();
            Type type = ((ParameterizedType) superclass).getActualTypeArguments()[0];
            Type finalNeedType = new ParameterizedTypeImpl(BaseData.class, new Type[]{type}).getActualTypeArguments()[0];
            BaseData<T> baseData = CommonHelpKt.getGson().fromJson((String) response.body(), BaseData.class);
            String json = CommonHelpKt.getGson().toJson(baseData.getData());
            T result = CommonHelpKt.getGson().fromJson(json, finalNeedType);
            if (baseData.getCode() != 0) {
                fail(baseData.getMsg());
            } else {
                success(result);
            }
        } catch (Exception e) {
            fail("请求成功,但是出现其他错误 "+response.getRawCall().request().url()+"\n"+e);
            CommonHelpKt.p("BaseData Exception " + e + "\n" + response.getRawCall().request().url());
        }
    }

    @Override
    public void onError(Response<String> response) {
        fail("接口请求报错 " +response.getRawCall().request().url()+"\n"+ response.body());
    }
}
