/*
 * Lets the user either show their own stored QR code as an image, or scan or type someone else's
 * code and send it to DraneTec.subscribe. Two buttons switch one content frame between a generated
 * ImageView and a ZXingScannerView, and each switch also changes which button is clickable and
 * which text and input views are visible. The scanner view is created once in initUIViews and
 * limited to QR codes. onResume registers its result handler and starts the camera, and onPause
 * stops it. Both the scan handler and the Apply button subscribe with the code text and then close
 * the screen at once, so the outcome is reported by a toast.
 */
package net.obnovel.tracker.view;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.dranetec.library.DraneTec;
import com.dranetec.library.callbacks.DraneTecCallback;
import com.dranetec.library.internal.common.util.UserPreferencesImpl;
import com.dranetec.library.internal.consumer.utils.QRUtils;
import com.dranetec.library.models.ErrorResponse;
import com.dranetec.library.models.SuccessResponse;

import java.util.ArrayList;
import java.util.List;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import net.obnovel.tracker.R;
import net.obnovel.tracker.util.Utils;

/**
 * Screen with two modes: showing this user's own QR code, or reading another user's code by camera
 * or by typing it, then subscribing to it through DraneTec.
 */
public class QRLink extends AppCompatActivity {

    /**
     * Index passed to startCamera in onResume and when read mode is entered.
     */
    private int mCameraId = 0;
    private boolean mFlash = false;
    private boolean mAutoFocus = true;
    private ZXingScannerView mScannerView;
    private TextView codeText;
    private Button readQR;
    private Button generateQR;
    private EditText editCode;
    private TextView textForGeneration;
    private Button applyCode;
    /**
     * Holds the most recent code image; a new ImageView replaces it each time generate mode is
     * entered.
     */
    ImageView image;
    /**
     * Request code sent with the camera permission request.
     */
    private final static int CAMERA_PERMISSION = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qr_activity);
        // Must run after setContentView, because it looks up views from R.layout.qr_activity.
        initUIViews();
    }




    private void initUIViews(){
        readQR = findViewById(R.id.ReadQR);
        generateQR = findViewById(R.id.GenerateQR);
        codeText = findViewById(R.id.code_text);
        textForGeneration = findViewById(R.id.text_generate_code);
        editCode = findViewById(R.id.editCode);
        // mEditorActionListener is set by a field initializer, so it already holds a value when
        // onCreate runs.
        editCode.setOnEditorActionListener(mEditorActionListener);
        applyCode = findViewById(R.id.apply_code);
        // Final so the click listeners below can use it. It holds either the code image or the
        // scanner view, because each mode clears it before adding its own view.
        final ViewGroup contentFrame = findViewById(R.id.content_frame);

        // Created once and reused across mode switches and resumes.
        mScannerView = new ZXingScannerView(this);
        setupSetting();

        generateQR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clears whatever the frame held, either the scanner or an earlier image, before
                // the new image is added. The camera is stopped so it does not run while hidden.
                contentFrame.removeAllViews();
                // Disabling the button of the mode now showing stops a repeat click from
                // rebuilding that mode; read mode does the reverse.
                readQR.setClickable(true);
                generateQR.setClickable(false);
                mScannerView.stopCamera();
                String qrCode;

                // When no code is stored, the text "null" is shown and encoded instead, so the
                // label reads "Your QR Code : null".
                if (UserPreferencesImpl.getInstance(getApplicationContext()).getQrCode() != null) {
                    qrCode = UserPreferencesImpl.getInstance(getApplicationContext()).getQrCode();
                } else qrCode = "null";

                codeText.setText("Your QR Code : " + qrCode);
                codeText.setVisibility(View.VISIBLE);
                textForGeneration.setVisibility(View.INVISIBLE);
                editCode.setVisibility(View.INVISIBLE);
                applyCode.setVisibility(View.INVISIBLE);

                image = new ImageView(getApplicationContext());
                image.setImageBitmap(QRUtils.encodeQRCode(qrCode, 250));
                contentFrame.addView(image);

            }
        });
        readQR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkCameraPermission();
                readQR.setClickable(false);
                generateQR.setClickable(true);
                codeText.setVisibility(View.INVISIBLE);
                textForGeneration.setVisibility(View.VISIBLE);
                editCode.setVisibility(View.VISIBLE);
                applyCode.setVisibility(View.VISIBLE);
                // The camera may already be running from onResume, so it is stopped before being
                // started again.
                mScannerView.stopCamera();
                mScannerView.startCamera(mCameraId);
                // Removing all views first means the scanner view has no parent when it is added;
                // adding a view that still has a parent would throw.
                contentFrame.removeAllViews();
                contentFrame.addView(mScannerView);
            }
        });
        applyCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the typed text as it stands to DraneTec.subscribe.
                DraneTec.subscribe(editCode.getText().toString(), new DraneTecCallback() {
                    @Override
                    public void onSuccess(@NonNull SuccessResponse successResponse) {
                        // The toast uses the application context, which stays valid after
                        // onBackPressed below has closed the screen.
                        Toast.makeText(getApplicationContext(),"The request to add the link has been sent successfully.",Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onError(@NonNull ErrorResponse errorResponse) {
                        Toast.makeText(getApplicationContext(),"Failure. Bad request",Toast.LENGTH_LONG).show();
                    }
                });
                // Closes the screen right after sending, without waiting for the callback.
                onBackPressed();
            }
        });
    }





    /**
     * Restricts the scanner to QR codes, so other barcode types are not passed to handleResult.
     */
    void setupSetting(){
        List<BarcodeFormat> formats = new ArrayList<BarcodeFormat>();
        formats.add(BarcodeFormat.QR_CODE);
        mScannerView.setFormats(formats);
    }

    /**
     * On the keyboard's Done action it hides the keyboard and returns true, so the action counts
     * as handled. Other actions return false and get the default handling.
     */
    private TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                Utils.hideKeyboard(QRLink.this, editCode);
                return true;
            }
            return false;
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar Up button (android.R.id.home) closes this screen; every other item goes to
        // the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default: {
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the camera whenever the activity leaves the foreground; onResume starts it
        // again.
        mScannerView.stopCamera();
    }
    @Override
    public void onResume() {
            super.onResume();
            // The handler is set on each resume. A scanned code is subscribed the same way as a
            // typed one, but an error shows the server's message instead of a fixed text.
            mScannerView.setResultHandler(new ZXingScannerView.ResultHandler() {

                @Override
                public void handleResult(Result result) {
                    DraneTec.subscribe(result.getText(), new DraneTecCallback() {
                        @Override
                        public void onSuccess(@NonNull SuccessResponse successResponse) {
                            Toast.makeText(getApplicationContext(), "The request to add a link has been sent successfully.", Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onError(@NonNull ErrorResponse errorResponse) {
                            Toast.makeText(getApplicationContext(), errorResponse.getErrorMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
                    // Closes the screen after the first scanned code, without waiting for the
                    // callback.
                    onBackPressed();
                }
            });
            // Runs on every resume, whichever mode is showing; flash and auto-focus are then set
            // from the fields above.
            mScannerView.startCamera(mCameraId);
            mScannerView.setFlash(mFlash);
            mScannerView.setAutoFocus(mAutoFocus);
    }

    /**
     * Returns true only if camera access is already granted. Otherwise it opens the system prompt
     * and returns false, and the user's answer arrives later through the activity's permission
     * callback.
     */
    boolean checkCameraPermission() {
        boolean isPermissionGranted = false;
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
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
