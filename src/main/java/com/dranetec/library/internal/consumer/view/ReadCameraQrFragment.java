/*
 * Opens the camera to scan a QR code and sends its text to DraneTec.subscribe. onCreateView
 * inflates the layout and builds a scanner view limited to QR codes. onResume installs the result
 * handler, starts the camera and adds the scanner to the frame. onPause stops the camera and
 * removes the scanner, so these two methods must stay paired.
 */
package com.dranetec.library.internal.consumer.view;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.dranetec.library.DraneTec;
import com.dranetec.library.callbacks.DraneTecCallback;
import com.dranetec.library.models.ErrorResponse;
import com.dranetec.library.models.SuccessResponse;

import java.util.ArrayList;
import java.util.List;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import net.obnovel.tracker.R;

/**
 * A simple {@link Fragment} subclass.
 */
public class ReadCameraQrFragment extends Fragment {


    public static ReadCameraQrFragment getInstance() {
        return new ReadCameraQrFragment();
    }

    public static final String TAG = "ReadCameraQrFragment";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {


        // Assigned before initUI, which reads view through findViewById.
        view = inflater.inflate(R.layout.fragment_camera_qr, container, false);


        initUI();
        return view;
    }


    /**
     * Container that hosts the scanner only while the fragment is resumed.
     */
    ViewGroup contentFrame;

    private View view;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            getActivity().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initUI() {
        initToolbar();
        contentFrame = view.findViewById(R.id.frame_camera);
        // Created once per view; it is attached in onResume, not here.
        mScannerView = new ZXingScannerView(getContext());

        setupSetting();
    }

    public void initToolbar() {
        // Without this call the fragment's onOptionsItemSelected is not called, and the up arrow
        // would not go back.
        setHasOptionsMenu(true);
        Toolbar mToolbar = view.findViewById(R.id.toolbarFriends);
        ((AppCompatActivity)getActivity()).setSupportActionBar(mToolbar);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }


    private ZXingScannerView mScannerView;
    /**
     * Camera index handed to startCamera on every resume; the flash and autofocus values below are
     * applied right after it.
     */
    private int mCameraId = 0;
    private boolean mFlash = false;
    private boolean mAutoFocus = true;


    void setupSetting(){
        List<BarcodeFormat> list = new ArrayList<BarcodeFormat>();
        list.add(BarcodeFormat.QR_CODE);
        // Restricts decoding to QR codes, so other barcode types are ignored.
        mScannerView.setFormats(list);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Scanned text is used as the subscription code; on success or error a toast is shown and
        // the screen is left, unless it was left before the answer came.
        mScannerView.setResultHandler(new ZXingScannerView.ResultHandler() {
            @Override
            public void handleResult(Result result) {
                // The scanned text is sent as-is; no format check is done here.
                DraneTec.subscribe(result.getText(), new DraneTecCallback() {
                    @Override
                    public void onSuccess(@NonNull SuccessResponse successResponse) {
                        if (!isAdded())
                            return;
                        Toast.makeText(getContext().getApplicationContext(),
                                "Запрос добавлен успешно",Toast.LENGTH_LONG).show();
                        // Leaving the screen triggers onPause, which stops the camera.
                        getActivity().onBackPressed();
                    }

                    @Override
                    public void onError(@NonNull ErrorResponse errorResponse) {
                        if (!isAdded())
                            return;
                        Toast.makeText(getContext().getApplicationContext(),
                                "Ошибка. Неправильный код, либо плохое соединение с интернетом.",Toast.LENGTH_LONG).show();
                        getActivity().onBackPressed();
                    }
                });
            }
        });
        // The camera starts before the view is added, and the handler above is set first so the
        // first result is delivered.
        mScannerView.startCamera(mCameraId);
        mScannerView.setFlash(mFlash);
        mScannerView.setAutoFocus(mAutoFocus);
        contentFrame.addView(mScannerView);
    }

    @Override
    public void onPause() {
        super.onPause();

        mScannerView.stopCamera();
        // Removing the scanner here keeps the next onResume's addView from failing because the
        // scanner still has a parent.
        contentFrame.removeAllViews();
    }

}
