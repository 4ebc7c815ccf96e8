/*
 * Each test passes a body to onSuccess of an anonymous CallBack2 and records, in order, which of
 * its three hooks ran. Code 0 gives the data, code 401 empties the stored token and login type and
 * calls reLogin, other codes call fail with msg, and a body that is not JSON calls fail.
 */
package com.solroro.thepalacemuseumdaily.common.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.solroro.thepalacemuseumdaily.from20221129.CommonHelpKt;
import com.solroro.thepalacemuseumdaily.from20221129.okgo.CallBack2;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How CallBack2 routes the envelope {code, msg, data} of a Post answer. */
@RunWith(RobolectricTestRunner.class)
public class CallBack2EnvelopeTest {
    /**
     * JUnit makes a new test instance per method, so each test starts with an empty list.
     */
    private final List<String> calls = new ArrayList<>();

    private void answer(String body) {
        new CallBack2<Integer>() {
            @Override
            public void success(Integer data) {
                calls.add("success " + data);
            }

            @Override
            public void reLogin() {
                calls.add("reLogin");
            }

            @Override
            public void fail(String error) {
                calls.add("fail " + error);
            }
        }.onSuccess(new Response<>(body, OkGo.CLIENT.newCall(new Request.Builder().url("http://127.0.0.1/").build()), null));
    }

    @Test
    public void codeZeroGivesTheData() {
        answer("{\"code\":0,\"msg\":\"ok\",\"data\":1}");
        assertEquals(List.of("success 1"), calls);
    }

    @Test
    public void code401ClearsTheLoginAndAsksForANewOne() {
        // put(value, key): a token and a login type are stored so the test can see that a 401
        // empties both.
        CommonHelpKt.put("token", "TOKEN");
        CommonHelpKt.put("WXLOGIN", "LOGINTYPE");
        answer("{\"code\":401,\"msg\":\"用户凭证已过期\"}");
        assertEquals(List.of("reLogin"), calls);
        // The default "x" would be returned for a missing key, so "" shows that the values were
        // overwritten with empty strings.
        assertEquals("", CommonHelpKt.findPreference("TOKEN", "x"));
        assertEquals("", CommonHelpKt.findPreference("LOGINTYPE", "x"));
    }

    @Test
    public void otherCodeFailsWithTheMessage() {
        answer("{\"code\":400,\"msg\":\"内容不存在\"}");
        assertEquals(List.of("fail 内容不存在"), calls);
        calls.clear();
        // code 1 with a message other than the expired login fails too, so the caller's spinner stops
        answer("{\"code\":1,\"msg\":\"操作失败\"}");
        assertEquals(List.of("fail 操作失败"), calls);
    }

    @Test
    public void bodyThatDoesNotParseFails() {
        // Only the count and the "fail " prefix are checked, since the parser's error text is not
        // fixed.
        answer("<html>");
        assertEquals(1, calls.size());
        assertTrue(calls.get(0).startsWith("fail "));
    }
}
