// Stand-in for the appcompat ActionBarDrawerToggle: the real one animates the toolbar's menu icon,
// which this app does not show, so it only logs the drawer's changes.
package android.support.v7.app;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.View;
import android.widget.Toolbar;

public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener {

    public ActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar,
                                 int openDescription, int closeDescription) {
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        Log.d("DrawerToggle", "opened");
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        Log.d("DrawerToggle", "closed");
    }
}
