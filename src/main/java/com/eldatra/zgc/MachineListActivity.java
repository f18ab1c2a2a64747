/*
 * Lists the current user's machines in a MachineListFragment placed into layout_list. The add
 * button opens MachineActivity for a new machine, and tapping an item opens it to edit that
 * machine by id. The list refreshes on every resume, so changes saved in MachineActivity show on
 * return.
 */
package com.eldatra.zgc;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.eldatra.zgc.fragment.MachineListFragment;
import com.eldatra.zgc.listener.OnListInteractionListener;
import com.eldatra.zgc.model.Machine;

public class MachineListActivity extends BaseContentActivity implements OnListInteractionListener<Machine>,
        View.OnClickListener {

    private View btnAdd;

    private MachineListFragment machineListFragment;

    protected void onCreate(Bundle savedInstanceState) {
        this.setContentView(R.layout.activity_machine_list);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.machineListFragment.refresh();
    }

    @Override
    public void initViews() {
        this.btnAdd = this.findViewById(R.id.btn_add);
    }

    @Override
    public void initDatas() {
        // The fragment is built for MyApplication.currentUser's id, so this screen needs a
        // logged-in user to be set, as LoginActivity does on success.
        this.machineListFragment = MachineListFragment.newInstance(MyApplication.currentUser.getId());
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(R.id.layout_list, machineListFragment);
        ft.commit();
    }

    @Override
    public void initEvents() {
        this.btnAdd.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_add) {
            Intent intent = new Intent();
            intent.setClass(this, MachineActivity.class);
            this.startActivity(intent);
        }
    }

    /**
     * Passing readonly false opens the machine in edit mode, and the id makes MachineActivity load
     * the existing record.
     */
    public void onListFragmentInteraction(View view, Machine item) {
        Intent intent = new Intent(this, MachineActivity.class);
        intent.putExtra("id", item.getId());
        intent.putExtra("readonly", false);
        this.startActivity(intent);
    }
}
