// Stand-in for the kwapp fast-develop library's FDImageLoader: downloads images off the main thread,
// caches them on external storage, scales/rounds them and shows them in ImageViews.
package com.kwapp.net.fastdevelop.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.kwapp.net.fastdevelop.utils.FDMD5Util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FDImageLoader {

    private static final String TAG = "FDImageLoader";
    private static FDImageLoader instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService pool = Executors.newFixedThreadPool(3, r -> {
        Thread t = new Thread(r, "FDImageLoader");
        t.setDaemon(true);
        return t;
    });

    private volatile String subDir = "images";
    private volatile int upperLimitPix = 0;
    private volatile boolean bitmapShow = true;
    private volatile int roundPx = 0;

    public static synchronized FDImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new FDImageLoader();
        }
        return instance;
    }

    public void setImageSubDirInSDCard(String dir) {
        this.subDir = dir;
    }

    public void setImageUpperLimitPix(int pix) {
        this.upperLimitPix = pix;
    }

    public void setBitmapShow(boolean show) {
        this.bitmapShow = show;
    }

    public void setRound(int px) {
        this.roundPx = px;
    }

    public void displayImage(String url, ImageView view) {
        if (view != null) {
            view.setTag(url);
        }
        final int limit = upperLimitPix;
        final int round = roundPx;
        final boolean show = bitmapShow;
        final File dir = new File(Environment.getExternalStorageDirectory(), subDir == null ? "" : subDir);
        pool.execute(() -> {
            Bitmap bitmap;
            try {
                bitmap = load(url, dir, limit, round);
            } catch (Exception e) {
                Log.w(TAG, "could not load image " + url + ": " + e);
                return;
            }
            if (bitmap == null) {
                Log.w(TAG, "could not decode image " + url);
                return;
            }
            if (!show || view == null) {
                return;
            }
            mainHandler.post(() -> {
                if (url.equals(view.getTag())) {
                    view.setImageBitmap(bitmap);
                }
            });
        });
    }

    private static Bitmap load(String url, File dir, int limit, int round) throws IOException {
        if (url == null || url.isEmpty()) {
            throw new IOException("empty url");
        }
        File file = new File(dir, FDMD5Util.getMD5(url));
        if (!file.isFile() || file.length() == 0) {
            download(url, file);
        }
        Bitmap bitmap = decode(file, limit);
        if (bitmap == null) {
            file.delete();
            return null;
        }
        return round > 0 ? roundCorners(bitmap, round) : bitmap;
    }

    private static void download(String url, File file) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(20000);
        try {
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            File parent = file.getParentFile();
            if (!parent.isDirectory() && !parent.mkdirs()) {
                throw new IOException("cannot create " + parent);
            }
            // A temporary file of its own, so that two loads of the same URL don't write into one file.
            File tmp = File.createTempFile(file.getName(), ".tmp", parent);
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } catch (IOException e) {
                tmp.delete();
                throw e;
            }
            if (!tmp.renameTo(file)) {
                tmp.delete();
                throw new IOException("cannot write " + file);
            }
        } finally {
            conn.disconnect();
        }
    }

    private static Bitmap decode(File file, int limit) throws IOException {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        decodeFile(file, opts);
        int sample = 1;
        if (limit > 0) {
            while (opts.outWidth / sample > limit || opts.outHeight / sample > limit) {
                sample *= 2;
            }
        }
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        return decodeFile(file, opts);
    }

    // Decodes through a plain stream rather than BitmapFactory.decodeFile (which goes through the file descriptor).
    private static Bitmap decodeFile(File file, BitmapFactory.Options opts) throws IOException {
        try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
            return BitmapFactory.decodeStream(in, null, opts);
        }
    }

    private static Bitmap roundCorners(Bitmap src, int radius) {
        Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(0, 0, src.getWidth(), src.getHeight()), radius, radius, paint);
        return out;
    }
}
