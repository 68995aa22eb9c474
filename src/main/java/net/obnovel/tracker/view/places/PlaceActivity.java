/*
 * Hosts the places screens: on creation it logs an analytics event that names the calling screen,
 * remembers an optional user id from the intent, shows PlacesFragment and starts the billing
 * processor. Place-autocomplete results that come back through onActivityResult are passed on to
 * AddPlaceFragment when an instance is available. isSubscribedToPremium answers premium checks
 * from a preference flag or from the billing processor's subscription data, and the processor is
 * released in onDestroy.
 */
package net.obnovel.tracker.view.places;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseInfo;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.dranetec.library.internal.common.logging.HTLog;
import com.dranetec.library.internal.common.util.UserPreferencesImpl;

import net.obnovel.tracker.R;
import net.obnovel.tracker.view.base.BaseActivity;

public class PlaceActivity extends BaseActivity implements BillingProcessor.IBillingHandler {

    public static final String TAG = PlaceActivity.class.getSimpleName();
    public FirebaseAnalytics analytics;
    public String UserIdRequest;
    /**
     * Results carrying this request code are treated as place-autocomplete results in
     * onActivityResult.
     */
    int PLACE_AUTOCOMPLETE_REQUEST_CODE = 9;
    Bundle params = new Bundle();
    protected BillingProcessor billingProcessor;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_places);
        analytics = FirebaseAnalytics.getInstance(this);

        if (getIntent().hasExtra("FROM")) {
            // The calling screen is added to the analytics event only when the FROM extra is
            // present; otherwise the event is logged with no parameters.
            params.putString("Previous_class", getIntent().getStringExtra("FROM"));
        }
        analytics.logEvent("Class_PlaceActivity", params);


        if (getIntent().hasExtra("UserId")) {
            UserIdRequest = getIntent().getStringExtra("UserId");
        } else {
            // Null marks that no user id was passed in.
            UserIdRequest = null;
        }



        replaceFragment(PlacesFragment.getInstance(), PlacesFragment.TAG);

        initBilling();

    }

    private void initBilling() {

        // The toast only warns; the processor is still created and initialised below even when the
        // service is unavailable.
        if (!BillingProcessor.isIabServiceAvailable(this)) {
            Toast.makeText(this, R.string.billing_unavailable, Toast.LENGTH_LONG).show();
        }
        billingProcessor = new BillingProcessor(this, getString(R.string.licenceRSAKey), this);
        billingProcessor.initialize();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {

                Place place = PlaceAutocomplete.getPlace(this, intent);
                HTLog.i(TAG, "Place: " + place.getName());

                // Guarded because no AddPlaceFragment may be waiting for the result, in which case
                // the chosen place is only logged.
                if (AddPlaceFragment.getInstanceForResult() != null) {
                    AddPlaceFragment.getInstanceForResult().onAddressResult(place);
                }

            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                Status status = PlaceAutocomplete.getStatus(this, intent);
                // The status may carry no message, which Log does not accept.
                Log.i(TAG, String.valueOf(status.getStatusMessage()));

            }

        }

    }

    @Override
    public void onProductPurchased(@NonNull String productId, @Nullable TransactionDetails details) {

    }

    @Override
    public void onPurchaseHistoryRestored() {

    }

    @Override
    public void onBillingError(int errorCode, @Nullable Throwable error) {


    }

    @Override
    public void onBillingInitialized() {

    }

    /**
     * Returns false when there is no processor, no transaction details, no purchase info or no
     * auto-renewal, or when a NullPointerException is raised along the way; only then does the
     * processor's own isSubscribed decide. So details with autoRenewing false give false even if
     * the processor counts the product as subscribed.
     */
    public Boolean isSubscribed(String productId) {

        if (billingProcessor != null) {
            try {

                TransactionDetails subscriptionTransactionDetails = billingProcessor.getSubscriptionTransactionDetails(productId);
                if(subscriptionTransactionDetails == null){
                    return false;
                }
                // Refreshes owned purchases before the final isSubscribed check; the details above
                // were read before this refresh.
                billingProcessor.loadOwnedPurchasesFromGoogle();
                PurchaseInfo info = subscriptionTransactionDetails.purchaseInfo;
                // Equivalent to info being null or not auto-renewing.
                if (info == null || info != null && !info.purchaseData.autoRenewing) {
                    return false;
                }

            } catch (NullPointerException ex) {
                return false;
            }

            return billingProcessor != null && billingProcessor.isSubscribed(productId);

        }
        else {
            return false;
        }

    }

    public Boolean isSubscribedToPremium() {

        // The preference flag short-circuits every billing check; otherwise the four product ids
        // are tried in order, stopping at the first subscribed one.
        return UserPreferencesImpl.getInstance(getApplicationContext()).getPremiumBlackDoor() ||
                (isSubscribed("premium_access_year") ||
                        isSubscribed("premium_access") ||
                        isSubscribed("premium_access_y") ||
                        isSubscribed("premium_access_m"));

    }

    @Override
    protected void onDestroy() {
        if (billingProcessor != null) {
            // Releases the processor's connection before the activity goes away.
            billingProcessor.release();
        }

        super.onDestroy();
    }



}
