/*
 * Entry screen that makes sure location permission and location services are on, then sends the
 * user to MainWindow or to registration. onCreate either routes at once or starts
 * requestForLocationSettings, which asks for one missing piece at a time. The permission and
 * activity result callbacks call it again until both are on, and a refusal shows a snackbar that
 * can ask again. Routing reads six stored values from UserPreferencesImpl. If all are present,
 * MainWindow opens. Otherwise the user is fetched from the server by device ID, stored, and posted
 * back before the screen chooses between MainWindow and RegistrationViewPager.
 */
package net.obnovel.tracker.view;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dranetec.library.DraneTec;
import com.dranetec.library.callbacks.DraneTecCallback;
import com.dranetec.library.internal.common.util.HTTextUtils;
import com.dranetec.library.internal.common.util.UserPreferencesImpl;
import com.dranetec.library.internal.common.util.Utils;
import com.dranetec.library.internal.transmitter.trueness.TruenessNetworkManager;
import com.dranetec.library.internal.transmitter.trueness.models.ResponceTruenessUser;
import com.dranetec.library.models.ErrorResponse;
import com.dranetec.library.models.SuccessResponse;

import net.obnovel.tracker.R;
import net.obnovel.tracker.view.registration.RegistrationViewPager;
import net.obnovel.tracker.view.base.BaseActivity;

public class SplashScreen extends BaseActivity {

