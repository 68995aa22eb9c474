/*
 * Exercises the screens for adding people under Robolectric against the in-process TestServer. It
 * covers sharing and typing codes in AddPeopleActivity, picking a phone contact, QRLink's camera
 * and generated QR image, WebAppActivity's scanned web session, and the MyCode and camera-scan
 * fragments. The screens act as the user me: they show me.qrCode, and links are made from me to
 * olga. Scanner internals are reached by reflection through field and camera. The Contacts
 * provider answers any query with the number pickContact stored last, so the picked contact is
 * whatever the test chose just before the click.
 */
package net.obnovel.tracker.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranetec.library.internal.common.util.UserPreferencesImpl;
import com.dranetec.library.internal.consumer.view.MyCodeFragment;
import com.dranetec.library.internal.consumer.view.ReadCameraQrFragment;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.lang.reflect.Field;

import me.dm7.barcodescanner.core.BarcodeScannerView;
import me.dm7.barcodescanner.core.CameraWrapper;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

import net.obnovel.tracker.R;
import net.obnovel.tracker.TestServer;
import net.obnovel.tracker.server.BackendServer;
import net.obnovel.tracker.view.addPeople.AddPeopleActivity;
import net.obnovel.tracker.view.friends.FriendsActivity;
import net.obnovel.tracker.view.friends.FriendsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** AddPeople with InputCode, QRLink, WebAppActivity. */
@RunWith(RobolectricTestRunner.class)
public class AddPeopleTest {
    private Application app;
    private BackendServer.User olga, me;

    @Before
    public void setUp() {
        // Every test starts from TestServer.fresh(); the Application it returns is used for string
        // lookups and permission grants.
        app = TestServer.fresh();
        olga = TestServer.register("Olga", "+12025550123");
        me = TestServer.register("Me", "+15550000");
    }

    @Test
    public void sharesOwnCodeAndSubscribesByTypedCode() {
        // setup() drives the activity through create, start and resume, so the code view is
        // already filled when it is read.
        AddPeopleActivity activity = Robolectric.buildActivity(AddPeopleActivity.class).setup().get();
        assertEquals(me.qrCode, ((TextView) activity.findViewById(R.id.code)).getText().toString());
        activity.findViewById(R.id.send_code).performClick();
        // The started intent carries the real SEND intent wrapped in EXTRA_INTENT, as a chooser
        // does, so the test unwraps it before checking the action and text.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The text must begin with the whole code followed by a space; anything after the space is
        // allowed.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(me.qrCode + " "));

        // ABCDEF matches no user, so no link may be created and the bad_connection toast is what
        // the user sees.
        typeCode(activity, "ABCDEF");
        assertTrue(TestServer.server().links.isEmpty());
        assertEquals(app.getString(R.string.bad_connection), ShadowToast.getTextOfLatestToast());
        typeCode(activity, olga.qrCode);
        // A real code creates a link from me to olga that starts unapproved; if the link were
        // missing, reading approved would fail with a NullPointerException.
        assertEquals(false, PeopleFixture.linkOf(me, olga).approved);
    }

