/*
 * Home screen for project users. It follows the same pattern as the machine home screen but names
 * its own menu, whose items open the user's project list, the broadcasts of their own projects and
 * the user centre.
 */
package com.eldatra.zgc;

import android.view.MenuItem;

/**
 * 工程用户主页: every project on the map.
 */
public class ProjectMainActivity extends MainActivity {

    @Override
    protected int getMenuId() {
        return R.menu.menu_project_main;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning true marks the tap as handled; ids not listed here go on to the base handler
        // unchanged.
        switch (item.getItemId()) {
            case R.id.action_my_projects:
                this.startActivity(ProjectListActivity.class);
                return true;
            case R.id.action_my_broadcasts:
                this.startActivity(MyProjectBroadcastListActivity.class);
                return true;
            case R.id.action_user_center:
                this.startActivity(UserCenterActivity.class);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
