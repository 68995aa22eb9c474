/*
 * Opens the camera to read one QR code, passes its text to
 * TruenessNetworkManager.createWebSession, then closes. onCreate builds a scanner limited to QR
 * codes and asks for camera access if needed. onResume sets the result handler, starts the camera
 * and adds the scanner to the frame, and onPause stops the camera and empties the frame.
 */
package net.obnovel.tracker.view;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.dranetec.library.internal.transmitter.trueness.TruenessNetworkManager;

import java.util.ArrayList;
import java.util.List;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import net.obnovel.tracker.R;

public class WebAppActivity extends AppCompatActivity {
    ViewGroup contentFrame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webb_app);
        contentFrame = findViewById(R.id.frame_camera_webapp);

        // Created once; the same view is added on each resume and removed on each pause.
        mScannerView = new ZXingScannerView(getApplicationContext());

        setupSetting();
        checkCameraPermission();
    }

    private ZXingScannerView mScannerView;

    private int mCameraId = 0;
    private boolean mFlash = false;
    private boolean mAutoFocus = true;
    private final static int CAMERA_PERMISSION = 1;
    private View view;
    void setupSetting(){
        List<BarcodeFormat> formats = new ArrayList<BarcodeFormat>();
        formats.add(BarcodeFormat.QR_CODE);
        mScannerView.setFormats(formats);
    }
    @Override
    public void onResume() {
        super.onResume();
        mScannerView.setResultHandler(new ZXingScannerView.ResultHandler() {

            @Override
            public void handleResult(Result result) {
                // createWebSession takes no callback, so the screen closes without waiting for any
                // outcome.
                TruenessNetworkManager.getInstance(getApplicationContext()).createWebSession(result.getText());
                onBackPressed();
            }
        });
        mScannerView.startCamera(mCameraId);
        mScannerView.setFlash(mFlash);
        mScannerView.setAutoFocus(mAutoFocus);
        // Added here and removed in onPause, so the frame never holds the scanner twice; adding a
        // view that still has a parent would throw.
        contentFrame.addView(mScannerView);

    }
    @Override
    public void onPause() {
        super.onPause();
        mScannerView.stopCamera();
        // Detaches the scanner so the next onResume can add it again.
        contentFrame.removeAllViews();
    }
    /**
     * Returns true only if camera access is already granted; otherwise it opens the system prompt
     * and returns false.
     */
    boolean checkCameraPermission() {
        boolean isPermissionGranted = false;
        if (ContextCompat.checkSelfPermission(getApplicationContext().getApplicationContext(), android.Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            isPermissionGranted = true;;
        }

        if (!isPermissionGranted) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    CAMERA_PERMISSION);
        }
        return isPermissionGranted;
    }
}
