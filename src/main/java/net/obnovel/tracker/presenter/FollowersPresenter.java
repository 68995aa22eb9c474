/*
 * Declares an empty presenter class with no fields or behavior.
 */
package net.obnovel.tracker.presenter;

public class FollowersPresenter {
}
