/*
 * Robolectric tests for FilePreviewActivity. Each test starts a local PortalServer and opens the
 * screen from a KdFileInfo extra or a deep link. It then taps the action button and checks the
 * labels, the icon, the progress row and the ACTION_VIEW intent the screen hands on. Downloads run
 * through FileDownloader, whose service startServer binds by hand, so the tests move time
 * themselves: waitFor and runWhileDownloading sleep in real time, advance the shadow clock and
 * idle the main looper in rounds until a check yields a value. The last test calls ImageUitls
 * directly to check that a picture is written to a smaller file and that a noisy bitmap's bytes
 * come from the lowest JPEG quality.
 */
package com.evlenor.filepreview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.core.content.FileProvider;
import com.evlenor.unity.pro.R;
import com.liulishuo.filedownloader.FileDownloadServiceProxy;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.services.FileDownloadService;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;
import portal.PortalServer;

/** The file preview shows a file, downloads it from the portal stand-in and opens it with another app. */
@RunWith(RobolectricTestRunner.class)
public class FilePreviewActivityTest {
    /**
     * Robolectric application of the running test, used for permissions, storage folders, strings
     * and as the activity's context.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private PortalServer server;
    /**
     * Value of the portal.server system property before the test, put back in stopServer.
     */
    private String setting;

    @Before
    public void startServer() throws Exception {
        setting = System.getProperty("portal.server");
        // A fresh server for each test; stopServer stops it.
        server = new PortalServer();
        server.start();
        // Shadow grants, so storage permission checks pass without a request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // free space on the device's app storage (FileDownloader checks it when the size is known)
        ShadowStatFs.registerStats(app.getExternalFilesDir(null), 1000, 1000, 1000);
        // FileProvider keeps each authority's folders in a static cache: drop the last test's temp folders
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // Lets the reflective read pass Java's access checks on the declared field.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // Robolectric runs no services: start FileDownloader's in-process service as the system would
        FileDownloader.setup(app);
        // Skipped once a connection exists, so the service is only built when none is connected
        // yet.
        if (!FileDownloader.getImpl().isServiceConnected()) {
            FileDownloader.getImpl().bindService();
            // getNextStartedService hands over the start intent the bind produced; the service
            // built from it is created and given one start command with flags 0 and start id 1.
            Robolectric.buildService(FileDownloadService.SharedMainProcessService.class, shadowOf(app).getNextStartedService())
                    .create().startCommand(0, 1);
        }
    }

    @After
    public void stopServer() {
        server.stop();
        // Restores the property read in startServer.
        System.setProperty("portal.server", setting);
    }

    private FilePreviewActivity open(Intent intent) {
        // setClass points the given Intent object at the screen, and setup() takes the activity
        // through create, start and resume so its views are ready.
        return Robolectric.buildActivity(FilePreviewActivity.class, intent.setClass(app, FilePreviewActivity.class)).setup().get();
    }

    private Intent byUri(String query) {
        return new Intent().setData(Uri.parse("portal://filepreview?" + query));
    }

    /**
     * Like Runnable but allowed to throw, so code run between waiting rounds can make assertions
     * or change the server.
     */
    interface Step {
        void run() throws Exception;
    }

