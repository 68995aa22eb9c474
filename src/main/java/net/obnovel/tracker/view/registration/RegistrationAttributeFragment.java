/*
 * Collects a display name, a phone number and its country for registration, prefilling them from
 * stored preferences and checking the number with libphonenumber before anything is sent. The Next
 * button, or Enter in the phone field, runs performNextClick, which validates the inputs and hands
 * off to registrationUser to post name, full number and device id. On success the name and phone
 * are stored, a stored profile icon is uploaded if there is one, and MainWindow is opened while
 * the host activity finishes. The country is picked in a searchable dialog whose choice arrives in
 * onSearchableItemClicked, and a static field exposes the current instance so the host activity
 * can reach it.
 */
package net.obnovel.tracker.view.registration;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.dranetec.library.DraneTec;
import com.dranetec.library.callbacks.DraneTecCallback;
import com.dranetec.library.internal.common.util.HTTextUtils;
import com.dranetec.library.internal.common.util.UserPreferencesImpl;
import com.dranetec.library.internal.transmitter.trueness.TruenessNetworkManager;
import com.dranetec.library.models.ErrorResponse;
import com.dranetec.library.models.SuccessResponse;

import de.hdodenhof.circleimageview.CircleImageView;

import io.michaelrocks.libphonenumber.android.NumberParseException;
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;
import io.michaelrocks.libphonenumber.android.Phonenumber;

import net.obnovel.tracker.R;
import net.obnovel.tracker.model.Country;
import net.obnovel.tracker.model.CountryMaster;
import net.obnovel.tracker.model.SearchableListDialog;
import net.obnovel.tracker.util.ImageUtils;
import net.obnovel.tracker.util.PermissionUtils;
import net.obnovel.tracker.util.Utils;
import net.obnovel.tracker.view.MainWindow;
import net.obnovel.tracker.view.component_view.dialog.DialogHandler;

