/*
 * Three independent Robolectric tests: the statistics screen, the premium screen and the
 * notification settings. setUp turns the premium flag off for all of them. The statistics test
 * builds its own server data through TestServer. The premium test swaps in RecordingBilling to see
 * which product a plan choice asks billing for. The settings test checks that a toggled switch
 * survives into a new activity instance.
 */
package net.obnovel.tracker.view.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.dranetec.library.internal.common.util.UserPreferencesImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.obnovel.tracker.R;
import net.obnovel.tracker.TestServer;
import net.obnovel.tracker.server.BackendServer;
import net.obnovel.tracker.view.statistics.StatisticsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Statistics, premium (unpaid) and the notification settings. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsPremiumSettingsTest {

    private UserPreferencesImpl prefs;

    @Before
    public void setUp() {
        prefs = UserPreferencesImpl.getInstance(RuntimeEnvironment.getApplication());
        // Unpaid, so choosing a period in statistics leads to PremiumActivity and no purchase
        // turns the flag on.
        prefs.setPremiumBlackDoor(false);
    }

    private static void fix(BackendServer.User u, long time, double lat, String activity, double speed) {
        // Every fix in these tests has longitude 10, so distances come from latitude alone: 0.001°
        // is about 111 m.
        BackendServer.Fix f = TestServer.fix(u, time, lat, 10, 0);
        f.activity = activity;
        f.speed = speed;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void statisticsShowsWhatTheServerComputedAndPeriodNeedsPremium() {
        TestServer.reset();
        BackendServer.User me = TestServer.user(1, null);
        BackendServer.User friend = TestServer.user(2, null);
        TestServer.link(me, friend, true);
        // All fixes lie in the past; the last one is 40 minutes before now.
        long t0 = System.currentTimeMillis() - 100 * 60_000L;
        long min = 60_000L;
        // 2 x 556 m on foot beside me, 11.1 km driving at up to 25 m/s, then 111 m in a 30-minute jam.
        fix(friend, t0, 50.000, "walk", 1);
        fix(friend, t0 + 10 * min, 50.005, "walk", 1);
        fix(friend, t0 + 20 * min, 50.010, "walk", 1);
        // 0.1° is about 11.12 km in 10 minutes, roughly 18.5 m/s, but the fix reports 25 m/s.
        fix(friend, t0 + 30 * min, 50.110, "in_vehicle", 25);
        fix(friend, t0 + 60 * min, 50.111, "in_vehicle", 1);
        fix(me, t0 + 10 * min, 50.005, "walk", 1);
        fix(me, t0 + 20 * min, 50.010, "walk", 1);
        prefs.setTruenessSecretKey(me.secretKey);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StatisticsActivity.class)
                .putExtra("FROM", "MainWindow").putExtra("UserId", "2");
        StatisticsActivity stats = Robolectric.buildActivity(StatisticsActivity.class, intent).setup().get();
        TestServer.await(() -> stats.findViewById(R.id.statistics_linear).getVisibility() == View.VISIBLE);
        // Two 0.005° steps are 2 × 556 m = 1112 m, shown as 1.1km.
        assertEquals("1.1km", text(stats, R.id.walk_value));
        // 0.1° (about 11.12 km) plus 0.001° (about 111 m) is about 11.23 km, shown to one decimal.
        assertEquals("11.2km", text(stats, R.id.drive_value));
        // The reported 25 m/s times 3.6 gives 90 km/h; the 18.5 m/s that distance over time would
        // give is not what is shown.
        assertEquals("90 km/h", text(stats, R.id.max_speed_value));
        // Only the last step, 30 minutes at 1 m/s in a vehicle, is slow enough to count as a jam.
        assertEquals("30 min", text(stats, R.id.traffic_value));
        // Anna's fixes at +10 and +20 minutes match Boris's in both time and place, so his two
        // 10-minute walking steps count as together.
        assertEquals("20 min", text(stats, R.id.stay_together_value));

        // Choosing a period needs premium, which setUp turned off.
        stats.findViewById(R.id.select_period).performClick();
        Intent next = shadowOf(stats).getNextStartedActivity();
        assertEquals(PremiumActivity.class.getName(), next.getComponent().getClassName());
    }

    /** Billing as the store-less device has it, noting which product was asked for. */
    static class RecordingBilling extends BillingProcessor {
        final List<String> asked = new ArrayList<>();

        RecordingBilling(Context context, IBillingHandler handler) {
            super(context, "", handler);
        }

        @Override
        public boolean subscribe(Activity activity, String productId) {
            // The id is recorded before delegating, so it is kept whatever the real subscribe call
            // does.
            asked.add(productId);
            return super.subscribe(activity, productId);
        }
    }

    @Test
    public void premiumShowsTwoPlansAndAnUnpaidChoiceChangesNothing() {
        PremiumActivity premium = Robolectric.buildActivity(PremiumActivity.class).setup().get();
        assertEquals(View.VISIBLE, premium.findViewById(R.id.monthPlanView).getVisibility());
        assertEquals(View.VISIBLE, premium.findViewById(R.id.yearPlanView).getVisibility());
        // The premium activity serves as both the context and the billing handler.
        RecordingBilling billing = new RecordingBilling(premium, premium);
        premium.setBillingProcessor(billing);

        premium.findViewById(R.id.monthPlanView).performClick();
        // Idling lets the plan selection take effect before the subscribe tap.
        shadowOf(Looper.getMainLooper()).idle();
        premium.findViewById(R.id.subscribesBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The month plan maps to SUBSCRIBE_PREMIUM_NEW, and it is asked for exactly once.
        assertEquals(Collections.singletonList(PremiumActivity.SUBSCRIBE_PREMIUM_NEW), billing.asked);
        // With no purchase made, the activity stays open, shows no success toast, is not
        // subscribed and leaves the premium flag off.
        assertFalse(premium.isFinishing());
        assertNotEquals(premium.getString(R.string.product_purchased), ShadowToast.getTextOfLatestToast());
        assertFalse(premium.isSubscribed(PremiumActivity.SUBSCRIBE_PREMIUM_NEW));
        assertFalse(prefs.getPremiumBlackDoor());
    }

    @Test
    public void settingsShowsSixSwitchesAndKeepsAChange() {
        // The high-speed switch is toggled through its row, linear_high_speed, rather than through
        // the switch itself.
        int[] switches = {R.id.switch_battery, R.id.switch_location, R.id.switch_finish_trip,
                R.id.switch_high_speed, R.id.switch_friend_near, R.id.switch_invite_to_create_place};
        ActivityController<SettingsActivity> first = Robolectric.buildActivity(SettingsActivity.class).setup();
        for (int id : switches) {
            assertEquals(View.VISIBLE, ((SwitchCompat) first.get().findViewById(id)).getVisibility());
        }
        boolean before = ((SwitchCompat) first.get().findViewById(R.id.switch_high_speed)).isChecked();
        first.get().findViewById(R.id.linear_high_speed).performClick();
        // The first instance is destroyed before the second is built, so the second can learn of
        // the change only from what was stored.
        first.pause().stop().destroy();

        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(!before, ((SwitchCompat) again.findViewById(R.id.switch_high_speed)).isChecked());
    }
}
