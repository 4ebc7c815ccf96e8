package com.solroro.thepalacemuseumdaily.common.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.solroro.thepalacemuseumdaily.from20221129.CommonHelpKt;
import com.solroro.thepalacemuseumdaily.from20221129.okgo.CallBack;
import com.solroro.thepalacemuseumdaily.from20221129.okgo.Post;
import com.solroro.thepalacemuseumdaily.model.bean.UserBean;
import com.solroro.thepalacemuseumdaily.model.response.MainDataResponse;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xutils.http.RequestParams;

import server.BackendServer;

/** The app's two HTTP paths (Api on xUtils, Post on OkGo) against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BackendRequestTest {
    private static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = BackendServer.start(0);
        System.setProperty("api.base", server.base());
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty("api.base");
        server.stop();
    }

    /** Runs the main looper until done holds, as the app's callbacks arrive there. */
    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("no answer");
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void contentOfADateReachesTheModel() throws Exception {
        String today = LocalDate.now().toString();
        RequestParams params = Api.CONTENT.buildParams();
        params.addBodyParameter("m", "get_contents");
        params.addBodyParameter("onlyDate", today);
        MainDataResponse[] result = new MainDataResponse[1];
        boolean[] called = {false};
        Api.CONTENT.send(params, MainDataResponse.class, r -> { result[0] = r; called[0] = true; });
        await(() -> called[0]);

        assertEquals(1, result[0].size());
        assertEquals(today, result[0].get(0).content_date);
        assertTrue(result[0].get(0).content_image.startsWith(server.base()));
    }

    @Test
    public void signedInCallCarriesTheStoredToken() throws Exception {
        String[] login = new String[1];
        Post.INSTANCE.post(Post.INSTANCE.getWxLogin() + "?grant_type=mobile&mobile=MRGG_WX@code", new HashMap<>(),
                new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        login[0] = response.body();
                    }
                });
        await(() -> login[0] != null);
        CommonHelpKt.put(CommonHelpKt.getGson().fromJson(login[0], UserBean.class).getAccess_token(), "TOKEN");

        Object[] liked = new Object[1];
        Post.INSTANCE.get(Post.INSTANCE.isLike() + "1001", new CallBack<Integer>() {
            @Override
            public void success(Integer data) {
                liked[0] = data;
            }

            @Override
            public void fail(String error) {
                liked[0] = error;
            }
        });
        await(() -> liked[0] != null);

        assertEquals(0, liked[0]);
    }
}
