/*
 * Lets the user add a person to follow, in one of three ways: pick a phone contact, share their
 * own stored code through a chooser, or open the InputCode screen to type someone else's code. A
 * picked contact's number is read through the contacts provider, normalised to E.164 with
 * libphonenumber and sent to TruenessNetworkManager.subscribeByPhone. Contact permission is
 * requested on the host activity, which hands a granted result back through the static instance.
 * The picker is then relaunched. The host must be AddPeopleActivity, because the view setup casts
 * getActivity() to it and reads its analytics field.
 */
package net.obnovel.tracker.view.addPeople;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dranetec.library.callbacks.DraneTecCallback;
import com.dranetec.library.internal.common.util.UserPreferencesImpl;
import com.dranetec.library.internal.transmitter.trueness.TruenessNetworkManager;
import com.dranetec.library.internal.transmitter.trueness.models.ResponceSubscribeByPhone;
import com.dranetec.library.models.ErrorResponse;
import com.dranetec.library.models.SuccessResponse;

import io.michaelrocks.libphonenumber.android.NumberParseException;
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;
import io.michaelrocks.libphonenumber.android.Phonenumber;

import net.obnovel.tracker.R;
import net.obnovel.tracker.util.Utils;
import net.obnovel.tracker.view.InputCode;
import net.obnovel.tracker.view.friends.FriendsFragment;

public class AddPeople extends Fragment {

    public static final String TAG = AddPeople.class.getSimpleName();
    /**
     * Request code for the contact picker; onActivityResult handles only results carrying this
     * code.
     */
    private static final int REQUEST_CONTACTPICKER = 1;
    /**
     * Must stay equal to AddPeopleActivity's own code of 25, because the permission request goes
     * through the activity and the activity only forwards results with that code.
     */
    private static final int CODE_READ_CONTACTS = 25;

    /**
     * Last created or shown instance, shared through getInstForActivityResult with the host
     * activity and used by the dialog's negative button to reach the activity.
     */
    private static AddPeople fragment;
    private View view;
    protected Toolbar toolbar;
    private FrameLayout addContact;
    private TextView code;
    private ImageView sendCode;
    private FrameLayout readCode;
    /**
     * Holds the raw picked number, then its E.164 form, or null after a parse failure, which
     * suppresses the subscribe request.
     */
    String selectedNumber;
    PhoneNumberUtil phoneNumberUtil;
    NestedScrollView scrollView;

    FirebaseAnalytics analytics;
    /**
     * Kept empty; every button event is logged with this same bundle.
     */
    Bundle params = new Bundle();

    /**
     * Always builds a new fragment and records it as the shared instance.
     */
    public static AddPeople getInstance() {
        fragment = new AddPeople();
        return fragment;
    }

    /**
     * May return null before any instance exists; callers check for that.
     */
    public static AddPeople getInstForActivityResult() {
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's onOptionsItemSelected is never called, so the close icon in
        // the toolbar would do nothing.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_add_people, container, false);
        // Re-registers this object as the shared instance, so one recreated by the system also
        // receives forwarded permission results.
        fragment = this;
        // Relies on AddPeopleActivity having set its analytics field in onCreate before adding
        // this fragment.
        analytics = ((AddPeopleActivity) getActivity()).analytics;
        initUI();
        return view;
    }

