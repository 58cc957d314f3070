/*
 * Tests the path a Retrofit call takes through BaseFragment.enqueueWithCallback against a local
 * StubServer. A successful body reaches onSuccess as the decoded data map. Server-reported
 * failures, HTTP failures, a null body, an undecryptable body and an unreachable server each reach
 * onError with a specific type or message. A separate test round-trips values through PrefsStore.
 * Each test starts a fresh server and stops it in tearDown.
 */
package com.jm.joyme.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jm.joyme.mypage.stats.StatsTestSupport;
import com.jm.joyme.network.model.ApiResponse;
import com.jm.joyme.prefs.PrefsStore;
import com.jm.joyme.stub.StubServer;
import com.jm.joyme.ui.BaseFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;

@RunWith(RobolectricTestRunner.class)
public class ApiPlumbingTest {
    /**
     * Minimal endpoint built by ApiClient.create. Its ApiResponse wrapper carries the map that is
     * handed to onSuccess.
     */
    interface ProbeApi {
        @GET("probe")
        Call<ApiResponse<Map<String, String>>> probe();
    }

    private StubServer server;
    /**
     * data and error are written by the callbacks on the main looper and polled by waitUntil in
     * call().
     */
    private Object data;
    private Throwable error;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void call() {
        // Both are cleared first so the wait sees only this call's answer; failuresBecomeOnError
        // calls four times in a row.
        data = null;
        error = null;
        new BaseFragment().enqueueWithCallback(ApiClient.create(ProbeApi.class).probe(),
                new ResponseCallback<Map<String, String>>() {
                    @Override
                    public void onSuccess(Map<String, String> d) {
                        data = d;
                    }

                    @Override
                    public void onError(Throwable t) {
                        error = t;
                    }
                });
        StatsTestSupport.waitUntil("answer", () -> data != null || error != null);
    }

    @Test
    public void successfulBodyHandsOverDecryptedData() {
        server.route("/probe", req -> Map.of("name", "ann"));
        call();
        assertNull(error);
        assertEquals("ann", ((Map<?, ?>) data).get("name"));
    }

    @Test
    public void failuresBecomeOnError() {
        server.route("/probe", req -> {
            // With a code and a message, the test expects an ApiException that carries both
            // unchanged, here 1002 and "no such baby".
            throw new StubServer.Failure(1002, "no such baby");
        });
        call();
        assertTrue(error instanceof ApiException);
        assertEquals(1002, ((ApiException) error).getCode());
        assertEquals("no such baby", error.getMessage());

        server.route("/probe", req -> {
            // With the extra third argument, the test expects an IOException rather than an
            // ApiException, and no data.
            throw new StubServer.Failure(500, "boom", 500);
        });
        call();
        assertTrue(error instanceof IOException);
        assertNull(data);

        // A properly encrypted literal null passes decryption but leaves no body, which must reach
        // onError with that exact message.
        server.serveRaw("/probe", StubServer.encrypt("null"));
        call();
        assertEquals("response body is null", error.getMessage());

        // With the server gone the connection fails, which must also surface as an IOException.
        // tearDown calls stop again afterwards.
        server.stop();
        call();
        assertTrue(error instanceof IOException);
        assertNull(data);
    }

    @Test
    public void undecryptableBodyIsDecryptError() {
        // Text that is not cipher fails in the decrypt step; the message must start with "decrypt
        // error".
        server.serveRaw("/probe", "plain text, not cipher");
        call();
        assertTrue(error instanceof IOException);
        assertTrue(error.getMessage().startsWith("decrypt error"));
    }

    @Test
    public void prefsStoreReadsBackWhatItWrote() {
        PrefsStore.putString("k_name", "ann");
        PrefsStore.putInt("k_count", 3);
        // setBabyLastRefreshTime is checked through its own getter rather than through a key name.
        PrefsStore.setBabyLastRefreshTime(1234L);
        assertEquals("ann", PrefsStore.getString("k_name", ""));
        assertEquals(3, PrefsStore.getInt("k_count", 0));
        assertEquals(1234L, PrefsStore.getBabyLastRefreshTime());
        assertTrue(PrefsStore.hasKey("k_count"));
    }
}
