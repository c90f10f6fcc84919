/*
 * Replacement for the image-picker library com.github.dhaval2404.imagepicker (not served by a
 * registry). It starts the system camera or gallery picker for a result; the picked image's Uri
 * comes back to the activity's onActivityResult as data.getData() with RESULT_OK. Called members
 * only.
 */
package com.github.dhaval2404.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

public class ImagePicker {

    public static final int REQUEST_CODE = 2404;

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    public static class Builder {
        private final Activity activity;
        private boolean camera;

        Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder cameraOnly() {
            camera = true;
            return this;
        }

        public Builder galleryOnly() {
            camera = false;
            return this;
        }

        public void start() {
            Intent intent;
            if (camera) {
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            } else {
                intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
            }
            activity.startActivityForResult(intent, REQUEST_CODE);
        }
    }
}
