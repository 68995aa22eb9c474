/*
 * Hosts the friends list screen and checks the user's premium state, sending non-subscribers on to
 * PremiumActivity. onCreate places FriendsFragment, creates and initializes a BillingProcessor
 * through initBilling, and may show an SMS invite dialog before the subscription check runs. The
 * processor field is shared by initBilling, the subscription checks and onDestroy, which releases
 * it. The four billing callbacks are empty, so subscription state is read only by polling
 * isSubscribed.
 */
package net.obnovel.tracker.view.friends;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.dranetec.library.internal.common.util.UserPreferencesImpl;

import net.obnovel.tracker.R;
import net.obnovel.tracker.view.base.BaseActivity;
import net.obnovel.tracker.view.settings.PremiumActivity;

public class FriendsActivity extends BaseActivity implements BillingProcessor.IBillingHandler {

    public static final String TAG = "FriendsActivity";
    public FirebaseAnalytics analytics;
    Bundle params = new Bundle();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_places);

        //analytics
        analytics = FirebaseAnalytics.getInstance(this);

        replaceFragment(FriendsFragment.getInstance(), FriendsFragment.TAG);

        initBilling();

        // An "Event" extra carries a phone number; the dialog, using the user_not_register
        // message, offers to open the SMS app addressed to that number with an invitation body.
        if (getIntent().hasExtra("Event")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.user_not_register));
            builder.setPositiveButton(getString(R.string.positive_button),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Uri smsUri = Uri.parse("smsto:" + getIntent().getStringExtra("Event"));
                            Intent smsIntent = new Intent(Intent.ACTION_SENDTO, smsUri);
                            smsIntent.putExtra("sms_body", getString(R.string.invite_to_truetracker));
                            startActivity(smsIntent);
                        }
                    });
            builder.setNegativeButton(getString(R.string.negative_button),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            // Not cancelable, so back or an outside tap cannot close it; one of the two buttons
            // must be chosen.
            builder.setCancelable(false);
            builder.show();
        }

        // Runs on every creation; without premium the user is sent to PremiumActivity tagged
        // FROM=FRIENDS, and this activity is not finished, so it stays underneath.
        if (!isSubscribedToPremium()) {
            Intent i = new Intent(this, PremiumActivity.class);
            i.putExtra("FROM", "FRIENDS");
            startActivity(i);
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the processor created in initBilling; the null check covers destruction before
        // it was assigned.
        if (billingProcessor != null)
            billingProcessor.release();
        super.onDestroy();
    }

    protected BillingProcessor billingProcessor;

    private void initBilling() {

        // An unavailable billing service only produces a toast; the processor is still created and
        // initialized below.
        if (!BillingProcessor.isIabServiceAvailable(this)) {
            Toast.makeText(this, R.string.billing_unavailable, Toast.LENGTH_LONG).show();
        }

        billingProcessor = new BillingProcessor(this, getString(R.string.licenceRSAKey), this);
        billingProcessor.initialize();

    }

    @Override
    public void onProductPurchased(@NonNull String s, @Nullable TransactionDetails transactionDetails) {

    }

    @Override
    public void onPurchaseHistoryRestored() {

    }

    @Override
    public void onBillingError(int i, @Nullable Throwable throwable) {

    }

    @Override
    public void onBillingInitialized() {

    }

    /**
     * Returns false when there is no processor, no transaction details, no purchase info or a
     * non-auto-renewing purchase; only after those checks pass does the library's own isSubscribed
     * decide.
     */
    public Boolean isSubscribed(String productId) {
        if (billingProcessor != null) {
            try {
                TransactionDetails details = billingProcessor.getSubscriptionTransactionDetails(productId);
                if (details == null)
                    return false;
                // Reloads owned purchases before the final isSubscribed check below.
                billingProcessor.loadOwnedPurchasesFromGoogle();
                if (details.purchaseInfo == null
                        || (details.purchaseInfo != null && !details.purchaseInfo.purchaseData.autoRenewing))
                    return false;
            } catch (NullPointerException e) {
                // A NullPointerException while reading the nested purchase data is treated as not
                // subscribed.
                return false;
            }

            return billingProcessor != null && billingProcessor.isSubscribed(productId);
        } else {
            return false;
        }
    }

    public Boolean isSubscribedToPremium() {
        // Short-circuits left to right: the stored preference flag first, then the four product
        // ids in order, stopping at the first true.
        return UserPreferencesImpl.getInstance(getApplicationContext()).getPremiumBlackDoor() ||
                isSubscribed("premium_access_year")
                || isSubscribed("premium_access")
                || isSubscribed("premium_access_y") || isSubscribed("premium_access_m");
    }
}