    private void initUI() {
        initToolbar();
        addContact = view.findViewById(R.id.add_contact);
        sendCode = view.findViewById(R.id.send_code);
        code = view.findViewById(R.id.code);
        scrollView = view.findViewById(R.id.main_scroll);
        readCode = view.findViewById(R.id.write_code);
        addContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                analytics.logEvent("AddPeopleContactsClick", params);
                // When permission is missing this only starts the request; the picker is launched
                // later from onRequestPermissionsResult once access is granted.
                if (checkPermissionContactReads()) {
                    Intent r = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                    startActivityForResult(r, REQUEST_CONTACTPICKER);
                }
            }
        });

        // Shows the stored code, or the literal text "null" when none has been saved.
        if (UserPreferencesImpl.getInstance(getActivity().getApplicationContext()).getQrCode() != null)
            code.setText(UserPreferencesImpl.getInstance(getActivity().getApplicationContext()).getQrCode());
        else code.setText("null");

        sendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                analytics.logEvent("AddPeopleSendCodeClick", params);
                // The shared text is the stored code, then the send_code_in_message_text string
                // and a fixed address on a new line.
                String message = UserPreferencesImpl.getInstance(getContext()).getQrCode()
                        + " " + getResources().getString(R.string.send_code_in_message_text) + ". \n"
                        + "http://app.example";
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, message);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.text_chooser)));
            }
        });

        readCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Added with a back stack entry, so Back returns here from the code-entry screen.
                analytics.logEvent("AddPeopleInputCode", params);
                ((AddPeopleActivity) getActivity()).replaceFragmentWithBackStack(
                        InputCode.getInstance(), InputCode.TAG
                );
            }
        });
        // Created at the end of view setup, before any picker result can arrive, because
        // onActivityResult depends on it.
        phoneNumberUtil = PhoneNumberUtil.createInstance(getContext());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // check whether the result is ok
        if (requestCode == REQUEST_CONTACTPICKER && resultCode == Activity.RESULT_OK) {
            // The URI points at the single phone row the user picked, so only its NUMBER column is
            // queried.
            Uri contactData = data.getData();
            String[] projection = new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER};
            Cursor c = getActivity().getContentResolver().query(contactData, projection,
                    null, null, null);
            // A null or empty cursor skips parsing and the request entirely.
            if (c != null && c.moveToFirst()) {
                selectedNumber = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                try {
                    // The region is the default for numbers written without a country prefix: with
                    // region "US", "(415) 555-0100" parses and formats as "+14155550100".
                    String regionCode = Utils.getCountryRegionFromPhone(getContext());
                    Phonenumber.PhoneNumber phoneNumber = phoneNumberUtil.parse(selectedNumber, regionCode);
                    selectedNumber = phoneNumberUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.E164);
                } catch (NumberParseException e) {
                    // After a parse failure no request is sent, and the user is told the number is
                    // not correct.
                    Toast.makeText(getContext(), getString(R.string.NumberIsNotCorrect) + "\n+XXXXXXXXXXXX\n" + selectedNumber, Toast.LENGTH_LONG).show();
                    selectedNumber = null;
                    e.printStackTrace();
                }

                if (selectedNumber != null)
                TruenessNetworkManager.getInstance(getContext())
                        .subscribeByPhone(selectedNumber, new DraneTecCallback() {
                            @Override
                            public void onSuccess(@NonNull SuccessResponse successResponse) {
                                final ResponceSubscribeByPhone responceSubscribeByPhone = (ResponceSubscribeByPhone) successResponse.getResponseObject();
                                // The friends list is refreshed whenever its instance exists, even
                                // if this screen is no longer in the foreground.
                                if (FriendsFragment.getInstForActivityResult() != null)
                                    FriendsFragment.getInstForActivityResult().rewriteData();
                                // Toast and dialog are shown only while resumed, since the
                                // callback can arrive after the user has left the screen.
                                if (isResumed()) {
                                    Toast.makeText(getContext(), R.string.request_add_successfully, Toast.LENGTH_LONG).show();
                                    // A non-empty phones array makes the app offer an SMS invite;
                                    // only its first entry is used.
                                    if (responceSubscribeByPhone.getPhones() != null && responceSubscribeByPhone.getPhones().length > 0) {
                                        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                                        alert.setMessage(getString(R.string.user_not_register)
                                        );
                                        alert.setPositiveButton(getString(R.string.positive_button)
                                                , new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int which) {
                                                // The "smsto:" URI with an "sms_body" extra opens a
                                                // messaging app with the recipient and invite text
                                                // filled in.
                                                Uri uri = Uri.parse("smsto:" + responceSubscribeByPhone.getPhones()[0]);
                                                Intent it = new Intent(Intent.ACTION_SENDTO, uri);
                                                it.putExtra("sms_body", getString(R.string.invite_to_truetracker));
                                                startActivity(it);

                                            }
                                        });
                                        alert.setNegativeButton(getString(R.string.negative_button),
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                        // Uses the static instance rather than this fragment
                                                        // to reach the activity, then leaves the screen as
                                                        // Back would.
                                                        fragment.getActivity().onBackPressed();
                                                    }
                                                });
                                        // Not cancelable, so the user must press one of the two
                                        // buttons.
                                        alert.setCancelable(false);
                                        alert.show();
                                    }
                                }
                            }

                            @Override
                            public void onError(@NonNull ErrorResponse errorResponse) {
                                // Errors are shown only while resumed; otherwise they are dropped
                                // silently.
                                if(isResumed())
                                Toast.makeText(getContext(), errorResponse.getErrorMessage(), Toast.LENGTH_LONG).show();
                            }
                        });
            }
            // Closed whether or not a row was found; a null cursor is skipped.
            if (c != null)
                c.close();

        }
    }

    /**
     * Returns the current grant state and, as a side effect, asks for READ_CONTACTS when it is
     * missing.
     */
    boolean checkPermissionContactReads() {
        boolean isAllow = true;
        if (ContextCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED)
            isAllow = true;
        else isAllow = false;
        if (!isAllow) {
            // Requested on the activity, so the result arrives in AddPeopleActivity first rather
            // than directly in this fragment.
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.READ_CONTACTS},
                    CODE_READ_CONTACTS);
        }
        return isAllow;

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == CODE_READ_CONTACTS) {
            // An empty grantResults array, which occurs when the request is interrupted, counts as
            // not granted.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent r = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                startActivityForResult(r, REQUEST_CONTACTPICKER);
            }
        }
    }

    public void initToolbar() {
        // Installs the toolbar as the action bar with a close icon as its up button and pushes it
        // down by the status bar height; the cast requires the toolbar to sit directly inside an
        // AppBarLayout.
        toolbar = view.findViewById(R.id.toolbarFriends);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_black_24dp);
        ((AppBarLayout.LayoutParams) toolbar
                .getLayoutParams()).setMargins(0, (int) Utils.getStatusBarHeight(this.getContext()), 0, 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The close icon acts as Back.
        if (item.getItemId() == android.R.id.home) {
            getActivity().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
