/*
 * Runs the app's main screen, a navigation drawer around a map fragment, and links the signed-in
 * user to the chat backend, the billing state and notification launches. onCreate sets up the rate
 * prompt, analytics, billing, the push token, the UI and tracking. It then forwards to another
 * screen when the launch intent's STATE_EXTRA names one, and subscribes to the application bus to
 * refresh the header avatar. onResume authenticates with a cached token or falls back to
 * signInOrRelease, which registers or signs in with credentials built from stored preferences;
 * each successful path ends in afterLogin. goToMessage stores a target user id, then checkContacts
 * finds that user locally or by search and opens a chat thread.
 */
package net.obnovel.tracker.view;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import co.weldania.core.dao.User;
import co.weldania.core.session.ChatSDK;
import co.weldania.core.session.NM;
import co.weldania.core.types.AccountDetails;
import co.weldania.core.types.ConnectionType;
import co.weldania.core.utils.DisposableList;
import co.weldania.ui.manager.InterfaceManager;
import co.weldania.ui.utils.AppBackgroundMonitor;
import co.weldania.ui.utils.ToastHelper;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseInfo;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.github.ivbaranov.mli.MaterialLetterIcon;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.dranetec.library.DraneTec;
import com.dranetec.library.internal.common.util.HTTextUtils;
import com.dranetec.library.internal.common.util.UserPreferencesImpl;
import com.kobakei.ratethisapp.RateThisApp;

import io.reactivex.Completable;
import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import net.obnovel.tracker.R;
import net.obnovel.tracker.app.MyApplication;
import net.obnovel.tracker.util.ImageUtils;
import net.obnovel.tracker.view.base.BaseActivity;
import net.obnovel.tracker.view.component_view.dialog.DialogHandler;
import net.obnovel.tracker.view.friends.FriendsActivity;
import net.obnovel.tracker.view.placeline.PlaceLineMapFragment;
import net.obnovel.tracker.view.places.PlaceActivity;
import net.obnovel.tracker.view.settings.PremiumActivity;
import net.obnovel.tracker.view.settings.SettingsActivity;
import net.obnovel.tracker.view.statistics.StatisticsActivity;

import org.apache.commons.lang3.StringUtils;

/**
 * Receives drawer item clicks and billing callbacks; the billing callbacks are empty, so
 * subscription state is read on demand through isSubscribed.
 */
@SuppressWarnings("ALL")
public class MainWindow extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener, BillingProcessor.IBillingHandler {

    /**
     * Request code whose granted results are passed on to the map fragment's own permission
     * handler.
     */
    private static final int CODE_READ_CONTACTS = 25;
    /**
     * Request code used by checkCameraPermission; a granted result calls that method again, which
     * then opens the web screen.
     */
    private static final int CAMERA_PERMISSION = 4;

    /**
     * Set in initUI and closed by onNavigationItemSelected; onBackPressed looks the drawer up
     * again by id.
     */
    private DrawerLayout drawer;

    Spinner spinner;
    /**
     * Items for the spinner; setAdapter installs them only when the list has at least one entry.
     */
    List<String> data = new ArrayList<>();
    NavigationView navigationView;
    /**
     * Assigned in initHeaderNavigation and reloaded by the bus subscription whenever a stored icon
     * exists.
     */
    protected ImageView profileImageView;
    /**
     * Created in initBilling and released in onDestroy; each use checks it for null.
     */
    protected BillingProcessor billingProcessor;

    /**
     * Set by goToMessage; checkContacts builds the e-mail to look up from it, and it is passed as
     * the receiver when a chat opens.
     */
    String selectedUserId;
    public FirebaseAnalytics analytics;
    /**
     * Analytics parameters; it holds the previous screen only when the launch intent carries FROM.
     */
    Bundle params = new Bundle();

