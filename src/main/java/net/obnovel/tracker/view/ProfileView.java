package net.obnovel.tracker.view;

/**
 * The screen ProfilePresenter drives.
 */
public interface ProfileView {

    void showProfileLoading(boolean isLoading);

    void updateViews(String name, String phone, String extra, String icon);

    void onProfileUpdateSuccess();

    void showErrorMessage(String message);
}
