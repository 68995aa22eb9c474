/*
 * Collects a phone number for registration: the user picks a country from a searchable dialog and
 * types the local digits, and the combined number is checked with libphonenumber. It is then
 * posted to TruenessNetworkManager along with the stored user name and device id.
 * onActivityCreated wires the views and then preselects a country from
 * Utils.getCountryRegionFromPhone, so the flag and prefix may already be filled when the screen
 * appears. selectedCountry is the state that the next button, the validation and both network
 * calls read. After a successful registration the name and phone are saved and the hosting
 * RegistrationActivity moves to its main window.
 */
package net.obnovel.tracker.view.registration;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranetec.library.callbacks.DraneTecCallback;
import com.dranetec.library.internal.common.util.HTTextUtils;
import com.dranetec.library.internal.common.util.UserPreferencesImpl;
import com.dranetec.library.internal.transmitter.trueness.TruenessNetworkManager;
import com.dranetec.library.models.ErrorResponse;
import com.dranetec.library.models.SuccessResponse;

import io.michaelrocks.libphonenumber.android.NumberParseException;
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;
import io.michaelrocks.libphonenumber.android.Phonenumber;

import java.util.ArrayList;

import net.obnovel.tracker.R;
import net.obnovel.tracker.model.Country;
import net.obnovel.tracker.model.CountryMaster;
import net.obnovel.tracker.model.SearchableListDialog;
import net.obnovel.tracker.util.Utils;
import net.obnovel.tracker.view.component_view.dialog.DialogHandler;

public class RegistrationPhoneFragment extends Fragment implements View.OnTouchListener, SearchableListDialog.SearchableItem {

    public static final String TAG = "RegistrationPhoneFragment";

    /**
     * Holds the instance most recently created or inflated, for getInstanceForResult. getInstance
     * and onCreateView set it, and onDestroy clears it to null.
     */
    private static RegistrationPhoneFragment fragment;

    EditText phone;
    FloatingActionButton floatingActionButton;

    LinearLayout linearLayout;
    ImageView flagCountry;
    TextView prefixCoutry;

    Button nextButton;

    private View view;

    Country selectedCountry;

    UserPreferencesImpl userPreferences;

    ProgressDialog mProgressDialog;

    String previousPhone = "";

    ArrayList<Country> countries;

    SearchableListDialog searchableListDialog;

    /**
     * Created by checkOnPhonePossible on its first call and reused for every later check.
     */
    PhoneNumberUtil phoneNumberUtil = null;

    public RegistrationPhoneFragment() {

    }

    public static RegistrationPhoneFragment getInstance() {
        fragment = new RegistrationPhoneFragment();
        return fragment;
    }

