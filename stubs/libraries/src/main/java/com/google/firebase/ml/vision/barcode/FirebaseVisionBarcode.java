// Stand-in for firebase-ml-vision (com.google.firebase.ml.vision), which no registry serves.
package com.google.firebase.ml.vision.barcode;

import android.graphics.Rect;

/** A barcode found in an image: its text, where it is and, for a URL code, its bookmark. */
public class FirebaseVisionBarcode {
    private final String mRawValue;
    private final Rect mBoundingBox;
    private final UrlBookmark mUrl;

    public FirebaseVisionBarcode(String rawValue, Rect boundingBox, UrlBookmark url) {
        mRawValue = rawValue;
        mBoundingBox = boundingBox;
        mUrl = url;
    }

    /** The text the barcode encodes, or null when it can't be read as text. */
    public String getRawValue() { return mRawValue; }

    public Rect getBoundingBox() { return mBoundingBox; }

    /** The URL bookmark, or null when the code holds no URL. */
    public UrlBookmark getUrl() { return mUrl; }

    public static class UrlBookmark {
        private final String mTitle;
        private final String mUrl;

        public UrlBookmark(String title, String url) {
            mTitle = title;
            mUrl = url;
        }

        public String getTitle() { return mTitle; }
        public String getUrl() { return mUrl; }
    }
}