    @Test
    public void contactsNumberSubscribesOrOffersSmsInvite() {
        // The permission is granted and the fake Contacts provider is registered under the
        // contacts authority before any screen starts, so the pick result can be read.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // The FriendsFragment is kept so the test can later check that the new request shows in
        // its list.
        FriendsFragment friends = (FriendsFragment) Robolectric.buildActivity(FriendsActivity.class).setup().get()
                .getSupportFragmentManager().findFragmentByTag(FriendsFragment.TAG);
        // FriendsActivity starts another activity on setup (PremiumActivity, as FriendsTest
        // checks). Draining it here makes pickContact's getNextStartedActivity return the contact
        // pick.
        shadowOf(app).getNextStartedActivity();
        AddPeopleActivity activity = Robolectric.buildActivity(AddPeopleActivity.class).setup().get();

        // With spaces and dashes removed, "+1 202-555-0123" becomes +12025550123, olga's
        // registered phone, so the pick subscribes to her without a dialog.
        pickContact(activity, "+1 202-555-0123");
        // The subscription completes asynchronously, so the test polls for the success toast
        // rather than asserting at once.
        TestServer.await(() -> app.getString(R.string.request_add_successfully).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(false, PeopleFixture.linkOf(me, olga).approved);
        // A number that belongs to a user must not open the invite dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // back on Friends, the request is listed under "My invites"
        TestServer.await(() -> friends.listSegments.stream().anyMatch(e -> e.getUserId() == olga.id));

        // No registered user has this number, so the screen falls back to the not-registered
        // dialog, which appears asynchronously.
        pickContact(activity, "+1 202-555-0199");
        TestServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog invite = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.user_not_register), shadowOf(invite).getMessage().toString());
        invite.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs any work the click queued on the main looper before the started intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent sms = shadowOf(activity).getNextStartedActivity();
        // The number is sent with its formatting stripped: "+1 202-555-0199" becomes
        // smsto:+12025550199.
        assertEquals("smsto:+12025550199", sms.getDataString());
        assertEquals(app.getString(R.string.invite_to_truetracker), sms.getStringExtra("sms_body"));
    }

    @Test
    public void qrLinkShowsOwnCodeAndSubscribesByTypedCode() throws Exception {
        QRLink activity = Robolectric.buildActivity(QRLink.class).setup().get();
        // Read mode after onResume has opened the camera: that camera is released, not lost.
        ZXingScannerView scanner = (ZXingScannerView) field(activity, QRLink.class, "mScannerView");
        // The camera may not be open yet when setup() returns, so the test polls until the
        // scanner's wrapper holds one.
        TestServer.await(() -> camera(scanner) != null);
        Camera first = camera(scanner);
        activity.findViewById(R.id.ReadQR).performClick();
        // Read mode must end up with a camera object different from the first one.
        TestServer.await(() -> camera(scanner) != null && camera(scanner) != first);
        // ShadowCamera records release(), so isReleased shows that the first camera was given
        // back.
        assertTrue(shadowOf(first).isReleased());

        activity.findViewById(R.id.GenerateQR).performClick();
        // Generate mode puts an ImageView as the first child of content_frame. Its bitmap is
        // decoded back with ZXing to prove the QR holds me.qrCode.
        ImageView image = (ImageView) ((ViewGroup) activity.findViewById(R.id.content_frame)).getChildAt(0);
        Bitmap qr = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // getPixels fills ARGB ints row by row with a stride equal to the width, which is the
        // layout RGBLuminanceSource reads.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // HybridBinarizer turns luminance into black and white for QRCodeReader. decode throws if
        // it finds no QR, which fails the test.
        Result decoded = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels))));
        assertEquals(me.qrCode, decoded.getText());

        ((EditText) activity.findViewById(R.id.editCode)).setText(olga.qrCode);
        // Applying a typed code closes QRLink at once, while the link is created afterwards, hence
        // the wait that follows.
        activity.findViewById(R.id.apply_code).performClick();
        assertTrue(activity.isFinishing());
        TestServer.await(() -> PeopleFixture.linkOf(me, olga) != null);
    }

    @Test
    public void webAppSendsScannedCodeToCreateWebSession() throws Exception {
        WebAppActivity activity = Robolectric.buildActivity(WebAppActivity.class).setup().get();
        // The camera permission is requested on startup; Robolectric only records the request
        // without answering it.
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        ZXingScannerView scanner = (ZXingScannerView) field(activity, WebAppActivity.class, "mScannerView");
        // The result handler is read from the scanner by reflection, so a scan can be fed in
        // without any camera frame.
        ZXingScannerView.ResultHandler handler = (ZXingScannerView.ResultHandler)
                field(scanner, ZXingScannerView.class, "mResultHandler");
        handler.handleResult(new Result("web-42", null, null, BarcodeFormat.QR_CODE));
        TestServer.await(() -> app.getString(R.string.session_successfully).equals(ShadowToast.getTextOfLatestToast()));
        // The scanned text is used as the web session key, and the server maps it to the id of the
        // user who scanned it.
        assertEquals(Integer.valueOf(me.id), TestServer.server().webSessions.get("web-42"));

        // Once the stored secret key is one the server doesn't know, the next session request must
        // fail and show session_failure.
        UserPreferencesImpl.getInstance(app).setTruenessSecretKey("unknown");
        handler.handleResult(new Result("web-43", null, null, BarcodeFormat.QR_CODE));
        TestServer.await(() -> app.getString(R.string.session_failure).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void myCodeShowsOwnCodeAndScannerOutlivesBeingLeftBeforeTheAnswer() throws Exception {
        AddPeopleActivity activity = Robolectric.buildActivity(AddPeopleActivity.class).setup().get();
        MyCodeFragment myCode = MyCodeFragment.getInstance();
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, myCode).commitNow();
        assertEquals(me.qrCode, ((TextView) myCode.getView().findViewById(R.id.code_text)).getText().toString());
        // The test waits for the QR progress view to be hidden before it swaps fragments.
        TestServer.await(() -> myCode.getView().findViewById(R.id.progress_qr).getVisibility() == View.GONE);

        ReadCameraQrFragment scan = ReadCameraQrFragment.getInstance();
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, scan).commitNow();
        // The scanner and its handler are read by reflection so a scanned code can be injected
        // directly.
        ZXingScannerView scanner = (ZXingScannerView) field(scan, ReadCameraQrFragment.class, "mScannerView");
        ((ZXingScannerView.ResultHandler) field(scanner, ZXingScannerView.class, "mResultHandler"))
                .handleResult(new Result(olga.qrCode, null, null, BarcodeFormat.QR_CODE));
        // The fragment is removed right after the scan, so the reply to the subscribe request can
        // come back after it is detached.
        activity.getSupportFragmentManager().beginTransaction().remove(scan).commitNow();
        TestServer.await(() -> PeopleFixture.linkOf(me, olga) != null);
        // The test stays alive about one more second after the link exists, so a late reply is
        // still processed within this test's run.
        long answered = System.currentTimeMillis() + 1000;
        TestServer.await(() -> System.currentTimeMillis() > answered);
    }

    /** Opens InputCode from AddPeople, types the code and waits until InputCode has closed. */
    private static void typeCode(AddPeopleActivity activity, String code) {
        activity.findViewById(R.id.write_code).performClick();
        // Idling lets InputCode come up, so editText2 exists before the code is typed.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.editText2)).setText(code);
        // No confirm button is pressed: InputCode closes by itself once the code is set, and the
        // wait ends when editText2 is gone from the activity's views.
        TestServer.await(() -> activity.findViewById(R.id.editText2) == null);
    }

    /**
     * Stores the number for the fake provider, clicks add_contact and checks that a PICK intent
     * started. It then answers with row 1 of the phone content URI; the provider ignores the row
     * id and returns the stored number.
     */
    private static void pickContact(AddPeopleActivity activity, String number) {
        Contacts.number = number;
        activity.findViewById(R.id.add_contact).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "1")));
    }

    /** The camera the scanner holds now, or null. */
    private static Camera camera(ZXingScannerView scanner) {
        try {
            CameraWrapper wrapper = (CameraWrapper) field(scanner, BarcodeScannerView.class, "mCameraWrapper");
            return wrapper == null ? null : wrapper.mCamera;
        } catch (Exception e) {
            // Reflection failures become an unchecked AssertionError, so callers need not declare
            // checked exceptions and a missing field fails the test.
            throw new AssertionError(e);
        }
    }

    /**
     * Reads a private field declared on type, which may be a superclass of owner's class
     * (mCameraWrapper is read from BarcodeScannerView). getDeclaredField only sees fields declared
     * on that exact class, so callers name the class.
     */
    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** The phone's contacts: every picked row has the number set last. */
    public static class Contacts extends ContentProvider {
        /**
         * The field is static so the test can set it before the provider that Robolectric created
         * is queried; every instance shares it.
         */
        static String number;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Only the NUMBER column is offered, whatever projection was asked for. The single row
            // carries the stored number, or null if none was set.
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
            cursor.addRow(new Object[]{number});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
