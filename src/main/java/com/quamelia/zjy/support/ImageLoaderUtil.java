package com.quamelia.zjy.support;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.quamelia.zjy.AppContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * 图片缓存：文件缓存在 cache/images 下，以地址的 md5 命名
 */
public final class ImageLoaderUtil {
    /** WeChat takes a thumbnail of at most 32 KB. */
    private static final int THUMB_SIZE = 120;
    private static File cacheDir;

    public static void init() {
        cacheDir = new File(AppContext.getInstance().getCacheDir(), "images");
        cacheDir.mkdirs();
    }

    private static File cacheFile(String url) {
        return new File(cacheDir, AppUtil.md5(url));
    }

    public static boolean isCached(String url) {
        return cacheFile(url).isFile();
    }

    /**
     * Fetches the image into the cache. It blocks: the page's JavaScript bridge calls it off the main thread.
     */
    public static void loadImage(String url) {
        File file = cacheFile(url);
        File part = new File(file.getPath() + ".part");
        try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(part)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            part.delete();
            return;
        }
        part.renameTo(file);
    }

    /**
     * The cached image, or null when it isn't cached or there is no address.
     */
    public static Bitmap getBitmap(String url) {
        if (url == null) return null;
        return BitmapFactory.decodeFile(cacheFile(url).getPath());
    }

    /**
     * A small JPEG of the cached image for WeChat's thumbData, or null when it isn't cached.
     */
    public static byte[] getThumbnailBytes(String url) {
        Bitmap bitmap = getBitmap(url);
        if (bitmap == null) return null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true).compress(Bitmap.CompressFormat.JPEG, 80, out);
        return out.toByteArray();
    }
}
