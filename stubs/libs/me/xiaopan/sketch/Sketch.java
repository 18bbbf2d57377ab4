/*
 * Stand-in for the Sketch image library (not served by any registry): loads http(s) URLs, content
 * and file URIs, plain file paths and "drawable://<id>" resources off the main thread and hands the
 * bitmap to a LoadListener on the main thread.
 */
package me.xiaopan.sketch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Each commit reports onStarted, fails at once with URI_NO_SUPPORT on a null or empty URI, and
 * otherwise decodes on one of two shared worker threads, then posts onFailed(DECODE_FAIL) or
 * onCompleted to the main thread. This stub keeps no memory or disk cache, so every load decodes
 * afresh; it never cancels a load or calls onCanceled, and it always passes a null MIME type.
 */
public class Sketch {
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private final Context context;

    private Sketch(Context context) {
        this.context = context.getApplicationContext();
    }

    public static Sketch with(Context context) {
        return new Sketch(context);
    }

    public LoadRequest load(String uri, LoadListener listener) {
        return new LoadRequest(uri, listener);
    }

    /**
     * Decodes the image behind uri on the calling thread; null when it cannot be read or decoded.
     */
    Bitmap decode(String uri) throws IOException {
        if (uri.startsWith("drawable://")) {
            return BitmapFactory.decodeResource(context.getResources(), Integer.parseInt(uri.substring("drawable://".length())));
        }
        InputStream inputStream;
        if (uri.startsWith("/")) {
            inputStream = new FileInputStream(uri);
        } else if (uri.startsWith("http://") || uri.startsWith("https://")) {
            HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                connection.disconnect();
                return null;
            }
            inputStream = connection.getInputStream();
        } else if (uri.startsWith("content://") || uri.startsWith("file://")) {
            inputStream = context.getContentResolver().openInputStream(Uri.parse(uri));
        } else {
            return null;
        }
        try {
            return BitmapFactory.decodeStream(inputStream);
        } finally {
            inputStream.close();
        }
    }

    public class LoadRequest {
        private final String uri;
        private final LoadListener listener;

        LoadRequest(String uri, LoadListener listener) {
            this.uri = uri;
            this.listener = listener;
        }

        /**
         * Images are decoded as still bitmaps here, GIFs included.
         */
        public LoadRequest disableDecodeGifImage() {
            return this;
        }

        public void commit() {
            listener.onStarted();
            if (uri == null || uri.isEmpty()) {
                listener.onFailed(FailCause.URI_NO_SUPPORT);
                return;
            }
            EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap;
                    try {
                        bitmap = decode(uri);
                    } catch (IOException | RuntimeException e) {
                        bitmap = null;
                    }
                    final Bitmap result = bitmap;
                    MAIN_HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            if (result == null) {
                                listener.onFailed(FailCause.DECODE_FAIL);
                            } else {
                                ImageFrom from = uri.startsWith("http") ? ImageFrom.NETWORK : ImageFrom.LOCAL;
                                listener.onCompleted(new RecycleBitmapDrawable(context.getResources(), result), from, null);
                            }
                        }
                    });
                }
            });
        }
    }
}
