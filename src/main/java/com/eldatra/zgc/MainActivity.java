package com.eldatra.zgc;

import android.os.Bundle;
import android.view.Menu;

import com.eldatra.zgc.fragment.ProjectMapFragment;

/**
 * Base of the two main screens: every project on the map, and an options menu of its own.
 */
public abstract class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.setContentView(R.layout.activity_main);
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

    protected abstract int getMenuId();

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(this.getMenuId(), menu);
        return true;
    }
}
