/*
 * Shows the user's stored QR code as text and as a QR image, and lets the code be shared as plain
 * text. The view is inflated first. Then initUI looks up the widgets, encodes the image on a
 * background thread and posts the bitmap back through the view, hiding the spinner.
 */
package com.dranetec.library.internal.consumer.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dranetec.library.internal.common.util.UserPreferencesImpl;
import com.dranetec.library.internal.consumer.utils.QRUtils;

import net.obnovel.tracker.R;
import net.obnovel.tracker.view.base.BaseFragment;

public class MyCodeFragment extends BaseFragment {


    TextView codeText;

    ImageView imageView;
    ProgressBar progressBar;

    Button sendQR;

    private View view;


    /**
     * Returns a fresh instance on each call; no arguments are set.
     */
    public static MyCodeFragment getInstance() {
        return new MyCodeFragment();
    }

    public static final String TAG = "MyCodeFragment";


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow leaves the screen through the activity's back handling.
        if (item.getItemId() == android.R.id.home) {
            getActivity().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_my_code, container, false);
        // Runs after inflation because initUI and initToolbar read the view field.
        initUI();
        return view;
    }

    private void initUI() {
        initToolbar();
        initDrawer();
        codeText = view.findViewById(R.id.code_text);
        imageView = view.findViewById(R.id.image_qr);
        progressBar = view.findViewById(R.id.progress_qr);
        sendQR = view.findViewById(R.id.send_qr);


        // Falls back to an empty string when no code is stored, so setText and the encoder get a
        // non-null value.
        String code = "";
        if (UserPreferencesImpl.getInstance(getContext()).getQrCode() != null)
            code = UserPreferencesImpl.getInstance(getContext()).getQrCode();

        codeText.setText(code);


        progressBar.setVisibility(View.VISIBLE);

        final String finalCode = code;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Encoding runs off the main thread; view.post hands the bitmap back to the UI
                // thread, where views may be touched.
                final Bitmap bitmap = QRUtils.encodeQRCode(finalCode, 450);
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        imageView.setImageBitmap(bitmap);
                        progressBar.setVisibility(View.GONE);

                    }
                });
            }
        }).start();

        sendQR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the stored code again at click time instead of reusing finalCode. The
                // message is Russian text asking the recipient to enter the code in the
                // subscriptions section.
                String text = "Код : " + UserPreferencesImpl.getInstance(getContext()).getQrCode() +
                        "\nВведите этот код в разделе мои подписки в Trueness для просмотра моего местоположения";
                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_TEXT, text);
                share.setType("text/plain");
                startActivity(Intent.createChooser(share, "Выбирете приложение для отправки кода"));
            }
        });
    }

    public void initToolbar() {
        // toolbar is not declared here, so it comes from BaseFragment.
        toolbar = view.findViewById(R.id.toolbarFriends);
        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
    }

}
