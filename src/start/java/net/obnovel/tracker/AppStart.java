package net.obnovel.tracker;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import net.obnovel.tracker.model.Country;
import net.obnovel.tracker.model.SearchableListDialog;
import net.obnovel.tracker.view.SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: runs the app as Android would, in Robolectric, against the server stand-in on
 * this machine. The manifest's Application starts, then the launcher activity; each activity the
 * app starts is built from its intent. A first-time user allows location, swipes through the
 * onboarding, closes the premium offer, enters a name and a phone number. Each screen shown is
 * written as a PNG to target/start/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    private final File out = new File("target/start");
    private Application app;
    private int shots;

    @Test
    public void start() throws Exception {
        TestServer.start();
        app = RuntimeEnvironment.getApplication();
        out.mkdirs();
        // A device has an id and location services on.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "start-device");
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        Activity splash = Robolectric.buildActivity(SplashScreen.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        shoot(splash.getWindow().getDecorView(), "splash");
        // The user allows location access in the system dialog.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        splash.onRequestPermissionsResult(0, new String[]{ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        Activity onboarding = follow();
        ViewPager pager = onboarding.findViewById(R.id.pager);
        for (int page = 1; page < 3; page++) {
            pager.setCurrentItem(page, false);
            shoot(onboarding.getWindow().getDecorView(), "onboarding-" + (page + 1));
        }
        onboarding.findViewById(R.id.buttonNext).performClick();

        Activity registration = follow();
        Activity premium = follow();
        premium.onBackPressed();
        shoot(registration.getWindow().getDecorView(), "registration-name");
        ((EditText) registration.findViewById(R.id.name_edit)).setText("Alex");
        registration.findViewById(R.id.next_button).performClick();
        shoot(registration.getWindow().getDecorView(), "registration-phone");

        registration.findViewById(R.id.linerCountry).performClick();
        idle();
        Dialog countries = ((SearchableListDialog) registration.getFragmentManager().findFragmentByTag("TAG")).getDialog();
        shoot(countries.getWindow().getDecorView(), "country-dialog");
        ListView list = countries.findViewById(R.id.listItems);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("US".equals(((Country) list.getAdapter().getItem(i)).mCountryIso)) {
                list.performItemClick(null, i, i);
            }
        }
        ((EditText) registration.findViewById(R.id.phone)).setText(String.valueOf(PhoneNumberUtil.createInstance(app)
                .getExampleNumberForType("US", PhoneNumberUtil.PhoneNumberType.MOBILE).getNationalNumber()));
        shoot(registration.getWindow().getDecorView(), "registration-phone-filled");
        registration.findViewById(R.id.next_button).performClick();

        Activity main = follow();
        // Let the main window load what it shows from the server.
        long until = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < until) {
            idle();
            Thread.sleep(50);
        }
        shoot(main.getWindow().getDecorView(), "main-window-loaded");
        Intent more;
        while ((more = shadowOf(app).getNextStartedActivity()) != null) {
            System.out.println("start: the app also started " + more.getComponent().getClassName());
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Builds the next activity the app started, as Android would, and writes its screen. */
    private Activity follow() throws Exception {
        Intent[] next = new Intent[1];
        // System screens (the permission dialog) have no component in the app: they are passed by.
        TestServer.await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null && next[0].getComponent() != null);
        Class<?> type = Class.forName(next[0].getComponent().getClassName());
        System.out.println("start: " + type.getSimpleName());
        Activity activity = Robolectric.buildActivity(type.asSubclass(Activity.class), next[0]).setup().get();
        shoot(activity.getWindow().getDecorView(), type.getSimpleName());
        return activity;
    }

    private void shoot(View view, String name) throws Exception {
        idle();
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            int width = app.getResources().getDisplayMetrics().widthPixels;
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(app.getResources().getDisplayMetrics().heightPixels, View.MeasureSpec.AT_MOST));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File(out, String.format("%02d-%s.png", ++shots, name));
        try (OutputStream os = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("start: wrote " + file.getPath());
    }
}
