/*
 * Serves 50,000 seeded random bytes from a local JDK HttpServer on a free port, then fetches them
 * through HttpRequest.execute. A Result callback records what happens and opens a latch when the
 * request succeeds or fails. The test checks the body, code, final progress and start flag of a
 * good request, then the code of a missing path.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {

    /**
     * Only onSuccess and onFailure count the latch down, so get returns after one of them.
     * onProgress keeps only the latest current value.
     */
    static class Result implements HttpCallback {
        final CountDownLatch done = new CountDownLatch(1);
        boolean started;
        long progress;
        int code;
        byte[] body;

        public void onStart() { started = true; }
        public void onProgress(long max, long current) { progress = current; }
        public void onSuccess(int c, byte[] result) { code = c; body = result; done.countDown(); }
        public void onFailure(int c, String message) { code = c; done.countDown(); }
    }

    private static Result get(String url) throws Exception {
        Result result = new Result();
        new HttpRequest().execute(RuntimeEnvironment.getApplication(), url, result);
        // Fails the test if neither outcome arrives within 10 seconds.
        assertTrue(result.done.await(10, TimeUnit.SECONDS));
        return result;
    }

    @Test
    public void getDeliversBodyWithProgressAndReportsNotFound() throws Exception {
        byte[] payload = new byte[50000];
        new Random(1).nextBytes(payload);
        // Port 0 lets the system pick a free port, and a backlog of 0 uses the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/data", exchange -> {
            // Sending the exact length makes the last progress value equal to the full 50,000
            // bytes.
            exchange.sendResponseHeaders(200, payload.length);
            exchange.getResponseBody().write(payload);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            Result ok = get(base + "/data");
            assertTrue(ok.started);
            assertEquals(200, ok.code);
            assertArrayEquals(payload, ok.body);
            assertEquals(payload.length, ok.progress);
            // No context is registered for /missing, so the JDK server answers 404 and onFailure
            // leaves body null.
            Result missing = get(base + "/missing");
            assertEquals(404, missing.code);
            assertNull(missing.body);
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }
}
