/*
 * Uses the worker field as its only shared state. start() makes a thread only when the field is
 * null, and the thread compares the field with itself before each write, so clearing or replacing
 * the field ends the old download at its next read. The thread sizes the transfer from the
 * response, then writes chunks while posting start, progress and one final event to the listener
 * on the main looper. Resuming works by sending a Range header from the current file length, and
 * the file is appended to only when the server answers 206.
 */
package app.sdk;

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

/**
 * Downloads one file on a worker thread and reports to its listener on the main thread. A stopped
 * download keeps its partial file, so the next start() goes on from there (HTTP Range); restart()
 * deletes it and begins again.
 */
public final class ApkDownloader {
    private final String url;
    private final File file;
    private final DownloadListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** The running download; stop() clears it and the worker ends at its next read. */
    private volatile Thread worker;

    public ApkDownloader(Context context, String url, String filePath, DownloadListener listener) {
        this.url = url;
        this.file = new File(filePath);
        this.listener = listener;
    }

    public void start() {
        // A call made while a worker is set does nothing.
        if (worker != null) {
            return;
        }
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                download();
            }
        });
        worker.start();
    }

    public void stop() {
        // Only the field is cleared and the thread is not interrupted, so a blocked read ends only
        // at new data, end of stream or the 15-second read timeout.
        worker = null;
    }

    public void restart() {
        worker = null;
        // The file is deleted before the new start, so the new thread finds length 0 and sends no
        // Range header.
        file.delete();
        start();
    }

    private void download() {
        final Thread self = Thread.currentThread();
        HttpURLConnection connection = null;
        try {
            // For example, a 1,000-byte file makes done 1000, and the request asks for
            // "bytes=1000-".
            long done = file.length();
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (done > 0) {
                connection.setRequestProperty("Range", "bytes=" + done + "-");
            }
            int code = connection.getResponseCode();
            // A 200 means the whole file was sent, so done is reset and the stream below opens
            // without append, overwriting the partial file. Any code other than 200 or 206 goes to
            // onError.
            if (code == HttpURLConnection.HTTP_OK) {
                done = 0;
            } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP " + code);
            }
            // Content-Length counts only the bytes being sent. With 1,000 bytes on disk and a 206
            // carrying 4,000 bytes, total is 5,000. A missing header makes parseLong throw, and
            // the download ends in onError.
            final long total = done + Long.parseLong(connection.getHeaderField("Content-Length"));
            final long start = done;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onStart(total, start);
                }
            });
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            // -1 never equals a computed percent, so the first chunk always posts progress.
            int lastPercent = -1;
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(file, done > 0)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    // The check comes before the write, so a stopped download writes nothing from
                    // the read that noticed the stop.
                    if (worker != self) {
                        // Stopped: report it, unless restart() has already begun a new download.
                        if (worker == null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onCancel();
                                }
                            });
                        }
                        return;
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    // With a total of 100,000 and a first 8,192-byte chunk, percent is 8. Progress
                    // is posted only when this whole number changes, so at most 101 times per run.
                    final int percent = (int) (done * 100 / total);
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        // Copied into a final local because the posted Runnable runs later, after
                        // done has moved on.
                        final long bytes = done;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onProgress(percent, bytes);
                            }
                        });
                    }
                }
            }
            // Cleared only if the field still holds this thread, so a restart that has already set
            // a new worker is not undone.
            if (worker == self) {
                worker = null;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(file);
                }
            });
        } catch (final Exception e) {
            // Errors from a stopped or replaced download are not reported, because the field no
            // longer points at this thread.
            if (worker == self) {
                worker = null;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(e);
                    }
                });
            }
        } finally {
            if (connection != null) {
                // Runs on every path, including the early return after a stop.
                connection.disconnect();
            }
        }
    }

    /**
     * Every method is called on the main thread through handler.
     */
    public interface DownloadListener {
        /** Sizes in bytes: the whole file and what is already on disk. */
        void onStart(long total, long done);

        /**
         * percent runs from 0 to 100 of total; done counts the bytes now on disk, including bytes
         * kept from an earlier run.
         */
        void onProgress(int percent, long done);

        void onError(Exception e);

        void onCancel();

        void onComplete(File file);
    }
}
