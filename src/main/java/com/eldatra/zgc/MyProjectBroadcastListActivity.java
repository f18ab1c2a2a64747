/*
 * Shows the current user's own project broadcasts as a paged list with pull-to-refresh and
 * load-more. initDatas binds the adapter to a list this activity owns and asks for page 0. After
 * that, the refresh layout calls the two delegate methods, and both go through refresh. refresh
 * requests one page of pageSize items, then either replaces the list (clear) or appends to it, and
 * notifies the adapter. pageIndex is shared state: load-more raises it before the request, and the
 * handler lowers it again when that page is not delivered.
 */
package com.eldatra.zgc;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGARefreshViewHolder;

import com.eldatra.zgc.listener.OnListInteractionListener;
import com.eldatra.zgc.model.ProjectBroadcast;
import com.eldatra.zgc.net.ProjectBroadcastNet;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

import pers.ksy.common.android.CallBack;
import pers.ksy.common.android.TimeUtil;
import pers.ksy.common.android.http.loopj.BaseGsonHttpResponseHandler;
import pers.ksy.common.android.model.Page;
import pers.ksy.common.android.model.Result;

public class MyProjectBroadcastListActivity extends BaseContentActivity implements BGARefreshLayout.BGARefreshLayoutDelegate{
    private RecyclerView recyclerView;
    private BGARefreshLayout mRefreshLayout;

    /**
     * The last page answer that came with a success header. It is null until then, or when that
     * answer had no body, and while it is null load-more stays off.
     */
    private Page<ProjectBroadcast> projectBroadcastPage = null;
    /**
     * The single list object the adapter reads. refresh changes it in place and then notifies the
     * adapter, so swapping in a new list would leave the adapter showing the old one.
     */
    private List<ProjectBroadcast> projectBroadcasts = new ArrayList<>();

    private ProjectBroadcastNet projectBroadcastNet;

    /**
     * Zero-based page cursor. refresh(true) resets it to 0 and each load-more adds 1, taken back
     * if that page fails. With pageSize 10, after two load-more calls it is 2 and the list holds up
     * to 30 items.
     */
    private int pageIndex = 0;
    private int pageSize = 10;
    private String orderBy = "createTime";
    private Boolean desc = true;

