/*
 * Downloads an installer package on a background thread into the cache directory as update.apk. It
 * then opens the file with an ACTION_VIEW intent through a FileProvider content URI, so the system
 * installer can read it. Optional toasts mark the start and a failed download. They are posted to
 * a main-looper Handler because the download runs on a worker thread. The application context is
 * used throughout, so the work is not tied to the calling activity.
 */
package com.quarilia.commons.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.quarilia.commons.base.log.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包并交给系统安装程序. Works on the application context in its own thread, so the
 * calling activity may finish right away. The apk is saved in the cache directory and handed over
 * through the FileProvider "<package>.fileprovider" (paths: res/xml/commons_file_paths.xml).
 */
public class UtilUpdateApp {

    private static final String TAG = Log.makeTag(UtilUpdateApp.class, true);

    private Context mContext;

    /** true: 提示下载开始和失败 */
    private boolean mIsShowTip;

    /**
     * Bound to the main looper, so tip can show toasts even when called from the download thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public UtilUpdateApp(Context context, boolean isShowTip) {
        mContext = context.getApplicationContext();
        mIsShowTip = isShowTip;
    }

    /**
     * 下载安装包并启动安装
     * @param url 安装包地址
     */
    public void downLoadApk(final String url) {
        // Posted before the thread starts, so this tip appears even if the download fails at once.
        tip("正在下载新版本…");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The fixed file name means each download overwrites the previous package.
                File apk = new File(mContext.getCacheDir(), "update.apk");
                HttpURLConnection conn = null;
                InputStream in = null;
                OutputStream out = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    in = conn.getInputStream();
                    out = new FileOutputStream(apk);
                    // Copies in 8192-byte chunks. read returns -1 only at end of stream and may
                    // fill less than the buffer, so only the first n bytes are written.
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                    }
                    out.close();
                    in.close();
                    conn.disconnect();
                } catch (Exception e) {
                    Log.e(TAG, "下载安装包失败: " + url);
                    // closeQuietly ignores close errors, so the disconnect and the failure tip
                    // still run.
                    closeQuietly(out);
                    closeQuietly(in);
                    if (conn != null) {
                        conn.disconnect();
                    }
                    tip("新版本下载失败");
                    return;
                }
                // Reached only after a complete copy; every failure returns early from the catch.
                install(apk);
            }
        }).start();
    }

    /**
     * Closes without throwing and accepts null, because on the error path a stream may not have
     * been opened yet.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception ignored) {
            }
        }
    }

    private void install(File apk) {
        // The authority must match a FileProvider declared under that name. getUriForFile throws
        // when none exists or when the file's directory is not in its configured paths.
        Uri uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK is needed to start an activity from a non-activity context. The read grant lets
        // the installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        mContext.startActivity(intent);
    }

    private void tip(final String text) {
        if (mIsShowTip) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
