// Stand-in for Android-Image-Cropper 2.8.0 (com.theartofdev.edmodo.cropper), which no registry serves.
// Only the option enums the callers name; the crop itself is done by CropImageActivity.
package com.theartofdev.edmodo.cropper;

public final class CropImageView {
    private CropImageView() {
    }

    /** The shape of the crop window (the saved image is always the rectangle around it). */
    public enum CropShape { RECTANGLE, OVAL }

    /** How the cropped image is resized to the requested size. */
    public enum RequestSizeOptions { NONE, SAMPLING, RESIZE_INSIDE, RESIZE_FIT, RESIZE_EXACT }
}