    private OnListInteractionListener<ProjectBroadcast> mListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate so it is already in place for whatever the base
        // class runs during creation.
        setContentView(R.layout.activity_project_broadcast_list);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        mRefreshLayout = (BGARefreshLayout) findViewById(R.id.rl_refresh);
        initRefreshLayout(mRefreshLayout);
    }

    @Override
    public void initDatas() {
        this.projectBroadcastNet = new ProjectBroadcastNet(this);
        // The adapter is set before the first request so the handler's notifyDataSetChanged has an
        // adapter to reach. No callback is passed because no refresh animation is running yet.
        recyclerView.setAdapter(new MyProjectBroadcastListRecyclerViewAdapter(this.projectBroadcasts, mListener));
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
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Pull-down reloads from page 0. The callback ends the header animation from onFinish, so
        // it stops whether the request succeeded or failed.
        refresh(true, new CallBack() {
            @Override
            public void onCallBack(Object o) {
                refreshLayout.endRefreshing();
            }
        });
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Another page is asked for only after a page has arrived and its amount is above its
        // index. For example, amount 3 with index 1 allows a load, while amount 1 with index 1
        // does not.
        if (this.projectBroadcastPage != null && this.projectBroadcastPage.getAmount() > this.projectBroadcastPage.getIndex()) {
            // The cursor is raised before refresh reads it, so the request goes out for the next
            // page.
            this.pageIndex += 1;
            refresh(false, new CallBack() {
                @Override
                public void onCallBack(Object o) {
                    refreshLayout.endLoadingMore();
                }
            });
            // true tells the layout that a load is running; the callback's endLoadingMore closes
            // it.
            return true;

        } else {
            // false tells the layout that no load was started.
            return false;
        }

    }

    private void initRefreshLayout(BGARefreshLayout mRefreshLayout) {
        mRefreshLayout.setDelegate(this);
        BGARefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(this, true);

        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);
    }

    /**
     * Requests page pageIndex of pageSize items. clear starts over at page 0 and replaces the
     * list; otherwise the page is appended. callBack may be null and runs once the request has
     * finished.
     */
    private void refresh(final boolean clear, final CallBack callBack) {
        if (clear) pageIndex = 0;
        this.projectBroadcastNet.myPage(this.pageIndex, this.pageSize, new BaseGsonHttpResponseHandler<Result<Page<ProjectBroadcast>>>(this, ProjectBroadcast.RESULT_PAGE_TYPE_TOKEN) {
            @Override
            public void onSuccess(Result<Page<ProjectBroadcast>> result) {
                if(!result.getHeader().isSuccess()) {
                    MyProjectBroadcastListActivity.this.makeText(result.getHeader().getMessage());
                    // A refused load-more takes back the raise made before the request, so the
                    // next attempt asks for the same page. A refresh is already at 0 and needs no
                    // undo.
                    if (!clear) pageIndex -= 1;
                } else {
                    MyProjectBroadcastListActivity.this.projectBroadcastPage = result.getBody();
                    // The list is emptied only after a successful answer, so a failed refresh
                    // keeps the items already shown.
                    if (clear) MyProjectBroadcastListActivity.this.projectBroadcasts.clear();
                    // With no body, the page stays null and nothing is added.
                    if(projectBroadcastPage != null) MyProjectBroadcastListActivity.this.projectBroadcasts.addAll(MyProjectBroadcastListActivity.this.projectBroadcastPage.getList());
                    MyProjectBroadcastListActivity.this.recyclerView.getAdapter().notifyDataSetChanged();
                }
            }
            // A failed load-more is asked for again by the next one.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (!clear) pageIndex -= 1;
            }
            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish follows both success and failure, so the callback, and with it the end
                // of the refresh or load-more animation, runs either way.
                if(callBack != null) callBack.onCallBack(null);
            }
        });

    }


    /**
     * {@link RecyclerView.Adapter} that displays {@link ProjectBroadcast} items and makes a call to the
     * specified {@link OnListInteractionListener}.
     */
    public class MyProjectBroadcastListRecyclerViewAdapter extends RecyclerView.Adapter<MyProjectBroadcastListRecyclerViewAdapter.ViewHolder> {

        private final List<ProjectBroadcast> mValues;
        private final OnListInteractionListener<ProjectBroadcast> mListener;

        public MyProjectBroadcastListRecyclerViewAdapter(List<ProjectBroadcast> items, OnListInteractionListener<ProjectBroadcast> listener) {
            mValues = items;
            mListener = listener;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_project_broadcast_list, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            // The holder keeps its item so the click listener below passes the item bound last,
            // not one captured by position.
            holder.mItem = mValues.get(position);

            holder.tvStatus.setText(holder.mItem.getStatus().toString());
            holder.tvProjectName.setText(holder.mItem.getProject().getName());

            // Read time and reader details are shown only for items that are not UNREAD.
            if(holder.mItem.getStatus() == ProjectBroadcast.Status.UNREAD) {
                holder.tvStatus.setTextColor(Color.parseColor("#F6A821"));
                // Holders are reused, so the read time is cleared here. Otherwise an unread row
                // could show the time of a read item bound to the same holder earlier.
                holder.tvReadTime.setText(null);
                holder.llContact.setVisibility(View.GONE);
            } else {
                holder.tvStatus.setTextColor(Color.parseColor("#6b943f"));
                holder.tvReadTime.setText(TimeUtil.formatDate(holder.mItem.getReadTime()));

                holder.llContact.setVisibility(View.VISIBLE);
                holder.tvContactName.setText(holder.mItem.getReader().getName());
                holder.tvContactNumber.setText(holder.mItem.getReader().getMobile());
            }

            // The listener is set on every bind; with no listener, a tap does nothing.
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mListener) {
                        mListener.onListFragmentInteraction(holder.mView, holder.mItem);
                    }
                }
            });
            holder.llContact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    makeText("test");
                }
            });
        }

        @Override
        public int getItemCount() {
            // Counts the shared list, so the count follows whatever refresh put in it.
            return mValues.size();
        }

        /**
         * Looks up the row's views once, when the row is inflated, so binding only sets their
         * contents.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public final View mView;

            public final LinearLayout llContact;

            public final TextView tvStatus;
            public final TextView tvReadTime;
            public final TextView tvProjectName;
            public final TextView tvContactName;
            public final TextView tvContactNumber;

            public ProjectBroadcast mItem;

            public ViewHolder(View view) {
                super(view);
                mView = view;

                llContact = (LinearLayout) view.findViewById(R.id.ll_contact);

                tvStatus = (TextView) view.findViewById(R.id.tv_status);
                tvReadTime = (TextView) view.findViewById(R.id.tv_read_time);
                tvProjectName = (TextView) view.findViewById(R.id.tv_project_name);
                tvContactName = (TextView) view.findViewById(R.id.tv_contactName);
                tvContactNumber = (TextView) view.findViewById(R.id.tv_contactNumber);
            }
        }
    }
}
