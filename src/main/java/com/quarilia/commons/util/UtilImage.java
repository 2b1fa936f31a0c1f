/*
 * Downloads an image and decodes it into a Bitmap on the calling thread. One timeout value covers
 * both connecting and reading.
 */
package com.quarilia.commons.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.quarilia.commons.base.log.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片工具
 */
public class UtilImage {

    private static final String TAG = Log.makeTag(UtilImage.class, true);

    /**
     * 从网络地址下载图片; runs on the calling thread, so call it off the main thread.
     *
     * @param timeout 连接和读取超时(毫秒)
     * @return 图片, 失败时为 null
     */
    public static Bitmap getBitmapFromUrl(String url, int timeout) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            // The inner finally closes the stream whether decoding succeeds or throws. The outer
            // finally disconnects in every case.
            InputStream in = conn.getInputStream();
            try {
                // decodeStream gives null when the bytes are not a decodable image, so callers
                // also get null in that case.
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            // Any exception, such as a malformed URL or a timeout, ends here and yields null.
            Log.e(TAG, "下载图片失败: " + url);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
