/*
 * Shows six notification toggles, each a row layout paired with a switch, and keeps them in sync
 * with UserPreferencesImpl. onActivityCreated wires the toolbar and the listeners first and then
 * loads the stored values into the switches, so loading them can fire the new listeners, which
 * write the same values back. A tap on a row flips its switch and stores the new state, and a
 * change made on the switch itself is stored by the switch's own listener. The toolbar's home
 * button goes back through the activity's back handling.
 */
package net.obnovel.tracker.view.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.dranetec.library.internal.common.util.UserPreferencesImpl;

import net.obnovel.tracker.R;

public class NotificationSettingFragment extends Fragment {


    public static String TAG = "NotificationSettingFragment";

    /**
     * Set by getInstance and onCreateView and cleared in onDestroy, so getInstanceForResult
     * returns null after destruction.
     */
    public static NotificationSettingFragment fragment;

    private Toolbar toolbar;

    LinearLayout criticalBattery;
    LinearLayout locationNotFound;
    LinearLayout finishTrip;
    LinearLayout highSpeed;
    LinearLayout friendNear;
    LinearLayout inviteToCreatePlace;

    SwitchCompat switchBattery;
    SwitchCompat switchLocation;
    SwitchCompat switchFinishTrip;
    SwitchCompat switchHighSpeed;
    SwitchCompat switchFriendNear;
    SwitchCompat switchInviteToCreatePlace;


    View view;

    public static NotificationSettingFragment getInstance() {
        fragment = new NotificationSettingFragment();
        return fragment;
    }

    public static NotificationSettingFragment getInstanceForResult() {
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onOptionsItemSelected receives the toolbar's home button.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_notification_settings, container, false);

        fragment = this;

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // updateViews must follow initViews, because it uses the switches that initViews looks up.
        initViews();
        updateViews();
    }

    private void initViews() {
        // Runs first because it needs the activity, which is attached by the time
        // onActivityCreated runs.
        initToolbar();

        criticalBattery = view.findViewById(R.id.linear_critical_level);
        locationNotFound = view.findViewById(R.id.linear_location_not_found);
        finishTrip = view.findViewById(R.id.linear_finish_trip);
        highSpeed = view.findViewById(R.id.linear_high_speed);
        friendNear = view.findViewById(R.id.linear_friend_near);
        inviteToCreatePlace = view.findViewById(R.id.linear_invite_to_create_place);

        switchBattery = view.findViewById(R.id.switch_battery);
        switchLocation = view.findViewById(R.id.switch_location);
        switchFinishTrip = view.findViewById(R.id.switch_finish_trip);
        switchHighSpeed = view.findViewById(R.id.switch_high_speed);
        switchFriendNear = view.findViewById(R.id.switch_friend_near);
        switchInviteToCreatePlace = view.findViewById(R.id.switch_invite_to_create_place);

        criticalBattery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flipping the switch also fires switchBattery's checked-change listener, which
                // stores the same value that the next line writes.
                switchBattery.setChecked(!switchBattery.isChecked());
                UserPreferencesImpl.getInstance(getContext()).setSettingNotificationCriticalBattery(switchBattery.isChecked());
            }
        });
        switchBattery.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Stores changes made on the switch directly and through setChecked, including the
                // calls from updateViews.
                UserPreferencesImpl.getInstance(getContext()).setSettingNotificationCriticalBattery(isChecked);
            }
        });

        // The remaining rows follow the same pattern, each pairing its row with its own switch and
        // its own preference setter.
        locationNotFound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchLocation.setChecked(!switchLocation.isChecked());
                UserPreferencesImpl.getInstance(getContext()).setSettingNotificationLocationNotFound(switchLocation.isChecked());

            }
        });
        switchLocation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                UserPreferencesImpl.getInstance(getContext()).setSettingNotificationLocationNotFound(isChecked);
            }
        });

        finishTrip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchFinishTrip.setChecked(!switchFinishTrip.isChecked());
                UserPreferencesImpl.getInstance(getContext()).setSettingNotificationFinishTrip(switchFinishTrip.isChecked());

            }
        });
        switchFinishTrip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                UserPreferencesImpl.getInstance(getContext()).setSettingNotificationFinishTrip(isChecked);
            }
        });

        highSpeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchHighSpeed.setChecked(!switchHighSpeed.isChecked());
                UserPreferencesImpl.getInstance(getContext()).setSettingNotificationHighSpeed(switchHighSpeed.isChecked());

            }
        });
        switchHighSpeed.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                UserPreferencesImpl.getInstance(getContext()).setSettingNotificationHighSpeed(isChecked);
            }
        });

        friendNear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchFriendNear.setChecked(!switchFriendNear.isChecked());
                UserPreferencesImpl.getInstance(getContext()).setSettingNotificationFriendNear(switchFriendNear.isChecked());

            }
        });
        switchFriendNear.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                UserPreferencesImpl.getInstance(getContext()).setSettingNotificationFriendNear(isChecked);

            }
        });

        inviteToCreatePlace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchInviteToCreatePlace.setChecked(!switchInviteToCreatePlace.isChecked());
                UserPreferencesImpl.getInstance(getContext()).setSettingNotificationInviteToCreatePlace(switchInviteToCreatePlace.isChecked());
            }
        });
        switchInviteToCreatePlace.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                UserPreferencesImpl.getInstance(getContext()).setSettingNotificationInviteToCreatePlace(isChecked);
            }
        });

    }

    public void initToolbar() {
        // The layout's toolbar becomes the activity's action bar with an up arrow; the casts
        // require the host to be an AppCompatActivity.
        toolbar = view.findViewById(R.id.toolbarFriends);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    private void updateViews() {
        // setChecked fires the listener set in initViews only when the value differs from the
        // current state, and that listener writes the value straight back to the preferences.
        switchBattery.setChecked(UserPreferencesImpl.getInstance(getContext()).getSettingNotificationCriticalBattery());
        switchLocation.setChecked(UserPreferencesImpl.getInstance(getContext()).getSettingNotificationLocationNotFound());
        switchFinishTrip.setChecked(UserPreferencesImpl.getInstance(getContext()).getSettingNotificationFinishTrip());
        switchHighSpeed.setChecked(UserPreferencesImpl.getInstance(getContext()).getSettingNotificationHighSpeed());
        switchFriendNear.setChecked(UserPreferencesImpl.getInstance(getContext()).getSettingNotificationFriendNear());
        switchInviteToCreatePlace.setChecked(UserPreferencesImpl.getInstance(getContext()).getSettingNotificationInviteToCreatePlace());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow enabled in initToolbar. It is consumed as a back
        // press, and other items get the default handling.
        if (item.getItemId() == android.R.id.home) {
            getActivity().onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After this, getInstanceForResult returns null until a new instance is created or
        // inflated.
        fragment = null;
    }

}
