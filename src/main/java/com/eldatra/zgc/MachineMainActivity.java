package com.eldatra.zgc;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.eldatra.zgc.fragment.ProjectMapFragment;

/**
 * 机械用户主页: every project on the map.
 */
public class MachineMainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.setContentView(R.layout.activity_machine_main);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initDatas() {
        this.getSupportFragmentManager().beginTransaction()
                .add(R.id.layout_content, new ProjectMapFragment()).commit();
    }

    @Override
    public void initEvents() {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_machine_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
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
