/*
 * Displays a user's statistics for a chosen number of days back. onCreateView wires the views,
 * then requests one day of data through TruenessNetworkManager; a loading layout hides the
 * statistics block until the callback fills the text fields. The select-period button opens a
 * number picker dialog only when the host activity reports a premium subscription, and otherwise
 * opens PremiumActivity. Confirming the dialog reloads data for the picked count and keeps that
 * count as the picker's next start value. The host must be StatisticsActivity, whose user id and
 * subscription check this fragment uses.
 */
package net.obnovel.tracker.view.statistics;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranetec.library.callbacks.DraneTecCallback;
import com.dranetec.library.internal.transmitter.trueness.TruenessNetworkManager;
import com.dranetec.library.internal.transmitter.trueness.models.ResponseStatistics;
import com.dranetec.library.models.ErrorResponse;
import com.dranetec.library.models.SuccessResponse;
import com.shawnlin.numberpicker.NumberPicker;

import java.text.SimpleDateFormat;

import net.obnovel.tracker.R;
import net.obnovel.tracker.util.Utils;
import net.obnovel.tracker.view.base.BaseFragment;
import net.obnovel.tracker.view.settings.PremiumActivity;

public class StatisticsFragment extends BaseFragment {
    public static final String TAG = StatisticsFragment.class.getSimpleName();

    private View view;
    TextView walkValue;
    TextView driveValue;
    /**
     * Last confirmed day count, used to seed the picker on each opening; it starts at 1 to match
     * the initial getData(1L).
     */
    int standart_value = 1;
    TextView maxSpeedValue;
    TextView trafficValue;
    TextView stayTogetherValue;
    LinearLayout statisticsLinear;
    private String UserIdRequest;
    private FrameLayout loadingLayout;
    NumberPicker numberPicker;
    Button selectPeriod;

    public static StatisticsFragment getInstance() {
        return new StatisticsFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_statistics, container, false);
        initUI();
        // initUI must run first, because it sets UserIdRequest and the views that getData and its
        // callback touch.
        getData(1L);
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            getActivity().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Turns raw values into display strings. Walk, run and cycle distances are summed as meters,
     * and the traffic and together times are read as minutes. String.format uses the default
     * locale, so the decimal separator can differ. The method ends by calling finishUpdating to
     * reveal the block.
     */
    private void sanitarData(ResponseStatistics r) {
        double max = r.getMaxSpeed();
        double walk = r.getWalkDist();
        double run = r.getRunDist();
        double cycle = r.getCyclDist();
        double car = r.getDriveDist();
        double traffic = r.getTrafficJam();
        double together = r.getTimeTogether();

        // m/s to km/h
        maxSpeedValue.setText(String.format("%.0f", max * 3.6) +
                getString(R.string.distance_km_in_hout_text));

        // Example: walk 800 + run 500 + cycle 200 = 1500, which is above 1000 and shows as 1.5
        // with the km string; exactly 1000 falls to the meter branch and shows as 1000.
        double allWalk = walk + run + cycle;
        if (allWalk > 1000) {
            walkValue.setText(String.format("%.1f", (allWalk / 1000)) +
                    getString(R.string.distance_km_text));
        } else {
            walkValue.setText(String.format("%.0f", allWalk) +
                    getString(R.string.meter));
        }

        if (car > 1000) {
            driveValue.setText(String.format("%.1f", (car / 1000)) +
                    getString(R.string.distance_km_text));
        } else {
            driveValue.setText(String.format("%.0f", car) +
                    getString(R.string.meter));
        }

        // Example: 90 minutes exceeds 60 and shows as 1.5 hours; 2880 exceeds 1440 and shows as
        // 2.0 days; 45 shows as 45 minutes.
        if (traffic > 24 * 60) {                                    //  > 1 day
            trafficValue.setText(String.format("%.1f", traffic / (24 * 60)) + getString(R.string.day_stat));
        } else if (traffic > 60) {                                  //  > 1 hour
            trafficValue.setText(String.format("%.1f", traffic / 60) + getString(R.string.hour_stat));
        } else {                                                    //  <= 1 hour
            trafficValue.setText(String.format("%.0f", traffic) + getString(R.string.minute_stat));
        }

        if (together > 24 * 60) {                                    //  > 1 day
            stayTogetherValue.setText(String.format("%.1f", together / (24 * 60)) + getString(R.string.day_stat));
        } else if (together > 60) {                                  //  > 1 hour
            stayTogetherValue.setText(String.format("%.1f", together / 60) + getString(R.string.hour_stat));
        } else {                                                    //  <= 1 hour
            stayTogetherValue.setText(String.format("%.0f", together) + getString(R.string.minute_stat));
        }

        finishUpdating();
    }

