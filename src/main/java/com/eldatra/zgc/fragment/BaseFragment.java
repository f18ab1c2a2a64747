package com.eldatra.zgc.fragment;

import android.widget.Toast;

import pers.ksy.common.android.AbstractFragment;

/**
 * Base of the app's fragments.
 */
public abstract class BaseFragment extends AbstractFragment {

    /**
     * 消息提示
     *
     * @param text
     */
    protected void makeText(String text) {
        Toast.makeText(this.getContext(), text, Toast.LENGTH_SHORT).show();
    }
}
