package net.obnovel.tracker.view;

/**
 * Has no members of its own, so all behaviour comes from BaseActivity.
 */
public class Home extends BaseActivity{

}
