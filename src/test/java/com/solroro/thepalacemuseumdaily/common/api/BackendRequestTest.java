/*
 * Each test sends one request and blocks in await until its callback fills a one-element array.
 * The array is needed because Java lambdas and anonymous classes can only write through
 * effectively final references. The first test checks that a date query on Api.CONTENT is parsed
 * into MainDataResponse. The second logs in through Post, stores the returned access token under
 * TOKEN, and checks that a signed-in like query answers 0.
 */
package com.solroro.thepalacemuseumdaily.common.api;

import static com.solroro.thepalacemuseumdaily.AwaitKt.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.solroro.thepalacemuseumdaily.BackendTest;
import com.solroro.thepalacemuseumdaily.from20221129.CommonHelpKt;
import com.solroro.thepalacemuseumdaily.from20221129.okgo.CallBack;
import com.solroro.thepalacemuseumdaily.from20221129.okgo.Post;
import com.solroro.thepalacemuseumdaily.model.bean.UserBean;
import com.solroro.thepalacemuseumdaily.model.response.MainDataResponse;

import java.time.LocalDate;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xutils.http.RequestParams;

/** The app's two HTTP paths (Api on xUtils, Post on OkGo) against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BackendRequestTest extends BackendTest {

    @Test
    public void contentOfADateReachesTheModel() throws Exception {
        // The test expects the server to answer with exactly one entry dated today.
        String today = LocalDate.now().toString();
        RequestParams params = Api.CONTENT.buildParams();
        params.addBodyParameter("m", "get_contents");
        params.addBodyParameter("onlyDate", today);
        MainDataResponse[] result = new MainDataResponse[1];
        boolean[] called = {false};
        // The flag, not the result, ends the wait, so a null response would still stop the polling
        // and then fail at the size check.
        Api.CONTENT.send(params, MainDataResponse.class, r -> { result[0] = r; called[0] = true; });
        await(() -> called[0]);

        assertEquals(1, result[0].size());
        assertEquals(today, result[0].get(0).content_date);
        // The served image URLs begin with the same server's base, so later image loads reach that
        // server.
        assertTrue(result[0].get(0).content_image.startsWith(server.base()));
    }

    @Test
    public void signedInCallCarriesTheStoredToken() throws Exception {
        String[] login = new String[1];
        // The login parameters travel in the URL; the form map is empty.
        Post.INSTANCE.post(Post.INSTANCE.getWxLogin() + "?grant_type=mobile&mobile=MRGG_WX@code", new HashMap<>(),
                new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        login[0] = response.body();
                    }
                });
        await(() -> login[0] != null);
        // put takes the value first and the key second; the same order is used in
        // CallBack2EnvelopeTest.
        CommonHelpKt.put(CommonHelpKt.getGson().fromJson(login[0], UserBean.class).getAccess_token(), "TOKEN");

        Object[] liked = new Object[1];
        // The like query is addressed by appending the content id 1001 to the isLike path.
        Post.INSTANCE.get(Post.INSTANCE.isLike() + "1001", new CallBack<Integer>() {
            @Override
            public void success(Integer data) {
                liked[0] = data;
            }

            @Override
            public void fail(String error) {
                // Storing the error text also ends the wait, so a failed call shows up as a wrong
                // value in the assertion instead of a time-out.
                liked[0] = error;
            }
        });
        await(() -> liked[0] != null);

        // 0 is boxed to an Integer and compared by equals with the stored data.
        assertEquals(0, liked[0]);
    }
}