    /**
     * Guard against overlapping authentication; it is cleared on termination and in the error
     * handler, so a retry from that handler is not blocked.
     */
    protected boolean authenticating = false;
    private Disposable busSubscription;
    /**
     * Gathers the extras of the launch intent and of each later intent; a repeated key keeps the
     * newest value.
     */
    protected HashMap<String, Object> extras = new HashMap<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_window);


        // Records this launch with the rate prompt before its thresholds are set and checked
        // below.
        RateThisApp.onCreate(this);
        // Custom condition: 2 days and 10 launches
        RateThisApp.Config config = new RateThisApp.Config(2, 10);
        RateThisApp.init(config);

        RateThisApp.showRateDialogIfNeeded(this);

        ButterKnife.bind(this);
        analytics = FirebaseAnalytics.getInstance(this);
        // Logs the screen view, tagged with the previous screen only when the caller supplied one.
        if(this.getIntent().hasExtra("FROM")) params.putString("Previous_class", this.getIntent().getStringExtra("FROM"));
        analytics.logEvent("Class_MainWindow", params);
        initBilling();

        // The push token may not be issued yet, so it is posted only when present.
        String fcmToken = FirebaseInstanceId.getInstance().getToken();
        if (fcmToken != null)
            DraneTec.postToken(fcmToken);
        initUI();


        startDraneTecTracking();

        updateExtras(getIntent().getExtras());

         // The four checks compare STATE_EXTRA with different constants, so at most one screen
         // opens; for example, PLACES starts PlaceActivity tagged as coming from a notification.
         if ((getIntent().getStringExtra("STATE_EXTRA") != null) && Objects.equals(getIntent().getStringExtra("STATE_EXTRA"), "FRIENDS")) {
            Intent i = new Intent(MainWindow.this, FriendsActivity.class);
            i.putExtra("FROM", "Notification");
            startActivity(i);
        }

        if ((getIntent().getStringExtra("STATE_EXTRA") != null) && Objects.equals(getIntent().getStringExtra("STATE_EXTRA"), "MyStatistics")) {

            Intent i = new Intent(MainWindow.this, StatisticsActivity.class);
            i.putExtra("FROM", "Notification");
            // The statistics screen is opened for the current user's own id from preferences.
            i.putExtra("UserId", UserPreferencesImpl.getInstance(getApplicationContext()).getUserId());
            startActivity(i);

        }

        if ((getIntent().getStringExtra("STATE_EXTRA") != null) && Objects.equals(getIntent().getStringExtra("STATE_EXTRA"), "PLACES")) {
            Intent i = new Intent(MainWindow.this, PlaceActivity.class);
            i.putExtra("FROM", "Notification");
            startActivity(i);

        }

        if ((getIntent().getStringExtra("STATE_EXTRA") != null) && Objects.equals(getIntent().getStringExtra("STATE_EXTRA"), "CHAT")){
            // A CHAT launch opens the thread given by ENTITYID directly, with USERID_Receiver as
            // the other party.
            InterfaceManager.shared().a.startChatActivityForIDWithTrueTrackerParams(getApplicationContext(),
                    getIntent().getStringExtra("ENTITYID")
                    ,UserPreferencesImpl.getInstance(getApplicationContext()).getTruenessSecretKey(), getIntent().getStringExtra("USERID_Receiver"));
        }

        // Any bus event, whatever its content, reloads the header avatar when a stored icon is
        // non-empty; errors are ignored.
        busSubscription = ((MyApplication) getApplication()).bus().toObservable().subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {

                if (!HTTextUtils.isEmpty(UserPreferencesImpl.getInstance(getApplicationContext()).getTruenessIcon()))
                    ImageUtils.loadCircleImage(getApplicationContext(), profileImageView, UserPreferencesImpl.getInstance(getApplicationContext()).getTruenessIcon());
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
            }
        });



    }

    /**
     * Copies every key of the bundle into extras; a null bundle leaves the map unchanged.
     */
    protected void updateExtras(Bundle extras){
        if(extras != null){
            for(String key: extras.keySet()) {
                this.extras.put(key, extras.get(key));
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only merges the new extras; the STATE_EXTRA routing and the fragment choice in onCreate
        // are not run again.
        updateExtras(intent.getExtras());
    }

    private void initBilling() {
        if (!BillingProcessor.isIabServiceAvailable(this)) {
            // The toast only warns; the processor is still created and initialized below.
            Toast.makeText(this, R.string.billing_unavailable, 1).show();
        }
        billingProcessor = new BillingProcessor(this, getString(R.string.licenceRSAKey), this);

        billingProcessor.initialize();
    }




    /**
     * On each resume, authentication is skipped if it already happened this session; otherwise the
     * cached token is tried, and its failure leads to signInOrRelease.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if(!NM.auth().userAuthenticatedThisSession()){
            NM.auth().authenticateWithCachedToken()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::afterLogin, e -> signInOrRelease());
        }
        else{
            afterLogin();
        }

        // Refreshes owned purchases so the isSubscribed checks see current data.
        if(billingProcessor != null) billingProcessor.loadOwnedPurchasesFromGoogle();
    }

    public void signInOrRelease(){
        // Resets the search flag, then signs in when preferences mark the account as already
        // created, and registers otherwise.
        flag = false;

        if(UserPreferencesImpl.getInstance(getApplicationContext()).getCheckCreateFirebaseUser()){

            signIn();
        }
        else {
            register();
        }

    }


    public void goToMessage(String userId){



        // Stored before checkContacts, which reads it both to find the user and to name the chat
        // receiver.
        this.selectedUserId = userId;

       checkContacts();

    }


    /**
     * Adds the user as a contact; a failure is only logged and does not stop the thread that the
     * callers open next.
     */
    public void addContact(@NonNull User user) {

        ArrayList<Completable> observables = new ArrayList<>();
        observables.add(NM.contact().addContact(user, ConnectionType.Contact));

        Completable.merge(observables).observeOn(AndroidSchedulers.mainThread()).subscribe(() -> {
        }, error -> {ChatSDK.logError(error);});
    }



    /**
     * Returns a Single, so nothing happens until the caller subscribes. On success it opens the
     * chat with selectedUserId as receiver; on failure it shows the raw error and then a fixed
     * message.
     */
    protected Single<co.weldania.core.dao.Thread> createAndOpenThread(String name, List<User> users) {
        return NM.thread().createThread(name, users)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess(thread -> {
                    if (thread != null) {
                                InterfaceManager.shared().a.startChatActivityForIDWithTrueTrackerParams(getApplicationContext(), thread.getEntityID() ,UserPreferencesImpl.getInstance(getApplicationContext()).getTruenessSecretKey(), selectedUserId);
                    }
                })
                .doOnError(throwable -> {
                    Toast.makeText(getApplicationContext(), throwable.toString(), Toast.LENGTH_LONG).show();
                    ToastHelper.show(getApplicationContext(), R.string.create_thread_with_users_fail_toast);

                });

    }


    /**
     * Holds the search subscription; it is disposed after the first user, an error or completion.
     */
    protected DisposableList disposableList = new DisposableList();

    /**
     * Static, set when the search emits a user; onComplete uses it to decide whether to show the
     * not-found dialog.
     */
    static boolean flag;

    public void checkContacts(){


        // The dialog cannot be cancelled, so each path below must dismiss it.
        final ProgressDialog dialog = new ProgressDialog(this);

        dialog.setCancelable(false);
        dialog.setMessage(getString(R.string.open_chat_trueTracker));
        dialog.show();

        List<User> contactsList =  NM.contact().contacts();


        // A local contact matches when its e-mail equals selectedUserId followed by the fixed
        // domain suffix, the same form used for sign-in names.
        for(int i = 0; i < contactsList.size(); i++){
            if (contactsList.get(i).getEmail().equals(selectedUserId+"@app.example")){


                List<User> users = new ArrayList<>();
                users.add(contactsList.get(i));
                users.add(NM.currentUser());

                // The thread is named after the stored display name and holds the contact and the
                // current user; the BiConsumer dismisses the dialog on success and on failure.
                createAndOpenThread(UserPreferencesImpl.getInstance(getApplicationContext()).getTruenessUserName(),
                        users).observeOn(AndroidSchedulers.mainThread()).subscribe((thread1, throwable) -> {
                   dialog.dismiss();
                        }
                );


                // Returning here skips the remote search once a local contact matched.
                return;
            }

        }

        // Cleared before searching so onComplete can tell whether this search found anyone.
        flag = false;

        NM.search().usersForIndex("email" , selectedUserId+"@app.example" )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<User>() {
                    @Override
                    public void onSubscribe(@io.reactivex.annotations.NonNull Disposable d) {
                        disposableList.add(d);
                    }

                    @Override
                    public void onNext(@io.reactivex.annotations.NonNull final User user) {

                        // Marks the search as successful, adds the user as a contact and opens a
                        // thread just as for a local match.
                        flag = true;
                        MainWindow.this.addContact(user);


                        List<User> users = new ArrayList<>();
                        users.add(user);
                        users.add(NM.currentUser());

                            createAndOpenThread(UserPreferencesImpl.getInstance(getApplicationContext()).getTruenessUserName(),
                                    users).observeOn(AndroidSchedulers.mainThread()).subscribe((thread1, throwable) -> {
                                dialog.dismiss();

                                    }
                            );
                        // Ends the search subscription after the first match; the thread callback
                        // above then dismisses the dialog.
                        disposableList.dispose();
                    }

                    @Override
                    public void onError(@io.reactivex.annotations.NonNull Throwable e) {
                        // A failed search reports no user found and closes the dialog.
                        Toast.makeText(getApplicationContext(),getString(R.string.search_activity_no_user_found_toast), Toast.LENGTH_LONG).show();
                        dialog.dismiss();
                        disposableList.dispose();
                    }

                    @Override
                    public void onComplete() {
                        dialog.dismiss();
                        // The search completed without emitting a user, so an info dialog explains
                        // that none was found.
                        if(!flag){

                            DialogHandler dialogHandler = new DialogHandler(MainWindow.this);
                            dialogHandler.showInfoDialog(getString(R.string.titleForUserNotFound), getString(R.string.messageForUserNotFound));
                        }
                        disposableList.dispose();
                    }
                });

    }

    protected void afterLogin() {

        // Enables background monitoring once a session exists.
        AppBackgroundMonitor.shared().setEnabled(true);
        User user = NM.currentUser();

        // A copy of the meta map taken before the stored name and avatar are applied; the user is
        // pushed only if the map differs afterwards.
        HashMap<String, Object> previousMetaMap = new HashMap<>(user.metaMap());
        user.setName(UserPreferencesImpl.getInstance(getApplicationContext()).getTruenessUserName());
        user.setAvatarURL(UserPreferencesImpl.getInstance(getApplicationContext()).getTruenessIcon());

        if(!previousMetaMap.equals(user.metaMap())){
            NM.core().pushUser()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(() -> {

                    }, error -> {ChatSDK.logError(error);});
        }

    }

    /**
     * The login name is the stored user id plus the fixed domain suffix and the password is the
     * stored secret key; signIn uses the same credentials with a different type.
     */
    public  void register (){

        AccountDetails details = new AccountDetails();
        details.type = AccountDetails.Type.Register;
        details.username = UserPreferencesImpl.getInstance(getApplicationContext()).getUserId()+"@app.example";
        details.password = UserPreferencesImpl.getInstance(getApplicationContext()).getTruenessSecretKey();


        authenticateWithDetails(details);

    }

    public  void signIn (){

        AccountDetails details = new AccountDetails();
        details.type = AccountDetails.Type.Username;
        details.username = UserPreferencesImpl.getInstance(getApplicationContext()).getUserId()+"@app.example";
        details.password = UserPreferencesImpl.getInstance(getApplicationContext()).getTruenessSecretKey();


        authenticateWithDetails(details);

    }


    public void authenticateWithDetails(final AccountDetails details){

        // Ignores a second call while one authentication is still running.
        if(authenticating){
            return;
        }

        authenticating = true;

        // The dialog is dismissed in doOnTerminate, which runs on success and on failure.
        showProgressDialog(getString(R.string.connecting_to_firebase));

        NM.auth().authenticate(details)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(() -> {
                    authenticating = false;
                    dismissProgressDialog();
                })

                .subscribe(this::afterLogin, throwable -> {
                    authenticating = false;
                    final String message = throwable.getMessage();

                    // A register attempt rejected because the account already exists is remembered
                    // in preferences and retried as a sign-in; the error toast below is still
                    // shown.
                    if(details.type == AccountDetails.Type.Register && throwable.getMessage() != null && throwable.getMessage().equals("The email address is already in use by another account.")){

                        UserPreferencesImpl.getInstance(getApplicationContext()).setCheckCreateFirebaseUser(true);


                        signIn();

                    }

                    toastErrorMessage(throwable, false);
                    ChatSDK.logError(throwable);
                });
    }

    private void initUI() {

        drawer = findViewById(R.id.main_drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // With a USERID extra the map opens for that id; the extra is then removed so a later read
        // of this intent shows the default map.
        if(this.getIntent().hasExtra("USERID")){
            Integer extra= this.getIntent().getIntExtra("USERID", 0);
            replaceFragment(PlaceLineMapFragment.Companion.getInstance(extra),
                    PlaceLineMapFragment.Companion.getTAG());
            this.getIntent().removeExtra("USERID");

        }else {
            replaceFragment(PlaceLineMapFragment.Companion.getInstance(),
                    PlaceLineMapFragment.Companion.getTAG());
        }

        Toolbar toolbar = findViewById(R.id.mainToolbar);
        setSupportActionBar(toolbar);

        // Links the toolbar's drawer icon to the drawer; syncState matches the icon to the
        // drawer's current state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);

        toggle.syncState();

        initHeaderNavigation();
    }

    /**
     * Fills the drawer header from stored preferences: name, phone, a letter icon built from the
     * name, and a photo loaded only when a stored icon URL is non-empty.
     */
    public void initHeaderNavigation() {

        View headerView = navigationView.getHeaderView(0);
        TextView nameOfUser = headerView.findViewById(R.id.namePersonInNavigationView);
        TextView phoneOfUser = headerView.findViewById(R.id.phonePersonInNavigationView);
        MaterialLetterIcon materialLetterIcon = headerView.findViewById(R.id.materialIconInNavigationView);
        profileImageView = headerView.findViewById(R.id.personalImageInNavigationView);


        materialLetterIcon.setVisibility(View.VISIBLE);
        profileImageView.setVisibility(View.VISIBLE);
        materialLetterIcon.setLetter(UserPreferencesImpl.getInstance(getApplicationContext()).getTruenessUserName());
        materialLetterIcon.setLetterColor(getApplicationContext().getResources().getColor(R.color.white));
        materialLetterIcon.setShapeColor(getApplicationContext().getResources().getColor(R.color.black));
        materialLetterIcon.setVisibility(View.VISIBLE);


        if (!HTTextUtils.isEmpty(UserPreferencesImpl.getInstance(getApplicationContext()).getTruenessIcon()))
            ImageUtils.loadCircleImage(getApplicationContext(), profileImageView, UserPreferencesImpl.getInstance(getApplicationContext()).getTruenessIcon());

        nameOfUser.setText(UserPreferencesImpl.getInstance(getApplicationContext()).getTruenessUserName());
        phoneOfUser.setText(UserPreferencesImpl.getInstance(getApplicationContext()).getTruenessPhone());

        // The photo, the name and the phone each open settings, tagged as coming from the
        // navigation view.
        profileImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                MainWindow.this.startActivity(new Intent(MainWindow.this, SettingsActivity.class).putExtra("FROM", "NavigationView"));

            }
        });


        nameOfUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainWindow.this.startActivity(new Intent(MainWindow.this, SettingsActivity.class).putExtra("FROM", "NavigationView"));

            }
        });

        phoneOfUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainWindow.this.startActivity(new Intent(MainWindow.this, SettingsActivity.class).putExtra("FROM", "NavigationView"));

            }
        });


    }





    private void startDraneTecTracking() {
        // Starts location tracking through the tracking library at each creation of this screen.
        DraneTec.startTracking();
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // The drawer closes before any navigation; returning true marks the tapped item as
        // handled.
        drawer.closeDrawers();
        if (item.getItemId() == R.id.Friends) {
            Intent friendsActivity = new Intent(this, FriendsActivity.class);
            startActivity(friendsActivity);
        } else if (item.getItemId() == R.id.Places) {
            Intent placeActivity = new Intent(this, PlaceActivity.class);
            placeActivity.putExtra("FROM", "NavigationView");
            startActivity(placeActivity);
        } else if (item.getItemId() == R.id.Premium) {
            Intent premiumActivity = new Intent(this, PremiumActivity.class);
            premiumActivity.putExtra("FROM", "NavigationView");
            startActivity(premiumActivity);
        } else if (item.getItemId() == R.id.Settings) {
            Intent settingsActivity = new Intent(this, SettingsActivity.class);
            settingsActivity.putExtra("FROM", "NavigationView");
            startActivity(settingsActivity);
        } else if(item.getItemId() == R.id.WriteProgrammist) {
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("mailto:support@app.example")); // only email apps should handle this
            intent.putExtra(Intent.EXTRA_EMAIL, "support@app.example");
            intent.putExtra(Intent.EXTRA_SUBJECT, "Ask a question");
            // The mail intent starts only when some app can handle it, so a device without a mail
            // app does nothing.
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            }
        }


        return true;
    }

    /**
     * Returns true and opens the web screen when the camera is already allowed; otherwise it
     * requests the permission and returns false, and onRequestPermissionsResult calls it again
     * after a grant.
     */
    boolean checkCameraPermission() {
        boolean result = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        if (!result) {
            ActivityCompat.requestPermissions(this, new String[]
                    {Manifest.permission.CAMERA}, CAMERA_PERMISSION);
        } else {
            startActivity(new Intent(this, WebAppActivity.class));
        }
        return result;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only granted contact results reach the map fragment, and only when it has registered an
        // instance.
        if (requestCode == CODE_READ_CONTACTS && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (PlaceLineMapFragment.Companion.getInstForActivityResult() != null)
                PlaceLineMapFragment.Companion.getInstForActivityResult().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        if (requestCode == CAMERA_PERMISSION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            checkCameraPermission();
        }

    }

    /**
     * Does nothing while data is empty, so the spinner keeps its previous adapter.
     */
    public void setAdapter() {
        if (data.size() > 0) {
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                    android.R.layout.simple_spinner_item, data);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first; otherwise the map fragment, if it is the first
        // fragment, decides.
        DrawerLayout drawer = findViewById(R.id.main_drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            List<Fragment> fragmentList = this.getSupportFragmentManager().getFragments();
            if (!fragmentList.isEmpty() && fragmentList.get(0) instanceof PlaceLineMapFragment) {
                PlaceLineMapFragment placeLine_Fragment = (PlaceLineMapFragment) fragmentList.get(0);
                // In state 0 the fragment handles back first, and the activity goes back only if
                // the fragment returns false; state 1 changes the fragment's state; any other
                // state ignores the press.
                switch (placeLine_Fragment.getState()) {
                    case 0:
                        if (!placeLine_Fragment.onBackPressed()) super.onBackPressed();
                        break;
                    case 1:
                        placeLine_Fragment.changeState();
                        break;
                }
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Restarts this screen as a fresh task with its parent stack and finishes the current
     * instance.
     */
    public void processToPlaceline() {
        android.content.Intent process = new Intent(this, MainWindow.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addNextIntentWithParentStack(process);
        stackBuilder.startActivities();
        this.finish();
    }

    public DrawerLayout getDrawer() {
        return this.drawer;
    }


    /**
     * Counts a product as subscribed only if a processor exists, transaction details exist,
     * purchase info exists and it renews automatically; for example, a subscription with
     * autoRenewing false returns false before the processor is asked.
     */
    public Boolean isSubscribed(String productId) {

        if (billingProcessor != null) {

            TransactionDetails subscriptionTransactionDetails;

            try {
                subscriptionTransactionDetails =  billingProcessor.getSubscriptionTransactionDetails(productId);
                if (subscriptionTransactionDetails == null)
                    return false;

                billingProcessor.loadOwnedPurchasesFromGoogle();

                PurchaseInfo purchaseInfo = subscriptionTransactionDetails.purchaseInfo;
                if (purchaseInfo == null || purchaseInfo != null && !purchaseInfo.purchaseData.autoRenewing)
                    return false;

            } catch (NullPointerException wtpPayload) {
                return false;
            }

            return ((billingProcessor != null) && billingProcessor.isSubscribed(productId));

        }
        return false;

    }

    /**
     * The stored override flag is checked first, then four product ids in order; evaluation stops
     * at the first true.
     */
    public Boolean isSubscribedToPremium() {

        return UserPreferencesImpl.getInstance(getApplicationContext()).getPremiumBlackDoor()
                || isSubscribed("premium_access_year")
                || isSubscribed("premium_access")
                || isSubscribed("premium_access_y")
                || isSubscribed("premium_access_m");
    }


    @Override
    protected void onDestroy() {
        // The bus subscription is disposed and billing released before the superclass teardown.
        busSubscription.dispose();
        if (billingProcessor != null) {
            billingProcessor.release();
        }
        super.onDestroy();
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
     * Uses the error's own message when it is not blank; otherwise isLogin picks the text, for
     * example a blank message with isLogin false shows the register failure text.
     */
    public void toastErrorMessage (Throwable error, boolean isLogin){

        String message;

        if (StringUtils.isNotBlank(error.getMessage())) {
            message = error.getMessage();


        }
        else if (isLogin){
            message = getString(R.string.login_activity_failed_to_login_toast);

        }
        else {

            message =   getString(R.string.login_activity_failed_to_register_toast);
        }
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }


}
