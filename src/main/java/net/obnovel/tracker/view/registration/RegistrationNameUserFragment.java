/*
 * Asks for the user's name alone. Next, or Enter in the field, saves a non-empty name to
 * preferences and asks the RegistrationActivity host to move on to phone input. updateName is
 * another path that first posts the name together with the stored phone and device id, and saves
 * it and moves on only after the server accepts it. As in the attribute fragment, a static field
 * tracks the newest instance for activity results; onCreateView resets it.
 */
package net.obnovel.tracker.view.registration;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dranetec.library.callbacks.DraneTecCallback;
import com.dranetec.library.internal.common.util.HTTextUtils;
import com.dranetec.library.internal.common.util.UserPreferencesImpl;
import com.dranetec.library.internal.transmitter.trueness.TruenessNetworkManager;
import com.dranetec.library.models.ErrorResponse;
import com.dranetec.library.models.SuccessResponse;

import net.obnovel.tracker.R;
import net.obnovel.tracker.util.Utils;

public class RegistrationNameUserFragment extends Fragment {

    public static final String TAG = RegistrationNameUserFragment.class.getSimpleName();

    EditText name;

    Button nextButton;
    private ProgressDialog mProgressDialog;
    UserPreferencesImpl userPreferences;


    /**
     * Replaced by getInstance and reset in onCreateView; getInstForActivityResult returns it
     * without creating anything.
     */
    private static RegistrationNameUserFragment fragment = null;
    public static RegistrationNameUserFragment getInstance() {
        fragment = new RegistrationNameUserFragment();
        return fragment;
    }
    public static RegistrationNameUserFragment getInstForActivityResult() {
        return fragment;
    }
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_registration_name, container, false);
        fragment = this;
        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        // initViews must come first, because it assigns userPreferences.
        updateViews(userPreferences.getTruenessUserName());
    }


    private void initViews() {
        name = view.findViewById(R.id.name_edit);


        nextButton = view.findViewById(R.id.next_button);


        nextButton.setOnClickListener(view -> performNextClick());

        userPreferences = UserPreferencesImpl.getInstance(getContext().getApplicationContext());

        name.setOnKeyListener((View v, int keyCode, KeyEvent event) -> {
            // Enter acts once, on key-down; its other events are swallowed so it does not fire
            // twice, and every other key passes through.
            if (event.getAction() != KeyEvent.ACTION_DOWN)
                return keyCode == KeyEvent.KEYCODE_ENTER;

            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                nextButton.performClick();
                return true;
            }

            return false;
        });
    }

    /**
     * A null leaves the field untouched, while an empty string still clears it.
     */
    public void updateViews(String userName) {
        if (userName != null)
            this.name.setText(userName);
    }


    public void performNextClick() {
        if (HTTextUtils.isEmpty(name.getText())) {
            Toast.makeText(getContext().getApplicationContext(), getResources().getString(R.string.enterName), Toast.LENGTH_LONG).show();
            return;
        }

        // The name is saved locally at once; nothing reaches the server on this path.
        userPreferences.setTruenessUserName(name.getText().toString());
        RunToNextScreen();
    }


    /**
     * Shows a non-cancelable progress dialog and posts the name with the stored phone and device
     * id. The name is saved and the screen advances only on success; an error dismisses the dialog
     * and shows the server's message.
     */
    public void updateName() {
        showProgress(true);
        final String futureName = name.getText().toString();
        TruenessNetworkManager.getInstance(getContext()).postUserId(futureName,
                userPreferences.getTruenessPhone(),
                UserPreferencesImpl.getInstance(getContext()).getDeviceId(),
                new DraneTecCallback() {
                    @Override
                    public void onSuccess(@NonNull SuccessResponse successResponse) {
                        showProgress(false);
                        UserPreferencesImpl.getInstance(getContext()).setTruenessUserName(futureName);
                        RunToNextScreen();
                    }

                    @Override
                    public void onError(@NonNull ErrorResponse errorResponse) {
                        showErrorMessage(errorResponse.getErrorMessage());
                    }
                });
    }


    /**
     * Each show creates a new dialog, and hiding dismisses only the latest one.
     */
    private void showProgress(boolean isShow) {
        if (isShow) {
            mProgressDialog = new ProgressDialog(getContext());
            mProgressDialog.setMessage(getString(R.string.update_profile_message));
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        } else {
            if (mProgressDialog != null)
                mProgressDialog.dismiss();
        }
    }

    public void showErrorMessage(String errorMessage) {
        showProgress(false);
            Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
    }

    /**
     * Hides the keyboard, then lets RegistrationActivity switch to phone input; nothing happens
     * when detached, and any other host would fail the cast.
     */
    public void RunToNextScreen() {

        Utils.hideKeyboard(getContext(), name);

        if (getActivity() != null) {
            ((RegistrationActivity) getActivity()).goToInputPhone();
        }
    }
}
