/*
 * Base AppCompat activity that serves as its own ViewCriterion and hands its init hooks to a
 * lazily made delegate.
 */
package pers.ksy.common.android;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public abstract class AbstractActionBarActivity extends AppCompatActivity implements ViewCriterion {

    private ActivityDelegate mDelegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hooks run inside this call, so a layout that a subclass sets after super.onCreate
        // returns does not exist yet when initViews runs.
        getMyDelegate().onCreate(savedInstanceState);
    }

    private ActivityDelegate getMyDelegate() {
        if (mDelegate == null) {
            mDelegate = ActivityDelegate.createDelegate(this, this);
        }
        return mDelegate;
    }
}
