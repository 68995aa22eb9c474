/*
 * Hosts the statistics screen. On creation it reads the user id extra and logs an analytics event,
 * which names the calling screen when a "FROM" extra is present. It then shows StatisticsFragment
 * and starts an in-app billing processor. The fragment reads UserIdRequest and calls
 * isSubscribedToPremium on this activity, so it depends on onCreate having run first. The
 * processor lives until onDestroy releases it.
 */
package net.obnovel.tracker.view.statistics;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseInfo;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.dranetec.library.internal.common.util.UserPreferencesImpl;

import net.obnovel.tracker.R;
import net.obnovel.tracker.view.base.BaseActivity;

public class StatisticsActivity extends BaseActivity implements BillingProcessor.IBillingHandler {
    public static final String TAG = StatisticsActivity.class.getSimpleName();

    int PLACE_AUTOCOMPLETE_REQUEST_CODE = 9;
    public String UserIdRequest;
    public FirebaseAnalytics analytics;
    Bundle params = new Bundle();
    protected BillingProcessor billingProcessor;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistics);
        // Assigned before the fragment is added, because the fragment's initUI copies this field.
        UserIdRequest = getIntent().getStringExtra("UserId");
        analytics = FirebaseAnalytics.getInstance(this);
        if (getIntent().hasExtra("FROM")) {
            params.putString("Previous_class", getIntent().getStringExtra("FROM"));
        }
        analytics.logEvent("Class_Statistics", params);
        replaceFragment(StatisticsFragment.getInstance(), StatisticsFragment.TAG);
        initBilling();
    }

    private void initBilling() {
        // The availability check only shows a toast; construction and initialize below run either
        // way.
        if (!BillingProcessor.isIabServiceAvailable(this)) {
            Toast.makeText(this, R.string.billing_unavailable, Toast.LENGTH_LONG).show();
        }
        billingProcessor = new BillingProcessor(this, getString(R.string.licenceRSAKey), this);
        billingProcessor.initialize();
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
     * The parameter shadows the class TAG and holds a subscription product id. The result is false
     * when there is no processor, no transaction details for the id, no purchase info, or a
     * purchase that is not auto-renewing. A NullPointerException inside the block also gives
     * false. Only after these checks pass does the processor's own isSubscribed decide the result.
     */
    public Boolean isSubscribed(String TAG) {

        if (billingProcessor != null) {

            try {

                TransactionDetails subscriptionTransactionDetails = billingProcessor.getSubscriptionTransactionDetails(TAG);
                if (subscriptionTransactionDetails == null) {
                    return false;
                }
                billingProcessor.loadOwnedPurchasesFromGoogle();
                PurchaseInfo purchaseInfo = subscriptionTransactionDetails.purchaseInfo;

                if (purchaseInfo == null || purchaseInfo != null && !purchaseInfo.purchaseData.autoRenewing) {
                    return false;
                }

            } catch (NullPointerException ex) {
                return false;
            }
        } else {
            return false;
        }

        if (billingProcessor == null ||
                !billingProcessor.isSubscribed(TAG)) {
            return false;
        }

        return true;
    }

    /**
     * The OR short-circuits: the stored preference flag is checked first, then the four product
     * ids in order. It stops at the first true, so each later id costs another billing lookup.
     */
    public Boolean isSubscribedToPremium () {
        return  UserPreferencesImpl.getInstance(getApplicationContext()).getPremiumBlackDoor() ||
                isSubscribed("premium_access_year") ||
                isSubscribed("premium_access") ||
                isSubscribed("premium_access_y") ||
                isSubscribed("premium_access_m");
    }

    @Override
    protected void onDestroy() {
        // The null check covers the case where initBilling never assigned the field.
        if (billingProcessor != null) {
            billingProcessor.release();
        }
        super.onDestroy();
    }
}
