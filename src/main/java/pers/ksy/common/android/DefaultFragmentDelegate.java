/*
 * Fragment delegate that ignores the saved state and runs initViews, initEvents, then initDatas
 * once the host activity is created.
 */
package pers.ksy.common.android;

import android.os.Bundle;
import android.support.v4.app.Fragment;

class DefaultFragmentDelegate extends FragmentDelegate {

    public DefaultFragmentDelegate(Fragment fragment, ViewCriterion viewCriterion) {
        super(fragment, viewCriterion);
    }

    @Override
    void onActivityCreated(Bundle savedInstanceState) {
        viewInitializer.initialize();
    }
}
