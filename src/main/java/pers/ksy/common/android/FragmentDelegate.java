/*
 * Fragment counterpart of ActivityDelegate: it keeps the fragment and a ViewInitializer over its
 * criterion. createDelegate always yields a DefaultFragmentDelegate, which runs that initializer
 * from onActivityCreated.
 */
package pers.ksy.common.android;

import android.os.Bundle;
import android.support.v4.app.Fragment;

abstract class FragmentDelegate {
    final Fragment mFragment;
    final ViewInitializer viewInitializer;

    FragmentDelegate(Fragment fragment, ViewCriterion viewCriterion) {
        mFragment = fragment;
        viewInitializer=new ViewInitializer(viewCriterion);
    }

    static FragmentDelegate createDelegate(Fragment fragment,ViewCriterion viewCriterion) {
        return new DefaultFragmentDelegate(fragment,viewCriterion);
    }

    abstract void onActivityCreated(Bundle savedInstanceState);

}