    public static RegistrationPhoneFragment getInstanceForResult() {
        // Returns null once onDestroy has run, until getInstance or onCreateView sets a new
        // instance.
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_registration_phone, container, false);
        fragment = this;
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews must run first, because updateViews iterates countries and writes flagCountry
        // and prefixCoutry, which initViews and initCountryFlag set up.
        initViews();
        updateViews();
    }

    private void initViews() {
        phone = view.findViewById(R.id.phone);
        // Enter on key-down triggers the next button, and other key-downs pass through. Of the
        // other events only Enter's key-up is consumed, so Back still reaches the activity.
        phone.setOnKeyListener((view, keyCode, keyEvent) -> {
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    nextButton.performClick();
                    return true;
                }
                return false;
            }
            return keyCode == KeyEvent.KEYCODE_ENTER;

        });
        nextButton = view.findViewById(R.id.next_button);
        linearLayout = view.findViewById(R.id.linerCountry);
        flagCountry = view.findViewById(R.id.countryFlag);
        prefixCoutry = view.findViewById(R.id.prefixCountry);
        // Tapping the country row opens the same dialog that performNextClick falls back to when
        // no country is chosen.
        linearLayout.setOnClickListener(view -> searchableListDialog.show(getActivity().getFragmentManager(), "TAG"));
        nextButton.setOnClickListener(view -> performNextClick());
        initCountryFlag();
        // registrationUser reads the user name from these preferences and saves the results to
        // them on success.
        userPreferences = UserPreferencesImpl.getInstance(getContext().getApplicationContext());
    }

    private void initCountryFlag() {
        countries = CountryMaster.getInstance(getContext().getApplicationContext()).getCountries();
        searchableListDialog = SearchableListDialog.newInstance(countries);
        // The fragment itself receives the chosen Country through onSearchableItemClicked.
        searchableListDialog.setOnSearchableItemClickListener(this);
    }


    public void updateViews() {
        String registrationCountryRegion = Utils.getCountryRegionFromPhone(getContext());
        // Only the first country whose ISO code matches the region, ignoring case, is selected.
        // With an empty region or no match, selectedCountry stays null and the user must pick a
        // country.
        if (!HTTextUtils.isEmpty(registrationCountryRegion)) {
            for (Country country : countries) {
                if (country.mCountryIso.equalsIgnoreCase(registrationCountryRegion)) {
                    // Goes through the same path as a choice made by the user, so the flag, the
                    // prefix label and selectedCountry update together.
                    onSearchableItemClicked(country);
                    break;
                }
            }
        }

    }

    /**
     * An empty field shows a toast and goes no further, and with no country chosen the country
     * dialog opens. Otherwise the number is validated, and failure shows a dialog with a format
     * hint and the number as entered.
     */
    public void performNextClick() {
        if (HTTextUtils.isEmpty(phone.getText())) {
            Toast.makeText(getContext().getApplicationContext(), getResources().getString(R.string.enterPhone), Toast.LENGTH_LONG).show();
        } else if (selectedCountry == null) {
            searchableListDialog.show(getActivity().getFragmentManager(), "TAG");
        } else {
            // The dial prefix and the local digits are joined without a plus sign here and parsed
            // with the country's ISO code as the default region.
            if (checkOnPhonePossible(selectedCountry.mDialPrefix + phone.getText().toString())) {
                registrationUser();
            } else {
                DialogHandler dialogHandler = new DialogHandler(getActivity());
                String prefix = getResources().getString(R.string.NumberIsNotCorrect);
                // The message holds the localized error text, a placeholder format line and the
                // number as it would be sent. For example, prefix 44 with digits 7700900123 shows
                // +447700900123.
                dialogHandler.showErrorDialogWithText(prefix + "\n+XXXXXXXXXXXX\n" + "+" + selectedCountry.mDialPrefix + phone.getText().toString());
            }

        }
    }

    private void registrationUser() {
        // The progress dialog is not cancelable, so it stays up until onSuccess or
        // showErrorMessage dismisses it.
        showProgress(true);
        Utils.hideKeyboard(getContext(), phone);
        String futureName =  userPreferences.getTruenessUserName();
        // Built from the same parts as the validated number but with a leading plus. For example,
        // prefix 49 with digits 15123456789 gives +4915123456789.
        String futurePhone = "+" + selectedCountry.mDialPrefix + phone.getText();
        try {
            TruenessNetworkManager.getInstance(getContext()).postUserId(futureName,
                    futurePhone,
                    UserPreferencesImpl.getInstance(getContext()).getDeviceId(),
                    new DraneTecCallback() {
                        @Override
                        public void onSuccess(@NonNull SuccessResponse successResponse) {
                            // Name and phone are stored only after the server accepts them, so a
                            // failed request leaves the saved preferences unchanged.
                            userPreferences.setTruenessUserName(futureName);
                            userPreferences.setTruenessPhone(futurePhone);
                            showProgress(false);
                            // The callback can arrive after the fragment is detached. The activity
                            // is then null and navigation is skipped; otherwise the host is cast
                            // to RegistrationActivity.
                            if (getActivity() != null) {
                                ((RegistrationActivity) getActivity()).goToMainWindow();
                            }
                        }

                        @Override
                        public void onError(@NonNull ErrorResponse errorResponse) {
                            // showErrorMessage also dismisses the progress dialog shown at the
                            // start of the request.
                            showErrorMessage(errorResponse.getErrorMessage());
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            // The message is shown only when onCreateView has inflated a view.
            if (view != null) {
                showErrorMessage(e.getMessage());
            }
        }
    }

    public void RunToNextScreen() {
        getActivity().onBackPressed();
    }

    /**
     * selectedCountry must be set before this is called, because its ISO code is read as the parse
     * region.
     */
    public boolean checkOnPhonePossible(String phone) {

        if (phoneNumberUtil == null)
            phoneNumberUtil = PhoneNumberUtil.createInstance(getContext().getApplicationContext());

        try {
            // parse resolves the text with the ISO code as the default region.
            // isValidNumberForRegion then requires a valid number belonging to that same region,
            // so a number valid only elsewhere returns false.
            Phonenumber.PhoneNumber numberPhone = phoneNumberUtil.parse(phone, selectedCountry.mCountryIso);
            return phoneNumberUtil.isValidNumberForRegion(numberPhone, selectedCountry.mCountryIso);
        } catch (NumberParseException e) {
            e.printStackTrace();
            // Text that cannot be parsed counts as invalid instead of propagating the exception.
            return false;
        }

    }

    /**
     * Re-posts the stored user name with a new number. Unlike registrationUser, it does not
     * validate, hide the keyboard or navigate, and on success only the phone is saved.
     */
    public void updatePhone() {
        showProgress(true);
        String futurePhone = "+" + selectedCountry.mDialPrefix + phone.getText();
        TruenessNetworkManager.getInstance(getContext()).postUserId(
                UserPreferencesImpl.getInstance(getContext()).getTruenessUserName(),
                futurePhone,
                UserPreferencesImpl.getInstance(getContext()).getDeviceId(),
                new DraneTecCallback() {
                    @Override
                    public void onSuccess(@NonNull SuccessResponse successResponse) {
                        showProgress(false);
                        UserPreferencesImpl.getInstance(getContext())
                                .setTruenessPhone(futurePhone);

                    }

                    @Override
                    public void onError(@NonNull ErrorResponse errorResponse) {
                        showErrorMessage(errorResponse.getErrorMessage());
                    }
                });
    }

    private void showProgress(boolean status) {
        if (status) {
            // Each call with true creates a new dialog and replaces the reference, so a later
            // false dismisses only the most recent one.
            mProgressDialog = new ProgressDialog(getContext());
            mProgressDialog.setMessage(getString(R.string.update_profile_message));
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        } else if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Dismisses any progress dialog before the toast, so an error path never leaves the screen
     * blocked.
     */
    public void showErrorMessage(String message) {
        showProgress(false);
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        fragment = null;
    }

    @Override
    public void onSearchableItemClicked(Country country) {
        // Called both by the country dialog and by updateViews. The label shows the dial prefix
        // with a plus, so prefix 44 becomes +44.
        selectedCountry = country;
        flagCountry.setImageResource(country.mImageId);
        prefixCoutry.setText("+" + country.mDialPrefix);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Consumes every touch event passed to it.
        return true;
    }
}
