/*
 * Shows the current user's projects in a list fragment and opens ProjectActivity in one of two
 * ways: blank from the add button, or for an existing project when a list item is picked. The
 * fragment is built from the id of MyApplication.currentUser and added into the layout_list
 * container. Taps on list items come back to this activity through OnListInteractionListener.
 */
package com.eldatra.zgc;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

import com.eldatra.zgc.fragment.ProjectListFragment;
import com.eldatra.zgc.listener.OnListInteractionListener;
import com.eldatra.zgc.model.Project;

public class ProjectListActivity extends BaseContentActivity implements OnListInteractionListener<Project>, View.OnClickListener {
	private ViewGroup layoutList;
	private View btnAdd;
	private ProjectListFragment projectListFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the view lookups in initViews have a layout
		// to search.
		setContentView(R.layout.activity_project_list);
        super.onCreate(savedInstanceState);
    }

	@Override
	public void initViews() {
		layoutList = (ViewGroup) findViewById(R.id.layout_list);
		btnAdd = findViewById(R.id.btn_add);
	}

	@Override
	public void initDatas() {
		// MyApplication.currentUser must be set by now, because its id is read directly.
		projectListFragment = ProjectListFragment.newInstance(MyApplication.currentUser.getId());
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.add(R.id.layout_list, projectListFragment);
		transaction.commit();
	}

	@Override
	public void initEvents() {
		btnAdd.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_add) {
			// No extras are sent here, so ProjectActivity gets neither an id nor a readonly flag,
			// unlike the item path below.
			Intent intent = new Intent();
			intent.setClass(this, ProjectActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void onListFragmentInteraction(View view, Project item) {
		Intent intent = new Intent(this, ProjectActivity.class);
		// The project id picks the record to open, and readonly is sent as false.
		intent.putExtra("id", item.getId());
		intent.putExtra("readonly", false);
		startActivity(intent);
	}
}
