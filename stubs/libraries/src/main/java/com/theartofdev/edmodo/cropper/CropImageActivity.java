// Stand-in for Android-Image-Cropper 2.8.0 (com.theartofdev.edmodo.cropper), which no registry serves.
// No crop UI: it takes the largest centred window of the requested aspect ratio (no larger than
// the maximum crop size), resizes it as requested, writes it as a JPEG to the cache and returns
// its Uri; on failure it returns result code 204 with the error.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri source = getIntent().getParcelableExtra(CropImage.CROP_IMAGE_EXTRA_SOURCE);
        Bundle options = getIntent().getBundleExtra(CropImage.CROP_IMAGE_EXTRA_OPTIONS);
        if (options == null) {
            options = new Bundle();
        }
        Intent result = new Intent();
        try {
            Uri cropped = crop(source, options);
            result.putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, new CropImage.ActivityResult(source, cropped, null));
            setResult(RESULT_OK, result);
        } catch (IOException | RuntimeException e) {
            result.putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, new CropImage.ActivityResult(source, null, e));
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, result);
        }
        finish();
    }

    private Uri crop(Uri source, Bundle o) throws IOException {
        Bitmap bitmap;
        try (InputStream in = getContentResolver().openInputStream(source)) {
            bitmap = BitmapFactory.decodeStream(in);
        }
        if (bitmap == null) {
            throw new IOException("Cannot decode " + source);
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int ax = o.getInt("aspectRatioX", 0);
        int ay = o.getInt("aspectRatioY", 0);
        if (ax > 0 && ay > 0) {
            if ((long) w * ay > (long) h * ax) {
                w = h * ax / ay;
            } else {
                h = w * ay / ax;
            }
        }
        // The window is already the largest one, so only the maximum crop size can change it.
        float windowScale = Math.min(1f, Math.min(
                (float) o.getInt("maxCropResultWidth", Integer.MAX_VALUE) / w,
                (float) o.getInt("maxCropResultHeight", Integer.MAX_VALUE) / h));
        int cw = Math.max(1, Math.round(w * windowScale));
        int ch = Math.max(1, Math.round(h * windowScale));
        Bitmap out = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - cw) / 2, (bitmap.getHeight() - ch) / 2, cw, ch);

        int rw = o.getInt("outputRequestWidth", 0);
        int rh = o.getInt("outputRequestHeight", 0);
        String sizeOption = o.getString("outputRequestSizeOptions", CropImageView.RequestSizeOptions.NONE.name());
        if (rw > 0 && rh > 0) {
            CropImageView.RequestSizeOptions sizeOptions = CropImageView.RequestSizeOptions.valueOf(sizeOption);
            float scale = Math.min((float) rw / cw, (float) rh / ch);
            if (sizeOptions == CropImageView.RequestSizeOptions.RESIZE_EXACT) {
                out = Bitmap.createScaledBitmap(out, rw, rh, true);
            } else if (sizeOptions == CropImageView.RequestSizeOptions.RESIZE_FIT
                    || (sizeOptions != CropImageView.RequestSizeOptions.NONE && scale < 1f)) {
                // RESIZE_FIT scales up or down to fit; RESIZE_INSIDE and SAMPLING only shrink.
                out = Bitmap.createScaledBitmap(out, Math.max(1, Math.round(cw * scale)),
                        Math.max(1, Math.round(ch * scale)), true);
            }
        }

        File file = File.createTempFile("cropped", ".jpg", getCacheDir());
        try (OutputStream os = new FileOutputStream(file)) {
            out.compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        return Uri.fromFile(file);
    }
}