public class RegistrationAttributeFragment extends Fragment implements View.OnTouchListener,
        SearchableListDialog.SearchableItem {

    public static final String TAG = RegistrationAttributeFragment.class.getSimpleName();

    EditText name;
    EditText phone;
    CircleImageView imageProfile;
    Button nextButton;
    CoordinatorLayout imageLayout;
    LinearLayout linearLayout;
    ImageView flagCountry;
    TextView prefixCoutry;
    private ProgressDialog mProgressDialog;
    UserPreferencesImpl userPreferences;
    /**
     * Shared by every analytics event in this class; each logging site clears it first so an
     * earlier EVENT value never carries over.
     */
    Bundle params = new Bundle();


    /**
     * Points to the newest instance: getInstance replaces it, onCreateView resets it to the
     * instance actually displayed, and onDestroy sets it to null.
     */
    private static RegistrationAttributeFragment fragment = null;
    public static RegistrationAttributeFragment getInstance() {
        fragment = new RegistrationAttributeFragment();
        return fragment;
    }
    /**
     * Creates nothing, so it returns null before any instance exists or after onDestroy.
     */
    public static RegistrationAttributeFragment getInstForActivityResult() {
        return fragment;
    }
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_registration_attribute, container, false);
        fragment = this;
        // The host must be RegistrationActivity, or this cast throws; its analytics object serves
        // every event logged here.
        analytics = ((RegistrationActivity) getActivity()).analytics;
        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews has to run first, because it creates userPreferences and the country list that
        // updateViews reads.
        initViews();
        updateViews(userPreferences.getTruenessUserName(), userPreferences.getTruenessPhone(), userPreferences.getTruenessIcon());
    }

    /**
     * Built in initCountryFlag; shown from the country row and again when Next is pressed with no
     * country chosen.
     */
    SearchableListDialog searchableListDialog;

    /**
     * Null until the user picks a country or updateViews infers one; performNextClick will not
     * submit while it is null.
     */
    Country selectedCountry;



    private void initViews() {
        name = view.findViewById(R.id.userName);
        phone = view.findViewById(R.id.phone);
        phone.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Of the events other than key-down only Enter's is consumed, so Enter submits
                // once per press rather than on both down and up, and Back reaches the activity.
                if (event.getAction() != KeyEvent.ACTION_DOWN)
                    return keyCode == KeyEvent.KEYCODE_ENTER;

                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    Utils.hideKeyboard(getContext(), phone);
                    nextButton.performClick();
                    return true;
                }

                return false;
            }
        });


        imageProfile = view.findViewById(R.id.image_profile);
        nextButton = view.findViewById(R.id.next_button);
        imageLayout = view.findViewById(R.id.image_profile_layout);
        linearLayout = view.findViewById(R.id.linerCountry);
        flagCountry = view.findViewById(R.id.countryFlag);
        prefixCoutry = view.findViewById(R.id.prefixCountry);

        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchableListDialog.show(getActivity().getFragmentManager(), "TAG");

            }
        });

        imageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onProfileImageViewClicked();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                performNextClick();
            }
        });
        initCountryFlag();

        userPreferences = UserPreferencesImpl.getInstance(getContext().getApplicationContext());
    }

    private void initCountryFlag() {
        // The list is kept in a static field of the dialog class, and updateViews walks that same
        // list.
        SearchableListDialog.countries = CountryMaster.getInstance(getContext().getApplicationContext()).getCountries();
        searchableListDialog = SearchableListDialog.newInstance(SearchableListDialog.countries);
        searchableListDialog.setOnSearchableItemClickListener(this);

    }

    String previousPhone = "";
    /**
     * Created on the first validation and reused after that.
     */
    PhoneNumberUtil phoneNumberUtil = null;

    /**
     * Fills the form from stored values. With a stored phone, the first country in list order
     * whose "+" and prefix occur anywhere in the string is selected. Without one, the country
     * whose ISO code matches the region from Utils.getCountryRegionFromPhone is preselected, if
     * any.
     */
    public void updateViews(String userName, String phone, String icon) {
        if (!HTTextUtils.isEmpty(userPreferences.getTruenessIcon()))
            Glide.with(getContext())
                    .load(icon)
                    .apply(RequestOptions.circleCropTransform())
                    .into(imageProfile);
        if (!HTTextUtils.isEmpty(userName))
            this.name.setText(userName);
        if (!HTTextUtils.isEmpty(phone)) {
            previousPhone = phone;
            for (Country country : SearchableListDialog.countries) {
                if (phone.contains("+" + country.mDialPrefix)) {
                    selectedCountry = country;
                    // Drops the "+" and the prefix from the front, and then any whitespace. For
                    // example, "+44 7700 900123" with prefix "44" becomes " 7700 900123" and then
                    // "7700900123".
                    phone = phone.substring(country.mDialPrefix.length() + 1);
                    phone = phone.replaceAll("\\s", "");
                    flagCountry.setImageResource(country.mImageId);
                    prefixCoutry.setText("+" + country.mDialPrefix);
                    this.phone.setText(phone);
                    // Stops at the first match; if no prefix matches, the phone field stays empty
                    // and no country is selected.
                    return;
                }
            }
        } else {
            String countryRegion = Utils.getCountryRegionFromPhone(getContext());
            if (!HTTextUtils.isEmpty(countryRegion))
                for (Country countryItem : SearchableListDialog.countries) {
                    if (countryItem.mCountryIso.equalsIgnoreCase(countryRegion)) {
                        // Goes through the dialog callback so that selectedCountry, the flag and
                        // the prefix are set just as for a manual pick.
                        onSearchableItemClicked(countryItem);
                        return;
                    }
                }

        }
    }

    /**
     * Opens the image picker once storage read permission is granted. Otherwise it shows the
     * rationale dialog when the system says one is due, or else requests the permission.
     */
    public void onProfileImageViewClicked() {

        if (ContextCompat.checkSelfPermission(getActivity(), READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

            ImageUtils.selectImage(getActivity());

        } else if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), READ_EXTERNAL_STORAGE)) {

            PermissionUtils.showRationaleMessageAsDialog(getActivity(), READ_EXTERNAL_STORAGE,
                    getString(R.string.read_external_storage_permission_msg));

        } else {

            PermissionUtils.requestPermission(getActivity(), READ_EXTERNAL_STORAGE);
        }
    }

    public FirebaseAnalytics analytics;

    private void performNextClick() {
        // The checks run in the order name, phone, country, number validity. Each failure returns
        // before any network call, and all but a missing country log their own event.
        if (HTTextUtils.isEmpty(name.getText())) {
            params.clear();
            params.putString("EVENT", "EnterName");
            analytics.logEvent("Class_Registration", params);
            Toast.makeText(getContext().getApplicationContext(), getResources().getString(R.string.enterName), Toast.LENGTH_LONG).show();
            return;
        }
        if (HTTextUtils.isEmpty(phone.getText())) {
            params.clear();
            params.putString("EVENT", "EnterPhone");
            analytics.logEvent("Class_Registration", params);
            Toast.makeText(getContext().getApplicationContext(), getResources().getString(R.string.enterPhone), Toast.LENGTH_LONG).show();
            return;
        }
        if (selectedCountry == null) {
            searchableListDialog.show(getActivity().getFragmentManager(), "TAG");
            return;
        }
        // The string checked is the prefix followed by the typed digits, with no "+", so parsing
        // falls back on the selected country's ISO code as its default region.
        if (!checkOnPhonePossible(selectedCountry.mDialPrefix + phone.getText().toString())) {
            params.clear();
            params.putString("EVENT", "InvalidNumber");
            analytics.logEvent("Class_Registration", params);

            if (phoneNumberUtil == null)
                phoneNumberUtil = PhoneNumberUtil.createInstance(getContext().getApplicationContext());
            DialogHandler dialogHandler = new DialogHandler(getActivity());
            // Shows the expected shape +XXXXXXXXXXXX above the number as the user entered it, with
            // "+" and the country prefix in front.
            dialogHandler.showErrorDialogWithText(
                    getResources().getString(R.string.NumberIsNotCorrect)
                            + "\n+XXXXXXXXXXXX\n+" + selectedCountry.mDialPrefix + phone.getText().toString()


            );
            return;
        }

        registrationUser();
    }

    /**
     * Returns true only when the string parses and is valid for the selected country's region; a
     * parse failure is printed and counts as invalid. selectedCountry must be non-null.
     */
    public boolean checkOnPhonePossible(String phone) {
        if (phoneNumberUtil == null)
            phoneNumberUtil = PhoneNumberUtil.createInstance(getContext().getApplicationContext());

        try {
            Phonenumber.PhoneNumber phoneNumber = phoneNumberUtil.parse(phone, selectedCountry.mCountryIso);

            return phoneNumberUtil.isValidNumberForRegion(phoneNumber, selectedCountry.mCountryIso);
        } catch (NumberParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Registration Trueness User
     */

    private void registrationUser() {
        // The dialog cannot be cancelled; both callbacks dismiss it, through startMainWindow or
        // showErrorMessage.
        showProgress(true);
        Utils.hideKeyboard(getContext(), name);
        // Name and phone are captured before the asynchronous call, so the success callback stores
        // exactly what was sent, in the form "+", prefix, digits.
        final String futureName = name.getText().toString();
        final String futurePhone = "+" + selectedCountry.mDialPrefix + phone.getText();
        try {
            TruenessNetworkManager.getInstance(getContext()).postUserId(futureName,
                    futurePhone,
                    UserPreferencesImpl.getInstance(getContext()).getDeviceId(),
                    new DraneTecCallback() {
                        @Override
                        public void onSuccess(@NonNull SuccessResponse successResponse) {
                            // Name and phone are saved locally only after the server has accepted
                            // them.
                            userPreferences.setTruenessUserName(futureName);
                            userPreferences.setTruenessPhone(futurePhone);
                            // A stored icon triggers a second request before navigation; with no
                            // icon the main screen opens at once.
                            if (!HTTextUtils.isEmpty(UserPreferencesImpl.getInstance(getContext()).getTruenessIcon())) {
                                registerIcon();
                            } else {
                                startMainWindow();
                            }
                        }

                        @Override
                        public void onError(@NonNull ErrorResponse errorResponse) {
                            showErrorMessage(errorResponse.getErrorMessage());
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            // An exception thrown while starting the request is shown as a toast only while the
            // fragment's view exists.
            if (view != null)
                showErrorMessage(e.getMessage());
        }
    }

    /**
     * The progress dialog is dismissed in every case, but navigation happens only while the
     * fragment is attached, since the callback may arrive after it has left the activity.
     */
    private void startMainWindow() {
        showProgress(false);

        if (isAdded()) {
            Intent intent = new Intent(getContext(), MainWindow.class);
            intent.putExtra("FROM", "Registration");
            startActivity(intent);
            getActivity().finish();
        }
    }


    /**
     * Uploads the stored icon, sending the stored secret key value as the user id. The main screen
     * opens only if the upload succeeds; an error leaves the user on this screen with a toast.
     */
    private void registerIcon() {
        params.clear();
        params.putString("EVENT", "registerIcon");
        analytics.logEvent("Class_Registration", params);

        String userId = UserPreferencesImpl.getInstance(getContext()).getTruenessSecretKey();
        String icon = UserPreferencesImpl.getInstance(getContext()).getTruenessIcon();
        TruenessNetworkManager.getInstance(getContext()).postUserIcon(userId,
                icon,
                new DraneTecCallback() {
                    @Override
                    public void onSuccess(@NonNull SuccessResponse successResponse) {
                        startMainWindow();
                    }

                    @Override
                    public void onError(@NonNull ErrorResponse errorResponse) {
                        showErrorMessage(errorResponse.getErrorMessage());
                    }
                });
    }


    /**
     * A new dialog is made on each show, with the create-profile message when no user id is set
     * yet and the update message otherwise. Hiding dismisses the latest dialog, if there is one.
     */
    private void showProgress(boolean isShow) {
        if (isShow) {
            mProgressDialog = new ProgressDialog(getContext());
            if (HTTextUtils.isEmpty(DraneTec.getTruenessUserId())) {
                mProgressDialog.setMessage(getString(R.string.create_profile_message));
            } else {
                mProgressDialog.setMessage(getString(R.string.update_profile_message));
            }
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        } else {
            if (mProgressDialog != null)
                mProgressDialog.dismiss();
        }
    }

    /**
     * The toast is shown only while the fragment is attached, but the progress dialog is dismissed
     * either way.
     */
    public void showErrorMessage(String errorMessage) {
        showProgress(false);
        if (isAdded())
            Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroy() {
        fragment = null;
        super.onDestroy();
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returns true whether or not the dialog is showing, so every touch passed here is
        // consumed.
        if (searchableListDialog.isAdded())
            return true;
        return true;
    }

    /**
     * Called by the dialog on a pick and by updateViews on a region match; it updates the
     * selection, flag and prefix and leaves the typed digits as they are.
     */
    @Override
    public void onSearchableItemClicked(Country country) {
        selectedCountry = country;
        flagCountry.setImageResource(country.mImageId);
        prefixCoutry.setText("+" + country.mDialPrefix);

    }
}
