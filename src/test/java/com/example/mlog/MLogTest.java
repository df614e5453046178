/*
 * Robolectric test of MLog and its Room store. init must report success through its listener, and
 * addUniMLog must store rows with status 0. BgyLogRepository's queries, update, delete and
 * LiveData lookup must then see those rows. Every read goes through afterWrites on AsyncTask's
 * serial executor, so it runs after the repository's queued writes.
 */
package com.example.mlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;

import androidx.lifecycle.LiveData;

import org.robolectric.RuntimeEnvironment;

import com.example.mlog.database.MlogDatabase;
import com.example.mlog.entry.BgyLog;
import com.example.mlog.repository.BgyLogRepository;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MLogTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Runs on AsyncTask's serial executor, after the repository's queued writes; Room refuses the main thread. */
    private static <T> T afterWrites(Callable<T> read) throws Exception {
        FutureTask<T> task = new FutureTask<>(read);
        // SERIAL_EXECUTOR runs one task at a time in submission order, so this read follows every
        // write queued before it.
        AsyncTask.SERIAL_EXECUTOR.execute(task);
        // get blocks the test thread until the read has run, and rethrows any failure it had.
        return task.get();
    }

    @Test
    public void initOpensStoreAndUniLogsAreStoredUnsent() throws Exception {
        // A one-element array, because the anonymous listener cannot assign a local variable.
        final boolean[] ok = new boolean[1];
        MLog.getInstance().init(context, true, "bgyApp", new MLog.CallBackListener() {
            @Override public void onInitSuccess() { ok[0] = true; }
            @Override public void onError(int code, String msg) { }
        });
        // Checked right after init returns, so the success callback must come during the call.
        assertTrue(ok[0]);
        // the store is one per process and outlives a test: start from an empty table
        afterWrites(() -> { MlogDatabase.getInstance(context).clearAllTables(); return null; });
        for (int level = 1; level <= 3; level++) {
            MLog.getInstance().addUniMLog(level, "u1", "msg" + level, "", "d", "tag");
        }
        final BgyLogRepository repo = new BgyLogRepository(context);
        // Status 0 marks a row not yet sent; all three new rows carry it.
        List<BgyLog> unsent = afterWrites(() -> repo.qureyBgyLogbyStatus(0));
        assertEquals(3, unsent.size());
        BgyLog first = unsent.get(0);
        assertEquals(1, first.getLogLevel());
        assertEquals("u1", first.getUserId());
        assertEquals("msg1", first.getLog());
        assertEquals("bgyApp", first.getSystemCode());
        // page index 1 of size 2 holds the third row only
        assertEquals("msg3", afterWrites(() -> repo.qureyBgyLogbyStatus(0, 2, 1)).get(0).getLog());
        assertEquals(0, afterWrites(() -> repo.qureyBgyLogbyStatusTime(0, first.getCreateTime())).size());

        first.setStatus(1);
        repo.updateBgyLog(first);
        repo.deleteBgyLog(unsent.get(1));
        assertEquals(1, afterWrites(() -> repo.qureyBgyLogbyStatus(1)).size());
        // 3 rows − 1 deleted − 1 marked sent leaves 1 unsent.
        assertEquals(1, afterWrites(() -> repo.qureyBgyLogbyStatus(0)).size());
        LiveData<List<BgyLog>> sent = repo.findBgyLogAByStatus(1, 10, 0);
        // An observer makes the LiveData active; Room runs its query only then.
        sent.observeForever(rows -> { });
        // Up to 500 rounds of 10 ms, idling the main looper so the posted value lands.
        for (int i = 0; i < 500 && sent.getValue() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("msg1", sent.getValue().get(0).getLog());
    }
}