    /**
     * startLoading and finishUpdating toggle the same two views in opposite directions.
     */
    public void startLoading() {
        statisticsLinear.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
    }

    public void finishUpdating() {
        statisticsLinear.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
    }

    private void getData(long days) {
        startLoading();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // days counts back from now. The day is formatted as year-month-day in the default time
        // zone, and the fixed T21:00:00 is appended, so only the day part varies. For example,
        // days = 7 gives the day seven days before now.
        String date = sdf.format(System.currentTimeMillis() - (DateUtils.DAY_IN_MILLIS * days)) + "T21:00:00";
        TruenessNetworkManager.getInstance(getContext())
                .getStatistics(UserIdRequest,
                        date,
                        new DraneTecCallback() {
                            @Override
                            public void onSuccess(@NonNull SuccessResponse successResponse) {
                                // If the response object is null or the fragment is detached,
                                // nothing is filled and the loading layout stays visible. The cast
                                // assumes the object is a ResponseStatistics.
                                if (successResponse.getResponseObject() != null && isAdded()) {
                                    sanitarData((ResponseStatistics) successResponse.getResponseObject());
                                }
                            }

                            @Override
                            public void onError(@NonNull ErrorResponse errorResponse) {
                                // The toast appears only while the fragment is resumed, and this
                                // path never hides the loading layout.
                                if (isResumed()) {
                                    if (isResumed()) {
                                        Toast.makeText(getActivity(), errorResponse.getErrorMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        });
    }

    private void initUI() {
        initToolbar();
        loadingLayout = view.findViewById(R.id.loadingLayout);
        // The cast requires StatisticsActivity as host. The id is copied once, so later changes to
        // the activity field are not seen here.
        UserIdRequest = ((StatisticsActivity) getActivity()).UserIdRequest;
        walkValue = view.findViewById(R.id.walk_value);
        driveValue = view.findViewById(R.id.drive_value);
        maxSpeedValue = view.findViewById(R.id.max_speed_value);
        trafficValue = view.findViewById(R.id.traffic_value);
        stayTogetherValue = view.findViewById(R.id.stay_together_value);
        statisticsLinear = view.findViewById(R.id.statistics_linear);
        selectPeriod = view.findViewById(R.id.select_period);
        selectPeriod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The premium check runs on every click and reaches into the host activity's
                // billing processor.
                if (((StatisticsActivity)getActivity()).isSubscribedToPremium()) {
                    showDialog();
                } else {
                    Intent intent = new Intent(getActivity(), PremiumActivity.class);
                    intent.putExtra("FROM", "Statistics");
                    startActivity(intent);
                }
            }
        });
    }

    private void showDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.title_dialog_stat));
        // This local view shadows the fragment's view field and holds only the dialog layout.
        View view = getLayoutInflater().inflate(R.layout.dialog_statistics, null);
        numberPicker = view.findViewById(R.id.number_picker);
        numberPicker.setValue(standart_value);
        builder.setView(view);
        builder.setPositiveButton(getString(R.string.positive_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Reloads with the picked count, saves it for the next opening, and shows it in
                // the toolbar title.
                getData(numberPicker.getValue());
                standart_value = numberPicker.getValue();
                toolbar.setTitle(getString(R.string.number_days_title) + " " + String.valueOf(numberPicker.getValue()));
            }
        });
        builder.setNegativeButton(getString(R.string.negative_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Not cancelable, so only the two buttons close the dialog.
        builder.setCancelable(false);
        builder.show();
    }

    public void initToolbar() {
        // toolbar is a field inherited from BaseFragment. It becomes the support action bar, with
        // a close icon as home, which onOptionsItemSelected handles as a back press. Its top
        // margin equals the status bar height, and that cast requires the toolbar to sit inside an
        // AppBarLayout.
        this.toolbar = this.view.findViewById(R.id.toolbarStatistic);
        ((AppCompatActivity) getActivity()).setSupportActionBar(this.toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_white_24dp);
        ((AppBarLayout.LayoutParams) this.toolbar.getLayoutParams()).setMargins(0, (int) Utils.getStatusBarHeight(getContext()), 0, 0);
    }

}
