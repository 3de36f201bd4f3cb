/*
 * Stand-in for PictureSelector's PictureSelectionModel: collects the crop / compress options and
 * starts the system picker (ACTION_GET_CONTENT image/*) or camera (ACTION_IMAGE_CAPTURE) for a
 * result; PictureSelector.obtainMultipleResult applies the options to what comes back.
 */
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

public class PictureSelectionModel {
    private final Activity activity;
    private final boolean camera;
    int selectionMode;
    String imageFormat = ".JPEG";
    boolean enableCrop;
    boolean compress;
    int aspectX, aspectY;
    int quality = 90;
    int minimumCompressSizeKb = 100;

    PictureSelectionModel(Activity activity, boolean camera) {
        this.activity = activity;
        this.camera = camera;
    }

    public PictureSelectionModel selectionMode(int mode) {
        selectionMode = mode;
        return this;
    }

    public PictureSelectionModel imageFormat(String suffix) {
        imageFormat = suffix;
        return this;
    }

    /** Only changes how the cropper looks; the crop itself stays rectangular. */
    public PictureSelectionModel circleDimmedLayer(boolean circle) {
        // The flag is ignored in this stub.
        return this;
    }

    /** Only matters for an interactive cropper; the crop here is centred. */
    public PictureSelectionModel freeStyleCropEnabled(boolean freeStyle) {
        return this;
    }

    public PictureSelectionModel withAspectRatio(int x, int y) {
        aspectX = x;
        aspectY = y;
        return this;
    }

    public PictureSelectionModel enableCrop(boolean enable) {
        enableCrop = enable;
        return this;
    }

    public PictureSelectionModel compress(boolean compress) {
        this.compress = compress;
        return this;
    }

    public PictureSelectionModel cropCompressQuality(int quality) {
        this.quality = quality;
        return this;
    }

    public PictureSelectionModel minimumCompressSize(int kb) {
        minimumCompressSizeKb = kb;
        return this;
    }

    public void forResult(int requestCode) {
        Intent intent;
        if (camera) {
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        } else {
            // This stub opens the system picker, unlike PictureSelector, which starts its own
            // gallery screen.
            intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                    .addCategory(Intent.CATEGORY_OPENABLE);
        }
        PictureSelector.pending = this;
        activity.startActivityForResult(intent, requestCode);
    }
}
