package com.evlenor.filepreview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.core.content.FileProvider;
import com.evlenor.unity.pro.R;
import com.liulishuo.filedownloader.services.FileDownloadService;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import portal.PortalServer;

/** Job 31: the file preview shows a file, downloads it from the portal stand-in and opens it with another app. */
@RunWith(RobolectricTestRunner.class)
public class FilePreviewActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private PortalServer server;
    private String setting;

    @Before
    public void startServer() throws Exception {
        setting = System.getProperty("portal.server");
        server = new PortalServer();
        server.start();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // FileProvider keeps each authority's folders in a static cache: drop the last test's temp folders
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void stopServer() {
        server.stop();
        System.setProperty("portal.server", setting);
    }

    private FilePreviewActivity open(Intent intent) {
        return Robolectric.buildActivity(FilePreviewActivity.class, intent.setClass(app, FilePreviewActivity.class)).setup().get();
    }

    private Intent byUri(String query) {
        return new Intent().setData(Uri.parse("portal://filepreview?" + query));
    }

    interface Step {
        void run() throws Exception;
    }

    private static String text(FilePreviewActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int icon(FilePreviewActivity a) {
        return shadowOf(((ImageView) a.findViewById(R.id.fileIcon)).getDrawable()).getCreatedFromResId();
    }

    /** Runs the main looper, and FileDownloader's in-process service once the screen starts it, until check gives a value. */
    private <T> T waitFor(Callable<T> check) throws Exception {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent service = shadowOf(app).getNextStartedService();
            if (service != null) {
                Robolectric.buildService(FileDownloadService.SharedMainProcessService.class, service).create().startCommand(0, 1);
            }
            T value = check.call();
            if (value != null) {
                return value;
            }
            Thread.sleep(50);
        }
        fail("timed out");
        return null;
    }

    /** Taps the action button (ClickUtils lets one download start per 500 ms) and returns what the
     *  screen hands to another app. */
    private Intent tapAndWaitForViewer(FilePreviewActivity a, Step whileWaiting) throws Exception {
        Thread.sleep(500);
        a.findViewById(R.id.actionBtn).performClick();
        return waitFor(() -> {
            Intent viewer = shadowOf(a).getNextStartedActivity();
            if (viewer == null) {
                whileWaiting.run();
            }
            return viewer;
        });
    }

    private void assertOpened(Intent viewer, String name, String type, String content) throws Exception {
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(type, viewer.getType());
        assertEquals("com.evlenor.unity.pro.dc.fileprovider", viewer.getData().getAuthority());
        assertEquals(name, viewer.getData().getLastPathSegment());
        File file = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), name);
        assertEquals(content, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void filesAreShownDownloadedAndOpenedAndADownloadedFileOpensAtOnce() throws Exception {
        JSONObject files = server.data.getJSONObject("files");
        String plan = files.getJSONObject("f-plan").getString("content");
        FilePreviewActivity first = open(new Intent().putExtra(FilePreviewActivity.PREVIEW_FILE,
                new KdFileInfo("f-plan", "plan.txt", "txt", 1536, "")));
        assertEquals("plan.txt", text(first, R.id.fileName));
        assertEquals("1.5KB", text(first, R.id.fileSize));
        assertEquals(R.drawable.file_tip_text_big, icon(first));
        assertEquals(app.getString(R.string.download), text(first, R.id.actionBtn));
        assertOpened(tapAndWaitForViewer(first, () -> { }), "plan.txt", "text/plain", plan);
        assertEquals("100%", text(first, R.id.tv_filepreview_prograss));
        assertEquals(app.getString(R.string.file_open_file), text(first, R.id.actionBtn));

        // a picture's icon is its thumbnail from the server (site-1.png is 3 x 2 pixels; the placeholder is square)
        FilePreviewActivity second = open(byUri("fileid=f-site-1&filename=site-1.png&fileext=png&filesize=2048"));
        assertEquals("2KB", text(second, R.id.fileSize));
        waitFor(() -> {
            Bitmap icon = ((BitmapDrawable) ((ImageView) second.findViewById(R.id.fileIcon)).getDrawable()).getBitmap();
            return icon.getWidth() * 2 == icon.getHeight() * 3 ? icon : null;
        });
        Intent viewer = tapAndWaitForViewer(second, () -> { });
        assertEquals("image/png", viewer.getType());
        assertEquals("site-1.png", viewer.getData().getLastPathSegment());

        // plan.txt is already on the device: the button opens it without a download
        FilePreviewActivity again = open(byUri("fileid=f-plan&filename=plan.txt&fileext=txt&filesize=37"));
        assertEquals(app.getString(R.string.file_open_file), text(again, R.id.actionBtn));
        again.findViewById(R.id.actionBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertOpened(shadowOf(again).getNextStartedActivity(), "plan.txt", "text/plain", plan);
    }

    @Test
    public void anUnknownTypeGetsTheGenericIconAndAFailedDownloadStartsAgain() throws Exception {
        FilePreviewActivity a = open(byUri("fileid=f-draft&filename=draft.qqz&fileext=qqz&filesize=0"));
        assertEquals(R.drawable.file_icon_unknow_big, icon(a));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.fileSize).getVisibility());
        // the server has no f-draft yet: each failure starts the download again, until the file is there
        long until = System.currentTimeMillis() + 1000;
        Intent viewer = tapAndWaitForViewer(a, () -> {
            if (System.currentTimeMillis() > until && !server.data.getJSONObject("files").has("f-draft")) {
                assertEquals(View.VISIBLE, a.findViewById(R.id.ll_download_progress).getVisibility());
                assertEquals(View.GONE, a.findViewById(R.id.actionBtn).getVisibility());
                server.data.getJSONObject("files").put("f-draft", new JSONObject().put("name", "draft.qqz").put("content", "draft"));
            }
        });
        assertOpened(viewer, "draft.qqz", "*/*", "draft");
    }
}
