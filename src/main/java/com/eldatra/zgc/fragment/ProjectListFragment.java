/*
 * Shows a paged, pull-to-refresh list of one user's projects, requested from the server ordered by
 * createTime descending. initViews wires the RecyclerView into the refresh layout, and initDatas,
 * which needs recyclerView already set, creates the network client and adapter and loads the first
 * page. Pull-down and load-more both go through refresh, which either resets pageIndex and
 * replaces the rows or advances it and appends them. The adapter reads the same projects list
 * object, so changes show after notifyDataSetChanged. The host must implement
 * OnListInteractionListener, checked in onAttach, and item taps are passed to it.
 */
package com.eldatra.zgc.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGARefreshViewHolder;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.eldatra.zgc.MyApplication;
import com.eldatra.zgc.R;
import com.eldatra.zgc.listener.OnListInteractionListener;
import com.eldatra.zgc.model.Project;
import com.eldatra.zgc.net.ProjectNet;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

import pers.ksy.common.android.CallBack;
import pers.ksy.common.android.TimeUtil;
import pers.ksy.common.android.http.loopj.BaseGsonHttpResponseHandler;
import pers.ksy.common.android.model.Page;
import pers.ksy.common.android.model.Result;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnListInteractionListener}
 * interface.
 */
public class ProjectListFragment extends BaseFragment implements BGARefreshLayout.BGARefreshLayoutDelegate {

    private OnListInteractionListener<Project> mListener;

    private RecyclerView recyclerView;

    private BGARefreshLayout mRefreshLayout;

    private ProjectNet projectNet ;
    /**
     * Last page received successfully; null until the first success, which keeps load-more
     * disabled.
     */
    private Page<Project> projectPage = null;
    /**
     * The one list the adapter holds by reference; it is cleared and appended in place and never
     * reassigned, so the adapter always sees the current rows.
     */
    private List<Project> projects = new ArrayList<>();

    /**
     * Page requested next: reset to 0 by a clearing refresh, incremented before a load-more and
     * decremented again if that load-more fails.
     */
    private int pageIndex = 0;
    private int pageSize = 10;
    private String orderBy = "createTime";
    private Boolean desc = true;

    /**
     * Set only through newInstance and kept in a field, not in the arguments Bundle, so it is null
     * when the framework creates the fragment through the empty constructor.
     */
    private String userId;


    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public ProjectListFragment() {
    }

