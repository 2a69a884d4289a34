/*
 * Runs journal downloads on one worker thread, in the order they were asked for, and keeps the
 * latest Task of each journal so it can be cancelled. A task fetches the archive to {id}.zip and
 * extracts it into {id}.part. Only if nothing failed or cancelled does it rename that folder to
 * {id}, so the folder's existence means the issue is complete. Progress crosses back to the
 * Listener through a main-thread Handler, and cancelling sets a flag that the worker polls.
 */
package net.lanlemex.viewer.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.lanlemex.viewer.data.model.server.Journal;
import net.lanlemex.viewer.znaniesila.R;

/**
 * Downloads journal archives from the server, one at a time on a background thread, and unpacks
 * each into its own folder under the app's files. Every step reaches the listener on the main
 * thread: 1 queued, 2 downloading (progress 0..ProgressHelper.getStartUnpack() by bytes read),
 * 3 unpacking (on to ProgressHelper.MAX_PROGRESS), 5 downloaded; a cancelled or failed download
 * leaves no files and ends at -1.
 */
public class JournalDownloader {

    public interface Listener {
        void onDownloadProgress(long id, int progress, short status);
    }

    /**
     * With one thread and an unbounded queue, a second download waits at status 1 until the first
     * one ends.
     */
    private final ThreadPoolExecutor executor =
            new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    /** The latest task of each journal; used on the main thread only. */
    private final Map<Long, Task> tasks = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final File root;
    private final String serverUrl;
    private final Listener listener;

    public JournalDownloader(Context context, Listener listener) {
        root = getRoot(context);
        serverUrl = context.getString(R.string.server_url);
        this.listener = listener;
    }

    public static File getRoot(Context context) {
        return new File(context.getFilesDir(), "journals");
    }

    /** The unpacked issue's folder; it exists only once the download is complete. */
    public File getFolder(long id) {
        return new File(root, String.valueOf(id));
    }

    public boolean isDownloaded(long id) {
        // Only the final rename creates this directory, so a leftover .part folder or .zip file
        // never counts as downloaded.
        return getFolder(id).isDirectory();
    }

    public void download(Journal journal) {
        Task task = new Task(journal.getId());
        tasks.put(task.id, task);
        // Reports status 1 at once on the caller's thread, before the worker can post anything.
        listener.onDownloadProgress(task.id, 0, (short) 1);
        executor.execute(task);
    }

    public void cancel(long id) {
        // The task leaves the map first, so a second cancel of the same id does nothing.
        Task task = tasks.remove(id);
        if (task != null) {
            task.cancelled = true;
            // A task still in the queue never runs; a running one ends itself at -1.
            if (executor.remove(task)) {
                listener.onDownloadProgress(id, 0, (short) -1);
            }
        }
    }

    public void delete(long id) {
        deleteRecursively(getFolder(id));
    }

    private static void deleteRecursively(File file) {
        // listFiles returns null for a plain file or a missing path, so this handles files,
        // folders and absent paths alike.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    private class Task implements Runnable {

        private final long id;
        /**
         * Volatile because cancel writes it on the main thread while run reads it on the worker
         * thread.
         */
        private volatile boolean cancelled;
        private int lastProgress = -1;

        Task(long id) {
            this.id = id;
        }

        @Override
        public void run() {
            File archive = new File(root, id + ".zip");
            File unpacked = new File(root, id + ".part");
            boolean downloaded = false;
            try {
                root.mkdirs();
                download(archive);
                unpack(archive, unpacked);
                // Checked once more after the last entry, so a cancel that arrives while the final
                // entry is being written still discards the folder.
                checkCancelled();
                // renameTo returns false when the move fails; downloaded then stays false and the
                // .part folder is removed below.
                downloaded = unpacked.renameTo(getFolder(id));
            } catch (IOException e) {
                // cancelled or failed: its files go below
            }
            // Runs after success too, because the archive is never kept. After a successful rename
            // the .part folder no longer exists, so deleting it changes nothing.
            archive.delete();
            deleteRecursively(unpacked);
            post(downloaded ? ProgressHelper.MAX_PROGRESS : 0, downloaded ? (short) 5 : (short) -1);
        }

        private void download(File archive) throws IOException {
            // The address is built as serverUrl + "journals/{id}/archive", so the server_url
            // string has to end with a slash.
            HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl + "journals/" + id + "/archive").openConnection();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(archive)) {
                long total = connection.getContentLength();
                long done = 0;
                byte[] buffer = new byte[8192];
                post(0, (short) 2);
                for (int read; (read = in.read(buffer)) != -1; ) {
                    // Checked before each 8 KB buffer is written, so a cancel is noticed within
                    // one read.
                    checkCancelled();
                    out.write(buffer, 0, read);
                    done += read;
                    // With getStartUnpack() at 180 and a 1,000,000-byte archive, 500,000 bytes
                    // read gives 500,000 * 180 / 1,000,000 = 90. The long arithmetic keeps the
                    // product from overflowing.
                    post((int) (done * ProgressHelper.getStartUnpack() / total), (short) 2);
                }
            } finally {
                connection.disconnect();
            }
        }

        private void unpack(File archive, File folder) throws IOException {
            try (ZipFile zip = new ZipFile(archive)) {
                int count = zip.size();
                int done = 0;
                for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements(); ) {
                    checkCancelled();
                    ZipEntry entry = entries.nextElement();
                    File file = new File(folder, entry.getName());
                    file.getParentFile().mkdirs();
                    if (!entry.isDirectory()) {
                        try (InputStream in = zip.getInputStream(entry); OutputStream out = new FileOutputStream(file)) {
                            byte[] buffer = new byte[8192];
                            for (int read; (read = in.read(buffer)) != -1; ) {
                                out.write(buffer, 0, read);
                            }
                        }
                    }
                    done++;
                    int start = ProgressHelper.getStartUnpack();
                    // Unpacking fills 180..200 by entry count, and folder entries count too. With
                    // 4 entries, the second one gives 180 + 20 * 2 / 4 = 190.
                    post(start + (ProgressHelper.MAX_PROGRESS - start) * done / count, (short) 3);
                }
            }
        }

        private void checkCancelled() throws IOException {
            if (cancelled) {
                // Thrown as an IOException so that a cancel takes the same cleanup path in run as
                // a network or zip failure.
                throw new IOException("download of journal " + id + " cancelled");
            }
        }

        /** Posts only a change, so that a large archive doesn't flood the main thread. */
        private void post(final int progress, final short status) {
            // Only repeated status-2 values are dropped; queued, unpacking, final and error posts
            // always go out, even with an unchanged number.
            if (progress == lastProgress && status == 2) {
                return;
            }
            lastProgress = progress;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onDownloadProgress(id, progress, status);
                }
            });
        }
    }
}
