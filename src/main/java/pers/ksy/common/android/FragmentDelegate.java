package pers.ksy.common.android;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Binds a fragment to the ViewInitializer that calls its ViewCriterion hooks.
 */
abstract class FragmentDelegate {
    final Fragment mFragment;
    final ViewInitializer viewInitializer;

    FragmentDelegate(Fragment Fragment, ViewCriterion viewCriterion) {
        mFragment = Fragment;
        viewInitializer=new ViewInitializer(viewCriterion);
    }

    /**
     * Always returns a DefaultFragmentDelegate.
     */
    static FragmentDelegate createDelegate(Fragment Fragment,ViewCriterion viewCriterion) {
        return new DefaultFragmentDelegate(Fragment,viewCriterion);
    }

    abstract void onActivityCreated(Bundle savedInstanceState);

}
