package net.obnovel.tracker.view.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.google.firebase.analytics.FirebaseAnalytics;

import net.obnovel.tracker.R;
import net.obnovel.tracker.view.base.BaseActivity;

/**
 * Settings screen opened from the drawer and its header: hosts NotificationSettingFragment.
 */
public class SettingsActivity extends BaseActivity {

    public FirebaseAnalytics analytics;
    Bundle params = new Bundle();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        analytics = FirebaseAnalytics.getInstance(this);
        if (getIntent().hasExtra("FROM")) {
            params.putString("Previous_class", getIntent().getStringExtra("FROM"));
        }
        analytics.logEvent("Class_Settings", params);
        replaceFragment(NotificationSettingFragment.getInstance(), NotificationSettingFragment.TAG);
    }
}
