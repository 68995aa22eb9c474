/*
 * An activity that adds nothing of its own to BaseActivity.
 */
package net.obnovel.tracker.view;

import net.obnovel.tracker.view.base.BaseActivity;

public class Home extends BaseActivity{

}