    @SuppressWarnings("unused")
    public static ProjectListFragment newInstance(String userId) {
        ProjectListFragment fragment = new ProjectListFragment();
        fragment.userId = userId;
        return fragment;
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_project_list, container, false);
    }

    @Override
    public void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.list);

        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));

        //使用刷新控件包裹RecyclerView
        mRefreshLayout = (BGARefreshLayout) findViewById(R.id.rl_refresh);
        initRefreshLayout(mRefreshLayout);

    }

    @Override
    public void initDatas() {
        projectNet = new ProjectNet(getContext());
        // The adapter receives the projects list itself and the listener stored by onAttach.
        recyclerView.setAdapter(new MyProjectListRecyclerViewAdapter(projects, mListener));

        // No callback here, since no refresh indicator is running for the first load.
        refresh(true, null);

    }

    @Override
    public void initEvents() {

    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only the interface is checked; the Project type argument is an unchecked cast.
        if (context instanceof OnListInteractionListener) {
            mListener = (OnListInteractionListener<Project>) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }


    @Override
    public void onBGARefreshLayoutBeginRefreshing(final BGARefreshLayout refreshLayout) {
        // Pull-down restarts from the first page; the callback stops the spinner once the request
        // finishes.
        refresh(true, new CallBack() {
            @Override
            public void onCallBack(Object data) {
                refreshLayout.endRefreshing();
            }
        });
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(final BGARefreshLayout refreshLayout) {
        // Load-more proceeds only after a page has arrived and its getAmount() exceeds its
        // getIndex(), e.g. 3 > 1 moves pageIndex from 1 to 2. Returning true tells the layout
        // loading began and the callback must end it; false means nothing is loaded.
        if (projectPage != null && projectPage.getAmount() > projectPage.getIndex()){
            pageIndex++;
            refresh(false, new CallBack() {
                @Override
                public void onCallBack(Object data) {
                    refreshLayout.endLoadingMore();
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Makes this fragment the delegate, so pull-down and load-more gestures reach the two
     * callbacks above.
     */
    private void initRefreshLayout(BGARefreshLayout mRefreshLayout) {
        mRefreshLayout.setDelegate(this);
        BGARefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(getContext(), true);
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);

    }

    /**
     * Requests page pageIndex; clear selects replace mode (restart at 0) versus append mode.
     * callBack, if given, runs once when the request ends, whatever its outcome.
     */
    private void refresh(final boolean clear, final CallBack callBack){

        if(clear) {
            pageIndex = 0;
        }
        projectNet.page(pageIndex, pageSize, orderBy, desc, userId, new BaseGsonHttpResponseHandler<Result<Page<Project>>>(getContext(), Project.RESULT_PAGE_TYPE_TOKEN) {
            @Override
            public void onSuccess(Result<Page<Project>> result) {
                // A response with a failing header shows the server's message; in append mode
                // pageIndex goes back, e.g. 2 back to 1, so the next load-more asks for page 2
                // again.
                if (!result.getHeader().isSuccess()) {
                    makeText(result.getHeader().getMessage());
                    if (!clear) pageIndex--;
                } else {
                    // Kept so the next load-more can compare its getAmount() and getIndex().
                    projectPage = result.getBody();
                    if(clear) {
                        // Rows are dropped only after a successful reply, so a failed refresh
                        // leaves the old list on screen.
                        projects.clear();
                    }
                    // Appending after a clear (or onto earlier pages) builds the full list in page
                    // order.
                    projects.addAll(projectPage.getList());
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
            }

            // A failed load-more is asked for again by the next one.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (!clear) pageIndex--;
            }

            // Runs once the request is over, whether it succeeded, was refused or failed, so the
            // refresh or load-more indicator always ends.
            @Override
            public void onFinish() {
                super.onFinish();
                if(callBack != null) {
                    callBack.onCallBack(null);
                }
            }
        });
    }


    /**
     * Binds each Project to an item row; it neither copies nor changes mValues, relying on the
     * fragment to call notifyDataSetChanged after changing the shared list.
     */
    public class MyProjectListRecyclerViewAdapter extends RecyclerView.Adapter<MyProjectListRecyclerViewAdapter.ViewHolder> {

        private final List<Project> mValues;
        private final OnListInteractionListener<Project> mListener;

        public MyProjectListRecyclerViewAdapter(List<Project> items, OnListInteractionListener<Project> listener) {
            mValues = items;
            mListener = listener;
        }

        @Override
        public MyProjectListRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_project_list, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final MyProjectListRecyclerViewAdapter.ViewHolder holder, int position) {
            // Holders are reused, so every field is set on each bind, including the fallbacks, to
            // avoid showing a previous item's text.
            holder.mItem = mValues.get(position);
            holder.tvName.setText(holder.mItem.getName());

            // Distance stays 0 when the project or the app's current location lacks coordinates.
            // Baidu's DistanceUtil returns metres, so 2500 m becomes "2.50km".
            Double distance = 0.0D;
            if(holder.mItem.getLatitude() != null && holder.mItem.getLongitude() != null && MyApplication.mLocation != null) {
                LatLng p1 = new LatLng(holder.mItem.getLatitude(), holder.mItem.getLongitude());
                LatLng p2 = new LatLng(MyApplication.mLocation.getLatitude(), MyApplication.mLocation.getLongitude());
                distance = DistanceUtil.getDistance(p1, p2) / 1000;
            }
            holder.tvDistance.setText(String.format("%.2f", distance) + "km");
            holder.tvDescription.setText(holder.mItem.getDescription());
            holder.tvAddress.setText(holder.mItem.getAddress());
            holder.tvCreateTime.setText(TimeUtil.formatDate(holder.mItem.getCreateTime()));
            // When the amount is null the row shows the unit alone; otherwise the amount precedes
            // it.
            String budgetAmount = "元";
            if(holder.mItem.getBudgetAmount() != null) {
                budgetAmount = holder.mItem.getBudgetAmount() + budgetAmount;
            }
            holder.tvBudgetAmount.setText(budgetAmount);
            String constructionPrice = "元";
            if(holder.mItem.getConstructionPrice() != null) {
                constructionPrice = holder.mItem.getConstructionPrice() + constructionPrice;
            }
            holder.tvConstructionPrice.setText(constructionPrice);

            // The listener reads holder.mItem when clicked, so it reports the item bound at that
            // moment.
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mListener) {
                        // Notify the active callbacks interface (the activity, if the
                        // fragment is attached to one) that an item has been selected.
                        mListener.onListFragmentInteraction(holder.mView, holder.mItem);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return mValues.size();
        }

        /**
         * Caches the row's text views once per inflated row so binding avoids repeated
         * findViewById lookups.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public final View mView;
            public final TextView tvName;
            public final TextView tvDistance;
            public final TextView tvDescription;
            public final TextView tvAddress;
            public final TextView tvCreateTime;
            public final TextView tvBudgetAmount;
            public final TextView tvConstructionPrice;
            /**
             * Not final because each bind assigns the project shown in this row.
             */
            public Project mItem;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                tvName = (TextView) view.findViewById(R.id.tv_name);
                tvDistance = (TextView) view.findViewById(R.id.tv_distance);
                tvDescription = (TextView) view.findViewById(R.id.tv_description);
                tvAddress = (TextView) view.findViewById(R.id.tv_address);
                tvCreateTime = (TextView) view.findViewById(R.id.tv_create_time);
                tvBudgetAmount = (TextView) view.findViewById(R.id.tv_budget_amount);
                tvConstructionPrice = (TextView) view.findViewById(R.id.tv_construction_price);

            }

            @Override
            public String toString() {
                // Adds the shown name to the default description, which helps when logging
                // holders.
                return super.toString() + " '" + tvName.getText() + "'";
            }
        }
    }

}
