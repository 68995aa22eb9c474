package net.obnovel.tracker.view.base;

import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;

import net.obnovel.tracker.R;
import net.obnovel.tracker.view.MainWindow;

/**
 * Base of fragments with their own toolbar.
 */
public class BaseFragment extends Fragment {

    protected Toolbar toolbar;

    /**
     * Inside MainWindow the toolbar gets the drawer toggle; elsewhere nothing happens.
     */
    protected void initDrawer() {
        if (!(getActivity() instanceof MainWindow))
            return;
        DrawerLayout drawer = ((MainWindow) getActivity()).getDrawer();
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(getActivity(), drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
    }
}
