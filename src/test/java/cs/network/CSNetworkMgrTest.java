/*
 * Runs CSNetworkMgr requests through one shared handler, which records the success body or error
 * message and whether the callback ran on the main looper. Each test sends a request through get,
 * which waits in NativeRig.await until either field is set, and then asserts on what arrived;
 * tearDown clears cs.server so that one test's setting cannot leak into the next.
 */
package cs.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.fenranor.harmoniumlite.NativeRig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Requests go off the main thread and answer on it; cs.server points them at this machine. */
@RunWith(RobolectricTestRunner.class)
public class CSNetworkMgrTest {
    /**
     * These stay null until a callback fires; get depends on that to know the request has
     * finished. JUnit creates a new instance for each test, so they start null every time.
     */
    private String success, error;
    private boolean onMainThread;

    private final CSResponseHandler handler = new CSResponseHandler() {
        @Override
        public void handleSuccess(String response) {
            // Compared against the main looper so the tests can check that answers are delivered
            // on the main thread and not on the thread that did the request.
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
            success = response;
        }

        @Override
        public void handleError(String message) {
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
            error = message;
        }
    };

    @After
    public void tearDown() {
        System.clearProperty("cs.server");
    }

    private void get(String url) {
        CSNetworkMgr.getNetworkMgr(RuntimeEnvironment.getApplication()).createNetworkRequest(url, 0, handler, true);
        NativeRig.await(() -> success != null || error != null);
    }

    @Test
    public void theServerSettingReplacesSchemeAndHostAndKeepsThePath() throws Exception {
        NativeRig.useServer();
        get("https://config.example/r/harmonium-lite/ads_config.json?v=2");
        assertTrue(success, success.contains("\"homeScreenAdInfo\""));
        assertTrue(onMainThread);
    }

    @Test
    public void withoutTheSettingUrlsGoAsWritten() throws Exception {
        NativeRig.useServer();
        // Cleared after useServer so the URL, built from NativeRig.SERVER, is used as written.
        System.clearProperty("cs.server");
        get(NativeRig.SERVER + "/r/harmonium-lite/lessons/free/index.json");
        assertTrue(success.startsWith("["));
    }

    @Test
    public void anUnreachableServerReachesHandleError() {
        // Nothing is expected to listen on loopback port 9, so the connection fails and the error
        // should mention Connect.
        System.setProperty("cs.server", "http://127.0.0.1:9");
        get("https://studio.example/r/harmonium-lite/lessons/free/index.json");
        assertTrue(error, error.contains("Connect"));
        assertTrue(onMainThread);
        assertEquals(null, success);
    }

    @Test
    public void aMissingFileReachesHandleError() throws Exception {
        NativeRig.useServer();
        get("https://studio.example/r/harmonium-lite/nothing.json");
        assertTrue(error, error.contains("HTTP 404"));
    }
}
