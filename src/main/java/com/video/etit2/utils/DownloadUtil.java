/*
 * Downloads a file with OkHttp into a folder under the app's base path, reporting progress in
 * percent. Callbacks arrive on OkHttp's thread.
 */
package com.video.etit2.utils;

import androidx.annotation.NonNull;

import com.video.etit2.common.App;
import com.viterbi.common.utils.VtbFileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadUtil {
    /**
     * Created on first get() and kept for the process; get() is synchronized so two first calls
     * cannot build two instances.
     */
    private static DownloadUtil instance;
    /**
     * One client serves every download, so all calls share its connection pool and dispatcher
     * threads.
     */
    private final OkHttpClient client = new OkHttpClient();

    public static synchronized DownloadUtil get() {
        if (instance == null) instance = new DownloadUtil();
        return instance;
    }

    /** The file keeps the last path segment of the URL as its name. */
    public void download(String url, String saveDir, OnDownloadListener listener) {
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // Network errors, cancellations and timeouts land here, and no file is created on
                // this path.
                listener.onDownloadFailed();
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                ResponseBody body = response.body();
                // A non-2xx status or a missing body counts as failure; the response is closed
                // first so its connection is released.
                if (!response.isSuccessful() || body == null) {
                    response.close();
                    listener.onDownloadFailed();
                    return;
                }
                File dir = new File(VtbFileUtil.getBaseFilePath(App.myContext, saveDir));
                // The result of mkdirs is not checked; a folder that cannot be made surfaces as an
                // IOException from FileOutputStream and is reported as failure.
                dir.mkdirs();
                // Query and fragment are cut before the last segment is taken: "a/b/v.mp4?x=1"
                // gives "v.mp4", while a URL ending in "/" gives "" and falls back to "download".
                String name = url.replaceAll("[?#].*$", "");
                name = name.substring(name.lastIndexOf('/') + 1);
                File file = new File(dir, name.isEmpty() ? "download" : name);
                // contentLength is -1 when the server sends no length, and then no progress is
                // reported at all.
                long total = body.contentLength(), done = 0;
                byte[] buf = new byte[8192];
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                        done += n;
                        // done * 100 is computed in long so large files do not overflow; 4096 of
                        // 8192 bytes gives 50, and integer division floors each step.
                        if (total > 0) listener.onDownloading((int) (done * 100 / total));
                    }
                } catch (IOException e) {
                    listener.onDownloadFailed();
                    return;
                } finally {
                    response.close();
                }
                listener.onDownloadSuccess(file.getAbsolutePath());
            }
        });
    }

    public interface OnDownloadListener {
        void onDownloadSuccess(String path);

        void onDownloading(int progress);

        void onDownloadFailed();
    }
}
