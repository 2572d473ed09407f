// Stand-in for Android-Image-Cropper's CropImageView: only holds the Guidelines choice, as
// CropImageActivity crops without an interactive crop window.
package com.theartofdev.edmodo.cropper;

public final class CropImageView {

    private CropImageView() {
    }

    public enum Guidelines {
        OFF, ON_TOUCH, ON
    }
}
