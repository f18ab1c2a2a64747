/*
 * Home screen for machine users. MainActivity inflates the menu this class names through
 * getMenuId, and the handler below turns its items into screens: the user's machine list, the
 * project broadcast list and the user centre.
 */
package com.eldatra.zgc;

import android.view.MenuItem;

/**
 * 机械用户主页: every project on the map.
 */
public class MachineMainActivity extends MainActivity {

    @Override
    protected int getMenuId() {
        return R.menu.menu_machine_main;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A matched item returns true to mark the tap handled; any other id, such as the up or
        // home item, falls to the base handler.
        switch (item.getItemId()) {
            case R.id.action_my_machines:
                this.startActivity(MachineListActivity.class);
                return true;
            case R.id.action_project_broadcasts:
                this.startActivity(ProjectBroadcastListActivity.class);
                return true;
            case R.id.action_user_center:
                this.startActivity(UserCenterActivity.class);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
