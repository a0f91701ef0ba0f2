/*
 * Starts a photo capture with the system camera. The first tap asks for the CAMERA permission, and
 * a grant retries the capture. takePhoto creates the output file and a content URI for it, then
 * hands the URI to the camera app, which writes the picture there. When the camera returns
 * RESULT_OK, onActivityResult passes the file path and the URI kept from takePhoto to the preview
 * screen in a bundle.
 */
package com.dralalix.translate.sgxcamera;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.dralalix.translate.BaseActivity;
import com.dralalix.translate.FileSizeFormatter;
import com.dralalix.translate.sgxutils.SgxToastUtilKt;
import com.timepreface.translate.R;

import java.io.File;

/**
 * Takes a photo with the system camera app into a new cache file and opens the preview with it.
 */
public class SgxCameraActivity extends BaseActivity {
    /**
     * One request code serves both the permission request and the capture result, so each callback
     * checks it.
     */
    public static final int REQUEST_PHOTO = 4097;
    public File photoFile;
    public Uri photoUri;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sgx_activity_camera);
        findViewById(R.id.fl_take_photo).setOnClickListener(view -> takePhoto());
    }

    public final void takePhoto() {
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_PHOTO);
            return;
        }
        // The camera app writes the photo here. If no file can be made, the capture is not
        // started.
        photoFile = FileSizeFormatter.createOutputFile(this);
        if (photoFile == null) {
            SgxToastUtilKt.showToastShort(this, getString(R.string.app_photo_not_found));
            return;
        }
        // The authority must match a FileProvider declared in the manifest, or getUriForFile
        // throws.
        photoUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photoFile);
        // The write grant lets the camera app, which runs in another process, write into this
        // app's file through the URI.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_PHOTO);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An interrupted permission request can return empty arrays, so the length is checked
        // before reading the first result.
        if (requestCode == REQUEST_PHOTO && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            takePhoto();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture returns another result code and leaves the screen as it is.
        if (requestCode == REQUEST_PHOTO && resultCode == RESULT_OK) {
            Bundle bundle = new Bundle();
            // The preview reads these keys back from the "photo_bundle" extra.
            bundle.putString("photo_file_path", photoFile.getAbsolutePath());
            bundle.putParcelable("photo_uri", photoUri);
            startActivity(new Intent(this, SgxMicroSoftCameraPreviewActivity.class).putExtra("photo_bundle", bundle));
        }
    }
}
