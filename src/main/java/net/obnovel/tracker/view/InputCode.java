/*
 * Lets the user type a code and sends it as a subscribe request once the text reaches six
 * characters. On success it shows a toast, hides the keyboard, leaves through the back button and
 * asks the recorded FriendsFragment instance to reload; on failure it shows a connection toast and
 * leaves the same way. The keyboard opens on resume and closes on pause, and the toolbar's close
 * arrow also goes back. A static field keeps the most recent instance.
 */
package net.obnovel.tracker.view;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dranetec.library.callbacks.DraneTecCallback;
import com.dranetec.library.internal.transmitter.trueness.TruenessNetworkManager;
import com.dranetec.library.models.ErrorResponse;
import com.dranetec.library.models.SuccessResponse;

import net.obnovel.tracker.R;
import net.obnovel.tracker.util.Utils;
import net.obnovel.tracker.view.friends.FriendsFragment;

public class InputCode extends Fragment {

    public static final String TAG = InputCode.class.getSimpleName();

    private View view;
    protected Toolbar toolbar;
    /**
     * Holds the most recent instance. It is set both in getInstance and when the view is created,
     * and cleared when that instance is destroyed.
     */
    private static InputCode fragment;
    EditText inputCode;
    Button buttonBack;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this no onOptionsItemSelected calls arrive, so the close arrow set in
        // initToolbar would not go back.
        setHasOptionsMenu(true);
    }

    public static InputCode getInstance(){
        fragment = new InputCode();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.layout_write_code, container, false);
        // Also records instances the system recreates, which never pass through getInstance.
        fragment = this;
        initUI();

        return view;
    }

    private void initUI() {
        initToolbar();
        inputCode = view.findViewById(R.id.editText2);
        buttonBack = view.findViewById(R.id.button2);

        inputCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // A complete code has six characters
                if (editable.length() == 6){
                    // The test is on exact length, so every edit that brings the text back to six
                    // characters sends another request, while a seventh character sends none.
                    TruenessNetworkManager.getInstance(InputCode.this.getContext()).subscribe(editable.toString(), new DraneTecCallback() {
                        @Override
                        public void onSuccess(@NonNull SuccessResponse successResponse) {
                            // Replies that arrive after the screen has paused or closed skip the
                            // toast, the navigation and the friends reload.
                            if (isResumed()){
                                Toast.makeText(getActivity(), R.string.send_request_successfully, Toast.LENGTH_LONG).show();
                                Utils.hideKeyboard(getContext(), inputCode);
                                // Clicking the button reuses its listener, which calls
                                // onBackPressed on the activity.
                                buttonBack.performClick();
                                if (FriendsFragment.getInstForActivityResult() != null){
                                    FriendsFragment.getInstForActivityResult().rewriteData();
                                }
                            }
                        }

                        @Override
                        public void onError(@NonNull ErrorResponse errorResponse) {
                            if (isResumed()){
                                Toast.makeText(getActivity(), R.string.bad_connection, Toast.LENGTH_LONG).show();
                                Utils.hideKeyboard(getContext(), inputCode);
                                buttonBack.performClick();
                            }
                        }
                    });
                }
            }
        });

        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputCode.this.getActivity().onBackPressed();

            }
        });

    }

    public void initToolbar(){
        toolbar = view.findViewById(R.id.toolbarFriends);
        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_black_24dp);
        ((AppBarLayout.LayoutParams) toolbar.getLayoutParams()).setMargins(0, (int) Utils.getStatusBarHeight(getContext()),0,0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus comes first so the keyboard opens for this field.
        inputCode.requestFocus();
        Utils.showKeyboard(getContext(), inputCode);
    }

    @Override
    public void onPause() {
        // Closes the keyboard that onResume opened.
        Utils.hideKeyboard(getContext(), inputCode);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The field is cleared only if it still points here, so a newer instance set by
        // getInstance is kept.
        if (fragment == this) fragment = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the close arrow installed in initToolbar.
        if (item.getItemId() == android.R.id.home){
            getActivity().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
