/*
 * Starts a local HTTP server and a Robolectric CordovaActivity, then drives the BGYNetwork
 * plugin's request and networkStatus actions through PluginCalls and checks the success and error
 * shapes they answer. Each test gets its own server on a free port from setUp, which tearDown
 * stops; base holds the server's address and page holds the activity loaded from it. args builds
 * the nine-entry argument array sent to request, so each test varies only the url, method and
 * timeout.
 */
package cordova.plugin.bgynetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import com.ixvilix.unity.activity.CordovaActivity;
import com.ixvilix.unity.activity.PluginCalls;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The network plugin's request and networkStatus, reached through PluginManager.exec. */
@RunWith(RobolectricTestRunner.class)
public class BGYNetworkTest {
    private HttpServer server;
    private String base;
    private CordovaActivity page;

    @Before
    public void setUp() throws Exception {
        // /echo answers {"method","body","token"} from the request; any other path is a 404
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                in.transferTo(body);
            }
            boolean echo = exchange.getRequestURI().getPath().equals("/echo");
            // Map.of rejects null values, so an /echo request without an X-Token header makes this
            // handler throw instead of answering.
            byte[] reply = (echo ? new JSONObject(Map.of("method", exchange.getRequestMethod(),
                    "body", body.toString(StandardCharsets.UTF_8),
                    "token", exchange.getRequestHeaders().getFirst("X-Token"))).toString()
                    : "no such page").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("X-Served-By", "local");
            // The length given here is the exact reply size, so the client reads a fixed-length
            // body rather than a chunked one.
            exchange.sendResponseHeaders(echo ? 200 : 404, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        page = Robolectric.buildActivity(CordovaActivity.class, new Intent().putExtra("url", base + "/index.html")).setup().get();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String args(String url, String method, int timeout) {
        // The body {"a":1} and the X-Token header t-9 are what the echo test expects to see come
        // back in data.
        return new JSONArray().put(url).put("{\"a\":1}").put(method).put("{\"X-Token\":\"t-9\"}")
                .put("json").put("json").put(timeout).put(1).put("req-1").toString();
    }

    @Test
    public void requestAnswersWithStatusDataAndHeadersAndNetworkStatusAnswers() throws Exception {
        JSONObject reply = PluginCalls.call(page, "BGYNetwork", "request", args(base + "/echo", "post", 5));
        assertEquals(200, reply.getInt("statusCode"));
        JSONObject data = reply.getJSONObject("data");
        // The method is sent as lower-case post and the server sees POST.
        assertEquals("POST", data.getString("method"));
        assertEquals("{\"a\":1}", data.getString("body"));
        assertEquals("t-9", data.getString("token"));
        // The JDK Headers class keeps only the first letter of a name upper-case, so the header
        // added as X-Served-By comes back under X-served-by.
        assertEquals("local", reply.getJSONObject("header").getString("X-served-by"));

        JSONObject status = PluginCalls.call(page, "BGYNetwork", "networkStatus", "[]");
        assertEquals(200, status.getInt("code"));
        assertTrue(status.getJSONObject("data").getBoolean("isConntect"));
    }

    @Test
    public void anHttpErrorStatusAnswersTheErrorShape() throws Exception {
        PluginCalls.exec(page, "BGYNetwork", "request", args(base + "/missing", "get", 5));
        JSONObject reply = PluginCalls.error(page);
        assertEquals(404, reply.getInt("statusCode"));
        // The 404 body is plain text, and the test expects it back unchanged in data.
        assertEquals("no such page", reply.getString("data"));
        assertEquals(-1, reply.getJSONObject("error").getInt("code"));
    }

    @Test
    public void aSlowEndpointIsAnsweredWithinTheTimeoutJsPasses() throws Exception {
        // This handler holds its reply for 5.5 s, longer than the timeout of 5 used by the other
        // tests. With a timeout of 9, the reply arrives at about 5.5 s, inside the roughly 8 s the
        // test waits.
        server.createContext("/slow", exchange -> {
            try {
                Thread.sleep(5500);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            byte[] reply = "{\"done\":true}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        PluginCalls.exec(page, "BGYNetwork", "request", args(base + "/slow", "get", 9));
        Thread.sleep(3000); // PluginCalls waits about 5 s more
        JSONObject reply = PluginCalls.ok(page);
        assertTrue(reply.getJSONObject("data").getBoolean("done"));
    }

    @Test
    public void parameterErrorsAnswerMinus7() throws Exception {
        // Each case pairs one bad argument (the unsupported method patch, an empty url, a timeout
        // of 0) with the description expected for it.
        String[][] cases = {
                {args(base + "/echo", "patch", 5), "不支持的请求类型:patch"},
                {args("", "get", 5), "url不能为空"},
                {args(base + "/echo", "get", 0), "不支持的timeout值:0"},
        };
        for (String[] c : cases) {
            PluginCalls.exec(page, "BGYNetwork", "request", c[0]);
            // Here error is a string holding JSON, so it is parsed a second time, unlike the 404
            // case where error is already an object.
            JSONObject error = new JSONObject(PluginCalls.error(page).getString("error"));
            assertEquals(-7, error.getInt("code"));
            assertEquals(c[1], error.getString("description"));
        }
    }
}
