/*
 * Shows the premium subscription screen with a month plan and a year plan, logs its opening to
 * Firebase Analytics, and runs purchases through the anjlab BillingProcessor. selectedPlan is the
 * shared state: plan clicks set it, repaint both backgrounds, and the subscribe button maps it to
 * a product id. The processor is created in onCreate through initViews and gets purchase results
 * from onActivityResult. It reports back through the IBillingHandler callbacks and is released in
 * onDestroy.
 */
package net.obnovel.tracker.view.settings

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Toast

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick

import com.anjlab.android.iab.v3.BillingProcessor
import com.anjlab.android.iab.v3.TransactionDetails
import com.google.firebase.analytics.FirebaseAnalytics

import net.obnovel.tracker.R

import android.content.Intent

class PremiumActivity : AppCompatActivity(), BillingProcessor.IBillingHandler {
    @BindView(R.id.monthPlanView)
    lateinit var monthPlanView: LinearLayout
    @BindView(R.id.yearPlanView)
    lateinit var yearPlanView: LinearLayout
    @BindView(R.id.subscribesBtn)
    lateinit var subscribesBtn: Button

    /**
     * 0 means the month plan and any other value the year plan; the screen opens on the year plan.
     */
    private var selectedPlan = 1
    var billingProcessor: BillingProcessor? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_premium)
        // Binding has to happen before initViews, because initBgrBySelectedPlan touches the bound
        // lateinit views.
        ButterKnife.bind(this)
        initViews()
        val mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
        val bundle = Bundle()
        // Logs the FROM extra, when present, as the previous screen in the analytics event.
        if (intent.hasExtra("FROM")) {
            bundle.putString("Previous_class", intent.getStringExtra("FROM"))
        }
        mFirebaseAnalytics.logEvent("Class_Premium", bundle)
    }

    private fun initViews() {
        initBilling()
        initBgrBySelectedPlan()
    }

    private fun initBgrBySelectedPlan() {
        if (selectedPlan == 0) {
            monthPlanView.setBackgroundResource(R.drawable.bgr_active_pay_plan)
            yearPlanView.setBackgroundResource(R.drawable.bgr_inactive_pay_plan)
        } else {
            yearPlanView.setBackgroundResource(R.drawable.bgr_active_pay_plan)
            monthPlanView.setBackgroundResource(R.drawable.bgr_inactive_pay_plan)
        }
    }

    private fun initBilling() {
        // If the billing service is unavailable, only a toast is shown; the processor is still
        // created and initialized.
        if (!BillingProcessor.isIabServiceAvailable(this)) {
            Toast.makeText(this, R.string.billing_unavailable, Toast.LENGTH_LONG).show()
        }
        billingProcessor = BillingProcessor(this, getString(R.string.licenceRSAKey), this)
        billingProcessor?.initialize()
    }


    override fun onDestroy() {
        // Releases the billing connection before the activity is destroyed.
        if (billingProcessor != null) billingProcessor!!.release()
        super.onDestroy()
    }

    @OnClick(R.id.subscribesBtn)
    fun subscribesBtnClick() {
        // Month maps to premium_access_m and year to premium_access_y; nothing happens if the
        // processor is null.
        if (selectedPlan == 0) {
            subscribeToPremium(SUBSCRIBE_PREMIUM_NEW)
        } else {
            subscribeToPremium(SUBSCRIBE_PREMIUM_YEAR_NEW)
        }
    }

    @OnClick(R.id.closeView)
    fun closeViewClick() {
        onBackPressed()
    }

    @OnClick(R.id.monthPlanView)
    fun monthPlanViewClick() {
        selectedPlan = 0
        initBgrBySelectedPlan()
    }

    @OnClick(R.id.yearPlanView)
    fun yearPlanViewClick() {
        selectedPlan = 1
        initBgrBySelectedPlan()
    }

    override fun onBillingInitialized() {
        Log.d("LOG", "On Billing Initialaized")
    }

    override fun onProductPurchased(productId: String, details: TransactionDetails?) {
        Toast.makeText(this, R.string.product_purchased, Toast.LENGTH_SHORT).show()
        // A completed purchase shows a toast and closes this screen.
        finish()
    }

    override fun onPurchaseHistoryRestored() {
    }

    override fun onBillingError(errorCode: Int, error: Throwable?) {
        Log.d("LOG", "On Billing Error" + errorCode.toString())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent) {
        // The billing processor sees each result first, and only the results it does not handle
        // fall through to the default handling.
        if (!billingProcessor!!.handleActivityResult(requestCode, resultCode, data)) super.onActivityResult(requestCode, resultCode, data)
    }

    fun subscribeToPremium(ProductID: String) {
        if (billingProcessor != null) billingProcessor!!.subscribe(this, ProductID)
    }

    fun isSubscribed(ProductID: String): Boolean {
        // Returns false while no processor has been created.
        return billingProcessor?.isSubscribed(ProductID) ?: false
    }

    fun unSubscribeFromPremium(ProductID: String) {
        if (billingProcessor != null) billingProcessor!!.getSubscriptionListingDetails(ProductID)
    }

    companion object {
        const val SUBSCRIBE_PREMIUM = "premium_access"
        const val SUBSCRIBE_PREMIUM_NEW = "premium_access_m"
        const val SUBSCRIBE_PREMIUM_YEAR = "premium_access_year"
        const val SUBSCRIBE_PREMIUM_YEAR_NEW = "premium_access_y"
    }
}
