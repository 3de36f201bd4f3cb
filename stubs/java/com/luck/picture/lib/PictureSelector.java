/*
 * Stand-in for PictureSelector 2.x (not served by any registry): opens the system gallery or
 * camera through PictureSelectionModel, and turns the result intent back into a LocalMedia -
 * the file from its data Uri (file:// or plain path, content:// copied to the cache) or the
 * camera's thumbnail, then a centred crop to the aspect ratio and a JPEG compression as asked.
 */
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class PictureSelector {
    static PictureSelectionModel pending;
    private static Context appContext;
    private final Activity activity;

    private PictureSelector(Activity activity) {
        this.activity = activity;
    }

    public static PictureSelector create(Activity activity) {
        appContext = activity.getApplicationContext();
        return new PictureSelector(activity);
    }

    /**
     * The mimeType argument is ignored and the system picker is always limited to images, while
     * the library uses this value to choose between images, video and audio.
     */
    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(activity, false);
    }

    public PictureSelectionModel openCamera(int mimeType) {
        return new PictureSelectionModel(activity, true);
    }

    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> result = new ArrayList<>();
        if (data == null) return result;
        PictureSelectionModel options = pending != null ? pending : new PictureSelectionModel(null, false);
        String suffix = options.imageFormat == null ? ".jpg" : options.imageFormat.toLowerCase();
        String path = null;
        try {
            Uri uri = data.getData();
            if (uri != null && "content".equals(uri.getScheme()) && appContext != null) {
                File copy = cacheFile("picked", suffix);
                InputStream in = appContext.getContentResolver().openInputStream(uri);
                OutputStream out = new FileOutputStream(copy);
                byte[] buf = new byte[8192];
                for (int n; in != null && (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                out.close();
                if (in != null) in.close();
                path = copy.getPath();
            } else if (uri != null) {
                path = uri.getPath();
            } else if (data.getParcelableExtra("data") instanceof Bitmap) {
                // Because no output Uri is given to the camera intent, only the small thumbnail
                // bitmap comes back here; the library passes an output file to the camera and so
                // gets the full-size photo.
                path = save((Bitmap) data.getParcelableExtra("data"), "camera", suffix, 100);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (path == null) return result;

        String cutPath = null, compressPath = null;
        Bitmap bitmap = decode(path);
        if (options.enableCrop && bitmap != null) {
            cutPath = save(cropToRatio(bitmap, options.aspectX, options.aspectY), "crop", suffix,
                    options.quality);
        }
        String source = cutPath != null ? cutPath : path;
        if (options.compress && new File(source).length() > options.minimumCompressSizeKb * 1024L) {
            Bitmap toCompress = cutPath != null ? decode(cutPath) : bitmap;
            if (toCompress != null) compressPath = save(toCompress, "compress", suffix, options.quality);
        }
        // At most one LocalMedia is returned, whatever selectionMode was set; the library can
        // return several in multiple-selection mode.
        result.add(new LocalMedia(path, cutPath, compressPath));
        return result;
    }

    private static Bitmap decode(String path) {
        try {
            InputStream in = new FileInputStream(path);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    private static Bitmap cropToRatio(Bitmap b, int x, int y) {
        if (x <= 0 || y <= 0) return b;
        int w = b.getWidth(), h = b.getHeight();
        int cw = Math.min(w, h * x / y), ch = Math.min(h, w * y / x);
        if (cw <= 0 || ch <= 0) return b;
        return Bitmap.createBitmap(b, (w - cw) / 2, (h - ch) / 2, cw, ch);
    }

    private static File cacheFile(String prefix, String suffix) {
        File dir = appContext != null ? appContext.getCacheDir() : new File(System.getProperty("java.io.tmpdir"));
        return new File(dir, prefix + "_" + System.currentTimeMillis() + suffix);
    }

    private static String save(Bitmap bitmap, String prefix, String suffix, int quality) {
        try {
            File file = cacheFile(prefix, suffix);
            OutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.close();
            return file.getPath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
