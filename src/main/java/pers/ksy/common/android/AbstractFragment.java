/*
 * Base support fragment that keeps the view its subclass builds. Once the host activity is
 * created, it runs the subclass's ViewCriterion hooks through a lazily made delegate.
 */
package pers.ksy.common.android;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class AbstractFragment extends Fragment implements ViewCriterion {

    private FragmentDelegate mDelegate;
    private View contentView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDelegate().onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       // The view is kept so findViewById can search it. The hooks run later, in
       // onActivityCreated, after this view exists.
       contentView=getContentView(inflater, container, savedInstanceState);
        return contentView;
    }

    protected abstract View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected View findViewById(int id){
        // Valid only after onCreateView has stored a non-null view; before that contentView is
        // null.
        return contentView.findViewById(id);
    }

    private FragmentDelegate getDelegate() {
        if (mDelegate == null) {
            mDelegate = FragmentDelegate.createDelegate(this, this);
        }
        return mDelegate;
    }

}
