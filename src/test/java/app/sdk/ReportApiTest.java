/*
 * Tests ReportApi's requests against SdkServer. setUp gives CoreData the application context,
 * starts and resets the server, and loads the game config. The tests check that the cipher
 * round-trips, and that the init report sends the common parameters and hands its callback the
 * decrypted answer. They also check that a JSON report with no callback still posts its own fields
 * plus the common ones, and that with the server stopped the exit report still calls back, with
 * code -1.
 */
package app.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.fenterex.SdkConfigLoader;
import com.fenterex.TestGame;
import com.fenterex.lib.CoreData;
import com.fenterex.lib.http.Callback;
import com.fenterex.stub.SdkServer;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReportApiTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        CoreData.getInstance().setContext(context);
        SdkServer.start();
        // Clears the requests recorded so far, so lastRequest only sees what this test sent.
        SdkServer.reset();
        // The game config's domain points the URLs at the stand-in
        SdkConfigLoader.loadConfig(context);
    }

    /**
     * Wraps an AtomicReference as a Callback. The result is written on the request's thread, and
     * the reference makes it visible to waitFor polling on the test thread.
     */
    private static Callback into(final AtomicReference<String> answer) {
        return new Callback() {
            @Override
            public void callback(String result) {
                answer.set(result);
            }
        };
    }

    @Test
    public void theCipherEncryptsAndDecryptsBack() {
        CipherCodec cipher = new TripleDesCipher();
        // Encrypting and then decrypting through the CipherCodec type must give the same JSON
        // string back.
        assertEquals("{\"uid\":1}", cipher.decrypt(cipher.encrypt("{\"uid\":1}")));
    }

    @Test
    public void initRequestCarriesCommonParamsAndGetsTheDecryptedAnswer() throws Exception {
        AtomicReference<String> answer = new AtomicReference<>();
        ReportApi.reportDeviceInfo(context, into(answer));

        // The callback arrives asynchronously, so the test polls until a result has been set.
        TestGame.waitFor(() -> answer.get() != null);
        // The callback's result is already decrypted JSON, shaped as code 0 with data.tj.online_tj
        // set to "1".
        JSONObject inner = new JSONObject(answer.get());
        assertEquals(0, inner.getInt("code"));
        assertEquals("1", inner.getJSONObject("data").getJSONObject("tj").getString("online_tj"));
        // These are the params the server saw on /sdk/init; the fixed values come from the SDK and
        // the loaded game config.
        Map<String, String> params = SdkServer.lastRequest("/sdk/init").params;
        assertEquals("5.3.1", params.get("sdk_version"));
        assertEquals("2", params.get("platform"));
        assertEquals("1001", params.get("game_id"));
        assertEquals(context.getPackageName(), params.get("package_name"));
        // udid, device_info and time change from run to run, so only their presence is checked.
        assertTrue(params.containsKey("udid") && params.containsKey("device_info") && params.containsKey("time"));
    }

    @Test
    public void jsonPostGetsCommonParamsWithoutCallback() throws Exception {
        // A null callback: the post must still go out, and the answer must be handled without a
        // callback to call.
        ReportApi.reportJson(context, new JSONObject().put("eid", 35).put("drlevel", 9), null);

        TestGame.waitFor(() -> SdkServer.lastRequest("/sdk/report") != null);
        // The answer then comes back to a post that has no callback
        long answered = System.currentTimeMillis() + 500;
        // Busy-waits 500 ms past the request, so the asserts run after the answer has reached the
        // post that has no callback.
        TestGame.waitFor(() -> System.currentTimeMillis() > answered);
        Map<String, String> params = SdkServer.lastRequest("/sdk/report").params;
        assertEquals("35", params.get("eid"));
        assertEquals("5.3.1", params.get("sdk_version"));
        // The JSON passed in carried only eid and drlevel, so account_id must have been added with
        // the common params.
        assertTrue(params.containsKey("account_id"));
    }

    @Test
    public void withoutServerTheExitReportStillCallsBack() throws Exception {
        SdkServer.stop();
        try {
            AtomicReference<String> answer = new AtomicReference<>();
            ReportApi.reportExit(context, into(answer));

            TestGame.waitFor(() -> answer.get() != null);
            JSONObject result = new JSONObject(answer.get());
            // With no server, the callback still gets a JSON result with code -1 and a msg field,
            // rather than no call at all.
            assertEquals(-1, result.getInt("code"));
            assertTrue(result.has("msg"));
        } finally {
            // Restarts the server even if an assert fails, so later tests find it running.
            SdkServer.start();
        }
    }
}
