// Stand-in for Android-Image-Cropper's CropImageActivity: asks the system for an image, crops the
// largest centred area of the requested aspect ratio (a square by default), saves it as a JPEG in
// the cache and returns it as a file Uri in a CropImage.ActivityResult. There is no crop window to
// move or resize.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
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
    private static final int PICK_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) return;
        try {
            // Only a content picker is offered, unlike the library, whose chooser also lists
            // camera apps.
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE);
        } catch (ActivityNotFoundException e) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_IMAGE) return;
        Uri picked = data == null ? null : data.getData();
        Uri cropped = null;
        if (resultCode == RESULT_OK && picked != null) {
            try {
                cropped = crop(picked);
            } catch (IOException e) {
                cropped = null;
            }
        }
        // A failed decode or save ends as a plain cancel with no result, unlike the library, which
        // answers CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE with the error in its ActivityResult.
        if (cropped != null) {
            setResult(RESULT_OK, new Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, new CropImage.ActivityResult(cropped)));
        }
        finish();
    }

    private Uri crop(Uri source) throws IOException {
        Bitmap image;
        try (InputStream in = getContentResolver().openInputStream(source)) {
            image = in == null ? null : BitmapFactory.decodeStream(in);
        }
        if (image == null) return null;
        int ratioX = Math.max(1, getIntent().getIntExtra(CropImage.EXTRA_ASPECT_RATIO_X, 1));
        int ratioY = Math.max(1, getIntent().getIntExtra(CropImage.EXTRA_ASPECT_RATIO_Y, 1));
        int width = image.getWidth();
        int height = Math.max(1, width * ratioY / ratioX);
        if (height > image.getHeight()) {
            height = image.getHeight();
            width = Math.max(1, height * ratioX / ratioY);
        }
        Bitmap crop = Bitmap.createBitmap(image, (image.getWidth() - width) / 2, (image.getHeight() - height) / 2, width, height);
        File file = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            crop.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }
}
