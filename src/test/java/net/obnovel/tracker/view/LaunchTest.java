/*
 * Covers how the app starts. SplashScreen gates on location permission and routes to onboarding,
 * registration or the main window; RegistrationActivity checks the name and phone and handles
 * Back; the attribute screen is also tested. Each test starts fresh on TestServer with a fixed
 * ANDROID_ID and GPS enabled, and registration stores the user under that id for userByDeviceId.
 * Activities that SplashScreen starts are built by hand from the intents TestServer.awaitStarted
 * returns. The main looper is idled after clicks so dialogs and fragment changes take effect
 * before they are checked.
 */
package net.obnovel.tracker.view;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dranetec.library.internal.common.util.UserPreferencesImpl;

import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;

import net.obnovel.tracker.R;
import net.obnovel.tracker.TestServer;
import net.obnovel.tracker.model.Country;
import net.obnovel.tracker.model.SearchableListDialog;
import net.obnovel.tracker.server.BackendServer;
import net.obnovel.tracker.view.registration.RegistrationActivity;
import net.obnovel.tracker.view.registration.RegistrationAttributeFragment;
import net.obnovel.tracker.view.registration.RegistrationViewPager;
import net.obnovel.tracker.view.settings.PremiumActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The location gate and routing of SplashScreen, onboarding, registration by phone. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * Fixed ANDROID_ID for the device: registration records the user against it, and the test
     * looks the user up by it.
     */
    private static final String DEVICE = "device-7";
    private Application app;

    @Before
    public void setUp() {
        app = TestServer.fresh();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE);
        // GPS is turned on so the provider part of the location gate is met, and only the
        // permission varies between tests.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @Test
    public void newDeviceGoesThroughOnboardingAndRegistersByPhone() {
        // Both location permissions are granted, so SplashScreen passes the gate and routes on.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        Robolectric.buildActivity(SplashScreen.class).setup();

        // awaitStarted returns the intent SplashScreen started. Building from it gives the
        // activity the same extras a real start would.
        RegistrationViewPager onboarding = Robolectric.buildActivity(RegistrationViewPager.class,
                TestServer.awaitStarted(RegistrationViewPager.class)).setup().get();
        ((ViewPager) onboarding.findViewById(R.id.pager)).setCurrentItem(2, false);
        idle();
        onboarding.findViewById(R.id.buttonNext).performClick();
        assertTrue(onboarding.isFinishing());

        RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class,
                TestServer.awaitStarted(RegistrationActivity.class)).setup().get();
        // Registration also starts PremiumActivity, which the test waits for before entering the
        // name.
        TestServer.awaitStarted(PremiumActivity.class);
        enterName(registration, "Anna");
        // libphonenumber's example GB mobile number gives a valid national number without the
        // country code.
        String number = String.valueOf(PhoneNumberUtil.createInstance(app)
                .getExampleNumberForType("GB", PhoneNumberUtil.PhoneNumberType.MOBILE).getNationalNumber());
        enterPhone(registration, "GB", number);
        // Choosing GB fills the dial prefix +44.
        assertEquals("+44", ((TextView) registration.findViewById(R.id.prefixCountry)).getText().toString());
        registration.findViewById(R.id.next_button).performClick();

        TestServer.awaitStarted(MainWindow.class);
        // The latest dialog must no longer be showing by the time MainWindow starts.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        BackendServer.User user = TestServer.server().userByDeviceId(DEVICE);
        assertEquals("Anna", user.name);
        // The stored phone is the prefix followed by the national number.
        assertEquals("+44" + number, user.phone);
        UserPreferencesImpl prefs = UserPreferencesImpl.getInstance(app);
        // The server's secret key, id and QR code are copied into preferences, with the id stored
        // as a string.
        assertEquals(user.secretKey, prefs.getTruenessSecretKey());
        assertEquals(String.valueOf(user.id), prefs.getUserId());
        assertEquals(user.qrCode, prefs.getQrCode());
    }

    @Test
    public void emptyNameAndInvalidNumberAreRefused() {
        RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        registration.findViewById(R.id.next_button).performClick();
        // With no name entered, Next shows the enterName toast and stays on the screen.
        assertEquals(app.getString(R.string.enterName), ShadowToast.getTextOfLatestToast());

        // The name field leaves Back to the activity.
        assertFalse(registration.findViewById(R.id.name_edit).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        noCountryForRegion();
        enterName(registration, "Anna");
        // With no country for the device region, Next opens the country dialog.
        ((EditText) registration.findViewById(R.id.phone)).setText("123");
        registration.findViewById(R.id.next_button).performClick();
        // The country dialog is dismissed without a choice. Idling lets the dismissal finish
        // before the country is picked properly.
        idle();
        ((SearchableListDialog) registration.getFragmentManager().findFragmentByTag("TAG")).dismiss();
        idle();
        // 123 is not a valid GB number, so the check refuses it.
        enterPhone(registration, "GB", "123");
        registration.findViewById(R.id.next_button).performClick();
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        // The message must start with NumberIsNotCorrect and may have more text after it.
        assertTrue(shadowOf(error).getMessage().toString().startsWith(app.getString(R.string.NumberIsNotCorrect)));
        // Nothing reached the server, so no user exists.
        assertTrue(TestServer.server().users.isEmpty());

        // Back with the phone field focused leaves the screen.
        registration.findViewById(R.id.phone).requestFocus();
        // Both DOWN and UP are sent, as a real key press would send them.
        registration.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        registration.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(registration.isFinishing());
    }

    @Test
    public void attributeScreenAsksForCountryAndLeavesBackToActivity() {
        noCountryForRegion();
        RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        // The attribute fragment is swapped in directly instead of going through the name step.
        registration.replaceFragment(RegistrationAttributeFragment.getInstance(), RegistrationAttributeFragment.TAG);
        idle();
        ((EditText) registration.findViewById(R.id.userName)).setText("Anna");
        ((EditText) registration.findViewById(R.id.phone)).setText("123");
        registration.findViewById(R.id.next_button).performClick();
        idle();
        // With no country for the region, Next opened the country dialog under the tag "TAG".
        assertNotNull(registration.getFragmentManager().findFragmentByTag("TAG"));
        // Back on the phone field is not consumed there, so it goes on to the activity.
        assertFalse(registration.findViewById(R.id.phone).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
    }

    @Test
    public void deviceKnownToServerSkipsRegistration() {
        // User 7 exists before the splash runs. The preferences must then hold that user's values,
        // including secret-7 as its key.
        TestServer.user(7, "Boris").phone = "+447400123456";
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);

        Robolectric.buildActivity(SplashScreen.class).setup();

        TestServer.awaitStarted(MainWindow.class);
        UserPreferencesImpl prefs = UserPreferencesImpl.getInstance(app);
        assertEquals("secret-7", prefs.getTruenessSecretKey());
        assertEquals("7", prefs.getUserId());
        assertEquals("Boris", prefs.getTruenessUserName());
    }

    @Test
    public void refusedLocationPermissionShowsSnackbar() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // The permission request used code 0, which the result call below repeats.
        assertEquals(0, shadowOf(splash).getLastRequestedPermission().requestCode);

        // A denial is delivered directly, as if the user had refused.
        splash.onRequestPermissionsResult(0, new String[]{ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        idle();

        // The decor view tree is searched for a TextView that shows the snackbar message.
        assertNotNull(findText(splash.getWindow().getDecorView(), app.getString(R.string.location_permission_snackbar_msg)));
        // A refusal leaves the splash open.
        assertFalse(splash.isFinishing());
    }

    /** A SIM region that no country in the list has. */
    private void noCountryForRegion() {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("xx");
    }

    /**
     * Runs every task queued on the main looper, so posted UI work finishes before it is checked.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Types the name and presses Next; the phone controls used after this belong to the step that
     * follows.
     */
    private static void enterName(Activity registration, String name) {
        ((EditText) registration.findViewById(R.id.name_edit)).setText(name);
        registration.findViewById(R.id.next_button).performClick();
        idle();
    }

    /** Picks the country in the country dialog, then types the number. */
    private static void enterPhone(Activity registration, String iso, String number) {
        registration.findViewById(R.id.linerCountry).performClick();
        idle();
        SearchableListDialog dialog = (SearchableListDialog) registration.getFragmentManager().findFragmentByTag("TAG");
        ListView list = dialog.getDialog().findViewById(R.id.listItems);
        // Clicks the row whose mCountryIso equals iso. If none matches, nothing is clicked and the
        // isAdded check below fails.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((Country) list.getAdapter().getItem(i)).mCountryIso.equals(iso)) {
                list.performItemClick(null, i, i);
                break;
            }
        }
        idle();
        // Picking a country must close the dialog.
        assertFalse(dialog.isAdded());
        ((EditText) registration.findViewById(R.id.phone)).setText(number);
    }

    /**
     * Depth-first search that returns the first TextView whose text equals text exactly, or null
     * if none does.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
