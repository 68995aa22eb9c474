/*
 * Keeps a profile screen in step with stored user preferences and sends the user's name and phone
 * to a remote network manager. attachView stores the view and fills it from the cached name, phone
 * and icon, between showing and hiding a loading state; detachView clears the reference.
 * attemptLogin and updateProfile both save the phone as "+" plus country code plus number, then
 * post the user name, that stored phone and the device id, and pass the callback outcome to the
 * view. The view field is shared by these calls and the asynchronous callbacks, which check it for
 * null so results arriving after detachView are dropped.
 */
package net.obnovel.tracker.presenter;

import android.content.Context;
import android.support.annotation.NonNull;

import com.dranetec.library.callbacks.DraneTecCallback;
import com.dranetec.library.internal.common.util.UserPreferencesImpl;
import com.dranetec.library.internal.common.util.Utils;
import com.dranetec.library.internal.transmitter.trueness.TruenessNetworkManager;
import com.dranetec.library.models.ErrorResponse;
import com.dranetec.library.models.SuccessResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import net.obnovel.tracker.view.ProfileView;

public class ProfilePresenter implements IProfilePresenter<ProfileView> {

    /**
     * Null until attachView and again after detachView; every callback and error path checks it
     * before use.
     */
    private ProfileView view;
    /**
     * Preferences singleton taken from the constructor's context; attachView reads the cached
     * profile values from it.
     */
    UserPreferencesImpl userPreferences;

    public ProfilePresenter(Context mContext) {
        this.userPreferences = UserPreferencesImpl.getInstance(mContext);
    }

    @Override
    public void attachView(ProfileView view) {
        this.view = view;
        // Loading is shown before and hidden after the preference reads, which run synchronously
        // in between.
        this.view.showProfileLoading(true);


        // Name, phone and icon come straight from cached preferences; the third value is passed as
        // null.
        this.view.updateViews(userPreferences.getTruenessUserName(), userPreferences.getTruenessPhone(), null, userPreferences.getTruenessIcon());

        this.view.showProfileLoading(false);
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    @Override
    public void attemptLogin(String userName, String phone, String countryCode, String fullName, File file, boolean isFemale, Context mContext) {
        try {
            // The phone is stored with a leading plus, e.g. country code "7" and phone
            // "9001234567" give "+79001234567", and the next argument reads that stored value back
            // as the phone to post.
            UserPreferencesImpl.getInstance(mContext).setTruenessPhone("+" + countryCode + phone);

            TruenessNetworkManager.getInstance(mContext).postUserId(
                    userName,
                    UserPreferencesImpl.getInstance(mContext).getTruenessPhone(),
                    Utils.getDeviceId(mContext),
                    new DraneTecCallback() {
                        @Override
                        public void onSuccess(@NonNull SuccessResponse response) {
                            // The response can arrive after detachView, in which case the view is
                            // null and the result is ignored.
                            if (view != null) {
                                view.onProfileUpdateSuccess();
                            }
                        }

                        @Override
                        public void onError(@NonNull ErrorResponse errorResponse) {
                            if (view != null) {
                                view.showErrorMessage(errorResponse.getErrorMessage());
                            }
                        }
                    });
        } catch (Exception e) {
            // Only exceptions thrown synchronously while saving or starting the request land here;
            // they are logged and their message is shown if a view is attached.
            e.printStackTrace();
            if (view != null) {
                view.showErrorMessage(e.getMessage());
            }
        }
    }

    /**
     * Runs the same steps as attemptLogin, so its outcome also reaches the view through
     * onProfileUpdateSuccess or showErrorMessage.
     */
    @Override
    public void updateProfile(String userName, String phone, String countryCode, String fullName, File file, boolean isFemale, Context mContext) {
        try {
            UserPreferencesImpl.getInstance(mContext).setTruenessPhone("+" + countryCode + phone);

            TruenessNetworkManager.getInstance(mContext).postUserId(
                    userName,
                    UserPreferencesImpl.getInstance(mContext).getTruenessPhone(),
                    Utils.getDeviceId(mContext),
                    new DraneTecCallback() {
                        @Override
                        public void onSuccess(@NonNull SuccessResponse response) {
                            // A null view means the screen detached before the response arrived,
                            // so nothing is shown.
                            if (view != null) {
                                view.onProfileUpdateSuccess();
                            }
                        }

                        @Override
                        public void onError(@NonNull ErrorResponse errorResponse) {
                            if (view != null) {
                                view.showErrorMessage(errorResponse.getErrorMessage());
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            if (view != null) {
                view.showErrorMessage(e.getMessage());
            }
        }
    }

    private void sendVerificationCode(Context mContext, String phone, String countryCode, String countryName) {
    }

    private void virificationNumber() {
    }

    /**
     * The array is sized from file.length() cast to int and filled by a single read; if the file
     * is missing or reading fails, the message is printed and the array is returned as it stands,
     * with zeros where nothing was read.
     */
    private byte[] convertFiletoByteArray(File file) {
        byte[] bFile = new byte[(int) file.length()];

        try {
            //convert file into array of bytes
            FileInputStream fileInputStream = new FileInputStream(file);
            fileInputStream.read(bFile);
        } catch (FileNotFoundException e) {
            System.out.println("File Not Found.");
            e.printStackTrace();
        } catch (IOException e1) {
            System.out.println("Error Reading The File.");
            e1.printStackTrace();
        }
        return bFile;
    }
}
