package com.valnezo.api.http;

import static com.valnezo.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valnezo.TestSupport;
import com.valnezo.api.ApiClient;
import com.valnezo.api.HotKeywordFetcher;
import com.valnezo.sdk.ValnezoSdkCore;
import com.valnezo.sdk.listener.DataListener;
import com.valnezo.stub.StandInServer;
import com.valnezo.util.CodecUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Test
    public void firstRequestWaitsForTheOpenIdOfTheUser() throws Exception {
        StandInServer server = TestSupport.initSdk();
        ApiClient client = ValnezoSdkCore.getApiClient();
        final List<String> keywords = new ArrayList<>();
        new HotKeywordFetcher(client).fetchHotKeywords(new DataListener() {
            @Override
            public void onItemsLoaded(List<String> items) {
                keywords.addAll(items);
            }

            @Override
            public void onError(int code, String error) {
                keywords.add("error " + code);
            }
        });
        await(() -> !keywords.isEmpty());

        // The keywords came back signed with the openid that /user/auth gave for this app and
        // third_key.
        assertEquals(Arrays.asList("hello", "thanks", "good night", "congrats", "circle"), keywords);
        assertEquals(1, server.count("/vendor/user/auth"));
        assertEquals(CodecUtils.md5(TestSupport.APP_ID + ":" + TestSupport.USER_ID).toLowerCase(),
                ((ApiClient.OpenIdentity) ((RequestHandler) client).identity).openId);
        assertTrue(((RequestHandler) client).requestQueue.isEmpty());
    }

    @Test
    public void keywordReplyWithoutDataIs404() throws Exception {
        TestSupport.initSdk();
        final int[] code = {0};
        ApiClient client = new ApiClient(new com.valnezo.sdk.AppInfo("a", "s")) {
            @Override
            public void get(String relPath, java.util.Map<String, String> params,
                            HttpRequest.HttpCallback<String> callback) {
                callback.callSuccess("{\"status\":0}");
            }
        };
        new HotKeywordFetcher(client).fetchHotKeywords(new DataListener() {
            @Override
            public void onItemsLoaded(List<String> items) {
            }

            @Override
            public void onError(int c, String error) {
                code[0] = c;
            }
        });
        assertEquals(404, code[0]);
    }
}