    private static String text(FilePreviewActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int icon(FilePreviewActivity a) {
        // Resource id the shown icon drawable was built from, read from its shadow and compared
        // with R.drawable ids.
        return shadowOf(((ImageView) a.findViewById(R.id.fileIcon)).getDrawable()).getCreatedFromResId();
    }

    /** Runs the main looper until check gives a value, each round only once no download of url is on its way (up to
     *  1 s): the library refuses ("warn") a download of url started while a failed task's thread is still winding
     *  down. */
    private <T> T waitFor(String url, String path, Callable<T> check) throws Exception {
        // At most 100 rounds; each sleeps at least 50 ms, and the inner wait can add up to 1 s,
        // before fail is reached.
        for (int i = 0; i < 100; i++) {
            // Polls every 10 ms, up to 100 times, while the download proxy is busy or the task for
            // url and path reports a positive status; a null url skips this wait for checks that
            // follow no download.
            for (int wait = 0; wait < 100 && url != null && (!FileDownloadServiceProxy.getImpl().isIdle()
                    || FileDownloader.getImpl().getStatus(url, path) > 0); wait++) {
                Thread.sleep(10);
            }
            // the clock moves before the looper runs, so callbacks posted meanwhile wait for the next round
            ShadowSystemClock.advanceBy(Duration.ofMillis(50));
            shadowOf(Looper.getMainLooper()).idle();
            // The check runs right after the looper, so it sees the views as the callbacks left
            // them.
            T value = check.call();
            if (value != null) {
                return value;
            }
            // Real time for the downloader's threads to move on before the next round.
            Thread.sleep(50);
        }
        fail("timed out");
        // Never reached, since fail throws; the return only satisfies the compiler.
        return null;
    }

    /** Taps the action button (ClickUtils lets one download start per 500 ms) and returns what the
     *  screen hands to another app. */
    private Intent tapAndWaitForViewer(FilePreviewActivity a, String fileId, String name, Step whileWaiting) throws Exception {
        Thread.sleep(500);
        a.findViewById(R.id.actionBtn).performClick();
        // The URL and path must match the task the activity starts, or waitFor's wait would not
        // see that download.
        return waitFor(server.base() + "/app/file/v1/file/" + fileId, file(name).getPath(), () -> {
            // getNextStartedActivity removes the intent it returns; whileWaiting runs only on
            // rounds where no viewer has started yet.
            Intent viewer = shadowOf(a).getNextStartedActivity();
            if (viewer == null) {
                whileWaiting.run();
            }
            return viewer;
        });
    }

    private File file(String name) {
        // The app's external Documents folder, where the tests look for downloaded files.
        return new File(app.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), name);
    }