    private static final String TAG = "SplashScreen";
    /**
     * Created only in the missing-device-ID path, to log one event before the screen finishes.
     */
    public FirebaseAnalytics analytics;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash_screen);

        /* Obtain the device ID if it is not stored in preferences yet */
        if (HTTextUtils.isEmpty(UserPreferencesImpl.getInstance((getApplicationContext())).getDeviceId()))
            Utils.getDeviceId(getApplicationContext());

        /* Check location permission and location services */
        if (isLocationOn()) {
            // Location is ready, so routing starts now. Otherwise it waits for the permission and
            // settings flow to reach proceedToNextScreen.
            proceedToNextScreen();
        } else requestForLocationSettings();

    }

    /**
     * Returns true only when all six stored values are non-empty: secret key, user ID, user name,
     * phone, device ID and QR code. A single empty value, such as a missing QR code, sends the
     * flow to the server lookup.
     */
    private boolean checkUserDataFromPreference(){
        UserPreferencesImpl userPreferences = UserPreferencesImpl.getInstance(getApplicationContext());
        String truenessSecretKey = userPreferences.getTruenessSecretKey();
        String userId = userPreferences.getUserId();
        String truenessUserName = userPreferences.getTruenessUserName();
        String truenessPhone = userPreferences.getTruenessPhone();
        String deviceId = userPreferences.getDeviceId();
        String qrCode = userPreferences.getQrCode();
        if (HTTextUtils.isEmpty(truenessSecretKey) || HTTextUtils.isEmpty(userId) || HTTextUtils.isEmpty(truenessUserName) || HTTextUtils.isEmpty(truenessPhone) || HTTextUtils.isEmpty(deviceId) || HTTextUtils.isEmpty(qrCode)
                ) {
            return false;
        } else return true;
    }

    private void proceedToNextScreen() {
        if (checkUserDataFromPreference()){
            // All user data is stored: launch MainWindow
            Intent intent = new Intent(SplashScreen.this, MainWindow.class);
            // Sets "FROM" = "SplashScreen", the same extra that every route out of this screen
            // sets.
            intent.putExtra("FROM", "SplashScreen");
            startActivity(intent);
            // Finishing takes the splash screen off the back stack, so Back from the next screen
            // does not return here.
            finish();
        } else {
            // User data is incomplete: fetch the user from the server by device ID
            if (HTTextUtils.isEmpty(UserPreferencesImpl.getInstance(getApplicationContext()).getDeviceId())){
                // The device ID can still be empty after the attempt in onCreate. Without it there
                // is no key for the server lookup, so the screen shows a message, logs a
                // DeviceId_is_Null event with an empty bundle, and closes.
                Toast.makeText(getApplicationContext(), getString(R.string.deviceId_is_null ), Toast.LENGTH_LONG).show();


                analytics = FirebaseAnalytics.getInstance(this);
                Bundle bundle = new Bundle();
                analytics.logEvent("DeviceId_is_Null", bundle);

                finish();
            }
            else {
                // Routing continues asynchronously in the callbacks of getTruenessUser.
                getTruenessUser();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        // Only request code 0 is handled here. A grant calls requestForLocationSettings again to
        // check the next step. A denial, or an empty grantResults array such as Android returns
        // for an interrupted request, shows the snackbar.
        if (requestCode == 0) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                requestForLocationSettings();
            } else showSnackBar();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The two request codes are checked differently: for 1 the resultCode decides, and for 2
        // the live location state decides.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                requestForLocationSettings();
            } else showSnackBar();
        } else if (requestCode == 2) {
            // resultCode is ignored here; the current permission and services state is checked
            // instead.
            if (isLocationOn())
                requestForLocationSettings();
            else showSnackBar();
        }
    }

    private boolean isLocationOn() {
        // Permission and location services must both be on; if either is missing, onCreate starts
        // requestForLocationSettings.
        return DraneTec.checkLocationPermission(this)
                && DraneTec.checkLocationServices(this);
    }

    /**
     * Asks for one missing piece per call, permission before services. The answer returns through
     * onRequestPermissionsResult or onActivityResult, which call this method again, so the steps
     * run in order until proceedToNextScreen is reached.
     */
    private void requestForLocationSettings() {
        if (!DraneTec.checkLocationPermission(this)) {
            DraneTec.requestPermissions(this, false);
        } else if (!DraneTec.checkLocationServices(this)) {
            DraneTec.requestLocationServices(this);
        } else {
            proceedToNextScreen();
        }
    }

    /**
     * Picks the message for the first piece still missing; when both are on, no snackbar is shown.
     * LENGTH_INDEFINITE keeps it on screen until the user acts.
     */
    private void showSnackBar() {
        if (!DraneTec.checkLocationPermission(this)) {
            Snackbar.make(findViewById(R.id.constraint_splash),
                    R.string.location_permission_snackbar_msg, Snackbar.LENGTH_INDEFINITE)
                    .setActionTextColor(Color.WHITE)
                    .setAction(getResources().getString(R.string.snack_bar_allow),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // This request passes true, while the first request in
                                    // requestForLocationSettings passes false.
                                    DraneTec.requestPermissions(SplashScreen.this, true);
                                }
                            }).show();
        } else if (!DraneTec.checkLocationServices(this)) {
            Snackbar.make(findViewById(R.id.constraint_splash),
                    R.string.location_services_snackbar_msg, Snackbar.LENGTH_INDEFINITE)
                    .setAction(getResources().getString(R.string.snack_bar_enable),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Runs the same ordered check again, which now reaches the
                                    // location services request.
                                    requestForLocationSettings();
                                }
                            }).show();
        }
    }

    /**
     * Looks up the user by the stored device ID. A non-empty name stores name, icon and phone. If
     * the phone is also present, the user ID is posted and the stored values are checked again to
     * choose MainWindow or registration. A missing name or phone goes straight to registration. If
     * either request fails, only a toast is shown and the splash screen stays open.
     */
    private void getTruenessUser() {
        TruenessNetworkManager.getInstance(getApplicationContext()).getTruenessUser(UserPreferencesImpl.getInstance(getApplicationContext()).getDeviceId(), new DraneTecCallback() {
            @Override
            public void onSuccess(@NonNull SuccessResponse responce) {
                // The cast assumes this request's success payload is a ResponceTruenessUser.
                ResponceTruenessUser response = (ResponceTruenessUser) responce.getResponseObject();
                if (!HTTextUtils.isEmpty(response.getName())) {
                    UserPreferencesImpl userPreferences = UserPreferencesImpl.getInstance(getApplicationContext());
                    userPreferences.setTruenessUserName(response.getName());
                    userPreferences.setTruenessIcon(response.getIcon());
                    userPreferences.setTruenessPhone(response.getPhone());
                    if (!HTTextUtils.isEmpty(response.getName()) && !HTTextUtils.isEmpty(response.getPhone())) {
                        // Posts the name, the phone just stored, and the stored device ID.
                        TruenessNetworkManager.getInstance(getApplicationContext()).postUserId(response.getName(), UserPreferencesImpl.getInstance(getApplicationContext()).getTruenessPhone(), userPreferences.getDeviceId(), new DraneTecCallback() {
                            @Override
                            public void onSuccess(@NonNull SuccessResponse responce) {
                                // The six-value check runs again after the post, so MainWindow
                                // opens only if every value, including secret key, user ID and QR
                                // code, is now stored.
                                if (checkUserDataFromPreference()) {
                                    Intent intent = new Intent(SplashScreen.this, MainWindow.class);
                                    intent.putExtra("FROM", "SplashScreen");
                                    startActivity(intent);
                                    finish();
                                } else {
                                    Intent intent = new Intent(SplashScreen.this, RegistrationViewPager.class);
                                    intent.putExtra("FROM", "SplashScreen");
                                    startActivity(intent);
                                    finish();
                                }

                            }

                            @Override
                            public void onError(@NonNull ErrorResponse errorResponse) {
                                Toast.makeText(getApplicationContext(), errorResponse.getErrorMessage(), Toast.LENGTH_LONG).show();

                            }
                        });
                    } else {
                        Intent intent = new Intent(SplashScreen.this, RegistrationViewPager.class);
                        intent.putExtra("FROM", "SplashScreen");
                        startActivity(intent);
                        finish();
                    }
                } else {
                    Intent intent = new Intent(SplashScreen.this, RegistrationViewPager.class);
                    intent.putExtra("FROM", "SplashScreen");
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onError(@NonNull ErrorResponse errorResponse) {
                // No retry or navigation follows, so the user stays on the splash screen after a
                // failed lookup.
                Toast.makeText(getApplicationContext(), errorResponse.getErrorMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }
}
