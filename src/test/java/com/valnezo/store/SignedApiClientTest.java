package com.valnezo.store;

import static com.valnezo.TestSupport.await;
import static org.junit.Assert.assertEquals;

import com.valnezo.TestSupport;
import com.valnezo.api.ApiClient;
import com.valnezo.api.http.HttpRequest;
import com.valnezo.concurrent.TaskCallback;
import com.valnezo.sdk.ValnezoSdkCore;
import com.valnezo.stub.StandInServer;
import com.valnezo.util.AlarmScheduler;
import com.valnezo.util.CodecUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SignedApiClientTest {

    /** One signed store request; the stand-in answers only with a valid token and signature. */
    static String newCount(SignedApiClient client) throws Exception {
        final String[] body = {null};
        client.get("/new-count", new HttpRequest.HttpCallback<String>(TaskCallback.ExecType.Current) {
            @Override
            protected void onSuccess(String response) {
                body[0] = response;
            }

            @Override
            public void onFailure(int code, String reason) {
                // A failure is stored as text, so that await ends, and the JSON parse in the
                // caller fails instead of hanging.
                body[0] = "failure " + code;
            }
        });
        await(() -> body[0] != null);
        return body[0];
    }

    @Test
    public void requestsGetATokenAfterTheOpenIdAndKeepItUntilItExpires() throws Exception {
        StandInServer server = TestSupport.initSdk();
        // Taken as a baseline, because initSdk may already have fetched a token.
        int tokens = server.count("/store/token");
        SignedApiClient first = new SignedApiClient(ValnezoSdkCore.getApiClient());
        assertEquals(0, new org.json.JSONObject(newCount(first)).getInt("code"));
        // A second request on the same client must not fetch another token.
        newCount(first);
        assertEquals(tokens + 1, server.count("/store/token"));

        // Another client takes the stored token while it is valid, and asks anew once it expires.
        newCount(new SignedApiClient(ValnezoSdkCore.getApiClient()));
        assertEquals(tokens + 1, server.count("/store/token"));
        // An expiry 1 ms in the past in the shared store makes the next client treat the token as
        // expired and ask for a new one.
        new AlarmScheduler("accessToken", RuntimeEnvironment.getApplication())
                .putLong(SignedApiClient.TokenKey.EXPIRE_TIME, System.currentTimeMillis() - 1);
        assertEquals(0, new org.json.JSONObject(newCount(
                new SignedApiClient(ValnezoSdkCore.getApiClient()))).getInt("code"));
        assertEquals(tokens + 2, server.count("/store/token"));
    }

    @Test
    public void signaturesHashPathSortedPairsAndTheSecretOrStoreBase() throws Exception {
        TestSupport.initSdk();
        Map<String, String> params = new HashMap<>();
        params.put("b", "2");
        params.put("a", null);
        // The store signature is the upper-case MD5 of the base URL with https: turned into http:,
        // then the path, then the pairs sorted by key and joined with &; a null value shows as
        // "null", so {b=2, a=null} on /x hashes base + "/x" + "a=null&b=2".
        assertEquals(CodecUtils.md5(SignedApiClient.baseUrl().replace("https:", "http:")
                + "/x" + "a=null&b=2").toUpperCase(), SignedApiClient.computeSignature("/x", params));

        // A TreeMap sorts the keys, so the pairs are rebuilt in key order.
        Map<String, String> signed = new TreeMap<>(ApiClient.signCallback("app", "secret", "oid"));
        String signature = signed.remove("signature");
        StringBuilder pairs = new StringBuilder();
        for (Map.Entry<String, String> e : signed.entrySet()) {
            pairs.append(pairs.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        // The callback signature is the upper-case MD5 of "/event/callback", the secret and the
        // sorted pairs, with the signature itself left out.
        assertEquals(CodecUtils.md5("/event/callback" + "secret" + pairs).toUpperCase(), signature);
        assertEquals("oid", signed.get("openid"));
    }
}
