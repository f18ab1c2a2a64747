package com.eldatra.zgc;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.eldatra.zgc.fragment.ProjectMapFragment;

/**
 * 工程用户主页: every project on the map.
 */
public class ProjectMainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.setContentView(R.layout.activity_project_main);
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
        this.getMenuInflater().inflate(R.menu.menu_project_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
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