    private void assertOpened(Intent viewer, String name, String type, String content) throws Exception {
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(type, viewer.getType());
        // The data must be a content URI under the app's FileProvider authority.
        assertEquals("com.evlenor.unity.pro.dc.fileprovider", viewer.getData().getAuthority());
        assertEquals(name, viewer.getData().getLastPathSegment());
        // Reads the file from disk, so the check covers the bytes written and not only the name in
        // the intent.
        assertEquals(content, new String(Files.readAllBytes(file(name).toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void filesAreShownDownloadedAndOpenedAndADownloadedFileOpensAtOnce() throws Exception {
        // server.data is the JSON the server answers from; files maps each id to an object with a
        // name and content.
        JSONObject files = server.data.getJSONObject("files");
        String plan = files.getJSONObject("f-plan").getString("content");
        // KdFileInfo arguments here: id, name, extension, size in bytes and an empty string.
        FilePreviewActivity first = open(new Intent().putExtra(FilePreviewActivity.PREVIEW_FILE,
                new KdFileInfo("f-plan", "plan.txt", "txt", 1536, "")));
        assertEquals("plan.txt", text(first, R.id.fileName));
        // 1536 / 1024 = 1.5, shown with one decimal; 2048 below gives a whole 2 and no decimal.
        assertEquals("1.5KB", text(first, R.id.fileSize));
        assertEquals(R.drawable.file_tip_text_big, icon(first));
        assertEquals(app.getString(R.string.download), text(first, R.id.actionBtn));
        assertOpened(tapAndWaitForViewer(first, "f-plan", "plan.txt", () -> { }), "plan.txt", "text/plain", plan);
        // After the download has finished, the progress text stays at 100% and the button switches
        // to open.
        assertEquals("100%", text(first, R.id.tv_filepreview_prograss));
        assertEquals(app.getString(R.string.file_open_file), text(first, R.id.actionBtn));

        // a picture's icon is its thumbnail from the server (site-1.png is 3 x 2 pixels; the placeholder is square)
        FilePreviewActivity second = open(byUri("fileid=f-site-1&filename=site-1.png&fileext=png&filesize=2048"));
        assertEquals("2KB", text(second, R.id.fileSize));
        // Null url: there is no download to wait on, only the thumbnail load.
        waitFor(null, null, () -> {
            Bitmap icon = ((BitmapDrawable) ((ImageView) second.findViewById(R.id.fileIcon)).getDrawable()).getBitmap();
            // width * 2 == height * 3 holds for 3 x 2 (6 == 6); a square of side s gives 2s
            // against 3s and never passes, so the loop goes on while the placeholder shows.
            return icon.getWidth() * 2 == icon.getHeight() * 3 ? icon : null;
        });
        Intent viewer = tapAndWaitForViewer(second, "f-site-1", "site-1.png", () -> { });
        assertEquals("image/png", viewer.getType());
        assertEquals("site-1.png", viewer.getData().getLastPathSegment());

        // plan.txt is already on the device: the button opens it without a download
        FilePreviewActivity again = open(byUri("fileid=f-plan&filename=plan.txt&fileext=txt&filesize=37"));
        assertEquals(app.getString(R.string.file_open_file), text(again, R.id.actionBtn));
        again.findViewById(R.id.actionBtn).performClick();
        // One idle runs the work the click posted; no download starts, so no waitFor is needed.
        shadowOf(Looper.getMainLooper()).idle();
        assertOpened(shadowOf(again).getNextStartedActivity(), "plan.txt", "text/plain", plan);
    }

    @Test
    public void anUnknownTypeGetsTheGenericIconAndAFailedDownloadCanBeStartedAgain() throws Exception {
        FilePreviewActivity a = open(byUri("fileid=f-draft&filename=draft.qqz&fileext=qqz&filesize=5"));
        // The extension qqz matches no known type.
        assertEquals(R.drawable.file_icon_unknow_big, icon(a));
        // the server has no f-draft yet: the failed download gives the button back, and no viewer opens
        Thread.sleep(500);
        a.findViewById(R.id.actionBtn).performClick();
        // The button is hidden at once on tap, before any response arrives.
        assertEquals(View.GONE, a.findViewById(R.id.actionBtn).getVisibility());
        // Waits for the failed download to bring the button back.
        waitFor(server.base() + "/app/file/v1/file/f-draft", file("draft.qqz").getPath(),
                () -> a.findViewById(R.id.actionBtn).getVisibility() == View.VISIBLE ? true : null);
        assertEquals(View.GONE, a.findViewById(R.id.ll_download_progress).getVisibility());
        assertEquals(app.getString(R.string.download), text(a, R.id.actionBtn));
        assertNull(shadowOf(a).getNextStartedActivity());
        // once the file is there, a tap downloads and opens it
        server.data.getJSONObject("files").put("f-draft", new JSONObject().put("name", "draft.qqz").put("content", "draft"));
        assertOpened(tapAndWaitForViewer(a, "f-draft", "draft.qqz", () -> { }), "draft.qqz", "*/*", "draft");
    }

    /** Serves content as file id with no length (chunked), in 1000-byte parts 50 ms apart; started opens when the
     *  first part is out. */
    private void serveInParts(String id, String content, CountDownLatch started) {
        server.route("GET", "/app/file/v1/file/" + id, (exchange, body) -> {
            byte[] bytes = content.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                // Parts of 1000 bytes with a shorter last part: 5100 bytes go out as five full
                // parts and one of 100.
                for (int i = 0; i < bytes.length; i += 1000) {
                    out.write(bytes, i, Math.min(1000, bytes.length - i));
                    out.flush();
                    // The latch opens on the first part; later countDowns on a count of zero do
                    // nothing.
                    started.countDown();
                    // 50 ms between parts spreads the download over real time, so a cancel can
                    // land in the middle.
                    Thread.sleep(50);
                }
            }
        });
    }

    /** Runs the main looper every 50 ms, the clock moving with it, while a download goes on: until check gives a
     *  value or ms have passed. */
    private <T> T runWhileDownloading(long ms, Callable<T> check) throws Exception {
        // The deadline is wall-clock time; unlike waitFor, a round does not wait for the
        // downloader to go idle, so the looper runs while bytes are still arriving.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            ShadowSystemClock.advanceBy(Duration.ofMillis(50));
            shadowOf(Looper.getMainLooper()).idle();
            T value = check.call();
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    @Test
    public void aFileWithNoSizeFromTheLinkOrTheServerDownloadsAndOpens() throws Exception {
        // 17 bytes per line × 300 = 5100 bytes: six parts, about 300 ms.
        String content = String.join("", Collections.nCopies(300, "Site report line\n"));
        serveInParts("f-report", content, new CountDownLatch(1));
        FilePreviewActivity a = open(byUri("fileid=f-report&filename=report.txt&fileext=txt"));
        assertEquals("report.txt", text(a, R.id.fileName));
        // No filesize in the link and none in the chunked reply, so the size line stays INVISIBLE.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.fileSize).getVisibility());
        Thread.sleep(500);
        a.findViewById(R.id.actionBtn).performClick();
        // Up to 5 s; the viewer intent itself is the check's value.
        assertOpened(runWhileDownloading(5000, () -> shadowOf(a).getNextStartedActivity()), "report.txt", "text/plain", content);
    }

    @Test
    public void cancelStopsTheDownloadAndGivesTheButtonBack() throws Exception {
        CountDownLatch started = new CountDownLatch(1);
        // 16 bytes per line × 1000 = 16000 bytes, the size given to KdFileInfo below: 16 parts.
        serveInParts("f-plan", String.join("", Collections.nCopies(1000, "Site visit plan\n")), started);
        FilePreviewActivity a = open(new Intent().putExtra(FilePreviewActivity.PREVIEW_FILE,
                new KdFileInfo("f-plan", "plan.txt", "txt", 16000, "")));
        Thread.sleep(500);
        a.findViewById(R.id.actionBtn).performClick();
        // Waits until the first part is out, so the cancel comes while bytes are flowing.
        assertTrue(started.await(5, TimeUnit.SECONDS));
        a.findViewById(R.id.iv_cancel_down).performClick();
        // The button is back right after the cancel tap, before the looper has run.
        assertEquals(View.VISIBLE, a.findViewById(R.id.actionBtn).getVisibility());
        // the server would have sent it all in 0.8 s
        runWhileDownloading(1500, () -> null);
        assertNull(shadowOf(a).getNextStartedActivity());
        // No file is kept under the final name.
        assertFalse(file("plan.txt").exists());
        assertEquals(View.VISIBLE, a.findViewById(R.id.actionBtn).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.ll_download_progress).getVisibility());
        assertEquals(app.getString(R.string.download), text(a, R.id.actionBtn));
    }

    /**
     * NATIVE graphics mode gives real bitmap pixels and real PNG and JPEG encoding, which the
     * colour and size checks need.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imagesAreCompressedAndAPictureThatStaysLargeEndsAtTheLowestQuality() throws Exception {
        // a 40 x 30 picture into a 20 x 20 box: written, and reported so
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        File from = new File(app.getCacheDir(), "from.png");
        File to = new File(app.getCacheDir(), "to.png");
        try (OutputStream out = new FileOutputStream(from)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(ImageUitls.transImage(app, Uri.fromFile(from), to, 20, 20, 80, false));
        Bitmap written = BitmapFactory.decodeFile(to.getPath());
        // A solid fill keeps its colour however it is scaled, so the top-left pixel must still be
        // blue.
        assertEquals(Color.BLUE, written.getPixel(0, 0));

        // noise: its JPEG stays above 200 KB even at quality 10
        Bitmap noise = Bitmap.createBitmap(2000, 2000, Bitmap.Config.ARGB_8888);
        int[] pixels = new int[2000 * 2000];
        // Fixed seed 1 gives the same noise on every run, so the size comparison repeats.
        Random random = new Random(1);
        for (int i = 0; i < pixels.length; i++) {
            // Full alpha (0xff000000) with a random 24-bit RGB value for each pixel.
            pixels[i] = 0xff000000 | random.nextInt(0x1000000);
        }
        noise.setPixels(pixels, 0, 2000, 0, 0, 2000, 2000);
        ByteArrayOutputStream lowest = new ByteArrayOutputStream();
        // Reference: the noise encoded directly at quality 10.
        noise.compress(Bitmap.CompressFormat.JPEG, 10, lowest);
        // Daemon thread, so a call that never returns cannot keep the JVM alive after the test.
        ExecutorService thread = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r);
            t.setDaemon(true);
            return t;
        });
        try {
            // get fails the test with a TimeoutException after 60 s.
            byte[] bytes = thread.submit(() -> ImageUitls.bitmap2bytes(noise)).get(60, TimeUnit.SECONDS);
            // The same byte count as the quality-10 encoding shows the result came from quality
            // 10.
            assertEquals(lowest.size(), bytes.length);
        } finally {
            // shutdownNow interrupts the worker if it is still running.
            thread.shutdownNow();
        }
    }
}
