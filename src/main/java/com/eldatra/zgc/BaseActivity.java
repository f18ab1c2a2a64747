/*
 * Base for the app's screens: onCreate installs the view with id toolbar as the support action bar
 * when the current layout has one. It also offers helpers for reading intent extras, showing
 * toasts, building explicit intents to other activities and reading this app's package info.
 * Subclasses set their content view before calling super.onCreate, because the toolbar lookup runs
 * against whatever layout is set at that moment.
 */
package com.eldatra.zgc;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.Toast;

import com.eldatra.zgc.net.BaseNet;

import java.util.HashMap;
import java.util.Map;

import pers.ksy.common.android.AbstractActionBarActivity;

public abstract class BaseActivity extends AbstractActionBarActivity {

    protected Toolbar toolbar;

    private Map<Class<? extends BaseNet>, BaseNet> netPool = new HashMap<>();

    /**
     * findViewById runs on the layout already set; with no view of that id the toolbar stays null
     * and the default action bar is kept.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        if (this.toolbar != null) {
            this.initToolBar(toolbar);
        }
    }

    private void initToolBar(Toolbar toolbar) {
        this.setSupportActionBar(toolbar);
    }

    /**
     * Returns null both when the intent carries no extras and when the key is absent, so callers
     * cannot tell these two cases apart.
     */
    protected Object getExtra(String key) {
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            return bundle.get(key);
        }

        return null;
    }

    /**
     * 消息提示
     *
     * @param text
     * @param duration
     */
    protected void makeText(String text, int duration) {
        Toast.makeText(this, text, duration).show();
    }

    /**
     * 消息提示
     *
     * @param text
     */
    protected void makeText(String text) {
        this.makeText(text, Toast.LENGTH_SHORT);
    }

    protected Intent createActIntent(Class actClz) {
        Intent intent = new Intent();
        intent.setClass(this, actClz);
        return intent;
    }

    /**
     * Looks up this app's own package with no flags; if the lookup fails the stack trace is
     * printed and null is returned, so callers check for null.
     */
    protected PackageInfo getPackageInfo() {
        PackageManager pm = this.getPackageManager();
        PackageInfo pi = null;
        try {
            pi = pm.getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pi;
    }

    protected void startActivity(Class<? extends Activity> actClass) {
        Intent intent = new Intent();
        intent.setClass(this, actClass);
        super.startActivity(intent);
    }

    protected void startActivity(Class<? extends Activity> actClass, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(this, actClass);
        intent.putExtras(bundle);
        super.startActivity(intent);
    }
}
