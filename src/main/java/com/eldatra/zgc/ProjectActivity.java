/*
 * Shows one project in two pager tabs, its details and its machine requirements. From the action
 * bar it saves the project, broadcasts it, or opens the dialer with its contact number. The
 * intent's id picks an existing project to load, and readonly makes both fragments read-only and
 * picks the view-only menu. The project answer and the pager's fragments can arrive in either
 * order, so the answer is parked in project and fillTabs is called from both sides. Save and call
 * read the edited values back from the same fragments the pager shows.
 */
package com.eldatra.zgc;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.eldatra.zgc.fragment.ProjectFragment;
import com.eldatra.zgc.fragment.ProjectMachineRequirementListFragment;
import com.eldatra.zgc.model.Project;
import com.eldatra.zgc.model.ProjectMachineRequirement;
import com.eldatra.zgc.net.ProjectNet;

import java.util.List;

import pers.ksy.common.android.http.loopj.BaseGsonHttpResponseHandler;
import pers.ksy.common.android.model.Result;

public class ProjectActivity extends BaseContentActivity {

    /**
     * Id from the intent. When it is null, nothing is loaded, the first menu item is not made
     * visible, and the save sends a null id.
     */
    private String projectId;
    /**
     * Passed to both fragments when the getters create them, and used to choose the menu.
     */
    private boolean readonly;

    private SectionsPagerAdapter mSectionsPagerAdapter;

    private ViewPager mViewPager;

    private ProjectFragment projectFragment;
    private ProjectMachineRequirementListFragment projectMachineRequirementListFragment;

    private ProjectNet projectNet;
    // The project's answer, kept until the pager has made both tabs.
    private Project project;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        projectId = intent.getStringExtra("id");
        readonly = intent.getBooleanExtra("readonly", false);
        // Extras are read before super.onCreate, so they are set before whatever the base class
        // runs during creation.
        setContentView(R.layout.activity_project);

        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViews() {
        // Create the adapter that will return a fragment for each of the primary sections of the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(mViewPager);
    }

    @Override
    public void initDatas() {
        this.projectNet = new ProjectNet(this);
        // Without an id there is nothing to fetch, and the tabs keep the fragments' own starting
        // state.
        if(this.projectId != null) {
            projectNet.get(this.projectId, new BaseGsonHttpResponseHandler<Result<Project>>(this, Project.RESULT_TYPE_TOKEN) {
                @Override
                public void onSuccess(Result<Project> result) {
                    if(!result.getHeader().isSuccess()) {
                        ProjectActivity.this.makeText(result.getHeader().getMessage());
                    } else {
                        ProjectActivity.this.project = result.getBody();
                        // If the fragments are not resumed yet, fillTabs leaves project parked and
                        // the next finishUpdate tries again.
                        ProjectActivity.this.fillTabs();
                    }
                }
            });
        }
    }

