// Stand-in for Android-Image-Cropper 2.8.0 (com.theartofdev.edmodo.cropper), which no registry serves.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;

/** Starts the crop screen and reads its result. */
public final class CropImage {
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;
    public static final String CROP_IMAGE_EXTRA_SOURCE = "CROP_IMAGE_EXTRA_SOURCE";
    public static final String CROP_IMAGE_EXTRA_OPTIONS = "CROP_IMAGE_EXTRA_OPTIONS";
    public static final String CROP_IMAGE_EXTRA_RESULT = "CROP_IMAGE_EXTRA_RESULT";

    private CropImage() {
    }

    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    /** The result the crop screen returned, or null without data. */
    public static ActivityResult getActivityResult(Intent data) {
        return data != null ? (ActivityResult) data.getParcelableExtra(CROP_IMAGE_EXTRA_RESULT) : null;
    }

    /** The crop options, carried to CropImageActivity as extras. */
    public static final class ActivityBuilder {
        private final Uri mSource;
        private final Intent mOptions = new Intent();

        private ActivityBuilder(Uri source) {
            mSource = source;
        }

        public ActivityBuilder setMaxCropResultSize(int maxWidth, int maxHeight) {
            mOptions.putExtra("maxCropResultWidth", maxWidth).putExtra("maxCropResultHeight", maxHeight);
            return this;
        }

        public ActivityBuilder setMinCropResultSize(int minWidth, int minHeight) {
            mOptions.putExtra("minCropResultWidth", minWidth).putExtra("minCropResultHeight", minHeight);
            return this;
        }

        public ActivityBuilder setRequestedSize(int width, int height, CropImageView.RequestSizeOptions options) {
            mOptions.putExtra("outputRequestWidth", width).putExtra("outputRequestHeight", height)
                    .putExtra("outputRequestSizeOptions", options.name());
            return this;
        }

        public ActivityBuilder setCropShape(CropImageView.CropShape shape) {
            mOptions.putExtra("cropShape", shape.name());
            return this;
        }

        /** Fixes the crop window to this aspect ratio. */
        public ActivityBuilder setAspectRatio(int x, int y) {
            mOptions.putExtra("aspectRatioX", x).putExtra("aspectRatioY", y);
            return this;
        }

        /**
         * Unlike the library, whose getIntent first validates the options and throws
         * IllegalArgumentException on bad values such as a non-positive aspect ratio or a maximum
         * crop size below the minimum, this stub copies the extras unchecked, so bad values only
         * show up when CropImageActivity crops.
         */
        public Intent getIntent(Context context) {
            return new Intent(context, CropImageActivity.class)
                    .putExtra(CROP_IMAGE_EXTRA_SOURCE, mSource)
                    .putExtra(CROP_IMAGE_EXTRA_OPTIONS, mOptions.getExtras());
        }

        /** Starts the crop screen; the fragment gets the result under request code 203. */
        public void start(Context context, Fragment fragment) {
            fragment.startActivityForResult(getIntent(context), CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    /** The cropped image's Uri, or the error that stopped the crop. */
    public static final class ActivityResult implements Parcelable {
        private final Uri mOriginalUri;
        private final Uri mUri;
        private final Exception mError;

        public ActivityResult(Uri originalUri, Uri uri, Exception error) {
            mOriginalUri = originalUri;
            mUri = uri;
            mError = error;
        }

        public Uri getOriginalUri() { return mOriginalUri; }
        public Uri getUri() { return mUri; }
        public Exception getError() { return mError; }
        public boolean isSuccessful() { return mError == null; }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(mOriginalUri, flags);
            dest.writeParcelable(mUri, flags);
            dest.writeSerializable(mError);
        }

        public static final Creator<ActivityResult> CREATOR = new Creator<ActivityResult>() {
            @Override
            public ActivityResult createFromParcel(Parcel in) {
                return new ActivityResult(in.readParcelable(Uri.class.getClassLoader()),
                        in.readParcelable(Uri.class.getClassLoader()), (Exception) in.readSerializable());
            }

            @Override
            public ActivityResult[] newArray(int size) {
                return new ActivityResult[size];
            }
        };
    }
}
