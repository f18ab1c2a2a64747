/*
 * Activity delegate that ignores the saved state and runs initViews, initEvents, then initDatas on
 * onCreate.
 */
package pers.ksy.common.android;

import android.app.Activity;
import android.os.Bundle;

class DefaultActivityDelegate extends ActivityDelegate {

    public DefaultActivityDelegate(Activity activity, ViewCriterion viewCriterion) {
        super(activity, viewCriterion);
    }

    @Override
    void onCreate(Bundle savedInstanceState) {
        viewInitializer.initialize();
    }
}
