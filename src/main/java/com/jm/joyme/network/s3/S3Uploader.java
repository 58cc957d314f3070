/*
 * Turns one bitmap into a lossless PNG, Base64-encodes it and posts it with a time-based key
 * through uploadFile. upload only starts the request and returns. getUrl therefore stays null
 * until the success callback has run, and stays null after a failure.
 */
package com.jm.joyme.network.s3;

import android.graphics.Bitmap;
import android.util.Base64;

import com.jm.joyme.network.ApiClient;
import com.jm.joyme.network.ResponseCallback;
import com.jm.joyme.network.api.ApiService;
import com.jm.joyme.ui.BaseActivity;
import com.jm.joyme.utils.LogUtils;

import java.io.ByteArrayOutputStream;

/**
 * STAND-IN for the S3 upload: sends the bitmap as a PNG to the storage stand-in of the backend
 * server (the app's server setting), under the given folder and a generated name.
 */
public class S3Uploader {
    private static final String TAG = "S3Uploader";

    private final Bitmap bitmap;
    private final String folder;
    /**
     * Written only by the success callback and never cleared, so a later upload keeps the old URL
     * until it succeeds.
     */
    private String url;

    public S3Uploader(Bitmap bitmap, String folder) {
        this.bitmap = bitmap;
        this.folder = folder;
    }

    /** The stored file's URL once the upload succeeded, else null. */
    public String getUrl() {
        return url;
    }

    public void upload() {
        if (bitmap == null) {
            LogUtils.e(TAG, "no bitmap to upload");
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        // Ensures exactly one slash: folder "avatar" and "avatar/" both give keys of the form
        // "avatar/<millis>.png".
        String dir = folder.endsWith("/") ? folder : folder + "/";
        String key = dir + System.currentTimeMillis() + ".png";
        // NO_WRAP keeps the Base64 text on one line with no inserted line breaks.
        String data = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        BaseActivity.enqueueWithCallback(ApiClient.create(ApiService.class).uploadFile(key, data),
                new ResponseCallback<String>() {
                    @Override
                    public void onSuccess(String stored) {
                        url = stored;
                        LogUtils.d(TAG, "uploaded " + stored);
                    }

                    @Override
                    public void onError(Throwable t) {
                        LogUtils.e(TAG, "upload failed: " + t.getMessage());
                    }
                });
    }
}
