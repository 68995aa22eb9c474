// Stand-in for co.weldania.core.session.NM, the entry point of the chat library and its
// sign-in/chat service, which can't be had. Accounts, contacts, threads and the search index live
// in memory within the process; only the members the app calls are here.
package co.weldania.core.session;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import co.weldania.core.dao.Thread;
import co.weldania.core.dao.User;
import co.weldania.core.types.AccountDetails;
import co.weldania.core.types.ChatError;
import co.weldania.core.types.ConnectionType;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;

public class NM {

    private static final Map<String, String> passwords = new HashMap<>();
    private static final Map<String, User> usersByEmail = new HashMap<>();
    private static final Map<User, List<User>> contacts = new HashMap<>();
    private static final List<Thread> threads = new ArrayList<>();
    private static User current;

    private static final int NOT_SIGNED_IN = 1;
    private static final int AUTH_FAILED = 2;

    private static final AuthHandler auth = new AuthHandler();
    private static final ContactHandler contact = new ContactHandler();
    private static final ThreadHandler thread = new ThreadHandler();
    private static final SearchHandler search = new SearchHandler();
    private static final CoreHandler core = new CoreHandler();

    public static AuthHandler auth() {
        return auth;
    }

    public static ContactHandler contact() {
        return contact;
    }

    public static ThreadHandler thread() {
        return thread;
    }

    public static SearchHandler search() {
        return search;
    }

    public static CoreHandler core() {
        return core;
    }

    public static synchronized User currentUser() {
        return current;
    }

    private static User requireUser() throws ChatError {
        if (current == null) throw ChatError.getError(NOT_SIGNED_IN, "No user is signed in.");
        return current;
    }

    public static class AuthHandler {

        public boolean userAuthenticatedThisSession() {
            return currentUser() != null;
        }

        /** The token is kept only while this process runs, so it exists exactly while a user is signed in. */
        public Completable authenticateWithCachedToken() {
            return Completable.fromAction(() -> requireUser());
        }

        public Completable authenticate(AccountDetails details) {
            return Completable.fromAction(() -> {
                synchronized (NM.class) {
                    if (details.username == null || details.username.isEmpty() || details.password == null || details.password.isEmpty()) {
                        throw ChatError.getError(AUTH_FAILED, "Email and password must not be empty.");
                    }
                    if (details.type == AccountDetails.Type.Register) {
                        if (usersByEmail.containsKey(details.username)) {
                            throw ChatError.getError(AUTH_FAILED, "The email address is already in use by another account.");
                        }
                        User user = new User(UUID.randomUUID().toString(), details.username);
                        passwords.put(details.username, details.password);
                        usersByEmail.put(details.username, user);
                        current = user;
                    } else {
                        User user = usersByEmail.get(details.username);
                        if (user == null) {
                            throw ChatError.getError(AUTH_FAILED, "There is no account with this email address.");
                        }
                        if (!details.password.equals(passwords.get(details.username))) {
                            throw ChatError.getError(AUTH_FAILED, "The password is invalid.");
                        }
                        current = user;
                    }
                }
            });
        }

        /** Signs the current user out; the account stays in the directory. */
        public Completable logout() {
            return Completable.fromAction(() -> {
                synchronized (NM.class) {
                    current = null;
                }
            });
        }
    }

    public static class ContactHandler {

        public Completable addContact(User user, ConnectionType type) {
            return Completable.fromAction(() -> {
                synchronized (NM.class) {
                    List<User> list = contacts.computeIfAbsent(requireUser(), owner -> new ArrayList<>());
                    if (!list.contains(user)) list.add(user);
                }
            });
        }

        public List<User> contacts() {
            synchronized (NM.class) {
                List<User> list = current == null ? null : contacts.get(current);
                return list == null ? new ArrayList<>() : new ArrayList<>(list);
            }
        }
    }

    public static class ThreadHandler {

        /** Returns the thread that already has exactly these users, or a new one with its own entity id. */
        public Single<Thread> createThread(String name, List<User> users) {
            return Single.fromCallable(() -> {
                synchronized (NM.class) {
                    HashSet<User> members = new HashSet<>(users);
                    members.add(requireUser());
                    for (Thread t : threads) {
                        if (new HashSet<>(t.getUsers()).equals(members)) return t;
                    }
                    Thread t = new Thread(UUID.randomUUID().toString(), name, new ArrayList<>(members));
                    threads.add(t);
                    return t;
                }
            });
        }

        public Thread getThread(String entityID) {
            synchronized (NM.class) {
                for (Thread t : threads) {
                    if (t.getEntityID().equals(entityID)) return t;
                }
                return null;
            }
        }
    }

    public static class SearchHandler {

        /** Emits every user whose meta value under the index equals the value, then completes. */
        public Observable<User> usersForIndex(String index, String value) {
            return Observable.defer(() -> {
                List<User> found = new ArrayList<>();
                synchronized (NM.class) {
                    for (User u : usersByEmail.values()) {
                        if (Objects.equals(u.metaMap().get(index), value)) found.add(u);
                    }
                }
                return Observable.fromIterable(found);
            });
        }
    }

    public static class CoreHandler {

        /** The directory holds the signed-in user's own record, so its meta is already in place. */
        public Completable pushUser() {
            return Completable.fromAction(() -> {
                synchronized (NM.class) {
                    requireUser();
                }
            });
        }
    }
}
