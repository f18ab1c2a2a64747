/*
 * Holds an activity and a ViewInitializer built from the given criterion. createDelegate always
 * returns a DefaultActivityDelegate, which runs the initializer from onCreate.
 */
package pers.ksy.common.android;

import android.app.Activity;
import android.os.Bundle;

abstract class ActivityDelegate {

    final Activity mActivity;
    final ViewInitializer viewInitializer;
    ActivityDelegate(Activity activity, ViewCriterion viewCriterion) {
        mActivity = activity;
        viewInitializer=new ViewInitializer(viewCriterion);
    }

    static ActivityDelegate createDelegate(Activity activity,ViewCriterion viewCriterion) {
        return new DefaultActivityDelegate(activity,viewCriterion);
    }

    abstract void onCreate(Bundle savedInstanceState);

}
