/*
 * Drives MainWindow's chat sign-in and messaging through the NM chat facade against TestServer.
 * Each test logs out and clears the CheckCreateFirebaseUser flag. It may sign an account up from
 * outside the app with registerElsewhere, then opens MainWindow as a user by writing the id,
 * secret key and name into preferences. It then checks which account NM holds, which chat thread
 * is started or which dialog shows. Thread ids are read from the ChatActivity intents queued on
 * the application.
 */
package net.obnovel.tracker.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.dranetec.library.internal.common.util.UserPreferencesImpl;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import co.weldania.core.dao.User;
import co.weldania.core.session.NM;
import co.weldania.core.types.AccountDetails;
import co.weldania.ui.chat.ChatActivity;

import net.obnovel.tracker.R;
import net.obnovel.tracker.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Messages on another user signs in to the chat service, creates the thread and opens it. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    private UserPreferencesImpl prefs;

    @Before
    public void setUp() {
        TestServer.start();
        // NM is reached statically, so any session left behind is logged out to start each test
        // signed out.
        NM.auth().logout().blockingAwait();
        prefs = UserPreferencesImpl.getInstance(RuntimeEnvironment.getApplication());
        // The flag starts false; the second test shows MainWindow setting it to true once its
        // registration was refused.
        prefs.setCheckCreateFirebaseUser(false);
    }

    /** The account's chat sign-in; its password is the user's secret key (see openMainWindowAs). */
    private static AccountDetails details(AccountDetails.Type type, String userId) {
        AccountDetails details = new AccountDetails();
        details.type = type;
        details.username = userId + "@app.example";
        details.password = "secret-" + userId;
        return details;
    }

    /** The account signs up on the chat service from its own device, then that device is left. */
    private static void registerElsewhere(String userId, String name) {
        // Register creates the account on the chat service. The logout afterwards leaves NM signed
        // out, so MainWindow must sign in by itself.
        NM.auth().authenticate(details(AccountDetails.Type.Register, userId)).blockingAwait();
        NM.currentUser().setName(name);
        NM.auth().logout().blockingAwait();
    }

    private MainWindow openMainWindowAs(String userId, String name) {
        prefs.setUserID(userId);
        // The secret key is stored as secret-<id>, the same password details() builds, so the app
        // can sign into an account made by registerElsewhere.
        prefs.setTruenessSecretKey("secret-" + userId);
        prefs.setTruenessUserName(name);
        MainWindow window = Robolectric.buildActivity(MainWindow.class).setup().get();
        // Sign-in is asynchronous, so the test waits until NM reports a current user.
        TestServer.await(() -> NM.currentUser() != null);
        return window;
    }

    private static String nextChatThreadId() {
        Intent started;
        // Drains started intents in order and skips any that aren't ChatActivity. It returns the
        // thread id of the first chat, or null once the queue is empty.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (ChatActivity.class.getName().equals(started.getComponent().getClassName())) {
                return started.getStringExtra(ChatActivity.THREAD_ENTITY_ID);
            }
        }
        return null;
    }

    private static String awaitChatThreadId() {
        // A one-element array lets the lambda hand the found id back out of await.
        String[] id = new String[1];
        TestServer.await(() -> (id[0] = nextChatThreadId()) != null);
        return id[0];
    }

    @Test
    public void messagesRegistersOpensThreadWithBothUsersAndReusesItThroughContacts() {
        registerElsewhere("902", "Bob");
        MainWindow window = openMainWindowAs("901", "Alice");
        assertEquals("901@app.example", NM.currentUser().getEmail());
        assertEquals("Alice", NM.currentUser().getName());
        // The app registered with the secret key as password, not one made from the public id.
        NM.auth().logout().blockingAwait();
        // blockingAwait throws if this password is refused, which would fail the test.
        NM.auth().authenticate(details(AccountDetails.Type.Username, "901")).blockingAwait();

        window.goToMessage("902");
        String threadId = awaitChatThreadId();
        Set<String> emails = new HashSet<>();
        // Members are compared as a set of emails, so their order in the thread doesn't matter.
        for (User u : NM.thread().getThread(threadId).getUsers()) emails.add(u.getEmail());
        assertEquals(new HashSet<>(Arrays.asList("901@app.example", "902@app.example")), emails);

        // Bob is a contact now, so the second time goes through the contact list to the same thread.
        assertEquals("902@app.example", NM.contact().contacts().get(0).getEmail());
        window.goToMessage("902");
        // The second call must lead to the same thread id, not a newly created one.
        assertEquals(threadId, awaitChatThreadId());
    }

    @Test
    public void accountAlreadyOnTheChatServiceSignsInInsteadOfRegistering() {
        registerElsewhere("911", "Carol");
        MainWindow window = openMainWindowAs("911", "Carol");
        assertEquals("911@app.example", NM.currentUser().getEmail());
        // Registering an account that already exists is refused with the chat service's own
        // message, and the flag is then set to true.
        assertTrue(prefs.getCheckCreateFirebaseUser());
        assertEquals("The email address is already in use by another account.", ShadowToast.getTextOfLatestToast());

        // Step by step: once the refused registration has started the sign-in, that sign-in is still under way.
        NM.auth().logout().blockingAwait();
        prefs.setCheckCreateFirebaseUser(false);
        // Main-looper tasks run one at a time until the flag turns true. State is checked at that
        // exact point rather than after everything is idle, so a sign-in still in progress can be
        // observed.
        window.signInOrRelease();
        while (!prefs.getCheckCreateFirebaseUser()) shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue(window.authenticating);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void userUnknownToTheChatServiceShowsNotFoundDialog() {
        MainWindow window = openMainWindowAs("921", "Dave");
        // 929 was never registered on the chat service.
        window.goToMessage("929");
        String title = window.getString(R.string.titleForUserNotFound);
        TestServer.await(() -> {
            // Every shown dialog is searched, not only the latest. A match needs to be an
            // AlertDialog that is still showing and has the not-found title.
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof AlertDialog && d.isShowing() && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) return true;
            }
            return false;
        });
        // No chat thread may have been started for the unknown user.
        assertNull(nextChatThreadId());
    }
}
