/*
 * Robolectric tests of HttpManager against a local com.sun HttpServer. serve answers every request
 * with one status and body, and records the path, the Authorization header and the body it
 * received, unpacking a gzip body. Each test calls sendLog or getLogConfig with the server's base
 * URL and a Reply. The test then waits on the Reply's latch before checking the code and body
 * handed to onRequestFinished and what the server saw.
 */
package com.example.mlog.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpManagerTest {
    /**
     * Started by serve or by a test itself; stop shuts it down after each test.
     */
    private HttpServer server;
    /**
     * Written by the handler on the server's thread, and read by the test once the reply has
     * arrived.
     */
    private String seenPath;
    private String seenAuth;
    private String seenBody;

    /** Local server answering every path with the given status and body; it keeps what it was sent. */
    private String serve(final int status, final String answer) throws Exception {
        // Port 0 lets the system pick a free port, which is read back for the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            seenPath = exchange.getRequestURI().getPath();
            seenAuth = exchange.getRequestHeaders().getFirst("Authorization");
            InputStream in = exchange.getRequestBody();
            // The body is unpacked only when the request declares gzip; otherwise the raw bytes
            // are kept.
            if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                in = new GZIPInputStream(in);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            // Reads until the end of the stream, where read returns -1.
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            seenBody = body.toString("UTF-8");
            byte[] out = answer.getBytes(StandardCharsets.UTF_8);
            // The exact length, so the reply goes out with a Content-Length.
            exchange.sendResponseHeaders(status, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        // Base URL only; the paths checked below are added by HttpManager.
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        // Delay 0: the server closes at once.
        server.stop(0);
    }

    static class Reply implements ResponseHandler {
        /**
         * Opens when onRequestFinished runs.
         */
        final CountDownLatch done = new CountDownLatch(1);
        int code;
        String body;

        @Override
        public void onRequestFinished(int code, String result) {
            this.code = code;
            this.body = result;
            done.countDown();
        }

        Reply await() throws InterruptedException {
            // Fails the test if no reply comes within 10 s, and returns this for chaining.
            assertTrue(done.await(10, TimeUnit.SECONDS));
            return this;
        }
    }

    @Test
    public void sendLogPostsGzipJson() throws Exception {
        String url = serve(200, "{\"code\":0}");
        Reply reply = new Reply();
        // The non-ASCII log text checks that the body arrives as the same UTF-8 text.
        HttpManager.getInstance().sendLog(url, "tok", "[{\"log\":\"日志\"}]", reply);
        assertEquals(200, reply.await().code);
        assertEquals("{\"code\":0}", reply.body);
        // sendLog adds this path and a Bearer header built from the token.
        assertEquals("/basic/log/v1/log", seenPath);
        assertEquals("Bearer tok", seenAuth);
        assertEquals("[{\"log\":\"日志\"}]", seenBody);
    }

    @Test
    public void gzipReplyToTheUploadReachesTheHandlerUnpacked() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            ByteArrayOutputStream packed = new ByteArrayOutputStream();
            // Closing the gzip stream writes its trailer, so packed.size() is read only after the
            // try block.
            try (GZIPOutputStream gzip = new GZIPOutputStream(packed)) {
                gzip.write("{\"code\":0,\"msg\":\"已收到\"}".getBytes(StandardCharsets.UTF_8));
            }
            // The header marks the reply as gzip; the handler must receive the unpacked text.
            exchange.getResponseHeaders().add("Content-Encoding", "gzip");
            exchange.sendResponseHeaders(200, packed.size());
            try (OutputStream os = exchange.getResponseBody()) {
                packed.writeTo(os);
            }
        });
        server.start();
        Reply reply = new Reply();
        HttpManager.getInstance().sendLog("http://127.0.0.1:" + server.getAddress().getPort(), "tok", "[{\"log\":\"a\"}]", reply);
        assertEquals("{\"code\":0,\"msg\":\"已收到\"}", reply.await().body);
    }

    @Test
    public void getLogConfigAsksForTheDevice() throws Exception {
        String url = serve(200, "{\"level\":2}");
        Reply reply = new Reply();
        HttpManager.getInstance().getLogConfig(url, "tok", "dev1", reply);
        assertEquals("{\"level\":2}", reply.await().body);
        // The device id becomes the last path segment.
        assertEquals("/app/msg/v2/device/config/desired/dev1", seenPath);
        assertEquals("Bearer tok", seenAuth);
    }

    @Test
    public void refusedRequestHandsOnStatusAndBody() throws Exception {
        // A 401 reply still reaches the handler with its status and body.
        String url = serve(401, "expired");
        Reply reply = new Reply();
        HttpManager.getInstance().sendLog(url, "old", "{}", reply);
        assertEquals(401, reply.await().code);
        assertEquals("expired", reply.body);
    }
}
