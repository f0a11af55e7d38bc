// Stand-in for Android-Image-Cropper's CropImageView (com.theartofdev.edmodo.cropper), which no
// registry here serves: only the crop window's shape and guideline options that the app passes.
// The stand-in's CropImageActivity shows no crop window, so they change nothing.
package com.theartofdev.edmodo.cropper;

public final class CropImageView {

    private CropImageView() {
    }

    public enum CropShape {
        RECTANGLE, OVAL
    }

    public enum Guidelines {
        /**
         * The library's Guidelines also has OFF, which this stub lacks.
         */
        ON_TOUCH, ON
    }
}
