/*
 * Robolectric tests of Downloader and DownloaderForUni against a local HttpServer whose reply is
 * the bytes in body, held back while gate is closed. Results come back on the default EventBus:
 * Subscriber puts ready and error events into results, where next waits up to 10 s for them, and
 * collects progress events. Each test builds a zip or plain package and describes it with a
 * DownloadInfo carrying its URL, app id, MD5 and version. It then checks the returned ChcpError,
 * the event and the files left on disk.
 */
package com.fenterio.chcp.main.updater;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.fenterio.chcp.main.bean.UniDownloadInfo;
import com.fenterio.chcp.main.config.DownloadInfo;
import com.fenterio.chcp.main.events.DownloadProgressEvent;
import com.fenterio.chcp.main.events.UpdateDownloadErrorEvent;
import com.fenterio.chcp.main.events.UpdateIsReadyToInstallEvent;
import com.fenterio.chcp.main.events.WorkerEvent;
import com.fenterio.chcp.main.model.ChcpError;
import com.fenterio.chcp.main.model.PluginFilesStructure;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.codec.digest.DigestUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Ready and error events in arrival order; the blocking queue lets next wait for the download
     * thread.
     */
    private final BlockingQueue<WorkerEvent> results = new LinkedBlockingQueue<>();
    /**
     * Copy-on-write list: events added from other threads and the test's reads need no locking.
     */
    private final List<DownloadProgressEvent> progress = new CopyOnWriteArrayList<>();
    private final Subscriber subscriber = new Subscriber();
    /**
     * Count 0 by default, so the server answers at once; a test swaps in a latch of 1 to hold the
     * reply back.
     */
    private volatile CountDownLatch gate = new CountDownLatch(0);
    /**
     * Set by each test before it starts a download; volatile so the server thread sees the new
     * value.
     */
    private volatile byte[] body;
    private HttpServer server;

    public class Subscriber {
        @Subscribe
        public void onReady(UpdateIsReadyToInstallEvent event) {
            results.add(event);
        }

        @Subscribe
        public void onError(UpdateDownloadErrorEvent event) {
            results.add(event);
        }

        @Subscribe
        public void onProgress(DownloadProgressEvent event) {
            progress.add(event);
        }
    }

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                // Waits up to 10 s; on a timeout or an interrupt the reply is sent anyway.
                gate.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // The Subscriber methods receive events only once registered here.
        EventBus.getDefault().register(subscriber);
    }

    @After
    public void tearDown() {
        // The default bus is process-wide; unregistering stops this subscriber from collecting
        // events in later tests.
        EventBus.getDefault().unregister(subscriber);
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private UpdateDownloadRequest request(String appId, String currentVersion) {
        // Empty config URL, native version 10 and no extra headers; only the app id and the
        // current release version vary between tests.
        return UpdateDownloadRequest.builder(context).setConfigURL("").setCurrentNativeVersion(10)
                .setCurrentReleaseVersion(currentVersion).setRequestHeaders(null).setId(appId).build();
    }

    private WorkerEvent next() throws InterruptedException {
        // poll returns null after 10 s, which the next line turns into a failure.
        WorkerEvent event = results.poll(10, TimeUnit.SECONDS);
        assertTrue("no result event", event != null);
        return event;
    }

    private static byte[] webPackage() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // Two entries under www/: app_config.json naming release 2.0.0, and index.html.
            zip.putNextEntry(new ZipEntry("www/app_config.json"));
            zip.write("{\"release\":\"2.0.0\"}".getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("www/index.html"));
            zip.write("<html></html>".getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    @Test
    public void downloadUnpacksWebPackageIntoItsReleaseFolder() throws Exception {
        body = webPackage();
        // The MD5 of the exact bytes served, so the check passes.
        DownloadInfo info = new DownloadInfo(url("/home.zip"), "__CDV__home", DigestUtils.md5Hex(body), "2.0.0");

        assertEquals(ChcpError.NONE, Downloader.download(request("__CDV__home", "1.0.0"), info));

        assertTrue(next() instanceof UpdateIsReadyToInstallEvent);
        // The folder for this app id and the package's release 2.0.0, where index.html must be
        // unpacked.
        String release = new PluginFilesStructure(context, "__CDV__home", "2.0.0").getContentFolder();
        assertEquals("<html></html>", new String(Files.readAllBytes(new File(release, "www/index.html").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void wrongMd5IsReportedAndTheDownloadRemoved() throws Exception {
        body = webPackage();
        // The MD5 of other text, so the check must fail.
        DownloadInfo info = new DownloadInfo(url("/home.zip"), "__CDV__home", DigestUtils.md5Hex("other"), "2.0.0");

        Downloader.download(request("__CDV__home", "1.0.0"), info);

        assertEquals(ChcpError.MD5_ERROR, next().error());
        // No tmp content folder is left for this app id.
        assertFalse(new File(new PluginFilesStructure(context, "__CDV__home", "tmp").getContentFolder()).exists());
    }

    @Test
    public void secondDownloadWhileOneRunsIsRefused() throws Exception {
        body = webPackage();
        // A closed gate keeps the first download waiting on the server's reply.
        gate = new CountDownLatch(1);
        DownloadInfo info = new DownloadInfo(url("/home.zip"), "__CDV__home", DigestUtils.md5Hex(body), "2.0.0");

        // NONE here means the download started; its reply is still held back.
        assertEquals(ChcpError.NONE, Downloader.download(request("__CDV__home", "1.0.0"), info));
        // The same request while the first one waits is refused with DOWNLOAD_ALREADY_IN_PROGRESS.
        assertEquals(ChcpError.DOWNLOAD_ALREADY_IN_PROGRESS, Downloader.download(request("__CDV__home", "1.0.0"), info));

        // Opens the gate, so the first download can complete.
        gate.countDown();
        assertTrue(next() instanceof UpdateIsReadyToInstallEvent);
    }

    @Test
    public void uniPackageIsDownloadedWithProgress() throws Exception {
        // Plain bytes, not a zip.
        body = "wgt package".getBytes(StandardCharsets.UTF_8);
        DownloadInfo info = new DownloadInfo(url("/app.wgt"), "__UNI__X", DigestUtils.md5Hex(body), "1.2.0");

        assertEquals(ChcpError.NONE, DownloaderForUni.download(request("__UNI__X", "null"), info));

        UniDownloadInfo uni = ((UpdateIsReadyToInstallEvent) next()).uniDownloadInfo();
        assertEquals("__UNI__X", uni.getAppId());
        assertEquals("1.2.0", uni.getVersion());
        // The file at getLocalPath holds exactly the served bytes.
        assertArrayEquals(body, Files.readAllBytes(new File(uni.getLocalPath()).toPath()));
        // The last progress event collected must name __UNI__X and report 100.
        DownloadProgressEvent last = progress.get(progress.size() - 1);
        assertEquals("__UNI__X", last.data().get("appId"));
        assertEquals(100, last.data().get("progress"));
    }
}
