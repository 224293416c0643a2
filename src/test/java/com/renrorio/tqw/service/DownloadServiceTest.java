package com.renrorio.tqw.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.renrorio.tqw.DownloadAppTest;
import com.renrorio.tqw.bean.DownTask;
import com.renrorio.tqw.bean.DownloadingInfo;
import com.renrorio.tqw.utils.ApkUtil;
import com.renrorio.tqw.utils.DownLoadTask;
import com.renrorio.tqw.utils.ThreadPoolManager;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

public class DownloadServiceTest extends DownloadAppTest {

    @Test
    public void aPausedDownloadResumesFromTheSavedSliceOffsets() throws Exception {
        DownTask task = task("1", "app1", "app1.apk");
        byte[] all;
        // The full file as served, used to cut slices from and to compare against.
        try (InputStream in = new URL(task.getUrl()).openStream()) {
            all = in.readAllBytes();
        }
        // Five threads, with slice i starting at i * size and the last slice also taking the
        // remainder. For 1003 bytes, size is 200 and slice 4 is bytes 800 to 1002.
        int size = all.length / 5;
        // saved as a pause leaves it: slice 0 done, slice 3 one byte short, rows stored out of thread order
        int[] done = {size, 10, 0, size - 1, 0};
        try (RandomAccessFile file = new RandomAccessFile(saved("app1"), "rw")) {
            for (int i = 4; i >= 0; i--) {
                file.seek(i * size);
                // Writes done[i] bytes of slice i in place, as a paused thread leaves them.
                file.write(all, i * size, done[i]);
                DownloadingInfo info = new DownloadingInfo();
                info.setThreadId(i);
                info.setDownLength(done[i]);
                info.setDownPath(task.getUrl());
                db.downloadingInsert(info);
            }
        }
        // the offsets are read back by thread, whatever order the rows were stored in
        assertArrayEquals(done, (int[]) ReflectionHelpers.getField(new DownLoadTask(app, task.getUrl(), "", 5), "threadDownLenght"));

        ApkUtil.down(app, task);
        // Finished once state "1" is stored and the slice rows for this URL are gone.
        idleUntil(() -> "1".equals(db.queryState("1")) && db.downLoadingQuery(task.getUrl()).isEmpty());
        assertArrayEquals(all, Files.readAllBytes(saved("app1").toPath()));
        Set<String> asked = new HashSet<String>(ranges("app1.apk")); // slice 0 is complete: no range for it
        asked.remove("");
        // Each slice resumes at its start plus its done bytes: slice 1 from size + 10, and slice 3
        // asks only for its last byte, 4 * size - 1.
        assertEquals(Set.of("bytes=" + (size + 10) + "-" + (2 * size - 1), "bytes=" + 2 * size + "-" + (3 * size - 1),
                "bytes=" + (4 * size - 1) + "-" + (4 * size - 1), "bytes=" + 4 * size + "-" + (all.length - 1)), asked);
    }

    @Test
    public void theQueueMovesOnAfterAFailedALinklessAndATinyDownload() throws Exception {
        server.path("/files/tiny.apk", req -> "tiny"); // under five bytes: fetched in one slice
        DownTask linkless = task("7", "linkless", "");
        linkless.setUrl(""); // an app the server gives no download address
        synchronized (server) { // the stand-in answers nothing until released: all four are queued behind app2
            ApkUtil.down(app, task("2", "app2", "app2.apk"));
            ApkUtil.down(app, task("8", "missing", "missing.apk")); // no such file: the server answers 404
            ApkUtil.down(app, linkless);
            ApkUtil.down(app, task("9", "tiny", "tiny.apk"));
            // Waits inside the lock so that all four are queued before any reply can arrive.
            idleUntil(() -> DownloadService.downTask.size() == 4);
        }
        idleUntil(DownloadService.downTask::isEmpty);
        // The first and last downloads complete, so the failed and linkless ones between them do
        // not block the queue.
        assertEquals("1", db.queryState("2"));
        assertEquals("tiny", new String(Files.readAllBytes(saved("tiny").toPath())));
    }

    @Test
    public void aDownloadThatFailsAtOnceStillMovesTheQueueOn() {
        // the pool runs each download at once, before the queue thread goes on
        ReflectionHelpers.setField(service, "manager", new ThreadPoolManager() {
            @Override
            public void addTask(Runnable task) {
                // The failure is therefore reported while the queue thread is still inside
                // addTask.
                task.run();
            }
        });
        ApkUtil.down(app, task("8", "missing", "missing.apk")); // no such file: the server answers 404
        ApkUtil.down(app, task("2", "app2", "app2.apk"));
        // Passes only if app2 still finishes after that failure.
        idleUntil(() -> "1".equals(db.queryState("2")));
    }
}
