/*
 * Hosts the AddPeople fragment and owns the FirebaseAnalytics instance that the fragment reads. On
 * creation it logs a Class_AddPeople event, carrying the caller's "FROM" extra as Previous_class
 * when present, and then adds the fragment. A granted contacts permission result is forwarded to
 * the fragment's shared instance.
 */
package net.obnovel.tracker.view.addPeople;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.firebase.analytics.FirebaseAnalytics;

import net.obnovel.tracker.R;
import net.obnovel.tracker.view.base.BaseActivity;

public class AddPeopleActivity extends BaseActivity {

    /**
     * Must match the request code that AddPeople uses when asking for contact access.
     */
    private static final int CODE_READ_CONTACTS = 25;
    public FirebaseAnalytics analytics;
    Bundle params = new Bundle();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_places);

        // Must be set before replaceFragment, because the fragment reads this field when it builds
        // its view.
        analytics = FirebaseAnalytics.getInstance(this);
        params.clear();
        if (getIntent().hasExtra("FROM"))
            params.putString("Previous_class", getIntent().getStringExtra("FROM"));
        analytics.logEvent("Class_AddPeople", params);

        replaceFragment(AddPeople.getInstance(), AddPeople.TAG);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == CODE_READ_CONTACTS)
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Denied results are not forwarded, so a refusal simply leaves the picker closed.
                if (AddPeople.getInstForActivityResult() != null)
                    AddPeople.getInstForActivityResult().onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
    }
}
