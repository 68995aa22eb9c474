/*
 * Checks the Friends screen list built from server links. The list has a requests section, a
 * my-invites section and a followed section; the tests also cover answering requests, long-press
 * removal, contact-name lookup and FollowerFragment. Each test sets up users and links directly on
 * TestServer, builds the screen, and waits until FriendsFragment.listSegments, turned into strings
 * by rows, reaches the expected shape. Rows are clicked through PeopleFixture.row on the
 * RecyclerView, and server state is read back with PeopleFixture.linkOf.
 */
package net.obnovel.tracker.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.Window;

import com.dranetec.library.internal.consumer.models.FriendsElement;
import com.dranetec.library.internal.transmitter.trueness.TruenessNetworkManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.obnovel.tracker.R;
import net.obnovel.tracker.TestServer;
import net.obnovel.tracker.server.BackendServer;
import net.obnovel.tracker.view.addPeople.AddPeopleActivity;
import net.obnovel.tracker.view.friends.FriendsActivity;
import net.obnovel.tracker.view.friends.FriendsFragment;
import net.obnovel.tracker.view.settings.PremiumActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

/** The Friends screen (FriendsActivity, FriendsFragment, FriendsAdapter). */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {
    private Application app;
    /**
     * me is assigned inside each test after the other users are registered, so it is always
     * registered last.
     */
    private BackendServer.User followed, me;

    @Before
    public void setUp() {
        app = TestServer.fresh();
        followed = TestServer.register("Olga", "+15550001");
    }

    @Test
    public void listsFollowedRequestsAndInvitesAndAnswersRequests() {
        BackendServer.User asked = TestServer.register("Carl", "+15550002");
        BackendServer.User first = TestServer.register("Rita", "+15550003");
        BackendServer.User second = TestServer.register("Sam", "+15550004");
        me = TestServer.register("Me", "+15550000");
        // link(a, b, approved) makes a follow from a to b. Here me follows followed (approved) and
        // has asked asked, while first and second have asked me.
        TestServer.link(me, followed, true);
        TestServer.link(me, asked, false);
        TestServer.link(first, me, false);
        TestServer.link(second, me, false);
        BackendServer.Invite invite = new BackendServer.Invite();
        invite.follower = me.id;
        invite.phone = "+15550009";
        // The server's invite list is changed while holding the server's monitor.
        synchronized (TestServer.server()) {
            TestServer.server().invites.add(invite);
        }

        FriendsActivity activity = Robolectric.buildActivity(FriendsActivity.class).setup().get();
        // FriendsActivity starts PremiumActivity on setup. Reading that start here means the next
        // started activity checked below comes from buttonAddFriend.
        assertEquals(PremiumActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        FriendsFragment fragment = fragment(activity);
        // Eight rows are expected: request header, two requesters, invite header, invited phone,
        // asked user, followed header and followed user. The requesters are listed as second
        // before first.
        TestServer.await(() -> rows(fragment).size() == 8);
        assertEquals(Arrays.asList(app.getString(R.string.request_to_friends), "Sam", "Rita",
                app.getString(R.string.my_invite), "+15550009", "Carl",
                app.getString(R.string.main_text_for_friend), "Olga"), rows(fragment));

        // Row 2 is first's row (header, second, first). Accepting approves that link and drops the
        // row, so the count goes from 8 to 7.
        PeopleFixture.row(list(activity), 2).findViewById(R.id.buttonYes).performClick();
        TestServer.await(() -> PeopleFixture.linkOf(first, me).approved && rows(fragment).size() == 7);
        // The index is looked up again because accepting shifted the rows; declining must delete
        // the link outright.
        PeopleFixture.row(list(activity), rows(fragment).indexOf("Sam")).findViewById(R.id.buttonNo).performClick();
        TestServer.await(() -> PeopleFixture.linkOf(second, me) == null);

        activity.findViewById(R.id.buttonAddFriend).performClick();
        assertEquals(AddPeopleActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void longPressRemovesFollowedUserAndCancelsInvite() {
        BackendServer.User asked = TestServer.register("Carl", "+15550002");
        me = TestServer.register("Me", "+15550000");
        TestServer.link(me, followed, true);
        TestServer.link(me, asked, false);
        FriendsActivity activity = Robolectric.buildActivity(FriendsActivity.class).setup().get();
        FriendsFragment fragment = fragment(activity);
        TestServer.await(() -> rows(fragment).size() == 4);

        PeopleFixture.row(list(activity), rows(fragment).indexOf("Olga")).performLongClick();
        // The long press opens the context menu, and the item with id 103 is then selected
        // directly on the activity.
        activity.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new RoboMenuItem(103));
        // Once the only followed user is removed, that section shows the NotFriend placeholder,
        // which rows maps to "no friends".
        TestServer.await(() -> rows(fragment).equals(Arrays.asList(app.getString(R.string.my_invite), "Carl",
                app.getString(R.string.main_text_for_friend), "no friends")));
        assertNull(PeopleFixture.linkOf(me, followed));

        PeopleFixture.row(list(activity), rows(fragment).indexOf("Carl")).performLongClick();
        activity.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new RoboMenuItem(103));
        TestServer.await(() -> PeopleFixture.linkOf(me, asked) == null);
    }

    @Test
    public void contactNamesReplaceServerNamesAndCloseTheirCursors() {
        me = TestServer.register("Me", "+15550000");
        TestServer.link(me, followed, true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // The fake provider answers every query with this string as the NUMBER value. The screen
        // then shows it in place of the server's name for the followed user.
        Contacts.number = "Olga P.";
        FriendsFragment fragment = fragment(Robolectric.buildActivity(FriendsActivity.class).setup().get());
        TestServer.await(() -> rows(fragment).contains("Olga P."));
        // The cursor handed out last must have been closed by the screen after reading it.
        assertTrue(Contacts.last.isClosed());
    }

    @Test
    public void followersListShowsRequestsAndFollowersAndUnfollows() {
        BackendServer.User fan = TestServer.register("Fan", "+15550005");
        me = TestServer.register("Me", "+15550000");
        TestServer.link(followed, me, true);
        TestServer.link(fan, me, false);
        // FollowerFragment is hosted in a plain AppCompatActivity and added to its content view.
        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        FollowerFragment fragment = new FollowerFragment();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView list = host.get().findViewById(R.id.recycler_friends);
        // Five items appear once both lists arrive; the row call then fetches the last one, at
        // index 4.
        TestServer.await(() -> list.getAdapter().getItemCount() == 5);
        PeopleFixture.row(list, 4);

        // Resuming again shows the headers alone until the lists arrive once more.
        host.pause().resume();
        PeopleFixture.row(list, 0);
        // Right after resuming, only the two header rows are laid out.
        assertEquals(2, list.getChildCount());
        TestServer.await(() -> list.getAdapter().getItemCount() == 5);

        // The unfollow reply arrives after the screen is gone.
        PeopleFixture.row(list, 4).performLongClick();
        host.get().onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new RoboMenuItem(103));
        host.get().getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        TestServer.await(() -> PeopleFixture.linkOf(followed, me) == null);
        // Once the fragment is removed, one more follower request is made through the app-wide
        // TruenessNetworkManager.
        TestServer.call(cb -> TruenessNetworkManager.getInstance(app).getRequestFollowers(cb));
    }

    private static FriendsFragment fragment(FriendsActivity activity) {
        return (FriendsFragment) activity.getSupportFragmentManager().findFragmentByTag(FriendsFragment.TAG);
    }

    private static RecyclerView list(FriendsActivity activity) {
        return activity.findViewById(R.id.recycler_friends);
    }

    /** What each row shows: a header's text, or a person's name (the phone when there is none). */
    private List<String> rows(FriendsFragment fragment) {
        List<String> out = new ArrayList<>();
        for (FriendsElement e : fragment.listSegments) {
            switch (e.getType()) {
                case TextForRequestFriends:
                    out.add(app.getString(R.string.request_to_friends));
                    break;
                case TextForMyInvites:
                    out.add(app.getString(R.string.my_invite));
                    break;
                case MainTextForFriends:
                    out.add(app.getString(R.string.main_text_for_friend));
                    break;
                case NotFriend:
                    out.add("no friends");
                    break;
                default:
                    // Every other element type is a person. A null or empty name falls back to the
                    // phone, which is how the invite row shows +15550009.
                    out.add(e.getName() == null || e.getName().isEmpty() ? e.getPhone() : e.getName());
            }
        }
        return out;
    }

    /** The phone's contacts, keeping the last cursor handed out. */
    public static class Contacts extends AddPeopleTest.Contacts {
        static Cursor last;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Each cursor is recorded before it is returned, so the test can check later that it
            // was closed; only the latest is kept.
            return last = super.query(uri, projection, selection, args, sortOrder);
        }
    }
}
