/*
 * Declares a profile presenter contract that adds two operations to Presenter, each taking the
 * same user details, a photo file, a gender flag and a Context.
 */
package net.obnovel.tracker.presenter;

import android.content.Context;

import java.io.File;

public interface IProfilePresenter<V> extends Presenter<V>{

    void attemptLogin(String userName, String phone, String countryCode, String fullName, File file, boolean isFemale,Context mContext);

    void updateProfile(String userName, String phone, String countryCode, String fullName, File file, boolean isFemale,Context mContext);
}
