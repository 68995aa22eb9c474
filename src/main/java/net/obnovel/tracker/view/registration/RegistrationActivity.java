/*
 * Runs the registration flow. On creation it logs an analytics event, naming the previous screen
 * when the intent says which one it was, starts PremiumActivity on top and shows the name-entry
 * fragment beneath it. Permission results re-enter the image flow: a storage grant repeats the
 * attribute fragment's image tap, and a camera grant opens the camera. Images that come back from
 * the camera or the gallery are shown in the attribute fragment's profile image and uploaded to
 * Cloudinary. The returned URL is stored in user preferences as the icon. pathFile carries the
 * chosen image's path from onActivityResult to uploadImageToCloudinary, so it has to be set before
 * an upload is started.
 */
package net.obnovel.tracker.view.registration;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

import com.cloudinary.android.MediaManager;
import com.cloudinary.android.callback.ErrorInfo;
import com.cloudinary.android.callback.UploadCallback;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.dranetec.library.internal.common.util.UserPreferencesImpl;

import java.util.Map;

import net.obnovel.tracker.R;
import net.obnovel.tracker.util.ImageUtils;
import net.obnovel.tracker.util.PermissionUtils;
import net.obnovel.tracker.util.files.ImageLoader;
import net.obnovel.tracker.view.MainWindow;
import net.obnovel.tracker.view.base.BaseActivity;
import net.obnovel.tracker.view.settings.PremiumActivity;

public class RegistrationActivity extends BaseActivity {

    public static final String TAG = "RegistrationActivity";

    /**
     * Local path of the most recently chosen or captured image; set in onActivityResult and read
     * by uploadImageToCloudinary.
     */
    private String pathFile;

    public FirebaseAnalytics analytics;

    /**
     * Holds Previous_class only when the launching intent has a FROM extra; otherwise the event is
     * logged with an empty bundle.
     */
    Bundle params = new Bundle();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);

        analytics = FirebaseAnalytics.getInstance(this);

        if (getIntent().hasExtra("FROM")) {
            params.putString("Previous_class", getIntent().getStringExtra("FROM"));
        }

        analytics.logEvent("Class_Registration", params);
        // PremiumActivity opens above this activity with FROM set to this class's name, the same
        // extra key this activity reads from its own intent; closing it returns to the name
        // fragment shown below.
        Intent intent = new Intent(this, PremiumActivity.class);
        intent.putExtra("FROM", "RegistrationActivity");
        startActivity(intent);
        // Runs after startActivity, so the fragment is already in place under the premium screen.
        replaceFragment(RegistrationNameUserFragment.getInstance(), RegistrationNameUserFragment.TAG);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // 7: album permission request
        if (requestCode == PermissionUtils.REQUEST_STORAGE) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // The retry happens only when the static accessor returns an attribute fragment;
                // with none present, the grant has no visible effect until the user taps again.
                if (RegistrationAttributeFragment.getInstForActivityResult() != null) {
                    RegistrationAttributeFragment.getInstForActivityResult().onProfileImageViewClicked();
                }
            } else if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE)) {
                PermissionUtils.showPermissionDeclineDialog(this, Manifest.permission.READ_EXTERNAL_STORAGE
                        , getString(R.string.read_external_storage_permission_never_allow));
            }
        }

        // 8: camera permission request
        if (requestCode == PermissionUtils.REQUEST_CAMERA) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Launched here because the camera permission was just granted; the photo comes
                // back to onActivityResult under ImageUtils.REQUEST_CAMERA.
                Intent camera = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(camera, ImageUtils.REQUEST_CAMERA);
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Created on each result but used only by the camera branch.
        ImageLoader loader = new ImageLoader(this);

        // Without braces this if covers the whole camera/gallery chain, so a cancelled or failed
        // result skips both branches.
        if (resultCode == RESULT_OK)
            // 1: camera, 2: album
            if (requestCode == ImageUtils.REQUEST_CAMERA) {
                // A capture intent without an output file returns only a small thumbnail Bitmap in
                // the "data" extra.
                Bitmap photo = (Bitmap) data.getExtras().get("data");
                // The thumbnail is written to cache so the upload has a file path to read.
                pathFile = loader.saveBitmapToCache(photo);

                if (RegistrationAttributeFragment.getInstForActivityResult() != null) {
                    ImageUtils.loadCircleImage(this, RegistrationAttributeFragment.getInstForActivityResult().imageProfile, pathFile);
                }

                uploadImageToCloudinary();
            } else if (requestCode == ImageUtils.REQUEST_GALLERY) {
                Uri uri = data.getData();
                // The path serves only the upload; the preview below loads straight from the uri.
                // A null or empty path makes uploadImageToCloudinary do nothing.
                pathFile = ImageUtils.getPath(this, uri);

                if (RegistrationAttributeFragment.getInstForActivityResult() != null) {
                    ImageUtils.loadCircleImage(this, RegistrationAttributeFragment.getInstForActivityResult().imageProfile, uri);
                }

                uploadImageToCloudinary();
            }
    }

    public void goToInputPhone() {
        replaceFragment(RegistrationPhoneFragment.getInstance(), RegistrationPhoneFragment.TAG);
    }

    /**
     * finish removes registration from the back stack, so back from MainWindow does not return
     * here.
     */
    public void goToMainWindow() {
        Intent intent = new Intent(this, MainWindow.class);
        intent.putExtra("FROM", "Registration");
        startActivity(intent);
        finish();
    }

    public void uploadImageToCloudinary() {

        // A missing or empty path means no image was chosen, so no upload starts.
        if (pathFile != null && !pathFile.isEmpty()) {
            pathFile = pathFile.trim();
            // An unsigned upload names a preset instead of signing the request on the device;
            // dispatch queues it, and the callback reports the outcome.
            MediaManager.get().upload(pathFile).unsigned("UPLOAD_PRESET_PLACEHOLDER").callback(new UploadCallback() {
                @Override
                public void onStart(String requestId) {
                }

                @Override
                public void onProgress(String requestId, long bytes, long totalBytes) {
                    Double progress = (double) bytes / totalBytes;
                }

                @Override
                public void onSuccess(String requestId, Map resultData) {
                    // String.valueOf turns a missing "url" entry into the text "null", which would
                    // then be stored as the icon.
                    String url = String.valueOf(resultData.get("url"));

                    // The icon is saved only after the upload succeeds, so a failed upload leaves
                    // the previous value in place.
                    UserPreferencesImpl.getInstance(getApplicationContext()).setTruenessIcon(url);
                }

                @Override
                public void onError(String requestId, ErrorInfo error) {
                    Toast.makeText(getApplicationContext(), "ErrorCloudinary", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onReschedule(String requestId, ErrorInfo error) {
                }
            }).dispatch();
        }
    }
}