    @Override
    public void initEvents() {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if(readonly) {
            getMenuInflater().inflate(R.menu.activity_project_view, menu);
        } else {
            getMenuInflater().inflate(R.menu.activity_project, menu);
            // Only an existing project shows the first item of the editable menu.
            if(this.projectId != null)  {
                MenuItem item = menu.getItem(0);
                item.setVisible(true);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // Handle presses on the action bar items
            case R.id.action_save:
                attemptSave();
                return true;
            case R.id.action_broadcast:
                attemptBroadcast();
                return true;
            case R.id.action_call:
                attemptCall();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Fills both tabs from the project's answer once it has come and the pager has made both
     * fragments, whichever is last, and only once.
     */
    private void fillTabs() {
        // Both fragments must be resumed, not just created, before setData is called on them.
        if (project != null && projectFragment != null && projectFragment.isResumed()
                && projectMachineRequirementListFragment != null && projectMachineRequirementListFragment.isResumed()) {
            projectFragment.setData(project);
            projectMachineRequirementListFragment.setData(project.getProjectMachineRequirements());
            // Clearing it makes later pager updates skip this block, so setData is not called a
            // second time.
            project = null;
        }
    }

    private void attemptSave() {
        // A null from getData switches the pager to that tab instead of saving; the requirement
        // list on tab 1 is checked the same way.
        Project project = getProjectFragment().getData();
        if(project == null) {
            mViewPager.setCurrentItem(0);
        } else {
            List<ProjectMachineRequirement> list = getProjectMachineRequirementListFragment().getData();
            if(list == null) {
                mViewPager.setCurrentItem(1);
            } else {
                project.setProjectMachineRequirements(list);
                // Contact name and number come from the signed-in user and replace whatever the
                // project carried.
                project.setContactName(MyApplication.currentUser.getName());
                project.setContactNumber(MyApplication.currentUser.getMobile());
                // For a new project, the null projectId goes into saveOrUpdate as is.
                project.setId(this.projectId);
                projectNet.saveOrUpdate(project, new BaseGsonHttpResponseHandler<Result<String>>(this, Result.RESULT_STRING_TYPE_TOKEN) {
                    @Override
                    public void onSuccess(Result<String> result) {
                        ProjectActivity.this.makeText(result.getHeader().getMessage());
                        // The activity closes only on a success header. Otherwise the message is
                        // shown and the user can try again.
                        if(result.getHeader().isSuccess()) ProjectActivity.this.finish();
                    }
                });
                // This toast appears at once, before the save answer arrives.
                makeText(project.getName());
            }
        }
    }
    private void attemptBroadcast() {
        // Broadcasts the project by its id. On success, the activity is replaced by the list of
        // the user's own broadcasts.
        projectNet.addBroadcast(this.projectId, new BaseGsonHttpResponseHandler<Result>(this, Result.RESULT_TYPE_TOKEN) {
            @Override
            public void onSuccess(Result result) {
                ProjectActivity.this.makeText(result.getHeader().getMessage());
                if(result.getHeader().isSuccess()) {
                    // Open the list of own broadcasts
                    ProjectActivity.this.startActivity(MyProjectBroadcastListActivity.class);
                    ProjectActivity.this.finish();
                }
            }
        });
    }
    private void attemptCall() {
        Project project = getProjectFragment().getData();
        // As in attemptSave, a null means the info tab is not ready: it is shown and no call made.
        if (project == null) {
            mViewPager.setCurrentItem(0);
            return;
        }
        // 打开拨号界面
        Intent intent = new Intent(Intent.ACTION_DIAL);
        // ACTION_DIAL opens the dialer with the number filled in and leaves placing the call to
        // the user.
        Uri data = Uri.parse("tel:" + project.getContactNumber());
        intent.setData(data);
        startActivity(intent);
    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Hands the pager the fragments from the lazy getters, so the fields and the pager start
         * with the same objects. Positions past 1 get null, which a count of 2 never asks for.
         */
        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            return position == 0 ?
                    ProjectActivity.this.getProjectFragment() : position == 1 ?
                    ProjectActivity.this.getProjectMachineRequirementListFragment() : null;
        }

        /**
         * After a recreation the pager takes back the fragments it had, not the getters' new ones,
         * so the fields follow what it hands out.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // Every position other than 0 is taken as the requirements tab, which holds while
            // getCount is 2.
            if (position == 0) {
                projectFragment = (ProjectFragment) fragment;
            } else {
                projectMachineRequirementListFragment = (ProjectMachineRequirementListFragment) fragment;
            }
            return fragment;
        }

        /** The pager's first layout makes the fragments here, maybe after the project's answer. */
        @Override
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);
            // fillTabs returns without effect while the project has not come or has already been
            // used.
            fillTabs();
        }

        @Override
        public int getCount() {
            // Show 2 total pages.
            return 2;
        }

        /**
         * Positions outside 0 and 1 get a null title.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            String title = null;
            switch (position) {
                case 0:
                    title = "工程信息";
                    break;
                case 1:
                    title = "机械需求";
                    break;
            }
            return title;
        }
    }

    /**
     * Created on first use with the readonly flag. instantiateItem may later replace the field
     * with a fragment the pager restored.
     */
    public ProjectFragment getProjectFragment() {
        if(this.projectFragment == null) {
            this.projectFragment = ProjectFragment.newInstance(this.readonly);
        }
        return this.projectFragment;
    }

    /**
     * Created lazily with the readonly flag, like the project fragment; the pager may swap in a
     * restored one.
     */
    public ProjectMachineRequirementListFragment getProjectMachineRequirementListFragment() {
        if(this.projectMachineRequirementListFragment == null) {
            this.projectMachineRequirementListFragment = ProjectMachineRequirementListFragment.newInstance(this.readonly);
        }
        return this.projectMachineRequirementListFragment;
    }
}
